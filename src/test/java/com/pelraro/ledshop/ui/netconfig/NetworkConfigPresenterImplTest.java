package com.pelraro.ledshop.ui.netconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelraro.ledshop.Host;
import com.pelraro.ledshop.device.StatusCache;

import devicestub.LedController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** The access-point setup's wait for the device's announcement (mode 1). */
@RunWith(RobolectricTestRunner.class)
public class NetworkConfigPresenterImplTest {

    private LedController device;
    private NetworkConfigPresenterImpl presenter;

    @After
    public void tearDown() {
        if (presenter != null) {
            presenter.stop();
        }
        if (device != null) {
            device.close();
        }
    }

    /**
     * Builds the packet as two fixed leading bytes and a four-byte IPv4 address in bytes 2 to 5.
     * Only the first octet (127) and the last octet are set, so lastOctet 78 gives 127.0.0.78.
     * Byte 6 holds the token length and the token follows from byte 7, so "token-1" makes a
     * 14-byte packet.
     */
    private static void announce(DatagramSocket udp, int lastOctet, String token) throws Exception {
        byte[] text = token.getBytes(StandardCharsets.UTF_8);
        byte[] data = new byte[7 + text.length];
        data[0] = 0x38;
        data[1] = 0x26;
        data[2] = 127;
        data[5] = (byte) lastOctet;
        // The length takes a single byte, so the helper suits tokens of up to 255 bytes.
        data[6] = (byte) text.length;
        System.arraycopy(text, 0, data, 7, text.length);
        udp.send(new DatagramPacket(data, data.length, InetAddress.getByName("127.0.0.1"), 8188));
    }

    @Test
    public void onlyTheDevicesOwnAnnouncementWithTheTokenCounts() throws Exception {
        device = LedController.start("127.0.0.78", "Lamp-P");
        StatusCache.getInstance().putStatus(Host.app(), "NETWORK_CONFIG_TOKEN", "token-1");
        StringBuilder shown = new StringBuilder();
        presenter = new NetworkConfigPresenterImpl(Host.app(), new NetworkConfigView() {
            @Override
            public void showFailure() {
                shown.append("failure;");
            }

            @Override
            public void showSuccess() {
                shown.append("success;");
            }

            @Override
            public void showProgress() {
                shown.append("progress;");
            }

            @Override
            public void accept(NetworkConfigPresenter p) {
            }
        });
        presenter.start(1);
        try (DatagramSocket udp = new DatagramSocket(new InetSocketAddress("127.0.0.78", 0))) {
            // another token
            announce(udp, 78, "token-1-and-more");
            // the address inside differs from the sender's
            announce(udp, 79, "token-1");
            // Only a wait can show that neither announcement was accepted.
            Host.pause(300);
            assertEquals("progress;", shown.toString());
            assertFalse(device.commands().contains(0x27));
            announce(udp, 78, "token-1");
            assertTrue(Host.waitFor(() -> shown.toString().equals("progress;success;"), 3000));
        }
        // Checked after the socket closes, since command 0x27 may reach the stub after success is
        // shown.
        assertTrue(Host.waitFor(() -> device.commands().contains(0x27), 2000));
    }
}
