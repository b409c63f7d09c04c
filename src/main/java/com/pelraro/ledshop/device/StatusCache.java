/*
 * Keeps a process-wide in-memory map of device status values backed by the "status" preferences,
 * plus the discovered device list, the marked mode numbers and buffered colour-frequency counts.
 * getStatus reads the map first, falls back to preferences and caches what it reads; putStatus
 * writes to both only when a value changes. Eight fixed keys hold strings and every other status
 * key holds an Integer, with -1 meaning unset. applyStatusPacket decodes a 17-byte device reply
 * into these keys.
 */
package com.pelraro.ledshop.device;

import android.content.Context;
import android.graphics.Color;

import com.pelraro.ledshop.data.model.DeviceInfo;
import com.pelraro.ledshop.protocol.Command;
import com.pelraro.ledshop.protocol.Constants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StatusCache {

    private static volatile StatusCache instance;
    /**
     * Maps an index into Constants.USER_COLOR_FREQS to a count, buffered in memory until
     * flushFrequencies writes it.
     */
    private Map<Integer, Integer> freqRecords = new HashMap<>(10);

    private List<DeviceInfo> devices = new ArrayList<>();
    /**
     * Filled lazily by isMarkedMode and kept in ascending order. The getters and add/remove calls
     * dereference it, so they need isMarkedMode to have run first.
     */
    private ArrayList<Integer> markedModes;
    private Map<String, Object> cache;

    private StatusCache() {
        this.cache = new HashMap<>(20);
        // Because these two start cached at -1, getStatus returns -1 for them without reading
        // preferences until a new value is put.
        this.cache.put("STATUS_DEV_CUR_SPEED", Integer.valueOf(-1));
        this.cache.put("STATUS_CUR_BRIGHTNESS", Integer.valueOf(-1));
    }

    public static StatusCache getInstance() {
        if (instance == null) {
            synchronized (StatusCache.class) {
                if (instance == null) {
                    instance = new StatusCache();
                }
            }
        }
        return instance;
    }

    public void clearStatus(Context context) {
        // Wipes the memory map, the "status" preferences and the device list. Marked modes and
        // buffered frequencies are left as they are.
        this.cache.clear();
        PrefsHelper.getInstance().clear(context, "status");
        clearDevices();
    }

    public void clearDevices() {
        if (!this.devices.isEmpty()) {
            this.devices.clear();
        }
    }

    public void removeStatus(Context context, String key) {
        this.cache.remove(key);
        PrefsHelper.getInstance().remove(context, "status", key);
    }

    public int getAdapterColor(Context context) {
        int red = ((Integer) getInstance().getStatus(context, "STATUS_DEV_ADAPTER_COLOR_RED")).intValue();
        int green = ((Integer) getInstance().getStatus(context, "STATUS_DEV_ADAPTER_COLOR_GREEN")).intValue();
        int blue = ((Integer) getInstance().getStatus(context, "STATUS_DEV_ADAPTER_COLOR_BLUE")).intValue();
        // -1 means a channel was never stored. In that case the fallback -65536 is returned, which
        // is 0xFFFF0000, opaque red.
        if (-1 == red || -1 == green || -1 == blue) {
            return -65536;
        }
        return Color.argb(255, red, green, blue);
    }

    public Integer getIntStatus(Context context, String key, int defVal) {
        Object stored = getStatus(context, key);
        // A stored -1 is treated as unset, so defVal wins. A string-valued key would throw
        // ClassCastException on the cast.
        if (stored != null) {
            Integer value = (Integer) stored;
            if (value.intValue() != -1) {
                return value;
            }
        }
        return Integer.valueOf(defVal);
    }

    public int getMarkedModeAt(int index) {
        return this.markedModes.get(index).intValue();
    }

    public int getMarkedModeCount() {
        return this.markedModes.size();
    }

    public List<DeviceInfo> getDevices() {
        return this.devices;
    }

    public int getDeviceCount() {
        return this.devices.size();
    }

    public Object getStatus(Context context, String key) {
        Object value = this.cache.get(key);
        // The eight string keys read preferences with a null default, and every other key reads an
        // int defaulting to -1. Either result is cached, so later reads skip preferences.
        if ("STATUS_CUR_DEV_IP".equals(key)
                || "STATUS_CUR_CUSTOM_IMG".equals(key)
                || "STATUS_CUR_DEVICE_NAME".equals(key)
                || "STATUS_CUR_SSID".equals(key)
                || "NETWORK_CONFIG_SSID".equals(key)
                || "NETWORK_CONFIG_BSSID".equals(key)
                || "NETWORK_CONFIG_PASSWORD".equals(key)
                || "NETWORK_CONFIG_TOKEN".equals(key)) {
            if (value != null) {
                return value;
            }
            value = PrefsHelper.getInstance().getString(context, "status", key, null);
        } else {
            if (value != null) {
                return value;
            }
            value = Integer.valueOf(PrefsHelper.getInstance().getInt(context, "status", key, -1));
        }
        this.cache.put(key, value);
        return value;
    }

    public boolean isDeviceOn(Context context) {
        // True only for a stored 1. Both 0 and the unset -1 read as off.
        return 1 == ((Integer) getStatus(context, "STATUS_DEVICE_ON")).intValue();
    }

    public boolean isMarkedMode(Context context, Integer mode) {
        if (this.markedModes == null) {
            this.markedModes = new ArrayList<>();
            // Scans keys MODE_MARKED_1 to MODE_MARKED_180 once. Any stored value other than -1
            // marks that mode, and the list comes out ascending.
            for (int i = 1; i <= 180; i++) {
                if (-1 != PrefsHelper.getInstance().getInt(context, "marked_mode", "MODE_MARKED_" + i, -1)) {
                    this.markedModes.add(Integer.valueOf(i));
                }
            }
        }
        return this.markedModes.contains(mode);
    }

    public void addMarkedMode(Context context, Integer marking) {
        PrefsHelper.getInstance().putInt(context, "marked_mode", "MODE_MARKED_" + marking, marking);
        // No duplicate check; sorting keeps the list ascending for getMarkedModeAt.
        this.markedModes.add(marking);
        Collections.sort(this.markedModes);
    }

    // Status reply: 17 bytes, starting with 0x38 and ending with 0x83.
    public void applyStatusPacket(Context context, byte[] response) {
        // Other lengths or wrong end markers are ignored silently. Bytes 1 to 5 are single status
        // values, 6–7 and 8–9 are big-endian 16-bit counts, 10–12 are the adapter colour, and
        // 13–15 are further single values.
        if (response != null && response.length == 17 && response[0] == Command.START_FLAG.getCode() && response[16] == Command.END_FLAG.getCode()) {
            putStatus(context, "STATUS_DEVICE_ON", response[1] & 255);
            putStatus(context, "STATUS_DEV_CUR_MODE", response[2] & 255);
            putStatus(context, "STATUS_DEV_CUR_SPEED", response[3] & 255);
            putStatus(context, "STATUS_CUR_BRIGHTNESS", response[4] & 255);
            putStatus(context, "STATUS_DEV_RGB_ORDER", response[5] & 255);
            // For example, bytes 0x01 then 0x2C give 300. Both counts are clamped to at least 1,
            // so a 0 is stored as 1.
            int secNum = (response[7] & 255) | ((response[6] & 255) << 8);
            int sec = (response[9] & 255) | ((response[8] & 255) << 8);
            int safeSec = sec >= 1 ? sec : 1;
            if (secNum < 1) {
                secNum = 1;
            }
            putStatus(context, "STATUS_DEV_SEC_NUM", secNum);
            putStatus(context, "STATUS_DEV_SEC", safeSec);
            putStatus(context, "STATUS_DEV_ADAPTER_COLOR_RED", response[10] & 255);
            putStatus(context, "STATUS_DEV_ADAPTER_COLOR_GREEN", response[11] & 255);
            putStatus(context, "STATUS_DEV_ADAPTER_COLOR_BLUE", response[12] & 255);
            putStatus(context, "STATUS_DEV_IC_MODE", response[13] & 255);
            putStatus(context, "STATUS_DEV_REC_NUM", response[14] & 255);
            putStatus(context, "STATUS_CUR_WHITE_BRIGHTNESS", response[15] & 255);
        }
    }

    public void removeDevice(DeviceInfo device) {
        if (device != null) {
            // Removal goes through DeviceInfo.equals, so any entry with the same ip and mac is
            // removed.
            this.devices.remove(device);
        }
    }

    public void setAdapterColor(Context context, int color) {
        getInstance().putStatus(context, "STATUS_DEV_ADAPTER_COLOR_RED", Color.red(color));
        getInstance().putStatus(context, "STATUS_DEV_ADAPTER_COLOR_GREEN", Color.green(color));
        getInstance().putStatus(context, "STATUS_DEV_ADAPTER_COLOR_BLUE", Color.blue(color));
    }

    public void putStatus(Context context, String key, Object value) {
        Object cached = this.cache.get(key);
        // A null value is ignored, and an unchanged value skips the preferences write. String keys
        // must receive a String and all others an Integer, or the cast below throws.
        if (value != null && !value.equals(cached)) {
            this.cache.put(key, value);
            if ("STATUS_CUR_DEV_IP".equals(key)
                    || "STATUS_CUR_CUSTOM_IMG".equals(key)
                    || "STATUS_CUR_DEVICE_NAME".equals(key)
                    || "STATUS_CUR_SSID".equals(key)
                    || "NETWORK_CONFIG_SSID".equals(key)
                    || "NETWORK_CONFIG_BSSID".equals(key)
                    || "NETWORK_CONFIG_PASSWORD".equals(key)
                    || "NETWORK_CONFIG_TOKEN".equals(key)) {
                PrefsHelper.getInstance().putString(context, "status", key, (String) value);
            } else {
                PrefsHelper.getInstance().putInt(context, "status", key, ((Integer) value).intValue());
            }
        }
    }

    public void flushFrequencies(Context context) {
        if (context != null) {
            Set<Integer> keys = this.freqRecords.keySet();
            if (!keys.isEmpty()) {
                for (Integer index : keys) {
                    // Each buffered count is stored under the key at that index of
                    // USER_COLOR_FREQS, then the buffer is emptied. A null context keeps the
                    // buffer intact.
                    PrefsHelper.getInstance().putInt(context, "freq_cr", Constants.USER_COLOR_FREQS[index.intValue()], this.freqRecords.get(index).intValue());
                }
                this.freqRecords.clear();
            }
        }
    }

    public void removeMarkedMode(Context context, Integer mode) {
        // Clears any same-named status entry as well as the marked_mode entry.
        removeStatus(context, "MODE_MARKED_" + mode);
        PrefsHelper.getInstance().remove(context, "marked_mode", "MODE_MARKED_" + mode);
        // With an Integer argument, remove(Object) is chosen, so this removes by value, not by
        // index.
        this.markedModes.remove(mode);
        Collections.sort(this.markedModes);
    }

    public void setDevices(List<DeviceInfo> devices) {
        // Copies the entries into the internal list, so later changes to the argument do not
        // affect it. getDevices, by contrast, hands out the live internal list.
        this.devices.clear();
        if (devices != null && !devices.isEmpty()) {
            this.devices.addAll(devices);
        }
    }

    public void putFrequency(Integer position, Integer value) {
        this.freqRecords.put(position, value);
    }
}
