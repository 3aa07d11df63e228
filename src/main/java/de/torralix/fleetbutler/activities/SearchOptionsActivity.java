/*
 * Edits vehicle search criteria seeded from the intent: time range, private use, planned distance,
 * place and whether unavailable cars are included. The time range and place come back from
 * launched pickers and are held in fields, and updateViews shows them. The other values are read
 * from the views only in onSearch. onSearch compares everything with the intent's starting values
 * to set ARGUMENT_SEARCH_CRITERIA_CHANGED. It hands the criteria back to the caller, or opens
 * SearchActivity with them when nothing waits for a result.
 */
package de.torralix.fleetbutler.activities;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.SwitchCompat;

import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;

import java.util.Calendar;
import java.util.Objects;

import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.extensions.ActivityExtensionKt;
import de.torralix.fleetbutler.helper.AnalyticsHelper;
import de.torralix.fleetbutler.helper.LocationManagerHelper;
import de.torralix.fleetbutler.helper.PrintHelper;
import de.torralix.fleetbutler.models.GraphitiParking;

/**
 * The vehicle search criteria: time range, private or commercial use, planned distance, place and
 * whether unavailable cars are included. Started for a result, it returns them; otherwise it opens
 * the search with them.
 */
public class SearchOptionsActivity extends ModalActivity {

    /**
     * Both stay null until set by the intent or the time range picker; a time range counts as
     * chosen only when both are set.
     */
    private Calendar mFrom, mUntil;
    private Place mPlace;
    /**
     * Set on every pick, even of the same place, so a pick always counts as a change in onSearch.
     */
    private boolean mPlaceChanged;
    private TextView mTimeRangeView;
    private TextView mLocationView;

