/*
 * Runs a device-mode picker screen. Turning the circular dial or tapping the center puts an
 * IntRange into CommandSlot, posts UpdateRunnable to redraw the center text and mark icon, and
 * calls sendMode to dispatch CMD_MODE_CHANGE and record the mode in StatusCache under
 * STATUS_DEV_CUR_MODE. Tapping the center switches to auto mode, shown as "AUTO". A long press on
 * the mark enters dial mode 3, where the arrows cycle only through the modes the user has marked.
 * onCreateView must find the views before onActivityCreated binds listeners, and onReady restores
 * the cached mode once the screen is ready.
 */
package com.pelraro.ledshop.preset;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelraro.ledshop.R;
import com.pelraro.ledshop.base.BaseFragment;
import com.pelraro.ledshop.device.CommandSlot;
import com.pelraro.ledshop.device.DebugLog;
import com.pelraro.ledshop.device.DeviceManager;
import com.pelraro.ledshop.device.MainThread;
import com.pelraro.ledshop.device.StatusCache;
import com.pelraro.ledshop.protocol.Command;
import com.pelraro.ledshop.transfer.IntRange;
import com.pelraro.ledshop.transfer.SendTask;
import com.pelraro.ledshop.view.CircleDial;
import com.pelraro.ledshop.view.ProgressGroupView;

import java.util.concurrent.locks.ReentrantLock;

public class PresetFragment extends BaseFragment implements PresetView {

    private CircleDial dial;
    private ImageView markImage;
    private TextView centerText;
    private ProgressGroupView progressGroup;
    private View leftButton, rightButton;
    private View circleLayout, markLayout;
    /**
     * Position in the marked-mode list, used only while the dial is in mode 3; the arrow handlers
     * wrap it and applyCurrentIndex reduces it modulo the marked count.
     */
    private int modeIndex;
    private View favMask;
    private PresetPresenter presenter;
    /**
     * Set in onResume and cleared in onPause; while false, UpdateRunnable stops draining
     * CommandSlot and leaves the rest queued.
     */
    private boolean active = true;

    /**
     * UpdateRunnable takes this with tryLock, so a run that overlaps another returns at once
     * instead of draining the same queue twice.
     */
    private ReentrantLock updateLock = new ReentrantLock();

