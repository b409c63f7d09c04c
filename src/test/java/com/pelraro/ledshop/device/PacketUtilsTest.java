/*
 * Checks both builders of PacketUtils. The command frame is always six bytes: 0x38 as the start
 * flag, three payload bytes, the command byte and 0x83 as the end flag. The network-config packet
 * has a six-byte header of lengths and a command, then each of SSID and password preceded by its
 * own XOR key, then the token in plain bytes.
 */
package com.pelraro.ledshop.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** PacketUtils: the 6-byte command frame and the access-point network-config packet. */
public class PacketUtilsTest {

    @Test
    public void commandFrameCarriesUpToThreePayloadBytes() {
        byte cmd = 0x2D;
        byte[] two = PacketUtils.buildFrameWithCmd(new byte[]{0x2C, 0x01}, cmd);
        // Two payload bytes fill positions 1 and 2; byte 3 is filler and is not asserted, while 4
        // and 5 must be the command and the end flag.
        assertArrayEquals(new byte[]{0x38, 0x2C, 0x01}, Arrays.copyOf(two, 3));
        assertArrayEquals(new byte[]{cmd, (byte) 0x83}, Arrays.copyOfRange(two, 4, 6));
        assertEquals(5, PacketUtils.buildFrameWithCmd(new byte[]{5}, cmd)[1]);
        // A four-byte payload is cut to its first three bytes, so the frame keeps its six bytes.
        byte[] four = PacketUtils.buildFrameWithCmd(new byte[]{1, 2, 3, 4}, cmd);
        assertArrayEquals(new byte[]{0x38, 1, 2, 3, cmd, (byte) 0x83}, four);

        // The random filler never holds a start or end flag.
        for (int i = 0; i < 2000; i++) {
            // With a null payload all three slots are filler, and repeating 2000 times runs many
            // random fillers past both flag checks.
            byte[] frame = PacketUtils.buildFrameWithCmd(null, cmd);
            for (int j = 1; j <= 3; j++) {
                assertNotEquals(0x38, frame[j]);
                assertNotEquals((byte) 0x83, frame[j]);
            }
        }
    }

    @Test
    public void apConfigPacketXorsSsidAndPasswordWithTheirKeys() {
        // lengths count bytes, not characters: "Caf\u00e9" is 5 bytes
        byte[] packet = PacketUtils.buildApConfigPacket("Caf\u00e9", "pw123", "tok");
        assertEquals(6 + 1 + 5 + 1 + 5 + 3, packet.length);
        // Header: start 0x38, SSID length 5, password length 5, token length 3, command 0x26, end
        // 0x83.
        assertArrayEquals(new byte[]{0x38, 5, 5, 3, 0x26, (byte) 0x83}, Arrays.copyOf(packet, 6));
        // Byte 6 is the SSID's key and bytes 7 to 11 the masked SSID; byte 12 is the password's
        // key and bytes 13 to 17 the masked password; the token at 18 to 20 is not masked.
        assertArrayEquals("Caf\u00e9".getBytes(StandardCharsets.UTF_8), xor(Arrays.copyOfRange(packet, 7, 12), packet[6]));
        assertArrayEquals("pw123".getBytes(StandardCharsets.UTF_8), xor(Arrays.copyOfRange(packet, 13, 18), packet[12]));
        assertArrayEquals("tok".getBytes(StandardCharsets.UTF_8), Arrays.copyOfRange(packet, 18, 21));

        // An open network: no password bytes, the second key is still there.
        byte[] open = PacketUtils.buildApConfigPacket("Home", "", "tok");
        // 6 header + 1 key + 4 SSID + 1 key + 0 password + 3 token = 15, so the token starts at 6
        // + 1 + 4 + 1 = 12.
        assertEquals(6 + 1 + 4 + 1 + 3, open.length);
        assertEquals(0, open[2]);
        assertArrayEquals("tok".getBytes(StandardCharsets.UTF_8), Arrays.copyOfRange(open, 12, 15));
    }

    /**
     * Unmasks in place, since XOR with the same key undoes the masking; the array passed in is
     * changed and returned.
     */
    private static byte[] xor(byte[] data, byte key) {
        for (int i = 0; i < data.length; i++) {
            data[i] ^= key;
        }
        return data;
    }
}
