package com.callebex.sdk.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.callebex.sdk.api.Api;
import com.callebex.sdk.api.ResultCallback;
import com.callebex.sdk.api.dto.request.SdkSessionRequest;
import com.callebex.sdk.core.converter.VehicleDataConverter;
import com.callebex.sdk.core.event.AuthListener;
import com.callebex.sdk.core.event.BleEventListener;
import com.callebex.sdk.core.event.BleStateReceiver;
import com.callebex.sdk.core.event.NfcReceiver;
import com.callebex.sdk.nfc.NfcController;
import com.callebex.sdk.core.tool.OtaLogger;
import com.callebex.sdk.database.Key;
import com.callebex.sdk.database.LastVehicleSynthesis;
import com.callebex.sdk.database.Vehicle;
import com.callebex.sdk.database.VehicleSynthesis;
import com.callebex.sdk.database.VirtualKey;
import com.callebex.sdk.service.api.callback.AuthenticateCallback;
import com.callebex.sdk.service.api.enumerator.ApiCode;
import com.callebex.sdk.service.api.enumerator.HttpStatus;
import com.callebex.sdk.service.api.enumerator.Url;
import com.callebex.sdk.service.core.callback.SwitchToKeyCallback;
import com.callebex.sdk.service.core.exception.CoreException;
import com.callebex.sdk.service.object.request.OtaSessionRequest;
import com.callebex.sdk.service.object.response.OtaKey;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import net.danlew.android.joda.JodaTimeAndroid;

/**
 * OTA keys Service. Allows to initialize and communicate with Bluetooth Devices
 */
public class CalleBexService extends Service implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, BleEventListener, AuthListener {

    static int lastIndex;
    static int flowState;

    // -------------------------------------------------------------------------
    // Attributes
    // -------------------------------------------------------------------------
    protected static Context mContext;
    Key mUsedKey;

    Api mApi;

    Handler mainThread = new Handler(Looper.getMainLooper());
    Executor databaseExecutor = Executors.newSingleThreadExecutor();

    private BleStateReceiver bleStateReceiver;
    private NfcReceiver nfcReceiver;
    private GoogleApiClient googleApiClient;

    private boolean isTimeSet = false;

