package ch.landerel.ccorebtlib.entities.vehicleState

/**
 * A mileage value together with its distance unit.
 */
data class Mileage(
    val value: Int,
    val unit: DistanceUnit
) {
    override fun toString(): String {
        // The when has no else branch, so adding a DistanceUnit value breaks compilation here
        // until it gets a suffix.
        return when (unit) {
            DistanceUnit.KILOMETERS -> "$value km"
            DistanceUnit.MILES -> "$value mi"
        }
    }
}
