package org.cocos2dx.cpp.NetVersus;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;

public class IpAdressUtils {

    /**
     * This device's IPv4 address on its Wi-Fi network as dotted text, or null when it has none.
     */
    public static String getIpAdress(Activity inActivity) {
        WifiManager wifiManager = (WifiManager) inActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // The address comes as an int whose lowest byte is the first part.
        int ipAdress = wifiManager.getConnectionInfo().getIpAddress();
        // The framework reports 0 while no address is held, for example before Wi-Fi connects.
        if (ipAdress == 0) {
            return null;
        }
        // Masking with 0xff keeps each part 0 to 255 even when >> carries the sign bit; 0x0A02A8C0
        // gives 192.168.2.10.
        return (ipAdress & 0xff) + "." + (ipAdress >> 8 & 0xff) + "." + (ipAdress >> 16 & 0xff) + "." + (ipAdress >> 24 & 0xff);
    }
}
