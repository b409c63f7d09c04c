/*
 * Checks how StatusCache.applyStatusPacket turns a 17-byte status packet into cached values, read
 * back through getStatus and getAdapterColor, and that a packet that is null, short or wrongly
 * flagged leaves the cache as it was. Each test clears the cache first because getInstance hands
 * back one shared object across tests.
 */
package com.pelraro.ledshop.device;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** StatusCache.applyStatusPacket: the 17-byte status the device answers to sync and toggle. */
@RunWith(RobolectricTestRunner.class)
public class StatusCacheTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final StatusCache cache = StatusCache.getInstance();

    private Object get(String key) {
        return cache.getStatus(context, key);
    }

    @Test
    public void statusPacketFillsTheCache() {
        cache.clearStatus(context);
        byte[] packet = {0x38, 1, (byte) 0xC8, (byte) 0x80, (byte) 0xFF, 5, 0x01, 0x2C, 0x00, 0x07,
                (byte) 0xFE, 0x10, 0x20, 9, 3, (byte) 0x90, (byte) 0x83};
        cache.applyStatusPacket(context, packet);
        assertEquals(1, get("STATUS_DEVICE_ON"));
        // Bytes are read unsigned: 0xC8 gives mode 200, 0x80 speed 128 and 0xFF brightness 255.
        assertEquals(200, get("STATUS_DEV_CUR_MODE"));
        assertEquals(128, get("STATUS_DEV_CUR_SPEED"));
        assertEquals(255, get("STATUS_CUR_BRIGHTNESS"));
        assertEquals(5, get("STATUS_DEV_RGB_ORDER"));
        // The section count is big-endian from bytes 6 and 7, 0x01 0x2C = 256 + 44 = 300; bytes 8
        // and 9, 0x00 0x07, give 7.
        assertEquals(300, get("STATUS_DEV_SEC_NUM"));
        assertEquals(7, get("STATUS_DEV_SEC"));
        // Bytes 10 to 12 give the colour FE 10 20, returned with alpha FF.
        assertEquals(0xFFFE1020, cache.getAdapterColor(context));
        assertEquals(9, get("STATUS_DEV_IC_MODE"));
        assertEquals(3, get("STATUS_DEV_REC_NUM"));
        // Byte 13 is the IC mode 9, byte 14 the record count 3, and byte 15, 0x90, the white
        // brightness 144.
        assertEquals(144, get("STATUS_CUR_WHITE_BRIGHTNESS"));

        // Zero counts are raised to 1.
        packet[7] = 0;
        packet[6] = 0;
        packet[9] = 0;
        // Both two-byte counts are now zero, and the cache stores 1 for each of them instead.
        cache.applyStatusPacket(context, packet);
        assertEquals(1, get("STATUS_DEV_SEC_NUM"));
        assertEquals(1, get("STATUS_DEV_SEC"));
    }

    @Test
    public void anythingElseIsIgnored() {
        cache.clearStatus(context);
        byte[] good = {0x38, 1, 2, 3, 4, 5, 0, 60, 0, 1, 1, 2, 3, 4, 5, 6, (byte) 0x83};
        byte[] shortPacket = new byte[16];
        System.arraycopy(good, 0, shortPacket, 0, 16);
        byte[] badStart = good.clone();
        badStart[0] = 0x39;
        byte[] badEnd = good.clone();
        badEnd[16] = 0x31;
        // Each packet breaks a single rule: null, 16 bytes instead of 17, start byte not 0x38, end
        // byte not 0x83.
        for (byte[] packet : new byte[][]{null, shortPacket, badStart, badEnd}) {
            cache.applyStatusPacket(context, packet);
        }
        // -1 is what a cleared cache returns for these keys, so none of the four packets was
        // applied.
        assertEquals(-1, get("STATUS_DEVICE_ON"));
        assertEquals(-1, get("STATUS_DEV_SEC_NUM"));
    }
}
