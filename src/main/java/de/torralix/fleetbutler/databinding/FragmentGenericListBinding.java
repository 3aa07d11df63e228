/*
 * Binds fragment_generic_list: a FrameLayout root holding a RecyclerView, a SwipeRefreshLayout,
 * and an empty state built from a layout, image, title and description. inflate yields the
 * unattached root, optionally adds it to a parent, and passes it to bind. bind finds the six
 * children by id in a fixed order. An instance exists only when all six are found; the first
 * missing one aborts with an exception naming it.
 */
package de.torralix.fleetbutler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.torralix.fleetbutler.R;

/**
 * Binds fragment_generic_list: a refreshable list with an empty state.
 */
public final class FragmentGenericListBinding implements ViewBinding {
  /**
   * Returned by getRoot as a FrameLayout; bind casts the given view to that type, so it must be
   * the layout root.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView emptyDescription;

  @NonNull
  public final ImageView emptyImage;

  /**
   * Container of the empty state. Its image, title and description are also bound individually, so
   * each can be set without searching inside the container.
   */
  @NonNull
  public final LinearLayout emptyLayout;

  @NonNull
  public final TextView emptyTitle;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  private FragmentGenericListBinding(@NonNull FrameLayout rootView, @NonNull TextView emptyDescription, @NonNull ImageView emptyImage, @NonNull LinearLayout emptyLayout, @NonNull TextView emptyTitle, @NonNull RecyclerView recyclerView, @NonNull SwipeRefreshLayout swipeRefreshLayout) {
    this.rootView = rootView;
    this.emptyDescription = emptyDescription;
    this.emptyImage = emptyImage;
    this.emptyLayout = emptyLayout;
    this.emptyTitle = emptyTitle;
    this.recyclerView = recyclerView;
    this.swipeRefreshLayout = swipeRefreshLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentGenericListBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching, which suits callers that add the root themselves.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentGenericListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here even when attaching, so root is always the inflated layout and
    // not the parent.
    View root = inflater.inflate(R.layout.fragment_generic_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentGenericListBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order, from empty_description to swipe_refresh_layout. The first null
    // ends the block with id still set to that view.
    missingId: {
      id = R.id.empty_description;
      TextView emptyDescription = ViewBindings.findChildViewById(rootView, id);
      if (emptyDescription == null) {
        break missingId;
      }

      id = R.id.empty_image;
      ImageView emptyImage = ViewBindings.findChildViewById(rootView, id);
      if (emptyImage == null) {
        break missingId;
      }

      id = R.id.empty_layout;
      LinearLayout emptyLayout = ViewBindings.findChildViewById(rootView, id);
      if (emptyLayout == null) {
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

      id = R.id.swipe_refresh_layout;
      SwipeRefreshLayout swipeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      // Reached only when all six lookups succeeded.
      return new FragmentGenericListBinding((FrameLayout) rootView, emptyDescription, emptyImage, emptyLayout, emptyTitle, recyclerView, swipeRefreshLayout);
    }
    // Builds the message from the resource name of the failed id. For example, if only the
    // recycler_view lookup returned null, the message names recycler_view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
