/*
 * A screen for choosing an image from a four-column grid of preset and saved images. A tapped
 * image's path is returned to the host activity in the "image_path" extra. New images are added by
 * picking and cropping, and saved ones can be multi-selected and deleted. Loading follows a fixed
 * path: onResume, presenter.start, onImagesRequested, presenter.checkPermissionAndLoad, and then
 * the callback set in setupListeners, which builds the adapter. Edit mode is tracked by the edit
 * button's label, not by a flag, and both the edit button and Back read that label.
 * returnWithResult, set by deletion and reset on resume, decides whether leaving returns the
 * default preset path.
 */
package com.pelraro.ledshop.imagepick;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelraro.ledshop.R;
import com.pelraro.ledshop.base.BaseFragment;
import com.pelraro.ledshop.device.DebugLog;
import com.pelraro.ledshop.device.FileUtil;
import com.pelraro.ledshop.device.MainThread;
import com.pelraro.ledshop.protocol.Constants;
import com.pelraro.ledshop.transfer.IdLabel;
import com.pelraro.ledshop.view.ActionSheetDialog;
import com.pelraro.ledshop.wifi.ImageAdapter;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.util.List;

public class ImagePickFragment extends BaseFragment implements ImagePickView {

    private ImagePickPresenter presenter;

    private ImageAdapter imageAdapter;
    private RecyclerView imageList;
    private RelativeLayout bottomBar;
    private TextView editButton;
    private TextView selectAllButton;
    private TextView deleteButton;
    private View backButton;

    /**
     * Set by a long press just before the edit button is clicked programmatically; onEditClick
     * toggles that item and then sets this to -1.
     */
    private int selectedPosition;
    /**
     * Holds the result of the latest deleteSelected call; it is read by Back and the back button.
     */
    private boolean returnWithResult;

    /**
     * Set when a crop is started for request code 2 and read when the crop succeeds and for
     * request code 3, so the crop must be started before either result arrives.
     */
    File capturedFile = null;

    public static ImagePickFragment newInstance() {
        return new ImagePickFragment();
    }

    // ── Forward permission result to presenter ────────────────────────
    public void forwardPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        presenter.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    // ── Return the default image path to the caller and exit ─────────────
    private void finishWithResult() {
        // The result code is RESULT_CANCELED, and the path rides in the "image_path" extra.
        Intent data = new Intent();
        data.putExtra("image_path", Constants.DEFAULT_PRESET_IMAGE);
        getActivity().setResult(Activity.RESULT_CANCELED, data);
        getActivity().finish();
    }

    private void setupListeners() {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 4, RecyclerView.VERTICAL, false);
        imageList.setLayoutManager(gridLayoutManager);

        // Registered in onActivityCreated, which comes before onResume calls presenter.start, so
        // the first loaded list reaches setupAdapter.
        presenter.setCallback(items -> setupAdapter(items));

