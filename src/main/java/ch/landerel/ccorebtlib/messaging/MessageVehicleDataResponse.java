package ch.landerel.ccorebtlib.messaging;

import ch.landerel.ccorebtlib.utils.Logger;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Represents a vehicle data response, usually sent by the peer, upon a received request message.
 */
public class MessageVehicleDataResponse extends MessageProtocolDecodable {

    public byte[] requestId;
    public byte[] vehicleData;

    public byte[] getRequestId() {
        return requestId;
    }

    public byte[] getVehicleData() {
        return vehicleData;
    }

    /**
     * Constructor.
     * @param raw The raw byte array.
     */
    public MessageVehicleDataResponse(byte[] raw) {
        super(raw);
        Logger logger = Logger.Companion.getDefault();

        // header bytes + 4 bytes requestId + 4 bytes payload length + at least 1 payload byte
        if (raw.length < (MessageHeader.LENGTH+4+4+1)) {
            // not enough bytes in data to contain a MessageVehicleDataResponse, discard
            if (logger != null) {
                logger.error("MessageVehicleDataResponse", "raw data too short for a vehicle data response");
            }
            return;
        }

        this.requestId = Arrays.copyOfRange(raw, MessageHeader.LENGTH, 20);

        // payload length
        byte[] payloadLenBytes = Arrays.copyOfRange(raw, 20, 24);
        // Big-endian signed length; a negative value or one exceeding the remaining bytes leaves
        // vehicleData null.
        int payloadLength = ByteBuffer.wrap(payloadLenBytes).getInt();
        if (payloadLength < 0 || raw.length - 24 < payloadLength) {
            if (logger != null) {
                logger.error("MessageVehicleDataResponse", "payload is too short, does not match the specified length of " + payloadLength);
            }
            return;
        }

        // Bytes after the declared payload length are ignored.
        byte[] temp = Arrays.copyOfRange(raw, 24, payloadLength+24);
        this.vehicleData = new byte[payloadLength];
        for (int i = 0; i < payloadLength; i++) {
            this.vehicleData[i] = temp[i];
        }
    }

    @Override
    public byte[] encoded() {
        return new byte[0];
    }

}
