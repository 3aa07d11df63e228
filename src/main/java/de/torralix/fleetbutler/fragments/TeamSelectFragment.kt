/*
 * Drawer fragment that lists the user's teams and offers two extra rows, one for organizations and
 * one for adding a sharing offer. onAttach keeps the host when it is a DrawerActivity, and team
 * taps plus drawer touch locking go through it. Every onResume reloads the teams and asks the
 * Graphiti API for organizations. The organizations row shows only once that call returns a
 * non-empty list, and clicking it passes the cached list to MyOrganizationsActivity. The
 * sharing-offer row opens either the welcome dashboard or, after fetching the user's team ids, the
 * discovery dashboard.
 */
package de.torralix.fleetbutler.fragments

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.activities.BaseActivity
import de.torralix.fleetbutler.activities.DiscoveryDashboardActivity
import de.torralix.fleetbutler.activities.MyOrganizationsActivity
import de.torralix.fleetbutler.activities.WelcomeDashboardActivity
import de.torralix.fleetbutler.adapter.TeamsAdapter
import de.torralix.fleetbutler.api.GraphitiBasicCallback
import de.torralix.fleetbutler.extensions.overridePendingTransitionOpen
import de.torralix.fleetbutler.helper.FeatureFlagHelper
import de.torralix.fleetbutler.models.GraphitiGenericArrayResponse
import de.torralix.fleetbutler.models.GraphitiOrganization
import de.torralix.fleetbutler.models.GraphitiTeam
import de.torralix.fleetbutler.models.ParamsForGraphitiCallBuilder
import de.torralix.fleetbutler_sdk.Api
import de.torralix.fleetbutler_sdk.Callback

import org.json.JSONObject

class TeamSelectFragment : Fragment() {

    /**
     * Created together with the fragment, not the view, so the same adapter is reattached when the
     * view is recreated.
     */
    private val teamsAdapter = TeamsAdapter()

    private var organizationsLayout: View? = null
    private var organizationsProgress: View? = null
    /**
     * Null while a request is running, after a failure and after an empty result. In each of these
     * cases showOrganizations returns without doing anything.
     */
    private var organizationsList: ArrayList<GraphitiOrganization>? = null