        editButton.setOnClickListener(v -> onEditClick(v));
        selectAllButton.setOnClickListener(v -> onSelectAllClick(v));
        deleteButton.setOnClickListener(v -> onDeleteClick(v));
        backButton.setOnClickListener(v -> onBackClick(v));
    }

    private void setupAdapter(List<?> items) {
        // Only the first delivered list builds the adapter; later deliveries, such as those from
        // each resume, leave the existing adapter unchanged.
        if (imageAdapter == null) {
            imageAdapter = new ImageAdapter(context, (List<IdLabel>) items);
            imageList.setAdapter(imageAdapter);
            imageAdapter.setItemActionListener(new ImageAdapter.ItemActionListener() {
                private void openSourceDialog() {
                    showImageSourceDialog();
                }

                @Override
                public void onAddClick() {
                    // The dialog is opened through MainThread.runOnMainThread.
                    MainThread.runOnMainThread(() -> openSourceDialog());
                }

                @Override
                public void onItemClick(String path) {
                    Intent data = new Intent();
                    data.putExtra("image_path", path);
                    Activity activity = getActivity();
                    // getActivity can be null once the fragment is detached, so the result is set
                    // only when an activity exists.
                    if (activity != null) {
                        activity.setResult(Activity.RESULT_CANCELED, data);
                        activity.finish();
                    }
                }

                @Override
                public boolean onItemLongClick(int position, String path) {
                    selectedPosition = position;
                    // Clicking the edit button enters edit mode with the long-pressed item already
                    // toggled.
                    editButton.performClick();
                    return true;
                }
            });

            // For example, a count of 3 sets the label to the str_delete text followed by "(3)".
            imageAdapter.setSelectionCountListener(count -> updateDeleteCount(count));
        }
    }

    private void updateDeleteCount(int count) {
        String label = getString(R.string.str_delete) + "(" + count + ")";
        deleteButton.setText(label);
    }

    private void onEditClick(View v) {
        if (imageAdapter != null) {
            imageAdapter.toggleSelection(selectedPosition);
            selectedPosition = -1;
        }

        // isShown is also false when an ancestor is hidden, so the bar is made visible in that
        // case too.
        bottomBar.setVisibility(bottomBar.isShown() ? View.GONE : View.VISIBLE);

        // Entering edit mode changes the label to str_edit_done; leaving it restores str_edit and
        // resets the select-all label.
        if (getString(R.string.str_edit).equals(editButton.getText())) {
            editButton.setText(getString(R.string.str_edit_done));
        } else {
            editButton.setText(getString(R.string.str_edit));
            selectAllButton.setText(getString(R.string.str_select_all));
        }
    }

    private void onSelectAllClick(View v) {
        // The label shows the next action, so its text decides whether this click selects or
        // clears everything.
        if (getString(R.string.str_select_all).equals(selectAllButton.getText())) {
            selectAllButton.setText(getString(R.string.str_deselect_all));
            if (imageAdapter != null) {
                imageAdapter.selectAllItems();
            }
        } else {
            selectAllButton.setText(getString(R.string.str_select_all));
            if (imageAdapter != null) {
                imageAdapter.clearSelection();
            }
        }
    }

    private void onDeleteClick(View v) {
        // Deletion always goes through the confirmation dialog first.
        showDeleteConfirm();
    }

    private void onBackClick(View v) {
        if (returnWithResult) {
            finishWithResult();
        } else {
            getActivity().finish();
        }
    }

    private void deleteSelectedImages() {
        if (imageAdapter != null) {
            // The latest delete result decides whether Back returns the default image path;
            // onResume resets it to false.
            returnWithResult = imageAdapter.deleteSelected();
        }
    }

    private void onDeleteConfirmed(DialogInterface dialog, int which) {
        // The deletion is posted to the main thread through MainThread.runOnMainThread.
        MainThread.runOnMainThread(() -> deleteSelectedImages());
    }

    private void showImageSourceDialog() {
        ActionSheetDialog dialog = new ActionSheetDialog(getActivity());

        // The sheet has a single item, so any selection opens the picker through
        // FileUtil.selectImage.
        dialog.addItem(context.getString(R.string.str_img_select));

        dialog.setActionListener(new ActionSheetDialog.ActionSheetListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onItemSelected(int position, String item) {
                FileUtil.selectImage(getActivity());
            }
        });

        dialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        DebugLog.print("fragment: onRequestPermissionsResult");
    }

    @Override
    public void onResume() {
        super.onResume();
        // start triggers a reload on every resume, and the delete flag is cleared so Back finishes
        // plainly until the next deletion.
        presenter.start();
        returnWithResult = false;
    }

    public boolean onBackPressed(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // While in edit mode, Back only leaves edit mode, turns off the checkboxes and
            // consumes the key, without finishing.
            if (getString(R.string.str_edit_done).equals(editButton.getText())) {
                editButton.setText(getString(R.string.str_edit));
                bottomBar.setVisibility(View.GONE);
                if (imageAdapter != null) {
                    imageAdapter.setCheckboxMode(false);
                }
                return true;
            }
            if (returnWithResult) {
                finishWithResult();
            } else {
                getActivity().finish();
            }
            return true;
        }
        // Keys other than Back are not consumed.
        return false;
    }

    @Override
    public void accept(ImagePickPresenter presenter) {
        this.presenter = presenter;
    }

    public void showDeleteConfirm() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.str_tip_confirm_delete_img);
        builder.setNegativeButton(R.string.str_cancel, (dialog, which) -> dialog.dismiss());
        // Only the positive button deletes; the negative button just dismisses.
        builder.setPositiveButton(R.string.str_ok, (dialog, which) -> onDeleteConfirmed(dialog, which));
        builder.show();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupListeners();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // result of the crop screen
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // The result is read before the result code is checked, but it is used only in the
            // error branch.
            CropImageView.CropResult result = CropImage.getActivityResult(data);

            if (resultCode == Activity.RESULT_OK) {
                // The cropper wrote its output to capturedFile's Uri, so that path is appended as
                // a new grid item.
                imageAdapter.addItemToEnd(capturedFile.getAbsolutePath());
            }
            else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.getError();
                DebugLog.print("Cropped image error: " + error.getMessage());
            }
        }
        else if (2 == requestCode) {
            // A cancelled pick or a missing Intent stops here before any file is created.
            if (Activity.RESULT_OK != resultCode || null == data) {
                return;
            }
            File path = getActivity().getExternalFilesDir("");
            File outputDir = new File(path, "imgs");
            // If the "imgs" directory is missing and cannot be made, no crop is started and
            // capturedFile keeps its old value.
            if (!outputDir.exists() && !outputDir.mkdir()) {
                return;
            }
            String fileName = FileUtil.createFileName() + ".png";
            // The file name comes from FileUtil.createFileName plus ".png", matching the PNG
            // output format set below.
            capturedFile = new File(outputDir, fileName);
            Uri targetUri = Uri.fromFile(capturedFile);
            CropImage.ActivityBuilder cropBuilder = CropImage.activity(data.getData());
            cropBuilder.setOutputUri(targetUri);
            cropBuilder.setOutputCompressFormat(Bitmap.CompressFormat.PNG);
            // The crop is square at a 1:1 ratio, requested at 300×300 and saved as PNG at quality
            // 100.
            cropBuilder.setRequestedSize(300, 300);
            cropBuilder.setAspectRatio(1, 1);
            cropBuilder.setOutputCompressQuality(100);
            // Passing this fragment routes the crop result back here under
            // CROP_IMAGE_ACTIVITY_REQUEST_CODE.
            cropBuilder.start(getContext(), this);
        }
        else if (3 == requestCode) {
            if (Activity.RESULT_OK != resultCode) {
                return;
            }
            // capturedFile is null if no crop was started earlier; FileUtil.onImageSaved runs
            // either way once the result is OK.
            if (null != capturedFile) {
                imageAdapter.addItemToEnd(capturedFile.getAbsolutePath());
            }
            FileUtil.onImageSaved(getActivity());
        }
    }

    @Override
    public void onImagesRequested() {
        presenter.checkPermissionAndLoad(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new view is inflated on each call, and all view fields are rebound to it.
        View rootView = inflater.inflate(R.layout.lo_image_fm, container, false);

        imageList = rootView.findViewById(R.id.id_img_rv);
        bottomBar = rootView.findViewById(R.id.id_img_bottom);
        editButton = rootView.findViewById(R.id.id_img_edit_btn);
        selectAllButton = rootView.findViewById(R.id.id_img_select_all_btn);
        deleteButton = rootView.findViewById(R.id.id_img_delete_btn);
        backButton = rootView.findViewById(R.id.id_img_back_lo);

        return rootView;
    }
}
