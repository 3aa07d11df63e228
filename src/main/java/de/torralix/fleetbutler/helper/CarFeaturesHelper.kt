/*
 * Builds display data for a car: a list of formatted specification titles taken from the car's
 * nullable feature fields, and the number of feature highlights that fit across the screen.
 * getCarSpecificationsList turns each present field into a CarSpecification whose title comes from
 * a string resource. getNumberOfVisibleCarFeatureHighlights derives a count from the display width
 * and dimension resources through PrintHelper. Both are static and keep no state.
 */
package de.torralix.fleetbutler.helper

import android.content.Context

import de.torralix.fleetbutler.R
import de.torralix.fleetbutler_sdk.models.Car

import kotlin.jvm.JvmStatic

class CarFeaturesHelper {
    companion object {
        @JvmStatic
        fun getCarSpecificationsList(context: Context, car: Car): ArrayList<CarSpecification> {
            val specifications: ArrayList<CarSpecification> = ArrayList()
            if (car.featureNumberOfDoors != null) {
                val door = CarSpecification()
                door.title = context.getString(R.string.car_features_doors_label,
                        car.featureNumberOfDoors)
                specifications.add(door)
            }

            if (car.featureNumberOfSeats != null) {
                val seats = CarSpecification()
                seats.title = context.getString(R.string.car_features_seats_label,
                        car.featureNumberOfSeats)
                specifications.add(seats)
            }

            if (car.featureNumberOfBags != null) {
                val pieces = CarSpecification()
                // Only a count of exactly 1 uses the singular bag string; 0 and every larger count
                // use the plural one.
                if (car.featureNumberOfBags == 1) {
                    pieces.title = context.getString(R.string.car_features_bag_label,
                            car.featureNumberOfBags)
                } else {
                    pieces.title = context.getString(R.string.car_features_bags_label,
                            car.featureNumberOfBags)
                }
                specifications.add(pieces)
            }

            if (car.featurePayload != null) {
                val payload = CarSpecification()
                payload.title = context.getString(R.string.car_features_payload_label,
                        car.featurePayload)
                specifications.add(payload)
            }

            if (car.featureLoadingVolume != null) {
                val loadingVolume = CarSpecification()
                loadingVolume.title = context.getString(R.string.car_features_loading_volume_label,
                        car.featureLoadingVolume)
                specifications.add(loadingVolume)
            }

            return specifications
        }

        @JvmStatic
        fun getNumberOfVisibleCarFeatureHighlights(context: Context?): Int {
            // With no context, no resources can be read, so zero highlights are reported instead
            // of failing.
            if (context == null) {
                return 0
            }

            val displayWidth = PrintHelper.getDisplayWidth(context, true)
            // Integer division truncates at each step: with a display width of 360, a margin of 16
            // and a feature width of 100, (360 - 32) * 9 / 10 = 295 and 295 / 100 = 2, so 2 is
            // returned, and the cap of 3 matters only on wider displays.
            val visibleFeatureWidth = PrintHelper.pxToDp(context
                    .resources
                    .getDimension(R.dimen.vehicle_feature_width).toInt())
            // Use 90% of the display width minus both side margins, at most three highlights
            return Math.min((displayWidth - 2 * PrintHelper.pxToDp(context.resources.getDimension(R.dimen.material_horizontal_margin).toInt())) * 9 / 10 / visibleFeatureWidth,
                    3)
        }
    }

    /**
     * Holds a single title, which stays null until getCarSpecificationsList sets it.
     */
    class CarSpecification {
        @JvmField
        var title: String? = null
    }
}
