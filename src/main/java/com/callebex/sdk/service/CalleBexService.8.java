package com.callebex.sdk.service;

import android.app.Service;
import com.google.android.gms.common.api.GoogleApiClient;
import com.callebex.sdk.action.BleManager;
import com.callebex.sdk.action.callback.BleManagerEventListener;
import com.callebex.sdk.action.callback.RssiListener;
import com.callebex.sdk.action.callback.RtcCallback;
import com.callebex.sdk.action.callback.VehicleDataListener;
import com.callebex.sdk.core.event.EventDecoder;
import com.callebex.sdk.core.listener.AuthListener;
import com.callebex.sdk.core.listener.BleEventListener;
import com.callebex.sdk.core.tool.OtaLogger;
import com.callebex.sdk.csm.EventValue;
import com.callebex.sdk.csm.RtcTime;
import com.callebex.sdk.database.Key;
import com.callebex.sdk.database.VehicleSynthesis;
import com.callebex.sdk.database.VirtualKey;
import com.callebex.sdk.database.lookup.KeyFinder;
import com.callebex.sdk.database.query.VirtualKeyFinder;
import com.callebex.sdk.service.ble.callback.BleErrorCallback;
import com.callebex.sdk.service.ble.callback.BleListener;
import com.callebex.sdk.service.ble.callback.BleReadRssiCallback;
import com.callebex.sdk.service.ble.callback.BleVehicleDataCallback;
import com.callebex.sdk.service.ble.enumerator.BleError;
import com.callebex.sdk.service.ble.enumerator.BluetoothState;
import com.callebex.sdk.service.core.exception.CoreException;
import com.callebex.sdk.service.object.response.OtaOperation;
import com.callebex.sdk.service.object.response.OtaState;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

/**
 * SDK service
 */
public class CalleBexService extends Service implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, BleEventListener, AuthListener {

    static int flowState, lastIndex;

