/*
 * Second step of loading the filter options in VehicleFilterSettingsFragment. success stores the
 * team's car features in the fragment, and finished dismisses the activity's progress and redraws
 * the fragment with whatever categories and features it holds.
 */
package de.torralix.fleetbutler.fragments

import android.content.Context
import de.torralix.fleetbutler.activities.VehicleFilterSettingsActivity
import de.torralix.fleetbutler.api.GraphitiBasicCallback
import de.torralix.fleetbutler.models.GraphitiCarFeature
import de.torralix.fleetbutler.models.GraphitiGenericArrayResponse

/**
 * Keeps the loaded car features of the team and shows them beside the vehicle categories.
 */
class LoadCarFeaturesCallback(
    context: Context?,
    private val fragment: VehicleFilterSettingsFragment,
    private val activity: VehicleFilterSettingsActivity?
) : GraphitiBasicCallback<GraphitiGenericArrayResponse<GraphitiCarFeature>>(context) {
    override fun success(response: GraphitiGenericArrayResponse<GraphitiCarFeature>) {
        super.success(response)
        // A null data list is stored as an empty list, and the new ArrayList gives the fragment
        // its own copy.
        fragment.mCarFeatures = ArrayList(response.data ?: emptyList())
    }

    override fun finished() {
        super.finished()
        activity?.dismissGlobalProgress()
        fragment.updateUI()
    }
}
