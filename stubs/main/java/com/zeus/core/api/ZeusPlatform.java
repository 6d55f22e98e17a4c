package com.zeus.core.api;

import android.app.Activity;

import com.zeus.core.ActivityLifecycleManager;

/**
 * Stand-in for the SDK core's platform: the host's current activity.
 */
public class ZeusPlatform {
  private static final ZeusPlatform sInstance = new ZeusPlatform();

  public static ZeusPlatform getInstance() {
    return sInstance;
  }

  public Activity getActivity() {
    return ActivityLifecycleManager.getInstance().getActivity();
  }
}
