/*
 * Binds the progress_alert_dialog layout, which exposes no child views, only its LinearLayout
 * root. inflate creates the tree and bind just wraps that root, so changes below the root cannot
 * make bind fail.
 */
package com.evravan.jfdownloader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.evravan.jfdownloader.R;

/**
 * @noinspection unused
 *
 * @noinspection ALL*/
public final class ProgressAlertDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private ProgressAlertDialogBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProgressAlertDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProgressAlertDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.progress_alert_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProgressAlertDialogBinding bind(@NonNull View rootView) {
    // This is the only check, since no ids are looked up. It enforces the @NonNull argument at run
    // time.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a LinearLayout fails this cast with ClassCastException.
    return new ProgressAlertDialogBinding((LinearLayout) rootView);
  }
}
