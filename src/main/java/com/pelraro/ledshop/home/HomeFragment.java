/*
 * The home screen for an LED device, with a color picker, a pane of frequently used colors, a pane
 * of static colors and a list of lamp modes. Every color choice from any of the three panes is
 * stored in StatusCache as the adapter color and sent as a three-byte CMD_COLOR task, and the
 * other panes are then updated to match. A mode click stores the mode under "STATUS_DEV_CUR_MODE"
 * and sends CMD_MODE_CHANGE. The lifecycle order matters: onCreateView finds the views,
 * onActivityCreated binds the listeners, and each onResume rewires the mode list and restores the
 * highlight and picker color from the cache. The presenter arrives through accept.
 */
package com.pelraro.ledshop.home;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelraro.ledshop.R;
import com.pelraro.ledshop.base.BaseFragment;
import com.pelraro.ledshop.device.DeviceManager;
import com.pelraro.ledshop.device.MainThread;
import com.pelraro.ledshop.device.StatusCache;
import com.pelraro.ledshop.protocol.Command;
import com.pelraro.ledshop.protocol.Constants;
import com.pelraro.ledshop.transfer.SendTask;
import com.pelraro.ledshop.view.ColorPickPane;
import com.pelraro.ledshop.view.FreqUseColorLo;
import com.pelraro.ledshop.view.ProgressGroupView;
import com.pelraro.ledshop.view.StaticColorLo;
import com.pelraro.ledshop.wifi.ColorAdapter;

public class HomeFragment extends BaseFragment implements HomeView {

    private HomePresenter presenter;

    /**
     * Kept across onCreateView calls so the same view tree and its child fields survive; onDestroy
     * clears it so the next creation inflates again.
     */
    private View rootView;

    private ColorPickPane colorPane;

    private RecyclerView lampModeList;

    private FreqUseColorLo freqUseColorPane;
    private StaticColorLo staticColorPane;

    private ProgressGroupView progressGroup;

