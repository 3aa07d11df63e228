/*
 * Pairs an EventByte with the action id from the same notification, decoded by fromBytes.
 */
package com.callebex.sdk.csm;

/** An event of the vehicle: its event byte and the id of the action it answers. */
public final class EventValue {
    private final EventByte eventByte;
    private final Long actionId;

    public EventValue(EventByte eventByte, Long actionId) {
        this.eventByte = eventByte;
        this.actionId = actionId;
    }

    /** Decodes a notification: the event byte, then the action id as an unsigned 16-bit big-endian number. */
    public static EventValue fromBytes(byte[] data) {
        // Null or fewer than three bytes gives null; bytes past the third are ignored.
        if (data == null || data.length < 3) return null;
        // Example: {0x21, 0x01, 0x02} gives UNLOCK/OPERATION_DONE with action id 0x0102 = 258.
        return new EventValue(new EventByte(data[0]), (long) ((data[1] & 0xFF) << 8 | (data[2] & 0xFF)));
    }

    public EventByte getEventByte() {
        return eventByte;
    }

    public Long getActionId() {
        return actionId;
    }
}
