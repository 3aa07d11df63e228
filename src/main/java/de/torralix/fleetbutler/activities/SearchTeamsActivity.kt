/*
 * Shows public teams around a location taken from the picked place, or from the device's last
 * known position when no place came with the intent. The activity builds the list adapter,
 * attaches the empty view and scroll paging to the recycler, and then starts the first load.
 * Pull-to-refresh and the initial load both go through that same adapter. A tap on a team opens
 * its sign-up URL in a browser tab, passing on the logged-in mode received in the intent.
 */
package de.torralix.fleetbutler.activities

import android.os.Bundle
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.gms.maps.model.LatLng
import com.google.android.libraries.places.api.model.Place
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.adapter.PublicTeamsAdapter
import de.torralix.fleetbutler.extensions.setupToolbarWithHome
import de.torralix.fleetbutler.helper.AnalyticsHelper
import de.torralix.fleetbutler.helper.LocationManagerHelper
import de.torralix.fleetbutler.helper.WebRoutesHelper

/**
 * The list of public teams near the place picked on the welcome dashboard, or near the user when
 * none was picked. A team's button opens its sign-up page.
 */
class SearchTeamsActivity : IndividualActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_teams)
        setupToolbarWithHome()

        // A missing extra counts as not logged in.
        val isLoggedInMode = intent.getBooleanExtra(WelcomeDashboardActivity.ARGUMENT_IS_LOGGED_IN_MODE, false)
        val selectedPlace = intent.getParcelableExtra<Place>("ARGUMENT_SELECTED_PLACE")
        // If there is no picked place and no last known position, the location is null and the
        // adapter is built without one.
        val location = selectedPlace?.latLng
            ?: LocationManagerHelper.requestLastKnownLocation(this)?.let { LatLng(it.latitude, it.longitude) }

        val swipeRefreshLayout = findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)
        val recyclerView = findViewById<RecyclerView>(R.id.recycler_view)
        // The third argument is true exactly when the location did not come from a picked place.
        val adapter = PublicTeamsAdapter(location, swipeRefreshLayout, selectedPlace == null, isLoggedInMode)
        recyclerView.itemAnimator = DefaultItemAnimator()
        recyclerView.adapter = adapter
        // Empty view and scroll listener are attached after the adapter is set on the recycler, so
        // both work with this adapter.
        adapter.applyEmptyState(recyclerView, findViewById(R.id.empty))
        adapter.applyScrollListener(recyclerView, LinearLayoutManager(this))
        // A null team, or a team without a sign-up URL, makes the tap do nothing.
        adapter.setOnItemClickListener { _, team ->
            if (team?.signupUrl != null) {
                WebRoutesHelper.openUrlInChromeTab(this, team.signupUrl, true, isLoggedInMode)
            }
        }
        // Pulling to refresh reloads through the same adapter.
        swipeRefreshLayout.setOnRefreshListener { adapter.reload(this, true) }
        // Loading starts only after every listener is in place, so the first result already
        // reaches them.
        adapter.load(this)
    }

    override fun onSupportNavigateUp(): Boolean {
        overridePendingTransitionAndFinish()
        // Returning true tells the framework the up action was handled here.
        return true
    }

    override fun setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "search_teams")
    }
}
