/*
 * Binds the header entry of a POI offer list: a details ConstraintLayout, a CardView frame, an
 * image and two text views. inflate builds the tree from
 * R.layout.list_entry_discovery_poi_offer_header and passes it to bind. bind checks five children
 * in order and throws with the first missing id. All fields are final once bind returns.
 */
package de.torralix.fleetbutler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.torralix.fleetbutler.R;

public final class ListEntryDiscoveryPoiOfferHeaderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A child found by lookup, not the root, even though both are ConstraintLayouts.
   */
  @NonNull
  public final ConstraintLayout discoveryPoiDetailsLayout;

  @NonNull
  public final CardView frame;

  @NonNull
  public final ImageView image;

  @NonNull
  public final TextView infoText;

  @NonNull
  public final TextView name;

  private ListEntryDiscoveryPoiOfferHeaderBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout discoveryPoiDetailsLayout, @NonNull CardView frame,
      @NonNull ImageView image, @NonNull TextView infoText, @NonNull TextView name) {
    this.rootView = rootView;
    this.discoveryPoiDetailsLayout = discoveryPoiDetailsLayout;
    this.frame = frame;
    this.image = image;
    this.infoText = infoText;
    this.name = name;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListEntryDiscoveryPoiOfferHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true the parent must be non-null; otherwise it only supplies layout
   * params for the inflated root.
   */
  @NonNull
  public static ListEntryDiscoveryPoiOfferHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.list_entry_discovery_poi_offer_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Only views below rootView are searched, since findChildViewById skips the root itself.
   */
  @NonNull
  public static ListEntryDiscoveryPoiOfferHeaderBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id, which is reported below.
    int id;
    // Order matters for the message: with both frame and name absent, frame is reported because it
    // is checked earlier.
    missingId: {
      id = R.id.discovery_poi_details_layout;
      ConstraintLayout discoveryPoiDetailsLayout = ViewBindings.findChildViewById(rootView, id);
      if (discoveryPoiDetailsLayout == null) {
        break missingId;
      }

      id = R.id.frame;
      CardView frame = ViewBindings.findChildViewById(rootView, id);
      if (frame == null) {
        break missingId;
      }

      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.info_text;
      TextView infoText = ViewBindings.findChildViewById(rootView, id);
      if (infoText == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      // Reached only after all five lookups succeed; the root must be a ConstraintLayout or this
      // cast throws ClassCastException.
      return new ListEntryDiscoveryPoiOfferHeaderBinding((ConstraintLayout) rootView,
          discoveryPoiDetailsLayout, frame, image, infoText, name);
    }
    // getResourceName yields a package:type/entry string for the id that broke out of the block.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
