/*
 * Hosts the image-pick fragment in one content container and relays activity callbacks to it. On
 * create it reuses a fragment already attached to id_content, as after a configuration change, or
 * adds a new one. It then builds an ImageSourcePresenter over that fragment. Activity results,
 * permission results and key presses are forwarded to the fragment. A key press falls back to the
 * default handling only when the fragment does not consume it.
 */
package com.pelraro.ledshop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pelraro.ledshop.R;
import com.pelraro.ledshop.imagepick.ImagePickFragment;
import com.pelraro.ledshop.imagepick.ImageSourcePresenter;

public class ImageSelectActivity extends AppCompatActivity {

    private ImagePickFragment imageSelectFragment;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (imageSelectFragment != null) {
            imageSelectFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lo_single_fm_act);

        FragmentManager fragmentManager = getSupportFragmentManager();
        imageSelectFragment = (ImagePickFragment) fragmentManager.findFragmentById(R.id.id_content);
        if (imageSelectFragment == null) {
            imageSelectFragment = ImagePickFragment.newInstance();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.id_content, imageSelectFragment);
            transaction.commit();
        }

        // The presenter is not kept in a field; a new one is built every time onCreate runs,
        // including when the fragment was reused.
        new ImageSourcePresenter(getApplicationContext(), imageSelectFragment);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return (imageSelectFragment != null && imageSelectFragment.onBackPressed(keyCode, event)) || super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (imageSelectFragment != null) {
            imageSelectFragment.forwardPermissionResult(requestCode, permissions, grantResults);
        }
    }
}
