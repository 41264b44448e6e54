// Stand-in for the Play billing service's constants: the purchase states and response codes
// that the billing callbacks carry.
package com.selneto.amathing.play;

public class Consts {

  public enum PurchaseState { PURCHASED, CANCELED, REFUNDED }

  public enum ResponseCode { RESULT_OK, RESULT_USER_CANCELED, RESULT_BILLING_UNAVAILABLE, RESULT_ERROR }
}
