/*
 * Binds the activity_main layout to typed references: inflate builds the view tree and passes it
 * to bind, which finds the ItWebView and splash ImageView by ID and wraps them with the root
 * ConstraintLayout. The constructor is private and only bind calls it, so a binding exists only
 * when both children were found, and its fields are never null.
 */
package com.obtevia.mcapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obtevia.mcapp.R;
import com.obtevia.mcapp.itweb.ItWebView;

public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ItWebView itWebView;

  @NonNull
  public final ImageView ivSplash;

  private ActivityMainBinding(@NonNull ConstraintLayout rootView, @NonNull ItWebView itWebView,
      @NonNull ImageView ivSplash) {
    this.rootView = rootView;
    this.itWebView = itWebView;
    this.ivSplash = ivSplash;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false still uses parent to resolve the root's layout params;
    // addView below then attaches it, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Look up each required child; on the first missing one, report its ID.
    int id;
    missingId: {
      id = R.id.itWebView;
      ItWebView itWebView = ViewBindings.findChildViewById(rootView, id);
      if (itWebView == null) {
        break missingId;
      }

      id = R.id.iv_splash;
      ImageView ivSplash = ViewBindings.findChildViewById(rootView, id);
      if (ivSplash == null) {
        break missingId;
      }

      // The cast requires activity_main's root to be a ConstraintLayout.
      return new ActivityMainBinding((ConstraintLayout) rootView, itWebView, ivSplash);
    }
    // getResourceName gives the package:type/entry form, for example
    // com.obtevia.mcapp:id/iv_splash when only the splash image is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
