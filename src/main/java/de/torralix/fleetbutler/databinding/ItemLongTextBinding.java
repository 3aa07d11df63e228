/*
 * Holds the frame, text and more-button views of item_long_text together with the view model they
 * show, and provides static factories that inflate the layout or bind an existing view. Each
 * factory delegates to ViewDataBinding with R.layout.item_long_text; the overloads without a
 * component use DataBindingUtil's default. Once setItemViewModel is called, the concrete subclass
 * fills the views and routes taps on the frame to the view model.
 */
package de.torralix.fleetbutler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.viewmodels.genericitemviewmodels.LongTextViewModel;

/**
 * Data binding of item_long_text: a text with its icon and a more button.
 */
public abstract class ItemLongTextBinding extends ViewDataBinding {
  /**
   * The root layout of item_long_text; the subclass installs the click listener here, so taps on
   * the frame reach the view model.
   */
  @NonNull
  public final LinearLayout frame;

  /**
   * Shown or hidden by the view model's showMore value, and hidden when that value is null.
   */
  @NonNull
  public final TextView moreButton;

  /**
   * Carries both the text and, as its start drawable, the icon.
   */
  @NonNull
  public final TextView text;

  @Bindable
  protected LongTextViewModel mItemViewModel;

  protected ItemLongTextBinding(Object _bindingComponent, View _root, int _localFieldCount, LinearLayout frame, TextView moreButton, TextView text) {
    super(_bindingComponent, _root, _localFieldCount);
    this.frame = frame;
    this.moreButton = moreButton;
    this.text = text;
  }

  /**
   * The subclass stores the value, marks the binding dirty and schedules a rebind; null clears
   * text and icon and hides the more button.
   */
  public abstract void setItemViewModel(@Nullable LongTextViewModel itemViewModel);

  @Nullable
  public LongTextViewModel getItemViewModel() {
    return mItemViewModel;
  }

  @NonNull
  public static ItemLongTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemLongTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Same rule as LayoutInflater: with attachToRoot false, root only supplies layout parameters
    // and the caller adds the returned root to the parent.
    return ViewDataBinding.<ItemLongTextBinding>inflateInternal(inflater, R.layout.item_long_text, root, attachToRoot, component);
  }

  @NonNull
  public static ItemLongTextBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemLongTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is given, so nothing is attached and the caller must add the root view to a
    // container itself.
    return ViewDataBinding.<ItemLongTextBinding>inflateInternal(inflater, R.layout.item_long_text, null, false, component);
  }

  public static ItemLongTextBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemLongTextBinding bind(@NonNull View view, @Nullable Object component) {
    return (ItemLongTextBinding)bind(component, view, R.layout.item_long_text);
  }
}
