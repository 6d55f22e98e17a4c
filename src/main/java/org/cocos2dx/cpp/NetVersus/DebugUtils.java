/*
 * Static helpers sharing one static activity reference. setActivityForToast must be called before
 * XDebugToast can show anything, while myDebugLog needs no setup.
 */
package org.cocos2dx.cpp.NetVersus;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

/**
 * Debug output of the versus mode: it logs and toasts only while
 * AppActivityNetVersusDelegate.isDebugMode() is on.
 */
public class DebugUtils {
    /**
     * Held until replaced; passing null turns toasts off again.
     */
    private static Activity s_activityForToast = null;

    public static void setActivityForToast(Activity inActivity) {
        s_activityForToast = inActivity;
    }

    public static void myDebugLog(String inLog) {
        if (AppActivityNetVersusDelegate.isDebugMode()) {
            Log.d(AppActivityNetVersusDelegate.TAG, inLog);
        }
    }

    public static void XDebugToast(String inText, boolean inIsLong) {
        if (AppActivityNetVersusDelegate.isDebugMode() && s_activityForToast != null) {
            // Toast length is chosen by the flag: true is long, false is short.
            Toast.makeText(s_activityForToast, inText, inIsLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
        }
    }
}
