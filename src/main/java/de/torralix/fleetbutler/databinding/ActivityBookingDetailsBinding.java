/*
 * Typed handle to the booking details layout: one final field per view with an id, a bindable
 * BookingViewModel, and static factories that inflate or bind the layout. The factories end in
 * inflateInternal or the library bind, which create the concrete implementation that fills these
 * fields through the constructor. That implementation observes the view model's two LiveData lists
 * and feeds them into the item list.
 */
package de.torralix.fleetbutler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.maps.MapView;
import com.google.android.material.appbar.AppBarLayout;
import com.ncorti.slidetoact.SlideToActView;

import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.viewmodels.BookingViewModel;

/**
 * Data binding of activity_booking_details: the booking screen, its map, item list and bottom actions.
 */
public abstract class ActivityBookingDetailsBinding extends ViewDataBinding {
  /**
   * Filled once by the constructor and final, so a binding always points at the views of the one
   * layout it was built from.
   */
  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final Button bookingActionButton;

  /**
   * The only view that data is bound to: both the booking item list and the car state list are
   * pushed into it.
   */
  @NonNull
  public final RecyclerView bookingItems;

  @NonNull
  public final Button bookingSecondaryAction;

  @NonNull
  public final ConstraintLayout bottomActionLayout;

  @NonNull
  public final FrameLayout connectionOverlayFrame;

  @NonNull
  public final View dummyTapView;

  @NonNull
  public final Button enterPinButton;

  @NonNull
  public final View grayedOutMapOverlay;

  @NonNull
  public final Button intermediateAction;

  @NonNull
  public final LinearLayout intermediateActionsLayout;

  @NonNull
  public final MapView map;

  @NonNull
  public final SwipeRefreshLayout refreshLayout;

  @NonNull
  public final ConstraintLayout startBookingAction;

  @NonNull
  public final ProgressBar startBookingProgress;

  @NonNull
  public final SlideToActView startBookingSlider;

  @NonNull
  public final View statusBarOverlay;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Holds whatever was last passed to setViewModel; the annotation lets its getter take part in
   * property-change notification.
   */
  @Bindable
  protected BookingViewModel mViewModel;

  /**
   * _localFieldCount is the number of observable fields the subclass watches; the implementation
   * passes 2, one per LiveData list.
   */
  protected ActivityBookingDetailsBinding(Object _bindingComponent, View _root, int _localFieldCount, AppBarLayout appBarLayout, Button bookingActionButton, RecyclerView bookingItems, Button bookingSecondaryAction, ConstraintLayout bottomActionLayout, FrameLayout connectionOverlayFrame, View dummyTapView, Button enterPinButton, View grayedOutMapOverlay, Button intermediateAction, LinearLayout intermediateActionsLayout, MapView map, SwipeRefreshLayout refreshLayout, ConstraintLayout startBookingAction, ProgressBar startBookingProgress, SlideToActView startBookingSlider, View statusBarOverlay, Toolbar toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.appBarLayout = appBarLayout;
    this.bookingActionButton = bookingActionButton;
    this.bookingItems = bookingItems;
    this.bookingSecondaryAction = bookingSecondaryAction;
    this.bottomActionLayout = bottomActionLayout;
    this.connectionOverlayFrame = connectionOverlayFrame;
    this.dummyTapView = dummyTapView;
    this.enterPinButton = enterPinButton;
    this.grayedOutMapOverlay = grayedOutMapOverlay;
    this.intermediateAction = intermediateAction;
    this.intermediateActionsLayout = intermediateActionsLayout;
    this.map = map;
    this.refreshLayout = refreshLayout;
    this.startBookingAction = startBookingAction;
    this.startBookingProgress = startBookingProgress;
    this.startBookingSlider = startBookingSlider;
    this.statusBarOverlay = statusBarOverlay;
    this.toolbar = toolbar;
  }

  /**
   * Implemented by the subclass, which also marks both lists for rebinding.
   */
  public abstract void setViewModel(@Nullable BookingViewModel viewModel);

  @Nullable
  public BookingViewModel getViewModel() {
    // Null until setViewModel is called.
    return mViewModel;
  }

  @NonNull
  public static ActivityBookingDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default binding component; the layout is added to root only when attachToRoot is
    // true.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityBookingDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The explicit component is passed on to inflation, and null is accepted.
    return ViewDataBinding.<ActivityBookingDetailsBinding>inflateInternal(inflater, R.layout.activity_booking_details, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityBookingDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityBookingDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and unattached; the caller adds the returned root to a hierarchy
    // itself.
    return ViewDataBinding.<ActivityBookingDetailsBinding>inflateInternal(inflater, R.layout.activity_booking_details, null, false, component);
  }

  public static ActivityBookingDetailsBinding bind(@NonNull View view) {
    // For a view already inflated from activity_booking_details, using the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityBookingDetailsBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view came from this layout; the layout id tells the library which
    // binding to create.
    return (ActivityBookingDetailsBinding)bind(component, view, R.layout.activity_booking_details);
  }
}
