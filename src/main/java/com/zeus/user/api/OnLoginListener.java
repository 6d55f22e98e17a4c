package com.zeus.user.api;

import com.zeus.user.api.entity.UserInfo;

/**
 * The end of the game's login: the logged-in user, or why there is none.
 */
public interface OnLoginListener {

  void onLoginSuccess(UserInfo userInfo);

  /**
   * Called in place of onLoginSuccess, with the failure's code and message.
   */
  void onLoginFailed(int code, String msg);
}
