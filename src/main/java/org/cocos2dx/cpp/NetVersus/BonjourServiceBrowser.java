/*
 * browseServices installs the DNS-SD listeners on the shared channel, adds one service request and
 * starts discovery. Each TXT record that arrives afterwards is turned into a
 * BonjourWifiP2pDeviceInfo and sent to the delegate on its own. stopBrowseServices then removes
 * the request stored in m_serviceRequest, the only state the two methods share. The stop result
 * goes to the delegate as a code.
 */
package org.cocos2dx.cpp.NetVersus;

import android.app.Activity;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pManager;
import android.net.wifi.p2p.nsd.WifiP2pDnsSdServiceRequest;

import java.util.Map;

/**
 * Browses the rooms that BonjourServicePublisher publishes, and hands each one found to the
 * delegate.
 */
public class BonjourServiceBrowser extends BonjourWifiP2pServiceUtils {

    /**
     * Every call comes from a framework callback, and every call is guarded by a null check on the
     * delegate.
     */
    public interface Protocol_BonjourServiceBrowser {
        void ProtocolBonjourServiceBrowser_stopBrowseServicesCallback(int resultCode);
        void ProtocolBonjourServiceBrowser_browseServicesFailed(int errorCode);
        void ProtocolBonjourServiceBrowser_browseServicesSucceedOneByOne(BonjourWifiP2pDeviceInfo inDeviceInfo);
    }

    /**
     * Matched as a substring of the full domain name, so any domain containing it is accepted,
     * whatever its prefix or suffix.
     */
    protected static final String kBonjourServiceType = "_badmintonlan._tcp";

    protected Protocol_BonjourServiceBrowser m_myDelegate = null;
    /**
     * Set by browseServices and cleared only when removal succeeds; null tells stopBrowseServices
     * there is nothing to remove.
     */
    WifiP2pDnsSdServiceRequest m_serviceRequest = null;

    /**
     * Failure codes are the raw framework reasons, as in BonjourServicePublisher.
     */
    protected int kBonjourServiceBrowser_StopBrowseErrorCode_TARGET_NOT_EXIST = 20;
    /**
     * Sent only from the removal's onSuccess.
     */
    protected int kBonjourServiceBrowser_StopBrowseErrorCode_SUCCESS = 200;

    public BonjourServiceBrowser(Protocol_BonjourServiceBrowser inMyDelegate, Activity inActivity, WifiP2pManager inWifiP2PManager, WifiP2pManager.Channel inChannel) {
        super(inActivity, inWifiP2PManager, inChannel);
        m_myDelegate = inMyDelegate;
    }

    /**
     * Each call replaces the channel's response listeners and creates a new request, so the
     * request stored before that call is no longer referenced here.
     */
    public void browseServices() {
        DebugUtils.myDebugLog("browseServices ==> start");
        // The availability listener only logs; rooms are built from TXT records alone.
        m_wifiP2PManager.setDnsSdResponseListeners(m_channel, new WifiP2pManager.DnsSdServiceResponseListener() {
            @Override
            public void onDnsSdServiceAvailable(String instanceName, String registrationType, WifiP2pDevice srcDevice) {
                DebugUtils.myDebugLog("onDnsSdServiceAvailable ==> " + instanceName + " " + registrationType);
            }
        }, new WifiP2pManager.DnsSdTxtRecordListener() {
            @Override
            public void onDnsSdTxtRecordAvailable(String fullDomainName, Map<String, String> record, WifiP2pDevice srcDevice) {
                DebugUtils.myDebugLog("onDnsSdTxtRecordAvailable ==> " + fullDomainName + " " + record);
                // Records of other service types are dropped before any key is read.
                if (!fullDomainName.contains(kBonjourServiceType)) {
                    return;
                }
                BonjourWifiP2pDeviceInfo deviceInfo = new BonjourWifiP2pDeviceInfo();
                // The keys are read in lowercase. The three numeric ones go through
                // Integer.parseInt, so each must hold decimal text.
                deviceInfo.uniqueUserId = Integer.parseInt(record.get("uniqueuserid"));
                deviceInfo.playerName = record.get("playername");
                deviceInfo.ranksCount = Integer.parseInt(record.get("rankscount"));
                deviceInfo.betCount = Integer.parseInt(record.get("betcount"));
                deviceInfo.ipAdress = record.get("ipadress");
                // Name and address come from the answering device, not from the record.
                deviceInfo.deviceName = srcDevice.deviceName;
                deviceInfo.deviceAddress = srcDevice.deviceAddress;
                if (m_myDelegate != null) {
                    m_myDelegate.ProtocolBonjourServiceBrowser_browseServicesSucceedOneByOne(deviceInfo);
                }
            }
        });

        // One listener serves both addServiceRequest and discoverServices. A failure of either
        // reaches the delegate with its reason, so a single call can report two failures, while
        // success of either only logs.
        WifiP2pManager.ActionListener failureListener = new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {
                DebugUtils.myDebugLog("browseServices ==> onSuccess");
            }

            @Override
            public void onFailure(int reason) {
                DebugUtils.myDebugLog("browseServices ==> onFailure=" + reason);
                if (m_myDelegate != null) {
                    m_myDelegate.ProtocolBonjourServiceBrowser_browseServicesFailed(reason);
                }
            }
        };
        // Created with no arguments, the request asks for all DNS-SD services; the type filter
        // above does the narrowing.
        m_serviceRequest = WifiP2pDnsSdServiceRequest.newInstance();
        m_wifiP2PManager.addServiceRequest(m_channel, m_serviceRequest, failureListener);
        // The request is added before discovery starts, so discovery runs with it in place.
        m_wifiP2PManager.discoverServices(m_channel, failureListener);
    }

    /**
     * With no request from browseServices, the delegate is answered at once.
     */
    public void stopBrowseServices() {
        DebugUtils.myDebugLog("stopBrowseServices ==> start");
        if (m_serviceRequest == null) {
            if (m_myDelegate != null) {
                m_myDelegate.ProtocolBonjourServiceBrowser_stopBrowseServicesCallback(kBonjourServiceBrowser_StopBrowseErrorCode_TARGET_NOT_EXIST);
            }
            return;
        }
        m_wifiP2PManager.removeServiceRequest(m_channel, m_serviceRequest, new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {
                m_serviceRequest = null;
                if (m_myDelegate != null) {
                    m_myDelegate.ProtocolBonjourServiceBrowser_stopBrowseServicesCallback(kBonjourServiceBrowser_StopBrowseErrorCode_SUCCESS);
                }
            }

            @Override
            public void onFailure(int reason) {
                // On failure m_serviceRequest is kept, so a later call can try the removal again.
                if (m_myDelegate != null) {
                    m_myDelegate.ProtocolBonjourServiceBrowser_stopBrowseServicesCallback(reason);
                }
            }
        });
    }
}
