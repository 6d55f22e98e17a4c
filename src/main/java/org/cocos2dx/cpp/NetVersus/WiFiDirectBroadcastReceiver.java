/*
 * onReceive branches on the broadcast's action. The peer list, connection info and group info each
 * arrive later through a WifiP2pManager listener, so the matching callbacks follow the broadcast
 * asynchronously. A connection runs three steps in turn: requestConnectionInfo, then onLinkUp,
 * then requestGroupInfo. Only then can the delegate get both addresses.
 */
package org.cocos2dx.cpp.NetVersus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Turns the four Wi-Fi P2P broadcasts into Protocol_WiFiDirectBroadcastReceiver callbacks; once a
 * link is up it finds the addresses of both ends.
 */
public class WiFiDirectBroadcastReceiver extends BroadcastReceiver {
    private WifiP2pManager m_wifiP2pManager = null;
    private WifiP2pManager.Channel m_channel = null;
    /**
     * Must not be null: onReceive and every listener call it without a check.
     */
    private Protocol_WiFiDirectBroadcastReceiver m_myDelegate = null;

    public WiFiDirectBroadcastReceiver(WifiP2pManager inWifiP2pManager, WifiP2pManager.Channel inChannel, Protocol_WiFiDirectBroadcastReceiver inMyDelegate) {
        m_wifiP2pManager = inWifiP2pManager;
        m_channel = inChannel;
        m_myDelegate = inMyDelegate;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        DebugUtils.myDebugLog("WiFiDirectBroadcastReceiver onReceive ==> action=" + action);
        if (WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION.equals(action)) {
            // -1 stands in for a missing extra; anything but WIFI_P2P_STATE_ENABLED is reported as
            // disabled.
            int state = intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, -1);
            m_myDelegate.callback_setIsWifiP2pEnabled(state == WifiP2pManager.WIFI_P2P_STATE_ENABLED);
        } else if (WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION.equals(action)) {
            // The broadcast carries no list itself; a fresh request fetches it.
            m_wifiP2pManager.requestPeers(m_channel, new WifiP2pManager.PeerListListener() {
                @Override
                public void onPeersAvailable(WifiP2pDeviceList peers) {
                    m_myDelegate.callback_onPeersAvailable(peers);
                }
            });
        } else if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action)) {
            // The network info extra is read without a null check, so this branch relies on the
            // broadcast carrying it.
            NetworkInfo networkInfo = intent.getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);
            if (networkInfo.isConnected()) {
                // The link's details are fetched only while native code shows the connect screen.
                if (m_myDelegate.getIsCanConnectByCocos()) {
                    m_wifiP2pManager.requestConnectionInfo(m_channel, new WifiP2pManager.ConnectionInfoListener() {
                        @Override
                        public void onConnectionInfoAvailable(WifiP2pInfo info) {
                            onLinkUp(info);
                        }
                    });
                }
            } else {
                // Any state other than connected resets the delegate's data, including while
                // connecting.
                m_myDelegate.callback_resetData();
            }
        } else if (WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION.equals(action)) {
            WifiP2pDevice device = intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE);
            m_myDelegate.callback_WIFI_P2P_THIS_DEVICE_CHANGED_ACTION(device);
        }
    }

    /**
     * The owner's address comes with the link; this device's own is its IPv4 address on the
     * group's interface, and the owner finds its client's in the ARP table of that interface.
     */
    private void onLinkUp(WifiP2pInfo info) {
        // Both values are final so the group-info listener below can read them.
        final boolean isGroupOwner = info.isGroupOwner;
        // Both roles learn the owner's address from the link info.
        final String groupOwnerIp = info.groupOwnerAddress.getHostAddress();
        m_myDelegate.callback_onConnectionInfoAvailable(isGroupOwner, groupOwnerIp);
        // Sent before requesting group info, so the delegate knows a lookup is under way before
        // either result.
        m_myDelegate.callback_startGetIpInfo(isGroupOwner);
        m_wifiP2pManager.requestGroupInfo(m_channel, new WifiP2pManager.GroupInfoListener() {
            @Override
            public void onGroupInfoAvailable(WifiP2pGroup group) {
                // A null group yields an empty interface name. For the owner, that name matches no
                // ARP row, because splitting on whitespace after trimming leaves no empty column;
                // so remoteIp is null and the failure callback fires.
                String interfaceName = group == null ? "" : group.getInterface();
                String localIp = getIpv4AdressOfInterface(interfaceName);
                // On a client, the remote end is the owner, whose address is already known; only
                // the owner needs the ARP table.
                String remoteIp = isGroupOwner ? getArpIpAdressOfInterface(interfaceName) : groupOwnerIp;
                // Both addresses are required; one alone counts as failure.
                if (localIp != null && remoteIp != null) {
                    m_myDelegate.callback_getLocalAndRemoteIp(isGroupOwner, groupOwnerIp, localIp, remoteIp);
                } else {
                    m_myDelegate.callback_failedToGetLocalAndRemoteIp();
                }
            }
        });
    }

    /**
     * Returns the first IPv4 address in the interface's enumeration order and skips IPv6 ones. Any
     * exception is logged and yields null.
     */
    private static String getIpv4AdressOfInterface(String inInterfaceName) {
        try {
            NetworkInterface networkInterface = NetworkInterface.getByName(inInterfaceName);
            if (networkInterface != null) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            DebugUtils.myDebugLog("getIpv4AdressOfInterface ==> exception=" + e);
        }
        return null;
    }

    /**
     * Each line of /proc/net/arp after its header reads: IP, HW type, flags, HW address, mask,
     * device.
     */
    private static String getArpIpAdressOfInterface(String inInterfaceName) {
        // try-with-resources closes the file on every path, including the early return.
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/net/arp"))) {
            // The first line is the column header and is discarded.
            reader.readLine();
            String line;
            while ((line = reader.readLine()) != null) {
                // Trimming before the split keeps leading spaces from making an empty first
                // column. Index 0 holds the IP and index 5 the device name.
                String[] columns = line.trim().split("\\s+");
                // The first matching row wins; with several clients on the interface, the one
                // listed first is returned.
                if (columns.length >= 6 && columns[5].equals(inInterfaceName)) {
                    return columns[0];
                }
            }
        } catch (Exception e) {
            DebugUtils.myDebugLog("getArpIpAdressOfInterface ==> exception=" + e);
        }
        return null;
    }
}
