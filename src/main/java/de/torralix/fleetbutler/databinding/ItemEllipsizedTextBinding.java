/*
 * Declares the binding type for the item_ellipsized_text layout. It holds the frame, the more
 * button and the text view, keeps the bindable EllipsizedTextViewModel, and offers static inflate
 * and bind factories. Each factory passes the layout id to the data binding library and casts the
 * result to this type. The overloads without a component use DataBindingUtil's default component.
 * Subclasses implement setItemViewModel, which is the way the model reaches the views.
 */
package de.torralix.fleetbutler.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;

public abstract class ItemEllipsizedTextBinding extends androidx.databinding.ViewDataBinding {

    @NonNull
    public final android.widget.LinearLayout ellipsizedTextFrame;
    @NonNull
    public final android.widget.TextView moreButton;
    @NonNull
    public final android.widget.TextView text;

    @Bindable
    protected de.torralix.fleetbutler.viewmodels.genericitemviewmodels.EllipsizedTextViewModel mItemViewModel;

    /**
     * _localFieldCount tells the base class how many observable fields this binding may track.
     */
    protected ItemEllipsizedTextBinding(@Nullable Object _bindingComponent, @NonNull View _root, int _localFieldCount
        , android.widget.LinearLayout ellipsizedTextFrame
        , android.widget.TextView moreButton
        , android.widget.TextView text
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.ellipsizedTextFrame = ellipsizedTextFrame;
        this.moreButton = moreButton;
        this.text = text;
    }
    public abstract void setItemViewModel(@Nullable de.torralix.fleetbutler.viewmodels.genericitemviewmodels.EllipsizedTextViewModel itemViewModel);
    @Nullable
    public de.torralix.fleetbutler.viewmodels.genericitemviewmodels.EllipsizedTextViewModel getItemViewModel() {
        return mItemViewModel;
    }

    @NonNull
    public static ItemEllipsizedTextBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        // Inflates with the default component. root and attachToRoot behave as they do for
        // LayoutInflater.
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static ItemEllipsizedTextBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        return (ItemEllipsizedTextBinding)androidx.databinding.ViewDataBinding.inflateInternal(inflater, de.torralix.fleetbutler.R.layout.item_ellipsized_text, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ItemEllipsizedTextBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static ItemEllipsizedTextBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable Object bindingComponent) {
        // Uses a null parent and false, so the inflated view is not attached to anything.
        return (ItemEllipsizedTextBinding)androidx.databinding.ViewDataBinding.inflateInternal(inflater, de.torralix.fleetbutler.R.layout.item_ellipsized_text, null, false, bindingComponent);
    }
    @NonNull
    public static ItemEllipsizedTextBinding bind(@NonNull android.view.View view) {
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static ItemEllipsizedTextBinding bind(@NonNull android.view.View view, @Nullable Object bindingComponent) {
        // view has to be the root of an item_ellipsized_text layout for the cast to this type to
        // hold.
        return (ItemEllipsizedTextBinding)bind(bindingComponent, view, de.torralix.fleetbutler.R.layout.item_ellipsized_text);
    }
}
