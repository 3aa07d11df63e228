/*
 * Holds the root LinearLayout of layout_fuel_info; its children are not bound and must be found
 * through getRoot(). inflate produces the root and passes it through bind, which wraps it after a
 * null check.
 */
package de.torralix.fleetbutler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import de.torralix.fleetbutler.R;

/**
 * Binds the included layout_fuel_info; its views are looked up by the screen that holds it.
 */
public final class LayoutFuelInfoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private LayoutFuelInfoBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutFuelInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutFuelInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false and then adding the view by hand keeps a single code path
    // for both values of attachToParent.
    View root = inflater.inflate(R.layout.layout_fuel_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutFuelInfoBinding bind(@NonNull View rootView) {
    // Casting null would succeed silently, so this explicit check is what stops a null root from
    // being stored.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    return new LayoutFuelInfoBinding((LinearLayout) rootView);
  }
}
