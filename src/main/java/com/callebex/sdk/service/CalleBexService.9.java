package com.callebex.sdk.service;

import android.app.Notification;
import android.app.Service;
import android.os.Bundle;
import android.util.Log;
import com.activeandroid.Model;
import com.activeandroid.query.Select;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.callebex.sdk.OtaNotificationInterface;
import com.callebex.sdk.R;
import com.callebex.sdk.ble.callback.VehicleDataListener;
import com.callebex.sdk.core.converter.EventDecoder;
import com.callebex.sdk.core.converter.VehicleDataConverter;
import com.callebex.sdk.core.listener.AuthListener;
import com.callebex.sdk.core.listener.BleEventListener;
import com.callebex.sdk.core.tool.OtaLogger;
import com.callebex.sdk.csm.EventValue;
import com.callebex.sdk.database.LogAction;
import com.callebex.sdk.database.VehicleSynthesis;
import com.callebex.sdk.database.VirtualKey;
import com.callebex.sdk.database.dao.LogActionRepository;
import com.callebex.sdk.database.dao.VirtualKeyFinder;
import com.callebex.sdk.database.token.VirtualKeyRepository;
import com.callebex.sdk.service.ble.enumerator.BleError;
import com.callebex.sdk.service.core.exception.CoreException;
import com.callebex.sdk.service.nfc.callback.NfcEventCallback;
import com.callebex.sdk.service.object.DoorsState;
import com.callebex.sdk.service.object.SyncState;
import com.callebex.sdk.service.object.response.OtaEvent;
import com.callebex.sdk.service.object.response.OtaKey;
import com.callebex.sdk.service.object.response.OtaOperation;
import com.callebex.sdk.service.object.response.OtaState;
import com.callebex.sdk.service.object.response.OtaVehicleData;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class CalleBexService extends Service implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, BleEventListener, AuthListener {

    private final static int FOREGROUND_ID = 5198913;
    private static final String TAG = "CalleBexService";
    static int lastIndex;
    static int flowState;

    com.callebex.sdk.api.Api mApi;
    Executor databaseExecutor = Executors.newSingleThreadExecutor();
    private HashMap<Integer, NfcEventCallback> mNfcEventCallback = new HashMap<>();

    /**
     * Runs the service in the foreground so the system is less likely to kill it during vehicle
     * operations.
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
            // Covers both a null notification and an Application not implementing
            // OtaNotificationInterface, so startForeground always gets a non-null notification.
            if (notification == null) {
                OtaLogger.log(Log.WARN, TAG, "Notification was set to null, using Default notification object!");
                notification = new Notification.Builder(this)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .build();
            }
            startForeground(FOREGROUND_ID, notification);
        }
    }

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
        // Authentication is checked before arguments, so an unauthenticated call throws
        // CoreException even with both ids null.
        if (!getSecurityManager().isAuthenticated())
            throw new CoreException("The SDK is not authenticated.");
        // At least one id is required; when both are given, VirtualKeyFinder decides which one
        // wins.
        if (otaId == null && extId == null)
            throw new IllegalArgumentException("otaId or extId should be present");
        return VehicleDataConverter.toOtaKey(VirtualKeyFinder.findKey(otaId, extId));
    }

    /**
     * All log writes are queued on the single-thread database executor, so they run in call order
     * off the caller's thread.
     */
    final synchronized void log(final String tag, final String message, final LogSource logSource, final String action, final String details, final boolean forceUpload) {
        databaseExecutor.execute(new LogRunnable(this, message, logSource, details, tag, action, forceUpload));
    }

    /**
     * Marks every stored log action as NEW so all of them are picked up again for upload.
     */
    private void resetLogState() {
        databaseExecutor.execute(new Runnable() {
            @Override
            public final void run() {
                try {
                    getLogRepository();
                    // Selects every LogAction row, not only pending ones.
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

	@Override
    public void onNfcAction(EventValue eventValue, VehicleSynthesis vehicleSynthesis) {
        // The event is decoded once and the same objects are passed to every registered callback
        // before the synthesis is saved.
        OtaEvent event = EventDecoder.decodeEvent(eventValue.getEventByte());
        OtaVehicleData otaVehicleData = VehicleDataConverter.toOtaVehicleData(vehicleSynthesis);

        // The map may hold null values; those entries are skipped.
        for (NfcEventCallback callback : mNfcEventCallback.values()) {
            if (callback != null)
                callback.onNfcEvent(event, otaVehicleData);
        }

        saveSynthesis(vehicleSynthesis);
    }

    @Override
    public void onBluetoothOff() {
        try {
            // Disconnect runs before leaving foreground; any exception from either step is
            // swallowed.
            getBleManager().disconnect();
            stopKeepServiceAlive();
        } catch (Exception ex) {
        }
    }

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
        // The arguments to readTimeout and connectTimeout act as fallbacks (20 and 10) when no
        // value is stored; if both stored values already match, nothing is reapplied and false is
        // returned.
        if (this.getSecurityManager().readTimeout(20L) == readTimeout && this.getSecurityManager().connectTimeout(10L) == connectTimeout) {
            OtaLogger.log(Log.WARN, TAG, "Same value referenced for timeouts, no need to initialize again!");
            return false;
        }
        // Both timeouts must lie in 8..60 inclusive; e.g. (10, 20) is applied, while (5, 20) is
        // rejected and only the connect warning is logged.
        if (connectTimeout >= 8 && connectTimeout <= 60 && readTimeout >= 8 && readTimeout <= 60) {
            // The security manager stores the values before the Api is reconfigured, so a later
            // identical call is detected as a repeat.
            this.getSecurityManager().setReadTimeout(readTimeout);
            this.getSecurityManager().setConnectTimeout(connectTimeout);
            mApi.configureNetworkTimeouts(connectTimeout, readTimeout);
        } else {
            if (connectTimeout < 8 || connectTimeout > 60)
                OtaLogger.log(Log.WARN, TAG, "Connect timeout not in min max value (8<<Value<<60");
            else
                OtaLogger.log(Log.WARN, TAG, "Read timeout not in min max value (8<<Value<<60");
            return false;
        }
        return true;
    }

    protected void enablePhoneGpsPosition(boolean usePhoneGps) {
        getSecurityManager().setGpsEnabled(usePhoneGps);
    }

    /**
     * Returns -1 when the key is null or unknown, otherwise the number of VirtualKey rows linked
     * to it, which may be 0.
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
	 * Returns false only when the key is null or not found; true means deletion was requested for
	 * that key's tokens.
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
     * Reads the vehicle synthesis after a BLE event and reports the decoded operation and state to
     * listeners whether the read succeeds or fails.
     */
    final class SynthesisReadCallback implements VehicleDataListener, Runnable {
        final EventValue eventValue;

        SynthesisReadCallback(EventValue eventValue, byte b) {
            this(eventValue);
        }

        /**
         * The public two-argument constructor ignores its byte and delegates here.
         */
        private SynthesisReadCallback(EventValue eventValue) {
            this.eventValue = eventValue;
        }

        @Override
        public final void onFailure(BleError error) {
            // A busy BLE link is not a failure: the read is retried on a worker thread that waits
            // until the manager is idle.
            if (error == BleError.OPERATION_IN_PROGRESS) {
                (new Thread(this)).start();
                return;
            }
            OtaLogger.log(Log.DEBUG, "CalleBexService", (new StringBuilder()).append("Cannot read synthesis because: ").append(error.toString()).toString());
            OtaOperation operation = EventDecoder.decodeOperation(eventValue.getEventByte());
            OtaState state = EventDecoder.decodeState(eventValue.getEventByte());
            logFor(CalleBexService.this, "listenBleEvent", (new StringBuilder()).append("Registered listeners:").append(listenersOf(CalleBexService.this).size()).toString(), LogSource.CSM, "onActionPerformed", (new StringBuilder()).append("Op:").append(operation).append(",St:").append(state).append(",Error:").append(error).toString(), false);
            notifyActionDone(CalleBexService.this, operation, state);
        }

        @Override
	    public final void onSuccess(VehicleSynthesis synthesis) {
            OtaLogger.log(Log.DEBUG, "CalleBexService", "Vehicle synthesis read, saving...");
            OtaOperation operation = EventDecoder.decodeOperation(eventValue.getEventByte());
            OtaState state = EventDecoder.decodeState(eventValue.getEventByte());
            // A synthesis without a VIN is not saved, but listeners are still notified of the
            // decoded operation and state.
            if (synthesis != null && synthesis.getVin() != null) {
                DoorsState doorsState = EventDecoder.decodeDoorsState(synthesis.getVehicleData(), eventValue.getEventByte());
                synthesis.setOperation(operation);
                synthesis.setState(state);
                synthesis.setDoorsState(doorsState);
                synthesis.setActionId(eventValue.getActionId().intValue());
                // The engine is marked running only for a successful ENGINE_START; any other
                // event, including a failed start, clears the flag.
                synthesis.getVehicleData().setEngineRunning((operation == OtaOperation.ENGINE_START)
                                && (state == OtaState.OK));

                saveSynthesis(synthesis);
            }
            // Log text only; "Error" marks a missing synthesis or VIN.
            String synthVin = (synthesis != null && synthesis.getVin() != null)
                    ? synthesis.getVin()
                    : "Error";
            logFor(CalleBexService.this, "listenBleEvent", (new StringBuilder()).append("Registered listeners:").append(listenersOf(CalleBexService.this).size()).toString(), LogSource.CSM, "onActionPerformed", (new StringBuilder()).append("Op:").append(operation).append(",St:").append(state).append(",Synth:").append(synthVin).toString(), false);
            notifyActionDone(CalleBexService.this, operation, state);
        }

        @Override
	    public final void run() {
            // Polls every 200 ms until the BLE manager is no longer busy, then posts the retry to
            // the service handler so it runs on that handler's thread; an interrupt only restarts
            // the wait.
            while (true) {
                if (!bleManagerOf(CalleBexService.this).isBusy()) {
                    handlerOf(CalleBexService.this).post(new SynthesisPostTask(this));
                    return;
                }
                try {
                    Thread.sleep(200L);
                } catch (InterruptedException ignored) {
                }
            }
        }
    }

    public abstract static class Task {

        public abstract void execute();
    }

    enum LogSource {
        CSM, EXTERNAL, INTERNAL
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
