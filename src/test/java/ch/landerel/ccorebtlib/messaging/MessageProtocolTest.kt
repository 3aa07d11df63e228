/*
 * Checks the CCore byte layout. Each message has a 16-byte header, and a remote function then adds
 * a 4-byte request id, one function byte, 14 authentication bytes and the parameters. Messages are
 * built with encoded() and read back through MessageDecoder or the answer's byte constructor. They
 * are also cut short, retyped or altered to show which fields then come back null.
 */
package ch.landerel.ccorebtlib.messaging

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The CCore message rule: header and remote function bytes as sent, read back, and malformed input refused. */
class MessageProtocolTest {
    /**
     * Only the low 8 bits of each Int are kept, so values such as 0x9C or 0xF2 can be written as
     * plain numbers.
     */
    private fun bytes(vararg b: Int) = ByteArray(b.size) { b[it].toByte() }

    // organisation 40000 = 0x9C40 keeps 15 bits (0x1C40 = 7232), vehicle 0x123456 keeps 20 bits (0x023456 = 144470)
    private fun header(type: MessageType, index: Int) = MessageHeader(type, index, "40000", "1193046")

    private val requestId = bytes(1, 2, 3, 4)
    private val authentication = ByteArray(14) { (0x10 + it).toByte() }
    private val parameters = bytes(0x00, 0x2A)

    @Test
    fun headerIsWrittenAndReadBack() {
        val encoded = header(MessageType.REMOTE_FUNCTION, 0x1234).encoded()
        // The expected layout is: byte 0 the type (0x02), bytes 3–4 the index 0x1234 big-endian,
        // bytes 5–6 the organisation 0x1C40, bytes 9–11 the vehicle 0x023456, and bytes 12–15 zero
        // when there is no payload.
        assertArrayEquals(bytes(0x02, 0, 0, 0x12, 0x34, 0x1C, 0x40, 0, 0, 0x02, 0x34, 0x56, 0, 0, 0, 0), encoded)
        val payload = ByteArray(32) { it.toByte() }
        // With a 32-byte payload, bytes 12–15 of the header carry the payload's last four bytes
        // (28..31). A 31-byte payload leaves them zero.
        assertArrayEquals(bytes(28, 29, 30, 31), header(MessageType.REMOTE_FUNCTION, 1).encode(payload).copyOfRange(12, 16))
        assertArrayEquals(ByteArray(4), header(MessageType.REMOTE_FUNCTION, 1).encode(payload.copyOf(31)).copyOfRange(12, 16))

        // The extra byte matters: the 16-byte case further down shows that a message of exactly 16
        // bytes yields no index or ids.
        val read = MessageHeader(encoded + ByteArray(1))
        assertEquals(MessageType.REMOTE_FUNCTION, read.type)
        assertEquals(0x1234, read.index)
        assertEquals("7232", read.organisationId)
        assertEquals("144470", read.vehicleId)
        // Byte 5 set to 0x9C makes the organisation 0x9C40, and masking it to 15 bits gives 0x1C40
        // = 7232. Byte 9 set to 0xF2 makes the vehicle 0xF23456, and masking it to 20 bits gives
        // 0x023456 = 144470.
        val peer = MessageHeader(encoded.copyOf(17).also { it[5] = 0x9C.toByte(); it[9] = 0xF2.toByte() })
        assertEquals("bits past 15 and 20 are dropped", "7232" to "144470", peer.organisationId to peer.vehicleId)
    }

    @Test
    fun remoteFunctionIsWrittenAndReadBackAsItsAnswer() {
        val sent = MessageRemoteFunction(header(MessageType.REMOTE_FUNCTION, 7), requestId,
            MessageRemoteFunction.Function.LOCK, authentication, parameters).encoded()
        // The size adds up as 16 header + 4 request id + 1 function byte + 14 authentication + 2
        // parameters = 37 bytes.
        assertEquals(16 + 4 + 1 + 14 + 2, sent.size)
        assertEquals(0x02, sent[0].toInt())
        assertArrayEquals(requestId, sent.copyOfRange(16, 20))
        // LOCK is written as 0x02 at offset 20, just after the request id.
        assertEquals(0x02, sent[20].toInt())
        assertArrayEquals(authentication, sent.copyOfRange(21, 35))
        assertArrayEquals(parameters, sent.copyOfRange(35, 37))
        assertNull("the app does not receive requests", MessageDecoder.decode(sent))

        // Setting only byte 0 to 0x03 turns the same bytes into an answer, which keeps the header
        // fields, the request id, the function and the parameters.
        val answer = MessageDecoder.decode(sent.copyOf().also { it[0] = 0x03 }) as MessageRemoteFunctionAnswer
        assertEquals(MessageType.REMOTE_FUNCTION_ANSWER, answer.header.type)
        assertEquals(7, answer.header.index)
        assertEquals("7232", answer.header.organisationId)
        assertEquals("144470", answer.header.vehicleId)
        assertArrayEquals(requestId, answer.requestId)
        assertEquals(MessageRemoteFunction.Function.LOCK, answer.function)
        assertArrayEquals(parameters, answer.parameters)
    }

    @Test
    fun malformedMessagesAreRefused() {
        val answer = MessageRemoteFunction(header(MessageType.REMOTE_FUNCTION_ANSWER, 7), requestId,
            MessageRemoteFunction.Function.UNLOCK, null, parameters).encoded()
        // A null authentication still takes its 14 bytes, so the parameters stay at offset 35.
        assertArrayEquals("no authentication is sent as zeros", ByteArray(14), answer.copyOfRange(21, 35))

        assertNull("unknown type", MessageDecoder.decode(answer.copyOf().also { it[0] = 0x09 }))
        assertNull("empty", MessageDecoder.decode(ByteArray(0)))

        // With only the 16 header bytes, the type is still read, but the index comes back 0 and
        // every later field comes back null.
        val headerOnly = MessageDecoder.decode(answer.copyOf(16)) as MessageRemoteFunctionAnswer
        assertEquals(MessageType.REMOTE_FUNCTION_ANSWER, headerOnly.header.type)
        assertEquals(0, headerOnly.header.index)
        assertNull(headerOnly.header.organisationId)
        assertNull(headerOnly.header.vehicleId)
        assertNull(headerOnly.requestId)
        assertNull(headerOnly.function)

        // An unknown function byte (0x7F) gives a null function and null parameters, while the
        // request id before it is still read.
        val unknownFunction = MessageRemoteFunctionAnswer(answer.copyOf().also { it[20] = 0x7F })
        assertArrayEquals(requestId, unknownFunction.requestId)
        assertNull(unknownFunction.function)
        assertNull(unknownFunction.parameters)

        // At 34 bytes the message stops inside the authentication, so there are no parameters
        // (null). At 35 bytes the authentication is complete and the parameters are an empty
        // array.
        val noParameters = MessageRemoteFunctionAnswer(answer.copyOf(34))
        assertEquals(MessageRemoteFunction.Function.UNLOCK, noParameters.function)
        assertNull(noParameters.parameters)
        assertTrue(MessageRemoteFunctionAnswer(answer.copyOf(35)).parameters!!.isEmpty())
    }
}
