/*
 * Binds the vehicle feature highlights item of the booking list: a title with the feature count
 * and up to three fixed feature rows. setDataBinding fills the title, then walks the features in
 * order, handing each index to showCarFeatureHighlight until the visible limit from
 * CarFeaturesHelper is reached. Each row gets the feature name and, when a URL exists, an icon
 * loaded through PrintHelper. Clicks are forwarded to the supplied callback.
 */
package de.torralix.fleetbutler.viewmodels.bookingitemviewmodels

import android.widget.ImageView

import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.databinding.ItemVehicleFeaturesHighlightsBinding
import de.torralix.fleetbutler.helper.CarFeaturesHelper
import de.torralix.fleetbutler.helper.PrintHelper
import de.torralix.fleetbutler.viewmodels.ItemViewModel
import de.torralix.fleetbutler_sdk.models.CarFeature
import de.torralix.fleetbutler_sdk.models.Image

import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.databinding.ViewDataBinding

class VehicleFeaturesHighlightsViewModel(
    private val vehicleFeatures: List<CarFeature>,
    private val onItemClick: () -> Unit
) : ItemViewModel {
    override val layoutId: Int = R.layout.item_vehicle_features_highlights
    /**
     * Fixed view type that tells this item's layout apart from other item types.
     */
    override val viewType: Int = 11

    override fun setDataBinding(dataBinding: ViewDataBinding) {
        // A binding of any other type is ignored without error.
        val binding = dataBinding as? ItemVehicleFeaturesHighlightsBinding ?: return

        val context = binding.title.context

        binding.title.text = context.getString(R.string.pre_booking_car_features_text, vehicleFeatures.size)
        // The title is hidden for zero or one feature; for example, three features show a title
        // built with the count 3.
        binding.title.isGone = vehicleFeatures.size <= 1

        val numberOfCarFeatures = CarFeaturesHelper.getNumberOfVisibleCarFeatureHighlights(context)
        // The limit check uses indexOf, so the position of a feature is the index of its first
        // equal element in the list.
        vehicleFeatures.forEach { vehicleFeature ->
            if (vehicleFeatures.indexOf(vehicleFeature) != numberOfCarFeatures) {
                showCarFeatureHighlight(binding, vehicleFeature, vehicleFeatures.indexOf(vehicleFeature))
            } else {
                // Non-local return from the inline forEach ends setDataBinding, so no feature at
                // or beyond the limit is shown; with a limit of 2 and four features, only rows one
                // and two are filled.
                return
            }
        }
    }

    /**
     * todo: dynamically determine number and don't hardcode to show one to three features
     */
    private fun showCarFeatureHighlight(
        binding: ItemVehicleFeaturesHighlightsBinding,
        vehicleFeature: CarFeature,
        highlightIndex: Int
    ) {
        // Indices above 2 match no branch and are ignored, so at most three rows are shown
        // whatever the limit is. Rows are only ever set visible here.
        when (highlightIndex) {
            // row 1
            0 -> {
                binding.featureOneTitle.text = vehicleFeature.name
                setCarFeatureIcon(vehicleFeature.icon, binding.featureOneImage)
                binding.featureOne.isVisible = true
            }
            // row 2
            1 -> {
                binding.featureTwoTitle.text = vehicleFeature.name
                setCarFeatureIcon(vehicleFeature.icon, binding.featureTwoImage)
                binding.featureTwo.isVisible = true
            }
            // row 3
            2 -> {
                binding.featureThreeTitle.text = vehicleFeature.name
                setCarFeatureIcon(vehicleFeature.icon, binding.featureThreeImage)
                binding.featureThree.isVisible = true
            }
        }
    }

    /**
     * Without an icon or a medium URL, nothing is loaded and the image view keeps its current
     * content.
     */
    private fun setCarFeatureIcon(icon: Image?, imageView: ImageView) {
        icon?.mediumUrl?.let { url ->
            PrintHelper.picture(
                imageView.context,
                url,
                imageView,
                R.drawable.ic_check_white,
                false
            )
        }
    }

    /**
     * Forwards a click to the callback supplied by the creator of this item.
     */
    fun onClick() {
        onItemClick.invoke()
    }
}
