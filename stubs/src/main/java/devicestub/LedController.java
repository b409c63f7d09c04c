// Stand-in for the Wi-Fi LED controller the app drives (not the device's firmware): a plain
// Java program that keeps a small state and answers the app's TCP frames on port 8189, the
// network-config announcement on UDP and smart-config datagrams on UDP port 18266, all read off
// the app's own code. It binds to one loopback address (127.0.0.0/8) only, so several can run at
// once. Command line: java devicestub.LedController <127.x.y.z> <name> [dotsPerSection [sections]]
package devicestub;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.io.UncheckedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LedController {

    static final int TCP_PORT = 8189;
    static final int ANNOUNCE_PORT = 8188;
    static final int SMART_CONFIG_PORT = 18266;
    static final int ROWS_PER_RECORD = 300;
    static final int MAX_RECORDS = 12;
    // Rows and names carry no length: the app writes each in one write() and then waits for the
    // answer, so whatever arrives without a pause this long is one piece of data.
    static final int DATA_GAP_MS = 5;

    // State, as the 17-byte status reports it. Values are 0..255 except secNum and sec (0..65535).
    public volatile int on = 1;
    public volatile int mode = 0;
    public volatile int speed = 128;
    public volatile int brightness = 255;
    public volatile int whiteBrightness = 255;
    public volatile int r = 255;
    public volatile int g = 0;
    public volatile int b = 0;
    public volatile int rgbOrder = 0;
    public volatile int icModel = 0;
    /** Dots per section. */
    public volatile int secNum = 60;
    /** Sections. */
    public volatile int sec = 1;
    /** Stored records, 0..12. */
    public volatile int records = 0;
    public volatile String name;
    /** The joined network (null in access-point mode) and the last network-config token. */
    public volatile String ssid;
    public volatile String password;
    public volatile String token;
    /** The device's own password (0x16); null until one is set. */
    public volatile String devicePassword;
    /** When false, smart-config datagrams are ignored (no answer, nothing kept). */
    public volatile boolean answersSmartConfig = true;

    /** Every 6-byte frame received (start and end flag checked), in order. */
    public final List<byte[]> frames = Collections.synchronizedList(new ArrayList<byte[]>());
    /** Rows of RGB bytes received after 0x24 (preview) and after 0x4C (record). */
    public volatile int previewRows;
    public volatile int recordRows;
    /** The last row of RGB bytes received, and the stored record last asked to play (-1: none). */
    public volatile byte[] lastRow;
    public volatile int playing = -1;

    private final InetAddress address;
    private final ServerSocket server;
    private final DatagramSocket smartConfigSocket;
    private final Set<Socket> connections = Collections.synchronizedSet(new HashSet<Socket>());
    private Thread acceptThread;
    private Thread smartConfigThread;
    private volatile Thread announcer;
    private volatile boolean closed;

    private LedController(InetAddress address, String name) throws IOException {
        this.address = address;
        this.name = name;
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(address, TCP_PORT));
        smartConfigSocket = new DatagramSocket(null);
        smartConfigSocket.setReuseAddress(true);
        try {
            smartConfigSocket.bind(new InetSocketAddress(address, SMART_CONFIG_PORT));
        } catch (IOException e) {
            server.close();
            throw e;
        }
    }

    /**
     * Starts a device on a loopback address (TCP 8189 and UDP 18266 on that address only).
     */
    public static LedController start(String address, String name) {
        InetAddress inet = loopback(address);
        LedController device;
        try {
            device = new LedController(inet, name);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        device.acceptThread = device.daemon("tcp", device::acceptLoop);
        device.smartConfigThread = device.daemon("smartconfig", device::smartConfigLoop);
        return device;
    }

    public static void main(String[] args) throws InterruptedException {
        if (args.length < 2) {
            System.err.println("usage: LedController <127.x.y.z> <name> [dotsPerSection [sections]]");
            System.exit(2);
        }
        LedController device = start(args[0], args[1]);
        if (args.length > 2) {
            device.secNum = Integer.parseInt(args[2]);
        }
        if (args.length > 3) {
            device.sec = Integer.parseInt(args[3]);
        }
        System.out.println("LedController \"" + device.name + "\" listening on " + args[0] + ":" + TCP_PORT);
        Thread.currentThread().join();
    }

    // Only a dotted IPv4 literal in 127.0.0.0/8 is taken, so no name is ever resolved.
    private static InetAddress loopback(String address) {
        if (address == null || !address.matches("\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}")) {
            throw new IllegalArgumentException("not an IPv4 address: " + address);
        }
        byte[] ip = new byte[4];
        String[] parts = address.split("\\.");
        for (int i = 0; i < 4; i++) {
            int part = Integer.parseInt(parts[i]);
            if (part > 255) {
                throw new IllegalArgumentException("not an IPv4 address: " + address);
            }
            ip[i] = (byte) part;
        }
        if (ip[0] != 127) {
            throw new IllegalArgumentException("not a loopback address: " + address);
        }
        try {
            return InetAddress.getByAddress(ip);
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Closes everything; when it returns, the address's ports are free again.
     */
    public void close() {
        closed = true;
        stopAnnouncing();
        closeQuietly(server);
        smartConfigSocket.close();
        synchronized (connections) {
            for (Socket socket : connections) {
                closeQuietly(socket);
            }
            connections.clear();
        }
        // A socket closed while a thread waits in it is released only when that thread leaves.
        try {
            acceptThread.join(2000);
            smartConfigThread.join(2000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The command bytes (0..255) of the frames received so far, in order. */
    public List<Integer> commands() {
        List<Integer> cmds = new ArrayList<>();
        synchronized (frames) {
            for (byte[] frame : frames) {
                cmds.add(frame[4] & 0xFF);
            }
        }
        return cmds;
    }

    private Thread daemon(String what, Runnable body) {
        Thread thread = new Thread(body, "LedController " + address.getHostAddress() + " " + what);
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    private void acceptLoop() {
        while (!closed) {
            try {
                Socket socket = server.accept();
                socket.setTcpNoDelay(true);
                connections.add(socket);
                if (closed) {
                    closeQuietly(socket);
                    return;
                }
                daemon("connection", () -> serve(socket));
            } catch (IOException e) {
                if (closed) {
                    return;
                }
            }
        }
    }

    private void serve(Socket socket) {
        try {
            PushbackInputStream in = new PushbackInputStream(socket.getInputStream(), 1024);
            OutputStream out = socket.getOutputStream();
            byte[] frame;
            while ((frame = readFrame(in)) != null) {
                if (frame[5] == (byte) 0x83) {
                    frames.add(frame);
                    handle(frame, socket, in, out);
                }
            }
        } catch (IOException e) {
            // the app closed or reset the connection
        } finally {
            connections.remove(socket);
            closeQuietly(socket);
        }
    }

    // Skips to the start flag, then takes six bytes; null at the end of the stream.
    private static byte[] readFrame(InputStream in) throws IOException {
        int first;
        do {
            first = in.read();
            if (first < 0) {
                return null;
            }
        } while (first != 0x38);
        byte[] frame = new byte[6];
        frame[0] = 0x38;
        new DataInputStream(in).readFully(frame, 1, 5);
        return frame;
    }

    private void handle(byte[] frame, Socket socket, PushbackInputStream in, OutputStream out) throws IOException {
        int a = frame[1] & 0xFF;
        int bb = frame[2] & 0xFF;
        int c = frame[3] & 0xFF;
        byte key = checksum(frame[1], frame[2], frame[3]);
        switch (frame[4] & 0xFF) {
            case 0xD5: // check device
                reply(out, frame[0], frame[1], frame[2], frame[3], frame[4], key);
                break;
            case 0x2F: // ready?
                reply(out, (byte) 0x31);
                break;
            case 0x77: { // name
                byte[] nameBytes = name == null ? new byte[0] : name.getBytes(StandardCharsets.UTF_8);
                byte[] answer = new byte[1 + nameBytes.length];
                answer[0] = key;
                System.arraycopy(nameBytes, 0, answer, 1, nameBytes.length);
                reply(out, answer);
                break;
            }
            case 0x10: // sync
                reply(out, status());
                break;
            case 0xAA: // toggle
                synchronized (this) {
                    on = on == 0 ? 1 : 0;
                }
                reply(out, status());
                break;
            case 0x03:
                speed = a;
                break;
            case 0x2A:
                brightness = a;
                break;
            case 0x08:
                whiteBrightness = a;
                break;
            case 0x1C:
                icModel = a;
                break;
            case 0x3C:
                rgbOrder = a;
                break;
            case 0x2C:
                mode = a;
                break;
            case 0x22:
                synchronized (this) {
                    r = a;
                    g = bb;
                    b = c;
                }
                break;
            case 0x2D:
                secNum = a | bb << 8;
                break;
            case 0x2E:
                sec = a | bb << 8;
                break;
            case 0x06: // auto: the app caches 0xFC as the auto mode
                mode = 0xFC;
                break;
            case 0x25: // page change
                break;
            case 0x02: // play stored record a (0 is the first)
                playing = a;
                break;
            case 0x88: // back to access-point mode
                stopAnnouncing();
                synchronized (this) {
                    ssid = null;
                    password = null;
                    token = null;
                }
                break;
            case 0x14: { // rename: the next data is "name:"
                reply(out, (byte) 0x31);
                byte[] data = readData(socket, in);
                if (data != null) {
                    name = new String(withoutColon(data), StandardCharsets.UTF_8);
                }
                break;
            }
            case 0x16: { // password: the next data is the password, read like a name
                reply(out, (byte) 0x31);
                byte[] data = readData(socket, in);
                if (data != null) {
                    devicePassword = new String(withoutColon(data), StandardCharsets.UTF_8);
                }
                break;
            }
            case 0x07: { // delete stored record a (0 is the first)
                boolean deleted;
                synchronized (this) {
                    deleted = a < records;
                    if (deleted) {
                        records--;
                    }
                }
                reply(out, (byte) (deleted ? 0x31 : 0x30));
                break;
            }
            case 0x24: // preview rows until a frame or the end
                reply(out, (byte) 0x31);
                receiveRows(socket, in, out, false);
                break;
            case 0x4C: // record: 300 rows make one record; a full device refuses with 0x30
                if (records >= MAX_RECORDS) {
                    reply(out, (byte) 0x30);
                    break;
                }
                reply(out, (byte) 0x31);
                receiveRows(socket, in, out, true);
                break;
            case 0x20: // number of records
                reply(out, (byte) records);
                break;
            case 0x26: { // network config: key1, ssid ^ key1, key2, password ^ key2, token
                byte[] payload = new byte[a + bb + c + 2];
                new DataInputStream(in).readFully(payload);
                byte key1 = payload[0];
                byte[] ssidBytes = Arrays.copyOfRange(payload, 1, 1 + a);
                byte key2 = payload[1 + a];
                byte[] pwdBytes = Arrays.copyOfRange(payload, 2 + a, 2 + a + bb);
                for (int i = 0; i < ssidBytes.length; i++) {
                    ssidBytes[i] ^= key1;
                }
                for (int i = 0; i < pwdBytes.length; i++) {
                    pwdBytes[i] ^= key2;
                }
                byte[] tokenBytes = Arrays.copyOfRange(payload, 2 + a + bb, payload.length);
                synchronized (this) {
                    ssid = new String(ssidBytes, StandardCharsets.UTF_8);
                    password = new String(pwdBytes, StandardCharsets.UTF_8);
                    token = new String(tokenBytes, StandardCharsets.UTF_8);
                }
                announce(tokenBytes);
                break;
            }
            case 0x27: // config OK
                stopAnnouncing();
                break;
            default:
                break;
        }
    }

    private byte[] status() {
        synchronized (this) {
            return new byte[]{0x38, (byte) on, (byte) mode, (byte) speed, (byte) brightness, (byte) rgbOrder,
                    (byte) (secNum >> 8), (byte) secNum, (byte) (sec >> 8), (byte) sec,
                    (byte) r, (byte) g, (byte) b, (byte) icModel, (byte) records, (byte) whiteBrightness,
                    (byte) 0x83};
        }
    }

    // Same formula as PacketUtils.checksum.
    static byte checksum(byte d0, byte d1, byte d2) {
        return (byte) ((d0 & 0x53 | (d1 << 2 & 0xfd)) | (d2 >> 5 & 0x07));
    }

    // One write per reply: the app reads each reply with a single read.
    private static void reply(OutputStream out, byte... bytes) throws IOException {
        out.write(bytes);
        out.flush();
    }

    private void receiveRows(Socket socket, PushbackInputStream in, OutputStream out, boolean record) throws IOException {
        int rows = 0;
        while (!record || rows < ROWS_PER_RECORD) {
            byte[] data = readData(socket, in);
            if (data == null) {
                return;
            }
            // A frame ends the rows: it goes back to be read as a frame.
            if (data.length >= 6 && data.length <= 1024 && data[0] == 0x38 && data[5] == (byte) 0x83) {
                in.unread(data);
                return;
            }
            rows++;
            lastRow = data;
            synchronized (this) {
                if (record) {
                    recordRows++;
                } else {
                    previewRows++;
                }
            }
            reply(out, (byte) 0x31);
        }
        synchronized (this) {
            records = Math.min(records + 1, MAX_RECORDS);
        }
    }

    // One piece of unframed data: what one read gives plus whatever follows without a pause.
    private static byte[] readData(Socket socket, InputStream in) throws IOException {
        byte[] buffer = new byte[4096];
        int len = in.read(buffer);
        if (len < 0) {
            return null;
        }
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        data.write(buffer, 0, len);
        socket.setSoTimeout(DATA_GAP_MS);
        try {
            while ((len = in.read(buffer)) > 0) {
                data.write(buffer, 0, len);
            }
        } catch (SocketTimeoutException e) {
            // the pause that ends the data
        } finally {
            socket.setSoTimeout(0);
        }
        return data.toByteArray();
    }

    private static byte[] withoutColon(byte[] data) {
        if (data.length > 0 && data[data.length - 1] == ':') {
            return Arrays.copyOf(data, data.length - 1);
        }
        return data;
    }

    // [0x38, 0x26, ip0..ip3, token length, token] to UDP 8188 on this machine, from the device's
    // own address, every 300 ms for up to 60 s or until 0x27 (or 0x88) comes.
    private void announce(byte[] tokenBytes) {
        stopAnnouncing();
        byte[] ip = address.getAddress();
        byte[] datagram = new byte[7 + tokenBytes.length];
        datagram[0] = 0x38;
        datagram[1] = 0x26;
        System.arraycopy(ip, 0, datagram, 2, 4);
        datagram[6] = (byte) tokenBytes.length;
        System.arraycopy(tokenBytes, 0, datagram, 7, tokenBytes.length);
        announcer = daemon("announce", () -> {
            long deadline = System.currentTimeMillis() + 60000;
            try (DatagramSocket udp = new DatagramSocket(new InetSocketAddress(address, 0))) {
                InetAddress to = InetAddress.getByAddress(new byte[]{127, 0, 0, 1});
                while (!closed && !Thread.currentThread().isInterrupted() && System.currentTimeMillis() < deadline) {
                    udp.send(new DatagramPacket(datagram, datagram.length, to, ANNOUNCE_PORT));
                    Thread.sleep(300);
                }
            } catch (IOException | InterruptedException e) {
                // stopped
            }
        });
    }

    private void stopAnnouncing() {
        Thread thread = announcer;
        if (thread != null) {
            thread.interrupt();
            announcer = null;
        }
    }

    // [0x53, ssidLen, bssidLen, pwdLen] + ssid + bssid + pwd; the answer [0x41, ip0..ip3] goes
    // back to the sender.
    private void smartConfigLoop() {
        byte[] buffer = new byte[1024];
        while (!closed) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                smartConfigSocket.receive(packet);
            } catch (IOException e) {
                if (closed) {
                    return;
                }
                continue;
            }
            int len = packet.getLength();
            if (len < 4 || buffer[0] != 0x53 || !answersSmartConfig) {
                continue;
            }
            int ssidLen = buffer[1] & 0xFF;
            int bssidLen = buffer[2] & 0xFF;
            int pwdLen = buffer[3] & 0xFF;
            if (4 + ssidLen + bssidLen + pwdLen > len) {
                continue;
            }
            synchronized (this) {
                ssid = new String(buffer, 4, ssidLen, StandardCharsets.UTF_8);
                password = new String(buffer, 4 + ssidLen + bssidLen, pwdLen, StandardCharsets.UTF_8);
            }
            byte[] ip = address.getAddress();
            byte[] answer = {0x41, ip[0], ip[1], ip[2], ip[3]};
            try {
                smartConfigSocket.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
            } catch (IOException e) {
                // the sender has gone
            }
        }
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        try {
            closeable.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
