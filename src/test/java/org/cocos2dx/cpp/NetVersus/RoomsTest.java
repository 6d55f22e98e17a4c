package org.cocos2dx.cpp.NetVersus;

import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pManager;
import android.net.wifi.p2p.nsd.WifiP2pDnsSdServiceInfo;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.NativeSide;
import stubs.WifiP2pRadio;

import static org.cocos2dx.cpp.NetVersus.WifiDirectVersusTest.device;
import static org.cocos2dx.cpp.NetVersus.WifiDirectVersusTest.idle;
import static org.cocos2dx.cpp.NetVersus.WifiDirectVersusTest.radio;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RoomsTest {
    private AppActivityNetVersusDelegate delegate;

    @Before
    public void start() throws Exception {
        NativeSide.reset();
        WifiP2pRadio.reset();
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setInetAddress(InetAddress.getByName("192.0.2.15"));
        // This address becomes the ipadress value of a published room. Without it the room carries
        // an empty address, as roomOffWifiPublishesAnEmptyAddress shows.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(WifiManager.class)).setConnectionInfo(wifiInfo);
        Robolectric.buildActivity(AppActivity.class).setup();
        delegate = (AppActivityNetVersusDelegate) AppActivityNetVersusDelegate.ccjGetActivity();
        // The publisher's and browser's answers reach native code only through the debug log.
        AppActivityNetVersusDelegate.m_isDebugMode = true;
    }

    /**
     * Walks every log line under the delegate's tag and keeps the last one whose text starts with
     * prefix, or null if none does. A prefix holding the whole expected message turns this into a
     * presence check.
     */
    private static String lastLog(String prefix) {
        String last = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(AppActivityNetVersusDelegate.TAG)) {
            last = item.msg.startsWith(prefix) ? item.msg : last;
        }
        return last;
    }

    /**
     * Every value is text, numbers included; for example, rank 3 is given as "3", because the
     * record maps strings to strings.
     */
    private static Map<String, String> record(String id, String name, String ranks, String bet, String ip) {
        Map<String, String> record = new HashMap<String, String>();
        record.put("uniqueuserid", id);
        record.put("playername", name);
        record.put("rankscount", ranks);
        record.put("betcount", bet);
        record.put("ipadress", ip);
        return record;
    }

    /**
     * Idling after the create lets the publish callback run, so the published list and the log are
     * settled before any assertion.
     */
    private void createRoom() {
        delegate.ccjBonjourCreateRoom(7, "Ann", 3, 100);
        idle();
    }

    @Test
    public void createdRoomIsPublishedOnce() {
        createRoom();
        // ccjBonjourCreateRoom(7, "Ann", 3, 100) is expected to publish instance Ann_7Instance of
        // type _badmintonlan._tcp. Its record holds 7, Ann, 3 and 100 as uniqueuserid, playername,
        // rankscount and betcount, plus the Wi-Fi address.
        WifiP2pDnsSdServiceInfo room = WifiP2pDnsSdServiceInfo.newInstance("Ann_7Instance", "_badmintonlan._tcp",
                record("7", "Ann", "3", "100", "192.0.2.15"));
        assertEquals(Collections.singletonList(room), WifiP2pRadio.publishedServices);
        assertEquals("ProtocolBonjourServicePublisher_addSserviceCallback()==> resultCode=200",
                lastLog("ProtocolBonjourServicePublisher_addSserviceCallback"));
        // Creating again while the room is published adds no second service and logs result code
        // 20 instead of 200.
        createRoom();
        assertEquals(1, WifiP2pRadio.publishedServices.size());
        assertEquals("ProtocolBonjourServicePublisher_addSserviceCallback()==> resultCode=20",
                lastLog("ProtocolBonjourServicePublisher_addSserviceCallback"));
    }

    @Test
    public void roomOffWifiPublishesAnEmptyAddress() {
        // A Wi-Fi info with no address replaces the one from setup, and the room is then expected
        // to publish an empty ipadress.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(WifiManager.class)).setConnectionInfo(ShadowWifiInfo.newInstance());
        createRoom();
        assertEquals(Collections.singletonList(WifiP2pDnsSdServiceInfo.newInstance("Ann_7Instance", "_badmintonlan._tcp",
                record("7", "Ann", "3", "100", ""))), WifiP2pRadio.publishedServices);
    }

    @Test
    public void cancelledRoomIsGone() {
        createRoom();
        delegate.ccjBonjourCancelRoom();
        idle();
        assertTrue(WifiP2pRadio.publishedServices.isEmpty());
        assertEquals("ProtocolBonjourServicePublisher_removeSserviceCallback()==> resultCode=200",
                lastLog("ProtocolBonjourServicePublisher_removeSserviceCallback"));
        // Cancelling a room that is already gone logs code 20, the same code a repeated create
        // gives.
        delegate.ccjBonjourCancelRoom();
        idle();
        assertEquals("ProtocolBonjourServicePublisher_removeSserviceCallback()==> resultCode=20",
                lastLog("ProtocolBonjourServicePublisher_removeSserviceCallback"));
    }

    @Test
    public void radioFailureToCancelKeepsTheRoom() {
        createRoom();
        // BUSY fails only the next radio action. The removal logs code 2 and the room stays
        // published, and the retry after it removes the room.
        radio().setNextActionFailure(WifiP2pManager.BUSY);
        delegate.ccjBonjourCancelRoom();
        idle();
        assertEquals(1, WifiP2pRadio.publishedServices.size());
        assertEquals("ProtocolBonjourServicePublisher_removeSserviceCallback()==> resultCode=2",
                lastLog("ProtocolBonjourServicePublisher_removeSserviceCallback"));
        delegate.ccjBonjourCancelRoom();
        idle();
        assertTrue(WifiP2pRadio.publishedServices.isEmpty());
    }

    @Test
    public void browsedRoomsReachNativeSideOneByOne() {
        // Three services are placed, one of them of type _ipp._tcp. Only the two
        // _badmintonlan._tcp rooms are expected to reach native code, in placement order. Their
        // text fields become numbers, so "50" becomes betCount 50, and the device name and address
        // are taken from the offering device.
        WifiP2pRadio.placeService("Bob_8Instance", "_badmintonlan._tcp", record("8", "Bob", "2", "50", "192.0.2.20"),
                device("Phone B", "02:00:00:00:00:0b"));
        WifiP2pRadio.placeService("Printer", "_ipp._tcp", record("9", "Printer", "0", "0", ""),
                device("Printer", "02:00:00:00:00:0c"));
        WifiP2pRadio.placeService("Cy_9Instance", "_badmintonlan._tcp", record("9", "Cy", "5", "0", ""),
                device("Phone C", "02:00:00:00:00:0d"));
        delegate.ccjBonjourStartBrowseRooms();
        idle();
        List<BonjourWifiP2pDeviceInfo> rooms = new ArrayList<BonjourWifiP2pDeviceInfo>();
        // Only jccBonjourRoomGetOneByOne calls are kept; each carries one room as its first
        // argument.
        for (NativeSide.Call call : NativeSide.calls) {
            if (call.name.equals("jccBonjourRoomGetOneByOne")) {
                rooms.add((BonjourWifiP2pDeviceInfo) call.args[0]);
            }
        }
        assertEquals(2, rooms.size());
        BonjourWifiP2pDeviceInfo bob = rooms.get(0);
        assertEquals(8, bob.uniqueUserId);
        assertEquals("Bob", bob.playerName);
        assertEquals(2, bob.ranksCount);
        assertEquals(50, bob.betCount);
        assertEquals("192.0.2.20", bob.ipAdress);
        assertEquals("Phone B", bob.deviceName);
        assertEquals("02:00:00:00:00:0b", bob.deviceAddress);
        assertEquals("Cy", rooms.get(1).playerName);
    }

    @Test
    public void failedBrowseIsReported() {
        // With the next action failing with BUSY, a log line carrying errorCode=2 is expected.
        // lastLog returning non-null is enough to show it.
        radio().setNextActionFailure(WifiP2pManager.BUSY);
        delegate.ccjBonjourStartBrowseRooms();
        idle();
        assertTrue(lastLog("ProtocolBonjourServiceBrowser_stopBrowseServicesCallback()==> errorCode=2") != null);
    }

    @Test
    public void stopBrowsingRemovesTheRequest() {
        delegate.ccjBonjourStartBrowseRooms();
        idle();
        delegate.ccjBonjourStopBrowseRooms();
        idle();
        // The prefix stops at "result" so that it matches resultCode lines and skips errorCode
        // lines. Stopping a second time, with no browse running, logs 20.
        assertEquals("ProtocolBonjourServiceBrowser_stopBrowseServicesCallback()==> resultCode=200",
                lastLog("ProtocolBonjourServiceBrowser_stopBrowseServicesCallback()==> result"));
        delegate.ccjBonjourStopBrowseRooms();
        idle();
        assertEquals("ProtocolBonjourServiceBrowser_stopBrowseServicesCallback()==> resultCode=20",
                lastLog("ProtocolBonjourServiceBrowser_stopBrowseServicesCallback()==> result"));
    }
}
