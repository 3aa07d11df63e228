package com.callebex.sdk.service;

import android.app.Service;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.common.api.GoogleApiClient;
import com.callebex.sdk.action.BleManager;
import com.callebex.sdk.api.Api;
import com.callebex.sdk.core.receiver.AuthListener;
import com.callebex.sdk.core.receiver.BleEventListener;
import com.callebex.sdk.core.receiver.BleStateReceiver;
import com.callebex.sdk.core.receiver.NfcReceiver;
import com.callebex.sdk.database.Key;
import com.callebex.sdk.database.service.ApiKeyService;
import com.callebex.sdk.database.service.LastVehicleSynthesisService;
import com.callebex.sdk.database.service.LogActionRepository;
import com.callebex.sdk.database.service.VehicleSynthesisService;
import com.callebex.sdk.database.service.VirtualKeyFinder;
import com.callebex.sdk.security.SecurityManager;
import com.callebex.sdk.service.ble.callback.BleListener;
import com.callebex.sdk.service.nfc.callback.NfcEventCallback;
import java.util.HashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class CalleBexService extends Service implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,  BleEventListener, AuthListener {
    enum LogSource{
        CSM,
        EXTERNAL,
        INTERNAL
    }

    /**
     * Static, so getContext() returns null until the field is assigned and keeps pointing at the
     * last assigned context across instances.
     */
    protected static Context mContext;

    public static Context getContext() {
        return mContext;
    }



    /**
     * The id is derived from the class hash code, so it is fixed for a given run but is not a
     * constant across runs; do not persist it.
     */
    private static final int LOADER_OTA_KEYS_ID = CalleBexService.class.hashCode();

    private BleStateReceiver bleStateReceiver;
    private NfcReceiver nfcReceiver;

    /**
     * CalleBex Security Manager
     */
    private SecurityManager mOtaSecurityManager;
    private GoogleApiClient googleApiClient;

    /**
     * CalleBex API
     */
    Api mApi;
    BleManager mBleManager;
    public abstract static class Task{
        public abstract void execute();
    }
    private final Object locker = new Object();
    /**
     * Listeners are keyed by integer id; putting an existing id replaces the earlier listener.
     */
    private HashMap<Integer, BleListener> mBleEventCallback = new HashMap<>();

    boolean endingBooking =false;

    /**
     * Bound to the main looper, so posted work runs on the UI thread whichever thread posts it.
     */
    Handler mainThread = new Handler(Looper.getMainLooper());
    /**
     * A single-thread executor runs submitted tasks one at a time in submission order.
     */
    Executor databaseExecutor = Executors.newSingleThreadExecutor();
    private HashMap<Integer, NfcEventCallback> mNfcEventCallback = new HashMap<>();
    private boolean isTimeSet = false;
    final LogActionRepository logActionService = new LogActionRepository();
    final ApiKeyService apiKeyService = new ApiKeyService();
    final VirtualKeyFinder keyService = new VirtualKeyFinder();
    final VehicleSynthesisService vehicleSynthesisService = new VehicleSynthesisService();
    private final LastVehicleSynthesisService lastVehicleSynthesisService = new LastVehicleSynthesisService();


    Key mUsedKey;


    static int lastIndex;
    static int flowState;

    // Initial state of the internal counters
    static {
        flowState = 1;
        // lastIndex is never assigned before this point, so it holds its default 0 and flowState
        // becomes (0 + 0x67) % 128 = 103, overwriting the 1 set just above.
        flowState = (lastIndex + 0x67) % 128;
    }

    private Float bleVersion;
    Float csmVersion;
}
