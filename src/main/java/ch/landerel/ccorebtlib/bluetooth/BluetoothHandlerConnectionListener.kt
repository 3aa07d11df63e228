/*
 * Connection callbacks for one peripheral: link up, link down with its HCI status, notification
 * setup, and each value written to or received from a characteristic, with its bytes.
 */
package ch.landerel.ccorebtlib.bluetooth

import android.bluetooth.BluetoothGattCharacteristic
import com.welie.blessed.BluetoothPeripheral
import com.welie.blessed.HciStatus

/**
 * Follows the connections of the handler; registered once per session key.
 */
internal interface BluetoothHandlerConnectionListener {
    val sessionKey: String
    fun didConnect(peripheral: BluetoothPeripheral)
    /**
     * status carries the HCI reason the link dropped.
     */
    fun didDisconnect(peripheral: BluetoothPeripheral, status: HciStatus)
    fun didUpdateNotificationState(characteristic: BluetoothGattCharacteristic, peripheral: BluetoothPeripheral)
    fun peripheralDidWriteValue(peripheral: BluetoothPeripheral, characteristic: BluetoothGattCharacteristic, value: ByteArray)
    fun peripheralDidUpdateValue(peripheral: BluetoothPeripheral, characteristic: BluetoothGattCharacteristic, value: ByteArray)
}
