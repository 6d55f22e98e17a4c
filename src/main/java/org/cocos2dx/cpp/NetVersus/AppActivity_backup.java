/*
 * Connects the cocos2d-x native game layer to Android Wi-Fi Direct, Bonjour-style room discovery
 * and ping measurement. Native code reaches the activity through ccjGetActivity and calls the
 * public ccj methods, which forward to WifiP2pManager, BonjourServiceBrowser,
 * BonjourServicePublisher or MyPingUtils. Results return through the callback_ and Protocol
 * methods, which turn Android types into AndroidDeviceInfo values and pass them to the static
 * native jcc methods. onCreate must run initFunction before any ccj call, because it creates the
 * manager, channel, browser and publisher those calls use. The browser and publisher share one P2P
 * channel with this activity, and the broadcast receiver exists only between onResume and onPause.
 */
package org.cocos2dx.cpp.NetVersus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.wifi.WpsInfo;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import java.util.ArrayList;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * One object takes the channel-loss, ping, browser, publisher and broadcast-receiver callbacks, so
 * every event source reports back to the same instance that forwards to native code.
 */
public class AppActivity_backup extends Cocos2dxActivity implements WifiP2pManager.ChannelListener,
        MyPingUtils.MyPingUtilsCallback, BonjourServiceBrowser.Protocol_BonjourServiceBrowser,
        BonjourServicePublisher.Protocol_BonjourServicePublisher, Protocol_WiFiDirectBroadcastReceiver
{
    public static final String TAG = "BadmintonOnlineAndroid";
    /**
     * onRequestPermissionsResult matches this code to recognise the answer to the coarse-location
     * request; the switch ignores results with any other code.
     */
    private final static int PERMISSIONS_REQUEST_CODE_ACCESS_COARSE_LOCATION = 1001;

    // 变量
    private static AppActivity_backup m_instance=null;

    /**
     * Obtained once in initFunction; only jumpToWirelessSetting and onChannelDisconnected check it
     * for null, and the other methods assume initFunction has already run.
     */
    private WifiP2pManager m_wifiP2pManager;

    /**
     * Replaced by onChannelDisconnected on the single retry, which is why the browser and
     * publisher fields are rewritten at that point.
     */
    private WifiP2pManager.Channel m_channel;

    /**
     * A new receiver is built on every onResume and unregistered on onPause, so it stays null
     * until the first resume.
     */
    private BroadcastReceiver m_broadcastReceiver = null;

    /**
     * Filled once in initFunction with four P2P actions and reused for every registration in
     * onResume.
     */
    private final IntentFilter m_intentFilter = new IntentFilter();

    /**
     * Package-visible rather than private because onChannelDisconnected writes the browser's and
     * the publisher's m_channel fields directly.
     */
    BonjourServiceBrowser m_BonjourServiceBrowser = null;

    BonjourServicePublisher m_BonjourServicePublisher = null;

    /**
     * Written only by callback_setIsWifiP2pEnabled; it stays false until the first enable-state
     * report arrives, so myDiscoverPeers refuses to scan before then.
     */
    private boolean m_isWifiP2pEnabled = false;

    /**
     * Allows exactly one channel rebuild in onChannelDisconnected; once it is set, any later loss
     * is reported as permanent.
     */
    private boolean m_retryChannel = false;

    // 专用于标识是否处于显示connect界面
    private boolean m_isCanConnectByCocos=false;

    // static methods
    public static Object ccjGetActivity()
    {
        // Returns null until onCreate has run, so native code calling before that gets no
        // activity.
        return m_instance;
    }

    ////////////////////////////////////////////////////////////
    // cocos2d-x method part
    private void initFunction()
    {
        // The steps run in a fixed order: the manager and channel must exist before the browser
        // and publisher are built, because both receive them in their constructors.
        DebugUtils.myDebugLog("initFunction()");

        // 初始化各种P2P，bonjour-service所需参数、对象
        m_intentFilter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
        m_intentFilter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
        m_intentFilter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
        m_intentFilter.addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);

        m_wifiP2pManager = (WifiP2pManager) getSystemService(Context.WIFI_P2P_SERVICE);
        // 初始化
        m_channel = m_wifiP2pManager.initialize(this, getMainLooper(), this);

        // The permission answer arrives asynchronously in onRequestPermissionsResult, so the
        // browser and publisher are created whether or not the permission is granted.
        requestAccessCoarseLocation();

        // The browser and publisher get the same manager and channel as the activity, plus this
        // activity as their result listener.
        m_BonjourServiceBrowser = new BonjourServiceBrowser(this, this, m_wifiP2pManager, m_channel);

        m_BonjourServicePublisher = new BonjourServicePublisher(this, this, m_wifiP2pManager, m_channel);
    }

    public static native void jccRefreshSelfP2pDevice(AndroidDeviceInfo inAndroidDeviceInfo);

    public static native void jccP2pCoarseLocationDenied();

    /**
     * Receives an empty array, never null, when no peers are present; callback_onPeersAvailable
     * builds it either way.
     */
    public static native void jccOnP2pPeersAvailable(AndroidDeviceInfo[] inAndroidDeviceInfoArray);

    public static native void jccOnP2pGroupOwnerInfoAvailable(boolean inIsGroupOwner, String inGroupOwnerIpString);

    /**
     * The first flag tells whether the IP strings are real; on failure both IP strings are the
     * literal placeholder "notGetted".
     */
    public static native void jccOnP2pAdressGetted(boolean inIsConnected, boolean inIsGroupOwner, String inLocalIpString, String inRemoteIpString);

    public static native void jccDiscoverPeersFailed();

    public static native void jccP2pResetData();

    public static native void jccStartGetIpInfo(boolean inIsNeedResetConnectionCntDownValue);

    public static native void jccP2pConnectCallback(boolean inIsConnected);

    public static native void jccP2pChannelLostPermanently();

    public static native void jccUpdatePing(float inRttTime);

    public static native void jccP2pPopEnableWifiTips();

    public static native void jccWifiP2pEnableStateChanged(boolean inIsEnable);

    // bonjour-service
    public static native void jccBonjourRoomGetOneByOne(BonjourWifiP2pDeviceInfo inBonjourWifiP2pDeviceInfo);

    ////////////////////////////////////////////////////////////
    // cocos2d-x library call from lua/js/c++

    // P2P - c++调用java方法请求coarse location权限
    public void ccjP2pRequestCoarseLocation()
    {
        DebugUtils.myDebugLog("ccjP2pRequestCoarseLocation");

        // Goes through the same check as initFunction, so native code can prompt again after an
        // earlier denial.
        requestAccessCoarseLocation();
    }

    // Bonjour
    public void ccjBonjourStartBrowseRooms()
    {
        DebugUtils.myDebugLog("ccjBonjourStartBrowseRooms");

        // Rooms are not returned here; each one found arrives separately through
        // ProtocolBonjourServiceBrowser_browseServicesSucceedOneByOne.
        m_BonjourServiceBrowser.browseServices();
    }

    public void ccjBonjourStopBrowseRooms()
    {
        DebugUtils.myDebugLog("ccjBonjourStopBrowseRooms");

        m_BonjourServiceBrowser.stopBrowseServices();
    }

    public void ccjBonjourCreateRoom(int inUniqueUserId, String inPlayerName, int inRanksCount, int inBetCount)
    {
        DebugUtils.myDebugLog("ccjBonjourCreateRoom => inUniqueUserId=" + inUniqueUserId + ", inPlayerName=" + inPlayerName
                + " ,inRanksCount=" + inRanksCount + " ,inBetCount=" + inBetCount);

        // The room parameters pass unchanged to the publisher; its result comes back in
        // ProtocolBonjourServicePublisher_addSserviceCallback, which only logs it.
        m_BonjourServicePublisher.addLocalService(inUniqueUserId, inPlayerName, inRanksCount, inBetCount);
    }

    public void ccjBonjourCancelRoom()
    {
        DebugUtils.myDebugLog("ccjBonjourCancelRoom");

        m_BonjourServicePublisher.removeCurrentLocalService();
    }

    // ping
    public void ccjPingWithIp(String inIpString, float inPingIntervalMs, float inPingTimeOutMs, int inPingCount)
    {
        DebugUtils.myDebugLog("ccjPingWithIp=>ipString=" + inIpString + ", pingIntervalMs=" + inPingIntervalMs
                + ", pingTimeOutMs=" + inPingTimeOutMs + " pingCount=" + inPingCount);

        // This activity is passed as the callback, so each round-trip time reaches
        // OnPingRttAvailable and then jccUpdatePing.
        MyPingUtils.pingWithHostAdressString(inIpString, inPingIntervalMs, inPingTimeOutMs, inPingCount, this);
    }

    public void ccjStopPing()
    {
        DebugUtils.myDebugLog("ccjStopPing");

        MyPingUtils.stopPing();
    }

    // 请求coarse location权限
    private void requestAccessCoarseLocation()
    {
        // Runtime permissions exist only from API 23 (M); the SDK check comes first so that
        // checkSelfPermission is never called on older releases, where the permission is granted
        // at install time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
        {
            DebugUtils.myDebugLog("requestAccessCoarseLocation()==> CASE00");

            requestPermissions(new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION},
                    PERMISSIONS_REQUEST_CODE_ACCESS_COARSE_LOCATION);
        }
        else
        {
            DebugUtils.myDebugLog("requestAccessCoarseLocation()==> CASE01");
        }
    }

    // P2P
    public void ccjDiscoverP2pPeers()
    {
        DebugUtils.myDebugLog("ccjDiscoverP2pPeers");

        // The boolean from myDiscoverPeers is dropped; failures reach native code through
        // callback_discoverPeersFailed instead.
        myDiscoverPeers();
    }

    public void ccjP2pConnect(String inDeviceMacAdress)
    {
        DebugUtils.myDebugLog("ccjP2pConnect inDeviceMacAdress=" + inDeviceMacAdress);

        connect(inDeviceMacAdress);
    }

    public void ccjP2pDisconnect()
    {
        DebugUtils.myDebugLog("ccjP2pDisconnect ");

        disconnect();
    }

    public void ccjJumpToWirelessSetting()
    {
        DebugUtils.myDebugLog("ccjJumpToWirelessSetting");

        jumpToWirelessSetting();
    }

    /**
     * Exposed through Protocol_WiFiDirectBroadcastReceiver so the receiver can read the flag that
     * native code sets with ccjIsShowingP2pPlayers.
     */
    @Override
    public boolean getIsCanConnectByCocos()
    {
        return m_isCanConnectByCocos;
    }

    // 专用于标识是否处于显示connect界面
    public void ccjIsShowingP2pPlayers(boolean inIsCanConnectByCocos)
    {
        DebugUtils.myDebugLog("ccjIsShowingP2pPlayers");

        m_isCanConnectByCocos = inIsCanConnectByCocos;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // WifiP2pManager Callback
    @Override
    public void callback_discoverPeersFailed()
    {
        jccDiscoverPeersFailed();
    }

    @Override
    public void callback_failedToGetLocalAndRemoteIp()
    {
        DebugUtils.myDebugLog("callback_failedToGetLocalAndRemoteIp");

        // Uses isConnected=false with placeholder strings, so native code must test the first flag
        // before it uses either IP value.
        jccOnP2pAdressGetted(false, false, "notGetted", "notGetted");
    }

    @Override
    public void callback_getLocalAndRemoteIp(boolean inIsGroupOwner, String inGroupOwnerIpString, String inLocalIpString,
                                             String inRemoteIpString)
    {
        DebugUtils.myDebugLog("callback_getLocalAndRemoteIp ==> inIsGroupOwner=" + inIsGroupOwner );
        DebugUtils.myDebugLog("callback_getLocalAndRemoteIp ==> inGroupOwnerIp=" + inGroupOwnerIpString );
        DebugUtils.myDebugLog("callback_getLocalAndRemoteIp ==> inLocalIpString=" + inLocalIpString);
        DebugUtils.myDebugLog("callback_getLocalAndRemoteIp ==> inRemoteIpString=" + inRemoteIpString);

        // The group-owner IP is logged but not forwarded here; native code receives it separately
        // through callback_onConnectionInfoAvailable.
        jccOnP2pAdressGetted(true, inIsGroupOwner, inLocalIpString, inRemoteIpString);
    }

    @Override
    public void callback_onConnectionInfoAvailable(boolean inIsGroupOwner, String inGroupOwnerIpString)
    {
        jccOnP2pGroupOwnerInfoAvailable(inIsGroupOwner, inGroupOwnerIpString);
    }

    @Override
    public void callback_onPeersAvailable(WifiP2pDeviceList inWifiP2pDeviceList)
    {
        DebugUtils.myDebugLog("callback_onPeersAvailable ==> peerList=" + inWifiP2pDeviceList);

        // CASE01: 有P2P设备信息
        if (inWifiP2pDeviceList.getDeviceList().size() > 0)
        {
            ArrayList<WifiP2pDevice> tempWifiP2pDeviceArray = new ArrayList<WifiP2pDevice>();
            tempWifiP2pDeviceArray.addAll(inWifiP2pDeviceList.getDeviceList());

            AndroidDeviceInfo[] tempAndroidDeviceInfoArray = new AndroidDeviceInfo[tempWifiP2pDeviceArray.size()];

            for(int tempDeviceIndex = 0; tempDeviceIndex < tempWifiP2pDeviceArray.size(); tempDeviceIndex++)
            {
                AndroidDeviceInfo tempAndroidDeviceInfo = new AndroidDeviceInfo();
                tempAndroidDeviceInfo.deviceName = tempWifiP2pDeviceArray.get(tempDeviceIndex).deviceName;
                tempAndroidDeviceInfo.deviceAddress = tempWifiP2pDeviceArray.get(tempDeviceIndex).deviceAddress;
                tempAndroidDeviceInfo.status =  tempWifiP2pDeviceArray.get(tempDeviceIndex).status;

                tempAndroidDeviceInfoArray[tempDeviceIndex] = tempAndroidDeviceInfo;
            }

            DebugUtils.myDebugLog("androidDeviceInfoArray=" + tempAndroidDeviceInfoArray);

            jccOnP2pPeersAvailable(tempAndroidDeviceInfoArray);
        }
        // CASE02: 无P2P设备信息
        else
        {
            DebugUtils.myDebugLog("callback_onPeersAvailable ==> peerList size==0");

            // A zero-length array, rather than null, is sent so that native code always receives
            // an array it can iterate.
            AndroidDeviceInfo []tempAndroidDeviceInfoArray = new AndroidDeviceInfo[0];

            jccOnP2pPeersAvailable(tempAndroidDeviceInfoArray);
        }
    }

    @Override
    public void callback_resetData()
    {
        jccP2pResetData();
    }

    @Override
    public void callback_disconnectFailed(int inReason)
    {
    }

    ////////////////////////////////////////////////////////////////////
    // BonjourServiceBrowser
    @Override
    public void ProtocolBonjourServiceBrowser_browseServicesSucceedOneByOne(BonjourWifiP2pDeviceInfo inBonjourWifiP2pDeviceInfo)
    {
        DebugUtils.myDebugLog("ProtocolBonjourServiceBrowser_browseServicesSucceedOneByOne()");

        // Each room is forwarded as soon as it is found; this class keeps no list of rooms.
        jccBonjourRoomGetOneByOne(inBonjourWifiP2pDeviceInfo);
    }

    @Override
    public void ProtocolBonjourServiceBrowser_browseServicesFailed(int inErrorCode)
    {
        // A browse failure is only logged here; native code is not notified.
        DebugUtils.myDebugLog("ProtocolBonjourServiceBrowser_stopBrowseServicesCallback()==> errorCode=" + inErrorCode);
    }

    @Override
    public void ProtocolBonjourServiceBrowser_stopBrowseServicesCallback(int inResultCode)
    {
        DebugUtils.myDebugLog("ProtocolBonjourServiceBrowser_stopBrowseServicesCallback()==> resultCode=" + inResultCode);
    }

    ////////////////////////////////////////////////////////////////////
    // BonjourServicePublisher
    @Override
    public void ProtocolBonjourServicePublisher_addSserviceCallback(int inResultCode)
    {
        // Publisher results are only logged, so native code gets no confirmation that a room was
        // added or removed.
        DebugUtils.myDebugLog("ProtocolBonjourServicePublisher_addSserviceCallback()==> resultCode=" + inResultCode);
    }

    @Override
    public void ProtocolBonjourServicePublisher_removeSserviceCallback(int inResultCode)
    {
        DebugUtils.myDebugLog("ProtocolBonjourServicePublisher_removeSserviceCallback()==> resultCode=" + inResultCode);
    }

    ////////////////////////////////////////////////////////////////////
    // ping
    @Override
    public void OnPingRttAvailable(float inRttTime)
    {
        DebugUtils.myDebugLog("OnPingRttAvailable rtt=" + inRttTime);

        // Each sample is forwarded as it arrives; no averaging or buffering happens on the Java
        // side.
        jccUpdatePing(inRttTime);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        DebugUtils.myDebugLog("onCreate()");

        // The instance is published before initFunction, so ccjGetActivity returns the activity as
        // soon as onCreate starts initialising.
        m_instance = this;

        initFunction();
    }

    @Override
    public void onPause()
    {
        super.onPause();

        DebugUtils.myDebugLog("onPause()");

        // Pairs with the registration in onResume; each resume registers a fresh receiver, so this
        // always unregisters the latest one.
        unregisterReceiver(m_broadcastReceiver);
    }

    public void connect(String inDeviceMacAdress)
    {
        // The address is the peer MAC taken from the peer list, and WPS push-button setup means no
        // PIN is exchanged.
        WifiP2pConfig tempWifiP2pConfig = new WifiP2pConfig();
        tempWifiP2pConfig.deviceAddress = inDeviceMacAdress;
        tempWifiP2pConfig.wps.setup = WpsInfo.PBC;

        DebugUtils.myDebugLog("connect inDeviceMacAdress=" + inDeviceMacAdress);

        // onSuccess only means the framework accepted the request; group formation and IP details
        // arrive later through the connection callbacks.
        m_wifiP2pManager.connect(m_channel, tempWifiP2pConfig, new WifiP2pManager.ActionListener()
        {
            @Override
            public void onSuccess()
            {
                DebugUtils.myDebugLog("connect SUCCESS");
                DebugUtils.XDebugToast("Connect SUCCESS.", false);

                callback_connectCallbackResult(true);
            }

            @Override
            public void onFailure(int reason)
            {
                DebugUtils.myDebugLog("connect FAILED");
                DebugUtils.XDebugToast("Connect failed. Retry.", false);

                callback_connectCallbackResult(false);
            }
        });
    }

    public void jumpToWirelessSetting()
    {
        // Both fields are checked because initFunction may not have run; the settings screen lets
        // the user turn on Wi-Fi, which P2P requires.
        if((m_wifiP2pManager != null) && (m_channel != null))
        {
            DebugUtils.myDebugLog("jumpToWirelessSetting==>setting");

            startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
        }
        else
        {
            DebugUtils.myDebugLog("jumpToWirelessSetting==>m_channel or m_wifiP2pManager is null");
        }
    }

    public void disconnect()
    {
        // removeGroup tears down the current P2P group; a failure is handed to
        // callback_disconnectFailed along with the reason code.
        m_wifiP2pManager.removeGroup(m_channel, new WifiP2pManager.ActionListener()
        {
            @Override
            public void onFailure(int reasonCode)
            {
                DebugUtils.myDebugLog("Disconnect failed. Reason :" + reasonCode);

                callback_disconnectFailed(reasonCode);

                DebugUtils.XDebugToast("Disconnect failed. Reason :" + reasonCode, false);
            }

            @Override
            public void onSuccess()
            {
                DebugUtils.myDebugLog("Disconnect success");
            }
        });
    }

    // 检测p2p设备
    protected boolean myDiscoverPeers()
    {
        DebugUtils.myDebugLog("myDiscoverPeers");

        // When P2P is off, discoverPeers is skipped and native code gets both a discovery failure
        // and a prompt to enable Wi-Fi; the method returns true on this path as well, so the
        // return value never signals failure.
        if (!m_isWifiP2pEnabled)
        {
            DebugUtils.myDebugLog("myDiscoverPeers ==> m_isWifiP2pEnabled==false");

            DebugUtils.XDebugToast("Wifi p2p is not enabled! ", false);

            callback_discoverPeersFailed();
            callback_popEnableWifiTips();

            return true;
        }

        // Success here means only that scanning started; the peer list arrives later, not through
        // this listener.
        m_wifiP2pManager.discoverPeers(m_channel, new WifiP2pManager.ActionListener()
        {

            @Override
            public void onSuccess()
            {
                DebugUtils.XDebugToast("Discovery Initiated ", false);
            }

            @Override
            public void onFailure(int reasonCode)
            {
                DebugUtils.XDebugToast("Discovery Failed : " + reasonCode, false);

                callback_discoverPeersFailed();
            }
        });

        return true;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        DebugUtils.myDebugLog("onResume()");

        // Each new receiver is given the current m_channel, so a channel rebuilt in
        // onChannelDisconnected reaches the receiver at the next resume.
        m_broadcastReceiver = new WiFiDirectBroadcastReceiver(m_wifiP2pManager, m_channel, this);
        registerReceiver(m_broadcastReceiver, m_intentFilter);
    }

    @Override
    public void callback_popEnableWifiTips()
    {
        jccP2pPopEnableWifiTips();
    }

    @Override
    public void callback_setIsWifiP2pEnabled(boolean inIsWifiP2pEnabled)
    {
        // The flag is stored before native code is notified, so a discovery request triggered by
        // that notification already sees the new state.
        m_isWifiP2pEnabled = inIsWifiP2pEnabled;

        jccWifiP2pEnableStateChanged(m_isWifiP2pEnabled);
    }

    @Override
    public void callback_startGetIpInfo(boolean inIsNeedResetConnectionCntDownValue)
    {
        jccStartGetIpInfo(inIsNeedResetConnectionCntDownValue);
    }

    @Override
    public void callback_connectCallbackResult(boolean inIsConnected)
    {
        jccP2pConnectCallback(inIsConnected);
    }

    @Override
    public void callback_channelLostPermanently()
    {
        jccP2pChannelLostPermanently();
    }

    @Override
    public void callback_coarseLocationDenied()
    {
        jccP2pCoarseLocationDenied();
    }

    @Override
    public void callback_WIFI_P2P_THIS_DEVICE_CHANGED_ACTION(WifiP2pDevice inWifiP2pDevice)
    {
        DebugUtils.myDebugLog("callback_WIFI_P2P_THIS_DEVICE_CHANGED_ACTION ==> inWifiP2pDevice=" + inWifiP2pDevice);

        // Copies the same three fields as callback_onPeersAvailable, so native code handles this
        // device and its peers with one type.
        AndroidDeviceInfo tempAndroidDeviceInfo = new AndroidDeviceInfo();
        tempAndroidDeviceInfo.deviceName = inWifiP2pDevice.deviceName;
        tempAndroidDeviceInfo.deviceAddress = inWifiP2pDevice.deviceAddress;
        tempAndroidDeviceInfo.status =  inWifiP2pDevice.status;

        jccRefreshSelfP2pDevice(tempAndroidDeviceInfo);
    }

    /**
     * Called when the P2P channel is lost; re-initializes it once,
     * otherwise reports the channel as permanently lost.
     */
    @Override
    public void onChannelDisconnected()
    {
        // we will try once more
        if (m_wifiP2pManager != null && !m_retryChannel)
        {
            DebugUtils.XDebugToast("Channel lost. Trying again", false);

            // Native P2P data is reset before the channel is rebuilt, so state tied to the lost
            // channel is cleared first.
            callback_resetData();

            m_retryChannel = true;
            // The browser and publisher take the new channel; the receiver takes it at the next
            // resume. m_retryChannel is never reset, so a later loss goes straight to the
            // permanent-loss branch.
            m_channel = m_wifiP2pManager.initialize(this, getMainLooper(), this);
            m_BonjourServiceBrowser.m_channel = m_channel;
            m_BonjourServicePublisher.m_channel = m_channel;
        }
        else
        {
            DebugUtils.XDebugToast("Severe! Channel is probably lost premanently. Try Disable/Re-Enable P2P.", false);

            // Reached when the manager is null or the single retry has already been used.
            callback_channelLostPermanently();
        }
    }

    @Override
    public void onRequestPermissionsResult(int inRequestCode, String[] inPermissionArray, int[] inGrantResultArray)
    {
        // Only the coarse-location code is handled; answers to any other request fall through the
        // switch without any effect.
        switch (inRequestCode)
        {
            case PERMISSIONS_REQUEST_CODE_ACCESS_COARSE_LOCATION:
            {
                // an interrupted request delivers an empty result array
                if (inGrantResultArray.length == 0 || inGrantResultArray[0] != PackageManager.PERMISSION_GRANTED)
                {
                    DebugUtils.myDebugLog("Coarse location permission is denied!");

                    DebugUtils.XDebugToast("Grant access to coarse location to play 1 vs 1 mode!", false);

                    // Native code hears only about a denial; when the permission is granted, the
                    // result is logged and nothing is restarted.
                    callback_coarseLocationDenied();
                }
                else
                {
                    DebugUtils.myDebugLog("Coarse location permission granted!");
                }

                break;
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
}
