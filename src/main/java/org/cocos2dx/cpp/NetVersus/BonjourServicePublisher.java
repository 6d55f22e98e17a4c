/*
 * Publishes one DNS-SD service over Wi-Fi P2P whose TXT record carries a player's id, name, ranks
 * count, bet count and IP address, and later withdraws it, reporting each outcome to a delegate as
 * an int code. addLocalService builds the service info once and keeps it until resetData clears
 * it, so later calls with other arguments still publish the first record. Two flags record whether
 * an add was requested and whether the framework confirmed it; together they decide between
 * reporting "already added" and calling the framework again. removeCurrentLocalService unregisters
 * the held info and clears that state only when removal succeeds.
 */
package org.cocos2dx.cpp.NetVersus;

import android.app.Activity;
import android.net.wifi.p2p.WifiP2pManager;
import android.net.wifi.p2p.nsd.WifiP2pDnsSdServiceInfo;

import java.util.HashMap;
import java.util.Map;

public class BonjourServicePublisher extends BonjourWifiP2pServiceUtils {

    public interface Protocol_BonjourServicePublisher {
        void ProtocolBonjourServicePublisher_addSserviceCallback(int error);
        void ProtocolBonjourServicePublisher_removeSserviceCallback(int error);
    }

    // ==============================================================================================
    // 发布服务
    // ==============================================================================================

    protected Protocol_BonjourServicePublisher m_myDelegate = null;
    // TXT RECORD properties: 维护一致性
    WifiP2pDnsSdServiceInfo m_currentRunningServiceInfo = null;
    /**
     * Set as soon as an add is sent and cleared only by resetData, so it stays true after a failed
     * add and the next addLocalService retries with the held record.
     */
    boolean m_isStartedAddLocalService = false;
    /**
     * True only after the framework confirms the add; a failure callback sets it back to false.
     */
    boolean m_isAddLocalServiceCallbackSucceed = false;

    // ----------------------------------------
    // 接口数据
    // ----------------------------------------

    protected int kBonjourServicePublisher_AddServiceErrorCode_ERROR = WifiP2pManager.ERROR;
    /**
     * Failure codes are passed to the delegate as the raw framework reason, so these take the
     * framework's values.
     */
    protected int kBonjourServicePublisher_AddServiceErrorCode_P2P_UNSUPPORTED = WifiP2pManager.P2P_UNSUPPORTED;
    protected int kBonjourServicePublisher_AddServiceErrorCode_BUSY = WifiP2pManager.BUSY;
    protected int kBonjourServicePublisher_AddServiceErrorCode_UNKNOWN = 10;

    /**
     * Same value as the removal "target not exist" code; the delegate tells them apart only by
     * which callback receives it.
     */
    protected int kBonjourServicePublisher_AddServiceErrorCode_ALREADY_ADDED = 20;

    /**
     * Kept apart from the framework failure reasons (ERROR 0, P2P_UNSUPPORTED 1, BUSY 2), which
     * are forwarded unchanged, so the delegate can tell success from a raw reason.
     */
    protected int kBonjourServicePublisher_AddServiceErrorCode_SUCCESS = 200;

    protected int kBonjourServicePublisher_RemoveServiceErrorCode_ERROR = WifiP2pManager.ERROR;
    protected int kBonjourServicePublisher_RemoveServiceErrorCode_P2P_UNSUPPORTED = WifiP2pManager.P2P_UNSUPPORTED;
    protected int kBonjourServicePublisher_RemoveServiceErrorCode_BUSY = WifiP2pManager.BUSY;
    protected int kBonjourServicePublisher_RemoveServiceErrorCode_UNKNOWN = 10;
    protected int kBonjourServicePublisher_RemoveServiceErrorCode_TARGET_NOT_EXIST = 20;

    protected int kBonjourServicePublisher_RemoveServiceErrorCode_SUCCESS = 200;

    // ----------------------------------------
    // 生命周期
    // ----------------------------------------

    public BonjourServicePublisher(Protocol_BonjourServicePublisher inMyDelegate, Activity inActivity, WifiP2pManager inWifiP2PManager, WifiP2pManager.Channel inChannel) {
        // Later calls use the activity, manager and channel through the inherited m_activity,
        // m_wifiP2PManager and m_channel fields.
        super(inActivity, inWifiP2PManager, inChannel);
        m_myDelegate = inMyDelegate;
    }

