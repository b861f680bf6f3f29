/*
 * Binds the dialog_fragment_push layout: two buttons, an info image and the ConstraintLayout that
 * groups the buttons, plus the root ConstraintLayout. inflate produces the view tree and bind
 * resolves the four children by ID in a fixed order, constructing the binding only when all of
 * them are found. Callers get typed fields instead of repeated lookups, and each field is non-null
 * in any returned binding.
 */
package com.obtevia.mcapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obtevia.mcapp.R;

public final class DialogFragmentPushBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnPushCancel;

  @NonNull
  public final Button btnPushConfirm;

  @NonNull
  public final ImageView ivPushInfo;

  @NonNull
  public final ConstraintLayout llPushButtons;

  private DialogFragmentPushBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btnPushCancel, @NonNull Button btnPushConfirm, @NonNull ImageView ivPushInfo,
      @NonNull ConstraintLayout llPushButtons) {
    this.rootView = rootView;
    this.btnPushCancel = btnPushCancel;
    this.btnPushConfirm = btnPushConfirm;
    this.ivPushInfo = ivPushInfo;
    this.llPushButtons = llPushButtons;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogFragmentPushBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogFragmentPushBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params here; attachment happens through addView, which
    // needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_fragment_push, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogFragmentPushBinding bind(@NonNull View rootView) {
    // Look up each required child; on the first missing one, report its ID.
    int id;
    // Lookups run cancel, confirm, info, buttons; the first null wins, so with both iv_push_info
    // and ll_push_buttons missing the error names iv_push_info.
    missingId: {
      id = R.id.btn_push_cancel;
      Button btnPushCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnPushCancel == null) {
        break missingId;
      }

      id = R.id.btn_push_confirm;
      Button btnPushConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnPushConfirm == null) {
        break missingId;
      }

      id = R.id.iv_push_info;
      ImageView ivPushInfo = ViewBindings.findChildViewById(rootView, id);
      if (ivPushInfo == null) {
        break missingId;
      }

      id = R.id.ll_push_buttons;
      ConstraintLayout llPushButtons = ViewBindings.findChildViewById(rootView, id);
      if (llPushButtons == null) {
        break missingId;
      }

      // The root cast requires the layout's top element to be a ConstraintLayout.
      return new DialogFragmentPushBinding((ConstraintLayout) rootView, btnPushCancel,
          btnPushConfirm, ivPushInfo, llPushButtons);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
