/*
 * Holds the four text views of item_pricing_slot and the view model they show, and offers static
 * factories that inflate that layout or bind an already inflated view. All factories end in
 * ViewDataBinding with R.layout.item_pricing_slot, and those without a component pass
 * DataBindingUtil's default. After setItemViewModel is called, the concrete subclass copies the
 * title, both meta texts and the description into these views on the next rebind.
 */
package de.torralix.fleetbutler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.viewmodels.bookingitemviewmodels.PricingSlotViewModel;

/**
 * Data binding of item_pricing_slot: a price line with its amounts and description.
 */
public abstract class ItemPricingSlotBinding extends ViewDataBinding {
  /**
   * Hidden whenever the view model's description is null.
   */
  @NonNull
  public final TextView description;

  /**
   * Never hidden by the binding; it shows no text when the view model or its title is null.
   */
  @NonNull
  public final TextView title;

  /**
   * Hidden whenever titleMeta1 is null, independent of titleMeta2.
   */
  @NonNull
  public final TextView titleMeta1;

  /**
   * Hidden whenever titleMeta2 is null, independent of titleMeta1.
   */
  @NonNull
  public final TextView titleMeta2;

  @Bindable
  protected PricingSlotViewModel mItemViewModel;

  protected ItemPricingSlotBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView description, TextView title, TextView titleMeta1, TextView titleMeta2) {
    super(_bindingComponent, _root, _localFieldCount);
    this.description = description;
    this.title = title;
    this.titleMeta1 = titleMeta1;
    this.titleMeta2 = titleMeta2;
  }

  /**
   * The subclass stores the value, marks the binding dirty and schedules a rebind; null empties
   * the title and hides the other three views.
   */
  public abstract void setItemViewModel(@Nullable PricingSlotViewModel itemViewModel);

  @Nullable
  public PricingSlotViewModel getItemViewModel() {
    return mItemViewModel;
  }

  @NonNull
  public static ItemPricingSlotBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemPricingSlotBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Same rule as LayoutInflater: with attachToRoot false, root only supplies layout parameters
    // and the caller adds the returned root itself.
    return ViewDataBinding.<ItemPricingSlotBinding>inflateInternal(inflater, R.layout.item_pricing_slot, root, attachToRoot, component);
  }

  @NonNull
  public static ItemPricingSlotBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemPricingSlotBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is given, so nothing is attached and the caller must add the root view to a
    // container.
    return ViewDataBinding.<ItemPricingSlotBinding>inflateInternal(inflater, R.layout.item_pricing_slot, null, false, component);
  }

  public static ItemPricingSlotBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemPricingSlotBinding bind(@NonNull View view, @Nullable Object component) {
    return (ItemPricingSlotBinding)bind(component, view, R.layout.item_pricing_slot);
  }
}
