/*
 * Gives typed, non-null access to the views of the dashboard search-options layout: the clear and
 * search buttons, the organisations filter card with its switch and texts, the search-area card,
 * and the vehicle-types list. The two inflate methods create the layout and both end in bind,
 * while bind also accepts a root that is already inflated. bind looks up every required child by
 * id in a fixed order and throws, naming the first id it cannot find. A constructed instance
 * therefore holds eighteen non-null references, the root plus seventeen children, and keeps no
 * other state.
 */
package de.torralix.fleetbutler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import de.torralix.fleetbutler.R;

public final class FragmentDiscoveryDashboardSearchOptionsBinding implements ViewBinding {
  /**
   * Root of the inflated layout, reachable only through getRoot. bind casts the view it receives
   * to ConstraintLayout before storing it here.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton clearButton;

  @NonNull
  public final ConstraintLayout contentView;

  @NonNull
  public final ConstraintLayout organisationsFilter;

  @NonNull
  public final TextView organisationsFilterDescription;

  @NonNull
  public final CardView organisationsFilterLayout;

  /**
   * Typed as the AppCompat SwitchCompat, so the layout must declare that widget or a subclass
   * under organisations_filter_switch.
   */
  @NonNull
  public final SwitchCompat organisationsFilterSwitch;

  @NonNull
  public final TextView organisationsFilterTitle;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final ConstraintLayout searchArea;

  @NonNull
  public final CardView searchAreaLayout;

  @NonNull
  public final TextView searchAreaText;

  @NonNull
  public final TextView searchAreaTitle;

  @NonNull
  public final MaterialButton searchButton;

  @NonNull
  public final ConstraintLayout vehicleTypes;

  @NonNull
  public final CardView vehicleTypesLayout;

  /**
   * Only the view is held. No adapter or layout manager is set here, so the list shows nothing
   * until the caller attaches them.
   */
  @NonNull
  public final RecyclerView vehicleTypesRecyclerView;

  @NonNull
  public final TextView vehicleTypesTitle;

