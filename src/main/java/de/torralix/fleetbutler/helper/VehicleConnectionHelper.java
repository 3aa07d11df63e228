/*
 * Picks and holds one process-wide vehicle connection helper per booking, choosing the subclass
 * from whichever device-data entry the booking carries, and falls back to a do-nothing helper when
 * no booking, device data or booking id is given. Callers obtain the helper through getInstance,
 * then register listeners, which starts a connection; unregistering the last listener disconnects.
 * Subclasses report progress through setConnected and updateCarState, which fan out to every
 * registered listener, update a single ongoing notification and may trigger a reconnect or a
 * generic replay. The current helper, connection status, last device data, vehicle id and booking
 * id are static, so they are shared across helper instances.
 */
package de.torralix.fleetbutler.helper;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;

import androidx.core.app.NotificationCompat;

import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.api.BasicCallback;
import de.torralix.fleetbutler_sdk.Api;
import de.torralix.fleetbutler_sdk.Callback;
import de.torralix.fleetbutler_sdk.models.Booking;
import de.torralix.fleetbutler_sdk.models.Car;
import de.torralix.fleetbutler_sdk.models.CarState;
import de.torralix.fleetbutler_sdk.models.DeviceData;
import de.torralix.fleetbutler_sdk.models.EnumExchangeType;
import de.torralix.fleetbutler_sdk.models.EnumReplayReason;
import de.torralix.fleetbutler_sdk.models.Location;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

public abstract class VehicleConnectionHelper {
    /**
     * Booking this helper works for; set through setBooking by getInstance and reloadFromBooking,
     * and read by updateCarState to trigger generic replays.
     */
    protected Booking booking;
    /**
     * Listeners that receive every state, connection and error callback; guarded by the
     * synchronized register and unregister, and empty means nobody needs the connection.
     */
    final ArrayList<VehicleConnectionListener> mListeners = new ArrayList<>();
    public enum ConnectionStatus { DISCONNECTED, CONNECTING, CONNECTED }

    /**
     * Merged vehicle state handed to listeners; mOfflineCarState holds the same merged values plus
     * an update time and is reset to an empty state on disconnect and startConnecting.
     */
    CarState mCarState = new CarState();
    CarState mOfflineCarState = new CarState();
    /**
     * Status is static, so a status set by one helper is seen through getInstance() even after a
     * new helper replaces it.
     */
    private static VehicleConnectionHelper instance;
    private static ConnectionStatus mConnectionStatus = ConnectionStatus.DISCONNECTED;

    /**
     * True while the helper should reconnect by itself after dropping; set on connect, cleared on
     * disconnect.
     */
    private boolean mAutoConnect = false;
    private static DeviceData mLastDeviceData;
    private static Integer mLastVehicleId;
    private static Integer lastBookingId;

    /**
     * Weak reference to the application context; every use checks for null and returns early or
     * reports CANCELED when it is gone.
     */
    private final WeakReference<Context> mContext;

    private static final int NOTIFICATION_CONNECTION = 1;

