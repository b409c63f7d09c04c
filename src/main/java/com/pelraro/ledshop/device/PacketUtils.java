/*
 * Builds and formats device frames. Command frames are six bytes: a start flag, three header
 * bytes, a command code and an end flag; the header bytes are random unless a payload supplies
 * them, and a reply is checked against checksum() of those bytes. The AP configuration packet
 * fills the header with byte lengths instead, then appends the SSID and password XOR-masked by
 * random bytes and the plain hostname.
 */
package com.pelraro.ledshop.device;

import com.pelraro.ledshop.protocol.Command;

import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.UUID;

public class PacketUtils {

    /**
     * Formats each byte as 0x plus two lowercase hex digits, so {0x0A, 0xFF} becomes "[0x0a,
     * 0xff]"; null or empty input returns null.
     */
    public static String toHexString(byte[] data) {
        StringBuilder buf = new StringBuilder("[");
        if (data == null || data.length <= 0) {
            return null;
        }
        for (byte b : data) {
            int val = b & 0xFF;
            String s = Integer.toHexString(val);

            buf.append("0x");
            if (s.length() < 2) {
                buf.append(0);
            }
            buf.append(s).append(", ");
        }
        // Drops the trailing ", " left after the last element.
        buf.delete(buf.length() - 2, buf.length());
        return buf.append("]").toString();
    }

    public static String generateUuid() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static byte checksum(byte[] data) {
        // Needs at least three bytes; it merges masked and shifted bits of the first three into
        // one byte, which HostProbeTask expects as the first byte of a reply.
        return (byte) ((data[0] & 0x53 | (data[1] << 2 & 0xfd)) | (data[2] >> 5 & 0x07));
    }

    public static byte[] buildFrame(byte type, byte length, byte checksum, byte cmd) {
        byte[] frame = new byte[6];
        frame[0] = Command.START_FLAG.getCode();
        frame[frame.length - 1] = Command.END_FLAG.getCode();

        frame[1] = type;
        frame[2] = length;
        frame[3] = checksum;
        frame[4] = cmd;

        return frame;
    }

    public static byte[] buildFrameWithCmd(byte[] payload, byte cmd) {
        byte[] frame = new byte[6];
        byte[] randomBytes = randomBytes();
        if (payload != null) {
            // Payload bytes replace the random header bytes in order; extra bytes are ignored and
            // missing ones stay random.
            if (payload.length == 1) {
                randomBytes[0] = payload[0];
            } else if (payload.length == 2) {
                randomBytes[0] = payload[0];
                randomBytes[1] = payload[1];
            } else if (payload.length >= 3) {
                randomBytes[0] = payload[0];
                randomBytes[1] = payload[1];
                randomBytes[2] = payload[2];
            }
        }
        frame[0] = Command.START_FLAG.getCode();
        frame[frame.length - 1] = Command.END_FLAG.getCode();

        frame[1] = randomBytes[0];
        frame[2] = randomBytes[1];
        frame[3] = randomBytes[2];
        frame[4] = cmd;

        return frame;
    }

    public static byte[] buildApConfigPacket(String ssid, String password, String hostname) {
        byte[] randomBytes = randomBytes();

        int ssidLen = 0;
        byte[] ssidChars = null;
        if (CommonUtils.isNotEmpty(ssid)) {
            ssidChars = ssid.getBytes(StandardCharsets.UTF_8);
            ssidLen = ssidChars.length;
        }

        int hostLen = 0;
        byte[] hostChars = null;
        if (CommonUtils.isNotEmpty(hostname)) {
            hostChars = hostname.getBytes(StandardCharsets.UTF_8);
            hostLen = hostChars.length;
        }

        int psdLen = 0;
        byte[] psdChars = null;
        if (CommonUtils.isNotEmpty(password)) {
            psdChars = password.getBytes(StandardCharsets.UTF_8);
            psdLen = psdChars.length;
        }

        // Example: SSID "ab", password "xyz" and hostname "h" give 2 + 3 + 1 + 8 = 14 bytes:
        // header 0-5, mask byte 6, SSID 7-8, mask byte 9, password 10-12 and hostname 13.
        int payloadLength = ssidLen + psdLen;
        byte[] frame = new byte[payloadLength + hostLen + 6 + 2];

        frame[0] = Command.START_FLAG.getCode();
        // Each length gets one byte, so only the low 8 bits of a length above 255 are kept.
        frame[1] = (byte) (ssidLen & 0xFF);
        frame[2] = (byte) (psdLen & 0xFF);
        frame[3] = (byte) (hostLen & 0xFF);
        frame[4] = Command.CMD_AP_NETWORK_CONFIG.getCode();
        frame[5] = Command.END_FLAG.getCode();

        int seq = 0;
        frame[6] = randomBytes[0];
        if (ssidLen > 0) {
            for (int i = 0; i < ssidChars.length; i++) {
                ssidChars[i] = (byte) (ssidChars[i] ^ frame[6]);
            }
            System.arraycopy(ssidChars, 0, frame, 7, ssidLen);
            seq += ssidLen;
        }

        // The second mask byte follows the SSID, at index 7 if the SSID is empty, and is written
        // even without a password.
        frame[seq + 7] = randomBytes[1];
        int pos = seq;
        if (psdLen > 0) {
            for (int i = 0; i < psdChars.length; i++) {
                psdChars[i] = (byte) (psdChars[i] ^ frame[pos + 7]);
            }
            System.arraycopy(psdChars, 0, frame, pos + 8, psdLen);
            seq += psdLen;
        }
        pos = seq;
        if (hostLen > 0) {
            System.arraycopy(hostChars, 0, frame, pos + 8, hostLen);
        }

        return frame;
    }

    public static byte[] randomBytes() {
        byte[] randomBytes = new byte[3];
        Random random = new Random();
        random.nextBytes(randomBytes);

        for (int i = 0; i < 3; i++) {
            // A random byte equal to either flag code is shifted up by one.
            if (randomBytes[i] == Command.END_FLAG.getCode() || randomBytes[i] == Command.START_FLAG.getCode()) {
                randomBytes[i] += 1;
            }
        }
        return randomBytes;
    }

    public static byte[] stringToBytes(String text) {
        if (CommonUtils.isNotEmpty(text)) {
            byte[] bytes = new byte[text.length()];
            for (int i = 0, len = bytes.length; i < len; i++) {
                // Keeps only the low 8 bits of each char, one byte per char regardless of
                // encoding; blank text returns null.
                bytes[i] = (byte) text.charAt(i);
            }
            return bytes;
        }
        return null;
    }

}
