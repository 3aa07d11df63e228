/*
 * Holds the data type for one pending vehicle-return requirement, and maps a bike lock's reported
 * state to the backend's lock state.
 */
package de.torralix.fleetbutler.helper;

import androidx.annotation.DrawableRes;

import de.torralix.fleetbutler_sdk.models.EnumLockState;
import de.torralix.fleetbutler_sdk.models.EnumReturnRequirementKind;

public class ReturnRequirementsHelper {

    /** One requirement still to fulfil before returning a vehicle, with the value it has now. */
    public static class ReturnStep {
        /**
         * The value field holds the requirement's current value as text, and imageResource must be
         * a drawable resource id.
         */
        public EnumReturnRequirementKind type;
        public String value;
        public String title;
        @DrawableRes
        public int imageResource;
    }

    /**
     * The lock state a bike lock report stands for: a close that was cancelled leaves the lock
     * open, an open that was cancelled leaves it locked.
     */
    public static EnumLockState getLockStateFromBikeLockState(VehicleConnectionHelper.BikeLockState bikeLockState) {
        // A missing report maps to UNKNOWN instead of failing in the switch.
        if (bikeLockState == null) return EnumLockState.UNKNOWN;
        switch (bikeLockState) {
            case LOCKED:
            case CANCELED_OPEN_DUE_TO_BLOCKED_BOLT:
                return EnumLockState.LOCKED;
            case UNLOCKED:
            case LOCKABLE:
            case CANCELED_CLOSE_DUE_TO_MOVEMENT:
            case CANCELED_CLOSE_DUE_TO_BLOCKED_BOLT:
            case CANCELED_CLOSE_DUE_TO_LOCKABLE_BY_HAND_ONLY:
                return EnumLockState.UNLOCKED;
            // Any BikeLockState value that is not listed above is reported as UNKNOWN.
            default:
                return EnumLockState.UNKNOWN;
        }
    }
}
