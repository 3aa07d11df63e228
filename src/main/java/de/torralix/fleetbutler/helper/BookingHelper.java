/*
 * Collects static booking rules and the small local stores around them. Predicates read a
 * Booking's state, its time window and its deviceData flags, and most of them treat a missing
 * object or a null Boolean as false. Several SharedPreferences files keep per-device state: a
 * cached JSON copy of the bookings list, the ids of bookings being finished, a put-back-key
 * counter, the last in-app review time, and per-team filter lists. isObsolete and
 * shouldShowPutBackKeyScreen combine a booking's state with the finishing store. The static
 * offlineBookingsDirtySince records in memory when the cache was last edited one booking at a time
 * rather than replaced whole. The schedule methods pack their arguments into WorkManager Data and
 * enqueue one-time workers, most of them waiting for a network connection.
 */
package de.torralix.fleetbutler.helper;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.lifecycle.MutableLiveData;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.torralix.fleetbutler.data.DataRepository;
import de.torralix.fleetbutler.data.ResourceProvider;
import de.torralix.fleetbutler.events.BookingRowsEvent;
import de.torralix.fleetbutler.events.Event;
import de.torralix.fleetbutler.models.FilterSettingsItem;
import de.torralix.fleetbutler.workers.BookingStateCheckerWorker;
import de.torralix.fleetbutler.workers.RateBookingWorker;
import de.torralix.fleetbutler.workers.SendForceReturnReasonWorker;
import de.torralix.fleetbutler.workers.SendParkingHintWorker;
import de.torralix.fleetbutler_sdk.Api;
import de.torralix.fleetbutler_sdk.models.Booking;
import de.torralix.fleetbutler_sdk.models.BookingNotification;
import de.torralix.fleetbutler_sdk.models.BookingsResponse;
import de.torralix.fleetbutler_sdk.models.EnumBookableType;
import de.torralix.fleetbutler_sdk.models.EnumBookingState;
import de.torralix.fleetbutler_sdk.models.EnumNearVehicleState;
import de.torralix.fleetbutler_sdk.models.EnumUserInteractionMode;
import de.torralix.fleetbutler_sdk.models.Location;
import de.torralix.fleetbutler_sdk.models.MissingReturnRequirement;
import de.torralix.fleetbutler_sdk.models.Team;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import kotlinx.coroutines.CoroutineScope;

/**
 * Every member is static; offlineBookingsDirtySince is the only mutable field and, unlike the
 * preference stores, it is lost when the process ends.
 */
public class BookingHelper {

    /**
     * Preference file and key for the count of how often the put-back-key screen was shown.
     */
    private static final String PREFERENCES_PUT_BACK_KEY_SCREEN_STATE = "PREFERENCES_PUT_BACK_KEY_SCREEN_STATE";
    private static final String KEY_PUT_BACK_KEY_SCREEN = "KEY_PUT_BACK_KEY_SCREEN";

    /**
     * The offline cache holds one JSON string of a whole BookingsResponse under KEY_BOOKINGS.
     */
    private static final String PREFERENCES_OFFLINE_BOOKINGS = "PREFERENCES_OFFLINE_BOOKINGS";
    private static final String KEY_BOOKINGS = "KEY_BOOKINGS";

    /**
     * Time of the last single-booking edit to the cache; it is null after the cache is replaced or
     * cleared, and also after a process restart because it is never persisted.
     */
    private static Calendar offlineBookingsDirtySince;

    /**
     * Each finishing booking is a separate int entry keyed "key_" plus its id in this file.
     */
    private static final String PREFERENCES_IS_FINISHING_BOOKING_IDS = "PREFERENCES_IS_FINISHING_BOOKING_IDS";

    /**
     * Filter lists are stored under the selected team's id as key, one JSON array per team.
     */
    private static final String PREFERENCES_MY_BOOKINGS_FILTERS = "PREFERENCES_MY_BOOKINGS_FILTERS";

    private static final String PREFERENCES_IN_APP_REVIEW_STATE = "PREFERENCES_IN_APP_REVIEW_STATE";
    private static final String KEY_IN_APP_REVIEW_LAST_SHOWN_DATE = "KEY_IN_APP_REVIEW_LAST_SHOWN_DATE";

