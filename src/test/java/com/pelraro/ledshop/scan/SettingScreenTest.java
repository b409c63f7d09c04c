/*
 * Robolectric tests of SettingActivity against LedController devices on loopback addresses: the
 * LAN scan list and its pull-to-refresh, syncing a tapped device, the lamp switch, the channel and
 * model wheels, the pixel count dialog, rename through a long-press popup, removing a device, the
 * location permission and GPS prompts, and the buttons to other screens. launchOnLan points the
 * access-point address at one with no device and waits for rows A and B. launchOnHotspot starts a
 * device at the access-point address, joins an SSID with the hotspot prefix and waits for the
 * first sync. Rows are found by the IP shown in their extra text, so lookups do not depend on row
 * order.
 */
package com.pelraro.ledshop.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aigestudio.wheelpicker.WheelPicker;
import com.kyleduo.switchbutton.SwitchButton;
import com.pelraro.ledshop.Host;
import com.pelraro.ledshop.R;
import com.pelraro.ledshop.activity.MainActivity;
import com.pelraro.ledshop.activity.NetworkConfigActivity;
import com.pelraro.ledshop.activity.SettingActivity;
import com.pelraro.ledshop.activity.SpecActivity;
import com.pelraro.ledshop.device.StatusCache;
import com.pelraro.ledshop.scan.controller.LanScanner;
import com.pelraro.ledshop.scan.listener.ScanListener;
import com.pelraro.ledshop.wifi.WifiListAdapter;

