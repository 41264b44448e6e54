// Stand-in for the Play billing service's observer: the callbacks a store receives. The
// stand-in billing service never calls them.
package com.selneto.amathing.play;

import android.app.Activity;
import android.os.Handler;

public abstract class PurchaseObserver {

  public PurchaseObserver(Activity activity, Handler handler) {}

  public abstract void onBillingSupported(boolean supported);

  public abstract void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId, int quantity,
      long purchaseTime, String developerPayload);

  public abstract void onRequestPurchaseResponse(BillingService.RequestPurchase request, Consts.ResponseCode responseCode);

  public abstract void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
      Consts.ResponseCode responseCode);
}
