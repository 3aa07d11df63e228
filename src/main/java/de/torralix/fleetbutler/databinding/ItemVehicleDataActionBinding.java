/*
 * Exposes the image, text views and clickable frame of item_vehicle_data_action, and holds the
 * VehicleDataActionViewModel that fills them. Each inflate and bind overload ends in a
 * ViewDataBinding helper keyed by R.layout.item_vehicle_data_action, which returns the concrete
 * subclass. That subclass implements setItemViewModel, writes title, description, extraInfo,
 * button and meta into these fields, and forwards frame clicks to the model.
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
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.viewmodels.bookingitemviewmodels.VehicleDataActionViewModel;

/**
 * Data binding of item_vehicle_data_action: a vehicle data row with description, extra info and an action.
 */
public abstract class ItemVehicleDataActionBinding extends ViewDataBinding {
  @NonNull
  public final TextView actionButton;

  @NonNull
  public final ImageView dataImage;

  @NonNull
  public final TextView description;

  @NonNull
  public final TextView extraInfo;

  @NonNull
  public final ConstraintLayout frame;

  @NonNull
  public final TextView title;

  /**
   * Written only through the subclass's setItemViewModel and null before that. With a null model
   * the text views are hidden on the next pass.
   */
  @Bindable
  protected VehicleDataActionViewModel mItemViewModel;

  /**
   * The parameters are in alphabetical field order, not layout order. The subclass maps each slot
   * index to the matching parameter.
   */
  protected ItemVehicleDataActionBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView actionButton, ImageView dataImage, TextView description, TextView extraInfo, ConstraintLayout frame, TextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.actionButton = actionButton;
    this.dataImage = dataImage;
    this.description = description;
    this.extraInfo = extraInfo;
    this.frame = frame;
    this.title = title;
  }

  public abstract void setItemViewModel(@Nullable VehicleDataActionViewModel itemViewModel);

  @Nullable
  public VehicleDataActionViewModel getItemViewModel() {
    return mItemViewModel;
  }

  /**
   * Uses DataBindingUtil's default component. With attachToRoot false, root only supplies layout
   * parameters.
   */
  @NonNull
  public static ItemVehicleDataActionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemVehicleDataActionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ItemVehicleDataActionBinding>inflateInternal(inflater, R.layout.item_vehicle_data_action, root, attachToRoot, component);
  }

  /**
   * Inflates with a null root and attachToRoot false, returning a detached view.
   */
  @NonNull
  public static ItemVehicleDataActionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemVehicleDataActionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ItemVehicleDataActionBinding>inflateInternal(inflater, R.layout.item_vehicle_data_action, null, false, component);
  }

  /**
   * Wraps an existing item_vehicle_data_action view rather than inflating one.
   */
  public static ItemVehicleDataActionBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Casts the helper's result to this type, which only holds for views of
   * item_vehicle_data_action.
   */
  @Deprecated
  public static ItemVehicleDataActionBinding bind(@NonNull View view, @Nullable Object component) {
    return (ItemVehicleDataActionBinding)bind(component, view, R.layout.item_vehicle_data_action);
  }
}
