package com.zeus.core.api.lifecycle;

import android.content.Intent;

/**
 * Stand-in for the SDK core's lifecycle listener: the activity's events, each empty until a
 * listener overrides it.
 */
public class ActivityLifecycleAdapter {

  public void onStart() {
  }

  public void onRestart() {
  }

  public void onResume() {
  }

  public void onPause() {
  }

  public void onStop() {
  }

  public void onDestroy() {
  }

  public void onNewIntent(Intent intent) {
  }

  public void onActivityResult(int requestCode, int resultCode, Intent data) {
  }
}
