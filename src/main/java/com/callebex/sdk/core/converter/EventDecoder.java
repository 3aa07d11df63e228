/*
 * Maps a vehicle EventByte's extended operation and status onto the SDK's OtaOperation, OtaState
 * and BleError. It also derives the door state and an updated raw synthesis from a Synthesis plus
 * the last event. Most mappings match enum constants by name, so the SDK enums must hold every
 * name that reaches a default branch. getState folds several success statuses into OK, and
 * decodeDoorsState and updateSynthesis rely on that fold.
 */
package com.callebex.sdk.core.converter;

import com.callebex.sdk.csm.EventByte;
import com.callebex.sdk.csm.EventByte.OperationExtended;
import com.callebex.sdk.csm.GpsPosition;
import com.callebex.sdk.csm.Synthesis;
import com.callebex.sdk.database.VehicleSynthesis;
import com.callebex.sdk.service.ble.enumerator.BleError;
import com.callebex.sdk.service.object.DoorsState;
import com.callebex.sdk.service.object.response.OtaEvent;
import com.callebex.sdk.service.object.response.OtaOperation;
import com.callebex.sdk.service.object.response.OtaState;

/** Turns the vehicle's event bytes and syntheses into the SDK's objects. */
public final class EventDecoder {
    private EventDecoder() {
    }

    public static OtaOperation getOperation(EventByte eventByte) {
        switch (eventByte.getOperationExtended()) {
            case LOCK:
                return OtaOperation.LOCK_DOORS;
            case UNLOCK:
                return OtaOperation.UNLOCK_DOORS;
            case UNKNOWN:
                return OtaOperation.UNKNOWN;
            default:
                // Names other than the three mapped explicitly go through valueOf, which throws
                // IllegalArgumentException when OtaOperation has no constant of that name.
                return OtaOperation.valueOf(eventByte.getOperationExtended().name());
        }
    }

    /** OPERATION_DONE and GRACE_PERIOD are successes, so they read as OK. */
    public static OtaState getState(EventByte eventByte) {
        switch (eventByte.getStatusExtended()) {
            case OK:
            case OPERATION_DONE:
            case GRACE_PERIOD:
                return OtaState.OK;
            default:
                // valueOf throws IllegalArgumentException for any status name that OtaState lacks.
                return OtaState.valueOf(eventByte.getStatusExtended().name());
        }
    }

    public static OtaEvent decodeEvent(EventByte eventByte) {
        return new OtaEvent(getOperation(eventByte), getState(eventByte));
    }

    public static BleError toBleError(OtaState state) {
        // REVOKED maps to KEY_REVOKED under a different name; every other state, OK included, maps
        // to UNKNOWN.
        switch (state) {
            case KEY_INVALID:
                return BleError.KEY_INVALID;
            case KEY_TOO_EARLY:
                return BleError.KEY_TOO_EARLY;
            case KEY_TOO_LATE:
                return BleError.KEY_TOO_LATE;
            case NO_TIME_SET:
                return BleError.NO_TIME_SET;
            case REVOKED:
                return BleError.KEY_REVOKED;
            default:
                return BleError.UNKNOWN;
        }
    }

    /** Doors open wins; else a successful lock or unlock event; else the synthesis' lock flag. */
    public static DoorsState decodeDoorsState(String vehicleData, EventByte eventByte) {
        Synthesis synthesis = new Synthesis(vehicleData);
        // An invalid synthesis gives UNKNOWN even when the event alone would settle the state.
        if (!synthesis.isSynthesisValid()) return DoorsState.UNKNOWN;
        if (synthesis.isDoorsOpen()) return DoorsState.OPEN;
        // For example, with the doors closed, the synthesis flagged locked and an UNLOCK event
        // with status OPERATION_DONE, getState gives OK, so the result is UNLOCKED rather than the
        // synthesis flag.
        if (eventByte != null && getState(eventByte) == OtaState.OK) {
            if (eventByte.getOperationExtended() == OperationExtended.LOCK) return DoorsState.LOCKED;
            if (eventByte.getOperationExtended() == OperationExtended.UNLOCK) return DoorsState.UNLOCKED;
        }
        // A failed or absent event, or an operation other than lock or unlock, falls back to the
        // synthesis' lock flag.
        return synthesis.isDoorsLocked() ? DoorsState.LOCKED : DoorsState.UNLOCKED;
    }

    /** The raw synthesis with the lock and engine flags a successful event changed; null without a valid synthesis. */
    public static String updateSynthesis(Synthesis current, EventByte eventByte) {
        if (current == null || !current.isSynthesisValid()) return null;
        // A failed event leaves the synthesis as it was and returns its raw string, not null.
        if (getState(eventByte) != OtaState.OK) return current.getRawSynthesis();
        switch (eventByte.getOperationExtended()) {
            case LOCK:
                // Lock operations set or clear flag 4 and engine operations set or clear flag 0;
                // other operations return the raw synthesis unchanged.
                return current.withFlag(4, true);
            case UNLOCK:
                return current.withFlag(4, false);
            case ENGINE_START:
                return current.withFlag(0, true);
            case ENGINE_STOP:
                return current.withFlag(0, false);
            default:
                return current.getRawSynthesis();
        }
    }

    /** A new synthesis row from the read synthesis and the vehicle's GPS fix, dated by the synthesis. */
    public static VehicleSynthesis createSynthesis(Synthesis synthesis, GpsPosition gps) {
        VehicleSynthesis out = new VehicleSynthesis();
        out.setSynthesis(synthesis.getRawSynthesis());
        // The row is dated by the synthesis' own date, not by the time it was read. Without a GPS
        // fix, the position fields keep their defaults.
        out.setDate(synthesis.getDate().toDate());
        if (gps != null) {
            out.setLatitude(gps.getLatitude());
            out.setLongitude(gps.getLongitude());
            out.setAccuracy(gps.getAccuracy());
        }
        return out;
    }
}
