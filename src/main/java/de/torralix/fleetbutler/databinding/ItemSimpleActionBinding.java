/*
 * Exposes the views of the item_simple_action layout as typed fields and holds the
 * SimpleActionViewModel they display. The static inflate and bind methods all end in
 * ViewDataBinding helpers keyed by R.layout.item_simple_action, and those helpers return the
 * concrete subclass. That subclass implements setItemViewModel and copies the model's values into
 * these views. Callers first inflate or bind, then set the view model, and can read it back
 * through getItemViewModel.
 */
package de.torralix.fleetbutler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.viewmodels.genericitemviewmodels.SimpleActionViewModel;

/**
 * Data binding of item_simple_action: an icon, two titles and an action text.
 */
public abstract class ItemSimpleActionBinding extends ViewDataBinding {
  @NonNull
  public final TextView button;

  @NonNull
  public final ConstraintLayout frame;

  @NonNull
  public final ImageView metaImage;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView title2;

  /**
   * Only the subclass's setItemViewModel writes this field. It stays null until that call, so
   * getItemViewModel can return null and the views are bound with empty values.
   */
  @Bindable
  protected SimpleActionViewModel mItemViewModel;

  /**
   * Receives the views already located and cast by the subclass, in this parameter order.
   * _localFieldCount is handed to ViewDataBinding unchanged.
   */
  protected ItemSimpleActionBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView button, ConstraintLayout frame, ImageView metaImage, TextView title, TextView title2) {
    super(_bindingComponent, _root, _localFieldCount);
    this.button = button;
    this.frame = frame;
    this.metaImage = metaImage;
    this.title = title;
    this.title2 = title2;
  }

  public abstract void setItemViewModel(@Nullable SimpleActionViewModel itemViewModel);

  @Nullable
  public SimpleActionViewModel getItemViewModel() {
    return mItemViewModel;
  }

  /**
   * Inflates under root with DataBindingUtil's default component. With attachToRoot false, root
   * only supplies layout parameters and the caller must add the view itself.
   */
  @NonNull
  public static ItemSimpleActionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemSimpleActionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ItemSimpleActionBinding>inflateInternal(inflater, R.layout.item_simple_action, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent: root is null and attachToRoot is false, so the returned view is
   * detached.
   */
  @NonNull
  public static ItemSimpleActionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemSimpleActionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ItemSimpleActionBinding>inflateInternal(inflater, R.layout.item_simple_action, null, false, component);
  }

  /**
   * Wraps a view already inflated from item_simple_action instead of inflating a new one. The cast
   * assumes the view came from that layout.
   */
  public static ItemSimpleActionBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemSimpleActionBinding bind(@NonNull View view, @Nullable Object component) {
    return (ItemSimpleActionBinding)bind(component, view, R.layout.item_simple_action);
  }
}
