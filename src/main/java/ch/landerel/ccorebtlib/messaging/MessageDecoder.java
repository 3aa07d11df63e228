/*
 * Reads the type code from the first byte and passes the whole array to the message class for that
 * type, which parses the header from the same bytes. typesWithHeader lists the types that use the
 * regular header layout; decode builds only the four received kinds and returns null for every
 * other type.
 */
package ch.landerel.ccorebtlib.messaging;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Turns received bytes into the message their header type names.
 */
public final class MessageDecoder {

    private MessageDecoder() {
    }

    /**
     * @return The types that carry a regular header (all but DATA_TRANSFER).
     */
    public static List<MessageType> typesWithHeader() {
        // Returns a new mutable list on each call, so a caller may change it without affecting
        // other callers.
        return new ArrayList<>(Arrays.asList(MessageType.NOTIFICATION, MessageType.REMOTE_FUNCTION,
                MessageType.REMOTE_FUNCTION_ANSWER, MessageType.VEHICLE_DATA_REQUEST,
                MessageType.VEHICLE_DATA_RESPONSE, MessageType.START_FILE_TRANSFER_RESPONSE));
    }

    /**
     * @return The decoded message, or null for a type the app does not receive or an unknown one.
     */
    public static MessageProtocolDecodable decode(byte[] raw) {
        // The byte is masked to 0..255 before lookup. An empty array or an unknown code gives
        // null; e.g. a first byte of 0x05 gives VEHICLE_DATA_RESPONSE.
        MessageType type = raw.length < 1 ? null : MessageType.fromInteger(0xFF & raw[0]);
        if (type == null) {
            return null;
        }
        switch (type) {
            case NOTIFICATION:
                return new MessageNotification(raw);
            case REMOTE_FUNCTION_ANSWER:
                return new MessageRemoteFunctionAnswer(raw);
            case VEHICLE_DATA_RESPONSE:
                return new MessageVehicleDataResponse(raw);
            case START_FILE_TRANSFER_RESPONSE:
                return new StartFileTransferResponse(raw);
            default:
                return null;
        }
    }
}
