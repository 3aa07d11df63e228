/*
 * Shows the organizations passed in through the intent and opens an organization's offers when one
 * is tapped. The list goes through MyOrganizationsViewModel, and this activity observes
 * organizationsListData from it. A non-empty emission fills or updates the adapter. An empty one
 * finishes the screen. The observer is registered in onCreate before the intent list is handed to
 * the view model.
 */
package de.torralix.fleetbutler.activities

import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import dagger.hilt.android.AndroidEntryPoint
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.adapter.MyOrganizationsAdapter
import de.torralix.fleetbutler.databinding.ActivityMyOrganizationsBinding
import de.torralix.fleetbutler.extensions.observe
import de.torralix.fleetbutler.extensions.overridePendingTransitionOpen
import de.torralix.fleetbutler.extensions.setupToolbarWithHome
import de.torralix.fleetbutler.helper.AnalyticsHelper
import de.torralix.fleetbutler.models.GraphitiOrganization
import de.torralix.fleetbutler.viewmodels.MyOrganizationsViewModel

@AndroidEntryPoint
class MyOrganizationsActivity : Hilt_MyOrganizationsActivity(), MyOrganizationsAdapter.OnOrganizationItemListener {

    private lateinit var binding: ActivityMyOrganizationsBinding

    private var organizationsList: List<GraphitiOrganization>? = null

    val viewModel: MyOrganizationsViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMyOrganizationsBinding.inflate(this.layoutInflater)
        setContentView(binding.root)
        setupToolbarWithHome()

        supportActionBar?.setDisplayShowTitleEnabled(false)

        // This observer is registered before getInitialOrganizations runs below, so the view
        // model's response to the initial list has a handler in place.
        observeViewModel()

        // recycler view
        val linearLayoutManager = LinearLayoutManager(this)
        binding.organizations.addItemDecoration(
                DividerItemDecoration(
                        this,
                        linearLayoutManager.orientation
                )
        )
        binding.organizations.layoutManager = linearLayoutManager

        // data
        intent.getParcelableArrayListExtra<GraphitiOrganization>(ARGUMENT_ORGANIZATIONS)
                ?.let {
                    // This runs only when the extra is present; without it the view model gets no
                    // list and no adapter is attached.
                    organizationsList = it
                    viewModel.getInitialOrganizations(it)
                }
    }

    private fun observeViewModel() {
        observe(viewModel.organizationsListData, ::handleOrganizationsListChange)
    }

    private fun handleOrganizationsListChange(organizationsList: List<GraphitiOrganization>) {
        // An empty list closes the screen instead of showing an empty recycler view, for example
        // when the view model emits no organizations.
        if (organizationsList.isNotEmpty()) {
            refreshRecyclerView(organizationsList)
        } else {
            overridePendingTransitionAndFinish()
        }
    }

    private fun refreshRecyclerView(organizationsList: List<GraphitiOrganization>) {
        // try to find existing adapter
        var adapter: MyOrganizationsAdapter? = binding.organizations.adapter as? MyOrganizationsAdapter
        // if no adapter exists create new one with initial list
        if (adapter == null) {
            // The adapter is created only on the first non-empty emission; later emissions reuse
            // it through setEntries and keep the same recycler view adapter.
            adapter = MyOrganizationsAdapter(organizationsList, this)
            binding.organizations.adapter = adapter
        }
        // set list to adapter
        adapter.setEntries(organizationsList)
    }

    override fun onSupportNavigateUp(): Boolean {
        overridePendingTransitionAndFinish()
        // The activity is already finished through overridePendingTransitionAndFinish, so false is
        // returned rather than the default up navigation result.
        return false
    }

    override fun setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "my_organizations")
    }

    override fun onOrganizationItemClick(organization: GraphitiOrganization) {
        val i = Intent(this, OrganizationOffersActivity::class.java)
        // The tapped organization travels to OrganizationOffersActivity under the literal key
        // "ARGUMENT_ORGANIZATION".
        i.putExtra("ARGUMENT_ORGANIZATION", organization)
        startActivity(i)
        // The new screen slides in from the right while this one stays in place.
        overridePendingTransitionOpen(R.anim.slide_from_right, R.anim.hold)
    }

    companion object {
        /**
         * This is the intent extra key that the caller must use for the organizations list read in
         * onCreate.
         */
        const
        val ARGUMENT_ORGANIZATIONS: String = "ARGUMENT_ORGANIZATIONS"
    }
}
