/*
 * Shows a two-button screen inside NetworkConfigActivity and passes each choice back to the host
 * activity. One button opens page 9 with a mode argument and the other opens page 6 with no
 * arguments. Listeners are attached in onViewCreated, after onCreateView has inflated the layout.
 * If the fragment sits in any other activity, a click does nothing.
 */
package com.pelraro.ledshop.ui.category;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.pelraro.ledshop.R;
import com.pelraro.ledshop.activity.NetworkConfigActivity;
import com.pelraro.ledshop.base.BaseFragment;

public class DeviceCategoryFragment extends BaseFragment {

    /**
     * Opens the device-guide page with mode 3. The key matches the one DeviceGuideFragment reads
     * there, and that page goes on to the network-config screen as mode 2, the credential-sending
     * path instead of UDP listening.
     */
    private void openDeviceGuide() {
        FragmentActivity activity = getActivity();
        // The instanceof check also covers a detached fragment. There getActivity returns null, so
        // the click is ignored.
        if (activity instanceof NetworkConfigActivity) {
            Bundle bundle = new Bundle();
            bundle.putInt("NETWORK_CONFIG_MODE", 3);
            ((NetworkConfigActivity) activity).switchFragment(9, bundle, true, false);
        }
    }

    /**
     * Unlike openDeviceGuide, this shows fragment 6 without passing arguments.
     */
    private void openSetupMode() {
        FragmentActivity activity = getActivity();
        if (activity instanceof NetworkConfigActivity) {
            ((NetworkConfigActivity) activity).showFragment(6, true);
        }
    }

    private void bindViews(View view) {
        // id_2nd_108 leads to the setup page and id_1st_108 to the device guide. Both lookups
        // assume the layout holds these ids; if either is missing, findViewById returns null and
        // the call throws.
        view.findViewById(R.id.id_2nd_108).setOnClickListener(this::onSecondClick);
        view.findViewById(R.id.id_1st_108).setOnClickListener(this::onFirstClick);
    }

    private void onSecondClick(View view) {
        openSetupMode();
    }

    private void onFirstClick(View view) {
        openDeviceGuide();
    }

    public static DeviceCategoryFragment newInstance() {
        return new DeviceCategoryFragment();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.lo_device_category_fm, container, false);
    }
}
