/*
 * Robolectric tests of the network setup wizard, NetworkConfigActivity, which is opened from
 * SettingActivity's add button: a Wi-Fi page with the SSID and the password saved for it, a
 * category page, an optional mode page and a guide, then either manual setup through the device's
 * hotspot or automatic setup. LedController devices listen on loopback addresses, and setUp points
 * the "ledshop.ap.address" property at one of them. The fields keep the device and both activity
 * controllers, so tearDown can close the device and a test can stop the wizard and restart the
 * same settings screen. walkToGuideNext reuses an existing settings controller, which lets a
 * rescan be seen on the same screen after the wizard closes.
 */
package com.pelraro.ledshop.netconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.pelraro.ledshop.Host;
import com.pelraro.ledshop.R;
import com.pelraro.ledshop.activity.NetworkConfigActivity;
import com.pelraro.ledshop.activity.SettingActivity;
import com.pelraro.ledshop.device.PrefsHelper;
import com.pelraro.ledshop.device.StatusCache;

import devicestub.LedController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The network setup, opened from the Settings screen's add button. */
@RunWith(RobolectricTestRunner.class)
public class NetworkSetupTest {

    /**
     * Null unless the test starts a device; tearDown closes it only when it is set.
     */
    private LedController device;
    private ActivityController<SettingActivity> settings;
    /**
     * The controller of the latest wizard launched, kept so a test can pause, stop and destroy it.
     */
    private ActivityController<NetworkConfigActivity> config;

    @Before
    public void setUp() {
        // every check of the access point goes to a loopback address
        System.setProperty("ledshop.ap.address", "127.0.0.70");
    }

    @After
    public void tearDown() {
        Host.finish();
        if (device != null) {
            device.close();
        }
    }

    private static void click(NetworkConfigActivity activity, int id) {
        activity.findViewById(id).performClick();
        // Runs the main looper so the page change from the click has finished before the next step
        // looks at the views.
        Host.idle();
    }

    private static boolean shows(NetworkConfigActivity activity, int text) {
        TextView tip = activity.findViewById(R.id.id_config_tip);
        // False when the current page has no tip view, when the tip is hidden, or when it shows
        // other text.
        return tip != null && tip.getVisibility() == View.VISIBLE && activity.getString(text).contentEquals(tip.getText());
    }

    /** Wi-Fi page, category, mode (when given), guide: the page after the guide is shown. */
    private NetworkConfigActivity walkToGuideNext(int category, int mode) {
        // Keeps an existing settings screen, so the wizard is always opened from the same one the
        // test later restarts.
        if (settings == null) {
            settings = Host.launchSettings();
        }
        NetworkConfigActivity activity = openSetupFrom(settings.get());
        ((TextView) activity.findViewById(R.id.id_password)).setText("pw-123");
        // Leaves the Wi-Fi page with "pw-123", the password the manual and automatic tests later
        // expect the device to receive.
        click(activity, R.id.id_next_step_btn);
        click(activity, category);
        // Zero means the category goes straight to the guide without a mode choice.
        if (mode != 0) {
            click(activity, mode);
        }
        click(activity, R.id.id_next_step_btn);
        return activity;
    }

    private NetworkConfigActivity openSetup() {
        settings = Host.launchSettings();
        return openSetupFrom(settings.get());
    }

    private NetworkConfigActivity openSetupFrom(SettingActivity settings) {
        settings.findViewById(R.id.id_st_add_sta_dev).performClick();
        // Checks that the add button starts the wizard, then launches it with that same intent,
        // since Robolectric records started activities without creating them.
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(NetworkConfigActivity.class.getName(), intent.getComponent().getClassName());
        config = Host.launch(NetworkConfigActivity.class, intent);
        return config.get();
    }

    @Test
    public void wifiPageShowsSsidAndSavedPassword() {
        Host.wifi("HomeNet");
        // Stores a password under the "wpw" key for the SSID "HomeNet", which the Wi-Fi page
        // should fill in.
        PrefsHelper.getInstance().putString(Host.app(), "wpw", "HomeNet", "secret-1");
        NetworkConfigActivity activity = openSetup();
        assertEquals("HomeNet", ((TextView) activity.findViewById(R.id.id_ssid)).getText().toString());
        TextView password = activity.findViewById(R.id.id_password);
        assertEquals("secret-1", password.getText().toString());
        // The edited password is what gets stored: the wizard saves SSID, BSSID and password to
        // StatusCache and writes the new password back to the prefs for that SSID.
        password.setText("secret-2");
        activity.findViewById(R.id.id_next_step_btn).performClick();
        Host.idle();
        assertNotNull(activity.findViewById(R.id.id_2nd_108));
        assertEquals("HomeNet", StatusCache.getInstance().getStatus(activity, "NETWORK_CONFIG_SSID"));
        assertEquals("02:00:00:00:00:01", StatusCache.getInstance().getStatus(activity, "NETWORK_CONFIG_BSSID"));
        assertEquals("secret-2", StatusCache.getInstance().getStatus(activity, "NETWORK_CONFIG_PASSWORD"));
        assertEquals("secret-2", PrefsHelper.getInstance().getString(activity, "wpw", "HomeNet", ""));
    }

