/*
 * Abstract driver dashboard that turns several entry points into screens: push-notification extras
 * on the launching intent, app links and scanned QR codes, message-center entries, the
 * active-bookings carousel and server app-version hints. Most routes first switch the selected
 * team through TeamHelper and only open the booking, carpool, My Bookings or create-booking screen
 * once the switch succeeds. Link handling is bracketed by the subclass hooks
 * onAppLinksHandlingStarted and onAppLinksHandlingFinished, and booking actions report into the
 * same hooks through one shared listener. State shared across calls is the team saved before
 * opening booking details, which is restored when that screen returns, and a flag that keeps the
 * action-required dialog to one showing. All result launchers are registered during construction
 * or in onCreate, which the Activity Result API requires to happen before the activity starts.
 */
package de.torralix.fleetbutler.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.adapter.ActiveBookingsAdapter;
import de.torralix.fleetbutler.api.BasicCallback;
import de.torralix.fleetbutler.extensions.ActivityExtensionKt;
import de.torralix.fleetbutler.helper.AcknowledgementHelper;
import de.torralix.fleetbutler.helper.AppLinksHelper;
import de.torralix.fleetbutler.helper.AppUpdateHelper;
import de.torralix.fleetbutler.helper.AppUserNotificationHelper;
import de.torralix.fleetbutler.helper.BookingActionHelper;
import de.torralix.fleetbutler.helper.BookingHelper;
import de.torralix.fleetbutler.helper.CalendarHelper;
import de.torralix.fleetbutler.helper.ErrorHelper;
import de.torralix.fleetbutler.helper.OnBoardingHelper;
import de.torralix.fleetbutler.helper.PrintHelper;
import de.torralix.fleetbutler.helper.TeamHelper;
import de.torralix.fleetbutler.helper.UserNotificationsHelper;
import de.torralix.fleetbutler.helper.UserPinHelper;
import de.torralix.fleetbutler.helper.WebRoutesHelper;
import de.torralix.fleetbutler_sdk.Api;
import de.torralix.fleetbutler_sdk.Callback;
import de.torralix.fleetbutler_sdk.models.AppUserNotification;
import de.torralix.fleetbutler_sdk.models.AppUserNotificationResponse;
import de.torralix.fleetbutler_sdk.models.AppVersionResponse;
import de.torralix.fleetbutler_sdk.models.Booking;
import de.torralix.fleetbutler_sdk.models.BookingsResponse;
import de.torralix.fleetbutler_sdk.models.Car;
import de.torralix.fleetbutler_sdk.models.Carpool;
import de.torralix.fleetbutler_sdk.models.EnumAppUpdateAction;
import de.torralix.fleetbutler_sdk.models.EnumAppUserNotificationName;
import de.torralix.fleetbutler_sdk.models.EnumOperatingSystem;
import de.torralix.fleetbutler_sdk.models.Team;

import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

/**
 * Subclasses supply the notification callbacks, the link-handling start and finish hooks, the
 * refresh indicator and the handling of a team switched for a static link.
 */
public abstract class DriverDashboardActivity extends DashboardActivity {
    /**
     * Registered in onCreate rather than as a field initializer. It launches the action-required
     * dialog, and when that dialog returns result code 10 it opens the message center.
     */
    private ActivityResultLauncher<Intent> mActionRequiredActivityResultLauncher;
    /**
     * A new adapter replaces this one each time setActiveBookings shows the bookings layout. It is
     * protected so subclasses can reach the current instance.
     */
    protected ActiveBookingsAdapter mBookingsAdapter;
    protected View mScanQrCodeButton;
    private View mBookingsLayout;
    private TextView mBookingsEmptyView;
    private TextView mActiveBookingsTitle;
    private RecyclerView mBookingsRecyclerView;
    /**
     * Holds the team that was selected before showBooking switched to a booking's team, and
     * resetOriginalTeam restores it. It stays null until showBooking runs for the first time.
     */
    private Team mOriginalSelectedTeam;
    /**
     * Lets the action-required dialog launch at most once per activity instance. It is set to true
     * only after a launch has actually happened.
     */
    protected Boolean mIsActionRequiredNotificationsDialogShowedOnce = false;

    /**
     * Handles the result of CreateBookingActivity. On RESULT_OK with data, it reads the booking
     * under "RESULT_BOOKING" and opens its details through onBooked. A cancelled result, or one
     * without data, does nothing.
     */
    protected ActivityResultLauncher<Intent> mCreateBookingActivityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent data = result.getData();

                    if (data == null) {
                        return;
                    }

