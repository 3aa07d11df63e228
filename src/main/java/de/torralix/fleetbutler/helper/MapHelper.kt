/*
 * Holds stateless map utilities in a companion object: default bounds and coordinates read from
 * string resources, intents that hand a position to the Google Maps app, zoom-level arithmetic,
 * camera fitting to polygon or polyline points, map styling, conversion of SDK coordinates to map
 * LatLng, and rendering of marker layouts into bitmaps. The bitmap builders share one pipeline:
 * inflate a marker layout without a parent, tint and fill its child views, render it through
 * PrintHelper.getMarkerBitmapFromView, then scale it to a fixed dp size. The only shared field is
 * the log tag, so calls can run in any order.
 */
package de.torralix.fleetbutler.helper

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.widget.ImageViewCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Circle
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.Polygon
import com.google.android.gms.maps.model.Polyline
import com.mikhaellopez.circularprogressbar.CircularProgressBar
import de.hdodenhof.circleimageview.CircleImageView
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler_sdk.models.Location
import io.sentry.android.core.SentryLogcatAdapter
import kotlin.math.cos
import kotlin.math.ln

class MapHelper {

    companion object {

        /**
         * Log tag passed to the Sentry logcat adapter when a map style resource cannot be loaded.
         */
        private val TAG = MapHelper::class.java.name

        @JvmStatic
        fun getDefaultMapBound(context: Context?): LatLngBounds? {
            if (context != null) {
                val builder = LatLngBounds.Builder()
                builder.include(
                    LatLng(
                        context.resources.getString(R.string.map_default_sw_lat).toDouble(),
                        context.resources.getString(R.string.map_default_sw_lng).toDouble()
                    )
                )
                builder.include(
                    LatLng(
                        context.resources.getString(R.string.map_default_ne_lat).toDouble(),
                        context.resources.getString(R.string.map_default_ne_lng).toDouble()
                    )
                )
                return builder.build()
            }
            return null
        }

        /**
         * Returns the south-west corner latitude of the default bounds, not its center. Null
         * context gives null.
         */
        @JvmStatic
        fun getDefaultLatitude(context: Context?): Double? {
            if (context != null) {
                return context.resources.getString(R.string.map_default_sw_lat).toDouble()
            }
            return null
        }

        /**
         * Returns the south-west corner longitude, matching getDefaultLatitude, so the pair names
         * the same corner.
         */
        @JvmStatic
        fun getDefaultLongitude(context: Context?): Double? {
            if (context != null) {
                return context.resources.getString(R.string.map_default_sw_lng).toDouble()
            }
            return null
        }

        /**
         * Builds a geo URI that both centers on and queries the position, with the label in
         * parentheses. For example, 52.5/13.4 with label "Car" becomes
         * "geo:52.5,13.4?q=52.5,13.4(Car)", and a null label becomes "()". A null activity or
         * position does nothing.
         */
        @JvmStatic
        fun openGoogleMapsIntent(activity: Activity?, position: LatLng?, label: String?) {
            if (activity != null && position != null) {
                val uri = Uri.parse(
                    "geo:" +
                            position.latitude +
                            "," + position.longitude +
                            "?q=" + position.latitude +
                            "," + position.longitude +
                            "(" + (label ?: "") + ")"
                )

                val intent = Intent(Intent.ACTION_VIEW, uri)
                // Restricting the intent to the Google Maps package means a device without that
                // app throws ActivityNotFoundException instead of offering another app. The catch
                // turns that into a localized error through ErrorHelper.
                intent.setPackage("com.google.android.apps.maps")
                try {
                    activity.startActivity(intent)
                } catch (ex: ActivityNotFoundException) {
                    ErrorHelper.onApiError(
                        activity,
                        activity.getString(R.string.error_no_map_app_found_error),
                        true
                    )
                }
            }
        }

        /**
         * Starts turn-by-turn navigation to the position. The mode is "w" when a walking route is
         * requested and "d" otherwise, for example "google.navigation:q=52.5,13.4&mode=w". A
         * missing package is reported the same way as in openGoogleMapsIntent.
         */
        @JvmStatic
        fun navigateWithGoogleMaps(
            activity: Activity?,
            position: LatLng?,
            isWalkingRouteNeeded: Boolean
        ) {
            if (activity != null && position != null) {
                val uri = Uri.parse(
                    "google.navigation:q=" +
                            position.latitude +
                            "," + position.longitude +
                            "&mode=" + (if (isWalkingRouteNeeded) "w" else "d")
                )

                val intent = Intent(Intent.ACTION_VIEW, uri)
                intent.setPackage("com.google.android.apps.maps")
                try {
                    activity.startActivity(intent)
                } catch (ex: ActivityNotFoundException) {
                    ErrorHelper.onApiError(
                        activity,
                        activity.getString(R.string.error_no_map_app_found_error),
                        true
                    )
                }
            }
        }

        /**
         * Derives zoom as 16 minus log2 of 1.5 times the radius over 500 m, truncated toward zero
         * by toInt. A radius of 1000 m gives scale 3 and 16 - 1.585 = 14.4, so zoom 14, or 12 when
         * correction is on. A null circle gives 11, or 9 when corrected. A zero radius makes ln
         * return negative infinity, so toInt gives Int.MAX_VALUE.
         */
        @JvmStatic
        fun getZoomLevelFromCircle(circle: Circle?, shouldCorrectZoomLevel: Boolean): Int {
            val zoomLevel: Int = if (circle != null) {
                val scale: Double = (circle.radius + circle.radius / 2) / 500
                (16 - ln(scale) / ln(2.0)).toInt()
            } else {
                11
            }
            return if (shouldCorrectZoomLevel) zoomLevel - 2 else zoomLevel
        }

        /**
         * Solves for the zoom at which desiredMeters spans mapWidth pixels, shrinking ground
         * distance by cos(latitude). Example: 1000 m over 1080 px at the equator gives
         * log2(40075004 * 1080 / 256000) = log2(169066), about 17.37. The result is not rounded. A
         * null latitude returns 10.0.
         */
        @JvmStatic
        fun calculateZoomLevel(
            desiredMeters: Double,
            mapWidth: Double,
            latitude: Double?
        ): Double {
            return if (latitude != null) {
                // 40075004 m is the equator circumference, 256 px the tile size
                ln(
                    40075004 * mapWidth * cos(
                        latitude * Math.PI / 180.0
                    ) / (desiredMeters * 256.0)
                ) / ln(2.0)
            } else {
                10.0
            }
        }

        /**
         * Fits the camera to every polygon vertex. shouldMove is set only once a point has been
         * included, because LatLngBounds.Builder.build throws when nothing was included, so an
         * empty polygon leaves the camera untouched. A null context or map also does nothing.
         */
        @JvmStatic
        fun moveMapToPolygon(
            context: Context?,
            polygon: Polygon,
            googleMap: GoogleMap?,
            animated: Boolean,
            widthInPixel: Int,
            heightInPixel: Int,
            paddingInPixel: Int
        ) {
            if (context != null) {
                val builder = LatLngBounds.Builder()
                var shouldMove = false
                polygon.points.forEach { builder.include(it); shouldMove = true }

                if (shouldMove) {
                    // The animated branch ignores the width, height and padding arguments. It fits
                    // to the full display size with 64 dp padding over 400 ms. Only the immediate
                    // move uses the caller's pixel dimensions.
                    if (animated) {
                        googleMap?.animateCamera(
                            CameraUpdateFactory.newLatLngBounds(
                                builder.build(),
                                PrintHelper.getDisplayWidth(context, false),
                                PrintHelper.getDisplayHeight(context, false),
                                PrintHelper.dpToPx(64)
                            ), 400, null
                        )
                    } else {
                        googleMap?.moveCamera(
                            CameraUpdateFactory.newLatLngBounds(
                                builder.build(), widthInPixel, heightInPixel, paddingInPixel
                            )
                        )
                    }
                }
            }
        }

        /**
         * Same logic as moveMapToPolygon applied to polyline points: an empty line does not move
         * the camera, and only the non-animated path honors the passed dimensions.
         */
        @JvmStatic
        fun moveMapToPolyline(
            context: Context?,
            polyline: Polyline,
            googleMap: GoogleMap?,
            animated: Boolean,
            widthInPixel: Int,
            heightInPixel: Int,
            paddingInPixel: Int
        ) {
            if (context != null) {
                val builder = LatLngBounds.Builder()
                var shouldMove = false
                polyline.points.forEach { builder.include(it); shouldMove = true }

                if (shouldMove) {
                    if (animated) {
                        googleMap?.animateCamera(
                            CameraUpdateFactory.newLatLngBounds(
                                builder.build(),
                                PrintHelper.getDisplayWidth(context, false),
                                PrintHelper.getDisplayHeight(context, false),
                                PrintHelper.dpToPx(64)
                            ), 400, null
                        )
                    } else {
                        googleMap?.moveCamera(
                            CameraUpdateFactory.newLatLngBounds(
                                builder.build(), widthInPixel, heightInPixel, paddingInPixel
                            )
                        )
                    }
                }
            }
        }

        /**
         * An unknown resource id throws Resources.NotFoundException, which is logged, and the map
         * keeps its current style. The boolean that setMapStyle returns for a style that fails to
         * parse is not checked.
         */
        @JvmStatic
        fun setStyleOnMap(context: Context?, googleMap: GoogleMap?, resourceId: Int) {
            if(context != null && googleMap != null) {
                try {
                    googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(context, resourceId))
                } catch (ex: Resources.NotFoundException) {
                    SentryLogcatAdapter.e(TAG, "Can't find map style. Error: ", ex)
                }
            }
        }

