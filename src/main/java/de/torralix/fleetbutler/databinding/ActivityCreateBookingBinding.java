/*
 * Ties the views of the activity_create_booking layout to typed fields so callers can reach them
 * without doing their own id lookups. Callers start with one of the inflate methods, which inflate
 * the layout and pass its root to bind, or they call bind directly on a root inflated elsewhere.
 * bind looks up every required id below that root in a fixed order and wraps each included
 * sub-layout in its own binding object. It builds the instance through the private constructor
 * only when all lookups succeed. The first absent id ends the lookups and is reported by name in a
 * NullPointerException, so a binding never exists half-filled.
 */
package de.torralix.fleetbutler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.gms.maps.MapView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import de.torralix.fleetbutler.R;

/**
 * A view binding for the create booking activity.
 */
public final class ActivityCreateBookingBinding implements ViewBinding {
  /**
   * Root that bind received, kept private and exposed only through getRoot. bind casts it to
   * ConstraintLayout, so the layout's top element must be one.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Each public field below is set once by the constructor and stays non-null for the life of the
   * binding, because bind will not build an instance while any lookup returns null.
   */
  @NonNull
  public final ConstraintLayout actionLayout;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final ProgressBar availabilityProgress;

  @NonNull
  public final Button bookNow;

  /**
   * Holds the binding of an included sub-layout rather than a view. bind found the include's root
   * by id and passed it to that binding's own bind, so the inner views are reached through this
   * object's fields.
   */
  @NonNull
  public final LayoutConfirmPurchaseBookableExtrasBinding bookableExtrasLayout;

  @NonNull
  public final CardView changeMode;

  @NonNull
  public final TextView changeModeButtonTitle;

  @NonNull
  public final TextView checkAvailability;

  @NonNull
  public final CollapsingToolbarLayout collapsingToolbar;

  /**
   * Only located here; this class sets no adapter or layout manager on it.
   */
  @NonNull
  public final RecyclerView conditionsRecyclerView;

  @NonNull
  public final TextView conditionsTitle;

  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  @NonNull
  public final LinearLayout descriptionFrame;

  @NonNull
  public final TextView descriptionMore;

  @NonNull
  public final TextView descriptionText;

  /**
   * Another included sub-layout held as its binding. featuresLayout, fuelLayout, handoverLayout,
   * helpCenterRowLayout, layoutLocation, minimumAgeLayout, specificationsLayout and
   * usageInstructionsRowLayout are held the same way, ten such fields counting
   * bookableExtrasLayout.
   */
  @NonNull
  public final LayoutFaqItemBinding faqLayout;

  /**
   * Typed as plain View because bind asks for no subclass. The other separators and
   * statusBarOverlay are held the same way.
   */
  @NonNull
  public final View featuresBottomSeparator;

  @NonNull
  public final LayoutCarFeaturesBinding featuresLayout;

  @NonNull
  public final TextView featuresTitle;

  @NonNull
  public final View feesSeparator;

  @NonNull
  public final TextView from;

  @NonNull
  public final FrameLayout fromFrame;

  @NonNull
  public final TextView fromTitle;

  @NonNull
  public final LayoutFuelInfoBinding fuelLayout;

  @NonNull
  public final TextView grayedOutMapOverlay;

  @NonNull
  public final View handoverBottomSeparator;

  @NonNull
  public final LayoutHandoverDescriptionBinding handoverLayout;

  @NonNull
  public final ImageView header;

  @NonNull
  public final LayoutHelpCenterRowBinding helpCenterRowLayout;

  @NonNull
  public final TextView helpTitle;

  @NonNull
  public final ConstraintLayout layoutHelp;

  @NonNull
  public final LayoutLocationRowNoMapBinding layoutLocation;

  @NonNull
  public final LinearLayout legalDocsLayout;

  @NonNull
  public final TextView licenseNumber;

  /**
   * Only referenced here. No method in this class forwards lifecycle calls such as onCreate or
   * onResume to this MapView, so the owner of the binding has to forward them for the map to work.
   */
  @NonNull
  public final MapView map;

  @NonNull
  public final LayoutMinimumAgeBinding minimumAgeLayout;

  @NonNull
  public final TextView model;

  @NonNull
  public final TextView priceFootNotes;