    /**
     * Finished, expired and cancelled all count as terminal; a null state is not finished.
     */
    public static boolean isFinished(EnumBookingState inputBookingState) {
        return inputBookingState == EnumBookingState.FINISHED || inputBookingState == EnumBookingState.EXPIRED || inputBookingState == EnumBookingState.CANCELLED;
    }

    public static boolean isNotYetStarted(Booking inputBooking) {
        return inputBooking.state == EnumBookingState.NOT_YET_STARTED;
    }

    /**
     * Both bounds are exclusive and are compared with the current device time. Calendar.after and
     * before return false for a null argument, so a booking lacking either bound is never
     * startable. Example: with startableAt 10:00 and latestStartableAt 12:00, now at 11:00 gives
     * true, and exactly 10:00 gives false.
     */
    public static boolean isStartable(Booking inputBooking) {
        return isNotYetStarted(inputBooking) && Calendar.getInstance().after(inputBooking.startableAt) && Calendar.getInstance().before(inputBooking.latestStartableAt);
    }

    public static boolean isRunning(Booking inputBooking) {
        return inputBooking.state == EnumBookingState.RUNNING;
    }

    /**
     * Unlike most predicates here, this one accepts a null booking and returns false.
     */
    public static boolean isCancelled(Booking inputBooking) {
        return inputBooking != null && inputBooking.state == EnumBookingState.CANCELLED;
    }

    /** Starts the booking in the view model's scope; the outcome is posted to events. */
    public static void startBookingAction(Location clientLocation, EnumNearVehicleState nearVehicleState,
            Float currentMileage, CoroutineScope scope, Booking booking, Integer bookingId,
            MutableLiveData<Event<BookingRowsEvent>> events, DataRepository dataRepository, ResourceProvider resourceProvider) {
        // Delegates to BookingStartAction and adds no logic of its own.
        BookingStartAction.launchStartBooking(clientLocation, nearVehicleState, currentMileage, scope, booking, bookingId, events, dataRepository);
    }

    /**
     * Only bookings that have not started can be cancelled; running ones can still be extended.
     */
    public static boolean isCancellable(Booking inputBooking) {
        return inputBooking.state == EnumBookingState.NOT_YET_STARTED;
    }

    public static boolean isExtendable(Booking inputBooking) {
        return inputBooking.state == EnumBookingState.NOT_YET_STARTED || inputBooking.state == EnumBookingState.RUNNING;
    }

    /**
     * The mere presence of a demo object marks the booking as a demo; its contents are not
     * inspected.
     */
    public static boolean isDemo(Booking inputBooking) {
        return inputBooking.deviceData != null && inputBooking.deviceData.demo != null;
    }

    public static boolean isActive(Booking inputBooking) {
        return isNotYetStarted(inputBooking) || isRunning(inputBooking);
    }

    /**
     * Combines the server state with the local finishing flag, so a booking whose end was recorded
     * on this device counts as obsolete even while its state is still running.
     */
    public static boolean isObsolete(Context ctx, Booking inputBooking) {
        return isFinished(inputBooking.state) || isFinishing(ctx, inputBooking.id);
    }

    public static boolean isClassVehicle(Booking inputBooking) {
        return inputBooking != null && inputBooking.car != null && inputBooking.car.bookableType == EnumBookableType.VEHICLE_CLASS;
    }

    /**
     * True only when the interaction mode is exactly BOOKING; a null booking, deviceData or mode
     * gives false.
     */
    public static boolean isNoHardwareBooking(Booking inputBooking) {
        return inputBooking != null && inputBooking.deviceData != null && inputBooking.deviceData.userInteractionMode == EnumUserInteractionMode.BOOKING;
    }

    /**
     * Every link in the chain may be null; any missing link, or a null flag, means no mileage
     * report is requested.
     */
    public static boolean isAskingMileageRequired(Booking inputBooking) {
        if (inputBooking != null && inputBooking.deviceData != null && inputBooking.deviceData.noHardware != null && inputBooking.deviceData.noHardware.driverMileageReportRequired != null) {
            return inputBooking.deviceData.noHardware.driverMileageReportRequired;
        }
        return false;
    }

