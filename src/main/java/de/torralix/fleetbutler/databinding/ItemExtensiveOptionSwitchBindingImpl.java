/*
 * Concrete binding for item_extensive_option_switch that copies an ExtensiveOptionSwitchViewModel
 * into its views and forwards taps on the frame back to the model. Changes are tracked in
 * mDirtyFlags: setItemViewModel sets bit 0x1, invalidateAll sets bit 0x2, and both call
 * requestRebind. executeBindings then reads and clears the bits and updates only what they cover.
 * The model is read as a whole when bound, and fields changing inside it are not observed. Callers
 * must therefore call setItemViewModel or invalidateAll again to refresh the views.
 */
package de.torralix.fleetbutler.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.torralix.fleetbutler.R;

/**
 * Binding implementation for item_extensive_option_switch: an option with icon, texts, switch and a show-more hint.
 */
public class ItemExtensiveOptionSwitchBindingImpl extends ItemExtensiveOptionSwitchBinding implements de.torralix.fleetbutler.generated.callback.OnClickListener.Listener {

    /**
     * No included layouts, so mapBindings receives null here.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // row_description_show_more has no binding expression, so it is found by its id and stored
        // at slot 6 of the bindings array. The other views fill slots 0 to 5.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.row_description_show_more, 6);
    }
    // variables
    @Nullable
    private final android.view.View.OnClickListener mCallback1;

    public ItemExtensiveOptionSwitchBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 7 is the size of the bindings array, one slot for each index from 0 to 6 used by the
        // constructor below.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private ItemExtensiveOptionSwitchBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots map to views as 0 frame, 1 icon, 2 title, 3 subtitle, 4 switch, 5 description and
        // 6 show-more text. 0 is passed as the local field count because no observable fields are
        // watched.
        super(bindingComponent, root, 0
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[6]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.TextView) bindings[3]
            , (androidx.appcompat.widget.SwitchCompat) bindings[4]
            , (android.widget.TextView) bindings[2]
            );
        // Clears the tags mapBindings used to find these views; rowDescriptionShowMore was found
        // by id and is left as it is.
        this.frame.setTag(null);
        this.rowDescription.setTag(null);
        this.rowIcon.setTag(null);
        this.rowSubtitle.setTag(null);
        this.rowSwitch.setTag(null);
        this.rowTitle.setTag(null);
        // Stores this binding on the root so a later bind of the same view can return it.
        setRootTag(root);
        // listeners
        mCallback1 = new de.torralix.fleetbutler.generated.callback.OnClickListener(this, 1);
        // Schedules the first full bind, so the views show the no-model state even before any
        // model is set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs. 0x2 alone already makes executeBindings run both of its
                // branches, and assigning replaces the all-ones starting value of mDirtyFlags.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // No child bindings exist, so pending work means exactly a non-zero flag word.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 1 is the same property id that setItemViewModel reports through notifyPropertyChanged.
        // Any other id leaves the binding untouched and returns false, and a variable of the wrong
        // type fails the cast with ClassCastException.
        if (1 == variableId) {
            setItemViewModel((de.torralix.fleetbutler.viewmodels.genericitemviewmodels.ExtensiveOptionSwitchViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setItemViewModel(@Nullable de.torralix.fleetbutler.viewmodels.genericitemviewmodels.ExtensiveOptionSwitchViewModel ItemViewModel) {
        this.mItemViewModel = ItemViewModel;
        synchronized(this) {
            // ORs so that a pending 0x2 full rebind is kept; the bit survives until
            // executeBindings clears it.
            mDirtyFlags |= 0x1L;
        }
        // Tells listeners of this binding that the item view model property changed, before the
        // rebind is requested.
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No local fields are observed, so nothing inside the model can mark this binding dirty.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Takes and clears the flags under the same lock the setters use. A change arriving during
        // this pass sets fresh bits and requests another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Read once into a local so every read below uses the same model.
        de.torralix.fleetbutler.viewmodels.genericitemviewmodels.ExtensiveOptionSwitchViewModel itemViewModel = mItemViewModel;
        java.lang.String itemViewModelTitle = null;
        java.lang.String itemViewModelSubtitle = null;
        java.lang.String itemViewModelDescription = null;
        android.graphics.drawable.Drawable itemViewModelIconDrawable = null;
        java.lang.Boolean itemViewModelIsSwitchSelected = null;
        de.torralix.fleetbutler.viewmodels.genericitemviewmodels.ExtensiveOptionSwitchViewModel.EnumExtensiveOptionSwitchUIState itemViewModelState = null;
        boolean itemViewModelStateEditable = false;

        // 0x3 covers both the model bit and the full-rebind bit. With no model, all locals stay
        // null: the texts are cleared, subtitle, description and icon are hidden, and the switch
        // is unchecked and disabled.
        if ((dirtyFlags & 0x3L) != 0) {
                if (itemViewModel != null) {
                    // read itemViewModel.title
                    itemViewModelTitle = itemViewModel.getTitle();
                    // read itemViewModel.subtitle
                    itemViewModelSubtitle = itemViewModel.getSubtitle();
                    // read itemViewModel.description
                    itemViewModelDescription = itemViewModel.getDescription();
                    // read itemViewModel.iconDrawable
                    itemViewModelIconDrawable = itemViewModel.getIconDrawable();
                    // read itemViewModel.isSwitchSelected
                    itemViewModelIsSwitchSelected = itemViewModel.isSwitchSelected();
                    // read itemViewModel.state
                    itemViewModelState = itemViewModel.getState();
                }
                // read stateEditable
                itemViewModelStateEditable = (itemViewModelState) == (de.torralix.fleetbutler.viewmodels.genericitemviewmodels.ExtensiveOptionSwitchViewModel.EnumExtensiveOptionSwitchUIState.EDITABLE);
        }
        // batch finished
        if ((dirtyFlags & 0x3L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.rowTitle, itemViewModelTitle);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.rowSubtitle, itemViewModelSubtitle);
            // A null subtitle hides the view with GONE so it takes no space; an empty string still
            // shows it.
            this.rowSubtitle.setVisibility((itemViewModelSubtitle) != (null) ? View.VISIBLE : View.GONE);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.rowDescription, itemViewModelDescription);
            this.rowDescription.setVisibility((itemViewModelDescription) != (null) ? View.VISIBLE : View.GONE);
            // Only visibility is driven from the drawable here: non-null shows the icon and null
            // hides it.
            this.rowIcon.setVisibility((itemViewModelIconDrawable) != (null) ? View.VISIBLE : View.GONE);
            // safeUnbox maps a null Boolean to false, so a model without a switch value shows the
            // switch unchecked instead of throwing.
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.rowSwitch, androidx.databinding.ViewDataBinding.safeUnbox(itemViewModelIsSwitchSelected));
            // The switch is enabled only in state EDITABLE; any other state, or null, disables it.
            this.rowSwitch.setEnabled(itemViewModelStateEditable);
        }
        // The listener is attached only on a full rebind (bit 0x2), which the constructor
        // requests. Setting a new model (bit 0x1) keeps the listener, which looks up the current
        // model at tap time.
        if ((dirtyFlags & 0x2L) != 0) {
            this.frame.setOnClickListener(mCallback1);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // sourceId is ignored because only one callback exists. The model is read at tap time, and
        // a tap with no model set does nothing.
        de.torralix.fleetbutler.viewmodels.genericitemviewmodels.ExtensiveOptionSwitchViewModel itemViewModel = mItemViewModel;
        if ((itemViewModel) != (null)) {
            itemViewModel.onItemClick();
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