    /**
     * Lock object for the lazy creation of mBleManager in getBleManager.
     */
    private final Object locker = new Object();
    private GoogleApiClient googleApiClient;
    /**
     * BLE listeners keyed by an integer id. Dispatch goes through the values in map order, not in
     * registration order.
     */
    private HashMap<Integer, BleListener> mBleEventCallback = new HashMap<>();
    BleManager mBleManager;
    Key mUsedKey;
    /**
     * Blocks BLE actions while a key is being ended
     */
    boolean endingBooking = false;
    /**
     * True once the RTC was configured during the current connection; it is reset on every
     * disconnect.
     */
    private boolean isTimeSet = false;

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
        // Authentication is checked first. The BLE manager is never created or queried for an
        // unauthenticated SDK.
        if (!getSecurityManager().isAuthenticated()) {
            throw new CoreException("The SDK is not authenticated.");
        }
        // getBleManager can throw when no enabled used key exists or while a key is being ended,
        // and it returns null when the used key has no main virtual key.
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
            // The outer instance is captured so the anonymous listener can reach the service's log
            // and dispatch methods.
            CalleBexService mcontext = this;
            // The request uses the currently used key and this session's key. The boolean argument
            // is passed as true here and in getVehicleDataOnEvent.
            getBleManager().requestVehicleData(mUsedKey, true, getSecurityManager().getSessionKey(), new VehicleDataListener() {
                @Override
                public final void onVehicleData(VehicleSynthesis synthesis) {
                    // The synthesis is forwarded through dispatchVehicleDataOnEventIfNeeded, not
                    // directly to the callback.
                    mcontext.dispatchVehicleDataOnEventIfNeeded("getVehicleData", callback, synthesis);
                }

                @Override
                public final void onBleError(BleError e) {
                    mcontext.log("getVehicleData", null, LogSource.EXTERNAL, "onSdkBleError::" + e, null, false);
                    // The callback is optional. Errors are always logged as EXTERNAL, even when
                    // nobody is notified.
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
        // Reached only when authentication failed; nothing has been sent to the vehicle at this
        // point.
        throw new CoreException("The SDK is not authenticated.");
    }

    /**
     * Registers the listener for the events of the BLE manager
     */
    private void listenBleEvent() {
        int zero = 2 % 2;
        final CalleBexService mcontext = this;
        mBleManager.setEventListener(new BleManagerEventListener() {
            @Override
            public final void onEvent(EventValue value) {
                // The operation and the state are both decoded from the same event byte.
                OtaOperation operation = EventDecoder.decodeOperation(value.getEventByte());
                OtaState state = EventDecoder.decodeState(value.getEventByte());
                OtaLogger.log(3, "CalleBexService", "General action event [" + operation + ", " + state + "], registered callback: " + mcontext.mBleEventCallback.size());
                // Engine start/stop and lock/unlock events go to dispatchCsmEvent and skip the
                // generic onActionPerformed dispatch. Every other operation is logged and
                // dispatched to all registered listeners.
                if (Arrays.asList(OtaOperation.ENGINE_START, OtaOperation.ENGINE_STOP, OtaOperation.LOCK_DOORS, OtaOperation.UNLOCK_DOORS).contains(operation)) {
                    mcontext.dispatchCsmEvent(value);
                    return;
                }
                mcontext.log("listenBleEvent", "Registered listeners:" + mcontext.mBleEventCallback.size(), LogSource.CSM, "onActionPerformed", "Op:"
                        + operation + ",St:" + state, true);
                mcontext.dispatchBleActionPerformed(operation, state);
            }

            @Override
            public final void onBluetoothStateChanged(BluetoothState state, BluetoothState bluetoothState) {
                OtaLogger.log(4, "CalleBexService", "General bluetooth state changed event, registered callback: " + mcontext.mBleEventCallback.size());
                // Any disconnect clears isTimeSet, because the time has to be configured again on
                // the next connection before a time error is treated as final.
                if (state == BluetoothState.DISCONNECTED) {
                    mcontext.onBleDisconnected();
                    mcontext.isTimeSet = false;
                }
                // Only these three transitions are logged to the CSM source: finished connecting,
                // a drop from connected, and a completed disconnect. Every transition is still
                // dispatched to the listeners below.
                if (state == BluetoothState.CONNECTED && bluetoothState == BluetoothState.CONNECTING
                        || state == BluetoothState.DISCONNECTED && bluetoothState == BluetoothState.CONNECTED
                        || state == BluetoothState.DISCONNECTED && bluetoothState == BluetoothState.DISCONNECTING) {
                    mcontext.log("listenBleEvent", null, LogSource.CSM, "onBluetoothStateChanged::" + state.toString(), null, true);
                }
                // State changes are dispatched after the internal reset and logging, so listeners
                // see isTimeSet already cleared on a disconnect.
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
            // The vehicle data is read for the event. If the request throws, for example with no
            // authentication or with the key being ended, the event is still delivered as a plain
            // action below so listeners are not left without it.
            getBleManager().requestVehicleData(mUsedKey, true, getSecurityManager().getSessionKey(), new SynthesisReadCallback(value));
        } catch (Exception e) {
            OtaOperation operation = EventDecoder.decodeOperation(value.getEventByte());
            OtaState state = EventDecoder.decodeState(value.getEventByte());
            log("listenBleEvent", "Registered listeners:" + mBleEventCallback.size(), LogSource.CSM,
                    "onActionPerformed", "Op:" + operation + ",St:" + state + ",Error:Exception", false);
            // This is the fallback when reading the vehicle data fails: listeners get the action
            // with its decoded operation and state.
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
        // This iterates the live map values, so registering or removing a listener from inside
        // onActionPerformed can break the iteration.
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
            // Null entries in the map are skipped rather than called.
            if (listener != null) {
                int before = flowState;
                int beforeMixed = ((before | 0x3d) << 1) - (before ^ 0x3d);
                lastIndex = beforeMixed % 128;
                int beforeParity = beforeMixed % 2;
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
        // Same iteration over the registered listeners as for actions; null entries are skipped.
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
            // errorCallback is optional; when it is null the error is only logged.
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
            // Only NO_TIME_SET, KEY_INVALID, KEY_TOO_EARLY and KEY_TOO_LATE go on to the RTC setup
            // below. Any other error is logged and handed straight to errorCallback, and the
            // method then returns without touching the device clock.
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
                        // The error is logged as needing no time setup before the caller is
                        // notified.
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

        // This installs the RTC callback on the BLE manager and does nothing else. The callback
        // replaces the one given to any earlier call, so only the most recent tag, errorCallback
        // and doneCallback receive the RTC outcome.
        getBleManager().setRtcCallback(new RtcCallback() {
            @Override
            public final void onRtcRevoked(RtcTime time) {
                OtaLogger.log(3, "CalleBexService", "Rtc time revoked, Flag: " + time.getAction().toString() + ", random: " + time.getRandom() + ", time ok ? " + time.isTimeSet());
                // The callback passes itself along, so the revocation handling can keep reporting
                // to this same listener.
                mcontext.handleRtcRevoked(time, this);
            }

            @Override
            public final void onRtcConfigured() {
                OtaLogger.log(4, "CalleBexService", "rtc time configured");
                mcontext.log(tag + "::configureCsmTime", null, LogSource.INTERNAL, "onRtcConfigured", "RTC has been configured next will be blocked", true);
                // The flag is set before doneCallback runs. A nested call from onDone therefore
                // takes the "time already set" branch and does not start a second setup.
                mcontext.isTimeSet = true;
                if (doneCallback != null) {
                    doneCallback.onDone();
                }
            }

            @Override
            public final void onBleError(BleError e) {
                mcontext.log(tag + "::configureCsmTime", null, LogSource.INTERNAL, "onSdkBleError::" + e, null, false);
                OtaLogger.log(4, "CalleBexService", "Error during ask time validity ! " + e);
                // An RTC failure does not set isTimeSet, so a later time-related error tries the
                // setup again.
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
        // NFC state is handed straight to the security manager; no authentication check is made
        // here.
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
        // The authentication check comes before getBleManager, so no manager is created for an
        // unauthenticated SDK.
        if (!getSecurityManager().isAuthenticated()) {
            throw new CoreException("The SDK is not authenticated.");
        }

        // Each call registers a new RssiListener; results and errors are forwarded only when a
        // callback was given.
        getBleManager().readRssi(new RssiListener() {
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
        // Stopping also requires authentication and can create the BLE manager if none exists yet.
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
        // Creation of the manager is serialized on locker so that two threads cannot build two
        // managers or register event listeners twice.
        synchronized (locker) {
            // BLE needs API 18 or later; this check runs on every call, before any state is read.
            if (!isDeviceSupportBle()) {
                throw new RuntimeException("Trying to use a Bluetooth Low Energy feature on Android SDK API < 18");
            }
            // Every BLE operation is refused while a key is being ended, including reads that
            // would reuse the existing manager.
            if (endingBooking) {
                OtaLogger.log(6, "CalleBexService", "Key is being ended, please wait for response to this command before any further operations");
                throw new IllegalStateException("Key is being ended, please wait for response to this command before any further operations");
            }
            // The manager is built once and reused until something sets it back to null. It is not
            // rebuilt here when the used key changes.
            if (this.mBleManager == null) {
                // With no key chosen yet, the enabled used key from storage is adopted. If none
                // exists, the call fails instead of returning null.
                if (mUsedKey == null) {
                    Key key = KeyFinder.findEnabledUsedKey();
                    if (key == null) {
                        OtaLogger.log(6, "CalleBexService", "No enabled and used key found, create and enable a key first, or switch to an enabled key");
                        throw new IllegalStateException("No enabled and used key found, create and enable a key first, or switch to an enabled key");
                    }
                    setUsedKey(key);
                }
                // The manager is built from the key's main virtual key; the false argument selects
                // it.
                VirtualKey mainVirtualKey = VirtualKeyFinder.find(mUsedKey, false);
                // The event listener is attached right after creation, so every event from this
                // manager reaches the dispatch methods.
                if (mainVirtualKey != null) {
                    this.mBleManager = new BleManager(this, mainVirtualKey.getData(), googleApiClient);
                    listenBleEvent();
                } else {
                    // No manager is created here and null is returned; callers that dereference
                    // the result will fail.
                    OtaLogger.log(6, "CalleBexService", "The key used right now does not seems to be enabled");
                }
            }
            manager = this.mBleManager;
        }
        return manager;
    }

    /**
     * This is called once the device time has been configured, from onRtcConfigured.
     */
    public static abstract class DoneCallback {
        public abstract void onDone();
    }

    enum LogSource {
        CSM, EXTERNAL, INTERNAL
    }
}
