package ch.landerel.ccorebtlib.bluetooth

import ch.landerel.ccorebtlib.utils.Logger

/**
 * CommandToCarReady handler
 *
 */
class CommandToCarReadyHandler(private val session: Session) : (ByteArray) -> Unit {
    /**
     * Any payload other than exactly one zero byte, including an empty array or extra bytes, sets
     * the flag false.
     */
    override fun invoke(data: ByteArray) {
        // A single zero byte means the car is ready.
        session.commandToCarReady = data contentEquals byteArrayOf(0x00)


        Logger.default?.info(session::class.java.simpleName, "Status COMMAND_TO_CAR_READY: ${session.commandToCarReady}.")
        // The session is completed whether or not the car reported ready.
        session.completeSession()
    }
}
