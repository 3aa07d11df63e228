/*
 * Gives typed, non-null handles to the views of the fragment_discovery_poi_details layout that
 * bind looks up, so callers skip repeated lookups and casts. Either inflate overload builds the
 * view tree and hands its root to bind, and a caller that already has the tree calls bind
 * directly. bind looks up each of the 32 required ids in a fixed order. It constructs the object
 * only when all of them are present, and otherwise throws naming the first absent id. The fields
 * are final, so a binding stays tied to the one tree it was built from.
 */
package de.torralix.fleetbutler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import de.torralix.fleetbutler.R;

import me.relex.circleindicator.CircleIndicator2;

public final class FragmentDiscoveryPoiDetailsBinding implements ViewBinding {
  /**
   * The top element of the layout, returned by getRoot; bind casts the view it receives to
   * ConstraintLayout, so the layout's root must be that class.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Every public field is final and assigned once by the constructor from a lookup that bind has
   * already checked for null, so a constructed binding never exposes a missing view.
   */
  @NonNull
  public final ConstraintLayout actionLayout;

  @NonNull
  public final ImageView arrowIcon;

  @NonNull
  public final ImageView arrowIcon1;

  @NonNull
  public final ConstraintLayout contentView;

  @NonNull
  public final ConstraintLayout feesLayout;

  @NonNull
  public final RecyclerView feesRecyclerView;

  @NonNull
  public final ImageView insuranceImage;

  @NonNull
  public final TextView insuranceKind;

  @NonNull
  public final ConstraintLayout insuranceLayout;

  @NonNull
  public final TextView insuranceTitle;

  @NonNull
  public final TextView offerDescription;

  /**
   * As with every typed field, the declared type is enforced when bind assigns the lookup result,
   * so an element with this id that is not a CircleIndicator2 makes bind fail with
   * ClassCastException rather than the missing-view error.
   */
  @NonNull
  public final CircleIndicator2 offersIndicator;

  @NonNull
  public final RecyclerView offersRecyclerView;

  @NonNull
  public final ImageView organizationOfferIcon;

  @NonNull
  public final ConstraintLayout organizationOfferLayout;

  @NonNull
  public final TextView organizationOfferText;

  @NonNull
  public final TextView organizationSuggestButton;

  @NonNull
  public final ImageView providerImage;

  @NonNull
  public final TextView providerText;

  @NonNull
  public final MaterialButton registerButton;

  @NonNull
  public final TextView requirementsTitle;

  @NonNull
  public final ConstraintLayout restrictionsLayout;

  @NonNull
  public final RecyclerView restrictionsRecyclerView;

  @NonNull
  public final ScrollView scrollView;

  /**
   * The separators are declared as plain View, so any widget carrying these ids passes both the
   * lookup and the type check.
   */
  @NonNull
  public final View separator2;

  @NonNull
  public final View separator3;

  @NonNull
  public final View separator4;

  @NonNull
  public final TextView vehicleDescription;

  @NonNull
  public final ImageView vehicleImage;

  @NonNull
  public final ConstraintLayout vehicleLayout;

  @NonNull
  public final TextView vehicleName;

  @NonNull
  public final TextView vehiclePrice;

