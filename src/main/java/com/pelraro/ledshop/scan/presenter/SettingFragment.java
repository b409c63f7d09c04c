/*
 * Runs a settings screen that lists devices found by a network scan, connects to a chosen one and
 * edits its strip settings, name and network mode. A ScanPresenter is handed in through accept,
 * and initDeviceList registers a callback on it whose scan results feed a WifiListAdapter and, in
 * net mode 2, the shared StatusCache device list. Most edits dispatch a SendTask through
 * DeviceManager and, on success, write the new value into StatusCache and redraw from it through
 * refreshDeviceStatus, so the cache drives the labels, wheels and title. initDeviceList needs the
 * views bound by onCreateView and the presenter set by accept before it runs.
 */
package com.pelraro.ledshop.scan.presenter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import c.f.a.a_2;

import com.aigestudio.wheelpicker.WheelPicker;
import com.pelraro.ledshop.R;
import com.pelraro.ledshop.activity.MainActivity;
import com.pelraro.ledshop.activity.NetworkConfigActivity;
import com.pelraro.ledshop.activity.SpecActivity;
import com.pelraro.ledshop.base.BaseFragment;
import com.pelraro.ledshop.data.model.DeviceInfo;
import com.pelraro.ledshop.device.CommonUtils;
import com.pelraro.ledshop.device.ConfigState;
import com.pelraro.ledshop.device.DebugLog;
import com.pelraro.ledshop.device.DeviceManager;
import com.pelraro.ledshop.device.LoadingDialog;
import com.pelraro.ledshop.device.MainThread;
import com.pelraro.ledshop.device.PacketUtils;
import com.pelraro.ledshop.device.StatusCache;
import com.pelraro.ledshop.device.TcpConnection;
import com.pelraro.ledshop.device.WifiUtils;
import com.pelraro.ledshop.protocol.Command;
import com.pelraro.ledshop.transfer.SendTask;
import com.pelraro.ledshop.view.ClearEditText;
import com.pelraro.ledshop.view.MyLinearLayoutManager;
import com.pelraro.ledshop.wifi.WifiListAdapter;

import java.util.ArrayList;
import java.util.List;

import me.grantland.widget.AutofitTextView;

/**
 * Acts as the view side for the ScanPresenter given through accept and as the swipe-refresh
 * listener, whose onRefresh starts a LAN scan.
 */
