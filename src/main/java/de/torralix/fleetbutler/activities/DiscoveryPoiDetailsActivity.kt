/*
 * Shows a discovery POI's details in a modal, built as a DiscoveryPoiDetailsFragment from the POI
 * and user team IDs in the intent extras. Both onCreate and onNewIntent go through setValues, so
 * an intent sent to a running instance replaces the shown fragment with one for the new POI.
 */
package de.torralix.fleetbutler.activities

import android.content.Intent
import android.os.Bundle
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.fragments.DiscoveryPoiDetailsFragment
import de.torralix.fleetbutler.helper.AnalyticsHelper
import de.torralix.fleetbutler.models.GraphitiDiscoveryPoi

class DiscoveryPoiDetailsActivity : RoundEdgeModalActivity() {

    companion object {
        const val ARGUMENT_GRAPHITI_DISCOVERY_POI = "ARGUMENT_GRAPHITI_DISCOVERY_POI"
        const val ARGUMENT_USER_TEAM_IDS = "ARGUMENT_USER_TEAM_IDS"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setValues(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setValues(intent)
    }

    private fun setValues(intent: Intent?) {
        // Missing extras give null here, and the nulls are passed on to the fragment unchanged.
        val discoveryPoi = intent?.getParcelableExtra<GraphitiDiscoveryPoi>(ARGUMENT_GRAPHITI_DISCOVERY_POI)
        val userTeamIds = intent?.getIntegerArrayListExtra(ARGUMENT_USER_TEAM_IDS)

        val fragment = DiscoveryPoiDetailsFragment.newInstance(discoveryPoi, userTeamIds)
        setModalTitle(getString(R.string.discovery_poi_details_title))
        supportFragmentManager.beginTransaction().replace(R.id.container_frame, fragment).commit()
    }

    override fun setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "discovery_poi_details")
    }
}
