/*
 * Opens the settings screen with Wi-Fi off and STATUS_DEVICE_ON cached as 1, then clicks the
 * dot-count row to open its dialog. It types pairs of dot and section counts into the dialog's two
 * fields and reads back the total text and the tip text after each pair. The table pins the rules
 * the test expects: 300 dots pass and 301 fail, zero or empty dots show the dots tip, and zero
 * sections show the sections tip. It also expects a total of 2048 to pass and 2056 to show the
 * total tip.
 */
package com.pelraro.ledshop.scan.presenter;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.pelraro.ledshop.Host;
import com.pelraro.ledshop.R;
import com.pelraro.ledshop.activity.SettingActivity;
import com.pelraro.ledshop.device.StatusCache;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** SettingFragment's dot-count rules, as the dialog checks them while the user types. */
@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {

    @After
    public void tearDown() {
        // JUnit runs @After methods even when a test fails, so Host.finish always follows each
        // test.
        Host.finish();
    }

    @Test
    public void dotCountRules() {
        Host.wifiOff();
        SettingActivity activity = Host.launchSettings().get();
        // The status is stored before the row is clicked, so the dialog opens against a device
        // marked on.
        StatusCache.getInstance().putStatus(activity, "STATUS_DEVICE_ON", 1);
        activity.findViewById(R.id.id_dot_lo).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText dots = dialog.findViewById(R.id.id_dc_pixel_per_sec_et);
        EditText sections = dialog.findViewById(R.id.id_dc_sec_et);
        TextView total = dialog.findViewById(R.id.id_dc_total_tv);
        TextView tip = dialog.findViewById(R.id.id_dc_tip_tv);
        String dotsTip = activity.getString(R.string.str_tip_sec_num);
        String sectionsTip = activity.getString(R.string.str_tip_sec);
        String totalTip = activity.getString(R.string.str_tip_total);
        // Unknown counts open as 0 and 0.
        assertEquals("0", dots.getText().toString());
        assertEquals(dotsTip, tip.getText().toString());

        // Each row holds the dots text, the sections text, the expected total text and the
        // expected tip; an empty tip means no tip. For example, "7" and "0" give a total of "0"
        // with the sections tip.
        String[][] cases = {
                {"300", "6", "1800", ""}, {"301", "1", "301", dotsTip}, {"1", "1", "1", ""},
                {"0", "0", "0", dotsTip}, {"7", "0", "0", sectionsTip}, {"", "3", "0", dotsTip},
                {"256", "8", "2048", ""}, {"257", "8", "2056", totalTip}};
        for (String[] c : cases) {
            dots.setText(c[0]);
            sections.setText(c[1]);
            // A label such as "257x8" names the failing row; total and tip are read straight after
            // setText, with no idle in between.
            assertEquals(c[0] + "x" + c[1], c[2], total.getText().toString());
            assertEquals(c[0] + "x" + c[1], c[3], tip.getText().toString());
        }
    }
}
