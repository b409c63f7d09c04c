package com.pelraro.ledshop;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.pelraro.ledshop.activity.SettingActivity;

import devicestub.LedController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;

/**
 * The start command (README), not a test: starts the LED controller stand-in, puts the host on
 * the device's own hotspot, launches SettingActivity and prints what its screen shows (and saves
 * it as a PNG under target/ when run with -Drobolectric.graphicsMode=NATIVE).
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
            if ("NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
                View screen = activity.getWindow().getDecorView();
                Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
                screen.draw(new Canvas(bitmap));
                try (FileOutputStream out = new FileOutputStream("target/settings-screen.png")) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("Saved target/settings-screen.png");
            }
        } finally {
            device.close();
        }
    }
}
