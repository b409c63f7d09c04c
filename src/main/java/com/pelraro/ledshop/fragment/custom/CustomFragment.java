/*
 * Drives the custom-image LED screen: the user picks and rotates an image, and its per-frame pixel
 * colors stream live to the device as a preview. Those frames can be recorded into at most 12
 * device-side slots, and stored slots can be played or deleted. The screen has two modes, edit (1)
 * and playing (2), stored in StatusCache so that onResume can restore the last one, while
 * showEditState and showPlayingState swap the visible controls. pixelsColors is shared by the
 * on-screen animator and the SendTask senders, which read it on every frame, and canPlay stops the
 * preview stream.
 */
package com.pelraro.ledshop.fragment.custom;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.pelraro.ledshop.R;
import com.pelraro.ledshop.activity.ImageSelectActivity;
import com.pelraro.ledshop.base.BaseFragment;
import com.pelraro.ledshop.device.CommonUtils;
import com.pelraro.ledshop.device.ColorEncoder;
import com.pelraro.ledshop.device.DeviceManager;
import com.pelraro.ledshop.device.LoadingDialog;
import com.pelraro.ledshop.device.MainThread;
import com.pelraro.ledshop.device.PermissionHelper;
import com.pelraro.ledshop.device.StatusCache;
import com.pelraro.ledshop.protocol.Command;
import com.pelraro.ledshop.transfer.SendTask;
import com.pelraro.ledshop.view.MyPreView;
import com.pelraro.ledshop.view.MyRotateLayout;
import com.pelraro.ledshop.view.ProgressGroupView;
import com.pelraro.ledshop.view.RecordHistoryLo;

import java.util.List;

public class CustomFragment extends BaseFragment implements PreviewView {
    private MyPreView previewView;
    private MyRotateLayout rotateLayout;
    private View recordButton;//录制
    private View changeImgButton;//修改背景图片
    private RecordHistoryLo recordHistory;
    private ValueAnimator animator;
    private ProgressGroupView progressGroup;
    private TextView playText;
    private TextView playTitle;
    private View returnButton;
    private View deleteButton;
    private RelativeLayout playLayout;
    private AnimatorSet animatorSet;
    /**
     * One list of colors per animation frame, replaced whenever the image is loaded or rotated.
     * The senders read this field on each frame, so a replacement reaches an already running
     * stream.
     */
    private List<List<Integer>> pixelsColors;
    /**
     * Returned by the preview sender's isRunning, so clearing it through pausePreview is how the
     * live preview stream is told to stop.
     */
    private boolean canPlay = true;
    private PreviewPresenter presenter;


    private void setPixelsColors(List<List<Integer>> pixelsColors) {
        this.pixelsColors = pixelsColors;
    }

    private void selectRecord(int position) {
        // Negative positions are clamped to slot 0; for example, -1 selects slot 0 and the play
        // text shows "1".
        position = Math.max(position, 0);
        // status 2: playing a stored record
        StatusCache.getInstance().putStatus(context, "STATUS_CUR_CUSTOM_STATUS", 2);
        StatusCache.getInstance().putStatus(context, "STATUS_CUR_PLAY_RECORD_POSITION",
                position);
        recordHistory.setCurSelectedItem(position);
        // The lambda needs an effectively final copy, because position was reassigned by the
        // clamp.
        int finalPosition = position;
        MainThread.runOnMainThread(() -> showPlayingState(finalPosition));
    }

    private void enterEditMode() {
        // status 1: editing the custom image
        StatusCache.getInstance().putStatus(context, "STATUS_CUR_CUSTOM_STATUS", 1);
        MainThread.runOnMainThread(() -> showEditState());
    }