    /**
     * Each supports* flag is a nullable Boolean. Null deviceData or a null flag counts as
     * unsupported, but a null booking throws here.
     */
    public static boolean supportsIntermediateLockUnlock(Booking inputBooking) {
        return inputBooking.deviceData != null && inputBooking.deviceData.supportsIntermediateLock != null && inputBooking.deviceData.supportsIntermediateLock;
    }

    public static boolean supportsClientUnlock(Booking inputBooking) {
        return inputBooking.deviceData != null && inputBooking.deviceData.supportsClientUnlock != null && inputBooking.deviceData.supportsClientUnlock;
    }

    public static boolean supportsRemoteUnlock(Booking inputBooking) {
        return inputBooking.deviceData != null && inputBooking.deviceData.supportsRemoteUnlock != null && inputBooking.deviceData.supportsRemoteUnlock;
    }

    public static boolean supportsClientLock(Booking inputBooking) {
        return inputBooking.deviceData != null && inputBooking.deviceData.supportsClientLock != null && inputBooking.deviceData.supportsClientLock;
    }

    public static boolean supportsRemoteLock(Booking inputBooking) {
        return inputBooking.deviceData != null && inputBooking.deviceData.supportsRemoteLock != null && inputBooking.deviceData.supportsRemoteLock;
    }

    public static boolean supportsRemote(Booking inputBooking) {
        // True when either remote direction is available.
        return supportsRemoteLock(inputBooking) || supportsRemoteUnlock(inputBooking);
    }

    public static boolean supportsBleConnection(Booking inputBooking) {
        return inputBooking.deviceData != null && inputBooking.deviceData.supportsBleConnection != null && inputBooking.deviceData.supportsBleConnection;
    }

    public static boolean supportsBookingAgain(Booking inputBooking) {
        // Rebooking requires a terminal state and an explicit true in canBookAgain.
        return isFinished(inputBooking.state) && inputBooking.canBookAgain != null && inputBooking.canBookAgain;
    }

    public static boolean supportsKeyfob(Booking inputBooking) {
        return inputBooking != null && inputBooking.deviceData != null && inputBooking.deviceData.supportsKeyfob != null && inputBooking.deviceData.supportsKeyfob;
    }

    /**
     * Picks the first RUNNING booking in list order; if none is running, it falls back to the
     * first entry whatever its state. Example: [NOT_YET_STARTED #5, RUNNING #7] returns #7, and
     * [FINISHED #3, NOT_YET_STARTED #5] returns #3. Null or empty input yields null.
     */
    public static Booking getMostSignificantBooking(BookingsResponse inputBookingsResponse) {
        if (inputBookingsResponse == null || inputBookingsResponse.bookings == null || inputBookingsResponse.bookings.isEmpty()) {
            return null;
        }
        for (Booking inputBooking : inputBookingsResponse.bookings) {
            if (inputBooking.state == EnumBookingState.RUNNING) {
                return inputBooking;
            }
        }
        return inputBookingsResponse.bookings.get(0);
    }

    /**
     * Runs a linear search of the cached list by id using Objects.equals, so null ids in the cache
     * do no harm; a missing context, id, cache or list returns null.
     */
    public static Booking getOfflineBooking(Context context, Integer bookingId) {
        if (context == null || bookingId == null) {
            return null;
        }
        BookingsResponse offlineBookings = getOfflineBookings(context);
        if (offlineBookings == null) {
            return null;
        }
        if (offlineBookings.bookings == null) {
            return null;
        }
        for (Booking booking : offlineBookings.bookings) {
            if (Objects.equals(booking.id, bookingId)) {
                return booking;
            }
        }
        return null;
    }

    /**
     * Mode 0 is MODE_PRIVATE. Returns null when nothing was cached; parsing is left to
     * BookingsResponse.fromJSON.
     */
    private static BookingsResponse getOfflineBookings(Context ctx) {
        SharedPreferences pref = ctx.getSharedPreferences(PREFERENCES_OFFLINE_BOOKINGS, 0);
        String bookings = pref.getString(KEY_BOOKINGS, null);
        if (bookings != null) {
            return BookingsResponse.fromJSON(bookings);
        }
        return null;
    }

