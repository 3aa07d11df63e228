/*
 * Shows vehicle categories and car features as one list of checkable filter rows and hands the
 * chosen rows to a listener when the apply button is pressed. onCreate restores the two selection
 * lists from the fragment arguments. onCreateView wires the button and pull-to-refresh, then
 * starts loading by requesting vehicle categories with a callback that gets this fragment and the
 * host activity. updateUI merges whatever mVehicleCategories and mCarFeatures hold into rows,
 * checks each row found in a selection list, and builds the adapter only once. Row clicks add or
 * remove entries in the same list objects that the apply listener later receives.
 */
package de.torralix.fleetbutler.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.activities.VehicleFilterSettingsActivity
import de.torralix.fleetbutler.adapter.VehicleFilterSettingsAdapter
import de.torralix.fleetbutler.models.GraphitiCarFeature
import de.torralix.fleetbutler.models.GraphitiGenericArrayResponse
import de.torralix.fleetbutler.models.GraphitiVehicleCategory
import de.torralix.fleetbutler.models.ParamsForGraphitiCallBuilder
import de.torralix.fleetbutler_sdk.Api

class VehicleFilterSettingsFragment : Fragment() {
    companion object {
        const val ARGUMENT_VEHICLE_CATEGORIES_SELECTED = "ARGUMENT_VEHICLE_CATEGORIES_SELECTED"
        const val ARGUMENT_CAR_FEATURES_SELECTED = "ARGUMENT_CAR_FEATURES_SELECTED"

        /**
         * The lists go into the arguments Bundle under the two keys that onCreate reads back, so
         * the selection survives when the system recreates the fragment.
         */
        fun newInstance(
            selectedVehicleCategories: ArrayList<VehicleFilterSettingsAdapter.VehicleFilterSettingsItem>,
            selectedCarFeatures: ArrayList<VehicleFilterSettingsAdapter.VehicleFilterSettingsItem>
        ): VehicleFilterSettingsFragment {
            val fragment = VehicleFilterSettingsFragment()
            val args = Bundle()
            args.putParcelableArrayList(ARGUMENT_VEHICLE_CATEGORIES_SELECTED, selectedVehicleCategories)
            args.putParcelableArrayList(ARGUMENT_CAR_FEATURES_SELECTED, selectedCarFeatures)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * The listener receives the fragment's own selection lists rather than copies, so later clicks
     * or resetFilters keep changing what the listener holds.
     */
    interface VehicleFilterSettingsListener {
        fun onApplyFiltersClicked(
            selectedVehicleCategories: ArrayList<VehicleFilterSettingsAdapter.VehicleFilterSettingsItem>,
            selectedCarFeatures: ArrayList<VehicleFilterSettingsAdapter.VehicleFilterSettingsItem>
        )
    }

    /**
     * Stays null until setVehicleFilterSettingsListener is called, and until then pressing apply
     * does nothing.
     */
    private var listener: VehicleFilterSettingsListener? = null

    /**
     * These lists are replaced in onCreate, and membership is tested with contains and remove, so
     * VehicleFilterSettingsItem equality decides what counts as selected.
     */
    private var mSelectedVehicleCategories: ArrayList<VehicleFilterSettingsAdapter.VehicleFilterSettingsItem> =
        ArrayList()
    private var mSelectedCarFeatures: ArrayList<VehicleFilterSettingsAdapter.VehicleFilterSettingsItem> = ArrayList()
    /**
     * Both lists are public and stay null until filled from outside this fragment, and updateUI
     * simply skips a list that is still null.
     */
    var mVehicleCategories: ArrayList<GraphitiVehicleCategory>? = null
    var mCarFeatures: ArrayList<GraphitiCarFeature>? = null

    // Layout Views
    private lateinit var mApplyFiltersButton: Button
    private lateinit var mVehicleFilterSettingsRecyclerView: RecyclerView
    private lateinit var mEmptyState: View

    fun setVehicleFilterSettingsListener(listener: VehicleFilterSettingsListener) {
        this.listener = listener
    }

    /**
     * Rebuilding after clearing sets every row's checkedState to false. Nothing is reloaded from
     * the server.
     */
    fun resetFilters() {
        mSelectedVehicleCategories.clear()
        mSelectedCarFeatures.clear()
        updateUI()
    }

    // Lifecycle methods
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments, both selections stay the empty lists from their initialisers.
        if (arguments == null) {
            return
        }
        // If a key is missing, the Elvis fallback also leaves the selection empty rather than
        // null.
        mSelectedVehicleCategories =
            arguments?.getParcelableArrayList(ARGUMENT_VEHICLE_CATEGORIES_SELECTED) ?: ArrayList()
        mSelectedCarFeatures =
            arguments?.getParcelableArrayList(ARGUMENT_CAR_FEATURES_SELECTED) ?: ArrayList()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val rootView = inflater.inflate(R.layout.fragment_vehicle_filter_settings, container, false)
        mApplyFiltersButton = rootView.findViewById(R.id.apply_filters_button)
        // The lists are read when the click happens, so the listener sees every toggle made up to
        // then.
        mApplyFiltersButton.setOnClickListener {
            listener?.onApplyFiltersClicked(
                mSelectedVehicleCategories,
                mSelectedCarFeatures
            )
        }
        mVehicleFilterSettingsRecyclerView = rootView.findViewById(R.id.recycler_view)
        mEmptyState = rootView.findViewById(R.id.empty)

        val swipeRefreshLayout =
            rootView.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)
        // The swipe spinner is switched off at once, so only the activity's global progress, if
        // any, shows the reload.
        swipeRefreshLayout.setOnRefreshListener {
            swipeRefreshLayout.isRefreshing = false
            loadFilters()
        }

        loadFilters()
        return rootView
    }

