/*
 * Holds one snapshot of a car's reported state, pairing a timestamp with lock, door, window,
 * ignition, charging, authentication, position, cellular, mileage and fuel readings; position,
 * current usage and accessory may be null.
 */
package ch.landerel.ccorebtlib.entities.vehicleState

import ch.landerel.ccorebtlib.entities.Car
import java.util.Date

/**
 * Being a data class, two snapshots are equal only when every field matches, timestamp included,
 * so identical readings taken at different times compare unequal.
 */
data class VehicleState(
        val timestamp: Date,
        val ignitionState: IgnitionState,
        val doorsLockState: DoorsLockState,
        val doorsLastLockAction: DoorsLastLockAction,
        val doorsClosingState: DoorsClosingState,
        val immobilizerState: ImmobilizerState,
        val windowsClosingState: WindowsClosingState,
        val chargeCableState: ChargeCableState,
        val authState: Car.AuthState,
        val lastPosition: GPSData?,      // Last recorded position.
        val cellular: CellularData,
        val totalMileage: Mileage,
        val fuelCharge: FuelChargeData,
        val currentUsage: VehicleUsage?,
        val accessory: VehicleAccessory?
)
