/*
 * Shows the connect guide page and hands its next button to a DeviceConnectPresenter. The fragment
 * builds that presenter in onActivityCreated, and the presenter registers itself back through
 * accept. Clicking next calls the presenter's start. The presenter answers by calling one of the
 * four view methods here: three of them show a short toast, and goToApGuide moves the
 * NetworkConfigActivity host on.
 */
package com.pelraro.ledshop.netconfig.connect;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.pelraro.ledshop.R;
import com.pelraro.ledshop.activity.NetworkConfigActivity;
import com.pelraro.ledshop.base.BaseFragment;

public class ConnectFragment extends BaseFragment implements ConnectView {
    private ConnectPresenter presenter;

    /**
     * presenter is null until onActivityCreated has built a DeviceConnectPresenter, so the next
     * button needs onActivityCreated to have run first.
     */
    private void startConnect() {
        presenter.start();
    }

    private void bindNextButton(View rootView) {
        rootView.findViewById(R.id.id_next_step_btn)
                .setOnClickListener(this::onNextClicked);
    }

    private void onNextClicked(View v) {
        startConnect();
    }

    public static ConnectFragment newInstance() {
        return new ConnectFragment();
    }

    @Override
    public void accept(ConnectPresenter presenter) {
        // Called from the DeviceConnectPresenter constructor; a later call replaces the earlier
        // presenter.
        this.presenter = presenter;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindNextButton(view);
    }

    @Override
    public void showSelectNetworkTip() {
        Toast.makeText(context, "\u8bf7\u5148\u9009\u62e9\u8981\u8fde\u63a5\u7684\u7f51\u7edc", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void goToApGuide() {
        // Outside a NetworkConfigActivity host nothing happens. The mode value 1 travels under the
        // same NETWORK_CONFIG_MODE key that DeviceGuideFragment reads and NetworkModeFragment
        // writes.
        FragmentActivity activity = getActivity();
        if (activity instanceof NetworkConfigActivity) {
            Bundle bundle = new Bundle();
            bundle.putInt("NETWORK_CONFIG_MODE", 1);
            ((NetworkConfigActivity) activity).switchFragment(7, bundle, true, false);
        }
    }

    @Override
    public void showConnectDeviceTip() {
        Toast.makeText(context, "\u8bf7\u8fde\u63a5SP108E\u63a7\u5236\u5668", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The new object is not kept here: its constructor passes itself to accept, and that is
        // what fills presenter.
        new DeviceConnectPresenter(context, this);
    }

    @Override
    public void showOpenWifiTip() {
        Toast.makeText(context, "\u8bf7\u5148\u6253\u5f00WiFi", Toast.LENGTH_SHORT).show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lo_connet_guide_fm, container, false);
    }
}
