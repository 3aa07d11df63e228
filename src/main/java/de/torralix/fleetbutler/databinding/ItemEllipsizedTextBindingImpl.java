/*
 * Binds an EllipsizedTextViewModel's text to a TextView and makes the whole frame clickable,
 * passing taps to the model's onItemClick. Setting the model or calling invalidateAll sets bits in
 * mDirtyFlags and requests a rebind. executeBindings takes and clears those bits under the lock,
 * attaches the listener on a full invalidation and writes the text.
 */
package de.torralix.fleetbutler.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.torralix.fleetbutler.R;

public class ItemEllipsizedTextBindingImpl extends ItemEllipsizedTextBinding implements de.torralix.fleetbutler.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // more_button has no binding expression, so it is found by id and stored at index 2; that
        // is why the constructor does not clear its tag.
        sViewsWithIds.put(R.id.more_button, 2);
    }
    /**
     * Uses source id 1 and looks up the model only when a click arrives.
     */
    private final android.view.View.OnClickListener mCallback7;

    public ItemEllipsizedTextBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Three slots: 0 is the frame, 1 the text and 2 the more button.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private ItemEllipsizedTextBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[0]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[1]
            );
        this.ellipsizedTextFrame.setTag(null);
        this.text.setTag(null);
        setRootTag(root);
        // listeners
        mCallback7 = new de.torralix.fleetbutler.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Flag 1 alone triggers both the listener update, which tests 0x2, and the text
                // update, which tests 0x3.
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
        // Id 1 is itemViewModel; any other id returns false.
        if (1 == variableId) {
            setItemViewModel((de.torralix.fleetbutler.viewmodels.genericitemviewmodels.EllipsizedTextViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setItemViewModel(@Nullable de.torralix.fleetbutler.viewmodels.genericitemviewmodels.EllipsizedTextViewModel ItemViewModel) {
        this.mItemViewModel = ItemViewModel;
        synchronized(this) {
            // Only flag 0 is added, so the text refreshes while the listener stays attached.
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
        // Copies and clears the flags under the lock, so flags set during this pass wait for the
        // next one.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        de.torralix.fleetbutler.viewmodels.genericitemviewmodels.EllipsizedTextViewModel itemViewModel = mItemViewModel;
        java.lang.String itemViewModelText = null;

        if ((dirtyFlags & 0x3L) != 0) {




                if (itemViewModel != null) {
                    // read itemViewModel.text
                    itemViewModelText = itemViewModel.getText();
                }
        }
        // Attached only after invalidateAll. The listener reads the model itself, so a new model
        // does not require attaching it again.
        if ((dirtyFlags & 0x2L) != 0) {

            this.ellipsizedTextFrame.setOnClickListener(mCallback7);
        }
        if ((dirtyFlags & 0x3L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.text, itemViewModelText);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // With no model set the tap is dropped; otherwise onItemClick runs on the model that is
        // set at tap time.
        de.torralix.fleetbutler.viewmodels.genericitemviewmodels.EllipsizedTextViewModel itemViewModel = mItemViewModel;
        // itemViewModel != null
        boolean itemViewModelJavaLangObjectNull = false;

        itemViewModelJavaLangObjectNull = (itemViewModel) != (null);
        if (itemViewModelJavaLangObjectNull) {

            itemViewModel.onItemClick();
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): itemViewModel
        flag 1 (0x2L): null
    flag mapping end*/
}
