/*
 * Bridges the game's native code and Android Wi-Fi Direct. The ccj methods, called from native
 * code, drive WifiP2pManager, a Bonjour browser and publisher, and ping utilities. The callback_
 * and Protocol methods turn platform results back into calls on the native jcc methods. onCreate
 * must run first: it stores the static instance and creates the manager, then the channel, then
 * the browser and publisher, which share that channel. onResume registers a
 * WiFiDirectBroadcastReceiver with the filter and onPause unregisters it. m_isWifiP2pEnabled, set
 * through callback_setIsWifiP2pEnabled, decides whether peer discovery is tried.
 */
package org.cocos2dx.cpp.NetVersus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.wifi.WpsInfo;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import java.util.ArrayList;

import org.cocos2dx.cpp.AppActivity;

public class AppActivityNetVersusDelegate implements WifiP2pManager.ChannelListener,MyPingUtils.MyPingUtilsCallback,BonjourServiceBrowser.Protocol_BonjourServiceBrowser,BonjourServicePublisher.Protocol_BonjourServicePublisher,Protocol_WiFiDirectBroadcastReceiver{
	/**
	 * Request code sent with the location permission request and matched again in
	 * onRequestPermissionsResult.
	 */
	private static final int PERMISSIONS_REQUEST_CODE_ACCESS_COARSE_LOCATION = 1001;
	/**
	 * Set in onCreate and returned by ccjGetActivity, so it stays null until onCreate has run.
	 */
	private static AppActivityNetVersusDelegate m_instance =null;
	/**
	 * The constructor resets this to false and only isDebugMode reads it.
	 */
	protected static boolean m_isDebugMode = false;
	public static final String TAG="BadmintonOnlineAndroid";
    private AppActivity m_mainCocos2dxActivity=null;
    private BroadcastReceiver m_broadcastReceiver=null;
	/**
	 * Filled with four P2P actions in initFunction and reused for every registration in onResume.
	 */
	private final IntentFilter m_intentFilter = new IntentFilter();
	/**
	 * The browser and publisher both receive m_channel in initFunction, and onChannelDisconnected
	 * reassigns their m_channel fields directly.
	 */
	BonjourServiceBrowser m_BonjourServiceBrowser=null;
	BonjourServicePublisher m_BonjourServicePublisher=null;
	private WifiP2pManager m_wifiP2pManager=null;
	/**
	 * Stays false until callback_setIsWifiP2pEnabled reports otherwise, and myDiscoverPeers
	 * refuses to start while it is false.
	 */
	private boolean m_isWifiP2pEnabled=false;
	/**
	 * Set on the first channel loss and cleared nowhere in this class, so any later loss is
	 * reported as permanent.
	 */
	private boolean m_retryChannel=false;
	private WifiP2pManager.Channel m_channel=null;
	/**
	 * Written by native code through ccjIsShowingP2pPlayers and read back through
	 * getIsCanConnectByCocos.
	 */
	private boolean m_isCanConnectByCocos = false;

	/**
	 * Creates no P2P objects, so onCreate must run before any ccj method that uses the manager,
	 * channel, browser or publisher; otherwise those calls hit null fields.
	 */
	public AppActivityNetVersusDelegate(AppActivity inCocos2dxMyActivity) {
		m_mainCocos2dxActivity = inCocos2dxMyActivity;
		m_isDebugMode = false;
		DebugUtils.setActivityForToast(inCocos2dxMyActivity);
	}

	/**
	 * Returns this delegate, typed as Object, not the activity.
	 */
	public static Object ccjGetActivity(){
		return m_instance;
	}
    /**
     * The order matters: the channel needs the manager, and the browser and publisher need the
     * channel. Passing this as the ChannelListener is what routes channel loss to
     * onChannelDisconnected.
     */
    private void  initFunction(){
    	DebugUtils.myDebugLog("initFunction()");
		m_intentFilter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
		m_intentFilter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
		m_intentFilter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
		m_intentFilter.addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);

