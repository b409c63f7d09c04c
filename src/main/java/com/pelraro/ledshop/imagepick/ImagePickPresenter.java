/*
 * Presenter contract for the image picker: start loading, check storage permissions and load,
 * register the list callback, and receive permission results.
 */
package com.pelraro.ledshop.imagepick;

import android.app.Activity;

import com.pelraro.ledshop.base.Startable;

/**
 * contract with imagePick view.
 */
interface ImagePickPresenter extends Startable {

    void checkPermissionAndLoad(Activity activity);

    void setCallback(ImageSourcePresenter.ImageListCallback callback);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
