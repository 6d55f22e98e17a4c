package com.zeus.core;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.zeus.core.b.b.g;
import com.zeus.core.utils.ParamsUtils;

/**
 * Stand-in for the SDK core's entry, which no registry serves: the host's application, the SDK
 * parameters that it reads from the manifest, and the logged-in account.
 */
public class ZeusSDK {
  private static final ZeusSDK sInstance = new ZeusSDK();

  private Application mApplication;

  public static ZeusSDK getInstance() {
    return sInstance;
  }

  /**
   * The host's start of the core: from here on ActivityLifecycleManager follows its activities.
   */
  public void init(Application application) {
    mApplication = application;
    ActivityLifecycleManager.sInstance = new ActivityLifecycleManager();
    application.registerActivityLifecycleCallbacks(ActivityLifecycleManager.sInstance);
  }

  public Application getApplication() {
    return mApplication;
  }

  public String getChannelName() {
    return ParamsUtils.getString("ZeusChannel");
  }

  public String getNotifyUrl() {
    return ParamsUtils.getString("ZeusNotifyUrl");
  }

  public String getUserName() {
    return g.h() ? g.e().b() : null;
  }

  public String getUserId() {
    return g.h() ? String.valueOf(g.e().d()) : null;
  }

  public void post(Runnable runnable) {
    new Handler(Looper.getMainLooper()).post(runnable);
  }
}