    VehicleConnectionHelper(Context context) {
        mContext = new WeakReference<>(context.getApplicationContext());
    }
    /**
     * A helper is rebuilt only when the booking id differs from the last one or the current helper
     * is the null helper, so repeated calls for the same booking keep the live connection and only
     * refresh booking and car state. Example: calling twice with booking 7 builds one helper;
     * calling with booking 8 disconnects it and builds another.
     */
    public static synchronized VehicleConnectionHelper getInstance(Context context, Booking booking) {
        context = context.getApplicationContext();

        // Without a booking, device data or id, any existing helper is disconnected and replaced
        // by the null helper; lastBookingId stays as is, but the instanceof check below still
        // forces a rebuild on the next valid booking.
        if (booking == null || booking.deviceData == null || booking.id == null) {
            if (instance != null) {
                instance.disconnect();
            }
            instance = new NullCarConnectionHelper(context);
            return instance;
        }
        // Seeding with the null helper makes the instanceof check below true, so the first valid
        // booking always reaches the device selection.
        if (instance == null) {
            instance = new NullCarConnectionHelper(context);
        }

        if (!booking.id.equals(lastBookingId) || instance instanceof NullCarConnectionHelper) {
            lastBookingId = booking.id;
            mLastDeviceData = booking.deviceData;
            // Without a car the vehicle id of the earlier booking is kept and used in later
            // connect log lines.
            if (booking.car != null) {
                mLastVehicleId = booking.car.id;
            }
            if (instance != null) {
                instance.disconnect();
            }
            // Device entries are checked in this fixed order and the first non-null one wins, so a
            // booking with both demo and another entry gets the demo helper; the ego-movement
            // check relies on the car's exchange type instead of device data.
            if (booking.deviceData.demo != null) {
                instance = new DemoCarConnectionHelper(context, booking.deviceData.demo);
            } else if (booking.deviceData.invers != null) {
                instance = new CloudBoxxConnectionHelper(context, booking.deviceData.invers);
            } else if (booking.deviceData.movelo != null) {
                instance = new ILockItV1ConnectionHelper(context, booking.deviceData.movelo);
            } else if (booking.deviceData.iLockItV2 != null) {
                instance = new ILockItV2ConnectionHelper(context, booking.deviceData.iLockItV2);
            } else if (booking.deviceData.omniBike != null) {
                instance = new OmniLockConnectionHelper(context, booking.deviceData.omniBike);
            } else if (booking.deviceData.axaLock != null) {
                instance = new AxaLockConnectionHelper(context, booking.deviceData.axaLock);
            } else if (booking.deviceData.calleBexCsm != null) {
                instance = new ForceRemoteConnectionHelper(context);
            } else if (booking.deviceData.landerel != null) {
                instance = new LanderelConnectionHelper(context, booking.deviceData.landerel);
            } else if (booking.car != null &&
                    booking.car.exchangeType == EnumExchangeType.EGO_MOVEMENT) {
                instance = new EgoBikeConnectionHelper(context);
            } else {
                instance = new NullCarConnectionHelper(context);
            }
        }
        // Runs for new and reused helpers alike, so each call pushes the booking's car state to
        // current listeners.
        instance.setBooking(booking);
        instance.setCarState(booking.carState);

        return instance;
    }
    /**
     * Returns the shared helper only while connecting or connected; when disconnected callers get
     * null and must use the booking-based overload.
     */
    public static VehicleConnectionHelper getInstance() {
        synchronized (VehicleConnectionHelper.class) {
            if (mConnectionStatus == ConnectionStatus.CONNECTED
                    || mConnectionStatus == ConnectionStatus.CONNECTING) {
                return instance;
            }
            return null;
        }
    }

    public synchronized void register(Context context, VehicleConnectionListener listener,
                                      boolean forceReconnect, boolean isBleActionHelperListener) {
        // Unless a reconnect is forced, all earlier listeners are dropped, leaving only the new
        // one.
        if (!forceReconnect) { mListeners.clear(); }
        // A listener already present returns here without calling connect again.
        if (mListeners.contains(listener)) { return; }

        mListeners.add(listener);
        connect();
    }
    public synchronized void unregister(Context context, VehicleConnectionListener listener) {
        mListeners.remove(listener);
        // Also disconnects if the listener was not registered and the list was already empty.
        if (mListeners.isEmpty()) {
            disconnect();
        }
    }

    /**
     * In this class only records whether auto-reconnect applies, from isAutoConnectNeeded, and
     * logs the vehicle id.
     */
    synchronized void connect() {
        mAutoConnect = isAutoConnectNeeded();

        log(String.format(Locale.getDefault(), "Starting connection process to vehicleId %d",
                mLastVehicleId));
    }
    /**
     * Clearing mAutoConnect first means the following DISCONNECTED status will not restart the
     * connection in setConnected.
     */
    synchronized void disconnect() {
        mOfflineCarState = new CarState();
        mAutoConnect = false;
    }
    void startConnecting() {
        mOfflineCarState = new CarState();
    }

    public synchronized void openCar(Context context) {}
    public synchronized void closeCar(Context context, boolean forceClose) {}
    public synchronized void enableLockableMode(Context context) {}

