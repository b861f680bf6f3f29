/*
 * Binds the netplayer_logo layout, whose root view is the logo ImageView itself, so no child
 * lookup is needed.
 */
package com.obtevia.mcapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.obtevia.mcapp.R;

public final class NetplayerLogoBinding implements ViewBinding {
  @NonNull
  private final ImageView rootView;

  @NonNull
  public final ImageView playerlogo;

  private NetplayerLogoBinding(@NonNull ImageView rootView, @NonNull ImageView playerlogo) {
    this.rootView = rootView;
    this.playerlogo = playerlogo;
  }

  @Override
  @NonNull
  public ImageView getRoot() {
    return rootView;
  }

  @NonNull
  public static NetplayerLogoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NetplayerLogoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.netplayer_logo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NetplayerLogoBinding bind(@NonNull View rootView) {
    // With no child search there is no missing-ID error; the only checks are this null test and
    // the ImageView cast below.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // rootView and playerlogo end up as the same object; a root that is not an ImageView throws
    // ClassCastException here.
    ImageView playerlogo = (ImageView) rootView;

    return new NetplayerLogoBinding((ImageView) rootView, playerlogo);
  }
}
