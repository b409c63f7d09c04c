/*
 * Shows the SSID the phone is connected to and fills in the password last saved for it. On next it
 * stores SSID, BSSID and password in StatusCache, where DeviceConnectPresenter reads the SSID and
 * password, and then asks the NetworkConfigActivity host to show fragment 4. The password is also
 * kept in PrefsHelper under "wpw", keyed by SSID, which is how loadWifiInfo restores it.
 * loadWifiInfo runs in every onResume, so returning after changing networks refreshes the page.
 */
package com.pelraro.ledshop.netconfig.wifi;

import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.pelraro.ledshop.R;
import com.pelraro.ledshop.activity.NetworkConfigActivity;
import com.pelraro.ledshop.base.BaseFragment;
import com.pelraro.ledshop.device.PrefsHelper;
import com.pelraro.ledshop.device.StatusCache;
import com.pelraro.ledshop.device.WifiUtils;
import com.google.android.material.textfield.TextInputEditText;

/**
 * WiFi密码设置页面
 */
public class WifiPasswordFragment extends BaseFragment {
    private String ssid;
    private String bssid;

    private TextView ssidView;
    private TextInputEditText passwordInput;

    /**
     * A null Editable is saved as an empty password, so the StatusCache password entry is never
     * null after this step.
     */
    private void saveAndContinue() {
        Editable passwordEditable = passwordInput.getText();
        String password = "";
        if (passwordEditable != null) {
            password = passwordEditable.toString();
        }
        StatusCache.getInstance().putStatus(context, "NETWORK_CONFIG_SSID", ssid);
        StatusCache.getInstance().putStatus(context, "NETWORK_CONFIG_BSSID", bssid);
        // Remembered per SSID so a later visit on the same network can prefill it.
        PrefsHelper.getInstance().putString(context, "wpw", ssid, password);
        StatusCache.getInstance().putStatus(context, "NETWORK_CONFIG_PASSWORD", password);
        FragmentActivity activity = getActivity();
        if (activity instanceof NetworkConfigActivity) {
            ((NetworkConfigActivity) activity).showFragment(4, true);
        }
    }

    private void hideKeyboard() {
        FragmentActivity activity = getActivity();
        if (activity instanceof NetworkConfigActivity) {
            ((NetworkConfigActivity) activity).hideKeyboard();
        }
    }

    private void loadWifiInfo() {
        // ssid and bssid are held in fields so that saveAndContinue stores the same values that
        // were shown.
        ssid = WifiUtils.getSsid(context);
        bssid = WifiUtils.getBssid(context);
        // "<unknown ssid>" is Android's placeholder when the app may not read the SSID; it is
        // shown and saved as blank.
        if (ssid == null || ssid.equals("<unknown ssid>")) {
            ssid = "";
            ssidView.setText("");
        } else {
            ssidView.setText(ssid);
        }
        // The lookup key is the displayed text, which matches ssid after the branch above; with
        // nothing saved, the default gives an empty password.
        String password = PrefsHelper.getInstance().getString(context, "wpw", ssidView.getText().toString(), "");
        passwordInput.setText(password);
        // Places the cursor after the prefilled password.
        passwordInput.setSelection(password.length());
    }

    private void bindViews(View rootView) {
        rootView.findViewById(R.id.id_next_step_btn)
                .setOnClickListener(this::onNextClicked);
        ssidView = rootView.findViewById(R.id.id_ssid);
        passwordInput = rootView.findViewById(R.id.id_password);
        // Tapping anywhere on the page hides the keyboard.
        rootView.setOnClickListener(this::onPageClicked);
    }

    private void onNextClicked(View v) {
        saveAndContinue();
    }

    private void onPageClicked(View v) {
        hideKeyboard();
    }

    public static WifiPasswordFragment newInstance() {
        return new WifiPasswordFragment();
    }

    @Override
    public void onResume() {
        super.onResume();
        loadWifiInfo();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lo_wifi_password_fm, container, false);
    }
}
