/*
 * Sets the session's CCore Bluetooth status flag from a received payload, logs it, then asks the
 * session to complete.
 */
package ch.landerel.ccorebtlib.bluetooth

import ch.landerel.ccorebtlib.utils.Logger

/**
 * CCoreBtStatus handler
 *
 */
class CcoreBtStatusHandler(private val session: Session) : (ByteArray) -> Unit {
    override fun invoke(data: ByteArray) {
        // Only the one-byte array 0x00 yields true; empty or longer payloads give false.
        session.ccoreBtStatusOk = data contentEquals byteArrayOf(0x00)
        Logger.default?.info(session::class.java.simpleName, "Status STATUS_CCORE_BT: ${session.ccoreBtStatusOk}.")
        session.completeSession()
    }
}
