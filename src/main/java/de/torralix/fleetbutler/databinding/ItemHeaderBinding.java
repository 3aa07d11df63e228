/*
 * Holds the two text views of the item_header layout and the view model they show, and offers
 * static factories that either inflate that layout or attach to an already inflated view. Every
 * factory ends in ViewDataBinding with R.layout.item_header, and the overloads without a component
 * pass DataBindingUtil's default component. A caller hands over the view model through
 * setItemViewModel, and the concrete subclass copies its values into these views on the next
 * rebind.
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
import de.torralix.fleetbutler.viewmodels.bookingitemviewmodels.HeaderViewModel;

/**
 * Data binding of item_header: a section title with an optional subtitle.
 */
public abstract class ItemHeaderBinding extends ViewDataBinding {
  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView title;

  @Bindable
  protected HeaderViewModel mItemViewModel;

  protected ItemHeaderBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView subtitle, TextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.subtitle = subtitle;
    this.title = title;
  }

  /**
   * The subclass stores the value, marks the binding dirty and schedules a rebind; null is
   * accepted and leaves both views without text.
   */
  public abstract void setItemViewModel(@Nullable HeaderViewModel itemViewModel);

  @Nullable
  public HeaderViewModel getItemViewModel() {
    return mItemViewModel;
  }

  @NonNull
  public static ItemHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Follows the LayoutInflater rule: with attachToRoot false, root only supplies layout
    // parameters and the caller adds the returned root view itself.
    return ViewDataBinding.<ItemHeaderBinding>inflateInternal(inflater, R.layout.item_header, root, attachToRoot, component);
  }

  @NonNull
  public static ItemHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates without a parent, so nothing is attached and the caller must add the root view to a
    // container.
    return ViewDataBinding.<ItemHeaderBinding>inflateInternal(inflater, R.layout.item_header, null, false, component);
  }

  public static ItemHeaderBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemHeaderBinding bind(@NonNull View view, @Nullable Object component) {
    return (ItemHeaderBinding)bind(component, view, R.layout.item_header);
  }
}
