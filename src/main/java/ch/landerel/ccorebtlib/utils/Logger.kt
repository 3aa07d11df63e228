/*
 * All levels go through write, which prints to logcat under one fixed tag with the caller's tag as
 * a prefix. It also appends a timestamped copy to a bounded queue that dump joins.
 */
package ch.landerel.ccorebtlib.utils

import android.content.Context
import android.util.Log

/**
 * The library's log: each line goes to logcat and is kept (the last MAX_LINES) so it can be
 * pushed on request. One instance, made by the first getInstance.
 */
class Logger private constructor() {

    companion object {
        private const val MAX_LINES = 2000

        var default: Logger? = null
            private set

        @Synchronized
        fun getInstance(context: Context): Logger {
            // Synchronized so that two simultaneous first calls cannot create two loggers.
            return default ?: Logger().also { default = it }
        }
    }

    private val lines = ArrayDeque<String>()

    fun debug(tag: String, message: String) = write(Log.DEBUG, tag, message)

    fun d(tag: String, message: String) = debug(tag, message)

    fun info(tag: String, message: String) = write(Log.INFO, tag, message)

    fun warn(tag: String, message: String) = write(Log.WARN, tag, message)

    fun error(tag: String, message: String) = write(Log.ERROR, tag, message)

    /** The kept lines, oldest first. */
    @Synchronized
    fun dump(): String = lines.joinToString("\n")

    @Synchronized
    private fun write(priority: Int, tag: String, message: String) {
        Log.println(priority, "CCoreBtLib", if (tag.isEmpty()) message else "$tag: $message")
        // The level letter is found by offset from VERBOSE, so DEBUG maps to D and ERROR to E. A
        // kept line holds epoch milliseconds, the letter, the tag and the message.
        lines.addLast("${System.currentTimeMillis()} ${"VDIWE"[priority - Log.VERBOSE]} $tag $message")
        if (lines.size > MAX_LINES) {
            lines.removeFirst()
        }
    }
}
