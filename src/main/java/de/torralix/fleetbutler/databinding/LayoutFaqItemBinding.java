/*
 * Binds only the LinearLayout root of layout_faq_item and leaves its children to be looked up by
 * id by whoever uses it. The factory path is inflate, then bind, then the private constructor.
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
 * Binds the included layout_faq_item; its views are looked up by the screen that holds it.
 */
public final class LayoutFaqItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private LayoutFaqItemBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutFaqItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutFaqItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater sees parent only to build layout parameters. Attaching is done by addView,
    // which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.layout_faq_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutFaqItemBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    // The cast assumes the layout's root is a LinearLayout.
    return new LayoutFaqItemBinding((LinearLayout) rootView);
  }
}
