/*
 * Drives an LED device over TCP port 8189 through the socket that TcpConnection shares. Each
 * request first gets the device address from resolveDeviceIp. In net mode 2 that address is the
 * cached STATUS_CUR_DEV_IP; in any other mode it comes from repeating the findDevice handshake on
 * the access-point address. Commands are framed by PacketUtils, and a reply whose first byte is
 * 0x31 is taken as an acknowledgement. After an exception, the request methods close the shared
 * socket and call clearDeviceIp, so a later call looks for the device again. Queued work goes
 * through the WifiService handed to setWifiService.
 */
package com.pelraro.ledshop.device;

import android.content.Context;
import android.widget.Toast;

import com.pelraro.ledshop.R;
import com.pelraro.ledshop.protocol.Constants;
import com.pelraro.ledshop.protocol.Command;
import com.pelraro.ledshop.service.WifiService;
import com.pelraro.ledshop.transfer.SendTask;

import java.io.IOException;
import java.net.SocketTimeoutException;

public class DeviceManager {

    /**
     * Called by sync once the queued CMD_SYNC task reports a result, whatever that result is.
     */
    public interface SyncCallback {
        void onComplete();
    }

    /**
     * Declared volatile so the double-checked locking in getInstance never hands out a partly
     * built object.
     */
    private static volatile DeviceManager instance;

    /**
     * Null until setWifiService is called; while it is null, dispatch and sync drop their tasks
     * without notice.
     */
    private WifiService wifiService;

    private DeviceManager() {
    }

