/*
 * Binds a long-text row to its view model and forwards taps on the frame to that model's onClick.
 * A two-bit dirty mask drives updates: 0x1 marks a new view model and 0x2 a full refresh;
 * executeBindings takes and clears the mask, copies text, icon and showMore to the views, and
 * attaches the click listener only on a full refresh. The listener is built once and looks up the
 * current view model at click time, so swapping view models needs no new listener. Changes inside
 * a view model after it is set appear only after another setItemViewModel or invalidateAll.
 */
package de.torralix.fleetbutler.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.torralix.fleetbutler.R;

/**
 * Binding implementation for item_long_text: a text with its icon and a more button.
 */
public class ItemLongTextBindingImpl extends ItemLongTextBinding implements de.torralix.fleetbutler.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = null;
    }
    // variables
    @Nullable
    private final android.view.View.OnClickListener mCallback1;

    public ItemLongTextBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Three views are mapped: index 0 is the root LinearLayout, which doubles as frame, 1 the
        // text and 2 the more button.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private ItemLongTextBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passed in the parent constructor's order frame, moreButton, text, hence indices 0, 2, 1,
        // with no local fields observed.
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[0]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[1]
            );
        // The mapping step found these views by their tags; clearing them leaves the tags free,
        // and setRootTag ties this binding to the root view.
        this.frame.setTag(null);
        this.moreButton.setTag(null);
        this.text.setTag(null);
        setRootTag(root);
        // listeners
        mCallback1 = new de.torralix.fleetbutler.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs the mask, since a full refresh already covers a pending
                // view model change.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Stays true from any set or invalidate until executeBindings has cleared the mask.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only variable id 1 is handled; any other id returns false, and a value of another type
        // fails the cast.
        if (1 == variableId) {
            setItemViewModel((de.torralix.fleetbutler.viewmodels.genericitemviewmodels.LongTextViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setItemViewModel(@Nullable de.torralix.fleetbutler.viewmodels.genericitemviewmodels.LongTextViewModel ItemViewModel) {
        this.mItemViewModel = ItemViewModel;
        synchronized(this) {
            // Example: a fresh binding holds 0x2; setting a view model makes 0x3, so the next
            // rebind both updates the views and attaches the listener.
            mDirtyFlags |= 0x1L;
        }
        // Listeners of this binding hear of the new view model before the rebind is scheduled.
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so a field change never causes a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Reading and zeroing under one lock keeps any flag set after this point for the next
            // rebind.
            mDirtyFlags = 0;
        }
        de.torralix.fleetbutler.viewmodels.genericitemviewmodels.LongTextViewModel itemViewModel = mItemViewModel;
        java.lang.String itemViewModelText = null;
        android.graphics.drawable.Drawable itemViewModelIcon = null;
        java.lang.Boolean itemViewModelShowMore = null;

        if ((dirtyFlags & 0x3L) != 0) {
                // Without a view model the text and icon end up cleared and showMore stays null.
                if (itemViewModel != null) {
                    // read itemViewModel.text
                    itemViewModelText = itemViewModel.getText();
                    // read itemViewModel.icon
                    itemViewModelIcon = itemViewModel.getIcon();
                    // read itemViewModel.showMore
                    itemViewModelShowMore = itemViewModel.getShowMore();
                }
        }
        // batch finished
        if ((dirtyFlags & 0x3L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.text, itemViewModelText);
            androidx.databinding.adapters.TextViewBindingAdapter.setDrawableStart(this.text, itemViewModelIcon);
            // safeUnbox turns a null Boolean into false, so a missing flag hides the button
            // instead of throwing on unboxing.
            this.moreButton.setVisibility(androidx.databinding.ViewDataBinding.safeUnbox(itemViewModelShowMore) ? View.VISIBLE : View.GONE);
        }
        // Tests only 0x2, not 0x1: the listener does not depend on which view model is set, so a
        // new view model alone does not reattach it.
        if ((dirtyFlags & 0x2L) != 0) {
            this.frame.setOnClickListener(mCallback1);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        de.torralix.fleetbutler.viewmodels.genericitemviewmodels.LongTextViewModel itemViewModel = mItemViewModel;
        // Taps while no view model is set are ignored.
        if ((itemViewModel) != (null)) {
            itemViewModel.onClick();
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
