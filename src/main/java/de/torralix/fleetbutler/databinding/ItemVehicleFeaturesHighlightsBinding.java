/*
 * Gives typed access to the item_vehicle_features_highlights views and holds the
 * VehicleFeaturesHighlightsViewModel they show. The views are a title, an arrow icon and three
 * feature slots, each made of a LinearLayout with an image and a title. The static inflate and
 * bind overloads all delegate to ViewDataBinding with R.layout.item_vehicle_features_highlights,
 * falling back to DataBindingUtil.getDefaultComponent() when no component is passed. The model is
 * supplied through setItemViewModel after the binding exists.
 */
package de.torralix.fleetbutler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.viewmodels.bookingitemviewmodels.VehicleFeaturesHighlightsViewModel;

/**
 * Data binding of item_vehicle_features_highlights: up to three highlighted vehicle features.
 */
public abstract class ItemVehicleFeaturesHighlightsBinding extends ViewDataBinding {
  @NonNull
  public final ImageView arrowIcon;

  /**
   * Container of the first feature slot; featureOneImage and featureOneTitle are its icon and
   * label, and the slots for two and three follow the same pattern.
   */
  @NonNull
  public final LinearLayout featureOne;

  @NonNull
  public final ImageView featureOneImage;

  @NonNull
  public final TextView featureOneTitle;

  @NonNull
  public final LinearLayout featureThree;

  @NonNull
  public final ImageView featureThreeImage;

  @NonNull
  public final TextView featureThreeTitle;

  @NonNull
  public final LinearLayout featureTwo;

  @NonNull
  public final ImageView featureTwoImage;

  @NonNull
  public final TextView featureTwoTitle;

  @NonNull
  public final ConstraintLayout featuresHighlight;

  @NonNull
  public final ConstraintLayout frameLayout;

  @NonNull
  public final TextView title;

  /**
   * Model for this item, returned by getItemViewModel and nullable.
   */
  @Bindable
  protected VehicleFeaturesHighlightsViewModel mItemViewModel;

  /**
   * Receives every view reference in alphabetical field order, so featureThree comes before
   * featureTwo, and forwards _localFieldCount to ViewDataBinding. Swapping two arguments of the
   * same type, such as two slot images, would still compile but would wire the wrong views.
   */
  protected ItemVehicleFeaturesHighlightsBinding(Object _bindingComponent, View _root, int _localFieldCount, ImageView arrowIcon, LinearLayout featureOne, ImageView featureOneImage, TextView featureOneTitle, LinearLayout featureThree, ImageView featureThreeImage, TextView featureThreeTitle, LinearLayout featureTwo, ImageView featureTwoImage, TextView featureTwoTitle, ConstraintLayout featuresHighlight, ConstraintLayout frameLayout, TextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.arrowIcon = arrowIcon;
    this.featureOne = featureOne;
    this.featureOneImage = featureOneImage;
    this.featureOneTitle = featureOneTitle;
    this.featureThree = featureThree;
    this.featureThreeImage = featureThreeImage;
    this.featureThreeTitle = featureThreeTitle;
    this.featureTwo = featureTwo;
    this.featureTwoImage = featureTwoImage;
    this.featureTwoTitle = featureTwoTitle;
    this.featuresHighlight = featuresHighlight;
    this.frameLayout = frameLayout;
    this.title = title;
  }

  public abstract void setItemViewModel(@Nullable VehicleFeaturesHighlightsViewModel itemViewModel);

  @Nullable
  public VehicleFeaturesHighlightsViewModel getItemViewModel() {
    return mItemViewModel;
  }

  @NonNull
  public static ItemVehicleFeaturesHighlightsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemVehicleFeaturesHighlightsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is false, root is used only for layout parameters, so the item stays out
    // of the parent until the caller adds it.
    return ViewDataBinding.<ItemVehicleFeaturesHighlightsBinding>inflateInternal(inflater, R.layout.item_vehicle_features_highlights, root, attachToRoot, component);
  }

  @NonNull
  public static ItemVehicleFeaturesHighlightsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemVehicleFeaturesHighlightsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent and a false attach flag produce a detached item with no layout parameters from
    // a parent.
    return ViewDataBinding.<ItemVehicleFeaturesHighlightsBinding>inflateInternal(inflater, R.layout.item_vehicle_features_highlights, null, false, component);
  }

  public static ItemVehicleFeaturesHighlightsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemVehicleFeaturesHighlightsBinding bind(@NonNull View view, @Nullable Object component) {
    // Wraps a view of this layout that was inflated elsewhere and casts the result to this binding
    // type.
    return (ItemVehicleFeaturesHighlightsBinding)bind(component, view, R.layout.item_vehicle_features_highlights);
  }
}