    /**
     * Returns null when the cache is absent or empty. Otherwise it builds a new response with the
     * cached pagination and only the non-terminal bookings; that list may be empty if every cached
     * booking is finished. The stored cache itself is not changed.
     */
    public static BookingsResponse getActiveOfflineBookings(Context context) {
        BookingsResponse allBookings = getOfflineBookings(context);
        if (allBookings == null || allBookings.bookings == null || allBookings.bookings.size() <= 0) {
            return null;
        } else {
            BookingsResponse bookingsResponse = new BookingsResponse();
            bookingsResponse.pagination = allBookings.pagination;
            bookingsResponse.bookings = new ArrayList<Booking>();
            for (Booking inputBooking : allBookings.bookings) {
                if (!isFinished(inputBooking.state)) {
                    bookingsResponse.bookings.add(inputBooking);
                }
            }
            return bookingsResponse;
        }
    }

    /**
     * Replaces the whole cache and resets the dirty marker, since the stored list now matches what
     * was passed in. apply writes to disk asynchronously, but later reads in this process already
     * see the new value.
     */
    public static void setOfflineBookings(Context ctx, BookingsResponse inputBookingsResponse) {
        offlineBookingsDirtySince = null;
        SharedPreferences pref = ctx.getSharedPreferences(PREFERENCES_OFFLINE_BOOKINGS, 0);
        SharedPreferences.Editor edit = pref.edit();
        edit.putString(KEY_BOOKINGS, inputBookingsResponse.toJSON());
        edit.apply();
    }

    public static void clearOfflineBookings(Context ctx) {
        // Removing the cache also resets the dirty marker.
        offlineBookingsDirtySince = null;
        ctx.getSharedPreferences(PREFERENCES_OFFLINE_BOOKINGS, 0).edit().clear().apply();
    }

    /**
     * Upserts one booking: it replaces the entry with the same id in place, or appends the booking
     * if absent, and creates the response or list when the cache is empty.
     */
    public static void updateOfflineBooking(Context context, Booking updatedBooking) {
        if (context == null || updatedBooking == null || updatedBooking.id == null) {
            return;
        }
        BookingsResponse offlineBookings = getOfflineBookings(context);
        if (offlineBookings == null) {
            offlineBookings = new BookingsResponse();
        }
        if (offlineBookings.bookings == null) {
            offlineBookings.bookings = new ArrayList<>(1);
        }
        // foundIndex stays -1 when no cached booking has this id.
        int foundIndex = -1;
        int counter = 0;
        for (Booking b : offlineBookings.bookings) {
            if (updatedBooking.id.equals(b.id)) {
                foundIndex = counter;
                break;
            }
            counter++;
        }

        if (foundIndex > -1) {
            offlineBookings.bookings.set(foundIndex, updatedBooking);
        } else {
            offlineBookings.bookings.add(updatedBooking);
        }
        // setOfflineBookings clears the dirty marker, so the timestamp must be set after it;
        // swapping these two lines would leave the marker null after every update.
        setOfflineBookings(context, offlineBookings);
        offlineBookingsDirtySince = Calendar.getInstance();
    }

    public static Calendar getOfflineBookingsDirtySince() {
        // Returns a copy, so callers cannot shift the stored time.
        return offlineBookingsDirtySince != null ? (Calendar) offlineBookingsDirtySince.clone() : null;
    }

    /**
     * The priority is the first error, then the first warning, else the first notification of any
     * severity. Example: [info, warning, error] returns the error, and [info, info] returns the
     * first info. An empty list gives null.
     */
    public static BookingNotification getMostSevereNotification(List<BookingNotification> notifications) {
        if (notifications.size() == 0) return null;

        for (BookingNotification notification : notifications) {
            if ("error".equals(notification.severity)) {
                return notification;
            }
        }
        for (BookingNotification notification : notifications) {
            if ("warning".equals(notification.severity)) {
                return notification;
            }
        }
        return notifications.get(0);
    }

    public static void setIsFinishingBookingState(Context ctx, Integer bookingId) {
        if (bookingId == null) return;
        SharedPreferences pref = ctx.getSharedPreferences(PREFERENCES_IS_FINISHING_BOOKING_IDS, 0);
        SharedPreferences.Editor edit = pref.edit();
        // The id itself is stored as the value, since only a nonzero value is read back as set.
        edit.putInt("key_" + bookingId, bookingId);
        edit.apply();
    }