        /**
         * Returns nine vertices tracing the whole world's outline: down the left edge, across the
         * bottom through longitude 0, up the right edge through latitude 0, back across the top
         * and down to mid-left. The intermediate points keep any single edge from spanning the
         * full 360 degrees of longitude.
         */
        @JvmStatic
        fun getEntireMapPolygonPointsList(): List<LatLng> {
            // A float literal widened to double, so the inset is about 0.1000000015 rather than
            // exactly 0.1.
            val offset = 0.1f.toDouble()
            // Only this first vertex sits exactly on the corner. Every other vertex is pulled
            // inward from the poles and the antimeridian by the offset.
            val topLeftCorner = LatLng(90.0, -180.0)
            val bottomLeft = LatLng(-90.0 + offset, -180.0 + offset)
            val centerBottom = LatLng(-90.0 + offset, 0.0)
            val bottomRight = LatLng(-90.0 + offset, 180.0 - offset)
            val midRight = LatLng(0.0, 180.0 - offset)
            val topRight = LatLng(90.0 - offset, 180.0 - offset)
            val centerTop = LatLng(90.0 - offset, 0.0)
            val topLeft = LatLng(90.0 - offset, -180.0 + offset)
            val midLeft = LatLng(0.0, -180.0 + offset)
            return listOf(
                topLeftCorner,
                bottomLeft,
                centerBottom,
                bottomRight,
                midRight,
                topRight,
                centerTop,
                topLeft,
                midLeft
            )
        }

