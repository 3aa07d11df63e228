/*
 * Mirrors every log call to logcat and, once init has set a file, appends a timestamped line to a
 * size-capped file.
 */
package de.torralix.fleetbutler.helper

import android.content.Context
import android.util.Log
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Logs to logcat and keeps the latest lines in a log file in the app's files folder, from where
 * it can be sent to the backend (Api.uploadDeviceLogfile).
 */
class RemoteLogHelper {

    companion object {

        private const val LOG_FILE_NAME = "remote_log.txt"
        private const val MAX_LOG_FILE_SIZE = 512 * 1024L

        /**
         * Stays null until init runs; before that, log writes to logcat only.
         */
        private var logFile: File? = null

        @JvmStatic
        fun init(context: Context) {
            logFile = File(context.applicationContext.filesDir, LOG_FILE_NAME)
        }

        @JvmStatic
        fun log(priority: Int, message: String?, tag: String?, instanceHash: Int) {
            val line = "[$instanceHash] ${message ?: ""}"
            Log.println(priority, tag ?: "RemoteLogHelper", line)
            val file = logFile ?: return
            // Locking on the companion keeps a trim and an append from different threads from
            // interleaving in the file.
            synchronized(this) {
                try {
                    // The oldest half is dropped once the file grows past its limit.
                    if (file.length() > MAX_LOG_FILE_SIZE) {
                        val text = file.readText()
                        // For example, a file holding 600 KB of text keeps its last 300 KB of
                        // characters, and the new line is appended after them.
                        file.writeText(text.substring(text.length / 2))
                    }
                    val time = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).format(Date())
                    file.appendText("$time $priority/$tag $line\n")
                } catch (e: Exception) {
                    // Any write failure is only reported to logcat, so log never throws to its
                    // caller.
                    Log.w("RemoteLogHelper", "Could not write log file", e)
                }
            }
        }
    }
}
