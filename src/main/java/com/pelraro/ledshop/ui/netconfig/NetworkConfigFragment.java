/*
 * Shows the progress, success and failure states of a Wi-Fi configuration run and drives that run
 * through a presenter. In onActivityCreated it builds NetworkConfigPresenterImpl, which hands
 * itself back through accept. It then reads the mode from the arguments and starts the presenter.
 * The presenter calls showProgress, showSuccess or showFailure, which switch the views bound in
 * onViewCreated. The next button acts according to its current label, and onDestroy stops the
 * presenter so that its socket and task are released.
 */
package com.pelraro.ledshop.ui.netconfig;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelraro.ledshop.R;
import com.pelraro.ledshop.activity.NetworkConfigActivity;
import com.pelraro.ledshop.base.BaseFragment;
import com.pelraro.ledshop.device.ConfigState;
import com.pelraro.ledshop.device.StatusCache;

public class NetworkConfigFragment extends BaseFragment implements NetworkConfigView {

    /**
     * Set in initPresenter before start is called. showProgress reads it to decide whether the
     * SSID note appears, so it must hold the final mode before the presenter first calls back.
     */
    private int configMode;
    private View progressView;
    private TextView tipText;
    private TextView titleText;
    private ImageView tipImage;
    private TextView noteText;
    private Button nextButton;
    private NetworkConfigPresenter presenter;

    private void onNextStepClick() {
        ComponentActivity activity = getActivity();
        if (activity instanceof NetworkConfigActivity) {
            String btnLabel = nextButton.getText().toString();
            // The label set by showFailure or showSuccess also serves as state. The retry label
            // reopens page 8 with animation, the done label leaves through back navigation, and
            // any other text does nothing.
            if (getString(R.string.str_retry_btn).equals(btnLabel)) {
                ((NetworkConfigActivity) activity).showFragmentAnimated(8, true, true);
            } else if (getString(R.string.str_done_btn).equals(btnLabel)) {
                activity.onBackPressed();
            }
        }
    }

    /**
     * The presenter must be built before start is called, because the presenter field is only set
     * through accept. A missing argument bundle or key gives mode 2, the sending path.
     */
    private void initPresenter() {
        // the presenter registers itself with this view in its constructor
        new NetworkConfigPresenterImpl(context, this);
        Bundle argument = getArguments();
        configMode = 2;
        if (null != argument) {
            configMode = argument.getInt("NETWORK_CONFIG_MODE", 2);
        }
        // In mode 1, start calls showProgress at once on this thread, so the views must already be
        // bound. onActivityCreated runs after onViewCreated, which keeps that order.
        presenter.start(configMode);
    }

    private void bindViews(View view) {
        tipText = view.findViewById(R.id.id_config_tip);
        titleText = view.findViewById(R.id.id_title);
        noteText = view.findViewById(R.id.id_note);
        progressView = view.findViewById(R.id.id_progress);
        tipImage = view.findViewById(R.id.id_tip_img);
        nextButton = view.findViewById(R.id.id_next_step_btn);
        nextButton.setOnClickListener(this::onNextClick);
    }

    private void onNextClick(View view) {
        onNextStepClick();
    }

    public static NetworkConfigFragment newInstance() {
        return new NetworkConfigFragment();
    }

    @Override
    public void accept(NetworkConfigPresenter presenter) {
        // Called from the presenter's constructor, so the field is set before initPresenter
        // reaches start.
        this.presenter = presenter;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }

    @Override
    public void showFailure() {
        // Hides the progress, title and note views and turns the button into a retry button, whose
        // label onNextStepClick later compares.
        titleText.setVisibility(View.GONE);
        noteText.setVisibility(View.GONE);
        progressView.setVisibility(View.GONE);
        tipText.setText(R.string.str_failed);
        tipText.setVisibility(View.VISIBLE);
        tipImage.setImageResource(R.mipmap.ic_error);
        tipImage.setVisibility(View.VISIBLE);
        nextButton.setText(R.string.str_retry_btn);
        nextButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void showSuccess() {
        titleText.setVisibility(View.GONE);
        noteText.setVisibility(View.GONE);
        progressView.setVisibility(View.GONE);
        tipText.setText(R.string.str_success);
        tipText.setVisibility(View.VISIBLE);
        tipImage.setImageResource(R.mipmap.ic_success);
        tipImage.setVisibility(View.VISIBLE);
        nextButton.setText(R.string.str_done_btn);
        nextButton.setVisibility(View.VISIBLE);
        // Records in the ConfigState singleton that a rescan is needed; the flag outlives this
        // fragment.
        ConfigState.getInstance().setRescanNeeded(true);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initPresenter();
    }

    @Override
    public void showProgress() {
        tipImage.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.VISIBLE);
        tipText.setText(R.string.str_tip_being_config);
        tipText.setVisibility(View.VISIBLE);
        // Only mode 1, the listening mode, shows the note. If no SSID is cached, the note still
        // becomes visible but keeps its layout text.
        if (configMode == 1) {
            Object ssid = StatusCache.getInstance().getStatus(context, "NETWORK_CONFIG_SSID");
            if (null != ssid) {
                noteText.setText(getString(R.string.str_network_config_note, ssid));
            }
            noteText.setVisibility(View.VISIBLE);
        } else {
            noteText.setVisibility(View.GONE);
        }
        // The button stays hidden until a result arrives, so it cannot be clicked while a run is
        // in progress.
        nextButton.setVisibility(View.GONE);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lo_network_config_fm, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the UDP socket and cancels the sending task, so background work does not outlive
        // the fragment.
        presenter.stop();
    }
}
