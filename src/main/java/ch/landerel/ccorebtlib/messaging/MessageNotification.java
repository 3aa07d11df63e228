package ch.landerel.ccorebtlib.messaging;

import ch.landerel.ccorebtlib.utils.Logger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * Represents a notification message by the device.
 */
public class MessageNotification extends MessageProtocolDecodable {

    /**
     * The ccore device defined state.
     */
    public enum Status {
        INIT_READY(0),
        WAIT_FOR_SERVER(1),
        FILE_DOWNLOAD(2),
        FW_UPDATE(3),
        CONFIG(4),
        INIT_COMPLETE(5);

        public final int value;

        Status(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static MessageNotification.Status fromValue(int value) {
            // Only the low 16 bits select the status; an unknown value yields null.
            switch (value & 0xFFFF) {
                case 0:
                    return INIT_READY;
                case 1:
                    return WAIT_FOR_SERVER;
                case 2:
                    return FILE_DOWNLOAD;
                case 3:
                    return FW_UPDATE;
                case 4:
                    return CONFIG;
                case 5:
                    return INIT_COMPLETE;
                default:
                    return null;
            }
        }
    }

    /**
     * The device defined status.
     */
    public Status status;

    /**
     * The protocol id.
     */
    public int protocolId;

    /**
     * The requestId the notification is addressed to.
     */
    public byte[] requestId;

    /**
     * The error code.
     */
    public short error;

    /**
     * Constructor, decodes the notification.
     * @param raw The raw bytes of the message.
     */
    public MessageNotification(byte[] raw) {
        super(raw);

        // Needs the 16 header bytes plus 9 body bytes; shorter input leaves status null and
        // requestId null.
        if (raw.length < 25) {
            // not enough bytes in data to contain a MessageNotification, discard
            Logger logger = Logger.Companion.getDefault();
            if (logger != null) {
                logger.error("MessageNotification", "Raw data stream is too short for a notification (is " + raw.length + " bytes, should be 25bytes).");
            }
            return;
        }

        // Signed byte, so values above 127 become negative.
        this.protocolId = raw[MessageHeader.LENGTH];
        this.requestId = Arrays.copyOfRange(raw, 17, 21);

        // Status is a big-endian 16-bit value at offsets 21-22.
        byte[] statusBytes = new byte[]{0, 0, raw[21], raw[22] };
        this.status = MessageNotification.Status.fromValue(ByteBuffer.wrap(statusBytes).getInt());

        byte[] errorBytes = new byte[]{ raw[23], raw[24] };
        // Unlike the status, the error code at offsets 23-24 is little-endian.
        this.error = ByteBuffer.wrap(errorBytes).order(ByteOrder.LITTLE_ENDIAN).getShort();
    }

    @Override
    public byte[] encoded() {
        return new byte[0];
    }

    /**
     * @return The error code.
     */
    public short getError() {
        return error;
    }

    /**
     * @return The protocol id.
     */
    public int getProtocolId() {
        return protocolId;
    }

    /**
     * @return The request id.
     */
    public byte[] getRequestId() {
        return requestId;
    }

    /**
     * @return The status.
     */
    public Status getStatus() {
        return status;
    }

}
