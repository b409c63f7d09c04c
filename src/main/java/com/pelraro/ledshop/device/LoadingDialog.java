/*
 * Shows a full-screen progress dialog with an optional tip text and closes it on request. The
 * singleton keeps the shown dialog in a static field. showWithListener inflates the layout, shows
 * the dialog, then sets the content view sized to the screen's pixel width and height. Its dismiss
 * listener clears the field through onDismiss.
 */
package com.pelraro.ledshop.device;

import android.app.Activity;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.pelraro.ledshop.R;

public class LoadingDialog implements DialogInterface.OnDismissListener {
    /**
     * Each show replaces this reference, so dismiss() closes only the most recently shown dialog;
     * the field becomes null once that dialog is dismissed.
     */
    private static AlertDialog dialog;

    private static volatile LoadingDialog instance;

    private LoadingDialog() {
    }

    public static LoadingDialog getInstance() {
        if (instance == null) {
            synchronized (LoadingDialog.class) {
                if (instance == null) {
                    instance = new LoadingDialog();
                }
            }
        }
        return instance;
    }

    public void dismiss() {
        if (null != dialog) {
            dialog.dismiss();
        }
    }

    public void show(Activity activity, String tip) {
        showWithListener(activity, tip, false, null);
    }

    public void showWithListener(Activity activity, String tip, boolean cancelable, DialogInterface.OnDismissListener listener) {
        // Nothing is shown for a null or finishing activity, and the stored dialog reference stays
        // unchanged.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        View contentView = LayoutInflater.from(activity).inflate(R.layout.lo_progress_dialog, null);
        TextView tipView = contentView.findViewById(R.id.id_dl_pro_tip);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.TransparentDialog);
        builder.setCancelable(cancelable);

        dialog = builder.show();
        // The static reference is cleared on dismiss, also with a custom listener.
        dialog.setOnDismissListener(d -> {
            onDismiss(d);
            if (listener != null) {
                listener.onDismiss(d);
            }
        });
        // cancelable controls only the back key; touches outside the dialog never close it.
        dialog.setCanceledOnTouchOutside(false);

        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(width, height);

        // With an empty tip, the layout's own text stays.
        if (CommonUtils.isNotEmpty(tip)) {
            tipView.setText(tip);
        }

        dialog.setContentView(contentView, lp);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (null != LoadingDialog.dialog) {
            LoadingDialog.dialog = null;
        }
    }

}