    /**
     * The notification is shown only for CONNECTED, so CONNECTING cancels it here, and the car
     * type is always used. Listeners are informed before an automatic reconnect: with auto-connect
     * on, status DISCONNECTED and one listener, the listener sees DISCONNECTED and connect runs
     * again.
     */
    public void setConnected(ConnectionStatus connected) {
        mConnectionStatus = connected;
        setNotification(isConnected(), EnumVehicleType.CAR);
        for (VehicleConnectionListener listener : mListeners) {
            listener.onCarConnectionChanged(connected);
        }
        if (mAutoConnect
                && connected == ConnectionStatus.DISCONNECTED &&
                !mListeners.isEmpty()) {
            connect();
        }
    }
    public boolean isConnected() {
        return mConnectionStatus == ConnectionStatus.CONNECTED;
    }
    public boolean isDisconnected() {
        return mConnectionStatus == ConnectionStatus.DISCONNECTED;
    }

    public DeviceData getLastDeviceData() {
        return mLastDeviceData;
    }
    /**
     * Null leaves nothing logged and stores null, which turns off the replay in updateCarState.
     */
    private void setBooking(Booking booking) {
        if (booking != null) {
            log(String.format(Locale.getDefault(), "BookingId is set to: %d", booking.id));
        }
        this.booking = booking;
    }
    /**
     * Replaces the full car-state and informs all listeners.
     * A null car-state is replaced by a new car-state with default (null) values.
     * @param carState the car-state to be used.
     */
    private void setCarState(CarState carState) {
        // Listeners receive an empty CarState as the changed fields, as for updates from the app,
        // so they cannot tell which values were replaced.
        mCarState = carState == null ? new CarState() : carState;
        for (VehicleConnectionListener listener : mListeners) {
            listener.onUpdateCarState(mCarState, new CarState());
        }
    }
    public CarState getCarState() {
        return mCarState;
    }
    /**
     * Both arguments beyond the listener are not used for reading; a Handler built with the
     * no-argument constructor needs the calling thread to have a Looper.
     */
    public void getCarState(ReadCarStateListener listener, Boolean forceDeviceRead) {
        // the known car-state is delivered after a short delay, it is not read again
        (new Handler()).postDelayed(() -> listener.onReadCarState(mCarState), 1000);
    }
    /**
     * Adds the client location to the car-state.
     * The car-state is updated, as well as the offline car-state and its update time.
     * @param clientLocation The client location to add to the car-state.
     */
    public void setClientLocationOnCarState(Location clientLocation) {
        // The same location object is stored in both states, so later coordinate updates in
        // updateCarState change it for both.
        mCarState.location = clientLocation;
        mOfflineCarState.location = clientLocation;
        mOfflineCarState.updatedAt = Calendar.getInstance();
    }
    public BikeLockState getBikeLockState() {
        return BikeLockState.UNKNOWN;
    }
    /**
     * Updates the car-state and the offline car-state with all non-null values of the given
     * car-state, sets the update time of the offline car-state and informs all listeners.
     * <p>
     * @param carState The car-state with the updated params.
     * @param fromDevice If true, the given car-state is passed to the listeners and a generic
     *                   replay state may be triggered; otherwise an empty car-state is passed.
     */
    void updateCarState(CarState carState, boolean fromDevice) {
        // Each non-null field of the input overwrites the stored field in both states, and null
        // fields keep the stored value. Example: stored fuel 50, incoming fuel null and mileage
        // 1200 gives fuel 50 and mileage 1200.
        if (carState == null) { return; }

        if (carState.fuel != null) {
            mCarState.fuel = carState.fuel;
            mOfflineCarState.fuel = carState.fuel;
        }
        if (carState.mileage != null) {
            mCarState.mileage = carState.mileage;
            mOfflineCarState.mileage = carState.mileage;
        }
        if (carState.immobilizer != null) {
            mCarState.immobilizer = carState.immobilizer;
            mOfflineCarState.immobilizer = carState.immobilizer;
        }
        if (carState.centralLock != null) {
            mCarState.centralLock = carState.centralLock;
            mOfflineCarState.centralLock = carState.centralLock;
        }
        if (carState.handbrake != null) {
            mCarState.handbrake = carState.handbrake;
            mOfflineCarState.handbrake = carState.handbrake;
        }
        if (carState.evCharging != null) {
            mCarState.evCharging = carState.evCharging;
            mOfflineCarState.evCharging = carState.evCharging;
        }
        if (carState.doors != null) {
            mCarState.doors = carState.doors;
            mOfflineCarState.doors = carState.doors;
        }
        if (carState.ignition != null) {
            mCarState.ignition = carState.ignition;
            mOfflineCarState.ignition = carState.ignition;
        }
        if (carState.lights != null) {
            mCarState.lights = carState.lights;
            mOfflineCarState.lights = carState.lights;
        }
        if (carState.keyfob != null) {
            mCarState.keyfob = carState.keyfob;
            mOfflineCarState.keyfob = carState.keyfob;
        }
        if (carState.card1 != null) {
            mCarState.card1 = carState.card1;
            mOfflineCarState.card1 = carState.card1;
        }
        if (carState.card2 != null) {
            mCarState.card2 = carState.card2;
            mOfflineCarState.card2 = carState.card2;
        }
        if (carState.speed != null) {
            mCarState.speed = carState.speed;
            mOfflineCarState.speed = carState.speed;
        }
        if (carState.location != null) {
            // initialize missing locations, then only take over the non-null coordinates
            if(mCarState.location == null) mCarState.location = new Location();
            if(mOfflineCarState.location == null) mOfflineCarState.location = new Location();

            if (carState.location.lat != null) {
                mCarState.location.lat = carState.location.lat;
                mOfflineCarState.location.lat = carState.location.lat;
            }
            if (carState.location.lng != null) {
                mCarState.location.lng = carState.location.lng;
                mOfflineCarState.location.lng = carState.location.lng;
            }
        }
        // The offline update time moves forward even when the input carried no non-null field.
        mOfflineCarState.updatedAt = Calendar.getInstance();

        // From this point carState means the changed part listeners see, not the input, so updates
        // from the app report no changes.
        if (!fromDevice) { carState = new CarState(); }
        for (VehicleConnectionListener listener : mListeners) {
            listener.onUpdateCarState(mCarState, carState);
        }
        // A replay needs a subclass that opts in, a device-sourced update and a booking with a
        // car; a missing replay secret is passed as null and no client location is sent.
        if (isGenericReplayStateOnStateUpdateRequired() && fromDevice && booking != null && booking.car != null)  {
            String replaySecret = booking.deviceData != null ? booking.deviceData.replaySecret : null;
            genericReplayState(booking.id, booking.car, replaySecret, null);
        }
    }

