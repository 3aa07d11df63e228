/*
 * Shows the carpooling entry screen: every resume and every swipe-to-refresh reloads the selected
 * team, then switches between a start state with hints and an enrolled state that lists carpools.
 * The layout fields are looked up once in onCreate. refreshViews, showStartState, hideStartState
 * and the adapter's empty-state listener then toggle their visibility. The list adapter is created
 * on the first enrolled refresh and only reloaded after that. Buttons open the settings, create,
 * find and detail screens, each with a slide transition applied right after startActivity.
 */
package de.torralix.fleetbutler.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.adapter.CarpoolsAdapter
import de.torralix.fleetbutler.extensions.overridePendingTransitionOpen
import de.torralix.fleetbutler.extensions.setupToolbarWithHome
import de.torralix.fleetbutler.helper.AnalyticsHelper
import de.torralix.fleetbutler.helper.TeamHelper
import de.torralix.fleetbutler.api.BasicCallback
import de.torralix.fleetbutler_sdk.Api
import de.torralix.fleetbutler_sdk.models.Carpool
import de.torralix.fleetbutler_sdk.models.CarpoolSettings

class CarpoolsActivity : IndividualActivity() {
    /**
     * Layout roots cached in onCreate and shown or hidden by the refresh path; the three
     * visibility groups (start, actions, list) are switched independently.
     */
    private var mStartLayout: View? = null
    private var mActionsLayout: View? = null
    private var mCarpoolsLayout: View? = null
    private var mRefreshLayout: SwipeRefreshLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_carpools)
        setupToolbarWithHome()

        mStartLayout = findViewById(R.id.start_layout)
        mActionsLayout = findViewById(R.id.actions_layout)
        mCarpoolsLayout = findViewById(R.id.carpools_list_layout)
        mRefreshLayout = findViewById(R.id.swipe_refresh_carpools)

        // The start-state main action and the user settings button both lead to the same settings
        // flow.
        findViewById<View>(R.id.main_action).setOnClickListener { showCarpoolingSettings() }
        findViewById<View>(R.id.user_settings).setOnClickListener { showCarpoolingSettings() }
        findViewById<View>(R.id.create_carpools).setOnClickListener { showCreateCarpool() }
        findViewById<View>(R.id.find_carpools).setOnClickListener { showFindCarpool() }
        // A swipe runs the same path as onResume; refreshViews stops the refresh indicator when
        // the team reload answers.
        mRefreshLayout?.setOnRefreshListener { refreshViews() }
    }

    override fun onResume() {
        super.onResume()
        // The state is rebuilt each time the activity returns to the foreground, for example after
        // coming back from settings or a carpool detail screen.
        refreshViews()
    }

    /**
     * Hides the start and action layouts while loading, then rebuilds the visible state in the
     * callback: on success it follows the enrolment status, and on failure it falls back to the
     * not-enrolled start state.
     */
    private fun refreshViews() {
        hideStartState()
        showGlobalProgress()
        TeamHelper.reloadSelectedTeam(this) { success: Boolean ->
            dismissGlobalProgress()
            // Cleared for both callers, the swipe gesture and onResume, because the spinner is
            // only started by the swipe.
            mRefreshLayout?.isRefreshing = false
            showStartState(TeamHelper.isUserEnrolledForCarpooling())
            if (success) {
                showStartState(TeamHelper.isUserEnrolledForCarpooling())
            } else {
                showStartState(false)
            }
        }
    }

    /**
     * Show carpooling settings activity. Will take care of start and loading of activity
     */
    private fun showCarpoolingSettings() {
        showGlobalProgress()
        // The settings screen opens only after the current settings have been fetched, and they
        // travel to it as the ARGUMENT_CARPOOL_SETTINGS extra.
        Api.getInstance().getCarpoolSettings(this, object : BasicCallback<CarpoolSettings>(this) {
            override fun success(carpoolSettings: CarpoolSettings) {
                super.success(carpoolSettings)
                val intent = Intent(this@CarpoolsActivity, CarpoolingSettingsActivity::class.java)
                intent.putExtra("ARGUMENT_CARPOOL_SETTINGS", carpoolSettings)
                // REORDER_TO_FRONT brings an existing instance of the settings activity forward
                // instead of stacking a second one.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                this@CarpoolsActivity.startActivity(intent)
                this@CarpoolsActivity.overridePendingTransitionOpen(R.anim.slide_from_bottom, R.anim.hold)
            }

            override fun finished() {
                super.finished()
                dismissGlobalProgress()
            }
        })
    }

    /**
     * If user is enrolled switch from start state to user carpool list. True = show all carpools, false = start into the carpooling and hide carpool list
     *
     * @param isEnrolled is user enrolled
     */
    private fun showStartState(isEnrolled: Boolean) {
        val hintsLayout: View = findViewById(R.id.hints)
        val title: TextView = findViewById(R.id.start_title)
        val mainAction: View = findViewById(R.id.main_action)
        val userSettings: View = findViewById(R.id.enrolled_actions_layout)
        // Enrolled: getCarpools makes the list layout visible, and the enrolled actions replace
        // the hints and main action. The start layout stays hidden from hideStartState unless the
        // adapter's empty-state listener shows it again.
        if (isEnrolled) {
            getCarpools()
            hintsLayout.visibility = View.GONE
            title.text = getString(R.string.carpools_use_carpools_enrolled_title_text)
            mainAction.visibility = View.GONE
            userSettings.visibility = View.VISIBLE
        } else {
            hintsLayout.visibility = View.VISIBLE
            title.text = getString(R.string.carpools_use_carpools_title_text)
            mainAction.visibility = View.VISIBLE
            userSettings.visibility = View.GONE
            // Not enrolled: the start layout comes back and the list layout is hidden.
            mStartLayout?.visibility = View.VISIBLE
            mCarpoolsLayout?.visibility = View.GONE
        }
        // Shown in both branches, undoing hideStartState.
        mActionsLayout?.visibility = View.VISIBLE
    }

    /**
     * Hide [mStartLayout] and [mActionsLayout]
     */
    private fun hideStartState() {
        mStartLayout?.visibility = View.GONE
        mActionsLayout?.visibility = View.GONE
    }

    private fun showCreateCarpool() {
        val intent = Intent(this, CarpoolOptionsActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        startActivity(intent)
        overridePendingTransitionOpen(R.anim.slide_from_right, R.anim.hold)
    }

    /**
     * The first call creates and wires the adapter. Later calls find it on the RecyclerView and
     * only reload it. The safe cast gives null when no adapter is set yet.
     */
    private fun getCarpools() {
        val recyclerView: RecyclerView = findViewById(R.id.recycler_view)
        mCarpoolsLayout?.visibility = View.VISIBLE
        recyclerView.visibility = View.VISIBLE
        var carpoolsAdapter: CarpoolsAdapter? = recyclerView.adapter as? CarpoolsAdapter
        if (carpoolsAdapter == null) {
            carpoolsAdapter = CarpoolsAdapter()
            recyclerView.itemAnimator = DefaultItemAnimator()
            recyclerView.adapter = carpoolsAdapter
            val context: Context = this
            val viewManager = LinearLayoutManager(context)
            recyclerView.addItemDecoration(DividerItemDecoration(context, viewManager.orientation))
            val emptyStateDescriptionTextView: View = findViewById(R.id.empty)
            carpoolsAdapter.applyScrollListener(recyclerView, LinearLayoutManager(context))
            carpoolsAdapter.applyEmptyState(recyclerView, emptyStateDescriptionTextView)
            // An empty list sends the user back to the start layout and hides the list layout.
            carpoolsAdapter.setOnAfterEmptyStateListener(object : CarpoolsAdapter.OnAfterEmptyStateListener {
                override fun onAfterEmptyState() {
                    mStartLayout?.visibility = View.VISIBLE
                    mCarpoolsLayout?.visibility = View.GONE
                }
            })
            carpoolsAdapter.setOnItemClickListener { view: View?, carpool: Carpool? -> showCarpoolDetails(carpool!!) }
        } else {
            carpoolsAdapter.reload(this, true)
        }
    }

    private fun showCarpoolDetails(carpool: Carpool) {
        val intent = Intent(this, CarpoolDetailsActivity::class.java)
        intent.putExtra("ARGUMENT_CARPOOL", carpool)
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        startActivity(intent)
        overridePendingTransitionOpen(R.anim.slide_from_right, R.anim.hold)
    }

    private fun showFindCarpool() {
        val intent = Intent(this, FindCarpoolsActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        startActivity(intent)
        overridePendingTransitionOpen(R.anim.slide_from_right, R.anim.hold)
    }

    override fun onSupportNavigateUp(): Boolean {
        overridePendingTransitionAndFinish()
        return false
    }

    /**
     * Tracked under the screen name "carpools".
     */
    override fun setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "carpools")
    }
}
