// Stand-in for the Play billing service: it answers unpaid. No purchase starts and restoring
// transactions restores nothing; it never writes the purchase database.
package com.selneto.amathing.play;

import android.content.Context;

public class BillingService {

  public class RequestPurchase {}

  public class RestoreTransactions {}

  public void setContext(Context context) {}

  /** No purchase can start here, so PlayStore reports it as canceled. */
  public boolean requestPurchase(String productId, String developerPayload) {
    return false;
  }

  /** There is no purchase to restore. */
  public boolean restoreTransactions() {
    return false;
  }

  public void unbind() {}
}
