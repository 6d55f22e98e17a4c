package org.cocos2dx.cpp.NetVersus;

import android.app.Activity;
import android.net.wifi.p2p.WifiP2pManager;

/**
 * The base of the room publisher and browser: the activity, manager and channel they share.
 */
public class BonjourWifiP2pServiceUtils {
    protected Activity m_activity = null;
    protected WifiP2pManager m_wifiP2PManager = null;
    protected WifiP2pManager.Channel m_channel = null;

    /**
     * The channel has to come from this same manager's initialize, because every WifiP2pManager
     * call takes them as a pair.
     */
    public BonjourWifiP2pServiceUtils(Activity inActivity, WifiP2pManager inWifiP2PManager, WifiP2pManager.Channel inChannel) {
        m_activity = inActivity;
        m_wifiP2PManager = inWifiP2PManager;
        m_channel = inChannel;
    }
}
