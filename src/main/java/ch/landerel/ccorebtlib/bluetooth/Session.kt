package ch.landerel.ccorebtlib.bluetooth

/**
 * The readiness of a connected CCore: the three status characteristics, each set by its handler
 * (CcoreBtStatusHandler, CommandFromCarReadyHandler, CommandToCarReadyHandler). onComplete runs
 * once, when all three are known.
 */
class Session(private val onComplete: (Session) -> Unit) {
    /** STATUS_CCORE_BT is OK. */
    var Mandarine: Boolean? = null

    /** COMMAND_FROM_CAR is ready. */
    var Kiwi: Boolean? = null

    /** COMMAND_TO_CAR is ready. */
    var Traube: Boolean? = null

    private var completed = false

    val isReady: Boolean
        get() = Mandarine == true && Kiwi == true && Traube == true

    fun completeSession() {
        if (completed || Mandarine == null || Kiwi == null || Traube == null) {
            return
        }
        completed = true
        onComplete(this)
    }
}