		m_wifiP2pManager = (WifiP2pManager) m_mainCocos2dxActivity.getSystemService(Context.WIFI_P2P_SERVICE);
		m_channel = m_wifiP2pManager.initialize(m_mainCocos2dxActivity, m_mainCocos2dxActivity.getMainLooper(), this);

		m_BonjourServiceBrowser = new BonjourServiceBrowser(this, m_mainCocos2dxActivity, m_wifiP2pManager, m_channel);
		m_BonjourServicePublisher = new BonjourServicePublisher(this,  m_mainCocos2dxActivity, m_wifiP2pManager, m_channel);
    }
    
    
    /**
     * Reports the Java-side flag only, which is separate from the native jccIsDebugMode.
     */
    public static boolean isDebugMode(){
    	return m_isDebugMode;
    }
    /**
     * The jcc methods are implemented in the native library and carry events from Java into the
     * game.
     */
    static public native boolean jccIsDebugMode();
	static public native void jccWifiP2pEnableStateChanged(boolean inWifiEnabled);
	static public native void jccP2pPopEnableWifiTips();
	static public native void jccP2pChannelLostPermanently();
	static public native void jccP2pCoarseLocationDenied();
	static public native void jccP2pConnectCallback(boolean inResult);
	static public native void jccP2pResetData();
	static public native void jccRefreshSelfP2pDevice(AndroidDeviceInfo inAndroidDeviceInfo);
	static public native void jccDiscoverPeersFailed();
	static public native void jccOnP2pPeersAvailable(AndroidDeviceInfo[] inface);
	static public native void jccOnP2pGroupOwnerInfoAvailable(boolean inIsGroupOwnerOfConnect,String inIsGroupOwner);
	static public native void jccStartGetIpInfo(boolean inIsGroupOwnerOfConnect);
	static public native void jccOnP2pAdressGetted(boolean inResult,boolean inIsServer,String inLocalAdress,String inRemoteAdress);
	static public native void jccUpdatePing(float inMilloseconds);
	static public native void jccBonjourRoomGetOneByOne(BonjourWifiP2pDeviceInfo inBonjourWifiP2pDeviceInfo);

	@Override
	public void OnPingRttAvailable(float rtt) {
		DebugUtils.myDebugLog("OnPingRttAvailable rtt="+rtt);
		// The round-trip time is forwarded unchanged.
		jccUpdatePing(rtt);
	}
	
	
	@Override
	public void ProtocolBonjourServiceBrowser_stopBrowseServicesCallback(int resultCode){
		DebugUtils.myDebugLog("ProtocolBonjourServiceBrowser_stopBrowseServicesCallback()==> resultCode="+resultCode);
	}
	
	@Override
	public void ProtocolBonjourServiceBrowser_browseServicesFailed(int resultCode){
		DebugUtils.myDebugLog("ProtocolBonjourServiceBrowser_stopBrowseServicesCallback()==> errorCode="+resultCode);
	}

	@Override
	public void ProtocolBonjourServiceBrowser_browseServicesSucceedOneByOne(BonjourWifiP2pDeviceInfo inDeviceInfo){
		DebugUtils.myDebugLog("ProtocolBonjourServiceBrowser_browseServicesSucceedOneByOne()");
		// Each discovered service is forwarded as soon as it arrives rather than collected into a
		// list.
		jccBonjourRoomGetOneByOne(inDeviceInfo);
	}
	
	public void ccjBonjourStartBrowseRooms(){
		DebugUtils.myDebugLog("ccjBonjourStartBrowseRooms");
		m_BonjourServiceBrowser.browseServices();
	}
	public void ccjBonjourStopBrowseRooms(){
		DebugUtils.myDebugLog("ccjBonjourStopBrowseRooms");
		m_BonjourServiceBrowser.stopBrowseServices();
	}
	
	@Override
	public void ProtocolBonjourServicePublisher_addSserviceCallback(int resultCode){
		DebugUtils.myDebugLog("ProtocolBonjourServicePublisher_addSserviceCallback()==> resultCode="+resultCode);
	}
	
	@Override
	public void ProtocolBonjourServicePublisher_removeSserviceCallback(int resultCode){
		DebugUtils.myDebugLog("ProtocolBonjourServicePublisher_removeSserviceCallback()==> resultCode="+resultCode);
	}
	
	public void ccjBonjourCreateRoom(int inUniqueUserId,String inPlayerName,int inRanksCount,int inBetCount){
		DebugUtils.myDebugLog("ccjBonjourCreateRoom => inUniqueUserId="+inUniqueUserId+", inPlayerName="+inPlayerName+" ,inRanksCount="+inRanksCount+" ,inBetCount="+inBetCount);
		// The room values are passed unchanged to the publisher.
		m_BonjourServicePublisher.addLocalService(inUniqueUserId, inPlayerName, inRanksCount, inBetCount);
	}
	
	public void ccjBonjourCancelRoom(){
		DebugUtils.myDebugLog("ccjBonjourCancelRoom");
		m_BonjourServicePublisher.removeCurrentLocalService();
	}

	public void ccjPingWithIp(String inHostAdressString,float pingIntervalMilliSeconds,float pingTimeOutMilliSeconds,int pingCount)
	{
		DebugUtils.myDebugLog("ccjPingWithIp=>ipString="+inHostAdressString+", pingIntervalMs="+pingIntervalMilliSeconds+", pingTimeOutMs="+pingTimeOutMilliSeconds+" pingCount="+pingCount);
		// Passing this as the callback routes each measured round-trip time to OnPingRttAvailable.
		MyPingUtils.pingWithHostAdressString(inHostAdressString,pingIntervalMilliSeconds,pingTimeOutMilliSeconds,pingCount, this);
	}
	public void ccjStopPing(){
		DebugUtils.myDebugLog("ccjStopPing");
		MyPingUtils.stopPing();
	}
	

	@Override
	public void callback_getLocalAndRemoteIp(boolean inIsGroupOwner,String inGroupOwnerIp,String inLocalIpString,String inRemoteIpString){
		DebugUtils.myDebugLog("callback_getLocalAndRemoteIp ==> inIsGroupOwner="+inIsGroupOwner);
		DebugUtils.myDebugLog("callback_getLocalAndRemoteIp ==> inGroupOwnerIp="+inGroupOwnerIp);
		DebugUtils.myDebugLog("callback_getLocalAndRemoteIp ==> inLocalIpString="+inLocalIpString);
		DebugUtils.myDebugLog("callback_getLocalAndRemoteIp ==> inRemoteIpString="+inRemoteIpString);
		// Only the local and remote addresses reach native code; the group owner address is only
		// logged.
		jccOnP2pAdressGetted(true, inIsGroupOwner, inLocalIpString, inRemoteIpString);
	}

	@Override
	public void callback_failedToGetLocalAndRemoteIp(){
		DebugUtils.myDebugLog("callback_failedToGetLocalAndRemoteIp");
		// On failure both addresses are sent as the placeholder "notGetted" with the result flag
		// false.
		jccOnP2pAdressGetted(false, false, "notGetted", "notGetted");
	}
    
	@Override
	public void callback_startGetIpInfo(boolean isGroupOwnerOfConnect){
		jccStartGetIpInfo(isGroupOwnerOfConnect);
	}
	
	@Override
	public void callback_resetData(){
		jccP2pResetData();
	}

	@Override
	public void callback_connectCallbackResult(boolean inResult){
		jccP2pConnectCallback(inResult);
	}
	
	@Override
	public void callback_discoverPeersFailed(){
		jccDiscoverPeersFailed();
	}
	
	@Override
	public void callback_channelLostPermanently(){
		jccP2pChannelLostPermanently();
	}
	
	@Override
	public void callback_coarseLocationDenied(){
		jccP2pCoarseLocationDenied();
	}


	@Override
	public void callback_popEnableWifiTips(){
		jccP2pPopEnableWifiTips();
	}
	
	
	@Override
	public void callback_setIsWifiP2pEnabled(boolean inIsWifiP2pEnabled){
		// The flag is stored before native code is told, so a discovery request triggered by that
		// notification already sees the new state.
		m_isWifiP2pEnabled=inIsWifiP2pEnabled;
		jccWifiP2pEnableStateChanged(m_isWifiP2pEnabled);
	}

	
	@Override
	public void callback_onPeersAvailable(WifiP2pDeviceList peers){
		DebugUtils.myDebugLog("callback_onPeersAvailable ==> peerList="+peers);
		//Peers available
		if (peers.getDeviceList().size() > 0) {
			ArrayList<WifiP2pDevice> list = new ArrayList<WifiP2pDevice>();
			list.addAll(peers.getDeviceList());
		    
			AndroidDeviceInfo[] androidDeviceInfoArray =new AndroidDeviceInfo[list.size()];
			for (int i = 0; i < list.size(); i++) {
				AndroidDeviceInfo tempAndroidDeviceInfo =new AndroidDeviceInfo();
				tempAndroidDeviceInfo.deviceName=list.get(i).deviceName;
				tempAndroidDeviceInfo.deviceAddress=list.get(i).deviceAddress;
				tempAndroidDeviceInfo.status=list.get(i).status;
				androidDeviceInfoArray[i]=tempAndroidDeviceInfo;
			}
			DebugUtils.myDebugLog("androidDeviceInfoArray="+androidDeviceInfoArray);
		    jccOnP2pPeersAvailable(androidDeviceInfoArray);
		}else{
			DebugUtils.myDebugLog("callback_onPeersAvailable ==> peerList size==0");
			// An empty peer list still sends a zero-length array, so native code always receives
			// an array and can clear its display.
			jccOnP2pPeersAvailable(new AndroidDeviceInfo[0]);
		}
	}
	

	@Override
	public void callback_onConnectionInfoAvailable(boolean isGroupOwnerOfConnect,String inGroupOwnerString){
		jccOnP2pGroupOwnerInfoAvailable(isGroupOwnerOfConnect,inGroupOwnerString);
	}
	
	/**
	 * Does nothing; disconnect's failure listener still logs and shows the reason itself.
	 */
	@Override
	public void callback_disconnectFailed(int inReason){
		
	}
	
	@Override
	public void callback_WIFI_P2P_THIS_DEVICE_CHANGED_ACTION(WifiP2pDevice inWifiP2pDevice){
		DebugUtils.myDebugLog("callback_WIFI_P2P_THIS_DEVICE_CHANGED_ACTION ==> inWifiP2pDevice="+inWifiP2pDevice);
		// Copies the same three fields used for peers, so native code gets one record type for
		// both itself and other devices.
		AndroidDeviceInfo tempSelfDevice =new AndroidDeviceInfo();
		tempSelfDevice.deviceName=inWifiP2pDevice.deviceName;
		tempSelfDevice.deviceAddress=inWifiP2pDevice.deviceAddress;
		tempSelfDevice.status=inWifiP2pDevice.status;
		jccRefreshSelfP2pDevice(tempSelfDevice);
	}

	@Override
	public boolean getIsCanConnectByCocos(){
		return m_isCanConnectByCocos;
	}
	
	public void ccjIsShowingP2pPlayers(boolean isCanConnect){
		DebugUtils.myDebugLog("ccjIsShowingP2pPlayers");
		m_isCanConnectByCocos = isCanConnect;
	}
	public void ccjP2pRequestCoarseLocation(){
		DebugUtils.myDebugLog("ccjP2pRequestCoarseLocation");
		requestAccessCoarseLocation();
	}

	private void requestAccessCoarseLocation() {
		// Runtime permission requests exist only from API 23; the answer comes to
		// onRequestPermissionsResult.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
				&& m_mainCocos2dxActivity.checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			DebugUtils.myDebugLog("requestAccessCoarseLocation()==> CASE00");
			m_mainCocos2dxActivity.requestPermissions(new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION},
					PERMISSIONS_REQUEST_CODE_ACCESS_COARSE_LOCATION);
		} else {
			DebugUtils.myDebugLog("requestAccessCoarseLocation()==> CASE01");
		}
	}

	public void onRequestPermissionsResult(int inRequestCode, String[] inPermissionArray, int[] inGrantResultArray) {
		// The activity must forward its permission results here; results for other request codes
		// are ignored.
		if (inRequestCode == PERMISSIONS_REQUEST_CODE_ACCESS_COARSE_LOCATION) {
			// an interrupted request delivers an empty result array
			if (inGrantResultArray.length == 0 || inGrantResultArray[0] != PackageManager.PERMISSION_GRANTED) {
				DebugUtils.myDebugLog("Coarse location permission is denied!");
				DebugUtils.XDebugToast("Grant access to coarse location to play 1 vs 1 mode!", false);
				// Only a denial reaches native code; a grant is just logged.
				callback_coarseLocationDenied();
			} else {
				DebugUtils.myDebugLog("Coarse location permission granted!");
			}
		}
	}
	public void ccjDiscoverP2pPeers(){
		DebugUtils.myDebugLog("ccjDiscoverP2pPeers");
		myDiscoverPeers();
	}
	public void ccjP2pConnect(String inDeviceMacAdress){
		DebugUtils.myDebugLog("ccjP2pConnect inDeviceMacAdress="+inDeviceMacAdress);
		connect(inDeviceMacAdress);
	}
	public void ccjP2pDisconnect(){
		DebugUtils.myDebugLog("ccjP2pDisconnect ");
		disconnect();
	}
	
	

	public void jumpToWirelessSetting() {
		// Returns quietly before onCreate has created the manager and channel; otherwise it opens
		// the general wireless settings screen.
		if (m_wifiP2pManager == null || m_channel == null) {
			DebugUtils.myDebugLog("jumpToWirelessSetting==>m_channel or m_wifiP2pManager is null");
			return;
		}
		DebugUtils.myDebugLog("jumpToWirelessSetting==>setting");
		Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
		m_mainCocos2dxActivity.startActivity(intent);
	}
	
	public void ccjJumpToWirelessSetting(){
		DebugUtils.myDebugLog("ccjJumpToWirelessSetting");
		jumpToWirelessSetting();
	}
	
	
	/**
	 * Always returns true, so the outcome is reported only through callbacks.
	 */
	protected boolean myDiscoverPeers() {
		DebugUtils.myDebugLog("myDiscoverPeers");
		if (!m_isWifiP2pEnabled) {
			DebugUtils.myDebugLog("myDiscoverPeers ==> m_isWifiP2pEnabled==false");
			DebugUtils.XDebugToast("Wifi p2p is not enabled! ", false);
			// With P2P disabled, native code first hears of the failure, then is asked to show the
			// enable-Wi-Fi tip, and no discovery is started.
			callback_discoverPeersFailed();
			callback_popEnableWifiTips();
			return true;
		}
		m_wifiP2pManager.discoverPeers(m_channel, new WifiP2pManager.ActionListener() {
			@Override
			public void onFailure(int reason) {
				DebugUtils.XDebugToast("Discovery Failed : " + reason, false);
				callback_discoverPeersFailed();
			}

			@Override
			public void onSuccess() {
				// Success only means discovery started; any peers found are reported later through
				// callback_onPeersAvailable.
				DebugUtils.XDebugToast("Discovery Initiated ", false);
			}
		});
		return true;
	}

	public void connect(String inDeviceMacAdress) {
		WifiP2pConfig config = new WifiP2pConfig();
		config.deviceAddress = inDeviceMacAdress;
        // Uses push-button WPS setup, so the connection uses no PIN.
        config.wps.setup = WpsInfo.PBC;
		
        DebugUtils.myDebugLog("connect inDeviceMacAdress="+inDeviceMacAdress);
		m_wifiP2pManager.connect(m_channel, config, new WifiP2pManager.ActionListener() {

			@Override
			public void onSuccess() {
				DebugUtils.myDebugLog("connect SUCCESS");
				DebugUtils.XDebugToast("Connect SUCCESS.", false);
				// True here means the platform accepted the request; the group itself is reported
				// later through the connection callbacks.
				callback_connectCallbackResult(true);
			}

			@Override
			public void onFailure(int reason) {
				DebugUtils.myDebugLog("connect FAILED");
				DebugUtils.XDebugToast("Connect failed. Retry.", false);
				callback_connectCallbackResult(false);
			}
		});
	}

	public void disconnect() {
		// Removing the group ends the P2P connection; success is only logged.
		m_wifiP2pManager.removeGroup(m_channel, new WifiP2pManager.ActionListener() {

			@Override
			public void onFailure(int reasonCode) {
				DebugUtils.myDebugLog("Disconnect failed. Reason :" + reasonCode);
				
				// This callback does nothing, so a failure shows only in the log and the toast.
				callback_disconnectFailed(reasonCode);
				
				DebugUtils.XDebugToast("Disconnect failed. Reason :" + reasonCode, false);

			}

			@Override
			public void onSuccess() {
				DebugUtils.myDebugLog("Disconnect success");
			}

		});
	}

	@Override
	public void onChannelDisconnected() {
		
		// The first loss resets native state, marks the retry and creates a new channel. That
		// channel must also be set in the browser and publisher, or they would keep the lost one.
		if (m_wifiP2pManager != null && !m_retryChannel) {
			DebugUtils.XDebugToast("Channel lost. Trying again", false);
			callback_resetData();
			m_retryChannel = true;
			m_channel = m_wifiP2pManager.initialize(m_mainCocos2dxActivity, m_mainCocos2dxActivity.getMainLooper(), this);
			m_BonjourServiceBrowser.m_channel = m_channel;
			m_BonjourServicePublisher.m_channel = m_channel;
		} else {
			DebugUtils.XDebugToast("Severe! Channel is probably lost premanently. Try Disable/Re-Enable P2P.", false);
			// Reached on any loss after the first, or if the manager was never created.
			callback_channelLostPermanently();
		}
	}
	
	public void onCreate(Bundle savedInstanceState) {
		DebugUtils.myDebugLog("onCreate()");
		// The instance is stored before initialization, so ccjGetActivity returns it even if
		// initFunction throws.
		m_instance=this;
		initFunction();
	}
	
    public void onResume() {
    	DebugUtils.myDebugLog("onResume()");
    	// Skipped before initFunction has created the manager and channel; otherwise a new
    	// receiver replaces the reference on each resume.
    	if(m_wifiP2pManager!=null&&m_channel!=null){
    		 m_broadcastReceiver = new WiFiDirectBroadcastReceiver(m_wifiP2pManager, m_channel, this);
        	m_mainCocos2dxActivity.registerReceiver(m_broadcastReceiver, m_intentFilter);
    	}
    }
    
    public void onPause() {
    	DebugUtils.myDebugLog("onPause()");
    	// Unregisters the receiver created in the latest onResume; the field keeps its reference
    	// afterwards.
    	if(m_broadcastReceiver!=null){
    		m_mainCocos2dxActivity.unregisterReceiver(m_broadcastReceiver);
    	}
    }
}