        /**
         * Entries with a null lat or lng are dropped, so the result can be shorter than the input
         * and its indices need not line up with it. A null list returns null, and an empty list
         * returns an empty list.
         */
        @JvmStatic
        fun getMapLatLngListFromLatLngList(latLngList: List<de.torralix.fleetbutler_sdk.models.LatLng>?): List<LatLng>? {
            if(latLngList != null) {
                return latLngList.map {
                    val lat = it.lat
                    val lng = it.lng

                    if (lat != null && lng != null) {
                        LatLng(
                            lat.toDouble(),
                            lng.toDouble()
                        )
                    } else {
                        null
                    }
                }.filterNotNull()
            }
            return null
        }

        @JvmStatic
        fun getMapLatLngFromSDKLocation(location: Location?): LatLng? {
            val latitude = location?.lat?.toDouble()
            val longitude = location?.lng?.toDouble()

            if (latitude != null && longitude != null) {
                return LatLng(latitude, longitude)
            }

            return null
        }

        /**
         * Loads a team image asynchronously into a marker view. Nothing is loaded when
         * PrintHelper.shouldIgnoreImageLoad says so, or when the activity, URL or marker is null.
         * Glide.with(activity) ties the request to the activity lifecycle. The inflated view, its
         * CircleImageView, the background color and the marker all go to TeamImageMarkerTarget,
         * which receives the loaded image once Glide delivers it.
         */
        @JvmStatic
        fun loadTeamImageIntoMapPin(
            context: Activity?,
            imageUrl: String?,
            marker: Marker?,
            backgroundColor: Int?
        ) {
            if (PrintHelper.shouldIgnoreImageLoad(context)) return

            if (context != null && imageUrl != null && marker != null) {
                val requestOptions = RequestOptions().fitCenter()

                // Inflating with a null parent means the layout root's XML layout params are not
                // applied. The view exists only to be rendered, never attached.
                val markerView =
                    context.layoutInflater.inflate(R.layout.layout_team_image_marker, null)
                val imageView = markerView.findViewById<CircleImageView>(R.id.team_image)

                Glide.with(context)
                    .load(imageUrl)
                    .apply(requestOptions)
                    .into(
                        TeamImageMarkerTarget(
                            imageView,
                            backgroundColor,
                            markerView,
                            marker
                        )
                    )
            }
        }

