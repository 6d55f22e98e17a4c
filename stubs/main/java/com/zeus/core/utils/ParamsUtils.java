package com.zeus.core.utils;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.zeus.core.ZeusSDK;

/**
 * Stand-in for the SDK core's parameters, which ship as the application's meta-data in the
 * manifest.
 */
public class ParamsUtils {

  private static Bundle getMetaData() {
    Application application = ZeusSDK.getInstance().getApplication();
    try {
      return application.getPackageManager()
          .getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA).metaData;
    } catch (PackageManager.NameNotFoundException e) {
      return new Bundle();
    }
  }

  public static int getInt(String key) {
    return getMetaData().getInt(key);
  }

  public static String getString(String key) {
    Object value = getMetaData().get(key);
    return value == null ? null : String.valueOf(value);
  }
}