                    Booking booking = data.getParcelableExtra("RESULT_BOOKING");
                    onBooked(booking);
                }
            });

    /**
     * Whatever the result code is, returning from booking details reselects the team that was
     * active before showBooking.
     */
    private final ActivityResultLauncher<Intent> mBookingActivityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> resetOriginalTeam());

    /**
     * Parses the scanner's text under "ARGUMENT_SCANNED_QR_CODE" as a Uri and passes it to
     * handleAppLinks, so a scanned code takes the same route as an incoming app link. A missing
     * text or any result other than RESULT_OK is ignored.
     */
    private final ActivityResultLauncher<Intent> mImageCaptureActivityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent data = result.getData();

                    if (data == null) {
                        return;
                    }

                    String scannedText = data.getStringExtra("ARGUMENT_SCANNED_QR_CODE");
                    if (scannedText == null) {
                        return;
                    }

                    handleAppLinks(Uri.parse(scannedText));
                }
            });

    /**
     * Public so the live-map screen can be launched from other classes. Only the custom result
     * code 55 is acted on, and it opens the booking returned under "RESULT_BOOKING".
     */
    public final ActivityResultLauncher<Intent> mLiveMapActivityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                if (result.getResultCode() == 55) {
                    Intent data = result.getData();

                    if (data == null) {
                        return;
                    }

                    Booking booking = data.getParcelableExtra("RESULT_BOOKING");
                    onBooked(booking);
                }
            });

    /**
     * Result code 11 from the message center requests the PIN screen as a user-initiated call, so
     * the earlier-shown status does not block it.
     */
    private final ActivityResultLauncher<Intent> mAppUserNotificationsActivityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                if (result.getResultCode() == 11) {
                    handleShowingCreatePinView(true);
                }
            });

    /**
     * Called when enrichment reports that no notifications are at hand, local or remote.
     */
    protected abstract void onReceivedEmptyAppUserNotifications();

    /**
     * Receives the whole enriched list, including entries that are not action-required, after the
     * dialog check has run.
     */
    protected abstract void onReceivedAppUserNotifications(List<AppUserNotification> appUserNotificationList);

    @Override
    protected void handleAppLinks(Uri appLinkData) {
        if (appLinkData == null) {
            return;
        }

        final AppLinksHelper.EnumAppLinksType appLinksType = AppLinksHelper.getAppLinksType(appLinkData);
        if (appLinksType == null) {
            return;
        }

        switch (appLinksType) {
            case QR_CODE:
                // The listener routes the helper's progress and its outcome into the same start
                // and finish hooks that surround this method.
                BookingActionHelper.handleQrCodeActions(this, appLinkData,
                        getBookingActionListener());
                break;
            case DEEP_LINK:
                break;
            default:
                return;
        }

        // From this point on, the subclass learns that handling has ended through
        // onAppLinksHandlingFinished. It is called directly when no notification is embedded, or
        // later from the notification handling chain.
        onAppLinksHandlingStarted();

        final AppUserNotification notification = AppLinksHelper.getAppUserNotificationFromAppLink(appLinkData);
        if (notification != null) {
            handleStaticLinkNotification(notification, appLinkData);
        } else {
            onAppLinksHandlingFinished();
        }
    }

    protected abstract void onAppLinksHandlingStarted();

    protected abstract void onAppLinksHandlingFinished();

    /**
     * Location permission results need no handling at this level; subclasses can override both
     * callbacks.
     */
    @Override
    protected void onLocationPermissionGranted() {
    }

    @Override
    protected void onLocationPermissionDenied() {
    }

    @Override
    protected void handleBackgroundNotification() {
        final String action = getIntent().getStringExtra("action");

        if (action != null) {
            switch (action) {
                case "license_expiration_reminder":
                case "license_check_overdue":
                case "license_expired":
                    openAccountNotification();
                    break;
                case "notify_failed_payment":
                    final String internalUrl = getIntent().getStringExtra("internal_url");
                    if (!TextUtils.isEmpty(internalUrl)) {
                        openFailedPaymentNotification(internalUrl);
                    }
                    break;
                case "booking_created":
                case "booking_finished":
                case "booking_ends_soon":
                case "booking_cancelled":
                case "booking_is_finishing":
                case "booking_with_insufficient_fuel_level_ends_soon":
                    openBookingNotification(action);
                    break;
                case "incomplete_drivers_logs":
                    openMyBookingsNotification(action);
                    break;
                // This action is matched on purpose so that it opens nothing and does not reach
                // the generic booking or carpool routing in the default branch.
                case "carpooling_user_status_changed_guest":
                    break;
                default:
                    handleGenericNotificationCase();
                    break;
            }
        } else {
            handleGenericNotificationCase();
        }
    }

    /**
     * A booking id wins over a carpool id when both extras are present. With neither extra
     * present, nothing opens.
     */
    private void handleGenericNotificationCase() {
        final String bookingId = getIntent().getStringExtra("booking_id");
        final String carpoolId = getIntent().getStringExtra("carpool_id");

        if (bookingId != null) {
            openBookingNotification(null);
        } else if (carpoolId != null) {
            openCarpoolNotification();
        }
    }

    /**
     * "team_id" must be a decimal integer string, or parseInt throws NumberFormatException. My
     * Bookings opens only after the team switch succeeds; a failed switch opens nothing. The flag
     * that shows open driver logs is added only for the "incomplete_drivers_logs" action.
     */
    private void openMyBookingsNotification(String action) {
        final String teamIdRaw = getIntent().getStringExtra("team_id");
        if (teamIdRaw == null) {
            return;
        }
        final Integer teamId = Integer.parseInt(teamIdRaw);
        TeamHelper.changeSelectedTeam(this, teamId,
                new TeamHelper.TeamChangeListener() {
                    @Override
                    public void teamChanged(Team team) {
                        onTeamSelected(team);
                        Intent intent = new Intent(DriverDashboardActivity.this, MyBookingsActivity.class);

                        if ("incomplete_drivers_logs".equals(action)) {
                            intent.putExtra("argument_show_open_drivers_logs", true);
                        }

                        startActivity(intent);
                    }

                    @Override
                    public void teamChangeFailed() {
                    }
                });
    }

    /**
     * Without a "team_id" extra, the carpool is loaded under whichever team is currently selected.
     * With that extra, loading waits until the switch to that team has succeeded.
     */
    private void openCarpoolNotification() {
        final String carpoolId = getIntent().getStringExtra("carpool_id");
        final String teamIdRaw = getIntent().getStringExtra("team_id");

        if (carpoolId == null) {
            return;
        }

        if (teamIdRaw != null) {
            final Integer teamId = Integer.parseInt(teamIdRaw);
            TeamHelper.changeSelectedTeam(this, teamId,
                    new TeamHelper.TeamChangeListener() {
                        @Override
                        public void teamChanged(Team team) {
                            onTeamSelected(team);
                            handleCarpoolNotification(carpoolId);
                        }

                        @Override
                        public void teamChangeFailed() {
                        }
                    });
        } else {
            handleCarpoolNotification(carpoolId);
        }
    }

    /**
     * BasicCallback's default success runs before the screen opens, and failures keep its default
     * handling. REORDER_TO_FRONT brings an existing CarpoolDetailsActivity back to the top instead
     * of stacking a second one.
     */
    private void handleCarpoolNotification(String carpoolId) {
        Api.getInstance().getCarpool(this, carpoolId, new BasicCallback<Carpool>(this) {
            @Override
            public void success(Carpool carpool) {
                super.success(carpool);

                Intent intent = new Intent(DriverDashboardActivity.this, CarpoolDetailsActivity.class);
                intent.putExtra("ARGUMENT_CARPOOL", carpool);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                ActivityExtensionKt.overridePendingTransitionOpen(DriverDashboardActivity.this,
                        R.anim.slide_from_right, R.anim.hold);
            }
        });
    }

    /**
     * Loads the booking by the numeric "booking_id" extra. If the server reports it as finished,
     * its locally stored is-finishing state is removed before the booking opens. If the request
     * fails, the method searches the cached active offline bookings for the same id. When nothing
     * matches there, nothing opens.
     */
    private void openBookingNotification(String action) {
        final String bookingIdRaw = getIntent().getStringExtra("booking_id");
        if (bookingIdRaw == null) {
            return;
        }

        Api.getInstance().getBooking(this, Integer.parseInt(bookingIdRaw), new Callback<Booking>() {
            @Override
            public void success(Booking response) {
                if (BookingHelper.isFinished(response.state)) {
                    BookingHelper.removeIsFinishingBookingState(DriverDashboardActivity.this, response.id);
                }
                handleBookingNotification(response);
            }

            @Override
            public void failure(Callback.Error error, JSONObject errorObject) {
                BookingsResponse offlineBookings = BookingHelper.getActiveOfflineBookings(DriverDashboardActivity.this);
                if (offlineBookings != null && offlineBookings.bookings != null) {
                    for (Booking booking : offlineBookings.bookings) {
                        // The null check keeps the unboxing in the == comparison from throwing on
                        // a cached booking that has no id.
                        if (booking.id != null && booking.id == Integer.parseInt(bookingIdRaw)) {
                            handleBookingNotification(booking);
                            return;
                        }
                    }
                }
            }
        });
    }

    /**
     * Switches to the booking's team before opening, so booking details run under the team the
     * booking belongs to. A failed switch opens nothing.
     */
    private void handleBookingNotification(Booking booking) {
        TeamHelper.changeSelectedTeam(this, booking.teamId,
                new TeamHelper.TeamChangeListener() {
                    @Override
                    public void teamChanged(Team team) {
                        onTeamSelected(team);
                        openBooking(booking);
                    }

                    @Override
                    public void teamChangeFailed() {
                    }
                });
    }

    /**
     * Opens booking details with the slide-from-right transition. Unlike showBooking, it neither
     * changes the selected team nor remembers the previous one.
     */
    protected void openBooking(Booking booking) {
        Intent intent = new Intent(this, BookingDetailsActivity.class);
        intent.putExtra("ARGUMENT_BOOKING", booking);
        startActivity(intent);
        ActivityExtensionKt.overridePendingTransitionOpen(this, R.anim.slide_from_right, R.anim.hold);
    }

    private void openAccountNotification() {
        Intent accountIntent = new Intent(this, AccountActivity.class);
        startActivity(accountIntent);
        ActivityExtensionKt.overridePendingTransitionOpen(this, R.anim.slide_from_right, R.anim.hold);
    }

    private void openFailedPaymentNotification(String internalUrl) {
        WebRoutesHelper.openUrlInChromeTab(this, internalUrl, true, true);
    }

    /**
     * Launched for a result so that result code 11 can bring up the PIN screen through
     * mAppUserNotificationsActivityResultLauncher.
     */
    protected void showMessageCenter() {
        Intent messagesIntent = new Intent(this, AppUserNotificationsActivity.class);
        mAppUserNotificationsActivityResultLauncher.launch(messagesIntent);
        ActivityExtensionKt.overridePendingTransitionOpen(this, R.anim.slide_from_bottom, R.anim.hold);
    }

    /**
     * Convenience overload that passes no team; the create-booking screen then receives a null
     * team extra.
     */
    protected void onRecommendedCar(Car recommendedCar) {
        onRecommendedCar(recommendedCar, null);
    }

    /**
     * Builds the create-booking request from the car. The window starts at the car's availableFrom
     * and ends at the time CalendarHelper derives from that start. Cost-center and
     * customer-reference fields are requested only when non-private bookings are possible and the
     * team has the matching feature. A null car is ignored.
     */
    protected void onRecommendedCar(Car recommendedCar, Team forTeam) {
        if (recommendedCar == null) {
            return;
        }

        Intent createBookingIntent = new Intent(this, CreateBookingActivity.class);
        createBookingIntent.putExtra("ARGUMENT_CAR", recommendedCar);
        createBookingIntent.putExtra("ARGUMENT_TEAM", forTeam);
        createBookingIntent.putExtra("ARGUMENT_IS_PRIVATE", TeamHelper.isDefaultModePrivate());
        createBookingIntent.putExtra("ARGUMENT_WITH_COST_CENTER",
            !TeamHelper.onlyPrivateBookingsPossible() && TeamHelper.featureCostCenters());
        createBookingIntent.putExtra("ARGUMENT_WITH_CUSTOMER_REFERENCE",
            !TeamHelper.onlyPrivateBookingsPossible() && TeamHelper.featureCustomerReference());
        createBookingIntent.putExtra("ARGUMENT_FROM", recommendedCar.availableFrom);
        createBookingIntent.putExtra("ARGUMENT_UNTIL",
            CalendarHelper.getSuitableRecommendedCarAvailableUntil(recommendedCar.availableFrom));
        mCreateBookingActivityResultLauncher.launch(createBookingIntent);
        ActivityExtensionKt.overridePendingTransitionOpen(this, R.anim.slide_from_right, R.anim.hold);
    }

    /**
     * Shared by the create-booking and live-map launchers to show a booking that was just created.
     */
    private void onBooked(Booking booking) {
        Intent bookingDetailsIntent = new Intent(this, BookingDetailsActivity.class);
        bookingDetailsIntent.putExtra("ARGUMENT_BOOKING", booking);
        startActivity(bookingDetailsIntent);
        ActivityExtensionKt.overridePendingTransitionOpen(this, R.anim.slide_from_right, R.anim.hold);
    }

    /**
     * Must run after the content view is set, because it looks up R.id.scan_qr_code and uses the
     * result without a null check.
     */
    protected void setupQrCodeLayout() {
        mScanQrCodeButton = findViewById(R.id.scan_qr_code);
        mScanQrCodeButton.setOnClickListener(v -> showQrCodeReader());
    }

    /**
     * The button shows only when the map is ready and the team has QR vehicle search. The Boolean
     * is unboxed, so a null argument throws. Before setupQrCodeLayout has run, this is a no-op.
     */
    protected void changeQrCodeButtonVisibility(Boolean isMapInitialized) {
        if (mScanQrCodeButton != null) {
            mScanQrCodeButton.setVisibility(
                    isMapInitialized && TeamHelper.featureQrCodeVehicleSearch()? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Must run before setActiveBookings, which dereferences these views without null checks.
     * PagerSnapHelper makes the horizontal list settle on one booking card at a time.
     */
    protected void setupBookingsLayout() {
        mBookingsLayout = findViewById(R.id.bookings_layout);
        mBookingsEmptyView = findViewById(R.id.bookings_empty);
        mBookingsRecyclerView = findViewById(R.id.list_bookings);
        mBookingsRecyclerView.setNestedScrollingEnabled(false);

        PagerSnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(mBookingsRecyclerView);

        mActiveBookingsTitle = findViewById(R.id.title_bookings);
    }

    /**
     * The cache is rendered first with clearData false, so an empty or null cache hides the
     * bookings layout. Example of the time check: if the cache became dirty at time t and now is
     * t+3 s, the clone moved to t+5 s is still ahead, so the refresh indicator stops and the
     * method returns. At t+6 s it continues. Passing force as true always continues.
     */
    protected void updateCurrentBooking(boolean force) {
        // Show the cached offline bookings right away.
        BookingsResponse activeOfflineBookings = BookingHelper.getActiveOfflineBookings(this);
        setActiveBookings(activeOfflineBookings, false);

        // Skip the server query if the offline bookings became dirty less than five seconds ago.
        Calendar dirtySince = BookingHelper.getOfflineBookingsDirtySince();
        if (!force && dirtySince != null) {
            final int seconds = 5;
            // Adds the five seconds to a clone rather than to dirtySince itself, leaving that
            // object's time untouched.
            Calendar fiveSecondsAgo = (Calendar) dirtySince.clone();
            fiveSecondsAgo.add(Calendar.SECOND, seconds);
            if (Calendar.getInstance().before(fiveSecondsAgo)) {
                setRefreshing(false);
                return;
            }
        }

        // Otherwise query the server.
        BookingsResponse response = null;
        // clearData true shows the bookings layout and builds a fresh adapter even though no list
        // is passed in. The adapter's page-loaded listener then drives the app-version check.
        setActiveBookings(response, true);
    }

    protected abstract void setRefreshing(boolean flag);

    /**
     * The layout is shown when clearData is true or the list holds at least one booking; otherwise
     * it is hidden and nothing else changes. Each call that shows the layout builds and attaches a
     * new adapter with fresh listeners.
     */
    protected void setActiveBookings(BookingsResponse itemList, boolean clearData) {

        boolean bookingsPresent = clearData
                || (itemList != null && itemList.bookings != null && itemList.bookings.size() > 0);

        mBookingsLayout.setVisibility(bookingsPresent ? View.VISIBLE : View.GONE);

        if (!bookingsPresent) {
            return;
        }

        // Station-based dashboards hide the active-bookings title, and the adapter also receives
        // this flag.
        boolean isStationBased = this instanceof StationBasedMapDashboardActivity;

        mBookingsRecyclerView.setVisibility(View.VISIBLE);

        mActiveBookingsTitle.setVisibility(isStationBased ? View.GONE : View.VISIBLE);

        int displayWidth = PrintHelper.getDisplayWidth(this, false);
        // Each card is 90 percent of the display width. The multiplication comes before the
        // division, so a width of 1080 gives 972 and 1081 gives 972 as well, because 97290 / 100
        // truncates.
        int itemWidth = 90 * displayWidth / 100;

        mBookingsAdapter = new ActiveBookingsAdapter(itemWidth, mActiveBookingsTitle,
            isStationBased);

        // The start and show buttons both lead to showBooking, so either one switches the team and
        // opens details.
        mBookingsAdapter.setOnBookingActionButtonClickListener(new ActiveBookingsAdapter.OnBookingActionButtonClickListener() {
            @Override
            public void onStartBookingClicked(Booking booking) {
                showBooking(booking);
            }

            @Override
            public void onShowBookingClicked(Booking booking) {
                showBooking(booking);
            }
        });

        mBookingsRecyclerView.setAdapter(mBookingsAdapter);

        // This horizontal layout manager is handed, together with the list, to the adapter's
        // applyScrollListener instead of being set here.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(
                this, LinearLayoutManager.HORIZONTAL, false);

        mBookingsAdapter.applyScrollListener(mBookingsRecyclerView, linearLayoutManager);
        mBookingsAdapter.applyEmptyState(mBookingsRecyclerView, mBookingsEmptyView);
        mBookingsAdapter.setOnItemClickListener((view, data) -> showBooking(data));
        // After each page load, the version check runs with whether that page held any bookings,
        // which AppUpdateHelper weighs when deciding on the update screen. onlyCheckUrl false
        // selects the update-screen branch.
        mBookingsAdapter.setOnPageLoadedListener((bookings, queryPageNumber) -> {
            checkAppVersion((bookings != null && bookings.size() > 0), false);
        });
    }

    private void showBooking(Booking booking) {
        // Saves the current team before switching, so that returning from booking details can
        // restore it through mBookingActivityResultLauncher and resetOriginalTeam. If the switch
        // fails, nothing opens. The two trailing true flags are passed through to TeamHelper as
        // they are.
        mOriginalSelectedTeam = Api.getInstance().getSelectedTeam();
        TeamHelper.changeSelectedTeam(this, booking.teamId,
                new TeamHelper.TeamChangeListener() {
                    @Override
                    public void teamChanged(Team team) {
                        Intent intent = new Intent(DriverDashboardActivity.this,
                            BookingDetailsActivity.class);
                        intent.putExtra("ARGUMENT_BOOKING", booking);
                        mBookingActivityResultLauncher.launch(intent);
                        ActivityExtensionKt.overridePendingTransitionOpen(DriverDashboardActivity.this,
                            R.anim.slide_from_right, R.anim.hold);
                    }

                    @Override
                    public void teamChangeFailed() {
                    }
                }, true, true);
    }

    /**
     * Called after a create-booking static link switched to another team. The subclass receives
     * that team together with the original Uri and is responsible for the rest of the link
     * handling.
     */
    abstract void onTeamSelectedForStaticLink(Team team, Uri data);

    /**
     * Opens the scanner in QR-scan mode, with explanatory texts for the screen and for the
     * camera-permission prompt. Its result comes back through mImageCaptureActivityResultLauncher.
     */
    protected void showQrCodeReader() {
        Intent qrCodeReaderIntent = new Intent(this, ImageCaptureActivity.class);
        qrCodeReaderIntent.putExtra("info_text",
                getString(R.string.fast_booking_qrcode_reader_info_text));
        qrCodeReaderIntent.putExtra("ARGUMENT_CAMERA_PERMISSION_TEXT",
                getString(R.string.camera_permission_qr_code_scanner_info_text));
        qrCodeReaderIntent.putExtra("feature_qr_code_scan", true);
        mImageCaptureActivityResultLauncher.launch(qrCodeReaderIntent);
    }

    /**
     * A failed request still goes through enrichment, with an empty response, so local
     * notifications can appear even when the server call fails. BasicCallback's default failure
     * handling runs first.
     */
    protected void checkAppUserNotifications() {
        Api.getInstance().getAppUserNotifications(this,
                new BasicCallback<AppUserNotificationResponse>(this) {
                    @Override
                    public void success(AppUserNotificationResponse response) {
                        super.success(response);
                        enrichWithLocalNotifications(response);
                    }

                    @Override
                    public void failure(Callback.Error error, JSONObject errorObject) {
                        super.failure(error, errorObject);
                        enrichWithLocalNotifications(null);
                    }
                });
    }

    /**
     * A null response is replaced by an empty one so that the helper always receives an object it
     * can add local notifications to.
     */
    protected void enrichWithLocalNotifications(AppUserNotificationResponse response) {
        if (response == null) {
            response = new AppUserNotificationResponse();
        }

        AppUserNotificationHelper.addLocalNotificationsIfNeeded(this, response,
                    new AppUserNotificationHelper.OnEnrichRemoteNotificationsListener() {
                        @Override
                        public void onEnrichingIsDone(List<AppUserNotification> appUserNotificationList) {
                            List<AppUserNotification> actionNotifications =
                                    UserNotificationsHelper.getActionRequiredNotificationsOnly(appUserNotificationList);
                            // All three conditions must hold. A result that arrives while the
                            // activity is not resumed skips the dialog without setting the flag,
                            // so a later check can still show it.
                            if (!actionNotifications.isEmpty()
                                    && !mIsActionRequiredNotificationsDialogShowedOnce
                                    && getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                                Intent actionRequiredDialogIntent = new Intent(
                                        DriverDashboardActivity.this,
                                        ActionRequiredDialogActivity.class);
                                actionRequiredDialogIntent.putExtra(
                                        "ARGUMENT_NUMBER_OF_ACTIONS",
                                        actionNotifications.size());
                                // REORDER_TO_FRONT reuses an already running dialog activity
                                // instead of opening another on top of it.
                                actionRequiredDialogIntent.addFlags(
                                        Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                mActionRequiredActivityResultLauncher.launch(
                                        actionRequiredDialogIntent);
                                ActivityExtensionKt.overridePendingTransitionOpen(DriverDashboardActivity.this,
                                        android.R.anim.fade_in, R.anim.hold);
                                mIsActionRequiredNotificationsDialogShowedOnce = true;
                            }
                            // The full list reaches the subclass whether or not the dialog was
                            // launched.
                            onReceivedAppUserNotifications(appUserNotificationList);
                        }

                        @Override
                        public void onNoNotificationsInHand() {
                            onReceivedEmptyAppUserNotifications();
                        }
                    });
    }

    /**
     * A local notification acts only when it is of the CREATE_PIN type. For a remote one, the
     * helper gets the first chance to open it. If the helper returns false, the notification's url
     * opens in a Custom Tab, with both flags false for custom notifications and true for all
     * others.
     */
    protected void handleAppUserNotificationClicked(AppUserNotification notification) {
        if (notification instanceof AppUserNotificationHelper.LocalAppUserNotification) {
            final AppUserNotificationHelper.LocalAppUserNotification localAppUserNotification =
                    (AppUserNotificationHelper.LocalAppUserNotification) notification;
            if (localAppUserNotification.localType
                    == AppUserNotificationHelper.EnumLocalAppUserNotificationType.CREATE_PIN) {
                handleShowingCreatePinView(true);
            }
        } else if (!AppUserNotificationHelper.openUserNotification(this, notification)) {
            if (UserNotificationsHelper.isCustomNotification(notification)) {
                WebRoutesHelper.openUrlInChromeTab(this, notification.url, false, false);
            } else {
                WebRoutesHelper.openUrlInChromeTab(this, notification.url, true, true);
            }
        }
    }

    private void handleStaticLinkNotification(AppUserNotification notification, Uri data) {
        // Create-booking notifications go to the team-aware create flow. Booking actions run only
        // when they carry an id. Every other notification name ends the handling at once.
        if (notification.name == EnumAppUserNotificationName.ACTION_CREATE_BOOKING) {
            handleCreateBookingNotification(notification, data);
        } else if (notification.name == EnumAppUserNotificationName.BOOKING_ACTION) {
            // A booking action without an id starts no action and ends the handling
            // immediately.
            if (notification.bookingAction != null && notification.bookingAction.id != null) {
                BookingActionHelper.handleBookingAction(this,
                        Integer.toString(notification.bookingAction.id),
                        getBookingActionListener());
            } else {
                onAppLinksHandlingFinished();
            }
        } else {
            onAppLinksHandlingFinished();
        }
    }

    private BookingActionHelper.BookingActionListener getBookingActionListener() {
        // Success and failure both end link handling before showing a dialog, and a null or empty
        // message shows nothing. A create-booking notification that arrives with null data is
        // ignored.
        return new BookingActionHelper.BookingActionListener() {
            @Override
            public void onBookingActionHandlingFinished(String message) {
                onAppLinksHandlingFinished();
                if (message != null && !TextUtils.isEmpty(message)) {
                    AcknowledgementHelper.showSuccessDialog(DriverDashboardActivity.this, message, null);
                }
            }

            @Override
            public void onBookingActionHandlingFailed(String message) {
                onAppLinksHandlingFinished();
                if (message != null && !TextUtils.isEmpty(message)) {
                    ErrorHelper.showError(DriverDashboardActivity.this, message);
                }
            }

            @Override
            public void onReceivedCreateBookingNotification(AppUserNotification notification, Uri data) {
                if (data != null) {
                    handleCreateBookingNotification(notification, data);
                }
            }

            @Override
            public void onBookingActionHandlingStarted() {
                onAppLinksHandlingStarted();
            }
        };
    }

    private void handleCreateBookingNotification(final AppUserNotification notification, final Uri data) {
        // Without a team id or car id, the create flow ends the handling immediately.
        if (notification == null || notification.teamId == null || notification.carId == null) {
            onAppLinksHandlingFinished();
            return;
        }

        final Team team = Api.getInstance().getSelectedTeam();
        // Example: if team 7 is selected and the notification names team 7, the car loads
        // directly; if it names team 9, the team is switched first. equals compares the Integer
        // values, not their identity.
        if (team != null && team.id != null && team.id.equals(notification.teamId)) {
            openCreateBooking(notification.carId, team);
        } else {
            TeamHelper.changeSelectedTeam(this, notification.teamId,
                    new TeamHelper.TeamChangeListener() {
                        @Override
                        public void teamChanged(final Team team) {
                            // The subclass continues the static link from here, including whatever
                            // finishes the handling.
                            onTeamSelectedForStaticLink(team, data);
                        }

                        @Override
                        public void teamChangeFailed() {
                            if (!TextUtils.isEmpty(notification.url)) {
                                // Opening the Custom Tab is posted to the UI thread, and the
                                // finish hook is then called without waiting for it.
                                runOnUiThread(() ->
                                        WebRoutesHelper.openUrlInChromeTab(DriverDashboardActivity.this,
                                                notification.url, true, true));
                            }
                            onAppLinksHandlingFinished();
                        }
                    }, true, false);
        }
    }

    /**
     * A null car id ends the handling without a request. Otherwise the car is fetched with its
     * next available slot and even if it is currently unavailable. The car is then passed to
     * onRecommendedCar, which takes the booking start from its availableFrom.
     */
    protected void openCreateBooking(Integer carId, final Team team) {
        if (carId == null) {
            onAppLinksHandlingFinished();
            return;
        }

        Api.ParamsForGetCarBuilder paramsBuilder = new Api.ParamsForGetCarBuilder();
        paramsBuilder.setIncludeNextAvailableSlot(true);
        paramsBuilder.setIncludeUnavailableCars(true);

        Api.getInstance().getCar(this, carId, paramsBuilder,
                new BasicCallback<Car>(this) {
                    @Override
                    public void success(Car car) {
                        super.success(car);
                        onRecommendedCar(car, team);
                    }

                    @Override
                    public void finished() {
                        super.finished();
                        onAppLinksHandlingFinished();
                    }
                }
        );
    }

    /**
     * Returns when no PIN is needed. When the PIN screen was already shown, only a user-initiated
     * call still opens it: needed, shown before and automatic skips the screen, while needed,
     * shown before and user-initiated opens it.
     */
    protected void handleShowingCreatePinView(boolean userInitiated) {
        if (!UserPinHelper.isPinCreationNeeded(this) ||
                (OnBoardingHelper.getCreatePinViewShowedStatus(this) && !userInitiated)) {
            return;
        }
        Intent intent = new Intent(this, UserPinActivity.class);
        startActivity(intent);
        ActivityExtensionKt.overridePendingTransitionOpen(this, R.anim.slide_from_bottom, R.anim.hold);
    }

    /**
     * With onlyCheckUrl true, only an OPEN_DIRECTLY recommendation does anything, opening the
     * update URL in a Custom Tab; the update screen never opens from this path.
     */
    protected void checkCustomUrlFromServer() {
        checkAppVersion(false, true);
    }

    /**
     * Sends the operating system and a fixed version string to the server and acts on the
     * recommended action it returns. The update screen opens only when AppUpdateHelper agrees,
     * given whether bookings are present. Its shown date is stored just before the launch.
     */
    protected void checkAppVersion(final boolean isBookingAvailable, final boolean onlyCheckUrl) {
        Api.ParamsForGetCurrentAppVersionBuilder params = new Api.ParamsForGetCurrentAppVersionBuilder();
        params.setOs(EnumOperatingSystem.ANDROID);
        params.setVersion(String.valueOf(995));

        Api.getInstance().getCurrentAppVersion(this, params,
                new BasicCallback<AppVersionResponse>(this) {
                    @Override
                    public void success(AppVersionResponse response) {
                        if (onlyCheckUrl
                                && (response.recommendedAction == EnumAppUpdateAction.OPEN_DIRECTLY)) {
                            WebRoutesHelper.openUrlInChromeTab(
                                    DriverDashboardActivity.this,
                                    response.appUpdateUrl, false, false);
                        } else if (!onlyCheckUrl
                                && AppUpdateHelper.shouldShowAppUpdateScreen(
                                DriverDashboardActivity.this,
                                isBookingAvailable, response.recommendedAction)) {
                            AppUpdateHelper.setLastAppUpdateScreenShownDate(DriverDashboardActivity.this);
                            Intent appUpdateIntent = new Intent(DriverDashboardActivity.this,
                                        AppUpdateActivity.class);
                            appUpdateIntent.putExtra(
                                    "ARGUMENT_APP_VERSION", response);
                            appUpdateIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            startActivity(appUpdateIntent);
                            ActivityExtensionKt.overridePendingTransitionOpen(DriverDashboardActivity.this,
                                    android.R.anim.fade_in, R.anim.hold);
                        }
                    }

                    @Override
                    public void failure(Callback.Error error, JSONObject errorObject) {
                        // A missing connection is ignored silently. Every other error goes to
                        // BasicCallback's default failure handling.
                        if (!error.equals(Callback.Error.NO_CONNECTION)) {
                            super.failure(error, errorObject);
                        }
                    }
                }
        );
    }

    /**
     * Opens search options with a window that starts now and ends at the time CalendarHelper
     * derives from that start. It passes the default booking mode, the allowed commercial and
     * private modes, and a planned distance of 0. Calendar is Serializable, so the dates travel
     * through putExtra.
     */
    protected void onSearchOptions() {
        Calendar fromCalendar = Calendar.getInstance();
        Calendar untilCalendar = CalendarHelper.getSuitableRecommendedCarAvailableUntil(fromCalendar);
        Intent searchOptionsIntent = new Intent(this, SearchOptionsActivity.class);
        searchOptionsIntent.putExtra("ARGUMENT_FROM_DATE", fromCalendar);
        searchOptionsIntent.putExtra("ARGUMENT_UNTIL_DATE", untilCalendar);
        searchOptionsIntent.putExtra(
                "ARGUMENT_IS_PRIVATE", TeamHelper.isDefaultModePrivate());
        searchOptionsIntent.putExtra(
                "ARGUMENT_COMMERCIAL_ALLOWED", TeamHelper.featureCommercialBookings());
        searchOptionsIntent.putExtra(
                "ARGUMENT_PRIVATE_ALLOWED", TeamHelper.featurePrivateBookings());
        searchOptionsIntent.putExtra("ARGUMENT_PLANNED_DISTANCE", 0);
        startActivity(searchOptionsIntent);
        ActivityExtensionKt.overridePendingTransitionOpen(this, R.anim.slide_from_bottom, R.anim.hold);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActionRequiredActivityResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(), result -> {
                    if (result.getResultCode() == 10) {
                        showMessageCenter();
                    }
                });
        handleShowingCreatePinView(false);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        handleFriendsReferralVisibility();
        ActivityExtensionKt.adjustToolbarMarginForNotch(getWindow(), findViewById(R.id.toolbar_layout));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Does nothing if showBooking never ran; otherwise it reselects the team saved there, using
     * this activity as the context.
     */
    private void resetOriginalTeam() {
        if (mOriginalSelectedTeam == null) {
            return;
        }
        Api.getInstance().setSelectedTeam(this, mOriginalSelectedTeam);
    }
}
