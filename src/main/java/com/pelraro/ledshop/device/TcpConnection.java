/*
 * Holds a single TCP socket in a static field, shared by every caller of the singleton. send and
 * receive both go through openSocket, which keeps the current connection when host and port match.
 * Otherwise it closes that connection and connects anew with a 1 s connect timeout and a 5 s read
 * timeout. Callers pair send with receive on the same host and port, and call closeSocket after a
 * failure so the next call reconnects.
 */
package com.pelraro.ledshop.device;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class TcpConnection {
    private static volatile TcpConnection instance = null;

    private static Socket socket = null;
    private ConnectListener listener;

    private TcpConnection() {
    }

    public static TcpConnection getInstance() {
        if (instance == null) {
            synchronized (TcpConnection.class) {
                if (instance == null) {
                    instance = new TcpConnection();
                }
            }
        }
        return instance;
    }

    // reuses the open socket unless it points to another host or port
    private Socket openSocket(String host, int port) throws IOException {
        if (null != socket && null != socket.getInetAddress()) {
            // host is compared as text with getHostAddress, so it must be given in numeric address
            // form; a hostname never matches and forces a reconnect on each call.
            if (!host.equals(socket.getInetAddress().getHostAddress()) ||
                    port != socket.getPort()) {
                socket.close();
                socket = null;
            }
        }

        if (null == socket || null == socket.getInetAddress()) {
            socket = new Socket();
            InetSocketAddress endPoint = new InetSocketAddress(host, port);
            socket.connect(endPoint, 1000);

            if (!socket.getKeepAlive()) {
                socket.setKeepAlive(true);
            }
            if (!socket.getOOBInline()) {
                socket.setOOBInline(true);
            }
            // A reply that does not arrive within 5000 ms makes receive throw
            // SocketTimeoutException, which DeviceManager turns into a toast when asked to.
            socket.setSoTimeout(5000);

            if (socket.isConnected() && null != listener) {
                listener.onConnected();
            }
        }

        return socket;
    }

    public void closeSocket() {
        if (null != socket) {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            socket = null;
        }
    }

    public byte[] receive(String host, int port) throws IOException {
        Socket socket = openSocket(host, port);
        if (null == socket) {
            throw new IOException("can not create a tcp connection");
        }
        InputStream is = socket.getInputStream();

        byte[] buffer = new byte[1024];
        int len = -1;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DebugLog.print("before reading...");
        // Only one read is done, so the result is whatever bytes had arrived, up to 1024. The rest
        // of a longer or split reply stays for the next read. At end of stream the returned array
        // is empty, never null.
        if (-1 != (len = is.read(buffer))) {
            baos.write(buffer, 0, len);
        }
        DebugLog.print("after reading...");
        baos.flush();
        byte[] array = baos.toByteArray();
        CommonUtils.closeQuietly(baos);
        return array;
    }

    // on failure the connection is reopened and the data sent once more
    public void send(String host, int port, byte[] data) throws IOException {
        Socket socket = null;
        try {
            socket = openSocket(host, port);
            if (null == socket) {
                throw new IOException("can not create a tcp connection");
            }
            OutputStream os = socket.getOutputStream();
            os.write(data);
            os.flush();
        } catch (IOException e) {
            e.printStackTrace();
            closeSocket();
            socket = openSocket(host, port);
            if (null == socket) {
                throw new IOException("can not create a tcp connection");
            }
            OutputStream os = socket.getOutputStream();
            os.write(data);
            os.flush();
        }
    }

    public interface ConnectListener {
        void onConnected();
    }

}
