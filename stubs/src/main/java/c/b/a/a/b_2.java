// Stand-in for the smart-config task of a smart-config library (obfuscated as c.b.a.a.b_2).
// Protocol (the device stand-in answers it): every 1000 ms one UDP datagram
// [0x53, ssidLen, bssidLen, pwdLen] + ssid + bssid + pwd goes to port 18266 of every host
// x.y.z.1..254 of the Wi-Fi DHCP gateway's /24 (or of the gateway only, see c(boolean)); the
// same socket waits for [0x41, ip0, ip1, ip2, ip3], the device's address. It gives up after
// the system property "ledshop.smartconfig.timeout.ms" (default 20000) milliseconds.
package c.b.a.a;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class b_2 implements e {

    static final int PORT = 18266;
    private static final int INTERVAL_MS = 1000;

    private final byte[] datagram;
    private final Context context;
    private volatile boolean broadcast = true;
    private volatile boolean interrupted;
    private volatile DatagramSocket socket;

    public b_2(byte[] ssid, byte[] bssid, byte[] pwd, Context context) {
        this.context = context.getApplicationContext();
        datagram = new byte[4 + ssid.length + bssid.length + pwd.length];
        datagram[0] = 0x53;
        datagram[1] = (byte) ssid.length;
        datagram[2] = (byte) bssid.length;
        datagram[3] = (byte) pwd.length;
        System.arraycopy(ssid, 0, datagram, 4, ssid.length);
        System.arraycopy(bssid, 0, datagram, 4 + ssid.length, bssid.length);
        System.arraycopy(pwd, 0, datagram, 4 + ssid.length + bssid.length, pwd.length);
    }

    @Override
    public void a() {
        interrupted = true;
        DatagramSocket s = socket;
        if (s != null) {
            s.close();
        }
    }

    @Override
    public void c(boolean broadcast) {
        this.broadcast = broadcast;
    }

    @Override
    public List<d_2> b(int count) {
        List<d_2> results = new ArrayList<>();
        if (count > 0) {
            results.add(run());
        }
        return results;
    }

    private d_2 run() {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        int gateway = wifi == null ? 0 : wifi.getDhcpInfo().gateway;
        if (gateway == 0) {
            return new d_2(interrupted, false, null);
        }
        // DhcpInfo keeps the address little-endian: the low byte is the first octet.
        byte[] prefix = {(byte) gateway, (byte) (gateway >> 8), (byte) (gateway >> 16)};
        byte gatewayHost = (byte) (gateway >> 24);
        long timeout = Long.getLong("ledshop.smartconfig.timeout.ms", 20000L);
        long deadline = System.currentTimeMillis() + timeout;
        try (DatagramSocket s = new DatagramSocket()) {
            socket = s;
            if (interrupted) {
                return new d_2(true, false, null);
            }
            byte[] buffer = new byte[64];
            long nextSend = 0;
            while (true) {
                long now = System.currentTimeMillis();
                if (now >= deadline) {
                    return new d_2(false, false, null);
                }
                if (now >= nextSend) {
                    for (int host = 1; host <= 254; host++) {
                        if (broadcast || (byte) host == gatewayHost) {
                            InetAddress to = InetAddress.getByAddress(
                                    new byte[]{prefix[0], prefix[1], prefix[2], (byte) host});
                            s.send(new DatagramPacket(datagram, datagram.length, to, PORT));
                        }
                    }
                    nextSend = now + INTERVAL_MS;
                }
                s.setSoTimeout((int) Math.max(1, Math.min(nextSend, deadline) - now));
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                try {
                    s.receive(packet);
                } catch (SocketTimeoutException e) {
                    continue;
                }
                if (packet.getLength() >= 5 && buffer[0] == 0x41) {
                    InetAddress device = InetAddress.getByAddress(Arrays.copyOfRange(buffer, 1, 5));
                    return new d_2(false, true, device);
                }
            }
        } catch (IOException e) {
            return new d_2(interrupted, false, null);
        } finally {
            socket = null;
        }
    }
}
