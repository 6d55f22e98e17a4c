package com.zeus.analytics.entity;

/**
 * Stand-in for the SDK analytics' pay event: the steps of a payment that are reported.
 */
public class PayEvent {

  public enum PayEventType {
    CHECKOUT_CHANNEL,
    CHANNEL_SUCCESS,
    PAY_CANCEL,
    PAY_FAILED
  }
}
