/*
 * ProgressGroupView builds a title and a SeekBar for each setting through addBar, and gives every
 * bar its own BarChangeListener holding that setting's cache key and command. The release handler
 * writes to StatusCache under the same keys that refreshProgress reads, so a refresh shows the
 * last released value. It also wraps the value in a SendTask for DeviceManager. setEnabled passes
 * the enabled state on to both bars.
 */
package com.pelraro.ledshop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelraro.ledshop.device.DeviceManager;
import com.pelraro.ledshop.device.StatusCache;
import com.pelraro.ledshop.protocol.Command;
import com.pelraro.ledshop.transfer.SendTask;

/**
 * Speed and brightness controls: two labelled bars of 0..255. Releasing a bar caches its value
 * and sends it to the device as one byte.
 */
public class ProgressGroupView extends LinearLayout {
    private SeekBar speedBar;
    private SeekBar brightnessBar;

    public ProgressGroupView(Context context) {
        super(context);
        initViews(context);
    }

    public ProgressGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        setOrientation(VERTICAL);
        // These keys must match the ones in refreshProgress, or a bar would write one cache entry
        // and show another.
        speedBar = addBar(context, "Speed", "STATUS_DEV_CUR_SPEED", Command.CMD_SPEED);
        brightnessBar = addBar(context, "Brightness", "STATUS_CUR_BRIGHTNESS", Command.CMD_BRIGHTNESS);
    }

    private SeekBar addBar(Context context, String label, String key, Command command) {
        TextView title = new TextView(context);
        title.setText(label);
        addView(title, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        SeekBar bar = new SeekBar(context);
        // A maximum of 255 keeps every progress inside one unsigned byte, so the mask in
        // onStopTrackingTouch never cuts off a value.
        bar.setMax(255);
        bar.setOnSeekBarChangeListener(new BarChangeListener(key, command));
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return bar;
    }

    /**
     * Shows the cached speed and brightness. An unknown value (-1) leaves its bar as it is.
     */
    public void refreshProgress() {
        showValue(speedBar, "STATUS_DEV_CUR_SPEED");
        showValue(brightnessBar, "STATUS_CUR_BRIGHTNESS");
    }

    private void showValue(SeekBar bar, String key) {
        // The cast assumes the cache holds an Integer under these keys.
        int value = ((Integer) StatusCache.getInstance().getStatus(getContext(), key)).intValue();
        if (value >= 0) {
            bar.setProgress(value);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // A ViewGroup does not pass setEnabled on to its children, so each bar is enabled or
        // disabled here by hand.
        super.setEnabled(enabled);
        speedBar.setEnabled(enabled);
        brightnessBar.setEnabled(enabled);
    }

    /**
     * This is an inner class, not a static one, so it can reach the view's getContext() for the
     * cache write.
     */
    private class BarChangeListener implements SeekBar.OnSeekBarChangeListener {
        private String key;
        private Command command;

        BarChangeListener(String key, Command command) {
            this.key = key;
            this.command = command;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Only a user's touch ends here, so values shown by refreshProgress are not sent back.
            int value = seekBar.getProgress();
            // The value is cached before the task is built, so the next refreshProgress shows it
            // whatever the send does.
            StatusCache.getInstance().putStatus(getContext(), key, value);
            // As an example, progress 200 becomes (byte) -56, which is the unsigned byte 0xC8 on
            // the wire.
            SendTask task = new SendTask(command, new byte[]{(byte) (value & 0xff)}, null);
            DeviceManager.getInstance().dispatch(task);
        }
    }
}
