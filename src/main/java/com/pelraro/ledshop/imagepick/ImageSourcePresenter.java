/*
 * Builds the picker's item list: preset images with key 0, followed by files in the app's external
 * "imgs" directory with key 1. checkPermissionAndLoad stores the activity. If storage access is
 * granted, or the SDK is below M, it lists the files on a new thread and posts the list to the
 * main thread through the callback. Otherwise it requests permissions with code 1, and
 * onRequestPermissionsResult continues from there. start begins the cycle by asking the view,
 * which calls checkPermissionAndLoad.
 */
package com.pelraro.ledshop.imagepick;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.pelraro.ledshop.device.CommonUtils;
import com.pelraro.ledshop.device.DebugLog;
import com.pelraro.ledshop.device.MainThread;
import com.pelraro.ledshop.protocol.Constants;
import com.pelraro.ledshop.transfer.IdLabel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 *
 * @explain image picker presenter implement
 */
public class ImageSourcePresenter implements ImagePickPresenter {

    private ImagePickView view;

    private ImageListCallback listCallback;

    private Activity activity;

    public ImageSourcePresenter(Context context, ImagePickView view) {
        this.view = view;
        this.view.accept(this);
    }

    /**
     * Returns one item per entry in Constants.PRESET_IMAGES, in order; key 0 marks a preset.
     */
    private List<IdLabel> buildDefaultItems() {
        List<IdLabel> items = new ArrayList<>(Constants.PRESET_IMAGES.length);
        int i = 0;
        while (i < Constants.PRESET_IMAGES.length) {
            IdLabel item = new IdLabel();
            item.setText(Constants.PRESET_IMAGES[i]);
            item.setKey(0);
            items.add(item);
            ++i;
        }
        return items;
    }

    // ── Build image item list (presets + saved images) ──────────────────
    private List<IdLabel> loadImageItems(Activity activity) {
        // Stays null when activity is null, and the callback then receives null.
        List<IdLabel> items = null;
        if (activity != null) {
            List<IdLabel> imageList = buildDefaultItems();
            // This is the same "imgs" directory under external files that ImagePickFragment writes
            // crops into.
            File imgDir = activity.getExternalFilesDir("imgs");
            List<String> filePaths = null;
            if (imgDir != null) {
                filePaths = CommonUtils.listFilePaths(imgDir.getAbsolutePath());
            }
            // When there are no saved files, the result is the preset list alone.
            if (filePaths != null && !filePaths.isEmpty()) {
                List<IdLabel> allItems = new ArrayList<>(imageList.size() + filePaths.size());
                allItems.addAll(imageList);
                for (String path : filePaths) {
                    IdLabel fileItem = new IdLabel();
                    fileItem.setKey(1);
                    fileItem.setText(path);
                    allItems.add(fileItem);
                }
                imageList = allItems;
            }
            items = imageList;
        }
        return items;
    }

    private void postItems(List<IdLabel> items) {
        if (listCallback != null) {
            listCallback.onItemsLoaded(items);
        }
    }

    // ── Load image list and post callback on main thread ──────────────────────────
    private void loadFromActivity() {
        // Uses the activity stored by the last checkPermissionAndLoad call.
        List<IdLabel> items = loadImageItems(activity);
        MainThread.runOnMainThread(() -> postItems(items));
    }

    private void dispatchItems(List<IdLabel> items) {
        if (listCallback != null) {
            listCallback.onItemsLoaded(items);
        }
    }

    private void loadAndDispatch(Activity activity) {
        List<IdLabel> items = loadImageItems(activity);
        MainThread.runOnMainThread(() -> dispatchItems(items));
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void checkPermissionAndLoad(Activity activity) {
        this.activity = activity;
        boolean permitted = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Both storage permissions must be granted; below M the check is skipped and permitted
            // stays true.
            permitted = ContextCompat.checkSelfPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(activity, "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;

            if (!permitted) {
                // Code 1 is one of the codes that onRequestPermissionsResult handles, so a grant
                // resumes the load there.
                ActivityCompat.requestPermissions(activity, new String[]{
                        "android.permission.WRITE_EXTERNAL_STORAGE",
                        "android.permission.READ_EXTERNAL_STORAGE"
                }, 1);
            }
        }

        if (permitted) {
            // The directory is listed on a new thread; only delivery to the callback happens on
            // the main thread.
            new Thread(() -> loadAndDispatch(activity)).start();
        }
    }

    @Override
    public void setCallback(ImageListCallback callback) {
        this.listCallback = callback;
    }

    // ── Handle permission request results ──────────
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        DebugLog.print("image select permission onRequestPermissionsResult");
        if (1 == requestCode || 3 == requestCode) {
            // Only the second result, READ_EXTERNAL_STORAGE in the order requested above, is
            // checked. On denial, the presets alone are delivered directly on the calling thread.
            if (grantResults.length != 2 || grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                List<IdLabel> items = buildDefaultItems();
                if (listCallback != null) {
                    listCallback.onItemsLoaded(items);
                }
                return;
            }
            Thread loadThread = new Thread(() -> loadFromActivity());
            loadThread.start();
        }
    }

    @Override
    public void start() {
        if (view != null) {
            // Asks the view to request images, which leads back into checkPermissionAndLoad.
            view.onImagesRequested();
        }
    }

    public interface ImageListCallback {
        void onItemsLoaded(List<IdLabel> items);
    }
}
