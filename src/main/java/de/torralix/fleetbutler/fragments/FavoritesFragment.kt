/*
 * Shows the selected team's favorite stations in a swipe-to-refresh list. When the view is
 * created, the fragment subscribes to the view model's station data, gets the team's favorite
 * station IDs from FavoritesHelper and asks the view model to fetch those stations. Each loading,
 * success or failure result then sets the refresh spinner, the list and the empty-state layout.
 * The item listener comes only from newInstance and is handed to the adapter when the list is
 * first filled. The binding is held by a delegate that clears it when the view lifecycle ends.
 */
package de.torralix.fleetbutler.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import dagger.hilt.android.AndroidEntryPoint
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.adapter.FavoritesAdapter
import de.torralix.fleetbutler.data.ErrorsHandler
import de.torralix.fleetbutler.data.remote.RemoteResource
import de.torralix.fleetbutler.databinding.FragmentGenericListBinding
import de.torralix.fleetbutler.extensions.observe
import de.torralix.fleetbutler.helper.FavoritesHelper
import de.torralix.fleetbutler.helper.TeamHelper
import de.torralix.fleetbutler.models.GraphitiGenericArrayResponse
import de.torralix.fleetbutler.models.GraphitiParking
import de.torralix.fleetbutler.viewmodels.FavoritesViewModel
import de.torralix.fleetbutler_sdk.Api
import javax.inject.Inject

@AndroidEntryPoint
class FavoritesFragment : Hilt_FavoritesFragment(),
    FragmentViewBindingHolder<FragmentGenericListBinding> by FragmentViewBindingHolderImpl() {

    @Inject
    lateinit var errorsHandler: ErrorsHandler

    /**
     * Assigned only in newInstance and read once, when refreshRecyclerView first creates the
     * adapter.
     */
    private lateinit var listener: FavoritesAdapter.FavoriteRecyclerItemListener

    val viewModel: FavoritesViewModel by viewModels()

    companion object {

        const val ARGUMENT_STATION = "ARGUMENT_STATION"

        fun newInstance(listener: FavoritesAdapter.FavoriteRecyclerItemListener): FavoritesFragment {

            return FavoritesFragment()
                .also { it.listener = listener }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val binding = FragmentGenericListBinding.inflate(layoutInflater)
        // initBinding stores the binding before running this block, so the binding property is
        // already set inside it. Observing is registered before the first load request.
        return initBinding(binding, this) {
            observeViewModel()

            val manager = LinearLayoutManager(context)
            this@FavoritesFragment.binding?.recyclerView?.layoutManager = manager

            loadFavorites()
            // A pull reruns the same load, so results again arrive through
            // handleGetSelectedStations.
            this@FavoritesFragment.binding?.swipeRefreshLayout?.setOnRefreshListener {
                loadFavorites()
            }
        }
    }

    private fun observeViewModel() {
        observe(
            viewModel.stationsData,
            ::handleGetSelectedStations,
            errorsHandler
        )
    }

    private fun loadFavorites() {
        val teamId = Api.getInstance().selectedTeam?.id

        val favoriteIds = FavoritesHelper.getFavoriteStations(context, teamId)
        // With no favorites the empty state is shown and the view model is never asked for
        // stations.
        if (favoriteIds.isNullOrEmpty()) {
            showEmptyLayout()
            return
        }
        // Each stored ID is converted with toInt before the request.
        viewModel.getStations(favoriteIds.map { it.toInt() })
    }

    private fun handleGetSelectedStations(remoteResource: RemoteResource<GraphitiGenericArrayResponse<GraphitiParking>>) {
        when (remoteResource) {
            is RemoteResource.Loading -> showLoadingView()
            is RemoteResource.Success -> {
                val stations = remoteResource.data?.data
                // A success with no body, or with an empty station list, is shown the same as
                // having no favorites.
                if (stations != null && stations.isNotEmpty()) {
                    refreshRecyclerView(stations)
                } else {
                    showEmptyLayout()
                }
            }
            is RemoteResource.Failure -> {
                // On failure the spinner stops and both the list and the empty layout are hidden.
                hideRecyclerView()
                hideEmptyLayout()
            }
        }
    }

    private fun refreshRecyclerView(stationsArray: List<GraphitiParking>) {
        // The existing adapter is reused when present. Otherwise one is created, attached and
        // given the listener, so TeamHelper.featureFreeFloating() is read only at creation time.
        val adapter = binding?.recyclerView?.adapter as? FavoritesAdapter
            ?: FavoritesAdapter(stationsArray, TeamHelper.featureFreeFloating())
                .also {
                    binding?.recyclerView?.adapter = it
                    it.setListener(listener)
                }

        adapter.setEntries(stationsArray)
        // The whole list is redrawn, because setEntries may replace every row.
        adapter.notifyDataSetChanged()

        showRecyclerView()
    }

    private fun showRecyclerView() {
        // Stops the spinner whether the load came from a pull or from the initial request.
        binding?.swipeRefreshLayout?.isRefreshing = false
        binding?.recyclerView?.visibility = View.VISIBLE
        hideEmptyLayout()
    }

    private fun hideRecyclerView() {
        binding?.swipeRefreshLayout?.isRefreshing = false
        binding?.recyclerView?.visibility = View.GONE
    }

    private fun showLoadingView() {
        // During loading, neither the old list nor the empty state stays visible under the
        // spinner.
        binding?.swipeRefreshLayout?.isRefreshing = true
        binding?.emptyLayout?.visibility = View.GONE
        binding?.recyclerView?.visibility = View.GONE
    }

    private fun showEmptyLayout() {
        binding?.emptyLayout?.visibility = View.VISIBLE
        binding?.emptyDescription?.visibility = View.VISIBLE
        // The empty state shows only the description text, with the title and image hidden.
        binding?.emptyDescription?.text = context?.getString(R.string.favorite_stations_empty_state_text)
        binding?.emptyTitle?.visibility = View.GONE
        binding?.emptyImage?.visibility = View.GONE
        hideRecyclerView()
    }

    private fun hideEmptyLayout() {
        binding?.emptyLayout?.visibility = View.GONE
    }

}
