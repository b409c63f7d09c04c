package com.pelraro.ledshop;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.bumptech.glide.Glide;
import com.pelraro.ledshop.activity.SettingActivity;
import com.pelraro.ledshop.device.TcpConnection;
import com.pelraro.ledshop.service.WifiService;

import devicestub.LedController;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The app's host in tests and in the start command: sets Wi-Fi as a phone would have it, binds
 * WifiService as Android does, launches activities and reads what the screen shows.
 */
public final class Host {

    private Host() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The SSID prefix of the device's own hotspot, as ScanPresenterImpl checks it. */
    public static String hotspotPrefix() throws Exception {
        String source = new String(Files.readAllBytes(Paths.get(
                "src/main/java/com/pelraro/ledshop/scan/presenter/ScanPresenterImpl.java")), "UTF-8");
        Matcher m = Pattern.compile("startsWith\\(\"([^\"]+)\"\\)").matcher(source);
        m.find();
        return m.group(1);
    }

    /** Wi-Fi connected to ssid, DHCP gateway 127.0.0.1, location on and granted. */
    public static void wifi(String ssid) {
        Application app = app();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("\"" + ssid + "\"");
        shadowOf(info).setBSSID("02:00:00:00:00:01");
        shadowOf(wifi).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x0100007F; // 127.0.0.1, least significant byte first as Android gives it
        dhcp.ipAddress = 0x6400007F;
        shadowOf(wifi).setDhcpInfo(dhcp);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /** Wi-Fi turned off. */
    public static void wifiOff() {
        Application app = app();
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
    }

    /** Registers WifiService so that bindService hands its binder to the caller, as Android does. */
    public static void registerService() {
        Intent intent = new Intent(app(), WifiService.class);
        WifiService service = Robolectric.buildService(WifiService.class, intent).create().get();
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), WifiService.class), service.onBind(intent));
    }

    private static final List<ActivityController<?>> launched = new ArrayList<>();

    public static ActivityController<SettingActivity> launchSettings() {
        registerService();
        return launch(SettingActivity.class, null);
    }

    /** Launches an activity (from the intent the app started, if any); finish() ends it. */
    public static <T extends Activity> ActivityController<T> launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        launched.add(controller);
        idle();
        return controller;
    }

    private static final List<LedController> devices = new ArrayList<>();

    /** Starts a device stand-in that finish() closes. */
    public static LedController device(String address, String name) {
        LedController device = LedController.start(address, name);
        devices.add(device);
        return device;
    }

    /** Destroys what was launched, as leaving the app does. */
    public static void leave() {
        for (int i = launched.size() - 1; i >= 0; i--) {
            ActivityController<?> controller = launched.get(i);
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        launched.clear();
        idle();
    }

    /**
     * Leaves the app, then closes the app's connection and the device stand-ins that device()
     * started, and drops the image loader with its caches of this test's files; call it after each
     * test.
     */
    public static void finish() {
        leave();
        awaitCommandWorkers();
        TcpConnection.getInstance().closeSocket();
        Glide.tearDown();
        for (LedController device : devices) {
            device.close();
        }
        devices.clear();
    }

    /**
     * Waits for WifiService's command workers that are still running: finish() calls it, as the
     * app's process would end them (a worker left over would take the next test's commands).
     */
    public static void awaitCommandWorkers() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : thread.getValue()) {
                if (frame.getClassName().equals(WifiService.CommandWorker.class.getName())) {
                    try {
                        thread.getKey().join(10000);
                    } catch (InterruptedException e) {
                        throw new AssertionError(e);
                    }
                    break;
                }
            }
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds; false after the time limit. */
    public static boolean waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                return false;
            }
        }
        idle();
        return condition.getAsBoolean();
    }

    /** Waits a fixed time while idling, so background work can finish. */
    public static void pause(long millis) {
        waitFor(() -> false, millis);
    }

    /** The texts of the visible text views, one a line, in layout order. */
    public static String screenText(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    public static String screenText(View root) {
        StringBuilder out = new StringBuilder();
        collect(root, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                out.append(text).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /**
     * What a new process starts without: the in-memory status cache (it reloads from preferences)
     * and the open device connection. Robolectric keeps both across tests in one JVM.
     */
    public static void newProcess() throws Exception {
        com.pelraro.ledshop.device.TcpConnection.getInstance().closeSocket();
        java.lang.reflect.Field instance = com.pelraro.ledshop.device.StatusCache.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }
}