    // -------------------------------------------------------------------------
    // Service initialization
    // -------------------------------------------------------------------------
    @Override
    public void onCreate() {
        super.onCreate();
        JodaTimeAndroid.init(this);
        ActiveAndroid.initialize(this, false);
        resetLogState();
        CalleBexService.mContext = getApplicationContext();

        // The environment name is stored under the key "PRODUCTION" whatever its value.
        // Url.valueOf throws on any stored string that is not a Url constant name.
        SharedPreferences sharedPreferences = getSharedPreferences("CalleBexService", Context.MODE_PRIVATE);
        Url environment = Url.valueOf(sharedPreferences.getString("PRODUCTION",
                Url.PRODUCTION.toString()));
        initializeApi();

        // Log information about configuration
        OtaLogger.log(Log.VERBOSE, "OTA keys", "********************************************************************");
        // Version text is a fixed literal in this log line; it is not read from build
        // configuration.
        OtaLogger.log(Log.VERBOSE, "OTA keys", "* SDK KeyCore Android v3.12.2");
        OtaLogger.log(Log.VERBOSE, "OTA keys", "* SDK Environment " + environment.toString() + " : " + environment.getUrl());
        OtaLogger.log(Log.VERBOSE, "OTA keys", "* SDK APP ID key " + getSecurityManager().getAppIdKey());
        OtaLogger.log(Log.VERBOSE, "OTA keys", "* Device support NFC ? " + getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC));
        OtaLogger.log(Log.VERBOSE, "OTA keys", "* Device support BLE ? " + getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE));
        OtaLogger.log(Log.VERBOSE, "OTA keys", "* Device Manufacturer " + Build.MANUFACTURER);
        OtaLogger.log(Log.VERBOSE, "OTA keys", "* Device Model " + Build.MODEL);
        OtaLogger.log(Log.VERBOSE, "OTA keys", "* Device API version " + Build.VERSION.SDK_INT);
        OtaLogger.log(Log.VERBOSE, "OTA keys", "********************************************************************");
        initBroadcastReceivers();
        initGoogleApiClient();
    }

    /**
     * Builds the client only on the first call, so a later call just reconnects the same instance.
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
     * Any exception from unregistering is ignored, so a receiver that was never registered cannot
     * break service shutdown.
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyBroadcastReceivers();
        // Assumes onCreate has run: initGoogleApiClient always sets googleApiClient there.
        googleApiClient.disconnect();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind to this service.
        return null;
    }

    /**
     * Deletes every stored vehicle, key and synthesis row, drops authentication, clears the time
     * flag and stops Bluetooth, then builds a new Api for the stored environment.
     */
    private void resetSdkValues() {
        OtaLogger.log(Log.WARN, "CalleBexService", "resetSdkValues() erase all data");

        try {
            // Synthesis and virtual key rows are deleted before Vehicle and Key rows. One
            // exception stops the remaining deletes, but the reset still goes on to clear
            // authentication and Bluetooth.
            new Delete().from(VehicleSynthesis.class).execute();
            new Delete().from(LastVehicleSynthesis.class).execute();
            new Delete().from(VirtualKey.class).execute();
            new Delete().from(Vehicle.class).execute();
            new Delete().from(Key.class).execute();
        } catch (Exception e) {
            OtaLogger.log(Log.WARN, "CalleBexService", "resetSdkValues() Exception: " + e.getLocalizedMessage());
        }

        // Clearing the authenticated flag makes switchToKey throw and makes openSession open a new
        // server session on its next call.
        getSecurityManager().setAuthenticated(false);
        isTimeSet = false;
        killBluetooth();

        OtaLogger.log(Log.DEBUG, "CalleBexService", "New AccessDeviceToken generated: " + getSecurityManager().getAccessDeviceToken());
        mApi = new Api(this, Url.valueOf(getSharedPreferences("CalleBexService", Context.MODE_PRIVATE).getString("PRODUCTION", Url.PRODUCTION.toString())));
    }

    private void initializeApi() {
        mApi = new Api(this, Url.valueOf(getSharedPreferences("CalleBexService", Context.MODE_PRIVATE).getString("PRODUCTION", Url.PRODUCTION.toString())));
    }

    protected void configureEnvironment(Url environment) {
        if (environment != null) {
            SharedPreferences sharedPreferences = getSharedPreferences("CalleBexService", Context.MODE_PRIVATE);
            // Only a change of environment wipes stored data; choosing the environment already
            // stored just logs a warning and keeps keys, vehicles and the authenticated state.
            if (Url.valueOf(sharedPreferences.getString("PRODUCTION", Url.PRODUCTION.toString())) != environment) {
                // The reset runs before the new value is saved, so resetSdkValues() rebuilds mApi
                // with the old environment; the assignment below replaces it with the requested
                // one.
                resetSdkValues();
                SharedPreferences.Editor editor;
                editor = sharedPreferences.edit();
                editor.putString("PRODUCTION", environment.toString());
                editor.apply();
                mApi = new Api(this, environment);
            } else {
                OtaLogger.log(Log.WARN, "CalleBexService", "configureEnvironment() Environment already configured with this value");
            }
        } else {
            OtaLogger.log(Log.ERROR, "CalleBexService", "configureEnvironment() field missing");
        }
    }


    /**
     * Throws CoreException when the SDK is not authenticated and NullPointerException when the key
     * or its id is missing; the callback may be null.
     */
    protected void switchToKey(OtaKey key, final SwitchToKeyCallback callback) {
        if (!getSecurityManager().isAuthenticated()) {
            throw new CoreException("The SDK is not authenticated.");
        }
        // An OtaId of 0 counts as missing, the same as a null key or a null id, and ends in a
        // NullPointerException rather than a callback.
        if (key != null && key.getOtaId() != null && key.getOtaId() != 0) {
            // If the key is already configured in the device
            if (mUsedKey != null && mUsedKey.getOtaId().equals(key.getOtaId())) {
                OtaLogger.log(Log.WARN, "CalleBexService", "Key is already used");
                if (callback != null) {
                    // The callback is posted to the main looper, so it arrives on the main thread
                    // just as it would after the background switch.
                    mainThread.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onKeySwitched(VehicleDataConverter.convert(mUsedKey));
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
     * Throws IllegalArgumentException for a null or invalid request whatever the authentication
     * state.
     */
    protected void openSession(OtaSessionRequest otaSessionRequest, final AuthenticateCallback callback) {
        if (otaSessionRequest != null && otaSessionRequest.isValid()) {
            // An authenticated SDK reports success at once and sends no request, so a device token
            // in this request is not stored.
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

    private void openInternalSession(OtaSessionRequest otaSessionRequest, final AuthenticateCallback callback) {
        SdkSessionRequest sdkSessionRequest = new SdkSessionRequest(otaSessionRequest);
        // Only the language part of the default locale is sent, for example "fr" for fr_FR.
        sdkSessionRequest.setLocale(Locale.getDefault().getLanguage());

        // The device token is stored before the request is sent and is kept even if the server
        // rejects the session.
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
                CalleBexService.this.failure(callback, status, code);
            }
        });
    }

    // -------------------------------------------------------------------------
    // Others
    // -------------------------------------------------------------------------
    public abstract static class ServiceEvent {
        public abstract void onEvent();
    }

    enum LogSource {
        CSM, EXTERNAL, INTERNAL
    }
}
