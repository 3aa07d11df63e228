/*
 * Holds the two message views of item_message and the view model they show, and offers static
 * factories that inflate that layout or bind an already inflated view. All factories end in
 * ViewDataBinding with R.layout.item_message, and those without a component pass DataBindingUtil's
 * default. After setItemViewModel is called, the concrete subclass copies the view model's two
 * messages into these views on the next rebind.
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
import de.torralix.fleetbutler.viewmodels.bookingitemviewmodels.MessageViewModel;

/**
 * Data binding of item_message: a status message and an optional second line.
 */
public abstract class ItemMessageBinding extends ViewDataBinding {
  /**
   * Never hidden by the binding; it shows no text when the view model or its primary message is
   * null.
   */
  @NonNull
  public final TextView primaryMessage;

  /**
   * Hidden whenever its message is null, so a single-line message takes no extra space.
   */
  @NonNull
  public final TextView secondaryMessage;

  @Bindable
  protected MessageViewModel mItemViewModel;

  protected ItemMessageBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView primaryMessage, TextView secondaryMessage) {
    super(_bindingComponent, _root, _localFieldCount);
    this.primaryMessage = primaryMessage;
    this.secondaryMessage = secondaryMessage;
  }

  /**
   * The subclass stores the value, marks the binding dirty and schedules a rebind; null empties
   * the primary line and hides the secondary one.
   */
  public abstract void setItemViewModel(@Nullable MessageViewModel itemViewModel);

  @Nullable
  public MessageViewModel getItemViewModel() {
    return mItemViewModel;
  }

  @NonNull
  public static ItemMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Same rule as LayoutInflater: with attachToRoot false, root only supplies layout parameters
    // and the caller adds the returned root itself.
    return ViewDataBinding.<ItemMessageBinding>inflateInternal(inflater, R.layout.item_message, root, attachToRoot, component);
  }

  @NonNull
  public static ItemMessageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is given, so nothing is attached and the caller must add the root view to a
    // container.
    return ViewDataBinding.<ItemMessageBinding>inflateInternal(inflater, R.layout.item_message, null, false, component);
  }

  public static ItemMessageBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemMessageBinding bind(@NonNull View view, @Nullable Object component) {
    return (ItemMessageBinding)bind(component, view, R.layout.item_message);
  }
}
