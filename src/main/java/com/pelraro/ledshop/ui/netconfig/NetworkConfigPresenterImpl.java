/*
 * Runs one of two Wi-Fi configuration flows and reports the outcome to a NetworkConfigView. Mode 1
 * binds a UDP socket on port 8188 and waits on an RxJava io thread for a packet that matches a
 * cached token, then acknowledges it over TCP port 8189. Any other mode reads the SSID, BSSID and
 * password from StatusCache and passes them to an AsyncTask. The cancelled flag and the socket are
 * shared between the main thread and the receive loop, and stop shuts down both paths.
 */
package com.pelraro.ledshop.ui.netconfig;

import android.content.Context;
import android.os.AsyncTask;

import com.pelraro.ledshop.device.DebugLog;
import com.pelraro.ledshop.device.PacketUtils;
import com.pelraro.ledshop.device.StatusCache;
import com.pelraro.ledshop.device.TcpConnection;
import com.pelraro.ledshop.protocol.Command;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.disposables.Disposable;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.List;

public class NetworkConfigPresenterImpl implements NetworkConfigPresenter {

    /**
     * Set only by closeSocket and never reset to false. Once it is true, the receive loop emits
     * failed at its next check.
     */
    private boolean cancelled = false;
    private Context context;
    private NetworkConfigView view;
    private DatagramSocket socket;
    private Disposable disposable;
    private UdpSendTask udpTask;

    /**
     * Registering with the view through accept means that building the presenter is enough to
     * connect both sides.
     */
    NetworkConfigPresenterImpl(Context context, NetworkConfigView view) {
        this.context = context;
        this.view = view;
        this.view.accept(this);
    }

    /**
     * Clears the reused buffer before each receive, so bytes left by a longer earlier packet are
     * not parsed as part of a shorter one.
     */
    private void zeroBuffer(byte[] data) {
        if (null != data && data.length > 0) {
            for (int i = 0; i < data.length; i++) {
                data[i] = 0;
            }
        }
    }

    /**
     * Runs on the io thread and blocks in socket.receive until a matching packet arrives. Closing
     * the socket from another thread makes receive throw, and that error reaches onConfigError
     * instead of the cancelled branch.
     */
    private void receiveLoop(DatagramPacket packet, String token, ObservableEmitter<String> emitter) throws IOException, InterruptedException {
        while (true) {
            if (cancelled) {
                emitter.onNext("failed");
                break;
            } else {
                zeroBuffer(packet.getData());
                socket.receive(packet);
                String deviceAddress = packet.getAddress().getHostAddress();
                byte[] recBytes = packet.getData();
                DebugLog.printTagged("ap", "udp rec bytes: " + PacketUtils.toHexString(recBytes));
                // Frames whose first byte is not the start flag are skipped, and the loop waits
                // for the next packet.
                if (recBytes.length <= 8 || recBytes[0] != Command.START_FLAG.getCode()) {
                    continue;
                }
                // bytes 2..5 hold the sender's IPv4 address, byte 6 the text length, the text follows
                int ipFirstBit = recBytes[2] & 255;
                int ipSecondBit = recBytes[3] & 255;
                int ipThirdBit = recBytes[4] & 255;
                int ipFourthBit = recBytes[5] & 255;
                String ipStr = ipFirstBit + "." + ipSecondBit + "." + ipThirdBit + "." + ipFourthBit;
                int dataLength = recBytes[6];
                // Text is accepted only when the address inside the payload equals the datagram's
                // real source address. A length byte of 0x80 or more reads as negative and is
                // skipped.
                if (ipStr.equals(deviceAddress) && dataLength > 0) {
                    byte[] textByte = new byte[dataLength];
                    System.arraycopy(recBytes, 7, textByte, 0, dataLength);
                    String receivedText = new String(textByte, StandardCharsets.UTF_8).trim();
                    DebugLog.printTagged("ap", "udp rec text: " + receivedText);
                    if (token.equals(receivedText)) {
                        byte[] frameData = PacketUtils
                                .buildFrame((byte) 0x01, (byte) 0x02, (byte) 0x03,
                                            Command.CMD_AP_NETWORK_CONFIG_OK
                                                    .getCode());
                        TcpConnection.getInstance()
                                     .send(deviceAddress, 8189, frameData);
                        // success is emitted before closeSocket sets cancelled, so the result is
                        // delivered even though the loop then stops. The 200 ms pause separates
                        // the TCP send from the closing of that shared connection.
                        emitter.onNext("success");
                        closeSocket();
                        Thread.sleep(200);
                        TcpConnection.getInstance().closeSocket();
                        break;
                    }
                }
            }
        }
        // Both loop exits complete normally. The failed value therefore goes to onConfigResult,
        // not to onError.
        emitter.onComplete();
    }

    /**
     * Only success changes the view. failed is ignored, which leaves the progress state on screen.
     */
    private void onConfigResult(String txt) {
        if ("success".equals(txt)) {
            view.showSuccess();
        }
    }

    private void onConfigError(Throwable throwable) {
        throwable.printStackTrace();
        view.showFailure();
    }

