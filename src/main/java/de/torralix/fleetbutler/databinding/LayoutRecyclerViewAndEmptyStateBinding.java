/*
 * Binds a layout that pairs a RecyclerView with several empty-state views. These are a short text,
 * the emptyExtensive container, a title, a description, an icon, an image and an action button.
 * The static inflate methods create the tree from its layout resource and hand the root to bind.
 * bind resolves all eight children by id before the private constructor stores them. The binding
 * only holds references; choosing which of these views are visible is left to the code that uses
 * it.
 */
package de.torralix.fleetbutler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import de.torralix.fleetbutler.R;

public final class LayoutRecyclerViewAndEmptyStateBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView empty;

  @NonNull
  public final MaterialButton emptyActionButton;

  @NonNull
  public final TextView emptyDescription;

  @NonNull
  public final ConstraintLayout emptyExtensive;

  @NonNull
  public final ImageView emptyIcon;

  @NonNull
  public final ImageView emptyImage;

  @NonNull
  public final TextView emptyTitle;

  @NonNull
  public final RecyclerView recyclerView;

  private LayoutRecyclerViewAndEmptyStateBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView empty, @NonNull MaterialButton emptyActionButton,
      @NonNull TextView emptyDescription, @NonNull ConstraintLayout emptyExtensive,
      @NonNull ImageView emptyIcon, @NonNull ImageView emptyImage, @NonNull TextView emptyTitle,
      @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.empty = empty;
    this.emptyActionButton = emptyActionButton;
    this.emptyDescription = emptyDescription;
    this.emptyExtensive = emptyExtensive;
    this.emptyIcon = emptyIcon;
    this.emptyImage = emptyImage;
    this.emptyTitle = emptyTitle;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutRecyclerViewAndEmptyStateBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent and without attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutRecyclerViewAndEmptyStateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that inflate returns the new root, not the parent; parent still
    // supplies layout params for it.
    View root = inflater.inflate(R.layout.layout_recycler_view_and_empty_state, parent, false);
    if (attachToParent) {
      // Dereferences parent, so attachToParent true needs a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutRecyclerViewAndEmptyStateBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out with its id, which is reported below.
    int id;
    missingId: {
      // Lookups run in field order, each assigning id first so a break leaves the failing id
      // behind. For example, a missing empty_description stops bind before empty_extensive is
      // searched.
      id = R.id.empty;
      TextView empty = ViewBindings.findChildViewById(rootView, id);
      if (empty == null) {
        break missingId;
      }

      id = R.id.empty_action_button;
      MaterialButton emptyActionButton = ViewBindings.findChildViewById(rootView, id);
      if (emptyActionButton == null) {
        break missingId;
      }

      id = R.id.empty_description;
      TextView emptyDescription = ViewBindings.findChildViewById(rootView, id);
      if (emptyDescription == null) {
        break missingId;
      }

      id = R.id.empty_extensive;
      ConstraintLayout emptyExtensive = ViewBindings.findChildViewById(rootView, id);
      if (emptyExtensive == null) {
        break missingId;
      }

      id = R.id.empty_icon;
      ImageView emptyIcon = ViewBindings.findChildViewById(rootView, id);
      if (emptyIcon == null) {
        break missingId;
      }

      id = R.id.empty_image;
      ImageView emptyImage = ViewBindings.findChildViewById(rootView, id);
      if (emptyImage == null) {
        break missingId;
      }

      id = R.id.empty_title;
      TextView emptyTitle = ViewBindings.findChildViewById(rootView, id);
      if (emptyTitle == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // The root is cast only after all lookups succeed, so a root of the wrong type throws
      // ClassCastException here rather than the missing-view error.
      return new LayoutRecyclerViewAndEmptyStateBinding((ConstraintLayout) rootView, empty,
          emptyActionButton, emptyDescription, emptyExtensive, emptyIcon, emptyImage, emptyTitle,
          recyclerView);
    }
    // Turns the id left by the failed lookup into its resource name, which becomes the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