    // Data Loading Methods
    private fun loadFilters() {
        // The button stays disabled until updateUI finds at least one row. If no context is
        // attached, no request is sent and it stays disabled.
        enableApplyFilterButton(false)
        loadVehicleCategories()
    }

    private fun loadVehicleCategories() {
        context?.let { context ->

            val mainActivity = (activity as? VehicleFilterSettingsActivity)
            // If the host is not a VehicleFilterSettingsActivity, this is null and no progress
            // indicator is shown.
            mainActivity?.showGlobalProgress()

            // Vehicle categories are requested with an empty parameter set, unlike car features,
            // which are filtered by team.
            Api.GraphitiApi<GraphitiGenericArrayResponse<GraphitiVehicleCategory>>().getGraphitiCallResults(
                context,
                GraphitiGenericArrayResponse(GraphitiVehicleCategory::class.java).classType,
                listOf("vehicle_categories"),
                ParamsForGraphitiCallBuilder().export(),
                LoadVehicleCategoriesCallback(
                    context,
                    this,
                    mainActivity
                )
            )
        }
    }

    /**
     * Public, and does nothing unless a context is attached and the Api instance has a selected
     * team with an id.
     */
    fun loadCarFeatures() {
        context?.let { context ->
            Api.getInstance().selectedTeam?.id?.let { teamId ->
                val mainActivity = (activity as? VehicleFilterSettingsActivity)

                Api.GraphitiApi<GraphitiGenericArrayResponse<GraphitiCarFeature>>().getGraphitiCallResults(
                    context,
                    GraphitiGenericArrayResponse(GraphitiCarFeature::class.java).classType,
                    listOf("car_features"),
                    ParamsForGraphitiCallBuilder().apply {
                        // Restricts the returned features to those available in the selected team.
                        setFilter("available_in_team_id", null, teamId)
                    }.export(),
                    LoadCarFeaturesCallback(
                        context,
                        this,
                        mainActivity
                    )
                )
            }
        }
    }