    private final ActivityResultLauncher<Intent> mTimeRangeActivityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                Intent data = result.getData();
                // A cancel, or a result without both dates, keeps the current range.
                if (result.getResultCode() == RESULT_OK && data != null) {
                    Calendar from = (Calendar) data.getSerializableExtra(ChooseTimeRangeModalActivity.ARGUMENT_SELECTED_FROM);
                    Calendar until = (Calendar) data.getSerializableExtra(ChooseTimeRangeModalActivity.ARGUMENT_SELECTED_UNTIL);
                    if (from != null && until != null) {
                        mFrom = from;
                        mUntil = until;
                        updateViews();
                    }
                }
            });

    private final ActivityResultLauncher<Intent> mLocationActivityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                if (result.getResultCode() == RESULT_OK && result.getData() != null) {
                    // Any OK result with data replaces the place, unlike the time range, which
                    // needs both values.
                    mPlace = Autocomplete.getPlaceFromIntent(result.getData());
                    mPlaceChanged = true;
                    updateViews();
                }
            });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_options);
        ActivityExtensionKt.setupToolbarWithHome(this);

        Intent intent = getIntent();
        // The same extras are read again in onSearch as the baseline for the change check.
        mFrom = (Calendar) intent.getSerializableExtra("ARGUMENT_FROM_DATE");
        mUntil = (Calendar) intent.getSerializableExtra("ARGUMENT_UNTIL_DATE");
        mPlace = intent.getParcelableExtra(SearchActivity.ARGUMENT_CUSTOM_LOCATION);

        mTimeRangeView = findViewById(R.id.time_range);
        mTimeRangeView.setOnClickListener(v -> showTimeRange());
        mLocationView = findViewById(R.id.location);
        mLocationView.setOnClickListener(v -> LocationManagerHelper.showLocationPicker(this, mLocationActivityResultLauncher, mPlace));

        // The usage switch is offered only when both private and commercial bookings are allowed.
        SwitchCompat privateSwitch = findViewById(R.id.is_private);
        // The switch keeps the passed value even when hidden, and onSearch returns it either way.
        privateSwitch.setChecked(intent.getBooleanExtra(SearchActivity.ARGUMENT_IS_PRIVATE, false));
        privateSwitch.setVisibility(intent.getBooleanExtra("ARGUMENT_PRIVATE_ALLOWED", false)
                && intent.getBooleanExtra("ARGUMENT_COMMERCIAL_ALLOWED", false) ? View.VISIBLE : View.GONE);

        // Zero means no distance, shown as an empty field.
        int plannedDistance = intent.getIntExtra(SearchActivity.ARGUMENT_PLANNED_DISTANCE, 0);
        ((EditText) findViewById(R.id.planned_distance)).setText(plannedDistance > 0 ? String.valueOf(plannedDistance) : "");
        ((CheckBox) findViewById(R.id.include_unavailable)).setChecked(
                intent.getBooleanExtra(SearchActivity.ARGUMENT_IS_INCLUDING_UNAVAILABLE_CARS, false));

        findViewById(R.id.search).setOnClickListener(v -> onSearch());
        updateViews();
    }

    private void updateViews() {
        // Without a full range the layout's own text stays.
        if (mFrom != null && mUntil != null) {
            mTimeRangeView.setText(getString(R.string.search_options_time_range,
                    PrintHelper.getShortDateTimeString(mFrom), PrintHelper.getShortDateTimeString(mUntil)));
        }
        // A missing place or place name falls back to the current location text.
        mLocationView.setText(mPlace != null && mPlace.getName() != null ? mPlace.getName()
                : getString(R.string.search_options_current_location));
    }

    private void showTimeRange() {
        Intent intent = new Intent(this, ChooseTimeRangeModalActivity.class);
        // The picker opens at now when no start is set; the end may be passed as null.
        intent.putExtra(ChooseTimeRangeModalActivity.ARGUMENT_BOOKING_FROM_DATE, mFrom != null ? mFrom : Calendar.getInstance());
        intent.putExtra(ChooseTimeRangeModalActivity.ARGUMENT_BOOKING_UNTIL_DATE, mUntil);
        intent.putExtra(ChooseTimeRangeModalActivity.ARGUMENT_OPENED_WITHOUT_CALENDAR, true);
        mTimeRangeActivityResultLauncher.launch(intent);
        ActivityExtensionKt.overridePendingTransitionOpen(this, R.anim.slide_from_bottom, R.anim.hold);
    }

    private void onSearch() {
        Intent intent = getIntent();
        String distanceText = ((EditText) findViewById(R.id.planned_distance)).getText().toString();
        // At most six digits, so the value fits an int. Example: "250" gives 250, while "12a", ""
        // or "1234567" give 0, which means no distance.
        int plannedDistance = !distanceText.isEmpty() && distanceText.length() < 7 && TextUtils.isDigitsOnly(distanceText) ? Integer.parseInt(distanceText) : 0;
        boolean isPrivate = ((SwitchCompat) findViewById(R.id.is_private)).isChecked();
        boolean includingUnavailable = ((CheckBox) findViewById(R.id.include_unavailable)).isChecked();

        // Calendar.equals also compares calendar settings besides the time. A pick of a new place
        // sets the flag even when every other value is unchanged.
        boolean changed = !Objects.equals(mFrom, intent.getSerializableExtra("ARGUMENT_FROM_DATE"))
                || !Objects.equals(mUntil, intent.getSerializableExtra("ARGUMENT_UNTIL_DATE"))
                || isPrivate != intent.getBooleanExtra(SearchActivity.ARGUMENT_IS_PRIVATE, false)
                || plannedDistance != intent.getIntExtra(SearchActivity.ARGUMENT_PLANNED_DISTANCE, 0)
                || includingUnavailable != intent.getBooleanExtra(SearchActivity.ARGUMENT_IS_INCLUDING_UNAVAILABLE_CARS, false)
                || mPlaceChanged;

        Intent result = new Intent();
        result.putExtra(SearchActivity.ARGUMENT_FROM, mFrom);
        result.putExtra(SearchActivity.ARGUMENT_UNTIL, mUntil);
        // True only when both ends of the range are set.
        result.putExtra(SearchActivity.ARGUMENT_IS_USER_SELECTED_TIME_RANGE, mFrom != null && mUntil != null);
        result.putExtra(SearchActivity.ARGUMENT_IS_PRIVATE, isPrivate);
        result.putExtra(SearchActivity.ARGUMENT_PLANNED_DISTANCE, plannedDistance);
        result.putExtra(SearchActivity.ARGUMENT_IS_INCLUDING_UNAVAILABLE_CARS, includingUnavailable);
        // The remaining extras pass through unchanged so SearchActivity gets back the context it
        // started with.
        result.putExtra(SearchActivity.ARGUMENT_IS_SHOWING_ONLY_UNAVAILABLE_CARS,
                intent.getBooleanExtra(SearchActivity.ARGUMENT_IS_SHOWING_ONLY_UNAVAILABLE_CARS, false));
        result.putExtra(SearchActivity.ARGUMENT_CUSTOM_LOCATION, mPlace);
        result.putExtra(SearchActivity.ARGUMENT_CURRENT_LAST_KNOWN_LOCATION,
                (Location) intent.getParcelableExtra(SearchActivity.ARGUMENT_CURRENT_LAST_KNOWN_LOCATION));
        result.putExtra(SearchActivity.ARGUMENT_PARKING, (GraphitiParking) intent.getParcelableExtra(SearchActivity.ARGUMENT_PARKING));
        result.putExtra(SearchActivity.ARGUMENT_OPENED_FROM_MAP, intent.getBooleanExtra(SearchActivity.ARGUMENT_OPENED_FROM_MAP, false));
        result.putExtra(SearchActivity.ARGUMENT_SEARCH_CRITERIA_CHANGED, changed);

        // getCallingActivity is non-null only for a start for a result; a plain start opens
        // SearchActivity with the same extras instead.
        if (getCallingActivity() != null) {
            setResult(RESULT_OK, result);
        } else {
            result.setClass(this, SearchActivity.class);
            startActivity(result);
        }
        overridePendingTransitionAndFinish();
    }

    @Override
    public boolean onSupportNavigateUp() {
        overridePendingTransitionAndFinish();
        // Closing through the toolbar sets no result, so a caller sees RESULT_CANCELED and keeps
        // its criteria.
        return true;
    }

    @Override
    protected void setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "search_options");
    }
}
