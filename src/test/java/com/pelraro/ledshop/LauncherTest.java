/*
 * With Wi-Fi turned off before launch, the settings screen must still open. It shows the
 * unconnected title, then the open-Wi-Fi tip, the Wi-Fi list and both wheel pickers.
 */
package com.pelraro.ledshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.aigestudio.wheelpicker.WheelPicker;
import com.pelraro.ledshop.activity.SettingActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @After
    public void tearDown() {
        Host.finish();
    }

    @Test
    public void launcherShowsTheSettingsScreen() {
        // Wi-Fi is turned off before launch, so no device is found and the title keeps its
        // unconnected text.
        Host.wifiOff();
        SettingActivity activity = Host.launchSettings().get();
        TextView title = activity.findViewById(R.id.id_title_text);
        assertEquals(activity.getString(R.string.str_tip_unconnected), title.getText().toString());
        // The tip appears only after queued main-looper work runs, so the test polls for up to
        // five seconds.
        assertTrue(Host.waitFor(() -> Host.screenText(activity).contains(activity.getString(R.string.str_tip_open_wifi)), 5000));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.id_st_wifi_list).getVisibility());
        assertTrue(activity.findViewById(R.id.id_st_channel_wheel) instanceof WheelPicker);
        assertTrue(activity.findViewById(R.id.id_st_model_wheel) instanceof WheelPicker);
    }
}
