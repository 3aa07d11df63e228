package ch.landerel.ccorebtlib.bluetooth

import ch.landerel.ccorebtlib.utils.Logger

/**
 * CommandFromCarReady handler
 *
 */
class CommandFromCarReadyHandler(private val session: Session) : (ByteArray) -> Unit {
    /**
     * Empty, longer or nonzero payloads all yield false; only the single byte 0x00 yields true.
     */
    override fun invoke(data: ByteArray) {
        // A single zero byte means the car is ready.
        session.commandFromCarReady = data contentEquals byteArrayOf(0x00)

        Logger.default?.info(session::class.java.simpleName, "Status COMMAND_FROM_CAR_READY: ${session.commandFromCarReady}.")
        // Completion runs after the flag is stored, on success and failure alike.
        session.completeSession()
    }

}
