/*
 * Binds a VehicleFeaturesHighlightsViewModel to a features-highlight card whose title, three
 * feature rows and arrow are only located, never filled. executeBindings attaches a click listener
 * to the root frame and sets no text, image or visibility. A click reaches
 * _internalCallbackOnClick through a callback with source id 1, which calls onClick on whichever
 * view model is set at that moment. Setting the model therefore changes what a click does but
 * nothing that is shown.
 */
package de.torralix.fleetbutler.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.viewmodels.bookingitemviewmodels.VehicleFeaturesHighlightsViewModel;

public class ItemVehicleFeaturesHighlightsBindingImpl extends ItemVehicleFeaturesHighlightsBinding implements de.torralix.fleetbutler.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        // Maps twelve layout ids to slots 1 to 12 of the thirteen-entry bindings array; slot 0 is
        // the root view.
        sViewsWithIds.put(R.id.title, 1);
        sViewsWithIds.put(R.id.features_highlight, 2);
        sViewsWithIds.put(R.id.feature_one, 3);
        sViewsWithIds.put(R.id.feature_one_image, 4);
        sViewsWithIds.put(R.id.feature_one_title, 5);
        sViewsWithIds.put(R.id.feature_two, 6);
        sViewsWithIds.put(R.id.feature_two_image, 7);
        sViewsWithIds.put(R.id.feature_two_title, 8);
        sViewsWithIds.put(R.id.feature_three, 9);
        sViewsWithIds.put(R.id.feature_three_image, 10);
        sViewsWithIds.put(R.id.feature_three_title, 11);
        sViewsWithIds.put(R.id.arrow_icon, 12);
    }
    @Nullable
    private final android.view.View.OnClickListener mCallback9;

    public ItemVehicleFeaturesHighlightsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }
    private ItemVehicleFeaturesHighlightsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero observable fields, matching onFieldChange, which never reports a change.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[12]
            , (android.widget.LinearLayout) bindings[3]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.TextView) bindings[5]
            , (android.widget.LinearLayout) bindings[9]
            , (android.widget.ImageView) bindings[10]
            , (android.widget.TextView) bindings[11]
            , (android.widget.LinearLayout) bindings[6]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.TextView) bindings[8]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[2]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (android.widget.TextView) bindings[1]
            );
        // Only the frame's tag is cleared, since it is the one view executeBindings touches.
        this.frameLayout.setTag(null);
        setRootTag(root);
        // listeners
        mCallback9 = new de.torralix.fleetbutler.generated.callback.OnClickListener(this, 1);
        // Sets bit 0x2 so that the first rebind attaches the click listener.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x2 is the only bit executeBindings tests. The 0x1 bit from setItemViewModel
                // still schedules a rebind, but that rebind changes nothing.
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
        // Only variable id 1 is accepted; other ids return false, and a value of the wrong type
        // throws ClassCastException.
        if (1 == variableId) {
            setItemViewModel((VehicleFeaturesHighlightsViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setItemViewModel(@Nullable VehicleFeaturesHighlightsViewModel ItemViewModel) {
        this.mItemViewModel = ItemViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No fields are observed, so changes inside the view model never request a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Taking and clearing the flags under the lock keeps any flags set meanwhile for the
            // next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        de.torralix.fleetbutler.viewmodels.bookingitemviewmodels.VehicleFeaturesHighlightsViewModel itemViewModel = mItemViewModel;

        // The listener does not depend on the model, so it is attached only on full invalidation.
        if ((dirtyFlags & 0x2L) != 0) {

            this.frameLayout.setOnClickListener(mCallback9);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        de.torralix.fleetbutler.viewmodels.bookingitemviewmodels.VehicleFeaturesHighlightsViewModel itemViewModel = mItemViewModel;
        // itemViewModel != null
        boolean itemViewModelJavaLangObjectNull = false;



        // A click before any model is set does nothing.
        itemViewModelJavaLangObjectNull = (itemViewModel) != (null);
        if (itemViewModelJavaLangObjectNull) {


            itemViewModel.onClick();
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
