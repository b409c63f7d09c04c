/*
 * A Robolectric test of the preset page in MainActivity: the arrows step through numbered modes,
 * the mark button toggles a mark on the current mode, and a long press starts a cycle where the
 * arrows move only among marked modes and wrap at both ends. Unmarking during the cycle moves to
 * the next mark, and with none left a long press shows a tip.
 */
package com.pelraro.ledshop.preset;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.pelraro.ledshop.Host;
import com.pelraro.ledshop.R;
import com.pelraro.ledshop.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PresetFragmentTest {

    private MainActivity activity;

    @After
    public void tearDown() {
        Host.finish();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private String mode() {
        return ((TextView) activity.findViewById(R.id.preset_ct_txt)).getText().toString();
    }

    @Test
    public void markedModesCycleAndWrap() throws Exception {
        // A fresh process, so marks from earlier tests are not carried over.
        Host.newProcess();
        activity = Host.launch(MainActivity.class, null).get();
        click(R.id.id_hm_bt_preset_lo);
        Host.idle();
        // Mark modes 2, 4 and 6.
        for (int i = 0; i < 3; i++) {
            click(R.id.id_preset_im_right_lo);
            click(R.id.id_mode_mark);
            click(R.id.id_preset_im_right_lo);
        }
        assertEquals("7", mode());

        // The long press starts the cycle at the lowest marked mode.
        activity.findViewById(R.id.id_mode_mark).performLongClick();
        assertEquals("2", mode());
        // Left from the first mark wraps to the last one, and right from the last wraps back.
        click(R.id.id_preset_im_left_lo);
        assertEquals("6", mode());
        click(R.id.id_preset_im_right_lo);
        assertEquals("2", mode());
        click(R.id.id_preset_im_right_lo);
        assertEquals("4", mode());

        click(R.id.id_mode_mark); // unmark 4 while cycling: its place goes to the next mark
        assertEquals("6", mode());
        click(R.id.id_mode_mark); // unmark 6: the index wraps to the one mark left
        assertEquals("2", mode());
        click(R.id.id_mode_mark); // unmark 2: none left, the cycle ends
        Host.pause(200);
        activity.findViewById(R.id.id_mode_mark).performLongClick();
        assertEquals(activity.getString(R.string.str_tip_none_mode_marked), ShadowToast.getTextOfLatestToast());
    }
}
