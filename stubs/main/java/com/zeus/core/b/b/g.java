package com.zeus.core.b.b;

import com.zeus.core.b.b.a.c;
import com.zeus.user.api.IUserImpl;
import com.zeus.user.api.OnChannelLoginListener;

/**
 * Stand-in for the SDK core's account part: a login goes through the channel plug-in that the host
 * created, and the account that the sign-in server gives for the channel's token is kept.
 */
public class g {
  private static IUserImpl sChannelUser;
  private static c sAccount;

  /**
   * The host hands over the channel plug-in that it created.
   */
  public static void setChannelUser(IUserImpl channelUser) {
    sChannelUser = channelUser;
  }

  public static boolean h() {
    return sAccount != null;
  }

  public static c e() {
    return sAccount;
  }

  /**
   * The dependable user id: the SDK's own id of the account, whatever the channel.
   */
  public static String i() {
    return sAccount == null || sAccount.a() == null ? null : String.valueOf(sAccount.a().a());
  }

  public static void a(boolean autoLogin, final OnChannelLoginListener callback) {
    sChannelUser.login(new OnChannelLoginListener() {
      @Override
      public void onLoginSuccess(String accessToken) {
        c account = SignInServer.signIn(accessToken);
        if (account == null) {
          callback.onLoginFailed(-1, "sign-in refused for this channel token");
          return;
        }
        sAccount = account;
        callback.onLoginSuccess(accessToken);
      }

      @Override
      public void onLoginFailed(int code, String msg) {
        callback.onLoginFailed(code, msg);
      }
    });
  }
}
