/*
 * Probes one range of host numbers on the gateway's subnet for devices. Each address gets a TCP
 * connection on port 8189, a six-byte frame holding three random bytes and the get-device-name
 * command, and a single read. A reply whose first byte equals checksum() of those random bytes
 * marks a device. Its remaining bytes are the name, passed to the listener together with the IP.
 * Several tasks run in parallel, one per range, and each stops between hosts once interrupted.
 */
package com.pelraro.ledshop.scan.task;

import com.pelraro.ledshop.device.CommonUtils;
import com.pelraro.ledshop.device.DebugLog;
import com.pelraro.ledshop.device.PacketUtils;
import com.pelraro.ledshop.protocol.Command;
import com.pelraro.ledshop.scan.listener.ScanListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

public class HostProbeTask implements Runnable {
    private String[] ipParts;
    private String gatewayIp;
    private int startHost, endHost;

    private ScanListener listener;

    public HostProbeTask(String gatewayIp, String[] ipParts, int startHost, int endHost, ScanListener listener) {
        this.gatewayIp = gatewayIp;
        this.ipParts = ipParts;
        this.startHost = startHost;
        this.endHost = endHost;
        this.listener = listener;
    }

    /**
     * Returns what the first read delivers, at most 1024 bytes, or an empty array at end of
     * stream; a read timeout throws instead.
     */
    private byte[] readResponse(Socket socket) throws IOException {
        if (socket == null) {
            throw new IOException("can not create a tcp connection");
        }
        InputStream inputStream = socket.getInputStream();
        byte[] buf = new byte[1024];
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        int len = inputStream.read(buf);
        if (-1 != len) {
            bos.write(buf, 0, len);
        }
        bos.flush();
        byte[] arr = bos.toByteArray();
        CommonUtils.closeQuietly(bos);
        return arr;
    }

    private void sendRequest(Socket socket, byte[] data) throws IOException {
        OutputStream outputStream = socket.getOutputStream();
        outputStream.write(data);
        outputStream.flush();
    }

    public void run() {
        // Interruption is checked only between hosts, so a probe in progress finishes or times out
        // first.
        for (int i = this.startHost; i <= this.endHost && !Thread.currentThread().isInterrupted(); i++) {
            byte[] randomBytes = PacketUtils.randomBytes();
            byte checkByte = PacketUtils.checksum(randomBytes);
            boolean found = false;
            byte[] data = PacketUtils.buildFrame(randomBytes[0], randomBytes[1], randomBytes[2], Command.CMD_GET_DEVICE_NAME.getCode());
            String currIp = this.ipParts[0] + "." + this.ipParts[1] + "." + this.ipParts[2] + "." + i;
            if (!currIp.equals(this.gatewayIp)) {

                Socket socket = new Socket();
                try {
                    // Connect and read each time out after one second.
                    socket.connect(new InetSocketAddress(currIp, 8189), 1000);
                    socket.setSoTimeout(1000);

                    sendRequest(socket, data);

                    byte[] response = readResponse(socket);
                    DebugLog.print("discovery device received data： " + PacketUtils.toHexString(response));

                    if (response != null && response.length > 0
                            && response[0] == checkByte) {
                        // The name is decoded with the platform default charset.
                        String name = new String(response, 1, response.length - 1);
                        if (this.listener != null) {
                            found = true;
                            Map<String, String> map = new HashMap<>();
                            map.put("ip", currIp);
                            map.put("name", name);
                            this.listener.onHostFound(map);
                            found = true;
                        }
                    }
                } catch (Exception e) {
                    // host unreachable or not a device, continue with the next one
                } finally {
                    CommonUtils.closeQuietly(socket);
                    if (this.listener != null) {
                        // Progress counts one per probed address, whether or not a device
                        // answered; the skipped gateway gets no progress call.
                        this.listener.onProgress(1);
                    }
                }
            }
            DebugLog.printTagged("ScanHostsRunnable", ">>> end ip: " + currIp + " result: " + found);
        }
    }
}
