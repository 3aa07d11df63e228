/*
 * A Car equals a peripheral by address alone, but equals another Car only by both ids and address;
 * hashCode uses only the address, so equal cars always hash alike.
 */
package ch.landerel.ccorebtlib.entities

import ch.landerel.ccorebtlib.entities.internal.CarIdentifier
import com.welie.blessed.BluetoothPeripheral

/**
 * A car found by a scan: its ids and the BLE address of its CCore. Equal to the peripheral with
 * that address, so the handler can find the peripheral of a car.
 */
class Car(val identifier: CarIdentifier, val address: String) {

    enum class AuthState {
        AUTHORIZED,
        UNAUTHORIZED
    }

    override fun equals(other: Any?): Boolean = when (other) {
        is BluetoothPeripheral -> other.address == address
        is Car -> other.identifier == identifier && other.address == address
        else -> false
    }

    override fun hashCode(): Int = address.hashCode()

    /**
     * Prints the organisation id before the vehicle id, e.g. Car(3/17, AA:BB:CC:DD:EE:FF).
     */
    override fun toString(): String = "Car(${identifier.organisationId}/${identifier.vehicleId}, $address)"
}
