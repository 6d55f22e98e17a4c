package com.zeus.pay.api.entity;

/**
 * Stand-in for the pay module's payment: the game's order and the SDK's order id.
 */
public class PayInfo {
  private PayParams payParams;
  private String zeusOrderId;

  public PayParams getPayParams() {
    return payParams;
  }

  public void setPayParams(PayParams payParams) {
    this.payParams = payParams;
  }

  public String getZeusOrderId() {
    return zeusOrderId;
  }

  public void setZeusOrderId(String zeusOrderId) {
    this.zeusOrderId = zeusOrderId;
  }
}
