/*
 * Holds typed references to the views of the activity_scrolling layout, so callers reach its
 * buttons, input field, step labels and panels without looking them up by id. inflate builds the
 * view tree and passes it to bind. bind resolves every id in a fixed order and either returns a
 * fully populated instance or throws, naming the first id it could not find. The constructor is
 * private, so bind is the only way to create an instance, and each field is final and set once.
 */
package com.evravan.jfdownloader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evravan.jfdownloader.R;
import com.evravan.jfdownloader.util.JfEditText;

/**
 * @noinspection unused
 *
 * @noinspection ALL*/
public final class ActivityScrollingBinding implements ViewBinding {
  /**
   * Root of the inflated layout. bind casts the view it is given to LinearLayout, and getRoot
   * returns this same object.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Once bind has returned, each public view field is non-null and final, so callers can read them
   * but cannot reassign them.
   */
  @NonNull
  public final LinearLayout appBar;

  @NonNull
  public final AppCompatButton btnClose;

  @NonNull
  public final AppCompatButton btnDownloadAndInstall;

  @NonNull
  public final AppCompatButton btnOpen;

  @NonNull
  public final JfEditText etCompanyCode;

  @NonNull
  public final ImageView ivLogo;

  @NonNull
  public final LinearLayout llAppInfo;

  @NonNull
  public final LinearLayout llDownloading;

  @NonNull
  public final LinearLayout llMainApp;

  @NonNull
  public final LinearLayout llSearch;

  @NonNull
  public final LinearLayout llSelectedCompany;

  @NonNull
  public final LinearLayout llStep;

  @NonNull
  public final NestedScrollView nsvMain;

  @NonNull
  public final ProgressBar pb;

  @NonNull
  public final ImageButton statusUnknownSource;

  @NonNull
  public final TextView tvBuild;

  @NonNull
  public final TextView tvCompanyName;

  @NonNull
  public final TextView tvError;

  @NonNull
  public final TextView tvLastUpdate;

  @NonNull
  public final TextView tvProg;

  @NonNull
  public final TextView tvStep1;

  @NonNull
  public final TextView tvStep2;

  @NonNull
  public final TextView tvStep3;

  @NonNull
  public final TextView tvStep4;

  @NonNull
  public final TextView tvStep5;

  @NonNull
  public final TextView tvVersion;

