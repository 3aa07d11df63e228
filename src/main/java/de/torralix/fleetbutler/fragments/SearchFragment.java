/*
 * Shows a list of cars that match a search, and starts a booking when one is tapped. newInstance
 * packs the search criteria into the fragment arguments, and onCreate unpacks them into fields.
 * onCreateView passes those fields to a CarsAdapter that fills the list. A tapped car opens
 * CreateBookingActivity through a result launcher. When that screen returns RESULT_OK with a
 * booking, the fragment opens the booking details, sets RESULT_BOOKED_SUCCESSFULLY on the host and
 * finishes it.
 */
package de.torralix.fleetbutler.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.libraries.places.api.model.Place;

import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.activities.BaseActivity;
import de.torralix.fleetbutler.activities.BookingDetailsActivity;
import de.torralix.fleetbutler.activities.CreateBookingActivity;
import de.torralix.fleetbutler.adapter.CarsAdapter;
import de.torralix.fleetbutler.adapter.VehicleFilterSettingsAdapter;
import de.torralix.fleetbutler.extensions.ActivityExtensionKt;
import de.torralix.fleetbutler.helper.CalendarHelper;
import de.torralix.fleetbutler.helper.TeamHelper;
import de.torralix.fleetbutler.models.GraphitiParking;
import de.torralix.fleetbutler_sdk.models.Booking;
import de.torralix.fleetbutler_sdk.models.Car;
import de.torralix.fleetbutler_sdk.models.EnumCarsOrder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;

public class SearchFragment extends Fragment {

    /**
     * Result code set on the host activity after a successful booking; 1 is different from
     * RESULT_OK (-1) and RESULT_CANCELED (0).
     */
    public static final int RESULT_BOOKED_SUCCESSFULLY = 1;

    /**
     * Several of these keys serve both as fragment argument keys and as intent extra keys for
     * CreateBookingActivity in bookCar.
     */
    public static final String ARGUMENT_IS_PRIVATE = "ARGUMENT_IS_PRIVATE";
    public static final String ARGUMENT_PLANNED_DISTANCE = "ARGUMENT_PLANNED_DISTANCE";
    public static final String ARGUMENT_FROM = "ARGUMENT_FROM";
    public static final String ARGUMENT_UNTIL = "ARGUMENT_UNTIL";
    public static final String ARGUMENT_CUSTOM_LOCATION = "ARGUMENT_CUSTOM_LOCATION";
    public static final String ARGUMENT_VEHICLE_CATEGORIES_SELECTED = "ARGUMENT_VEHICLE_CATEGORIES_SELECTED";
    public static final String ARGUMENT_IS_INCLUDING_UNAVAILABLE_CARS = "ARGUMENT_IS_INCLUDING_UNAVAILABLE_CARS";
    public static final String ARGUMENT_CAR_FEATURES_SELECTED = "ARGUMENT_CAR_FEATURES_SELECTED";
    public static final String ARGUMENT_ORDER_LIST_BY = "ARGUMENT_ORDER_LIST_BY";
    public static final String ARGUMENT_IS_SHOWING_ONLY_UNAVAILABLE_CARS = "ARGUMENT_IS_SHOWING_ONLY_UNAVAILABLE_CARS";
    private static final String ARGUMENT_CURRENT_LAST_KNOWN_LOCATION = "ARGUMENT_CURRENT_LAST_KNOWN_LOCATION";
    public static final String ARGUMENT_PARKING = "ARGUMENT_PARKING";
    public static final String ARGUMENT_IS_USER_SELECTED_TIME_RANGE = "ARGUMENT_IS_USER_SELECTED_TIME_RANGE";

    /**
     * Null when the argument is missing or is not a Calendar.
     */
    private Calendar mFrom;
    private Calendar mUntil;
    private boolean mIsPrivate;
    private int mPlannedDistance;
    private Location mLastKnownLocation;
    private Place mFilteredPlace;
    private GraphitiParking mParking;
    private ArrayList<VehicleFilterSettingsAdapter.VehicleFilterSettingsItem> mVehicleCategoriesSelected;
    private ArrayList<VehicleFilterSettingsAdapter.VehicleFilterSettingsItem> mCarFeaturesSelected;
    private boolean mIsIncludingUnavailableCars;
    /**
     * Stays AVAILABILITY when the order argument is empty or does not match a known value.
     */
    private EnumCarsOrder mOrderListBy = EnumCarsOrder.AVAILABILITY;
    private boolean mIsShowingOnlyUnavailableCars;
    private boolean mIsUserSelectedTimeRange = false;

