package ch.landerel.ccorebtlib.entities.vehicleState

/**
 * Fuel or battery level in percent, with the range left.
 */
data class FuelChargeData(val levelPercent: Int?, val range: Mileage?)