    @Test
    public void manualSetupSendsCredentialsAndConfirmsTheAnnouncement() throws Exception {
        Host.wifi("HomeNet");
        // The device listens at the access-point address set in setUp.
        device = LedController.start("127.0.0.70", "Lamp-N2");
        NetworkConfigActivity activity = walkToGuideNext(R.id.id_2nd_108, R.id.id_manual_mode);

        Host.wifiOff();
        // With Wi-Fi off the wizard shows a toast and stays on the page.
        click(activity, R.id.id_next_step_btn);
        assertEquals("\u8bf7\u5148\u6253\u5f00WiFi", ShadowToast.getTextOfLatestToast());
        Host.wifi("HomeNet");
        // Still on the home network rather than the device's hotspot: another toast, and command
        // 0x26 never reaches the device.
        click(activity, R.id.id_next_step_btn);
        assertEquals("\u8bf7\u8fde\u63a5SP108E\u63a7\u5236\u5668", ShadowToast.getTextOfLatestToast());
        assertFalse(device.commands().contains(0x26));

        // The settings screen behind may check and then sync the device at the access-point address
        // through the same connection: the connect page is used once both are done.
        Host.awaitCommandWorkers();
        Host.idle();
        // Waits a second time because running the looper can start further command work after the
        // first wait.
        Host.awaitCommandWorkers();
        // An SSID that starts with the hotspot prefix is treated as the device's own hotspot.
        Host.wifi(Host.hotspotPrefix() + "LAMP");
        click(activity, R.id.id_next_step_btn);
        assertTrue(Host.waitFor(() -> shows(activity, R.string.str_success), 8000));
        assertEquals("HomeNet", device.ssid);
        assertEquals("pw-123", device.password);
        // The token the wizard stored is the one the device received with the credentials.
        assertEquals(StatusCache.getInstance().getStatus(activity, "NETWORK_CONFIG_TOKEN"), device.token);
        assertTrue(device.commands().contains(0x27));
        TextView next = activity.findViewById(R.id.id_next_step_btn);
        // After success the next button becomes the done button, and pressing it closes the
        // wizard.
        assertEquals(activity.getString(R.string.str_done_btn), next.getText().toString());
        next.performClick();
        Host.idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void automaticSetupReachesTheDeviceAndTheListRescans() throws Exception {
        Host.wifi("HomeNet");
        settings = Host.launchSettings();
        View list = settings.get().findViewById(R.id.id_st_wifi_list);
        // Waits up to 15 s for the first LAN scan to show the list.
        assertTrue(Host.waitFor(() -> list.getVisibility() == View.VISIBLE, 15000));
        // the device joins the LAN after the first scan: only a rescan can list it
        device = LedController.start("127.0.0.71", "Lamp-N3");
        // Stops the settings screen as it would be when covered by the wizard.
        settings.pause().stop();

        // second generation, automatic: the device gets the network and answers
        NetworkConfigActivity activity = walkToGuideNext(R.id.id_2nd_108, R.id.id_auto_mode);
        assertTrue(Host.waitFor(() -> shows(activity, R.string.str_success), 10000));
        assertEquals("HomeNet", device.ssid);
        assertEquals("pw-123", device.password);
        click(activity, R.id.id_next_step_btn);
        assertTrue(activity.isFinishing());
        // Closing the wizard and restarting settings makes the screen scan again, which is the
        // only way the late device can appear.
        config.pause().stop().destroy();
        settings.restart().resume();
        assertTrue(Host.waitFor(() -> Host.screenText(list).contains("Lamp-N3"), 15000));

        // first generation, no answer: failure, and retry goes back to the Wi-Fi page
        device.answersSmartConfig = false;
        device.ssid = null;
        // A 1500 ms timeout makes the failure appear well within the 10 s wait below.
        System.setProperty("ledshop.smartconfig.timeout.ms", "1500");
        try {
            settings.pause().stop();
            // First-generation category with no mode choice, hence mode 0.
            NetworkConfigActivity again = walkToGuideNext(R.id.id_1st_108, 0);
            assertTrue(Host.waitFor(() -> shows(again, R.string.str_failed), 10000));
            assertNull(device.ssid);
            TextView next = again.findViewById(R.id.id_next_step_btn);
            assertEquals(again.getString(R.string.str_retry_btn), next.getText().toString());
            // Retry returns to the Wi-Fi page with the SSID and the password entered earlier.
            click(again, R.id.id_next_step_btn);
            assertEquals("HomeNet", ((TextView) again.findViewById(R.id.id_ssid)).getText().toString());
            assertEquals("pw-123", ((TextView) again.findViewById(R.id.id_password)).getText().toString());
        } finally {
            // Cleared in finally so later tests run with the default timeout even when an
            // assertion fails.
            System.clearProperty("ledshop.smartconfig.timeout.ms");
        }
    }
}
