/*
 * Shows the search options in a modal and returns the user's choice to the calling activity. The
 * current vehicle type, search area and organization filter state arrive as intent extras and seed
 * a new DiscoveryDashboardSearchOptionsFragment. When the fragment reports a search, the same
 * values come back under the same extra keys in a RESULT_OK intent, so the caller reads the result
 * with these constants.
 */
package de.torralix.fleetbutler.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.google.android.libraries.places.api.model.Place
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.fragments.DiscoveryDashboardSearchOptionsFragment
import de.torralix.fleetbutler.helper.AnalyticsHelper

class DiscoveryDashboardSearchOptionsActivity : RoundEdgeModalActivity() {

    companion object {
        const val ARGUMENT_SELECTED_VEHICLE_TYPE = "ARGUMENT_SELECTED_VEHICLE_TYPE"
        const val ARGUMENT_SELECTED_SEARCH_AREA = "ARGUMENT_SELECTED_SEARCH_AREA"
        const val ARGUMENT_SELECTED_FILTER_BY_ORGANIZATIONS = "ARGUMENT_SELECTED_FILTER_BY_ORGANIZATIONS"
        const val ARGUMENT_SHOW_ORGANIZATIONS_FILTER = "ARGUMENT_SHOW_ORGANIZATIONS_FILTER"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val selectedVehicleType = intent.getStringExtra(ARGUMENT_SELECTED_VEHICLE_TYPE)
        val selectedSearchArea = intent.getParcelableExtra<Place>(ARGUMENT_SELECTED_SEARCH_AREA)
        // Both boolean extras default to false, so a caller that omits them passes false to the
        // fragment for both.
        val showOrganizationsFilter = intent.getBooleanExtra(ARGUMENT_SHOW_ORGANIZATIONS_FILTER, false)
        val selectedFilterByOrganizationsState = intent.getBooleanExtra(ARGUMENT_SELECTED_FILTER_BY_ORGANIZATIONS,false)
        val fragment = DiscoveryDashboardSearchOptionsFragment.newInstance(selectedVehicleType, selectedSearchArea, showOrganizationsFilter, selectedFilterByOrganizationsState)
        supportFragmentManager.beginTransaction().replace(R.id.container_frame, fragment).commit()
        // The listener is set on the instance right after the asynchronous commit(), so it is in
        // place before the fragment is attached and can report a click.
        fragment.setDiscoveryDashboardSearchOptionsListener(object: DiscoveryDashboardSearchOptionsFragment.DiscoveryDashboardSearchOptionsListener {
            override fun onSearchClicked(selectedVehicleType: String?, selectedSearchArea: Place?, selectedFilterByOrganizationsState: Boolean) {
                val resultIntent = Intent()
                resultIntent.putExtra(ARGUMENT_SELECTED_VEHICLE_TYPE, selectedVehicleType)
                resultIntent.putExtra(ARGUMENT_SELECTED_SEARCH_AREA, selectedSearchArea)
                resultIntent.putExtra(ARGUMENT_SELECTED_FILTER_BY_ORGANIZATIONS, selectedFilterByOrganizationsState)
                // Only this path sets RESULT_OK; leaving the modal any other way keeps the
                // activity's default result.
                setResult(Activity.RESULT_OK, resultIntent)
                finishActivity()
            }
        })
    }

    /**
     * Pairs each vehicle type with the lowercase name held in typeName.
     */
    enum class EnumPoiVehicleType(val typeName: String) {
        ALL("all"),
        CAR("car"),
        BIKE("bike"),
        SCOOTER("scooter"),
        KICKSCOOTER("kickscooter"),
    }

    override fun setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "discovery_dashboard_search_options")
    }
}
