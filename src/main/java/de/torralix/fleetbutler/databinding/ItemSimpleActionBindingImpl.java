/*
 * Keeps the item_simple_action views in step with a SimpleActionViewModel through dirty flags.
 * setItemViewModel sets bit 0x1 and invalidateAll sets bit 0x2, and each requests a rebind.
 * executeBindings later takes and clears the flags under the object lock, then copies title,
 * title2, meta and button into the views. Bit 0x2 also attaches the click listener to frame.
 * Clicks reach whichever view model is current through _internalCallbackOnClick.
 */
package de.torralix.fleetbutler.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.torralix.fleetbutler.R;

/**
 * Binding implementation for item_simple_action: an icon, two titles and an action text.
 */
public class ItemSimpleActionBindingImpl extends ItemSimpleActionBinding implements de.torralix.fleetbutler.generated.callback.OnClickListener.Listener {

    /**
     * There are no included layouts and no views found by id alone, so every mapped view comes
     * from the layout's binding tags.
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

    public ItemSimpleActionBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Uses five slots, one per bound view including the root. The private constructor below
        // casts each slot to its view type.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private ItemSimpleActionBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The slot indexes decide which view lands in which field: bindings[0] is the frame root,
        // 1 the image, 2 and 3 the two titles, 4 the button. An index that does not match the
        // layout throws ClassCastException or wires the wrong view.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[4]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[3]
            );
        // Clears the marker tags left from mapping so the views carry no leftover tag.
        this.button.setTag(null);
        this.frame.setTag(null);
        this.metaImage.setTag(null);
        this.title.setTag(null);
        this.title2.setTag(null);
        // Stores this binding on the root view so that bind and DataBindingUtil can find it again
        // from that view.
        setRootTag(root);
        // listeners
        mCallback1 = new de.torralix.fleetbutler.generated.callback.OnClickListener(this, 1);
        // Queues the first full pass. mCallback1 is already built at this point, so that pass can
        // hand it to frame.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces the flags instead of ORing them. The field starts with all bits set and
                // is cut to 0x2 here. A pending 0x1 is dropped, but the 0x3 mask in
                // executeBindings still rereads the view model.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit means executeBindings has not yet consumed a change. There are no child
            // bindings to check.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only variable id 1 is accepted, the same id passed to notifyPropertyChanged below. Any
        // other id returns false and changes nothing. An argument of the wrong type fails the
        // cast.
        if (1 == variableId) {
            setItemViewModel((de.torralix.fleetbutler.viewmodels.genericitemviewmodels.SimpleActionViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setItemViewModel(@Nullable de.torralix.fleetbutler.viewmodels.genericitemviewmodels.SimpleActionViewModel ItemViewModel) {
        // The field is written outside the lock; only the flag update is synchronized.
        this.mItemViewModel = ItemViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Tells property observers of this binding about the change first. requestRebind then
        // defers the view update to executeBindings.
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The local field count is 0, so no observable fields are tracked and a field change never
        // marks this binding dirty.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Takes and clears the flags under the lock. A setItemViewModel arriving during this
            // pass then sets fresh bits and triggers another pass instead of being wiped.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        de.torralix.fleetbutler.viewmodels.genericitemviewmodels.SimpleActionViewModel itemViewModel = mItemViewModel;
        java.lang.String itemViewModelTitle = null;
        java.lang.String itemViewModelTitle2 = null;
        android.graphics.drawable.Drawable itemViewModelMeta = null;
        java.lang.String itemViewModelButton = null;

        // The 0x3 mask matches either bit: 0x1 after a new view model, 0x2 after invalidateAll,
        // 0x3 after both. With a null view model all four locals stay null.
        if ((dirtyFlags & 0x3L) != 0) {
                if (itemViewModel != null) {
                    // read itemViewModel.title
                    itemViewModelTitle = itemViewModel.getTitle();
                    // read itemViewModel.title2
                    itemViewModelTitle2 = itemViewModel.getTitle2();
                    // read itemViewModel.meta
                    itemViewModelMeta = itemViewModel.getMeta();
                    // read itemViewModel.button
                    itemViewModelButton = itemViewModel.getButton();
                }
        }
        // batch finished
        if ((dirtyFlags & 0x3L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.title, itemViewModelTitle);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.title2, itemViewModelTitle2);
            // A null title2 hides the view with GONE and frees its space. An empty string counts
            // as present and stays VISIBLE. metaImage and button follow the same rule; title is
            // never hidden.
            this.title2.setVisibility((itemViewModelTitle2) != (null) ? View.VISIBLE : View.GONE);
            androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.metaImage, itemViewModelMeta);
            this.metaImage.setVisibility((itemViewModelMeta) != (null) ? View.VISIBLE : View.GONE);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.button, itemViewModelButton);
            this.button.setVisibility((itemViewModelButton) != (null) ? View.VISIBLE : View.GONE);
        }
        // Only a full invalidation attaches the listener again. A new view model (0x1 alone) needs
        // none, because the click handler reads mItemViewModel when the click happens.
        if ((dirtyFlags & 0x2L) != 0) {
            this.frame.setOnClickListener(mCallback1);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // Reads the field at click time, so each click goes to the latest view model. With no
        // model set the click is ignored, and sourceId is never consulted.
        de.torralix.fleetbutler.viewmodels.genericitemviewmodels.SimpleActionViewModel itemViewModel = mItemViewModel;
        if ((itemViewModel) != (null)) {
            itemViewModel.onClick();
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
