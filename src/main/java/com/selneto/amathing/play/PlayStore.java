package com.selneto.amathing.play;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;

import com.selneto.amathing.store.StoreManager;

/**
 * Amathing's main interface to the android Play billing system
 */
public class PlayStore implements StoreManager.StoreInterface {
  
  //==========================================
  
  //Preference used to detect if a product database has been created and should be initialized
  private static final String PRODUCT_DB_INITIALIZED = "store_db_initialized";
  
  //Special Google Play objects
  protected BillingService billingService_;
  protected PlayPurchaseObserver purchaseObserver_;
  
  //Some things need an active Activity (menu) 
  protected Activity activity_;
  
  //Need this around too
  protected Handler handler_;
  
  //==========================================
  
  public PlayStore() {
    
    // Self-registration; creating a PlayStore is enough to make it the active store.
    StoreManager.registerStore(this);
    
  }
  
  //==========================================
  
  @Override
  public void setActivity(Activity activity) {
    
    activity_ = activity;
    
    // A new Handler, observer and service are made for each activity, and the Handler binds to the
    // calling thread's looper, so call this from the UI thread.
    handler_ = new Handler();
    
    purchaseObserver_ = new PlayPurchaseObserver(this, activity, handler_);
    billingService_ = new BillingService();
    billingService_.setContext(activity.getBaseContext());
    // The observer must be registered before restoreTransactions so that the restore response
    // reaches it.
    ResponseHandler.register(purchaseObserver_);
    
    //Detect if we should initialize
    SharedPreferences preference = activity.getPreferences(Activity.MODE_PRIVATE);
    // The flag lives in the activity's own preferences, so each activity that calls this keeps its
    // own flag.
    boolean db_initialized = preference.getBoolean(PRODUCT_DB_INITIALIZED, false);
  
    //If DB is not initialized, restore current situation from Google!
    if (!db_initialized) {
      
      // Runs at most until restoreTransactionsDone stores the flag; a failed restore leaves the
      // flag false.
      billingService_.restoreTransactions();
      
    }
    
  }
  
  //==========================================
  
  @Override
  public void onDispose() {
    
    // Must pair with setActivity; if it is called before setActivity, the fields are null.
    ResponseHandler.unregister(purchaseObserver_);
    billingService_.unbind();
    
  }
  
  //==========================================

  @Override
  public void requestPurchase(String productSKU) {
    
    // Passes a null developer payload.
    boolean purchaseStarted = billingService_.requestPurchase(productSKU, null);
    
    //Failsafe
    if (!purchaseStarted) {
      
      // Reports a purchase that never started as canceled, so the UI does not wait for a response;
      // the gallery is not null-checked here.
      StoreManager.getGallery().incomingPurchaseResponse(productSKU, StoreManager.PurchaseState.CANCELED);
      
    }
    
  }
  
  //==========================================

  public void restoreTransactionsDone() {
    
    //Set product DBs as initialized and fire relevant DB update events via the StoreManager
    
    SharedPreferences preference = activity_.getPreferences(Activity.MODE_PRIVATE);
    SharedPreferences.Editor edit = preference.edit();
    edit.putBoolean(PRODUCT_DB_INITIALIZED, true);
    // commit() writes synchronously, so the flag is saved before listeners react.
    edit.commit();
    
    StoreManager.onProductPurchaseChanged(activity_);

  }
  
  //==========================================

}