    public static boolean isFinishing(Context ctx, Integer bookingId) {
        if (bookingId == null) return false;
        SharedPreferences pref = ctx.getSharedPreferences(PREFERENCES_IS_FINISHING_BOOKING_IDS, 0);
        // Absent keys read as 0, meaning not finishing; an id of 0 would also read back as not
        // finishing.
        return pref.getInt("key_" + bookingId, 0) != 0;
    }

    /**
     * Drops the flag of one booking; clearIsFinishingBookingState wipes all of them.
     */
    public static void removeIsFinishingBookingState(Context ctx, Integer bookingId) {
        if (bookingId == null) return;
        SharedPreferences pref = ctx.getSharedPreferences(PREFERENCES_IS_FINISHING_BOOKING_IDS, 0);
        SharedPreferences.Editor edit = pref.edit();
        edit.remove("key_" + bookingId);
        edit.apply();
    }

    public static void clearIsFinishingBookingState(Context ctx) {
        ctx.getSharedPreferences(PREFERENCES_IS_FINISHING_BOOKING_IDS, 0).edit().clear().apply();
    }

    /**
     * Enqueues a state check 15 minutes later with no network constraint. Each call adds a
     * separate request, so repeated calls queue repeated checks.
     */
    public static void scheduleBookingStatusCheckWorker(Context context, int bookingId) {
        if (context == null) return;

        Data.Builder builder = new Data.Builder();
        // The worker reads its input by these string keys, so they must match on both sides.
        builder.putInt("ARGUMENT_BOOKING_ID", bookingId);
        OneTimeWorkRequest bookingStateCheckerWorkRequest =
                new OneTimeWorkRequest.Builder(BookingStateCheckerWorker.class)
                        .setInputData(builder.build())
                        .setInitialDelay(15, TimeUnit.MINUTES)
                        .build();
        WorkManager.getInstance(context).enqueue(bookingStateCheckerWorkRequest);
    }

    /**
     * This method will increase the shown count of the put back key screen.
     */
    public static void setPutBackKeyScreenShown(Context ctx) {
        // Reads the shared counter, increments it and writes it back; a null context changes
        // nothing.
        if (ctx == null) return;
        SharedPreferences pref = ctx.getSharedPreferences(PREFERENCES_PUT_BACK_KEY_SCREEN_STATE, 0);
        SharedPreferences.Editor edit = pref.edit();
        edit.putInt(KEY_PUT_BACK_KEY_SCREEN, getPutBackKeyScreenShownCount(ctx) + 1);
        edit.apply();
    }

    private static int getPutBackKeyScreenShownCount(Context ctx) {
        SharedPreferences pref = ctx.getSharedPreferences(PREFERENCES_PUT_BACK_KEY_SCREEN_STATE, 0);
        return pref.getInt(KEY_PUT_BACK_KEY_SCREEN, 0);
    }

    /**
     * The put back key screen should only be shown maximum 3 times
     *
     * @param ctx     Context
     * @param booking Booking context
     * @return <b>true</b> if the put back key screen should be shown, <b>false</b> otherwise.
     */
    public static boolean shouldShowPutBackKeyScreen(Context ctx, Booking booking) {
        // A count below 3 lets the screen show while the count is 0, 1 or 2, so it appears three
        // times at most. The booking must also call for the screen according to
        // CustomScreenOrderingProvider and must not already be finishing.
        return ctx != null && booking != null && getPutBackKeyScreenShownCount(ctx) < 3 && CustomScreenOrderingProvider.shouldShowEndBookingPutKeyBackScreen(booking) && !isFinishing(ctx, booking.id);
    }

    public static void setInAppReviewLastShownDate(Context ctx) {
        if (ctx == null) return;
        SharedPreferences pref = ctx.getSharedPreferences(PREFERENCES_IN_APP_REVIEW_STATE, 0);
        SharedPreferences.Editor edit = pref.edit();
        // Stores the current time in epoch milliseconds.
        edit.putLong(KEY_IN_APP_REVIEW_LAST_SHOWN_DATE, Calendar.getInstance().getTimeInMillis());
        edit.apply();
    }

