/*
 * Gives typed access to the views of the item_vehicle_data row and carries the
 * VehicleDataViewModel that feeds them. Every static factory ends in ViewDataBinding, either
 * inflating R.layout.item_vehicle_data or binding an already inflated view of it. The overloads
 * without a component argument pass DataBindingUtil.getDefaultComponent(). After creation the
 * caller hands over the model through setItemViewModel, and getItemViewModel reads the protected
 * field back.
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
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.viewmodels.bookingitemviewmodels.VehicleDataViewModel;

/**
 * Data binding of item_vehicle_data: a vehicle data row with icon, texts and optional action.
 */
public abstract class ItemVehicleDataBinding extends ViewDataBinding {
  @NonNull
  public final TextView actionButton;

  @NonNull
  public final ImageView dataImage;

  @NonNull
  public final ConstraintLayout endLayout;

  @NonNull
  public final ConstraintLayout frame;

  @NonNull
  public final CardView imageFrame;

  @NonNull
  public final ImageView secondIcon;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView title;

  /**
   * Current model for the row; it is exposed through getItemViewModel and is nullable, like the
   * setter's parameter.
   */
  @Bindable
  protected VehicleDataViewModel mItemViewModel;

  /**
   * Stores the view references found in the inflated layout and forwards _localFieldCount to
   * ViewDataBinding unchanged. The parameters are in alphabetical order by field name, so a caller
   * must keep to that order.
   */
  protected ItemVehicleDataBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView actionButton, ImageView dataImage, ConstraintLayout endLayout, ConstraintLayout frame, CardView imageFrame, ImageView secondIcon, TextView subtitle, TextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.actionButton = actionButton;
    this.dataImage = dataImage;
    this.endLayout = endLayout;
    this.frame = frame;
    this.imageFrame = imageFrame;
    this.secondIcon = secondIcon;
    this.subtitle = subtitle;
    this.title = title;
  }

  public abstract void setItemViewModel(@Nullable VehicleDataViewModel itemViewModel);

  @Nullable
  public VehicleDataViewModel getItemViewModel() {
    return mItemViewModel;
  }

  @NonNull
  public static ItemVehicleDataBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemVehicleDataBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Passing root with attachToRoot false still lets the inflater take layout parameters from
    // root without adding the row to it.
    return ViewDataBinding.<ItemVehicleDataBinding>inflateInternal(inflater, R.layout.item_vehicle_data, root, attachToRoot, component);
  }

  @NonNull
  public static ItemVehicleDataBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemVehicleDataBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent the row gets no layout parameters from a container, so these overloads suit
    // views that are added somewhere else later.
    return ViewDataBinding.<ItemVehicleDataBinding>inflateInternal(inflater, R.layout.item_vehicle_data, null, false, component);
  }

  public static ItemVehicleDataBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemVehicleDataBinding bind(@NonNull View view, @Nullable Object component) {
    return (ItemVehicleDataBinding)bind(component, view, R.layout.item_vehicle_data);
  }
}
