/*
 * Lists the return areas passed in the launching intent and, on a tap, starts navigation to the
 * area's center through MapHelper. The center's navigational coordinates are preferred and the
 * plain lat/lng pair is the fallback; an area with neither complete pair does nothing. If the
 * intent has no area list, the layout and toolbar are shown but the list gets no adapter.
 */
package de.torralix.fleetbutler.activities

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.model.LatLng
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.adapter.ReturnLocationsAdapter
import de.torralix.fleetbutler.extensions.setupToolbarWithHome
import de.torralix.fleetbutler.helper.AnalyticsHelper
import de.torralix.fleetbutler.helper.MapHelper
import de.torralix.fleetbutler_sdk.models.Area

class ReturnLocationsActivity : IndividualBluetoothConnectionAwareActivity() {

    companion object {
        const val ARGUMENT_RETURN_AREAS: String = "ARGUMENT_RETURN_AREAS"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_return_locations)
        setupToolbarWithHome()

        // This return comes after the layout and toolbar are set, so a missing extra leaves an
        // empty list with no adapter or click handling.
        val returnAreas = intent.getParcelableArrayListExtra<Area>(ARGUMENT_RETURN_AREAS) ?: return

        val recyclerView = findViewById<RecyclerView>(R.id.recycler_view)
        val adapter = ReturnLocationsAdapter(this, returnAreas)
        recyclerView.itemAnimator = DefaultItemAnimator()
        recyclerView.adapter = adapter
        // This manager only supplies the divider orientation and is not set on recyclerView here;
        // a separate LinearLayoutManager is handed to applyScrollListener.
        val layoutManager: RecyclerView.LayoutManager = LinearLayoutManager(this)
        recyclerView.addItemDecoration(DividerItemDecoration(this, (layoutManager as LinearLayoutManager).orientation))

        val emptyView = findViewById<View>(R.id.empty)
        adapter.applyScrollListener(recyclerView, LinearLayoutManager(this))
        adapter.applyEmptyState(recyclerView, emptyView)
        // Both values of a pair must be non-null: with navigationalLat set but navigationalLng
        // null, the lat/lng pair is used. The !! is needed because these are properties of another
        // class, so smart casts don't apply.
        adapter.setOnItemClickListener { _, item ->
            item.center?.let { center ->
                if(center.navigationalLat != null && center.navigationalLng != null){
                    MapHelper.navigateWithGoogleMaps(this, LatLng(center.navigationalLat!!.toDouble(), center.navigationalLng!!.toDouble()), false)
                }else if(center.lat != null && center.lng != null){
                    MapHelper.navigateWithGoogleMaps(this, LatLng(center.lat!!.toDouble(), center.lng!!.toDouble()), false)
                }
            }
        }
    }


    override fun setScreenName(){
        AnalyticsHelper.trackCustomScreen(this, "return_locations")
    }


    override fun onSupportNavigateUp(): Boolean {
        overridePendingTransitionAndFinish()
        return false
    }

}
