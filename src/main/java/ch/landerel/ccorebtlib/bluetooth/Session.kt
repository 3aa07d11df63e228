/*
 * Each flag starts null, meaning unknown; isReady needs all three true, while completion only
 * needs all three known.
 */
package ch.landerel.ccorebtlib.bluetooth

/**
 * The readiness of a connected CCore: the three status characteristics, each set by its handler
 * (CcoreBtStatusHandler, CommandFromCarReadyHandler, CommandToCarReadyHandler). onComplete runs
 * once, when all three are known.
 */
class Session(private val onComplete: (Session) -> Unit) {
    /** STATUS_CCORE_BT is OK. */
    var ccoreBtStatusOk: Boolean? = null

    /** COMMAND_FROM_CAR is ready. */
    var commandFromCarReady: Boolean? = null

    /** COMMAND_TO_CAR is ready. */
    var commandToCarReady: Boolean? = null

    private var completed = false

    val isReady: Boolean
        get() = ccoreBtStatusOk == true && commandFromCarReady == true && commandToCarReady == true

    fun completeSession() {
        // Any flag still null defers completion. For example, true, false, true completes with
        // isReady false, and every call after completion does nothing.
        if (completed || ccoreBtStatusOk == null || commandFromCarReady == null || commandToCarReady == null) {
            return
        }
        completed = true
        onComplete(this)
    }
}
