/*
 * Keeps a price line's four text views in step with the view model through a two-bit dirty mask:
 * 0x1 marks a new view model and 0x2 a full refresh. setItemViewModel and invalidateAll set a bit
 * and request a rebind; executeBindings then takes and clears the mask under the object lock,
 * reads title, titleMeta1, titleMeta2 and description once and writes them out. The title is
 * always visible, while each of the other three is shown only when its text is non-null. Changes
 * inside the view model after it is set appear only after another setItemViewModel or
 * invalidateAll.
 */
package de.torralix.fleetbutler.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.torralix.fleetbutler.R;

/**
 * Binding implementation for item_pricing_slot: a price line with its amounts and description.
 */
public class ItemPricingSlotBindingImpl extends ItemPricingSlotBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public ItemPricingSlotBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Five views are mapped: index 0 is the root ConstraintLayout, 1 the title, 2 titleMeta1,
        // 3 titleMeta2 and 4 the description.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private ItemPricingSlotBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Local field count is 0, and the views follow the parent constructor's order description,
        // title, titleMeta1, titleMeta2, hence indices 4, 1, 2, 3.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[3]
            );
        // The mapping step found these views by their tags; clearing them leaves the tags free,
        // and setRootTag ties this binding to the root view.
        this.description.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.title.setTag(null);
        this.titleMeta1.setTag(null);
        this.titleMeta2.setTag(null);
        setRootTag(root);
        // Starts with a full refresh pending, so the first rebind writes all four views even when
        // no view model is set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs the mask, since a full refresh covers any pending view
                // model change.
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
        // Only variable id 1 is handled; other ids return false so the caller knows nothing was
        // set, and a value of another type fails the cast.
        if (1 == variableId) {
            setItemViewModel((de.torralix.fleetbutler.viewmodels.bookingitemviewmodels.PricingSlotViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setItemViewModel(@Nullable de.torralix.fleetbutler.viewmodels.bookingitemviewmodels.PricingSlotViewModel ItemViewModel) {
        this.mItemViewModel = ItemViewModel;
        synchronized(this) {
            // Example: a fresh binding holds 0x2; setting a view model makes it 0x3, and the next
            // rebind passes the 0x3 test and rewrites all four views.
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
        de.torralix.fleetbutler.viewmodels.bookingitemviewmodels.PricingSlotViewModel itemViewModel = mItemViewModel;
        java.lang.String itemViewModelTitle = null;
        java.lang.String itemViewModelTitleMeta1 = null;
        java.lang.String itemViewModelTitleMeta2 = null;
        java.lang.String itemViewModelDescription = null;

        if ((dirtyFlags & 0x3L) != 0) {
                // With no view model all four texts stay null: the title empties and the other
                // three views are hidden.
                if (itemViewModel != null) {
                    // read itemViewModel.title
                    itemViewModelTitle = itemViewModel.getTitle();
                    // read itemViewModel.titleMeta1
                    itemViewModelTitleMeta1 = itemViewModel.getTitleMeta1();
                    // read itemViewModel.titleMeta2
                    itemViewModelTitleMeta2 = itemViewModel.getTitleMeta2();
                    // read itemViewModel.description
                    itemViewModelDescription = itemViewModel.getDescription();
                }
        }
        // batch finished
        if ((dirtyFlags & 0x3L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.title, itemViewModelTitle);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.titleMeta1, itemViewModelTitleMeta1);
            // GONE rather than INVISIBLE, so a missing value reserves no space; the same null test
            // applies to titleMeta2 and the description below.
            this.titleMeta1.setVisibility((itemViewModelTitleMeta1) != (null) ? View.VISIBLE : View.GONE);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.titleMeta2, itemViewModelTitleMeta2);
            this.titleMeta2.setVisibility((itemViewModelTitleMeta2) != (null) ? View.VISIBLE : View.GONE);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.description, itemViewModelDescription);
            // A null description hides the view, while a non-null one is shown even if the meta
            // texts above it are hidden.
            this.description.setVisibility((itemViewModelDescription) != (null) ? View.VISIBLE : View.GONE);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