    void onClientAuthenticationError() {
        for (VehicleConnectionListener listener : mListeners) {
            listener.onClientAuthenticationError();
        }
    }
    void onBleActionError(EnumBleActionError bleActionError) {
        for (VehicleConnectionListener listener : mListeners) {
            listener.onBleActionError(bleActionError);
        }
    }
    /**
     * Storing the id keeps the next getInstance call for this booking from rebuilding the helper;
     * car state and the last device data are not refreshed here.
     */
    public void reloadFromBooking(Booking booking) {
        if (booking == null) { return; }

        setBooking(booking);
        lastBookingId = booking.id;
    }
    public void renewAccessToken(final Integer bookingId,
            final RenewAccessTokenListener renewAccessTokenListener) {
        // A null booking id returns without calling the listener at all.
        if (bookingId == null) { return; }

        final Context context = mContext.get();
        if (context == null) {
            renewAccessTokenListener.onFailure(Callback.Error.CANCELED);
            return;
        }
        // On success the base callback runs first, then the renewed booking replaces the stored
        // one, and only then is the listener told, so it sees the updated helper.
        Api.getInstance().renewCarAccessToken(context, bookingId, new BasicCallback<Booking>(context) {
            @Override
            public void success(Booking booking) {
                super.success(booking);

                VehicleConnectionHelper.this.reloadFromBooking(booking);
                renewAccessTokenListener.onSuccess(booking);
            }

            @Override
            public void failure(Callback.Error error, JSONObject errorObject) {
                super.failure(error, errorObject);
                renewAccessTokenListener.onFailure(error);
            }
        });
    }