    /**
     * Registered as a field initializer so the launcher exists before the fragment is created. The
     * callback acts only on RESULT_OK with non-null data and reads the booking from the
     * "RESULT_BOOKING" extra.
     */
    private final ActivityResultLauncher<Intent> mCreateBookingActivityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            activityResult -> {
                if(activityResult.getResultCode() == Activity.RESULT_OK) {
                    Intent result = activityResult.getData();
                    if (result != null) {
                        onBooked(result.getParcelableExtra("RESULT_BOOKING"));
                    }
                }
            });

    /**
     * orderListBy must not be null, because its toString() result is stored. The null-tolerant
     * values are from, until, the location, the place and the parking.
     */
    public static SearchFragment newInstance(final Calendar from,
                                             final Calendar until,
                                             final boolean isPrivate,
                                             final int plannedDistance,
                                             final Location lastKnownLocation,
                                             final Place filteredPlace,
                                             final GraphitiParking parking,
                                             final ArrayList<VehicleFilterSettingsAdapter.VehicleFilterSettingsItem> vehicleCategoriesSelected,
                                             final ArrayList<VehicleFilterSettingsAdapter.VehicleFilterSettingsItem> carFeaturesSelected,
                                             final boolean isIncludingUnavailableCars,
                                             final EnumCarsOrder orderListBy,
                                             final boolean isShowingOnlyUnavailableCars,
                                             final boolean isUserSelectedTimeRange
                                             ) {
        SearchFragment fragment = new SearchFragment();

        Bundle arguments = new Bundle();
        arguments.putSerializable(ARGUMENT_FROM, from);
        arguments.putSerializable(ARGUMENT_UNTIL, until);
        arguments.putBoolean(ARGUMENT_IS_PRIVATE, isPrivate);
        arguments.putInt(ARGUMENT_PLANNED_DISTANCE, plannedDistance);
        arguments.putParcelable(ARGUMENT_CURRENT_LAST_KNOWN_LOCATION, lastKnownLocation);
        arguments.putParcelable(ARGUMENT_CUSTOM_LOCATION, filteredPlace);
        arguments.putParcelable(ARGUMENT_PARKING, parking);
        arguments.putParcelableArrayList(ARGUMENT_VEHICLE_CATEGORIES_SELECTED, vehicleCategoriesSelected);
        arguments.putParcelableArrayList(ARGUMENT_CAR_FEATURES_SELECTED, carFeaturesSelected);
        arguments.putBoolean(ARGUMENT_IS_INCLUDING_UNAVAILABLE_CARS, isIncludingUnavailableCars);
        arguments.putBoolean(ARGUMENT_IS_SHOWING_ONLY_UNAVAILABLE_CARS, isShowingOnlyUnavailableCars);
        // The order is stored as its string form, and onCreate maps it back to an enum constant.
        arguments.putString(ARGUMENT_ORDER_LIST_BY, orderListBy.toString());
        arguments.putBoolean(ARGUMENT_IS_USER_SELECTED_TIME_RANGE, isUserSelectedTimeRange);

        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments every field keeps its default: null calendars, false flags, zero
        // distance and AVAILABILITY order.
        if (getArguments() == null) {
            return;
        }

        Serializable from = getArguments().getSerializable(ARGUMENT_FROM);
        // instanceof also rejects null, so mFrom stays null when no start time was given.
        if (from instanceof Calendar) {
            mFrom = (Calendar) from;
        }
        Serializable until = getArguments().getSerializable(ARGUMENT_UNTIL);
        if (until instanceof Calendar) {
            mUntil = (Calendar) until;
        }
        mIsPrivate = getArguments().getBoolean(ARGUMENT_IS_PRIVATE, false);
        // Defaults to 0 when the key is absent.
        mPlannedDistance = getArguments().getInt(ARGUMENT_PLANNED_DISTANCE);
        mLastKnownLocation = getArguments().getParcelable(ARGUMENT_CURRENT_LAST_KNOWN_LOCATION);

        mFilteredPlace = getArguments().getParcelable(ARGUMENT_CUSTOM_LOCATION);
        mParking = getArguments().getParcelable(ARGUMENT_PARKING);
        mVehicleCategoriesSelected = getArguments().getParcelableArrayList(ARGUMENT_VEHICLE_CATEGORIES_SELECTED);
        mCarFeaturesSelected = getArguments().getParcelableArrayList(ARGUMENT_CAR_FEATURES_SELECTED);
        mIsIncludingUnavailableCars = getArguments().getBoolean(ARGUMENT_IS_INCLUDING_UNAVAILABLE_CARS, false);
        mIsShowingOnlyUnavailableCars = getArguments().getBoolean(ARGUMENT_IS_SHOWING_ONLY_UNAVAILABLE_CARS, false);
        // Maps the stored string back to a constant. For example, "DISTANCE" gives DISTANCE, and
        // both "AVAILABILITY" and "DEFAULT" give AVAILABILITY. Any other string leaves the field
        // unchanged.
        String orderListByString = getArguments().getString(ARGUMENT_ORDER_LIST_BY);
        if (!TextUtils.isEmpty(orderListByString)) {
            if (orderListByString.equals(EnumCarsOrder.AVAILABILITY.toString()) || orderListByString.equals(EnumCarsOrder.DEFAULT.toString())) {
                mOrderListBy = EnumCarsOrder.AVAILABILITY;
            } else if (orderListByString.equals(EnumCarsOrder.DISTANCE.toString())) {
                mOrderListBy = EnumCarsOrder.DISTANCE;
            } else if (orderListByString.equals(EnumCarsOrder.RANGE.toString())) {
                mOrderListBy = EnumCarsOrder.RANGE;
            }
        }

        // Not passed to the adapter; it is only forwarded to CreateBookingActivity in bookCar.
        mIsUserSelectedTimeRange = getArguments().getBoolean(ARGUMENT_IS_USER_SELECTED_TIME_RANGE, false);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);

        // This manager only provides the divider orientation; applyScrollListener below receives a
        // separate LinearLayoutManager.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());

        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        // The adapter receives every search criterion except the user-selected-time-range flag.
        CarsAdapter carsAdapter = new CarsAdapter(mFrom, mUntil, mIsPrivate, mPlannedDistance,
                mLastKnownLocation, mFilteredPlace, mParking, mVehicleCategoriesSelected,
                mCarFeaturesSelected, mIsIncludingUnavailableCars, mOrderListBy, mIsShowingOnlyUnavailableCars);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(carsAdapter);
        DividerItemDecoration itemDecoration =
                new DividerItemDecoration(recyclerView.getContext(), linearLayoutManager.getOrientation());
        Drawable dividerDrawable = ContextCompat.getDrawable(recyclerView.getContext(), R.drawable.list_divider_horizontal);
        // If the divider drawable cannot be loaded, the decoration keeps its default divider.
        if(dividerDrawable != null) {
            itemDecoration.setDrawable(dividerDrawable);
        }
        recyclerView.addItemDecoration(itemDecoration);

        carsAdapter.applyScrollListener(recyclerView, new LinearLayoutManager(getContext()));
        // Passes the empty-state view so the adapter can show it when no cars match.
        carsAdapter.applyEmptyState(recyclerView, view.findViewById(R.id.empty));

        carsAdapter.setOnItemClickListener((view1, car) -> this.bookCar(car));

        return view;
    }

    private void bookCar(final Car car) {
        // A null availability flag counts as unavailable.
        boolean isCarAvailable = car.available != null && car.available;

        Intent intent = new Intent(getContext(), CreateBookingActivity.class);
        intent.putExtra("ARGUMENT_CAR", car);
        // An available car is booked for the searched window. An unavailable car is booked from
        // its availableFrom time, with an end that CalendarHelper suggests for that start.
        if (isCarAvailable) {
            intent.putExtra(ARGUMENT_FROM, mFrom);
            intent.putExtra(ARGUMENT_UNTIL, mUntil);
        } else {
            intent.putExtra(ARGUMENT_FROM, car.availableFrom);
            intent.putExtra(ARGUMENT_UNTIL,
                    CalendarHelper.getSuitableRecommendedCarAvailableUntil(car.availableFrom));
        }
        intent.putExtra(ARGUMENT_IS_PRIVATE, mIsPrivate);
        intent.putExtra(ARGUMENT_PLANNED_DISTANCE, mPlannedDistance);
        // Cost center and customer reference are requested only for business trips whose team has
        // the feature. If mIsPrivate is true, both extras are false whatever the team settings.
        intent.putExtra("ARGUMENT_WITH_COST_CENTER", !mIsPrivate && TeamHelper.featureCostCenters());
        intent.putExtra("ARGUMENT_WITH_CUSTOMER_REFERENCE", !mIsPrivate && TeamHelper.featureCustomerReference());
        intent.putExtra(ARGUMENT_IS_USER_SELECTED_TIME_RANGE, this.mIsUserSelectedTimeRange);

        // The cast requires the host to be a BaseActivity; with no activity attached, nothing is
        // launched.
        BaseActivity baseActivity = (BaseActivity) getActivity();
        if (baseActivity != null) {
            mCreateBookingActivityResultLauncher.launch(intent);
            ActivityExtensionKt.overridePendingTransitionOpen(baseActivity, R.anim.slide_from_right, R.anim.hold);
        }
    }

    /**
     * Called from the result callback; booking is null if the result intent carried no
     * "RESULT_BOOKING" extra, and the details screen is still started.
     */
    private void onBooked(Booking booking) {
        Intent intent = new Intent(getContext(), BookingDetailsActivity.class);
        intent.putExtra("ARGUMENT_BOOKING", booking);

        BaseActivity baseActivity = (BaseActivity) getActivity();
        if (baseActivity != null) {
            baseActivity.startActivity(intent);
            ActivityExtensionKt.overridePendingTransitionOpen(baseActivity, R.anim.slide_from_right, R.anim.hold);
        }
        // Finishing after starting the details screen closes the search screen behind it, and the
        // host's caller receives RESULT_BOOKED_SUCCESSFULLY; the isAdded check skips this once the
        // fragment is detached.
        if (isAdded() && getActivity() != null) {
            getActivity().setResult(SearchFragment.RESULT_BOOKED_SUCCESSFULLY);
            getActivity().finish();
        }
    }
}
