/*
 * Abstract data binding for item_extensive_option_switch. It covers a ConstraintLayout frame
 * holding an icon, title, subtitle, description, a show-more text and a SwitchCompat, plus a
 * bindable ExtensiveOptionSwitchViewModel. ItemExtensiveOptionSwitchBindingImpl supplies
 * setItemViewModel, copies the model into the views and routes frame taps back to the model. This
 * class only holds the references. The inflate and bind overloads default the binding component
 * through DataBindingUtil and end in ViewDataBinding with layout id item_extensive_option_switch.
 */
package de.torralix.fleetbutler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.viewmodels.genericitemviewmodels.ExtensiveOptionSwitchViewModel;

/**
 * Data binding of item_extensive_option_switch: an option with icon, texts, switch and a show-more hint.
 */
public abstract class ItemExtensiveOptionSwitchBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout frame;

  @NonNull
  public final TextView rowDescription;

  /**
   * Unlike the other row views, nothing from the model is written to this text by the
   * implementation; it is only located by id.
   */
  @NonNull
  public final TextView rowDescriptionShowMore;

  @NonNull
  public final ImageView rowIcon;

  @NonNull
  public final TextView rowSubtitle;

  /**
   * Both its checked state and its enabled state are driven from the view model.
   */
  @NonNull
  public final SwitchCompat rowSwitch;

  @NonNull
  public final TextView rowTitle;

  /**
   * Null until setItemViewModel is called; the implementation reads it again when the frame is
   * tapped.
   */
  @Bindable
  protected ExtensiveOptionSwitchViewModel mItemViewModel;

  protected ItemExtensiveOptionSwitchBinding(Object _bindingComponent, View _root, int _localFieldCount, ConstraintLayout frame, TextView rowDescription, TextView rowDescriptionShowMore, ImageView rowIcon, TextView rowSubtitle, SwitchCompat rowSwitch, TextView rowTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.frame = frame;
    this.rowDescription = rowDescription;
    this.rowDescriptionShowMore = rowDescriptionShowMore;
    this.rowIcon = rowIcon;
    this.rowSubtitle = rowSubtitle;
    this.rowSwitch = rowSwitch;
    this.rowTitle = rowTitle;
  }

  /**
   * The implementation stores the model, marks it dirty and requests a rebind; null clears the
   * row's texts and hides its optional views.
   */
  public abstract void setItemViewModel(@Nullable ExtensiveOptionSwitchViewModel itemViewModel);

  @Nullable
  public ExtensiveOptionSwitchViewModel getItemViewModel() {
    return mItemViewModel;
  }

  @NonNull
  public static ItemExtensiveOptionSwitchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemExtensiveOptionSwitchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the layout and returns the binding created for it; attachToRoot is
    // forwarded unchanged.
    return ViewDataBinding.<ItemExtensiveOptionSwitchBinding>inflateInternal(inflater, R.layout.item_extensive_option_switch, root, attachToRoot, component);
  }

  @NonNull
  public static ItemExtensiveOptionSwitchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemExtensiveOptionSwitchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Always inflates without a parent and without attaching.
    return ViewDataBinding.<ItemExtensiveOptionSwitchBinding>inflateInternal(inflater, R.layout.item_extensive_option_switch, null, false, component);
  }

  public static ItemExtensiveOptionSwitchBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemExtensiveOptionSwitchBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast relies on the view being an item_extensive_option_switch root, since
    // ViewDataBinding.bind picks the binding by that layout id.
    return (ItemExtensiveOptionSwitchBinding)bind(component, view, R.layout.item_extensive_option_switch);
  }
}
