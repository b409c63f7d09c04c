/*
 * Checks that both the external-storage read and write permissions are granted. If either is
 * missing, it asks the system for both under request code 1 and returns false, so callers must
 * wait for the activity's permission result rather than rely on the return value.
 */
package com.pelraro.ledshop.device;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

import androidx.core.content.ContextCompat;

public class PermissionHelper {
    private static final int REQ_STORAGE_PER = 1;

    public static boolean checkStoragePermission(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }

        ActivityCompat.requestPermissions(activity, new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE
        }, REQ_STORAGE_PER);

        return false;
    }

}
