/*
 * Lists the damages of the booking from the intent, with an empty-state view, and loads them once
 * in onCreate. The add button opens DeprecatedCreateDamageActivity for the same booking. The list
 * is loaded again only when that screen returns RESULT_OK. The adapter is created with the
 * activity, so the first load and every reload fill the same instance.
 */
package de.torralix.fleetbutler.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.adapter.DamagesAdapter
import de.torralix.fleetbutler.api.BasicCallback
import de.torralix.fleetbutler.extensions.overridePendingTransitionOpen
import de.torralix.fleetbutler.extensions.setupToolbarWithHome
import de.torralix.fleetbutler.helper.AnalyticsHelper
import de.torralix.fleetbutler_sdk.Api
import de.torralix.fleetbutler_sdk.models.Booking
import de.torralix.fleetbutler_sdk.models.DamagesResponse

/**
 * The damages reported on the booking ARGUMENT_BOOKING, for vehicles without a damage protocol;
 * new damages are reported through DeprecatedCreateDamageActivity and the list is loaded again.
 */
class DamagesActivity : IndividualBluetoothConnectionAwareActivity() {

    private lateinit var mBooking: Booking
    private val mAdapter = DamagesAdapter()

    /**
     * Any other result, such as backing out without reporting, leaves the list untouched.
     */
    private val createDamageActivityResultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it.resultCode == Activity.RESULT_OK) loadDamages()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_damages)
        setupToolbarWithHome()
        // A missing booking finishes the screen before the list or any request is set up.
        mBooking = intent.getParcelableExtra(ARGUMENT_BOOKING) ?: run {
            overridePendingTransitionAndFinish()
            return
        }
        val list = findViewById<RecyclerView>(R.id.recycler_view)
        val layoutManager = LinearLayoutManager(this)
        list.layoutManager = layoutManager
        list.addItemDecoration(DividerItemDecoration(this, layoutManager.orientation))
        list.adapter = mAdapter
        // Ties the list and the empty-state view to the adapter, so that the adapter can switch
        // between them as its entries change.
        mAdapter.applyEmptyState(list, findViewById<View>(R.id.empty_state))
        findViewById<View>(R.id.create_damage_button).setOnClickListener {
            val intent = Intent(this, DeprecatedCreateDamageActivity::class.java)
            intent.putExtra(DeprecatedCreateDamageActivity.ARGUMENT_BOOKING, mBooking)
            createDamageActivityResultLauncher.launch(intent)
            overridePendingTransitionOpen(R.anim.slide_from_right, R.anim.hold)
        }
        // The initial load; failures are left to BasicCallback, so the list then shows whatever it
        // held before.
        loadDamages()
    }

    private fun loadDamages() {
        Api.getInstance().getDamagesForBooking(this, mBooking.id.toString(), object : BasicCallback<DamagesResponse>(this) {
            override fun success(response: DamagesResponse) {
                super.success(response)
                // Entries are replaced first and then reload redraws the list from them, so the
                // order of these two calls matters.
                mAdapter.setEntries(response.damages)
                mAdapter.reload(this@DamagesActivity, false)
            }
        })
    }

    override fun setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "damages")
    }

    override fun onSupportNavigateUp(): Boolean {
        overridePendingTransitionAndFinish()
        return false
    }

    companion object {
        const val ARGUMENT_BOOKING = "ARGUMENT_BOOKING"
    }
}