  /**
   * Private, so instances come only from bind, which has already rejected every null argument; the
   * constructor only stores references and checks nothing itself.
   */
  private FragmentDiscoveryPoiDetailsBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout actionLayout, @NonNull ImageView arrowIcon,
      @NonNull ImageView arrowIcon1, @NonNull ConstraintLayout contentView,
      @NonNull ConstraintLayout feesLayout, @NonNull RecyclerView feesRecyclerView,
      @NonNull ImageView insuranceImage, @NonNull TextView insuranceKind,
      @NonNull ConstraintLayout insuranceLayout, @NonNull TextView insuranceTitle,
      @NonNull TextView offerDescription, @NonNull CircleIndicator2 offersIndicator,
      @NonNull RecyclerView offersRecyclerView, @NonNull ImageView organizationOfferIcon,
      @NonNull ConstraintLayout organizationOfferLayout, @NonNull TextView organizationOfferText,
      @NonNull TextView organizationSuggestButton, @NonNull ImageView providerImage,
      @NonNull TextView providerText, @NonNull MaterialButton registerButton,
      @NonNull TextView requirementsTitle, @NonNull ConstraintLayout restrictionsLayout,
      @NonNull RecyclerView restrictionsRecyclerView, @NonNull ScrollView scrollView,
      @NonNull View separator2, @NonNull View separator3, @NonNull View separator4,
      @NonNull TextView vehicleDescription, @NonNull ImageView vehicleImage,
      @NonNull ConstraintLayout vehicleLayout, @NonNull TextView vehicleName,
      @NonNull TextView vehiclePrice) {
    this.rootView = rootView;
    this.actionLayout = actionLayout;
    this.arrowIcon = arrowIcon;
    this.arrowIcon1 = arrowIcon1;
    this.contentView = contentView;
    this.feesLayout = feesLayout;
    this.feesRecyclerView = feesRecyclerView;
    this.insuranceImage = insuranceImage;
    this.insuranceKind = insuranceKind;
    this.insuranceLayout = insuranceLayout;
    this.insuranceTitle = insuranceTitle;
    this.offerDescription = offerDescription;
    this.offersIndicator = offersIndicator;
    this.offersRecyclerView = offersRecyclerView;
    this.organizationOfferIcon = organizationOfferIcon;
    this.organizationOfferLayout = organizationOfferLayout;
    this.organizationOfferText = organizationOfferText;
    this.organizationSuggestButton = organizationSuggestButton;
    this.providerImage = providerImage;
    this.providerText = providerText;
    this.registerButton = registerButton;
    this.requirementsTitle = requirementsTitle;
    this.restrictionsLayout = restrictionsLayout;
    this.restrictionsRecyclerView = restrictionsRecyclerView;
    this.scrollView = scrollView;
    this.separator2 = separator2;
    this.separator3 = separator3;
    this.separator4 = separator4;
    this.vehicleDescription = vehicleDescription;
    this.vehicleImage = vehicleImage;
    this.vehicleLayout = vehicleLayout;
    this.vehicleName = vehicleName;
    this.vehiclePrice = vehiclePrice;
  }

  /**
   * Returns the view that bind received, the one the caller shows or attaches; every other field
   * is a descendant of it.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets default layout params instead of ones generated by a
   * container; same as calling inflate(inflater, null, false).
   */
  @NonNull
  public static FragmentDiscoveryPoiDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDiscoveryPoiDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false to the inflater even when attaching, so the parent only supplies layout params
    // to the new root, and any attachment happens below through an explicit addView.
    View root = inflater.inflate(R.layout.fragment_discovery_poi_details, parent, false);
    // attachToParent true needs a non-null parent; with null, addView throws NullPointerException
    // before bind runs.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attachment, so if a required id is missing the exception is thrown while
    // the new view is already inside the parent.
    return bind(root);
  }

  /**
   * Accepts any tree built from this layout, however it was inflated; the root must contain all 32
   * ids below its top element and must itself be a ConstraintLayout, a cast made only after every
   * lookup succeeds.
   */
  @NonNull
  public static FragmentDiscoveryPoiDetailsBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then holds that view's resource id.
    int id;
    missingId: {
      // Lookups follow the alphabetical order of the field names, and the block is left at the
      // first failure, so only the earliest absent id is reported; with both fees_layout and
      // vehicle_name missing, the message names fees_layout.
      id = R.id.action_layout;
      // findChildViewById searches the children of rootView and their subtrees but not rootView
      // itself, and returns null when rootView is not a ViewGroup, so a non-container root fails
      // right here at action_layout.
      ConstraintLayout actionLayout = ViewBindings.findChildViewById(rootView, id);
      if (actionLayout == null) {
        break missingId;
      }

      id = R.id.arrow_icon;
      ImageView arrowIcon = ViewBindings.findChildViewById(rootView, id);
      if (arrowIcon == null) {
        break missingId;
      }

      id = R.id.arrow_icon1;
      ImageView arrowIcon1 = ViewBindings.findChildViewById(rootView, id);
      if (arrowIcon1 == null) {
        break missingId;
      }

      id = R.id.content_view;
      ConstraintLayout contentView = ViewBindings.findChildViewById(rootView, id);
      if (contentView == null) {
        break missingId;
      }

      id = R.id.fees_layout;
      ConstraintLayout feesLayout = ViewBindings.findChildViewById(rootView, id);
      if (feesLayout == null) {
        break missingId;
      }

      id = R.id.fees_recycler_view;
      RecyclerView feesRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (feesRecyclerView == null) {
        break missingId;
      }

      id = R.id.insurance_image;
      ImageView insuranceImage = ViewBindings.findChildViewById(rootView, id);
      if (insuranceImage == null) {
        break missingId;
      }

      id = R.id.insurance_kind;
      TextView insuranceKind = ViewBindings.findChildViewById(rootView, id);
      if (insuranceKind == null) {
        break missingId;
      }

      id = R.id.insurance_layout;
      ConstraintLayout insuranceLayout = ViewBindings.findChildViewById(rootView, id);
      if (insuranceLayout == null) {
        break missingId;
      }

      id = R.id.insurance_title;
      TextView insuranceTitle = ViewBindings.findChildViewById(rootView, id);
      if (insuranceTitle == null) {
        break missingId;
      }

      id = R.id.offer_description;
      TextView offerDescription = ViewBindings.findChildViewById(rootView, id);
      if (offerDescription == null) {
        break missingId;
      }

      id = R.id.offers_indicator;
      CircleIndicator2 offersIndicator = ViewBindings.findChildViewById(rootView, id);
      if (offersIndicator == null) {
        break missingId;
      }

      id = R.id.offers_recycler_view;
      RecyclerView offersRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (offersRecyclerView == null) {
        break missingId;
      }

      id = R.id.organization_offer_icon;
      ImageView organizationOfferIcon = ViewBindings.findChildViewById(rootView, id);
      if (organizationOfferIcon == null) {
        break missingId;
      }

      id = R.id.organization_offer_layout;
      ConstraintLayout organizationOfferLayout = ViewBindings.findChildViewById(rootView, id);
      if (organizationOfferLayout == null) {
        break missingId;
      }

      id = R.id.organization_offer_text;
      TextView organizationOfferText = ViewBindings.findChildViewById(rootView, id);
      if (organizationOfferText == null) {
        break missingId;
      }

      id = R.id.organization_suggest_button;
      TextView organizationSuggestButton = ViewBindings.findChildViewById(rootView, id);
      if (organizationSuggestButton == null) {
        break missingId;
      }

      id = R.id.provider_image;
      ImageView providerImage = ViewBindings.findChildViewById(rootView, id);
      if (providerImage == null) {
        break missingId;
      }

      id = R.id.provider_text;
      TextView providerText = ViewBindings.findChildViewById(rootView, id);
      if (providerText == null) {
        break missingId;
      }

      // register_button must be a MaterialButton here, while the authentication wall binding
      // expects a TextView under the same id name; the two never clash because each bind searches
      // only its own tree.
      id = R.id.register_button;
      MaterialButton registerButton = ViewBindings.findChildViewById(rootView, id);
      if (registerButton == null) {
        break missingId;
      }

      id = R.id.requirements_title;
      TextView requirementsTitle = ViewBindings.findChildViewById(rootView, id);
      if (requirementsTitle == null) {
        break missingId;
      }

      id = R.id.restrictions_layout;
      ConstraintLayout restrictionsLayout = ViewBindings.findChildViewById(rootView, id);
      if (restrictionsLayout == null) {
        break missingId;
      }

      id = R.id.restrictions_recycler_view;
      RecyclerView restrictionsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (restrictionsRecyclerView == null) {
        break missingId;
      }

      id = R.id.scroll_view;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.separator2;
      View separator2 = ViewBindings.findChildViewById(rootView, id);
      if (separator2 == null) {
        break missingId;
      }

      id = R.id.separator3;
      View separator3 = ViewBindings.findChildViewById(rootView, id);
      if (separator3 == null) {
        break missingId;
      }

      id = R.id.separator4;
      View separator4 = ViewBindings.findChildViewById(rootView, id);
      if (separator4 == null) {
        break missingId;
      }

      id = R.id.vehicle_description;
      TextView vehicleDescription = ViewBindings.findChildViewById(rootView, id);
      if (vehicleDescription == null) {
        break missingId;
      }

      id = R.id.vehicle_image;
      ImageView vehicleImage = ViewBindings.findChildViewById(rootView, id);
      if (vehicleImage == null) {
        break missingId;
      }

      id = R.id.vehicle_layout;
      ConstraintLayout vehicleLayout = ViewBindings.findChildViewById(rootView, id);
      if (vehicleLayout == null) {
        break missingId;
      }

      id = R.id.vehicle_name;
      TextView vehicleName = ViewBindings.findChildViewById(rootView, id);
      if (vehicleName == null) {
        break missingId;
      }

      id = R.id.vehicle_price;
      TextView vehiclePrice = ViewBindings.findChildViewById(rootView, id);
      if (vehiclePrice == null) {
        break missingId;
      }

      // Reached only when all 32 lookups returned non-null; the root cast sits here, so a root of
      // the wrong container type passes every lookup before throwing ClassCastException.
      return new FragmentDiscoveryPoiDetailsBinding((ConstraintLayout) rootView, actionLayout,
          arrowIcon, arrowIcon1, contentView, feesLayout, feesRecyclerView, insuranceImage,
          insuranceKind, insuranceLayout, insuranceTitle, offerDescription, offersIndicator,
          offersRecyclerView, organizationOfferIcon, organizationOfferLayout, organizationOfferText,
          organizationSuggestButton, providerImage, providerText, registerButton, requirementsTitle,
          restrictionsLayout, restrictionsRecyclerView, scrollView, separator2, separator3,
          separator4, vehicleDescription, vehicleImage, vehicleLayout, vehicleName, vehiclePrice);
    }
    // getResourceName turns the integer id into its full package:id/name form, so a missing
    // arrow_icon yields a message ending in id/arrow_icon.
    String missingId = rootView.getResources().getResourceName(id);
    // No partial binding is returned; the unchecked exception propagates to whoever called bind or
    // an inflate overload.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
