/*
 * Runs the SDK as an Android Service that joins a backend session, a local ActiveAndroid database
 * of keys, tokens and vehicle syntheses, and BLE and NFC links to a vehicle box. Most protected
 * operations first ask the SecurityManager whether the SDK is authenticated and throw
 * CoreException if openSession has not succeeded. BLE actions also need a used key with a main
 * virtual key, from which getBleManager lazily builds the one BleManager. Events from that manager
 * reach the registered BleListeners through listenBleEvent; lock, unlock and engine events first
 * trigger a synthesis read, which saveSynthesis merges into the vehicle's last snapshot and queues
 * for upload. Database and log work runs in submission order on one single-thread executor, and
 * many results are posted to the main thread while others reach the callback on whatever thread
 * produced them.
 */
package com.callebex.sdk.service;

import android.app.Notification;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.nfc.NfcManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.callebex.sdk.OtaNotificationInterface;
import com.callebex.sdk.R;
import com.callebex.sdk.action.BleManager;
import com.callebex.sdk.action.callback.BleConnectCallback;
import com.callebex.sdk.action.callback.BleConnectionListener;
import com.callebex.sdk.action.callback.BleManagerEventListener;
import com.callebex.sdk.action.callback.DisconnectCallback;
import com.callebex.sdk.action.callback.RssiListener;
import com.callebex.sdk.action.callback.RtcCallback;
import com.callebex.sdk.action.callback.VehicleDataListener;
import com.callebex.sdk.action.exception.BleException;
import com.callebex.sdk.api.Api;
import com.callebex.sdk.api.ResultCallback;
import com.callebex.sdk.api.callback.EnableKeyListener;
import com.callebex.sdk.api.dto.request.SdkKeyRequest;
import com.callebex.sdk.api.dto.request.SdkSessionRequest;
import com.callebex.sdk.api.dto.response.SdkKey;
import com.callebex.sdk.core.converter.EventDecoder;
import com.callebex.sdk.core.converter.SynthesisListConverter;
import com.callebex.sdk.core.converter.VehicleDataConverter;
import com.callebex.sdk.core.listener.AuthListener;
import com.callebex.sdk.core.listener.BleEventListener;
import com.callebex.sdk.core.receiver.BleStateReceiver;
import com.callebex.sdk.core.receiver.NfcReceiver;
import com.callebex.sdk.core.tool.OtaLogger;
import com.callebex.sdk.csm.EventValue;
import com.callebex.sdk.csm.RtcTime;
import com.callebex.sdk.csm.Synthesis;
import com.callebex.sdk.csm.VehicleAction;
import com.callebex.sdk.database.Key;
import com.callebex.sdk.database.LastVehicleSynthesis;
import com.callebex.sdk.database.LogAction;
import com.callebex.sdk.database.Vehicle;
import com.callebex.sdk.database.VehicleSynthesis;
import com.callebex.sdk.database.VirtualKey;
import com.callebex.sdk.database.dao.KeyFinder;
import com.callebex.sdk.database.finder.VirtualKeyFinder;
import com.callebex.sdk.database.service.ApiKeyService;
import com.callebex.sdk.database.service.LastVehicleSynthesisService;
import com.callebex.sdk.database.service.LogActionRepository;
import com.callebex.sdk.database.service.VehicleSynthesisService;
import com.callebex.sdk.database.token.VirtualKeyRepository;
import com.callebex.sdk.nfc.NfcController;
import com.callebex.sdk.nfc.exception.NfcException;
import com.callebex.sdk.security.SecurityManager;
import com.callebex.sdk.service.api.callback.ApiErrorCallback;
import com.callebex.sdk.service.api.callback.AuthenticateCallback;
import com.callebex.sdk.service.api.callback.CreateKeyCallback;
import com.callebex.sdk.service.api.callback.EnableKeyCallback;
import com.callebex.sdk.service.api.callback.EndKeyCallback;
import com.callebex.sdk.service.api.callback.GenerateTokensCallback;
import com.callebex.sdk.service.api.enumerator.ApiCode;
import com.callebex.sdk.service.api.enumerator.HttpStatus;
import com.callebex.sdk.service.api.enumerator.Url;
import com.callebex.sdk.service.ble.callback.BleConnectionCallback;
import com.callebex.sdk.service.ble.callback.BleDisableEngineCallback;
import com.callebex.sdk.service.ble.callback.BleDisconnectionCallback;
import com.callebex.sdk.service.ble.callback.BleEnableEngineCallback;
import com.callebex.sdk.service.ble.callback.BleErrorCallback;
import com.callebex.sdk.service.ble.callback.BleListener;
import com.callebex.sdk.service.ble.callback.BleLockDoorsCallback;
import com.callebex.sdk.service.ble.callback.BleReadRssiCallback;
import com.callebex.sdk.service.ble.callback.BleUnlockDoorsCallback;
import com.callebex.sdk.service.ble.callback.BleUnnamedActionFiveCallback;
import com.callebex.sdk.service.ble.callback.BleUnnamedActionFourCallback;
import com.callebex.sdk.service.ble.callback.BleUnnamedActionOneCallback;
import com.callebex.sdk.service.ble.callback.BleUnnamedActionSixCallback;
import com.callebex.sdk.service.ble.callback.BleUnnamedActionThreeCallback;
import com.callebex.sdk.service.ble.callback.BleUnnamedActionTwoCallback;
import com.callebex.sdk.service.ble.callback.BleVehicleDataCallback;
import com.callebex.sdk.service.ble.enumerator.BleError;
import com.callebex.sdk.service.ble.enumerator.BluetoothState;
import com.callebex.sdk.service.core.callback.DataLoader;
import com.callebex.sdk.service.core.callback.SwitchToKeyCallback;
import com.callebex.sdk.service.core.exception.CoreException;
import com.callebex.sdk.service.nfc.callback.LastNfcDataCallback;
import com.callebex.sdk.service.nfc.callback.NfcEventCallback;
import com.callebex.sdk.service.nfc.enumerator.NfcError;
import com.callebex.sdk.service.object.DoorsState;
import com.callebex.sdk.service.object.SyncState;
import com.callebex.sdk.service.object.request.OtaKeyRequest;
import com.callebex.sdk.service.object.request.OtaSessionRequest;
import com.callebex.sdk.service.object.response.OtaEvent;
import com.callebex.sdk.service.object.response.OtaKey;
import com.callebex.sdk.service.object.response.OtaLastVehicleData;
import com.callebex.sdk.service.object.response.OtaOperation;
import com.callebex.sdk.service.object.response.OtaState;
import com.callebex.sdk.service.object.response.OtaVehicleData;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import net.danlew.android.joda.JodaTimeAndroid;

/**
 * Besides being the started service, the class receives Google API client connection results,
 * Bluetooth adapter and NFC notifications from its own receivers, and authentication events; the
 * overriding methods near the end of the class implement these interfaces.
 */
public class CalleBexService extends Service implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,  BleEventListener, AuthListener {
    /**
     * Tags each log entry with its origin: CSM for events the BLE manager reports unprompted in
     * listenBleEvent, EXTERNAL for results of calls the app made (connect, disconnect,
     * getVehicleData, configureCsmTime's early exits), and INTERNAL for the RTC exchange the
     * service runs on its own.
     */
    enum LogSource{
        CSM,
        EXTERNAL,
        INTERNAL
    }

    /**
     * Set to the application context in onCreate, so it stays null until the service has been
     * created at least once; getContext hands it to code that holds no service reference.
     */
    protected static Context mContext;

    public static Context getContext() {
        return mContext;
    }



    private static final int LOADER_OTA_KEYS_ID = CalleBexService.class.hashCode();

    /**
     * Both receivers are created and registered once in initBroadcastReceivers;
     * destroyBroadcastReceivers unregisters them but leaves the fields set.
     */
    private BleStateReceiver bleStateReceiver;
    private NfcReceiver nfcReceiver;

    /**
     * CalleBex Security Manager
     */
    private SecurityManager mOtaSecurityManager;
    /**
     * Built and connected in initGoogleApiClient, disconnected in onDestroy, and passed to every
     * BleManager that getBleManager creates.
     */
    private GoogleApiClient googleApiClient;

    /**
     * CalleBex API
     */
    Api mApi;
    /**
     * Built lazily by getBleManager from the used key's main virtual key and dropped by
     * disconnectKey; both create and clear it while holding locker.
     */
    BleManager mBleManager;
    public abstract static class Task{
        public abstract void execute();
    }
    /**
     * Guards creation and teardown of mBleManager, so getBleManager cannot hand out a manager that
     * disconnectKey is tearing down and two threads cannot build two managers.
     */
    private final Object locker = new Object();
    /**
     * BLE listeners keyed by an id the caller picks; registering an id already present logs a
     * warning and replaces the earlier listener, and both dispatch methods walk its values.
     */
    private HashMap<Integer, BleListener> mBleEventCallback = new HashMap<>();

    /**
     * While true, getBleManager throws IllegalStateException, which blocks every BLE operation;
     * onEndKeyDone sets it back to false.
     */
    boolean endingBooking =false;

    /**
     * Handler on the main looper through which many callbacks to the app are posted, so they run
     * on the UI thread in the order posted.
     */
    Handler mainThread = new Handler(Looper.getMainLooper());
    /**
     * One worker thread, so log writes, synthesis uploads, key switches and history loads run one
     * at a time in submission order and never on the caller's thread.
     */
    Executor databaseExecutor = Executors.newSingleThreadExecutor();
    /**
     * NFC callbacks keyed by a caller-chosen id, with the same overwrite-on-duplicate rule as the
     * BLE map; onNfcAction notifies every non-null value.
     */
    private HashMap<Integer, NfcEventCallback> mNfcEventCallback = new HashMap<>();
    /**
     * Becomes true in onRtcConfigured and false on resetSdkValues, on a disconnect request and on
     * a DISCONNECTED state event; configureCsmTime reads it to decide whether to run the RTC
     * exchange again.
     */
    private boolean isTimeSet = false;
    /**
     * Returned by getLogRepository; resetLogState reaches the stored logs through it.
     */
    final LogActionRepository logActionService = new LogActionRepository();
    final ApiKeyService apiKeyService = new ApiKeyService();
    final VirtualKeyFinder keyService = new VirtualKeyFinder();
    final VehicleSynthesisService vehicleSynthesisService = new VehicleSynthesisService();
    private final LastVehicleSynthesisService lastVehicleSynthesisService = new LastVehicleSynthesisService();


    /**
     * Key in use for BLE actions and NFC; set through setUsedKey, filled from the database on
     * first need by getUsedKey, saveSynthesis or getBleManager, and cleared by disconnectKey.
     */
    Key mUsedKey;


    static int lastIndex;
    static int flowState;

    // Initial state of the internal counters
    static {
        flowState = 1;
        flowState = (lastIndex + 0x67) % 128;
    }

    /**
     * Both versions are cleared when a connection is made and filled by onVersionsReceived;
     * csmVersion decides which unlock action the three-argument unlockDoors sends.
     */
    private Float bleVersion;
    Float csmVersion;