    private void startUdpListen() {
        // Progress is shown first, so the failure paths below replace it straight away.
        view.showProgress();
        Object storedToken = StatusCache.getInstance().getStatus(context, "NETWORK_CONFIG_TOKEN");
        if (null != storedToken) {
            String token = (String) storedToken;
            int bufferSize = 1024;
            byte[] buffer = new byte[bufferSize];
            try {
                // An open socket is reused. Because the socket is created unbound, setReuseAddress
                // can be applied before bind, which lets port 8188 be bound again.
                if (null == socket) {
                    socket = new DatagramSocket(null);
                    socket.setReuseAddress(true);
                    socket.bind(new InetSocketAddress(8188));
                }
                DatagramPacket packet = new DatagramPacket(buffer, bufferSize);
                // Observing on the main thread makes the view methods run on the UI thread.
                disposable = Observable
                        .create((ObservableEmitter<String> emitter) -> receiveLoop(
                                packet, token, emitter))
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe((txt) -> onConfigResult(txt),
                           (throwable) -> onConfigError(
                                   throwable));
                // Returning here skips the showFailure below. Only a missing token or a
                // SocketException from creating or binding the socket reaches that line.
                return;
            } catch (SocketException e) {
                e.printStackTrace();
            }
        }
        view.showFailure();
    }

    private void startSending() {
        Object ssidObj = StatusCache.getInstance().getStatus(context, "NETWORK_CONFIG_SSID");
        Object bssidObj = StatusCache.getInstance().getStatus(context, "NETWORK_CONFIG_BSSID");
        Object passwordObj = StatusCache.getInstance().getStatus(context, "NETWORK_CONFIG_PASSWORD");
        // SSID and BSSID are required, while a missing password becomes an empty string.
        if (null != ssidObj && null != bssidObj) {
            String password = "";
            if (null != passwordObj) {
                password = (String) passwordObj;
            }
            byte[] ssidBytes = c.b.a.a.i.a_2.h((String) ssidObj);
            byte[] pwdBytes = c.b.a.a.i.a_2.h(password);
            byte[] bssidBytes = c.b.a.a.i.d_2.d((String) bssidObj);
            byte[] isTsBytes = new byte[]{0x01};
            byte[] is5GBytes = new byte[]{0x01};
            udpTask = new UdpSendTask(this);
            // The arrays go in the order that doInBackground indexes them: SSID 0, BSSID 1,
            // password 2, then two one-byte flags at 3 and 4.
            udpTask.execute(ssidBytes, bssidBytes, pwdBytes, isTsBytes, is5GBytes);
        } else {
            view.showFailure();
        }
    }

    private void cancelTask() {
        // Acts only when a task exists and has not already been cancelled.
        if (null != udpTask && !udpTask.isCancelled()) {
            udpTask.cancelAndInterruptWorker();
        }
    }

    private void closeSocket() {
        // cancelled is set even when the socket is already null or closed.
        cancelled = true;
        if (null != socket && !socket.isClosed()) {
            socket.close();
            socket = null;
        }
    }

    @Override
    public void stop() {
        closeSocket();
        cancelTask();
    }

    @Override
    public void start(int mode) {
        if (1 == mode) {
            startUdpListen();
        } else {
            startSending();
        }
    }

    /**
     * Holds the presenter through a WeakReference, so the task does not keep a discarded presenter
     * alive. Each callback does nothing if the presenter has been collected.
     */
    private static class UdpSendTask extends AsyncTask<byte[], Void, List<c.b.a.a.d_2>> {

        /**
         * Guards cancellation and worker creation together. cancelAndInterruptWorker therefore
         * either finds the worker or prevents one from being made.
         */
        private final Object lock = new Object();
        private WeakReference<NetworkConfigPresenterImpl> presenterWeakRef;
        private c.b.a.a.e worker;

        UdpSendTask(NetworkConfigPresenterImpl presenter) {
            presenterWeakRef = new WeakReference<>(presenter);
        }

        void cancelAndInterruptWorker() {
            synchronized (lock) {
                // Cancelled before the worker exists, doInBackground creates none.
                cancel(false);
                if (null != worker) {
                    worker.a();
                }
            }
        }

        @Override
        protected List<c.b.a.a.d_2> doInBackground(byte[]... bytes) {
            int ssidIndex = 0;
            int pwdIndex = 2;
            int is5GIndex = 4;
            int asyncTaskTag = 1;
            int is5GUnique = 1;
            NetworkConfigPresenterImpl presenter = presenterWeakRef.get();
            if (null != presenter) {
                synchronized (lock) {
                    if (isCancelled()) {
                        return null;
                    }
                    byte[] ssidByte = bytes[ssidIndex];
                    byte[] bssidByte = bytes[1];
                    byte[] pwdByte = bytes[pwdIndex];
                    byte[] is5GByte = bytes[is5GIndex];
                    worker = new c.b.a.a.b_2(ssidByte, bssidByte, pwdByte, presenter.context);
                    worker.c(is5GByte[0] == is5GUnique);
                }
                // This call runs outside the lock, so cancelAndInterruptWorker is not blocked
                // while it runs.
                return worker.b(asyncTaskTag);
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<c.b.a.a.d_2> results) {
            NetworkConfigPresenterImpl presenter = presenterWeakRef.get();
            if (null != presenter) {
                // Only the first entry of the list decides the outcome. AsyncTask calls
                // onCancelled instead of this method once the task has been cancelled.
                c.b.a.a.d_2 result = results.get(0);
                if (result.a() || !result.c()) {
                    presenter.view.showFailure();
                } else {
                    presenter.view.showSuccess();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            NetworkConfigPresenterImpl presenter = presenterWeakRef.get();
            if (null != presenter) {
                // Runs on the main thread before doInBackground, so progress appears as soon as
                // the task starts.
                presenter.view.showProgress();
            }
        }
    }
}
