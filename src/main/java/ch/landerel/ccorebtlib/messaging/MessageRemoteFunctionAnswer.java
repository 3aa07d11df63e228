package ch.landerel.ccorebtlib.messaging;

import ch.landerel.ccorebtlib.utils.Converter;
import ch.landerel.ccorebtlib.utils.Logger;

import java.util.Arrays;

/**
 * The remote function response, sent by the peer.
 */
public class MessageRemoteFunctionAnswer extends MessageProtocolDecodable {

    /**
     * The requestId.
     */
    public byte[] requestId;

    /**
     * The function the peer responses to.
     */
    public MessageRemoteFunction.Function function;

    /**
     * The function parameters, not parsed by the library, just the bytes.
     */
    public byte[] parameters;

    /**
     * @return Returns the remote function Id.
     */
    public MessageRemoteFunction.Function getFunction() {
        return function;
    }

    /**
     * @return Returns the remote function parameters.
     */
    public byte[] getParameters() {
        return parameters;
    }

    /**
     * @return The requestId.
     */
    public byte[] getRequestId() {
        return requestId;
    }

    /**
     * Constructor, initialize the remote function.
     * @param raw The raw bytes of the message.
     */
    public MessageRemoteFunctionAnswer(byte[] raw) {
        super(raw);

        Logger logger = Logger.Companion.getDefault();

        // Needs the header, a 4-byte requestId and one function byte at offset 20.
        if (raw.length < 21) {
            // not enough bytes in data to contain a remote function body, discard
            if (logger != null) {
                logger.error("MessageRemoteFunctionAnswer", "raw data too short for a remote function answer");
            }
            return;
        }

        this.requestId = Arrays.copyOfRange(raw, MessageHeader.LENGTH, 20);

        // An unmapped function code stops decoding, leaving function and parameters null.
        this.function = MessageRemoteFunction.Function.fromInteger(raw[20]);
        if (this.function == null) {
            if (logger != null) {
                logger.error("MessageRemoteFunctionAnswer", "Cannot map remote function " + (0xFF & raw[20]));
            }
            return;
        }

        // Parameters start at offset 35; input shorter than 35 bytes leaves parameters null, and
        // exactly 35 gives an empty array.
        if (raw.length < 35) {
            if (logger != null) {
                logger.error("MessageRemoteFunctionAnswer", "Remote function actions too short to have parameters");
            }
            return;
        }

        this.parameters = Arrays.copyOfRange(raw, 35, raw.length);
    }

    @Override
    public byte[] encoded() {
        return new byte[0];
    }

    @Override
    public String toString() {
        return "MessageRemoteFunctionAnswer (requestId=" + Converter.bytesToHex(this.requestId)
            + ", function=" + this.function
            + ", parameters=" + (this.parameters != null ? this.parameters.length : 0) + " Bytes )";
    }

}
