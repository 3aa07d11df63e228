/*
 * Gives typed access to the views of the discovery map screen: the MapView, two point-of-interest
 * lists, the map and list toggle buttons, the search and location cards, the vehicle filter icon
 * with its badge, a loading progress bar and an empty-state text. Both inflate methods create the
 * layout and hand its root to bind. bind resolves all twenty-one children by id in a fixed order
 * and throws, naming the first missing one, so a constructed binding never holds a null field.
 * Apart from these final references the class keeps no state, and it calls nothing on the views it
 * holds.
 */
package de.torralix.fleetbutler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.gms.maps.MapView;
import com.google.android.material.button.MaterialButton;

import de.torralix.fleetbutler.R;

public final class FragmentDiscoveryMapBinding implements ViewBinding {
  /**
   * Root of the inflated layout, reachable only through getRoot. bind casts the received view to
   * ConstraintLayout before it is stored here.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton backButton;

  @NonNull
  public final TextView empty;

  /**
   * Typed as plain View, so any widget under filter_badge passes the lookup, and callers get only
   * View methods such as setVisibility.
   */
  @NonNull
  public final View filterBadge;

  @NonNull
  public final ConstraintLayout filterSettingsLayout;

  @NonNull
  public final ConstraintLayout fullPoisLayout;

  /**
   * Looked up independently of poisListView. Neither list receives an adapter or layout manager
   * from this class.
   */
  @NonNull
  public final RecyclerView fullPoisListView;

  @NonNull
  public final MaterialButton listViewButton;

  @NonNull
  public final ProgressBar loadingMapDataProgress;

  @NonNull
  public final CardView locationFrame;

  @NonNull
  public final ImageView locationIcon;

  /**
   * The binding only locates the MapView and forwards no lifecycle calls. The owner must call
   * onCreate, onResume and the related MapView methods itself, or the map will not render.
   */
  @NonNull
  public final MapView mapView;

  @NonNull
  public final MaterialButton mapViewButton;

  @NonNull
  public final RecyclerView poisListView;

  @NonNull
  public final CardView searchFrame;

  @NonNull
  public final ImageView searchIcon;

  @NonNull
  public final ConstraintLayout searchLayout;

  @NonNull
  public final TextView searchMoreInfo;

  @NonNull
  public final TextView searchTitle;

  @NonNull
  public final ConstraintLayout topLayout;

  @NonNull
  public final ConstraintLayout topView;

  @NonNull
  public final ImageView vehicleFilters;

