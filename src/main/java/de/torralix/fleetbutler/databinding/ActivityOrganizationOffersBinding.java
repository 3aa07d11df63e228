/*
 * Binding for activity_organization_offers, holding the empty-state layout, the offers
 * RecyclerView, the SwipeRefreshLayout, the teaser image and the title under a LinearLayout root.
 * inflate builds the view tree and passes its root to bind. bind resolves the five children in a
 * fixed order and throws on the first one that is absent. The fields are final and set once in the
 * private constructor, so an instance always matches the view tree it was built from.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.torralix.fleetbutler.R;

/**
 * Binds activity_organization_offers: teaser, title and the offers list with its empty state.
 */
public final class ActivityOrganizationOffersBinding implements ViewBinding {
  /**
   * Returned by getRoot. bind casts the incoming view to LinearLayout, so only the layout root may
   * be passed.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout emptyLayout;

  @NonNull
  public final RecyclerView organizationOffers;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  @NonNull
  public final ImageView teaserImage;

  @NonNull
  public final TextView title;

  private ActivityOrganizationOffersBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout emptyLayout, @NonNull RecyclerView organizationOffers, @NonNull SwipeRefreshLayout swipeRefreshLayout, @NonNull ImageView teaserImage, @NonNull TextView title) {
    this.rootView = rootView;
    this.emptyLayout = emptyLayout;
    this.organizationOffers = organizationOffers;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.teaserImage = teaserImage;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityOrganizationOffersBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflate(inflater, null, false): no parent, and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityOrganizationOffersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when attaching, so root is the new layout and not the parent.
    View root = inflater.inflate(R.layout.activity_organization_offers, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityOrganizationOffersBinding bind(@NonNull View rootView) {
    int id;
    // The checks run in declaration order. If both empty_layout and title were absent, the message
    // would name only empty_layout.
    missingId: {
      id = R.id.empty_layout;
      LinearLayout emptyLayout = ViewBindings.findChildViewById(rootView, id);
      if (emptyLayout == null) {
        break missingId;
      }

      id = R.id.organization_offers;
      RecyclerView organizationOffers = ViewBindings.findChildViewById(rootView, id);
      if (organizationOffers == null) {
        break missingId;
      }

      id = R.id.swipe_refresh_layout;
      SwipeRefreshLayout swipeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      id = R.id.teaser_image;
      ImageView teaserImage = ViewBindings.findChildViewById(rootView, id);
      if (teaserImage == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Reached only when all five lookups returned a view; the root cast throws
      // ClassCastException for a non-LinearLayout.
      return new ActivityOrganizationOffersBinding((LinearLayout) rootView, emptyLayout, organizationOffers, swipeRefreshLayout, teaserImage, title);
    }
    // getResourceName turns the numeric id into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
