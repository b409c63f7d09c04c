/*
 * Checks that the phone is on an SP108E_ access point. Then, on an io thread, it verifies the
 * device with a random-key TCP handshake and sends it the SSID and password that
 * WifiPasswordFragment stored in StatusCache. The outcome string "success" or "failed" reaches
 * onConnectResult on the main thread, and exceptions show the connect-device tip.
 */
package com.pelraro.ledshop.netconfig.connect;

import android.annotation.SuppressLint;
import android.content.Context;

import com.pelraro.ledshop.protocol.Command;
import com.pelraro.ledshop.protocol.Constants;
import com.pelraro.ledshop.device.CommonUtils;
import com.pelraro.ledshop.device.MainThread;
import com.pelraro.ledshop.device.PacketUtils;
import com.pelraro.ledshop.device.DebugLog;
import com.pelraro.ledshop.device.StatusCache;
import com.pelraro.ledshop.device.TcpConnection;
import com.pelraro.ledshop.device.WifiHelper;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.IOException;

public class DeviceConnectPresenter implements ConnectPresenter {
    private ConnectView view;
    private Context context;
    private final WifiHelper wifiHelper;

    public DeviceConnectPresenter(Context context, ConnectView view) {
        this.view = view;
        this.context = context;
        wifiHelper = new WifiHelper(context);
        // Registers with the view here, so building this object is what gives ConnectFragment its
        // presenter.
        view.accept(this);
    }


    // 校验SP108E设备后发送WiFi配置信息
    private void sendWifiConfig(ObservableEmitter<String> emitter) throws IOException, InterruptedException {
        TcpConnection.getInstance().closeSocket();
        byte[] randomKey = PacketUtils.randomBytes();
        byte checksum = PacketUtils.checksum(randomKey);
        // Only the first three key bytes go into the frame, so randomBytes must yield at least
        // three. The device passes only if its reply is exactly six bytes and the last byte equals
        // the checksum computed from the same key.
        byte[] frameCode = PacketUtils.buildFrame(randomKey[0], randomKey[1], randomKey[2], Command.CMD_CHECK_DEVICE.getCode());
        DebugLog.printTagged("ap", "key: " + PacketUtils.toHexString(new byte[]{checksum})
                + " params: " + PacketUtils.toHexString(frameCode));
        TcpConnection.getInstance().send(Constants.apAddress(), 8189, frameCode);
        byte[] data = TcpConnection.getInstance().receive(Constants.apAddress(), 8189);
        DebugLog.printTagged("ap", Command.CMD_CHECK_DEVICE.getName() + " receive:  " + PacketUtils.toHexString(data));
        String status;
        if (data != null && data.length == 6 && data[5] == checksum) {
            Object ssid = StatusCache.getInstance().getStatus(context, "NETWORK_CONFIG_SSID");
            Object password = StatusCache.getInstance().getStatus(context, "NETWORK_CONFIG_PASSWORD");
            // Without a chosen network, the view is told on the main thread and the method returns
            // without emitting, so onConnectResult is not called.
            if (ssid == null) {
                MainThread.runOnMainThread(view::showSelectNetworkTip);
                return;
            }
            if (password == null) {
                password = "";
            }
            // The fresh token is kept in StatusCache under its own key and is also sent inside the
            // config packet.
            String token = PacketUtils.generateUuid();
            StatusCache.getInstance().putStatus(context, "NETWORK_CONFIG_TOKEN", token);
            byte[] configPacket = PacketUtils.buildApConfigPacket((String) ssid, (String) password, token);
            DebugLog.printTagged("ap", "tcp info params length: " + configPacket.length);
            TcpConnection.getInstance().send(Constants.apAddress(), 8189, configPacket);
            Thread.sleep(200);
            TcpConnection.getInstance().closeSocket();
            status = "success";
        } else {
            status = "failed";
        }
        emitter.onNext(status);
        emitter.onComplete();
    }


    private void onConnectResult(String result) {
        // Any string other than these two is ignored.
        if ("success".equals(result)) {
            view.goToApGuide();
        } else if ("failed".equals(result)) {
            view.showConnectDeviceTip();
        }
    }


    @SuppressLint("CheckResult")
    @Override
    public void start() {
        if (!wifiHelper.isWifiEnabled()) {
            view.showOpenWifiTip();
            return;
        }
        wifiHelper.refreshConnectionInfo();
        String ssid = wifiHelper.getSsid();
        // Quotes are stripped before the prefix test, so both SP108E_01 and "SP108E_01" pass,
        // while an empty or missing SSID fails.
        if (!CommonUtils.isNotEmpty(ssid) || !ssid.replace("\"", "").startsWith("SP108E_")) {
            view.showConnectDeviceTip();
            return;
        }
        // sendWifiConfig runs on the io scheduler and its result arrives on the main thread, where
        // the view calls are made; the returned subscription is not kept.
        Observable.create(this::sendWifiConfig)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onConnectResult, throwable -> {
                    throwable.printStackTrace();
                    view.showConnectDeviceTip();
                });
    }
}
