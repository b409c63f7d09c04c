/*
 * Wraps the system WifiManager and a cached WifiInfo snapshot, used to read the current SSID.
 */
package com.pelraro.ledshop.device;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class WifiHelper {
    private WifiManager wifiManager;
    private WifiInfo wifiInfo;

    public WifiHelper(Context context) {
        this.wifiManager = (WifiManager) context.getApplicationContext().getSystemService("wifi");
        // The connection info is read once here. refreshConnectionInfo must be called to see later
        // network changes.
        this.wifiInfo = this.wifiManager != null ? this.wifiManager.getConnectionInfo() : null;
    }

    public String getSsid() {
        // Gives the literal "NULL" when no info was available; otherwise returns the SSID as the
        // platform reports it.
        return this.wifiInfo == null ? "NULL" : this.wifiInfo.getSSID();
    }

    public boolean isWifiEnabled() {
        return this.wifiManager.isWifiEnabled();
    }

    public void refreshConnectionInfo() {
        if (this.wifiManager != null) {
            this.wifiInfo = this.wifiManager.getConnectionInfo();
        }
    }
}
