/*
 * Shows the pre-booking screen for one car passed in the launching Intent and turns the user's
 * choices into a booking. onCreate fills the header, description, pricing, bookable extras,
 * booking-condition tiles, specifications, features, fuel, map and pickup sections from that Car.
 * It then either applies a time range from the Intent or switches into availability-check mode.
 * Choosing a range in the availability calendar, switching between private and commercial use, or
 * toggling an extra calls updateCar, which refetches the car with the current range, scope, extras
 * and planned distance and re-renders from the response. The book button opens either the
 * availability calendar or the purchase confirmation; a confirmed booking is stored offline and
 * handed back to the caller under RESULT_BOOKING. The embedded MapView receives every activity
 * lifecycle callback it needs.
 */
package de.torralix.fleetbutler.activities;

import android.content.Intent;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.adapter.BookableExtrasAdapter;
import de.torralix.fleetbutler.adapter.BookingConditionsAdapter;
import de.torralix.fleetbutler.api.BasicCallback;
import de.torralix.fleetbutler.extensions.ActivityExtensionKt;
import de.torralix.fleetbutler.extensions.CalendarExtensionKt;
import de.torralix.fleetbutler.extensions.ViewExtensionKt;
import de.torralix.fleetbutler.helper.AcknowledgementHelper;
import de.torralix.fleetbutler.helper.AnalyticsHelper;
import de.torralix.fleetbutler.helper.AppBarStateChangeListener;
import de.torralix.fleetbutler.helper.BookableExtrasHelper;
import de.torralix.fleetbutler.helper.BookingHelper;
import de.torralix.fleetbutler.helper.CalendarHelper;
import de.torralix.fleetbutler.helper.CarFeaturesHelper;
import de.torralix.fleetbutler.helper.CarHelper;
import de.torralix.fleetbutler.helper.CustomGraphicsProvider;
import de.torralix.fleetbutler.helper.DamageHelper;
import de.torralix.fleetbutler.helper.DeprecatedDamageHelper;
import de.torralix.fleetbutler.helper.FAQHelper;
import de.torralix.fleetbutler.helper.LocationManagerHelper;
import de.torralix.fleetbutler.helper.MapHelper;
import de.torralix.fleetbutler.helper.OnBoardCardsHelper;
import de.torralix.fleetbutler.helper.PrintHelper;
import de.torralix.fleetbutler.helper.RemoteLogHelper;
import de.torralix.fleetbutler.helper.SdkParamsBuilderHelper;
import de.torralix.fleetbutler.helper.StaticRedirectsHelper;
import de.torralix.fleetbutler.helper.WebRoutesHelper;
import de.torralix.fleetbutler.models.EnumBookingConditionKind;
import de.torralix.fleetbutler.models.FAQItem;
import de.torralix.fleetbutler.models.VehicleFAQ;
import de.torralix.fleetbutler.ui.GridSpacingItemDecoration;
import de.torralix.fleetbutler_sdk.Api;
import de.torralix.fleetbutler_sdk.Callback;
import de.torralix.fleetbutler_sdk.models.Attachment;
import de.torralix.fleetbutler_sdk.models.AvailabilitySlot;
import de.torralix.fleetbutler_sdk.models.AvailabilitySlotsResponse;
import de.torralix.fleetbutler_sdk.models.BookableExtra;
import de.torralix.fleetbutler_sdk.models.Booking;
import de.torralix.fleetbutler_sdk.models.Car;
import de.torralix.fleetbutler_sdk.models.CarFeature;
import de.torralix.fleetbutler_sdk.models.EnumBookableType;
import de.torralix.fleetbutler_sdk.models.EnumFuelType;
import de.torralix.fleetbutler_sdk.models.EnumLocationKind;
import de.torralix.fleetbutler_sdk.models.EnumOnOffState;
import de.torralix.fleetbutler_sdk.models.Image;
import de.torralix.fleetbutler_sdk.models.Location;
import de.torralix.fleetbutler_sdk.models.Pricing;
import de.torralix.fleetbutler_sdk.models.RfidSlot;
import de.torralix.fleetbutler_sdk.models.Team;

import io.sentry.android.core.SentryLogcatAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Implements BookableExtraListener so the extras adapter can report taps on truncated descriptions
 * back here. The launching Intent must carry ARGUMENT_CAR, because onCreate dereferences the car's
 * fields without a null check.
 */
public class CreateBookingActivity extends FullscreenIndividualActivity implements BookableExtrasAdapter.BookableExtraListener {
    /**
     * Key for the Parcelable Car shown on this screen; required, since onCreate reads mCar.image,
     * mCar.label and others directly.
     */
    public static final String ARGUMENT_CAR = "ARGUMENT_CAR";
    public static final String ARGUMENT_TEAM = "ARGUMENT_TEAM";
    /**
     * Missing means false, so the screen starts in commercial scope unless the caller asks for
     * private.
     */
    public static final String ARGUMENT_IS_PRIVATE = "ARGUMENT_IS_PRIVATE";
    /**
     * Result extra holding the confirmed Booking; it is set together with RESULT_OK just before
     * the activity finishes.
     */
    public static final String RESULT_BOOKING = "RESULT_BOOKING";
    /**
     * Serializable Calendar; read only when ARGUMENT_IS_USER_SELECTED_TIME_RANGE is true, and the
     * same applies to ARGUMENT_UNTIL.
     */
    public static final String ARGUMENT_FROM = "ARGUMENT_FROM";
    public static final String ARGUMENT_UNTIL = "ARGUMENT_UNTIL";
    public static final String ARGUMENT_IS_USER_SELECTED_TIME_RANGE = "ARGUMENT_IS_USER_SELECTED_TIME_RANGE";
    /**
     * An int distance; the default of 0 means no planned distance is sent with getCar.
     */
    public static final String ARGUMENT_PLANNED_DISTANCE = "ARGUMENT_PLANNED_DISTANCE";
    public static final String ARGUMENT_WITH_COST_CENTER = "ARGUMENT_WITH_COST_CENTER";
    public static final String ARGUMENT_WITH_CUSTOMER_REFERENCE = "ARGUMENT_WITH_CUSTOMER_REFERENCE";
    /**
     * When true, onCreate opens the availability calendar immediately after the screen is built.
     */
    public static final String ARGUMENT_SHOULD_DIRECTLY_SHOW_AVAILABILITY = "ARGUMENT_SHOULD_DIRECTLY_SHOW_AVAILABILITY";

