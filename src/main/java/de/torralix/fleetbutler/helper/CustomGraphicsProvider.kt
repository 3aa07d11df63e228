package de.torralix.fleetbutler.helper

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat

import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.Marker

import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.activities.StationBasedMapDashboardActivity
import de.torralix.fleetbutler_sdk.models.EnumCarpoolDirection
import de.torralix.fleetbutler_sdk.models.EnumVehicleType

@Suppress("LocalVariableName")
class CustomGraphicsProvider {
    companion object {
        /**
         * Get the map marker for the legacy car/vehicle location map.
         */
        @JvmStatic
        fun legacyVehicleMapMarker(
            context: Context,
            vehicleType: EnumVehicleType? = EnumVehicleType.CAR
        ): BitmapDescriptor? {
            // A null vehicle type and CAR both fall through to the generic location icon, so only
            // BIKE, SCOOTER and KICKSCOOTER get their own marker.
            return when (vehicleType) {
                EnumVehicleType.BIKE -> {
                    PrintHelper.getBitmapDescriptorFromVector(
                        context,
                        R.drawable.ic_actual_location_bike_shadow
                    )
                }
                EnumVehicleType.SCOOTER -> {
                    PrintHelper.getBitmapDescriptorFromVector(
                        context,
                        R.drawable.ic_actual_location_scooter_shadow
                    )
                }
                EnumVehicleType.KICKSCOOTER -> {
                    PrintHelper.getBitmapDescriptorFromVector(
                        context,
                        R.drawable.ic_actual_location_kickscooter_shadow
                    )
                }
                else -> {
                    PrintHelper.getBitmapDescriptorFromVector(
                        context,
                        R.drawable.ic_actual_location_shadow
                    )
                }
            }
        }

        /**
         * Get the map marker for an origin station within carpooling.
         *
         * @param layoutInflater The layout inflater for showing the icon
         * @param context        The application context
         * @param direction      The carpool trip direction
         * @return The BitmapDescriptor for the origin station
         */
        @JvmStatic
        fun carpoolOriginMapMarker(
            layoutInflater: LayoutInflater,
            context: Context,
            direction: EnumCarpoolDirection? = EnumCarpoolDirection.TO_WORK_TRIP,
            backgroundColorResource: Int
        ): BitmapDescriptor? {
            // The origin of a return trip is the workplace; every other direction, including null,
            // starts at home.
            return when (direction) {
                EnumCarpoolDirection.RETURN_TRIP -> {
                    BitmapDescriptorFactory.fromBitmap(
                        getSmallMapIconBitmap(
                            layoutInflater,
                            ContextCompat.getDrawable(context, R.drawable.ic_work),
                            backgroundColorResource
                        )
                    )
                }
                else -> {
                    BitmapDescriptorFactory.fromBitmap(
                        getSmallMapIconBitmap(
                            layoutInflater,
                            ContextCompat.getDrawable(context, R.drawable.ic_home),
                            backgroundColorResource
                        )
                    )
                }
            }
        }

        /**
         * Get the map marker for an destination station within carpooling.
         *
         * @param layoutInflater The layout inflater for showing the icon
         * @param context        The application context
         * @param direction      The carpool trip direction
         * @return The BitmapDescriptor for the destination station
         */
        @JvmStatic
        fun carpoolDestinationMapMarker(
            layoutInflater: LayoutInflater,
            context: Context,
            direction: EnumCarpoolDirection? = EnumCarpoolDirection.RETURN_TRIP,
            backgroundColorResource: Int
        ): BitmapDescriptor? {
            // This mirrors the origin marker: a trip to work ends at work, and any other
            // direction, including null, ends at home.
            return when (direction) {
                EnumCarpoolDirection.TO_WORK_TRIP -> {
                    BitmapDescriptorFactory.fromBitmap(
                        getSmallMapIconBitmap(
                            layoutInflater,
                            ContextCompat.getDrawable(context, R.drawable.ic_work),
                            backgroundColorResource
                        )
                    )
                }
                else -> {
                    BitmapDescriptorFactory.fromBitmap(
                        getSmallMapIconBitmap(
                            layoutInflater,
                            ContextCompat.getDrawable(context, R.drawable.ic_home),
                            backgroundColorResource
                        )
                    )
                }
            }
        }

        /**
         * Get the map marker for a stop station within carpooling.
         *
         * @param layoutInflater        The layout inflater for showing the icon
         * @param stopNumber            The number of the stop shown in the marker
         * @return The BitmapDescriptor for the stop station
         */
        @JvmStatic
        fun carpoolStopMapMarker(
            layoutInflater: LayoutInflater,
            stopNumber: Int?,
            backgroundColorResource: Int
        ): BitmapDescriptor? {
            // Passing no icon and the stop number as text makes the marker show only the number. A
            // null stop number leaves both the icon and the text hidden, so the circle is empty.
            return BitmapDescriptorFactory.fromBitmap(
                getSmallMapIconBitmap(
                    layoutInflater,
                    null,
                    backgroundColorResource,
                    stopNumber?.toString()
                )
            )
        }

        /**
         * Get a bitmap for a color circle background with an centered icon. In addition a text
         * can be used instead of an icon.
         * For carpooling stations.
         *
         * @param layoutInflater            The layout inflater for showing the icon
         * @param centerIcon                The icon in the center or null
         * @param backgroundColorResource   The resource for the background color
         * @param centerText                A center text instead of an icon
         * @return A bitmap for the icon
         */
        fun getSmallMapIconBitmap(
            layoutInflater: LayoutInflater,
            centerIcon: Drawable?,
            backgroundColorResource: Int,
            centerText: String? = null
        ): Bitmap {
            // The layout is inflated without a parent because it is only rendered to a bitmap and
            // is never attached to a window.
            val circleMarker =
                layoutInflater.inflate(R.layout.layout_circle_map_marker, null)
            val backgroundView = circleMarker.findViewById<View>(R.id.root_view)
            // The background is tinted rather than replaced, so the circle shape from the layout
            // is kept and only its color changes per station.
            ViewCompat.setBackgroundTintList(
                backgroundView,
                ContextCompat.getColorStateList(
                    backgroundView.context,
                    backgroundColorResource
                )
            )
            val centerIconView = circleMarker.findViewById<ImageView>(R.id.icon)
            // Both center views start hidden so that only the supplied content is drawn. If an
            // icon and a text are both given, both are shown and overlap.
            centerIconView.visibility = View.GONE
            if (centerIcon != null) {
                centerIconView.visibility = View.VISIBLE
                centerIconView.setImageDrawable(centerIcon)
            }
            val centerTextView = circleMarker.findViewById<TextView>(R.id.text)
            centerTextView.visibility = View.GONE
            if (centerText != null) {
                centerTextView.visibility = View.VISIBLE
                centerTextView.text = centerText
            }
            // The rendered view is scaled to a fixed 24 dp square regardless of its measured size,
            // so every carpool marker has the same footprint. For example, at density 3.0 this
            // gives a 72 x 72 px bitmap.
            val map_marker_size_dp = 24
            // Filtering is off, so scaling uses nearest-neighbour sampling.
            return Bitmap.createScaledBitmap(
                PrintHelper.getMarkerBitmapFromView(circleMarker),
                PrintHelper.dpToPx(map_marker_size_dp),
                PrintHelper.dpToPx(map_marker_size_dp),
                false
            )
        }

        /**
         * Get the image of the solo of the matching vehicle type for the end booking UI.
         *
         * @param vehicleType   The vehicle type
         * @return The resource image
         */
        @JvmStatic
        fun endBookingStartLayoutImage(vehicleType: EnumVehicleType? = EnumVehicleType.CAR): Int {
            // BIKE has no solo image here and falls back to the car image, as does null.
            return when (vehicleType) {
                EnumVehicleType.SCOOTER -> {
                    R.drawable.img_scooter_solo
                }
                EnumVehicleType.KICKSCOOTER -> {
                    R.drawable.img_kickscooter_solo
                }
                else -> {
                    R.drawable.img_car_solo
                }
            }
        }

        /**
         * Get the white icon of the matching vehicle type for the end booking finishing UI.
         *
         * @param vehicleType   The vehicle type
         * @return The resource image
         */
        @JvmStatic
        fun endBookingIsFinishingImage(vehicleType: EnumVehicleType? = EnumVehicleType.CAR): Int {
            // BIKE falls through to the car icon here as well.
            return when (vehicleType) {
                EnumVehicleType.SCOOTER -> {
                    R.drawable.ic_scooter_white
                }
                EnumVehicleType.KICKSCOOTER -> {
                    R.drawable.ic_kickscooter_white
                }
                else -> {
                    R.drawable.ic_car_white_detailed_24dp
                }
            }
        }

        /**
         * Get the image of the solo of the matching vehicle type for the end booking error UI.
         *
         * @param vehicleType   The vehicle type
         * @return The resource image
         */
        @JvmStatic
        fun endBookingForceEndImage(vehicleType: EnumVehicleType? = EnumVehicleType.CAR): Int {
            // This returns the same images as endBookingStartLayoutImage. It is kept separate so
            // the error screen can change on its own.
            return when (vehicleType) {
                EnumVehicleType.SCOOTER -> {
                    R.drawable.img_scooter_solo
                }
                EnumVehicleType.KICKSCOOTER -> {
                    R.drawable.img_kickscooter_solo
                }
                else -> {
                    R.drawable.img_car_solo
                }
            }
        }

        /**
         * Get a drawable for the the simple vehicle icon.
         *
         * @param context       The application context
         * @param vehicleType   The vehicle type
         * @return The drawable
         */
        @JvmStatic
        fun vehicleSimpleIcon(
            context: Context,
            vehicleType: EnumVehicleType? = EnumVehicleType.CAR
        ): Drawable? {
            // The fallback for CAR and null is the generic vehicle icon, not a car-specific one.
            return when (vehicleType) {
                EnumVehicleType.BIKE -> {
                    ContextCompat.getDrawable(context, R.drawable.ic_bike_white_24dp)
                }
                EnumVehicleType.SCOOTER -> {
                    ContextCompat.getDrawable(context, R.drawable.ic_scooter_white)
                }
                EnumVehicleType.KICKSCOOTER -> {
                    ContextCompat.getDrawable(context, R.drawable.ic_kickscooter_white)
                }
                else -> {
                    ContextCompat.getDrawable(context, R.drawable.ic_vehicle)
                }
            }
        }

        /**
         * Get a image for a vehicle type using its name.
         *
         * @param context       The application context
         * @param vehicleType   The vehicle type name
         * @return The image
         */
        @JvmStatic
        fun vehicleImage(context: Context, vehicleType: String) : Drawable? {
            // The match is case-sensitive and exact. Any other name, including different
            // capitalisation, returns null, so callers must handle a missing image. "all" stands
            // for no type filter rather than a single vehicle type.
            return when (vehicleType) {
                "kickscooter" -> ContextCompat.getDrawable(context, R.drawable.img_vehicle_type_kickscooter)
                "all" -> ContextCompat.getDrawable(context, R.drawable.img_vehicle_type_all)
                "car" -> ContextCompat.getDrawable(context, R.drawable.img_vehicle_type_car)
                "bike" -> ContextCompat.getDrawable(context, R.drawable.img_vehicle_type_bike)
                "scooter" -> ContextCompat.getDrawable(context, R.drawable.img_vehicle_type_scooter)
                else -> null
            }
        }

        /**
         * Get a drawable for the the simple vehicle icon used within booking cards.
         *
         * @param context       The application context
         * @param vehicleType   The vehicle type
         * @return The drawable
         */
        @JvmStatic
        fun vehicleRentalTicketIcon(
            context: Context,
            vehicleType: EnumVehicleType? = EnumVehicleType.CAR
        ): Drawable? {
            // Null and CAR share the car booking icon.
            return when (vehicleType) {
                EnumVehicleType.BIKE -> {
                    ContextCompat.getDrawable(context, R.drawable.ic_booking_bike)
                }
                EnumVehicleType.SCOOTER -> {
                    ContextCompat.getDrawable(context, R.drawable.ic_booking_scooter)
                }
                EnumVehicleType.KICKSCOOTER -> {
                    ContextCompat.getDrawable(context, R.drawable.ic_booking_kickscooter)
                }
                else -> {
                    ContextCompat.getDrawable(context, R.drawable.ic_booking_car)
                }
            }
        }

        /**
         * Get the image of the solo of any vehicle type.
         *
         * @param vehicleType   The vehicle type
         * @return The resource image
         */
        @JvmStatic
        fun vehicleSoloImage(
            vehicleType: EnumVehicleType? = EnumVehicleType.CAR
        ): Int {
            // Unlike the end booking images, BIKE has its own solo image here.
            return when (vehicleType) {
                EnumVehicleType.BIKE -> {
                    R.drawable.img_bike_solo
                }
                EnumVehicleType.SCOOTER -> {
                    R.drawable.img_scooter_solo
                }
                EnumVehicleType.KICKSCOOTER -> {
                    R.drawable.img_kickscooter_solo
                }
                else -> {
                    R.drawable.img_car_solo
                }
            }
        }

        /**
         * Get the drawable of a marker for an vehicle that is temporarily unavailable.
         *
         * @param unavailableVehicleMarker  The marker object
         * @return A image of the marker.
         */
        @JvmStatic
        fun getUnavailableVehicleMarkerIcon(
            context: Context,
            unavailableVehicleMarker: Marker?,
            isSelected: Boolean = false
        ) : Drawable? {
            // The result stays null when the marker is null, has no tag, or is tagged with
            // anything other than an unavailable vehicle or group.
            var drawable: Drawable? = null
            if (unavailableVehicleMarker != null && unavailableVehicleMarker.tag != null) {
                // The marker's tag decides the icon. A single vehicle gets a type-specific icon,
                // while a group gets a clock icon regardless of the vehicle types it contains.
                if (unavailableVehicleMarker.tag is StationBasedMapDashboardActivity.UnavailableVehicle) {
                    val unavailableVehicle: StationBasedMapDashboardActivity.UnavailableVehicle =
                        unavailableVehicleMarker.tag as StationBasedMapDashboardActivity.UnavailableVehicle
                    drawable = when (
                        unavailableVehicle.vehicle.vehicleType
                    ) {
                        EnumVehicleType.BIKE -> {
                            // The selected state uses the colored variant, and the unselected
                            // state uses the white variant.
                            if (isSelected) {
                                ContextCompat.getDrawable(context, R.drawable.ic_bike_unavailable)
                            }
                            else {
                                ContextCompat.getDrawable(context, R.drawable.ic_bike_unavailable_white)
                            }
                        }
                        EnumVehicleType.SCOOTER -> {
                            if (isSelected) {
                                ContextCompat.getDrawable(context, R.drawable.ic_scooter_unavailable)
                            }
                            else {
                                ContextCompat.getDrawable(context, R.drawable.ic_scooter_unavailable_white)
                            }
                        }
                        EnumVehicleType.KICKSCOOTER -> {
                            if (isSelected) {
                                ContextCompat.getDrawable(context, R.drawable.ic_kickscooter_unavailable)
                            }
                            else {
                                ContextCompat.getDrawable(context, R.drawable.ic_kickscooter_unavailable_white)
                            }
                        }
                        else -> {
                            if (isSelected) {
                                ContextCompat.getDrawable(context, R.drawable.ic_car_unavailable)
                            }
                            else {
                                ContextCompat.getDrawable(context, R.drawable.ic_car_unavailable_white)
                            }
                        }
                    }
                } else if (unavailableVehicleMarker.tag is StationBasedMapDashboardActivity.UnavailableVehiclesGroup) {
                    // The red clock marks the selected group, matching the colored variants used
                    // for selected single vehicles.
                    drawable = if (isSelected) {
                        ContextCompat.getDrawable(context, R.drawable.ic_baseline_watch_later_red_24)
                    } else {
                        ContextCompat.getDrawable(context, R.drawable.ic_baseline_watch_later_24)
                    }
                }
            }
            return drawable
        }
    }
}
