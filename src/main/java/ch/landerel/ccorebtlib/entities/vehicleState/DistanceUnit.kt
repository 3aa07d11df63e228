/*
 * Unit of distance values: kilometers or miles, with no unknown case.
 */
package ch.landerel.ccorebtlib.entities.vehicleState

enum class DistanceUnit {
    KILOMETERS,
    MILES
}
