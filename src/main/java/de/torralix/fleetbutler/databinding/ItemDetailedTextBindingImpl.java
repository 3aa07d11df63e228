/*
 * Binds a DetailedTextViewModel's title and details text to two TextViews inside a
 * ConstraintLayout; it attaches no listeners. Setting the model or calling invalidateAll sets bits
 * in mDirtyFlags and requests a rebind. executeBindings takes and clears those bits under the lock
 * and writes both texts.
 */
package de.torralix.fleetbutler.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ItemDetailedTextBindingImpl extends ItemDetailedTextBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Every view carries a binding expression and is found through its tag, so no id lookup
        // table is needed.
        sViewsWithIds = null;
    }

    public ItemDetailedTextBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Three slots: 0 is the root layout, 1 the title and 2 the details text.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private ItemDetailedTextBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[2]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (android.widget.TextView) bindings[1]
            );
        this.detailsText.setTag(null);
        this.frameLayout.setTag(null);
        this.title.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Flag 1 alone is enough, because the text update tests 0x3.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Id 1 is itemViewModel; any other id returns false, which tells the caller the value was
        // not applied.
        if (1 == variableId) {
            setItemViewModel((de.torralix.fleetbutler.viewmodels.genericitemviewmodels.DetailedTextViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setItemViewModel(@Nullable de.torralix.fleetbutler.viewmodels.genericitemviewmodels.DetailedTextViewModel ItemViewModel) {
        this.mItemViewModel = ItemViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copies and clears the flags under the lock, so a flag set during this pass is kept for
        // the next one.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        de.torralix.fleetbutler.viewmodels.genericitemviewmodels.DetailedTextViewModel itemViewModel = mItemViewModel;
        java.lang.String itemViewModelTitle = null;
        java.lang.String itemViewModelDetailsText = null;

        if ((dirtyFlags & 0x3L) != 0) {




                // A null model leaves both strings null for the text update below.
                if (itemViewModel != null) {
                    // read itemViewModel.title
                    itemViewModelTitle = itemViewModel.getTitle();
                    // read itemViewModel.detailsText
                    itemViewModelDetailsText = itemViewModel.getDetailsText();
                }
        }

        if ((dirtyFlags & 0x3L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.detailsText, itemViewModelDetailsText);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.title, itemViewModelTitle);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): itemViewModel
        flag 1 (0x2L): null
    flag mapping end*/
}
