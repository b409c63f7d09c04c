/*
 * Decides how to find devices on the current Wi-Fi network and reports them through ScanCallback.
 * scanWifi either replays cached devices or sends a device check. The answer to that check leads
 * either to a single directly connected device or to a LAN scan. Without a Wi-Fi connection it
 * reports null. The status key STATUS_CUR_NET_MODE records the path taken: 1 for the direct device
 * and 2 for LAN scanning. Loading and host-list view updates are posted to the main thread through
 * MainThread.
 */
package com.pelraro.ledshop.scan.presenter;

import android.content.Context;

import com.pelraro.ledshop.data.model.DeviceInfo;
import com.pelraro.ledshop.protocol.Constants;
import com.pelraro.ledshop.device.CommonUtils;
import com.pelraro.ledshop.device.DebugLog;
import com.pelraro.ledshop.device.DeviceManager;
import com.pelraro.ledshop.device.MainThread;
import com.pelraro.ledshop.device.NoopHelper;
import com.pelraro.ledshop.device.StatusCache;
import com.pelraro.ledshop.device.TcpConnection;
import com.pelraro.ledshop.device.WifiUtils;
import com.pelraro.ledshop.protocol.Command;
import com.pelraro.ledshop.scan.controller.DhcpInfoProvider;
import com.pelraro.ledshop.scan.controller.LanScanner;
import com.pelraro.ledshop.scan.listener.ScanListener;
import com.pelraro.ledshop.transfer.SendTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ScanPresenterImpl implements ScanPresenter {
    /**
     * Reused on the direct-device path and cleared each time, so the callback gets the same list
     * instance on every call.
     */
    private List<DeviceInfo> devices = new ArrayList<>();
    private Thread scanThread;

    private Context context;
    private ScanView view;
    private ScanCallback callback;

    private DhcpInfoProvider dhcpInfoProvider;
    private LanScanner lanScanner;

    /**
     * The view receives this presenter through accept during construction.
     */
    public ScanPresenterImpl(Context context, ScanView view) {
        this.view = view;
        view.accept(this);
        this.context = context;

        lanScanner = new LanScanner();
        dhcpInfoProvider = new DhcpInfoProvider(context);
    }

    private void hideLoading() {
        view.hideLoading();
    }

    private void showHostList() {
        view.showHostList();
    }

    private void showScanEnd() {
        view.hideLoading();
    }

    /**
     * @param apMode is device AP
     */
    private void onDeviceChecked(boolean apMode) {
        // Receives the answer to the CMD_CHECK_DEVICE task. A station-mode answer counts as a
        // device only when the SSID starts with the expected device prefix in any letter case;
        // otherwise loading is hidden and a LAN scan takes over.
        DebugLog.print("===== is AP: " + apMode);
        if (!apMode) {
            String ssid = WifiUtils.getSsid(context);
            if (!CommonUtils.isNotEmpty(ssid) || !ssid.toUpperCase().startsWith("SP108E_")) {
                MainThread.runOnMainThread(this::hideLoading);
                startLanScan();
                return;
            }
        }
        applyDeviceMode(apMode);
    }

    private void applyDeviceMode(boolean apMode) {
        // AP mode and the matching-SSID case both use mode 1; only AP mode stores the device name
        // and connects to the fixed AP address.
        StatusCache.getInstance().putStatus(context, "STATUS_CUR_NET_MODE", 1);
        MainThread.runOnMainThread(this::showHostList);
        if (apMode) {
            StatusCache.getInstance().putStatus(context, "STATUS_CUR_DEVICE_NAME", WifiUtils.getSsid(context));
            view.connectDevice(Constants.apAddress());
        }
        if (callback != null) {
            devices.clear();

            // The single entry uses the AP address as IP, the connected BSSID as MAC and the SSID
            // as name, and is marked online only in AP mode.
            DeviceInfo device = new DeviceInfo();
            device.setIp(Constants.apAddress());
            device.setMac(WifiUtils.findConnectedBssid(context));

            device.setDeviceName(WifiUtils.getSsid(context));
            device.setOnline(apMode);
            devices.add(device);

            callback.onDevicesFound(devices);
        }
    }

    private void loadCachedDevices() {
        if (this.callback != null) {
            // Passes a new list filled from the cache, not the collection StatusCache returns.
            List<DeviceInfo> devices = new ArrayList<>(StatusCache.getInstance().getDeviceCount());
            devices.addAll(StatusCache.getInstance().getDevices());
            this.callback.onDevicesFound(devices);
        }
        MainThread.runOnMainThread(this::showScanEnd); // hide loading
    }

    @Override
    public void startLanScan() {
        // Marks mode 2 and closes the shared TCP socket before scanning, so a later scanWifi takes
        // the cached-device path whenever the cache is not empty.
        StatusCache.getInstance().putStatus(context, "STATUS_CUR_NET_MODE", 2);
        TcpConnection.getInstance().closeSocket();

        // Each scan gets a new listener, so hosts from earlier scans are not mixed in; a null
        // gateway ends the scan without any callback.
        lanScanner.scan(dhcpInfoProvider.getGatewayIp(), new LanScanListener());
    }

    @Override
    public void setCallback(ScanCallback callback) {
        this.callback = callback;
    }

    @Override
    public void stop() {
        if (scanThread != null) {
            scanThread.interrupt();
            scanThread = null;
        }
        if (lanScanner != null) {
            lanScanner.stop();
        }
        NoopHelper.reset();
    }

    @Override
    public void scanWifi() {
        DebugLog.print("startScanWifi");

        Integer currentNetMode = (Integer) StatusCache.getInstance().getStatus(context, "STATUS_CUR_NET_MODE");
        // A mode of -1 is treated as 1 and written back.
        if (-1 == currentNetMode) {
            StatusCache.getInstance().putStatus(context, "STATUS_CUR_NET_MODE", 1);
            currentNetMode = 1;
        }
        if (WifiUtils.isWifiConnected(context)) {
            DebugLog.print("startScanWifi ==>  WIFI Connected!");
            // Cached devices are replayed only in mode 2 with a non-empty cache; otherwise the
            // device is asked directly and answers through onDeviceChecked.
            if (currentNetMode == 2 && StatusCache.getInstance().getDeviceCount() > 0) {
                loadCachedDevices();
            } else {
                SendTask task = new SendTask(Command.CMD_CHECK_DEVICE, null, this::onDeviceChecked);
                DeviceManager.getInstance().dispatch(task);
                DebugLog.print("startScanWifi ==>  device check sent!");
            }
        } else {
            if (this.callback != null) {
                // Null, not an empty list, tells the callback that Wi-Fi is not connected.
                callback.onDevicesFound(null);
            }
        }
    }

    @Override
    public void release() {

    }

    @Override
    public void start() {
        // Stores the current SSID in StatusCache before showStatus runs.
        StatusCache.getInstance().putStatus(context, "STATUS_CUR_SSID", WifiUtils.getSsid(context));

        if (view != null) {
            view.showStatus();
        }
    }

    private class LanScanListener implements ScanListener {
        private List<DeviceInfo> foundHosts = new ArrayList<>();

        @Override
        public void onProgress(int progress) {

        }

        @Override
        public void onHostFound(Map<String, String> result) {
            // Entries missing either an ip or a name are dropped.
            String ip = result.get("ip");
            String name = result.get("name");
            if (CommonUtils.isNotEmpty(ip) && CommonUtils.isNotEmpty(name)) {
                DeviceInfo deviceInfo = new DeviceInfo();
                deviceInfo.setIp(ip);
                deviceInfo.setDeviceName(name);

                // Duplicate detection relies on DeviceInfo equality; the host whose IP matches
                // STATUS_CUR_DEV_IP is put first, so it leads the reported list.
                if (!this.foundHosts.contains(deviceInfo)) {
                    if (deviceInfo.getIp().equals(StatusCache.getInstance().getStatus(context, "STATUS_CUR_DEV_IP"))) {
                        this.foundHosts.add(0, deviceInfo);
                    } else {
                        this.foundHosts.add(deviceInfo);
                    }
                }
                DebugLog.print("scan lan add host: " + ip + "  scanResult size: " + this.foundHosts.size());
            }
        }

        @Override
        public void onScanStarted() {
            if (callback != null) {
                callback.onScanStarted();
            }
        }

        @Override
        public void onScanFinished() {
            if (callback != null) {
                // Hands over the listener's own list, which holds every host found during this
                // scan.
                callback.onDevicesFound(this.foundHosts);
            }
        }
    }

    public interface ScanCallback {
        void onScanStarted();

        void onDevicesFound(List<DeviceInfo> devices);
    }
}
