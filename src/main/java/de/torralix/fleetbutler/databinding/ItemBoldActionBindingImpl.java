/*
 * Binds a BoldActionRowViewModel to a clickable card row. The row shows a title and a subtitle,
 * and the model's state and icon resource decide whether an icon frame, an icon image and a
 * no-icon view are visible. Setting the model or calling invalidateAll sets bits in mDirtyFlags
 * and asks for a rebind. executeBindings later takes and clears those bits under the object's lock
 * and pushes the values to the views. Clicks on the frame go through mCallback3 to
 * _internalCallbackOnClick, which passes them to whichever model is set when the click arrives.
 */
package de.torralix.fleetbutler.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.torralix.fleetbutler.R;

public class ItemBoldActionBindingImpl extends ItemBoldActionBinding implements de.torralix.fleetbutler.generated.callback.OnClickListener.Listener {

    /**
     * There are no included layouts, so mapBindings receives null for them.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // text_frame has no binding expression, so it is found by its id and stored at index 6,
        // the last of the 7 slots handed to mapBindings.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.text_frame, 6);
    }
    /**
     * Built once with source id 1. It reads mItemViewModel only when a click arrives, so it never
     * has to be re-created when the model changes.
     */
    private final android.view.View.OnClickListener mCallback3;

    public ItemBoldActionBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the root's view tree and fills a 7-element array; index 0 is the root
        // LinearLayout.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private ItemBoldActionBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[2]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[4]
            , (android.widget.LinearLayout) bindings[0]
            , (androidx.cardview.widget.CardView) bindings[1]
            , (android.widget.LinearLayout) bindings[6]
            );
        // Clears the tag that mapBindings used to locate each bound view, so those views no longer
        // carry it.
        this.actionImage.setTag(null);
        this.actionNoIcon.setTag(null);
        this.actionSubtitle.setTag(null);
        this.actionTitle.setTag(null);
        this.frame.setTag(null);
        this.imageFrame.setTag(null);
        setRootTag(root);
        // listeners
        mCallback3 = new de.torralix.fleetbutler.generated.callback.OnClickListener(this, 1);
        // Leaves only flag 1 set, so the first executeBindings both fills the views and attaches
        // the click listener.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Overwrites the flags instead of ORing them in. Flag 1 alone triggers every
                // update, because the view updates test 0x3, which includes 0x2, and the listener
                // update tests 0x2.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Any set bit, including the all-ones starting value, counts as a pending binding.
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
        // Id 1 is the itemViewModel variable, the same id sent by notifyPropertyChanged. Any other
        // id returns false. A value of any other type fails the cast with ClassCastException.
        if (1 == variableId) {
            setItemViewModel((de.torralix.fleetbutler.viewmodels.genericitemviewmodels.BoldActionRowViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setItemViewModel(@Nullable de.torralix.fleetbutler.viewmodels.genericitemviewmodels.BoldActionRowViewModel ItemViewModel) {
        this.mItemViewModel = ItemViewModel;
        // Only flag 0 is added, so the rebind refreshes texts and visibilities but does not attach
        // the click listener again.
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
        // Copies and clears the flags under the lock, so a flag set by another thread during this
        // pass is kept for the next pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        de.torralix.fleetbutler.viewmodels.genericitemviewmodels.BoldActionRowViewModel itemViewModel = mItemViewModel;
        int itemViewModelIconImageViewVisibility = 0;
        java.lang.Integer itemViewModelIconDrawableResource = null;
        int itemViewModelSubtitleTextViewIsNotNullItemViewModelSubtitleTextViewVisibilityGoneVisible = 0;
        java.lang.String itemViewModelSubtitle = null;
        int itemViewModelTitleTextViewVisibilityGoneVisible = 0;
        de.torralix.fleetbutler.viewmodels.genericitemviewmodels.BoldActionRowViewModel.EnumBoldActionRowUIState itemViewModelState = null;
        java.lang.String itemViewModelTitle = null;
        boolean itemViewModelSubtitleIsNotNull = false;
        boolean itemViewModelIconDrawableResourceIsNull = false;
        int itemViewModelStateIconAConstantItemViewModelIconNoIconVisibility = 0;
        int itemViewModelStateIconAConstantItemViewModelIconFrameVisibility = 0;
        boolean itemViewModelTitleIsNotNull = false;
        boolean itemViewModelStateIconAConstant = false;

        // Either flag means the model may have changed. A null model leaves every read value null.
        // That later hides the title, the subtitle, the icon frame and the icon image, and shows
        // the no-icon view.
        if ((dirtyFlags & 0x3L) != 0) {



                if (itemViewModel != null) {
                    // read itemViewModel.state
                    itemViewModelState = itemViewModel.getState();
                    // read itemViewModel.subtitle
                    itemViewModelSubtitle = itemViewModel.getSubtitle();
                    // read itemViewModel.title
                    itemViewModelTitle = itemViewModel.getTitle();
                    // read itemViewModel.iconDrawableResource
                    itemViewModelIconDrawableResource = itemViewModel.getIconDrawableResource();
                }


                // read itemViewModel.state == de.torralix.fleetbutler.viewmodels.genericitemviewmodels.BoldActionRowViewModel.EnumBoldActionRowUIState.ICON
                itemViewModelStateIconAConstant = (itemViewModelState) == (de.torralix.fleetbutler.viewmodels.genericitemviewmodels.BoldActionRowViewModel.EnumBoldActionRowUIState.ICON);
            // Records in the local copy of the flags which branch the state test took: 0x200 for
            // ICON, 0x100 otherwise.
            if((dirtyFlags & 0x3L) != 0) {
                if(itemViewModelStateIconAConstant) {
                        dirtyFlags |= 0x200L;
                }
                else {
                        dirtyFlags |= 0x100L;
                }
            }


                // read itemViewModel.subtitle != null
                itemViewModelSubtitleIsNotNull = (itemViewModelSubtitle) != (null);
            // Records the subtitle null check as 0x8 when the subtitle is set and 0x4 when it is
            // null.
            if((dirtyFlags & 0x3L) != 0) {
                if(itemViewModelSubtitleIsNotNull) {
                        dirtyFlags |= 0x8L;
                }
                else {
                        dirtyFlags |= 0x4L;
                }
            }


                // read itemViewModel.title != null
                itemViewModelTitleIsNotNull = (itemViewModelTitle) != (null);
            // Records the title null check as 0x80 when the title is set and 0x40 when it is null.
            if((dirtyFlags & 0x3L) != 0) {
                if(itemViewModelTitleIsNotNull) {
                        dirtyFlags |= 0x80L;
                }
                else {
                        dirtyFlags |= 0x40L;
                }
            }


                // read itemViewModel.iconDrawableResource == null
                itemViewModelIconDrawableResourceIsNull = (itemViewModelIconDrawableResource) == (null);
            // Records the icon null check twice, here as 0x20 or 0x10 and below as 0x800 or 0x400.
            if((dirtyFlags & 0x3L) != 0) {
                if(itemViewModelIconDrawableResourceIsNull) {
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x10L;
                }
            }
            if((dirtyFlags & 0x3L) != 0) {
                if(itemViewModelIconDrawableResourceIsNull) {
                        dirtyFlags |= 0x800L;
                }
                else {
                        dirtyFlags |= 0x400L;
                }
            }


                // read (itemViewModel.state == ICON) ? (View.VISIBLE) : (View.GONE)
                itemViewModelStateIconAConstantItemViewModelIconFrameVisibility = (itemViewModelStateIconAConstant) ? (View.VISIBLE) : (View.GONE);
                // read (itemViewModel.subtitle != null) ? (View.VISIBLE) : (View.GONE)
                itemViewModelSubtitleTextViewIsNotNullItemViewModelSubtitleTextViewVisibilityGoneVisible = (itemViewModelSubtitleIsNotNull) ? (View.VISIBLE) : (View.GONE);
                // read (itemViewModel.title != null) ? (View.VISIBLE) : (View.GONE)
                itemViewModelTitleTextViewVisibilityGoneVisible = (itemViewModelTitleIsNotNull) ? (View.VISIBLE) : (View.GONE);
                // read (itemViewModel.iconDrawableResource == null) ? (View.VISIBLE) : (View.GONE)
                itemViewModelStateIconAConstantItemViewModelIconNoIconVisibility = (itemViewModelIconDrawableResourceIsNull) ? (View.VISIBLE) : (View.GONE);
                // read itemViewModel.iconDrawableResource != null ? View.VISIBLE : View.GONE
                itemViewModelIconImageViewVisibility = (itemViewModelIconDrawableResource) != (null) ? View.VISIBLE : View.GONE;
        }

        // Example: state ICON, a title, a null subtitle and a null icon give imageFrame VISIBLE,
        // actionTitle VISIBLE, actionSubtitle GONE, actionImage GONE and actionNoIcon VISIBLE. Any
        // state other than ICON hides imageFrame, whatever the icon is.
        if ((dirtyFlags & 0x3L) != 0) {

            // actionImage and actionNoIcon always get opposite visibilities, because both come
            // from the null check on iconDrawableResource.
            this.actionImage.setVisibility(itemViewModelIconImageViewVisibility);
            this.actionNoIcon.setVisibility(itemViewModelStateIconAConstantItemViewModelIconNoIconVisibility);
            // A null subtitle is passed on as the text and also makes the view GONE.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.actionSubtitle, itemViewModelSubtitle);
            this.actionSubtitle.setVisibility(itemViewModelSubtitleTextViewIsNotNullItemViewModelSubtitleTextViewVisibilityGoneVisible);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.actionTitle, itemViewModelTitle);
            this.actionTitle.setVisibility(itemViewModelTitleTextViewVisibilityGoneVisible);
            this.imageFrame.setVisibility(itemViewModelStateIconAConstantItemViewModelIconFrameVisibility);
        }
        // Runs only after invalidateAll, because setItemViewModel adds only flag 0. The listener
        // itself does not depend on the model.
        if ((dirtyFlags & 0x2L) != 0) {

            this.frame.setOnClickListener(mCallback3);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // Reads the field at click time, so the click goes to the model that was set last; with no
        // model the click is ignored. sourceId is not checked because this binding has only one
        // callback.
        de.torralix.fleetbutler.viewmodels.genericitemviewmodels.BoldActionRowViewModel itemViewModel = mItemViewModel;
        // itemViewModel != null
        boolean itemViewModelJavaLangObjectNull = false;

        itemViewModelJavaLangObjectNull = (itemViewModel) != (null);
        if (itemViewModelJavaLangObjectNull) {

            itemViewModel.onClick();
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): itemViewModel
        flag 1 (0x2L): null
    flag mapping end*/
}
