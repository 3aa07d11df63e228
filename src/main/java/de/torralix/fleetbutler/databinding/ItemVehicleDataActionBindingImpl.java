/*
 * Keeps an item_vehicle_data_action row in step with a VehicleDataActionViewModel and routes taps
 * on its frame to the model's onClick. setItemViewModel sets bit 0x1 and invalidateAll sets bit
 * 0x2, and both request a rebind. executeBindings takes and clears the flags under the lock,
 * rereads all five model values on either bit, and hides each text view whose value is null. The
 * click listener is attached only when bit 0x2 is set.
 */
package de.torralix.fleetbutler.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.torralix.fleetbutler.R;

/**
 * Binding implementation for item_vehicle_data_action: a vehicle data row with description, extra info and an action.
 */
public class ItemVehicleDataActionBindingImpl extends ItemVehicleDataActionBinding implements de.torralix.fleetbutler.generated.callback.OnClickListener.Listener {

    /**
     * There are no includes and no views found by id alone; all six views are located by
     * mapBindings from the layout's binding tags.
     */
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

    public ItemVehicleDataActionBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Uses six slots, one per bound view with the root at index 0.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private ItemVehicleDataActionBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Maps the layout order to the parent's alphabetical parameters: slot 5 is actionButton, 1
        // dataImage, 3 description, 4 extraInfo, 0 frame, 2 title. A wrong index here throws
        // ClassCastException or binds the wrong view.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[5]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[4]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (android.widget.TextView) bindings[2]
            );
        // Removes the mapping tags from all six views.
        this.actionButton.setTag(null);
        this.dataImage.setTag(null);
        this.description.setTag(null);
        this.extraInfo.setTag(null);
        this.frame.setTag(null);
        this.title.setTag(null);
        // Stores this binding on the root so that bind and DataBindingUtil can recover it from the
        // view.
        setRootTag(root);
        // listeners
        mCallback1 = new de.torralix.fleetbutler.generated.callback.OnClickListener(this, 1);
        // Queues the first full pass with mCallback1 already built, so frame gets the listener.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets exactly 0x2, dropping the all-bits starting value and any pending 0x1. The
                // 0x3 mask still rereads the model.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // A nonzero value means executeBindings has not yet applied a change.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only variable id 1 is bound; other ids return false and leave the flags unchanged. A
        // wrong model type fails the cast.
        if (1 == variableId) {
            setItemViewModel((de.torralix.fleetbutler.viewmodels.bookingitemviewmodels.VehicleDataActionViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setItemViewModel(@Nullable de.torralix.fleetbutler.viewmodels.bookingitemviewmodels.VehicleDataActionViewModel ItemViewModel) {
        this.mItemViewModel = ItemViewModel;
        synchronized(this) {
            // ORs in 0x1, keeping a pending 0x2 so the listener still gets attached.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The local field count is 0, so no observed field can trigger a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Snapshot and reset under the lock. A setter call during the pass then sets new bits
            // and schedules another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        de.torralix.fleetbutler.viewmodels.bookingitemviewmodels.VehicleDataActionViewModel itemViewModel = mItemViewModel;
        java.lang.String itemViewModelTitle = null;
        java.lang.String itemViewModelDescription = null;
        java.lang.String itemViewModelExtraInfo = null;
        java.lang.String itemViewModelButton = null;
        android.graphics.drawable.Drawable itemViewModelMeta = null;

        // The 0x3 mask matches 0x1, 0x2 or both. If the model is null, all five locals stay null.
        if ((dirtyFlags & 0x3L) != 0) {
                if (itemViewModel != null) {
                    // read itemViewModel.title
                    itemViewModelTitle = itemViewModel.getTitle();
                    // read itemViewModel.description
                    itemViewModelDescription = itemViewModel.getDescription();
                    // read itemViewModel.extraInfo
                    itemViewModelExtraInfo = itemViewModel.getExtraInfo();
                    // read itemViewModel.button
                    itemViewModelButton = itemViewModel.getButton();
                    // read itemViewModel.meta
                    itemViewModelMeta = itemViewModel.getMeta();
                }
        }
        // batch finished
        if ((dirtyFlags & 0x3L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.title, itemViewModelTitle);
            // For example, a null title sets the text to null and the view to GONE. An empty
            // string keeps it VISIBLE. The same check is repeated for description, extraInfo and
            // actionButton.
            this.title.setVisibility((itemViewModelTitle) != (null) ? View.VISIBLE : View.GONE);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.description, itemViewModelDescription);
            this.description.setVisibility((itemViewModelDescription) != (null) ? View.VISIBLE : View.GONE);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.extraInfo, itemViewModelExtraInfo);
            this.extraInfo.setVisibility((itemViewModelExtraInfo) != (null) ? View.VISIBLE : View.GONE);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.actionButton, itemViewModelButton);
            this.actionButton.setVisibility((itemViewModelButton) != (null) ? View.VISIBLE : View.GONE);
            // dataImage takes the drawable, including null, but its visibility is never changed
            // here.
            androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.dataImage, itemViewModelMeta);
        }
        // Attached only on a full invalidation. A new model alone needs no new listener, because
        // the handler reads the field at click time.
        if ((dirtyFlags & 0x2L) != 0) {
            this.frame.setOnClickListener(mCallback1);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // Reads the current model on each tap, so clicks always reach the latest one. With no
        // model set, nothing happens and sourceId is never consulted.
        de.torralix.fleetbutler.viewmodels.bookingitemviewmodels.VehicleDataActionViewModel itemViewModel = mItemViewModel;
        if ((itemViewModel) != (null)) {
            itemViewModel.onClick();
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
