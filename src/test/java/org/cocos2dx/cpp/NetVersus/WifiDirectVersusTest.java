/*
 * Tests the delegate's Wi-Fi Direct versus mode: state broadcasts, peer discovery, connect and
 * disconnect, and group link addresses. It also covers channel loss, the coarse location
 * permission, the settings jump, ping and the backup activity, reading every answer from
 * NativeSide's recorded native calls. Setup resets NativeSide and WifiP2pRadio, starts
 * AppActivity, takes the delegate and broadcasts that Wi-Fi Direct is enabled. RoomsTest reuses
 * the static helpers here. Ping runs in child processes of the test JVM, so after each test every
 * descendant process is destroyed.
 */
package org.cocos2dx.cpp.NetVersus;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Looper;
import android.provider.Settings;

import org.cocos2dx.cpp.AppActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.NativeSide;
import stubs.WifiP2pRadio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WifiDirectVersusTest {
    private Activity activity;
    private AppActivityNetVersusDelegate delegate;

    @Before
    public void start() {
        NativeSide.reset();
        WifiP2pRadio.reset();
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        delegate = (AppActivityNetVersusDelegate) AppActivityNetVersusDelegate.ccjGetActivity();
        // Each test starts with discovery usable and one jccWifiP2pEnableStateChanged(true)
        // already recorded.
        sendState(WifiP2pManager.WIFI_P2P_STATE_ENABLED);
    }

    @After
    public void endPing() {
        // Kills every process this JVM started, so a ping left running by a failed test can't
        // outlive it or show up in the next test's process checks.
        ProcessHandle.current().descendants().forEach(ProcessHandle::destroy);
    }

    /**
     * Runs all work queued on the main looper, where broadcast receivers and posted callbacks run.
     * Call it after each action and before asserting.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idling right after the broadcast means the receivers have run by the time send returns.
     */
    static void send(Intent intent) {
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        idle();
    }

    static void sendState(int state) {
        send(new Intent(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION).putExtra(WifiP2pManager.EXTRA_WIFI_STATE, state));
    }

    /**
     * Shadow.extract returns the WifiP2pRadio shadow behind the app's WifiP2pManager. Tests use it
     * to make the next radio action fail.
     */
    static WifiP2pRadio radio() {
        return Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(WifiP2pManager.class));
    }

    /**
     * Lists the names of all recorded native calls in order, so a test can assert an exact call
     * sequence.
     */
    static List<String> calledNames() {
        List<String> names = new ArrayList<String>();
        for (NativeSide.Call call : NativeSide.calls) {
            names.add(call.name);
        }
        return names;
    }

    /**
     * Every device is marked AVAILABLE, and the tests expect that status back on the native side.
     */
    static WifiP2pDevice device(String name, String address) {
        WifiP2pDevice device = new WifiP2pDevice();
        device.deviceName = name;
        device.deviceAddress = address;
        device.status = WifiP2pDevice.AVAILABLE;
        return device;
    }

    private static void linkUp(boolean isGroupOwner) throws Exception {
        WifiP2pInfo info = new WifiP2pInfo();
        info.groupFormed = true;
        info.isGroupOwner = isGroupOwner;
        info.groupOwnerAddress = InetAddress.getByName("127.0.0.2");
        WifiP2pGroup group = new WifiP2pGroup();
        shadowOf(group).setInterface("lo");
        WifiP2pRadio.linkUp(info, group);
        idle();
    }

    @Test
    public void wifiDirectStateReachesNativeSide() {
        assertArrayEquals(new Object[] {true}, NativeSide.last("jccWifiP2pEnableStateChanged"));
        sendState(WifiP2pManager.WIFI_P2P_STATE_DISABLED);
        assertArrayEquals(new Object[] {false}, NativeSide.last("jccWifiP2pEnableStateChanged"));
    }

    @Test
    public void discoveryWhileWifiDirectIsOffFailsAndAsksToEnableIt() {
        sendState(WifiP2pManager.WIFI_P2P_STATE_DISABLED);
        // Clearing drops the calls from setup and from the disabled broadcast. calledNames then
        // holds only what discovery caused: a failure, followed by the prompt to enable Wi-Fi
        // Direct.
        NativeSide.calls.clear();
        delegate.ccjDiscoverP2pPeers();
        idle();
        assertEquals(Arrays.asList("jccDiscoverPeersFailed", "jccP2pPopEnableWifiTips"), calledNames());
    }

    @Test
    public void discoveredPeersReachNativeSide() {
        delegate.ccjDiscoverP2pPeers();
        idle();
        // With no nearby peers, discovery still reports an empty array rather than skipping the
        // call.
        assertEquals(0, ((AndroidDeviceInfo[]) NativeSide.last("jccOnP2pPeersAvailable")[0]).length);

        WifiP2pRadio.nearbyPeers.add(device("Phone B", "02:00:00:00:00:0b"));
        delegate.ccjDiscoverP2pPeers();
        idle();
        AndroidDeviceInfo[] peers = (AndroidDeviceInfo[]) NativeSide.last("jccOnP2pPeersAvailable")[0];
        assertEquals(1, peers.length);
        assertEquals("Phone B", peers[0].deviceName);
        assertEquals("02:00:00:00:00:0b", peers[0].deviceAddress);
        assertEquals(WifiP2pDevice.AVAILABLE, peers[0].status);
    }

    @Test
    public void radioFailureOfDiscoveryReachesNativeSide() {
        radio().setNextActionFailure(WifiP2pManager.BUSY);
        delegate.ccjDiscoverP2pPeers();
        idle();
        // A BUSY failure is expected to report exactly one failure and no peer list.
        assertEquals(1, NativeSide.count("jccDiscoverPeersFailed"));
        assertEquals(0, NativeSide.count("jccOnP2pPeersAvailable"));
    }

    @Test
    public void connectAnswersNativeSide() {
        delegate.ccjP2pConnect("02:00:00:00:00:0b");
        idle();
        assertArrayEquals(new Object[] {true}, NativeSide.last("jccP2pConnectCallback"));
        // ERROR fails only this connect, turning the callback's argument from true to false.
        radio().setNextActionFailure(WifiP2pManager.ERROR);
        delegate.ccjP2pConnect("02:00:00:00:00:0b");
        idle();
        assertArrayEquals(new Object[] {false}, NativeSide.last("jccP2pConnectCallback"));
    }

    @Test
    public void clientLinkAddressesReachNativeSide() throws Exception {
        linkUp(false);
        // The first link arrives before ccjIsShowingP2pPlayers(true), so no address work starts.
        // After that call, the same link gives owner info, then jccStartGetIpInfo with false for a
        // client, then the addresses.
        assertNull("the link is read only while native code shows the players", NativeSide.last("jccStartGetIpInfo"));

        delegate.ccjIsShowingP2pPlayers(true);
        linkUp(false);
        assertArrayEquals(new Object[] {false, "127.0.0.2"}, NativeSide.last("jccOnP2pGroupOwnerInfoAvailable"));
        assertArrayEquals(new Object[] {false}, NativeSide.last("jccStartGetIpInfo"));
        assertArrayEquals(new Object[] {true, false, "127.0.0.1", "127.0.0.2"}, NativeSide.last("jccOnP2pAdressGetted"));
    }

    @Test
    public void ownerWithoutItsClientInTheArpTableGetsNoAddresses() throws Exception {
        delegate.ccjIsShowingP2pPlayers(true);
        // As owner, with no client entry in the ARP table on loopback, the first value is false
        // and both addresses read notGetted.
        linkUp(true);
        assertArrayEquals(new Object[] {true}, NativeSide.last("jccStartGetIpInfo"));
        assertArrayEquals(new Object[] {false, false, "notGetted", "notGetted"}, NativeSide.last("jccOnP2pAdressGetted"));
    }

    @Test
    public void disconnectRemovesTheGroupAndTheLinkDownResetsNativeData() throws Exception {
        delegate.ccjIsShowingP2pPlayers(true);
        linkUp(false);
        delegate.ccjP2pDisconnect();
        idle();
        // Disconnect is expected to reset native data exactly once.
        assertEquals(1, NativeSide.count("jccP2pResetData"));
        // The slot starts with a non-null group, so finding null afterwards proves the callback
        // ran and got no group on the delegate's m_channel.
        final WifiP2pGroup[] group = {new WifiP2pGroup()};
        WifiP2pManager manager = RuntimeEnvironment.getApplication().getSystemService(WifiP2pManager.class);
        manager.requestGroupInfo(ReflectionHelpers.getField(delegate, "m_channel"), g -> group[0] = g);
        idle();
        assertNull(group[0]);
    }

    @Test
    public void thisDeviceReachesNativeSide() {
        send(new Intent(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION)
                .putExtra(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE, device("Phone A", "02:00:00:00:00:0a")));
        AndroidDeviceInfo self = (AndroidDeviceInfo) NativeSide.last("jccRefreshSelfP2pDevice")[0];
        assertEquals("Phone A", self.deviceName);
        assertEquals("02:00:00:00:00:0a", self.deviceAddress);
        assertEquals(WifiP2pDevice.AVAILABLE, self.status);
    }

    @Test
    public void channelLostOnceIsRetriedThenReportedAsPermanent() {
        // The first loss resets native data and registers a second channel listener, a retry,
        // without reporting permanent loss. The second loss then reports it once.
        WifiP2pRadio.loseChannel();
        assertEquals(1, NativeSide.count("jccP2pResetData"));
        assertEquals(2, WifiP2pRadio.channelListeners.size());
        assertEquals(0, NativeSide.count("jccP2pChannelLostPermanently"));
        WifiP2pRadio.loseChannel();
        assertEquals(1, NativeSide.count("jccP2pChannelLostPermanently"));
    }

    @Test
    public void deniedCoarseLocationReachesNativeSide() {
        delegate.ccjP2pRequestCoarseLocation();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.ACCESS_COARSE_LOCATION}, request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(0, NativeSide.count("jccP2pCoarseLocationDenied"));
        // An empty result array, as a cancelled request gives, counts as denied, while a granted
        // result reports nothing.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[0]);
        assertEquals(1, NativeSide.count("jccP2pCoarseLocationDenied"));
    }

    @Test
    public void grantedCoarseLocationIsNotAskedAgain() {
        // With the permission already granted, no request is made, so the last requested
        // permission stays null.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        delegate.ccjP2pRequestCoarseLocation();
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void jumpToWirelessSettingStartsTheSettings() {
        delegate.ccjJumpToWirelessSetting();
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void pingOfLoopbackReportsItsRoundTripUntilStopped() throws Exception {
        // The ping answers from another thread. The loop polls up to 100 times at 100 ms, about 10
        // seconds in all, for the first jccUpdatePing, whose first argument must be a round trip
        // from 0 up to but not including 1000.
        delegate.ccjPingWithIp("127.0.0.1", 1000, 1000, 3);
        for (int i = 0; i < 100 && NativeSide.count("jccUpdatePing") == 0; i++) {
            Thread.sleep(100);
        }
        float rtt = (Float) NativeSide.last("jccUpdatePing")[0];
        assertTrue(rtt >= 0 && rtt < 1000);
        stopPingAndWaitForItsEnd();
    }

    @Test
    public void pingOfAHostThatNeverRepliesEndsWhenStopped() throws Exception {
        delegate.ccjPingWithIp("198.51.100.1", 1000, 1000, 3);
        for (int i = 0; i < 100 && ProcessHandle.current().descendants().noneMatch(ProcessHandle::isAlive); i++) {
            Thread.sleep(100);
        }
        Thread.sleep(1500);
        stopPingAndWaitForItsEnd();
        assertEquals(0, NativeSide.count("jccUpdatePing"));
    }

    /**
     * After ccjStopPing, polls up to 50 times at 100 ms for all child processes to exit, then
     * asserts none is alive.
     */
    private void stopPingAndWaitForItsEnd() throws Exception {
        delegate.ccjStopPing();
        for (int i = 0; i < 50 && ProcessHandle.current().descendants().anyMatch(ProcessHandle::isAlive); i++) {
            Thread.sleep(100);
        }
        assertTrue(ProcessHandle.current().descendants().noneMatch(ProcessHandle::isAlive));
    }

    @Test
    public void backupActivityRunsTheVersusModeToo() {
        // A sticky broadcast stays registered, so the backup activity's receiver gets the enabled
        // state as soon as it registers, without a new send.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION)
                .putExtra(WifiP2pManager.EXTRA_WIFI_STATE, WifiP2pManager.WIFI_P2P_STATE_ENABLED));
        NativeSide.calls.clear();
        AppActivity_backup backup = Robolectric.buildActivity(AppActivity_backup.class).setup().get();
        idle();
        assertEquals(backup, AppActivity_backup.ccjGetActivity());
        assertArrayEquals(new Object[] {true}, NativeSide.last("jccWifiP2pEnableStateChanged"));
        // Setting up the backup activity is expected to request a permission with request code
        // 1001.
        assertEquals(1001, shadowOf(backup).getLastRequestedPermission().requestCode);
        backup.ccjDiscoverP2pPeers();
        idle();
        assertEquals(0, ((AndroidDeviceInfo[]) NativeSide.last("jccOnP2pPeersAvailable")[0]).length);
        WifiP2pRadio.loseChannel();
        assertEquals(1, NativeSide.count("jccP2pResetData"));
        // After the first loss, the newest channel listener is the backup activity itself, so the
        // retry goes through it.
        assertEquals(backup, WifiP2pRadio.channelListeners.get(WifiP2pRadio.channelListeners.size() - 1));
        WifiP2pRadio.loseChannel();
        assertEquals(1, NativeSide.count("jccP2pChannelLostPermanently"));
    }
}
