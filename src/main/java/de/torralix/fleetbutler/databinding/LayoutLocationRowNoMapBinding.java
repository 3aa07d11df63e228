/*
 * Wraps the ConstraintLayout root of layout_location_row_no_map and binds no child views. inflate
 * creates the root and routes it through bind, which null-checks it and casts it to
 * ConstraintLayout before the private constructor stores it.
 */
package de.torralix.fleetbutler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import de.torralix.fleetbutler.R;

/**
 * Binds the included layout_location_row_no_map; its views are looked up by the screen that holds it.
 */
public final class LayoutLocationRowNoMapBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  private LayoutLocationRowNoMapBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutLocationRowNoMapBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutLocationRowNoMapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with parent but without attaching gives the root parent's layout parameters.
    // attachToParent then adds it, which needs parent to be non-null.
    View root = inflater.inflate(R.layout.layout_location_row_no_map, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutLocationRowNoMapBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    // A root that is not a ConstraintLayout throws a ClassCastException here.
    return new LayoutLocationRowNoMapBinding((ConstraintLayout) rootView);
  }
}
