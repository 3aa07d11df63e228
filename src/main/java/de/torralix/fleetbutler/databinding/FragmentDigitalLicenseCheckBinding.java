/*
 * Binds the digital licence-check layout, whose top view is a LinearLayout, to typed fields.
 * inflate builds the tree from R.layout.fragment_digital_license_check and passes its root to
 * bind. bind searches seven descendants by id and constructs the binding only after all are found,
 * otherwise it throws with the first missing id.
 */
package de.torralix.fleetbutler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.torralix.fleetbutler.R;

public final class FragmentDigitalLicenseCheckBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final SwitchCompat consentAgreementSwitch;

  @NonNull
  public final CardView consentFrame;

  @NonNull
  public final View consentSeparator;

  @NonNull
  public final TextView consentText;

  @NonNull
  public final NestedScrollView consentTextScrollView;

  @NonNull
  public final Button digitalCheck;

  @NonNull
  public final LinearLayout manualLicenseCheckLayout;

  private FragmentDigitalLicenseCheckBinding(@NonNull LinearLayout rootView,
      @NonNull SwitchCompat consentAgreementSwitch, @NonNull CardView consentFrame,
      @NonNull View consentSeparator, @NonNull TextView consentText,
      @NonNull NestedScrollView consentTextScrollView, @NonNull Button digitalCheck,
      @NonNull LinearLayout manualLicenseCheckLayout) {
    this.rootView = rootView;
    this.consentAgreementSwitch = consentAgreementSwitch;
    this.consentFrame = consentFrame;
    this.consentSeparator = consentSeparator;
    this.consentText = consentText;
    this.consentTextScrollView = consentTextScrollView;
    this.digitalCheck = digitalCheck;
    this.manualLicenseCheckLayout = manualLicenseCheckLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDigitalLicenseCheckBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDigitalLicenseCheckBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_digital_license_check, parent, false);
    // With attachToParent true, parent must be non-null because addView is called on it; the
    // inflate call itself never attaches, so the root is still what bind receives.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDigitalLicenseCheckBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block on the first missing view, keeping its id for the error.
    int id;
    missingId: {
      id = R.id.consent_agreement_switch;
      // Only the root's children and their subtrees are searched; a root that is not a ViewGroup
      // returns null at once and the error names consent_agreement_switch.
      SwitchCompat consentAgreementSwitch = ViewBindings.findChildViewById(rootView, id);
      if (consentAgreementSwitch == null) {
        break missingId;
      }

      id = R.id.consent_frame;
      CardView consentFrame = ViewBindings.findChildViewById(rootView, id);
      if (consentFrame == null) {
        break missingId;
      }

      id = R.id.consent_separator;
      View consentSeparator = ViewBindings.findChildViewById(rootView, id);
      if (consentSeparator == null) {
        break missingId;
      }

      id = R.id.consent_text;
      TextView consentText = ViewBindings.findChildViewById(rootView, id);
      if (consentText == null) {
        break missingId;
      }

      id = R.id.consent_text_scroll_view;
      NestedScrollView consentTextScrollView = ViewBindings.findChildViewById(rootView, id);
      if (consentTextScrollView == null) {
        break missingId;
      }

      id = R.id.digital_check;
      Button digitalCheck = ViewBindings.findChildViewById(rootView, id);
      if (digitalCheck == null) {
        break missingId;
      }

      id = R.id.manual_license_check_layout;
      LinearLayout manualLicenseCheckLayout = ViewBindings.findChildViewById(rootView, id);
      if (manualLicenseCheckLayout == null) {
        break missingId;
      }

      // The LinearLayout cast fails with ClassCastException, not the missing-view error, if the
      // layout's top view is another ViewGroup.
      return new FragmentDigitalLicenseCheckBinding((LinearLayout) rootView, consentAgreementSwitch,
          consentFrame, consentSeparator, consentText, consentTextScrollView, digitalCheck,
          manualLicenseCheckLayout);
    }
    // Resolves the id left by the failed lookup, giving a message such as "Missing required view
    // with ID: de.torralix.fleetbutler:id/digital_check".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
