/*
 * Binds the booking filter settings layout to typed fields. Either inflate overload builds the
 * view tree from R.layout.fragment_booking_filter_settings and hands its root to bind. bind looks
 * up four descendants by id and stores them, with the root, in one object whose fields are all
 * final. bind throws on the first id with no matching descendant, so a binding it returns holds
 * every view.
 */
package de.torralix.fleetbutler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import de.torralix.fleetbutler.R;

public final class FragmentBookingFilterSettingsBinding implements ViewBinding {
  /**
   * Kept private; callers reach it through getRoot, whose return type is narrowed from View to
   * ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout actionsLayout;

  @NonNull
  public final MaterialButton applyFiltersButton;

  @NonNull
  public final View bottomActionSeparator;

  @NonNull
  public final RecyclerView recyclerView;

  private FragmentBookingFilterSettingsBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout actionsLayout, @NonNull MaterialButton applyFiltersButton,
      @NonNull View bottomActionSeparator, @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.actionsLayout = actionsLayout;
    this.applyFiltersButton = applyFiltersButton;
    this.bottomActionSeparator = bottomActionSeparator;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBookingFilterSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater ignores the root's layout_ attributes, and the returned tree
    // stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBookingFilterSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false even when attaching means parent only supplies layout params, and the
    // call returns the layout's own root rather than parent; attaching is done by hand just below.
    View root = inflater.inflate(R.layout.fragment_booking_filter_settings, parent, false);
    // parent must be non-null whenever attachToParent is true, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBookingFilterSettingsBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block on the first missing view, keeping its id for the error.
    int id;
    missingId: {
      id = R.id.actions_layout;
      // findChildViewById searches only the root's children and their subtrees, taking the first
      // match in child order; a root that is not a ViewGroup yields null, so bind fails here and
      // reports actions_layout.
      ConstraintLayout actionsLayout = ViewBindings.findChildViewById(rootView, id);
      if (actionsLayout == null) {
        break missingId;
      }

      id = R.id.apply_filters_button;
      MaterialButton applyFiltersButton = ViewBindings.findChildViewById(rootView, id);
      if (applyFiltersButton == null) {
        break missingId;
      }

      id = R.id.bottom_action_separator;
      View bottomActionSeparator = ViewBindings.findChildViewById(rootView, id);
      if (bottomActionSeparator == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // The root cast succeeds only when the layout's top view is a ConstraintLayout; otherwise a
      // ClassCastException is thrown instead of the missing-view error.
      return new FragmentBookingFilterSettingsBinding((ConstraintLayout) rootView, actionsLayout,
          applyFiltersButton, bottomActionSeparator, recyclerView);
    }
    // Turns the id kept by the failed lookup into its full resource name, for example
    // "de.torralix.fleetbutler:id/recycler_view", which is added to the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
