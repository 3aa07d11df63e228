/*
 * Lets the user pick a location and then lists carpools for it, opening a detail screen when a
 * carpool is tapped. onCreate opens the location picker right away, and again on each tap of the
 * search title. The picker's result comes back through the registered launcher, which stores the
 * chosen Place, updates the title and calls getCarpools. That place is shared state: it is handed
 * to the adapter on every search, and the detail screen receives it as the pickup location. The
 * list is wired up on the first result only and is just reloaded after that.
 */
package de.torralix.fleetbutler.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.widget.Autocomplete
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.adapter.CarpoolsAdapter
import de.torralix.fleetbutler.extensions.overridePendingTransitionOpen
import de.torralix.fleetbutler.extensions.setupToolbarWithHome
import de.torralix.fleetbutler.helper.AnalyticsHelper
import de.torralix.fleetbutler.helper.LocationManagerHelper
import de.torralix.fleetbutler.helper.PrintHelper
import de.torralix.fleetbutler_sdk.models.Carpool

class FindCarpoolsActivity : IndividualActivity() {

    /**
     * Null until the picker returns RESULT_OK with data.
     */
    private var mSelectedPlace: Place? = null
    private var mSearchBarTitle: TextView? = null

    /**
     * Registered as a property initializer because the result API needs registration before the
     * activity reaches STARTED. A cancelled or data-less result keeps the previous place, title
     * and list.
     */
    private val locationSearchActivityResultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                result.data?.run {
                    val place = Autocomplete.getPlaceFromIntent(this)
                    mSelectedPlace = place
                    mSearchBarTitle?.text = getString(
                        R.string.find_carpools_home_address_search_title,
                        PrintHelper.locationStringFromPlace(place)
                    )
                    getCarpools()
                }
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_find_carpools)
        setupToolbarWithHome()
        mSearchBarTitle = findViewById(R.id.search_title)
        mSearchBarTitle?.let { searchBarTitle ->
            searchBarTitle.text = getString(R.string.find_carpool_confirm_location_label)
            searchBarTitle.setOnClickListener { showLocationSearch() }
        }
        // Opens the picker at once, so no adapter is attached to the list until a result comes
        // back.
        showLocationSearch()
    }

    override fun onSupportNavigateUp(): Boolean {
        overridePendingTransitionAndFinish()
        return false
    }

    override fun setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "find_carpools")
    }

    private fun showLocationSearch() {
        LocationManagerHelper.showLocationPicker(this, locationSearchActivityResultLauncher)
    }

    private fun getCarpools() {
        val recyclerView = findViewById<RecyclerView>(R.id.recycler_view)
        // The adapter doubles as the first-search flag. When it is null, the list is set up from
        // scratch; otherwise only the place is swapped and the data reloaded.
        var adapter = recyclerView.adapter as? CarpoolsAdapter
        if (adapter == null) {
            adapter = CarpoolsAdapter(true).apply {
                mSelectedPlace = this@FindCarpoolsActivity.mSelectedPlace
            }
            recyclerView.itemAnimator = DefaultItemAnimator()
            recyclerView.adapter = adapter
            val layoutManager = LinearLayoutManager(this)
            recyclerView.addItemDecoration(
                DividerItemDecoration(this, layoutManager.orientation)
            )
            val emptyState = findViewById<View>(R.id.empty)
            // Receives its own new LinearLayoutManager, separate from the one created above only
            // to read the divider orientation.
            adapter.applyScrollListener(recyclerView, LinearLayoutManager(this))
            adapter.applyEmptyState(recyclerView, emptyState)
            // The clicked carpool is force-unwrapped, so the adapter must not report a null item
            // here.
            adapter.setOnItemClickListener { _, carpool ->
                showCarpoolDetails(carpool!!)
            }
        } else {
            // Set before reload so that the reload runs with the newly chosen place.
            adapter.mSelectedPlace = mSelectedPlace
            adapter.reload(this, true)
        }
    }

    private fun showCarpoolDetails(carpool: Carpool) {
        val carpoolDetailActivityIntent = Intent(this, CarpoolDetailsActivity::class.java)
        // The casts pick the Parcelable overload of putExtra. The place extra can be null if
        // nothing was picked.
        carpoolDetailActivityIntent.putExtra("ARGUMENT_CARPOOL", carpool as Parcelable)
        carpoolDetailActivityIntent.putExtra(
            "ARGUMENT_PICKUP_LOCATION", mSelectedPlace as Parcelable?
        )
        // Brings an existing detail activity to the front instead of stacking another instance.
        carpoolDetailActivityIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        startActivity(carpoolDetailActivityIntent)
        overridePendingTransitionOpen(R.anim.slide_from_right, R.anim.hold)
    }
}
