/*
 * Loads a car's availability slots, using the car id and private flag from the intent, and lists
 * each as a free or booked line. showSlots fills mSlots and the adapter together, so a list
 * position names the same slot in both. Tapping a free slot stores it in mPickedSlot and opens
 * ChooseTimeRangeModalActivity with the slot and the caller's options. The launcher turns the
 * modal's answer into the two Calendar extras returned with RESULT_OK. Any other answer leaves
 * this screen open.
 */
package de.torralix.fleetbutler.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.api.BasicCallback;
import de.torralix.fleetbutler.extensions.ActivityExtensionKt;
import de.torralix.fleetbutler.helper.AnalyticsHelper;
import de.torralix.fleetbutler.helper.CalendarHelper;
import de.torralix.fleetbutler.helper.PrintHelper;
import de.torralix.fleetbutler_sdk.Api;
import de.torralix.fleetbutler_sdk.Callback;
import de.torralix.fleetbutler_sdk.models.AvailabilitySlot;
import de.torralix.fleetbutler_sdk.models.AvailabilitySlotsResponse;

/**
 * The availability slots of a car. Tapping a free slot picks the time range inside it, or takes it whole, which is
 * returned as ARGUMENT_SELECTED_FROM and ARGUMENT_SELECTED_UNTIL.
 */
public class AvailabilityCalendarActivity extends IndividualActivity {

    /**
     * Holds only the slots that were listed, in the adapter's order; skipped slots never enter it.
     */
    private final List<AvailabilitySlot> mSlots = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;
    /**
     * The last tapped free slot; it is read only when the modal answers RESULT_FIRST_USER.
     */
    private AvailabilitySlot mPickedSlot;

