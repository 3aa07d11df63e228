package ch.landerel.ccorebtlib.entities.vehicleState

/**
 * Whether the key and the cards of the vehicle are in their holders.
 */
data class VehicleAccessory(val keyInHolder: Boolean, val cardsInHolder: List<Boolean>)
