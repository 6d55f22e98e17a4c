package stubs;

import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.net.wifi.p2p.nsd.WifiP2pServiceInfo;
import android.net.wifi.p2p.nsd.WifiP2pServiceRequest;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiP2pManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Wi-Fi Direct radio, on Robolectric's ShadowWifiP2pManager (initialize,
 * connection and group info). A run places the peers and DNS-SD services nearby and reads the
 * services that this device publishes; each action answers on the main thread with success, or
 * with the failure reason that a run set for the next one. Discovering peers and removing the
 * group send the broadcasts that a phone sends; a run brings a link up or loses the channel.
 */
@Implements(WifiP2pManager.class)
public class WifiP2pRadio extends ShadowWifiP2pManager {
    public static final List<WifiP2pDevice> nearbyPeers = new ArrayList<WifiP2pDevice>();
    public static final List<WifiP2pServiceInfo> publishedServices = new ArrayList<WifiP2pServiceInfo>();
    public static final List<WifiP2pManager.ChannelListener> channelListeners = new ArrayList<WifiP2pManager.ChannelListener>();
    private static final List<Object[]> nearbyServices = new ArrayList<Object[]>();
    private static final List<WifiP2pServiceRequest> serviceRequests = new ArrayList<WifiP2pServiceRequest>();
    private static final List<WifiP2pManager.Channel> channels = new ArrayList<WifiP2pManager.Channel>();
    private static WifiP2pRadio current;
    private static WifiP2pManager.DnsSdServiceResponseListener serviceListener;
    private static WifiP2pManager.DnsSdTxtRecordListener txtRecordListener;
    private static int nextFailure = -1;

    /** Called by each test class before a test, as Robolectric resets only its own shadows. */
    public static void reset() {
        ShadowWifiP2pManager.reset();
        for (List<?> list : List.of(nearbyPeers, publishedServices, channelListeners, nearbyServices, serviceRequests, channels)) {
            list.clear();
        }
        current = null;
        serviceListener = null;
        txtRecordListener = null;
        nextFailure = -1;
    }

    /** A DNS-SD service that another device nearby publishes. */
    public static void placeService(String instanceName, String registrationType, Map<String, String> txtRecord, WifiP2pDevice device) {
        nearbyServices.add(new Object[] {instanceName, registrationType, txtRecord, device});
    }

    /** The next action fails with this reason. */
    @Override
    public void setNextActionFailure(int reason) {
        nextFailure = reason;
    }

    /** The link to a peer is up: its info and group answer requests, and the broadcast goes out. */
    public static void linkUp(WifiP2pInfo info, WifiP2pGroup group) {
        for (WifiP2pManager.Channel channel : channels) {
            current.setConnectionInfo(channel, info);
            current.setGroupInfo(channel, group);
        }
        sendConnectionChanged(true);
    }

    /** The framework loses the channel: the listener of the latest initialize hears of it. */
    public static void loseChannel() {
        channelListeners.get(channelListeners.size() - 1).onChannelDisconnected();
    }

    private static void sendConnectionChanged(boolean connected) {
        NetworkInfo networkInfo = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, 13, 0, true, connected);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION)
                .putExtra(WifiP2pManager.EXTRA_NETWORK_INFO, networkInfo));
    }

    private static void answer(final WifiP2pManager.ActionListener listener, final Runnable onSuccess) {
        final int failure = nextFailure;
        nextFailure = -1;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (failure != -1) {
                listener.onFailure(failure);
                return;
            }
            if (onSuccess != null) {
                onSuccess.run();
            }
            listener.onSuccess();
        });
    }

    @Override
    @Implementation
    protected WifiP2pManager.Channel initialize(android.content.Context context, Looper looper, WifiP2pManager.ChannelListener listener) {
        WifiP2pManager.Channel channel = super.initialize(context, looper, listener);
        current = this;
        channels.add(channel);
        channelListeners.add(listener);
        return channel;
    }

    @Override
    @Implementation
    protected void connect(WifiP2pManager.Channel channel, android.net.wifi.p2p.WifiP2pConfig config, WifiP2pManager.ActionListener listener) {
        answer(listener, null);
    }

    @Override
    @Implementation
    protected void removeGroup(final WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
        answer(listener, () -> {
            setGroupInfo(channel, null);
            setConnectionInfo(channel, new WifiP2pInfo());
            sendConnectionChanged(false);
        });
    }

    @Implementation
    protected void discoverPeers(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
        answer(listener, () -> RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION)));
    }

    @Implementation
    protected void requestPeers(WifiP2pManager.Channel channel, final WifiP2pManager.PeerListListener listener) {
        final WifiP2pDeviceList peers = new WifiP2pDeviceList(new ArrayList<WifiP2pDevice>(nearbyPeers));
        new Handler(Looper.getMainLooper()).post(() -> listener.onPeersAvailable(peers));
    }

    @Implementation
    protected void addLocalService(WifiP2pManager.Channel channel, final WifiP2pServiceInfo service, WifiP2pManager.ActionListener listener) {
        answer(listener, () -> publishedServices.add(service));
    }

    @Implementation
    protected void removeLocalService(WifiP2pManager.Channel channel, final WifiP2pServiceInfo service, WifiP2pManager.ActionListener listener) {
        answer(listener, () -> publishedServices.remove(service));
    }

    @Implementation
    protected void setDnsSdResponseListeners(WifiP2pManager.Channel channel, WifiP2pManager.DnsSdServiceResponseListener servListener,
            WifiP2pManager.DnsSdTxtRecordListener txtListener) {
        serviceListener = servListener;
        txtRecordListener = txtListener;
    }

    @Implementation
    protected void addServiceRequest(WifiP2pManager.Channel channel, final WifiP2pServiceRequest request, WifiP2pManager.ActionListener listener) {
        answer(listener, () -> serviceRequests.add(request));
    }

    @Implementation
    protected void removeServiceRequest(WifiP2pManager.Channel channel, final WifiP2pServiceRequest request, WifiP2pManager.ActionListener listener) {
        answer(listener, () -> serviceRequests.remove(request));
    }

    /**
     * Like the framework, it fails with NO_SERVICE_REQUESTS while no request is added; else each
     * nearby service reaches the DNS-SD listeners, under its full domain name.
     */
    @Implementation
    protected void discoverServices(WifiP2pManager.Channel channel, final WifiP2pManager.ActionListener listener) {
        final int failure = nextFailure;
        nextFailure = -1;
        new Handler(Looper.getMainLooper()).post(() -> {
            int reason = failure != -1 ? failure : serviceRequests.isEmpty() ? WifiP2pManager.NO_SERVICE_REQUESTS : -1;
            if (reason != -1) {
                listener.onFailure(reason);
                return;
            }
            listener.onSuccess();
            // Every nearby service reaches the listeners, whatever type the added requests ask
            // for, unlike the framework, which answers only requests whose service type matches.
            for (Object[] service : nearbyServices) {
                String type = service[1] + ".local.";
                WifiP2pDevice device = (WifiP2pDevice) service[3];
                // With no DNS-SD listeners set this throws NullPointerException, whereas the
                // framework skips a response listener that is null.
                serviceListener.onDnsSdServiceAvailable((String) service[0], type, device);
                @SuppressWarnings("unchecked")
                Map<String, String> txtRecord = (Map<String, String>) service[2];
                txtRecordListener.onDnsSdTxtRecordAvailable(service[0] + "." + type, txtRecord, device);
            }
        });
    }
}
