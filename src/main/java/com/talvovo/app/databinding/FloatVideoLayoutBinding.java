/*
 * Wraps an inflated float_video_layout whose root view is itself a SurfaceView. That single view
 * is exposed both as the root and as videoView. Both inflate overloads end in bind, which casts
 * the root directly rather than searching for a child.
 */
package com.talvovo.app.databinding;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.talvovo.app.R;

public final class FloatVideoLayoutBinding implements ViewBinding {
  @NonNull
  private final SurfaceView rootView;

  @NonNull
  public final SurfaceView videoView;

  private FloatVideoLayoutBinding(@NonNull SurfaceView rootView,
      @NonNull SurfaceView videoView) {
    this.rootView = rootView;
    this.videoView = videoView;
  }

  @Override
  @NonNull
  public SurfaceView getRoot() {
    return rootView;
  }

  @NonNull
  public static FloatVideoLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FloatVideoLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here, so that the view can be added to the parent separately below.
    // A parent is still passed so the layout can use its params.
    View root = inflater.inflate(R.layout.float_video_layout, parent, false);
    // Passing true for attachToParent needs a non-null parent, because the view is added to it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FloatVideoLayoutBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a SurfaceView fails here with a ClassCastException.
    SurfaceView videoView = (SurfaceView) rootView;

    // The same view fills both fields because the layout's root is the video surface.
    return new FloatVideoLayoutBinding(videoView, videoView);
  }
}