    // ----------------------------------------
    // 核心接口
    // ----------------------------------------

    public void addLocalService(int inUniqueUserId, String inPlayerName, int inRanksCount, int inBetCount) {
        // The arguments matter only when no record is held; for example a first call with id 7 and
        // name "Ann" publishes instance "Ann_7Instance" of type "_badmintonlan._tcp", a repeat
        // after success reports 20 without calling the framework, and a repeat after failure sends
        // the same record again.
        DebugUtils.myDebugLog("addLocalService ==> start");
        DebugUtils.myDebugLog("addLocalService ==> inUniqueUserId=" + inUniqueUserId);
        DebugUtils.myDebugLog("addLocalService ==> inPlayerName=" + inPlayerName);
        DebugUtils.myDebugLog("addLocalService ==> inRanksCount=" + inRanksCount);
        DebugUtils.myDebugLog("addLocalService ==> inBetCount=" + inBetCount);

// Create a string map containing information about your service.
        // TXT RECORD properties: 维护一致性
        if (m_currentRunningServiceInfo != null) {
            // The held record is reused as is, so the arguments of this call are ignored.
            DebugUtils.myDebugLog("addLocalService ==> m_currentRunningServiceInfo is already exist!");
        } else {
            DebugUtils.myDebugLog("addLocalService ==> m_currentRunningServiceInfo new!");

            // TXT record values are strings, so the numeric fields are converted with
            // String.valueOf.
            Map record = new HashMap();
            record.put("uniqueuserid", String.valueOf(inUniqueUserId));
            record.put("playername", inPlayerName);
            record.put("rankscount", String.valueOf(inRanksCount));
            record.put("betcount", String.valueOf(inBetCount));

            String ipAdressString = IpAdressUtils.getIpAdress(m_activity);
            DebugUtils.myDebugLog("addLocalService ==> ipAdressString = " + ipAdressString);
            // A missing address becomes an empty string, so the record still has an "ipadress"
            // key.
            if (ipAdressString == null) {
                DebugUtils.myDebugLog("addLocalService ==> ipAdressString == null");
                ipAdressString = "";
            }
            record.put("ipadress", ipAdressString);


            // Service information.  Pass it an instance name, service type
            // _protocol._transportlayer , and the map containing
            // information other devices will want once they connect to this one.
            m_currentRunningServiceInfo = WifiP2pDnsSdServiceInfo.newInstance(inPlayerName+"_"+inUniqueUserId + "Instance", "_badmintonlan._tcp", record);
        }

        // Started and confirmed means the service is live; started but not confirmed covers both a
        // failed add and an add whose callback has not arrived yet.
        if (m_isStartedAddLocalService) {
            if (m_isAddLocalServiceCallbackSucceed) {
                // already added successfully, report it right away
                DebugUtils.myDebugLog("addLocalService ==>  m_isStartedAddLocalService && m_isAddLocalServiceCallbackSucceed");
                if (m_myDelegate != null) {
                    m_myDelegate.ProtocolBonjourServicePublisher_addSserviceCallback(kBonjourServicePublisher_AddServiceErrorCode_ALREADY_ADDED);
                }
            } else {
                // add raw for other reason in last-failure system callback
                // TXT RECORD properties: raw use
                DebugUtils.myDebugLog("addLocalService ==>  m_isStartedAddLocalService && !m_isAddLocalServiceCallbackSucceed");
                // A repeat call made before the first callback arrives also lands here and sends a
                // second add for the same record.
                addLocalService_rawInnerUse();
            }
        } else {
            // 构造新的 m_currentRunningServiceInfo, 新的 TXT records
            // 再进行raw 接口调用
            // TXT RECORD properties: raw use
            DebugUtils.myDebugLog("addLocalService ==>  !m_isStartedAddLocalService");
            addLocalService_rawInnerUse();
        }
    }

