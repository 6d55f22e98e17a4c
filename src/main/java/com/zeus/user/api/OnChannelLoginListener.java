package com.zeus.user.api;

/**
 * The end of a channel login: the channel's access token, or why there is none.
 */
public interface OnChannelLoginListener {

  void onLoginSuccess(String accessToken);

  /**
   * Called in place of onLoginSuccess; code and msg come from the channel.
   */
  void onLoginFailed(int code, String msg);
}