        /**
         * Selected markers use the pin layout and are scaled to 56x71 dp. Others use the circle
         * layout at 42x42 dp. customIconSize is applied only when an icon drawable is given.
         */
        @JvmStatic
        fun getMapIconBitmap(
            activity: Activity,
            markerIcon: Drawable?,
            outerCircleProgress: Float?,
            isSelected: Boolean = false,
            customIconSize: Int? = null,
            isFullCircleImage: Boolean? = false,
            isDisabled: Boolean? = false,
            isWhiteBackground: Boolean? = false
        ): Bitmap {
            val markerLayout = activity.layoutInflater.inflate(
                if (isSelected) R.layout.layout_selected_map_marker_big
                else R.layout.layout_circle_map_marker_big, null
            )

            val rootView = markerLayout.findViewById<View>(R.id.root_layout)
            val icon = markerLayout.findViewById<ImageView>(R.id.marker_icon)
            val outerCircle = markerLayout.findViewById<CircularProgressBar>(R.id.marker_outer_circle)

            markerIcon?.let {
                icon.setImageDrawable(it)
                customIconSize?.let { size ->
                    icon.layoutParams.width = PrintHelper.dpToPx(size)
                    icon.layoutParams.height = PrintHelper.dpToPx(size)
                }
            }

            // Selected: a full-circle image keeps its own colors by clearing the tint, and any
            // other icon is tinted dark. Unselected: a white background gets a white bordered
            // circle plus a dark tint, and disabled then swaps in the grey border.
            if(isSelected) {
                if(isFullCircleImage == true) {
                    ImageViewCompat.setImageTintList(icon, null)
                } else {
                    ImageViewCompat.setImageTintList(
                        icon,
                        ContextCompat.getColorStateList(activity, R.color.colorTextDark)
                    )
                }
            } else {
                if(isWhiteBackground == true) {
                    rootView.background = ContextCompat.getDrawable(activity, R.drawable.ic_circle_border_white)

                    icon.imageTintList =
                        ContextCompat.getColorStateList(activity, R.color.colorTextDark)
                }
                // Checked after the white-background case, so a marker that is both white and
                // disabled ends with the grey border but keeps the dark icon tint.
                if(isDisabled == true) {
                    rootView.background = ContextCompat.getDrawable(activity, R.drawable.ic_circle_border_grey)
                }
            }

            // INVISIBLE rather than GONE keeps the ring's space in the layout, so markers with and
            // without progress render at the same size.
            if (outerCircleProgress != null) {
                outerCircle.visibility = View.VISIBLE
                outerCircle.progress = outerCircleProgress
            } else {
                outerCircle.visibility = View.INVISIBLE
            }

            // Scaling with filter false uses nearest-neighbor sampling on the rendered view.
            return Bitmap.createScaledBitmap(
                PrintHelper.getMarkerBitmapFromView(markerLayout),
                PrintHelper.dpToPx(if (isSelected) 56 else 42),
                PrintHelper.dpToPx(if (isSelected) 71 else 42),
                false
            )
        }

