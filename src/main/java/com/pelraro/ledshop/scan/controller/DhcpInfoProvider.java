package com.pelraro.ledshop.scan.controller;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

/**
 * Reads the Wi-Fi DHCP gateway, whose /24 the LAN scan probes.
 */
public class DhcpInfoProvider {
    private WifiManager wifiManager;

    public DhcpInfoProvider(Context context) {
        this.wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * The gateway as dotted IPv4, or null when there is no Wi-Fi DHCP lease (the scan then does
     * nothing). Android gives the address as a little-endian int: 0x0101A8C0 is 192.168.1.1.
     */
    public String getGatewayIp() {
        if (wifiManager == null) {
            return null;
        }
        DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
        if (dhcpInfo == null || dhcpInfo.gateway == 0) {
            return null;
        }
        int gateway = dhcpInfo.gateway;
        return (gateway & 0xff) + "." + ((gateway >> 8) & 0xff) + "."
                + ((gateway >> 16) & 0xff) + "." + ((gateway >>> 24) & 0xff);
    }
}
