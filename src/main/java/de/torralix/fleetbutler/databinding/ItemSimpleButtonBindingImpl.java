/*
 * Writes a SimpleButtonViewModel's title into the button of item_simple_button and routes the
 * button's clicks to that model. setItemViewModel marks bit 0x1 and invalidateAll marks bit 0x2,
 * and each requests a rebind. executeBindings consumes both bits under the lock. It sets the text
 * whenever either bit is present, and attaches mCallback1 only on 0x2. The root FrameLayout is
 * kept in a private field because the abstract base exposes only the button.
 */
package de.torralix.fleetbutler.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.torralix.fleetbutler.R;

/**
 * Binding implementation for item_simple_button: one full-width button.
 */
public class ItemSimpleButtonBindingImpl extends ItemSimpleButtonBinding implements de.torralix.fleetbutler.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final android.widget.FrameLayout mboundView0;
    // variables
    @Nullable
    private final android.view.View.OnClickListener mCallback1;

    public ItemSimpleButtonBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Uses two slots: bindings[0] is the root FrameLayout and bindings[1] is the button.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private ItemSimpleButtonBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[1]
            );
        this.button.setTag(null);
        // This root view is kept only so its tag can be cleared; it gets no values and no
        // listener.
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // listeners
        mCallback1 = new de.torralix.fleetbutler.generated.callback.OnClickListener(this, 1);
        // Queues the first full pass. mCallback1 already exists, so that pass can attach it to the
        // button.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Overwrites the initial all-bits value, leaving only 0x2. That bit alone reaches
                // both the text branch and the listener branch.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Returns true until executeBindings clears the flags.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Id 1 is the only variable; any other id returns false. An argument that is not a
        // SimpleButtonViewModel fails the cast.
        if (1 == variableId) {
            setItemViewModel((de.torralix.fleetbutler.viewmodels.genericitemviewmodels.SimpleButtonViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setItemViewModel(@Nullable de.torralix.fleetbutler.viewmodels.genericitemviewmodels.SimpleButtonViewModel ItemViewModel) {
        this.mItemViewModel = ItemViewModel;
        synchronized(this) {
            // ORing keeps a pending 0x2 from invalidateAll, so the listener still gets attached on
            // the next pass.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No fields are observed, so a field change never requests a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Takes and resets the flags in one locked step. Any change after this starts a new
            // pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        de.torralix.fleetbutler.viewmodels.genericitemviewmodels.SimpleButtonViewModel itemViewModel = mItemViewModel;
        java.lang.String itemViewModelTitle = null;

        // For example, after setItemViewModel(null) the flags are 0x1. The mask matches, getTitle
        // is skipped, and the button text is set to null.
        if ((dirtyFlags & 0x3L) != 0) {
                if (itemViewModel != null) {
                    // read itemViewModel.title
                    itemViewModelTitle = itemViewModel.getTitle();
                }
        }
        // batch finished
        if ((dirtyFlags & 0x3L) != 0) {
            // Only the text follows the model; the button's visibility is never changed here.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.button, itemViewModelTitle);
        }
        if ((dirtyFlags & 0x2L) != 0) {
            // The listener is attached once per full invalidation. Later model changes are picked
            // up by the click handler itself.
            this.button.setOnClickListener(mCallback1);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // Looks up the current model on every click. With no model set, the tap does nothing.
        de.torralix.fleetbutler.viewmodels.genericitemviewmodels.SimpleButtonViewModel itemViewModel = mItemViewModel;
        if ((itemViewModel) != (null)) {
            itemViewModel.onClick();
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
