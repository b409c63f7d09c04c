// Stand-in for a BSSID helper of a smart-config library (obfuscated as c.b.a.a.i.d_2): parses
// "aa:bb:cc:dd:ee:ff" into its 6 bytes.
package c.b.a.a.i;

public final class d_2 {

    private d_2() {
    }

    public static byte[] d(String bssid) {
        String[] parts = bssid.split(":");
        byte[] bytes = new byte[parts.length];
        for (int n = 0; n < parts.length; n++) {
            bytes[n] = (byte) Integer.parseInt(parts[n], 16);
        }
        return bytes;
    }
}
