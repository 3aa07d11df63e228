/*
 * Maps each one-byte type code to a message type.
 */
package ch.landerel.ccorebtlib.messaging;

/**
 * The message types, by the code in the first header byte.
 */
public enum MessageType {
    NOTIFICATION(0x01),
    REMOTE_FUNCTION(0x02),
    REMOTE_FUNCTION_ANSWER(0x03),
    VEHICLE_DATA_REQUEST(0x04),
    VEHICLE_DATA_RESPONSE(0x05),
    START_FILE_TRANSFER_RESPONSE(0x06),
    DATA_TRANSFER(0x07);

    /**
     * The type code.
     */
    public final int code;

    MessageType(int code) {
        this.code = code;
    }

    /**
     * @return The type with this code, null for an unknown one.
     */
    public static MessageType fromInteger(int code) {
        // Compares the full int without masking, so a sign-extended byte such as -1 matches
        // nothing and gives null.
        for (MessageType type : values()) {
            if (type.code == code) {
                return type;
            }
        }
        return null;
    }
}
