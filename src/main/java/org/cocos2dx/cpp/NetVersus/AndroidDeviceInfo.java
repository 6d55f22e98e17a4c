package org.cocos2dx.cpp.NetVersus;

/**
 * A Wi-Fi Direct device as native code reads it: its name, MAC address and WifiP2pDevice status.
 */
public class AndroidDeviceInfo {
    public String deviceName;
    public String deviceAddress;
    /**
     * One of the WifiP2pDevice constants, such as CONNECTED or AVAILABLE.
     */
    public int status;
}