  @NonNull
  public final View priceFootNotesSeparator;

  @NonNull
  public final LinearLayout priceLayout;

  @NonNull
  public final ProgressBar priceProgress;

  @NonNull
  public final TextView priceSubtitle;

  @NonNull
  public final TextView priceTitle;

  @NonNull
  public final View specificationsBottomSeparator;

  @NonNull
  public final LayoutCarSpecificationsBinding specificationsLayout;

  @NonNull
  public final View statusBarOverlay;

  @NonNull
  public final TextView tariffDetails;

  @NonNull
  public final CardView timeFrame;

  @NonNull
  public final View timeSeparator;

  /**
   * This is the appcompat Toolbar rather than the platform one, so it is the type that
   * AppCompatActivity.setSupportActionBar accepts.
   */
  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView type;

  @NonNull
  public final TextView until;

  @NonNull
  public final FrameLayout untilFrame;

  @NonNull
  public final TextView untilTitle;

  @NonNull
  public final LayoutUsageInstructionsBinding usageInstructionsRowLayout;

  /**
   * Private, so bind is the only way to get an instance. It receives views that bind has already
   * null-checked, and it takes nested bindings instead of raw include roots, in the same order as
   * the fields.
   */
  private ActivityCreateBookingBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout actionLayout, @NonNull AppBarLayout appBarLayout,
      @NonNull ProgressBar availabilityProgress, @NonNull Button bookNow,
      @NonNull LayoutConfirmPurchaseBookableExtrasBinding bookableExtrasLayout,
      @NonNull CardView changeMode, @NonNull TextView changeModeButtonTitle,
      @NonNull TextView checkAvailability, @NonNull CollapsingToolbarLayout collapsingToolbar,
      @NonNull RecyclerView conditionsRecyclerView, @NonNull TextView conditionsTitle,
      @NonNull CoordinatorLayout coordinatorLayout, @NonNull LinearLayout descriptionFrame,
      @NonNull TextView descriptionMore, @NonNull TextView descriptionText,
      @NonNull LayoutFaqItemBinding faqLayout, @NonNull View featuresBottomSeparator,
      @NonNull LayoutCarFeaturesBinding featuresLayout, @NonNull TextView featuresTitle,
      @NonNull View feesSeparator, @NonNull TextView from, @NonNull FrameLayout fromFrame,
      @NonNull TextView fromTitle, @NonNull LayoutFuelInfoBinding fuelLayout,
      @NonNull TextView grayedOutMapOverlay, @NonNull View handoverBottomSeparator,
      @NonNull LayoutHandoverDescriptionBinding handoverLayout, @NonNull ImageView header,
      @NonNull LayoutHelpCenterRowBinding helpCenterRowLayout, @NonNull TextView helpTitle,
      @NonNull ConstraintLayout layoutHelp,
      @NonNull LayoutLocationRowNoMapBinding layoutLocation,
      @NonNull LinearLayout legalDocsLayout, @NonNull TextView licenseNumber, @NonNull MapView map,
      @NonNull LayoutMinimumAgeBinding minimumAgeLayout, @NonNull TextView model,
      @NonNull TextView priceFootNotes, @NonNull View priceFootNotesSeparator,
      @NonNull LinearLayout priceLayout, @NonNull ProgressBar priceProgress,
      @NonNull TextView priceSubtitle, @NonNull TextView priceTitle,
      @NonNull View specificationsBottomSeparator,
      @NonNull LayoutCarSpecificationsBinding specificationsLayout,
      @NonNull View statusBarOverlay, @NonNull TextView tariffDetails, @NonNull CardView timeFrame,
      @NonNull View timeSeparator, @NonNull Toolbar toolbar, @NonNull TextView type,
      @NonNull TextView until, @NonNull FrameLayout untilFrame, @NonNull TextView untilTitle,
      @NonNull LayoutUsageInstructionsBinding usageInstructionsRowLayout) {
    // These are plain assignments with no null checks of their own. The non-null guarantee comes
    // entirely from bind having checked every lookup first.
    this.rootView = rootView;
    this.actionLayout = actionLayout;
    this.appBarLayout = appBarLayout;
    this.availabilityProgress = availabilityProgress;
    this.bookNow = bookNow;
    this.bookableExtrasLayout = bookableExtrasLayout;
    this.changeMode = changeMode;
    this.changeModeButtonTitle = changeModeButtonTitle;
    this.checkAvailability = checkAvailability;
    this.collapsingToolbar = collapsingToolbar;
    this.conditionsRecyclerView = conditionsRecyclerView;
    this.conditionsTitle = conditionsTitle;
    this.coordinatorLayout = coordinatorLayout;
    this.descriptionFrame = descriptionFrame;
    this.descriptionMore = descriptionMore;
    this.descriptionText = descriptionText;
    this.faqLayout = faqLayout;
    this.featuresBottomSeparator = featuresBottomSeparator;
    this.featuresLayout = featuresLayout;
    this.featuresTitle = featuresTitle;
    this.feesSeparator = feesSeparator;
    this.from = from;
    this.fromFrame = fromFrame;
    this.fromTitle = fromTitle;
    this.fuelLayout = fuelLayout;
    this.grayedOutMapOverlay = grayedOutMapOverlay;
    this.handoverBottomSeparator = handoverBottomSeparator;
    this.handoverLayout = handoverLayout;
    this.header = header;
    this.helpCenterRowLayout = helpCenterRowLayout;
    this.helpTitle = helpTitle;
    this.layoutHelp = layoutHelp;
    this.layoutLocation = layoutLocation;
    this.legalDocsLayout = legalDocsLayout;
    this.licenseNumber = licenseNumber;
    this.map = map;
    this.minimumAgeLayout = minimumAgeLayout;
    this.model = model;
    this.priceFootNotes = priceFootNotes;
    this.priceFootNotesSeparator = priceFootNotesSeparator;
    this.priceLayout = priceLayout;
    this.priceProgress = priceProgress;
    this.priceSubtitle = priceSubtitle;
    this.priceTitle = priceTitle;
    this.specificationsBottomSeparator = specificationsBottomSeparator;
    this.specificationsLayout = specificationsLayout;
    this.statusBarOverlay = statusBarOverlay;
    this.tariffDetails = tariffDetails;
    this.timeFrame = timeFrame;
    this.timeSeparator = timeSeparator;
    this.toolbar = toolbar;
    this.type = type;
    this.until = until;
    this.untilFrame = untilFrame;
    this.untilTitle = untilTitle;
    this.usageInstructionsRowLayout = usageInstructionsRowLayout;
  }

  /**
   * Returns the root that bind received, as the ViewBinding interface requires. Repeated calls
   * return the same object.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the inflater has nothing to build layout params from, so layout attributes on
   * the layout's root element are not applied. Nothing is attached either, and the caller decides
   * where the root goes.
   */
  @NonNull
  public static ActivityCreateBookingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Always inflates with attachToRoot set to false and attaches afterwards by hand. That way the
   * inflater returns the inflated root itself rather than the parent, which is what bind needs,
   * while a non-null parent still supplies layout params for the root. When attachToParent is
   * true, parent must be non-null, since addView is called on it.
   */
  @NonNull
  public static ActivityCreateBookingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_create_booking, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after attaching. If attachToParent is true and a required id is absent, the
    // exception is thrown with the root already added to parent.
    return bind(root);
  }

  /**
   * Fills every field from a root whose subtree holds all the required ids, whatever inflated it.
   * It throws NullPointerException naming the first absent id. It throws ClassCastException if a
   * view at a known id has the wrong class, or if the root itself is not a ConstraintLayout.
   */
  @NonNull
  public static ActivityCreateBookingBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; its id is reported after the block.
    int id;
    // This labelled block works as a forward jump. Each break skips straight to the error report
    // below, and the block's only normal exit is the return, so the code after the block runs only
    // on failure.
    missingId: {
      id = R.id.action_layout;
      // ViewBindings.findChildViewById searches below rootView for the id and returns null when
      // nothing matches. Its generic result is cast to the declared type when assigned, which is
      // where a wrong view class would fail.
      ConstraintLayout actionLayout = ViewBindings.findChildViewById(rootView, id);
      if (actionLayout == null) {
        break missingId;
      }

      id = R.id.app_bar_layout;
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.availability_progress;
      ProgressBar availabilityProgress = ViewBindings.findChildViewById(rootView, id);
      if (availabilityProgress == null) {
        break missingId;
      }

      // Failure example: if the layout had no book_now, the first three lookups would succeed and
      // this one would return null. id would still hold R.id.book_now, and the exception message
      // would end with that id's resource name, of the form package:id/book_now.
      id = R.id.book_now;
      Button bookNow = ViewBindings.findChildViewById(rootView, id);
      if (bookNow == null) {
        break missingId;
      }

      id = R.id.bookable_extras_layout;
      // Included sub-layouts are fetched as plain View because only their root is needed here; the
      // typed wrapping comes after the check.
      View bookableExtrasLayout = ViewBindings.findChildViewById(rootView, id);
      if (bookableExtrasLayout == null) {
        break missingId;
      }
      // The include is wrapped only after its null check, so the nested binding's bind never
      // receives null.
      LayoutConfirmPurchaseBookableExtrasBinding bindingBookableExtrasLayout = LayoutConfirmPurchaseBookableExtrasBinding.bind(bookableExtrasLayout);

      id = R.id.change_mode;
      CardView changeMode = ViewBindings.findChildViewById(rootView, id);
      if (changeMode == null) {
        break missingId;
      }

      id = R.id.change_mode_button_title;
      TextView changeModeButtonTitle = ViewBindings.findChildViewById(rootView, id);
      if (changeModeButtonTitle == null) {
        break missingId;
      }

      id = R.id.check_availability;
      TextView checkAvailability = ViewBindings.findChildViewById(rootView, id);
      if (checkAvailability == null) {
        break missingId;
      }

      id = R.id.collapsing_toolbar;
      CollapsingToolbarLayout collapsingToolbar = ViewBindings.findChildViewById(rootView, id);
      if (collapsingToolbar == null) {
        break missingId;
      }

      id = R.id.conditions_recycler_view;
      RecyclerView conditionsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (conditionsRecyclerView == null) {
        break missingId;
      }

      id = R.id.conditions_title;
      TextView conditionsTitle = ViewBindings.findChildViewById(rootView, id);
      if (conditionsTitle == null) {
        break missingId;
      }

      id = R.id.coordinator_layout;
      CoordinatorLayout coordinatorLayout = ViewBindings.findChildViewById(rootView, id);
      if (coordinatorLayout == null) {
        break missingId;
      }

      id = R.id.description_frame;
      LinearLayout descriptionFrame = ViewBindings.findChildViewById(rootView, id);
      if (descriptionFrame == null) {
        break missingId;
      }

      id = R.id.description_more;
      TextView descriptionMore = ViewBindings.findChildViewById(rootView, id);
      if (descriptionMore == null) {
        break missingId;
      }

      id = R.id.description_text;
      TextView descriptionText = ViewBindings.findChildViewById(rootView, id);
      if (descriptionText == null) {
        break missingId;
      }

      id = R.id.faq_layout;
      View faqLayout = ViewBindings.findChildViewById(rootView, id);
      if (faqLayout == null) {
        break missingId;
      }
      LayoutFaqItemBinding bindingFaqLayout = LayoutFaqItemBinding.bind(faqLayout);

      id = R.id.features_bottom_separator;
      View featuresBottomSeparator = ViewBindings.findChildViewById(rootView, id);
      if (featuresBottomSeparator == null) {
        break missingId;
      }

      id = R.id.features_layout;
      View featuresLayout = ViewBindings.findChildViewById(rootView, id);
      if (featuresLayout == null) {
        break missingId;
      }
      LayoutCarFeaturesBinding bindingFeaturesLayout = LayoutCarFeaturesBinding.bind(featuresLayout);

      id = R.id.features_title;
      TextView featuresTitle = ViewBindings.findChildViewById(rootView, id);
      if (featuresTitle == null) {
        break missingId;
      }

      id = R.id.fees_separator;
      View feesSeparator = ViewBindings.findChildViewById(rootView, id);
      if (feesSeparator == null) {
        break missingId;
      }

      // from and until each come with a frame and a title view. All six are looked up separately,
      // so removing any one of them from the layout makes bind throw.
      id = R.id.from;
      TextView from = ViewBindings.findChildViewById(rootView, id);
      if (from == null) {
        break missingId;
      }

      id = R.id.from_frame;
      FrameLayout fromFrame = ViewBindings.findChildViewById(rootView, id);
      if (fromFrame == null) {
        break missingId;
      }

      id = R.id.from_title;
      TextView fromTitle = ViewBindings.findChildViewById(rootView, id);
      if (fromTitle == null) {
        break missingId;
      }

      id = R.id.fuel_layout;
      View fuelLayout = ViewBindings.findChildViewById(rootView, id);
      if (fuelLayout == null) {
        break missingId;
      }
      LayoutFuelInfoBinding bindingFuelLayout = LayoutFuelInfoBinding.bind(fuelLayout);

      id = R.id.grayed_out_map_overlay;
      TextView grayedOutMapOverlay = ViewBindings.findChildViewById(rootView, id);
      if (grayedOutMapOverlay == null) {
        break missingId;
      }

      id = R.id.handover_bottom_separator;
      View handoverBottomSeparator = ViewBindings.findChildViewById(rootView, id);
      if (handoverBottomSeparator == null) {
        break missingId;
      }

      id = R.id.handover_layout;
      View handoverLayout = ViewBindings.findChildViewById(rootView, id);
      if (handoverLayout == null) {
        break missingId;
      }
      LayoutHandoverDescriptionBinding bindingHandoverLayout = LayoutHandoverDescriptionBinding.bind(handoverLayout);

      id = R.id.header;
      ImageView header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.help_center_row_layout;
      View helpCenterRowLayout = ViewBindings.findChildViewById(rootView, id);
      if (helpCenterRowLayout == null) {
        break missingId;
      }
      LayoutHelpCenterRowBinding bindingHelpCenterRowLayout = LayoutHelpCenterRowBinding.bind(helpCenterRowLayout);

      id = R.id.help_title;
      TextView helpTitle = ViewBindings.findChildViewById(rootView, id);
      if (helpTitle == null) {
        break missingId;
      }

      id = R.id.layout_help;
      ConstraintLayout layoutHelp = ViewBindings.findChildViewById(rootView, id);
      if (layoutHelp == null) {
        break missingId;
      }

      id = R.id.layout_location;
      View layoutLocation = ViewBindings.findChildViewById(rootView, id);
      if (layoutLocation == null) {
        break missingId;
      }
      LayoutLocationRowNoMapBinding bindingLayoutLocation = LayoutLocationRowNoMapBinding.bind(layoutLocation);

      id = R.id.legal_docs_layout;
      LinearLayout legalDocsLayout = ViewBindings.findChildViewById(rootView, id);
      if (legalDocsLayout == null) {
        break missingId;
      }

      id = R.id.license_number;
      TextView licenseNumber = ViewBindings.findChildViewById(rootView, id);
      if (licenseNumber == null) {
        break missingId;
      }

      // Only located here; creating and showing the map is left to whoever holds the binding.
      id = R.id.map;
      MapView map = ViewBindings.findChildViewById(rootView, id);
      if (map == null) {
        break missingId;
      }

      id = R.id.minimum_age_layout;
      View minimumAgeLayout = ViewBindings.findChildViewById(rootView, id);
      if (minimumAgeLayout == null) {
        break missingId;
      }
      LayoutMinimumAgeBinding bindingMinimumAgeLayout = LayoutMinimumAgeBinding.bind(minimumAgeLayout);

      id = R.id.model;
      TextView model = ViewBindings.findChildViewById(rootView, id);
      if (model == null) {
        break missingId;
      }

      id = R.id.price_foot_notes;
      TextView priceFootNotes = ViewBindings.findChildViewById(rootView, id);
      if (priceFootNotes == null) {
        break missingId;
      }

      id = R.id.price_foot_notes_separator;
      View priceFootNotesSeparator = ViewBindings.findChildViewById(rootView, id);
      if (priceFootNotesSeparator == null) {
        break missingId;
      }

      id = R.id.price_layout;
      LinearLayout priceLayout = ViewBindings.findChildViewById(rootView, id);
      if (priceLayout == null) {
        break missingId;
      }

      id = R.id.price_progress;
      ProgressBar priceProgress = ViewBindings.findChildViewById(rootView, id);
      if (priceProgress == null) {
        break missingId;
      }

      id = R.id.price_subtitle;
      TextView priceSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (priceSubtitle == null) {
        break missingId;
      }

      id = R.id.price_title;
      TextView priceTitle = ViewBindings.findChildViewById(rootView, id);
      if (priceTitle == null) {
        break missingId;
      }

      id = R.id.specifications_bottom_separator;
      View specificationsBottomSeparator = ViewBindings.findChildViewById(rootView, id);
      if (specificationsBottomSeparator == null) {
        break missingId;
      }

      id = R.id.specifications_layout;
      View specificationsLayout = ViewBindings.findChildViewById(rootView, id);
      if (specificationsLayout == null) {
        break missingId;
      }
      LayoutCarSpecificationsBinding bindingSpecificationsLayout = LayoutCarSpecificationsBinding.bind(specificationsLayout);

      id = R.id.status_bar_overlay;
      View statusBarOverlay = ViewBindings.findChildViewById(rootView, id);
      if (statusBarOverlay == null) {
        break missingId;
      }

      id = R.id.tariff_details;
      TextView tariffDetails = ViewBindings.findChildViewById(rootView, id);
      if (tariffDetails == null) {
        break missingId;
      }

      id = R.id.time_frame;
      CardView timeFrame = ViewBindings.findChildViewById(rootView, id);
      if (timeFrame == null) {
        break missingId;
      }

      id = R.id.time_separator;
      View timeSeparator = ViewBindings.findChildViewById(rootView, id);
      if (timeSeparator == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.type;
      TextView type = ViewBindings.findChildViewById(rootView, id);
      if (type == null) {
        break missingId;
      }

      id = R.id.until;
      TextView until = ViewBindings.findChildViewById(rootView, id);
      if (until == null) {
        break missingId;
      }

      id = R.id.until_frame;
      FrameLayout untilFrame = ViewBindings.findChildViewById(rootView, id);
      if (untilFrame == null) {
        break missingId;
      }

      id = R.id.until_title;
      TextView untilTitle = ViewBindings.findChildViewById(rootView, id);
      if (untilTitle == null) {
        break missingId;
      }

      // This is the last lookup. Passing its check means every required id was present, and only
      // then are instances built.
      id = R.id.usage_instructions_row_layout;
      View usageInstructionsRowLayout = ViewBindings.findChildViewById(rootView, id);
      if (usageInstructionsRowLayout == null) {
        break missingId;
      }
      LayoutUsageInstructionsBinding bindingUsageInstructionsRowLayout = LayoutUsageInstructionsBinding.bind(usageInstructionsRowLayout);

      // The cast of rootView is the only check not done by id. A root of another class fails here
      // with ClassCastException, after all the lookups have already passed.
      return new ActivityCreateBookingBinding((ConstraintLayout) rootView, actionLayout, appBarLayout,
          availabilityProgress, bookNow, bindingBookableExtrasLayout, changeMode,
          changeModeButtonTitle, checkAvailability, collapsingToolbar, conditionsRecyclerView,
          conditionsTitle, coordinatorLayout, descriptionFrame, descriptionMore, descriptionText,
          bindingFaqLayout, featuresBottomSeparator, bindingFeaturesLayout, featuresTitle,
          feesSeparator, from, fromFrame, fromTitle, bindingFuelLayout,
          grayedOutMapOverlay, handoverBottomSeparator, bindingHandoverLayout, header,
          bindingHelpCenterRowLayout, helpTitle, layoutHelp, bindingLayoutLocation, legalDocsLayout,
          licenseNumber, map, bindingMinimumAgeLayout, model, priceFootNotes,
          priceFootNotesSeparator, priceLayout, priceProgress, priceSubtitle, priceTitle,
          specificationsBottomSeparator, bindingSpecificationsLayout, statusBarOverlay, tariffDetails,
          timeFrame, timeSeparator, toolbar, type, until, untilFrame, untilTitle,
          bindingUsageInstructionsRowLayout);
    }
    // Reached only through a break, with id holding the failed lookup. getResourceName turns the
    // number into a readable package:type/entry name; for the until_title lookup, for example, the
    // name ends in id/until_title.
    String missingId = rootView.getResources().getResourceName(id);
    // Only the first absent view is named, even when several are missing. Because
    // NullPointerException is unchecked, neither bind nor the inflate methods declare a throws
    // clause.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
