package com.zeus.core.utils;

import android.app.Activity;
import android.os.Process;

import com.zeus.core.api.ZeusPlatform;

/**
 * Stand-in for the SDK core's app helpers.
 */
public class AppUtils {

  /**
   * Finishes the current activity and ends the process.
   */
  public static void exitApp() {
    Activity activity = ZeusPlatform.getInstance().getActivity();
    if (activity != null) {
      activity.finish();
    }
    Process.killProcess(Process.myPid());
  }
}
