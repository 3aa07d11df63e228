/*
 * A scan reports each find with its advertisement record and signal strength, or a CAppLibError
 * when scanning fails.
 */
package ch.landerel.ccorebtlib.bluetooth

import android.bluetooth.le.ScanRecord
import ch.landerel.ccorebtlib.CAppLibError
import com.welie.blessed.BluetoothPeripheral

/**
 * Gets the peripherals a scan finds, or why the scan could not start.
 */
internal interface BluetoothHandlerScanListener {
    fun onDiscover(peripheral: BluetoothPeripheral, scanRecord: ScanRecord, rssi: Int)
    fun onScanningFailed(error: CAppLibError)
}