    private static long getInAppReviewLastShownDate(Context ctx) {
        SharedPreferences pref = ctx.getSharedPreferences(PREFERENCES_IN_APP_REVIEW_STATE, 0);
        // A value of 0 means the review was never shown.
        return pref.getLong(KEY_IN_APP_REVIEW_LAST_SHOWN_DATE, 0);
    }

    /**
     * Filters are stored per selected team, so nothing is saved without a selected team that has
     * an id. Gson serialises the list to a JSON array string.
     */
    public static void setMyBookingsFilters(Context ctx, ArrayList<FilterSettingsItem> filterSettingsItems) {
        if (ctx == null) return;
        Team selectedTeam = Api.getInstance().getSelectedTeam();
        if (selectedTeam == null || selectedTeam.id == null) {
            return;
        }

        Gson gson = new Gson();
        String json = gson.toJson(filterSettingsItems);
        SharedPreferences pref = ctx.getSharedPreferences(PREFERENCES_MY_BOOKINGS_FILTERS, 0);
        SharedPreferences.Editor edit = pref.edit();
        edit.putString(selectedTeam.id.toString(), json);
        edit.apply();
    }

    /**
     * Mirrors the setter: no context, no team or no stored entry each give a new empty list. The
     * TypeToken subclass keeps the generic element type, so Gson builds FilterSettingsItem objects
     * rather than maps.
     */
    public static ArrayList<FilterSettingsItem> getMyBookingsFilters(Context ctx) {
        if (ctx == null) return new ArrayList<>();
        Team selectedTeam = Api.getInstance().getSelectedTeam();
        if (selectedTeam == null || selectedTeam.id == null) {
            return new ArrayList<>();
        }

        SharedPreferences pref = ctx.getSharedPreferences(PREFERENCES_MY_BOOKINGS_FILTERS, 0);
        String json = pref.getString(selectedTeam.id.toString(), "");
        if (json.equals("")) {
            return new ArrayList<>();
        }

        Gson gson = new Gson();
        return gson.fromJson(json, new TypeToken<ArrayList<FilterSettingsItem>>() {
        }.getType());
    }

    /**
     * The team check only decides whether anything happens; clear() then removes the entries of
     * every team in this file.
     */
    public static void clearAllMyBookingsFilters(Context ctx) {
        if (ctx == null) return;
        Team selectedTeam = Api.getInstance().getSelectedTeam();
        if (selectedTeam == null || selectedTeam.id == null) {
            return;
        }

        SharedPreferences pref = ctx.getSharedPreferences(PREFERENCES_MY_BOOKINGS_FILTERS, 0);
        pref.edit().clear().apply();
    }

    /**
     * A null context or no stored date allows the review. Otherwise at least 10 days, as counted
     * by CalendarHelper.getDifferenceInDays, must have passed since the last showing.
     */
    public static boolean shouldShowInAppReview(Context ctx) {
        if (ctx == null) return true;
        long lastShown = getInAppReviewLastShownDate(ctx);
        if (lastShown == 0) return true;

        Calendar timestamp = Calendar.getInstance();
        timestamp.setTimeInMillis(lastShown);

        return CalendarHelper.getDifferenceInDays(timestamp, Calendar.getInstance()) >= 10;
    }

    public static void scheduleSendForceReturnReason(Context context, Integer bookingId, int forceReturnSelectedReasonIndex, String forceReturnSelectedFileLocation, String forceReturnDescription, ArrayList<ReturnRequirementsHelper.ReturnStep> steps) {
        // Nothing is enqueued without a context or a booking id, or when the reason index is -1.
        if (context == null || bookingId == null || forceReturnSelectedReasonIndex == -1) return;

        Data.Builder builder = new Data.Builder();
        builder.putInt("ARGUMENT_BOOKING_ID", bookingId);
        builder.putInt("ARGUMENT_FORCE_RETURN_REASON_INDEX", forceReturnSelectedReasonIndex);
        builder.putString("ARGUMENT_FORCE_RETURN_FILE", forceReturnSelectedFileLocation);
        builder.putString("ARGUMENT_FORCE_RETURN_DESCRIPTION", forceReturnDescription);

        // Missing requirements travel as an array of JSON strings, one per step, because Data
        // holds only primitives, strings and their arrays.
        String[] missingRequirementsStringArray = getMissingRequirementsStringArray(steps);
        if (missingRequirementsStringArray != null) {
            builder.putStringArray("ARGUMENT_FORCE_RETURN_MISSING_RETURN_REQUIREMENTS", missingRequirementsStringArray);
        }

        // The worker waits for a connected network, and the 2 second delay applies as well.
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();

        OneTimeWorkRequest sendForceReturnReasonWorkRequest =
                new OneTimeWorkRequest.Builder(SendForceReturnReasonWorker.class)
                        .setInputData(builder.build())
                        .setConstraints(constraints)
                        .setInitialDelay(2, TimeUnit.SECONDS)
                        .build();
        WorkManager.getInstance(context).enqueue(sendForceReturnReasonWorkRequest);
    }

