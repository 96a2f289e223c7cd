/*
 * Shows a blocking, non-cancelable progress dialog over an activity and removes it again. Each
 * instance holds at most one dialog reference; getInstance hands out one shared instance,
 * getNewInstance a separate one. Each show call first hides whatever this instance still holds.
 */
package com.evravan.jfdownloader.util;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.evravan.jfdownloader.R;

public class JfLoader {
    private static JfLoader instance;
    private AlertDialog alertDialog;

    public static JfLoader getInstance() {
        // Created on the first call, so every caller of getInstance shows and hides through the
        // same dialog reference.
        if (instance == null) instance = new JfLoader();
        return instance;
    }

    public static JfLoader getNewInstance() {
        return new JfLoader();
    }

    public void showLoader(Activity act) {
        if (act != null) {
            hideLoader(act);
            View dialog = act.getLayoutInflater().inflate(R.layout.progress_alert_dialog, null);
            alertDialog = new AlertDialog.Builder(act).setCancelable(false).setView(dialog).create();
            // The transparent window background leaves only the inflated layout's own shape
            // visible.
            alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            alertDialog.show();
        }
    }

    /**
     * Uses a different layout from the plain loader, and the message is set after the dialog is
     * shown.
     */
    public void showLoader(Activity act, String title) {
        if (act != null) {
            hideLoader(act);
            View dialog = act.getLayoutInflater().inflate(R.layout.loader_dialog, null);
            alertDialog = new AlertDialog.Builder(act).setCancelable(false).setView(dialog).create();
            alertDialog.show();

            TextView tvMsg = dialog.findViewById(R.id.tv_msg);
            tvMsg.setVisibility(View.VISIBLE);
            tvMsg.setText(title);
        }
    }

    public void hideLoader(Activity act) {
        try {
            // Dismisses only while the activity is alive and the dialog is showing; otherwise the
            // reference is kept.
            if (act != null && !act.isFinishing() && !act.isDestroyed() && alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
                alertDialog = null;
            }
        } catch (Exception ex) {
            // Any exception from dismissing is printed and swallowed.
            ex.printStackTrace();
        }
    }
}
