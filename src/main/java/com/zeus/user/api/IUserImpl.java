package com.zeus.user.api;

import com.zeus.user.api.entity.ExtraPlayerInfo;

/**
 * A channel's user plug-in, which the SDK core creates and calls.
 */
public abstract class IUserImpl {

  public abstract void login(OnChannelLoginListener listener);

  public abstract void submitPlayerInfo(ExtraPlayerInfo playerInfo);

  public abstract void exit();

  /**
   * Whether this plug-in handles the method of this name, such as "exit" or "login".
   */
  public abstract boolean isSupportMethod(String methodName);
}