    // -------------------------------------------------------------------------
    // Service initialization
    // -------------------------------------------------------------------------
    @Override
    public void onCreate() {
        super.onCreate();
        // Loads Joda-Time's time zone data; the synthesis dates later converted with toDate() rely
        // on it.
        JodaTimeAndroid.init(this);
        // The database must be ready before resetLogState queues its query on LogAction and before
        // any Select or Delete in this class.
        ActiveAndroid.initialize(this, false);
        // Queued on databaseExecutor, so it runs after onCreate returns; it puts every stored log
        // back to NEW so an upload cut short earlier is sent again.
        resetLogState();
        CalleBexService.mContext = getApplicationContext();

        // The preference named "PRODUCTION" holds the name of a Url constant, defaulting to
        // Url.PRODUCTION; Url.valueOf throws IllegalArgumentException if the stored string is not
        // a constant name.
        SharedPreferences sharedPreferences = getSharedPreferences("CalleBexService", Context.MODE_PRIVATE);
        Url environment = Url.valueOf(sharedPreferences.getString("PRODUCTION",
                Url.PRODUCTION.toString()));
        // Reads the same preference again and builds mApi, which every backend call in this class
        // uses.
        initializeApi();

        // Log information about configuration
        OtaLogger.log(Log.VERBOSE, "OTA keys", "********************************************************************");
        OtaLogger.log(Log.VERBOSE, "OTA keys", "* SDK KeyCore Android v3.12.2");
        OtaLogger.log(Log.VERBOSE, "OTA keys", "* SDK Environment " + environment.toString() + " : " + environment.getUrl());
        OtaLogger.log(Log.VERBOSE, "OTA keys", "* SDK APP ID key " + getSecurityManager().getAppIdKey());
        OtaLogger.log(Log.VERBOSE, "OTA keys", "* Device support NFC ? " + getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC));
        OtaLogger.log(Log.VERBOSE, "OTA keys", "* Device support BLE ? " + getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE));
        OtaLogger.log(Log.VERBOSE, "OTA keys", "* Device Manufacturer " + Build.MANUFACTURER);
        OtaLogger.log(Log.VERBOSE, "OTA keys", "* Device Model " + Build.MODEL);
        OtaLogger.log(Log.VERBOSE, "OTA keys", "* Device API version " + Build.VERSION.SDK_INT);
        OtaLogger.log(Log.VERBOSE, "OTA keys", "********************************************************************");
        // Receivers are registered before the Google client connects; both run only once per
        // created service.
        initBroadcastReceivers();
        initGoogleApiClient();
    }

    /**
     * The client is built once with the location API, but connect() is called on each invocation;
     * the connection callbacks at the end of the class do nothing, so the outcome is not acted on
     * here.
     */
    private void initGoogleApiClient() {
        if (googleApiClient == null) {
            googleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }
        googleApiClient.connect();
    }

    /**
     * The Bluetooth state receiver is registered with the system; the NFC receiver gets only local
     * broadcasts with action com.callebex.sdk.NFC_EVENT. The null checks prevent a second
     * registration.
     */
    private void initBroadcastReceivers() {
        if (bleStateReceiver == null) {
            bleStateReceiver = new BleStateReceiver(this);
            IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
            registerReceiver(bleStateReceiver, filter);
        }

        if (nfcReceiver == null) {
            nfcReceiver = new NfcReceiver(new NfcController(this), this);
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
            IntentFilter localFilter = new IntentFilter("com.callebex.sdk.NFC_EVENT");
            localBroadcastManager.registerReceiver(nfcReceiver, localFilter);
        }
    }

    /**
     * Unregistering a receiver that is not registered throws, so each attempt is wrapped and its
     * exception dropped, letting the second receiver still be removed if the first fails.
     */
    private void destroyBroadcastReceivers() {
        if (bleStateReceiver != null) {
            try {
                unregisterReceiver(bleStateReceiver);
            } catch (Exception ignored) {
            }
        }

        if (nfcReceiver != null) {
            try {
                LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
                localBroadcastManager.unregisterReceiver(nfcReceiver);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * googleApiClient is non-null here because onCreate always builds it before the service can be
     * destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyBroadcastReceivers();
        googleApiClient.disconnect();
    }

    /**
     * Binding is not supported; a bind request gets no IBinder.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Wipes all local key and vehicle data, drops authentication and the BLE link, and rebuilds
     * mApi from the stored environment; dispatchApiFailure, closeSession and configureEnvironment
     * call it.
     */
    private void resetSdkValues() {
        OtaLogger.log(Log.WARN, "CalleBexService", "resetSdkValues() erase all data");

        // Rows that refer to others go first: syntheses and last syntheses before vehicles,
        // virtual keys before keys. One try covers all five deletes, so if one throws, the tables
        // after it are left as they were, while the rest of the reset still runs.
        try {
            new Delete().from(VehicleSynthesis.class).execute();
            new Delete().from(LastVehicleSynthesis.class).execute();
            new Delete().from(VirtualKey.class).execute();
            new Delete().from(Vehicle.class).execute();
            new Delete().from(Key.class).execute();
        } catch (Exception e) {
            OtaLogger.log(Log.WARN, "CalleBexService", "resetSdkValues() Exception: " + e.getLocalizedMessage());
        }

        // The remaining steps run whether or not the deletes succeeded, so the SDK always ends
        // unauthenticated, with isTimeSet false and no BLE manager or used key.
        getSecurityManager().setAuthenticated(false);
        isTimeSet = false;
        disconnectKey();

        OtaLogger.log(Log.DEBUG, "CalleBexService", "New AccessDeviceToken generated: " + getSecurityManager().getAccessDeviceToken());
        // Built from the preference as it stands now; in configureEnvironment this is still the
        // old environment, and that method replaces mApi again right after storing the new one.
        mApi = new Api(this, Url.valueOf(getSharedPreferences("CalleBexService", Context.MODE_PRIVATE).getString("PRODUCTION", Url.PRODUCTION.toString())));
    }

    private void initializeApi() {
        mApi = new Api(this, Url.valueOf(getSharedPreferences("CalleBexService", Context.MODE_PRIVATE).getString("PRODUCTION", Url.PRODUCTION.toString())));
    }

    /**
     * A null environment only logs an error, and an unchanged one only logs a warning; a real
     * change erases all local data before the new value is stored.
     */
    protected void configureEnvironment(Url environment) {
        if (environment != null) {
            SharedPreferences sharedPreferences = getSharedPreferences("CalleBexService", Context.MODE_PRIVATE);
            if (Url.valueOf(sharedPreferences.getString("PRODUCTION", Url.PRODUCTION.toString())) != environment) {
                // The reset must come first because it disconnects, deletes data tied to the old
                // backend and builds an Api from the old preference, which the lines below then
                // overwrite.
                resetSdkValues();
                SharedPreferences.Editor editor;
                editor = sharedPreferences.edit();
                editor.putString("PRODUCTION", environment.toString());
                editor.apply();
                // Built from the argument directly, since apply() writes the preference
                // asynchronously.
                mApi = new Api(this, environment);
            } else {
                OtaLogger.log(Log.WARN, "CalleBexService", "configureEnvironment() Environment already configured with this value");
            }
        } else {
            OtaLogger.log(Log.ERROR, "CalleBexService", "configureEnvironment() field missing");
        }
    }


    /**
     * Requires authentication; a null key, a null otaId or an otaId of 0 throws
     * NullPointerException rather than IllegalArgumentException.
     */
    protected void switchToKey(OtaKey key, final SwitchToKeyCallback callback) {
        if (!getSecurityManager().isAuthenticated()) {
            throw new CoreException("The SDK is not authenticated.");
        }
        if (key != null && key.getOtaId() != null && key.getOtaId() != 0) {
            // If the key is already configured in the device
            if (mUsedKey != null && mUsedKey.getOtaId().equals(key.getOtaId())) {
                OtaLogger.log(Log.WARN, "CalleBexService", "Key is already used");
                if (callback != null) {
                    mainThread.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onKeySwitched(VehicleDataConverter.convertKey(mUsedKey));
                        }
                    });
                }
                return;
            }
            // Else switch device to existing key
            databaseExecutor.execute(new SwitchToKeyTask(this, key, callback));
        } else {
            throw new NullPointerException("key cannot be null");
        }
    }

    protected String getAppId() {
        return getSecurityManager().getAppIdKey();
    }

    /**
     * A null or invalid request throws IllegalArgumentException. If the SDK is already
     * authenticated, onAuthenticated runs at once on the caller's thread and no request is sent.
     */
    protected void openSession(OtaSessionRequest otaSessionRequest, final AuthenticateCallback callback) {
        if (otaSessionRequest != null && otaSessionRequest.isValid()) {
            if (getSecurityManager().isAuthenticated()) {
                if (callback != null) {
                    callback.onAuthenticated();
                }
            } else {
                openInternalSession(otaSessionRequest, callback);
            }
        } else {
            throw new IllegalArgumentException(otaSessionRequest == null ? "OtaSessionRequest object cannot be null" : "OtaSessionRequest has missing mandatory fields");
        }
    }

    /**
     * The device token is stored in the SecurityManager before the request is sent; the request
     * carries the device language code, such as "fr" for a French locale.
     */
    private void openInternalSession(OtaSessionRequest otaSessionRequest, final AuthenticateCallback callback) {
        SdkSessionRequest sdkSessionRequest = new SdkSessionRequest(otaSessionRequest);
        sdkSessionRequest.setLocale(Locale.getDefault().getLanguage());

        getSecurityManager().setDeviceToken(otaSessionRequest.getDeviceToken());

        mApi.openSession(sdkSessionRequest, new ResultCallback() {
            @Override
            public void success(Object response) {
                if (callback != null) {
                    callback.onAuthenticated();
                }
            }

            @Override
            public void failure(HttpStatus status, ApiCode code) {
                CalleBexService.this.dispatchApiFailure(callback, status, code);
            }
        });
    }

    // -------------------------------------------------------------------------
    // Others
    // -------------------------------------------------------------------------
    public abstract static class ServiceEvent {
        public abstract void onEvent();
    }



    static int flowCounter;

    public abstract static class Callback {
        public abstract void execute();
    }

    /**
     * Created on first use; every authentication, token, timeout and feature-flag call in this
     * class goes through this accessor rather than the field.
     */
    private SecurityManager getSecurityManager() {
        if (mOtaSecurityManager == null)
            mOtaSecurityManager = new SecurityManager();

        return mOtaSecurityManager;
    }

    /**
     * Closing a session wipes everything through resetSdkValues; the token the call returns is
     * discarded.
     */
    protected void closeSession() {
        getAccessDeviceToken(true);
    }

    protected String getAccessDeviceToken() {
        return getAccessDeviceToken(false);
    }

    /**
     * With true, the wipe runs first, so the token returned is the one the SecurityManager holds
     * after the reset.
     */
    protected String getAccessDeviceToken(boolean iHasToCloseSession) {
        if (iHasToCloseSession)
            resetSdkValues();

        return getSecurityManager().getAccessToken();
    }

    /**
     * Runs its query on the caller's thread. A null otaId, an unknown key, a key without a vehicle
     * and a vehicle without rows each log and convert an empty list instead of throwing.
     */
    protected List<OtaVehicleData> getVehicleDataHistory(OtaKey keyToBeInformed) {

        if (!getSecurityManager().isAuthenticated())
            throw new CoreException("The SDK is not authenticated.");

        if (keyToBeInformed == null)
            throw new IllegalArgumentException("OtaKey input object parameter is not supposed to be null");

        List<VehicleSynthesis> vehicleSyntheses;
        if (keyToBeInformed.getOtaId() == null) {
            OtaLogger.log(Log.ERROR, "VehicleSynthesisService", "otaId is null in given object, abort command");
            vehicleSyntheses = new ArrayList<>();
        } else {
            Key key = KeyFinder.find(keyToBeInformed.getOtaId());
            if (key == null) {
                OtaLogger.log(Log.ERROR, "VehicleSynthesisService", "No key found with given parameter, abort command");
                vehicleSyntheses = new ArrayList<>();
            } else if (key.getVehicle() == null) {
                OtaLogger.log(Log.ERROR, "VehicleSynthesisService", "Vehicle is null in Key object");
                vehicleSyntheses = new ArrayList<>();
            } else {
                final long vehicleId = key.getVehicle().getId();
                // Selects every synthesis of the key's vehicle, newest first by row id: for
                // vehicle id 7, all rows whose Vehicle column is 7, highest _id first.
                vehicleSyntheses = new Select().from(VehicleSynthesis.class)
                        .where("Vehicle = ?", vehicleId)
                        .orderBy("_id DESC").execute();
                if (vehicleSyntheses == null || vehicleSyntheses.size() == 0) {
                    OtaLogger.log(Log.WARN, "VehicleSynthesisService", "No vehicle data history found");
                    vehicleSyntheses = new ArrayList<>();
                }
            }
        }

        return VehicleDataConverter.convertVehicleDataList(vehicleSyntheses);
    }

    /**
     * Unlike the history method, a null otaId throws here. An unknown key or a vehicle without a
     * last snapshot only logs and passes null to the converter.
     */
    protected OtaLastVehicleData getLastVehicleData(final OtaKey ota) {

        if (!getSecurityManager().isAuthenticated())
            throw new CoreException("The SDK is not authenticated.");

        if (ota == null)
            throw new IllegalArgumentException("OtaKey input object parameter is not supposed to be null");

        if (ota.getOtaId() == null)
            throw new IllegalArgumentException("otaId is null in given object, abort command");

        Key key = KeyFinder.find(ota.getOtaId());
        LastVehicleSynthesis vehicleSynthesis = null;
        if (key == null) {
            OtaLogger.log(Log.ERROR, "LastVehicleSynthesisService", "No key found with given parameter, abort command");
        } else if (key.getVehicle() != null && key.getVehicle().getLastSynthesis() != null) {
            vehicleSynthesis = key.getVehicle().getLastSynthesis();
        } else {
            OtaLogger.log(Log.WARN, "LastVehicleSynthesisService", "Last vehicle data not available");
        }

        OtaLastVehicleData lastVehicleData = VehicleDataConverter.convertLastVehicleData(vehicleSynthesis);

        return lastVehicleData;
    }

    /**
     * Authentication is checked here on the caller's thread and again inside the synchronous
     * overload on the executor; with a null callback nothing is loaded at all.
     */
    protected void getVehicleDataHistory(final OtaKey ota, final DataLoader<List<OtaVehicleData>> callback) {
        if (!getSecurityManager().isAuthenticated())
            throw new CoreException("The SDK is not authenticated.");

        // Loads the history off the main thread and hands the result back on it
        databaseExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The query and conversion run on databaseExecutor; only the delivery of the
                // result is posted to the main looper.
                final List<OtaVehicleData> result = callback == null ? null : getVehicleDataHistory(ota);
                if (callback != null)
                    new Handler(Looper.getMainLooper()).post(() -> callback.onDataLoaded(result));
            }
        });
    }

    /**
     * Checks the system feature, so it reports hardware support, not whether Bluetooth is switched
     * on.
     */
    public boolean isDeviceSupportBle() {
        return getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    /**
     * A device without NFC hardware has no default adapter, so this is false; it says nothing
     * about whether NFC is switched on.
     */
    public boolean isDeviceSupportNfc() {
        return ((NfcManager) getSystemService(NFC_SERVICE)).getDefaultAdapter() != null;
    }

    /**
     * Works synchronously on the caller's thread and answers through the callback: a missing
     * synthesis, or a null or empty event list, becomes NO_OPERATION; a device without NFC becomes
     * FEATURE_NOT_AVAILABLE.
     */
    protected void getLastNfcData(LastNfcDataCallback lastNfcDataCallback) {

        if (!getSecurityManager().isAuthenticated())
            throw new CoreException("The SDK is not authenticated.");

        try {
            if (!isDeviceSupportNfc())
                throw new NfcException("Device does not support NFC", NfcError.FEATURE_NOT_AVAILABLE);

            Synthesis vehicleSynthesis = getLastNfcVehicleData();

            // The raw synthesis bytes read from NFC are wrapped in a new, unsaved VehicleSynthesis
            // so the shared converter can turn them into an OtaVehicleData.
            VehicleSynthesis finalVehicleSynthesis = new VehicleSynthesis();
            if (vehicleSynthesis != null)
                finalVehicleSynthesis.setSynthesis(vehicleSynthesis.getRawSynthesis());
            else
                finalVehicleSynthesis = null;

            List<EventValue> eventValues = getLastNfcEvents();
            if (finalVehicleSynthesis == null || eventValues == null || eventValues.isEmpty())
                throw new NfcException("No NFC operation occurred", NfcError.NO_OPERATION);

            if (lastNfcDataCallback != null) {
                // Only the first event in the list is decoded and reported, together with the
                // synthesis.
                lastNfcDataCallback.onNfcLastData(
                        EventDecoder.decodeEvent(eventValues.get(0).getEventByte()),
                        VehicleDataConverter.convertSynthesis(finalVehicleSynthesis));
            }
        } catch (NfcException e) {
            if (lastNfcDataCallback != null)
                lastNfcDataCallback.onNfcError(e.getError());
        }
    }



  static int flowToggle;

  /**
   * Start listening to NFC events.
   *
   * @param id an unique integer to identify a callback if you need to stop listening
   * to events.
   * @param callback is the callback to be run when an event occurred.
   * @return {@code false} if an error occurred,
   * {@code true} otherwise.
   *
   * @see NfcEventCallback
   */
  protected boolean registerNfcEvent(int id, NfcEventCallback callback) {
    try {
      if (!isDeviceSupportNfc()) {
        throw new NfcException("Device does not support NFC",
            NfcError.FEATURE_NOT_AVAILABLE);
      }
      if (callback == null) {
        OtaLogger.log(Log.ERROR, "CalleBexService", "NfcEventCallback can not be null");
        return false;
      }
      // A second registration under the same id is allowed: it logs a warning and the put below
      // replaces the earlier callback.
      if (mNfcEventCallback.get(id) != null) {
        OtaLogger.log(Log.WARN, "CalleBexService", "register NFC Event on an existing one");
      }
      OtaLogger.log(Log.DEBUG, "CalleBexService", "register NFC listener with id " + id);
      mNfcEventCallback.put(id, callback);
    } catch (NfcException nfcE) {
      OtaLogger.log(Log.ERROR, "CalleBexService", "Cannot register NFC listener because: " +
          nfcE.getMessage());
      return false;
    }
    return true;
  }

  /**
   * Stop listening to NFC events.
   *
   * @param id is the integer you provided when calling the {@code
   * registerNfcEvent(int id, NfcEventCallback callback)} method.
   * @return {@code true} if the {@code id} was registered on this service.
   *
   * @see NfcEventCallback
   */
  protected boolean unregisterNfcEvent(int id) {
    if (mNfcEventCallback.get(id) != null) {
      OtaLogger.log(Log.DEBUG, "CalleBexService", "Unregister NFC listener with id " + id);
      // The id was just found with a non-null callback, so remove returns it and the result is
      // true.
      return mNfcEventCallback.remove(id) != null;
    } else {
      OtaLogger.log(Log.ERROR, "CalleBexService", "No NFC listener registered with the id " + id);
      return false;
    }
  }

  /**
     * Set the device access values directly. Only available in debug mode.
     *
     * @param accessId is the access id to set
     * @param token is the access token to set
     */
   protected void debugSetAccessDevice(String accessId, String token) {
       // Outside debug mode the values are ignored and only an error is logged.
       if (!OtaLogger.isInDebugMode()) {
           OtaLogger
               .log(Log.ERROR, "CalleBexService", "Not available in release mode, " +
                   "use CalleBexApplication#setDebugMode(boolean) to change this" +
                   " for debugging purposes");
           return;
       }
       OtaLogger.log(Log.WARN, "CalleBexService", "Only available for debugging purposes, " +
           "do not forget to remove when releasing");
       getSecurityManager().setDebugAccess(accessId, token);
   }

  protected void getLocalKeys(final DataLoader<List<OtaKey>> dataLoader) {
      if(!getSecurityManager().isSdkAuthenticated()) {
         throw new CoreException("The SDK is not authenticated.");
      }
            // Only the list query runs on databaseExecutor; dataLoader.load is called on that
            // background thread and hands the keys to the main thread. The authentication check runs twice, once
            // here on the caller's thread and again inside getLocalKeys() on the executor.
            databaseExecutor.execute( () -> dataLoader.load(getLocalKeys()));

  }

  /**
   * Reads every Key row on the caller's thread, with no filter on enabled or used state.
   */
  protected List<OtaKey> getLocalKeys() {
      if (!getSecurityManager().isSdkAuthenticated()) {
          throw new CoreException("The SDK is not authenticated.");
      }
      return VehicleDataConverter.convertKeys(new Select().from(Key.class).execute());
  }

  protected boolean isAuthenticated() {
      return getSecurityManager().isSdkAuthenticated();
  }

  /**
   * Each call builds a new NfcController on the application context and returns the events it has
   * stored from the last NFC exchange.
   */
  private List<EventValue> getLastNfcEvents() {

        return new NfcController(getApplicationContext()).getEvents();

  }

  /**
   * Same pattern as getLastNfcEvents, returning the last vehicle synthesis read over NFC, or null
   * when there is none.
   */
  private Synthesis getLastNfcVehicleData() {

    return new NfcController(getApplicationContext()).getVehicleData();

  }

  /**
   * The database lookup runs only while mUsedKey is null; once found, the cached key is returned
   * on later calls. With no used key the converter receives null.
   */
  protected OtaKey getUsedKey() {
    if (mUsedKey == null) {
      mUsedKey = KeyFinder.findUsedKey();
    }
    return VehicleDataConverter.convertKey(mUsedKey);
  }


    /**
     * Passing null clears the key, as disconnectKey does; once the NFC receiver exists it is told
     * of every change so its key stays in step with this field.
     */
    final void setUsedKey(Key keyId) {
        mUsedKey = keyId;
        if(nfcReceiver != null) {
          nfcReceiver.onKeyChanged(keyId);
        }
    }

    /**
     * Create keys from a {@code OtaKeyRequest} and send the request to the backend.
     *
     * @param keyRequest is the {@code OtaKeyRequest} describing the keys to create
     * @param callback is the {@code CreateKeyCallback} to notify the user of success/failure
     */
    protected void createKey(final OtaKeyRequest keyRequest, final CreateKeyCallback callback) {
        if (!getSecurityManager().isSdkAuthenticated()) {
          throw new CoreException("The SDK is not authenticated.");
        }
        if (keyRequest != null && keyRequest.isValid()) {
            // On success the SdkKey list from the server is not handed on; the callback receives
            // getLocalKeys(), read from the database on the main thread when the posted runnable
            // runs.
            mApi.createKey(new SdkKeyRequest(keyRequest), new com.callebex.sdk.api.callback.CreateKeyCallback() {
                        @Override
                        public void onKeyCreated(List<SdkKey> sdkKeys) {
                            if (callback != null) {
                                Runnable runnable = () -> callback.onKeyCreated(getLocalKeys());
                                mainThread.post(runnable);
                            }
                        }

                        @Override
                        public void onFailure(final HttpStatus status,  final ApiCode errorCode) {
                          dispatchApiFailure(callback, status, errorCode);
                        }
                    });

        } else if (keyRequest == null) {
            throw new IllegalArgumentException("OtaKeyRequest object cannot be null");
        } else {
            throw new IllegalArgumentException("OtaKeyRequest has missing mandatory fields");
        }
    }

    /**
     * Reset the SDK values when the access is refused, then report the failure on the
     * main thread.
     */
    final void dispatchApiFailure(final ApiErrorCallback callback, final HttpStatus status,
                                  final ApiCode code) {
        // Only these two codes wipe local data and drop authentication; the wipe runs on the
        // thread that delivered the failure, before the error is posted to the main thread.
        if (code == ApiCode.ACCESS_DENIED || code == ApiCode.ERROR_INVALID_AUTH_API_KEY) {
            resetSdkValues();
        }
        if (callback != null) {
            mainThread.post(() -> callback.onApiError(status, code));
        }
    }

    /**
     * Same checks as createKey, but the generated SdkKey list is passed straight to the callback
     * on the main thread without reading the database.
     */
    protected void generateVirtualKeys(OtaKeyRequest keyRequest, final GenerateTokensCallback callback) {
        if (!getSecurityManager().isSdkAuthenticated()) {
          throw new CoreException("The SDK is not authenticated.");
        }
        if (keyRequest != null && keyRequest.isValid()) {
            mApi.generateTokens(new SdkKeyRequest(keyRequest), new com.callebex.sdk.api.callback.GenerateTokensCallback() {
                @Override
                public void onTokensGenerated(List<SdkKey> sdkKeys) {
                    if (callback != null) {
                        Runnable runnable = () -> {
                        callback.onTokensGenerated(sdkKeys);
                    };
                    mainThread.post(runnable);
                    }
                }

                @Override
                public void onFailure(final HttpStatus status, final ApiCode errorCode) {
                  dispatchApiFailure(callback, status, errorCode);
                }
            });

        } else if (keyRequest == null) {
            throw new IllegalArgumentException("OtaKeyRequest object cannot be null");
        } else {
            throw new IllegalArgumentException("OtaKeyRequest has missing mandatory fields");
        }
    }

  /**
   * Same checks as createKey; the server's counts of enabled keys and failures are posted
   * unchanged to the callback on the main thread.
   */
  protected void enableKey(final OtaKeyRequest sdkKeyRequest, final EnableKeyCallback callback) {
    if(!getSecurityManager().isSdkAuthenticated()) {
         throw new CoreException("The SDK is not authenticated.");
       }
      if (sdkKeyRequest != null && sdkKeyRequest.isValid()) {
          mApi.enableKey(new SdkKeyRequest(sdkKeyRequest), new EnableKeyListener() {
              @Override
              public void onSuccess(final int nbSuccess, final int nbError) {
                  if (callback != null) {
                      mainThread.post(new Runnable() {
                          @Override
                          public void run() {

                              callback.onSuccess(nbSuccess, nbError);
                          }
                      });
                  }
              }

              @Override
              public void onFailure(final HttpStatus status, final ApiCode code) {
                  dispatchApiFailure(callback, status, code);

              }
          });
      } else if(sdkKeyRequest == null) {
          throw new IllegalArgumentException("OtaKeyRequest object cannot be null");
      } else {
          throw new IllegalArgumentException("OtaKeyRequest has missing mandatory fields");
      }
  }

  public abstract static class PendingTask {
        public abstract void execute();
    }


    // Counters shared by the methods of this service.
    static int sFlowCounter;
    static int sFlowMarker;


    private static final String TAG = "CalleBexService";


    /**
     * Shows the foreground notification once connected.
     */
    protected void connect(final BleConnectionCallback bleConnectionCallback) {
     
        connect(true, bleConnectionCallback);

    }

    /**
     * Connects to the vehicle over BLE.
     * The SDK needs to be authenticated first.
     *
     * @param showNotification whether a notification is shown once connected.
     * @param bleConnectionCallback the callback used to propagate the result of the connection.
     */
     protected void connect(boolean showNotification, final BleConnectionCallback bleConnectionCallback) {
     
        // getBleManager can also throw here: IllegalStateException when no enabled used key exists
        // or a key is being ended, and RuntimeException on devices without BLE; both reach the
        // caller.
        if (!getSecurityManager().isAuthenticated()) {
            throw new CoreException("The SDK is not authenticated.");
        }

        if (getBleManager() == null) {
         
            if (bleConnectionCallback != null) {
            
             
                bleConnectionCallback.onBleError(BleError.TOKENS_EMPTY);
    
            }
       
            return;

        }

        // One object serves as both the connect callback and the connection listener: the connect
        // result arrives first, then the handler registers itself as listener so it also hears the
        // versions.
        class ConnectCallbackHandler implements BleConnectCallback, BleConnectionListener {

            private CalleBexService vehicleService;
            private boolean showNotification;
            private BleConnectionCallback callback;

            ConnectCallbackHandler(CalleBexService vehicleService
                    , boolean showNotification, BleConnectionCallback callback) {

                this.vehicleService = vehicleService;
                this.showNotification = showNotification;
                this.callback = callback;
            }
            @Override
            public void onConnectedWithRssi(final int rssi) {

                // Versions from a previous link are cleared, so until onVersionsReceived runs the
                // three-argument unlockDoors falls back to UNLOCK_DOORS.
                csmVersion = null;
                bleVersion = null;

                log("connect",
                        "showNotification::" + showNotification,
                        LogSource.EXTERNAL,
                        "onConnected", "RSSI:"+rssi,
                        true);

                // With showNotification true the service moves to the foreground, which
                // stopKeepServiceAlive undoes on disconnection.
                if (showNotification){

                    vehicleService.startKeepServiceAlive();

                }

                // The caller's onConnected is not called here; it is sent from the listener
                // methods below.
                getBleManager().connectListener(this);

            }

            @Override
            public void onConnectionError(int rssi, BleError error) {
      
                log("connect",
                        "showNotification::" + showNotification,
                        LogSource.EXTERNAL,
                        "onConnectionError::"+error, "RSSI:"+rssi,
                        false);

                if (callback != null){
           
                    // Errors go to the caller on the thread that reported them, not posted to the
                    // main thread.
                    callback.onBleError(error);

                }
            }

            @Override
            public void onVersionsReceived(Float csmVersion, Float bleVersion) {

                // The parameters shadow the service fields, so the outer instance is named
                // explicitly; these stored values feed the unlock action choice.
                CalleBexService.this.csmVersion = csmVersion;
                CalleBexService.this.bleVersion = bleVersion;

                if (callback != null){

                    callback.onConnected();

                }

            }

            @Override
            public void onBleFailure(BleError bleError) {

                if (callback != null){

                    callback.onConnected();

                }
            }
        }

   
        // The handler is queued on the manager, which calls back on its own thread; nothing here
        // waits for the result.
        getBleManager().addConnectCallback(new ConnectCallbackHandler(this, showNotification ,bleConnectionCallback));
    }

    /**
     * Registers a listener that will be notified during BLE communication.
     *
     * @param id       key to map the event to a listener.
     * @param listener the listener to interact with the BLE connectivity.
     * @return status of the register.
     */
    protected boolean registerBleEvents(int id, BleListener listener) {
  
        
        try {
       
            // Checks hardware support only; the listener is stored even if Bluetooth is currently
            // off.
            if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
              
                throw new BleException(BleError.BLE_NOT_AVAILABLE, "Bluetooth Low energy is not available");

            }

            if (listener == null) {

                // Log level 6 is Log.ERROR; the null listener is rejected without touching the
                // map.
                OtaLogger.log(6, TAG, "BleListener can not be null");
            
                return false;

            }
            // As with NFC, a duplicate id logs a warning and the put below overwrites the earlier
            // listener.
            if (mBleEventCallback.get(id) != null) {

                OtaLogger.log(Log.WARN, TAG, "register BLE Event on an existing one");

            }

            OtaLogger.log(Log.DEBUG,TAG,"register BLE listener with id " + id);
          
            mBleEventCallback.put(id, listener);

            return true;

        } catch (BleException e) {

            OtaLogger.log(6, TAG, "Cannot register BLE listener because: " + e.getMessage());
         
            return false;
      
        }
    }

    /**
     * this method allow to unregister a previously registered listener.
     *
     * @param id key of the listener to unregister.
     * @return status of the unregistering
     */
    protected boolean unregisterBleEvent(int id) {

     
        if(mBleEventCallback.get(id) == null) {
           
            OtaLogger.log(Log.ERROR,TAG,"no BLE listener registered with the id " + id);

            return false;

        }

        OtaLogger.log(Log.DEBUG,TAG,"unregister BLE listener with id " + id);
       

        // The id was just found with a non-null listener, so this returns true.
        if(mBleEventCallback.remove(id) != null){

            return true;

        }

        return false;
    }

    /**
     * Requests a BLE disconnection.
     * The SDK needs to be authenticated first.
     * @param bleDisconnectionCallback the callback used to propagate the result of the disconnection.
     */
    protected void disconnect(final BleDisconnectionCallback bleDisconnectionCallback) {


        
        // getBleManager may build a manager here just to disconnect it, and it throws if no
        // enabled used key exists.
        if (!getSecurityManager().isAuthenticated()) {
            throw new CoreException("The SDK is not authenticated.");

        }

        if (getBleManager() == null) {

            if(bleDisconnectionCallback!=null){

                bleDisconnectionCallback.onBleError(BleError.TOKENS_EMPTY);
                return;

            }

            return;
        }

        // Cleared when the disconnect is requested, before the result is known, so the next
        // connection runs the RTC exchange again when configureCsmTime is asked.
        isTimeSet=false;

       
        getBleManager().addDisconnectCallback(new DisconnectCallback() {
            @Override
            public void onDisconnected() {

                log("disconnect",
                        null,
                        LogSource.EXTERNAL,
                        "onDisconnected", null,
                        true);

                // Leaves the foreground state on a successful disconnect; callback results arrive
                // on the thread the manager uses.
                stopKeepServiceAlive();

                if (bleDisconnectionCallback != null) {

                    bleDisconnectionCallback.onDisconnected();

                }

    
            }

            @Override
            public void onBleFailure(BleError bleError) {

                log("disconnect",
                        null,
                        LogSource.EXTERNAL,
                        "onSdkBleError::"+bleError, null,
                        false);

                if (bleDisconnectionCallback != null) {

                    bleDisconnectionCallback.onBleError(bleError);

                }

            }
        });


    }

    /**
     * Saves one synthesis, queues an upload of unsent syntheses and merges the values into the
     * used key's vehicle's last snapshot, returning that snapshot or null. It runs on the caller's
     * thread and writes to the database.
     */
    private LastVehicleSynthesis saveSynthesis(final VehicleSynthesis vehicleSynthesis) {

        // A null synthesis or one not tied to a vehicle is ignored and nothing is saved.
        if (vehicleSynthesis == null) return null;
    
        if (vehicleSynthesis.getVehicle() == null) return null;

        // With no cached key, the used key is looked up; if none exists the synthesis is not
        // saved.
        if (mUsedKey == null) {
       
            Key key = KeyFinder.findUsedKey();

            if (key == null) {

                OtaLogger.log(6, "CalleBexService", "No used key found ??!!");
       
                return null;

            }

            setUsedKey(key);

        }
        // The row is saved before syncVehicleData is queued so the upload query, which runs later
        // on databaseExecutor, can see it.
        vehicleSynthesis.save();

        syncVehicleData(null);

        // The snapshot updated is the used key's vehicle's, whichever vehicle the synthesis row
        // names; without a vehicle on the key the saved row is kept but no snapshot is touched.
        if (mUsedKey.getVehicle() == null) {

            OtaLogger.log(6, "LastVehicleSynthesisService", "No vehicle found in key object, abort command");

            return null;

        }

        LastVehicleSynthesis synthesis = mUsedKey.getVehicle().getLastSynthesis();

        // The first synthesis for a vehicle creates its snapshot, tied to that vehicle.
        if (synthesis == null) {
            synthesis = new LastVehicleSynthesis();
            synthesis.setVehicle(mUsedKey.getVehicle());
        }

        // -1 means no reading, and mileage only moves up: with 12000 stored, a reading of 11950 is
        // ignored and 12010 replaces it together with its date and unit.
        if (vehicleSynthesis.getData().getMileageCurrent() != -1) {

            if (vehicleSynthesis.getData().getMileageCurrent() > synthesis.getMileage()) {
                synthesis.setMileage(vehicleSynthesis.getData().getMileageCurrent());
                synthesis.setMileageDate(vehicleSynthesis.getData().getDate().toDate());
                synthesis.setOdometerUnit(vehicleSynthesis.getData().getOdometerUnit());
            }

        }
        
        // Energy is replaced when it differs from the stored value and is not -1, so it may go
        // down as well as up; its type, unit and date follow it.
        if (vehicleSynthesis.getData().getEnergyCurrent() != synthesis.getEnergy() && vehicleSynthesis.getData().getEnergyCurrent() != -1) {
            synthesis.setEnergy(vehicleSynthesis.getData().getEnergyCurrent());
            synthesis.setEnergyType(vehicleSynthesis.getData().getEnergyType());
            synthesis.setFuelUnit(vehicleSynthesis.getData().getFuelUnit());
            synthesis.setEnergyDate(vehicleSynthesis.getData().getDate().toDate());
        }

        if (vehicleSynthesis.getFuelLevel() != null) {

            synthesis.setFuelLevel(vehicleSynthesis.getFuelLevel());

        }

        // The engine flag is overwritten on every synthesis, unlike the guarded fields above.
        synthesis.setEngineRunning(vehicleSynthesis.getData().isEngineRunning());

        // A non-null odometer brings the fuel type, odometer unit type and trip unit with it as
        // one group.
        if (vehicleSynthesis.getOdometer() != null) {

            synthesis.setFuelType(vehicleSynthesis.getFuelType());
            synthesis.setOdometerUnitType(vehicleSynthesis.getOdometerType());
            synthesis.setTripUnit(vehicleSynthesis.getTripUnit());
            synthesis.setOdometer(vehicleSynthesis.getOdometer());

        }

        // Consumption, range and average are kept only when both range and consumption are
        // non-zero: range 0 with consumption 6 leaves all three as stored.
        if(vehicleSynthesis.getRange() != 0 && vehicleSynthesis.getConsumption()!=0){

            synthesis.setConsumption(vehicleSynthesis.getConsumption());
            synthesis.setRange(vehicleSynthesis.getRange());
            synthesis.setAverage(vehicleSynthesis.getAverage());

        }

        // These fields always take the newest synthesis's values, whether or not they are set.
        synthesis.setDate(vehicleSynthesis.getData().getDate().toDate());
        synthesis.setBatteryVoltage(vehicleSynthesis.getData().getBatteryVoltage());
        synthesis.setActiveDtcErrorCode(vehicleSynthesis.getData().getActiveDtcErrorCode());
        synthesis.setConnectedToLoader(vehicleSynthesis.getData().isConnectedToLoader());
        synthesis.setMalfunctionIndicatorLamp(vehicleSynthesis.getData().isMalfunctionIndicatorLamp());

        synthesis.save();

        return synthesis;

    }

    public static abstract class Task2 {
        public abstract void execute2();

    }



    public static abstract class Step {
        public abstract void run();
    }

    /**
     * Authentication is required, and a missing manager or a missing virtual key for the used key
     * is reported as TOKENS_EMPTY, directly on the caller's thread.
     */
    protected void unlockDoors(boolean forceScan, final BleUnlockDoorsCallback callback) {
        if (getSecurityManager().isAuthenticated()) {
            if (getBleManager() == null) {
                if (callback != null) {
                    callback.onBleError(BleError.TOKENS_EMPTY);
                }
            } else {
                // Passes true as the second argument, while getBleManager passes false to find the
                // key the manager is built from.
                VirtualKey virtualKey = VirtualKeyFinder.find(mUsedKey, true);
                if (virtualKey != null) {
                    // Sent with the current session token; UnlockDoorsCallback receives the result
                    // together with the caller's callback and forceScan.
                    getBleManager().sendVehicleAction(forceScan, getSecurityManager().getSessionToken(), VehicleAction.UNLOCK_DOORS, mUsedKey, virtualKey, new UnlockDoorsCallback(this, callback, forceScan));
                } else {
                    if (callback != null) {
                        callback.onBleError(BleError.TOKENS_EMPTY);
                    }
                }
            }
        } else {
            throw new CoreException("The SDK is not authenticated.");
        }
    }

    /**
     * Same checks as the two-argument unlockDoors, with the action chosen from the box version and
     * startVehicle.
     */
    protected void unlockDoors(boolean forceScan, boolean startVehicle, final BleUnlockDoorsCallback callback) {
        if (getSecurityManager().isAuthenticated()) {
            if (getBleManager() == null) {
                if (callback != null) {
                    callback.onBleError(BleError.TOKENS_EMPTY);
                }
            } else {
                VehicleAction vehicleAction;
                // csmVersion 12.5 with startVehicle false sends UNLOCK_DOORS_NO_AUTH_START;
                // csmVersion 11.0, startVehicle true, or a null version (no versions received yet
                // on this link) sends UNLOCK_DOORS.
                if (csmVersion != null && csmVersion >= 12.0f && !startVehicle) {
                    vehicleAction = VehicleAction.UNLOCK_DOORS_NO_AUTH_START;
                } else {
                    vehicleAction = VehicleAction.UNLOCK_DOORS;
                }
                VirtualKey virtualKey = VirtualKeyFinder.find(mUsedKey, true);
                if (virtualKey != null) {
                    getBleManager().sendVehicleAction(forceScan, getSecurityManager().getSessionToken(), vehicleAction, mUsedKey, virtualKey, new UnlockDoorsNoAuthCallback(this, callback, startVehicle, forceScan));
                } else {
                    if (callback != null) {
                        callback.onBleError(BleError.TOKENS_EMPTY);
                    }
                }
            }
        } else {
            throw new CoreException("The SDK is not authenticated.");
        }
    }

    /**
     * Same checks and token lookup as unlockDoors, sending LOCK_DOORS with LockDoorsCallback
     * wrapping the caller's callback.
     */
    protected void lockDoors(boolean forceScan, final BleLockDoorsCallback callback) {
        if (getSecurityManager().isAuthenticated()) {
            if (getBleManager() == null) {
                if (callback != null) {
                    callback.onBleError(BleError.TOKENS_EMPTY);
                }
            } else {
                VirtualKey virtualKey = VirtualKeyFinder.find(mUsedKey, true);
                if (virtualKey != null) {
                    getBleManager().sendVehicleAction(forceScan, getSecurityManager().getSessionToken(), VehicleAction.LOCK_DOORS, mUsedKey, virtualKey, new LockDoorsCallback(this, callback, forceScan));
                } else {
                    if (callback != null) {
                        callback.onBleError(BleError.TOKENS_EMPTY);
                    }
                }
            }
        } else {
            throw new CoreException("The SDK is not authenticated.");
        }
    }

    /**
     * Same checks and flow as lockDoors, sending UNNAMED_ACTION_ONE.
     */
    protected void unnamedActionOne(boolean forceScan, final BleUnnamedActionOneCallback callback) {
        if (getSecurityManager().isAuthenticated()) {
            if (getBleManager() == null) {
                if (callback != null) {
                    callback.onBleError(BleError.TOKENS_EMPTY);
                }
            } else {
                VirtualKey virtualKey = VirtualKeyFinder.find(mUsedKey, true);
                if (virtualKey != null) {
                    getBleManager().sendVehicleAction(forceScan, getSecurityManager().getSessionToken(), VehicleAction.UNNAMED_ACTION_ONE, mUsedKey, virtualKey, new UnnamedActionOneCallback(this, callback, forceScan));
                } else {
                    if (callback != null) {
                        callback.onBleError(BleError.TOKENS_EMPTY);
                    }
                }
            }
        } else {
            throw new CoreException("The SDK is not authenticated.");
        }
    }

    /**
     * Same checks and flow as lockDoors, sending UNNAMED_ACTION_TWO.
     */
    protected void unnamedActionTwo(boolean forceScan, final BleUnnamedActionTwoCallback callback) {
        if (getSecurityManager().isAuthenticated()) {
            if (getBleManager() == null) {
                if (callback != null) {
                    callback.onBleError(BleError.TOKENS_EMPTY);
                }
            } else {
                VirtualKey virtualKey = VirtualKeyFinder.find(mUsedKey, true);
                if (virtualKey != null) {
                    getBleManager().sendVehicleAction(forceScan, getSecurityManager().getSessionToken(), VehicleAction.UNNAMED_ACTION_TWO, mUsedKey, virtualKey, new UnnamedActionTwoCallback(this, callback, forceScan));
                } else {
                    if (callback != null) {
                        callback.onBleError(BleError.TOKENS_EMPTY);
                    }
                }
            }
        } else {
            throw new CoreException("The SDK is not authenticated.");
        }
    }

    /**
     * Same checks and flow as lockDoors, sending UNNAMED_ACTION_THREE.
     */
    protected void unnamedActionThree(boolean forceScan, final BleUnnamedActionThreeCallback callback) {
        if (getSecurityManager().isAuthenticated()) {
            if (getBleManager() == null) {
                if (callback != null) {
                    callback.onBleError(BleError.TOKENS_EMPTY);
                }
            } else {
                VirtualKey virtualKey = VirtualKeyFinder.find(mUsedKey, true);
                if (virtualKey != null) {
                    getBleManager().sendVehicleAction(forceScan, getSecurityManager().getSessionToken(), VehicleAction.UNNAMED_ACTION_THREE, mUsedKey, virtualKey, new UnnamedActionThreeCallback(this, callback, forceScan));
                } else {
                    if (callback != null) {
                        callback.onBleError(BleError.TOKENS_EMPTY);
                    }
                }
            }
        } else {
            throw new CoreException("The SDK is not authenticated.");
        }
    }



    // Rolling state shared across the methods of this class.
    static int stepCount;
    static int stepParity;


    /**
     * Same checks as the door actions written as early returns; dryRun goes into the same first
     * argument of sendVehicleAction that the door methods fill with forceScan.
     */
    protected void unnamedActionFour(boolean dryRun, BleUnnamedActionFourCallback callback) {

        if (!getSecurityManager().isAuthenticated()) {
            throw new CoreException("The SDK is not authenticated.");
        }

        if (getBleManager() == null) {
            if (callback != null) callback.onBleError(BleError.TOKENS_EMPTY);
            return;
        }
        VirtualKey virtualKey = VirtualKeyFinder.find(mUsedKey, true);
        if (virtualKey == null) {
            if (callback != null) callback.onBleError(BleError.TOKENS_EMPTY);
            return;
        }
        getBleManager().sendVehicleAction(dryRun, getSecurityManager().getSessionToken(), VehicleAction.UNNAMED_ACTION_FOUR, mUsedKey, virtualKey, new UnnamedActionFourListener(this, callback, dryRun));
    }

    /**
     * Same flow as unnamedActionFour, sending UNNAMED_ACTION_FIVE.
     */
    protected void unnamedActionFive(boolean dryRun, BleUnnamedActionFiveCallback callback) {
        if (!getSecurityManager().isAuthenticated()) {
            throw new CoreException("The SDK is not authenticated.");
        }

        if (getBleManager() == null) {
            if (callback != null) callback.onBleError(BleError.TOKENS_EMPTY);
            return;
        }
        VirtualKey virtualKey = VirtualKeyFinder.find(mUsedKey, true);
        if (virtualKey == null) {
            if (callback != null) callback.onBleError(BleError.TOKENS_EMPTY);
            return;
        }
        getBleManager().sendVehicleAction(dryRun, getSecurityManager().getSessionToken(), VehicleAction.UNNAMED_ACTION_FIVE, mUsedKey, virtualKey, new UnnamedActionFiveListener(this, callback, dryRun));
    }

    /**
     * Same flow as unnamedActionFour, sending UNNAMED_ACTION_SIX.
     */
    protected void unnamedActionSix(boolean dryRun, BleUnnamedActionSixCallback callback) {
        if (!getSecurityManager().isAuthenticated()) {
            throw new CoreException("The SDK is not authenticated.");
        }

        if (getBleManager() == null) {
            if (callback != null) callback.onBleError(BleError.TOKENS_EMPTY);
            return;
        }
        VirtualKey virtualKey = VirtualKeyFinder.find(mUsedKey, true);
        if (virtualKey == null) {
            if (callback != null) callback.onBleError(BleError.TOKENS_EMPTY);
            return;
        }
        getBleManager().sendVehicleAction(dryRun, getSecurityManager().getSessionToken(), VehicleAction.UNNAMED_ACTION_SIX, mUsedKey, virtualKey, new UnnamedActionSixListener(this, callback, dryRun));
    }

    /**
     * Same flow as unnamedActionFour, sending ENABLE_ENGINE with EnableEngineListener.
     */
    protected void enableEngine(boolean dryRun, BleEnableEngineCallback callback) {

        if (!getSecurityManager().isAuthenticated()) {
            throw new CoreException("The SDK is not authenticated.");
        }

        if (getBleManager() == null) {
            if (callback != null) callback.onBleError(BleError.TOKENS_EMPTY);
            return;
        }
        VirtualKey virtualKey = VirtualKeyFinder.find(mUsedKey, true);
        if (virtualKey == null) {
            if (callback != null) callback.onBleError(BleError.TOKENS_EMPTY);
            return;
        }
        getBleManager().sendVehicleAction(dryRun, getSecurityManager().getSessionToken(), VehicleAction.ENABLE_ENGINE, mUsedKey, virtualKey, new EnableEngineListener(this, callback, dryRun));
    }

    /**
     * Same flow as unnamedActionFour, sending DISABLE_ENGINE with DisableEngineListener.
     */
    protected void disableEngine(boolean dryRun, BleDisableEngineCallback callback) {

        if (!getSecurityManager().isAuthenticated()) {
            throw new CoreException("The SDK is not authenticated.");
        }

        if (getBleManager() == null) {
            if (callback != null) callback.onBleError(BleError.TOKENS_EMPTY);
            return;
        }
        VirtualKey virtualKey = VirtualKeyFinder.find(mUsedKey, true);
        if (virtualKey == null) {
            if (callback != null) callback.onBleError(BleError.TOKENS_EMPTY);
            return;
        }
        getBleManager().sendVehicleAction(dryRun, getSecurityManager().getSessionToken(), VehicleAction.DISABLE_ENGINE, mUsedKey, virtualKey, new DisableEngineListener(this, callback, dryRun));
    }



    /**
     * Logs the data or "Error", saves the synthesis through saveSynthesis (which ignores null) on
     * the current thread, then reports to the callback on the main thread.
     */
    final void handleCsmDataCallback(final String TAG, final BleVehicleDataCallback callback, final VehicleSynthesis synthesis) {

        String data = "Error";
        if (synthesis != null && synthesis.getVehicleData() != null) {
            data = synthesis.getVehicleData();
        }
        log(TAG, null, LogSource.EXTERNAL, "onCsmData::" + data, null, true);

        CalleBexService pInstance = this;
        final LastVehicleSynthesis lastSynthesis = pInstance.saveSynthesis(synthesis);

        if (callback != null) {
            if (synthesis != null && synthesis.getVehicleData() != null) {

                // Two updates are posted in order, so the callback sees the merged last snapshot
                // first and then the single synthesis just read.
                pInstance.mainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onVehicleDataUpdated(VehicleDataConverter.convertLastVehicleData(lastSynthesis));
                    }
                });
                pInstance.mainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onVehicleDataUpdated(VehicleDataConverter.convertSynthesis(synthesis));
                    }
                });


            } else {
                // A null synthesis, or one without vehicle data, reaches the callback as
                // OPERATION_ABORTED.
                pInstance.mainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onBleError(BleError.OPERATION_ABORTED);
                    }
                });
            }
        }
    }

    /**
     * Any exception while getting the manager or its state, such as having no enabled used key, is
     * logged and DISCONNECTED is returned.
     */
    protected BluetoothState getBluetoothState() {
        if (!getSecurityManager().isAuthenticated()) {
            throw new CoreException("The SDK is not authenticated.");
        }

        BluetoothState state = BluetoothState.DISCONNECTED;

        try {
            state = getBleManager().getState();
        } catch (Exception exception) {
            OtaLogger.log(6, "CalleBexService", "getBluetoothState::Error::" + exception.getMessage());
        }

        return state;
    }

    /**
     * True only for CONNECTED; every other state, and any failure inside getBluetoothState, gives
     * false.
     */
    protected boolean isConnectedToVehicle() {
        if (!getSecurityManager().isAuthenticated()) {
            throw new CoreException("The SDK is not authenticated.");
        }

        BluetoothState state = BluetoothState.DISCONNECTED;
        try {
            state = getBluetoothState();
            if (state == BluetoothState.CONNECTED) {
                return true;
            }

        } catch (Exception exception) {
            OtaLogger.log(6, "CalleBexService", "isConnectedToVehicle::Error::" + exception.getMessage());
        }
        return false;
    }



    /**
     * Checks whether a BLE operation is in progress; the SDK must be authenticated
     *
     * @return true if an operation is in progress
     */
    protected boolean isOperationInProgress() {
        int zero = 2 % 2;
        int seed = lastIndex;
        int mixed = (seed & 0xd) + (seed | 0xd);
        flowState = mixed % 128;
        if (mixed % 2 != 0) {
            getSecurityManager().isAuthenticated();
            ((CalleBexService) null).superHashCode();
            throw null;
        }
        if (!getSecurityManager().isAuthenticated()) {
            throw new CoreException("The SDK is not authenticated.");
        }
        // Busy state comes from the BLE manager, which this call creates if none exists yet.
        boolean inProgress = getBleManager().isBusy();
        int next = flowState;
        int common = next & 0x27;
        int step = common - ~-(-(next ^ 0x27 | common)) - 1;
        lastIndex = step % 128;
        if (step % 2 == 0) {
            int crash = 89 / 0;
        }
        return inProgress;
    }

    protected void getVehicleData(BleVehicleDataCallback callback) {
        int zero = 2 % 2;
        int seed = flowState;
        int common = seed & 0x65;
        int negated = -(-(seed ^ 0x65 | common));
        int mixed = ((common | negated) << 1) - (negated ^ common);
        lastIndex = mixed % 128;
        // Leaving this block early means the SDK is not authenticated; control then reaches the
        // CoreException after the block.
        request:
        {
            if (mixed % 2 == 0) {
                boolean authenticated = getSecurityManager().isAuthenticated();
                int crash = 87 / 0;
                if (!authenticated) {
                    break request;
                }
            } else if (!getSecurityManager().isAuthenticated()) {
                break request;
            }
            CalleBexService mcontext = this;
            BleManager bleManager = getBleManager();
            if (bleManager == null) {
                if (callback != null) {
                    callback.onBleError(BleError.TOKENS_EMPTY);
                }
                return;
            }
            // Requests data for the used key with the session key; a result goes to
            // handleCsmDataCallback through dispatchVehicleDataOnEventIfNeeded, and an error is
            // logged and passed to the callback on the manager's thread.
            bleManager.requestVehicleData(mUsedKey, true, getSecurityManager().getSessionKey(), new VehicleDataListener() {
                @Override
                public final void onVehicleData(VehicleSynthesis synthesis) {
                    mcontext.dispatchVehicleDataOnEventIfNeeded("getVehicleData", callback, synthesis);
                }

                @Override
                public final void onBleError(BleError e) {
                    mcontext.log("getVehicleData", null, LogSource.EXTERNAL, "onSdkBleError::" + e, null, false);
                    if (callback != null) {
                        callback.onBleError(e);
                    }
                }
            });
            int next = flowState;
            int nextCommon = next & 0x67;
            int step = ((next ^ 0x67 | nextCommon) << 1) - ((next | 0x67) & ~nextCommon);
            lastIndex = step % 128;
            if (step % 2 == 0) {
                ((CalleBexService) null).superHashCode();
                throw null;
            }
            return;
        }
        // Reached only by leaving the request block above.
        throw new CoreException("The SDK is not authenticated.");
    }

    /**
     * Registers the listener for the events of the BLE manager
     */
    private void listenBleEvent() {
        int zero = 2 % 2;
        final CalleBexService mcontext = this;
        // Called once for each new manager, right after getBleManager builds it, so events from
        // that manager reach the service.
        mBleManager.setEventListener(new BleManagerEventListener() {
            @Override
            public final void onEvent(EventValue value) {
                OtaOperation operation = EventDecoder.getOperation(value.getEventByte());
                OtaState state = EventDecoder.getState(value.getEventByte());
                OtaLogger.log(3, "CalleBexService", "General action event [" + operation + ", " + state + "], registered callback: " + mcontext.mBleEventCallback.size());
                // Lock, unlock and engine start or stop events first read a fresh synthesis;
                // listeners hear of these actions only when that read ends, in
                // SynthesisReadCallback or getVehicleDataOnEvent.
                if (Arrays.asList(OtaOperation.ENGINE_START, OtaOperation.ENGINE_STOP, OtaOperation.LOCK_DOORS, OtaOperation.UNLOCK_DOORS).contains(operation)) {
                    mcontext.dispatchCsmEvent(value);
                    return;
                }
                // Every other operation is logged and passed to the listeners at once.
                mcontext.log("listenBleEvent", "Registered listeners:" + mcontext.mBleEventCallback.size(), LogSource.CSM, "onActionPerformed", "Op:"
                        + operation + ",St:" + state, true);
                mcontext.dispatchBleActionPerformed(operation, state);
            }

            @Override
            public final void onBluetoothStateChanged(BluetoothState state, BluetoothState bluetoothState) {
                OtaLogger.log(4, "CalleBexService", "General bluetooth state changed event, registered callback: " + mcontext.mBleEventCallback.size());
                // A disconnection leaves the foreground state and forces the RTC exchange to run
                // again on the next connection.
                if (state == BluetoothState.DISCONNECTED) {
                    mcontext.onBleDisconnected();
                    mcontext.isTimeSet = false;
                }
                // Only the pairs (CONNECTED, CONNECTING), (DISCONNECTED, CONNECTED) and
                // (DISCONNECTED, DISCONNECTING) are logged; every change, logged or not, still
                // reaches the listeners.
                if (state == BluetoothState.CONNECTED && bluetoothState == BluetoothState.CONNECTING
                        || state == BluetoothState.DISCONNECTED && bluetoothState == BluetoothState.CONNECTED
                        || state == BluetoothState.DISCONNECTED && bluetoothState == BluetoothState.DISCONNECTING) {
                    mcontext.log("listenBleEvent", null, LogSource.CSM, "onBluetoothStateChanged::" + state.toString(), null, true);
                }
                mcontext.dispatchBleStateChanged(state, bluetoothState);
            }
        });
        int seed = lastIndex;
        int diff = seed ^ 0x47;
        int carry = -(-((seed & 0x47) << 1));
        int mixed = ((diff | carry) << 1) - (carry ^ diff);
        flowState = mixed % 128;
        int parity = mixed % 2;
    }

    final void getVehicleDataOnEvent(EventValue value) {
        int zero = 2 % 2;
        try {
            // The synthesis read is tied to the event through SynthesisReadCallback, which reports
            // the action to the listeners once the read ends.
            getBleManager().requestVehicleData(mUsedKey, true, getSecurityManager().getSessionKey(), new SynthesisReadCallback(value));
        } catch (Exception e) {
            // If starting the read throws, for instance when no manager can be obtained, the
            // action still reaches the listeners, logged with an error and without a synthesis.
            OtaOperation operation = EventDecoder.getOperation(value.getEventByte());
            OtaState state = EventDecoder.getState(value.getEventByte());
            log("listenBleEvent", "Registered listeners:" + mBleEventCallback.size(), LogSource.CSM,
                    "onActionPerformed", "Op:" + operation + ",St:" + state + ",Error:Exception", false);
            dispatchBleActionPerformed(operation, state);
            return;
        }
        int seed = flowState;
        int common = seed & 0x15;
        int diff = (seed | 0x15) & ~common;
        int carry = -(-(common << 1));
        int mixed = (diff ^ carry) + ((diff & carry) << 1);
        lastIndex = mixed % 128;
        int parity = mixed % 2;
    }

    private void dispatchBleActionPerformed(OtaOperation operation, OtaState state) {
        int zero = 2 % 2;
        int seed = lastIndex;
        int common = seed & 0x37;
        int doubled = (seed ^ 0x37 | common) << 1;
        int negated = -((seed | 0x37) & ~common);
        int mixed = (doubled & negated) + (negated | doubled);
        flowState = mixed % 128;
        int parity = mixed % 2;
        // Walks every registered listener on the thread that dispatches the event; null entries
        // are skipped.
        Iterator<BleListener> iterator = mBleEventCallback.values().iterator();
        int step = flowState + 21;
        lastIndex = step % 128;
        int stepParity = step % 2;
        while (iterator.hasNext()) {
            int loopSeed = lastIndex;
            int loopCommon = loopSeed & 0x51;
            int loopMixed = ((loopSeed | 0x51) & ~loopCommon) + (loopCommon << 1);
            flowState = loopMixed % 128;
            if (loopMixed % 2 != 0) {
                BleListener listener = iterator.next();
                throw null;
            }
            BleListener listener = iterator.next();
            if (listener != null) {
                int before = flowState;
                int beforeMixed = ((before | 0x3d) << 1) - (before ^ 0x3d);
                lastIndex = beforeMixed % 128;
                int beforeParity = beforeMixed % 2;
                // Each listener is called in turn, synchronously, in the map's iteration order.
                listener.onActionPerformed(operation, state);
                int after = flowState;
                int afterSum = (after ^ 0x52) + ((after & 0x52) << 1);
                int afterMixed = ~afterSum + (afterSum << 1);
                lastIndex = afterMixed % 128;
                int afterParity = afterMixed % 2;
            }
            int end = lastIndex;
            int endMixed = (end & 0x11) + (end | 0x11);
            flowState = endMixed % 128;
            int endParity = endMixed % 2;
        }
        int last = flowState;
        int lastDiff = last & ~0x1b | ~last & 0x1b;
        int lastCarry = (last & 0x1b) << 1;
        int lastMixed = (lastDiff ^ lastCarry) + ((lastCarry & lastDiff) << 1);
        lastIndex = lastMixed % 128;
        if (lastMixed % 2 == 0) {
            throw null;
        }
    }

    private void dispatchBleStateChanged(BluetoothState state, BluetoothState bluetoothState) {
        int zero = 2 % 2;
        int seed = lastIndex;
        int common = seed & 0x53;
        int mixed = ((seed | 0x53) & ~common) - ~-(-(common << 1)) - 1;
        flowState = mixed % 128;
        int parity = mixed % 2;
        // Same walk as dispatchBleActionPerformed, but each listener receives both states of the
        // change.
        Iterator<BleListener> iterator = mBleEventCallback.values().iterator();
        int step = lastIndex + 23;
        flowState = step % 128;
        int stepParity = step % 2;
        while (iterator.hasNext()) {
            int loopSeed = lastIndex;
            int doubled = (loopSeed | 0x49) << 1;
            int negated = -(~loopSeed & 0x49 | loopSeed & ~0x49);
            int loopMixed = (doubled & negated) + (negated | doubled);
            flowState = loopMixed % 128;
            if (loopMixed % 2 != 0) {
                BleListener listener = iterator.next();
                throw null;
            }
            BleListener listener = iterator.next();
            if (listener != null) {
                int before = flowState;
                int beforeMixed = (before ^ 0x23) + ((before & 0x23) << 1);
                lastIndex = beforeMixed % 128;
                int beforeParity = beforeMixed % 2;
                // Called synchronously on the thread that reported the state change.
                listener.onBluetoothStateChanged(state, bluetoothState);
                if (beforeParity == 0) {
                    int crash = 86 / 0;
                }
            }
            int end = lastIndex;
            int endMixed = ((end | 0x2e) << 1) - (end ^ 0x2e) - 1;
            flowState = endMixed % 128;
            int endParity = endMixed % 2;
        }
        int last = flowState;
        int lastMixed = (last & 0x4f) + (last | 0x4f);
        lastIndex = lastMixed % 128;
        if (lastMixed % 2 == 0) {
            ((CalleBexService) null).superHashCode();
            throw null;
        }
    }

    /**
     * Configures the device time when the error requires it and the time is not set yet
     *
     * @param tag           for code tracking in logs, can be null
     * @param errorCallback notified of the error when the time is not configured, can be null
     */
    final void configureCsmTime(String tag, final BleErrorCallback errorCallback, BleError error, final DoneCallback doneCallback) {
        int zero = 2 % 2;
        int entry = flowState + 89;
        lastIndex = entry % 128;
        // When the time is already set, the error is logged with "Time already set" and passed to
        // errorCallback as is; no RTC exchange is started.
        alreadySet:
        {
            if (entry % 2 == 0) {
                boolean timeSet = this.isTimeSet;
                int crash = 75 / 0;
                if (!timeSet) {
                    break alreadySet;
                }
            } else if (!this.isTimeSet) {
                break alreadySet;
            }
            log(tag, "configureCsmTime", LogSource.EXTERNAL, "onSdkBleError::" + error, "Time already set", true);
            if (errorCallback != null) {
                int before = flowState;
                int beforeMixed = (before & 0x4a) + (before | 0x4a) - 1;
                lastIndex = beforeMixed % 128;
                if (beforeMixed % 2 == 0) {
                    errorCallback.onBleError(error);
                    throw null;
                }
                errorCallback.onBleError(error);
            }
            int after = flowState;
            int afterMixed = (after ^ 0x4b) - ~((after & 0x4b) << 1) - 1;
            lastIndex = afterMixed % 128;
            int afterParity = afterMixed % 2;
            return;
        }
        // Only these errors require configuring the device time
        needsTime:
        {
            // Only NO_TIME_SET, KEY_INVALID, KEY_TOO_EARLY and KEY_TOO_LATE fall through to the
            // RTC exchange; any other error, such as OPERATION_ABORTED, is logged as not needing
            // time and reported to errorCallback.
            if (error != BleError.NO_TIME_SET) {
                int check = flowState;
                int checkMixed = (check & 0x53) + (check | 0x53);
                lastIndex = checkMixed % 128;
                int checkParity = checkMixed % 2;
                if (error != BleError.KEY_INVALID) {
                    int probe = flowState;
                    int probeCommon = probe & 0x4d;
                    int probeNegated = -(-(probe ^ 0x4d | probeCommon));
                    int probeMixed = ((probeCommon | probeNegated) << 1) - (probeNegated ^ probeCommon);
                    lastIndex = probeMixed % 128;
                    if (probeMixed % 2 == 0) {
                        BleError tooEarly = BleError.KEY_TOO_EARLY;
                        throw null;
                    }
                    if (error != BleError.KEY_TOO_EARLY) {
                        int late = lastIndex;
                        int lateMixed = ((late | 1) << 1) - (late ^ 1);
                        flowState = lateMixed % 128;
                        if (lateMixed % 2 != 0) {
                            BleError tooLate = BleError.KEY_TOO_LATE;
                            int crash = 35 / 0;
                            if (error == tooLate) {
                                break needsTime;
                            }
                        } else if (error == BleError.KEY_TOO_LATE) {
                            break needsTime;
                        }
                        int skip = flowState;
                        int skipCommon = skip & 0x51;
                        int skipDiff = (skip | 0x51) & ~skipCommon;
                        int skipCarry = skipCommon << 1;
                        int skipMixed = ((skipDiff | skipCarry) << 1) - (skipDiff ^ skipCarry);
                        lastIndex = skipMixed % 128;
                        int skipParity = skipMixed % 2;
                        log(tag, "configureCsmTime", LogSource.EXTERNAL, "onSdkBleError::" + error,
                                "No need to set time for this error", true);
                        if (errorCallback != null) {
                            int notify = lastIndex + 67;
                            flowState = notify % 128;
                            int notifyParity = notify % 2;
                            errorCallback.onBleError(error);
                            int notified = lastIndex;
                            int notifiedCommon = notified & 0xf;
                            int notifiedNegated = -(-(notified ^ 0xf | notifiedCommon));
                            int notifiedMixed = (notifiedCommon & notifiedNegated) + (notifiedNegated | notifiedCommon);
                            flowState = notifiedMixed % 128;
                            int notifiedParity = notifiedMixed % 2;
                        }
                        int done = flowState;
                        int doneMixed = (done & 0x47) + (done | 0x47);
                        lastIndex = doneMixed % 128;
                        int doneParity = doneMixed % 2;
                        return;
                    }
                }
            }
        }

        CalleBexService mcontext = this;

        // Registers the RTC callback with the manager; the exchange then runs through these three
        // methods on the manager's thread.
        getBleManager().setRtcCallback(new RtcCallback() {
            @Override
            public final void onRtcRevoked(RtcTime time) {
                OtaLogger.log(3, "CalleBexService", "Rtc time revoked, Flag: " + time.getAction().toString() + ", random: " + time.getRandom() + ", time ok ? " + time.isTimeSet());
                // The revoked time goes to handleRtcRevoked with this same callback, so the
                // configure step reports back here.
                mcontext.handleRtcRevoked(time, this);
            }

            @Override
            public final void onRtcConfigured() {
                OtaLogger.log(4, "CalleBexService", "rtc time configured");
                mcontext.log(tag + "::configureCsmTime", null, LogSource.INTERNAL, "onRtcConfigured", "RTC has been configured next will be blocked", true);
                // Marks the time as set for this link, so configureCsmTime skips the exchange
                // until a disconnection clears the flag; doneCallback then lets the caller carry
                // on.
                mcontext.isTimeSet = true;
                if (doneCallback != null) {
                    doneCallback.onDone();
                }
            }

            @Override
            public final void onBleError(BleError e) {
                mcontext.log(tag + "::configureCsmTime", null, LogSource.INTERNAL, "onSdkBleError::" + e, null, false);
                OtaLogger.log(4, "CalleBexService", "Error during ask time validity ! " + e);
                // An error during the exchange reaches errorCallback, and doneCallback is not
                // called.
                if (errorCallback != null) {
                    errorCallback.onBleError(e);
                }
            }
        });
        int tail = flowState;
        int tailCommon = tail & 0x31;
        int tailDiff = (tail | 0x31) & ~tailCommon;
        int tailCarry = tailCommon << 1;
        int tailMixed = (tailDiff & tailCarry) + (tailDiff | tailCarry);
        lastIndex = tailMixed % 128;
        int tailParity = tailMixed % 2;
    }

    /**
     * NFC utilities
     */
    protected void setNfcEnabled(boolean enabled) {
        int zero = 2 % 2;
        int seed = lastIndex;
        int common = seed & 0x43;
        int merged = seed ^ 0x43 | common;
        int mixed = ((common | merged) << 1) - (merged ^ common);
        flowState = mixed % 128;
        int parity = mixed % 2;
        // Stored in the SecurityManager; unlike most methods here, no authentication is required.
        getSecurityManager().setNfcEnabled(enabled);
        int step = lastIndex + 29;
        flowState = step % 128;
        int stepParity = step % 2;
    }

    /**
     * Reads the RSSI; the result or the error goes to the callback, which can be null
     *
     * @param callback receives the RSSI reading or the error
     */
    protected void readRssi(final BleReadRssiCallback callback) {
        int zero = 2 % 2;
        int seed = flowState;
        int doubled = (seed ^ 0x5f | seed & 0x5f) << 1;
        int negated = -(~seed & 0x5f | seed & ~0x5f);
        int mixed = (doubled ^ negated) + ((negated & doubled) << 1);
        lastIndex = mixed % 128;
        int parity = mixed % 2;
        // Authentication is required; a missing manager is reported as TOKENS_EMPTY on the
        // caller's thread.
        if (!getSecurityManager().isAuthenticated()) {
            throw new CoreException("The SDK is not authenticated.");
        }

        BleManager bleManager = getBleManager();
        if (bleManager == null) {
            if (callback != null) {
                callback.onBleError(BleError.TOKENS_EMPTY);
            }
            return;
        }
        // Readings and errors are forwarded to the caller's callback, if any, on the manager's
        // thread.
        bleManager.readRssi(new RssiListener() {
            @Override
            public final void onRssiRead(int rssi, int status) {
                if (callback != null) {
                    callback.onRssiRead(rssi, status);
                }
            }

            @Override
            public final void onBleError(BleError e) {
                if (callback != null) {
                    callback.onBleError(e);
                }
            }
        });

        int next = lastIndex;
        int merged = next | 0x37;
        int shifted = merged << 1;
        int negatedNext = -(~(next & 0x37) & merged);
        int nextMixed = (shifted ^ negatedNext) + ((negatedNext & shifted) << 1);
        flowState = nextMixed % 128;
        if (nextMixed % 2 != 0) {
            ((CalleBexService) null).superHashCode();
            throw null;
        }
    }

    protected void stopReadRssi() {
        int zero = 2 % 2;
        int seed = lastIndex;
        int diff = seed & ~0x1d | ~seed & 0x1d;
        int carry = -(-((seed & 0x1d) << 1));
        int mixed = ((diff | carry) << 1) - (carry ^ diff);
        flowState = mixed % 128;
        int parity = mixed % 2;
        // Authentication is required; the manager is then asked to stop the readings readRssi
        // started.
        if (!getSecurityManager().isAuthenticated()) {
            throw new CoreException("The SDK is not authenticated.");
        }

        getBleManager().stopReadRssi();

        int next = lastIndex;
        int nextMixed = (next & 0x1f) + (next | 0x1f);
        flowState = nextMixed % 128;
        if (nextMixed % 2 != 0) {
            throw null;
        }
    }

    /**
     * Returns the BLE manager, creating it for the used key when needed
     *
     * @return the BLE manager, or null if the used key has no virtual key
     */
    private BleManager getBleManager() {
        BleManager manager;
        // The checks run in this order inside the lock: BLE hardware support, a key being ended,
        // and only then the lazy creation.
        synchronized (locker) {
            if (!isDeviceSupportBle()) {
                throw new RuntimeException("Trying to use a Bluetooth Low Energy feature on Android SDK API < 18");
            }
            if (endingBooking) {
                OtaLogger.log(6, "CalleBexService", "Key is being ended, please wait for response to this command before any further operations");
                throw new IllegalStateException("Key is being ended, please wait for response to this command before any further operations");
            }
            // A manager that already exists is returned as is, even if mUsedKey has changed since;
            // disconnectKey is what clears it.
            if (this.mBleManager == null) {
                if (mUsedKey == null) {
                    // Unlike getUsedKey's lookup, this one requires the key to be enabled; with
                    // none, an IllegalStateException is thrown.
                    Key key = KeyFinder.findEnabledUsedKey();
                    if (key == null) {
                        OtaLogger.log(6, "CalleBexService", "No enabled and used key found, create and enable a key first, or switch to an enabled key");
                        throw new IllegalStateException("No enabled and used key found, create and enable a key first, or switch to an enabled key");
                    }
                    setUsedKey(key);
                }
                // Without a main virtual key no manager is built and null is returned, which
                // callers report as TOKENS_EMPTY; the next call tries again.
                VirtualKey mainVirtualKey = VirtualKeyFinder.find(mUsedKey, false);
                if (mainVirtualKey != null) {
                    this.mBleManager = new BleManager(this, mainVirtualKey.getData(), googleApiClient);
                    listenBleEvent();
                } else {
                    OtaLogger.log(6, "CalleBexService", "The key used right now does not seems to be enabled");
                }
            }
            manager = this.mBleManager;
        }
        return manager;
    }

    /**
     * Run by configureCsmTime's RTC callback once the box's clock is configured.
     */
    public static abstract class DoneCallback {
        public abstract void onDone();
    }



    /**
     * Notification id for startForeground; stopForeground(true) removes that notification again.
     */
    private final static int FOREGROUND_ID = 5198913;

    /**
     * The notification comes from the Application when it implements OtaNotificationInterface and
     * returns one; otherwise a default with the launcher icon is built, and the finally block
     * starts the foreground state in every case.
     */
    private void startKeepServiceAlive() {
        Notification notification = null;
        try {
            notification = ((OtaNotificationInterface) getApplication()).getNotification();
            if (notification == null) {
                OtaLogger.log(Log.WARN, TAG, "Notification was set to null, using Default notification object!");
                notification = new Notification.Builder(this)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .build();
            }
        } catch (ClassCastException ex) {
            OtaLogger.log(Log.ERROR, TAG, "The Application class from the project does not implement the OtaNotificationInterface class");
        } finally {
            if (notification == null) {
                OtaLogger.log(Log.WARN, TAG, "Notification was set to null, using Default notification object!");
                notification = new Notification.Builder(this)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .build();
            }
            startForeground(FOREGROUND_ID, notification);
        }
    }

    /**
     * Exceptions are dropped, so calling this when the service is not in the foreground has no
     * effect.
     */
    private void stopKeepServiceAlive() {
        try {
            stopForeground(true);
        } catch (Exception ex) {
        }
    }

    /**
     * Returns the OtaKey object corresponding at the input params.
     *
     * @param otaId The key otaId
     * @param extId The key extId
     * @return The OtaKey object
     */
    public OtaKey getOtaKey(Long otaId, String extId) {
        // Either id alone is enough for the lookup; both null throws IllegalArgumentException.
        if (!getSecurityManager().isAuthenticated())
            throw new CoreException("The SDK is not authenticated.");
        if (otaId == null && extId == null)
            throw new IllegalArgumentException("otaId or extId should be present");
        return VehicleDataConverter.convertKey(VirtualKeyFinder.findKey(otaId, extId));
    }

    /**
     * Only queues the entry on databaseExecutor; LogRunnable takes the same values in the order
     * message, source, details, tag, action.
     */
    final synchronized void log(final String tag, final String message, final LogSource logSource, final String action, final String details, final boolean forceUpload) {
        databaseExecutor.execute(new LogRunnable(this, message, logSource, details, tag, action, forceUpload));
    }

    /**
     * Runs on databaseExecutor; any exception, for instance from a missing table, is dropped, and
     * logs simply keep their state.
     */
    private void resetLogState() {
        databaseExecutor.execute(new Runnable() {
            @Override
            public final void run() {
                try {
                    getLogRepository();
                    List<LogAction> allPendingLogs = new Select().from(LogAction.class).execute();
                    if (allPendingLogs != null && !allPendingLogs.isEmpty()) {
                        getLogRepository();
                        LogActionRepository.updateSyncState(allPendingLogs, SyncState.NEW);
                    }
                } catch (Exception e) {
                }
            }
        });
    }

	/**
	 * Every non-null NFC callback gets the decoded event and data first, then the synthesis is
	 * saved and merged on the same thread.
	 */
	@Override
    public void onNfcAction(EventValue eventValue, VehicleSynthesis vehicleSynthesis) {
        OtaEvent event = EventDecoder.decodeEvent(eventValue.getEventByte());
        OtaVehicleData otaVehicleData = VehicleDataConverter.convertSynthesis(vehicleSynthesis);

        for (NfcEventCallback callback : mNfcEventCallback.values()) {
            if (callback != null)
                callback.onNfcEvent(event, otaVehicleData);
        }

        saveSynthesis(vehicleSynthesis);
    }

    /**
     * Runs when Bluetooth is switched off; getting the manager may build one only to disconnect
     * it, and any exception, such as having no enabled used key, is dropped.
     */
    @Override
    public void onBluetoothOff() {
        try {
            getBleManager().disconnect();
            stopKeepServiceAlive();
        } catch (Exception ex) {
        }
    }

    /**
     * The Google client connection callbacks do nothing; the client is only handed to BleManager.
     */
    @Override
    public void onConnected(Bundle bundle) {
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    /**
     * Configure the network timeouts for all calls initiated by the SDK
     *
     * @param connectTimeout Timeout for establishing a connection to host
     * @param readTimeout    Timeout for waiting for data
     * @return true if the values were applied, false otherwise
     */
    public boolean configureNetworkTimeouts(final int connectTimeout, final int readTimeout) {
        // The stored values, read back through readTimeout(20L) and connectTimeout(10L), are
        // compared with the request; if both match, nothing changes and false is returned.
        if (this.getSecurityManager().readTimeout(20L) == readTimeout && this.getSecurityManager().connectTimeout(10L) == connectTimeout) {
            OtaLogger.log(Log.WARN, TAG, "Same value referenced for timeouts, no need to initialize again!");
            return false;
        }
        // Both values must lie in 8..60 inclusive before anything is stored; they go to the
        // SecurityManager and then to the live Api.
        if (connectTimeout >= 8 && connectTimeout <= 60 && readTimeout >= 8 && readTimeout <= 60) {
            this.getSecurityManager().setReadTimeout(readTimeout);
            this.getSecurityManager().setConnectTimeout(connectTimeout);
            mApi.configureNetworkTimeouts(connectTimeout, readTimeout);
        } else {
            // Only one warning is logged: connect 5 with read 90 logs the connect warning, connect
            // 30 with read 90 logs the read warning, and both return false.
            if (connectTimeout < 8 || connectTimeout > 60)
                OtaLogger.log(Log.WARN, TAG, "Connect timeout not in min max value (8<<Value<<60");
            else
                OtaLogger.log(Log.WARN, TAG, "Read timeout not in min max value (8<<Value<<60");
            return false;
        }
        return true;
    }

    /**
     * Stored in the SecurityManager with no authentication check.
     */
    protected void enablePhoneGpsPosition(boolean usePhoneGps) {
        getSecurityManager().setGpsEnabled(usePhoneGps);
    }

    /**
     * Returns -1 for a null or unknown key, otherwise the number of VirtualKey rows tied to it: a
     * key with three token rows gives 3, and none gives 0.
     */
    protected int getRemainingTokenAmount(OtaKey otaKey) {
        if (otaKey == null)
            return -1;

        Model virtualKey = VirtualKeyFinder.findKey(otaKey.getOtaId(), otaKey.getExtId());
        if (virtualKey == null)
            return -1;
        List<VirtualKey> tokens = new Select().from(VirtualKey.class).where("Key = ?", virtualKey.getId().longValue()).execute();
        if (tokens == null)
            return 0;
        else
            return tokens.size();
    }

	/**
	 * Returns false for a null or unknown key; otherwise every token row of the key is deleted and
	 * true is returned.
	 */
	protected boolean cleanTokens(OtaKey otaKey) {
        if (otaKey == null) {
            return false;
        }
        Model virtualKey = VirtualKeyFinder.findKey(otaKey.getOtaId(), otaKey.getExtId());
        if (virtualKey == null) {
            return false;
        }
        VirtualKeyRepository.deleteTokensForKey(virtualKey.getId().longValue());
        return true;
    }

    /**
     * Listener for the synthesis read after a lock, unlock or engine event; it also runs as a
     * Runnable to wait out a busy manager before the read is tried again.
     */
    final class SynthesisReadCallback implements VehicleDataListener, Runnable {
        final EventValue eventValue;

        SynthesisReadCallback(EventValue eventValue, byte b) {
            this(eventValue);
        }

        private SynthesisReadCallback(EventValue eventValue) {
            this.eventValue = eventValue;
        }

        CalleBexService service() {
            return CalleBexService.this;
        }

        @Override
        public final void onBleError(BleError error) {
            // A busy manager does not fail the read: a new thread runs run(), which waits until
            // the manager is free.
            if (error == BleError.OPERATION_IN_PROGRESS) {
                (new Thread(this)).start();
                return;
            }
            // Any other error ends the read; the action still reaches the listeners, logged with
            // the error.
            OtaLogger.log(Log.DEBUG, "CalleBexService", (new StringBuilder()).append("Cannot read synthesis because: ").append(error.toString()).toString());
            OtaOperation operation = EventDecoder.getOperation(eventValue.getEventByte());
            OtaState state = EventDecoder.getState(eventValue.getEventByte());
            log("listenBleEvent", (new StringBuilder()).append("Registered listeners:").append(mBleEventCallback.size()).toString(), LogSource.CSM, "onActionPerformed", (new StringBuilder()).append("Op:").append(operation).append(",St:").append(state).append(",Error:").append(error).toString(), false);
            dispatchBleActionPerformed(operation, state);
        }

        @Override
	    public final void onVehicleData(VehicleSynthesis synthesis) {
            OtaLogger.log(Log.DEBUG, "CalleBexService", "Vehicle synthesis read, saving...");
            OtaOperation operation = EventDecoder.getOperation(eventValue.getEventByte());
            OtaState state = EventDecoder.getState(eventValue.getEventByte());
            // Only a synthesis with a VIN is annotated and saved; the engine flag is set from the
            // event, so ENGINE_START with OK gives true and LOCK_DOORS with OK gives false.
            if (synthesis != null && synthesis.getVin() != null) {
                DoorsState doorsState = EventDecoder.decodeDoorsState(synthesis.getVehicleData(), eventValue.getEventByte());
                synthesis.setLastOperation(operation);
                synthesis.setLastState(state);
                synthesis.setDoorsState(doorsState);
                synthesis.setActionId(eventValue.getActionId().intValue());
                synthesis.getData().setEngineRunning((operation == OtaOperation.ENGINE_START)
                                && (state == OtaState.OK));

                saveSynthesis(synthesis);
            }
            String synthVin = (synthesis != null && synthesis.getVin() != null)
                    ? synthesis.getVin()
                    : "Error";
            log("listenBleEvent", (new StringBuilder()).append("Registered listeners:").append(mBleEventCallback.size()).toString(), LogSource.CSM, "onActionPerformed", (new StringBuilder()).append("Op:").append(operation).append(",St:").append(state).append(",Synth:").append(synthVin).toString(), false);
            // Listeners hear of the action after the save, whether or not the synthesis was saved.
            dispatchBleActionPerformed(operation, state);
        }

        @Override
	    public final void run() {
            // Checks every 200 ms with no upper limit: a manager busy for three checks means about
            // 600 ms before SynthesisPostTask is posted to the main thread.
            while (true) {
                BleManager manager;
                try {
                    manager = getBleManager();
                } catch (RuntimeException e) {
                    // A failure to get the manager counts as no manager, which ends the wait with
                    // OPERATION_ABORTED on the main thread.
                    manager = null;
                }
                if (manager == null) {
                    mainThread.post(() -> onBleError(BleError.OPERATION_ABORTED));
                    return;
                }
                if (!manager.isBusy()) {
                    mainThread.post(new SynthesisPostTask(this));
                    return;
                }
                try {
                    Thread.sleep(200L);
                } catch (InterruptedException ignored) {
                }
            }
        }
    }


    private int superHashCode() {
        return super.hashCode();
    }

    // ---- members the parts and their helpers use

    private boolean logSyncInProgress;

    /** Starts a log upload unless one is running. */
    final boolean startLogSync() {
        if (logSyncInProgress) return false;
        // The assignment yields true, so only the caller that flips the flag gets true;
        // resetLogSync must run when that upload ends or no later upload can start.
        return logSyncInProgress = true;
    }

    final void resetLogSync() {
        logSyncInProgress = false;
    }

    /**
     * Returns the single repository instance held by the service.
     */
    final LogActionRepository getLogRepository() {
        return logActionService;
    }

    /**
     * The same check the public methods write inline.
     */
    final void checkInitialized() {
        if (!getSecurityManager().isAuthenticated()) throw new CoreException("The SDK is not authenticated.");
    }

    /**
     * Clears the flag that makes getBleManager refuse every BLE operation.
     */
    final void onEndKeyDone() {
        endingBooking = false;
    }

    /**
     * Posts the failure to the service's main thread; a null callback is skipped.
     */
    static void notifyFailure(CalleBexService service, EndKeyCallback callback, HttpStatus status, ApiCode code) {
        if (callback != null) service.mainThread.post(() -> callback.onFailure(status, code));
    }

    /** Drops the BLE link and the key in use. */
    final void disconnectKey() {
        // Held so getBleManager cannot return or rebuild the manager while it is being
        // disconnected; the used key is cleared afterwards, so the next getBleManager looks up an
        // enabled used key again.
        synchronized (locker) {
            if (mBleManager != null) {
                mBleManager.disconnect();
                mBleManager = null;
            }
        }
        setUsedKey(null);
    }

    /** Syntheses left in SYNC_IN_PROGRESS by an interrupted upload count as not sent again. */
    final void prepareSynthesis() {
        // Runs on the caller's thread and saves each stuck row back as NEW, one save per row.
        List<VehicleSynthesis> stuck = new Select().from(VehicleSynthesis.class).where("SyncState = ?", SyncState.SYNC_IN_PROGRESS).execute();
        for (VehicleSynthesis synthesis : stuck) {
            synthesis.setSyncState(SyncState.NEW);
            synthesis.save();
        }
    }

    /** Uploads the syntheses not sent yet; the callback, if any, hears the server's answer. */
    final void syncVehicleData(final ResultCallback callback) {
        // Rows move NEW, then SYNC_IN_PROGRESS, then SYNCED on success or back to NEW on failure;
        // marking them before the upload means a sync queued meanwhile finds nothing to send for
        // them.
        databaseExecutor.execute(() -> {
            List<VehicleSynthesis> pending = new Select().from(VehicleSynthesis.class).where("SyncState = ?", SyncState.NEW).execute();
            // With nothing pending, or no Api yet, the task ends without calling the callback and
            // the rows stay NEW.
            if (pending.isEmpty() || mApi == null) return;
            markSynthesis(pending, SyncState.SYNC_IN_PROGRESS);
            mApi.upload("vehicle_data", SynthesisListConverter.convert(pending), new ResultCallback() {
                @Override
                public void success(Object response) {
                    // State changes go back through databaseExecutor, while the caller's callback
                    // runs on the thread that delivers the API result.
                    databaseExecutor.execute(() -> markSynthesis(pending, SyncState.SYNCED));
                    if (callback != null) callback.success(response);
                }

                @Override
                public void failure(HttpStatus status, ApiCode code) {
                    databaseExecutor.execute(() -> markSynthesis(pending, SyncState.NEW));
                    if (callback != null) callback.failure(status, code);
                }
            });
        });
    }

    /**
     * Each row is saved separately, so a failure part way leaves earlier rows changed.
     */
    private static void markSynthesis(List<VehicleSynthesis> syntheses, SyncState state) {
        for (VehicleSynthesis synthesis : syntheses) {
            synthesis.setSyncState(state);
            synthesis.save();
        }
    }

    /** Lock, unlock and engine events come with a fresh synthesis for the listeners. */
    final void dispatchCsmEvent(EventValue value) {
        // Starts the synthesis read that ends in the listeners being told of the action.
        getVehicleDataOnEvent(value);
    }

    final void dispatchVehicleDataOnEventIfNeeded(String tag, BleVehicleDataCallback callback, VehicleSynthesis synthesis) {
        // Forwards every synthesis, null included, to handleCsmDataCallback.
        handleCsmDataCallback(tag, callback, synthesis);
    }

    final void onBleDisconnected() {
        stopKeepServiceAlive();
    }

    /** A clock that is not valid is set from the phone's time, answering the box's challenge. */
    final void handleRtcRevoked(RtcTime time, RtcCallback callback) {
        // When the box reports its time as set and valid, the exchange ends at once with
        // onRtcConfigured and the clock is not written; otherwise the manager configures it from
        // the received time and reports through the same callback.
        if (time.isTimeSet() && time.getAction() == RtcTime.Action.TIME_OK) {
            callback.onRtcConfigured();
        } else {
            getBleManager().configureRtc(time, callback);
        }
    }
}