    /**
     * Stays null when the host does not implement DrawerActivity. Team selection and drawer touch
     * locking then do nothing.
     */
    private var drawerActivity: NavigationFragment.DrawerActivity? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.layout_team_selection, container, false)

        organizationsLayout = view.findViewById(R.id.organizations_layout)
        organizationsProgress = view.findViewById(R.id.organizations_progress)

        val addSharingOfferLayout = view.findViewById<View>(R.id.add_team_layout)
        val addSharingOfferTitleView = view.findViewById<TextView>(R.id.add_team_title)
        val recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.adapter = teamsAdapter
        teamsAdapter.applyScrollListener(recyclerView, LinearLayoutManager(context))
        teamsAdapter.applyEmptyState(recyclerView, view.findViewById(R.id.empty))
        teamsAdapter.setOnItemClickListener { _, team ->
            drawerActivity?.onTeamSelected(team)
        }
        // The same handler is attached to the list, its items and both rows, so the drawer does
        // not take over gestures that start on them.
        teamsAdapter.setOnTouchItemListener(::onTouchViewPager)
        recyclerView.setOnTouchListener(::onTouchViewPager)
        organizationsLayout?.setOnTouchListener(::onTouchViewPager)
        addSharingOfferLayout.setOnTouchListener(::onTouchViewPager)

        // A resource flag controls whether the row is shown. The feature flag separately picks the
        // row's title and which screen it opens.
        val showDiscoverVehicles = resources.getBoolean(R.bool.show_add_sharing_offers)
        val isDiscoveryDashboardAvailableForUser =
            FeatureFlagHelper.isFeatureEnabled(context, FeatureFlagHelper.EnumFeatureType.DISCOVERY_DASHBOARD)
        addSharingOfferLayout.visibility = if (showDiscoverVehicles) View.VISIBLE else View.GONE
        addSharingOfferTitleView.setText(
            if (isDiscoveryDashboardAvailableForUser) R.string.offer_selection_button_title
            else R.string.team_selection_add_sharing_offer_button
        )
        addSharingOfferLayout.setOnClickListener {
            if (isDiscoveryDashboardAvailableForUser) {
                showDiscoverMoreVehicles()
            } else {
                val intent = Intent(activity, WelcomeDashboardActivity::class.java)
                intent.putExtra("ARGUMENT_IS_LOGGED_IN_MODE", true)
                startActivity(intent)
            }
        }

        organizationsLayout?.setOnClickListener {
            showOrganizations()

        }
        return view
    }

    private fun checkOrganizations() {
        val activity = this.activity ?: return
        // Cleared before the request so that a list from an earlier resume cannot be opened while
        // new data is loading.
        organizationsList = null

        // INVISIBLE keeps the row's space while the spinner shows, so the layout does not jump.
        organizationsLayout?.visibility = View.INVISIBLE
        organizationsProgress?.visibility = View.VISIBLE

        val builder = ParamsForGraphitiCallBuilder()
        builder.setFields("organizations", listOf("id", "name"))
        builder.setExtraFields("organizations", listOf("image"))

        val resultTypeClass = GraphitiGenericArrayResponse(GraphitiOrganization::class.java).classType
        Api.GraphitiApi<GraphitiGenericArrayResponse<GraphitiOrganization>>().getGraphitiCallResults(activity, resultTypeClass, listOf("organizations"), builder.export(), object : GraphitiBasicCallback<GraphitiGenericArrayResponse<GraphitiOrganization>>(activity) {

            override fun success(response: GraphitiGenericArrayResponse<GraphitiOrganization>) {
                super.success(response)

                organizationsProgress?.visibility = View.GONE

                // A null or empty result hides the row. Only a non-empty list is cached and makes
                // the row visible.
                response.data?.takeIf { it.isNotEmpty() }?.let {
                    // The cast is needed because putParcelableArrayListExtra takes an ArrayList.
                    organizationsList = response.data as ArrayList<GraphitiOrganization>
                    organizationsLayout?.visibility = View.VISIBLE
                } ?: let {
                    organizationsLayout?.visibility = View.GONE
                }
            }

            // On failure both the row and the spinner are hidden and organizationsList stays null,
            // so the row cannot be opened.
            override fun failure(error: Callback.Error, errorBody: JSONObject?) {
                super.failure(error, errorBody)

                organizationsLayout?.visibility = View.GONE
                organizationsProgress?.visibility = View.GONE
            }
        })
    }

    private fun showOrganizations() {
        val activity = this.activity ?: return
        val organizations = organizationsList ?: return

        val intent = Intent(activity, MyOrganizationsActivity::class.java)
        // The organizations travel as Parcelable extras, so GraphitiOrganization must be
        // Parcelable.
        intent.putParcelableArrayListExtra("ARGUMENT_ORGANIZATIONS", organizations)
        activity.startActivity(intent)
        activity.overridePendingTransitionOpen(R.anim.slide_from_right, R.anim.hold)
    }

    /**
     * The intent is built before the request so success can attach team ids to it and finished can
     * start it while the fragment is still attached.
     */
    private fun showDiscoverMoreVehicles() {
        val activity = this.activity ?: return
        showProgress()

        val intent = Intent(this.activity, DiscoveryDashboardActivity::class.java)
        intent.putExtra("ARGUMENT_IS_LOGGED_IN_MODE", true)

        val builder = ParamsForGraphitiCallBuilder()
        builder.setFields("teams", listOf("id"))
        // Only the ids are requested, in one page of up to 1000 teams. Teams beyond that page are
        // not included in the extra.
        builder.setPage("size", "1000")
        Api.GraphitiApi<GraphitiGenericArrayResponse<GraphitiTeam>>().getGraphitiCallResults(activity, GraphitiGenericArrayResponse(GraphitiTeam::class.java).classType, listOf("teams"), builder.export(), object : GraphitiBasicCallback<GraphitiGenericArrayResponse<GraphitiTeam>>(activity) {

            override fun success(response: GraphitiGenericArrayResponse<GraphitiTeam>) {
                super.success(response)
                // With null data the intent keeps only the logged-in flag and carries no team ids.
                response.data?.let {
                    intent.putIntegerArrayListExtra(
                        "ARGUMENT_USER_TEAM_IDS",
                        ArrayList(it.map { graphitiTeam -> graphitiTeam.id })
                    )
                }
            }

            override fun finished() {
                super.finished()
                hideProgress()
                // The request may finish after the fragment is detached. Fragment.startActivity
                // would throw then, so the launch is skipped.
                if (isAdded) startActivity(intent)
            }
        })
    }

    private fun showProgress() {
        // Hosts that are not a BaseActivity get no global spinner. hideProgress follows the same
        // rule, so the two calls stay paired.
        val activity = this.activity as? BaseActivity
        activity?.showGlobalProgress()
    }

    private fun hideProgress() {
        val activity = this.activity as? BaseActivity
        activity?.dismissGlobalProgress()
    }

    private fun onTouchViewPager(v: View, event: MotionEvent): Boolean {
        when (event.action) {
            // While a finger is down the drawer may not intercept the touch, and on ACTION_UP it
            // is allowed to again.
            MotionEvent.ACTION_DOWN -> drawerActivity?.drawerLayout?.requestDisallowInterceptTouchEvent(
                true
            )
            MotionEvent.ACTION_UP -> drawerActivity?.drawerLayout?.requestDisallowInterceptTouchEvent(
                false
            )
        }
        // The event is passed to the view by hand so it still scrolls and clicks. Returning true
        // then consumes it.
        v.onTouchEvent(event)
        return true
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is NavigationFragment.DrawerActivity) {
            drawerActivity = context
        }
    }

    override fun onResume() {
        super.onResume()

        val activity = this.activity ?: return
        // The list is reloaded on every resume, so changes made on other screens show up when the
        // user returns.
        teamsAdapter.reload(activity, true)
        checkOrganizations()
    }

}
