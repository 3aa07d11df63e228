/*
 * Hosts FavoritesFragment in container_frame and serves as its item listener. Tapping a favorite
 * sends that station back to the caller and closes this screen.
 */
package de.torralix.fleetbutler.activities

import android.content.Intent
import android.os.Bundle

import dagger.hilt.android.AndroidEntryPoint

import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.adapter.FavoritesAdapter
import de.torralix.fleetbutler.fragments.FavoritesFragment
import de.torralix.fleetbutler.helper.AnalyticsHelper
import de.torralix.fleetbutler.models.GraphitiParking

@AndroidEntryPoint
class FavoritesActivity : Hilt_FavoritesActivity(), FavoritesAdapter.FavoriteRecyclerItemListener {
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val title = getString(R.string.favorite_stations_title)
        setModalTitle(title)

        // This activity is passed to the fragment as the listener that receives favorite clicks.
        val fragment = FavoritesFragment.newInstance(this)
        supportFragmentManager.beginTransaction().replace(R.id.container_frame, fragment).commit()
    }

    override fun setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "favorites")
    }

    override fun onFavoriteItemClicked(station: GraphitiParking) {
        setResultAndFinish(station)
    }

    /**
     * Returns the station under "ARGUMENT_STATION" with RESULT_OK. The caller gets it in its
     * activity-result handling.
     */
    private fun setResultAndFinish(station: GraphitiParking) {
        val returnIntent = Intent()
        returnIntent.putExtra("ARGUMENT_STATION", station)
        setResult(RESULT_OK, returnIntent)
        finish()
        overridePendingTransitionExit()
    }
}
