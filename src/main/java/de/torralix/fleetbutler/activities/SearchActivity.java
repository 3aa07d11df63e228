/*
 * Screen that lists vehicles for a booking search and keeps the search criteria (time range,
 * private or commercial use, planned distance, location, parking, category and feature filters,
 * sort order) in fields. Criteria come in through the launching intent, through results from the
 * search options and filter settings screens, and through dialogs and chip close icons on this
 * screen. Each path ends by rebuilding the list: handlePassedIntent feeds handlePassedFilters,
 * which redraws the filter chips and, when a team is selected, reaches refreshCarsList.
 * refreshCarsList swaps in a new SearchFragment built from the current fields. When opened from
 * the map, going back returns the criteria as a result.
 */
package de.torralix.fleetbutler.activities;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.view.ViewCompat;

import com.google.android.libraries.places.api.model.Place;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.adapter.VehicleFilterSettingsAdapter.EnumVehicleFilterSettingsType;
import de.torralix.fleetbutler.adapter.VehicleFilterSettingsAdapter.VehicleFilterSettingsItem;
import de.torralix.fleetbutler.extensions.ActivityExtensionKt;
import de.torralix.fleetbutler.fragments.SearchFragment;
import de.torralix.fleetbutler.helper.AnalyticsHelper;
import de.torralix.fleetbutler.helper.PrintHelper;
import de.torralix.fleetbutler.helper.TeamHelper;
import de.torralix.fleetbutler.models.GraphitiParking;
import de.torralix.fleetbutler_sdk.Api;
import de.torralix.fleetbutler_sdk.models.EnumCarsOrder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class SearchActivity extends IndividualActivity {

    /**
     * Constants for intent parsing
     */
    public static final String ARGUMENT_FROM = "ARGUMENT_FROM";
    /**
     * Used both as the keys this screen reads and as the keys it writes into the result it returns
     * to the map.
     */
    public static final String ARGUMENT_UNTIL = "ARGUMENT_UNTIL";
    public static final String ARGUMENT_IS_PRIVATE = "ARGUMENT_IS_PRIVATE";
    public static final String ARGUMENT_IS_INCLUDING_UNAVAILABLE_CARS = "ARGUMENT_IS_INCLUDING_UNAVAILABLE_CARS";
    public static final String ARGUMENT_IS_SHOWING_ONLY_UNAVAILABLE_CARS = "ARGUMENT_IS_SHOWING_ONLY_UNAVAILABLE_CARS";
    public static final String ARGUMENT_IS_USER_SELECTED_TIME_RANGE = "ARGUMENT_IS_USER_SELECTED_TIME_RANGE";
    public static final String ARGUMENT_PLANNED_DISTANCE = "ARGUMENT_PLANNED_DISTANCE";
    public static final String ARGUMENT_CURRENT_LAST_KNOWN_LOCATION = "ARGUMENT_CURRENT_LAST_KNOWN_LOCATION";
    public static final String ARGUMENT_CUSTOM_LOCATION = "ARGUMENT_CUSTOM_LOCATION";
    public static final String ARGUMENT_PARKING = "ARGUMENT_PARKING";
    public static final String ARGUMENT_OPENED_FROM_MAP = "ARGUMENT_OPENED_FROM_MAP";
    public static final String ARGUMENT_SEARCH_CRITERIA_CHANGED = "ARGUMENT_SEARCH_CRITERIA_CHANGED";

    public static final String ARGUMENT_VEHICLE_CATEGORIES_SELECTED = "ARGUMENT_VEHICLE_CATEGORIES_SELECTED";
    public static final String ARGUMENT_CAR_FEATURES_SELECTED = "ARGUMENT_CAR_FEATURES_SELECTED";

    //parameters from options
    private Calendar mFrom, mUntil;
    private boolean mIsPrivate = false;
    private boolean mIsIncludingUnavailableCars;
    private boolean mIsShowingOnlyUnavailableCars;
    private int mPlannedDistance;
    private Location mLastKnownLocation;
    /**
     * A place chosen as a custom location. When set, it wins over the last known location in the
     * location chip.
     */
    private Place mFilteredPlace;
    private GraphitiParking mParking;

    //filters
    private ArrayList<VehicleFilterSettingsItem> mVehicleCategoriesSelected = new ArrayList<>();
    private ArrayList<VehicleFilterSettingsItem> mCarFeaturesSelected = new ArrayList<>();

    private boolean mIsOpenedFromMap = false;
    private boolean mIsUserSelectedTimeRange = false;

    /**
     * Starts as AVAILABILITY. handlePassedIntent switches it to DISTANCE when there is a location
     * to measure from, the sort dialog sets it, and clearing the custom place resets it.
     */
    private EnumCarsOrder mSelectedOrderBy = EnumCarsOrder.AVAILABILITY;
    /**
     * Cached at each refreshCarsList call and sent back in the map result, so it reflects the
     * criteria as of the last list rebuild.
     */
    private boolean mIsSearchCriteriaChanged = false;

    /**
     * Baseline for isSearchCriteriaChanged. It is only replaced by intents that start or
     * re-deliver the screen, not by search options results.
     */
    private Intent mLastIntent;
    /**
     * Found in handlePassedIntent before anything reads it, since refreshBookingTypeSelection
     * writes its text.
     */
    private Chip mSearchType;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view must be set before handlePassedIntent, because it looks up views and
        // attaches click listeners.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        ActivityExtensionKt.setupToolbarWithHome(this);
        handlePassedIntent(getIntent(), true);
    }

    @Override
    void setScreenName() {
        // Reports this screen under the fixed name "cars_list".
        AnalyticsHelper.trackCustomScreen(this, "cars_list");
    }

    public SearchFragment mFragment;
    /**
     * Registered as field initializers, so both launchers exist before the activity starts, as the
     * Activity Result API requires. Each tags its result with an EnumRequestType so one handler
     * can route it.
     */
    private final ActivityResultLauncher<Intent> mSearchOptionsActivityResultLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    result -> handlePassedResults(result, EnumRequestType.SEARCH_OPTIONS_REQUEST));
    private final ActivityResultLauncher<Intent> mVehicleFilterSettingsActivityResultLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    result -> handlePassedResults(result, EnumRequestType.FILTER_OPTIONS_REQUEST));

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A re-delivered intent is treated like a fresh start and becomes the new comparison
        // baseline.
        handlePassedIntent(intent, true);
    }

    private void handlePassedResults(ActivityResult result, EnumRequestType requestType) {
        // Cancelled results and results without data are ignored, so the current criteria stay as
        // they were.
        if (result.getResultCode() == RESULT_OK) {
            Intent data = result.getData();
            if (data != null) {
                switch (requestType) {
                    case SEARCH_OPTIONS_REQUEST:
                        // firstLoad is false here, so the intent that opened the screen stays the
                        // baseline for change detection.
                        handlePassedIntent(data, false);
                        break;
                    case FILTER_OPTIONS_REQUEST:
                        handlePassedFilters(data);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private void handlePassedIntent(Intent intent, boolean firstLoad) {
        if(firstLoad)
            mLastIntent = intent;

        // Missing booleans and the distance fall back to false and 0. An intent that omits them
        // therefore resets them rather than keeping earlier values.
        mIsUserSelectedTimeRange = intent.getBooleanExtra(ARGUMENT_IS_USER_SELECTED_TIME_RANGE, false);
        // keep the previous time range if the intent carries none
        Serializable fromSerial = intent.getSerializableExtra(ARGUMENT_FROM);
        // The instanceof check also rejects null, so a missing extra leaves the earlier mFrom in
        // place.
        if (fromSerial instanceof Calendar)
            mFrom = (Calendar) fromSerial;

        Serializable untilSerial = intent.getSerializableExtra(ARGUMENT_UNTIL);
        if (untilSerial instanceof Calendar)
            mUntil = (Calendar) untilSerial;

        mIsPrivate = intent.getBooleanExtra(ARGUMENT_IS_PRIVATE, false);

        mIsIncludingUnavailableCars = intent.getBooleanExtra(ARGUMENT_IS_INCLUDING_UNAVAILABLE_CARS, false);
        mIsShowingOnlyUnavailableCars = intent.getBooleanExtra(ARGUMENT_IS_SHOWING_ONLY_UNAVAILABLE_CARS, false);
        mPlannedDistance = intent.getIntExtra(ARGUMENT_PLANNED_DISTANCE, 0);

        // Unlike the time range, these parcelables are overwritten with null when the intent does
        // not carry them.
        mLastKnownLocation = intent.getParcelableExtra(ARGUMENT_CURRENT_LAST_KNOWN_LOCATION);
        mFilteredPlace = intent.getParcelableExtra(ARGUMENT_CUSTOM_LOCATION);

        mParking = intent.getParcelableExtra(ARGUMENT_PARKING);

        mIsOpenedFromMap = intent.getBooleanExtra(ARGUMENT_OPENED_FROM_MAP, false);

        // Listeners are attached again on every call. setOnClickListener replaces the previous
        // one, so repeats do not stack.
        findViewById(R.id.search_layout).setOnClickListener(v -> showSearchOptions());

        mSearchType = findViewById(R.id.booking_type_filter);
        mSearchType.setOnClickListener(v -> onSelectUsage());

        findViewById(R.id.sort_list).setOnClickListener(v -> onSelectSort());

        findViewById(R.id.filter_settings_layout).setOnClickListener(v -> onShowVehicleFilterSettingsClicked());

        // && binds tighter than ||, so distance sorting is chosen for a custom place, or for a map
        // launch that has a known location. Otherwise the previous order stays.
        if (mFilteredPlace != null || mIsOpenedFromMap && mLastKnownLocation != null)
            mSelectedOrderBy = EnumCarsOrder.DISTANCE;

        // The same intent also carries any filter lists, so filters and the list refresh run as
        // the last step.
        handlePassedFilters(intent);
    }

    private void handlePassedFilters(Intent intent) {
        // A list is replaced only when its key is present. A results intent without filter keys
        // keeps the current selection.
        if (intent.hasExtra(ARGUMENT_VEHICLE_CATEGORIES_SELECTED))
            mVehicleCategoriesSelected = intent.getParcelableArrayListExtra(ARGUMENT_VEHICLE_CATEGORIES_SELECTED);
        if (intent.hasExtra(ARGUMENT_CAR_FEATURES_SELECTED))
            mCarFeaturesSelected = intent.getParcelableArrayListExtra(ARGUMENT_CAR_FEATURES_SELECTED);
        // The badge shows when either list is non-empty.
        findViewById(R.id.filter_badge).setVisibility(isFilterApplied()?View.VISIBLE:View.GONE);
        setFiltersChips();
        // This is the only route from here to a list rebuild, and it does nothing while no team is
        // selected.
        refreshTeamData();
    }

    private void setFiltersChips() {
        ChipGroup chipGroup = findViewById(R.id.filter_chip_group);
        // Rebuilt from scratch so the chips always mirror the two lists, categories first and then
        // features.
        chipGroup.removeAllViews();
        for (var item:mVehicleCategoriesSelected) {
            Chip filterChip = getFilterChipFromFilterItem(item);
            chipGroup.addView(filterChip);
        }
        for (var item:mCarFeaturesSelected) {
            Chip filterChip = getFilterChipFromFilterItem(item);
            chipGroup.addView(filterChip);
        }
    }

    private Chip getFilterChipFromFilterItem(VehicleFilterSettingsItem item) {
        Chip filterChip = new Chip(SearchActivity.this);
        // Each chip gets a fresh id, and the item itself is stored as its tag for the close
        // handler.
        filterChip.setId(ViewCompat.generateViewId());
        filterChip.setTag(item);
        filterChip.setText(item.getFilterName());
        filterChip.setChipBackgroundColorResource(R.color.colorLightLightGray);
        filterChip.setCloseIconVisible(true);
        filterChip.setTextColor(getResources().getColor(R.color.colorTextDark));
        filterChip.setOnCloseIconClickListener(v -> {
            VehicleFilterSettingsItem tag = (VehicleFilterSettingsItem)v.getTag();
            // The item is removed from the list that matches its type. An item of any other type
            // removes nothing but still triggers a redraw.
            if(tag.getFilterType() == EnumVehicleFilterSettingsType.VEHICLE_CATEGORY)
                mVehicleCategoriesSelected.remove(tag);
            else if(tag.getFilterType() == EnumVehicleFilterSettingsType.CAR_FEATURE)
                mCarFeaturesSelected.remove(tag);
            // Both lists are packed into a new intent so that handlePassedFilters replaces them,
            // refreshes the badge and chips, and rebuilds the list the same way a filter screen
            // result would.
            Intent intent = new Intent();
            intent.putParcelableArrayListExtra(ARGUMENT_VEHICLE_CATEGORIES_SELECTED, mVehicleCategoriesSelected);
            intent.putParcelableArrayListExtra(ARGUMENT_CAR_FEATURES_SELECTED, mCarFeaturesSelected);
            handlePassedFilters(intent);
        });
        return filterChip;
    }

    private void onShowVehicleFilterSettingsClicked() {
        Intent intent = new Intent(SearchActivity.this, VehicleFilterSettingsActivity.class);
        // The current selections are handed over so the filter screen can start from them. Its
        // result comes back through handlePassedFilters.
        intent.putExtra(ARGUMENT_VEHICLE_CATEGORIES_SELECTED, mVehicleCategoriesSelected);
        intent.putExtra(ARGUMENT_CAR_FEATURES_SELECTED, mCarFeaturesSelected);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        mVehicleFilterSettingsActivityResultLauncher.launch(intent);
        ActivityExtensionKt.overridePendingTransitionOpen(this, R.anim.slide_from_bottom, R.anim.hold);
    }

    private void showSearchOptions() {
        Intent activityIntent = new Intent(SearchActivity.this, SearchOptionsActivity.class);
        // The time range goes under these literal keys rather than ARGUMENT_FROM and
        // ARGUMENT_UNTIL.
        activityIntent.putExtra("ARGUMENT_FROM_DATE", mFrom);
        activityIntent.putExtra("ARGUMENT_UNTIL_DATE", mUntil);
        activityIntent.putExtra(ARGUMENT_IS_PRIVATE, mIsPrivate);
        activityIntent.putExtra(ARGUMENT_IS_INCLUDING_UNAVAILABLE_CARS, mIsIncludingUnavailableCars);
        activityIntent.putExtra(ARGUMENT_IS_SHOWING_ONLY_UNAVAILABLE_CARS, mIsShowingOnlyUnavailableCars);
        activityIntent.putExtra(ARGUMENT_PLANNED_DISTANCE, mPlannedDistance);
        activityIntent.putExtra(ARGUMENT_CURRENT_LAST_KNOWN_LOCATION, mLastKnownLocation);
        activityIntent.putExtra(ARGUMENT_CUSTOM_LOCATION, mFilteredPlace);
        activityIntent.putExtra(ARGUMENT_PARKING, mParking);
        // The team's allowed booking scopes are passed along with the criteria, so the options
        // screen gets both.
        activityIntent.putExtra("ARGUMENT_COMMERCIAL_ALLOWED", TeamHelper.featureCommercialBookings());
        activityIntent.putExtra("ARGUMENT_PRIVATE_ALLOWED", TeamHelper.featurePrivateBookings());
        activityIntent.putExtra(ARGUMENT_OPENED_FROM_MAP,mIsOpenedFromMap);
        mSearchOptionsActivityResultLauncher.launch(activityIntent);
        ActivityExtensionKt.overridePendingTransitionOpen(this, R.anim.slide_from_bottom, R.anim.hold);
    }

    private void onSelectUsage() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this, R.style.WhiteLabelAlertDialog);
        builder.setTitle(R.string.search_results_usage_type_label);
        // Index 0 is commercial and 1 is private, matching the order this code assumes for
        // booking_scope_entries_array.
        int selected = 0;
        if(mIsPrivate)
            selected = 1;
        builder.setSingleChoiceItems(R.array.booking_scope_entries_array, selected, (dialog, which) -> {
            switch(which) {
                // default shares case 0, so any index other than 1 selects commercial.
                default:
                case 0:
                    mIsPrivate = false;
                    break;
                case 1:
                    mIsPrivate = true;
                    break;
            }
            dialog.dismiss();
            // This may override the choice again if the team does not allow both scopes, and it
            // rebuilds the list.
            refreshBookingTypeSelection();
        });
        builder.show();
    }

    private void onSelectSort() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this, R.style.WhiteLabelAlertDialog);
        builder.setTitle(R.string.search_results_ordering_selection_title);
        int selected = -1;
        // DEFAULT and AVAILABILITY share the first entry. Any other order leaves -1, so no entry
        // is preselected.
        switch(mSelectedOrderBy) {
            case DEFAULT:
            case AVAILABILITY:
                selected = 0;
                break;
            case DISTANCE:
                selected = 1;
                break;
            case RANGE:
                selected = 2;
                break;
            default:
                selected = -1;
                break;
        }
        builder.setSingleChoiceItems(R.array.vehicles_sort_by_list_entries_array, selected, (dialog, which) -> {
            // An index outside 0 to 2 keeps the current order, but the list is still rebuilt.
            switch(which) {
                case 0:
                    mSelectedOrderBy = EnumCarsOrder.AVAILABILITY;
                    break;
                case 1:
                    mSelectedOrderBy = EnumCarsOrder.DISTANCE;
                    break;
                case 2:
                    mSelectedOrderBy = EnumCarsOrder.RANGE;
                    break;
            }
            dialog.dismiss();
            refreshCarsList();
        });
        builder.show();
    }

    private void refreshTeamData() {
        // Without a selected team, the scope, location and parking views are left as they are and
        // no fragment is created.
        if(Api.getInstance().getSelectedTeam()!=null) {
            refreshBookingTypeSelection();
            refreshLocationFilterView();
            refreshParkingFilterView();
        }
    }

    private void refreshBookingTypeSelection() {
        // The scope chip is only offered when the team allows both scopes. Otherwise mIsPrivate is
        // forced to the team default, whatever the intent or dialog set.
        if(TeamHelper.featurePrivateBookings() && TeamHelper.featureCommercialBookings())
            setBookingTypeVisibility(true);
        else {
            mIsPrivate = TeamHelper.isDefaultModePrivate();
            setBookingTypeVisibility(false);
        }
        // The chip reads as the scope label followed by a space and a down-pointing triangle, for
        // example the private label plus " ▼".
        mSearchType.setText((mIsPrivate?getString(R.string.booking_scope_private) : getString(R.string.booking_scope_commercial))+" \u25bc");

        refreshCarsList();
    }

    private void refreshLocationFilterView() {
        Chip filter = findViewById(R.id.location_filter);
        // The location chip has three states: hidden with no location, "current location" without
        // a close icon, or the place name with a close icon.
        filter.setOnClickListener(view -> showSearchOptions());
        if(mFilteredPlace==null) {
            if(mLastKnownLocation == null)
                filter.setVisibility(View.GONE);
            else {
                filter.setVisibility(View.VISIBLE);
                filter.setText(getString(R.string.search_filter_current_location_label));
                filter.setCloseIconVisible(false);
            }
        }
        else {
            filter.setVisibility(View.VISIBLE);
            filter.setText(PrintHelper.locationStringFromPlace(mFilteredPlace));
            filter.setCloseIconVisible(true);
            filter.setOnCloseIconClickListener(view -> {
                // Clearing the place resets sorting to availability, because distance order needs
                // a point to measure from.
                mSelectedOrderBy = EnumCarsOrder.AVAILABILITY;
                mFilteredPlace = null;
                refreshLocationFilterView();
                refreshCarsList();
            });
        }
    }

    private void refreshParkingFilterView() {
        Chip filter = findViewById(R.id.parking_filter);
        if(mParking==null)
            filter.setVisibility(View.GONE);
        else {
            filter.setVisibility(View.VISIBLE);
            filter.setText(mParking.name);
            filter.setCloseIconVisible(true);
            // Clearing the parking leaves the sort order unchanged and rebuilds the list.
            filter.setOnCloseIconClickListener(view -> {
                mParking = null;
                refreshParkingFilterView();
                refreshCarsList();
            });
        }
    }

    private void setBookingTypeVisibility(boolean visible) {
        if(visible)
            mSearchType.setVisibility(View.VISIBLE);
        else
            mSearchType.setVisibility(View.GONE);
    }

    private void refreshCarsList() {
        // Computed before the fragment is built, so finishSearchActivity reports the criteria
        // behind the list the user last saw.
        mIsSearchCriteriaChanged = isSearchCriteriaChanged();

        setSearchBarText();

        // A new fragment is created on every refresh and replaces the one in R.id.frame.
        mFragment = SearchFragment.newInstance(mFrom,
                                               mUntil,
                                               mIsPrivate,
                                               mPlannedDistance,
                                               mLastKnownLocation,
                                                mFilteredPlace,
                                                mParking,
                                               mVehicleCategoriesSelected,
                                               mCarFeaturesSelected,
                                               mIsIncludingUnavailableCars,
                                                mSelectedOrderBy,
                                                mIsShowingOnlyUnavailableCars,
                                                mIsUserSelectedTimeRange);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.frame, mFragment)
                .commit();
    }

    private void setSearchBarText() {
        TextView timeFrameTextView = findViewById(R.id.search_timeframe);
        // The range is shown only when both ends are set. Otherwise the view is left untouched.
        if(mFrom != null && mUntil != null) {
            timeFrameTextView.setVisibility(View.VISIBLE);
            timeFrameTextView.setText(String.format(Locale.getDefault(), "%s - %s", PrintHelper.getShortDateTimeString(mFrom), PrintHelper.getShortDateTimeString(mUntil)));
        }
        TextView moreInfoTextView = findViewById(R.id.search_more_info);
        StringBuilder moreInfoText = new StringBuilder();
        // The scope is listed only when the user can choose it. With both scopes allowed, private
        // and 250 km give the private label followed by ", 250 km".
        if(TeamHelper.featurePrivateBookings() && TeamHelper.featureCommercialBookings()) {
            moreInfoText.append(mIsPrivate ? getString(R.string.booking_scope_private) : getString(R.string.booking_scope_commercial));
        }
        // A distance of 0 means none was given, so it is left out of the text.
        if(mPlannedDistance != 0) {
            if(moreInfoText.length() > 0)
                moreInfoText.append(", ");
            moreInfoText.append(String.format(Locale.getDefault(), "%d km", mPlannedDistance));
        }
        // With nothing to show, the view keeps its previous visibility and text.
        if(moreInfoText.length() > 0) {
            moreInfoTextView.setVisibility(View.VISIBLE);
            moreInfoTextView.setText(moreInfoText.toString());
        }
    }

    private boolean isSearchCriteriaChanged() {
        // With no baseline, the criteria always count as changed.
        if(mLastIntent==null)
            return true;

        Serializable fromSerial = mLastIntent.getSerializableExtra(ARGUMENT_FROM);
        Calendar from = fromSerial instanceof Calendar ? (Calendar) fromSerial : null;
        Serializable untilSerial = mLastIntent.getSerializableExtra(ARGUMENT_UNTIL);
        Calendar until = untilSerial instanceof Calendar ? (Calendar) untilSerial : null;
        boolean isPrivate = mLastIntent.getBooleanExtra(ARGUMENT_IS_PRIVATE, false);
        int plannedDistance = mLastIntent.getIntExtra(ARGUMENT_PLANNED_DISTANCE, 0);
        Place customLocation = mLastIntent.getParcelableExtra(ARGUMENT_CUSTOM_LOCATION);
        ArrayList<VehicleFilterSettingsItem> vehicleCategoriesSelected = mLastIntent.getParcelableArrayListExtra(ARGUMENT_VEHICLE_CATEGORIES_SELECTED);
        // A missing list counts as empty, so the equals checks below compare like with like.
        if(vehicleCategoriesSelected == null)
            vehicleCategoriesSelected = new ArrayList<>();
        ArrayList<VehicleFilterSettingsItem> carFeaturesSelected = mLastIntent.getParcelableArrayListExtra(ARGUMENT_CAR_FEATURES_SELECTED);
        if(carFeaturesSelected == null)
            carFeaturesSelected = new ArrayList<>();
        // Calendars and the place are compared with !=, that is by reference, so an equal but
        // distinct object counts as a change. The lists are compared with equals. Parking and the
        // availability flags are not compared.
        return from != mFrom || until != mUntil || isPrivate != mIsPrivate || plannedDistance != mPlannedDistance || customLocation != mFilteredPlace
                || !vehicleCategoriesSelected.equals(mVehicleCategoriesSelected)
                || !carFeaturesSelected.equals(mCarFeaturesSelected);
    }

    private boolean isFilterApplied() {
        // Null lists are treated the same as empty ones.
        if(mVehicleCategoriesSelected != null && !mVehicleCategoriesSelected.isEmpty())
            return true;
        return mCarFeaturesSelected != null && !mCarFeaturesSelected.isEmpty();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The screen is finished here, so false is returned and no further up navigation runs.
        finishSearchActivity();
        return false;
    }

    @Override
    public void onBackPressed() {
        finishSearchActivity();
    }

    private void finishSearchActivity() {
        // A result is set only for a map launch. Otherwise the screen just closes.
        if(mIsOpenedFromMap) {
            Intent returnIntent = new Intent();
            // The time range is returned only if the user picked it, so a range chosen by the app
            // itself is not handed back.
            if(mIsUserSelectedTimeRange) {
                returnIntent.putExtra(ARGUMENT_FROM, mFrom);
                returnIntent.putExtra(ARGUMENT_UNTIL, mUntil);
            }
            returnIntent.putExtra(ARGUMENT_IS_PRIVATE,mIsPrivate);
            returnIntent.putExtra(ARGUMENT_PLANNED_DISTANCE, mPlannedDistance);
            returnIntent.putExtra(ARGUMENT_CUSTOM_LOCATION,mFilteredPlace);
            returnIntent.putExtra(ARGUMENT_VEHICLE_CATEGORIES_SELECTED,mVehicleCategoriesSelected);
            returnIntent.putExtra(ARGUMENT_CAR_FEATURES_SELECTED,mCarFeaturesSelected);
            returnIntent.putExtra(ARGUMENT_SEARCH_CRITERIA_CHANGED,mIsSearchCriteriaChanged);
            setResult(RESULT_OK,returnIntent);
        }
        // Runs in both cases, after any result has been set.
        overridePendingTransitionAndFinish();
    }

    /**
     * Tells handlePassedResults which launcher produced a result: search options go through
     * handlePassedIntent, filter settings through handlePassedFilters.
     */
    private enum EnumRequestType {
        SEARCH_OPTIONS_REQUEST,
        FILTER_OPTIONS_REQUEST
    }

}
