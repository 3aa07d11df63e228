/*
 * Lists the user's bookings, narrowed by a selection of filter items that BookingHelper persists
 * and restores on the next start. The activity owns that selection, and updateFilters is the one
 * path that saves it, sets the badge, rebuilds the removable chips and hands the list to the
 * nested BookingsFragment, creating the fragment on first use. The selection changes through the
 * result of the filter settings screen or through a chip's close icon. The fragment loads bookings
 * through MyBookingsAdapter, fetches a booking before opening its details, and sends reloads and
 * progress display back through the host activity.
 */
package de.torralix.fleetbutler.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.adapter.MyBookingsAdapter;
import de.torralix.fleetbutler.api.BasicCallback;
import de.torralix.fleetbutler.extensions.ActivityExtensionKt;
import de.torralix.fleetbutler.helper.AccountHelper;
import de.torralix.fleetbutler.helper.AnalyticsHelper;
import de.torralix.fleetbutler.helper.BookingHelper;
import de.torralix.fleetbutler.helper.PrintHelper;
import de.torralix.fleetbutler.models.EnumFilterSettingsCategory;
import de.torralix.fleetbutler.models.FilterSettingsItem;
import de.torralix.fleetbutler_sdk.Api;
import de.torralix.fleetbutler_sdk.models.Booking;

import java.util.ArrayList;

public class MyBookingsActivity extends IndividualActivity {

    public static final String ARGUMENT_SHOW_OPEN_DRIVERS_LOGS = "argument_show_open_drivers_logs";

    /**
     * Current filter selection. onCreate replaces it with the stored one, and a filter screen
     * result can replace it again.
     */
    private ArrayList<FilterSettingsItem> mBookingFiltersSelected = new ArrayList<>();
    public BookingsFragment mFragment;

