package org.cocos2dx.cpp.NetVersus;

/**
 * A room found by the browser, as native code reads it: the TXT record of the room's service and
 * the device that publishes it.
 */
public class BonjourWifiP2pDeviceInfo {
    public int uniqueUserId;
    public String playerName;
    public int ranksCount;
    public int betCount;
    /**
     * Filled from the record's "ipadress" key as sent, with no check.
     */
    public String ipAdress;
    public String deviceName;
    public String deviceAddress;
}
