package ch.landerel.ccorebtlib.messaging;

import ch.landerel.ccorebtlib.utils.Converter;
import ch.landerel.ccorebtlib.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * The header part of a message.
 */
public class MessageHeader extends MessageProtocol {

    /**
     * The numeber of bytes the header occupies.
     */
    public static final int LENGTH = 16;

    /**
     * The message type which is sent to the peer.
     */
    public MessageType type;

    /**
     * The message index, basically a "serial number".
     */
    public int index;

    /**
     * The id of the organisation which sends the message.
     */
    public String organisationId;

    /**
     * The vehicle id of the vehicle this message is addressed to.
     */
    public String vehicleId;

    /**
     * Constructor.
     * @param type The type of the message.
     * @param index The index of the message.
     * @param organisationId The id of the organisation which sends this message.
     * @param vehicleId The vehicle id of the vehicle where this message is addressed to.
     */
    public MessageHeader(MessageType type, int index, String organisationId, String vehicleId)
    {
        super();
        this.type = type;
        this.index = index;
        this.organisationId = organisationId;
        this.vehicleId = vehicleId;
    }

    /**
     * Header without a preceding payload: the last four bytes are zero.
     */
    @Override
    public byte[] encoded() {
        return this.encode(null);
    }

    /**
     * Builds the 16-byte header: type, 2 reserved, 2 index, 2 organisation id, 2 reserved, 3
     * vehicle id, 4 trailing bytes.
     */
    public byte[] encode(byte[] payloadMsgBegin) {

        byte[] bData;

        ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream os = new DataOutputStream(arrayOutputStream);
        try {

            // type
            os.writeByte(this.type.code);

            // reserved
            os.write(new byte[]{0x0, 0x0});

            // index parameter, short
            os.write(new byte[]{(byte)((index >>> 8) &0xFF), (byte)(index &0xFF) });

            // organisationId, 15 bit, big endian
            byte[] orgIdBytes = Converter.intToBytes(Integer.parseInt(this.organisationId));
            // Only the low 15 bits of the organisation id are kept; the top bit of the first byte
            // is cleared.
            os.writeByte(orgIdBytes[2] & (byte)0x7F);
            os.writeByte(orgIdBytes[3]);

            // reserved
            os.write(new byte[]{ 0x0, 0x0});

            // vehicleId, only 20 bit, big endian
            byte[] vehicleIdBytes = Converter.intToBytes(Integer.parseInt(this.vehicleId));
            // Only the low 20 bits of the vehicle id are kept, e.g. 0x123456 is written as 02 34
            // 56.
            os.writeByte(vehicleIdBytes[1] & (byte)0xF);
            os.writeByte(vehicleIdBytes[2]);
            os.writeByte(vehicleIdBytes[3]);

            // The trailing four bytes are copied from offsets 28-31 of a 32-byte payload; any
            // other length gives zeros.
            if(payloadMsgBegin != null && payloadMsgBegin.length == 32) {
                bData = new byte[4];
                System.arraycopy(payloadMsgBegin, 28, bData, 0, bData.length);
                os.write(bData);
            } else {
                bData = new byte[]{0x0, 0x0, 0x0, 0x0};
                os.write(bData);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        byte[] encoded = arrayOutputStream.toByteArray();
        return encoded;
    }

    /**
     * @return The index of this message.
     */
    public int getIndex() {
        return index;
    }

    /**
     * @return The organisation id.
     */
    public String getOrganisationId() {
        return organisationId;
    }

    public MessageType getProtocolType() {
        return this.type;
    }

    /**
     * @return The vehicle id.
     */
    public String getVehicleId() {
        return vehicleId;
    }

    /**
     * Decodes a received header; on short or unknown input it returns early and leaves fields
     * unset, so type, index and ids may be null or zero.
     */
    public MessageHeader(byte[] raw) {
        super();

        Logger logger = Logger.Companion.getDefault();

        if (raw.length < 1) {
            if (logger != null) {
                logger.error("MessageHeader", "Raw data is too short.");
            }
            return;
        }

        //  first byte is always the type
        this.type = MessageType.fromInteger(0xFF & raw[0]);

        // Data transfer messages carry no regular header, so defaults are used instead of reading
        // the id fields.
        if (this.type == MessageType.DATA_TRANSFER) {
            if (logger != null) {
                logger.debug("MessageHeader", "Invalid message header for type " + this.type + ". Init with default values.");
            }
            this.index = 0;
            this.organisationId = "";
            this.vehicleId = "";
            return;
        }

        // Requires more than 16 bytes, one beyond the header length.
        if (raw.length <= LENGTH) {
            if (logger != null) {
                logger.error("MessageHeader", "Raw data has too less bytes to be a message header.");
            }
            return;
        }

        // check if messageType is valid
        if (!MessageDecoder.typesWithHeader().contains(this.type)) {
            // skip this message, unknown
            return;
        }

        // The index is read from offsets 3-4 as a signed short, so values above 0x7FFF come back
        // negative.
        this.index = ByteBuffer.wrap(raw, 3, 2).getShort();

        // TODO: OK, this is probably not the best way to do it. but at least it works.
        int organisationId = ByteBuffer.wrap(new byte[]{(byte)0x0, (byte)0x0, (byte)(raw[5] & (byte)0x7F), (byte)raw[6]}).getInt();
        this.organisationId = "" + organisationId;

        // same here, not really nice, but working...
        byte vehicleByte = raw[8];
        // The vehicle id is read from bytes 9-11, masked to 20 bits like the encoder writes it.
        int vehicleId = ByteBuffer.wrap(new byte[]{ (byte)0x0, (byte)(0xF & raw[9]), (byte)(0xFF & raw[10]), (byte)(0xFF & raw[11])}).getInt();
        this.vehicleId = "" + vehicleId;
    }
}
