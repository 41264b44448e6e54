// Stand-in for the Play billing service's response dispatcher: the stand-in billing service
// sends no response, so it keeps no observer.
package com.selneto.amathing.play;

public class ResponseHandler {

  public static void register(PurchaseObserver observer) {}

  public static void unregister(PurchaseObserver observer) {}
}
