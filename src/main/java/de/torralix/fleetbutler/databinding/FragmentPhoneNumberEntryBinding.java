/*
 * Binds the fragment_phone_number_entry layout to typed fields by the same path as the other
 * bindings. inflate builds the tree, and bind looks up eight required ids in order and either
 * constructs the object or throws naming the first missing one. Fields are final and non-null once
 * construction succeeds, and all point into the single tree passed to bind.
 */
package de.torralix.fleetbutler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import de.torralix.fleetbutler.R;

public final class FragmentPhoneNumberEntryBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CardView countryCodeFrame;

  @NonNull
  public final ConstraintLayout countryCodeRow;

  @NonNull
  public final TextView countryCodeTitle;

  @NonNull
  public final CardView phoneNumberFrame;

  /**
   * Typed as the Material TextInputEditText, so a plain EditText under phone_number_input would
   * make bind fail with ClassCastException.
   */
  @NonNull
  public final TextInputEditText phoneNumberInput;

  @NonNull
  public final TextInputLayout phoneNumberInputLayout;

  @NonNull
  public final ConstraintLayout phoneNumberRow;

  @NonNull
  public final ImageView showAllCodesIcon;

  /**
   * Private; bind is the only caller and passes values it has already null-checked.
   */
  private FragmentPhoneNumberEntryBinding(@NonNull ConstraintLayout rootView,
      @NonNull CardView countryCodeFrame, @NonNull ConstraintLayout countryCodeRow,
      @NonNull TextView countryCodeTitle, @NonNull CardView phoneNumberFrame,
      @NonNull TextInputEditText phoneNumberInput, @NonNull TextInputLayout phoneNumberInputLayout,
      @NonNull ConstraintLayout phoneNumberRow, @NonNull ImageView showAllCodesIcon) {
    this.rootView = rootView;
    this.countryCodeFrame = countryCodeFrame;
    this.countryCodeRow = countryCodeRow;
    this.countryCodeTitle = countryCodeTitle;
    this.phoneNumberFrame = phoneNumberFrame;
    this.phoneNumberInput = phoneNumberInput;
    this.phoneNumberInputLayout = phoneNumberInputLayout;
    this.phoneNumberRow = phoneNumberRow;
    this.showAllCodesIcon = showAllCodesIcon;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPhoneNumberEntryBinding inflate(@NonNull LayoutInflater inflater) {
    // Creates the tree with no parent and no attachment, so the root carries default layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPhoneNumberEntryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; a true attachToParent adds the root afterwards and then needs a
    // non-null parent, or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.fragment_phone_number_entry, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must hold all eight ids below its top element and be a ConstraintLayout, which is
   * cast only at the return once every lookup has succeeded.
   */
  @NonNull
  public static FragmentPhoneNumberEntryBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then holds that view's resource id.
    int id;
    missingId: {
      // Checks run in field-name order, so if country_code_title and show_all_codes_icon are both
      // absent the exception names only country_code_title.
      id = R.id.country_code_frame;
      CardView countryCodeFrame = ViewBindings.findChildViewById(rootView, id);
      if (countryCodeFrame == null) {
        break missingId;
      }

      id = R.id.country_code_row;
      ConstraintLayout countryCodeRow = ViewBindings.findChildViewById(rootView, id);
      if (countryCodeRow == null) {
        break missingId;
      }

      id = R.id.country_code_title;
      TextView countryCodeTitle = ViewBindings.findChildViewById(rootView, id);
      if (countryCodeTitle == null) {
        break missingId;
      }

      id = R.id.phone_number_frame;
      CardView phoneNumberFrame = ViewBindings.findChildViewById(rootView, id);
      if (phoneNumberFrame == null) {
        break missingId;
      }

      id = R.id.phone_number_input;
      TextInputEditText phoneNumberInput = ViewBindings.findChildViewById(rootView, id);
      if (phoneNumberInput == null) {
        break missingId;
      }

      id = R.id.phone_number_input_layout;
      TextInputLayout phoneNumberInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (phoneNumberInputLayout == null) {
        break missingId;
      }

      id = R.id.phone_number_row;
      ConstraintLayout phoneNumberRow = ViewBindings.findChildViewById(rootView, id);
      if (phoneNumberRow == null) {
        break missingId;
      }

      id = R.id.show_all_codes_icon;
      ImageView showAllCodesIcon = ViewBindings.findChildViewById(rootView, id);
      if (showAllCodesIcon == null) {
        break missingId;
      }

      return new FragmentPhoneNumberEntryBinding((ConstraintLayout) rootView, countryCodeFrame,
          countryCodeRow, countryCodeTitle, phoneNumberFrame, phoneNumberInput,
          phoneNumberInputLayout, phoneNumberRow, showAllCodesIcon);
    }
    // getResourceName maps the failing id back to its package:id/name text for the message, for
    // example one ending in id/phone_number_row when that row is the first absent view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
