package com.evravan.jfdownloader.util;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.evravan.jfdownloader.R;

/**
 * Fluent builder for the app's standard alert: configure with the setters, then call show(), which
 * builds a new dialog from the current settings each time.
 */
public class JfAlerts {

    private OnDismissListener dismissListener;
    private OnButtonClickListener buttonClickListener;
    private OnButtonClickForValueListener onButtonClickForValueListener;
    private Context ctx;
    private Boolean showTitle = true;
    private Boolean showMsg = true;
    private Boolean showBtn = true;
    private Boolean showBtnSecondary = false;
    private Boolean cancelable = false;
    private Boolean showCancelBtn = false;
    private Boolean showEditText = false;
    private String txtTitle = "";
    private String txtMsg = "";
    private String txtBtn = "";
    private String txtBtnSecondary = "";
    private String edittextHint = "";
    private String edittextValue = "";
    /**
     * Stored by setAlertType but not read by show(); the icon is always the same notice drawable.
     */
    private int alertType = 1;
    private int bg, fg, sbg, sfg;
    private AlertDialog alertDialog;


    private JfAlerts(Context ctx) {
        this.ctx = ctx;
        // Colours are resolved once here from the context, so setTheme must be called after with()
        // to override them.
        setDefaultTheme();
    }

    public static JfAlerts with(Context ctx) {
        return new JfAlerts(ctx);
    }

    /**
     * Set background and text colors for the primary and secondary buttons.
     * If this method is not called, default theme colors will be applied.
     */
    public JfAlerts setTheme(int bg, int fg, int sbg, int sfg) {
        this.bg = bg;
        this.fg = fg;
        this.sbg = sbg;
        this.sfg = sfg;
        return this;
    }

    /**
     * Set the alert title.
     *
     * @param status   Whether to show the title.
     * @param txtTitle The title text.
     */
    public JfAlerts setTitle(boolean status, String txtTitle) {
        this.showTitle = status;
        this.txtTitle = txtTitle;
        return this;
    }

    /**
     * Set the alert type.
     *
     * @param alertType The type of alert.
     */
    public JfAlerts setAlertType(int alertType) {
        this.alertType = alertType;
        return this;
    }


    /**
     * Set the alert message.
     *
     * @param status Whether to show the message.
     * @param txtMsg The message text.
     */
    public JfAlerts setMessage(boolean status, String txtMsg) {
        this.showMsg = status;
        this.txtMsg = txtMsg;
        return this;
    }

    /**
     * Set the primary button.
     *
     * @param status Whether to show the primary button.
     * @param txtBtn The text of the primary button.
     */
    public JfAlerts setPrimaryButton(boolean status, String txtBtn) {
        this.showBtn = status;
        this.txtBtn = txtBtn;
        return this;
    }

    /**
     * Set the secondary button.
     *
     * @param status          Whether to show the secondary button.
     * @param txtBtnSecondary The text of the secondary button.
     */
    public JfAlerts setSecondaryButton(boolean status, String txtBtnSecondary) {
        this.showBtnSecondary = status;
        this.txtBtnSecondary = txtBtnSecondary;
        return this;
    }

    /**
     * Set the EditText field.
     *
     * @param status        Whether to show the EditText.
     * @param edittextHint  The hint text for the EditText.
     * @param edittextValue The default value for the EditText.
     */
    public JfAlerts setEdittext(boolean status, String edittextHint, String edittextValue) {
        this.showEditText = status;
        this.edittextHint = edittextHint;
        // A stored value of "0.0" (any case) is shown as an empty field, so the hint appears
        // instead of a zero; any other value, including null, is kept as given, and a null value
        // throws here.
        if (edittextValue.equalsIgnoreCase("0.0")) this.edittextValue = "";
        else {
            this.edittextValue = edittextValue;
        }
        return this;
    }

    /**
     * Show or hide the cancel button.
     *
     * @param status Whether to show the cancel button.
     */
    public JfAlerts setShowCancelBtn(boolean status) {
        this.showCancelBtn = status;
        return this;
    }

    public JfAlerts setCancelable(Boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    /**
     * Set a listener for dialog dismissal.
     *
     * @param dismissListener The listener to be called when the dialog is dismissed.
     */
    public JfAlerts setOnDismissListener(OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
        return this;
    }

    /**
     * Set the button click listener.
     *
     * @param buttonClickListener The listener for the primary and secondary button click actions.
     */
    public JfAlerts setOnButtonClickListener(OnButtonClickListener buttonClickListener) {
        this.buttonClickListener = buttonClickListener;
        return this;
    }

    public JfAlerts setOnButtonClickForValueListener(OnButtonClickForValueListener onButtonClickForValueListener) {
        this.onButtonClickForValueListener = onButtonClickForValueListener;
        return this;
    }

    /**
     * Returns the shown dialog so the caller can dismiss it early; alertDialog is overwritten on
     * each call, so buttons only close the most recent one.
     */
    public AlertDialog show() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctx);
        View dialogView = LayoutInflater.from(ctx).inflate(R.layout.jfalert_basic_dialog, null);
        alertDialogBuilder.setView(dialogView);
        alertDialogBuilder.setCancelable(cancelable);
        alertDialog = alertDialogBuilder.create();

