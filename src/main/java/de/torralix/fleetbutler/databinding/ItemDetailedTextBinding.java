/*
 * Abstract data binding for item_detailed_text: a ConstraintLayout named frameLayout, a title and
 * a details text, plus a bindable DetailedTextViewModel. The concrete subclass implements
 * setItemViewModel and writes the model into these views. This class stores the view references
 * and offers getItemViewModel. All inflate and bind overloads fall back to DataBindingUtil's
 * default component and finish in ViewDataBinding with layout id item_detailed_text.
 */
package de.torralix.fleetbutler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.viewmodels.genericitemviewmodels.DetailedTextViewModel;

/**
 * Data binding of item_detailed_text: a title above a details text.
 */
public abstract class ItemDetailedTextBinding extends ViewDataBinding {
  @NonNull
  public final TextView detailsText;

  @NonNull
  public final ConstraintLayout frameLayout;

  @NonNull
  public final TextView title;

  /**
   * Null until a model is set through setItemViewModel; getItemViewModel returns it as it is.
   */
  @Bindable
  protected DetailedTextViewModel mItemViewModel;

  /**
   * ViewDataBinding receives the component, root and local field count; this class keeps only the
   * three view references.
   */
  protected ItemDetailedTextBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView detailsText, ConstraintLayout frameLayout, TextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.detailsText = detailsText;
    this.frameLayout = frameLayout;
    this.title = title;
  }

  /**
   * Subclasses store the model here and arrange for the views to be rebound; null is allowed.
   */
  public abstract void setItemViewModel(@Nullable DetailedTextViewModel itemViewModel);

  @Nullable
  public DetailedTextViewModel getItemViewModel() {
    return mItemViewModel;
  }

  @NonNull
  public static ItemDetailedTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemDetailedTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Variant with an explicit component; attachToRoot is forwarded unchanged to inflateInternal.
    return ViewDataBinding.<ItemDetailedTextBinding>inflateInternal(inflater, R.layout.item_detailed_text, root, attachToRoot, component);
  }

  @NonNull
  public static ItemDetailedTextBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemDetailedTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Always inflates without a parent and without attaching.
    return ViewDataBinding.<ItemDetailedTextBinding>inflateInternal(inflater, R.layout.item_detailed_text, null, false, component);
  }

  public static ItemDetailedTextBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemDetailedTextBinding bind(@NonNull View view, @Nullable Object component) {
    // The result is cast to this abstract type; ViewDataBinding.bind chooses the concrete binding
    // by the layout id.
    return (ItemDetailedTextBinding)bind(component, view, R.layout.item_detailed_text);
  }
}
