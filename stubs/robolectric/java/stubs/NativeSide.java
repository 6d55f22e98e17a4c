package stubs;

import org.cocos2dx.cpp.NetVersus.AppActivityNetVersusDelegate;
import org.cocos2dx.cpp.NetVersus.AndroidDeviceInfo;
import org.cocos2dx.cpp.NetVersus.BonjourWifiP2pDeviceInfo;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the game's native (C++) side: it answers AppActivityNetVersusDelegate's jcc*
 * natives, records each call with its arguments for a test or a run to read, and prints it.
 * NativeSideOfBackup does the same for AppActivity_backup.
 */
@Implements(AppActivityNetVersusDelegate.class)
public class NativeSide {

    /** One jcc* call: its name and its arguments. */
    public static final class Call {
        public final String name;
        public final Object[] args;

        Call(String name, Object[] args) {
            this.name = name;
            this.args = args;
        }
    }

    public static final List<Call> calls = Collections.synchronizedList(new ArrayList<Call>());

    static void record(String name, Object... args) {
        calls.add(new Call(name, args));
        System.out.println("native <- " + name + format(args));
    }

    /** The arguments of the latest call of that name, or null when there was none. */
    public static Object[] last(String name) {
        synchronized (calls) {
            for (int i = calls.size() - 1; i >= 0; i--) {
                if (calls.get(i).name.equals(name)) {
                    return calls.get(i).args;
                }
            }
        }
        return null;
    }

    public static int count(String name) {
        int count = 0;
        synchronized (calls) {
            for (Call call : calls) {
                count += call.name.equals(name) ? 1 : 0;
            }
        }
        return count;
    }

    /** Called by each test class before a test, as Robolectric resets only its own shadows. */
    public static void reset() {
        calls.clear();
    }

    /** Arrays item by item, and the game's info objects field by field, without the host's own fields. */
    static String format(Object value) {
        if (value instanceof Object[]) {
            List<String> items = new ArrayList<String>();
            for (Object item : (Object[]) value) {
                items.add(format(item));
            }
            return value.getClass() == Object[].class ? "(" + String.join(", ", items) + ")" : items.toString();
        }
        if (value == null || !value.getClass().getName().startsWith("org.cocos2dx.cpp")) {
            return String.valueOf(value);
        }
        List<String> fields = new ArrayList<String>();
        for (Field field : value.getClass().getFields()) {
            if (field.getName().startsWith("__robo")) {
                continue;
            }
            try {
                fields.add(field.getName() + "=" + field.get(value));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return "{" + String.join(", ", fields) + "}";
    }

    @Implementation
    protected static boolean jccIsDebugMode() {
        record("jccIsDebugMode");
        return false;
    }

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
