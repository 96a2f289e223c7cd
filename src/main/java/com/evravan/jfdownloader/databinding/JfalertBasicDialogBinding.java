/*
 * Gives typed access to the views of the jfalert_basic_dialog layout: two buttons, an input field,
 * an icon and three text labels under a RelativeLayout root. inflate creates the tree without
 * attaching it during inflation and passes it to bind. bind looks up each of the seven ids in turn
 * and builds the instance only when all of them are found. Otherwise it throws with the name of
 * the first missing id.
 */
package com.evravan.jfdownloader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evravan.jfdownloader.R;

/**
 * @noinspection unused
 *
 * @noinspection ALL*/
public final class JfalertBasicDialogBinding implements ViewBinding {
  /**
   * Root of the dialog layout. bind casts the given view to RelativeLayout, so a root of a
   * different type fails there.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnOk;

  @NonNull
  public final Button btnSecondary;

  @NonNull
  public final EditText etValue;

  @NonNull
  public final ImageView ivIcon;

  @NonNull
  public final TextView tvCancel;

  @NonNull
  public final TextView tvMsg;

  @NonNull
  public final TextView tvTitle;

  private JfalertBasicDialogBinding(@NonNull RelativeLayout rootView, @NonNull Button btnOk,
      @NonNull Button btnSecondary, @NonNull EditText etValue, @NonNull ImageView ivIcon,
      @NonNull TextView tvCancel, @NonNull TextView tvMsg, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnOk = btnOk;
    this.btnSecondary = btnSecondary;
    this.etValue = etValue;
    this.ivIcon = ivIcon;
    this.tvCancel = tvCancel;
    this.tvMsg = tvMsg;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static JfalertBasicDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static JfalertBasicDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is applied by hand after inflation, so bind always gets the dialog root. A
    // true flag with a null parent throws on addView.
    View root = inflater.inflate(R.layout.jfalert_basic_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static JfalertBasicDialogBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id so a missing view can be reported by name.
    int id;
    // Any break leaves id set to the lookup that failed, and the code after the block turns it
    // into a readable name.
    missingId: {
      id = R.id.btn_ok;
      Button btnOk = ViewBindings.findChildViewById(rootView, id);
      if (btnOk == null) {
        break missingId;
      }

      id = R.id.btn_secondary;
      Button btnSecondary = ViewBindings.findChildViewById(rootView, id);
      if (btnSecondary == null) {
        break missingId;
      }

      id = R.id.etValue;
      // Declared as EditText, so the element with this id must be an EditText or a subclass of it,
      // or the implicit cast throws.
      EditText etValue = ViewBindings.findChildViewById(rootView, id);
      if (etValue == null) {
        break missingId;
      }

      id = R.id.iv_icon;
      ImageView ivIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivIcon == null) {
        break missingId;
      }

      id = R.id.tvCancel;
      TextView tvCancel = ViewBindings.findChildViewById(rootView, id);
      if (tvCancel == null) {
        break missingId;
      }

      id = R.id.tv_msg;
      TextView tvMsg = ViewBindings.findChildViewById(rootView, id);
      if (tvMsg == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      return new JfalertBasicDialogBinding((RelativeLayout) rootView, btnOk, btnSecondary, etValue,
          ivIcon, tvCancel, tvMsg, tvTitle);
    }
    // Shared error path, reached only through a break. The failed id becomes its resource name,
    // and a NullPointerException carries it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