    /**
     * The framework call is asynchronous: this method returns right after queuing it, and the
     * delegate hears the result later from the listener.
     */
    protected void addLocalService_rawInnerUse() {
        DebugUtils.myDebugLog("addLocalService_rawInnerUse ==> START");
        // Set before the call, not in onSuccess, so a repeat addLocalService takes the retry or
        // "already added" branch instead of treating the service as never requested.
        m_isStartedAddLocalService = true;
        // TXT RECORD properties: raw use
        // TXT RECORD properties: 使用最新的 m_currentRunningServiceInfo
        m_wifiP2PManager.addLocalService(m_channel, m_currentRunningServiceInfo, new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {
                DebugUtils.myDebugLog("addLocalService success");
                m_isAddLocalServiceCallbackSucceed = true;
                if (m_myDelegate != null) {
                    m_myDelegate.ProtocolBonjourServicePublisher_addSserviceCallback(kBonjourServicePublisher_AddServiceErrorCode_SUCCESS);
                }
            }

            @Override
            public void onFailure(int reason) {
                m_isAddLocalServiceCallbackSucceed = false;
                if (m_myDelegate != null) {
                    // The framework's failure reason goes to the delegate as is; the branches
                    // below only choose the log text.
                    m_myDelegate.ProtocolBonjourServicePublisher_addSserviceCallback(reason);
                }
                if (WifiP2pManager.ERROR == reason) {
                    DebugUtils.myDebugLog("addLocalService_rawInnerUse P2P ERROR");
                } else if (WifiP2pManager.P2P_UNSUPPORTED == reason) {
                    DebugUtils.myDebugLog("addLocalService_rawInnerUse P2P isn'tsupported on this device.");
                } else if (WifiP2pManager.BUSY == reason) {
                    DebugUtils.myDebugLog("addLocalService_rawInnerUse P2P is Busy.");
                } else {
                    DebugUtils.myDebugLog("addLocalService_rawInnerUse P2P other error!");
                }
            }
        });
        DebugUtils.myDebugLog("addLocalService_rawInnerUse ==> END");
    }

    /**
     * Asynchronous like the add: only the no-record case reports to the delegate before returning.
     */
    public void removeCurrentLocalService() {
        DebugUtils.myDebugLog("removeCurrentLocalService ==> start!");
        // With nothing held the framework is not called and the delegate gets 20 at once.
        if (m_currentRunningServiceInfo == null) {
            DebugUtils.myDebugLog("removeCurrentLocalService ==> m_currentRunningServiceInfo == null!");
            // nothing to remove, add callback
            if (m_myDelegate != null) {
                m_myDelegate.ProtocolBonjourServicePublisher_removeSserviceCallback(kBonjourServicePublisher_RemoveServiceErrorCode_TARGET_NOT_EXIST);
            }
            return;
        }

        // The same info object that was added is passed, so the framework can match the
        // registration to remove.
        m_wifiP2PManager.removeLocalService(m_channel, m_currentRunningServiceInfo, new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {
                DebugUtils.myDebugLog("removeCurrentLocalService ==> onSuccess!");
                // reset data
                resetData();
                // add callback
                if (m_myDelegate != null) {
                    m_myDelegate.ProtocolBonjourServicePublisher_removeSserviceCallback(kBonjourServicePublisher_RemoveServiceErrorCode_SUCCESS);
                }
            }
            @Override
            public void onFailure(int reason) {
                // The record and flags are left untouched, so removal can be tried again or a
                // repeat add still reports "already added".
                DebugUtils.myDebugLog("removeCurrentLocalService ==> onFailure="+ reason);
                if (m_myDelegate != null) {
                    m_myDelegate.ProtocolBonjourServicePublisher_removeSserviceCallback(reason);
                }
                if (WifiP2pManager.ERROR == reason) {
                    DebugUtils.myDebugLog("removeLocalService P2P ERROR");
                } else if (WifiP2pManager.P2P_UNSUPPORTED == reason) {
                    DebugUtils.myDebugLog("removeLocalService P2P isn'tsupported on this device.");
                } else if (WifiP2pManager.BUSY == reason) {
                    DebugUtils.myDebugLog("removeLocalService P2P is Busy.");
                } else {
                    DebugUtils.myDebugLog("removeLocalService P2P other error!");
                }
            }
        });
    }

    // ----------------------------------------
    // 功能函数
    // ----------------------------------------
    protected void resetData() {
        DebugUtils.myDebugLog("resetData!");
        m_currentRunningServiceInfo = null;
        m_isStartedAddLocalService = false;
        m_isAddLocalServiceCallbackSucceed = false;
    }
}
