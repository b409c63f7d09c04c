/*
 * Reads the phone's current Wi-Fi state through the system WifiManager and ConnectivityManager. It
 * can tell whether a Wi-Fi network is connected, give the SSID and BSSID of the connection with
 * quotes stripped, and give the connected access point's BSSID when it also appears in the last
 * scan results. Apart from findConnectedBssid, the helpers need a non-null context. They return
 * null or false when the system service or the connection info is absent.
 */
package com.pelraro.ledshop.device;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WifiUtils {
    /**
     * Maps Wi-Fi channel numbers to centre frequencies in MHz. 2.4 GHz channels 1 to 13 sit 5 MHz
     * apart starting at 2412 (channel 6 is 2412 + 5 × 5 = 2437), and channel 14 is 2484. Each
     * listed 5 GHz channel n is at 5000 + 5 × n MHz (channel 149 is 5745).
     */
    private static SparseArray<Integer> channelFrequencies;

    static {
        ArrayList<Integer> frequenciesArr = new ArrayList<>(Arrays.asList(0,
                2412, 2417, 2422, 2427, 2432, 2437, 2442, 2447, 2452,
                2457, 2462, 2467, 2472, 2484));

        channelFrequencies = new SparseArray<>();

        channelFrequencies.put(1, 2412);
        channelFrequencies.put(2, 2417);
        channelFrequencies.put(3, 2422);
        channelFrequencies.put(4, 2427);
        channelFrequencies.put(5, 2432);
        channelFrequencies.put(6, 2437);
        channelFrequencies.put(7, 2442);
        channelFrequencies.put(8, 2447);
        channelFrequencies.put(9, 2452);
        channelFrequencies.put(10, 2457);
        channelFrequencies.put(11, 2462);
        channelFrequencies.put(12, 2467);
        channelFrequencies.put(13, 2472);
        channelFrequencies.put(14, 2484);
        channelFrequencies.put(36, 5180);
        channelFrequencies.put(40, 5200);
        channelFrequencies.put(44, 5220);
        channelFrequencies.put(48, 5240);
        channelFrequencies.put(52, 5260);
        channelFrequencies.put(56, 5280);
        channelFrequencies.put(60, 5300);
        channelFrequencies.put(64, 5320);
        channelFrequencies.put(100, 5500);
        channelFrequencies.put(104, 5520);
        channelFrequencies.put(108, 5540);
        channelFrequencies.put(112, 5560);
        channelFrequencies.put(116, 5580);
        channelFrequencies.put(120, 5600);
        channelFrequencies.put(124, 5620);
        channelFrequencies.put(128, 5640);
        channelFrequencies.put(132, 5660);
        channelFrequencies.put(136, 5680);
        channelFrequencies.put(140, 5700);
        channelFrequencies.put(149, 5745);
        channelFrequencies.put(153, 5765);
        channelFrequencies.put(157, 5785);
        channelFrequencies.put(161, 5805);
    }

    public static String findConnectedBssid(Context context) {
        String connectedBssid = null;
        if (null != context) {
            // 获取WifiManager
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (null != wifiManager) {
                List<ScanResult> scanResultList = wifiManager.getScanResults();
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                if (null != scanResultList && null != wifiInfo) {
                    for (int i = 0; i < scanResultList.size(); i++) {
                        ScanResult result = scanResultList.get(i);
                        // The last scan entry whose BSSID equals the connected one wins. If the
                        // connected access point is missing from the scan list, null is returned
                        // even while connected.
                        if (result.BSSID.equals(wifiInfo.getBSSID())) {
                            connectedBssid = result.BSSID;
                        }
                    }
                }
            }
        }
        return connectedBssid;
    }

    //get BSSID
    public static String getBssid(Context context) {
        WifiInfo wifiInfo = getConnectionInfo(context);
        if (null != wifiInfo) {
            String bssid = wifiInfo.getBSSID();
            if (CommonUtils.isNotEmpty(bssid)) {
                // Double quotes are removed the same way as in getSsid, and an empty or null BSSID
                // gives null.
                return bssid.replace("\"", "");
            }
        }
        return null;
    }

    //get SSID
    public static String getSsid(Context context) {
        WifiInfo wifiInfo = getConnectionInfo(context);
        if (null != wifiInfo) {
            String ssid = wifiInfo.getSSID();
            if (CommonUtils.isNotEmpty(ssid)) {
                // Android returns a UTF-8 SSID surrounded by double quotes. replace drops every
                // quote character, so a quote inside the network name is lost too.
                return ssid.replace("\"", "");
            }
        }
        return null;
    }

    //get wifiInfo
    public static WifiInfo getConnectionInfo(Context context) {
        WifiManager wifiManager = getWifiManager(context);
        if (null != wifiManager) {
            return wifiManager.getConnectionInfo();
        }
        return null;
    }

    //get wifiManager
    public static WifiManager getWifiManager(Context context) {
        // Unlike findConnectedBssid, this asks the given context directly rather than its
        // application context.
        return (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    //Wi-Fi is connected
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            // Only the Wi-Fi network type is checked, so a phone on mobile data alone counts as
            // not connected. findDevice stops at this check before any socket work.
            NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            return info != null && info.isConnected();
        }
        return false;
    }

}
