/*
 * Shows one of three connection guides, chosen by the NETWORK_CONFIG_MODE argument, and on next
 * moves the NetworkConfigActivity host on according to that mode. bindViews runs in onViewCreated
 * and showModeGuide runs in onActivityCreated. The fragment lifecycle calls onActivityCreated
 * after onViewCreated, so the views exist when the mode is applied.
 */
package com.pelraro.ledshop.netconfig.guide;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.pelraro.ledshop.R;
import com.pelraro.ledshop.activity.NetworkConfigActivity;
import com.pelraro.ledshop.base.BaseFragment;

/**
 * 连接设备引导页面
 */
public class DeviceGuideFragment extends BaseFragment {
    /**
     * Set by showModeGuide; defaults to 2 when there are no arguments or the key is missing.
     */
    private int mode;

    private TextView titleView;
    private ImageView tipImage;

    /**
     * 当前步骤完成跳至下步
     */
    private void goToNextStep() {
        FragmentActivity activity = getActivity();
        if (activity instanceof NetworkConfigActivity) {
            // Mode 1 shows fragment 5, while modes 2 and 3 both forward mode 2, so a mode 3 page
            // leads on as mode 2. Any other value, or a host that is not NetworkConfigActivity,
            // makes next do nothing.
            if (mode == 1) {
                ((NetworkConfigActivity) activity).showFragment(5, true);
            } else if (mode == 2 || mode == 3) {
                Bundle bundle = new Bundle();
                bundle.putInt("NETWORK_CONFIG_MODE", 2);
                ((NetworkConfigActivity) activity).switchFragment(7, bundle, true, false);
            }
        }
    }

    private void showModeGuide() {
        mode = 2;
        Bundle bundle = getArguments();
        if (bundle != null) {
            mode = bundle.getInt("NETWORK_CONFIG_MODE", 2);
        }
        // A mode outside 1 to 3 leaves the image and title as the layout defines them.
        if (mode == 1) {
            tipImage.setImageResource(R.mipmap.device_guide_ap);
            titleView.setText(R.string.str_manual_opr_guide);
        } else if (mode == 2) {
            tipImage.setImageResource(R.drawable.device_guide_sta_anim);
            ((AnimationDrawable) tipImage.getDrawable()).start();
            titleView.setText(R.string.str_auto_opr_guide);
        } else if (mode == 3) {
            tipImage.setImageResource(R.mipmap.device_guide_sta_gen_1st);
            titleView.setText(R.string.str_auto_opr_gen_1st_guide);
        }
    }

    private void bindViews(View rootView) {
        titleView = rootView.findViewById(R.id.id_title);
        tipImage = rootView.findViewById(R.id.id_tip_img);
        rootView.findViewById(R.id.id_next_step_btn)
                .setOnClickListener(this::onNextClicked);
    }

    private void onNextClicked(View v) {
        goToNextStep();
    }

    public static DeviceGuideFragment newInstance() {
        return new DeviceGuideFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        showModeGuide();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lo_device_guide_fm, container, false);
    }
}