    /**
     * Rows are rebuilt from scratch on every call, with vehicle categories first and then car
     * features. For example, 3 categories and 2 features give 5 rows in that order.
     */
    fun updateUI() {
        context?.let { context ->

            val vehicleCategories = mVehicleCategories
            val carCategories = mCarFeatures
            val filterSettingsItems: ArrayList<VehicleFilterSettingsAdapter.VehicleFilterSettingsItem> =
                ArrayList()

            if (vehicleCategories != null) {
                for (vehicleCategory in vehicleCategories) {
                    val vehicleFilterSettingsItem =
                        VehicleFilterSettingsAdapter.VehicleFilterSettingsItem.newInstanceFromVehicleCategory(
                            vehicleCategory
                        )

                    // checkedState is overwritten from the selection list on every rebuild, so the
                    // lists, not earlier row objects, hold the state.
                    val isSelected = mSelectedVehicleCategories.contains(vehicleFilterSettingsItem)
                    vehicleFilterSettingsItem.checkedState = isSelected
                    filterSettingsItems.add(vehicleFilterSettingsItem)
                }
            }

            if (carCategories != null) {
                for (carCategory in carCategories) {
                    val vehicleFilterSettingsItem =
                        VehicleFilterSettingsAdapter.VehicleFilterSettingsItem.newInstanceFromCarFeature(
                            carCategory
                        )

                    val isSelected = mSelectedCarFeatures.contains(vehicleFilterSettingsItem)
                    vehicleFilterSettingsItem.checkedState = isSelected
                    filterSettingsItems.add(vehicleFilterSettingsItem)
                }
            }

            var vehicleFilterSettingsAdapter =
                mVehicleFilterSettingsRecyclerView.adapter as? VehicleFilterSettingsAdapter

            // The layout manager, animator and both decorations are attached only on the first
            // call. Repeating that setup would stack extra dividers and header decorations.
            if (vehicleFilterSettingsAdapter == null) {
                // Initialize adapter
                mVehicleFilterSettingsRecyclerView.itemAnimator = DefaultItemAnimator()
                val layoutManager = LinearLayoutManager(context)
                mVehicleFilterSettingsRecyclerView.addItemDecoration(
                    DividerItemDecoration(
                        context,
                        layoutManager.orientation
                    )
                )
                mVehicleFilterSettingsRecyclerView.layoutManager =
                    layoutManager
                vehicleFilterSettingsAdapter =
                    VehicleFilterSettingsAdapter()
                vehicleFilterSettingsAdapter.applyEmptyState(
                    mVehicleFilterSettingsRecyclerView,
                    mEmptyState
                )
                // The sticky-header decoration draws its headers through the adapter it is given,
                // so it is created after the adapter exists.
                mVehicleFilterSettingsRecyclerView.addItemDecoration(
                    StickyRecyclerHeadersDecoration(
                        vehicleFilterSettingsAdapter
                    )
                )
                mVehicleFilterSettingsRecyclerView.adapter = vehicleFilterSettingsAdapter
            }

            // Update data
            vehicleFilterSettingsAdapter.entries = filterSettingsItems
            // The click listener is set again on each rebuild. An entry whose checkedState is
            // false is removed from its selection list, and any other state adds it, so the list
            // follows the row's state as seen here.
            vehicleFilterSettingsAdapter.setOnItemClickListener { _, entry ->
                when (entry.filterType) {
                    VehicleFilterSettingsAdapter.EnumVehicleFilterSettingsType.CAR_FEATURE -> updateSelectedArray(
                        mSelectedCarFeatures,
                        entry,
                        entry.checkedState == false
                    )
                    VehicleFilterSettingsAdapter.EnumVehicleFilterSettingsType.VEHICLE_CATEGORY -> updateSelectedArray(
                        mSelectedVehicleCategories,
                        entry,
                        entry.checkedState == false
                    )
                }
            }
            // Reload data
            vehicleFilterSettingsAdapter.reload(context, false)
            // Apply is enabled only when at least one row exists. For example, if both source
            // lists are null or empty, it stays disabled.
            enableApplyFilterButton(filterSettingsItems.size > 0)
        }
    }

    /**
     * Keeps each list free of duplicates: an item is added only if absent and removed only if
     * present. A null list makes contains yield null, so neither branch runs.
     */
    private fun updateSelectedArray(
        selectedArray: ArrayList<VehicleFilterSettingsAdapter.VehicleFilterSettingsItem>?,
        filterItem: VehicleFilterSettingsAdapter.VehicleFilterSettingsItem,
        shouldRemove: Boolean
    ) {
        if (shouldRemove) {
            if (selectedArray?.contains(filterItem) == true) {
                selectedArray.remove(filterItem)
            }
        } else {
            if (selectedArray?.contains(filterItem) == false) {
                selectedArray.add(filterItem)
            }
        }
    }

    /**
     * The tint and the enabled flag are changed together so the button's look matches whether it
     * can be pressed. Without a context, neither changes.
     */
    private fun enableApplyFilterButton(isEnabled: Boolean) {
        context?.let {
            ViewCompat.setBackgroundTintList(
                mApplyFiltersButton,
                ContextCompat.getColorStateList(
                    it,
                    if (isEnabled) R.color.colorAccent else R.color.colorTextDisabled
                )
            )
            mApplyFiltersButton.isEnabled = isEnabled
        }
    }
}
