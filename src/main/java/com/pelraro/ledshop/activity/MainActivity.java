/*
 * Main screen with three tabs, each of which swaps a content fragment and keeps the device in
 * step. A tab click calls switchMode, which takes the fragment from FragmentCache, replaces
 * home_content, and sets the title and tab highlight. It then starts a device sync whose callback
 * refreshes the new fragment through onReady. Only updateTabSelection writes currentMode, so a
 * switch that gets no fragment leaves the old tab active. On destroy the activity flushes cached
 * frequencies and clears the fragment cache.
 */
package com.pelraro.ledshop.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pelraro.ledshop.R;
import com.pelraro.ledshop.base.BaseActivity;
import com.pelraro.ledshop.base.BaseFragment;
import com.pelraro.ledshop.device.DeviceManager;
import com.pelraro.ledshop.device.StatusCache;
import com.pelraro.ledshop.fragment.FragmentCache;
import com.pelraro.ledshop.protocol.Command;
import com.pelraro.ledshop.transfer.SendTask;

public class MainActivity extends BaseActivity {

    /**
     * Indexed by mode minus one: mode 1 gives str_title_mono, 2 gives str_title_mixed and 3 gives
     * str_title_customize.
     */
    private static final int[] titleResIds = {
            R.string.str_title_mono,
            R.string.str_title_mixed,
            R.string.str_title_customize
    };

    private View homeButton;
    private View homeIndicator;
    private View presetButton;
    private View presetIndicator;
    private View customButton;
    private View customIndicator;
    private TextView titleView;

    private int currentMode = -1;//0 none, 1-3 home, presets, custom
    private FragmentManager fragmentManager;
    /**
     * The sync callbacks read this field when they run, so a callback that arrives after a later
     * switch refreshes whichever fragment is current at that time.
     */
    private BaseFragment currentFragment;
    private Context context;

    /**
     * Takes the old mode as a parameter rather than reading the field. It returns without change
     * when the two modes match or FragmentCache has no fragment for targetMode. Only modes 1 to 3
     * are valid targets, because the title lookup indexes titleResIds by targetMode - 1.
     */
    private void switchMode(int currentMode, int targetMode) {
        if (targetMode == currentMode) {
            return;
        }

        currentFragment = FragmentCache.getFragment(context, targetMode);
        if (currentFragment == null) {
            return;
        }
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.home_content, currentFragment);
        fragmentTransaction.commit();
        titleView.setText(titleResIds[targetMode - 1]);
        updateTabSelection(targetMode);

        // Leaving the custom page sends CMD_CHANGE_PAGE (the service passes it only while the
        // device is on); its result starts the new page's sync.
        if (3 == currentMode && StatusCache.getInstance().isDeviceOn(context)) {
            SendTask sendTask = new SendTask(Command.CMD_CHANGE_PAGE, null, result -> DeviceManager.getInstance().sync(() -> refreshCurrentFragment()));
            DeviceManager.getInstance().dispatch(sendTask);
        }
        // Sync the device status except on the custom page
        else if (3 != targetMode) {
            // For example, going from tab 1 to tab 2 syncs here, as does going from 3 to 1 with
            // the device off. Going from 1 to 3 takes neither branch, so the custom page opens
            // without a sync.
            DeviceManager.getInstance().sync(() -> refreshCurrentFragment());
        }
    }

    private void initViews() {
        homeButton = findViewById(R.id.id_hm_bt_home);
        homeIndicator = findViewById(R.id.id_hm_bt_home_st);
        presetButton = findViewById(R.id.id_hm_bt_preset);
        presetIndicator = findViewById(R.id.id_hm_bt_preset_st);
        customButton = findViewById(R.id.id_hm_bt_custom);
        customIndicator = findViewById(R.id.id_hm_bt_custom_st);

        View backButton = findViewById(R.id.id_main_back);
        titleView = findViewById(R.id.id_main_title);

        View homeButtonFrameLayout = findViewById(R.id.id_hm_bt_color_lo);
        View presetButtonFrameLayout = findViewById(R.id.id_hm_bt_preset_lo);
        View customButtonFrameLayout = findViewById(R.id.id_hm_bt_custom_lo);

        homeButtonFrameLayout.setOnClickListener(this::onHomeClick);
        presetButtonFrameLayout.setOnClickListener(this::onPresetClick);
        customButtonFrameLayout.setOnClickListener(this::onCustomClick);
        backButton.setOnClickListener(this::onBackClick);

        // Passes -1 as the old mode so it can never equal the target; this shows tab 1 and starts
        // its sync.
        switchMode(-1, 1);

    }

    /**
     * Runs as the sync callback and does nothing if no fragment has been shown yet.
     */
    private void refreshCurrentFragment() {
        if (currentFragment != null) {
            currentFragment.onReady();
        }
    }

    private void onHomeClick(View view) {
        switchMode(currentMode, 1);
    }

    private void onPresetClick(View view) {
        switchMode(currentMode, 2);
    }

    private void onCustomClick(View view) {
        switchMode(currentMode, 3);
    }

    /**
     * Closes the screen and replaces the default exit transition with the left-side slide
     * animations.
     */
    private void onBackClick(View view) {
        finish();
        overridePendingTransition(R.anim.transition_anim_left_in, R.anim.transition_anim_left_out);
    }

    /**
     * Sets the selected state and indicator visibility of the tabs and records mode in
     * currentMode. Any value outside 0 to 3 leaves both the views and currentMode unchanged.
     */
    private void updateTabSelection(int mode) {
        switch (mode) {
            case 1: {
                homeButton.setSelected(true);
                presetButton.setSelected(false);
                customButton.setSelected(false);

                homeIndicator.setVisibility(View.VISIBLE);
                presetIndicator.setVisibility(View.INVISIBLE);
                customIndicator.setVisibility(View.INVISIBLE);

                currentMode = 1;
                break;
            }
            case 2: {
                homeButton.setSelected(false);
                presetButton.setSelected(true);
                customButton.setSelected(false);

                homeIndicator.setVisibility(View.INVISIBLE);
                presetIndicator.setVisibility(View.VISIBLE);
                customIndicator.setVisibility(View.INVISIBLE);

                currentMode = 2;
                break;
            }
            case 3: {
                homeButton.setSelected(false);
                presetButton.setSelected(false);
                customButton.setSelected(true);

                homeIndicator.setVisibility(View.INVISIBLE);
                presetIndicator.setVisibility(View.INVISIBLE);
                customIndicator.setVisibility(View.VISIBLE);

                currentMode = 3;
                break;
            }
            case 0: {
                homeButton.setSelected(false);
                presetButton.setSelected(false);
                customButton.setSelected(false);

                homeIndicator.setVisibility(View.INVISIBLE);
                presetIndicator.setVisibility(View.INVISIBLE);
                customIndicator.setVisibility(View.INVISIBLE);

                currentMode = 0;
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lo_main_act);
        context = getApplicationContext();
        fragmentManager = getSupportFragmentManager();
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Resets the mode before the StatusCache flush and the FragmentCache clear, so a new
        // instance of this screen starts with no remembered tab and no cached fragments.
        currentMode = -1;
        StatusCache.getInstance().flushFrequencies(getApplicationContext());
        FragmentCache.clear();
        super.onDestroy();
    }

}
