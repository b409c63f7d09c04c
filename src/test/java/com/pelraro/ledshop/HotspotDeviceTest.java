package com.pelraro.ledshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.TextView;

import com.aigestudio.wheelpicker.WheelPicker;
import com.pelraro.ledshop.activity.SettingActivity;

import devicestub.LedController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Collections;

/** On the device's hotspot: the device at the access-point address is listed, connected and synced. */
@RunWith(RobolectricTestRunner.class)
public class HotspotDeviceTest {

    @After
    public void tearDown() {
        Host.finish();
    }

    @Test
    public void deviceOnItsOwnHotspotIsListedAndSynced() throws Exception {
        LedController device = Host.device("127.0.0.2", "Lamp-A");
        device.secNum = 120;
        device.sec = 3;
        device.rgbOrder = 2;
        device.icModel = 4;
        // The system property stays set for the rest of the JVM, so each test sets its own address
        // before launching.
        System.setProperty("ledshop.ap.address", "127.0.0.2");
        String ssid = Host.hotspotPrefix() + "LAMP";
        Host.wifi(ssid);
        SettingActivity activity = Host.launchSettings().get();

        TextView total = activity.findViewById(R.id.id_st_total);
        // The sync runs off the main thread, so the test polls for up to ten seconds instead of
        // reading the total at once.
        assertTrue(Host.waitFor(() -> "360".contentEquals(total.getText()), 10000));
        assertEquals("120", ((TextView) activity.findViewById(R.id.id_st_tv_sec_num)).getText().toString());
        assertEquals("3", ((TextView) activity.findViewById(R.id.id_st_tv_sec)).getText().toString());
        assertEquals(ssid, ((TextView) activity.findViewById(R.id.id_title_text)).getText().toString());
        assertEquals(2, ((WheelPicker) activity.findViewById(R.id.id_st_channel_wheel)).getCurrentItemPosition());
        assertEquals(4, ((WheelPicker) activity.findViewById(R.id.id_st_model_wheel)).getCurrentItemPosition());
        String screen = Host.screenText(activity.findViewById(R.id.id_st_wifi_list));
        assertTrue(screen, screen.contains(ssid) && screen.contains("127.0.0.2"));
        assertTrue(device.commands().contains(0xD5));
        assertTrue(device.commands().contains(0x10));
    }

    /** Connected, but the connection info has no BSSID: the device is listed all the same. */
    @Test
    public void deviceIsListedWithoutABssid() throws Exception {
        Host.device("127.0.0.3", "Lamp-B");
        System.setProperty("ledshop.ap.address", "127.0.0.3");
        String ssid = Host.hotspotPrefix() + "LAMP";
        Host.wifi(ssid);
        // This replaces the connection info that Host.wifi set with one that has the same SSID but
        // no BSSID.
        WifiManager wifi = (WifiManager) Host.app().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("\"" + ssid + "\"");
        shadowOf(wifi).setConnectionInfo(info);
        // The scan results still list this SSID, with a BSSID.
        shadowOf(wifi).setScanResults(Collections.singletonList(
                ShadowScanResult.newInstance(ssid, "02:00:00:00:00:01", "", -50, 2412)));
        SettingActivity activity = Host.launchSettings().get();
        TextView total = activity.findViewById(R.id.id_st_total);
        assertTrue(Host.waitFor(() -> "60".contentEquals(total.getText()), 10000));
        assertTrue(Host.screenText(activity.findViewById(R.id.id_st_wifi_list)).contains("127.0.0.3"));
    }
}