import devicestub.LedController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** The Settings screen, from SettingActivity against the LED controller stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingScreenTest {

    /**
     * Each constant is a loopback address that a test's devices bind to; NO_DEVICE_IP has no
     * device, so the check at the access-point address finds nothing there.
     */
    private static final String A_IP = "127.0.0.10";
    private static final String B_IP = "127.0.0.11";
    private static final String HOTSPOT_IP = "127.0.0.12";
    private static final String NO_DEVICE_IP = "127.0.0.29";

    private SettingActivity activity;

    @After
    public void tearDown() {
        Host.finish();
    }

    /** Another Wi-Fi (no device at the access-point address): the LAN scan lists A and B. */
    private void launchOnLan() {
        // Set before joining Wi-Fi and launching, so the screen's first check of the access point
        // already uses the empty address.
        System.setProperty("ledshop.ap.address", NO_DEVICE_IP);
        Host.wifi("HomeNet");
        activity = Host.launchSettings().get();
        // Waits for both rows and for the list itself to be shown.
        assertTrue(Host.waitFor(() -> row(A_IP) != null && row(B_IP) != null && list().isShown(), 10000));
    }

    /** The device's own hotspot: the device at the access-point address is listed and synced. */
    private LedController launchOnHotspot() throws Exception {
        LedController device = Host.device(HOTSPOT_IP, "Lamp-H");
        System.setProperty("ledshop.ap.address", HOTSPOT_IP);
        Host.wifi(Host.hotspotPrefix() + "LAMP");
        activity = Host.launchSettings().get();
        // The total is dots per section times sections; a device left at its defaults gives 60 x 1
        // = 60.
        assertTrue(Host.waitFor(() -> device.commands().contains(0x10) && text(R.id.id_st_total).equals("60"), 10000));
        return device;
    }

    private ViewGroup list() {
        return activity.findViewById(R.id.id_st_wifi_list);
    }

    private View row(String ip) {
        // Only rows currently laid out are children of the RecyclerView; null when none shows the
        // IP.
        for (int i = 0; i < list().getChildCount(); i++) {
            TextView extra = list().getChildAt(i).findViewById(R.id.id_tv_wifi_extra);
            if (extra != null && ip.contentEquals(extra.getText())) {
                return list().getChildAt(i);
            }
        }
        return null;
    }

    private static String rowName(View row) {
        return ((TextView) row.findViewById(R.id.id_tv_wifi_name)).getText().toString();
    }

    private static SwitchButton rowSwitch(View row) {
        return row.findViewById(R.id.id_wifi_sw);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void touch(View view, float... ys) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < ys.length; i++) {
            // The first point is DOWN, the last UP and any between MOVE, 50 ms apart at the view's
            // horizontal centre: two equal points make a tap and 10, 150, 300, 300 a downward
            // pull.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(t, t + 50 * i, action, view.getWidth() / 2f, ys[i], 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    private static String toast() {
        // Returns "null" when no toast has been shown.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lanScanListsEveryDeviceAndAPullScansAgainCurrentFirst() {
        LedController a = Host.device(A_IP, "Lamp-A");
        Host.device(B_IP, "Lamp-B");
        launchOnLan();
        assertEquals("Lamp-A", rowName(row(A_IP)));
        assertEquals("Lamp-B", rowName(row(B_IP)));

        // Selecting B makes its name the screen title.
        row(B_IP).performClick();
        assertTrue(Host.waitFor(() -> "Lamp-B".equals(text(R.id.id_title_text)), 5000));
        // Counts A's 0x77 commands before the pull, so a rise afterwards proves a new scan reached
        // it.
        int probes = Collections.frequency(a.commands(), 0x77);
        touch(activity.findViewById(R.id.id_wifi_list_refresh), 10, 150, 300, 300);
        assertTrue(Host.waitFor(() -> Collections.frequency(a.commands(), 0x77) > probes, 5000));
        Host.idle();
        assertTrue(Host.waitFor(() -> list().isShown() && row(A_IP) != null, 10000));
        // The selected device B is listed first after the rescan, and its row shows the switch.
        assertEquals(B_IP, ((TextView) list().getChildAt(0).findViewById(R.id.id_tv_wifi_extra)).getText().toString());
        assertEquals(View.VISIBLE, rowSwitch(row(B_IP)).getVisibility());

        // A row removed above the selected one leaves the selection on the same device.
        row(A_IP).performClick();
        assertTrue(Host.waitFor(() -> "Lamp-A".equals(text(R.id.id_title_text)), 5000));
        WifiListAdapter adapter = (WifiListAdapter) ((RecyclerView) list()).getAdapter();
        // Removes B at index 0, above the selected A; the selection must follow A to its new
        // index.
        adapter.removeItem(0);
        assertEquals(A_IP, adapter.getSelectedItem().getIp());
    }

    @Test
    public void stoppingTheScanStopsItsProbes() throws Exception {
        // A host that takes the connection and stays silent holds its probe task for the read
        // timeout, as hosts on a real network do; a device comes next in the same task.
        try (ServerSocket silent = new ServerSocket(8189, 5, InetAddress.getByName("127.0.0.8"))) {
            Host.device("127.0.0.9", "Lamp-S");
            // Synchronized because the listener is called from the scanner's threads while the
            // test thread reads the list.
            List<String> events = Collections.synchronizedList(new ArrayList<>());
            LanScanner scanner = new LanScanner();
            scanner.scan("127.0.0.1", new ScanListener() {
                public void onScanStarted() {
                }

                public void onHostFound(Map<String, String> host) {
                    events.add(host.get("ip"));
                }

                public void onScanFinished() {
                    events.add("finished");
                }

                public void onProgress(int progress) {
                }
            });
            // Stops while the probe is still stuck on the silent host, then allows 2500 ms for the
            // scan to wind down.
            Thread.sleep(300);
            scanner.stop();
            Thread.sleep(2500);
            // The scan still reports that it finished, and the device after the silent host is
            // never probed.
            assertEquals("finished", events.get(events.size() - 1));
            assertFalse(events.contains("127.0.0.9"));
        }
    }

    @Test
    public void tappingADeviceSyncsIt() {
        LedController a = Host.device(A_IP, "Lamp-A");
        // 50 dots in 4 sections, so the screen should show a total of 200 after the sync.
        a.secNum = 50;
        a.sec = 4;
        a.rgbOrder = 1;
        a.icModel = 3;
        Host.device(B_IP, "Lamp-B");
        launchOnLan();

        row(A_IP).performClick();
        assertTrue(Host.waitFor(() -> text(R.id.id_st_total).equals("200"), 5000));
        assertEquals("Lamp-A", text(R.id.id_title_text));
        assertEquals("50", text(R.id.id_st_tv_sec_num));
        assertEquals("4", text(R.id.id_st_tv_sec));
        // The wheels show the device's rgbOrder and icModel as item positions.
        assertEquals(1, ((WheelPicker) activity.findViewById(R.id.id_st_channel_wheel)).getCurrentItemPosition());
        assertEquals(3, ((WheelPicker) activity.findViewById(R.id.id_st_model_wheel)).getCurrentItemPosition());
        assertEquals(View.VISIBLE, rowSwitch(row(A_IP)).getVisibility());
        // Only the selected row shows the lamp switch.
        assertEquals(View.GONE, rowSwitch(row(B_IP)).getVisibility());
        assertTrue(a.commands().contains(0x10));
    }

    @Test
    public void theRowSwitchTogglesTheLamp() throws Exception {
        LedController device = launchOnHotspot();
        SwitchButton lamp = rowSwitch(list().getChildAt(0));
        // On the hotspot the device is the only row, and its switch starts checked because the
        // device is on.
        assertTrue(lamp.isShown() && lamp.isChecked());

        lamp.performClick();
        // Waits for both the device and the cached status to be off.
        assertTrue(Host.waitFor(() -> device.on == 0 && !StatusCache.getInstance().isDeviceOn(activity), 5000));
        assertFalse(rowSwitch(list().getChildAt(0)).isChecked());

        // Turned on by other means meanwhile: the next toggle turns it off, and the row follows the device.
        device.on = 1;
        rowSwitch(list().getChildAt(0)).performClick();
        // The second 0xAA command shows the next toggle was sent although the app's cached state
        // was already off; the row then follows the device, which ends off.
        assertTrue(Host.waitFor(() -> Collections.frequency(device.commands(), 0xAA) == 2, 5000));
        assertTrue(Host.waitFor(() -> !rowSwitch(list().getChildAt(0)).isChecked(), 5000));
        assertEquals(0, device.on);
    }

    @Test
    public void wheelChoicesAreSentAndShownAfterTheNextSync() throws Exception {
        LedController device = launchOnHotspot();
        WheelPicker channel = activity.findViewById(R.id.id_st_channel_wheel);
        WheelPicker model = activity.findViewById(R.id.id_st_model_wheel);
        assertTrue(channel.isShown() && model.isShown());

        // A tap at three quarters of the height selects the item below the centre, one step per
        // tap: one tap moves the channel to 1 and two move the model to 2.
        touch(channel, channel.getHeight() * 0.75f, channel.getHeight() * 0.75f);
        assertTrue(Host.waitFor(() -> device.rgbOrder == 1, 5000));
        touch(model, model.getHeight() * 0.75f, model.getHeight() * 0.75f);
        touch(model, model.getHeight() * 0.75f, model.getHeight() * 0.75f);
        assertTrue(Host.waitFor(() -> device.icModel == 2, 5000));

        // Leaves and relaunches, so the values come back from a new sync with the device.
        Host.leave();
        activity = Host.launchSettings().get();
        WheelPicker channelAgain = activity.findViewById(R.id.id_st_channel_wheel);
        WheelPicker modelAgain = activity.findViewById(R.id.id_st_model_wheel);
        assertTrue(Host.waitFor(() -> channelAgain.getCurrentItemPosition() == 1 && modelAgain.getCurrentItemPosition() == 2, 10000));
        // Each of the two launches sent one 0x10 command.
        assertEquals(2, Collections.frequency(device.commands(), 0x10));
    }

    @Test
    public void pixelCountDialogChecksAndSendsTheCounts() throws Exception {
        LedController device = launchOnHotspot();
        activity.findViewById(R.id.id_dot_lo).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof c.d.a.a.a_2);
        EditText dots = dialog.findViewById(R.id.id_dc_pixel_per_sec_et);
        EditText sections = dialog.findViewById(R.id.id_dc_sec_et);
        TextView tip = dialog.findViewById(R.id.id_dc_tip_tv);
        // The dialog opens with the device's current counts, 60 x 1, total 60.
        assertEquals("60", dots.getText().toString());
        assertEquals("1", sections.getText().toString());
        assertEquals("60", ((TextView) dialog.findViewById(R.id.id_dc_total_tv)).getText().toString());

        // Each row holds dots, sections and the expected tip: 301 dots, 0 sections, and 300 x 7 =
        // 2100, whose total is rejected although both counts pass on their own.
        String[][] wrong = {{"301", "1", activity.getString(R.string.str_tip_sec_num)},
                {"100", "0", activity.getString(R.string.str_tip_sec)},
                {"300", "7", activity.getString(R.string.str_tip_total)}};
        for (String[] input : wrong) {
            dots.setText(input[0]);
            sections.setText(input[1]);
            ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            assertEquals(input[2], tip.getText().toString());
            // An invalid entry keeps the dialog open.
            assertTrue(dialog.isShowing());
        }
        // Gives any wrongly sent command 300 ms to arrive before checking that neither 0x2D nor
        // 0x2E was sent.
        Host.pause(300);
        assertFalse(device.commands().contains(0x2D) || device.commands().contains(0x2E));

        // Valid counts close the dialog and reach the device, the screen and the cache; the total
        // shows 100 x 5 = 500.
        dots.setText("100");
        sections.setText("5");
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(Host.waitFor(() -> !dialog.isShowing(), 5000));
        assertEquals(100, device.secNum);
        assertEquals(5, device.sec);
        assertEquals("100", text(R.id.id_st_tv_sec_num));
        assertEquals("5", text(R.id.id_st_tv_sec));
        assertEquals("500", text(R.id.id_st_total));
        assertEquals(100, StatusCache.getInstance().getStatus(activity, "STATUS_DEV_SEC_NUM"));
        assertEquals(5, StatusCache.getInstance().getStatus(activity, "STATUS_DEV_SEC"));

        // With the lamp off, the sections entry opens no dialog and shows a toast instead.
        rowSwitch(list().getChildAt(0)).performClick();
        assertTrue(Host.waitFor(() -> !StatusCache.getInstance().isDeviceOn(activity), 5000));
        Host.pause(100);
        activity.findViewById(R.id.id_sec_lo).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(activity.getString(R.string.tip_open_dev_first), toast());
    }

    private AlertDialog openRenameDialog(View row) {
        // The long press must be handled and open the popup; its change-name button closes the
        // popup and opens the rename dialog.
        assertTrue(row.performLongClick());
        PopupWindow popup = shadowOf(Host.app()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.id_btn_nc_change_name).performClick();
        assertFalse(popup.isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void renameThroughThePopup() throws Exception {
        LedController b = Host.device(B_IP, "Lamp-B");
        Host.device(A_IP, "Lamp-A");
        launchOnLan();
        row(B_IP).performClick();
        assertTrue(Host.waitFor(() -> "Lamp-B".equals(text(R.id.id_title_text)), 5000));

        AlertDialog dialog = openRenameDialog(row(B_IP));
        assertEquals("Lamp-B", ((TextView) dialog.findViewById(R.id.id_st_dev_old_name)).getText().toString());
        // Confirming with an empty name shows a tip instead of renaming.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertEquals(activity.getString(R.string.str_tip_name_not_empty), toast());

        dialog = openRenameDialog(row(B_IP));
        EditText name = dialog.findViewById(R.id.id_st_dev_name_et);
        name.setText("Desk-lamp-12");
        // The name field keeps only the first 10 characters.
        assertEquals("Desk-lamp-", name.getText().toString());
        name.setText("Desk");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertTrue(Host.waitFor(() -> "Desk".equals(b.name), 5000));
        // After renaming, the title and the row show the hotspot prefix followed by the new name.
        String shown = Host.hotspotPrefix() + "Desk";
        assertTrue(Host.waitFor(() -> shown.equals(text(R.id.id_title_text)), 5000));
        assertEquals(shown, rowName(row(B_IP)));
        assertEquals(activity.getString(R.string.str_tip_name_change_success), toast());
    }

    @Test
    public void removeSendsTheDeviceBackToAccessPointMode() throws Exception {
        LedController device = launchOnHotspot();
        // Given an SSID so the null check below proves the remove cleared it.
        device.ssid = "HomeNet";
        View remove = activity.findViewById(R.id.id_st_sub_sta_dev);
        assertTrue(remove.isShown());
        remove.performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The device's row disappears, the device receives 0x88, and the title falls back to the
        // unconnected tip.
        assertTrue(Host.waitFor(() -> row(HOTSPOT_IP) == null, 5000));
        assertTrue(device.commands().contains(0x88));
        assertNull(device.ssid);
        assertEquals(activity.getString(R.string.str_tip_unconnected), text(R.id.id_title_text));

        // With no device selected, remove opens no new dialog (the latest is still the old
        // confirmation) and shows a tip.
        remove.performClick();
        assertEquals(confirm, ShadowDialog.getLatestDialog());
        assertEquals(activity.getString(R.string.str_tip_selected_device_first), toast());
    }

    @Test
    public void locationPermissionAndGps() {
        Host.wifiOff();
        shadowOf(Host.app()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) Host.app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        ActivityController<SettingActivity> controller = Host.launchSettings();
        activity = controller.get();
        // The first launch asks for fine location and shows no GPS dialog yet.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(ShadowDialog.getLatestDialog());
        // Takes the permission screen off the started list, so the later check reads the next
        // started activity.
        shadowOf(activity).getNextStartedActivity(); // the system's permission screen

        // The user grants it; back on the screen, GPS is still off.
        shadowOf(Host.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Pausing and resuming makes the screen check again; with the permission granted and GPS
        // still off, it shows the GPS dialog.
        controller.pause().resume();
        Host.idle();
        AlertDialog gps = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(gps);
        // Confirming the GPS dialog opens the system location settings.
        gps.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, started.getAction());
    }

    @Test
    public void buttonsOpenAboutNetworkSetupAndMainControl() {
        Host.wifiOff();
        activity = Host.launchSettings().get();
        activity.findViewById(R.id.id_spec_btn).performClick();
        // Each button's started intent is taken in order, so each check sees only that button's
        // activity.
        assertEquals(SpecActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.id_st_add_sta_dev).performClick();
        assertEquals(NetworkConfigActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.id_btn_enter).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        SpecActivity spec = Host.launch(SpecActivity.class, null).get();
        // SpecActivity is launched directly, and its version text must contain the expected
        // version string.
        String version = ((TextView) spec.findViewById(R.id.id_version_text)).getText().toString();
        assertTrue(version, version.contains("1.10.1"));
    }
}
