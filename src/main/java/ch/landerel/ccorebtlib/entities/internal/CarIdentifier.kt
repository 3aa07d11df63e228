package ch.landerel.ccorebtlib.entities.internal

/**
 * The ids a CCore advertises for its vehicle.
 */
data class CarIdentifier(val vehicleId: Int, val organisationId: Int)
