// Stand-in for the smart-config result of a smart-config library (obfuscated as c.b.a.a.d_2).
package c.b.a.a;

import java.net.InetAddress;

public final class d_2 {

    private final boolean cancelled;
    private final boolean success;
    /** The address the device answered with; null unless success. */
    final InetAddress address;

    d_2(boolean cancelled, boolean success, InetAddress address) {
        this.cancelled = cancelled;
        this.success = success;
        this.address = address;
    }

    /** The task was interrupted. */
    public boolean a() {
        return cancelled;
    }

    /** A device answered. */
    public boolean c() {
        return success;
    }
}
