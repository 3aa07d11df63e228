/*
 * Collects search options (a vehicle type, a search-area place and, when enabled, an organisations
 * filter) and passes them to a listener when search is pressed. Starting values travel in the
 * fragment arguments from newInstance, are copied into fields in onCreate, and then drive the
 * views built in onCreateView. Those fields are the working state. Adapter clicks, the
 * place-picker result, the switch and the clear button write them, and the search button reads
 * them. A listener must be set through setDiscoveryDashboardSearchOptionsListener, or search
 * clicks have no effect.
 */
package de.torralix.fleetbutler.fragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.widget.Autocomplete
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.activities.DiscoveryDashboardSearchOptionsActivity
import de.torralix.fleetbutler.adapter.DiscoveryPoiVehicleTypesAdapter
import de.torralix.fleetbutler.databinding.FragmentDiscoveryDashboardSearchOptionsBinding
import de.torralix.fleetbutler.helper.LocationManagerHelper
import de.torralix.fleetbutler.helper.PrintHelper
import de.torralix.fleetbutler.ui.MarginItemDecoration

class DiscoveryDashboardSearchOptionsFragment: Fragment(), FragmentViewBindingHolder<FragmentDiscoveryDashboardSearchOptionsBinding> by FragmentViewBindingHolderImpl() {

    companion object {
        private const val ARGUMENT_SELECTED_VEHICLE_TYPE = "ARGUMENT_SELECTED_VEHICLE_TYPE"
        private const val ARGUMENT_SELECTED_SEARCH_AREA = "ARGUMENT_SELECTED_SEARCH_AREA"
        private const val ARGUMENT_SHOW_ORGANIZATIONS_FILTER = "ARGUMENT_SHOW_ORGANIZATIONS_FILTER"
        private const val ARGUMENT_SELECTED_FILTER_BY_ORGANIZATIONS_STATE = "ARGUMENT_SELECTED_FILTER_BY_ORGANIZATIONS_STATE"

        /**
         * A null vehicle type or place means nothing is selected; both flags default to false.
         */
        fun newInstance(selectedVehicleType: String?, selectedSearchArea: Place?, showOrganizationsFilter: Boolean = false, selectedFilterByOrganizationsState: Boolean = false): DiscoveryDashboardSearchOptionsFragment {
            val viewPoiFragment = DiscoveryDashboardSearchOptionsFragment()
            val arguments = Bundle()
            arguments.putString(ARGUMENT_SELECTED_VEHICLE_TYPE, selectedVehicleType)
            arguments.putParcelable(ARGUMENT_SELECTED_SEARCH_AREA, selectedSearchArea)
            arguments.putBoolean(ARGUMENT_SHOW_ORGANIZATIONS_FILTER, showOrganizationsFilter)
            arguments.putBoolean(ARGUMENT_SELECTED_FILTER_BY_ORGANIZATIONS_STATE, selectedFilterByOrganizationsState)
            viewPoiFragment.arguments = arguments
            return viewPoiFragment
        }
    }

    interface DiscoveryDashboardSearchOptionsListener {
        /**
         * The default value lets implementations be called without the filter flag, which then
         * counts as false.
         */
        fun onSearchClicked(selectedVehicleType: String?, selectedSearchArea: Place?, selectedFilterByOrganizationsState: Boolean = false)
    }

    private var listener: DiscoveryDashboardSearchOptionsListener? = null
    private var selectedVehicleType: String? = null
    private var selectedSearchArea: Place? = null
    private var showOrganizationsFilter: Boolean = false
    private var selectedFilterByOrganizationsState: Boolean = false