        // The dialog window is made transparent so the inflated layout's own background and shape
        // are what the user sees, not the default dialog frame.
        alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        ImageView ivIcon = dialogView.findViewById(R.id.iv_icon);
        TextView tvTitle = dialogView.findViewById(R.id.tv_title);
        TextView tvMsg = dialogView.findViewById(R.id.tv_msg);
        EditText etValue = dialogView.findViewById(R.id.etValue);
        Button btnOk = dialogView.findViewById(R.id.btn_ok);
        Button btnSecondary = dialogView.findViewById(R.id.btn_secondary);
        TextView tvCancel = dialogView.findViewById(R.id.tvCancel);

        ivIcon.setImageResource(R.drawable.alert_notice_icon);

        if (showTitle) {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(txtTitle);
        } else tvTitle.setVisibility(View.GONE);
        if (showMsg) {
            tvMsg.setVisibility(View.VISIBLE);
            tvMsg.setText(txtMsg);
        } else tvMsg.setVisibility(View.GONE);
        if (showEditText) {
            etValue.setVisibility(View.VISIBLE);
            etValue.setTextColor(Color.BLACK);
            etValue.setHint(edittextHint);
            etValue.setText(edittextValue);
        } else {
            etValue.setVisibility(View.GONE);
        }
        if (showBtn) {
            btnOk.setVisibility(View.VISIBLE);
            btnOk.setText(txtBtn);
            btnOk.setTextColor(fg);
            // The tint replaces the drawable's colour with bg while keeping its shape; it changes
            // the drawable returned by getBackground(), so the same drawable is tinted each time
            // show() runs.
            btnOk.getBackground().setColorFilter(bg, PorterDuff.Mode.SRC_IN);
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both listeners may be set; the plain one fires first, then the value one,
                    // and the dialog is dismissed only after both return.
                    if (buttonClickListener != null) {
                        buttonClickListener.onPrimaryButtonClick();
                    }
                    if (onButtonClickForValueListener != null) {
                        // The field's current text is sent even when the EditText is hidden, in
                        // which case it is whatever edittextValue was set to, or empty.
                        onButtonClickForValueListener.onPrimaryButtonClick(etValue.getText().toString());
                    }
                    alertDialog.dismiss();
                }
            });
        } else btnOk.setVisibility(View.GONE);
        if (showBtnSecondary) {
            btnSecondary.setVisibility(View.VISIBLE);
            btnSecondary.setText(txtBtnSecondary);
            btnSecondary.setTextColor(sfg);
            btnSecondary.getBackground().setColorFilter(sbg, PorterDuff.Mode.SRC_IN);
            btnSecondary.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (buttonClickListener != null) {
                        buttonClickListener.onSecondaryButtonClick();
                    }
                    if (onButtonClickForValueListener != null) {
                        onButtonClickForValueListener.onSecondaryButtonClick(etValue.getText().toString());
                    }
                    alertDialog.dismiss();
                }
            });
        } else btnSecondary.setVisibility(View.GONE);
        if (showCancelBtn) {
            tvCancel.setVisibility(View.VISIBLE);
            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                }
            });
        } else tvCancel.setVisibility(View.GONE);

        // Set on every show(), so the dismiss callback also fires for the cancel link, for button
        // clicks and, when cancelable is true, for a back press or outside tap.
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (dismissListener != null)
                    dismissListener.onDismiss();
            }
        });

        alertDialog.show();
        return alertDialog;
    }

    public interface OnDismissListener {
        void onDismiss();
    }

    /**
     * Interface for primary and secondary button click listener.
     */
    public interface OnButtonClickListener {
        void onPrimaryButtonClick();

        void onSecondaryButtonClick();
    }

    /**
     * Interface for primary and secondary button click listener that receives the EditText value.
     */
    public interface OnButtonClickForValueListener {
        void onPrimaryButtonClick(String value);

        void onSecondaryButtonClick(String value);
    }

    // Set default theme values
    private void setDefaultTheme() {
        this.bg = contextCompatColor(R.color.colorPrimary);
        this.fg = contextCompatColor(R.color.colorOnPrimary);
        this.sbg = contextCompatColor(R.color.colorSecondary);
        this.sfg = contextCompatColor(R.color.colorOnSecondary);
    }

    // Get color from ContextCompat
    private int contextCompatColor(int colorResId) {
        return ContextCompat.getColor(ctx, colorResId);
    }

}
