/*
 * Lists the teams of an organization, passed in the launching intent, that the current user does
 * not yet belong to, and opens a team's signup URL when its row is tapped. onCreate reads the
 * organization, builds the header and list, subscribes to the view model, then requests the teams;
 * pull-to-refresh repeats that request. Each RemoteResource emission goes through
 * handleGetOrganizationTeams, which switches between the refresh spinner, the list and the empty
 * layout.
 */
package de.torralix.fleetbutler.activities

import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.annotation.VisibleForTesting
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import dagger.hilt.android.AndroidEntryPoint
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.adapter.OrganizationOffersAdapter
import de.torralix.fleetbutler.data.ErrorsHandler
import de.torralix.fleetbutler.data.remote.RemoteResource
import de.torralix.fleetbutler.databinding.ActivityOrganizationOffersBinding
import de.torralix.fleetbutler.extensions.observe
import de.torralix.fleetbutler.extensions.setupToolbarWithHome
import de.torralix.fleetbutler.helper.AnalyticsHelper
import de.torralix.fleetbutler.helper.PrintHelper
import de.torralix.fleetbutler.helper.WebRoutesHelper
import de.torralix.fleetbutler.models.GraphitiGenericArrayResponse
import de.torralix.fleetbutler.models.GraphitiOrganization
import de.torralix.fleetbutler.models.GraphitiOrganizationTeam
import de.torralix.fleetbutler.viewmodels.OrganizationOffersViewModel
import javax.inject.Inject

@AndroidEntryPoint
class OrganizationOffersActivity : Hilt_OrganizationOffersActivity(), OrganizationOffersAdapter.OnOrganizationOfferItemListener {
    private lateinit var binding: ActivityOrganizationOffersBinding
    /**
     * Assigned in onCreate from the intent extra; loadOrganizationTeams reads it, so loading is
     * only started after that assignment.
     */
    private lateinit var organization: GraphitiOrganization

    @VisibleForTesting
    val viewModel: OrganizationOffersViewModel by viewModels()

    @Inject
    lateinit var errorsHandler: ErrorsHandler

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityOrganizationOffersBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupToolbarWithHome()
        supportActionBar?.setDisplayShowTitleEnabled(false)
        observeViewModel()

        // When the extra is missing, let yields null and the elvis branch finishes the activity,
        // so no list setup or load happens.
        intent.getParcelableExtra<GraphitiOrganization>(ARGUMENT_ORGANIZATION)?.let {
            organization = it
            val linearLayoutManager = LinearLayoutManager(this)
            //add divider to show separation
            val dividerItemDecoration = DividerItemDecoration(this, linearLayoutManager.orientation)
            binding.organizationOffers.addItemDecoration(dividerItemDecoration)
            binding.organizationOffers.layoutManager = linearLayoutManager

            binding.title.text = organization.name
            organization.image?.mediumUrl?.let { imageUrl ->
                binding.teaserImage.imageTintList = null
                PrintHelper.picture(this, imageUrl, binding.teaserImage, R.drawable.round_business_24, false)
            }

            loadOrganizationTeams()

        } ?: overridePendingTransitionAndFinish()

        // Refresh sends the same request again; its results return through the observer registered
        // in observeViewModel.
        binding.swipeRefreshLayout.setOnRefreshListener { loadOrganizationTeams() }
    }

    private fun observeViewModel() {
        observe(viewModel.organizationTeamsData, ::handleGetOrganizationTeams, errorsHandler)
    }

    // region online data loading functions
    private fun loadOrganizationTeams() {
        organization.id?.let {
            viewModel.getOrganizationTeams(it)
        }
    }

    @VisibleForTesting
    fun handleGetOrganizationTeams(remoteResource: RemoteResource<GraphitiGenericArrayResponse<GraphitiOrganizationTeam>>) {
        when (remoteResource) {
            is RemoteResource.Loading -> {
                showLoadingView()
            }
            is RemoteResource.Success -> {
                // Only teams whose currentUserIsTeamMember is not true are kept, so null counts as
                // not a member: flags true, false, null give two rows. A null response or list
                // falls back to size 0 and shows the empty layout.
                if (remoteResource.data?.data?.filter { it.currentUserIsTeamMember != true }?.size ?: 0 > 0) {
                    refreshRecyclerView(remoteResource.data?.data?.filter { it.currentUserIsTeamMember != true })
                } else {
                    showEmptyLayout()
                }
            }
            is RemoteResource.Failure -> {
                // Both the list and the empty layout are hidden and the spinner stops; nothing in
                // this method shows the error itself.
                hideRecyclerView()
                hideEmptyLayout()
            }
        }
    }

    private fun refreshRecyclerView(organizationTeams: List<GraphitiOrganizationTeam>?) {
        if (organizationTeams == null) {
            showEmptyLayout()
            return
        } else {
            // The first success creates the adapter with this activity as click listener and
            // attaches it; later results reuse it, swap the entries and redraw every row.
            val adapter = (binding.organizationOffers.adapter as? OrganizationOffersAdapter)
                ?: OrganizationOffersAdapter(organizationTeams, this).apply {
                    binding.organizationOffers.adapter = this
                }
            adapter.setEntries(organizationTeams)
            adapter.notifyDataSetChanged()
            showRecyclerView()
        }
    }

    private fun showRecyclerView() {
        with(binding) {
            swipeRefreshLayout.isRefreshing = false
            organizationOffers.visibility = View.VISIBLE
        }
        hideEmptyLayout()
    }

    private fun hideRecyclerView() {
        with(binding) {
            swipeRefreshLayout.isRefreshing = false
            organizationOffers.visibility = View.GONE
        }
    }

    /**
     * Both content views are hidden while loading; every later state stops the spinner through
     * showRecyclerView or hideRecyclerView.
     */
    private fun showLoadingView() {
        with(binding) {
            swipeRefreshLayout.isRefreshing = true
            emptyLayout.visibility = View.GONE
            organizationOffers.visibility = View.GONE
        }
    }

    /**
     * Also hides the list and stops the spinner, via hideRecyclerView.
     */
    private fun showEmptyLayout() {
        binding.emptyLayout.visibility = View.VISIBLE
        hideRecyclerView()
    }

    private fun hideEmptyLayout() {
        binding.emptyLayout.visibility = View.GONE
    }

    // endregion

    override fun onSupportNavigateUp(): Boolean {
        // Finishes through overridePendingTransitionAndFinish and reports the up event as not
        // handled.
        overridePendingTransitionAndFinish()
        return false
    }

    override fun setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "organization_offers")
    }

    /**
     * The argument is a team despite its name; its currentUserSignupUrl is opened in a Chrome tab.
     */
    override fun onOrganizationOfferItemClick(organization: GraphitiOrganizationTeam) {
        WebRoutesHelper.openUrlInChromeTab(this, organization.currentUserSignupUrl, true, true)
    }

    companion object {
        /**
         * Intent extra key under which the caller must put a parcelable GraphitiOrganization.
         */
        const val ARGUMENT_ORGANIZATION = "ARGUMENT_ORGANIZATION"
    }
}