    /**
     * These static wrappers let subclasses reach the location and Bluetooth helpers; their boolean
     * results come straight from those helpers.
     */
    static boolean requestLocationProvider(Activity activity) {
        return LocationManagerHelper.requestLocationProvider(activity);
    }
    static boolean requestLocationPermissions(Activity activity) {
        return LocationManagerHelper.requestPermissions(activity);
    }
    static boolean requestBluetoothPermissions(Activity activity) {
        return BluetoothHelper.requestPermissions(activity);
    }
    static boolean requestBluetoothActivation(Activity activity) {
        return BluetoothHelper.requestEnableBluetooth(activity);
    }

    /**
     * Bike and car share title and text and differ only in icon; a false isConnected cancels the
     * notification whatever the type.
     */
    protected void setNotification(boolean isConnected, EnumVehicleType vehicleType) {
        final Context context = mContext.get();
        if (context == null) { return; }

        String title; String text; int icon;
        switch (vehicleType) {
            case BIKE:
                title = context.getString(R.string.car_connection_notification_title);
                text = context.getString(R.string.car_connection_notification_connected_text);
                icon = R.drawable.ic_bike;
                break;
            case CAR:
                title = context.getString(R.string.car_connection_notification_title);
                text = context.getString(R.string.car_connection_notification_connected_text);
                icon = R.drawable.ic_vehicle;
                break;
            default:
                title = ""; text = ""; icon = 0;
        }
        handleNotification(isConnected, icon, title, text);
    }
    /**
     * Passing true makes the connecting text show in the same notification slot as the connected
     * one.
     */
    void setConnectingNotification() {
        final Context context = mContext.get();
        if (context == null) { return; }

        handleNotification(true,
                R.drawable.ic_connection,
                context.getString(R.string.car_connection_notification_title),
                context.getString(R.string.car_connection_notification_connecting_text));
    }
    /**
     * One fixed notification id is used, so connecting, connected and cancel all act on the same
     * notification and replace each other.
     */
    private void handleNotification(boolean isConnected,
                                    int smallIconRes, String title, String text) {
        final Context context = mContext.get();
        if (context == null) { return; }

        NotificationManager notificationManager = (NotificationManager)context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) { return; }

