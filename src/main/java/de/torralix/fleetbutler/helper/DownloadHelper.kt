package de.torralix.fleetbutler.helper

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Environment
import androidx.core.content.FileProvider
import java.io.File
import kotlin.jvm.JvmStatic

class DownloadHelper {

    companion object {

        /**
         * Returns a file if it was already downloaded using downloadFile().
         * If the file is not found, null is returned.
         */
        @JvmStatic
        fun getDownloadedFile(context: Context, outputFileName: String?): File? {
            if (outputFileName == null) {
                return null
            }
            // Null when shared storage is not currently available, which makes the result null as
            // well.
            val externalFilesDirectory = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
            if (externalFilesDirectory != null) {
                val downloadedFile = File(externalFilesDirectory, outputFileName)
                // A file still being written by DownloadManager may already exist here, so
                // presence does not prove the download completed.
                if (downloadedFile.exists()) {
                    return downloadedFile
                }
            }

            return null
        }

        /**
         * Starts asynchronous downloading a file and saves it to
         * <external files dir>/Download/{outputFileName}.
         * @param isAllNetworksAllowed If enabled, the download is also permitted in mobile data network (might cause undesired costs)
         * @return returns downloadId if file is being downloaded
         */
        @JvmStatic
        fun downloadFile(context: Context, url: String?, outputFileName: String?, isAllNetworksAllowed: Boolean): Long? {
            if (url == null || outputFileName == null) {
                return null
            }

            val request = DownloadManager.Request(Uri.parse(url))

            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN) // hide notification
            // Without this call DownloadManager permits any network type, including mobile data.
            if (!isAllNetworksAllowed) {
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI) // allow only WIFI
            }
            // The destination matches the directory and name that getDownloadedFile() checks, so a
            // finished download is found there by the same outputFileName.
            request.setDestinationInExternalFilesDir(
                context,
                Environment.DIRECTORY_DOWNLOADS,
                outputFileName
            )

            // Returns null when the download service is unavailable; the request is then never
            // enqueued.
            val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager?
            // enqueue starts asynchronous downloading
            return downloadManager?.enqueue(request)
        }

        /**
         * The authority string must match the FileProvider declared in the manifest, or
         * getUriForFile throws.
         */
        @JvmStatic
        fun getFileUri(context: Context?, file: File?): Uri? {
            if (file == null || context == null) {
                return null
            }
            return FileProvider.getUriForFile(
                context,
                "at.mopoint.sharing.app.fileprovider",
                file
            )
        }
    }
}
