// Stand-in for a byte helper of a smart-config library (obfuscated as c.b.a.a.i.a_2): a string's
// bytes as sent in the smart-config datagram.
package c.b.a.a.i;

import java.nio.charset.StandardCharsets;

public final class a_2 {

    private a_2() {
    }

    public static byte[] h(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }
}