    /**
     * Created lazily in setupModeList and set to null in onDestroy, so a new instance is built
     * only after destruction.
     */
    private ColorAdapter modeAdapter;

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }


    /**
     * Needs onCreateView to have run first, because the four view fields are dereferenced here
     * without null checks.
     */
    private void bindListeners() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        lampModeList.setLayoutManager(linearLayoutManager);

        // During a drag, each change stores and dispatches the color on the calling thread; only
        // the UI preview is posted to the main thread.
        colorPane.setOnColorChangeListener(new ColorPickPane.OnColorChangeListener() {
            // Apply preview color to mode adapter and side panes on main thread
            private void applyPreviewColor(int color) {
                // A color from the picker marks the frequent-color pane with it and clears the
                // static pane's selection, so at most one pane shows a highlight.
                if (modeAdapter != null) {
                    modeAdapter.setPreviewColor(color);
                }
                if (freqUseColorPane != null) {
                    freqUseColorPane.setSelectedColor(color);
                }
                if (staticColorPane != null) {
                    staticColorPane.clearSelection();
                }
            }

            @Override
            public void onColorChanged(int newColor) {
                saveAndSendColor(newColor);
                MainThread.runOnMainThread(() -> applyPreviewColor(newColor));
            }

            @Override
            public void onTouchUp() {
                // Runs once when the finger lifts rather than on every change during the drag.
                StatusCache.getInstance().flushFrequencies(context);
            }
        });

        freqUseColorPane.setOnItemClickListener((v, position, color) -> onFreqColorSelected(v, position, color));

        staticColorPane.setOnItemClickListener((v, position, color) -> onStaticColorSelected(v, position, color));
    }

    // ── Frequency color selected: apply to device and update UI ─────────
    private void onFreqColorSelected(View v, int position, int color) {
        // Mirrors onStaticColorSelected with the roles swapped: here the static pane is cleared
        // and the picker is moved to the chosen color.
        saveAndSendColor(color);
        if (modeAdapter != null) {
            modeAdapter.setPreviewColor(color);
        }
        if (staticColorPane != null) {
            staticColorPane.clearSelection();
        }
        if (colorPane != null) {
            colorPane.setColor(color);
        }
    }

    // ── Static color selected: apply to device and update UI ────────────
    private void onStaticColorSelected(View v, int position, int color) {
        saveAndSendColor(color);
        if (modeAdapter != null) {
            modeAdapter.setPreviewColor(color);
        }
        if (colorPane != null) {
            colorPane.setColor(color);
        }
        if (freqUseColorPane != null) {
            freqUseColorPane.clearSelection();
        }
    }

    /**
     * The listener is set again on every call and replaces the previous one on the same adapter.
     */
    private void setupModeList() {
        // setupModeList runs on every onResume, but the adapter is created only once and reused
        // while it is non-null.
        if (modeAdapter == null) {
            modeAdapter = new ColorAdapter(context);
        }
        modeAdapter.setColorSelectListener(new ColorAdapter.ColorSelectListener() {
            @Override
            public boolean onModeLongClick(int position, int effectCode) {
                // Returning true consumes the long press without any other action.
                return true;
            }

            @Override
            public void onModeClick(int position, int effectCode) {
                if (lampModeList != null) {
                    lampModeList.scrollToPosition(position);
                    // ColorAdapter passes the row's effect code; it is sent as the mode code, and
                    // only its low byte reaches the device.
                    sendModeChange(effectCode);
                }
            }
        });

        if (lampModeList != null) {
            lampModeList.setAdapter(modeAdapter);
        }

        // These run on each resume so the progress, the mode highlight and the picker match the
        // cached state whenever the screen returns.
        progressGroup.refreshProgress();
        syncModeFromDevice();
        refreshColorPane();
    }

    // ── Persist selected color and send to device ─────────────────────
    private void saveAndSendColor(int color) {
        // For example, 0xFF3366CC is stored whole, while the command carries r=0x33, g=0x66 and
        // b=0xCC, and the alpha byte is dropped.
        StatusCache.getInstance().setAdapterColor(context, color);
        sendColorCommand(Color.red(color), Color.green(color), Color.blue(color));
    }

    // ── Restore color picker pane from cached adapter color ────────────
    private void refreshColorPane() {
        if (colorPane != null) {
            int saved = StatusCache.getInstance().getAdapterColor(context);
            colorPane.applyColor(saved);
        }
    }

    /**
     * Read current device mode from StatusCache and highlight corresponding adapter position.
     */
    private void syncModeFromDevice() {
        // Reads the key that sendModeChange writes. The loop does not break, so if several codes
        // match, the last index wins; if none matches, the current selection is left as it is.
        int deviceMode = (Integer) StatusCache.getInstance().getStatus(context, "STATUS_DEV_CUR_MODE");

        boolean found = false;
        int targetIndex = -1;

        for (int i = 0; i < Constants.EFFECT_CODES.length; i++) {
            if (deviceMode == Constants.EFFECT_CODES[i]) {
                targetIndex = i;
                found = true;
            }
        }

        if (found && modeAdapter != null) {
            modeAdapter.selectIndex(targetIndex);
        }
    }

    private void sendModeChange(int mode) {
        // The cached custom status and play-record position are removed before the new mode is
        // stored.
        StatusCache.getInstance().removeStatus(context, "STATUS_CUR_CUSTOM_STATUS");
        StatusCache.getInstance().removeStatus(context, "STATUS_CUR_PLAY_RECORD_POSITION");
        StatusCache.getInstance().putStatus(context, "STATUS_DEV_CUR_MODE", mode);

        // Only the low byte is sent; for example, mode 293 (0x125) goes out as 37 (0x25).
        SendTask task = new SendTask(Command.CMD_MODE_CHANGE, new byte[]{(byte) (mode & 0xff)}, null);
        DeviceManager.getInstance().dispatch(task);
    }

    private void sendColorCommand(int r, int g, int b) {
        // The payload is red, green and blue in that order, each 0–255 as returned by
        // android.graphics.Color.
        SendTask task = new SendTask(Command.CMD_COLOR,
                new byte[]{(byte) (r & 0xff), (byte) (g & 0xff), (byte) (b & 0xff)}, null);
        DeviceManager.getInstance().dispatch(task);
    }

    @Override
    public void onReady() {
        // Refreshes progress and the mode highlight without touching the color picker, unlike
        // setupModeList.
        progressGroup.refreshProgress();
        syncModeFromDevice();
    }

    @Override
    public void onResume() {
        super.onResume();
        setupModeList();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (modeAdapter != null) {
            // The adapter is kept after stop; only its lamp view is reset.
            modeAdapter.resetLampView();
        }
    }

    @Override
    public void accept(HomePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindListeners();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On reuse, the kept view is detached from its old parent so the container can add it
        // again, and the view lookups are skipped because the fields still hold them.
        if (null != rootView) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (null != parent) {
                parent.removeView(rootView);
            }
        }
        else {
            // attachToRoot is false because the fragment framework attaches the returned view
            // itself.
            rootView = inflater.inflate(R.layout.lo_home_fm, container, false);

            colorPane = rootView.findViewById(R.id.id_hm_color_pane);
            lampModeList = rootView.findViewById(R.id.id_hm_lamp_mode_list);
            freqUseColorPane = rootView.findViewById(R.id.id_hm_freq_use_color);
            staticColorPane = rootView.findViewById(R.id.id_hm_static_color);
            progressGroup = rootView.findViewById(R.id.id_hm_progress_group);
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (modeAdapter != null) {
            // Dropping the adapter makes the next setupModeList create a fresh one.
            modeAdapter = null;
        }
        rootView = null;
    }

}
