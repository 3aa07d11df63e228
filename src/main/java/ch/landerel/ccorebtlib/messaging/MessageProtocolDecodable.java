/*
 * Subclasses get the header parsed from the start of raw before their own constructor body runs.
 */
package ch.landerel.ccorebtlib.messaging;

/**
 * A message received from the peer; the first 16 bytes are its header.
 */
public abstract class MessageProtocolDecodable extends MessageProtocol {

    /**
     * The decoded header.
     */
    public final MessageHeader header;

    protected MessageProtocolDecodable(byte[] raw) {
        this.header = new MessageHeader(raw);
    }
}
