/*
 * Shows the damages passed in the intent as a vertical list with dividers. The title is the damage
 * location's name, or a fallback string when no location or name is given. The list goes to
 * DamagesAdapter through setEntries before reload is called, and up navigation finishes through
 * overridePendingTransitionAndFinish.
 */
package de.torralix.fleetbutler.activities

import android.os.Bundle
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.adapter.DamagesAdapter
import de.torralix.fleetbutler.extensions.setupToolbarWithHome
import de.torralix.fleetbutler.helper.AnalyticsHelper
import de.torralix.fleetbutler_sdk.models.Damage
import de.torralix.fleetbutler_sdk.models.DamageLocation

/**
 * This class shows a recycler view with a list of [Damage]s.
 */
class DamagesListActivity: IndividualBluetoothConnectionAwareActivity() {

    private var mDamages: ArrayList<Damage>? = null
    private var mDamageLocation: DamageLocation? = null

    companion object {
        const val ARGUMENT_DAMAGES = "ARGUMENT_DAMAGES"
        const val ARGUMENT_DAMAGE_LOCATION = "ARGUMENT_DAMAGE_LOCATION"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_damages_list)
        setupToolbarWithHome()

        mDamages = intent.getParcelableArrayListExtra(ARGUMENT_DAMAGES)
        mDamageLocation = intent.getParcelableExtra(ARGUMENT_DAMAGE_LOCATION)
        // The fallback applies both when the location extra is missing and when its name is null.
        title = mDamageLocation?.name ?: getString(R.string.damages_list_other_damages_title)

        val recyclerView = findViewById<RecyclerView>(R.id.recycler_view)

        // Setup runs only while no DamagesAdapter is attached, so the animator, divider decoration
        // and layout manager are added once per view rather than stacked.
        var adapter = recyclerView.adapter as? DamagesAdapter
        if(adapter == null) {
            recyclerView.itemAnimator = DefaultItemAnimator()
            val layoutManager = LinearLayoutManager(this)
            recyclerView.addItemDecoration(DividerItemDecoration(this, layoutManager.orientation))
            recyclerView.layoutManager = layoutManager
            adapter = DamagesAdapter()
            recyclerView.adapter = adapter
        }
        // Entries are set before reload so the reload works on this intent's list; the list is
        // null if the extra was missing.
        adapter.setEntries(mDamages)
        adapter.reload(this, false)
    }

    override fun setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "damages_list")
    }

    override fun onSupportNavigateUp(): Boolean {
        overridePendingTransitionAndFinish()
        return false
    }

}
