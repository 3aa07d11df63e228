/*
 * Binds a DateTimeRangeViewModel to two tappable boxes that show the start and the end of a range,
 * each as a date line and a time line built by PrintHelper. Model changes and invalidateAll set
 * bits in mDirtyFlags and request a rebind. executeBindings takes and clears the bits under the
 * lock, writes both texts and, on a full invalidation, attaches the two listeners. Taps arrive in
 * _internalCallbackOnClick with the source id of their listener, and that id decides whether the
 * model's onClick receives true or false.
 */
package de.torralix.fleetbutler.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.torralix.fleetbutler.R;

public class ItemDateTimeRangeBindingImpl extends ItemDateTimeRangeBinding implements de.torralix.fleetbutler.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // Views without binding expressions are found by id and stored at indices 5 to 8 of the
        // 9-slot array.
        sViewsWithIds.put(R.id.time_frame, 5);
        sViewsWithIds.put(R.id.time_separator, 6);
        sViewsWithIds.put(R.id.until_title, 7);
        sViewsWithIds.put(R.id.from_title, 8);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    /**
     * Source id 1 belongs to the from box and id 2 to the until box; _internalCallbackOnClick
     * switches on these ids.
     */
    private final android.view.View.OnClickListener mCallback10;
    private final android.view.View.OnClickListener mCallback11;

    public ItemDateTimeRangeBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private ItemDateTimeRangeBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[1]
            , (android.widget.FrameLayout) bindings[3]
            , (android.widget.TextView) bindings[8]
            , (androidx.cardview.widget.CardView) bindings[5]
            , (android.view.View) bindings[6]
            , (android.widget.TextView) bindings[2]
            , (android.widget.FrameLayout) bindings[4]
            , (android.widget.TextView) bindings[7]
            );
        this.from.setTag(null);
        this.fromFrame.setTag(null);
        // Index 0 holds the root ConstraintLayout; its tag is cleared like those of the other
        // bound views.
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.until.setTag(null);
        this.untilFrame.setTag(null);
        setRootTag(root);
        // listeners
        mCallback10 = new de.torralix.fleetbutler.generated.callback.OnClickListener(this, 1);
        mCallback11 = new de.torralix.fleetbutler.generated.callback.OnClickListener(this, 2);
        // Sets only flag 1, so the first pass fills both texts and attaches both listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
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
        // Only id 1, itemViewModel, is accepted; any other id returns false.
        if (1 == variableId) {
            setItemViewModel((de.torralix.fleetbutler.viewmodels.bookingitemviewmodels.DateTimeRangeViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setItemViewModel(@Nullable de.torralix.fleetbutler.viewmodels.bookingitemviewmodels.DateTimeRangeViewModel ItemViewModel) {
        this.mItemViewModel = ItemViewModel;
        synchronized(this) {
            // Flag 0 refreshes the texts only; the listeners stay as they were attached.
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
        de.torralix.fleetbutler.viewmodels.bookingitemviewmodels.DateTimeRangeViewModel itemViewModel = mItemViewModel;
        java.util.Calendar itemViewModelFrom = null;
        java.util.Calendar itemViewModelUntil = null;
        java.lang.String itemViewModelFromText = null;
        java.lang.String itemViewModelUntilText = null;

        // With a null model, from and until stay null and are still passed to PrintHelper, so
        // PrintHelper's handling of null decides the text.
        if ((dirtyFlags & 0x3L) != 0) {


                if (itemViewModel != null) {
                    // read itemViewModel.from
                    itemViewModelFrom = itemViewModel.getFrom();
                    // read itemViewModel.until
                    itemViewModelUntil = itemViewModel.getUntil();
                }
                // read PrintHelper.getDateString(itemViewModel.from)
                java.lang.String fromDateString = de.torralix.fleetbutler.helper.PrintHelper.getDateString(itemViewModelFrom);
                // read PrintHelper.getTimeString(itemViewModel.from)
                java.lang.String fromTimeString = de.torralix.fleetbutler.helper.PrintHelper.getTimeString(itemViewModelFrom);
                // read PrintHelper.getTimeString(itemViewModel.until)
                java.lang.String untilTimeString = de.torralix.fleetbutler.helper.PrintHelper.getTimeString(itemViewModelUntil);
                // read PrintHelper.getDateString(itemViewModel.until)
                java.lang.String untilDateString = de.torralix.fleetbutler.helper.PrintHelper.getDateString(itemViewModelUntil);

                // date and time on separate lines
                itemViewModelFromText = fromDateString + "\n" + fromTimeString;
                // Example: a date string D and a time string T give the two-line text D, a
                // newline, then T. If a helper returns null, Java string concatenation writes the
                // word null into that line.
                itemViewModelUntilText = untilDateString + "\n" + untilTimeString;
        }

        if ((dirtyFlags & 0x3L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.from, itemViewModelFromText);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.until, itemViewModelUntilText);
        }
        // Listeners are attached only on a full invalidation. They read mItemViewModel at tap
        // time, so a new model needs no new listener.
        if ((dirtyFlags & 0x2L) != 0) {

            this.fromFrame.setOnClickListener(mCallback10);
            this.untilFrame.setOnClickListener(mCallback11);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // The until box (id 2) calls onClick(true) and the from box (id 1) calls onClick(false).
        // An unknown id or a null model does nothing.
        switch(sourceId) {
            case 2: {
                de.torralix.fleetbutler.viewmodels.bookingitemviewmodels.DateTimeRangeViewModel itemViewModel = mItemViewModel;
                // itemViewModel != null
                boolean itemViewModelJavaLangObjectNull = false;

                itemViewModelJavaLangObjectNull = (itemViewModel) != (null);
                if (itemViewModelJavaLangObjectNull) {

                    itemViewModel.onClick(true);
                }
                break;
            }
            case 1: {
                de.torralix.fleetbutler.viewmodels.bookingitemviewmodels.DateTimeRangeViewModel itemViewModel = mItemViewModel;
                // itemViewModel != null
                boolean itemViewModelJavaLangObjectNull = false;

                itemViewModelJavaLangObjectNull = (itemViewModel) != (null);
                if (itemViewModelJavaLangObjectNull) {

                    itemViewModel.onClick(false);
                }
                break;
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): itemViewModel
        flag 1 (0x2L): null
    flag mapping end*/
}
