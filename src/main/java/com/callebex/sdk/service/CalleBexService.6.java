package com.callebex.sdk.service;

import android.app.Service;
import com.google.android.gms.common.api.GoogleApiClient;
import com.callebex.sdk.core.listener.AuthListener;
import com.callebex.sdk.core.listener.BleEventListener;
import com.callebex.sdk.csm.VehicleAction;
import com.callebex.sdk.database.Key;
import com.callebex.sdk.database.VirtualKey;
import com.callebex.sdk.database.finder.VirtualKeyFinder;
import com.callebex.sdk.service.ble.callback.BleLockDoorsCallback;
import com.callebex.sdk.service.ble.callback.BleUnlockDoorsCallback;
import com.callebex.sdk.service.ble.callback.BleUnnamedActionOneCallback;
import com.callebex.sdk.service.ble.callback.BleUnnamedActionThreeCallback;
import com.callebex.sdk.service.ble.callback.BleUnnamedActionTwoCallback;
import com.callebex.sdk.service.ble.enumerator.BleError;
import com.callebex.sdk.service.core.exception.CoreException;

/**
 * Android service that turns vehicle commands into BLE actions; every command needs an
 * authenticated session, a BLE manager and a virtual key for mUsedKey.
 */
public class CalleBexService extends Service implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, BleEventListener, AuthListener {
    static int flowState;
    static int lastIndex;
    Float csmVersion;
    Key mUsedKey;

    public static abstract class Step {
        public abstract void run();
    }

    /**
     * Precondition: the session must be authenticated, or a CoreException is thrown before any BLE
     * work starts. Later failures are not thrown; they go to the callback.
     */
    protected void unlockDoors(boolean forceScan, final BleUnlockDoorsCallback callback) {
        if (getSecurityManager().isAuthenticated()) {
            // A missing BLE manager is reported as TOKENS_EMPTY, the same code used when no
            // virtual key is found, so callers cannot tell the two cases apart.
            if (getBleManager() == null) {
                // A null callback is allowed; the error is then dropped without notice.
                if (callback != null) {
                    callback.onBleError(BleError.TOKENS_EMPTY);
                }
            } else {
                // The lookup uses the key held in mUsedKey, so that field must be set before any
                // command is sent.
                VirtualKey virtualKey = VirtualKeyFinder.find(mUsedKey, true);
                if (virtualKey != null) {
                    // The session token is read at send time, after the authentication check.
                    // forceScan goes both to the BLE manager and to the wrapping callback.
                    getBleManager().sendVehicleAction(forceScan, getSecurityManager().getSessionToken(), VehicleAction.UNLOCK_DOORS, mUsedKey, virtualKey, new UnlockDoorsCallback(this, callback, forceScan));
                } else {
                    if (callback != null) {
                        callback.onBleError(BleError.TOKENS_EMPTY);
                    }
                }
            }
        } else {
            // This is thrown to the caller synchronously, even when a callback is given.
            throw new CoreException("The SDK is not authenticated.");
        }
    }

    /**
     * Unlike the two-argument overload, this one may send UNLOCK_DOORS_NO_AUTH_START, and it
     * passes startVehicle on to the result callback.
     */
    protected void unlockDoors(boolean forceScan, boolean startVehicle, final BleUnlockDoorsCallback callback) {
        if (getSecurityManager().isAuthenticated()) {
            if (getBleManager() == null) {
                if (callback != null) {
                    callback.onBleError(BleError.TOKENS_EMPTY);
                }
            } else {
                VehicleAction vehicleAction;
                // The no-auth-start unlock is chosen only when csmVersion is known, at least 12.0
                // and startVehicle is false; a null csmVersion or a value such as 11.5 falls back
                // to a plain UNLOCK_DOORS.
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
     * Same order of checks as unlockDoors: authentication, then BLE manager, then virtual key,
     * then send LOCK_DOORS.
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
     * Same order of checks as lockDoors; the only difference is the action sent and the wrapping
     * callback.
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
     * Same order of checks as lockDoors; it sends UNNAMED_ACTION_TWO.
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
     * Same order of checks as lockDoors; it sends UNNAMED_ACTION_THREE.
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

}
