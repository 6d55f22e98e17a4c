package com.zeus.pay.api;

import android.util.Log;

import com.zeus.analytics.entity.PayEvent;
import com.zeus.pay.api.entity.PayInfo;

/**
 * Stand-in for the pay module's analytics: each event is logged under this class's name.
 */
public class ChannelPayAnalytics {

  public static void payAnalytics(String payPlatform, PayEvent.PayEventType type, PayInfo payInfo, String content) {
    Log.i("ChannelPayAnalytics", payPlatform + " " + type + " order=" + payInfo.getZeusOrderId() + " content=" + content);
  }
}
