/*
 * Gives typed access to the views of the discovery point-of-interest details layout: name,
 * distance, price, images, provider details, an arrow icon, an info container and a bottom space.
 * The inflate overloads inflate that layout and pass its root to bind. bind resolves each child by
 * id in a fixed order and throws on the first one missing. The root itself is also exposed as
 * discoveryPoiDetailsLayout. All references are final and set once by the private constructor.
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
import androidx.legacy.widget.Space;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.torralix.fleetbutler.R;

public final class LayoutDiscoveryPoiDetailsBinding implements ViewBinding {
  /**
   * The view that bind received. getRoot returns it, and it is the same object as
   * discoveryPoiDetailsLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView arrowIcon;

  @NonNull
  public final Space bottomSpace;

  /**
   * Not a child lookup: bind stores the root view here, so this field and getRoot() refer to one
   * ConstraintLayout.
   */
  @NonNull
  public final ConstraintLayout discoveryPoiDetailsLayout;

  @NonNull
  public final TextView distance;

  @NonNull
  public final ImageView image;

  @NonNull
  public final TextView name;

  @NonNull
  public final ConstraintLayout poiInfoLayout;

  @NonNull
  public final TextView price;

  @NonNull
  public final ImageView providerImage;

  @NonNull
  public final TextView providerText;

  /**
   * Private, so instances come only from bind after every required lookup has succeeded.
   */
  private LayoutDiscoveryPoiDetailsBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView arrowIcon, @NonNull Space bottomSpace,
      @NonNull ConstraintLayout discoveryPoiDetailsLayout, @NonNull TextView distance,
      @NonNull ImageView image, @NonNull TextView name, @NonNull ConstraintLayout poiInfoLayout,
      @NonNull TextView price, @NonNull ImageView providerImage, @NonNull TextView providerText) {
    this.rootView = rootView;
    this.arrowIcon = arrowIcon;
    this.bottomSpace = bottomSpace;
    this.discoveryPoiDetailsLayout = discoveryPoiDetailsLayout;
    this.distance = distance;
    this.image = image;
    this.name = name;
    this.poiInfoLayout = poiInfoLayout;
    this.price = price;
    this.providerImage = providerImage;
    this.providerText = providerText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutDiscoveryPoiDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutDiscoveryPoiDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false, so a non-null parent only provides layout params. The
    // explicit addView below does the attaching, so bind always receives the layout's own root.
    View root = inflater.inflate(R.layout.layout_discovery_poi_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutDiscoveryPoiDetailsBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id for the error below.
    int id;
    // id holds the id being looked up when a break happens. For example, if distance is missing,
    // id stays R.id.distance and image, name and the rest are skipped.
    missingId: {
      id = R.id.arrow_icon;
      // findChildViewById searches only the root's descendants and returns null when nothing
      // matches.
      ImageView arrowIcon = ViewBindings.findChildViewById(rootView, id);
      if (arrowIcon == null) {
        break missingId;
      }

      id = R.id.bottom_space;
      Space bottomSpace = ViewBindings.findChildViewById(rootView, id);
      if (bottomSpace == null) {
        break missingId;
      }

      // Taken by cast rather than by lookup, because the helper never matches the root itself. A
      // non-ConstraintLayout root fails here with ClassCastException, before distance and the
      // later ids are checked.
      ConstraintLayout discoveryPoiDetailsLayout = (ConstraintLayout) rootView;

      id = R.id.distance;
      TextView distance = ViewBindings.findChildViewById(rootView, id);
      if (distance == null) {
        break missingId;
      }

      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.poi_info_layout;
      ConstraintLayout poiInfoLayout = ViewBindings.findChildViewById(rootView, id);
      if (poiInfoLayout == null) {
        break missingId;
      }

      id = R.id.price;
      TextView price = ViewBindings.findChildViewById(rootView, id);
      if (price == null) {
        break missingId;
      }

      id = R.id.provider_image;
      ImageView providerImage = ViewBindings.findChildViewById(rootView, id);
      if (providerImage == null) {
        break missingId;
      }

      id = R.id.provider_text;
      TextView providerText = ViewBindings.findChildViewById(rootView, id);
      if (providerText == null) {
        break missingId;
      }

      // Reached only when all nine lookups succeeded. The same root is passed twice, once as
      // rootView and once as discoveryPoiDetailsLayout.
      return new LayoutDiscoveryPoiDetailsBinding((ConstraintLayout) rootView, arrowIcon,
          bottomSpace, discoveryPoiDetailsLayout, distance, image, name, poiInfoLayout, price,
          providerImage, providerText);
    }
    // Only reached through a break. The failing id is turned into its resource name so the
    // exception message says which view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
