/*
 * Lets the user choose manual or automatic setup, then opens fragment 9 of the
 * NetworkConfigActivity host with NETWORK_CONFIG_MODE set to 1 for manual or 2 for automatic.
 * These are the values DeviceGuideFragment reads under that key.
 */
package com.pelraro.ledshop.netconfig.mode;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.pelraro.ledshop.R;
import com.pelraro.ledshop.activity.NetworkConfigActivity;
import com.pelraro.ledshop.base.BaseFragment;

/**
 * 手动设置/自动连接选择页面
 */
public class NetworkModeFragment extends BaseFragment {

    /**
     * The mode travels as a fragment argument; a host other than NetworkConfigActivity makes the
     * tap do nothing.
     */
    private void openDeviceGuide(int mode) {
        FragmentActivity activity = getActivity();
        if (activity instanceof NetworkConfigActivity) {
            Bundle bundle = new Bundle();
            bundle.putInt("NETWORK_CONFIG_MODE", mode);
            ((NetworkConfigActivity) activity).switchFragment(9, bundle, true, false);
        }
    }

    private void selectAutoMode() {
        // Automatic setup is mode 2, the same default DeviceGuideFragment uses when no mode
        // arrives.
        openDeviceGuide(2);
    }

    private void selectManualMode() {
        openDeviceGuide(1);
    }

    private void bindModeButtons(View rootView) {
        rootView.findViewById(R.id.id_manual_mode)
                .setOnClickListener(this::onManualClicked);
        rootView.findViewById(R.id.id_auto_mode)
                .setOnClickListener(this::onAutoClicked);
    }

    private void onManualClicked(View v) {
        selectManualMode();
    }

    private void onAutoClicked(View v) {
        selectAutoMode();
    }

    public static NetworkModeFragment newInstance() {
        return new NetworkModeFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindModeButtons(view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // No extra setup; the buttons are wired in onViewCreated.
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lo_network_auto_manual_fm, container, false);
    }
}
