package org.cocos2dx.cpp;

import android.os.Bundle;

import org.cocos2dx.cpp.NetVersus.AppActivityNetVersusDelegate;
import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's activity and the program's start; the Wi-Fi Direct versus mode lives in its delegate,
 * which gets the activity's lifecycle and permission answers.
 */
public class AppActivity extends Cocos2dxActivity {
    /**
     * Null until onCreate; the other hooks assume onCreate ran first and built it.
     */
    private AppActivityNetVersusDelegate m_netVersusDelegate = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built after super.onCreate, so the delegate starts with an activity that
        // Cocos2dxActivity has already set up.
        m_netVersusDelegate = new AppActivityNetVersusDelegate(this);
        m_netVersusDelegate.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each hook runs super first, then the delegate, in the same order as onCreate.
        m_netVersusDelegate.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        m_netVersusDelegate.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        m_netVersusDelegate.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
