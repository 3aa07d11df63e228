/*
 * The two reasons a scan can fail, as passed to onScanningFailed.
 */
package ch.landerel.ccorebtlib

/**
 * Why the library can't do what was asked.
 */
enum class CAppLibError {
    BLUETOOTH_UNAVAILABLE,
    GPS_UNAVAILABLE
}
