/*
 * Creates a uniquely named, empty .jpg file in app-specific storage that a photo can be written
 * to.
 */
package de.torralix.fleetbutler.helper

import android.content.Context
import android.os.Environment
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class CameraHelper {

    companion object {

        /** A new, empty JPEG file in the app's pictures folder, or null when it cannot be made. */
        @JvmStatic
        fun createImageFile(context: Context?): File? {
            if (context == null) return null
            // Falls back to the internal cache directory when external storage is unavailable,
            // which getExternalFilesDir reports as null.
            val directory = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: context.cacheDir
            return try {
                val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
                // createTempFile adds a random part after the timestamp prefix, so two calls in
                // the same second still get different files; the file exists when this returns.
                File.createTempFile("JPEG_${timeStamp}_", ".jpg", directory)
            } catch (e: IOException) {
                null
            }
        }
    }
}
