/*
 * Holds one discovered device's name, address, hardware address, manufacturer and online flag.
 * Equality and hashing use only ip and mac, so collection lookups and removals match a device by
 * those two fields alone.
 */
package com.pelraro.ledshop.data.model;

public class DeviceInfo {

    private boolean online;
    private String deviceName;
    private String ip;
    private String mac;
    private String manufacture;

    public String getDeviceName() {
        return this.deviceName;
    }

    public String getIp() {
        return this.ip;
    }

    public String getMac() {
        return this.mac;
    }

    /**
     * The manufacture name, shown when the device name is empty or "Unknown".
     */
    public String getFallbackName() {
        return this.manufacture;
    }

    public boolean isOnline() {
        return this.online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // The class check is exact, so a subclass instance never equals a DeviceInfo.
        if (obj == null || DeviceInfo.class != obj.getClass()) {
            return false;
        }
        DeviceInfo other = (DeviceInfo) obj;
        // Name, manufacturer and online flag are ignored. Both ip and mac must be non-null here,
        // or this throws NullPointerException.
        return this.ip.equals(other.ip) && this.mac.equals(other.mac);
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    @Override
    public int hashCode() {
        // Adds the two string hashes, which keeps it consistent with equals: equal ip and mac
        // always give the same sum.
        return this.ip.hashCode() + this.mac.hashCode();
    }

    @Override
    public String toString() {
        return "DeviceInfo{ip='" + this.ip + "', mac='" + this.mac + "', manufacture='" + this.manufacture + "', deviceName='" + this.deviceName + "'}";
    }
}