public class SettingFragment extends BaseFragment implements ScanView, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Sentinel stored in selectedPosition when no list row is picked for the long-press popup.
     */
    private static final int NO_SELECT = -1;

    private RecyclerView wifiList;

    private SwipeRefreshLayout refreshLayout;

    private WheelPicker channelWheel;

    private WheelPicker modelWheel;

    private TextView secNumTextView;

    private TextView secTextView;

    private TextView totalTextView;

    private View dotLayout;

    private View secLayout;

    /**
     * Set only through accept; initDeviceList, onRefresh, restartScan and showStatus dereference
     * it, so it must be set before any of them runs.
     */
    private ScanPresenter presenter;

    /**
     * Tip shown while a scan runs; showScanning makes it visible and hideScanTip hides it again.
     */
    private View scanTipView;

    public static SettingFragment newInstance() {
        return new SettingFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every view field is looked up here, including those declared lower in the class. The
        // other methods assume they are non-null, so none of them may run before onCreateView.
        View view = inflater.inflate(R.layout.lo_setting_fm, container, false);
        wifiList = view.findViewById(R.id.id_st_wifi_list);
        refreshLayout = view.findViewById(R.id.id_wifi_list_refresh);
        channelWheel = view.findViewById(R.id.id_st_channel_wheel);
        modelWheel = view.findViewById(R.id.id_st_model_wheel);
        secNumTextView = view.findViewById(R.id.id_st_tv_sec_num);
        secTextView = view.findViewById(R.id.id_st_tv_sec);
        totalTextView = view.findViewById(R.id.id_st_total);
        dotLayout = view.findViewById(R.id.id_dot_lo);
        secLayout = view.findViewById(R.id.id_sec_lo);
        deviceOprLayout = view.findViewById(R.id.id_st_dev_opr_lo);
        subStaDevView = view.findViewById(R.id.id_st_sub_sta_dev);
        addStaDevView = view.findViewById(R.id.id_st_add_sta_dev);
        scanTipView = view.findViewById(R.id.id_st_scan_lan_tip_lo);
        enterButton = view.findViewById(R.id.id_btn_enter);
        titleText = view.findViewById(R.id.id_title_text);
        specButton = view.findViewById(R.id.id_spec_btn);
        return view;
    }

    private void initDeviceList() {
        MyLinearLayoutManager layoutManager = new MyLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        wifiList.setLayoutManager(layoutManager);
        // Scan events reach this callback; each branch that touches views goes through
        // MainThread.runOnMainThread first.
        presenter.setCallback(new ScanPresenterImpl.ScanCallback() {
            @Override
            public void onScanStarted() {
                // The cached net mode is unboxed straight to int, so the cache must hold an
                // Integer under STATUS_CUR_NET_MODE. Only mode 2 shows the scanning state.
                int netMode = (Integer) StatusCache.getInstance().getStatus(context, "STATUS_CUR_NET_MODE");
                if (2 == netMode) {
                    MainThread.runOnMainThread(() -> showScanning());
                }

            }

            private void showScanning() {
                SettingFragment.this.showScanning();
            }

            @Override
            public void onDevicesFound(List<DeviceInfo> devices) {
                // The list is passed on unchanged; all adapter and view work happens in
                // onDevicesUpdated on the main thread.
                MainThread.runOnMainThread(() -> onDevicesUpdated(devices));
            }

            private void onDevicesUpdated(List<DeviceInfo> devices) {
                showDeviceList();
                Integer netModeValue = (Integer) StatusCache.getInstance().getStatus(context, "STATUS_CUR_NET_MODE");
                // In mode 2 the list can be pulled to refresh and the found devices are kept in
                // the cache. In any other mode pulling is disabled and the cached list is emptied,
                // though the adapter still shows the devices it was given.
                if (2 == netModeValue) {
                    refreshLayout.setEnabled(true);
                    hideScanTip();
                    StatusCache.getInstance().setDevices(devices);
                } else {
                    refreshLayout.setEnabled(false);
                    StatusCache.getInstance().clearDevices();
                }
                // The adapter is created on the first scan result and reused after that. onDestroy and
                // releaseResources set it to null, so the next result builds a new one and
                // attaches the listeners again.
                if (adapter == null) {
                    adapter = new WifiListAdapter(context, devices);
                    wifiList.setAdapter(adapter);
                    adapter.setItemListener(onItemListener);

                    adapter.setSwitchListener((checked, deviceInfo) -> toggleLamp(checked, deviceInfo));
                } else {
                    adapter.setItems(devices);
                }
            }

            private void toggleLamp(boolean checked, DeviceInfo deviceInfo) {
                // The switch sends CMD_TOGGLE_LAMP with no payload. The result arrives in
                // onLampToggled.
                SendTask sendTask = new SendTask(Command.CMD_TOGGLE_LAMP, null, result -> onLampToggled(result));
                DeviceManager.getInstance().dispatch(sendTask);
            }

            private void onLampToggled(boolean result) {
                if (result) {
                    // Only a successful toggle redraws the list and status views. A failure leaves
                    // them as they were.
                    MainThread.runOnMainThread(() -> refreshStatus());
                }
            }

            private void refreshStatus() {
                adapter.notifyDataSetChanged();
                refreshDeviceStatus();
            }
        });
        // Each wheel sends its selected position as a one-byte mode value through sendModeCommand.
        channelWheel.setOnItemSelectedListener((picker, data, position) -> onRgbSequenceSelected(picker, data, position));
        modelWheel.setOnItemSelectedListener((picker, data, position) -> onIcModelSelected(picker, data, position));
        // The dot row and the section row both open the same dot-count dialog.
        dotLayout.setOnClickListener(v -> onDotClick(v));
        secLayout.setOnClickListener(v -> onSecClick(v));
        addStaDevView.setOnClickListener(v -> onAddDeviceClick(v));
        subStaDevView.setOnClickListener(v -> confirmRemoveDevice());
        // The popup must exist before any long-press, because onItemListener calls showItemPopup
        // on it.
        initItemPopup();
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.global_main_color);
        // Hidden at start; only onScanStarted in net mode 2 makes it visible.
        scanTipView.setVisibility(View.GONE);
        enterButton.setOnClickListener(v -> onEnterClick(v));
        specButton.setOnClickListener(v -> onSpecClick(v));
    }

    private void hideScanTip() {
        scanTipView.setVisibility(View.GONE);
        showDeviceList();
    }

    private void showDeviceList() {
        // The list is shown again whenever results arrive or the tip is hidden, undoing the hide
        // done in showRefreshing.
        wifiList.setVisibility(View.VISIBLE);
        // setRefreshing(false) is called only when isRefreshing() reports true. showRefreshing mirrors this
        // check before calling setRefreshing(true).
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    private void onDotClick(View v) {
        showDotCountDialog();
    }

    private void onSecClick(View v) {
        showDotCountDialog();
    }

    private void onAddDeviceClick(View v) {
        openNetworkConfig();
    }

    private void confirmRemoveDevice() {
        showRemoveDialog();
    }

    private void onEnterClick(View v) {
        openMain();
    }

    private void onSpecClick(View v) {
        openSpec();
    }

    private void openSpec() {
        Intent intent = new Intent(context, SpecActivity.class);
        startActivity(intent);
    }

    /**
     * The new screen and its slide transition are started only while the fragment is attached,
     * since the transition is applied to the host activity.
     */
    private void openMain() {
        Activity activity = getActivity();
        if (activity != null) {
            Intent intent = new Intent(context, MainActivity.class);
            startActivity(intent);
            activity.overridePendingTransition(R.anim.transition_anim_right_in, R.anim.transition_anim_right_out);
        }
    }

    @Override
    public void hideLoading() {
        // Reverses showHostList: the operation bar is hidden, and the pull-to-refresh spinner is
        // stopped and disabled.
        deviceOprLayout.setVisibility(View.GONE);
        refreshLayout.setRefreshing(false);
        refreshLayout.setEnabled(false);
    }

    private void onRgbSequenceSelected(WheelPicker picker, Object data, int position) {
        sendModeCommand(Command.CMD_SET_RGB_SEQ, position);
    }

    private void onIcModelSelected(WheelPicker picker, Object data, int position) {
        sendModeCommand(Command.CMD_SET_IC_MODEL, position);
    }

    /**
     * The wheel position becomes one byte, so position 3 is sent as 0x03. The task has no
     * callback, so the cache is written right after dispatch without waiting for the device's
     * reply.
     */
    private void sendModeCommand(Command command, int mode) {
        byte[] value = new byte[1];
        // Only the low eight bits are kept, so a position of 256 would be sent as 0.
        value[0] = (byte) (mode & 0xFF);
        SendTask sendTask = new SendTask(command, value, null);
        DeviceManager.getInstance().dispatch(sendTask);
        if (command == Command.CMD_SET_IC_MODEL) {
            StatusCache.getInstance().putStatus(context, "STATUS_DEV_IC_MODE", mode);
        } else if (command == Command.CMD_SET_RGB_SEQ) {
            StatusCache.getInstance().putStatus(context, "STATUS_DEV_RGB_ORDER", mode);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugLog.print("setting fragment onDestroy");
        // The adapter is emptied and dropped so that a later scan result builds a new one.
        // releaseResources is skipped when accept never set a presenter, because it calls methods
        // on the presenter.
        if (adapter != null) {
            adapter.clearItems();
            adapter = null;
        }
        if (presenter != null) {
            releaseResources();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here so that the views from onCreateView and the context are both available when
        // the listeners and the presenter callback are attached.
        initDeviceList();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Permissions, GPS, cached status and the network check are re-read each time the screen
        // resumes, for example after returning from the location settings.
        checkPermissionsAndStatus();
    }

    private void checkPermissionsAndStatus() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // Runtime permission checks apply only from API 23. On older systems the code goes
        // straight to the status refresh.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION
            };
            List<String> missedPermissions = new ArrayList<>();
            for (String permission : permissions) {
                int checkResult = ContextCompat.checkSelfPermission(context, permission);
                if (PackageManager.PERMISSION_GRANTED == checkResult) {
                    // A granted location permission still leads to a GPS check, and a missing one
                    // is collected so that all missing permissions are requested in one call.
                    checkGpsForPermission(permission);
                } else {
                    missedPermissions.add(permission);
                }
            }

            if (!missedPermissions.isEmpty()) {
                String[] array = missedPermissions.toArray(new String[0]);
                // Request code 2 is not examined in onRequestPermissionsResult, which only calls
                // super.
                ActivityCompat.requestPermissions(activity, array, 2);
            }
        }
        // The status views are refreshed whatever the permission outcome.
        refreshDeviceStatus();

        if (DeviceManager.getInstance().isServiceBound()) {
            String savedSsid = (String) StatusCache.getInstance().getStatus(context, "STATUS_CUR_SSID");
            // A rescan starts when the rescan flag is set, when no SSID is saved, or when the
            // saved SSID differs from the current one. For example, a saved SSID A while the phone
            // is on SSID B triggers restartScan. Nothing is checked while the service is not
            // bound.
            if (ConfigState.getInstance().isRescanNeeded() || !CommonUtils.isNotEmpty(savedSsid) || !savedSsid.equals(WifiUtils.getSsid(context))) {
                titleText.setText(getString(R.string.str_tip_unconnected));
                restartScan();
            }
        }
    }

    private void checkGpsForPermission(String permission) {
        // Only the fine-location permission leads to a GPS check.
        if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                boolean gpsEnabled = isGpsEnabled();
                if (!gpsEnabled) {
                    Activity activity = getActivity();
                    if (activity != null) {
                        // The dialog is built on the main thread with the activity captured here,
                        // so it is not shown if the fragment was already detached.
                        MainThread.runOnMainThread(() -> showGpsDialog(activity));
                    }
                }
            }
        }
    }

    private boolean isGpsEnabled() {
        Activity activity = getActivity();
        if (activity != null) {
            // This returns false both when the fragment is detached and when no LocationManager is
            // available. In the second case the caller shows the GPS dialog.
            LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
            if (locationManager != null) {
                return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            }
        }
        return false;
    }

    private void showGpsDialog(Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.str_tip);
        builder.setMessage(R.string.str_tip_open_gps);
        builder.setNegativeButton(R.string.str_cancel, (dialog, which) -> dialog.dismiss());
        builder.setPositiveButton(R.string.str_tip_gps_setting, (dialog, which) -> openLocationSettings(dialog, which));
        // The dialog cannot be dismissed by back or an outside tap, so the user must pick one of
        // the two buttons.
        builder.setCancelable(false);
        builder.show();
    }

    private void openLocationSettings(DialogInterface dialog, int which) {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // Request code 1 is not handled in this class. GPS state is read again on the next
        // onResume.
        startActivityForResult(intent, 1);
    }

    @Override
    public void onReady() {
        refreshDeviceStatus();
    }

    /**
     * Rebuilds the status views from the cache. Unset values stored as -1 become 1 for the counts
     * and 0 for the wheel positions. For example, a cached section count of -1 and a per-section
     * count of 5 show 1, 5 and a total of 5. All four keys must hold Integers, because they are
     * unboxed directly.
     */
    private void refreshDeviceStatus() {
        int secNum = (Integer) StatusCache.getInstance().getStatus(context, "STATUS_DEV_SEC_NUM");
        int sec = (Integer) StatusCache.getInstance().getStatus(context, "STATUS_DEV_SEC");
        int rgbOrder = (Integer) StatusCache.getInstance().getStatus(context, "STATUS_DEV_RGB_ORDER");
        int icMode = (Integer) StatusCache.getInstance().getStatus(context, "STATUS_DEV_IC_MODE");
        secNum = secNum == -1 ? 1 : secNum;
        sec = sec == -1 ? 1 : sec;
        rgbOrder = rgbOrder == -1 ? 0 : rgbOrder;
        icMode = icMode == -1 ? 0 : icMode;
        secNumTextView.setText(String.valueOf(secNum));
        secTextView.setText(String.valueOf(sec));
        totalTextView.setText(String.valueOf(secNum * sec));
        // A wheel is moved only when its position differs from the cached value, which avoids
        // needless selection calls.
        if (rgbOrder != channelWheel.getCurrentItemPosition()) {
            channelWheel.setSelectedItemPosition(rgbOrder);
        }
        if (icMode != modelWheel.getCurrentItemPosition()) {
            modelWheel.setSelectedItemPosition(icMode);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        Object statusValue = StatusCache.getInstance().getStatus(context, "STATUS_CUR_DEVICE_NAME");
        // The title shows the cached device name or, when no name is cached, the unconnected text.
        titleText.setText(null != statusValue ? (String) statusValue : getString(R.string.str_tip_unconnected));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    @Override
    public void accept(ScanPresenter presenter) {
        // Must be called before initDeviceList, which registers its callback on this presenter.
        this.presenter = presenter;
    }

    @Override
    public void showHostList() {
        // Reverses hideLoading for the operation bar and re-enables pull-to-refresh.
        deviceOprLayout.setVisibility(View.VISIBLE);
        refreshLayout.setEnabled(true);
    }

    @Override
    public void showStatus() {
        // The list is cleared and the current IP and name are dropped before the presenter is
        // reset. The scanning state is shown first, so a result that comes at once replaces it.
        if (adapter != null) {
            adapter.clearAndNotify();
        }
        StatusCache.getInstance().removeStatus(context, "STATUS_CUR_DEV_IP");
        StatusCache.getInstance().removeStatus(context, "STATUS_CUR_DEVICE_NAME");
        titleText.setText(getString(R.string.str_tip_unconnected));
        StatusCache.getInstance().clearDevices();
        MainThread.runOnMainThread(() -> showScanning());
        presenter.scanWifi();
    }

    @Override
    public void connectDevice(String deviceIp) {
        // The IP is saved before CMD_SYNC is dispatched. On success, onSyncResult redraws the
        // status views from the cache on the main thread.
        DeviceManager.getInstance().saveDeviceIp(context, deviceIp);
        SendTask sendTask = new SendTask(Command.CMD_SYNC, null, result -> this.onSyncResult(result));
        DeviceManager.getInstance().dispatch(sendTask);
    }

    @Override
    public void releaseResources() {
        // The presenter is stopped before it is released. The adapter's selection is cleared and
        // the reference dropped, so the next scan result builds a fresh adapter. presenter must be
        // non-null here, and onDestroy checks this before calling.
        presenter.stop();
        if (null != adapter) {
            adapter.clearSelection();
            adapter = null;
        }
        presenter.release();
    }

    private void onSyncResult(boolean result) {
        if (result) {
            MainThread.runOnMainThread(() -> {
                refreshDeviceStatus();
            });
        }
    }

    private View deviceOprLayout;

    private View subStaDevView;

    private View addStaDevView;

    private WifiListAdapter adapter;

    private TextView titleText;

    private View enterButton;

    private View specButton;

    /**
     * Shows the scanning tip, hides the list and starts the spinner. showDeviceList reverses the
     * list and spinner parts when results arrive.
     */
    private void showScanning() {
        scanTipView.setVisibility(View.VISIBLE);
        showRefreshing();
    }

    private void showRefreshing() {
        wifiList.setVisibility(View.GONE);
        if (!refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(true);
        }
    }

    @Override
    public void onRefresh() {
        presenter.startLanScan();
    }

    /**
     * The rescan flag is cleared first so that the next onResume does not restart the scan again
     * unless the SSID check still fails.
     */
    public void restartScan() {
        ConfigState.getInstance().setRescanNeeded(false);
        showRefreshing();
        presenter.start();
    }

    private a_2 itemPopup;

    /**
     * Built once per initDeviceList. The rename button in its layout opens the rename flow, and
     * the lambda passed to F resets selectedPosition.
     */
    private void initItemPopup() {
        itemPopup = new a_2(getContext());
        itemPopup.D(R.layout.lo_net_info_change_ppw);
        itemPopup.C(R.style.CirclePopAnim);
        itemPopup.E(true);
        itemPopup.s();
        itemPopup.v(R.id.id_btn_nc_change_name).setOnClickListener(v -> onRenameClick(v));
        itemPopup.F(() -> clearSelection());
    }

    /**
     * Row index of the last long-press. renameSelectedDevice reads it, and clearSelection resets
     * it to NO_SELECT.
     */
    private int selectedPosition = NO_SELECT;

    private void clearSelection() {
        selectedPosition = NO_SELECT;
    }

    private void onRenameClick(View v) {
        renameSelectedDevice();
    }

    private void renameSelectedDevice() {
        // Nothing happens when no adapter exists or the adapter returns no item for
        // selectedPosition.
        if (null != adapter && null != adapter.getItem(selectedPosition)) {
            DeviceInfo deviceInfo = adapter.getItem(selectedPosition);
            itemPopup.t();
            showRenameDialog(deviceInfo.getDeviceName());
        }
    }

    private void showItemPopup(View view, int position) {
        // The position is stored before the popup is shown, so the rename button acts on the row
        // that was long-pressed.
        selectedPosition = position;
        itemPopup.G(view, 2, 0, 0, -30);
    }

    private WifiListAdapter.WifiItemListener onItemListener = new WifiListAdapter.WifiItemListener() {
        @Override
        public boolean onItemLongClick(View view, int position, DeviceInfo deviceInfo) {
            showItemPopup(view, position);
            // Returning true consumes the long-press, so it is not also handled as a click.
            return true;
        }

        @Override
        public void onItemClick(int position, DeviceInfo deviceInfo) {
            // The current socket is closed and the previous device's custom status and play
            // position are dropped before the new name is cached and the new IP is connected.
            TcpConnection.getInstance().closeSocket();
            StatusCache.getInstance().removeStatus(context, "STATUS_CUR_CUSTOM_STATUS");
            StatusCache.getInstance().removeStatus(context, "STATUS_CUR_PLAY_RECORD_POSITION");
            StatusCache.getInstance().putStatus(context, "STATUS_CUR_DEVICE_NAME", deviceInfo.getDeviceName());
            connectDevice(deviceInfo.getIp());
        }
    };

    /**
     * Runs on the main thread through onNameSetResult and always closes the loading dialog first.
     * In net mode 2 a success renames the adapter's selected item to a fixed prefix plus the
     * entered text, and shows it as the title. In any other mode a success removes that row and
     * forgets the cached name. A failure shows a toast only in mode 2.
     */
    private void onNameChanged(boolean result, String name) {
        LoadingDialog.getInstance().dismiss();
        int currentNetMode = (Integer) StatusCache.getInstance().getStatus(context, "STATUS_CUR_NET_MODE");
        if (result) {
            if (2 == currentNetMode) {
                if (null != adapter) {
                    // The name is applied to the item the adapter tracks as selected, which is
                    // kept separately from selectedPosition.
                    DeviceInfo deviceInfo = adapter.getSelectedItem();
                    deviceInfo.setDeviceName("SP108E_" + name);
                    adapter.notifyDataSetChanged();
                    StatusCache.getInstance().putStatus(context, "STATUS_CUR_DEVICE_NAME", deviceInfo.getDeviceName());
                    titleText.setText(deviceInfo.getDeviceName());
                }
            } else {
                StatusCache.getInstance().removeStatus(context, "STATUS_CUR_DEVICE_NAME");
                titleText.setText(getString(R.string.str_tip_unconnected));
                adapter.removeSelectedItem();
            }
            Toast.makeText(context, getString(R.string.str_tip_name_change_success), Toast.LENGTH_SHORT).show();
        } else {
            if (2 == currentNetMode) {
                Toast.makeText(context, getString(R.string.str_tip_name_change_failed), Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void showRemoveDialog() {
        Activity activity = getActivity();
        // Removal needs an item selected in the adapter and an attached activity. Otherwise only
        // the select-first toast is shown.
        if (null == adapter || null == adapter.getSelectedItem() || null == activity) {
            Toast.makeText(context, getString(R.string.str_tip_selected_device_first), Toast.LENGTH_SHORT).show();
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(getString(R.string.str_tip_remove_dev));
        builder.setNegativeButton(getString(R.string.str_cancel), (dialog, which) -> dialog.dismiss());
        builder.setPositiveButton(getString(R.string.str_ok), (dialog, which) -> switchDeviceToApMode(dialog, which));
        builder.show();
    }

    private void switchDeviceToApMode(DialogInterface dialog, int which) {
        // CMD_SET_DEVICE_TO_AP_MODE carries no payload. onApModeResult runs whether or not the
        // device accepted it.
        SendTask sendTask = new SendTask(Command.CMD_SET_DEVICE_TO_AP_MODE, null, result -> onApModeResult(result));
        DeviceManager.getInstance().dispatch(sendTask);
    }

    private void onApModeResult(boolean result) {
        // The cached IP and name are cleared and the socket is closed even when the command
        // failed. The row removal is posted to the main thread.
        StatusCache.getInstance().removeStatus(context, "STATUS_CUR_DEV_IP");
        StatusCache.getInstance().removeStatus(context, "STATUS_CUR_DEVICE_NAME");
        MainThread.runOnMainThread(() -> onDeviceDisconnected());
        TcpConnection.getInstance().closeSocket();
    }

    private void onDeviceDisconnected() {
        // The removed row is also taken out of the cached device list, keeping the cache and the
        // adapter aligned.
        DeviceInfo deviceInfo = adapter.removeSelectedItem();
        StatusCache.getInstance().removeDevice(deviceInfo);
        titleText.setText(getString(R.string.str_tip_unconnected));
    }

    private void onNameSetResult(String name, boolean success) {
        // Only moves the result to the main thread. The arguments are swapped into onNameChanged's
        // (result, name) order.
        MainThread.runOnMainThread(() -> onNameChanged(success, name));
    }

    private void applyDeviceName(EditText et, Activity activity, DialogInterface dialog, int which) {
        String name = et.getText().toString();
        // An empty name is rejected with a toast. Because the AlertDialog closes on any
        // positive-button tap, the user must reopen the rename flow to retry.
        if (!CommonUtils.isNotEmpty(name)) {
            Toast.makeText(context, getString(R.string.str_tip_name_not_empty), Toast.LENGTH_SHORT).show();
            return;
        }
        // Names of up to 10 characters are sent as their bytes plus a trailing colon, so "Desk"
        // goes out as the five characters "Desk:". The loading dialog shown here is closed in
        // onNameChanged.
        if (name.length() <= 10) {
            LoadingDialog.getInstance().show(activity, getString(R.string.str_tip_changing));
            SendTask sendTask = new SendTask(Command.CMD_SET_DEVICE_NAME, PacketUtils.stringToBytes(name + ":"), result -> this.onNameSetResult(name, result));
            DeviceManager.getInstance().dispatch(sendTask);
        } else {
            Toast.makeText(context, getString(R.string.str_tip_name_length_limit), Toast.LENGTH_SHORT).show();
        }
    }

    private void showRenameDialog(String oldName) {
        View view = View.inflate(context, R.layout.lo_dev_name_setting_dl, null);
        TextView oldNameView = view.findViewById(R.id.id_st_dev_old_name);
        EditText et = view.findViewById(R.id.id_st_dev_name_et);
        // The input filter uses the same 10-character limit that applyDeviceName checks.
        et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        oldNameView.setText(oldName);
        Activity activity = getActivity();
        if (null != activity) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(getString(R.string.str_change_dev_name));
            builder.setView(view);
            builder.setPositiveButton(R.string.str_ok, (dialog, which) -> {
                applyDeviceName(et, activity, dialog, which);
            });
            builder.setNegativeButton(R.string.str_cancel, (dialog, which) -> dialog.dismiss());
            builder.show();
        }
    }

    private void openNetworkConfig() {
        Intent intent = new Intent(context, NetworkConfigActivity.class);
        startActivity(intent);
    }

    private void showDotCountDialog() {
        // The dialog opens only while the cache reports the device as on. Otherwise only a toast
        // is shown.
        boolean deviceOn = StatusCache.getInstance().isDeviceOn(context);
        if (deviceOn) {
            Activity activity = getActivity();
            if (null == activity) {
                return;
            }
            Integer secValue = (Integer) StatusCache.getInstance().getStatus(context, "STATUS_DEV_SEC");
            Integer secNumValue = (Integer) StatusCache.getInstance().getStatus(context, "STATUS_DEV_SEC_NUM");
            // Negative cached values, such as an unset -1, are shown as 0 here, not as the 1 used
            // by refreshDeviceStatus. The dialog then shows a tip until valid numbers are entered.
            secValue = secValue < 0 ? 0 : secValue;
            secNumValue = secNumValue < 0 ? 0 : secNumValue;
            View view = View.inflate(context, R.layout.lo_dot_count_setting, null);
            ClearEditText secNumEditText = view.findViewById(R.id.id_dc_pixel_per_sec_et);
            ClearEditText secEditText = view.findViewById(R.id.id_dc_sec_et);
            AutofitTextView tipView = view.findViewById(R.id.id_dc_tip_tv);
            // This local label belongs to the dialog and shadows the field of the same name, so
            // computeDotTotal updates only the dialog's total.
            TextView totalTextView = view.findViewById(R.id.id_dc_total_tv);

            secNumEditText.setText(String.valueOf(secNumValue));
            secEditText.setText(String.valueOf(secValue));
            // The first pass fills in the total and any tip before the user edits anything.
            computeDotTotal(secNumEditText, secEditText, totalTextView, tipView, null, false);
            // One listener serves both fields, so editing either one re-runs the preview without
            // sending anything.
            ClearEditText.OnTextChangedListener listener = (s) -> onDotInputChanged(secNumEditText, secEditText, totalTextView, tipView, s);
            secNumEditText.setOnTextChangedListener(listener);
            secEditText.setOnTextChangedListener(listener);
            c.d.a.a.a_2.g builder = new c.d.a.a.a_2.g(activity);
            builder.j(R.string.str_set_pixels);
            builder.e(view);
            builder.h(R.string.str_ok);
            builder.f(R.string.str_cancel);
            builder.a(false);
            // The confirm handler re-validates with confirm true, and only valid input starts
            // DotCountTask.
            builder.d((dialog) -> onDotInputConfirmed(secNumEditText, secEditText, totalTextView, tipView, dialog));
            builder.c((dialog) -> dialog.a());
            builder.l();
        } else {
            Toast.makeText(context, R.string.tip_open_dev_first, Toast.LENGTH_SHORT).show();
        }
    }

    private void onDotInputChanged(ClearEditText secNumEditText, ClearEditText secEditText, TextView totalTextView, AutofitTextView tipView, Editable s) {
        computeDotTotal(secNumEditText, secEditText, totalTextView, tipView, null, false);
    }

    private void onDotInputConfirmed(ClearEditText secNumEditText, ClearEditText secEditText, TextView totalTextView, AutofitTextView tipView, c.d.a.a.a_2 dialog) {
        computeDotTotal(secNumEditText, secEditText, totalTextView, tipView, dialog, true);
    }

    /**
     * This validates the dot-count dialog. secNum must be 1..300, sec must be at least 1, and sec
     * * secNum must not exceed 2048. Only the first failing rule's tip is shown. Empty or
     * unparsable text counts as 0, which fails the first two rules. For example, secNum 300 and
     * sec 7 give 2100 and show the total tip, while sec 6 gives 1800 and passes. The same routine
     * serves both the live preview (confirm false) and the confirm button (confirm true).
     */
    private void computeDotTotal(ClearEditText secNumEditText, ClearEditText secEditText, TextView totalTextView, AutofitTextView tipView, c.d.a.a.a_2 dialog, boolean confirm) {
        // The tip is cleared on every pass, so a fixed input removes the previous warning.
        tipView.setText("");
        String secStr = secEditText.getText() != null ? secEditText.getText().toString() : "0";
        String secNumStr = secNumEditText.getText() != null ? secNumEditText.getText().toString() : "0";
        int secNum = 0;
        if (CommonUtils.isNotEmpty(secNumStr)) {
            try {
                secNum = Integer.parseInt(secNumStr);
            } catch (Exception e) {
                secNum = 0;
            }
        }
        int sec = 0;
        if (CommonUtils.isNotEmpty(secStr)) {
            try {
                sec = Integer.parseInt(secStr);
            } catch (Exception e) {
                sec = 0;
            }
        }
        // The product is taken as a long so that large entries cannot overflow. A negative entry
        // gives a negative total, which is shown as 0; for example, sec -5 with secNum 10 gives
        // -50, shows 0 and triggers the section tip.
        long totalNum = (long) sec * secNum;
        totalTextView.setText(String.valueOf(totalNum >= 0 ? totalNum : 0));
        int tip = 0;
        if (secNum < 1 || secNum > 300) {
            tip = R.string.str_tip_sec_num;
        } else if (sec < 1) {
            tip = R.string.str_tip_sec;
        } else if (totalNum > 2048) {
            tip = R.string.str_tip_total;
        }
        // Resource ids are positive, so a value above zero means one of the rules failed.
        if (tip > 0) {
            tipView.setText(tip);
            return;
        }
        if (!confirm) {
            return;
        }
        // The loading dialog is shown before the worker thread starts and is closed in
        // DotCountTask's final callback, whatever the result.
        LoadingDialog.getInstance().show(getActivity(), getString(R.string.str_synchronizing));
        // The constructor takes (sectionCount, dotCount), so sec goes to CMD_SEC_COUNT and secNum
        // goes to CMD_DOT_COUNT. saveDotCount stores them under STATUS_DEV_SEC and
        // STATUS_DEV_SEC_NUM respectively.
        Runnable task = new DotCountTask(sec, secNum, dialog);
        new Thread(task).start();
    }

    /**
     * Sends the two dot-count commands off the UI thread. The cache and labels are updated only
     * when both commands report success. On failure a toast is shown and the dialog object
     * is left alone, so the entered values stay in place.
     */
    private class DotCountTask implements Runnable {

        /**
         * Value sent with CMD_DOT_COUNT and cached under STATUS_DEV_SEC_NUM.
         */
        private int dotCount;

        /**
         * Value sent with CMD_SEC_COUNT and cached under STATUS_DEV_SEC.
         */
        private int sectionCount;

        /**
         * Null when the task was not started from the dialog. It is then left untouched on
         * success.
         */
        private c.d.a.a.a_2 dialog;

        DotCountTask(int sectionCount, int dotCount, c.d.a.a.a_2 dialog) {
            this.sectionCount = sectionCount;
            this.dotCount = dotCount;
            this.dialog = dialog;
        }

        @Override
        public void run() {
            // The section count is sent first, and the dot count is sent from its callback. The
            // second command goes out even when the first failed, and its handler requires both
            // results to be true.
            sendCommandWithValue(Command.CMD_SEC_COUNT, sectionCount, result -> sendDotCount(result));
        }

        private void sendDotCount(boolean secResult) {
            sendCommandWithValue(Command.CMD_DOT_COUNT, dotCount, new SendTask.ResultCallback() {
                @Override
                public void onResult(boolean result) {
                    LoadingDialog.getInstance().dismiss();
                    if (result && secResult) {
                        saveDotCount();
                        if (null != dialog) {
                            dialog.a();
                        }
                    } else {
                        Toast.makeText(context, getString(R.string.str_tip_setting_fail), Toast.LENGTH_SHORT).show();
                    }
                }

                private void saveDotCount() {
                    StatusCache.getInstance().putStatus(context, "STATUS_DEV_SEC", sectionCount);
                    StatusCache.getInstance().putStatus(context, "STATUS_DEV_SEC_NUM", dotCount);
                    refreshDeviceStatus();
                }
            });
        }

    }

    /**
     * Packs the value as two little-endian bytes. For example, 300 (0x012C) is sent as 0x2C then
     * 0x01. Bits above 16 are dropped. computeDotTotal caps secNum at 300, and because secNum is
     * at least 1 and the total at most 2048, sec is at most 2048, so the counts sent by
     * DotCountTask always fit.
     */
    private void sendCommandWithValue(Command command, int value, SendTask.ResultCallback resultCallback) {
        byte[] valueData = new byte[2];
        valueData[0] = (byte) (0x0FF & value);
        value >>= 8;
        valueData[1] = (byte) (0x0FF & value);
        SendTask sendTask = new SendTask(command, valueData, resultCallback);
        DeviceManager.getInstance().dispatch(sendTask);
    }
}