  /**
   * Private, so instances come only from bind, which checks every argument for null first. The
   * constructor itself stores the references without any checks.
   */
  private FragmentDiscoveryDashboardSearchOptionsBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton clearButton, @NonNull ConstraintLayout contentView,
      @NonNull ConstraintLayout organisationsFilter,
      @NonNull TextView organisationsFilterDescription, @NonNull CardView organisationsFilterLayout,
      @NonNull SwitchCompat organisationsFilterSwitch, @NonNull TextView organisationsFilterTitle,
      @NonNull ScrollView scrollView, @NonNull ConstraintLayout searchArea,
      @NonNull CardView searchAreaLayout, @NonNull TextView searchAreaText,
      @NonNull TextView searchAreaTitle, @NonNull MaterialButton searchButton,
      @NonNull ConstraintLayout vehicleTypes, @NonNull CardView vehicleTypesLayout,
      @NonNull RecyclerView vehicleTypesRecyclerView, @NonNull TextView vehicleTypesTitle) {
    this.rootView = rootView;
    this.clearButton = clearButton;
    this.contentView = contentView;
    this.organisationsFilter = organisationsFilter;
    this.organisationsFilterDescription = organisationsFilterDescription;
    this.organisationsFilterLayout = organisationsFilterLayout;
    this.organisationsFilterSwitch = organisationsFilterSwitch;
    this.organisationsFilterTitle = organisationsFilterTitle;
    this.scrollView = scrollView;
    this.searchArea = searchArea;
    this.searchAreaLayout = searchAreaLayout;
    this.searchAreaText = searchAreaText;
    this.searchAreaTitle = searchAreaTitle;
    this.searchButton = searchButton;
    this.vehicleTypes = vehicleTypes;
    this.vehicleTypesLayout = vehicleTypesLayout;
    this.vehicleTypesRecyclerView = vehicleTypesRecyclerView;
    this.vehicleTypesTitle = vehicleTypesTitle;
  }

  /**
   * Narrows ViewBinding's View return type to ConstraintLayout, so callers get the constraint
   * layout API on the root without a cast.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent, so LayoutInflater cannot resolve the root element's layout attributes
   * against a container and drops them. Use the three-argument form when the container is known.
   */
  @NonNull
  public static FragmentDiscoveryDashboardSearchOptionsBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDiscoveryDashboardSearchOptionsBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so LayoutInflater can build matching layout params, and attach is
    // always false. Attaching is done by hand below, so the inflated root itself is returned
    // rather than the parent that LayoutInflater returns when it attaches.
    View root = inflater.inflate(R.layout.fragment_discovery_dashboard_search_options, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attaching. A missing view therefore throws while the root is already
    // added to parent.
    return bind(root);
  }

  /**
   * Works on any root whose subtree holds all seventeen ids, not only a root inflated by this
   * class. The root must itself be a ConstraintLayout, or the cast before construction throws
   * ClassCastException.
   */
  @NonNull
  public static FragmentDiscoveryDashboardSearchOptionsBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // The end of the labeled block is never reached normally, because it finishes with a return.
    // Only a break leads to the error path. Example: if clear_button is found but content_view is
    // not, id still holds R.id.content_view at the break, and the message names it.
    missingId: {
      id = R.id.clear_button;
      // findChildViewById is generic, so the declared local type decides the cast. A view of
      // another type under this id fails with ClassCastException on assignment rather than
      // reaching the null check.
      MaterialButton clearButton = ViewBindings.findChildViewById(rootView, id);
      if (clearButton == null) {
        break missingId;
      }

      id = R.id.content_view;
      ConstraintLayout contentView = ViewBindings.findChildViewById(rootView, id);
      if (contentView == null) {
        break missingId;
      }

      id = R.id.organisations_filter;
      ConstraintLayout organisationsFilter = ViewBindings.findChildViewById(rootView, id);
      if (organisationsFilter == null) {
        break missingId;
      }

      id = R.id.organisations_filter_description;
      TextView organisationsFilterDescription = ViewBindings.findChildViewById(rootView, id);
      if (organisationsFilterDescription == null) {
        break missingId;
      }

      id = R.id.organisations_filter_layout;
      CardView organisationsFilterLayout = ViewBindings.findChildViewById(rootView, id);
      if (organisationsFilterLayout == null) {
        break missingId;
      }

      id = R.id.organisations_filter_switch;
      SwitchCompat organisationsFilterSwitch = ViewBindings.findChildViewById(rootView, id);
      if (organisationsFilterSwitch == null) {
        break missingId;
      }

      id = R.id.organisations_filter_title;
      TextView organisationsFilterTitle = ViewBindings.findChildViewById(rootView, id);
      if (organisationsFilterTitle == null) {
        break missingId;
      }

      id = R.id.scroll_view;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.search_area;
      ConstraintLayout searchArea = ViewBindings.findChildViewById(rootView, id);
      if (searchArea == null) {
        break missingId;
      }

      id = R.id.search_area_layout;
      CardView searchAreaLayout = ViewBindings.findChildViewById(rootView, id);
      if (searchAreaLayout == null) {
        break missingId;
      }

      id = R.id.search_area_text;
      TextView searchAreaText = ViewBindings.findChildViewById(rootView, id);
      if (searchAreaText == null) {
        break missingId;
      }

      id = R.id.search_area_title;
      TextView searchAreaTitle = ViewBindings.findChildViewById(rootView, id);
      if (searchAreaTitle == null) {
        break missingId;
      }

      id = R.id.search_button;
      MaterialButton searchButton = ViewBindings.findChildViewById(rootView, id);
      if (searchButton == null) {
        break missingId;
      }

      id = R.id.vehicle_types;
      ConstraintLayout vehicleTypes = ViewBindings.findChildViewById(rootView, id);
      if (vehicleTypes == null) {
        break missingId;
      }

      id = R.id.vehicle_types_layout;
      CardView vehicleTypesLayout = ViewBindings.findChildViewById(rootView, id);
      if (vehicleTypesLayout == null) {
        break missingId;
      }

      id = R.id.vehicle_types_recycler_view;
      RecyclerView vehicleTypesRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (vehicleTypesRecyclerView == null) {
        break missingId;
      }

      id = R.id.vehicle_types_title;
      TextView vehicleTypesTitle = ViewBindings.findChildViewById(rootView, id);
      if (vehicleTypesTitle == null) {
        break missingId;
      }

      // Every child is non-null at this point, and the order of arguments must match the
      // constructor's parameter list.
      return new FragmentDiscoveryDashboardSearchOptionsBinding((ConstraintLayout) rootView,
          clearButton, contentView, organisationsFilter, organisationsFilterDescription,
          organisationsFilterLayout, organisationsFilterSwitch, organisationsFilterTitle,
          scrollView, searchArea, searchAreaLayout, searchAreaText, searchAreaTitle, searchButton,
          vehicleTypes, vehicleTypesLayout, vehicleTypesRecyclerView, vehicleTypesTitle);
    }
    // getResourceName turns the numeric id into its full resource name, package, type and entry,
    // so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure is an unchecked NullPointerException. Nothing here catches it, so it also
    // propagates out of both inflate methods.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