  /**
   * Only stores views that bind has already checked, so no argument here can be null.
   */
  private ActivityScrollingBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout appBar,
      @NonNull AppCompatButton btnClose, @NonNull AppCompatButton btnDownloadAndInstall,
      @NonNull AppCompatButton btnOpen, @NonNull JfEditText etCompanyCode,
      @NonNull ImageView ivLogo, @NonNull LinearLayout llAppInfo, @NonNull LinearLayout llDownloading,
      @NonNull LinearLayout llMainApp, @NonNull LinearLayout llSearch,
      @NonNull LinearLayout llSelectedCompany, @NonNull LinearLayout llStep,
      @NonNull NestedScrollView nsvMain, @NonNull ProgressBar pb,
      @NonNull ImageButton statusUnknownSource, @NonNull TextView tvBuild,
      @NonNull TextView tvCompanyName, @NonNull TextView tvError, @NonNull TextView tvLastUpdate,
      @NonNull TextView tvProg, @NonNull TextView tvStep1, @NonNull TextView tvStep2,
      @NonNull TextView tvStep3, @NonNull TextView tvStep4, @NonNull TextView tvStep5,
      @NonNull TextView tvVersion) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.btnClose = btnClose;
    this.btnDownloadAndInstall = btnDownloadAndInstall;
    this.btnOpen = btnOpen;
    this.etCompanyCode = etCompanyCode;
    this.ivLogo = ivLogo;
    this.llAppInfo = llAppInfo;
    this.llDownloading = llDownloading;
    this.llMainApp = llMainApp;
    this.llSearch = llSearch;
    this.llSelectedCompany = llSelectedCompany;
    this.llStep = llStep;
    this.nsvMain = nsvMain;
    this.pb = pb;
    this.statusUnknownSource = statusUnknownSource;
    this.tvBuild = tvBuild;
    this.tvCompanyName = tvCompanyName;
    this.tvError = tvError;
    this.tvLastUpdate = tvLastUpdate;
    this.tvProg = tvProg;
    this.tvStep1 = tvStep1;
    this.tvStep2 = tvStep2;
    this.tvStep3 = tvStep3;
    this.tvStep4 = tvStep4;
    this.tvStep5 = tvStep5;
    this.tvVersion = tvVersion;
  }

  /**
   * Returns the root that was passed to bind, which is the view a caller sets as the activity's
   * content.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityScrollingBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root's layout params are not resolved against any container, and
    // nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityScrollingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach set to false, so parent, when given, only supplies layout params.
    // Attaching is then done by hand below, so bind always gets the layout root and not the
    // parent.
    View root = inflater.inflate(R.layout.activity_scrolling, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks the views in declaration order. The first one that is absent stops the search, so the
   * error names only that id even if later ones are missing too.
   */
  @NonNull
  public static ActivityScrollingBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id so a missing view can be reported by name.
    int id;
    // Labeled block: any break skips the return and falls through to the error path below, with id
    // still holding the id that failed.
    missingId: {
      id = R.id.app_bar;
      // findChildViewById searches below the root, not the root itself, and returns null when no
      // descendant has the id.
      LinearLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.btn_close;
      AppCompatButton btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btn_download_and_install;
      AppCompatButton btnDownloadAndInstall = ViewBindings.findChildViewById(rootView, id);
      if (btnDownloadAndInstall == null) {
        break missingId;
      }

      id = R.id.btn_open;
      AppCompatButton btnOpen = ViewBindings.findChildViewById(rootView, id);
      if (btnOpen == null) {
        break missingId;
      }

      id = R.id.et_company_code;
      // The result is typed as the app's JfEditText, so the element with this id must be that
      // class. Otherwise the implicit cast on assignment throws ClassCastException, not the
      // missing-view error.
      JfEditText etCompanyCode = ViewBindings.findChildViewById(rootView, id);
      if (etCompanyCode == null) {
        break missingId;
      }

      id = R.id.ivLogo;
      ImageView ivLogo = ViewBindings.findChildViewById(rootView, id);
      if (ivLogo == null) {
        break missingId;
      }

      id = R.id.ll_app_info;
      LinearLayout llAppInfo = ViewBindings.findChildViewById(rootView, id);
      if (llAppInfo == null) {
        break missingId;
      }

      id = R.id.ll_downloading;
      LinearLayout llDownloading = ViewBindings.findChildViewById(rootView, id);
      if (llDownloading == null) {
        break missingId;
      }

      id = R.id.ll_main_app;
      LinearLayout llMainApp = ViewBindings.findChildViewById(rootView, id);
      if (llMainApp == null) {
        break missingId;
      }

      id = R.id.ll_search;
      LinearLayout llSearch = ViewBindings.findChildViewById(rootView, id);
      if (llSearch == null) {
        break missingId;
      }

      id = R.id.ll_selected_company;
      LinearLayout llSelectedCompany = ViewBindings.findChildViewById(rootView, id);
      if (llSelectedCompany == null) {
        break missingId;
      }

      id = R.id.ll_step;
      LinearLayout llStep = ViewBindings.findChildViewById(rootView, id);
      if (llStep == null) {
        break missingId;
      }

      id = R.id.nsv_main;
      NestedScrollView nsvMain = ViewBindings.findChildViewById(rootView, id);
      if (nsvMain == null) {
        break missingId;
      }

      id = R.id.pb;
      ProgressBar pb = ViewBindings.findChildViewById(rootView, id);
      if (pb == null) {
        break missingId;
      }

      id = R.id.status_unknown_source;
      ImageButton statusUnknownSource = ViewBindings.findChildViewById(rootView, id);
      if (statusUnknownSource == null) {
        break missingId;
      }

      id = R.id.tv_build;
      TextView tvBuild = ViewBindings.findChildViewById(rootView, id);
      if (tvBuild == null) {
        break missingId;
      }

      id = R.id.tv_company_name;
      TextView tvCompanyName = ViewBindings.findChildViewById(rootView, id);
      if (tvCompanyName == null) {
        break missingId;
      }

      id = R.id.tv_error;
      TextView tvError = ViewBindings.findChildViewById(rootView, id);
      if (tvError == null) {
        break missingId;
      }

      id = R.id.tv_last_update;
      TextView tvLastUpdate = ViewBindings.findChildViewById(rootView, id);
      if (tvLastUpdate == null) {
        break missingId;
      }

      id = R.id.tv_prog;
      TextView tvProg = ViewBindings.findChildViewById(rootView, id);
      if (tvProg == null) {
        break missingId;
      }

      id = R.id.tvStep1;
      TextView tvStep1 = ViewBindings.findChildViewById(rootView, id);
      if (tvStep1 == null) {
        break missingId;
      }

      id = R.id.tvStep2;
      TextView tvStep2 = ViewBindings.findChildViewById(rootView, id);
      if (tvStep2 == null) {
        break missingId;
      }

      id = R.id.tvStep3;
      TextView tvStep3 = ViewBindings.findChildViewById(rootView, id);
      if (tvStep3 == null) {
        break missingId;
      }

      id = R.id.tvStep4;
      TextView tvStep4 = ViewBindings.findChildViewById(rootView, id);
      if (tvStep4 == null) {
        break missingId;
      }

      id = R.id.tvStep5;
      TextView tvStep5 = ViewBindings.findChildViewById(rootView, id);
      if (tvStep5 == null) {
        break missingId;
      }

      id = R.id.tv_version;
      TextView tvVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvVersion == null) {
        break missingId;
      }

      // Casts the root to LinearLayout only after every lookup has passed. A layout whose root is
      // another type throws ClassCastException here.
      return new ActivityScrollingBinding((LinearLayout) rootView, appBar, btnClose,
          btnDownloadAndInstall, btnOpen, etCompanyCode, ivLogo, llAppInfo, llDownloading, llMainApp,
          llSearch, llSelectedCompany, llStep, nsvMain, pb, statusUnknownSource, tvBuild,
          tvCompanyName, tvError, tvLastUpdate, tvProg, tvStep1, tvStep2, tvStep3, tvStep4, tvStep5,
          tvVersion);
    }
    // Reached only through a break. Turns the numeric id into its package:type/name resource name
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws NullPointerException instead of returning null, so callers never receive a partly
    // bound instance.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
