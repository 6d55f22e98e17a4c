/*
 * WiFiDirectBroadcastReceiver calls the first seven callbacks and queries getIsCanConnectByCocos;
 * the remaining callbacks are reported by code elsewhere. After a connection, the receiver calls
 * them in a fixed order: connection info, then start of the IP lookup, then exactly one of the two
 * IP results.
 */
package org.cocos2dx.cpp.NetVersus;

import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;

/**
 * What WiFiDirectBroadcastReceiver and the P2P actions report to the activity that owns them.
 */
public interface Protocol_WiFiDirectBroadcastReceiver {
    void callback_setIsWifiP2pEnabled(boolean inIsWifiP2pEnabled);
    void callback_onPeersAvailable(WifiP2pDeviceList inWifiP2pDeviceList);
    /**
     * Comes before callback_startGetIpInfo on the same link.
     */
    void callback_onConnectionInfoAvailable(boolean inIsGroupOwner, String inGroupOwnerIpString);
    void callback_startGetIpInfo(boolean inIsGroupOwner);
    /**
     * Fired only when both the local and remote addresses were found; otherwise
     * callback_failedToGetLocalAndRemoteIp fires instead.
     */
    void callback_getLocalAndRemoteIp(boolean inIsGroupOwner, String inGroupOwnerIpString, String inLocalIpString, String inRemoteIpString);
    void callback_failedToGetLocalAndRemoteIp();
    void callback_resetData();
    void callback_WIFI_P2P_THIS_DEVICE_CHANGED_ACTION(WifiP2pDevice inWifiP2pDevice);
    void callback_connectCallbackResult(boolean inResult);
    void callback_discoverPeersFailed();
    void callback_disconnectFailed(int inReason);
    void callback_channelLostPermanently();
    void callback_coarseLocationDenied();
    void callback_popEnableWifiTips();
    /**
     * The only query here; false makes a connection broadcast skip the link lookup.
     */
    boolean getIsCanConnectByCocos();
}
