/*
 * Exposes the single Button of item_simple_button and holds the SimpleButtonViewModel that labels
 * it. The static inflate and bind methods resolve to ViewDataBinding helpers keyed by
 * R.layout.item_simple_button, which return the concrete subclass. That subclass implements
 * setItemViewModel and later writes the model's title into button.
 */
package de.torralix.fleetbutler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.viewmodels.genericitemviewmodels.SimpleButtonViewModel;

/**
 * Data binding of item_simple_button: one full-width button.
 */
public abstract class ItemSimpleButtonBinding extends ViewDataBinding {
  @NonNull
  public final Button button;

  /**
   * Stays null until the subclass's setItemViewModel runs. getItemViewModel returns it unchanged.
   */
  @Bindable
  protected SimpleButtonViewModel mItemViewModel;

  /**
   * The subclass passes in the button it cast from its mapped views. _localFieldCount goes
   * straight to ViewDataBinding.
   */
  protected ItemSimpleButtonBinding(Object _bindingComponent, View _root, int _localFieldCount, Button button) {
    super(_bindingComponent, _root, _localFieldCount);
    this.button = button;
  }

  public abstract void setItemViewModel(@Nullable SimpleButtonViewModel itemViewModel);

  @Nullable
  public SimpleButtonViewModel getItemViewModel() {
    return mItemViewModel;
  }

  /**
   * Delegates with DataBindingUtil's default component. attachToRoot decides whether the new view
   * is added to root right away.
   */
  @NonNull
  public static ItemSimpleButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemSimpleButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ItemSimpleButtonBinding>inflateInternal(inflater, R.layout.item_simple_button, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent: root is null and attachToRoot is false.
   */
  @NonNull
  public static ItemSimpleButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemSimpleButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ItemSimpleButtonBinding>inflateInternal(inflater, R.layout.item_simple_button, null, false, component);
  }

  /**
   * Reuses a view already inflated from item_simple_button instead of inflating a new one. The
   * cast assumes the layouts match.
   */
  public static ItemSimpleButtonBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemSimpleButtonBinding bind(@NonNull View view, @Nullable Object component) {
    return (ItemSimpleButtonBinding)bind(component, view, R.layout.item_simple_button);
  }
}
