package com.pelraro.ledshop.device;

import android.app.Activity;
import android.content.Intent;

/**
 * Image picking and naming for the image grid.
 */
public class FileUtil {

    /**
     * Counts the names given out by this process, so two names made in the same millisecond
     * differ.
     */
    private static int nameCount = 0;

    /**
     * Opens the system image picker. Its result (request 2) carries the picked image's Uri in
     * getData(); ImageSelectActivity forwards it to ImagePickFragment.
     */
    public static void selectImage(Activity activity) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        activity.startActivityForResult(intent, 2);
    }

    /**
     * A new file name without extension, for example "IMG_1700000000000_0".
     */
    public static synchronized String createFileName() {
        return "IMG_" + System.currentTimeMillis() + "_" + (nameCount++);
    }

    /**
     * Called after a saved image (request 3) was added to the grid. The file is already in the
     * app's own folder, which the grid lists, so nothing more is needed.
     */
    public static void onImageSaved(Activity activity) {
    }
}
