package com.qihoo.gamecenter.sdk.matrix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.protocols.CPCallBackMgr;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the channel SDK, a sign-in and billing service that can't be had here. Its init
 * finishes (2091) on the main thread after setActivity. A request answers with what a run set for
 * its function_code, else as a user who backs out: nobody signs in, nothing is paid. Every call is
 * logged under the tag Matrix.
 */
public class Matrix {
  private static final String TAG = "Matrix";
  private static final Map<Integer, String> sAnswers = new HashMap<>();

  /**
   * A run's answer for a function_code; null takes it back.
   */
  public static void setAnswer(int functionCode, String data) {
    if (data == null) {
      sAnswers.remove(functionCode);
    } else {
      sAnswers.put(functionCode, data);
    }
  }

  public static void setActivity(final Activity activity, final CPCallBackMgr.MatrixCallBack callback, boolean debug) {
    Log.i(TAG, "setActivity " + activity);
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        callback.execute(activity, 2091, "");
      }
    });
  }

  public static void setKillAppTag(boolean kill) {
    Log.i(TAG, "setKillAppTag " + kill);
  }

  public static void execute(Context context, Intent intent, IDispatcherCallback callback) {
    callback.onFinished(answer("execute", intent));
  }

  public static void invokeActivity(Context context, Intent intent, IDispatcherCallback callback) {
    callback.onFinished(answer("invokeActivity", intent));
  }

  private static String answer(String call, Intent intent) {
    int functionCode = intent.getIntExtra("function_code", 0);
    String data;
    if (sAnswers.containsKey(functionCode)) {
      data = sAnswers.get(functionCode);
    } else if (functionCode == 257 || functionCode == 258) {
      data = "{\"errno\":-1}";
    } else if (functionCode == 2050) {
      data = "{\"which\":0}";
    } else if (functionCode == 1025) {
      data = "{\"error_code\":1,\"error_msg\":\"unpaid\"}";
    } else {
      data = "";
    }
    Log.i(TAG, call + " " + intent.getExtras() + " -> " + data);
    return data;
  }

  public static void statEventInfo(Context context, HashMap<String, Object> eventParams) {
    Log.i(TAG, "statEventInfo " + eventParams);
  }

  public static void onStart(Activity activity) {
    Log.i(TAG, "onStart " + activity);
  }

  public static void onRestart(Activity activity) {
    Log.i(TAG, "onRestart " + activity);
  }

  public static void onResume(Activity activity) {
    Log.i(TAG, "onResume " + activity);
  }

  public static void onPause(Activity activity) {
    Log.i(TAG, "onPause " + activity);
  }

  public static void onStop(Activity activity) {
    Log.i(TAG, "onStop " + activity);
  }

  public static void destroy(Activity activity) {
    Log.i(TAG, "destroy " + activity);
  }

  public static void onNewIntent(Activity activity, Intent intent) {
    Log.i(TAG, "onNewIntent " + activity + " " + intent);
  }

  public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    Log.i(TAG, "onActivityResult " + activity + " " + requestCode + " " + resultCode);
  }
}
