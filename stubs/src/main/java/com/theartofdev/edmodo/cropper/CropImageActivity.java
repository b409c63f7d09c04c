// Stand-in for CropImageActivity of the Android Image Cropper library (com.theartofdev.edmodo.cropper):
// without a crop UI, it crops the largest centred region of the asked aspect ratio, scales it to
// fit the asked size, writes it to the output Uri and answers at once.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Unlike the library's activity, no crop window is shown: the crop runs on the main thread
        // and the activity finishes inside onCreate, so the user can neither adjust nor cancel it.
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        Intent answer = new Intent();
        try {
            Uri output = request.getParcelableExtra(CropImage.EXTRA_OUTPUT);
            crop(request, output);
            answer.putExtra(CropImage.EXTRA_OUTPUT, output);
            setResult(RESULT_OK, answer);
        } catch (Exception e) {
            answer.putExtra(CropImage.EXTRA_ERROR, e);
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, answer);
        }
        finish();
    }

    private void crop(Intent request, Uri output) throws IOException {
        Uri source = request.getParcelableExtra(CropImage.EXTRA_SOURCE);
        // A null output fails here, whereas the library falls back to a temporary file in the
        // app's cache when no output Uri is set.
        if (source == null || output == null) {
            throw new IllegalArgumentException("source and output Uri are required");
        }
        Bitmap bitmap;
        try (InputStream in = open(source)) {
            bitmap = BitmapFactory.decodeStream(in);
        }
        if (bitmap == null) {
            throw new IOException("cannot decode " + source);
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int aspectX = request.getIntExtra(CropImage.EXTRA_ASPECT_X, 0);
        int aspectY = request.getIntExtra(CropImage.EXTRA_ASPECT_Y, 0);
        if (aspectX > 0 && aspectY > 0) {
            int cropW = w;
            int cropH = h;
            if ((long) w * aspectY > (long) h * aspectX) {
                cropW = Math.max(1, h * aspectX / aspectY);
            } else {
                cropH = Math.max(1, w * aspectY / aspectX);
            }
            bitmap = Bitmap.createBitmap(bitmap, (w - cropW) / 2, (h - cropH) / 2, cropW, cropH);
            w = cropW;
            h = cropH;
        }
        int reqW = request.getIntExtra(CropImage.EXTRA_WIDTH, 0);
        int reqH = request.getIntExtra(CropImage.EXTRA_HEIGHT, 0);
        if (reqW > 0 && reqH > 0) {
            // Fits the crop into the requested size, keeping its aspect ratio.
            float scale = Math.min(reqW / (float) w, reqH / (float) h);
            int outW = Math.max(1, Math.round(w * scale));
            int outH = Math.max(1, Math.round(h * scale));
            bitmap = Bitmap.createScaledBitmap(bitmap, outW, outH, true);
        }
        Bitmap.CompressFormat format = Bitmap.CompressFormat.valueOf(
                request.getStringExtra(CropImage.EXTRA_FORMAT));
        int quality = request.getIntExtra(CropImage.EXTRA_QUALITY, 90);
        try (OutputStream out = "file".equals(output.getScheme())
                ? new FileOutputStream(output.getPath())
                : getContentResolver().openOutputStream(output)) {
            if (out == null || !bitmap.compress(format, quality, out)) {
                throw new IOException("cannot write " + output);
            }
        }
    }

    private InputStream open(Uri uri) throws IOException {
        if ("file".equals(uri.getScheme())) {
            return new FileInputStream(uri.getPath());
        }
        InputStream in = getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("cannot open " + uri);
        }
        return in;
    }
}
