package com.zeus.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.zeus.core.api.lifecycle.ActivityLifecycleAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the SDK core's lifecycle hub: it follows the host's current activity and hands its
 * lifecycle events to the listeners, a start after a stop as a restart first.
 */
public class ActivityLifecycleManager implements Application.ActivityLifecycleCallbacks {
  static ActivityLifecycleManager sInstance = new ActivityLifecycleManager();

  private final List<ActivityLifecycleAdapter> mListeners = new ArrayList<>();
  private Activity mActivity;
  private boolean mStopped;

  public static ActivityLifecycleManager getInstance() {
    return sInstance;
  }

  public void addActivityLifecycleListener(ActivityLifecycleAdapter listener) {
    mListeners.add(listener);
  }

  public Activity getActivity() {
    return mActivity;
  }

  @Override
  public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    mActivity = activity;
  }

  @Override
  public void onActivityStarted(Activity activity) {
    for (ActivityLifecycleAdapter listener : mListeners) {
      if (mStopped) {
        listener.onRestart();
      }
      listener.onStart();
    }
    mStopped = false;
  }

  @Override
  public void onActivityResumed(Activity activity) {
    mActivity = activity;
    for (ActivityLifecycleAdapter listener : mListeners) {
      listener.onResume();
    }
  }

  @Override
  public void onActivityPaused(Activity activity) {
    for (ActivityLifecycleAdapter listener : mListeners) {
      listener.onPause();
    }
  }

  @Override
  public void onActivityStopped(Activity activity) {
    mStopped = true;
    for (ActivityLifecycleAdapter listener : mListeners) {
      listener.onStop();
    }
  }

  @Override
  public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
  }

  @Override
  public void onActivityDestroyed(Activity activity) {
    for (ActivityLifecycleAdapter listener : mListeners) {
      listener.onDestroy();
    }
  }
}