    /**
     * Registered at field initialisation because result launchers must exist before the activity
     * is started.
     */
    private final ActivityResultLauncher<Intent> mBookingFilterSettingsActivityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::handlePassedFilterResults);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_bookings);
        ActivityExtensionKt.setupToolbarWithHome(this);
        // Shows the confirmation dialog only when copying the calendar link reports success.
        findViewById(R.id.subscribe_calendar).setOnClickListener(view -> {
            if (AccountHelper.copyCalendarLinkToClipboard(this)) {
                final MaterialAlertDialogBuilder b = new MaterialAlertDialogBuilder(this, R.style.WhiteLabelAlertDialog);
                b.setMessage(R.string.calendar_subscription_copy_link_message_android);
                b.setPositiveButton(android.R.string.ok, (dialog, which) -> dialog.dismiss());
                b.show();
            }
        });

        mBookingFiltersSelected = BookingHelper.getMyBookingsFilters(this);

        // This flag discards the stored filters in favour of a single open-driver-logs filter. The
        // next updateFilters call saves that, so it also replaces the stored selection.
        if (getIntent().getBooleanExtra(ARGUMENT_SHOW_OPEN_DRIVERS_LOGS, false)) {
            mBookingFiltersSelected.clear();
            addFilterSettings(new FilterSettingsItem(EnumFilterSettingsCategory.BOOKING_DRIVER_LOGS, "open_driver_logs", true));
        }
        // First call to updateFilters, which also creates the fragment.
        reloadBookings();
        findViewById(R.id.filter_settings_layout).setOnClickListener(view -> onShowBookingFilterSettingsClicked());
    }

    @Override
    void setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "my_bookings");
    }

    /**
     * Skips items already present, judged by FilterSettingsItem equality, so no duplicate chip is
     * added.
     */
    private void addFilterSettings(FilterSettingsItem filterSettings) {
        if (mBookingFiltersSelected.contains(filterSettings)) {
            return;
        }
        mBookingFiltersSelected.add(filterSettings);
    }

    private void onShowBookingFilterSettingsClicked() {
        final Intent intent = new Intent(this, BookingFilterSettingsActivity.class);
        // Hands over the current selection; the filter screen's result is read back under the same
        // extra key.
        intent.putExtra("ARGUMENT_BOOKING_FILTERS_SELECTED", mBookingFiltersSelected);
        // Brings an existing filter screen to the front rather than stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        mBookingFilterSettingsActivityResultLauncher.launch(intent);
        ActivityExtensionKt.overridePendingTransitionOpen(this, R.anim.slide_from_bottom, R.anim.hold);
    }

    private void handlePassedFilterResults(ActivityResult result) {
        // A cancelled result or one without data leaves the selection and the list untouched. With
        // data but without the extra, the old selection is kept but still re-applied.
        if (result.getResultCode() == RESULT_OK) {
            Intent data = result.getData();
            if (data != null) {
                if (data.hasExtra("ARGUMENT_BOOKING_FILTERS_SELECTED")) {
                    mBookingFiltersSelected = data.getParcelableArrayListExtra("ARGUMENT_BOOKING_FILTERS_SELECTED");
                }
                updateFilters();
            }
        }
    }

    private void updateFilters() {
        // The badge shows whenever at least one filter is selected, e.g. one chip gives a visible
        // badge and zero hides it.
        findViewById(R.id.filter_badge).setVisibility(isFilterApplied() ? View.VISIBLE : View.GONE);
        // Saved before display so the next launch restores the same selection.
        BookingHelper.setMyBookingsFilters(this, mBookingFiltersSelected);
        setFiltersChips();
        setBookingFilters(mBookingFiltersSelected);
    }

    private boolean isFilterApplied() {
        return mBookingFiltersSelected != null && !mBookingFiltersSelected.isEmpty();
    }

    private void setFiltersChips() {
        final ChipGroup chips = findViewById(R.id.filter_chip_group);
        // Chips are rebuilt from scratch each time so they always mirror the list, including after
        // one is removed.
        chips.removeAllViews();
        for (FilterSettingsItem item : mBookingFiltersSelected) {
            chips.addView(getFilterChipFromFilterItem(item));
        }
    }

    private Chip getFilterChipFromFilterItem(FilterSettingsItem item) {
        Chip chip = new Chip(this);
        chip.setId(ViewCompat.generateViewId());
        // The tag carries the item so the close listener removes exactly the entry this chip
        // shows. remove drops the first equal item, then updateFilters redraws and saves.
        chip.setTag(item);
        chip.setText(PrintHelper.filterName(this, item));
        chip.setChipBackgroundColorResource(R.color.colorLightLightGray);
        chip.setCloseIconVisible(true);
        chip.setTextColor(getResources().getColor(R.color.colorTextDark));
        chip.setOnCloseIconClickListener(v -> {
            FilterSettingsItem itemTag = (FilterSettingsItem) v.getTag();
            mBookingFiltersSelected.remove(itemTag);
            updateFilters();
        });
        return chip;
    }

    /**
     * Once the activity is finishing, nothing is created or updated. The first call builds the
     * fragment with the filters in its arguments; later calls push the list to the existing
     * fragment, which reloads its adapter. commitAllowingStateLoss avoids an exception if this
     * runs after the state is saved, at the risk of the transaction being dropped.
     */
    private void setBookingFilters(ArrayList<FilterSettingsItem> filters) {
        if (isFinishing()) {
            return;
        }
        if (mFragment != null) {
            mFragment.setBookingFilters(filters);
        } else if (!isFinishing()) {
            mFragment = BookingsFragment.newInstance(filters);
            getSupportFragmentManager().beginTransaction().replace(R.id.frame, mFragment).commitAllowingStateLoss();
        }
    }

    /**
     * Public so the fragment can trigger a full refresh of badge, chips, stored filters and list.
     */
    public void reloadBookings() {
        updateFilters();
    }

    @Override
    public boolean onSupportNavigateUp() {
        overridePendingTransitionAndFinish();
        return false;
    }

    public static class BookingsFragment extends Fragment {

        private static final String ARGUMENT_BOOKING_STATES_SELECTED = "ARGUMENT_BOOKING_STATES_SELECTED";
        private ArrayList<FilterSettingsItem> mSelectedBookingFilters;
        private MyBookingsAdapter mAdapter;
        /**
         * Any result from the details screen, whatever its code, triggers a reload so changes made
         * there appear in the list.
         */
        private final ActivityResultLauncher<Intent> mBookingActivityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> reloadBookings());

        /**
         * Goes through the activity so badge, chips and stored filters refresh too; does nothing
         * under any other host.
         */
        private void reloadBookings() {
            FragmentActivity activity = getActivity();
            if (activity instanceof MyBookingsActivity) {
                ((MyBookingsActivity) activity).reloadBookings();
            }
        }

        /**
         * An empty public constructor lets the fragment framework re-create the fragment, with its
         * filters restored from the arguments set in newInstance.
         */
        public BookingsFragment() {

        }

        public static BookingsFragment newInstance(ArrayList<FilterSettingsItem> selectedBookingFilters) {
            BookingsFragment fragment = new BookingsFragment();
            Bundle args = new Bundle();
            args.putParcelableArrayList(ARGUMENT_BOOKING_STATES_SELECTED, selectedBookingFilters);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Without arguments the filter list stays null, and the adapter receives null.
            if (getArguments() != null) {
                mSelectedBookingFilters = getArguments().getParcelableArrayList(ARGUMENT_BOOKING_STATES_SELECTED);
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            final View layout = inflater.inflate(R.layout.layout_recycler_view_and_empty_state, container, false);
            final RecyclerView recyclerView = layout.findViewById(R.id.recycler_view);
            mAdapter = new MyBookingsAdapter(getContext(), mSelectedBookingFilters, new MyBookingsAdapter.OnActionsListener() {
                @Override
                public void onEmptyButtonClicked(Boolean forced) {
                    // A forced empty-state action clears the fragment's filter list and reloads
                    // through the activity. Otherwise the empty state closes the activity.
                    if (forced) {
                        mSelectedBookingFilters.clear();
                        reloadBookings();
                    } else {
                        FragmentActivity activity = getActivity();
                        if (activity instanceof MyBookingsActivity) {
                            ((MyBookingsActivity) activity).overridePendingTransitionAndFinish();
                        }
                    }
                }

                @Override
                public void onRetryButtonClicked() {
                    reloadBookings();
                }
            });
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(mAdapter);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(layoutManager);
            // Only the id is used; the booking is fetched again before its details open.
            mAdapter.setOnItemClickListener((view, item) -> onBookingClicked(item.id));
            mAdapter.applyScrollListener(recyclerView, layoutManager);
            mAdapter.applyEmptyState(recyclerView, layout.findViewById(R.id.empty_extensive));
            mAdapter.load(getContext());
            return layout;
        }

        private void onBookingClicked(Integer bookingId) {
            showBooking(bookingId);
        }

        /**
         * Progress is shown before the request, and the callback's finished hook dismisses it. If
         * there is no host or the id is null, progress is dismissed without a request. The host
         * must be a BaseActivity for the cast to succeed.
         */
        private void showBooking(final Integer id) {
            final BaseActivity activity = (BaseActivity) getActivity();
            if (activity != null && id != null) {
                showGlobalProgress();
                Api.getInstance().getBooking(activity, id, new BasicCallback<Booking>(activity) {
                    @Override
                    public void success(Booking booking) {
                        super.success(booking);
                        // The response can arrive after the activity began closing, and then no
                        // details screen is opened.
                        if (activity.isFinishing()) {
                            return;
                        }
                        Intent intent = new Intent(activity, BookingDetailsActivity.class);
                        intent.putExtra("ARGUMENT_BOOKING", booking);
                        // Booking again is offered only for bookings whose state BookingHelper
                        // treats as finished.
                        intent.putExtra("ARGUMENT_ALLOW_BOOKING_AGAIN", BookingHelper.isFinished(booking.state));
                        mBookingActivityResultLauncher.launch(intent);
                        ActivityExtensionKt.overridePendingTransitionOpen(activity, R.anim.slide_from_right, R.anim.hold);
                    }

                    @Override
                    public void finished() {
                        super.finished();
                        BookingsFragment.this.dismissGlobalProgress();
                    }
                });
            } else {
                dismissGlobalProgress();
            }
        }

        /**
         * Ignored while detached. It expects onCreateView to have run, since it uses mAdapter.
         */
        void setBookingFilters(ArrayList<FilterSettingsItem> filters) {
            if (getContext() == null) {
                return;
            }
            mSelectedBookingFilters = filters;
            mAdapter.setBookingFilters(filters);
            mAdapter.reload(getContext(), false);
        }

        /**
         * Progress is shown by the host activity, and only when it is a MyBookingsActivity.
         */
        private void showGlobalProgress() {
            FragmentActivity activity = getActivity();
            if (activity instanceof MyBookingsActivity) {
                ((MyBookingsActivity) activity).showGlobalProgress();
            }
        }

        private void dismissGlobalProgress() {
            FragmentActivity activity = getActivity();
            if (activity instanceof MyBookingsActivity) {
                ((MyBookingsActivity) activity).dismissGlobalProgress();
            }
        }
    }
}
