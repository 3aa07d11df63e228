package com.callebex.sdk.service;

import android.app.Service;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.common.api.GoogleApiClient;
import com.callebex.sdk.core.converter.VehicleDataConverter;
import com.callebex.sdk.core.listener.AuthListener;
import com.callebex.sdk.core.listener.BleEventListener;
import com.callebex.sdk.core.tool.OtaLogger;
import com.callebex.sdk.csm.VehicleAction;
import com.callebex.sdk.database.Key;
import com.callebex.sdk.database.LastVehicleSynthesis;
import com.callebex.sdk.database.VehicleSynthesis;
import com.callebex.sdk.database.VirtualKey;
import com.callebex.sdk.database.query.VirtualKeyFinder;
import com.callebex.sdk.service.ble.callback.BleDisableEngineCallback;
import com.callebex.sdk.service.ble.callback.BleEnableEngineCallback;
import com.callebex.sdk.service.ble.callback.BleUnnamedActionFiveCallback;
import com.callebex.sdk.service.ble.callback.BleUnnamedActionFourCallback;
import com.callebex.sdk.service.ble.callback.BleUnnamedActionSixCallback;
import com.callebex.sdk.service.ble.callback.BleVehicleDataCallback;
import com.callebex.sdk.service.ble.enumerator.BleError;
import com.callebex.sdk.service.ble.enumerator.BluetoothState;
import com.callebex.sdk.service.core.exception.CoreException;

public class CalleBexService extends Service implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, BleEventListener, AuthListener {

    // Rolling state shared across the methods of this class.
    static int stepCount;
    static int stepParity;

    Key mUsedKey;

    /**
     * Main thread handler for callback
     */
    Handler mainThread = new Handler(Looper.getMainLooper());

    enum LogSource {
        CSM, EXTERNAL, INTERNAL
    }

    /**
     * Sends this vehicle action over BLE for the key held in mUsedKey. Throws CoreException when
     * the SDK is not authenticated. A missing BLE manager or virtual key is reported to the
     * callback as TOKENS_EMPTY, and the callback may be null. dryRun is passed through unchanged
     * to the manager and the listener.
     */
    protected void unnamedActionFour(boolean dryRun, BleUnnamedActionFourCallback callback) {

        if (!getSecurityManager().isAuthenticated()) {
            throw new CoreException("The SDK is not authenticated.");
        }

        // The BLE manager is checked before the key lookup, so a missing manager and a missing
        // virtual key give the same TOKENS_EMPTY error.
        if (getBleManager() == null) {
            if (callback != null) callback.onBleError(BleError.TOKENS_EMPTY);
            return;
        }
        // The lookup is tied to mUsedKey, so the action always targets whichever key was last
        // stored in that field.
        VirtualKey virtualKey = VirtualKeyFinder.find(mUsedKey, true);
        if (virtualKey == null) {
            if (callback != null) callback.onBleError(BleError.TOKENS_EMPTY);
            return;
        }
        // The listener keeps this service, the callback and dryRun so the result can be routed
        // back to the caller.
        getBleManager().sendVehicleAction(dryRun, getSecurityManager().getSessionToken(), VehicleAction.UNNAMED_ACTION_FOUR, mUsedKey, virtualKey, new UnnamedActionFourListener(this, callback, dryRun));
    }

    /**
     * Follows the same rules as unnamedActionFour, but sends UNNAMED_ACTION_FIVE.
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
     * Follows the same rules as unnamedActionFour, but sends UNNAMED_ACTION_SIX.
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
     * Follows the same rules as unnamedActionFour, but sends ENABLE_ENGINE.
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
     * Follows the same rules as unnamedActionFour, but sends DISABLE_ENGINE.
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

    public static abstract class Task {
        public abstract void execute();
    }


    /**
     * Logs the incoming data, saves the synthesis, then reports the result to the callback on the
     * main thread. A null callback skips only the reporting step.
     */
    final void handleCsmDataCallback(final String TAG, final BleVehicleDataCallback callback, final VehicleSynthesis synthesis) {

        // "Error" is only the text logged when there is no synthesis or no vehicle data; it is
        // never passed to the callback.
        String data = "Error";
        if (synthesis != null && synthesis.getVehicleData() != null) {
            data = synthesis.getVehicleData();
        }
        log(TAG, null, LogSource.EXTERNAL, "onCsmData::" + data, null, true);

        CalleBexService pInstance = this;
        // The synthesis is saved before any callback runs, even when it is null or carries no
        // vehicle data, so saving happens whatever the callback later gets.
        final LastVehicleSynthesis lastSynthesis = pInstance.saveSynthesis(synthesis);

        if (callback != null) {
            if (synthesis != null && synthesis.getVehicleData() != null) {

                // Two posts go out in order on the main looper: first the converted saved
                // synthesis, then the raw incoming one, so the callback sees both updates in that
                // sequence.
                pInstance.mainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onVehicleDataUpdated(VehicleDataConverter.convertLast(lastSynthesis));
                    }
                });
                pInstance.mainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onVehicleDataUpdated(VehicleDataConverter.convertSynthesis(synthesis));
                    }
                });


            } else {
                // A missing synthesis or missing vehicle data reaches the callback as
                // OPERATION_ABORTED, posted on the main thread like the success path.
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
     * Throws CoreException when the SDK is not authenticated.
     */
    protected BluetoothState getBluetoothState() {
        if (!getSecurityManager().isAuthenticated()) {
            throw new CoreException("The SDK is not authenticated.");
        }

        BluetoothState state = BluetoothState.DISCONNECTED;

        // Any exception from the BLE manager, including a null manager, is logged and the state
        // falls back to DISCONNECTED instead of propagating.
        try {
            state = getBleManager().getState();
        } catch (Exception exception) {
            OtaLogger.log(6, "CalleBexService", "getBluetoothState::Error::" + exception.getMessage());
        }

        return state;
    }

    protected boolean isConnectedToVehicle() {
        if (!getSecurityManager().isAuthenticated()) {
            throw new CoreException("The SDK is not authenticated.");
        }

        BluetoothState state = BluetoothState.DISCONNECTED;
        try {
            // getBluetoothState repeats the authentication check, so an unauthenticated call
            // throws CoreException before this try block is reached.
            state = getBluetoothState();
            // Only CONNECTED counts as connected to the vehicle; every other state, and any caught
            // exception, gives false.
            if (state == BluetoothState.CONNECTED) {
                return true;
            }

        } catch (Exception exception) {
            OtaLogger.log(6, "CalleBexService", "isConnectedToVehicle::Error::" + exception.getMessage());
        }
        return false;
    }
}