        if (isConnected) {
            Notification notification =
                    new NotificationCompat.Builder(context,
                            "CAR_CONNECTION_NOTIFICATIONS_CHANNEL")
                            .setSmallIcon(smallIconRes)
                            .setContentTitle(title)
                            .setContentText(text)
                            .build();
            notificationManager.notify(NOTIFICATION_CONNECTION, notification);
        } else {
            notificationManager.cancel(NOTIFICATION_CONNECTION);
        }
    }

    /**
     * Checks the device feature flag for Bluetooth Low Energy.
     */
    static boolean supportsBLE(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    static boolean isLocationProviderNeeded(Activity activity) {
        return LocationManagerHelper.isLocationProviderNeeded(activity);
    }
    /**
     * These flags read the static device data of the booking that last caused a rebuild in
     * getInstance; a missing flag counts as false.
     */
    public boolean isClientOnlyLocationReadingRequired() {
        if (mLastDeviceData != null && mLastDeviceData.requiresClientLocation != null) {
            return mLastDeviceData.requiresClientLocation;
        }
        return false;
    }
    public boolean isForceReturnSupported() {
        if (mLastDeviceData != null && mLastDeviceData.allowIgnoreReturnRequirements != null) {
            return mLastDeviceData.allowIgnoreReturnRequirements;
        }
        return false;
    }
    public boolean isManualProcessToLockRequired() {
        if (mLastDeviceData != null && mLastDeviceData.requiresManualProcessToLock != null) {
            return mLastDeviceData.requiresManualProcessToLock;
        }
        return false;
    }
    /**
     * With internet the shorter value is returned (10000 by default), otherwise, or when the
     * context is gone, the longer one (30000 by default); subclasses can change both.
     */
    public int getWatchDogTimeout() {
        final Context context = mContext.get();
        if (context != null && ConnectivityHelper.isConnectedToInternet(context)) {
            return connectedToInternetTimeoutValue();
        } else {
            return notConnectedToInternetTimeoutValue();
        }
    }

    /**
     * Replay operations are left to each subclass; genericReplayState is the one called from
     * updateCarState, and replayState additionally takes a replay reason.
     */
    public abstract Boolean clientStartReplayState(Integer bookingId, Car car,
            String replaySecret, Location clientLocation);
    public abstract void startReplayState(Integer bookingId, Car car,
            String replaySecret, Location clientLocation);
    public abstract void endReplayState(Integer bookingId, Car car,
            String replaySecret, Location clientLocation);
    public abstract void genericReplayState(Integer bookingId, Car car,
            String replaySecret, Location clientLocation);
    protected abstract void replayState(Integer bookingId, Car car, EnumReplayReason replayReason,
            String replaySecret, Location clientLocation);

    /**
     * Selects icon in setNotification; setConnected always passes CAR.
     */
    public enum EnumVehicleType { CAR, BIKE }

    /**
     * Conditions passed to listeners through onBleActionError.
     */
    public enum EnumBleActionError { IGNITION_IS_ON, KEYFOB_IS_OUT, CARD_1_IS_OUT, CARD_2_IS_OUT,
                                    CHARGE_CABLE_IS_OUT, KEY_REMOVED_ONCE, INTERNAL_ERROR }

    /**
     * Default capability answers for subclasses to override; with these a helper auto-reconnects,
     * can always connect and needs no permissions, Bluetooth or tokens.
     */
    public boolean isOfferingNonBleFunctions() { return false; }
    public boolean isSupportingLockableState() { return false; }
    public boolean isAutoConnectNeeded() { return true; }
    public boolean isLocationServicesNeeded(Activity activity, boolean isStartTrip) { return false; }
    public boolean isGenericReplayStateOnStateUpdateRequired() { return false; }
    public boolean isAbleToConnect(Context context) { return true; }
    public boolean isLocationPermissionNeeded(Activity activity, boolean isStartTrip) { return false; }
    public boolean isBluetoothPermissionsNeeded(Activity activity, boolean isStartTrip) {
        return false;
    }
    public boolean isBluetoothActivationNeeded(Activity activity, boolean isStartTrip) {
        return false;
    }
    public boolean isClientAuthenticationRequired() { return false; }
    public boolean isOnlyManualLockable() { return false; }
    public boolean isRenewAccessTokenNeeded() { return false; }
    public boolean isAccessTokenExpired() { return false; }

    /**
     * Overridable inputs for getWatchDogTimeout.
     */
    protected int connectedToInternetTimeoutValue() { return 10000; }
    protected int notConnectedToInternetTimeoutValue() { return 30000; }

    /**
     * Logs at level 3 tagged with the subclass name and hash code, so lines from separate helper
     * instances can be told apart.
     */
    protected void log(String message) {
        RemoteLogHelper.log(3, message, getClass().getSimpleName(), hashCode());
    }

    /**
     * onUpdateCarState receives the full merged state first and the changed part second, which is
     * empty for app-side updates and full replacements.
     */
    public interface VehicleConnectionListener {
        void onUpdateCarState(CarState carState, CarState changedCarState);
        void onUpdateBikeLockState(BikeLockState bikeLockState);
        void onUpdateBikeLockBatteryState(int batteryState);
        void onCarConnectionChanged(ConnectionStatus connected);
        void onClientAuthenticationError();
        void onBleActionError(EnumBleActionError bleActionError);
    }
    /**
     * Results of renewAccessToken; onFailure also gets CANCELED when the context is gone.
     */
    public interface RenewAccessTokenListener {
        void onSuccess(Booking booking);
        void onFailure(Callback.Error error);
    }
    /**
     * Callback for the delayed read in getCarState.
     */
    public interface ReadCarStateListener {
        void onReadCarState(CarState carState);
    }
    /**
     * Lock states a subclass may report; the base class always reports UNKNOWN.
     */
    public enum BikeLockState {
        UNLOCKED, LOCKED, LOCKABLE, CANCELED_CLOSE_DUE_TO_MOVEMENT,
        CANCELED_OPEN_DUE_TO_BLOCKED_BOLT, CANCELED_CLOSE_DUE_TO_BLOCKED_BOLT,
        CANCELED_CLOSE_DUE_TO_LOCKABLE_BY_HAND_ONLY, UNKNOWN
    }
}