        fun getCircleMapIconBitmap(
            activity: Activity,
            backgroundColorResource: Int,
            borderColorResource: Int,
            centerIcon: Drawable?,
            iconColorResource: Int? = null,
            centerText: String? = null,
            isSelected: Boolean = false
        ): Bitmap {
            val markerLayout = activity.layoutInflater.inflate(
                R.layout.layout_circle_map_marker_bordered, null
            )

            val root = markerLayout.findViewById<View>(R.id.root_view)

            ViewCompat.setBackgroundTintList(
                root,
                ContextCompat.getColorStateList(root.context, borderColorResource)
            )

            val background = markerLayout.findViewById<View>(R.id.background_view)
            ViewCompat.setBackgroundTintList(
                background,
                ContextCompat.getColorStateList(root.context, backgroundColorResource)
            )

            val icon = markerLayout.findViewById<ImageView>(R.id.icon)
            // The icon and text start hidden and appear only when supplied, so a marker with
            // neither shows just the colored circle. Giving both shows both.
            icon.visibility = View.GONE

            centerIcon?.let {
                icon.visibility = View.VISIBLE
                icon.setImageDrawable(it)

                iconColorResource?.let { color ->
                    ImageViewCompat.setImageTintList(
                        icon,
                        ContextCompat.getColorStateList(root.context, color)
                    )
                }
            }

            val text = markerLayout.findViewById<TextView>(R.id.text)
            text.visibility = View.GONE

            centerText?.let {
                text.visibility = View.VISIBLE
                text.text = it
            }

            val bitmap = PrintHelper.getMarkerBitmapFromView(markerLayout)

            val width = if(isSelected) PrintHelper.dpToPx(56) else PrintHelper.dpToPx(42)
            val height = if(isSelected) PrintHelper.dpToPx(56) else PrintHelper.dpToPx(42)

            return Bitmap.createScaledBitmap(
                bitmap,
                width,
                height,
                false
            )
        }

        /**
         * Like getCircleMapIconBitmap, but a selected marker uses a separate layout and is scaled
         * to 56x71 dp. It can also show a numeric badge.
         */
        fun getCircularMapIconBitmap(
            activity: Activity,
            backgroundColorResource: Int,
            borderColorResource: Int,
            centerIcon: Drawable?,
            iconColorResource: Int? = null,
            centerText: String? = null,
            isSelected: Boolean = false,
            badgeNumber: Int? = null,
            badgeBackgroundColorResource: Int? = null
        ): Bitmap {
            val markerLayout = activity.layoutInflater.inflate(
                if(isSelected) {
                    R.layout.layout_circle_map_marker_bordered_selected
                } else {
                    R.layout.layout_circle_map_marker_bordered
                }, null
            )

            val root = markerLayout.findViewById<View>(R.id.root_view)

            ViewCompat.setBackgroundTintList(
                root,
                ContextCompat.getColorStateList(root.context, borderColorResource)
            )

            val background = markerLayout.findViewById<View>(R.id.background_view)
            ViewCompat.setBackgroundTintList(
                background,
                ContextCompat.getColorStateList(root.context, backgroundColorResource)
            )

            val icon = markerLayout.findViewById<ImageView>(R.id.icon)
            icon.visibility = View.GONE

            centerIcon?.let {
                icon.visibility = View.VISIBLE
                icon.setImageDrawable(it)

                iconColorResource?.let { color ->
                    ImageViewCompat.setImageTintList(
                        icon,
                        ContextCompat.getColorStateList(root.context, color)
                    )
                }
            }

            val text = markerLayout.findViewById<TextView>(R.id.text)
            text.visibility = View.GONE

            centerText?.let {
                text.visibility = View.VISIBLE
                text.text = it
            }

            // The badge is visible only for a non-null badgeNumber, for example 3 becomes "3". Its
            // tint is applied whenever a color is given, even while the badge stays hidden.
            val badge = markerLayout.findViewById<TextView>(R.id.marker_badge)
            badge.visibility = View.GONE

            badgeNumber?.let {
                badge.visibility = View.VISIBLE
                badge.text = it.toString()
            }

            badgeBackgroundColorResource?.let {
                ViewCompat.setBackgroundTintList(
                    badge,
                    ContextCompat.getColorStateList(root.context, it)
                )
            }

            val bitmap = PrintHelper.getMarkerBitmapFromView(markerLayout)

            val width = if(isSelected) PrintHelper.dpToPx(56) else PrintHelper.dpToPx(42)
            val height = if(isSelected) PrintHelper.dpToPx(71) else PrintHelper.dpToPx(42)

            return Bitmap.createScaledBitmap(
                bitmap,
                width,
                height,
                false
            )
        }
    }
}
