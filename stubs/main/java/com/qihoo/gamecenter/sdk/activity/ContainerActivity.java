package com.qihoo.gamecenter.sdk.activity;

import android.app.Activity;

/**
 * Stand-in for the channel SDK's activity that shows its login, pay and quit screens.
 */
public class ContainerActivity extends Activity {
}
