/*
 * One method receives each new handler state; the key tells listeners apart.
 */
package ch.landerel.ccorebtlib.bluetooth

/**
 * Told of every Bluetooth state change of the handler; registered once per key.
 */
internal interface BluetoothHandlerListener {
    val bluetoothHandlerReceiverKey: String
    fun bluetoothDidUpdateState(state: BluetoothHandler.State)
}
