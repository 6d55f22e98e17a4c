/*
 * Adapts the framework's user interface to the QihooSDK singleton: constructing it starts SDK
 * init, and login, player info and exit are forwarded to it. Only "exit" is reported as a
 * supported optional method.
 */
package com.zeus.sdk;

import com.zeus.core.utils.StringUtils;
import com.zeus.user.api.IUserImpl;
import com.zeus.user.api.OnChannelLoginListener;
import com.zeus.user.api.entity.ExtraPlayerInfo;

public class QihooUser extends IUserImpl {

  private String[] supportedMethods = {"exit"};

  public QihooUser() {
    QihooSDK.getInstance().initSDK();
  }

  @Override
  public void login(OnChannelLoginListener listener) {
    QihooSDK.getInstance().login(listener);
  }

  @Override
  public void submitPlayerInfo(ExtraPlayerInfo playerInfo) {
    QihooSDK.getInstance().submitPlayerInfo(playerInfo);
  }

  @Override
  public void exit() {
    QihooSDK.getInstance().quitSDK();
  }

  @Override
  public boolean isSupportMethod(String methodName) {
    return StringUtils.contain(supportedMethods, methodName);
  }
}
