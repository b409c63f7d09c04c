// Stand-in for the smart-config task interface of a smart-config library (obfuscated as
// c.b.a.a.e): sends a network's SSID, BSSID and password to a device waiting on the LAN.
package c.b.a.a;

import java.util.List;

public interface e {

    /** Interrupts a running b(); it then returns a cancelled result. */
    void a();

    /** Sends until a device answers, the task is interrupted or it times out; blocks. */
    List<d_2> b(int count);

    /** true: send to every host of the gateway's /24; false: to the gateway only. */
    void c(boolean broadcast);
}
