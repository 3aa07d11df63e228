/*
 * Holds a decoded vehicle event byte; the byte constructor maps each nibble to an enum by ordinal,
 * so enum order is the wire mapping.
 */
package com.callebex.sdk.csm;

/** One event byte of the vehicle: the operation in the high nibble, its status in the low nibble. */
public final class EventByte {
    /**
     * Thirteen values with ordinals 0 to 12; a high nibble of 13 to 15 decodes as UNKNOWN.
     */
    public enum OperationExtended {
        UNKNOWN, LOCK, UNLOCK, ENGINE_START, ENGINE_STOP, ENABLE_ENGINE, DISABLE_ENGINE, UNNAMED_ACTION_ONE,
        UNNAMED_ACTION_TWO, UNNAMED_ACTION_THREE, UNNAMED_ACTION_FOUR, UNNAMED_ACTION_FIVE, UNNAMED_ACTION_SIX
    }

    /**
     * Ten values with ordinals 0 to 9; a low nibble of 10 to 15 decodes as FAILED.
     */
    public enum StatusExtended {
        OK, OPERATION_DONE, GRACE_PERIOD, COMPLETED, REVOKED, KEY_INVALID, KEY_TOO_EARLY, KEY_TOO_LATE, NO_TIME_SET, FAILED
    }

    private final OperationExtended operation;
    private final StatusExtended status;

    public EventByte(OperationExtended operation, StatusExtended status) {
        this.operation = operation;
        this.status = status;
    }

    public EventByte(byte value) {
        OperationExtended[] ops = OperationExtended.values();
        StatusExtended[] sts = StatusExtended.values();
        // The mask after the shift drops sign extension, so 0x21 gives op 2 (UNLOCK) and st 1
        // (OPERATION_DONE).
        int op = (value >> 4) & 0x0F, st = value & 0x0F;
        operation = op < ops.length ? ops[op] : OperationExtended.UNKNOWN;
        status = st < sts.length ? sts[st] : StatusExtended.FAILED;
    }

    public OperationExtended getOperationExtended() {
        return operation;
    }

    public StatusExtended getStatusExtended() {
        return status;
    }

    @Override
    public String toString() {
        return operation + "/" + status;
    }
}
