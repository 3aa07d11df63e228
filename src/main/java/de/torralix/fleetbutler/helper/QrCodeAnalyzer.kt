/*
 * Feeds each CameraX analysis frame to a ZXing QR reader, using only the frame's luminance plane.
 * Each decoded result is wrapped in an ML Kit Barcode, so listeners receive the same type ML Kit
 * scanning would give them. Frames that contain no readable code are dropped quietly.
 */
package de.torralix.fleetbutler.helper

import android.graphics.Point
import android.graphics.Rect
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.barcode.common.internal.BarcodeSource
import com.google.zxing.BinaryBitmap
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader

/**
 * Reads QR codes from the camera's analysis frames (their luminance plane) and hands each code it
 * finds to [onQrCodeDetected].
 */
class QrCodeAnalyzer(private val onQrCodeDetected: (Barcode) -> Unit) : ImageAnalysis.Analyzer {
    /**
     * One reader is reused for every frame that analyze receives.
     */
    private val reader = QRCodeReader()

    override fun analyze(image: ImageProxy) {
        // use closes the frame on every path, including the early return below; CameraX delivers
        // no further frames until the current one is closed.
        image.use {
            // Plane 0 of a YUV_420_888 frame is the Y (luminance) plane, and that plane alone is
            // enough for binarizing a QR code.
            val plane = it.planes[0]
            val data = ByteArray(plane.buffer.remaining()).also { bytes -> plane.buffer.get(bytes) }
            // The row stride is the data width, and the crop keeps the first width columns, so
            // padding at each row end is skipped. For example, with width 640 and rowStride 704,
            // each 704-byte row contributes 640 pixels.
            val source = PlanarYUVLuminanceSource(data, plane.rowStride, it.height, 0, 0, it.width, it.height, false)
            val result = try {
                reader.decode(BinaryBitmap(HybridBinarizer(source)))
            } catch (e: ReaderException) {
                // A ReaderException (no code found, a bad checksum or a bad format) turns into
                // null, and the elvis operator then leaves analyze without calling back.
                null
            } ?: return
            onQrCodeDetected(Barcode(QrCode(result.text, result.rawBytes)))
        }
    }

    /** A decoded QR code: its text is the raw and the display value. */
    private class QrCode(private val text: String, private val bytes: ByteArray?) : BarcodeSource {
        override fun getFormat() = Barcode.FORMAT_QR_CODE
        /**
         * Only the format, the value type, the text and the raw bytes carry data. The value is
         * always reported as plain text and never parsed into a URL, Wi-Fi or contact structure,
         * and every other getter returns null.
         */
        override fun getValueType() = Barcode.TYPE_TEXT
        override fun getBoundingBox(): Rect? = null
        override fun getCalendarEvent(): Barcode.CalendarEvent? = null
        override fun getContactInfo(): Barcode.ContactInfo? = null
        override fun getDriverLicense(): Barcode.DriverLicense? = null
        override fun getEmail(): Barcode.Email? = null
        override fun getGeoPoint(): Barcode.GeoPoint? = null
        override fun getPhone(): Barcode.Phone? = null
        override fun getSms(): Barcode.Sms? = null
        override fun getUrl(): Barcode.UrlBookmark? = null
        override fun getWifi(): Barcode.WiFi? = null
        override fun getDisplayValue() = text
        override fun getRawValue() = text
        override fun getRawBytes() = bytes
        override fun getCornerPoints(): Array<Point>? = null
    }
}