    //check device
    private boolean checkDevice(final Context context, String ip, boolean tip) {
        // With no context or an empty ip the check fails before any socket is touched.
        if (context == null || !CommonUtils.isNotEmpty(ip)) {
            return false;
        }
        Command cmd = Command.CMD_CHECK_DEVICE_IS_COOL;
        byte[] params = PacketUtils.buildFrameWithCmd(null, cmd.getCode());
        DebugLog.print(cmd.getName() + " params: " + PacketUtils.toHexString(params));
        try {
            TcpConnection.getInstance().send(ip, 8189, params);
            byte[] data = TcpConnection.getInstance().receive(ip, 8189);
            DebugLog.print(cmd.getName() + " receive:  " + PacketUtils.toHexString(data));
            // receive returns an empty array rather than null, and then data[0] throws into the
            // catch below, which also yields false. Unlike the request methods, a failure here
            // leaves the cached address alone.
            if (null == data || 0x31 != data[0]) {
                throw new IOException("check device wrong!");
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.print("=== " + e.getMessage());
            TcpConnection.getInstance().closeSocket();
            if (tip) {
                if (e instanceof SocketTimeoutException) {
                    // Only a read timeout shows a toast; other failures just return false. The
                    // toast is posted through MainThread because Toast must be shown on the UI
                    // thread.
                    MainThread.runOnMainThread(() -> Toast.makeText(context, "正忙...", Toast.LENGTH_SHORT).show());
                }
            }
        }
        return false;
    }

    private void clearDeviceIp(Context context) {
        // In net mode 2 the cached address is the only source resolveDeviceIp uses, so it is kept.
        // In every other mode findDevice rediscovers it and saves it again.
        int currentNetMode = (int) StatusCache.getInstance().getStatus(context, "STATUS_CUR_NET_MODE");
        if (2 != currentNetMode) {
            StatusCache.getInstance().removeStatus(context, "STATUS_CUR_DEV_IP");
        }
    }

    public static DeviceManager getInstance() {
        if (instance == null) {
            synchronized (DeviceManager.class) {
                if (instance == null) {
                    instance = new DeviceManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null when no address can be had or, with checkDevice set, when the device fails the
     * CMD_CHECK_DEVICE_IS_COOL probe. Of the callers shown, only sendCommandNoReply asks for that
     * probe. Outside mode 2, every call costs a full handshake round trip before the actual
     * command.
     */
    private String resolveDeviceIp(Context context, boolean checkDevice, boolean tip) {
        int currentNetMode = (int) StatusCache.getInstance().getStatus(context, "STATUS_CUR_NET_MODE");
        String ip;
        if (2 != currentNetMode) {
            ip = findDevice(context, tip);
            if (checkDevice && !checkDevice(context, ip, tip)) {
                return null;
            }
        } else {
            ip = (String) StatusCache.getInstance().getStatus(context, "STATUS_CUR_DEV_IP");
            if (checkDevice && !checkDevice(context, ip, tip)) {
                return null;
            }
        }
        return ip;
    }

    public String findDevice(Context context, boolean tip) {
        // Without a connected Wi-Fi network this returns null at once, leaving the socket and the
        // cache untouched.
        if (WifiUtils.isWifiConnected(context)) {
            String ip = Constants.apAddress();
            // the device must answer with six bytes, the last one being the key derived from the random bytes
            byte[] random = PacketUtils.randomBytes();
            // Only the first three random bytes go into the frame, while the key is computed by
            // PacketUtils.checksum over the whole array.
            byte key = PacketUtils.checksum(random);
            byte param1 = random[0], param2 = random[1], param3 = random[2];
            Command cmd = Command.CMD_CHECK_DEVICE;
            byte[] params = PacketUtils.buildFrame(param1, param2, param3, cmd.getCode());
            DebugLog.print(cmd.getName() + " params: " + PacketUtils.toHexString(params));
            DebugLog.print(cmd.getName() + " key: " + PacketUtils.toHexString(new byte[]{key}));
            try {
                TcpConnection.getInstance().send(Constants.apAddress(), 8189, params);
                byte[] data = TcpConnection.getInstance().receive(Constants.apAddress(), 8189);
                DebugLog.print(cmd.getName() + " receive:  " + PacketUtils.toHexString(data));
                // A reply of any other length, such as 5 or 7 bytes, fails even if one of its
                // bytes equals the key.
                if (null == data || 6 != data.length || data[5] != key) {
                    throw new Exception("check device wrong!");
                }
                // The address is cached only after a valid reply, so later mode-2 lookups can read
                // it from STATUS_CUR_DEV_IP.
                saveDeviceIp(context, Constants.apAddress());
                return ip;
            } catch (Exception e) {
                e.printStackTrace();
                DebugLog.print("=== " + e.getMessage());
                TcpConnection.getInstance().closeSocket();
                clearDeviceIp(context);
                if (tip) {
                    if (e instanceof SocketTimeoutException) {
                        MainThread.runOnMainThread(() -> Toast.makeText(context, R.string.str_tip_busy, Toast.LENGTH_SHORT).show());
                    }
                }
            }
        }
        return null;
    }

    /**
     * Asks every address in recordStore for its name using one shared random key, and writes each
     * accepted name back at the same index. A null or empty store returns at once without calling
     * clear(). Otherwise clear() runs after the loop, whether or not any name came back.
     */
    public void fetchDeviceNames(Context context, SendTask.RecordStore recordStore) {
        if (null == recordStore || recordStore.size() <= 0) {
            return;
        }
        byte[] bytes = PacketUtils.randomBytes();
        byte key = PacketUtils.checksum(bytes);
        byte[] param = PacketUtils.buildFrame(bytes[0], bytes[1], bytes[2], Command.CMD_GET_DEVICE_NAME.getCode());
        DebugLog.print("CMD_GET_DEVICE_NAME params: " + PacketUtils.toHexString(param));
        DebugLog.print("CMD_GET_DEVICE_NAME checkKey: " + PacketUtils.toHexString(new byte[]{key}));
        // A busy store gets a single 500 ms pause, not a wait until it is free. The loop below
        // also stops as soon as isAvailable turns false.
        if (recordStore.isBusy()) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        for (int i = 0; recordStore.isAvailable() && i < recordStore.size(); i++) {
            String ip = recordStore.getRecord(i);
            DebugLog.print("CMD_GET_DEVICE_NAME ip: " + ip);
            // Empty entries are skipped without any network traffic.
            if (!CommonUtils.isNotEmpty(ip)) {
                continue;
            }
            byte[] data;
            try {
                TcpConnection.getInstance().send(ip, 8189, param);
                data = TcpConnection.getInstance().receive(ip, 8189);
            } catch (Exception e) {
                e.printStackTrace();
                DebugLog.print("=== " + e.getMessage());
                TcpConnection.getInstance().closeSocket();
                // A failed address is skipped, and the remaining addresses are still asked.
                clearDeviceIp(context);
                continue;
            }
            DebugLog.print("CMD_GET_DEVICE_NAME data receive： " + PacketUtils.toHexString(data));
            // The reply must start with the key, and the remaining bytes become the name in the
            // platform default charset. A reply holding only the key byte stores an empty name;
            // any other first byte stores nothing.
            if (null != data && data.length > 0 && data[0] == key) {
                recordStore.saveRecord(i, new String(data, 1, data.length - 1));
            }
            // Closing here makes the next address open a fresh connection.
            TcpConnection.getInstance().closeSocket();
        }
        recordStore.clear();
    }

    /**
     * Only the service reference is released; the shared socket stays as it is.
     */
    public void release() {
        clearWifiService();
    }

    public void setWifiService(WifiService service) {
        this.wifiService = service;
    }

    /**
     * A null task is ignored as well.
     */
    public void dispatch(SendTask task) {
        if (null == wifiService || null == task) {
            return;
        }
        wifiService.submitCommand(task);
    }

    /**
     * Returns the raw reply bytes, which may be empty. It returns null when the command is null,
     * no address resolves, or any step throws. The address is resolved before the null-command
     * check, so outside mode 2 the handshake runs even for a null command.
     */
    public byte[] sendCommand(Context context, Command command, byte[] data, boolean tip) {
        byte[] resp = null;

        String destIp = resolveDeviceIp(context, false, tip);
        if (null == command || !CommonUtils.isNotEmpty(destIp)) {
            return resp;
        }
        byte[] params = PacketUtils.buildFrameWithCmd(data, command.getCode());
        DebugLog.print(command.getName() + " params: " + PacketUtils.toHexString(params));

        try {
            TcpConnection.getInstance().send(destIp, 8189, params);
            resp = TcpConnection.getInstance().receive(destIp, 8189);
            DebugLog.print(command.getName() + " data receive： " + PacketUtils.toHexString(resp));
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.print("=== " + e.getMessage());
            TcpConnection.getInstance().closeSocket();
            clearDeviceIp(context);
        }
        return resp;
    }

    /**
     * Returns true as soon as the frame is written; no reply is read, so true only means the write
     * succeeded. Here resolveDeviceIp also runs the CMD_CHECK_DEVICE_IS_COOL probe first.
     */
    public boolean sendCommandNoReply(Context context, Command command, byte[] data, boolean tip) {
        String destIp = resolveDeviceIp(context, true, tip);
        if (null == command || !CommonUtils.isNotEmpty(destIp)) {
            return false;
        }
        byte[] params = PacketUtils.buildFrameWithCmd(data, command.getCode());
        DebugLog.print(command.getName() + " params: " + PacketUtils.toHexString(params));

        try {
            TcpConnection.getInstance().send(destIp, 8189, params);
            DebugLog.print(command.getName() + " data sent!");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.print("=== " + e.getMessage());
            TcpConnection.getInstance().closeSocket();
            clearDeviceIp(context);
        }
        return false;
    }

    /**
     * Works in two steps. First the command frame goes out with no payload. Only if the reply
     * starts with 0x31 is data written as it is, without framing. Any other reply returns false
     * and leaves the socket open. A true result means data was written, not that the device
     * confirmed it.
     */
    public boolean sendCommandWithAck(Context context, Command command, byte[] data, boolean tip) {
        boolean success = false;
        String destIp = resolveDeviceIp(context, false, tip);
        if (null == command || !CommonUtils.isNotEmpty(destIp)) {
            return success;
        }
        byte[] params = PacketUtils.buildFrameWithCmd(null, command.getCode());
        DebugLog.print(command.getName() + " params: " + PacketUtils.toHexString(params));

        try {
            TcpConnection.getInstance().send(destIp, 8189, params);
            byte[] resp = TcpConnection.getInstance().receive(destIp, 8189);
            DebugLog.print(command.getName() + " confirm receive:  " + PacketUtils.toHexString(resp));
            if (null != resp && resp.length > 0 && 0x31 == resp[0]) {
                DebugLog.print(command.getName() + " set data:  " + PacketUtils.toHexString(data));
                DebugLog.print(command.getName() + " set data:  " + new String(data));
                TcpConnection.getInstance().send(destIp, 8189, data);
                success = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.print("=== " + e.getMessage());
            TcpConnection.getInstance().closeSocket();
            clearDeviceIp(context);
        }

        return success;
    }

    /**
     * Streams preview rows until pixelSender stops running or a row fails. After the
     * CMD_CUSTOM_PREVIEW ack, it repeats passes over rows 0 to 299, and each row is sent and
     * acknowledged on its own. Any exception ends the preview, closes the socket and clears the
     * cached address. If even the retried ack is not 0x31, the method returns without sending rows
     * and without closing the socket.
     */
    public void runPreview(Context context, SendTask.PixelSender pixelSender) {
        String destIp = resolveDeviceIp(context, false, true);

        if (!CommonUtils.isNotEmpty(destIp)) {
            return;
        }

        byte[] params = PacketUtils.buildFrameWithCmd(null, Command.CMD_CUSTOM_PREVIEW.getCode());

        try {
            TcpConnection.getInstance().send(destIp, 8189, params);
            byte[] resp = TcpConnection.getInstance().receive(destIp, 8189);
            if (null == resp || resp.length == 0) {
                throw new IOException("received data is null");
            }
            DebugLog.printTagged("preview_data", "receive: " + PacketUtils.toHexString(resp));
            // A wrong first reply gets exactly one retry on a new connection. If the retry reply
            // is empty, resp[0] throws into the catch.
            if (0x31 != resp[0]) {
                DebugLog.printTagged("record_data", "reconnect!!");
                TcpConnection.getInstance().closeSocket();
                TcpConnection.getInstance().send(destIp, 8189, params);
                resp = TcpConnection.getInstance().receive(destIp, 8189);
            }

            if (0x31 == resp[0]) {
                Thread.sleep(50);
                int secNum = (int) StatusCache.getInstance().getStatus(context, "STATUS_DEV_SEC_NUM");
                int maxRow = 300;
                // Example: secNum 4 gives maxMultiple 300 / 4 = 75, so rows 0, 75, 150 and 225 are
                // sent in each pass; with secNum 1, all 300 rows are sent.
                int maxMultiple = maxRow / secNum;
                // Fast rows do not reset this count, and it returns to 0 after onFinish. Example:
                // rows taking 250, 50, 300 and 210 ms give counts of 1, 1, 2 and 3, so onFinish
                // fires on the fourth row.
                int consecutiveLag = 0;
                // Calling onFinish does not by itself leave these loops; they end only when
                // isRunning reports false or a row throws.
                while (pixelSender != null && pixelSender.isRunning()) {
                    for (int i = 0; pixelSender.isRunning() && i < maxRow; i++) {
                        // with several sections only every maxMultiple-th row is sent
                        if (secNum <= 1 || i % maxMultiple == 0) {
                            DebugLog.printTagged("preview_data", "========== row: " + (i + 1) + " start  ===================");
                            long start = System.currentTimeMillis();
                            byte[] params2 = pixelSender.getFrame(i);
                            DebugLog.printTagged("preview_data", "preview params: " + PacketUtils.toHexString(params2));
                            TcpConnection.getInstance().send(destIp, 8189, params2);
                            byte[] resp1 = TcpConnection.getInstance().receive(destIp, 8189);
                            DebugLog.printTagged("preview_data", "preview receive:  " + PacketUtils.toHexString(resp));
                            if (null == resp1 || resp1.length == 0) {
                                throw new IOException("received data is null");
                            }
                            if (0x31 != resp1[0]) {
                                throw new IOException("received data is wrong!");
                            }
                            long end = System.currentTimeMillis();
                            long dur = (end - start);
                            DebugLog.printTagged("preview_data", "========== row: " + (i + 1) + " end ======" + dur + "========");
                            // three slow rows (over 200 ms) end the preview
                            if (consecutiveLag < 3 && dur > 200) {
                                if (++consecutiveLag == 3) {
                                    pixelSender.onFinish();
                                    consecutiveLag = 0;
                                }
                            }
                        }
                    }
                    DebugLog.printTagged("preview_data", "========== continue: " + pixelSender.isRunning() + " ===================");
                    DebugLog.printTagged("preview_data", "========== data transfer completed! ===================");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            TcpConnection.getInstance().closeSocket();
            clearDeviceIp(context);
        }
    }

    /**
     * Sends up to 300 record rows, then reports the record number through onRecordResult. onRecordResult(-1)
     * reports failure: no IP, or an exception at any step.
     */
    public void transferRecord(Context context, SendTask.FrameSender frameSender) {
        String destIp = resolveDeviceIp(context, false, true);

        if (!CommonUtils.isNotEmpty(destIp)) {
            frameSender.onRecordResult(-1);
            return;
        }

        byte[] params = PacketUtils.buildFrameWithCmd(null, Command.CMD_CUSTOM_RECODE.getCode());
        DebugLog.printTagged("record_data", "params: " + PacketUtils.toHexString(params));

        try {
            TcpConnection.getInstance().send(destIp, 8189, params);
            byte[] resp = TcpConnection.getInstance().receive(destIp, 8189);
            if (null == resp || resp.length == 0) {
                throw new IOException("received data is null");
            }
            DebugLog.printTagged("record_data", "receive: " + PacketUtils.toHexString(resp));
            if (0x31 != resp[0]) {
                DebugLog.printTagged("record_data", "reconnect!!");
                TcpConnection.getInstance().closeSocket();
                TcpConnection.getInstance().send(destIp, 8189, params);
                resp = TcpConnection.getInstance().receive(destIp, 8189);
            }

            DebugLog.printTagged("record_data", "second receive: " + PacketUtils.toHexString(resp));
            // Rows are sent only after a 0x31 ack, with the same single reconnect retry as
            // runPreview; any other reply to the retry fails the record.
            if (0x31 == resp[0]) {
                Thread.sleep(50);
                DebugLog.printTagged("record_data", "========== start data transmitting... ===================");
                // Rows 0 to 299 are sent in order while frameSender runs, and each needs its own
                // 0x31 ack. If frameSender stops early, the record number is still requested for
                // the rows already sent.
                for (int i = 0; frameSender.isRunning() && i < 300; i++) {
                    long start = System.currentTimeMillis();
                    byte[] params2 = frameSender.getFrame(i);
                    TcpConnection.getInstance().send(destIp, 8189, params2);
                    byte[] resp2 = TcpConnection.getInstance().receive(destIp, 8189);
                    DebugLog.printTagged("record_data", "receive:  " + PacketUtils.toHexString(resp));
                    if (null == resp2 || resp2.length == 0) {
                        throw new IOException("received data is null");
                    }
                    if (0x31 != resp2[0]) {
                        throw new IOException("received data is wrong!");
                    }
                    long end = System.currentTimeMillis();
                    DebugLog.printTagged("record_data", "========== row: " + (i + 1) + " sent ======" + (end - start) + "========");
                }
                DebugLog.printTagged("record_data", "========== data transfer completed! ===================");
                Thread.sleep(100);
                byte[] countParams = PacketUtils.buildFrameWithCmd(null, Command.CMD_GET_RECORD_NUM.getCode());
                DebugLog.printTagged("record_data", "get record number params: " + PacketUtils.toHexString(countParams));
                TcpConnection.getInstance().send(destIp, 8189, countParams);
                byte[] countData = TcpConnection.getInstance().receive(destIp, 8189);
                // The count is the first reply byte read as a signed value. An empty reply gives
                // -1, the same as a failure, and so does a reply byte of 0xFF; 0x80 would report
                // -128.
                byte number = (null != countData && countData.length > 0) ? countData[0] : (byte) -1;
                DebugLog.printTagged("record_data", "========== record number: " + number + " ==========");
                frameSender.onRecordResult(number);
            } else {
                throw new IOException("received data is wrong!");
            }
        } catch (Exception e) {
            e.printStackTrace();
            TcpConnection.getInstance().closeSocket();
            clearDeviceIp(context);
            frameSender.onRecordResult(-1);
        }
    }

    public boolean isServiceBound() {
        return wifiService != null;
    }

    /**
     * findDevice stores the access-point address here after a valid handshake. In net mode 2, this
     * value is what every request uses.
     */
    public void saveDeviceIp(Context context, String deviceIp) {
        StatusCache.getInstance().putStatus(context, "STATUS_CUR_DEV_IP", deviceIp);
    }

    /**
     * Without a WifiService, dispatch drops the task and onComplete is never called.
     */
    public void sync(SyncCallback callback) {
        SendTask task = new SendTask(Command.CMD_SYNC, null, result -> {
            if (callback != null) {
                callback.onComplete();
            }
        });
        dispatch(task);
    }

    public void clearWifiService() {
        wifiService = null;
    }

}