    /**
     * Starts as the Intent's car and is replaced by the server's copy on every successful
     * updateCar; all configure methods read from this field.
     */
    private Car mCar;
    private MapView mMapView;
    private GoogleMap mGoogleMap;
    /**
     * The car's own position, set only in setCurrentLocationMode; configureMap clears it before
     * each recomputation.
     */
    private LatLng mCarLocation;
    private TextView mTextPrice;
    /**
     * Start and end of the selected range, both null while no range is chosen; they go to getCar,
     * the calendar and the confirmation screen.
     */
    private Calendar mFrom;
    private Calendar mUntil;
    /**
     * Current booking scope; updateCar assigns the requested value only after getCar succeeds, so
     * a failed request leaves the old scope in place.
     */
    private boolean mIsPrivate;
    private int mPlannedDistance;
    /**
     * Becomes false only when the user's computed age is below the car's minimum insurance age; it
     * is forwarded to the insurance details screen.
     */
    private boolean mIsMinimumAgeFulfilled = true;
    private TextView mTextFrom;
    private TextView mTextUntil;
    /**
     * Target for opening external maps, taken from the location's navigational coordinates; while
     * it is null, clicks on the map, the toolbar and the map layout do nothing.
     */
    private LatLng mNavigationLocation;
    /**
     * Center and radius of the parking area, set by setParkingLocationMode and used to draw a
     * circle when the location has no polygon.
     */
    private LatLng mParkingSpotLocation;
    private Float mRadius;
    private Toolbar mToolbar;
    /**
     * Map overlays are kept so the next updateMap can move or remove them instead of adding
     * duplicates on each refresh.
     */
    private Circle mParkingLocationCircle;
    private Polygon mParkingLocationPolygon;
    private Marker mLocationMarker;
    /**
     * Top inset computed in onAttachedToWindow for notched displays and used as top map padding;
     * null when no adjustment was made.
     */
    private Integer mCalculatedMarginTop;
    /**
     * Fallback camera target used when the car's position is unknown; a non-null value here or in
     * mGrayedOutBound shows the gray overlay.
     */
    private LatLng mGrayedOutLocation;
    /**
     * Last app bar state reported by the offset listener; the toolbar click handler opens maps
     * only while this is not COLLAPSED.
     */
    private AppBarStateChangeListener.State mAppBarState = AppBarStateChangeListener.State.EXPANDED;
    private LatLngBounds mGrayedOutBound;
    private BookableExtrasAdapter mBookableExtrasAdapter = null;
    /**
     * Ids of the selected extras as reported by the adapter; null until preselection or the first
     * tap, and then omitted from getCar.
     */
    private ArrayList<Integer> mSelectedBookableExtras = null;
    private BookingConditionsAdapter mBookingConditionsAdapter = null;
    private View mChangeBookingMode;
    private TextView mChangeBookingModeTitle;
    /**
     * True while no time range is chosen; in that mode the book button opens the calendar instead
     * of the confirmation screen.
     */
    private boolean mAvailabilityCheckMode;
    private TextView mAvailabilityInfo;
    private Button mBookNowButton;
    /**
     * Parameters of the most recent getCar call; checkAvailability exports them to the calendar
     * when the car carries pricing.
     */
    private Api.ParamsForGetCarBuilder mParamsForGetCarBuilder;
    /**
     * Registered in a field initializer because AndroidX requires launchers to be registered
     * before the activity is started. A returned range replaces mFrom and mUntil and triggers a
     * refetch, while two null values put the screen back into availability-check mode.
     */
    private final ActivityResultLauncher<Intent> mAvailabilityCalendarActivityResultLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    result -> {
                        if (result.getResultCode() == RESULT_OK) {
                            Intent data = result.getData();
                            if (data != null) {
                                Calendar selectedFrom = (Calendar) data.getSerializableExtra("ARGUMENT_SELECTED_FROM");
                                Calendar selectedUntil = (Calendar) data.getSerializableExtra("ARGUMENT_SELECTED_UNTIL");
                                resetFromUntilCalendars(selectedFrom, selectedUntil);
                            }
                        }
                    });

    /**
     * On a confirmed purchase, saves the booking, its damage protocol and its legacy damages
     * locally, then shows a success dialog. The caller receives the booking and the activity
     * finishes only in that dialog's callback. The log call runs right after the dialog is shown,
     * not after it closes.
     */
    private final ActivityResultLauncher<Intent> mConfirmPurchaseActivityResultLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    result -> {
                        if (result.getResultCode() == RESULT_OK) {
                            Intent data = result.getData();
                            if (data != null) {
                                Booking confirmedBooking = data.getParcelableExtra("RESULT_CONFIRMED_BOOKING");
                                BookingHelper.updateOfflineBooking(this, confirmedBooking);
                                DamageHelper.setOfflineDamageProtocolFromRemote(this, confirmedBooking);
                                DeprecatedDamageHelper.setOfflineDamagesFromRemote(this, confirmedBooking);
                                AcknowledgementHelper.showSuccessDialog(this, getString(R.string.booking_booking_saved_info_text), (dialog) -> {
                                    Intent resultIntent = new Intent();
                                    resultIntent.putExtra(RESULT_BOOKING, confirmedBooking);
                                    setResult(RESULT_OK, resultIntent);
                                    finish();
                                });
                                log(String.format(Locale.getDefault(), "Booking created with id: %d", confirmedBooking.id));
                            }
                        }
                    });

    /**
     * Build order matters: the price, from/until, availability-info and book-button views are all
     * looked up before resetFromUntilCalendars or resetAvailabilityCheckModeVisibility run,
     * because those methods write to them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_booking);

        // Stored on the Api singleton before pricing is configured, so the commercial price
        // disclaimer names this team.
        Team preselectedTeam = getIntent().getParcelableExtra(ARGUMENT_TEAM);
        if (preselectedTeam != null) {
            Api.getInstance().setSelectedTeam(this, preselectedTeam);
        }

        // The transparent status bar lets the header image run beneath it; onAttachedToWindow
        // sizes status_bar_overlay to match.
        PrintHelper.setTransparentStatusBar(getWindow());

        mToolbar = findViewById(R.id.toolbar);
        // While the app bar is expanded, the toolbar lies over the map, so a tap on it opens the
        // car's navigation point just like a tap on the map.
        mToolbar.setOnClickListener(v -> {
            if (mAppBarState != AppBarStateChangeListener.State.COLLAPSED) {
                showLocationOnGoogleMaps(mNavigationLocation);
            }
        });
        setSupportActionBar(mToolbar);
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(true);
            bar.setDisplayShowTitleEnabled(false);
        }

        AppBarLayout appBarLayout = findViewById(R.id.app_bar_layout);
        // Each app bar state change swaps the back arrow between its dark and white variants.
        appBarLayout.addOnOffsetChangedListener(new AppBarStateChangeListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state) {
                setToolbarNavigationIcon(state);
            }
        });

        mCar = getIntent().getParcelableExtra(ARGUMENT_CAR);

        mIsPrivate = getIntent().getBooleanExtra(ARGUMENT_IS_PRIVATE, false);
        mPlannedDistance = getIntent().getIntExtra(ARGUMENT_PLANNED_DISTANCE, 0);
        // Decides whether ARGUMENT_FROM and ARGUMENT_UNTIL are applied and whether the screen
        // starts in availability-check mode.
        boolean isUserSelectedTimeRange = getIntent().getBooleanExtra(ARGUMENT_IS_USER_SELECTED_TIME_RANGE, false);
        mAvailabilityInfo = findViewById(R.id.check_availability);

        // The header image is loaded only when the car has an image URL; otherwise the layout's
        // default stays.
        if (mCar.image != null && mCar.image.url != null) {
            ImageView header = findViewById(R.id.header);
            PrintHelper.picture(this, mCar.image.url, header, 0, false);
        }

        // Both frames open the availability calendar; the until frame passes true so the calendar
        // starts in until mode.
        findViewById(R.id.from_frame).setOnClickListener(view -> checkAvailability(false));
        findViewById(R.id.until_frame).setOnClickListener(view -> checkAvailability(true));

        TextView model = findViewById(R.id.model);
        model.setText(mCar.label);

        TextView licenseNumber = findViewById(R.id.license_number);
        // An empty license hides the row completely instead of leaving a blank line.
        if (TextUtils.isEmpty(mCar.license)) {
            licenseNumber.setText("");
            licenseNumber.setVisibility(View.GONE);
        } else {
            licenseNumber.setText(mCar.license);
            licenseNumber.setVisibility(View.VISIBLE);
        }

        View descriptionLayout = findViewById(R.id.description_frame);
        TextView description = findViewById(R.id.description_text);
        if (TextUtils.isEmpty(mCar.description)) {
            description.setText("");
            descriptionLayout.setVisibility(View.GONE);
        } else {
            description.setText(mCar.description);
            descriptionLayout.setVisibility(View.VISIBLE);

            TextView moreButton = findViewById(R.id.description_more);
            // Before the first layout pass the ellipsis state may not be known yet, so the global
            // layout listener below checks it again once the text has been measured.
            if (ViewExtensionKt.isEllipsized(description)) {
                moreButton.setVisibility(View.VISIBLE);
            } else {
                moreButton.setVisibility(View.GONE);
            }
            // The whole description frame opens the full text in a dialog, with an empty title
            // when the car has no label.
            descriptionLayout.setOnClickListener((v) -> AcknowledgementHelper.showAlertDialog(this, mCar.label != null ? mCar.label : "", mCar.description));

            description.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (ViewExtensionKt.isEllipsized(description)) {
                        moreButton.setVisibility(View.VISIBLE);
                    } else {
                        moreButton.setVisibility(View.GONE);
                    }
                    // The listener unregisters itself, so the ellipsis check runs only after the
                    // first layout.
                    description.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }

        // The price row opens the tariff details; the underline on tariff_details shows that the
        // row can be tapped.
        findViewById(R.id.price_layout).setOnClickListener((v) -> showTariffs());
        mTextPrice = findViewById(R.id.price_title);
        TextView tariffDetails = findViewById(R.id.tariff_details);
        ViewExtensionKt.addUnderline(tariffDetails);

        // The first pricing comes from the car passed in the Intent; updateCar replaces it once
        // the server answers.
        configurePricing(mCar.pricing);

        configureBookableExtras();

        configureBookingConditions();

        View specificationsLayout = findViewById(R.id.specifications_layout);
        View specificationsBottomSeparator = findViewById(R.id.specifications_bottom_separator);
        // The specifications section and its separator are shown only when the helper returns at
        // least one entry.
        if (mCar != null) {
            ArrayList<CarFeaturesHelper.CarSpecification> carSpecificationsList = CarFeaturesHelper.getCarSpecificationsList(this, mCar);
            if (carSpecificationsList.size() > 0) {
                specificationsLayout.setVisibility(View.VISIBLE);
                specificationsBottomSeparator.setVisibility(View.VISIBLE);
                handleVehicleSpecificationsList(carSpecificationsList);
            } else {
                specificationsLayout.setVisibility(View.GONE);
                specificationsBottomSeparator.setVisibility(View.GONE);
            }
        }

        View featuresLayout = findViewById(R.id.features_layout);
        View featuresBottomSeparator = findViewById(R.id.features_bottom_separator);
        // When carFeatures is null, the features section keeps whatever visibility the layout
        // gives it.
        if (mCar != null && mCar.carFeatures != null) {
            if (mCar.carFeatures.size() > 0) {
                featuresLayout.setVisibility(View.VISIBLE);
                featuresBottomSeparator.setVisibility(View.VISIBLE);
                handleVehicleFeaturesHighlight(mCar.carFeatures);
                featuresLayout.setOnClickListener(v -> {
                    Intent intent = new Intent(this, CarFeaturesActivity.class);
                    intent.putParcelableArrayListExtra("ARGUMENT_CAR_FEATURES", new ArrayList<>(mCar.carFeatures));
                    startActivity(intent);
                    ActivityExtensionKt.overridePendingTransitionOpen(this, R.anim.slide_from_right, R.anim.hold);
                });
            } else {
                featuresLayout.setVisibility(View.GONE);
                featuresBottomSeparator.setVisibility(View.GONE);
            }
        }

        View featuresTitle = findViewById(R.id.features_title);
        // The shared title appears if at least one of the two sections below it is visible.
        if (specificationsLayout.getVisibility() == View.VISIBLE || featuresLayout.getVisibility() == View.VISIBLE) {
            featuresTitle.setVisibility(View.VISIBLE);
        } else {
            featuresTitle.setVisibility(View.GONE);
        }

        View legalDocumentsLayout = findViewById(R.id.legal_docs_layout);
        // The attachment list is built at tap time from both the legal documents and the
        // insurances, so it always reflects the current mCar.
        if (mCar.legalDocuments != null && mCar.legalDocuments.size() > 0) {
            legalDocumentsLayout.setVisibility(View.VISIBLE);
            legalDocumentsLayout.setOnClickListener(v -> {
                ArrayList<Attachment> legalDocuments = CarHelper.getAttachmentsList(this, mCar.legalDocuments, mCar.insurances);
                Intent intent = new Intent(this, LegalDocumentsActivity.class);
                intent.putParcelableArrayListExtra("ARGUMENT_LEGAL_DOCUMENTS", legalDocuments);
                startActivity(intent);
                ActivityExtensionKt.overridePendingTransitionOpen(this, R.anim.slide_from_right, R.anim.hold);
            });
        }

        configureMinimumAgeLayout();

        TextView valueFuel = findViewById(R.id.fuel_level);
        boolean hasFuelType = mCar.fuelType != null;
        // showInput toggles the parent of the fuel text, so the whole fuel row disappears when the
        // car has no fuel type.
        showInput(valueFuel, hasFuelType);

        View fuelLayout = findViewById(R.id.fuel_layout);
        // The fuel section needs both a fuel type and a fuel reading; otherwise the entire layout
        // is hidden.
        if (hasFuelType && mCar.fuel != null) {
            valueFuel.setText(PrintHelper.fuelLevel(this, mCar.fuel.cents, mCar.fuelType, false));
            ImageView imageFuelType = findViewById(R.id.image_fuel);
            imageFuelType.setImageDrawable(PrintHelper.getFuelTypeDrawable(this, mCar.fuelType, false, mCar.evCharging == EnumOnOffState.ON));
            Drawable drawable = imageFuelType.getDrawable();
            // Some fuel-type icons are animated vectors and only move once start() is called.
            if (drawable instanceof AnimatedVectorDrawable) {
                ((AnimatedVectorDrawable) drawable).start();
            }
            TextView statusFuelType = findViewById(R.id.fuel_status);
            statusFuelType.setText(PrintHelper.getFuelStatusTitle(this, mCar.fuelType));
            TextView infoButton = findViewById(R.id.refuel_button);
            infoButton.setText(PrintHelper.getFuelStatusInfoButtonTitle(this, mCar.fuelType));

            TextView cruisingRange = findViewById(R.id.cruising_range);
            if (mCar.cruisingRange != null && mCar.cruisingRange.value != null) {
                cruisingRange.setVisibility(View.VISIBLE);
                cruisingRange.setText(String.format(Locale.getDefault(), " (%s)", mCar.cruisingRange.value.formatted));
            }

            TextView returnFuelRequirement = findViewById(R.id.return_fuel_requirement);
            // A charging requirement takes precedence over a fuel-level requirement. When
            // requirements exist but set neither, the text keeps the visibility the layout gives
            // it.
            if (mCar.returnRequirements != null) {
                if (mCar.returnRequirements.mustBeCharging != null && mCar.returnRequirements.mustBeCharging) {
                    returnFuelRequirement.setText(getString(R.string.booking_charging_return_requirement_enforce_connected));
                    returnFuelRequirement.setVisibility(View.VISIBLE);
                } else if (mCar.returnRequirements.fuel != null) {
                    returnFuelRequirement.setText(PrintHelper.getFuelReturnRequirementText(this, mCar.fuelType, mCar.returnRequirements.fuel));
                    returnFuelRequirement.setVisibility(View.VISIBLE);
                }
            } else {
                returnFuelRequirement.setVisibility(View.GONE);
            }

            ImageView includedCard = findViewById(R.id.included_card);
            // The fuel or charge card icon is shown only when hasFuelChargeCard is explicitly
            // true.
            if (mCar.hasFuelChargeCard != null && mCar.hasFuelChargeCard) {
                PrintHelper.setIncludedFuelCardIcon(this, mCar.fuelType, includedCard, true);
                includedCard.setVisibility(View.VISIBLE);
            } else {
                includedCard.setVisibility(View.GONE);
            }

            fuelLayout.setOnClickListener(view -> showFuelInfo());
        } else {
            fuelLayout.setVisibility(View.GONE);
        }

        mMapView = findViewById(R.id.map);
        // MapView needs onCreate with the saved state before getMapAsync is called in
        // configureMap; the remaining lifecycle callbacks are forwarded further down.
        mMapView.onCreate(savedInstanceState);
        configureMap();

        configurePickupDescription();

        mBookNowButton = findViewById(R.id.book_now);
        // The same button serves both modes: it opens the calendar while no range is chosen and
        // otherwise continues to confirmation.
        mBookNowButton.setOnClickListener(view -> {
            if (mAvailabilityCheckMode) {
                checkAvailability(false);
            } else {
                confirmBooking();
            }
        });
        refreshPositiveButtonText();

        mTextFrom = findViewById(R.id.from);
        mTextUntil = findViewById(R.id.until);

        // Applying the Intent's range goes through resetFromUntilCalendars, which leaves
        // availability-check mode and already fetches the car.
        if (isUserSelectedTimeRange) {
            Calendar from = (Calendar) getIntent().getSerializableExtra(ARGUMENT_FROM);
            Calendar until = (Calendar) getIntent().getSerializableExtra(ARGUMENT_UNTIL);
            resetFromUntilCalendars(from, until);
        }

        mChangeBookingMode = findViewById(R.id.change_mode);
        mChangeBookingMode.setOnClickListener(view -> onSelectBookingMode());
        mChangeBookingModeTitle = findViewById(R.id.change_mode_button_title);
        mChangeBookingModeTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(this, R.drawable.ic_arrow_down_black_24dp), null);
        // Shows the scope chooser and fetches the car when both private and commercial bookings
        // are allowed; otherwise it only hides the chooser and redraws the price.
        updateChangeBookingMode(true);

        boolean shouldDirectlyShowAvailability = getIntent().getBooleanExtra(ARGUMENT_SHOULD_DIRECTLY_SHOW_AVAILABILITY, false);
        if (shouldDirectlyShowAvailability) {
            checkAvailability(false);
        }

        handleHelpSection();
        // Without a preset range, the screen starts in availability-check mode and the car is
        // fetched with no from/until.
        if(!isUserSelectedTimeRange) {
            resetAvailabilityCheckModeVisibility(true);
            updateCar(mIsPrivate);
        }
    }

    /**
     * Two or more on-board fuel cards open a selection view, exactly one opens that card's
     * details, and none opens the details view without a card.
     */
    private void showFuelInfo() {
        List<RfidSlot> fuelCards = CarHelper.getFuelCards(mCar);
        if (fuelCards.size() > 1) {
            OnBoardCardsHelper.showOnboardCardsSelectionView(this, fuelCards, null, mCar, null, false, false);
        } else if (fuelCards.size() == 1) {
            OnBoardCardsHelper.showCardInformation(this, fuelCards.get(0), null, mCar, null, false, false);
        } else {
            OnBoardCardsHelper.showCardInformation(this, null, null, mCar, null, false, false);
        }
    }

    /**
     * Opens the insurance details with the sorted list, the age check result and a title. The
     * title comes from the insurances when a resource is available and otherwise falls back to the
     * generic one; nothing opens when the sorted list is null.
     */
    private void showInsurances() {
        ArrayList<CarHelper.ComparableInsurance> insurances = CarHelper.getSortedInsurancesList(mCar.insurances);
        if (insurances == null) {
            return;
        }

        Integer insuranceTitleResourceId = PrintHelper.insuranceAbstractTitleResource(mCar.insurances);

        String insuranceTitle = getString(R.string.booking_insurance_title);

        if (insuranceTitleResourceId != null) {
            insuranceTitle = getString(insuranceTitleResourceId);
        }

        Intent intent = new Intent(this, InsuranceDetailsActivity.class);
        intent.putParcelableArrayListExtra("ARGUMENT_INSURANCES_LIST", insurances);
        intent.putExtra("ARGUMENT_IS_MINIMUM_AGE_FULFILLED", mIsMinimumAgeFulfilled);
        intent.putExtra("ARGUMENT_REQUIRED_MINIMUM_AGE", mCar.minimumAgeInsuranceRequirement);
        intent.putExtra("ARGUMENT_INSURANCE_TITLE", insuranceTitle);
        startActivity(intent);
        ActivityExtensionKt.overridePendingTransitionOpen(this, R.anim.slide_from_bottom, R.anim.hold);
    }

    /**
     * Finishing goes through the helper so the closing transition runs; false tells the framework
     * that no further up navigation is needed.
     */
    @Override
    public boolean onSupportNavigateUp() {
        overridePendingTransitionAndFinish();
        return false;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Runs when the window is attached, because the helper needs the window to compute the
        // notch margin, which also sizes the status bar overlay.
        mCalculatedMarginTop = ActivityExtensionKt.adjustToolbarMarginForNotch(getWindow(), mToolbar);

        View view = findViewById(R.id.status_bar_overlay);
        ViewGroup.LayoutParams params = view.getLayoutParams();

        if (mCalculatedMarginTop != null) {
            params.height = mCalculatedMarginTop;
            view.setLayoutParams(params);

            // When the map is already ready it gets the new padding here; when it is not ready
            // yet, the getMapAsync callback reads mCalculatedMarginTop itself and falls back to
            // 24dp.
            if (mGoogleMap != null) {
                mGoogleMap.setPadding(0, mCalculatedMarginTop, 0, 0);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mMapView != null) {
            mMapView.onResume();
        }
    }

    @Override
    void setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "pre_booking");
    }

    @Override
    protected void onStop() {
        if (mMapView != null) {
            mMapView.onStop();
        }
        super.onStop();
    }

    @Override
    protected void onPause() {
        if (mMapView != null) {
            mMapView.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (mMapView != null) {
            // A NullPointerException thrown by MapView.onDestroy is logged and ignored, so
            // super.onDestroy still runs.
            try {
                mMapView.onDestroy();
            } catch (NullPointerException e) {
                SentryLogcatAdapter.e(getClass().getSimpleName(), "Error while attempting MapView.onDestroy(), ignoring exception", e);
            }
        }
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mMapView != null) {
            mMapView.onLowMemory();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mMapView != null) {
            mMapView.onSaveInstanceState(outState);
        }
    }

    /**
     * In availability-check mode no range is passed, so the calendar starts empty; otherwise the
     * current range and the preferred end go along. The car params are exported only when a getCar
     * has been built and the car has either pricing or minimum pricing.
     */
    private void checkAvailability(boolean isSetToUntil) {
        Intent intent = new Intent(CreateBookingActivity.this, AvailabilityCalendarActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("ARGUMENT_CAR_ID", mCar.id);
        intent.putExtra("ARGUMENT_IS_PRIVATE", mIsPrivate);
        if (!mAvailabilityCheckMode) {
            intent.putExtra("ARGUMENT_SELECTED_FROM", mFrom);
            intent.putExtra("ARGUMENT_SELECTED_UNTIL", mUntil);
            intent.putExtra("ARGUMENT_DEFAULT_ON_UNTIL_MODE", isSetToUntil);
        }

        if (mCar.bookableType == EnumBookableType.VEHICLE_CLASS) {
            intent.putExtra("ARGUMENT_IS_VEHICLE_CLASS", true);
        }

        if (mParamsForGetCarBuilder != null && (mCar.pricing != null || mCar.minimumPricing != null)) {
            intent.putExtra("ARGUMENT_PARAMS_FOR_GET_CAR", SdkParamsBuilderHelper.exportParamsForGetCarBuilder(mParamsForGetCarBuilder));
        }
        mAvailabilityCalendarActivityResultLauncher.launch(intent);
        ActivityExtensionKt.overridePendingTransitionOpen(this, R.anim.slide_from_right, R.anim.hold);
    }

    /**
     * Switches the button text, the price prefix and the from/until views between the two modes.
     * In check mode it also loads availability slots: when exactly one slot is available, the
     * label and button ask the user to select a time range. finished shows the info text and hides
     * the spinner whether or not the request succeeded.
     */
    private void resetAvailabilityCheckModeVisibility(boolean isAvailabilityCheckMode) {
        mAvailabilityCheckMode = isAvailabilityCheckMode;

        if (mAvailabilityCheckMode) {
            mBookNowButton.setText(getString(R.string.pre_booking_check_availability_button));
            mTextPrice.setText(String.format("%s %s", getString(R.string.pricing_from_label).toUpperCase(), mTextPrice.getText()));
        } else {
            refreshPositiveButtonText();
        }

        mAvailabilityInfo.setVisibility(mAvailabilityCheckMode ? View.VISIBLE : View.GONE);

        // A car without an id gets no availability request and the info text stays hidden.
        if (mAvailabilityCheckMode && mCar.id != null) {
            ProgressBar availabilityProgress = findViewById(R.id.availability_progress);
            availabilityProgress.setVisibility(View.VISIBLE);
            Api.ParamsForGetCarAvailabilityBuilder availabilityBuilder = new Api.ParamsForGetCarAvailabilityBuilder();
            availabilityBuilder.setIsPrivate(mIsPrivate);
            Api.getInstance().getCarAvailability(this, mCar.id, availabilityBuilder, new BasicCallback<AvailabilitySlotsResponse>(this) {
                @Override
                public void success(AvailabilitySlotsResponse response) {
                    if (response.availabilitySlots == null) {
                        return;
                    }

                    int availableSlots = 0;
                    for (AvailabilitySlot availabilitySlot : response.availabilitySlots) {
                        if (availabilitySlot.available != null && availabilitySlot.available) {
                            availableSlots++;
                        }
                    }

                    // For example, slots marked available, unavailable and null count as 1, so the
                    // select-time-range texts are used; with two available slots the default texts
                    // stay.
                    if (availableSlots == 1) {
                        mAvailabilityInfo.setText(getString(R.string.pre_booking_select_time_range_label));
                        mBookNowButton.setText(getString(R.string.pre_booking_select_time_range_button));
                    }
                }

                @Override
                public void finished() {
                    mAvailabilityInfo.setVisibility(View.VISIBLE);
                    availabilityProgress.setVisibility(View.GONE);
                }
            });
        } else {
            mAvailabilityInfo.setVisibility(View.GONE);
        }

        mTextFrom.setVisibility(mAvailabilityCheckMode ? View.GONE : View.VISIBLE);
        mTextUntil.setVisibility(mAvailabilityCheckMode ? View.GONE : View.VISIBLE);
        findViewById(R.id.from_title).setVisibility(mAvailabilityCheckMode ? View.GONE : View.VISIBLE);
        findViewById(R.id.until_title).setVisibility(mAvailabilityCheckMode ? View.GONE : View.VISIBLE);
        findViewById(R.id.time_separator).setVisibility(mAvailabilityCheckMode ? View.GONE : View.VISIBLE);
    }

    /**
     * Two null values mean no range: the screen returns to check mode and no refetch happens.
     * Otherwise each non-null value passes through removeSeconds before being shown and sent with
     * updateCar, and a single null stays null.
     */
    private void resetFromUntilCalendars(Calendar selectedFrom, Calendar selectedUntil) {
        if (selectedFrom == null && selectedUntil == null) {
            resetAvailabilityCheckModeVisibility(true);
            return;
        } else {
            resetAvailabilityCheckModeVisibility(false);
        }

        mFrom = selectedFrom != null ? CalendarExtensionKt.removeSeconds(selectedFrom) : null;
        mUntil = selectedUntil != null ? CalendarExtensionKt.removeSeconds(selectedUntil) : null;

        mTextFrom.setText(String.format("%s\n%s", PrintHelper.getDateString(mFrom), PrintHelper.getTimeString(mFrom)));
        mTextUntil.setText(String.format("%s\n%s", PrintHelper.getDateString(mUntil), PrintHelper.getTimeString(mUntil)));
        updateCar(mIsPrivate);
    }

    /**
     * Opens pricing details with the car id, the current pricing and the scope, showing both
     * tariffs and fees.
     */
    private void showTariffs() {
        if (mCar == null) {
            return;
        }

        Intent intent = new Intent(this, PricingDetailsActivity.class);
        intent.putExtra("ARGUMENT_CAR_ID", mCar.id);
        intent.putExtra("ARGUMENT_PRICING", mCar.pricing);
        intent.putExtra("ARGUMENT_IS_PRIVATE", mIsPrivate);
        intent.putExtra("ARGUMENT_SHOW_TARIFFS", true);
        intent.putExtra("ARGUMENT_SHOW_FEES", true);
        startActivity(intent);
        ActivityExtensionKt.overridePendingTransitionOpen(this, R.anim.slide_from_right, R.anim.hold);
    }

    /**
     * Opens the same pricing screen with only the fees flag and no car data.
     */
    private void showFees() {
        Intent intent = new Intent(this, PricingDetailsActivity.class);
        intent.putExtra("ARGUMENT_SHOW_FEES", true);
        startActivity(intent);
        ActivityExtensionKt.overridePendingTransitionOpen(this, R.anim.slide_from_right, R.anim.hold);
    }

    /**
     * The price ends in an asterisk that points to the foot note below it. For example, a
     * formatted total of 42,00 € becomes "42,00 €*", and when the car has minimum pricing the
     * uppercased from label is put in front. In commercial scope without a selected team, the foot
     * note text is left as it was.
     */
    private void configurePricing(Pricing pricing) {
        // Disable by default, unless we get proper information for a pricing
        showInput(mTextPrice, pricing != null);

        TextView priceFootNotes = findViewById(R.id.price_foot_notes);
        priceFootNotes.setVisibility(pricing != null ? View.VISIBLE : View.GONE);
        findViewById(R.id.price_foot_notes_separator).setVisibility(pricing != null ? View.VISIBLE : View.GONE);

        if (pricing != null && pricing.totalToPay != null) {
            mTextPrice.setText(String.format(Locale.getDefault(), "%s*", pricing.totalToPay.formatted));

            TextView priceSubTitle = findViewById(R.id.price_subtitle);
            String pricingKmInfoString = PrintHelper.getPricingKmInfoStringShort(this, pricing);
            if (pricingKmInfoString != null) {
                priceSubTitle.setVisibility(View.VISIBLE);
                priceSubTitle.setText(pricingKmInfoString);
            } else {
                priceSubTitle.setVisibility(View.GONE);
            }

            if (mIsPrivate) {
                String prefix = "*";
                priceFootNotes.setText(String.format(Locale.getDefault(), "%s%s", prefix, getString(R.string.pre_booking_price_private_disclaimer_text)));
            } else {
                Team team = Api.getInstance().getSelectedTeam();
                if (team != null) {
                    String prefix = "*";
                    priceFootNotes.setText(String.format(Locale.getDefault(), "%s%s", prefix, getString(R.string.pre_booking_price_commercial_disclaimer_text, team.name)));
                }
            }
        }

        if (mCar.minimumPricing != null) {
            // This runs even when pricing is null, since it depends only on mCar.minimumPricing;
            // mTextPrice is then hidden anyway.
            mTextPrice.setText(String.format("%s %s", getString(R.string.pricing_from_label).toUpperCase(), mTextPrice.getText()));
        }
    }

    /**
     * Clears every location field and derives them again from mCar.location, so values from an
     * earlier car response never carry over. A LAST_KNOWN kind with coordinates counts as the
     * car's own position; every other case goes through the unknown-location path.
     */
    private void configureMap() {
        View mapLayout = findViewById(R.id.layout_location);

        if (mCar.location == null) {
            mapLayout.setVisibility(View.GONE);
            mMapView.setVisibility(View.GONE);
            return;
        }

        mapLayout.setVisibility(View.VISIBLE);
        mMapView.setVisibility(View.VISIBLE);
        View mapAction = findViewById(R.id.map_action);

        findViewById(R.id.location_status).setVisibility(View.GONE);
        updateMapTitleBottomConstraint(true);
        findViewById(R.id.pickup_location_description).setVisibility(View.GONE);

        mCarLocation = null;
        mParkingSpotLocation = null;
        mGrayedOutLocation = null;
        mGrayedOutBound = null;
        mNavigationLocation = null;
        mRadius = null;

        if (mCar.location.navigationalLat != null && mCar.location.navigationalLng != null) {
            mNavigationLocation = new LatLng(mCar.location.navigationalLat, mCar.location.navigationalLng);
        }
        if (mCar.location.lat != null && mCar.location.lng != null) {
            if (mCar.location.kind == EnumLocationKind.LAST_KNOWN) {
                setCurrentLocationMode(mCar.location);
            } else {
                setUnknownLocationMode(mCar.location);
            }
        } else {
            setUnknownLocationMode(mCar.location);
        }

        // The fields are copied into locals so that the asynchronous map callback draws exactly
        // what this call computed. The first-time setup turns off gestures and the map toolbar,
        // leaving taps to the click listener.
        if (mGoogleMap == null) {
            LatLng carLocation = mCarLocation;
            LatLng parkingSpotLocation = mParkingSpotLocation;
            Float radius = mRadius;
            LatLng grayedOutLocation = mGrayedOutLocation;
            LatLngBounds grayedOutBound = mGrayedOutBound;
            mMapView.getMapAsync(googleMap -> {
                mGoogleMap = googleMap;
                mGoogleMap.setPadding(0, mCalculatedMarginTop != null ? mCalculatedMarginTop : PrintHelper.dpToPx(24), 0, 0);
                mGoogleMap.getUiSettings().setAllGesturesEnabled(false);
                mGoogleMap.getUiSettings().setMapToolbarEnabled(false);
                MapHelper.setStyleOnMap(this, mGoogleMap, R.raw.map_style_json_colored);
                updateMap(carLocation, parkingSpotLocation, radius, grayedOutLocation, grayedOutBound);
            });
        } else {
            updateMap(mCarLocation, mParkingSpotLocation, mRadius, mGrayedOutLocation, mGrayedOutBound);
        }

        // The map layout can be tapped only when there is a navigation point to open.
        if (mNavigationLocation != null) {
            mapAction.setVisibility(View.VISIBLE);
            mapLayout.setClickable(true);
            mapLayout.setOnClickListener(view -> showLocationOnGoogleMaps(mNavigationLocation));
        } else {
            mapAction.setVisibility(View.GONE);
            mapLayout.setClickable(false);
        }
    }

    /**
     * Called once from onCreate; when there is no pickup description, the handover section keeps
     * its layout defaults. The symbol appears only for cars that CarHelper reports as having no
     * hardware.
     */
    private void configurePickupDescription() {
        if (mCar == null || mCar.location == null || mCar.location.pickupDescription == null) {
            return;
        }

        View handoverLayout = findViewById(R.id.handover_layout);

        String pickupDescription = mCar.location.pickupDescription;
        String title = getString(R.string.location_pickup_title);

        handoverLayout.setVisibility(View.VISIBLE);
        ((TextView) handoverLayout.findViewById(R.id.handover_description)).setText(pickupDescription);
        handoverLayout.setClickable(true);
        handoverLayout.setOnClickListener((v) -> AcknowledgementHelper.showAlertDialog(this, title, pickupDescription));

        ImageView imageHandoverSymbol = findViewById(R.id.image_handover_symbol);
        if (CarHelper.isNoHardware(mCar)) {
            imageHandoverSymbol.setVisibility(View.VISIBLE);
        } else {
            imageHandoverSymbol.setVisibility(View.GONE);
        }

        handoverLayout.findViewById(R.id.handover_content_separator).setVisibility(View.GONE);
        // The bottom separator follows the handover layout, which is VISIBLE at this point.
        findViewById(R.id.handover_bottom_separator).setVisibility(handoverLayout.getVisibility());
    }

    /**
     * Places the car marker and shows the parking area, if any, through setParkingLocationMode.
     * When the location has a center, that call hides the additional info text set here, so the
     * text remains only for cars without a parking center.
     */
    private void setCurrentLocationMode(Location location) {
        if (location.lat == null || location.lng == null) {
            return;
        }

        setMapTitle(getString(R.string.create_booking_map_location_title));

        if (!TextUtils.isEmpty(mCar.currentParkingHint)) {
            setMapLabel(getString(R.string.end_booking_entered_parking_number_text, mCar.currentParkingHint));
        }

        setMapAdditionalInfo(getString(R.string.create_booking_map_car_and_parking_additional_information));

        mCarLocation = new LatLng(location.lat, location.lng);
        setParkingLocationMode(location, true);
    }

    /**
     * Without a center, the map is grayed out around the best known point: the location's own
     * coordinates if it is an expected pickup, else the device's last known position, else a
     * default bound. With a center, the parking area is shown instead.
     */
    private void setUnknownLocationMode(Location location) {
        if (location.centerLat == null || location.centerLng == null) {
            setMapTitle(getString(R.string.create_booking_map_location_title));

            setMapLabel(getString(R.string.create_booking_unknown_location_title));

            setMapAdditionalInfo(getString(R.string.create_booking_map_grayed_out_additional_info_text));

            if (location.lat != null && location.lng != null && location.kind == EnumLocationKind.EXPECTED_PICKUP) {
                mGrayedOutLocation = new LatLng(location.lat, location.lng);
            } else {
                android.location.Location lastLocation = LocationManagerHelper.requestLastKnownLocation(this);
                if (lastLocation != null) {
                    mGrayedOutLocation = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
                } else {
                    mGrayedOutBound = MapHelper.getDefaultMapBound(this);
                }
            }
        } else {
            setParkingLocationMode(location, false);
        }
    }

    /**
     * Builds the label from the name, the address, the radius (only when the location has no
     * polygon) and the parking hint. For example, name P1 and radius 49.6 give "P1", the address
     * and then "Radius: 50m", because Math.round turns 49.6 into 50.
     */
    private void setParkingLocationMode(Location location, boolean isCarLocation) {
        if (location.centerLat == null || location.centerLng == null) {
            return;
        }

        setMapTitle(getString(R.string.common_parking_spot));

        StringBuilder locationInfoText = new StringBuilder();

        if (!TextUtils.isEmpty(location.name)) {
            locationInfoText.append(location.name);
        }

        locationInfoText.append(locationInfoText.length() > 0 ? "\n" : "");
        locationInfoText.append(PrintHelper.getAddressString(location));

        if (location.radius != null && (mCar == null || mCar.location == null || mCar.location.polygon == null || mCar.location.polygon.isEmpty())) {
            locationInfoText.append(String.format(Locale.getDefault(), "\n%s: %dm", getString(R.string.common_radius), Math.round(location.radius)));
        }

        if (!TextUtils.isEmpty(mCar.currentParkingHint)) {
            locationInfoText.append(locationInfoText.length() > 0 ? "\n\n" : "");
            locationInfoText.append(getString(R.string.end_booking_entered_parking_number_text, mCar.currentParkingHint));
        }

        setMapLabel(locationInfoText.toString());
        if (isCarLocation) {
            findViewById(R.id.pickup_location_description).setVisibility(View.GONE);
        } else {
            setMapAdditionalInfo(getString(R.string.create_booking_map_parking_additional_info_text));
        }

        mParkingSpotLocation = new LatLng(location.centerLat, location.centerLng);
        mRadius = location.radius;
    }

    /**
     * With reset true, the title's bottom is tied to the image frame's bottom for use while no
     * status label is shown; setMapLabel clears that link so the label can take the space below.
     */
    private void updateMapTitleBottomConstraint(boolean reset) {
        ConstraintLayout layout = findViewById(R.id.layout_location);
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(layout);
        if (reset) {
            constraintSet.connect(R.id.location, ConstraintSet.BOTTOM, R.id.image_location_frame, ConstraintSet.BOTTOM);
        } else {
            constraintSet.clear(R.id.location, ConstraintSet.BOTTOM);
        }
        constraintSet.applyTo(layout);
    }

    private void setMapTitle(String text) {
        TextView textView = findViewById(R.id.location);
        textView.setText(text);
    }

    /**
     * Every label also shows the status view and detaches the title, so the two settings always
     * change together.
     */
    private void setMapLabel(String text) {
        TextView textView = findViewById(R.id.location_status);
        textView.setText(text);
        textView.setVisibility(View.VISIBLE);
        updateMapTitleBottomConstraint(false);
    }

    private void setMapAdditionalInfo(String text) {
        TextView textView = findViewById(R.id.pickup_location_description);
        textView.setText(text);
        textView.setVisibility(View.VISIBLE);
    }

    /**
     * Reuses an adapter already attached to the RecyclerView, and otherwise creates one with the
     * extras the helper reports as preselected. Each tap copies the adapter's selection and
     * refetches the car so the price includes the extras; the card is visible only when the car
     * has at least one extra.
     */
    private void configureBookableExtras() {
        if (mCar == null) {
            return;
        }

        View bookableExtrasCard = findViewById(R.id.bookable_extras_layout);
        RecyclerView bookableExtrasRecycler = bookableExtrasCard.findViewById(R.id.bookable_extras_recycler_view);

        if (bookableExtrasRecycler.getAdapter() instanceof BookableExtrasAdapter) {
            mBookableExtrasAdapter = (BookableExtrasAdapter) bookableExtrasRecycler.getAdapter();
        }

        if (mBookableExtrasAdapter == null) {
            bookableExtrasRecycler.setItemAnimator(new DefaultItemAnimator());
            LinearLayoutManager linearLayout = new LinearLayoutManager(this);
            bookableExtrasRecycler.addItemDecoration(new DividerItemDecoration(this, linearLayout.getOrientation()));
            bookableExtrasRecycler.setLayoutManager(linearLayout);

            mBookableExtrasAdapter = new BookableExtrasAdapter(true, true, this);
            ArrayList<Integer> preselectedExtras = BookableExtrasHelper.getPreselectedBookableExtraIds(mCar.bookableExtras);
            if (preselectedExtras != null) {
                mBookableExtrasAdapter.setSelectedBookableExtras(preselectedExtras);
                mSelectedBookableExtras = mBookableExtrasAdapter.getSelectedBookableExtras();
            }
            bookableExtrasRecycler.setAdapter(mBookableExtrasAdapter);
            mBookableExtrasAdapter.setOnItemClickListener((itemView, clickedItem) -> {
                mSelectedBookableExtras = mBookableExtrasAdapter.getSelectedBookableExtras();
                updateCar(mIsPrivate);
            });
        }

        bookableExtrasCard.setVisibility(mCar.bookableExtras != null && mCar.bookableExtras.size() > 0 ? View.VISIBLE : View.GONE);
        mBookableExtrasAdapter.setEntries(mCar.bookableExtras);
        mBookableExtrasAdapter.reload(this, false);
    }

    /**
     * Both the name and the description must be present; otherwise the tap is ignored.
     */
    @Override
    public void onTruncatedBookableExtraDescriptionClicked(BookableExtra bookableExtra) {
        String title = bookableExtra.name;
        String description = bookableExtra.description;
        if (title == null || description == null) {
            return;
        }

        AcknowledgementHelper.showAlertDialog(this, title, description);
    }

    /**
     * Tiles are added in a fixed order: pricing model (only if known), insurance (only if a title
     * resource exists), fuel or charging (only with a fuel type and a reading), then fees, which
     * is always present. For example, an electric car on fixed pricing with no insurance title
     * shows PRICING_MODEL, FUEL_CHARGE and FEES.
     */
    private void configureBookingConditions() {
        if (mCar == null) {
            return;
        }

        ArrayList<EnumBookingConditionKind> bookingConditions = new ArrayList<>();

        Boolean isFixedPricing = CarHelper.isFixedPricing(mCar);
        if (isFixedPricing != null) {
            bookingConditions.add(getEnumBookingConditionPricingModel(isFixedPricing));
        }

        Integer insuranceTitleResourceId = PrintHelper.insuranceAbstractTitleResource(mCar.insurances);
        if (insuranceTitleResourceId != null) {
            EnumBookingConditionKind insuranceCondition = EnumBookingConditionKind.INSURANCE;
            // Enum constants are single shared instances, so setTitleResId changes INSURANCE for
            // every other user of that constant as well.
            insuranceCondition.setTitleResId(insuranceTitleResourceId);
            bookingConditions.add(insuranceCondition);
        }

        if (mCar.fuelType != null && mCar.fuel != null) {
            bookingConditions.add(getEnumBookingConditionFuelCharge());
        }

        bookingConditions.add(EnumBookingConditionKind.FEES);

        RecyclerView recyclerView = findViewById(R.id.conditions_recycler_view);

        if (recyclerView.getAdapter() instanceof BookingConditionsAdapter) {
            mBookingConditionsAdapter = (BookingConditionsAdapter) recyclerView.getAdapter();
        }

        // The first setup creates a two-column grid with equal spacing and sends each tile tap to
        // the matching detail screen.
        if (mBookingConditionsAdapter == null) {
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            final int spacing = getResources().getDimensionPixelSize(R.dimen.material_horizontal_margin);
            recyclerView.addItemDecoration(new GridSpacingItemDecoration(spacing, 2));
            recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
            mBookingConditionsAdapter = new BookingConditionsAdapter(this);
            recyclerView.setAdapter(mBookingConditionsAdapter);

            mBookingConditionsAdapter.setOnItemClickListener((itemView, clickedItem) -> {
                switch (clickedItem) {
                    case PRICING_MODEL:
                        showPricingModelInfo();
                        break;
                    case INSURANCE:
                        showInsurances();
                        break;
                    case FUEL_CHARGE:
                        showFuelInfo();
                        break;
                    case FEES:
                        showFees();
                        break;
                }
            });
        }

        mBookingConditionsAdapter.setEntries(bookingConditions);
        mBookingConditionsAdapter.reload(this, false);
    }

    /**
     * Mutates the shared PRICING_MODEL constant: fixed pricing uses the pay-as-you-book title,
     * anything else the pay-as-you-drive title.
     */
    private EnumBookingConditionKind getEnumBookingConditionPricingModel(boolean isFixedPricing) {
        EnumBookingConditionKind pricingCondition = EnumBookingConditionKind.PRICING_MODEL;

        if (isFixedPricing) {
            pricingCondition.setTitleResId(R.string.booking_condition_pay_as_you_book_title);
        } else {
            pricingCondition.setTitleResId(R.string.booking_condition_pay_as_you_drive_title);
        }

        return pricingCondition;
    }

    /**
     * Every fuel type except ELECTRIC gets the gas station icon and refuelling title; ELECTRIC
     * gets the charging icon and title.
     */
    private EnumBookingConditionKind getEnumBookingConditionFuelCharge() {
        EnumBookingConditionKind fuelCondition = EnumBookingConditionKind.FUEL_CHARGE;

        if (mCar.fuelType != EnumFuelType.ELECTRIC) {
            fuelCondition.setIconResId(R.drawable.local_gas_station_filled);
            fuelCondition.setTitleResId(R.string.booking_condition_refuelling_info_title);
        } else {
            fuelCondition.setIconResId(R.drawable.electrical_services);
            fuelCondition.setTitleResId(R.string.booking_condition_charging_info_title);
        }
        return fuelCondition;
    }

    /**
     * Opens a light hint screen whose title and text match the pricing model; nothing opens when
     * the model is unknown.
     */
    private void showPricingModelInfo() {
        Boolean isFixedPricing = CarHelper.isFixedPricing(mCar);
        if (isFixedPricing == null) {
            return;
        }

        Intent intent = new Intent(this, GenericActionHintsActivity.class);
        intent.putExtra("ARGUMENT_LIGHT_MODE", true);
        intent.putExtra("ARGUMENT_TITLE", getString(isFixedPricing ?
                R.string.booking_condition_pay_as_you_book_title :
                R.string.booking_condition_pay_as_you_drive_title
        ));
        intent.putExtra("ARGUMENT_ICON_DRAWABLE_ID", R.drawable.calendar_clock_filled);
        intent.putExtra("ARGUMENT_DESCRIPTION", getString(isFixedPricing ?
                R.string.booking_condition_pay_as_you_book_description :
                R.string.booking_condition_pay_as_you_drive_description
        ));
        intent.putExtra("ARGUMENT_PRIMARY_BUTTON_TITLE", getString(R.string.common_ok));
        startActivity(intent);
        ActivityExtensionKt.overridePendingTransitionOpen(this, R.anim.slide_from_bottom, R.anim.hold);
    }

    /**
     * Resets the flag first, so each new car response starts as fulfilled. A requirement of null
     * or 0 returns before the layout is touched, and an unknown age also counts as fulfilled. For
     * example, requirement 21 and age 19 set the flag false and show a note naming 21.
     */
    private void configureMinimumAgeLayout() {
        mIsMinimumAgeFulfilled = true;
        if (mCar.minimumAgeInsuranceRequirement == null || mCar.minimumAgeInsuranceRequirement == 0) {
            return;
        }

        View minimumAgeLayout = findViewById(R.id.minimum_age_layout);
        minimumAgeLayout.setVisibility(View.GONE);

        if (mCar.minimumAgeInsuranceRequirement != null && mCar.minimumAgeInsuranceRequirement != 0 &&
                Api.getInstance().getCurrentUser() != null && Api.getInstance().getCurrentUser().customer != null) {
            Integer age = CalendarHelper.getAgeFromBirthday(Api.getInstance().getCurrentUser().customer.birthday);
            if (age != null && age < mCar.minimumAgeInsuranceRequirement) {
                mIsMinimumAgeFulfilled = false;
                TextView minimumAgeNotes = findViewById(R.id.minimum_age_notes);
                minimumAgeNotes.setText(getString(R.string.create_booking_minimum_age_text, mCar.minimumAgeInsuranceRequirement));
                minimumAgeLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The price row is made INVISIBLE rather than GONE, so it keeps its space while the spinner
     * runs. confirmBooking refuses to proceed while that spinner is visible.
     */
    private void updateCar(final boolean isPrivate) {
        if (mCar.id == null) {
            return;
        }

        View priceUpdateLoading = findViewById(R.id.price_progress);
        priceUpdateLoading.setVisibility(View.VISIBLE);
        findViewById(R.id.price_layout).setVisibility(View.INVISIBLE);

        mParamsForGetCarBuilder = new Api.ParamsForGetCarBuilder()
                .setFrom(mFrom)
                .setUntil(mUntil)
                .setIsPrivate(isPrivate)
                .setIncludeUnavailableCars(true)
                .setIncludeNextAvailableSlot(true);

        // Extras and planned distance are added only when set; null extras and a distance of 0
        // leave those parameters out.
        if (mSelectedBookableExtras != null) {
            mParamsForGetCarBuilder.setBookableExtraIds(mSelectedBookableExtras);
        }

        if (mPlannedDistance != 0) {
            mParamsForGetCarBuilder.setPlannedDistance((float) mPlannedDistance);
        }

        Api.getInstance().getCar(this, mCar.id, mParamsForGetCarBuilder, new BasicCallback<Car>(this) {
            @Override
            public void success(Car car) {
                super.success(car);

                // On success, the response replaces mCar and only then is the requested scope
                // committed. updateChangeBookingMode(false) redraws the price from pricing;
                // available cars then redraw with minimum pricing when present and refresh the
                // map, age and condition tiles, while unavailable cars fall back to
                // availability-check mode.
                mCar = car;
                mIsPrivate = isPrivate;
                updateChangeBookingMode(false);

                if (mCar.available != null && mCar.available) {
                    configurePricing(mCar.minimumPricing != null ? mCar.minimumPricing : mCar.pricing);
                    configureMap();
                    configureMinimumAgeLayout();
                    configureBookingConditions();
                } else {
                    resetAvailabilityCheckModeVisibility(true);
                }
            }

            @Override
            public void failure(Callback.Error error, JSONObject responseJson) {
                super.failure(error, responseJson);

                // On failure, mCar and mIsPrivate stay unchanged and the chooser title is
                // refreshed from the unchanged scope.
                updateChangeBookingMode(false);
            }

            @Override
            public void finished() {
                super.finished();

                priceUpdateLoading.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Does nothing until the map is ready or when there is nothing to show. A car position shows a
     * marker at zoom 16 and removes any parking shape. Otherwise the marker is removed and the
     * parking area is drawn, using the polygon when one exists and the radius circle when not. A
     * grayed-out target then removes the circle and marker and moves the camera to zoom 11 or to
     * the bounds.
     */
    private void updateMap(LatLng location, LatLng parkingSpotLocation, Float radius, LatLng grayedOutLocation, LatLngBounds grayedOutBound) {
        if (mGoogleMap != null) {
            if (location == null && parkingSpotLocation == null && grayedOutLocation == null && grayedOutBound == null &&
                    (mCar == null || mCar.location == null || mCar.location.polygon == null)) {
                return;
            }

            float zoom = 16;

            if (location != null) {
                if (mParkingLocationCircle != null) {
                    mParkingLocationCircle.remove();
                    mParkingLocationCircle = null;
                }
                if (mParkingLocationPolygon != null) {
                    mParkingLocationPolygon.remove();
                    mParkingLocationPolygon = null;
                }

                // addMarker may return null, so the second check guards the position and icon
                // update.
                if (mLocationMarker == null) {
                    mLocationMarker = mGoogleMap.addMarker(new MarkerOptions().position(location));
                }

                if (mLocationMarker != null) {
                    mLocationMarker.setPosition(location);
                    mLocationMarker.setIcon(CustomGraphicsProvider.legacyVehicleMapMarker(this, mCar.vehicleType));
                }

                mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, zoom));
                mGoogleMap.setOnMapClickListener(latLng -> showLocationOnGoogleMaps(mNavigationLocation));
            } else {
                if (mLocationMarker != null) {
                    mLocationMarker.remove();
                    mLocationMarker = null;
                }

                mGoogleMap.setOnMapClickListener(null);
                if (parkingSpotLocation != null) {
                    mGoogleMap.setOnMapClickListener(latLng -> showLocationOnGoogleMaps(mNavigationLocation));

                    // Coordinates missing a lat or lng are skipped instead of failing the whole
                    // polygon.
                    if (mCar != null && mCar.location != null && mCar.location.polygon != null && !mCar.location.polygon.isEmpty()) {
                        PolygonOptions options = new PolygonOptions();
                        for (de.torralix.fleetbutler_sdk.models.LatLng coordinate : mCar.location.polygon) {
                            if (coordinate.lat != null && coordinate.lng != null) {
                                options.add(new LatLng(coordinate.lat, coordinate.lng));
                            }
                        }
                        options
                                .strokeWidth(2)
                                .strokeColor(ContextCompat.getColor(this, R.color.colorAccent))
                                .fillColor(ContextCompat.getColor(this, R.color.twentyAlphaAccentColor));

                        if (mParkingLocationPolygon != null) {
                            mParkingLocationPolygon.remove();
                        }
                        mParkingLocationPolygon = mGoogleMap.addPolygon(options);
                        MapHelper.moveMapToPolygon(this, mParkingLocationPolygon, mGoogleMap, false, PrintHelper.dpToPx(PrintHelper.getDisplayWidth(this, true) - 32), PrintHelper.dpToPx(170), PrintHelper.dpToPx(16));
                    } else if (radius != null) {
                        CircleOptions options = new CircleOptions()
                                .center(parkingSpotLocation)
                                .radius(radius)
                                .strokeWidth(2)
                                .strokeColor(ContextCompat.getColor(this, R.color.colorAccent))
                                .fillColor(ContextCompat.getColor(this, R.color.twentyAlphaAccentColor));

                        // An existing circle is moved and resized instead of being drawn again.
                        if (mParkingLocationCircle == null) {
                            mParkingLocationCircle = mGoogleMap.addCircle(options);
                        } else {
                            mParkingLocationCircle.setCenter(parkingSpotLocation);
                            mParkingLocationCircle.setRadius(radius);
                        }

                        LatLng center = options.getCenter();
                        if (center != null) {
                            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(center, MapHelper.getZoomLevelFromCircle(mParkingLocationCircle, true)));
                        }

                    }
                }
            }

            View grayedOutOverlay = findViewById(R.id.grayed_out_map_overlay);
            if (grayedOutLocation == null && grayedOutBound == null) {
                grayedOutOverlay.setVisibility(View.GONE);
            } else {
                if (mParkingLocationCircle != null) {
                    mParkingLocationCircle.remove();
                    mParkingLocationCircle = null;
                }

                if (mLocationMarker != null) {
                    mLocationMarker.remove();
                    mLocationMarker = null;
                }
                // A grayed-out map is not clickable, since there is no confirmed position to open.
                mGoogleMap.setOnMapClickListener(null);
                grayedOutOverlay.setVisibility(View.VISIBLE);
                if (grayedOutLocation != null) {
                    mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(grayedOutLocation, 11));
                } else {
                    mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(grayedOutBound, PrintHelper.getDisplayWidth(this, false), PrintHelper.dpToPx(200), 0));
                }
            }

            // The overlay's visibility may have just changed, so the back arrow color is chosen
            // again.
            setToolbarNavigationIcon(null);
        }
    }

    /**
     * Does nothing for a null location; otherwise opens Google Maps with the last-known-location
     * label.
     */
    private void showLocationOnGoogleMaps(LatLng location) {
        if (location == null) {
            return;
        }

        MapHelper.openGoogleMapsIntent(this, location, getString(R.string.location_kind_last_known));
    }

    /**
     * A non-null state is stored. COLLAPSED always uses the dark arrow, and EXPANDED uses the
     * white arrow only over the gray overlay. A null state, used after a map update, picks the
     * arrow from the overlay alone and leaves mAppBarState unchanged.
     */
    private void setToolbarNavigationIcon(AppBarStateChangeListener.State state) {
        if (state != null) {
            mAppBarState = state;
            if (mAppBarState == AppBarStateChangeListener.State.COLLAPSED) {
                mToolbar.setNavigationIcon(R.drawable.ic_baseline_arrow_back_24px);
            } else if (mAppBarState == AppBarStateChangeListener.State.EXPANDED) {
                View grayedOutView = findViewById(R.id.grayed_out_map_overlay);
                if (grayedOutView.getVisibility() == View.VISIBLE) {
                    mToolbar.setNavigationIcon(R.drawable.ic_baseline_arrow_back_white_24px);
                } else {
                    mToolbar.setNavigationIcon(R.drawable.ic_baseline_arrow_back_24px);
                }
            }
        } else {
            View grayedOutView = findViewById(R.id.grayed_out_map_overlay);
            if (grayedOutView.getVisibility() == View.VISIBLE) {
                mToolbar.setNavigationIcon(R.drawable.ic_baseline_arrow_back_white_24px);
            } else {
                mToolbar.setNavigationIcon(R.drawable.ic_baseline_arrow_back_24px);
            }
        }
    }

    private void refreshPositiveButtonText() {
        mBookNowButton.setText(getString(R.string.pre_booking_book_now_button));
    }

    /**
     * The scope chooser appears only when both private and commercial bookings are explicitly
     * allowed; in every other case it is hidden and the price is redrawn from pricing.
     */
    private void updateChangeBookingMode(boolean shouldUpdateCar) {
        if (mCar.privateBookingsAllowed == null || !mCar.privateBookingsAllowed || mCar.commercialBookingsAllowed == null || !mCar.commercialBookingsAllowed) {
            mChangeBookingMode.setVisibility(View.GONE);
            configurePricing(mCar.pricing);
            return;
        }

        mChangeBookingMode.setVisibility(View.VISIBLE);
        mChangeBookingModeTitle.setText(mIsPrivate ? R.string.booking_scope_private : R.string.booking_scope_commercial);
        if (shouldUpdateCar) {
            updateCar(mIsPrivate);
        } else {
            configurePricing(mCar.pricing);
        }
    }

    /**
     * Entry 0 means commercial and entry 1 means private, as the checked index and the which == 1
     * test show; mIsPrivate changes only when the refetch succeeds.
     */
    private void onSelectBookingMode() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this, R.style.WhiteLabelAlertDialog);
        builder.setTitle(R.string.pre_booking_usage_type_label);
        builder.setSingleChoiceItems(R.array.booking_scope_entries_array, mIsPrivate ? 1 : 0, (dialog, which) -> {
            updateCar(which == 1);
            dialog.dismiss();
        });
        builder.show();
    }

    /**
     * Toggles the view's parent rather than the view itself, so a label and its value disappear
     * together; a parent that is not a View is left alone.
     */
    private void showInput(final View v, final boolean show) {
        ViewParent inputParent = v.getParent();
        if (inputParent instanceof View) {
            ((View) inputParent).setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    private void handleHelpSection() {
        handleFAQLayout();

        handleUsageInstructions();

        View helpCenterLayout = findViewById(R.id.help_center_layout);
        helpCenterLayout.setOnClickListener((v) -> StaticRedirectsHelper.openHelpCenter(this));
    }

    /**
     * When the helper returns no FAQ, the FAQ row keeps its layout default. The cast requires
     * faqItems to actually be an ArrayList.
     */
    private void handleFAQLayout() {
        VehicleFAQ vehicleFAQ = FAQHelper.getVehicleFAQ(this, mCar);

        if (vehicleFAQ == null) {
            return;
        }

        TextView faqShowAllTitle = findViewById(R.id.faq_title);
        faqShowAllTitle.setText(getString(R.string.pre_booking_faq_show_all_button_title));

        View faqLayout = findViewById(R.id.faq_layout);
        faqLayout.setVisibility(View.VISIBLE);
        faqLayout.setOnClickListener(v -> {
            ArrayList<FAQItem> faqItems = (ArrayList<FAQItem>) vehicleFAQ.faqItems;
            Intent intent = new Intent(this, FAQOverviewActivity.class);
            intent.putParcelableArrayListExtra("ARGUMENT_FAQ_ITEMS_LIST", faqItems);
            intent.putExtra("ARGUMENT_FILTER", FAQOverviewActivity.EnumFAQListFilterState.ALL.getFilterName());
            startActivity(intent);
            ActivityExtensionKt.overridePendingTransitionOpen(this, R.anim.slide_from_bottom, R.anim.hold);
        });
    }

    private void handleUsageInstructions() {
        View usageInstructions = findViewById(R.id.usage_instructions_row_layout);

        // The usage instructions row appears only for a non-empty URL, which opens in a Chrome
        // tab.
        if (mCar == null || mCar.vehicleUsageInstructionsUrl == null || mCar.vehicleUsageInstructionsUrl.isEmpty()) {
            return;
        }

        usageInstructions.setVisibility(View.VISIBLE);
        usageInstructions.setOnClickListener(v -> WebRoutesHelper.openUrlInChromeTab(this, mCar.vehicleUsageInstructionsUrl, false, false));
    }

    /**
     * Entries are joined by four spaces, and the spaces inside each entry become non-breaking so
     * no entry wraps mid-way; for example, Automatic and Navigation become "✓ Automatic    ✓
     * Navigation".
     */
    private void handleVehicleSpecificationsList(ArrayList<CarFeaturesHelper.CarSpecification> list) {
        TextView specificationsText = findViewById(R.id.specifications_text);
        StringBuilder sb = new StringBuilder();
        for (CarFeaturesHelper.CarSpecification specification : list) {
            if (sb.length() > 0) {
                sb.append("    ");
            }
            sb.append(PrintHelper.replaceSpaceWithNonBreakableSpace(String.format(Locale.getDefault(), "✓ %s", specification.title)));
        }
        specificationsText.setText(sb.toString());
    }

    /**
     * The count title is hidden when there is one feature or none. The loop stops at the index the
     * helper allows, and since only slots 0 to 2 exist, any higher index falls through the switch
     * without effect.
     */
    private void handleVehicleFeaturesHighlight(List<CarFeature> carFeatures) {
        TextView carFeaturesTitle = findViewById(R.id.car_features_title);
        carFeaturesTitle.setText(getString(R.string.pre_booking_car_features_text, carFeatures.size()));
        carFeaturesTitle.setVisibility(carFeatures.size() <= 1 ? View.GONE : View.VISIBLE);

        int numberOfVisibleHighlights = CarFeaturesHelper.getNumberOfVisibleCarFeatureHighlights(this);

        for (CarFeature feature : carFeatures) {
            if (carFeatures.indexOf(feature) == numberOfVisibleHighlights) {
                return;
            }

            showCarFeatureHighlight(feature, carFeatures.indexOf(feature));
        }
    }

    private void showCarFeatureHighlight(CarFeature feature, int indexOfCarFeature) {
        switch (indexOfCarFeature) {
            case 0:
                TextView carFeatureOneTitle = findViewById(R.id.feature_one_title);
                carFeatureOneTitle.setText(feature.name);
                setCarFeatureIcon(feature.icon, findViewById(R.id.feature_one_image));
                findViewById(R.id.feature_one).setVisibility(View.VISIBLE);
                break;
            case 1:
                TextView carFeatureTwoTitle = findViewById(R.id.feature_two_title);
                carFeatureTwoTitle.setText(feature.name);
                setCarFeatureIcon(feature.icon, findViewById(R.id.feature_two_image));
                findViewById(R.id.feature_two).setVisibility(View.VISIBLE);
                break;
            case 2:
                TextView carFeatureThreeTitle = findViewById(R.id.feature_three_title);
                carFeatureThreeTitle.setText(feature.name);
                setCarFeatureIcon(feature.icon, findViewById(R.id.feature_three_image));
                findViewById(R.id.feature_three).setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * The icon loads from the medium URL with a white check as placeholder; a missing image or
     * target view leaves the slot as it is.
     */
    private void setCarFeatureIcon(Image url, ImageView targetView) {
        if (url == null || url.mediumUrl == null || targetView == null) {
            return;
        }

        PrintHelper.picture(this, url.mediumUrl, targetView, R.drawable.ic_check_white, false);
    }

    /**
     * Ignored while a price refresh is running, so the confirmation screen never receives a car
     * from before the latest change. The current car, range, scope, planned distance and extras
     * all go along, and the result comes back to mConfirmPurchaseActivityResultLauncher.
     */
    private void confirmBooking() {
        if (findViewById(R.id.price_progress).getVisibility() == View.VISIBLE) {
            return;
        }

        Intent intent = new Intent(CreateBookingActivity.this, ConfirmPurchaseActivity.class);
        intent.putExtra("ARGUMENT_CONFIRMATION_CONTEXT", ConfirmPurchaseActivity.EnumConfirmationContext.STATION_BASED_BOOKING);
        intent.putExtra("ARGUMENT_CAR", mCar);
        intent.putExtra("ARGUMENT_FROM", mFrom);
        intent.putExtra("ARGUMENT_UNTIL", mUntil);
        intent.putExtra("ARGUMENT_IS_PRIVATE", mIsPrivate);
        intent.putExtra("ARGUMENT_PLANNED_DISTANCE", mPlannedDistance);
        intent.putExtra("ARGUMENT_SELECTED_BOOKABLE_EXTRAS", mSelectedBookableExtras);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        mConfirmPurchaseActivityResultLauncher.launch(intent);
        ActivityExtensionKt.overridePendingTransitionOpen(this, R.anim.slide_from_bottom, R.anim.hold);
    }

    private void log(String message) {
        // 3 is the debug log level
        RemoteLogHelper.log(3, message, getClass().getSimpleName(), hashCode());
    }
}
