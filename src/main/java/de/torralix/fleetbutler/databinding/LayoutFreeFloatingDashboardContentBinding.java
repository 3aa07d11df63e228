/*
 * Holds typed references to the views of the free-floating dashboard layout, so callers need no id
 * lookups of their own. The static inflate methods build the view tree from the layout resource
 * and hand its root to bind. bind looks up each required child by id and wraps the two
 * bottom-sheet subtrees in their own binding objects. It then passes everything to the private
 * constructor, which only stores the references. A binding is returned only when every required
 * view is found; otherwise bind throws, naming the first id that is absent.
 */
package de.torralix.fleetbutler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.gms.maps.MapView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.button.MaterialButton;

import de.torralix.fleetbutler.R;

public final class LayoutFreeFloatingDashboardContentBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  @NonNull
  public final ImageButton favoritesIcon;

  @NonNull
  public final ImageButton filterIcon;

  @NonNull
  public final ImageView friendsReferral;

  @NonNull
  public final CardView friendsReferralFrame;

  @NonNull
  public final ImageButton locationIcon;

  @NonNull
  public final MapView map;

  @NonNull
  public final CardView mapOptionsFrame;

  @NonNull
  public final CardView menuFrame;

  @NonNull
  public final ImageView menuIcon;

  @NonNull
  public final TextView messagesBadge;

  @NonNull
  public final CardView messagesBadgeFrame;

  @NonNull
  public final ImageView messagesIcon;

  @NonNull
  public final ConstraintLayout messagesViewLayout;

  @NonNull
  public final View optionSeparator1;

  @NonNull
  public final View optionSeparator2;

  @NonNull
  public final View optionSeparator3;

  /**
   * Holds a nested binding rather than a raw view: bind finds the child with id
   * parking_details_bottom_sheet and passes it to that binding type's own bind.
   */
  @NonNull
  public final LayoutFreeFloatingParkingDetailsBottomSheetBinding parkingDetailsBottomSheet;

  @NonNull
  public final MaterialButton scanQrCode;

  /**
   * Nested binding built the same way from the child with id selected_vehicle_bottom_sheet.
   */
  @NonNull
  public final LayoutVehicleBottomSheetBinding selectedVehicleBottomSheet;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final AppBarLayout toolbarLayout;

  /**
   * Reached only from bind, after every lookup there has returned a non-null view; the constructor
   * just stores the arguments.
   */
  private LayoutFreeFloatingDashboardContentBinding(@NonNull CoordinatorLayout rootView,
      @NonNull CoordinatorLayout coordinatorLayout, @NonNull ImageButton favoritesIcon,
      @NonNull ImageButton filterIcon, @NonNull ImageView friendsReferral,
      @NonNull CardView friendsReferralFrame, @NonNull ImageButton locationIcon,
      @NonNull MapView map, @NonNull CardView mapOptionsFrame, @NonNull CardView menuFrame,
      @NonNull ImageView menuIcon, @NonNull TextView messagesBadge,
      @NonNull CardView messagesBadgeFrame, @NonNull ImageView messagesIcon,
      @NonNull ConstraintLayout messagesViewLayout, @NonNull View optionSeparator1,
      @NonNull View optionSeparator2, @NonNull View optionSeparator3,
      @NonNull LayoutFreeFloatingParkingDetailsBottomSheetBinding parkingDetailsBottomSheet,
      @NonNull MaterialButton scanQrCode,
      @NonNull LayoutVehicleBottomSheetBinding selectedVehicleBottomSheet, @NonNull Toolbar toolbar,
      @NonNull AppBarLayout toolbarLayout) {
    this.rootView = rootView;
    this.coordinatorLayout = coordinatorLayout;
    this.favoritesIcon = favoritesIcon;
    this.filterIcon = filterIcon;
    this.friendsReferral = friendsReferral;
    this.friendsReferralFrame = friendsReferralFrame;
    this.locationIcon = locationIcon;
    this.map = map;
    this.mapOptionsFrame = mapOptionsFrame;
    this.menuFrame = menuFrame;
    this.menuIcon = menuIcon;
    this.messagesBadge = messagesBadge;
    this.messagesBadgeFrame = messagesBadgeFrame;
    this.messagesIcon = messagesIcon;
    this.messagesViewLayout = messagesViewLayout;
    this.optionSeparator1 = optionSeparator1;
    this.optionSeparator2 = optionSeparator2;
    this.optionSeparator3 = optionSeparator3;
    this.parkingDetailsBottomSheet = parkingDetailsBottomSheet;
    this.scanQrCode = scanQrCode;
    this.selectedVehicleBottomSheet = selectedVehicleBottomSheet;
    this.toolbar = toolbar;
    this.toolbarLayout = toolbarLayout;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutFreeFloatingDashboardContentBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the layout attributes on the root element are not resolved against any
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutFreeFloatingDashboardContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that inflate returns the new root rather than the parent, which
    // bind needs; parent still supplies layout params, and attaching is done by hand below.
    View root = inflater.inflate(R.layout.layout_free_floating_dashboard_content, parent, false);
    if (attachToParent) {
      // parent is dereferenced here, so a caller passing attachToParent true must also pass a
      // non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutFreeFloatingDashboardContentBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out with its id, which is reported below.
    int id;
    // Every failed lookup jumps past this labelled block to the single error path after it; only
    // the return at its end leaves the method normally.
    missingId: {
      // The root is cast instead of looked up, because ViewBindings.findChildViewById searches
      // only the root's descendants. A root that is not a CoordinatorLayout throws
      // ClassCastException here, before any lookup.
      CoordinatorLayout coordinatorLayout = (CoordinatorLayout) rootView;

      // id is assigned before each lookup so that a break leaves it naming the view that failed.
      // For example, if favorites_icon is present and filter_icon is absent, bind stops at
      // filter_icon, skips all later lookups and reports filter_icon.
      id = R.id.favorites_icon;
      ImageButton favoritesIcon = ViewBindings.findChildViewById(rootView, id);
      if (favoritesIcon == null) {
        break missingId;
      }

      id = R.id.filter_icon;
      ImageButton filterIcon = ViewBindings.findChildViewById(rootView, id);
      if (filterIcon == null) {
        break missingId;
      }

      id = R.id.friends_referral;
      ImageView friendsReferral = ViewBindings.findChildViewById(rootView, id);
      if (friendsReferral == null) {
        break missingId;
      }

      id = R.id.friends_referral_frame;
      CardView friendsReferralFrame = ViewBindings.findChildViewById(rootView, id);
      if (friendsReferralFrame == null) {
        break missingId;
      }

      id = R.id.location_icon;
      ImageButton locationIcon = ViewBindings.findChildViewById(rootView, id);
      if (locationIcon == null) {
        break missingId;
      }

      id = R.id.map;
      MapView map = ViewBindings.findChildViewById(rootView, id);
      if (map == null) {
        break missingId;
      }

      id = R.id.map_options_frame;
      CardView mapOptionsFrame = ViewBindings.findChildViewById(rootView, id);
      if (mapOptionsFrame == null) {
        break missingId;
      }

      id = R.id.menu_frame;
      CardView menuFrame = ViewBindings.findChildViewById(rootView, id);
      if (menuFrame == null) {
        break missingId;
      }

      id = R.id.menu_icon;
      ImageView menuIcon = ViewBindings.findChildViewById(rootView, id);
      if (menuIcon == null) {
        break missingId;
      }

      id = R.id.messages_badge;
      TextView messagesBadge = ViewBindings.findChildViewById(rootView, id);
      if (messagesBadge == null) {
        break missingId;
      }

      id = R.id.messages_badge_frame;
      CardView messagesBadgeFrame = ViewBindings.findChildViewById(rootView, id);
      if (messagesBadgeFrame == null) {
        break missingId;
      }

      id = R.id.messages_icon;
      ImageView messagesIcon = ViewBindings.findChildViewById(rootView, id);
      if (messagesIcon == null) {
        break missingId;
      }

      id = R.id.messages_view_layout;
      ConstraintLayout messagesViewLayout = ViewBindings.findChildViewById(rootView, id);
      if (messagesViewLayout == null) {
        break missingId;
      }

      id = R.id.option_separator1;
      View optionSeparator1 = ViewBindings.findChildViewById(rootView, id);
      if (optionSeparator1 == null) {
        break missingId;
      }

      id = R.id.option_separator2;
      View optionSeparator2 = ViewBindings.findChildViewById(rootView, id);
      if (optionSeparator2 == null) {
        break missingId;
      }

      id = R.id.option_separator3;
      View optionSeparator3 = ViewBindings.findChildViewById(rootView, id);
      if (optionSeparator3 == null) {
        break missingId;
      }

      id = R.id.parking_details_bottom_sheet;
      View parkingDetailsBottomSheet = ViewBindings.findChildViewById(rootView, id);
      if (parkingDetailsBottomSheet == null) {
        break missingId;
      }
      // The found child becomes the root of a nested binding, and the constructor receives that
      // binding rather than the raw view.
      LayoutFreeFloatingParkingDetailsBottomSheetBinding binding_parkingDetailsBottomSheet = LayoutFreeFloatingParkingDetailsBottomSheetBinding.bind(parkingDetailsBottomSheet);

      id = R.id.scan_qr_code;
      MaterialButton scanQrCode = ViewBindings.findChildViewById(rootView, id);
      if (scanQrCode == null) {
        break missingId;
      }

      id = R.id.selected_vehicle_bottom_sheet;
      View selectedVehicleBottomSheet = ViewBindings.findChildViewById(rootView, id);
      if (selectedVehicleBottomSheet == null) {
        break missingId;
      }
      // Same nesting as for the parking-details sheet, with the vehicle bottom-sheet binding type.
      LayoutVehicleBottomSheetBinding binding_selectedVehicleBottomSheet = LayoutVehicleBottomSheetBinding.bind(selectedVehicleBottomSheet);

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toolbar_layout;
      AppBarLayout toolbarLayout = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLayout == null) {
        break missingId;
      }

      // Reached only when all required lookups succeed; the root is cast again for the rootView
      // field, so it and coordinatorLayout refer to one object.
      return new LayoutFreeFloatingDashboardContentBinding((CoordinatorLayout) rootView,
          coordinatorLayout, favoritesIcon, filterIcon, friendsReferral, friendsReferralFrame,
          locationIcon, map, mapOptionsFrame, menuFrame, menuIcon, messagesBadge,
          messagesBadgeFrame, messagesIcon, messagesViewLayout, optionSeparator1, optionSeparator2,
          optionSeparator3, binding_parkingDetailsBottomSheet, scanQrCode,
          binding_selectedVehicleBottomSheet, toolbar, toolbarLayout);
    }
    // getResourceName turns the numeric id into its package:type/entry name, so the message names
    // the view readably.
    String missingId = rootView.getResources().getResourceName(id);
    // A layout lacking any required id therefore fails as soon as it is bound, not later when a
    // field is first used.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
