/*
 * Holds the parts of an outgoing remote function call and packs them into one array. The header is
 * encoded from the finished payload, so encoded() must build the payload first.
 */
package ch.landerel.ccorebtlib.messaging;

import java.nio.ByteBuffer;

/**
 * A remote function call to the peer: header, 4 bytes requestId, the function byte, 14 bytes
 * authentication (zeros when null), then the parameters (offset 35), as MessageRemoteFunctionAnswer
 * reads its answer.
 */
public class MessageRemoteFunction extends MessageProtocol {

    public enum Function {
        UNLOCK(0x01),
        LOCK(0x02),
        LOCK_AND_LOGOUT(0x03);

        public final int value;

        Function(int value) {
            this.value = value;
        }

        /**
         * @return The function with this code (low 8 bits), null for an unknown one.
         */
        public static Function fromInteger(int value) {
            // Only the low 8 bits are compared, so 0x102 also yields LOCK.
            for (Function function : values()) {
                if (function.value == (value & 0xFF)) {
                    return function;
                }
            }
            return null;
        }
    }

    public final MessageHeader header;
    public final byte[] requestId;
    public final Function function;
    public final byte[] authentication;
    public final byte[] parameters;

    public MessageRemoteFunction(MessageHeader header, byte[] requestId, Function function, byte[] authentication, byte[] parameters) {
        this.header = header;
        this.requestId = requestId;
        this.function = function;
        this.authentication = authentication;
        this.parameters = parameters;
    }

    @Override
    public byte[] encoded() {
        // 19 is 4 requestId bytes, 1 function byte and 14 authentication bytes. requestId, and
        // authentication when it is not null, must hold at least 4 and 14 bytes, or put throws
        // IndexOutOfBoundsException; only those first bytes are sent.
        byte[] payload = ByteBuffer.allocate(19 + parameters.length)
                .put(requestId, 0, 4)
                .put((byte) function.value)
                .put(authentication != null ? authentication : new byte[14], 0, 14)
                .put(parameters)
                .array();
        // For example, 2 parameter bytes give a 21-byte payload that follows the header.
        return ByteBuffer.allocate(MessageHeader.LENGTH + payload.length).put(header.encode(payload)).put(payload).array();
    }
}
