package stubs;

import org.cocos2dx.cpp.NetVersus.AppActivity_backup;
import org.cocos2dx.cpp.NetVersus.AndroidDeviceInfo;
import org.cocos2dx.cpp.NetVersus.BonjourWifiP2pDeviceInfo;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Stand-in for the game's native side as AppActivity_backup calls it; its calls go to NativeSide.
 * As the shadow of an activity it extends ShadowActivity.
 */
@Implements(AppActivity_backup.class)
public class NativeSideOfBackup extends ShadowActivity {

    @Implementation
    protected static void jccWifiP2pEnableStateChanged(boolean enabled) {
        NativeSide.record("jccWifiP2pEnableStateChanged", enabled);
    }

    @Implementation
    protected static void jccP2pPopEnableWifiTips() {
        NativeSide.record("jccP2pPopEnableWifiTips");
    }

    @Implementation
    protected static void jccP2pChannelLostPermanently() {
        NativeSide.record("jccP2pChannelLostPermanently");
    }

    @Implementation
    protected static void jccP2pCoarseLocationDenied() {
        NativeSide.record("jccP2pCoarseLocationDenied");
    }

    @Implementation
    protected static void jccP2pConnectCallback(boolean result) {
        NativeSide.record("jccP2pConnectCallback", result);
    }

    @Implementation
    protected static void jccP2pResetData() {
        NativeSide.record("jccP2pResetData");
    }

    @Implementation
    protected static void jccRefreshSelfP2pDevice(AndroidDeviceInfo device) {
        NativeSide.record("jccRefreshSelfP2pDevice", device);
    }

    @Implementation
    protected static void jccDiscoverPeersFailed() {
        NativeSide.record("jccDiscoverPeersFailed");
    }

    @Implementation
    protected static void jccOnP2pPeersAvailable(AndroidDeviceInfo[] peers) {
        NativeSide.record("jccOnP2pPeersAvailable", (Object) peers);
    }

    @Implementation
    protected static void jccOnP2pGroupOwnerInfoAvailable(boolean isGroupOwner, String groupOwnerIp) {
        NativeSide.record("jccOnP2pGroupOwnerInfoAvailable", isGroupOwner, groupOwnerIp);
    }

    @Implementation
    protected static void jccStartGetIpInfo(boolean isGroupOwner) {
        NativeSide.record("jccStartGetIpInfo", isGroupOwner);
    }

    @Implementation
    protected static void jccOnP2pAdressGetted(boolean result, boolean isGroupOwner, String localIp, String remoteIp) {
        NativeSide.record("jccOnP2pAdressGetted", result, isGroupOwner, localIp, remoteIp);
    }

    @Implementation
    protected static void jccUpdatePing(float rtt) {
        NativeSide.record("jccUpdatePing", rtt);
    }

    @Implementation
    protected static void jccBonjourRoomGetOneByOne(BonjourWifiP2pDeviceInfo room) {
        NativeSide.record("jccBonjourRoomGetOneByOne", room);
    }
}
