package com.pelraro.ledshop.netconfig;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.pelraro.ledshop.device.PacketUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** PacketUtils.buildApConfigPacket: the network config the device gets on its own hotspot. */
@RunWith(RobolectricTestRunner.class)
public class ApConfigPacketTest {

    private static byte[] xor(byte[] data, byte key) {
        byte[] out = data.clone();
        for (int i = 0; i < out.length; i++) {
            out[i] ^= key;
        }
        return out;
    }

    @Test
    public void buildApConfigPacket() {
        byte[] ssid = "Caf\u00e9-Net".getBytes(StandardCharsets.UTF_8);
        byte[] pwd = "pa55".getBytes(StandardCharsets.UTF_8);
        byte[] token = "0123abcd".getBytes(StandardCharsets.UTF_8);
        byte[] frame = PacketUtils.buildApConfigPacket("Caf\u00e9-Net", "pa55", "0123abcd");
        // header: lengths in bytes, not characters
        assertArrayEquals(new byte[]{0x38, (byte) ssid.length, 4, 8, 0x26, (byte) 0x83}, Arrays.copyOf(frame, 6));
        assertEquals(6 + 1 + ssid.length + 1 + pwd.length + token.length, frame.length);
        byte key1 = frame[6];
        byte key2 = frame[7 + ssid.length];
        assertArrayEquals(ssid, xor(Arrays.copyOfRange(frame, 7, 7 + ssid.length), key1));
        assertArrayEquals(pwd, xor(Arrays.copyOfRange(frame, 8 + ssid.length, 8 + ssid.length + 4), key2));
        assertArrayEquals(token, Arrays.copyOfRange(frame, 8 + ssid.length + 4, frame.length));

        // an open network: no password bytes, the second key still precedes the token
        frame = PacketUtils.buildApConfigPacket("Net", "", "tk");
        assertArrayEquals(new byte[]{0x38, 3, 0, 2, 0x26, (byte) 0x83}, Arrays.copyOf(frame, 6));
        assertEquals(6 + 1 + 3 + 1 + 2, frame.length);
        assertArrayEquals("tk".getBytes(StandardCharsets.UTF_8), Arrays.copyOfRange(frame, 11, 13));
    }
}
