/*
 * Holds direct references to the views of list_entry_station: title, subtitle, image, the vehicle
 * and free-slot texts, and the LinearLayout grouping the station info. inflate builds the layout
 * and delegates to bind. bind resolves the six children in turn and throws on the first missing
 * one, so a finished holder never lacks a view. The ConstraintLayout root serves as both getRoot
 * and frame.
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

/**
 * Binds list_entry_station: a favorite station with its vehicles and free slots.
 */
public final class ListEntryStationBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout frame;

  @NonNull
  public final TextView freeSlots;

  @NonNull
  public final ImageView image;

  @NonNull
  public final LinearLayout stationInfoLayout;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView vehicles;

  private ListEntryStationBinding(@NonNull ConstraintLayout rootView, @NonNull ConstraintLayout frame, @NonNull TextView freeSlots, @NonNull ImageView image, @NonNull LinearLayout stationInfoLayout, @NonNull TextView subtitle, @NonNull TextView title, @NonNull TextView vehicles) {
    this.rootView = rootView;
    this.frame = frame;
    this.freeSlots = freeSlots;
    this.image = image;
    this.stationInfoLayout = stationInfoLayout;
    this.subtitle = subtitle;
    this.title = title;
    this.vehicles = vehicles;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListEntryStationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListEntryStationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached, with parent only lending layout params. With attachToParent true the
    // root is added afterwards, which requires a non-null parent.
    View root = inflater.inflate(R.layout.list_entry_station, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListEntryStationBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in a fixed order: free_slots, image, station_info_layout, subtitle, title,
    // vehicles. Each failure breaks out with id naming that view. For example, a layout lacking
    // both subtitle and vehicles reports subtitle only.
    missingId: {
      ConstraintLayout frame = (ConstraintLayout) rootView;

      id = R.id.free_slots;
      TextView freeSlots = ViewBindings.findChildViewById(rootView, id);
      if (freeSlots == null) {
        break missingId;
      }

      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.station_info_layout;
      // findChildViewById searches inside each child of the root, so station_info_layout may sit
      // at any depth. The assignment casts whatever view carries that id to LinearLayout.
      LinearLayout stationInfoLayout = ViewBindings.findChildViewById(rootView, id);
      if (stationInfoLayout == null) {
        break missingId;
      }

      id = R.id.subtitle;
      TextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.vehicles;
      TextView vehicles = ViewBindings.findChildViewById(rootView, id);
      if (vehicles == null) {
        break missingId;
      }

      return new ListEntryStationBinding((ConstraintLayout) rootView, frame, freeSlots, image, stationInfoLayout, subtitle, title, vehicles);
    }
    // Only reached through a break. getResourceName turns the int id into its resource name for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
