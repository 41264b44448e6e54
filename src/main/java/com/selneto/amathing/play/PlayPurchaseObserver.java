/*
 * Receives Play billing callbacks and turns them into StoreManager updates. A purchase marks the
 * item as owned (1) in the store database and a refund marks it as not owned (0); both are
 * announced through StoreManager, and then the registered gallery, if any, is told the outcome. A
 * cancel only informs the gallery. A successful restore response goes back to the owning
 * PlayStore, which marks its database as initialized.
 */
package com.selneto.amathing.play;

import android.app.Activity;
import android.os.Handler;

import com.selneto.amathing.store.StoreManager;

/**
 * Customized version of Google's PurchaseObserver class with amathing specific purchase handling 
 */
public class PlayPurchaseObserver extends PurchaseObserver {
  
  //=========================================
 
  //Keep track of parent Store object
  protected PlayStore store_;
  
  //Some things need to know the active Activity (menu) 
  protected Activity activity_;
  
  //=========================================
  
  public PlayPurchaseObserver(PlayStore store, Activity activity, Handler handler) {
    
    // The activity is kept because the database lookups and change notifications below need it as
    // a context.
    super(activity, handler);
    store_ = store;
    activity_ = activity;
    
  }

  //=========================================

  @Override
  public void onBillingSupported(boolean supported) {}
  
  //=========================================

  @Override
  public void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId, int quantity, long purchaseTime, String developerPayload) {
    
      // Only these three states act; any other state passes every branch and is ignored.
      if (purchaseState == Consts.PurchaseState.PURCHASED) {
          
          //Purchase is confirmed
          StoreManager.getDatabase(activity_).updatePurchasedItem(itemId, 1);
          // This runs after the database write, so listeners see the new ownership.
          StoreManager.onProductPurchaseChanged(activity_);
          
          //Inform the Gallery
          if (StoreManager.getGallery() != null) 
            StoreManager.getGallery().incomingPurchaseResponse(itemId, StoreManager.PurchaseState.PURCHASED);
          
      }
      
      else if (purchaseState == Consts.PurchaseState.REFUNDED) {
          
          //Purchase has been refunded, so the item is no longer owned
          StoreManager.getDatabase(activity_).updatePurchasedItem(itemId, 0);
          StoreManager.onProductPurchaseChanged(activity_);
          
          //Inform the Gallery
          if (StoreManager.getGallery() != null) 
            StoreManager.getGallery().incomingPurchaseResponse(itemId, StoreManager.PurchaseState.CANCELED);
          
      }
  
      else if (purchaseState == Consts.PurchaseState.CANCELED) {
          
        // A cancel leaves the database untouched and only tells the gallery.
        if (StoreManager.getGallery() != null)
          StoreManager.getGallery().incomingPurchaseResponse(itemId, StoreManager.PurchaseState.CANCELED);
          
      }

  }

  //=========================================

  @Override
  public void onRequestPurchaseResponse(BillingService.RequestPurchase request,
      Consts.ResponseCode responseCode) {}

  //=========================================
  
  @Override
  public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
      Consts.ResponseCode responseCode) {

    // A non-OK response is ignored, so the database stays unflagged and PlayStore asks for a
    // restore again the next time it is given an activity.
    if (responseCode == Consts.ResponseCode.RESULT_OK) {
      
      store_.restoreTransactionsDone();
        
    }
    
  }

}
