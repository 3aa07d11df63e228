/*
 * Holds typed references to the views of the small vehicle details layout, built either by
 * inflating R.layout.layout_vehicle_details_small or by binding a view the caller already has.
 * Both inflate methods end in bind, which looks up fourteen required children in a fixed order. If
 * any child is absent, bind throws and names the first missing id. Unlike the other fields,
 * vehicleDetailsSmallLayout is the root itself, so it and getRoot refer to the same
 * ConstraintLayout.
 */
package de.torralix.fleetbutler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.torralix.fleetbutler.R;

public final class LayoutVehicleDetailsSmallBinding implements ViewBinding {
  /**
   * Root of the layout, private and read only through getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView arrowIcon;

  @NonNull
  public final TextView availability;

  /**
   * Typed only as View, so callers get no widget-specific methods; any view class under this id
   * passes the lookup.
   */
  @NonNull
  public final View availabilityStrip;

  @NonNull
  public final View bottomStrip;

  @NonNull
  public final ConstraintLayout carInfoLayout;

  @NonNull
  public final TextView distance;

  @NonNull
  public final TextView fuel;

  @NonNull
  public final ImageView image;

  @NonNull
  public final ImageView includedCardImage;

  @NonNull
  public final TextView license;

  @NonNull
  public final TextView model;

  @NonNull
  public final ConstraintLayout moreInfo;

  /**
   * A Space takes up room in the layout but draws nothing.
   */
  @NonNull
  public final Space moreInfoSpace;

  @NonNull
  public final TextView price;

  /**
   * Same object as rootView; bind assigns the root here rather than a child.
   */
  @NonNull
  public final ConstraintLayout vehicleDetailsSmallLayout;

  /**
   * Private; bind calls it only after every lookup has succeeded, which keeps all fields non-null.
   */
  private LayoutVehicleDetailsSmallBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView arrowIcon, @NonNull TextView availability,
      @NonNull View availabilityStrip, @NonNull View bottomStrip,
      @NonNull ConstraintLayout carInfoLayout, @NonNull TextView distance, @NonNull TextView fuel,
      @NonNull ImageView image, @NonNull ImageView includedCardImage, @NonNull TextView license,
      @NonNull TextView model, @NonNull ConstraintLayout moreInfo, @NonNull Space moreInfoSpace,
      @NonNull TextView price, @NonNull ConstraintLayout vehicleDetailsSmallLayout) {
    this.rootView = rootView;
    this.arrowIcon = arrowIcon;
    this.availability = availability;
    this.availabilityStrip = availabilityStrip;
    this.bottomStrip = bottomStrip;
    this.carInfoLayout = carInfoLayout;
    this.distance = distance;
    this.fuel = fuel;
    this.image = image;
    this.includedCardImage = includedCardImage;
    this.license = license;
    this.model = model;
    this.moreInfo = moreInfo;
    this.moreInfoSpace = moreInfoSpace;
    this.price = price;
    this.vehicleDetailsSmallLayout = vehicleDetailsSmallLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and without attaching; the caller must place getRoot in a hierarchy.
   */
  @NonNull
  public static LayoutVehicleDetailsSmallBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true the parent must be non-null, because addView is called on it.
   */
  @NonNull
  public static LayoutVehicleDetailsSmallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; attaching is done separately below, after
    // inflation has finished.
    View root = inflater.inflate(R.layout.layout_vehicle_details_small, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up children only below rootView, since findChildViewById skips the root; the root must
   * be a ConstraintLayout for the casts at the end to succeed.
   */
  @NonNull
  public static LayoutVehicleDetailsSmallBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id, which is reported below.
    int id;
    // Lookups run in the order listed, so with both arrow_icon and price missing, only arrow_icon
    // appears in the message.
    missingId: {
      id = R.id.arrow_icon;
      ImageView arrowIcon = ViewBindings.findChildViewById(rootView, id);
      if (arrowIcon == null) {
        break missingId;
      }

      id = R.id.availability;
      TextView availability = ViewBindings.findChildViewById(rootView, id);
      if (availability == null) {
        break missingId;
      }

      id = R.id.availability_strip;
      View availabilityStrip = ViewBindings.findChildViewById(rootView, id);
      if (availabilityStrip == null) {
        break missingId;
      }

      id = R.id.bottom_strip;
      View bottomStrip = ViewBindings.findChildViewById(rootView, id);
      if (bottomStrip == null) {
        break missingId;
      }

      id = R.id.car_info_layout;
      ConstraintLayout carInfoLayout = ViewBindings.findChildViewById(rootView, id);
      if (carInfoLayout == null) {
        break missingId;
      }

      id = R.id.distance;
      TextView distance = ViewBindings.findChildViewById(rootView, id);
      if (distance == null) {
        break missingId;
      }

      id = R.id.fuel;
      TextView fuel = ViewBindings.findChildViewById(rootView, id);
      if (fuel == null) {
        break missingId;
      }

      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.included_card_image;
      ImageView includedCardImage = ViewBindings.findChildViewById(rootView, id);
      if (includedCardImage == null) {
        break missingId;
      }

      id = R.id.license;
      TextView license = ViewBindings.findChildViewById(rootView, id);
      if (license == null) {
        break missingId;
      }

      id = R.id.model;
      TextView model = ViewBindings.findChildViewById(rootView, id);
      if (model == null) {
        break missingId;
      }

      id = R.id.more_info;
      ConstraintLayout moreInfo = ViewBindings.findChildViewById(rootView, id);
      if (moreInfo == null) {
        break missingId;
      }

      id = R.id.more_info_space;
      Space moreInfoSpace = ViewBindings.findChildViewById(rootView, id);
      if (moreInfoSpace == null) {
        break missingId;
      }

      id = R.id.price;
      TextView price = ViewBindings.findChildViewById(rootView, id);
      if (price == null) {
        break missingId;
      }

      // Taken from the root rather than looked up, because findChildViewById could never return
      // the root; this cast throws ClassCastException if the root has another type, but only after
      // all fourteen children were found.
      ConstraintLayout vehicleDetailsSmallLayout = (ConstraintLayout) rootView;

      // The root is passed twice, as rootView and as vehicleDetailsSmallLayout.
      return new LayoutVehicleDetailsSmallBinding((ConstraintLayout) rootView, arrowIcon,
          availability, availabilityStrip, bottomStrip, carInfoLayout, distance, fuel, image,
          includedCardImage, license, model, moreInfo, moreInfoSpace, price,
          vehicleDetailsSmallLayout);
    }
    // Converts the failing numeric id into its package:type/entry resource name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
