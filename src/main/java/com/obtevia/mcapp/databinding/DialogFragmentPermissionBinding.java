/*
 * Binds the dialog_fragment_permission layout, exposing its confirm button and info image
 * alongside the root ConstraintLayout. Both inflate overloads end in bind, and bind is the only
 * caller of the private constructor, so a returned binding always holds both views. The
 * one-argument inflate creates a detached view tree for the caller to place.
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

public final class DialogFragmentPermissionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnPermissionConfirm;

  @NonNull
  public final ImageView ivPermissionInfo;

  private DialogFragmentPermissionBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btnPermissionConfirm, @NonNull ImageView ivPermissionInfo) {
    this.rootView = rootView;
    this.btnPermissionConfirm = btnPermissionConfirm;
    this.ivPermissionInfo = ivPermissionInfo;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Same as passing a null parent: the root's layout params are not resolved against any container
   * and nothing is attached.
   */
  @NonNull
  public static DialogFragmentPermissionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogFragmentPermissionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_fragment_permission, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogFragmentPermissionBinding bind(@NonNull View rootView) {
    // Look up each required child; on the first missing one, report its ID.
    int id;
    // The labeled block lets a failed lookup skip the constructor and fall through to the error
    // path with id still set to the ID being searched.
    missingId: {
      id = R.id.btn_permission_confirm;
      Button btnPermissionConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnPermissionConfirm == null) {
        break missingId;
      }

      id = R.id.iv_permission_info;
      ImageView ivPermissionInfo = ViewBindings.findChildViewById(rootView, id);
      if (ivPermissionInfo == null) {
        break missingId;
      }

      return new DialogFragmentPermissionBinding((ConstraintLayout) rootView, btnPermissionConfirm,
          ivPermissionInfo);
    }
    // If the confirm button is absent, the lookup stops there and the message ends with
    // id/btn_permission_confirm, even when the image is also missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
