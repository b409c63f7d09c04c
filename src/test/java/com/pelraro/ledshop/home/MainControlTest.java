/*
 * Exercises MainActivity's main control against a LedController on a loopback address. enterMain
 * starts a new process, lets the settings screen sync with the device on its hotspot, then changes
 * the device's speed, brightness and effect before Enter, so the values on screen prove the main
 * control's own sync. The tests cover tab switching and the sync each tab triggers, speed and
 * brightness on each page, sending and caching colours, the effect list, and the preset dial with
 * its auto and marked modes. restartMain reopens the page in a new process, showing which choices
 * outlive an empty in-memory cache.
 */
package com.pelraro.ledshop.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelraro.ledshop.Host;
import com.pelraro.ledshop.R;
import com.pelraro.ledshop.activity.MainActivity;
import com.pelraro.ledshop.activity.SettingActivity;
import com.pelraro.ledshop.device.StatusCache;
import com.pelraro.ledshop.protocol.Constants;
import com.pelraro.ledshop.view.ColorPickPane;
import com.pelraro.ledshop.view.ColorSwatchView;
import com.pelraro.ledshop.view.ProgressGroupView;

import devicestub.LedController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The main control, entered from the settings screen with a synced device. */
@RunWith(RobolectricTestRunner.class)
public class MainControlTest {

    /**
     * Differs from CustomPageTest's address, so the two classes never share a device.
     */
    private static final String ADDRESS = "127.0.0.30";

    private LedController device;
    private Intent mainIntent;
    private ActivityController<MainActivity> main;

    @After
    public void tearDown() {
        // main stays null if a test failed before openMain, and an activity already destroyed must
        // not be destroyed again.
        if (main != null && !main.get().isDestroyed()) {
            main.pause().stop().destroy();
        }
        Host.finish();
        // device stays null if enterMain failed before starting it.
        if (device != null) {
            device.close();
        }
    }

