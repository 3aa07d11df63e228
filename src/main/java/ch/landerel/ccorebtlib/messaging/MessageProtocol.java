package ch.landerel.ccorebtlib.messaging;

/**
 * A part of the CCore message protocol that can be sent as bytes.
 */
public abstract class MessageProtocol {

    /**
     * @return The bytes to send.
     */
    public abstract byte[] encoded();
}