    private void postSetMode(final int mode) {
        MainThread.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                applyMode(mode);
            }
        });
    }

    /**
     * Returns false and shows a toast when nothing is marked. Marked modes are stored 1-based,
     * because toggleMark adds the current mode plus one, so subtracting 1 gives the 0-based dial
     * segment.
     */
    private boolean applyCurrentIndex() {
        int markedSize = StatusCache.getInstance().getMarkedModeCount();
        if (markedSize < 1) {
            Toast.makeText(context, R.string.str_tip_none_mode_marked, Toast.LENGTH_SHORT).show();
            return false;
        }
        // Keeps the index in range after marks were removed; with 3 marks and modeIndex 4 it
        // becomes 1, and a marked mode 7 then selects segment 6.
        modeIndex = modeIndex % StatusCache.getInstance().getMarkedModeCount();
        int targetMode = StatusCache.getInstance().getMarkedModeAt(modeIndex);
        dial.setSegmentIndex(targetMode - 1);
        return true;
    }

    private void showMarkState(int position) {
        markLayout.setVisibility(View.VISIBLE);
        // Position is 0-based on the dial, while the marked set holds 1-based mode numbers.
        markImage.setSelected(StatusCache.getInstance().isMarkedMode(context, position + 1));
        if (markImage.isSelected())
            markImage.setImageResource(R.mipmap.ic_mark);
        else markImage.setImageResource(R.mipmap.ic_unmark);
    }

    private void refreshProgress() {
        progressGroup.refreshProgress();
        restoreMode();
    }

    /**
     * Cached modes 0 to 179 are shown as they are, and 0xFC re-enters auto mode. Any other value
     * resets both the screen and the device to mode 0, so the device and the cache agree again.
     */
    private void restoreMode() {
        favMask.setVisibility(View.INVISIBLE);
        // Returning the dial to mode 0 together with hiding the mask ends any marked-mode browsing
        // left from before.
        dial.setCircleMode(0, true);
        int mode = (Integer) StatusCache.getInstance().getStatus(context, "STATUS_DEV_CUR_MODE");
        DebugLog.print(">>>>>> preset init mode: " + mode);
        if (mode >= 0 && mode < 180) {
            postSetMode(mode);
        } else if (0XFC == mode) {
            // 0xFC is stored while the device runs in auto mode
            switchToAuto();
        } else {
            postSetMode(0);
            sendMode(0);
        }
    }

    /**
     * Each listener only forwards to a private handler. This must run after onCreateView, since it
     * uses the view fields assigned there.
     */
    private void bindListeners() {
        dial.setOnChangeListener(new CircleDial.OnDialChangeListener() {
            @Override
            public void onDialChanged(CircleDial view, int progress, int angle) {
                PresetFragment.this.onDialChanged(view, progress, angle);
            }
        });
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPrevClick(v);
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNextClick(v);
            }
        });
        centerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCenterClick(v);
            }
        });
        // The mark starts unselected until showMarkState reads the cached marks.
        markImage.setSelected(false);
        markLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMarkClick(v);
            }
        });
        markLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return onMarkLongClick(v);
            }
        });
        favMask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFavClick(v);
            }
        });
    }

    /**
     * Fades the circle, mark and both arrows out over 300 ms. When that ends it shows "AUTO" at 35
     * sp (unit 2 is TypedValue.COMPLEX_UNIT_SP), puts the dial in mode 1, hides the mark and
     * arrows, and fades only the circle back in. The other three views stay at alpha 0 until
     * UpdateRunnable fades them in again.
     */
    private void animateToAuto() {
        ObjectAnimator circleFadeOut, markFadeOut, leftFadeOut, rightFadeOut;
        circleFadeOut = ObjectAnimator.ofFloat(circleLayout, "alpha", 1, 0);
        markFadeOut = ObjectAnimator.ofFloat(markLayout, "alpha", 1, 0);
        leftFadeOut = ObjectAnimator.ofFloat(leftButton, "alpha", 1, 0);
        rightFadeOut = ObjectAnimator.ofFloat(rightButton, "alpha", 1, 0);
        AnimatorSet animatorSetOut = new AnimatorSet();
        animatorSetOut.playTogether(circleFadeOut, markFadeOut, leftFadeOut, rightFadeOut);
        animatorSetOut.setDuration(300).addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (null != centerText) {
                    centerText.setTextSize(2, 35);
                    centerText.setText("AUTO");
                    dial.setCircleMode(1, true);
                    markLayout.setVisibility(View.INVISIBLE);
                    leftButton.setVisibility(View.INVISIBLE);
                    rightButton.setVisibility(View.INVISIBLE);
                }
                ObjectAnimator circleFadeIn = ObjectAnimator.ofFloat(circleLayout, "alpha", 0, 1);
                AnimatorSet animatorSetIn = new AnimatorSet();
                animatorSetIn.playTogether(circleFadeIn);
                animatorSetIn.setDuration(300);
                animatorSetIn.start();
            }
        });
        animatorSetOut.start();
    }

    /**
     * Two degrees of dial angle make one mode. An angle of 100 gives mode 50 and 358 gives 179,
     * while 360 wraps to 0. An end value of -1 means UpdateRunnable applies the change at once,
     * without the fade.
     */
    private void onDialChanged(CircleDial view, int progress, int angle) {
        // two degrees of the dial per mode
        int index;
        if (angle == 360) index = 0;
        else index = angle / 2;
        // The range is queued before the runnable is posted, so the runnable finds it when it
        // drains the queue.
        CommandSlot.setPending(new IntRange(index, -1));
        MainThread.runOnMainThread(new UpdateRunnable());
        sendMode(index);
    }

    /**
     * In mode 3, steps back through the marked list and wraps; with 4 marks, index 0 becomes 3.
     * With no marks the index becomes -1, and applyCurrentIndex shows its toast before it uses the
     * index.
     */
    private void selectPrevious() {
        // dial mode 3 cycles through the marked modes only
        if (dial.getCurCircleMode() == 3) {
            modeIndex = modeIndex - 1;
            if (modeIndex < 0) modeIndex = StatusCache.getInstance().getMarkedModeCount() - 1;
            applyCurrentIndex();
        } else {
            if (dial != null)
                dial.stepAngle(2);
        }
    }
    /**
     * The selection change is posted to the main thread through MainThread, as are all handlers
     * here that touch views.
     */
    private void onPrevClick(View view) {
        MainThread.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                selectPrevious();
            }
        });
    }

    /**
     * In mode 3, steps forward and wraps to the start; with 3 marks, index 2 becomes 0. Otherwise
     * it turns the dial itself.
     */
    private void selectNext() {
        if (dial.getCurCircleMode() == 3) {
            int count = StatusCache.getInstance().getMarkedModeCount();
            modeIndex = modeIndex + 1;
            if (modeIndex >= count) modeIndex = 0;
            applyCurrentIndex();
        } else {
            if (dial != null)
                dial.stepAngle(1);
        }
    }
    private void onNextClick(View view) {
        MainThread.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                selectNext();
            }
        });
    }

    /**
     * Does nothing while browsing marked modes. Outside auto, it sends CMD_MODE_AUTO with no
     * payload and stores 0xFC unless the cache already holds it. In auto, it re-sends the mode
     * under the current dial angle.
     */
    private void onCenterClick(View view) {
        if (3 == dial.getCurCircleMode()) return;
        if (!"AUTO".equals(centerText.getText().toString())) {
            if (0XFC != (Integer) StatusCache.getInstance().getStatus(context, "STATUS_DEV_CUR_MODE")) {
                SendTask sendTask = new SendTask(Command.CMD_MODE_AUTO, null, null);
                DeviceManager.getInstance().dispatch(sendTask);
                // Storing 0xFC lets restoreMode bring the screen back to auto the next time it
                // loads.
                StatusCache.getInstance().putStatus(context, "STATUS_DEV_CUR_MODE", 0XFC);
                switchToAuto();
            }
        } else {
            int angle = dial.getAngle();
            int index;
            if (angle == 360) index = 0;
            else index = angle / 2;
            // End value 1 makes UpdateRunnable run the fade-in that restores the views
            // animateToAuto left transparent.
            CommandSlot.setPending(new IntRange(index, 1));
            MainThread.runOnMainThread(new UpdateRunnable());
            sendMode(index);
        }
    }
    private void onMarkClick(View view) {
        postToggleMark();
    }
    private boolean onMarkLongClick(View view) {
        return resetAndVibrate();
    }
    private void onFavClick(View view) {
        hideFavMask();
    }

    /**
     * Flips the mark for the cached current mode, updates the marked set and icon, shows a toast,
     * and bounces the mark from 1.5x down to 0.5x and back to 1x over 300 ms. While any marks
     * remain, mode 3 re-applies the index so the dial lands on a mode that is still marked; once
     * none remain, it leaves mode 3.
     */
    private void toggleMark() {
        markImage.setSelected(!markImage.isSelected());
        int tipId;
        if (markImage.isSelected()) {
            // Reads the mode from the cache with 0 as the default, not from the dial, and adds 1
            // to match the 1-based numbering of the marked set.
            StatusCache.getInstance().addMarkedMode(context, StatusCache.getInstance().getIntStatus(context, "STATUS_DEV_CUR_MODE", 0) + 1);
            markImage.setImageResource(R.mipmap.ic_mark);
            tipId = R.string.str_tip_mode_marked;
        } else {
            StatusCache.getInstance().removeMarkedMode(context, StatusCache.getInstance().getIntStatus(context, "STATUS_DEV_CUR_MODE", 0) + 1);
            markImage.setImageResource(R.mipmap.ic_unmark);
            tipId = R.string.str_tip_mode_unmarked;
        }
        Toast.makeText(context, tipId, Toast.LENGTH_SHORT).show();
        AnimatorSet setAnimator = new AnimatorSet();
        ObjectAnimator animatorsx = ObjectAnimator.ofFloat(markLayout, "scaleX", 1.5f, 1.2f, 1f, 0.5f, 0.7f, 1f);
        ObjectAnimator animatorsy = ObjectAnimator.ofFloat(markLayout, "scaleY", 1.5f, 1.2f, 1f, 0.5f, 0.7f, 1f);
        setAnimator.play(animatorsx).with(animatorsy);
        setAnimator.setDuration(300);
        setAnimator.start();
        if (StatusCache.getInstance().getMarkedModeCount() > 0) {
            if (dial.getCurCircleMode() == 3) {
                applyCurrentIndex();
            }
            dial.invalidate();
        } else {
            hideFavMask();
        }
    }

    /**
     * Takes a 0-based position and displays it 1-based, so position 0 shows "1".
     */
    private void applyMode(int position) {
        dial.setSegmentIndex(position);
        centerText.setText(String.valueOf(position + 1));
        showMarkState(position);
    }

    /**
     * Hides the mask and returns the dial to normal mode 0, ending marked-mode browsing.
     */
    private void hideFavMask() {
        fadeOutFavMask();
        dial.setCircleMode(0, true);
    }

    /**
     * A 50 ms fade. Setting INVISIBLE at the end also stops the mask from receiving touches.
     */
    private void fadeOutFavMask() {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(favMask, "alpha", 1, 0);
        objectAnimator.setDuration(50);
        objectAnimator.setInterpolator(new AccelerateInterpolator());
        objectAnimator.start();
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                favMask.setVisibility(View.INVISIBLE);
            }
        });
    }

    private void postToggleMark() {
        MainThread.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                toggleMark();
            }
        });
    }

    /**
     * Starts browsing at the first marked mode and vibrates for 20 ms in every case, but enters
     * dial mode 3 and shows the mask only when there is a mark. Always returning true consumes the
     * long press, so no click on the mark follows.
     */
    private boolean resetAndVibrate() {
        modeIndex = 0;
        boolean success = applyCurrentIndex();
        if (getActivity() != null) {
            Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) vibrator.vibrate(20);
        }
        if (success) {
            dial.setCircleMode(3, true);
            favMask.setVisibility(View.VISIBLE);
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(favMask, "alpha", 0.5f, 1);
            objectAnimator.setInterpolator(new AccelerateInterpolator());
            objectAnimator.setDuration(80);
            objectAnimator.start();
        }
        return true;
    }

    public static PresetFragment newInstance() {
        return new PresetFragment();
    }

    /**
     * Clears two cached status entries, then sends the mode as a single byte. ids 0 to 179 fit
     * unmasked, so 179 goes out as the byte whose unsigned value is 179. The id is recorded in the
     * cache last.
     */
    private void sendMode(int id) {
        StatusCache.getInstance().removeStatus(context, "STATUS_CUR_CUSTOM_STATUS");
        StatusCache.getInstance().removeStatus(context, "STATUS_CUR_PLAY_RECORD_POSITION");
        SendTask sendTask = new SendTask(Command.CMD_MODE_CHANGE, new byte[]{(byte) (id & 0XFF)}, null);
        DeviceManager.getInstance().dispatch(sendTask);
        StatusCache.getInstance().putStatus(context, "STATUS_DEV_CUR_MODE", id);
    }

    /**
     * Called when the screen is ready; the progress refresh and mode restore run on the main
     * thread.
     */
    @Override
    public void onReady() {
        MainThread.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                refreshProgress();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        active = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        active = false;
    }

    /**
     * Only posts the animation; callers store 0xFC themselves where needed.
     */
    public void switchToAuto() {
        MainThread.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                animateToAuto();
            }
        });
    }

    // Drains pending mode changes and updates the dial and center text
    private class UpdateRunnable implements Runnable {

        @Override
        public void run() {
            // A run that cannot take the lock logs the fact and drops out; the run that holds the
            // lock keeps draining the same queue.
            if (!updateLock.tryLock()) {
                DebugLog.print("preset update thread locked!"); return;
            }
            try {
                // The loop exits when the queue is empty or the fragment is paused.
                while (active && !CommandSlot.isQueueEmpty()) {
                    final IntRange range = CommandSlot.takePending();
                    if (range != null) {
                        showMarkState(range.getStart());
                        leftButton.setVisibility(View.VISIBLE);
                        rightButton.setVisibility(View.VISIBLE);
                        // End 1 marks a return from auto mode: the circle fades out, the dial goes
                        // to mode 0 with the number at 65 sp, then the circle, mark and both
                        // arrows fade back in.
                        if (1 == range.getEnd()) {
                            ObjectAnimator circleFadeOut;
                            circleFadeOut = ObjectAnimator.ofFloat(circleLayout, "alpha", 1, 0);
                            AnimatorSet animatorSetOut = new AnimatorSet();
                            animatorSetOut.playTogether(circleFadeOut);
                            animatorSetOut.setDuration(300).addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    if (null != centerText) {
                                        dial.setCircleMode(0, true);
                                        centerText.setTextSize(2, 65);
                                        centerText.setText(String.valueOf(range.getStart() + 1));
                                    }
                                    ObjectAnimator circleFadeIn = ObjectAnimator.ofFloat(circleLayout, "alpha", 0, 1);
                                    ObjectAnimator markFadeIn = ObjectAnimator.ofFloat(markLayout, "alpha", 0, 1);
                                    ObjectAnimator leftFadeIn = ObjectAnimator.ofFloat(leftButton, "alpha", 0, 1);
                                    ObjectAnimator rightFadeIn = ObjectAnimator.ofFloat(rightButton, "alpha", 0, 1);
                                    AnimatorSet animatorSetIn = new AnimatorSet();
                                    animatorSetIn.playTogether(circleFadeIn, markFadeIn, leftFadeIn, rightFadeIn);
                                    animatorSetIn.setDuration(300);
                                    animatorSetIn.start();
                                }
                            });
                            animatorSetOut.start();
                        } else {
                            if (null != centerText) {
                                // Outside the auto return, mode 3 is kept so that moving the dial
                                // while browsing marked modes does not leave that mode.
                                if (dial.getCurCircleMode() != 3)
                                    dial.setCircleMode(0, true);
                                centerText.setTextSize(2, 65);
                                centerText.setText(String.valueOf(range.getStart() + 1));
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception ends the drain early, and items still queued wait for the next
                // post.
                e.printStackTrace();
            } finally {
                // Unlocking in finally frees the lock even after an exception, so later posts can
                // drain the queue.
                updateLock.unlock();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only looks up and stores the views; listeners are attached later in onActivityCreated.
        View view = inflater.inflate(R.layout.lo_preset_fm, container, false);
        dial = view.findViewById(R.id.preset_progress_bar);
        markLayout = view.findViewById(R.id.id_mode_mark);
        markImage = view.findViewById(R.id.id_mode_mark_image);
        favMask = view.findViewById(R.id.id_fav_mask);
        centerText = view.findViewById(R.id.preset_ct_txt);
        progressGroup = view.findViewById(R.id.id_preset_progress_group);
        leftButton = view.findViewById(R.id.id_preset_im_left_lo);
        rightButton = view.findViewById(R.id.id_preset_im_right_lo);
        circleLayout = view.findViewById(R.id.id_circle_lo);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so every view field is already set when the listeners are
        // attached.
        bindListeners();
    }

    @Override
    public void accept(PresetPresenter presenter) {
        this.presenter = presenter;
    }
}