    /**
     * Settings on the device's hotspot, synced; then the device changes (speed 40, brightness 90,
     * effect FLASH) and Enter opens the main control, whose own sync shows that.
     */
    private MainActivity enterMain() throws Exception {
        Host.newProcess();
        device = LedController.start(ADDRESS, "Lamp-M");
        System.setProperty("ledshop.ap.address", ADDRESS);
        Host.wifi(Host.hotspotPrefix() + "LAMP");
        SettingActivity settings = Host.launchSettings().get();
        TextView total = settings.findViewById(R.id.id_st_total);
        // 60 is the total the settings screen shows once it has read this device.
        assertTrue(Host.waitFor(() -> "60".contentEquals(total.getText()), 10000));
        // Set after the settings sync, so the values on the main control can come only from its
        // own sync.
        device.speed = 40;
        device.brightness = 90;
        // Index 6 here is why effectRowsSendAndHighlight finds list row 6 selected.
        device.mode = Constants.EFFECT_CODES[6];
        settings.findViewById(R.id.id_btn_enter).performClick();
        mainIntent = shadowOf(settings).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), mainIntent.getComponent().getClassName());
        return openMain();
    }

    private MainActivity openMain() {
        // setup runs the activity through create, start and resume; the wait then holds until the
        // speed bar shows the device's speed, i.e. until the page's sync has arrived.
        main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup();
        SeekBar speed = bar(main.get(), R.id.id_hm_progress_group, 1);
        assertTrue(Host.waitFor(() -> speed.getProgress() == device.speed, 5000));
        return main.get();
    }

    /** Leaves the main control and opens it again in a new process (empty in-memory cache). */
    private MainActivity restartMain() throws Exception {
        main.pause().stop().destroy();
        Host.newProcess();
        return openMain();
    }

    /** Child 1 of a ProgressGroupView is the speed bar, child 3 the brightness bar. */
    private static SeekBar bar(MainActivity activity, int group, int index) {
        return (SeekBar) ((ProgressGroupView) activity.findViewById(group)).getChildAt(index);
    }

    private static void touch(View view, int action, float x, float y) {
        // The event comes from MotionEvent's pool, so it is recycled once dispatched.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void drag(View view, float x, float y) {
        // Down, move and up at one point place the touch at (x, y) for views that act on any of
        // the three.
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_MOVE, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    private static void slide(SeekBar bar, int value) {
        // Maps value into the padded track: a 600 px bar with 20 px padding each side and max 255
        // puts value 200 at 20 + 560 * 200 / 255 = 459.2.
        int width = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        drag(bar, bar.getPaddingLeft() + width * value / (float) bar.getMax(), bar.getHeight() / 2f);
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void animate() {
        // Runs the main looper 700 ms ahead so the preset text's animation has ended before the
        // text is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
    }

    /**
     * Counts how many times the device logged a command code; tests compare counts taken before
     * and after an action.
     */
    private int count(int cmd) {
        int n = 0;
        for (int c : device.commands()) {
            if (c == cmd) {
                n++;
            }
        }
        return n;
    }

    private boolean sentColor(int color) {
        // Polls until the device's r, g and b equal the colour's RGB bytes, with alpha ignored;
        // e.g. 0xFF0000FF needs r 0, g 0, b 255.
        return Host.waitFor(() -> device.r == (color >> 16 & 0xFF) && device.g == (color >> 8 & 0xFF)
                && device.b == (color & 0xFF), 5000);
    }

    @Test
    public void tabsSwitchPagesTitleAndSync() throws Exception {
        MainActivity activity = enterMain();
        // The main control opens on the mono page, with its tab marker shown.
        assertEquals(activity.getString(R.string.str_title_mono), text(activity, R.id.id_main_title));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.id_hm_bt_home_st).getVisibility());

        // The device's speed changes after the main sync, so the preset bar showing 50 proves that
        // opening the tab synced once more, as the 0x10 count rising by one confirms.
        device.speed = 50;
        int syncs = count(0x10);
        activity.findViewById(R.id.id_hm_bt_preset_lo).performClick();
        assertTrue(Host.waitFor(() -> activity.findViewById(R.id.id_preset_progress_group) != null
                && bar(activity, R.id.id_preset_progress_group, 1).getProgress() == 50, 5000));
        assertEquals(syncs + 1, count(0x10));
        assertEquals(activity.getString(R.string.str_title_mixed), text(activity, R.id.id_main_title));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.id_hm_bt_preset_st).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.id_hm_bt_home_st).getVisibility());

        activity.findViewById(R.id.id_hm_bt_custom_lo).performClick();
        Host.idle();
        assertEquals(activity.getString(R.string.str_title_customize), text(activity, R.id.id_main_title));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.id_hm_bt_custom_st).getVisibility());
        // Only the current page's views are in the hierarchy: the custom group is found and the
        // preset group is gone.
        assertTrue(activity.findViewById(R.id.id_ctm_progress_group) != null);
        assertEquals(null, activity.findViewById(R.id.id_preset_progress_group));

        // Returning to the colour tab syncs again and picks up speed 60; by now code 0x25 has been
        // sent exactly once.
        device.speed = 60;
        activity.findViewById(R.id.id_hm_bt_color_lo).performClick();
        assertTrue(Host.waitFor(() -> bar(activity, R.id.id_hm_progress_group, 1).getProgress() == 60, 5000));
        assertEquals(1, count(0x25));
        assertEquals(activity.getString(R.string.str_title_mono), text(activity, R.id.id_main_title));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.id_hm_bt_custom_st).getVisibility());

        activity.findViewById(R.id.id_main_back).performClick();
        // The back button finishes MainActivity rather than switching to another page.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void speedAndBrightnessOnEveryPage() throws Exception {
        MainActivity activity = enterMain();
        // The brightness set on the device before Enter shows on the colour page's brightness bar.
        assertEquals(90, bar(activity, R.id.id_hm_progress_group, 3).getProgress());
        // Sliding to 200 moves the bar at once and sends the speed to the device.
        slide(bar(activity, R.id.id_hm_progress_group, 1), 200);
        assertEquals(200, bar(activity, R.id.id_hm_progress_group, 1).getProgress());
        assertTrue(Host.waitFor(() -> device.speed == 200, 5000));

        activity.findViewById(R.id.id_hm_bt_preset_lo).performClick();
        assertTrue(Host.waitFor(() -> activity.findViewById(R.id.id_preset_progress_group) != null
                && bar(activity, R.id.id_preset_progress_group, 1).getProgress() == 200, 5000));
        // The preset page starts with the speed and brightness left by the colour page.
        assertEquals(90, bar(activity, R.id.id_preset_progress_group, 3).getProgress());
        slide(bar(activity, R.id.id_preset_progress_group, 3), 30);
        assertTrue(Host.waitFor(() -> device.brightness == 30, 5000));

        activity.findViewById(R.id.id_hm_bt_custom_lo).performClick();
        Host.idle();
        SeekBar speed = bar(activity, R.id.id_ctm_progress_group, 1);
        assertEquals(200, speed.getProgress());
        assertEquals(30, bar(activity, R.id.id_ctm_progress_group, 3).getProgress());
        // On the custom page the speed bar is shown but disabled, so the slide to 100 changes
        // nothing; the 500 ms pause leaves time for a send to arrive had one been made.
        assertFalse(speed.isEnabled());
        slide(speed, 100);
        Host.pause(500);
        assertEquals(200, device.speed);
    }

    @Test
    public void coloursAreSentCachedAndKeptInTheFrequentSlot() throws Exception {
        MainActivity activity = enterMain();
        ViewGroup statics = activity.findViewById(R.id.id_hm_static_color);
        // The third static swatch is blue, 0xFF0000FF; the device gets it and the cache keeps it
        // as the adapter colour.
        statics.getChildAt(2).performClick();
        assertTrue(sentColor(0xFF0000FF));
        assertEquals(0xFF0000FF, StatusCache.getInstance().getAdapterColor(activity));

        ViewGroup freqs = activity.findViewById(R.id.id_hm_freq_use_color);
        // The fourth frequent-use slot holds yellow, 0xFFFFFF00.
        freqs.getChildAt(3).performClick();
        assertTrue(sentColor(0xFFFFFF00));
        assertEquals(0xFFFFFF00, StatusCache.getInstance().getAdapterColor(activity));

        ColorPickPane pane = activity.findViewById(R.id.id_hm_color_pane);
        // A tap at the pane's centre picks a colour other than yellow; it is sent, cached and
        // written into slot 3, the slot clicked last.
        drag(pane, pane.getWidth() / 2f, pane.getHeight() / 2f);
        int picked = pane.getCurColor();
        assertTrue(picked != 0xFFFFFF00);
        assertTrue(sentColor(picked));
        assertEquals(picked, StatusCache.getInstance().getAdapterColor(activity));
        assertEquals(picked, ((ColorSwatchView) freqs.getChildAt(3)).getColor());

        // After a restart with an empty in-memory cache, slot 3 and the pane still show the picked
        // colour, so both are stored outside that cache.
        activity = restartMain();
        freqs = activity.findViewById(R.id.id_hm_freq_use_color);
        assertEquals(picked, ((ColorSwatchView) freqs.getChildAt(3)).getColor());
        assertEquals(picked, ((ColorPickPane) activity.findViewById(R.id.id_hm_color_pane)).getCurColor());
    }

    @Test
    public void effectRowsSendAndHighlight() throws Exception {
        MainActivity activity = enterMain();
        ViewGroup list = activity.findViewById(R.id.id_hm_lamp_mode_list);
        // Eight effect rows; row 6 is selected because enterMain set the device to
        // EFFECT_CODES[6], and its label is MODE_NAMES[6].
        assertEquals(8, list.getChildCount());
        assertTrue(list.getChildAt(6).isSelected());
        assertEquals(Constants.MODE_NAMES[6], ((TextView) list.getChildAt(6).findViewById(R.id.id_hm_list_item_desc)).getText().toString());

        // Clicking row 2 sends EFFECT_CODES[2] and moves both the selection and the highlight
        // colour to that row.
        list.getChildAt(2).performClick();
        assertTrue(Host.waitFor(() -> device.mode == Constants.EFFECT_CODES[2], 5000));
        assertTrue(list.getChildAt(2).isSelected());
        assertFalse(list.getChildAt(6).isSelected());
        int highlight = activity.getColor(R.color.global_main_color);
        assertEquals(highlight, ((TextView) list.getChildAt(2).findViewById(R.id.id_hm_list_item_desc)).getCurrentTextColor());
    }

    @Test
    public void presetDialAutoAndMarkedModes() throws Exception {
        MainActivity activity = enterMain();
        activity.findViewById(R.id.id_hm_bt_preset_lo).performClick();
        // The number shown is one more than the device mode: the page opens on 1, and mode 90
        // later shows as 91.
        assertTrue(Host.waitFor(() -> "1".equals(text(activity, R.id.preset_ct_txt)), 5000));
        View mark = activity.findViewById(R.id.id_mode_mark);
        // A long press moves to a marked mode; none is marked yet, so it only shows a tip.
        mark.performLongClick();
        assertEquals(activity.getString(R.string.str_tip_none_mode_marked), ShadowToast.getTextOfLatestToast());

        View dial = activity.findViewById(R.id.preset_progress_bar);
        float c = dial.getWidth() / 2f;
        drag(dial, c, c + c * 0.7f); // straight down: 180 degrees, mode 91
        assertTrue(Host.waitFor(() -> device.mode == 90, 5000));
        assertEquals("91", text(activity, R.id.preset_ct_txt));
        // Left and right step by one: left sets mode 89, shown as 90, and right returns to mode
        // 90.
        activity.findViewById(R.id.id_preset_im_left_lo).performClick();
        assertTrue(Host.waitFor(() -> device.mode == 89, 5000));
        assertEquals("90", text(activity, R.id.preset_ct_txt));
        activity.findViewById(R.id.id_preset_im_right_lo).performClick();
        assertTrue(Host.waitFor(() -> device.mode == 90, 5000));

        // Tapping the number sends mode 0xFC, shown as AUTO once the animation ends; tapping again
        // brings back mode 90.
        activity.findViewById(R.id.preset_ct_txt).performClick();
        assertTrue(Host.waitFor(() -> device.mode == 0xFC, 5000));
        animate();
        assertEquals("AUTO", text(activity, R.id.preset_ct_txt));
        activity.findViewById(R.id.preset_ct_txt).performClick();
        assertTrue(Host.waitFor(() -> device.mode == 90, 5000));
        animate();
        assertEquals("91", text(activity, R.id.preset_ct_txt));

        // Mark 91, 92 and 93, then unmark 92.
        mark.performClick();
        assertEquals(activity.getString(R.string.str_tip_mode_marked), ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.id_preset_im_right_lo).performClick();
        mark.performClick();
        activity.findViewById(R.id.id_preset_im_right_lo).performClick();
        mark.performClick();
        activity.findViewById(R.id.id_preset_im_left_lo).performClick();
        mark.performClick();
        // The fourth press lands on 92, already marked, so it unmarks it; 91 and 93 stay marked,
        // and the device is left at mode 91, shown as 92.
        assertEquals(activity.getString(R.string.str_tip_mode_unmarked), ShadowToast.getTextOfLatestToast());
        assertTrue(Host.waitFor(() -> device.mode == 91, 5000));

        // After a restart the page shows 92 unmarked; the long press moves to 91 (mode 90), shown
        // as marked, and right then goes to 93 (mode 92), so the marks survived.
        MainActivity again = restartMain();
        again.findViewById(R.id.id_hm_bt_preset_lo).performClick();
        assertTrue(Host.waitFor(() -> "92".equals(text(again, R.id.preset_ct_txt)), 5000));
        assertFalse(again.findViewById(R.id.id_mode_mark_image).isSelected());
        again.findViewById(R.id.id_mode_mark).performLongClick();
        assertTrue(Host.waitFor(() -> device.mode == 90, 5000));
        assertEquals("91", text(again, R.id.preset_ct_txt));
        assertTrue(again.findViewById(R.id.id_mode_mark_image).isSelected());
        again.findViewById(R.id.id_preset_im_right_lo).performClick();
        assertTrue(Host.waitFor(() -> device.mode == 92, 5000));
        assertEquals("93", text(again, R.id.preset_ct_txt));
    }
}
