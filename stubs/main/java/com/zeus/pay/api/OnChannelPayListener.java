package com.zeus.pay.api;

import com.zeus.pay.api.entity.ChannelPayResult;

/**
 * Stand-in for the pay module's listener of a channel payment.
 */
public interface OnChannelPayListener {

  void onPaySuccess(ChannelPayResult result);

  void onPayFailed(int code, String msg);

  void onPayCancel();
}