    /**
     * force marks the slot as selected even while the device is off, which lets onResume restore
     * the playing state. The effect is only sent when the device is on; otherwise the user sees a
     * toast.
     */
    private void playRecord(int position, boolean force) {
        boolean deviceOn = StatusCache.getInstance().isDeviceOn(context);
        if (force || deviceOn) {
            selectRecord(position);
        }
        if (deviceOn) {
            // The preview stream is stopped before the stored effect is sent, so that live frames
            // do not keep going out alongside it.
            pausePreview();
            sendEffect(position);
        } else {
            Toast.makeText(context, R.string.tip_open_dev_first, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Starts the live preview stream and disables the progress group until a record is played.
     * This requires pixelsColors to be non-empty, because getFrame takes the frame index modulo
     * its size.
     */
    private void startCustomPreview() {
        canPlay = true;
        progressGroup.setEnabled(false);
        SendTask task = new SendTask(Command.CMD_CUSTOM_PREVIEW, null, null);
        task.setPreviewSender(new SendTask.PixelSender() {

            @Override
            public boolean isRunning() {
                return canPlay;
            }

            @Override
            public byte[] getFrame(int frame) {
                // Frames cycle through the image: with 30 frame lists, frame 31 maps to index 1.
                List<Integer> colors = pixelsColors.get(frame % pixelsColors.size());
                return ColorEncoder.getInstance().encodeColors(colors);
            }

            @Override
            public void onFinish() {
                MainThread.runOnMainThread(() -> showBadNetTip());
            }

            private void showBadNetTip() {
                Toast.makeText(context, R.string.str_tip_bad_net, Toast.LENGTH_SHORT).show();
            }
        });
        DeviceManager.getInstance().dispatch(task);
    }

    private void pausePreview() {
        canPlay = false;
    }

    private void loadImage(String path) {
        rotateLayout.setText(path);
        // The color lists are re-read because a new image changes the frames that the senders and
        // the animator draw.
        pixelsColors = rotateLayout.getPixelsColorArray();
        StatusCache.getInstance().putStatus(getContext(), "STATUS_CUR_CUSTOM_IMG",
                path);
    }

    private void openImageSelect() {
        // Request code 1 is the code that onActivityResult matches.
        startActivityForResult(new Intent(context, ImageSelectActivity.class), 1);
    }

    private void requestDelete() {
        confirmDelete(recordHistory.getCurSelectedIndex());
    }

    /**
     * The checks run in a fixed order: storage permission first, then the 12-slot limit, then
     * device power. Any failed check returns before the loading dialog appears.
     */
    private void recordNew() {
        if (!PermissionHelper.checkStoragePermission(getActivity())) {
            return;
        }
        // at most 12 records
        if (recordHistory.getItemCount() >= 12) {
            Toast.makeText(context, R.string.tip_rec_full,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        if (!StatusCache.getInstance().isDeviceOn(context)) {
            Toast.makeText(context, R.string.tip_open_dev_first,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        LoadingDialog.getInstance().show(getActivity(),
                getString(R.string.str_recording));
        // The preview stream is stopped, so the recording stream is the only one reading frames.
        pausePreview();
        SendTask task = new SendTask(Command.CMD_CUSTOM_RECODE, null, null);
        task.setRecordSender(new SendTask.FrameSender() {

            @Override
            public boolean isRunning() {
                return true;
            }

            @Override
            public byte[] getFrame(int frame) {
                List<Integer> colors =
                        pixelsColors.get(frame % pixelsColors.size());
                return ColorEncoder.getInstance().encodeColors(colors);
            }

            @Override
            public void onRecordResult(int recordNumber) {
                MainThread.runOnMainThread(() -> handleRecordResult(recordNumber));
            }

            private void handleRecordResult(int res) {
                // A positive result is the device's record count, capped at 12, and the newest
                // slot is selected. For example, a result of 14 becomes 12 and selects index 11.
                // Any other result counts as a failure, and the live preview restarts.
                if (res > 0) {
                    res = Math.min(res, 12);
                    recordHistory.setItemCount(res);
                    StatusCache.getInstance().putStatus(getContext(),
                            "STATUS_DEV_REC_NUM", res);
                    selectRecord(res - 1);
                } else {
                    Toast.makeText(context, R.string.tip_record_fail,
                            Toast.LENGTH_SHORT).show();
                    startCustomPreview();
                }
                // The dialog is dismissed on both success and failure.
                LoadingDialog.getInstance().dismiss();
            }
        });
        DeviceManager.getInstance().dispatch(task);
    }

    /**
     * Sets up an endlessly restarting 2.5 s sweep over frame indices 0 to size-1. A null
     * interpolator gives linear steps, and each update draws that frame through showFrame.
     * rotateLayout must already hold pixel data when bindListeners calls this.
     */
    private void initAnimator() {
        pixelsColors = rotateLayout.getPixelsColorArray();
        animator = ValueAnimator.ofInt(0, pixelsColors.size() - 1);
        animator.setDuration(2500);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setInterpolator(null);
        animator.addUpdateListener(animation ->
                onAnimationUpdate(animation));
    }

    @Override
    public void accept(PreviewPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onReady() {
        MainThread.runOnMainThread(() -> refreshRecords());
    }

    /**
     * Syncs the history list with the stored record count and refreshes the progress group; it is
     * called on resume and when the presenter signals readiness.
     */
    private void refreshRecords() {
        recordHistory.setItemCount((Integer) StatusCache.getInstance().
                getStatus(context, "STATUS_DEV_REC_NUM"));
        progressGroup.refreshProgress();
    }

    public static CustomFragment newInstance() {
        return new CustomFragment();
    }

    private void bindListeners() {
        rotateLayout.setOnAngleChangeListener((angle, list) ->
                onAngleChanged(angle, list));
        rotateLayout.setOnAnimInitListener(animators ->
                onAnimInit(animators));
        initAnimator();
        recordButton.setOnClickListener(v ->
                onRecordClick(v));
        changeImgButton.setOnClickListener(v ->
                onChangeImgClick(v));
        deleteButton.setOnClickListener(v ->
                onDeleteClick(v));
        recordHistory.setOnItemClickListener((v, position) -> onItemClick(v, position));
        returnButton.setOnClickListener(v ->
                onReturnClick(v));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindListeners();
    }

    /**
     * The index wraps by the bitmap width, not by the list size; for example, with a width of 60,
     * position 65 shows frame 5. The boxed colors are copied into an int[] for the preview view.
     */
    private void showFrame(Integer position) {
        if (pixelsColors != null) {
            int width = rotateLayout.getBitmapWidth();
            List<Integer> colors = pixelsColors.get(position % width);
            Integer[] valueInts = new Integer[colors.size()];
            colors.toArray(valueInts);
            int[] intArray = CommonUtils.toIntArray(valueInts);
            previewView.setPixelColors(intArray, 0, width,
                    0, 0, width);
        }
    }

    private void onAnimationUpdate(ValueAnimator valueAnimator) {
        Integer curFrame = (Integer) valueAnimator.getAnimatedValue();
        MainThread.runOnMainThread(() -> showFrame(curFrame));
    }

    private void onAngleChanged(int angle, List list) {
        // The rotated color lists become the new frame source, and the angle is stored alongside
        // the current image path.
        setPixelsColors(list);
        StatusCache.getInstance().putStatus(getContext(), "STATUS_CUR_CUSTOM_IMG_ANGLE", angle);
    }

    private void onAnimInit(ObjectAnimator[] animators) {
        if (animator != null && animators != null) {
            animatorSet = new AnimatorSet();
            // Runs the frame animator together with the first two animators from the rotate
            // layout, so the array must hold at least two entries.
            animatorSet.playTogether(animator, animators[0], animators[1]);
            animatorSet.start();
        }
    }

    private void onRecordClick(View v) {
        recordNew();
    }

    private void onChangeImgClick(View v) {
        openImageSelect();
    }

    private void onDeleteClick(View v) {
        requestDelete();
    }

    private void onItemClick(View v, int position) {
        playRecord(position, false);
    }

    private void onReturnClick(View v) {
        enterEditMode();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Restores the last mode. A stored status of 2 with a slot other than -1 replays that slot
     * with force set; every other case falls back to edit mode, which restarts the preview.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshRecords();
        if (animatorSet != null && !animatorSet.isStarted()) {
            animatorSet.start();
        }
        if (2 == (int) StatusCache.getInstance()
                .getStatus(context, "STATUS_CUR_CUSTOM_STATUS")) {
            int position = (int) StatusCache.getInstance()
                    .getStatus(context, "STATUS_CUR_PLAY_RECORD_POSITION");
            if (-1 != position) {
                playRecord(position, true);
                return;
            }
        }
        enterEditMode();
    }

    private void showPlayingState(int position) {
        playLayout.setVisibility(View.GONE);
        rotateLayout.setNotScrollMode(true);
        recordButton.setVisibility(View.GONE);
        changeImgButton.setVisibility(View.GONE);
        returnButton.setVisibility(View.VISIBLE);
        deleteButton.setVisibility(View.VISIBLE);
        playText.setVisibility(View.VISIBLE);
        playText.setText(String.valueOf(position + 1));
        playTitle.setVisibility(View.VISIBLE);
        progressGroup.setEnabled(true);
    }

    /**
     * Unlike showPlayingState, this also restarts the animator set if it has stopped and starts a
     * new preview stream.
     */
    private void showEditState() {
        playLayout.setVisibility(View.VISIBLE);
        rotateLayout.setNotScrollMode(false);
        recordButton.setVisibility(View.VISIBLE);
        changeImgButton.setVisibility(View.VISIBLE);
        returnButton.setVisibility(View.GONE);
        deleteButton.setVisibility(View.GONE);
        playText.setVisibility(View.GONE);
        playTitle.setVisibility(View.GONE);
        progressGroup.setEnabled(false);
        if (animatorSet != null && !animatorSet.isStarted()) {
            animatorSet.start();
        }
        startCustomPreview();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (1 == requestCode) {
            // Null data, such as when the picker returns no result, leaves the current image
            // unchanged.
            if (data != null) {
                String imgPath = data.getStringExtra("image_path");
                loadImage(imgPath);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup
            container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.lo_custom_fm, container, false);
        previewView = root.findViewById(R.id.id_custom_preview);
        rotateLayout = root.findViewById(R.id.id_custom_rotate_panel);
        recordButton = root.findViewById(R.id.id_btn_record);
        changeImgButton = root.findViewById(R.id.id_btn_change_img);
        recordHistory = root.findViewById(R.id.id_ct_rec_rc);
        progressGroup = root.findViewById(R.id.id_ctm_progress_group);
        playText = root.findViewById(R.id.id_ctm_play_txt);
        playTitle = root.findViewById(R.id.id_ctm_play_title);
        returnButton = root.findViewById(R.id.id_btn_return);
        deleteButton = root.findViewById(R.id.id_btn_delete_img);
        playLayout = root.findViewById(R.id.id_ctm_pv_lo);
        return root;
    }

    /**
     * Ending the animators and clearing canPlay stops the on-screen sweep and the preview stream
     * before the fragment goes away.
     */
    @Override
    public void onDestroy() {
        if (animatorSet != null) {
            animatorSet.end();
        }
        pausePreview();
        super.onDestroy();
    }

    private void sendEffect(int position) {
        // The slot index is sent as a single byte; (byte) keeps only the low 8 bits, and the slots
        // 0 to 11 fit.
        SendTask sendTask = new SendTask(Command.CMD_CUSTOM_EFFECT, new byte[]{(byte) position}, res ->
                onEffectSent(res));
        DeviceManager.getInstance().dispatch(sendTask);
    }

    private void onEffectSent(boolean res) {
        if (res) {
            progressGroup.setEnabled(true);
        } else {
            Toast.makeText(context, R.string.tip_play_rec_fail,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Deletion asks for confirmation only while the device is on; otherwise the user gets the same
     * toast as when playing a slot.
     */
    public void confirmDelete(int position) {
        if (StatusCache.getInstance().isDeviceOn(context)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.tip_del_rec_confirm);
            builder.setNegativeButton(R.string.str_cancel, (dialog, which) -> dialog.dismiss());
            builder.setPositiveButton(R.string.str_ok, (dialog, which) -> onDeleteConfirmed(position, dialog, which));
            builder.show();
        } else {
            Toast.makeText(context, R.string.tip_open_dev_first,
                    Toast.LENGTH_SHORT).show();
        }
    }

    private void onDeleteConfirmed(int position, DialogInterface dialog, int which) {
        LoadingDialog.getInstance().show(getActivity(), getString(R.string.str_deleting));
        SendTask sendTask = new SendTask(Command.CMD_CUSTOM_DELETE, new byte[]{(byte) position}, success ->
                onDeleteResult(success));
        DeviceManager.getInstance().dispatch(sendTask);
    }

    private void onDeleteResult(boolean res) {
        LoadingDialog.getInstance().dismiss();
        // On success the count drops by one; on failure it stays unchanged. For example, with 5
        // records a success gives 4 and plays slot index 3, while a failure keeps 5 and plays
        // index 4. Reaching 0 switches back to edit mode.
        int num = (int) StatusCache.getInstance().getStatus(getContext(), "STATUS_DEV_REC_NUM") - (res ? 1 : 0);
        if (res) {
            recordHistory.setItemCount(num);
            StatusCache.getInstance().putStatus(getContext(),
                    "STATUS_DEV_REC_NUM", num);
        } else {
            Toast.makeText(context, R.string.tip_del_rec_fail,
                    Toast.LENGTH_SHORT).show();
        }
        if (num > 0) {
            num--;
            selectRecord(num);
            sendEffect(num);
        } else {
            enterEditMode();
            startCustomPreview();
        }
    }
}