    /**
     * RESULT_OK with data passes on the range chosen in the modal; RESULT_FIRST_USER returns the
     * whole picked slot; any other answer, such as a cancel, returns before setResult, so this
     * screen stays open.
     */
    private final ActivityResultLauncher<Intent> mTimeRangeActivityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                Intent data = result.getData();
                Intent resultIntent = new Intent();
                if (result.getResultCode() == RESULT_OK && data != null) {
                    resultIntent.putExtra("ARGUMENT_SELECTED_FROM", data.getSerializableExtra(ChooseTimeRangeModalActivity.ARGUMENT_SELECTED_FROM));
                    resultIntent.putExtra("ARGUMENT_SELECTED_UNTIL", data.getSerializableExtra(ChooseTimeRangeModalActivity.ARGUMENT_SELECTED_UNTIL));
                } else if (result.getResultCode() == RESULT_FIRST_USER && mPickedSlot != null) {
                    // the whole free slot: to its end or, open-ended, the recommended length
                    Calendar from = startOf(mPickedSlot);
                    // startOf runs again at answer time, so a slot that began while the modal was
                    // open still starts at the moment of the answer.
                    resultIntent.putExtra("ARGUMENT_SELECTED_FROM", from);
                    resultIntent.putExtra("ARGUMENT_SELECTED_UNTIL", mPickedSlot.until != null ? mPickedSlot.until
                            : CalendarHelper.getSuitableRecommendedCarAvailableUntil(from));
                } else {
                    return;
                }
                // The caller gets RESULT_OK in both cases, also when the modal answered
                // RESULT_FIRST_USER.
                setResult(RESULT_OK, resultIntent);
                overridePendingTransitionAndFinish();
            });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_availability_calendar);
        ActivityExtensionKt.setupToolbarWithHome(this);

        // The range chosen before is only shown as text; it does not filter the slots.
        Calendar from = (Calendar) getIntent().getSerializableExtra("ARGUMENT_SELECTED_FROM");
        Calendar until = (Calendar) getIntent().getSerializableExtra("ARGUMENT_SELECTED_UNTIL");
        TextView selectedRange = findViewById(R.id.selected_range);
        // The label needs both ends; with either one missing it is hidden.
        if (from != null && until != null) {
            selectedRange.setText(getString(R.string.search_options_time_range,
                    PrintHelper.getShortDateTimeString(from), PrintHelper.getShortDateTimeString(until)));
        } else {
            selectedRange.setVisibility(View.GONE);
        }

        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        ListView slotsList = findViewById(R.id.slots_list);
        slotsList.setAdapter(mAdapter);
        // The empty view also shows after a failed load, because showSlots(null) clears the
        // adapter.
        slotsList.setEmptyView(findViewById(R.id.empty));
        // The position indexes mSlots, which matches the adapter row because showSlots fills both
        // in the same loop.
        slotsList.setOnItemClickListener((parent, view, position, id) -> onSlotClicked(mSlots.get(position)));
        loadAvailability();
    }

    private void loadAvailability() {
        int carId = getIntent().getIntExtra("ARGUMENT_CAR_ID", -1);
        // Without a car id (the default of -1) the screen closes without any request.
        if (carId == -1) {
            finish();
            return;
        }
        showGlobalProgress();
        Api.ParamsForGetCarAvailabilityBuilder params = new Api.ParamsForGetCarAvailabilityBuilder()
                .setIsPrivate(getIntent().getBooleanExtra("ARGUMENT_IS_PRIVATE", false));
        // Success lists the returned slots, failure clears the list so the empty view shows, and
        // finished() removes the overlay shown just before.
        Api.getInstance().getCarAvailability(this, carId, params, new BasicCallback<AvailabilitySlotsResponse>(this) {
            @Override
            public void success(AvailabilitySlotsResponse response) {
                super.success(response);
                showSlots(response.availabilitySlots);
            }

            @Override
            public void failure(Callback.Error error, JSONObject errorObject) {
                super.failure(error, errorObject);
                showSlots(null);
            }

            @Override
            public void finished() {
                super.finished();
                dismissGlobalProgress();
            }
        });
    }

    private void showSlots(List<AvailabilitySlot> slots) {
        // Both lists are cleared first, so a reload never adds duplicates, and a null list leaves
        // the screen empty.
        mSlots.clear();
        mAdapter.clear();
        if (slots == null) return;
        for (AvailabilitySlot slot : slots) {
            // Slots without a start are skipped, which lets startOf and the row text rely on
            // slot.from being set.
            if (slot == null || slot.from == null) continue;
            mSlots.add(slot);
            // A slot without an end shows the open-ended label in place of its end time.
            String until = slot.until != null ? PrintHelper.getShortDateTimeString(slot.until)
                    : getString(R.string.availability_calendar_open_ended_slot_label);
            // Boolean.TRUE.equals treats a null availability as booked. For example, a free slot
            // from 08:00 to 12:00 gets the free-slot text filled with both times.
            mAdapter.add(getString(Boolean.TRUE.equals(slot.available) ? R.string.availability_calendar_free_slot
                    : R.string.availability_calendar_booked_slot, PrintHelper.getShortDateTimeString(slot.from), until));
        }
    }

    /**
     * The range is picked inside a free slot; a slot that began already starts now.
     */
    private void onSlotClicked(AvailabilitySlot slot) {
        // Booked slots, or slots of unknown availability, ignore taps and leave mPickedSlot as it
        // was.
        if (!Boolean.TRUE.equals(slot.available)) return;
        mPickedSlot = slot;
        Calendar from = startOf(slot);
        Intent intent = new Intent(this, ChooseTimeRangeModalActivity.class);
        intent.putExtra(ChooseTimeRangeModalActivity.ARGUMENT_BOOKING_FROM_DATE, from);
        intent.putExtra(ChooseTimeRangeModalActivity.ARGUMENT_CAR_ID, getIntent().getIntExtra("ARGUMENT_CAR_ID", -1));
        intent.putExtra(ChooseTimeRangeModalActivity.ARGUMENT_IS_PRIVATE, getIntent().getBooleanExtra("ARGUMENT_IS_PRIVATE", false));
        intent.putExtra(ChooseTimeRangeModalActivity.ARGUMENT_AVAILABILITY_SLOT, slot);
        intent.putExtra(ChooseTimeRangeModalActivity.ARGUMENT_STATIC_RANGE, true);
        intent.putExtra(ChooseTimeRangeModalActivity.ARGUMENT_IS_VEHICLE_CLASS, getIntent().getBooleanExtra("ARGUMENT_IS_VEHICLE_CLASS", false));
        intent.putExtra(ChooseTimeRangeModalActivity.ARGUMENT_DEFAULT_ON_UNTIL_MODE, getIntent().getBooleanExtra("ARGUMENT_DEFAULT_ON_UNTIL_MODE", false));
        intent.putExtra(ChooseTimeRangeModalActivity.ARGUMENT_PARAMS_FOR_GET_CAR, getIntent().getSerializableExtra("ARGUMENT_PARAMS_FOR_GET_CAR"));
        // mPickedSlot is set above before the launch, so the result handler reads the slot tapped
        // here.
        mTimeRangeActivityResultLauncher.launch(intent);
        ActivityExtensionKt.overridePendingTransitionOpen(this, R.anim.slide_from_bottom, R.anim.hold);
    }

    /** Where a range in the slot starts: its start, or now when it began already. */
    private static Calendar startOf(AvailabilitySlot slot) {
        // For example, a slot from 08:00 tapped at 10:30 yields now (10:30), and a slot from 14:00
        // yields the slot's own 14:00 Calendar object.
        Calendar now = Calendar.getInstance();
        return slot.from.before(now) ? now : slot.from;
    }

    @Override
    public boolean onSupportNavigateUp() {
        // No result is set here, so the caller receives Android's default RESULT_CANCELED.
        overridePendingTransitionAndFinish();
        return true;
    }

    @Override
    protected void setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "availability_calendar");
    }
}
