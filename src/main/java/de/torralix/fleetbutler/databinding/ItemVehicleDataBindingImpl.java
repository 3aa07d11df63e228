/*
 * Binds a VehicleDataViewModel to a vehicle-data list item. executeBindings copies the title,
 * subtitle and action title into text views, and shows or hides the action button, data image,
 * second icon and a more-indicator image depending on which model values are null. Rebinds are
 * driven by one dirty-flag word shared under the object's lock: setItemViewModel sets bit 0x1,
 * invalidateAll sets bit 0x2, and executeBindings takes and clears the word before it reads the
 * model. Clicks on the frame pass through a callback with source id 1 to _internalCallbackOnClick,
 * which forwards them to the current view model's onClick.
 */
package de.torralix.fleetbutler.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.viewmodels.bookingitemviewmodels.VehicleDataViewModel;

/**
 * Implements the callback listener so that mCallback8 can route frame clicks back into this
 * object.
 */
public class ItemVehicleDataBindingImpl extends ItemVehicleDataBinding implements de.torralix.fleetbutler.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        sViewsWithIds.put(R.id.image_frame, 7);
        sViewsWithIds.put(R.id.end_layout, 8);
    }
    // views
    @NonNull
    private final android.widget.ImageView mboundView6;
    @Nullable
    private final android.view.View.OnClickListener mCallback8;

    public ItemVehicleDataBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Nine is the size of the bindings array: slot 0 is cast to the root ConstraintLayout, and
        // slots 1 to 8 are cast to the child views in the private constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private ItemVehicleDataBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 declares no observable fields, which matches onFieldChange never reporting a
        // change.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[4]
            , (android.widget.ImageView) bindings[1]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[8]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (androidx.cardview.widget.CardView) bindings[7]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[2]
            );
        // Clears the tags that mapBindings used to locate these views, so the views carry no
        // leftover tag once they are mapped.
        this.actionButton.setTag(null);
        this.dataImage.setTag(null);
        this.frame.setTag(null);
        // Slot 6 is kept as a private field rather than passed to the superclass; only
        // executeBindings uses it, to set the more-indicator visibility.
        this.mboundView6 = (android.widget.ImageView) bindings[6];
        this.mboundView6.setTag(null);
        this.secondIcon.setTag(null);
        this.subtitle.setTag(null);
        this.title.setTag(null);
        setRootTag(root);
        // listeners
        mCallback8 = new de.torralix.fleetbutler.generated.callback.OnClickListener(this, 1);
        // Sets bit 0x2, so the first executeBindings attaches the click listener and binds every
        // model value, using a null model if none has been set yet.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, which replaces both the all-ones starting value and any
                // pending 0x1 bit. Dropping 0x1 is harmless because every model block tests the
                // mask 0x3, so it also runs for 0x2.
                mDirtyFlags = 0x2L;
        }
        // Schedules executeBindings instead of running it in place.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit means a rebind has been requested and has not run yet.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only variable id 1, the item view model, is accepted; any other id returns false. A
        // value of the wrong type throws ClassCastException at the cast.
        if (1 == variableId) {
            setItemViewModel((VehicleDataViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setItemViewModel(@Nullable VehicleDataViewModel ItemViewModel) {
        // Written outside the lock; executeBindings and the click callback each read it once into
        // a local.
        this.mItemViewModel = ItemViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Notifies observers of property 1 before the rebind is requested.
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No fields are observed, so changes made inside the view model do not trigger a rebind.
        // Only setItemViewModel or invalidateAll do.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and zeroing under the lock means flags set while binding runs are kept for
            // the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String itemViewModelSubtitle = null;
        boolean itemViewModelIconDrawableNull = false;
        int itemViewModelMoreIndicatorNeededViewGONEViewVISIBLE = 0;
        java.lang.String itemViewModelTitle = null;
        boolean itemViewModelSubtitleNull = false;
        int itemViewModelSecondIconDrawableNullViewGONEViewVISIBLE = 0;
        boolean itemViewModelActionTitleNull = false;
        int itemViewModelSubtitleNullViewGONEViewVISIBLE = 0;
        int itemViewModelActionTitleNullViewGONEViewVISIBLE = 0;
        java.lang.String itemViewModelActionTitle = null;
        int itemViewModelMoreIndicatorNeededSecondIconViewGONEViewVISIBLE = 0;
        boolean itemViewModelActionTitleNullBooleanTrueItemViewModelSecondIconDrawableNull = false;
        int itemViewModelActionTitleNullViewGONEItemViewModelSecondIconDrawableNullViewGONEViewVISIBLE = 0;
        int itemViewModelIconDrawableNullViewGONEViewVISIBLE = 0;
        // A single read, so every value below comes from the same model even if setItemViewModel
        // runs meanwhile.
        de.torralix.fleetbutler.viewmodels.bookingitemviewmodels.VehicleDataViewModel itemViewModel = mItemViewModel;
        boolean itemViewModelMoreIndicatorNeeded = false;
        android.graphics.drawable.Drawable itemViewModelSecondIconDrawable = null;
        android.graphics.drawable.Drawable itemViewModelIconDrawable = null;
        boolean itemViewModelSecondIconDrawableNull = false;
        java.lang.Boolean itemViewModelMoreIndicatorNeededJavaLangObjectNull = null;
        boolean itemViewModelTitleNull = false;
        int itemViewModelTitleNullViewGONEViewVISIBLE = 0;

        // Runs for bit 0x1 or 0x2. With a null model, all four values stay null, and by the rules
        // below every toggled view ends up GONE.
        if ((dirtyFlags & 0x3L) != 0) {



                if (itemViewModel != null) {
                    // read itemViewModel.subtitle
                    itemViewModelSubtitle = itemViewModel.getSubtitle();
                    // read itemViewModel.actionTitle
                    itemViewModelActionTitle = itemViewModel.getActionTitle();
                    // read itemViewModel.iconDrawable
                    itemViewModelIconDrawable = itemViewModel.getIconDrawable();
                    // read itemViewModel.title
                    itemViewModelTitle = itemViewModel.getTitle();
                }


                // read itemViewModel.subtitle != null
                itemViewModelSubtitleNull = (itemViewModelSubtitle) != (null);
                // read itemViewModel.actionTitle != null
                itemViewModelActionTitleNull = (itemViewModelActionTitle) != (null);
                // read itemViewModel.iconDrawable != null
                itemViewModelIconDrawableNull = (itemViewModelIconDrawable) != (null);
                // read itemViewModel.title != null
                itemViewModelTitleNull = (itemViewModelTitle) != (null);
            // The bits ORed in record which branch was taken. Of these, only 0x40, 0x1000 and
            // 0x40000 are tested later.
            if((dirtyFlags & 0x3L) != 0) {
                if(itemViewModelSubtitleNull) {
                        dirtyFlags |= 0x8L;
                }
                else {
                        dirtyFlags |= 0x4L;
                }
            }
            if((dirtyFlags & 0x3L) != 0) {
                if(itemViewModelActionTitleNull) {
                        dirtyFlags |= 0x2000L | 0x800L | 0x80L;
                }
                else {
                        // A null action title sets 0x1000 and 0x40, the only way into the
                        // second-icon block. With a non-null action title, the second icon
                        // drawable is never read and its flag stays false.
                        dirtyFlags |= 0x1000L | 0x400L | 0x40L;
                }
            }
            if((dirtyFlags & 0x3L) != 0) {
                if(itemViewModelIconDrawableNull) {
                        dirtyFlags |= 0x20000L;
                }
                else {
                        dirtyFlags |= 0x10000L;
                }
            }
            if((dirtyFlags & 0x3L) != 0) {
                if(itemViewModelTitleNull) {
                        dirtyFlags |= 0x200L;
                }
                else {
                        dirtyFlags |= 0x100L;
                }
            }


            // read itemViewModelSubtitleNull ? View.VISIBLE : View.GONE
            itemViewModelSubtitleNullViewGONEViewVISIBLE = ((itemViewModelSubtitleNull) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            // read itemViewModelActionTitleNull ? View.VISIBLE : View.GONE
            itemViewModelActionTitleNullViewGONEViewVISIBLE = ((itemViewModelActionTitleNull) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            // read itemViewModelIconDrawableNull ? View.VISIBLE : View.GONE
            itemViewModelIconDrawableNullViewGONEViewVISIBLE = ((itemViewModelIconDrawableNull) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            // read itemViewModelTitleNull ? View.VISIBLE : View.GONE
            itemViewModelTitleNullViewGONEViewVISIBLE = ((itemViewModelTitleNull) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        // Reads the second icon only when there is no action title, because a present action title
        // hides the second icon anyway.
        if ((dirtyFlags & 0x1040L) != 0) {



                if (itemViewModel != null) {
                    // read itemViewModel.secondIconDrawable
                    itemViewModelSecondIconDrawable = itemViewModel.getSecondIconDrawable();
                }


                // read itemViewModel.secondIconDrawable != null
                itemViewModelSecondIconDrawableNull = (itemViewModelSecondIconDrawable) != (null);
            if((dirtyFlags & 0x1000L) != 0) {
                if(itemViewModelSecondIconDrawableNull) {
                        dirtyFlags |= 0x8000L;
                }
                else {
                        dirtyFlags |= 0x4000L;
                }
            }

            // Example: with a null action title, a non-null second icon gives VISIBLE and a null
            // one gives GONE.
            if((dirtyFlags & 0x1000L) != 0) {
                // read itemViewModelSecondIconDrawableNull ? View.VISIBLE : View.GONE
                itemViewModelSecondIconDrawableNullViewGONEViewVISIBLE = ((itemViewModelSecondIconDrawableNull) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
        }
        // The combined flag is true when either the action title or the second icon is non-null.
        // The second icon is forced GONE whenever an action title exists.
        if ((dirtyFlags & 0x3L) != 0) {
            // read itemViewModelActionTitleNull ? true : itemViewModelSecondIconDrawableNull
            itemViewModelActionTitleNullBooleanTrueItemViewModelSecondIconDrawableNull = ((itemViewModelActionTitleNull) ? (true) : (itemViewModelSecondIconDrawableNull));
            // read itemViewModelActionTitleNull ? View.GONE : itemViewModelSecondIconDrawableNullViewGONEViewVISIBLE
            itemViewModelActionTitleNullViewGONEItemViewModelSecondIconDrawableNullViewGONEViewVISIBLE = ((itemViewModelActionTitleNull) ? (android.view.View.GONE) : (itemViewModelSecondIconDrawableNullViewGONEViewVISIBLE));
            if((dirtyFlags & 0x3L) != 0) {
                // Only when the action title and the second icon are both null is 0x40000 set, the
                // one path that reads moreIndicatorNeeded.
                if(itemViewModelActionTitleNullBooleanTrueItemViewModelSecondIconDrawableNull) {
                        dirtyFlags |= 0x80000L;
                }
                else {
                        dirtyFlags |= 0x40000L;
                }
            }
        }
        if ((dirtyFlags & 0x40000L) != 0) {



                if (itemViewModel != null) {
                    // read itemViewModel.moreIndicatorNeeded
                    itemViewModelMoreIndicatorNeededJavaLangObjectNull = itemViewModel.isMoreIndicatorNeeded();
                }


                // read safeUnbox(itemViewModel.moreIndicatorNeeded)
                itemViewModelMoreIndicatorNeeded = androidx.databinding.ViewDataBinding.safeUnbox(itemViewModelMoreIndicatorNeededJavaLangObjectNull);
            // safeUnbox turned a null Boolean into false, so a missing value takes the GONE
            // branch.
            if((dirtyFlags & 0x40000L) != 0) {
                if(itemViewModelMoreIndicatorNeeded) {
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x10L;
                }
            }


            // read itemViewModel.moreIndicatorNeeded ? View.VISIBLE : View.GONE
            itemViewModelMoreIndicatorNeededViewGONEViewVISIBLE = ((itemViewModelMoreIndicatorNeeded) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        // Example: with a null action title, a null second icon and moreIndicatorNeeded TRUE, the
        // indicator image is VISIBLE. Any non-null action title makes it GONE regardless of the
        // indicator.
        if ((dirtyFlags & 0x3L) != 0) {
            // read itemViewModelActionTitleNullBooleanTrueItemViewModelSecondIconDrawableNull ? View.GONE : itemViewModelMoreIndicatorNeededViewGONEViewVISIBLE
            itemViewModelMoreIndicatorNeededSecondIconViewGONEViewVISIBLE = ((itemViewModelActionTitleNullBooleanTrueItemViewModelSecondIconDrawableNull) ? (android.view.View.GONE) : (itemViewModelMoreIndicatorNeededViewGONEViewVISIBLE));
        }

        // Every text and visibility is applied together after all values are computed, so a view
        // whose value is null is given that null and also hidden.
        if ((dirtyFlags & 0x3L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.actionButton, itemViewModelActionTitle);
            this.actionButton.setVisibility(itemViewModelActionTitleNullViewGONEViewVISIBLE);
            this.dataImage.setVisibility(itemViewModelIconDrawableNullViewGONEViewVISIBLE);
            this.mboundView6.setVisibility(itemViewModelMoreIndicatorNeededSecondIconViewGONEViewVISIBLE);
            this.secondIcon.setVisibility(itemViewModelActionTitleNullViewGONEItemViewModelSecondIconDrawableNullViewGONEViewVISIBLE);
            this.subtitle.setVisibility(itemViewModelSubtitleNullViewGONEViewVISIBLE);
            this.title.setVisibility(itemViewModelTitleNullViewGONEViewVISIBLE);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.subtitle, itemViewModelSubtitle);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.title, itemViewModelTitle);
        }
        // The listener does not depend on the model, so it is attached only on a full invalidation
        // such as the constructor's; the model is looked up when the click happens.
        if ((dirtyFlags & 0x2L) != 0) {

            this.frame.setOnClickListener(mCallback8);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        de.torralix.fleetbutler.viewmodels.bookingitemviewmodels.VehicleDataViewModel itemViewModel = mItemViewModel;
        // itemViewModel != null
        boolean itemViewModelJavaLangObjectNull = false;



        // The local copy keeps the null check and the onClick call on the same object; a click
        // with no model set is ignored.
        itemViewModelJavaLangObjectNull = (itemViewModel) != (null);
        if (itemViewModelJavaLangObjectNull) {


            itemViewModel.onClick();
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
