package com.pelraro.ledshop;

import com.pelraro.ledshop.activity.SettingActivity;

import devicestub.LedController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README), not a test: starts the LED controller stand-in, puts the host on
 * the device's own hotspot, launches SettingActivity and prints what its screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        String address = System.getProperty("device.address", "127.0.0.2");
        String name = System.getProperty("device.name", "Lamp-A");
        LedController device = LedController.start(address, name);
        try {
            System.setProperty("ledshop.ap.address", address);
            String ssid = Host.hotspotPrefix() + name;
            Host.wifi(ssid);
            SettingActivity activity = Host.launchSettings().get();
            Host.waitFor(() -> Host.screenText(activity).contains(String.valueOf(device.secNum * device.sec)), 15000);
            System.out.println("===== Settings screen =====\n" + Host.screenText(activity) + "===========================");
        } finally {
            device.close();
        }
    }
}
