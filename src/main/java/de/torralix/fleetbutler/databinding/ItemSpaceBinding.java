/*
 * Exposes the single View of item_space and holds a SpaceViewModel for it. The inflate and bind
 * overloads all reach ViewDataBinding helpers keyed by R.layout.item_space, which return the
 * concrete subclass implementing setItemViewModel. Callers inflate or bind first, then assign the
 * model.
 */
package de.torralix.fleetbutler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.viewmodels.genericitemviewmodels.SpaceViewModel;

/**
 * Data binding of item_space: an empty gap between sections.
 */
public abstract class ItemSpaceBinding extends ViewDataBinding {
  @NonNull
  public final View space;

  /**
   * Null until the subclass's setItemViewModel stores a model; getItemViewModel returns it
   * unchanged.
   */
  @Bindable
  protected SpaceViewModel mItemViewModel;

  /**
   * Receives the one view mapped by the subclass, which is also the layout's root.
   * _localFieldCount goes to ViewDataBinding unchanged.
   */
  protected ItemSpaceBinding(Object _bindingComponent, View _root, int _localFieldCount, View space) {
    super(_bindingComponent, _root, _localFieldCount);
    this.space = space;
  }

  public abstract void setItemViewModel(@Nullable SpaceViewModel itemViewModel);

  @Nullable
  public SpaceViewModel getItemViewModel() {
    return mItemViewModel;
  }

  /**
   * Inflates with the default component. attachToRoot controls whether root receives the view
   * immediately.
   */
  @NonNull
  public static ItemSpaceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemSpaceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ItemSpaceBinding>inflateInternal(inflater, R.layout.item_space, root, attachToRoot, component);
  }

  /**
   * Inflates without a parent or attachment.
   */
  @NonNull
  public static ItemSpaceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemSpaceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ItemSpaceBinding>inflateInternal(inflater, R.layout.item_space, null, false, component);
  }

  /**
   * Wraps an already inflated item_space view. The cast relies on the view having come from that
   * layout.
   */
  public static ItemSpaceBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemSpaceBinding bind(@NonNull View view, @Nullable Object component) {
    return (ItemSpaceBinding)bind(component, view, R.layout.item_space);
  }
}
