/*
 * First step of loading the filter options in VehicleFilterSettingsFragment. success stores the
 * vehicle categories in the fragment. finished dismisses the progress, redraws, and then starts
 * the car feature request that LoadCarFeaturesCallback answers.
 */
package de.torralix.fleetbutler.fragments

import android.content.Context
import de.torralix.fleetbutler.activities.VehicleFilterSettingsActivity
import de.torralix.fleetbutler.api.GraphitiBasicCallback
import de.torralix.fleetbutler.models.GraphitiGenericArrayResponse
import de.torralix.fleetbutler.models.GraphitiVehicleCategory

/**
 * Keeps the loaded vehicle categories, shows them and then loads the car features.
 */
class LoadVehicleCategoriesCallback(
    context: Context?,
    private val fragment: VehicleFilterSettingsFragment,
    private val activity: VehicleFilterSettingsActivity?
) : GraphitiBasicCallback<GraphitiGenericArrayResponse<GraphitiVehicleCategory>>(context) {
    override fun success(response: GraphitiGenericArrayResponse<GraphitiVehicleCategory>) {
        super.success(response)
        // A null data list becomes an empty list held in the fragment's own copy.
        fragment.mVehicleCategories = ArrayList(response.data ?: emptyList())
    }

    override fun finished() {
        super.finished()
        activity?.dismissGlobalProgress()
        fragment.updateUI()
        // The features are requested from finished rather than success, after the categories have
        // been drawn.
        fragment.loadCarFeatures()
    }
}
