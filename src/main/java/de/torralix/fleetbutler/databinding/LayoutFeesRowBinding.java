/*
 * Gives typed access to the views of the fees row layout: a fees container, a title and subtitle,
 * and an arrow image. The inflate overloads inflate that layout and pass its root to bind. bind
 * finds each child by id, aliases the root as layoutFees, and throws on the first required view
 * that is missing.
 */
package de.torralix.fleetbutler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.torralix.fleetbutler.R;

public final class LayoutFeesRowBinding implements ViewBinding {
  /**
   * The view bind received, and the same object as layoutFees. getRoot returns it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout feesLayout;

  @NonNull
  public final TextView feesSubtitle;

  @NonNull
  public final TextView feesTitle;

  /**
   * Set by bind to the root itself, not found by id, so it always equals getRoot().
   */
  @NonNull
  public final ConstraintLayout layoutFees;

  @NonNull
  public final ImageView showFeesArrow;

  private LayoutFeesRowBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout feesLayout, @NonNull TextView feesSubtitle,
      @NonNull TextView feesTitle, @NonNull ConstraintLayout layoutFees,
      @NonNull ImageView showFeesArrow) {
    this.rootView = rootView;
    this.feesLayout = feesLayout;
    this.feesSubtitle = feesSubtitle;
    this.feesTitle = feesTitle;
    this.layoutFees = layoutFees;
    this.showFeesArrow = showFeesArrow;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutFeesRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutFeesRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view. A non-null parent only supplies layout params, and
    // attaching is done explicitly below.
    View root = inflater.inflate(R.layout.layout_fees_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutFeesRowBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id for the error below.
    int id;
    // id is assigned before each lookup so that a break leaves it naming the missing view. If
    // fees_title is missing, show_fees_arrow is never looked up.
    missingId: {
      id = R.id.fees_layout;
      LinearLayout feesLayout = ViewBindings.findChildViewById(rootView, id);
      if (feesLayout == null) {
        break missingId;
      }

      id = R.id.fees_subtitle;
      TextView feesSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (feesSubtitle == null) {
        break missingId;
      }

      id = R.id.fees_title;
      TextView feesTitle = ViewBindings.findChildViewById(rootView, id);
      if (feesTitle == null) {
        break missingId;
      }

      // The root is cast here because the lookup helper searches only descendants. A root that is
      // not a ConstraintLayout throws ClassCastException before show_fees_arrow is checked.
      ConstraintLayout layoutFees = (ConstraintLayout) rootView;

      id = R.id.show_fees_arrow;
      ImageView showFeesArrow = ViewBindings.findChildViewById(rootView, id);
      if (showFeesArrow == null) {
        break missingId;
      }

      // Reached only when all four lookups succeeded. The root fills both rootView and layoutFees.
      return new LayoutFeesRowBinding((ConstraintLayout) rootView, feesLayout, feesSubtitle,
          feesTitle, layoutFees, showFeesArrow);
    }
    // Resolves the failing id to its resource name for the message. Only the first missing view is
    // reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
