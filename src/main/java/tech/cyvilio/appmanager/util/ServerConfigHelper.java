package tech.cyvilio.appmanager.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.InetAddress;
import java.net.UnknownHostException;

import tech.cyvilio.appmanager.App;

public class ServerConfigHelper {

    /**
     * The phone's Wi-Fi IPv4 address, or the loopback address when there is none.
     */
    public static InetAddress getLocalAddress() {
        WifiManager wifiManager = (WifiManager) App.getAppContext().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager == null ? null : wifiManager.getConnectionInfo();
        int ip = wifiInfo == null ? 0 : wifiInfo.getIpAddress();
        if (ip != 0) {
            // WifiInfo holds the address as a little-endian int: the lowest byte comes first.
            byte[] bytes = {(byte) ip, (byte) (ip >> 8), (byte) (ip >> 16), (byte) (ip >> 24)};
            try {
                return InetAddress.getByAddress(bytes);
            } catch (UnknownHostException e) {
                // Not reached: four bytes always make an address.
            }
        }
        return InetAddress.getLoopbackAddress();
    }
}
