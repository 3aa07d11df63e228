/*
 * Binds a list entry whose root ConstraintLayout holds a CardView frame and an included POI
 * details sub-layout. bind finds discovery_poi_details first and builds its nested binding at
 * once, then finds frame. If either lookup fails, it throws naming that id.
 */
package de.torralix.fleetbutler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.torralix.fleetbutler.R;

public final class ListEntryDiscoveryPoiBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Nested binding for the included details view, giving typed access to its own children.
   */
  @NonNull
  public final LayoutDiscoveryPoiDetailsBinding discoveryPoiDetails;

  @NonNull
  public final CardView frame;

  private ListEntryDiscoveryPoiBinding(@NonNull ConstraintLayout rootView,
      @NonNull LayoutDiscoveryPoiDetailsBinding discoveryPoiDetails, @NonNull CardView frame) {
    this.rootView = rootView;
    this.discoveryPoiDetails = discoveryPoiDetails;
    this.frame = frame;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListEntryDiscoveryPoiBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListEntryDiscoveryPoiBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params; attaching happens below, and needs a non-null parent
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.list_entry_discovery_poi, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListEntryDiscoveryPoiBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id, which is reported below.
    int id;
    missingId: {
      id = R.id.discovery_poi_details;
      View discoveryPoiDetails = ViewBindings.findChildViewById(rootView, id);
      if (discoveryPoiDetails == null) {
        break missingId;
      }
      // Runs before frame is looked up, so the details sub-layout is already bound even when frame
      // then turns out to be missing.
      LayoutDiscoveryPoiDetailsBinding binding_discoveryPoiDetails = LayoutDiscoveryPoiDetailsBinding.bind(discoveryPoiDetails);

      id = R.id.frame;
      CardView frame = ViewBindings.findChildViewById(rootView, id);
      if (frame == null) {
        break missingId;
      }

      // The root cast comes after both lookups and throws ClassCastException if the root is not a
      // ConstraintLayout.
      return new ListEntryDiscoveryPoiBinding((ConstraintLayout) rootView,
          binding_discoveryPoiDetails, frame);
    }
    // Reports the failing id by its resource name, not its number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
