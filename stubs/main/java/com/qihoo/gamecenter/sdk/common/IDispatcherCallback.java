package com.qihoo.gamecenter.sdk.common;

/**
 * Stand-in for the channel SDK's answer to a request: its data as JSON text.
 */
public interface IDispatcherCallback {

  void onFinished(String data);
}