    /**
     * Registered while the fragment is constructed, as registerForActivityResult requires, rather
     * than on demand. Only RESULT_OK with data replaces the place, so a cancelled picker keeps the
     * previous area.
     */
    private val locationSearchActivityResultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result: ActivityResult ->
            if (result.resultCode == Activity.RESULT_OK) {
                val intent: Intent? = result.data
                if(intent != null) {
                    selectedSearchArea = Autocomplete.getPlaceFromIntent(intent)
                    // The safe calls skip the label when the result arrives while no view exists;
                    // the chosen place is still kept in the field.
                    binding?.searchAreaText?.text =
                        PrintHelper.locationStringFromPlace(selectedSearchArea)
                }
            }
        }

    fun setDiscoveryDashboardSearchOptionsListener(listener: DiscoveryDashboardSearchOptionsListener) {
        this.listener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without arguments, the fields keep their defaults of null and false.
        if (arguments == null) return
        selectedVehicleType = arguments?.getString(ARGUMENT_SELECTED_VEHICLE_TYPE)
        selectedSearchArea = arguments?.getParcelable(ARGUMENT_SELECTED_SEARCH_AREA)
        // getBoolean already yields false for a missing key, so the elvis only covers a null
        // arguments bundle.
        showOrganizationsFilter = arguments?.getBoolean(ARGUMENT_SHOW_ORGANIZATIONS_FILTER) ?: false
        selectedFilterByOrganizationsState = arguments?.getBoolean(ARGUMENT_SELECTED_FILTER_BY_ORGANIZATIONS_STATE) ?: false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The block exits early without a context or binding, leaving the views without listeners.
        return initBinding(FragmentDiscoveryDashboardSearchOptionsBinding.inflate(layoutInflater), this) {
            val context = context ?: return@initBinding

            if (binding == null) return@initBinding

            var adapter: DiscoveryPoiVehicleTypesAdapter? = binding!!.vehicleTypesRecyclerView.adapter as? DiscoveryPoiVehicleTypesAdapter
            // decoration is only added the first time, before any adapter was set
            if (adapter == null) {
                binding!!.vehicleTypesRecyclerView.addItemDecoration(
                    MarginItemDecoration(
                        resources.getDimensionPixelSize(R.dimen.material_horizontal_margin),
                        1,
                        LinearLayoutManager.HORIZONTAL
                    )
                )
                binding!!.vehicleTypesRecyclerView.setNestedScrollingEnabled(true)
            }
            // A new adapter is created on every call and given the current selection, so only the
            // decoration step depends on the old adapter.
            adapter = DiscoveryPoiVehicleTypesAdapter(
                context,
                selectedVehicleType
            )
            binding!!.vehicleTypesRecyclerView.adapter = adapter
            adapter.applyScrollListener(
                binding!!.vehicleTypesRecyclerView,
                LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false))
            // Choosing the ALL entry is stored as null, the same as no selection. A named type,
            // for example, is stored as its string.
            adapter.setOnItemClickListener { _, vehicleType ->
                selectedVehicleType = if(vehicleType == DiscoveryDashboardSearchOptionsActivity.EnumPoiVehicleType.ALL.typeName) null else vehicleType
            }

            // Falls back to the generic map title when no area is chosen.
            if(selectedSearchArea != null) {
                binding!!.searchAreaText.text = PrintHelper.locationStringFromPlace(selectedSearchArea)
            } else {
                binding!!.searchAreaText.text =
                    context.getString(R.string.discovery_dashboard_search_area_map_title)
            }

            binding!!.searchAreaLayout.setOnClickListener {
                showLocationSearch()
            }

            // Registered before the isChecked writes below, so those writes also update the field
            // whenever they change the switch.
            binding!!.organisationsFilterSwitch.setOnCheckedChangeListener { _, isChecked ->
                selectedFilterByOrganizationsState = isChecked
            }

            if(showOrganizationsFilter) {
                binding!!.organisationsFilterLayout.visibility = View.VISIBLE
                binding!!.organisationsFilterSwitch.isChecked = selectedFilterByOrganizationsState
            } else {
                // Hidden filter: the switch is unchecked, which through the listener above clears
                // the stored filter state if the switch was on.
                binding!!.organisationsFilterLayout.visibility = View.GONE
                binding!!.organisationsFilterSwitch.isChecked = false
            }

            binding!!.searchButton.setOnClickListener {
                // Sends whatever the fields hold at click time, including selections changed after
                // the views were built.
                listener?.onSearchClicked(selectedVehicleType, selectedSearchArea, selectedFilterByOrganizationsState)
            }

            // Resets every selection to its empty state. Unchecking the switch clears the filter
            // flag through the switch listener, and the adapter resets its own highlighted type.
            binding!!.clearButton.setOnClickListener {
                selectedVehicleType = null
                selectedSearchArea = null
                binding!!.searchAreaText.text =
                    context.getString(R.string.discovery_dashboard_search_area_map_title)
                binding!!.organisationsFilterSwitch.isChecked = false
                adapter.resetSelectedVehicleType(context)
            }
        }
    }

    private fun showLocationSearch() {
        // The nullable cast passes null when the fragment is detached; the launcher registered
        // above receives the chosen place.
        LocationManagerHelper.showLocationPicker(
            activity as Activity?,
            locationSearchActivityResultLauncher
        )
    }
}