  /**
   * Private, so instances come only from bind after every argument has passed its null check. No
   * checks are repeated here.
   */
  private FragmentDiscoveryMapBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton backButton, @NonNull TextView empty, @NonNull View filterBadge,
      @NonNull ConstraintLayout filterSettingsLayout, @NonNull ConstraintLayout fullPoisLayout,
      @NonNull RecyclerView fullPoisListView, @NonNull MaterialButton listViewButton,
      @NonNull ProgressBar loadingMapDataProgress, @NonNull CardView locationFrame,
      @NonNull ImageView locationIcon, @NonNull MapView mapView,
      @NonNull MaterialButton mapViewButton, @NonNull RecyclerView poisListView,
      @NonNull CardView searchFrame, @NonNull ImageView searchIcon,
      @NonNull ConstraintLayout searchLayout, @NonNull TextView searchMoreInfo,
      @NonNull TextView searchTitle, @NonNull ConstraintLayout topLayout,
      @NonNull ConstraintLayout topView, @NonNull ImageView vehicleFilters) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.empty = empty;
    this.filterBadge = filterBadge;
    this.filterSettingsLayout = filterSettingsLayout;
    this.fullPoisLayout = fullPoisLayout;
    this.fullPoisListView = fullPoisListView;
    this.listViewButton = listViewButton;
    this.loadingMapDataProgress = loadingMapDataProgress;
    this.locationFrame = locationFrame;
    this.locationIcon = locationIcon;
    this.mapView = mapView;
    this.mapViewButton = mapViewButton;
    this.poisListView = poisListView;
    this.searchFrame = searchFrame;
    this.searchIcon = searchIcon;
    this.searchLayout = searchLayout;
    this.searchMoreInfo = searchMoreInfo;
    this.searchTitle = searchTitle;
    this.topLayout = topLayout;
    this.topView = topView;
    this.vehicleFilters = vehicleFilters;
  }

  /**
   * Narrows ViewBinding's View return type to ConstraintLayout, so the root's constraint layout
   * API needs no cast.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with a null parent, so the layout attributes on the root element are discarded by
   * LayoutInflater. Prefer the three-argument form when the container is known.
   */
  @NonNull
  public static FragmentDiscoveryMapBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDiscoveryMapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here, so LayoutInflater returns the inflated root itself. The parent
    // is used only to build layout params that match it.
    View root = inflater.inflate(R.layout.fragment_discovery_map, parent, false);
    // Requires a non-null parent whenever attachToParent is true, because addView is called on it
    // unguarded.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding happens after attaching, so a missing view throws while the root already sits in
    // parent.
    return bind(root);
  }

  /**
   * Accepts any root whose subtree holds all twenty-one ids, not only a root inflated by this
   * class. The root itself must be a ConstraintLayout, or the cast before construction throws
   * ClassCastException.
   */
  @NonNull
  public static FragmentDiscoveryMapBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // Control leaves the block only through the final return or a break to the error path below.
    // Example: if back_button and empty are found but filter_badge is not, id equals
    // R.id.filter_badge at the break, and the message names that id.
    missingId: {
      id = R.id.back_button;
      // The declared local type decides the generic cast in findChildViewById. A view of another
      // type under back_button fails with ClassCastException on assignment instead of reaching the
      // null check.
      ImageButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.empty;
      TextView empty = ViewBindings.findChildViewById(rootView, id);
      if (empty == null) {
        break missingId;
      }

      id = R.id.filter_badge;
      View filterBadge = ViewBindings.findChildViewById(rootView, id);
      if (filterBadge == null) {
        break missingId;
      }

      id = R.id.filter_settings_layout;
      ConstraintLayout filterSettingsLayout = ViewBindings.findChildViewById(rootView, id);
      if (filterSettingsLayout == null) {
        break missingId;
      }

      id = R.id.full_pois_layout;
      ConstraintLayout fullPoisLayout = ViewBindings.findChildViewById(rootView, id);
      if (fullPoisLayout == null) {
        break missingId;
      }

      id = R.id.full_pois_list_view;
      RecyclerView fullPoisListView = ViewBindings.findChildViewById(rootView, id);
      if (fullPoisListView == null) {
        break missingId;
      }

      id = R.id.list_view_button;
      MaterialButton listViewButton = ViewBindings.findChildViewById(rootView, id);
      if (listViewButton == null) {
        break missingId;
      }

      id = R.id.loading_map_data_progress;
      ProgressBar loadingMapDataProgress = ViewBindings.findChildViewById(rootView, id);
      if (loadingMapDataProgress == null) {
        break missingId;
      }

      id = R.id.location_frame;
      CardView locationFrame = ViewBindings.findChildViewById(rootView, id);
      if (locationFrame == null) {
        break missingId;
      }

      id = R.id.location_icon;
      ImageView locationIcon = ViewBindings.findChildViewById(rootView, id);
      if (locationIcon == null) {
        break missingId;
      }

      id = R.id.map_view;
      // A MapView is required here, so a layout that puts a different map widget under map_view
      // fails at this assignment.
      MapView mapView = ViewBindings.findChildViewById(rootView, id);
      if (mapView == null) {
        break missingId;
      }

      id = R.id.map_view_button;
      MaterialButton mapViewButton = ViewBindings.findChildViewById(rootView, id);
      if (mapViewButton == null) {
        break missingId;
      }

      id = R.id.pois_list_view;
      RecyclerView poisListView = ViewBindings.findChildViewById(rootView, id);
      if (poisListView == null) {
        break missingId;
      }

      id = R.id.search_frame;
      CardView searchFrame = ViewBindings.findChildViewById(rootView, id);
      if (searchFrame == null) {
        break missingId;
      }

      id = R.id.search_icon;
      ImageView searchIcon = ViewBindings.findChildViewById(rootView, id);
      if (searchIcon == null) {
        break missingId;
      }

      id = R.id.search_layout;
      ConstraintLayout searchLayout = ViewBindings.findChildViewById(rootView, id);
      if (searchLayout == null) {
        break missingId;
      }

      id = R.id.search_more_info;
      TextView searchMoreInfo = ViewBindings.findChildViewById(rootView, id);
      if (searchMoreInfo == null) {
        break missingId;
      }

      id = R.id.search_title;
      TextView searchTitle = ViewBindings.findChildViewById(rootView, id);
      if (searchTitle == null) {
        break missingId;
      }

      id = R.id.top_layout;
      ConstraintLayout topLayout = ViewBindings.findChildViewById(rootView, id);
      if (topLayout == null) {
        break missingId;
      }

      id = R.id.top_view;
      ConstraintLayout topView = ViewBindings.findChildViewById(rootView, id);
      if (topView == null) {
        break missingId;
      }

      id = R.id.vehicle_filters;
      ImageView vehicleFilters = ViewBindings.findChildViewById(rootView, id);
      if (vehicleFilters == null) {
        break missingId;
      }

      // All twenty-one children are non-null at this point. The argument order must follow the
      // constructor's parameter list exactly, since several neighbouring parameters share a type
      // and a swap would still compile.
      return new FragmentDiscoveryMapBinding((ConstraintLayout) rootView, backButton, empty,
          filterBadge, filterSettingsLayout, fullPoisLayout, fullPoisListView, listViewButton,
          loadingMapDataProgress, locationFrame, locationIcon, mapView, mapViewButton, poisListView,
          searchFrame, searchIcon, searchLayout, searchMoreInfo, searchTitle, topLayout, topView,
          vehicleFilters);
    }
    // getResourceName converts the numeric id into its full package, type and entry name, so the
    // message names the view in readable form.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown unchecked and not caught here, so it also propagates out of both inflate methods to
    // their callers.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
