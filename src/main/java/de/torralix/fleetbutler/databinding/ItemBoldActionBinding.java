/*
 * Unlike the plain view bindings, this one extends the data-binding ViewDataBinding and is
 * abstract: it declares the view fields and a BoldActionRowViewModel slot, while a concrete
 * subclass must supply setItemViewModel. Every inflate and bind overload funnels into
 * ViewDataBinding's static helpers with the item_bold_action layout id, using DataBindingUtil's
 * default component when none is given.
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
import androidx.cardview.widget.CardView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.viewmodels.genericitemviewmodels.BoldActionRowViewModel;

public abstract class ItemBoldActionBinding extends ViewDataBinding {
  @NonNull
  public final ImageView actionImage;

  @NonNull
  public final TextView actionNoIcon;

  @NonNull
  public final TextView actionSubtitle;

  @NonNull
  public final TextView actionTitle;

  @NonNull
  public final LinearLayout frame;

  @NonNull
  public final CardView imageFrame;

  @NonNull
  public final LinearLayout textFrame;

  /**
   * Read by getItemViewModel; this class never assigns it, so it stays null unless a subclass
   * stores a model.
   */
  @Bindable
  protected BoldActionRowViewModel mItemViewModel;

  protected ItemBoldActionBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView actionImage, TextView actionNoIcon, TextView actionSubtitle, TextView actionTitle,
      LinearLayout frame, CardView imageFrame, LinearLayout textFrame) {
    // _localFieldCount goes to ViewDataBinding, which sizes its tracking of observed fields from
    // it.
    super(_bindingComponent, _root, _localFieldCount);
    this.actionImage = actionImage;
    this.actionNoIcon = actionNoIcon;
    this.actionSubtitle = actionSubtitle;
    this.actionTitle = actionTitle;
    this.frame = frame;
    this.imageFrame = imageFrame;
    this.textFrame = textFrame;
  }

  /**
   * Abstract, so the concrete class decides how a new model is stored and applied; null is an
   * allowed argument.
   */
  public abstract void setItemViewModel(@Nullable BoldActionRowViewModel itemViewModel);

  @Nullable
  public BoldActionRowViewModel getItemViewModel() {
    return mItemViewModel;
  }

  @NonNull
  public static ItemBoldActionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates with DataBindingUtil.getDefaultComponent(), which is null unless the app has
    // registered a default binding component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemBoldActionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ItemBoldActionBinding>inflateInternal(inflater, R.layout.item_bold_action, root, attachToRoot, component);
  }

  @NonNull
  public static ItemBoldActionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemBoldActionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with a null root and attachToRoot false, so the caller must add the returned view
    // itself.
    return ViewDataBinding.<ItemBoldActionBinding>inflateInternal(inflater, R.layout.item_bold_action, null, false, component);
  }

  public static ItemBoldActionBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemBoldActionBinding bind(@NonNull View view, @Nullable Object component) {
    // ViewDataBinding.bind resolves the binding for the view against the item_bold_action layout
    // id, and the result is cast to this type.
    return (ItemBoldActionBinding)bind(component, view, R.layout.item_bold_action);
  }
}
