package ch.landerel.ccorebtlib.entities.vehicleState

/**
 * The mobile network link of the CCore; signal strength in dBm.
 */
data class CellularData(val connected: Boolean, val signalStrength: Int?)
