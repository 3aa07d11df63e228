/*
 * Maps the inflated views into the fields and keeps the item list in step with the view model.
 * Setting the view model, or a change of either observed LiveData, sets a dirty bit.
 * executeBindings later takes and clears the bits under the lock, rereads only the affected
 * LiveData and hands its value to a binding adapter on bookingItems. The bits are 0x1 when
 * viewData changes, 0x2 when carStateViewData changes, 0x4 when the view model is replaced and 0x8
 * on full invalidation.
 */
package de.torralix.fleetbutler.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.torralix.fleetbutler.R;

/**
 * Binding implementation for activity_booking_details: the booking screen, its map, item list and bottom actions.
 */
public class ActivityBookingDetailsBindingImpl extends ActivityBookingDetailsBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Maps each id to its slot in the bindings array. Slots 0 and 1, the root and
        // bookingItems, are not listed here.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.app_bar_layout, 2);
        sViewsWithIds.put(R.id.booking_action_button, 3);
        sViewsWithIds.put(R.id.booking_secondary_action, 4);
        sViewsWithIds.put(R.id.bottom_action_layout, 5);
        sViewsWithIds.put(R.id.connection_overlay_frame, 6);
        sViewsWithIds.put(R.id.dummy_tap_view, 7);
        sViewsWithIds.put(R.id.enter_pin_button, 8);
        sViewsWithIds.put(R.id.grayed_out_map_overlay, 9);
        sViewsWithIds.put(R.id.intermediate_action, 10);
        sViewsWithIds.put(R.id.intermediate_actions_layout, 11);
        sViewsWithIds.put(R.id.map, 12);
        sViewsWithIds.put(R.id.refresh_layout, 13);
        sViewsWithIds.put(R.id.start_booking_action, 14);
        sViewsWithIds.put(R.id.start_booking_progress, 15);
        sViewsWithIds.put(R.id.start_booking_slider, 16);
        sViewsWithIds.put(R.id.status_bar_overlay, 17);
        sViewsWithIds.put(R.id.toolbar, 18);
    }
    // views
    @NonNull
    private final androidx.coordinatorlayout.widget.CoordinatorLayout mboundView0;

    public ActivityBookingDetailsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 19 is the size of the bindings array, slots 0 through 18.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 19, sIncludes, sViewsWithIds));
    }
    private ActivityBookingDetailsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 2 is the number of observed LiveData slots used below. Example: bindings[1] becomes
        // bookingItems and bindings[12] the map, matching the id table.
        super(bindingComponent, root, 2
            , (com.google.android.material.appbar.AppBarLayout) bindings[2]
            , (android.widget.Button) bindings[3]
            , (androidx.recyclerview.widget.RecyclerView) bindings[1]
            , (android.widget.Button) bindings[4]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[5]
            , (android.widget.FrameLayout) bindings[6]
            , (android.view.View) bindings[7]
            , (android.widget.Button) bindings[8]
            , (android.view.View) bindings[9]
            , (android.widget.Button) bindings[10]
            , (android.widget.LinearLayout) bindings[11]
            , (com.google.android.gms.maps.MapView) bindings[12]
            , (androidx.swiperefreshlayout.widget.SwipeRefreshLayout) bindings[13]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[14]
            , (android.widget.ProgressBar) bindings[15]
            , (com.ncorti.slidetoact.SlideToActView) bindings[16]
            , (android.view.View) bindings[17]
            , (androidx.appcompat.widget.Toolbar) bindings[18]
            );
        // These two views were located by their binding tags rather than by id, and the tags are
        // cleared once they are mapped.
        this.bookingItems.setTag(null);
        this.mboundView0 = (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Lets the library find this binding again from the root view.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x8 falls in both masks 0xd and 0xe, so a full invalidation rereads both lists.
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // There are no child bindings to consult, so any set bit means pending work.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only variable id 2, the one mapped to setViewModel, is known; any other id returns false
        // and changes nothing.
        if (2 == variableId) {
            setViewModel((de.torralix.fleetbutler.viewmodels.BookingViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable de.torralix.fleetbutler.viewmodels.BookingViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // 0x4 is in both masks, so a new view model rereads both lists and moves both LiveData
            // observations to it.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 is viewData and slot 1 is carStateViewData, matching the
        // updateLiveDataRegistration calls; a true result makes the library schedule a rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelViewData((androidx.lifecycle.LiveData<java.util.List<de.torralix.fleetbutler.viewmodels.ItemViewModel>>) object, fieldId);
            case 1 :
                return onChangeViewModelCarStateViewData((androidx.lifecycle.LiveData<java.util.List<de.torralix.fleetbutler.viewmodels.ItemViewModel>>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelViewData(androidx.lifecycle.LiveData<java.util.List<de.torralix.fleetbutler.viewmodels.ItemViewModel>> ViewModelViewData, int fieldId) {
        // Only a whole-value change (BR._all) marks the list dirty; other field ids are ignored.
        if (fieldId == de.torralix.fleetbutler.BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelCarStateViewData(androidx.lifecycle.LiveData<java.util.List<de.torralix.fleetbutler.viewmodels.ItemViewModel>> ViewModelCarStateViewData, int fieldId) {
        if (fieldId == de.torralix.fleetbutler.BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Taking and clearing the bits under the lock means a change arriving during binding
            // sets fresh bits for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        de.torralix.fleetbutler.viewmodels.BookingViewModel viewModel = mViewModel;
        androidx.lifecycle.LiveData<java.util.List<de.torralix.fleetbutler.viewmodels.ItemViewModel>> viewModelViewData = null;
        java.util.List<de.torralix.fleetbutler.viewmodels.ItemViewModel> viewModelViewDataGetValue = null;
        androidx.lifecycle.LiveData<java.util.List<de.torralix.fleetbutler.viewmodels.ItemViewModel>> viewModelCarStateViewData = null;
        java.util.List<de.torralix.fleetbutler.viewmodels.ItemViewModel> viewModelCarStateViewDataGetValue = null;

        if ((dirtyFlags & 0xfL) != 0) {
            // 0xd is 0x8, 0x4 and 0x1. Example: when only viewData changes the bits are 0x1, which
            // matches 0xd but not 0xe, so only the item list is rebound.
            if ((dirtyFlags & 0xdL) != 0) {
                    if (viewModel != null) {
                        // read viewModel.viewData
                        viewModelViewData = viewModel.getViewData();
                    }
                    // Called even with a null LiveData, so the slot drops any earlier observation
                    // when the view model is gone or replaced.
                    updateLiveDataRegistration(0, viewModelViewData);
                    if (viewModelViewData != null) {
                        // read viewModel.viewData.getValue()
                        viewModelViewDataGetValue = viewModelViewData.getValue();
                    }
            }
            if ((dirtyFlags & 0xeL) != 0) {
                    if (viewModel != null) {
                        // read viewModel.carStateViewData
                        viewModelCarStateViewData = viewModel.getCarStateViewData();
                    }
                    updateLiveDataRegistration(1, viewModelCarStateViewData);
                    if (viewModelCarStateViewData != null) {
                        // read viewModel.carStateViewData.getValue()
                        viewModelCarStateViewDataGetValue = viewModelCarStateViewData.getValue();
                    }
            }
        }
        // batch finished
        if ((dirtyFlags & 0xdL) != 0) {
            de.torralix.fleetbutler.bindingadapters.BookingDetailsBindingAdaptersKt.bindItemViewModels(this.bookingItems, viewModelViewDataGetValue);
        }
        // Both adapters write into the same RecyclerView, and when both lists are dirty the car
        // state list is applied second.
        if ((dirtyFlags & 0xeL) != 0) {
            de.torralix.fleetbutler.bindingadapters.BookingDetailsBindingAdaptersKt.bindCarStateItemViewModels(this.bookingItems, viewModelCarStateViewDataGetValue);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
