/*
 * Hosts the vehicle filter fragment inside a rounded modal and relays filter choices between the
 * caller and the fragment. The caller's current selections arrive as two parcelable lists, which
 * are handed to the fragment. When the user applies the filters, the fragment's lists are sent
 * back under the same two keys as the RESULT_OK data.
 */
package de.torralix.fleetbutler.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.adapter.VehicleFilterSettingsAdapter
import de.torralix.fleetbutler.fragments.VehicleFilterSettingsFragment
import de.torralix.fleetbutler.helper.AnalyticsHelper

class VehicleFilterSettingsActivity : RoundEdgeModalActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val title = getString(R.string.vehicle_filter_settings_title)
        setModalTitle(title)

        // Either list is null if the caller did not supply that extra. It is passed to newInstance
        // as it is.
        val vehicleCategoriesSelected = intent.getParcelableArrayListExtra<VehicleFilterSettingsAdapter.VehicleFilterSettingsItem>(ARGUMENT_VEHICLE_CATEGORIES_SELECTED)
        val carFeaturesSelected = intent.getParcelableArrayListExtra<VehicleFilterSettingsAdapter.VehicleFilterSettingsItem>(ARGUMENT_CAR_FEATURES_SELECTED)

        val vehicleFilterSettingsFragment = VehicleFilterSettingsFragment.newInstance(vehicleCategoriesSelected, carFeaturesSelected)
        vehicleFilterSettingsFragment.setVehicleFilterSettingsListener(object : VehicleFilterSettingsFragment.VehicleFilterSettingsListener {
            override fun onApplyFiltersClicked(
                vehicleCategoriesSelected: ArrayList<VehicleFilterSettingsAdapter.VehicleFilterSettingsItem>,
                carFeaturesSelected: ArrayList<VehicleFilterSettingsAdapter.VehicleFilterSettingsItem>
            ) {
                // Reuses the input keys for the result, so the caller reads the selections back
                // with the same constants it used to send them.
                val data = Intent()
                data.putParcelableArrayListExtra(ARGUMENT_VEHICLE_CATEGORIES_SELECTED, vehicleCategoriesSelected)
                data.putParcelableArrayListExtra(ARGUMENT_CAR_FEATURES_SELECTED, carFeaturesSelected)
                setResult(Activity.RESULT_OK, data)
                finishActivity()
            }
        })

        // Uses replace rather than add, so the container holds only this fragment.
        this.supportFragmentManager.beginTransaction().replace(R.id.container_frame, vehicleFilterSettingsFragment).commit()

        val resetText = getString(R.string.common_reset)
        // The reset button only clears the fragment's selections. It does not close the modal or
        // set a result.
        setSecondaryButton(resetText) {
            vehicleFilterSettingsFragment.resetFilters()
        }
    }

    override fun setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "vehicle_filter_settings")
    }

    companion object {
        const val ARGUMENT_VEHICLE_CATEGORIES_SELECTED = "ARGUMENT_VEHICLE_CATEGORIES_SELECTED"
        const val ARGUMENT_CAR_FEATURES_SELECTED = "ARGUMENT_CAR_FEATURES_SELECTED"
    }
}