    /**
     * The array has one slot per step, in order; a null step leaves its slot null. A null list
     * returns null, so the caller can skip the key.
     */
    public static String[] getMissingRequirementsStringArray(ArrayList<ReturnRequirementsHelper.ReturnStep> steps) {
        if (steps == null) return null;
        String[] missingRequirementsJSON = new String[steps.size()];
        for (int i = 0; i < steps.size(); i++) {
            MissingReturnRequirement requirement = getMissingRequirementFromStep(steps.get(i));
            if (requirement != null) {
                missingRequirementsJSON[i] = requirement.toJSON();
            }
        }
        return missingRequirementsJSON;
    }

    /**
     * The step type's text becomes the requirement name and the step value becomes the actual
     * value.
     */
    private static MissingReturnRequirement getMissingRequirementFromStep(ReturnRequirementsHelper.ReturnStep returnStep) {
        if (returnStep == null) return null;
        MissingReturnRequirement requirement = new MissingReturnRequirement();
        requirement.name = returnStep.type.toString();
        requirement.actualValue = returnStep.value;
        return requirement;
    }

    /**
     * Ratings are put only when present, so the worker finds an absent key rather than a number
     * for a skipped rating. The request is returned so the caller can refer to it, for instance by
     * its id, once it is enqueued.
     */
    public static OneTimeWorkRequest scheduleRateBooking(Context context, Integer bookingId, Integer vehicleRating, Integer serviceRating, String feedbackText) {
        if (context == null || bookingId == null) return null;

        Data.Builder builder = new Data.Builder();
        builder.putInt("ARGUMENT_BOOKING_ID", bookingId);
        if (vehicleRating != null) {
            builder.putInt("ARGUMENT_VEHICLE_RATING", vehicleRating);
        }
        if (serviceRating != null) {
            builder.putInt("ARGUMENT_SERVICE_RATING", serviceRating);
        }
        builder.putString("ARGUMENT_FEEDBACK_TEXT", feedbackText);

        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();

        OneTimeWorkRequest rateBookingRequest =
                new OneTimeWorkRequest.Builder(RateBookingWorker.class)
                        .setInputData(builder.build())
                        .setConstraints(constraints)
                        .setInitialDelay(2, TimeUnit.SECONDS)
                        .build();
        WorkManager.getInstance(context).enqueue(rateBookingRequest);
        return rateBookingRequest;
    }

    public static OneTimeWorkRequest scheduleSendingParkingHint(Context context, Integer bookingId, String parkingHintText) {
        if (context == null || bookingId == null || parkingHintText == null) return null;

        Data.Builder builder = new Data.Builder();
        builder.putInt("ARGUMENT_BOOKING_ID", bookingId);
        builder.putString("ARGUMENT_PARKING_HINT_TEXT", parkingHintText);
        // The report time is captured at scheduling, not when the worker runs after connectivity
        // returns, so it keeps the moment of this call.
        builder.putLong("ARGUMENT_REPORTED_AT", Calendar.getInstance().getTimeInMillis());

        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();

        OneTimeWorkRequest sendParkingHintRequest =
                new OneTimeWorkRequest.Builder(SendParkingHintWorker.class)
                        .setInputData(builder.build())
                        .setConstraints(constraints)
                        .setInitialDelay(2, TimeUnit.SECONDS)
                        .build();
        WorkManager.getInstance(context).enqueue(sendParkingHintRequest);
        return sendParkingHintRequest;
    }
}
