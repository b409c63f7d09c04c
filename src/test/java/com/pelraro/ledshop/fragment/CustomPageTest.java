/*
 * Drives the custom page of MainActivity end to end against a LedController listening on a
 * loopback address. Every test reaches the page the same way: the settings screen on the device's
 * hotspot, a wait for its sync, Enter, then the custom tab. The first test follows the live
 * preview rows, the image picker round trip and the rotation ring; the second records, plays and
 * deletes records; the third covers each refusal around recording. Results are checked on the
 * device side, through its received rows, command log and record counters, as well as on screen.
 */
package com.pelraro.ledshop.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelraro.ledshop.Host;
import com.pelraro.ledshop.R;
import com.pelraro.ledshop.activity.ImageSelectActivity;
import com.pelraro.ledshop.activity.MainActivity;
import com.pelraro.ledshop.activity.SettingActivity;
import com.pelraro.ledshop.device.StatusCache;
import com.pelraro.ledshop.device.TcpConnection;
import com.pelraro.ledshop.imagepick.ImagePickerTest;
import com.pelraro.ledshop.view.CircularSliderView;

import devicestub.LedController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The custom page of MainActivity against the device stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CustomPageTest {

    /**
     * Differs from MainControlTest's address; openCustomPage points the app at it through the
     * ledshop.ap.address system property.
     */
    private static final String ADDRESS = "127.0.0.50";

    private LedController device;
    private ActivityController<MainActivity> mainController;
    private MainActivity main;

    @Before
    public void setUp() {
        // the app's static cache and socket outlive an earlier test's app and stand-in
        StatusCache.getInstance().clearStatus(Host.app());
        TcpConnection.getInstance().closeSocket();
        // A new LedController for every test, so values a test sets on it, such as records or on,
        // never reach the next one.
        device = LedController.start(ADDRESS, "Lamp-C");
    }

    @After
    public void tearDown() {
        Host.finish();
        device.close();
    }

    /** Settings on the device's hotspot, Enter, then the custom tab. */
    private void openCustomPage() throws Exception {
        System.setProperty("ledshop.ap.address", ADDRESS);
        Host.wifi(Host.hotspotPrefix() + "LAMP");
        SettingActivity settings = Host.launchSettings().get();
        TextView total = settings.findViewById(R.id.id_st_total);
        // The total shows secNum times sec once the settings screen has read the device, so Enter
        // is pressed only after that sync.
        assertTrue(Host.waitFor(() -> String.valueOf(device.secNum * device.sec).contentEquals(total.getText()), 10000));
        settings.findViewById(R.id.id_btn_enter).performClick();
        // Under Robolectric the click only records the intent, so the test launches MainActivity
        // from it itself.
        mainController = Host.launch(MainActivity.class, shadowOf(settings).getNextStartedActivity());
        main = mainController.get();
        click(R.id.id_hm_bt_custom_lo);
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        Host.idle();
    }

    /**
     * Packs each ARGB colour into the three RGB bytes the device receives per pixel, e.g.
     * 0xFFFF0000 gives FF 00 00 and its alpha is dropped.
     */
    private static byte[] rgb(int... colours) {
        byte[] bytes = new byte[colours.length * 3];
        for (int i = 0; i < colours.length; i++) {
            bytes[3 * i] = (byte) (colours[i] >> 16);
            bytes[3 * i + 1] = (byte) (colours[i] >> 8);
            bytes[3 * i + 2] = (byte) colours[i];
        }
        return bytes;
    }

    private static int[] filled(int n, int colour) {
        int[] colours = new int[n];
        Arrays.fill(colours, colour);
        return colours;
    }

    /** Waits until the row the device received last is one of rows (the device keeps streaming). */
    private boolean streams(List<byte[]> rows) {
        // lastRow is read afresh on each poll; because the device keeps receiving rows, matching
        // any one expected row is enough and the order of arrival does not matter.
        return Host.waitFor(() -> {
            byte[] last = device.lastRow;
            return last != null && rows.stream().anyMatch(row -> Arrays.equals(row, last));
        }, 5000);
    }

    /** Drags the ring from 12 o'clock to 3 o'clock, as a finger would. */
    private void turnRingTo90() {
        ViewGroup rotate = main.findViewById(R.id.id_custom_rotate_panel);
        // c serves as both centre coordinates, taken from the width, and r is half the way to the
        // edge; the drag goes from (c, c - r) above the centre through a 45-degree point to (c +
        // r, c) on the right, a quarter turn clockwise.
        float c = rotate.getWidth() / 2f;
        float r = c / 2;
        long t = SystemClock.uptimeMillis();
        rotate.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, c, c - r, 0));
        rotate.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, c + r * 0.7f, c - r * 0.7f, 0));
        rotate.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, c + r, c, 0));
        rotate.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, c + r, c, 0));
        Host.idle();
    }

    @Test
    public void previewStreamsTheImageRowsFollowsTheRingAndLoadsTheChangedImage() throws Exception {
        // a saved image: left half red, right half blue
        File saved = ImagePickerTest.png(new File(ImagePickerTest.imgs(), "halves.png"), 30, 30,
                (x, y) -> x < 15 ? ImagePickerTest.RED : ImagePickerTest.BLUE);
        // The image is saved before the page opens, so the picker opened below can offer it.
        openCustomPage();

        // edit mode streams the default preset's rows
        Bitmap preset = BitmapFactory.decodeStream(main.getAssets().open("imgs/preset01.png"));
        // One expected row per preset image row, encoded as the device receives it; streams passes
        // once the last row received equals any of them.
        List<byte[]> presetRows = new ArrayList<>();
        for (int y = 0; y < preset.getHeight(); y++) {
            int[] row = new int[preset.getWidth()];
            preset.getPixels(row, 0, row.length, 0, y, row.length, 1);
            presetRows.add(rgb(row));
        }
        assertTrue(streams(presetRows));
        // Besides the rows, the device's command log must hold code 0x24 by now.
        assertTrue(device.commands().contains(0x24));

        // change image: the picker opens over the page, its answer comes back to the page
        click(R.id.id_btn_change_img);
        // The page starts the picker for a result; pausing and stopping the page, then restarting
        // it once the picker answers, follows the lifecycle the page goes through while the picker
        // covers it.
        ShadowActivity.IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ImageSelectActivity.class.getName(), open.intent.getComponent().getClassName());
        mainController.pause().stop();
        ActivityController<ImageSelectActivity> picker = Host.launch(ImageSelectActivity.class, open.intent);
        // Child 19 is the halves image saved above, as the saved path asserted at the end of the
        // test confirms.
        ImagePickerTest.grid(picker.get(), 21).getChildAt(19).performClick();
        mainController.restart();
        // The result reaches the page before resume, the order in which Android hands a result
        // back to an activity.
        shadowOf(main).receiveResult(open.intent, shadowOf(picker.get()).getResultCode(), shadowOf(picker.get()).getResultIntent());
        mainController.resume();
        Host.idle();
        // Every row of the halves image is 15 red then 15 blue pixels, so one expected row covers
        // the whole image.
        int[] halves = new int[30];
        Arrays.fill(halves, 0, 15, ImagePickerTest.RED);
        Arrays.fill(halves, 15, 30, ImagePickerTest.BLUE);
        assertTrue(streams(Arrays.asList(rgb(halves))));

        // a quarter turn: the device's line now crosses the image's blue centre column
        turnRingTo90();
        // The drag ends at 90 degrees, and that angle is kept in the cache for the page's next
        // visit.
        assertEquals(90, StatusCache.getInstance().getStatus(main, "STATUS_CUR_CUSTOM_IMG_ANGLE"));
        assertTrue(streams(Arrays.asList(rgb(filled(30, ImagePickerTest.BLUE)))));

        // the next visit keeps the image and the angle
        click(R.id.id_hm_bt_color_lo);
        click(R.id.id_hm_bt_custom_lo);
        ViewGroup rotate = main.findViewById(R.id.id_custom_rotate_panel);
        // Child 1 of the rotate panel is the slider holding the angle; the first child of child 0
        // is the image view, rotated to match it.
        assertEquals(90, ((CircularSliderView) rotate.getChildAt(1)).getAngle());
        assertEquals(90f, ((ViewGroup) rotate.getChildAt(0)).getChildAt(0).getRotation(), 0f);
        // Clearing lastRow makes the wait below need a row sent after the return, not one left
        // from before it.
        device.lastRow = null;
        assertTrue(streams(Arrays.asList(rgb(filled(30, ImagePickerTest.BLUE)))));
        assertEquals(saved.getAbsolutePath(), StatusCache.getInstance().getStatus(main, "STATUS_CUR_CUSTOM_IMG"));
    }

    @Test
    public void recordPlayDeleteAndReturn() throws Exception {
        // Two stored records to start with, which the history list shows as 1 and 2.
        device.records = 2;
        openCustomPage();
        TextView playing = main.findViewById(R.id.id_ctm_play_txt);
        ViewGroup history = main.findViewById(R.id.id_ct_rec_rc);
        assertEquals("1\n2\n", Host.screenText(history));

        click(R.id.id_btn_record);
        // Once recording ends the play label appears; by then the device has taken 300 rows and
        // counts a third record, which the page shows as playing while it hides the record button.
        assertTrue(Host.waitFor(() -> playing.getVisibility() == View.VISIBLE, 10000));
        assertEquals(300, device.recordRows);
        assertEquals(3, device.records);
        assertEquals("3", playing.getText().toString());
        assertEquals("1\n2\n3\n", Host.screenText(history));
        assertEquals(View.GONE, main.findViewById(R.id.id_btn_record).getVisibility());

        // play stored record 1
        history.getChildAt(0).performClick();
        // History items are numbered from 1 but the device's playing index starts at 0, so item 1
        // plays as index 0.
        assertTrue(Host.waitFor(() -> device.playing == 0, 3000));
        assertEquals("1", playing.getText().toString());

        // delete it after confirming; the device drops that one and plays the last one left
        click(R.id.id_btn_delete_img);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.tip_del_rec_confirm), shadowOf(confirm).getMessage().toString());
        // Confirming with the positive button sends the delete.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After record 1 of 3 is deleted two remain, and the device plays index 1, the last one,
        // which the page shows renumbered as 2.
        assertTrue(Host.waitFor(() -> device.records == 2 && device.playing == 1, 5000));
        assertEquals("1\n2\n", Host.screenText(history));
        assertEquals("2", playing.getText().toString());

        // return to editing: the preview streams again
        click(R.id.id_btn_return);
        assertEquals(View.VISIBLE, main.findViewById(R.id.id_btn_record).getVisibility());
        assertEquals(View.GONE, playing.getVisibility());
        // A rise in previewRows past the count read here shows that streaming has resumed after
        // leaving play mode.
        int rows = device.previewRows;
        assertTrue(Host.waitFor(() -> device.previewRows > rows, 5000));
    }

    /** CustomFragment's record rules: storage permission, at most 12 records, device on, failure. */
    @Test
    public void recordTipsWhenFullOffOrFailing() throws Exception {
        // With twelve records on the device, the record press is refused as full once permission
        // is granted.
        device.records = 12;
        openCustomPage();
        shadowOf(Host.app()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Denied storage permission makes the press ask for it with request code 1 and show no
        // toast, so the full check is never reached.
        click(R.id.id_btn_record);
        assertEquals(1, shadowOf(main).getLastRequestedPermission().requestCode);
        assertNull(ShadowToast.getTextOfLatestToast());
        shadowOf(Host.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        click(R.id.id_btn_record);
        assertEquals(main.getString(R.string.tip_rec_full), ShadowToast.getTextOfLatestToast());

        // Eleven records leave room; opening the colour tab makes the app sync and learn the
        // device is off, so the next press is refused for that reason instead.
        device.records = 11;
        device.on = 0;
        click(R.id.id_hm_bt_color_lo);
        assertTrue(Host.waitFor(() -> !StatusCache.getInstance().isDeviceOn(main), 5000));
        click(R.id.id_hm_bt_custom_lo);
        click(R.id.id_btn_record);
        assertEquals(main.getString(R.string.tip_open_dev_first), ShadowToast.getTextOfLatestToast());

        // as a user's pace: the worker drops the preview the device-off gate holds 200 ms later
        Host.pause(300);
        device.on = 1;
        click(R.id.id_hm_bt_color_lo);
        assertTrue(Host.waitFor(() -> StatusCache.getInstance().isDeviceOn(main), 5000));
        click(R.id.id_hm_bt_custom_lo);
        // a device fuller than the page knows refuses the record, also on the retry
        device.records = 12;
        click(R.id.id_btn_record);
        assertTrue(Host.waitFor(() -> main.getString(R.string.tip_record_fail).equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals(2, Collections.frequency(device.commands(), 0x4C));
        // Resetting toasts makes the wait below need a fresh failure toast.
        ShadowToast.reset();
        // With the device closed the press fails without reaching it, so the 0x4C count stays at
        // 2.
        device.close();
        click(R.id.id_btn_record);
        assertTrue(Host.waitFor(() -> main.getString(R.string.tip_record_fail).equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals(2, Collections.frequency(device.commands(), 0x4C));
    }
}
