/*
 * Exposes the single TextView of item_simple_text and holds the SimpleTextViewModel whose title it
 * shows. Every inflate and bind overload ends in a ViewDataBinding helper keyed by
 * R.layout.item_simple_text, which returns the concrete subclass. That subclass implements
 * setItemViewModel and later writes the title into the view.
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
import de.torralix.fleetbutler.viewmodels.genericitemviewmodels.SimpleTextViewModel;

/**
 * Data binding of item_simple_text: one line of text.
 */
public abstract class ItemSimpleTextBinding extends ViewDataBinding {
  @NonNull
  public final TextView title;

  /**
   * Set only by the subclass's setItemViewModel and null before that. getItemViewModel returns it
   * as stored.
   */
  @Bindable
  protected SimpleTextViewModel mItemViewModel;

  /**
   * Takes the TextView already cast by the subclass from its mapped views. _localFieldCount passes
   * straight through.
   */
  protected ItemSimpleTextBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.title = title;
  }

  public abstract void setItemViewModel(@Nullable SimpleTextViewModel itemViewModel);

  @Nullable
  public SimpleTextViewModel getItemViewModel() {
    return mItemViewModel;
  }

  /**
   * Uses the default binding component. With attachToRoot false the caller adds the returned view
   * itself.
   */
  @NonNull
  public static ItemSimpleTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemSimpleTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ItemSimpleTextBinding>inflateInternal(inflater, R.layout.item_simple_text, root, attachToRoot, component);
  }

  /**
   * No parent is given, so the returned root view has no layout parameters from a container.
   */
  @NonNull
  public static ItemSimpleTextBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemSimpleTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ItemSimpleTextBinding>inflateInternal(inflater, R.layout.item_simple_text, null, false, component);
  }

  /**
   * Binds an existing item_simple_text view instead of inflating a new one. The cast assumes that
   * layout.
   */
  public static ItemSimpleTextBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemSimpleTextBinding bind(@NonNull View view, @Nullable Object component) {
    return (ItemSimpleTextBinding)bind(component, view, R.layout.item_simple_text);
  }
}
