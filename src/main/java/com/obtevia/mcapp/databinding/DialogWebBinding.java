/*
 * Binds the dialog_web layout, giving typed access to its quit button and WebView beneath a root
 * ConstraintLayout. inflate turns the layout into views and bind locates the two children by ID;
 * the private constructor runs only after both lookups succeed, so a returned binding never holds
 * a null view.
 */
package com.obtevia.mcapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obtevia.mcapp.R;

public final class DialogWebBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button dialogQuit;

  @NonNull
  public final WebView dialogWeb;

  private DialogWebBinding(@NonNull ConstraintLayout rootView, @NonNull Button dialogQuit,
      @NonNull WebView dialogWeb) {
    this.rootView = rootView;
    this.dialogQuit = dialogQuit;
    this.dialogWeb = dialogWeb;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogWebBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogWebBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params at inflation; if attachToParent is true the root is added
    // by addView, which needs parent to be non-null.
    View root = inflater.inflate(R.layout.dialog_web, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogWebBinding bind(@NonNull View rootView) {
    // Look up each required child; on the first missing one, report its ID.
    int id;
    // dialog_quit is looked up first, so when both children are missing the exception names
    // dialog_quit.
    missingId: {
      id = R.id.dialog_quit;
      Button dialogQuit = ViewBindings.findChildViewById(rootView, id);
      if (dialogQuit == null) {
        break missingId;
      }

      id = R.id.dialog_web;
      WebView dialogWeb = ViewBindings.findChildViewById(rootView, id);
      if (dialogWeb == null) {
        break missingId;
      }

      // Casting requires dialog_web's root to be a ConstraintLayout.
      return new DialogWebBinding((ConstraintLayout) rootView, dialogQuit, dialogWeb);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
