/*
 * Bridges the framework's user and payment calls to the Matrix game-center SDK through one lazily
 * created singleton. initSDK reads the ratio, orientation and app label, forwards activity
 * lifecycle events to Matrix and starts Matrix init. A login requested before init finishes is
 * held by the mInvokeLogin flag and replayed by the init callback. Login, account switch, quit and
 * pay each build an Intent with a function code and hand it to Matrix along with a dispatcher
 * callback that parses the JSON reply. Login and pay listeners live in fields and are cleared
 * after cancel or after a pay result.
 */
package com.zeus.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.qihoo.gamecenter.sdk.protocols.CPCallBackMgr;
import com.zeus.analytics.entity.PayEvent;
import com.zeus.core.ActivityLifecycleManager;
import com.zeus.core.ZeusSDK;
import com.zeus.core.api.ZeusPlatform;
import com.zeus.core.api.lifecycle.ActivityLifecycleAdapter;
import com.zeus.core.utils.AppUtils;
import com.zeus.core.utils.LogUtils;
import com.zeus.core.utils.ParamsUtils;
import com.zeus.pay.api.ChannelPayAnalytics;
import com.zeus.pay.api.OnChannelPayListener;
import com.zeus.pay.api.entity.ChannelPayResult;
import com.zeus.pay.api.entity.PayInfo;
import com.zeus.user.api.OnChannelLoginListener;
import com.zeus.user.api.entity.ExtraPlayerInfo;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QihooSDK {
  private static final String TAG = QihooSDK.class.getName();
  private static final String PAY_PLATFORM = "qihoo";

  /**
   * Created on the first getInstance call; every entry point in QihooUser reaches the SDK through
   * this instance.
   */
  private static QihooSDK sInstance;

  private String mAppName = "Unknown";
  /**
   * Sent as the pay intent's "rate" extra; parseSDKParams replaces the default with the QHRatio
   * parameter.
   */
  private int mRatio = 1;
  /**
   * Set only by mInitSDKCallback when Matrix reports code 2091; until then login only sets
   * mInvokeLogin.
   */
  private boolean mInit;
  private boolean mIsLandScape = false;
  private boolean mInvokeLogin = false;

  /**
   * Replaced only by non-null listeners, so passing null to login or pay reuses the previously
   * stored listener.
   */
  private OnChannelLoginListener mLoginListener;
  private OnChannelPayListener mOnPayListener;

  public static QihooSDK getInstance() {
    if (sInstance == null) {
      sInstance = new QihooSDK();
    }
    return sInstance;
  }

  public String getPayPlatform() {
    return PAY_PLATFORM;
  }

  /**
   * 初始化SDK
   */
  public void initSDK() {
    LogUtils.i(TAG, "[qihoo plugin init] v3.1.0");

    // Must run before any intent is built, since mIsLandScape and mRatio go into the login, quit
    // and pay extras.
    parseSDKParams();

    initQihooSDK();
  }


  private void parseSDKParams() {
    mRatio = ParamsUtils.getInt("QHRatio");
    mAppName = getApplicationName();

    String orn = ParamsUtils.getString("QHOrientation");
    // Any value other than "landscape" (case ignored), including null, leaves portrait mode.
    mIsLandScape = "landscape".equalsIgnoreCase(orn);
  }


  /**
   * Receives Matrix init results and acts only on code 2091: it marks init done and runs a login
   * that was deferred while mInit was false. The flag is cleared after login(257), so a deferred
   * login runs once.
   */
  private CPCallBackMgr.MatrixCallBack mInitSDKCallback = new CPCallBackMgr.MatrixCallBack() {
    @Override
    public void execute(Context context, int functionCode, String functionParams) {
      LogUtils.d(TAG, "[init result] code=" + functionCode + ",msg=" + functionParams);
      switch (functionCode) {
        case 2091:
          //MATRIX初始化完成
          mInit = true;
          if (mInvokeLogin) {
            login(257);
            mInvokeLogin = false;
          }
          break;
        default:
          break;
      }
    }
  };


  /**
   * qihoo sdk初始化
   */
  private void initQihooSDK() {
    // Each hook looks up the current activity from ZeusPlatform when it fires and skips Matrix if
    // that activity is null, instead of holding the activity captured at init.
    ActivityLifecycleManager.getInstance().addActivityLifecycleListener(new ActivityLifecycleAdapter() {
      @Override
      public void onResume() {
        Activity activity = ZeusPlatform.getInstance().getActivity();
        if (activity != null) {
          Matrix.onResume(activity);
        }
      }

      @Override
      public void onStart() {
        Activity activity = ZeusPlatform.getInstance().getActivity();
        if (activity != null) {
          Matrix.onStart(activity);
        }
      }

      @Override
      public void onRestart() {
        Activity activity = ZeusPlatform.getInstance().getActivity();
        if (activity != null) {
          Matrix.onRestart(activity);
        }
      }

      @Override
      public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Activity activity = ZeusPlatform.getInstance().getActivity();
        if (activity != null) {
          Matrix.onActivityResult(activity, requestCode, resultCode, data);
        }
      }

      @Override
      public void onPause() {
        Activity activity = ZeusPlatform.getInstance().getActivity();
        if (activity != null) {
          Matrix.onPause(activity);
        }
      }

      @Override
      public void onStop() {
        Activity activity = ZeusPlatform.getInstance().getActivity();
        if (activity != null) {
          Matrix.onStop(activity);
        }
      }

      @Override
      public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        Activity activity = ZeusPlatform.getInstance().getActivity();
        if (activity != null) {
          Matrix.onNewIntent(activity, intent);
        }
      }

      @Override
      public void onDestroy() {
        Activity activity = ZeusPlatform.getInstance().getActivity();
        if (activity != null) {
          Matrix.destroy(activity);
        }
      }
    });

    // Init finishes asynchronously in mInitSDKCallback, which is why login checks mInit rather
    // than calling Matrix right away.
    Matrix.setActivity(ZeusPlatform.getInstance().getActivity(), mInitSDKCallback, false);
    Matrix.setKillAppTag(true);
  }

  /**
   * 登陆接口
   */
  public void login(OnChannelLoginListener listener) {
    if (listener != null) {
      mLoginListener = listener;
    }
    // Before init finishes, the listener is stored and only the flag is set. Two logins before
    // init still produce one Matrix login, run by the init callback.
    if (!mInit) {
      mInvokeLogin = true;
    } else {
      login(257);
    }
  }

  /**
   * 切换账号
   */
  public void switchAccount() {
    doSdkSwitchAccount(258);
  }

  /**
   * 登陆
   */
  private void login(int functionCode) {
    // Login goes through Matrix.execute and account switch through Matrix.invokeActivity; both use
    // getLoginIntent and mLoginCallback, differing only in function code (257 vs 258).
    Intent intent = getLoginIntent(ZeusPlatform.getInstance().getActivity(), functionCode);
    Matrix.execute(ZeusPlatform.getInstance().getActivity(), intent, mLoginCallback);
  }

  protected void doSdkSwitchAccount(int functionCode) {
    Intent intent = getLoginIntent(ZeusPlatform.getInstance().getActivity(), functionCode);
    Matrix.invokeActivity(ZeusPlatform.getInstance().getActivity(), intent, mLoginCallback);
  }

  private Intent getLoginIntent(Activity context, int functionCode) {
    Intent intent = new Intent(context, ContainerActivity.class);

    intent.putExtra("function_code", functionCode);
    intent.putExtra("screen_orientation", mIsLandScape);
    intent.putExtra("autologin_noui", false);
    return intent;
  }

  /**
   * A reply whose errno is -1, or missing because optInt falls back to -1, counts as a cancel:
   * {"errno":0} is not a cancel but {} is. Data that cannot be parsed is logged and counted as not
   * cancelled.
   */
  private boolean isCancelLogin(String data) {
    try {
      JSONObject jsonRes = new JSONObject(data);
      int errno = jsonRes.optInt("errno", -1);
      if (-1 == errno) {
        LogUtils.w(TAG, "[Cancel login] " + data);
        return true;
      }
    } catch (Exception e) {
      LogUtils.e(TAG, "Exception", e);
    }
    return false;
  }

  /**
   * 登录之后的回调
   */
  private IDispatcherCallback mLoginCallback = new IDispatcherCallback() {
    @Override
    public void onFinished(String data) {
      // On cancel the listener gets 301 and is dropped, so the next login needs a new listener; a
      // successful login keeps it.
      if (isCancelLogin(data)) {
        if (mLoginListener != null) {
          mLoginListener.onLoginFailed(301, "User Cancel!");
          mLoginListener = null;
        }
        return;
      }
      // A parse failure clears mAccessToken, so a token from an earlier login can't pass the
      // check below.
      try {
        JSONObject jsRet = new JSONObject(data);
        JSONObject joData = jsRet.getJSONObject("data");
        mAccessToken = joData.getString("access_token");
      } catch (JSONException e) {
        LogUtils.e(TAG, "JSONException", e);
        mAccessToken = null;
      }
      // A missing or empty token is only logged; the listener is not told of this failure.
      if (!TextUtils.isEmpty(mAccessToken)) {
        getUserInfo();
      } else {
        LogUtils.e(TAG, "[Get access_token failed] ");
      }
    }
  };

  /**
   * Holds the token from the latest login reply; it is set to null when that reply cannot be
   * parsed.
   */
  private String mAccessToken = null;

  /**
   * Hands the access token to the login listener, which is kept for later logins and account switches.
   */
  private void getUserInfo() {
    if (mLoginListener != null) {
      mLoginListener.onLoginSuccess(mAccessToken);
    }
  }

  public void submitPlayerInfo(ExtraPlayerInfo playerInfo) {
    // Type 1 is not reported. Types 2 to 5 map to Matrix event names, and any other type sends the
    // event without a "type" entry.
    if (playerInfo.getType() == 1) {
      return;
    }
    try {
      HashMap<String, Object> eventParams = new HashMap<String, Object>();
      switch (playerInfo.getType()) {
        case 2:
          eventParams.put("type", "createRole");
          break;
        case 3:
          eventParams.put("type", "enterServer");
          break;
        case 4:
          eventParams.put("type", "levelUp");
          break;
        case 5:
          eventParams.put("type", "exitServer");
          break;
        default:
          break;
      }
      eventParams.put("zoneid", playerInfo.getServerId());
      // Balance is sent as a JSON array string holding one entry built from the coin count.
      JSONArray balancelist = new JSONArray();
      JSONObject balance = new JSONObject();
      String zonename = playerInfo.getServerName();
      // Empty name fields are replaced with a placeholder (and professionid with "0") before
      // sending, while ids such as zoneid and roleid are passed through unchanged.
      if (TextUtils.isEmpty(zonename)) {
        zonename = "无";
      }
      eventParams.put("zonename", zonename);
      eventParams.put("roleid", playerInfo.getRoleId());
      String rolename = playerInfo.getRoleName();
      if (TextUtils.isEmpty(rolename)) {
        rolename = "无";
      }
      eventParams.put("rolename", rolename);
      String professionid = playerInfo.getProfessionId();
      if (TextUtils.isEmpty(professionid)) {
        professionid = "0";
      }
      eventParams.put("professionid", professionid);
      String profession = playerInfo.getProfessionName();
      if (TextUtils.isEmpty(profession)) {
        profession = "无";
      }
      eventParams.put("profession", profession);
      // Gender 0 maps to the first label and any other value to the second.
      eventParams.put("gender", playerInfo.getRoleGender() == 0 ? "男" : "女");
      eventParams.put("rolelevel", playerInfo.getRoleLevel());
      eventParams.put("power", playerInfo.getPower());
      eventParams.put("vip", "0");
      balance.put("balanceid", "0");
      balance.put("balancename", "MON");
      balance.put("balancenum", playerInfo.getCoinNum());
      balancelist.put(balance);
      eventParams.put("balance", balancelist.toString());
      eventParams.put("partyid", playerInfo.getPartyId());
      String partyname = playerInfo.getPartyName();
      if (TextUtils.isEmpty(partyname)) {
        partyname = "无";
      }
      eventParams.put("partyname", partyname);
      eventParams.put("partyroleid", playerInfo.getPartyMasterId());
      String partyrolename = playerInfo.getPartyMasterName();
      if (TextUtils.isEmpty(partyrolename)) {
        partyrolename = "无";
      }
      eventParams.put("partyrolename", partyrolename);
      eventParams.put("friendlist", "无");
      Matrix.statEventInfo(ZeusPlatform.getInstance().getActivity(), eventParams);
    } catch (Exception e) {
      LogUtils.e(TAG, "Exception", e);
    }
  }

  /**
   * 退出当前登录的账号
   */
  public void logout() {
    // The reply is ignored, and the intent carries only function code 265 with no target
    // component.
    Intent intent = getLogoutIntent();
    Matrix.execute(ZeusPlatform.getInstance().getActivity(), intent, new IDispatcherCallback() {
      @Override
      public void onFinished(String data) {

      }
    });
  }

  /**
   * Exits the app for any "which" other than 0, including a missing field, since optInt gives -1;
   * {"which":0} keeps the game running. Data that cannot be parsed is only logged, so the app
   * stays open.
   */
  private IDispatcherCallback mQuitCallback = new IDispatcherCallback() {
    @Override
    public void onFinished(String data) {

      try {
        JSONObject jsonRes = new JSONObject(data);
        int which = jsonRes.optInt("which", -1);
        switch (which) {
          case 0:
            //不退出游戏
            break;
          default:
            AppUtils.exitApp();
        }
      } catch (Exception e) {
        LogUtils.e(TAG, "Exception", e);
      }
    }
  };

  /**
   * 调用360SDK显示退出UI
   */
  public void quitSDK() {
    // Uses the same "screen_orientation" and "function_code" keys as getLoginIntent, set through a
    // Bundle here.
    Bundle bundle = new Bundle();
    bundle.putBoolean("screen_orientation", mIsLandScape);
    bundle.putInt("function_code", 2050);
    Intent intent = new Intent(ZeusPlatform.getInstance().getActivity(), ContainerActivity.class);
    intent.putExtras(bundle);
    Matrix.invokeActivity(ZeusPlatform.getInstance().getActivity(), intent, mQuitCallback);
  }

  private Intent getLogoutIntent() {
    Intent intent = new Intent();
    intent.putExtra("function_code", 265);
    return intent;
  }

  /**
   * Checkout analytics are sent before Matrix opens the pay UI. The callback keeps its own
   * PayInfo, so results are reported against this order, while the listener stays in the shared
   * field.
   */
  public void pay(final PayInfo payInfo, OnChannelPayListener listener) {
    if (listener != null) {
      mOnPayListener = listener;
    }

    Intent intent = getPayIntent(ZeusPlatform.getInstance().getActivity(), payInfo);
    ChannelPayAnalytics.payAnalytics(getPayPlatform(), PayEvent.PayEventType.CHECKOUT_CHANNEL, payInfo, null);
    Matrix.invokeActivity(ZeusPlatform.getInstance().getActivity(), intent, new PayCallback(payInfo));
  }

  private Intent getPayIntent(Activity context, PayInfo pay) {
    Bundle bundle = new Bundle();
    bundle.putBoolean("screen_orientation", mIsLandScape);
    bundle.putString("amount", String.valueOf(pay.getPayParams().getPrice()));
    bundle.putString("rate", "" + mRatio);
    bundle.putString("product_name", pay.getPayParams().getProductName());
    bundle.putString("product_id", pay.getPayParams().getProductId());
    bundle.putString("notify_uri", ZeusSDK.getInstance().getNotifyUrl());
    bundle.putString("app_name", mAppName);
    bundle.putString("app_user_name", ZeusSDK.getInstance().getUserName());
    bundle.putString("app_user_id", "" + ZeusSDK.getInstance().getUserId());
    String extraStr = pay.getPayParams().getDeveloperPayload();
    // Splits the developer payload across two extras of at most 255 characters each: a
    // 300-character payload gives app_ext_1 the first 255 and app_ext_2 the remaining 45. Above
    // 510 characters neither extra is set and only an error is logged, and the pay still goes
    // ahead.
    if (!TextUtils.isEmpty(extraStr)) {
      if (extraStr.length() > 510) {
        LogUtils.e(TAG, "Error,extra message too long");
      } else if (extraStr.length() > 255) {
        bundle.putString("app_ext_1", extraStr.substring(0, 255));
        bundle.putString("app_ext_2", extraStr.substring(255));
      } else {
        bundle.putString("app_ext_1", extraStr);
      }
    }
    bundle.putString("app_order_id", pay.getZeusOrderId());
    bundle.putInt("function_code", 1025);
    Intent intent = new Intent(context, ContainerActivity.class);
    intent.putExtras(bundle);
    return intent;
  }

  /**
   * Maps one Matrix pay reply to a listener call plus an analytics event, then clears
   * mOnPayListener, so each stored listener receives at most one result.
   */
  private class PayCallback implements IDispatcherCallback {
    private PayInfo mPayInfo;

    PayCallback(final PayInfo payInfo) {
      mPayInfo = payInfo;
    }

    @Override
    public void onFinished(String data) {
      // An empty or null reply fails the pay without sending any analytics event.
      if (TextUtils.isEmpty(data)) {
        if (mOnPayListener != null) {
          mOnPayListener.onPayFailed(12003, "the pay result is null.");
          mOnPayListener = null;
        }
        return;
      }
      try {
        JSONObject jsonRes = new JSONObject(data);
        // A missing error_code reads as 0, which takes the success branch.
        int errorCode = jsonRes.optInt("error_code");

        // content holds the code and message as JSON and is attached to the cancel and failure
        // analytics events; it stays null if building it throws.
        String content = null;
        try {
          JSONObject obj = new JSONObject();
          obj.put("code", errorCode);
          obj.put("msg", jsonRes.optString("error_msg") == null ? "" : jsonRes.optString("error_msg"));
          content = obj.toString();
        } catch (JSONException e) {
          e.printStackTrace();
        }

        switch (errorCode) {
          case 0: {
            if (mOnPayListener != null) {
              ChannelPayResult channelPayResult = new ChannelPayResult();
              // The result is filled from the stored PayInfo rather than from the reply, so only
              // the code in the reply decides success.
              channelPayResult.setOrderId(mPayInfo.getPayParams().getOrderId());
              channelPayResult.setZeusOrderId(mPayInfo.getZeusOrderId());
              channelPayResult.setProductId(mPayInfo.getPayParams().getProductId());
              channelPayResult.setProductName(mPayInfo.getPayParams().getProductName());
              channelPayResult.setDeveloperPayload(mPayInfo.getPayParams().getDeveloperPayload());
              mOnPayListener.onPaySuccess(channelPayResult);
              mOnPayListener = null;
            }
            ChannelPayAnalytics.payAnalytics(getPayPlatform(), PayEvent.PayEventType.CHANNEL_SUCCESS, mPayInfo, null);
          }
          break;
          case -1: {
            if (mOnPayListener != null) {
              mOnPayListener.onPayCancel();
              mOnPayListener = null;
            }
            ChannelPayAnalytics.payAnalytics(getPayPlatform(), PayEvent.PayEventType.PAY_CANCEL, mPayInfo, content);
          }
          break;
          case -2:
            if (mOnPayListener != null) {
              mOnPayListener.onPayFailed(12003, "pay now paying...");
              mOnPayListener = null;
            }
            ChannelPayAnalytics.payAnalytics(getPayPlatform(), PayEvent.PayEventType.PAY_FAILED, mPayInfo, content);
            break;
          case 1: {
            String errorMsg = jsonRes.optString("error_msg");
            if (mOnPayListener != null) {
              mOnPayListener.onPayFailed(12003, "pay failed. error:" + errorMsg);
              mOnPayListener = null;
            }
            ChannelPayAnalytics.payAnalytics(getPayPlatform(), PayEvent.PayEventType.PAY_FAILED, mPayInfo, content);
          }
          break;
          // Both session-expiry codes show a re-login toast before failing the pay; they are the
          // only failures that tell the user directly.
          case 4009911: {
            Toast.makeText(ZeusPlatform.getInstance().getActivity(), "会话已失效，请重新登录",
                Toast.LENGTH_SHORT).show();
            if (mOnPayListener != null) {
              mOnPayListener.onPayFailed(12003, "pay failed. QT is invalid.");
              mOnPayListener = null;
            }
            ChannelPayAnalytics.payAnalytics(getPayPlatform(), PayEvent.PayEventType.PAY_FAILED, mPayInfo, content);
          }
          break;
          case 4010201: {
            Toast.makeText(ZeusPlatform.getInstance().getActivity(), "会话已失效，请重新登录",
                Toast.LENGTH_SHORT).show();
            if (mOnPayListener != null) {
              mOnPayListener.onPayFailed(12003, "pay failed. acess_token is invalid.");
              mOnPayListener = null;
            }
            ChannelPayAnalytics.payAnalytics(getPayPlatform(), PayEvent.PayEventType.PAY_FAILED, mPayInfo, content);
          }
          break;
          // Other codes neither notify the listener nor send analytics, so the listener stays set
          // and is reused by the next pay.
          default:
            break;
        }
      } catch (JSONException e) {
        LogUtils.e(TAG, "Exception", e);

        if (mOnPayListener != null) {
          mOnPayListener.onPayFailed(12003, e.getMessage());
          mOnPayListener = null;
        }
        ChannelPayAnalytics.payAnalytics(getPayPlatform(), PayEvent.PayEventType.PAY_FAILED, mPayInfo, null);
      }
    }
  }

  /**
   * Falls back to "Unknown" when the package cannot be found.
   */
  private String getApplicationName() {
    String applicationName = "Unknown";
    try {
      PackageManager packageManager = ZeusSDK.getInstance().getApplication().getPackageManager();
      ApplicationInfo applicationInfo = packageManager.getApplicationInfo(ZeusSDK.getInstance().getApplication().getPackageName(), 0);
      applicationName = (String) packageManager.getApplicationLabel(applicationInfo);
    } catch (PackageManager.NameNotFoundException e) {
      LogUtils.e(TAG, "NameNotFoundException");
    }

    return applicationName;
  }
}
