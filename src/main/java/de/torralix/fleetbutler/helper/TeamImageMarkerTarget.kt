/*
 * A Glide target that puts a loaded team image into a circular image view inside a marker layout.
 * It then renders that whole layout to a bitmap and sets the bitmap as the Google Maps marker
 * icon. The image view has to sit inside markerView, or the rendered icon will not show the image.
 */
package de.torralix.fleetbutler.helper

import android.graphics.drawable.Drawable
import android.view.View
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.Marker
import de.hdodenhof.circleimageview.CircleImageView

/**
 * Puts a loaded team image into the marker view, on the given background colour, and makes the
 * drawn marker view the map marker's icon.
 */
class TeamImageMarkerTarget(
    imageView: CircleImageView,
    private val backgroundColor: Int?,
    private val markerView: View,
    private val marker: Marker
) : CustomViewTarget<CircleImageView, Drawable>(imageView) {

    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
        view.setImageDrawable(resource)
        // A null backgroundColor keeps the circle background the view already has.
        backgroundColor?.let { view.circleBackgroundColor = it }
        // The layout is rendered only after the image and colour are set, so the icon includes
        // both.
        marker.setIcon(BitmapDescriptorFactory.fromBitmap(PrintHelper.getMarkerBitmapFromView(markerView)))
    }

    /**
     * On failure, and below on clearing, the marker keeps its current icon.
     */
    override fun onLoadFailed(errorDrawable: Drawable?) {
    }

    override fun onResourceCleared(placeholder: Drawable?) {
    }
}
