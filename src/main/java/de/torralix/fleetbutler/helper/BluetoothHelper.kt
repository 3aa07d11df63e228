/*
 * Static checks and requests that get Bluetooth ready: whether runtime permissions or activation
 * are still missing, and asking the user for each. Callers test with a check method first and then
 * call the matching request. The permission answer comes back to the activity's
 * onRequestPermissionsResult with REQUEST_BLUETOOTH_PERMISSIONS as the request code.
 */
package de.torralix.fleetbutler.helper

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

class BluetoothHelper {

    companion object {

        /**
         * Request code that the activity gets back with the permission result.
         */
        private const val REQUEST_BLUETOOTH_PERMISSIONS = 4711

        /** From Android 12 on, scanning and connecting need runtime permissions; before, none. */
        @JvmStatic
        fun checkIfNeedsBluetoothPermission(activity: Activity?): Boolean {
            if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return false
            return ContextCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED
        }

        /** True when the device has Bluetooth and it is switched off. */
        @JvmStatic
        fun checkIfNeedsBluetoothActivation(bluetoothAdapter: BluetoothAdapter?): Boolean =
            bluetoothAdapter != null && !bluetoothAdapter.isEnabled

        @JvmStatic
        fun requestPermissions(activity: Activity?): Boolean {
            // Returns whether a request was made: false without an activity or before Android 12,
            // where there is no runtime prompt to show.
            if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return false
            ActivityCompat.requestPermissions(activity,
                arrayOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT), REQUEST_BLUETOOTH_PERMISSIONS)
            return true
        }

        @JvmStatic
        fun requestEnableBluetooth(activity: Activity?): Boolean {
            // A finishing activity cannot show the system dialog, so nothing is started. The
            // user's answer is not awaited, because startActivity returns no result.
            if (activity == null || activity.isFinishing) return false
            return try {
                activity.startActivity(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE))
                true
            } catch (e: Exception) {
                false
            }
        }
    }
}
