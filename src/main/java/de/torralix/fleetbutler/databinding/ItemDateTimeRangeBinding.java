/*
 * Abstract data binding for item_date_time_range. It exposes the from and until texts, their
 * titles and frames, the card and the separator, plus a bindable DateTimeRangeViewModel. A
 * subclass implements setItemViewModel and fills the views from the model; this class only stores
 * the references and the model field. Every inflate and bind overload resolves to the variant
 * taking a binding component. When no component is given, DataBindingUtil's default is used, and
 * layout id item_date_time_range is handed to ViewDataBinding.
 */
package de.torralix.fleetbutler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.viewmodels.bookingitemviewmodels.DateTimeRangeViewModel;

/**
 * Data binding of item_date_time_range: start and end of a booking, each frame clickable.
 */
public abstract class ItemDateTimeRangeBinding extends ViewDataBinding {
  @NonNull
  public final TextView from;

  @NonNull
  public final FrameLayout fromFrame;

  @NonNull
  public final TextView fromTitle;

  @NonNull
  public final CardView timeFrame;

  @NonNull
  public final View timeSeparator;

  @NonNull
  public final TextView until;

  @NonNull
  public final FrameLayout untilFrame;

  @NonNull
  public final TextView untilTitle;

  /**
   * Backing field for getItemViewModel. It is written through setItemViewModel and stays null
   * until then.
   */
  @Bindable
  protected DateTimeRangeViewModel mItemViewModel;

  /**
   * The component, root and local field count go to ViewDataBinding. The view arguments arrive
   * already resolved by the subclass.
   */
  protected ItemDateTimeRangeBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView from, FrameLayout fromFrame, TextView fromTitle, CardView timeFrame, View timeSeparator, TextView until, FrameLayout untilFrame, TextView untilTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.from = from;
    this.fromFrame = fromFrame;
    this.fromTitle = fromTitle;
    this.timeFrame = timeFrame;
    this.timeSeparator = timeSeparator;
    this.until = until;
    this.untilFrame = untilFrame;
    this.untilTitle = untilTitle;
  }

  /**
   * Implemented by the subclass, which stores the model and schedules the views to be refreshed
   * from it. Null is accepted.
   */
  public abstract void setItemViewModel(@Nullable DateTimeRangeViewModel itemViewModel);

  @Nullable
  public DateTimeRangeViewModel getItemViewModel() {
    return mItemViewModel;
  }

  @NonNull
  public static ItemDateTimeRangeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses DataBindingUtil's default component, which is null unless the application installs one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemDateTimeRangeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the layout and returns the binding created for it, cast to this
    // abstract type; attachToRoot is forwarded unchanged.
    return ViewDataBinding.<ItemDateTimeRangeBinding>inflateInternal(inflater, R.layout.item_date_time_range, root, attachToRoot, component);
  }

  @NonNull
  public static ItemDateTimeRangeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemDateTimeRangeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Always inflates without a parent and without attaching.
    return ViewDataBinding.<ItemDateTimeRangeBinding>inflateInternal(inflater, R.layout.item_date_time_range, null, false, component);
  }

  public static ItemDateTimeRangeBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemDateTimeRangeBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast relies on the view being an item_date_time_range root, since ViewDataBinding.bind
    // chooses the binding by that layout id.
    return (ItemDateTimeRangeBinding)bind(component, view, R.layout.item_date_time_range);
  }
}
