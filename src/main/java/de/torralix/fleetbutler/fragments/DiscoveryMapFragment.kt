/*
 * Runs the map search of the discovery dashboard. A MapView queries the POIs of the visible region
 * on every camera stop, a row of cards shows a tapped marker's POIs, and a paged full list shows
 * the same region. onCreateView wires the controls and starts the organization lookup. Once
 * getMapAsync delivers the map, configureMap adds the listeners and moves to the default region.
 * Queries read the shared filter state and centerLocation and hand their results to callback
 * objects that receive this fragment, which is why clearMap, the marker setters and
 * setMapInitialRegion are public.
 */
package de.torralix.fleetbutler.fragments

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.libraries.places.api.model.Place
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.activities.DiscoveryDashboardActivity
import de.torralix.fleetbutler.activities.DiscoveryDashboardSearchOptionsActivity
import de.torralix.fleetbutler.activities.DiscoveryPoiDetailsActivity
import de.torralix.fleetbutler.adapter.DiscoveryPoisAdapter
import de.torralix.fleetbutler.adapter.FullDiscoveryPoisAdapter
import de.torralix.fleetbutler.databinding.FragmentDiscoveryMapBinding
import de.torralix.fleetbutler.helper.LocationManagerHelper
import de.torralix.fleetbutler.helper.MapHelper
import de.torralix.fleetbutler.helper.PrintHelper
import de.torralix.fleetbutler.models.BoundingBox
import de.torralix.fleetbutler.models.GraphitiDiscoveryPoi
import de.torralix.fleetbutler.models.GraphitiGenericArrayResponse
import de.torralix.fleetbutler.models.GraphitiOrganization
import de.torralix.fleetbutler.models.ParamsForGraphitiCallBuilder
import de.torralix.fleetbutler_sdk.Api
import de.torralix.fleetbutler_sdk.models.Location

/**
 * The search tab of the discovery dashboard: POIs of the visible map region as markers, the POIs
 * of a tapped marker as cards, all POIs of the region as a list, and the search options.
 */
class DiscoveryMapFragment : Fragment() {

    companion object {
        private const val ARGUMENT_USER_TEAM_IDS = "ARGUMENT_USER_TEAM_IDS"

        /**
         * Null or empty team ids make loadOrganizations skip its query and show the search bar
         * without the organization filter.
         */
        fun newInstance(userTeamIds: ArrayList<Int>?) = DiscoveryMapFragment().apply {
            arguments = Bundle().apply { putIntegerArrayList(ARGUMENT_USER_TEAM_IDS, userTeamIds) }
        }
    }

    /**
     * Null before onCreateView and after onDestroyView, so callbacks arriving late find no view.
     * Uses go through ?. or an early return.
     */
    var binding: FragmentDiscoveryMapBinding? = null
    /**
     * Set only in the getMapAsync callback. loadPoisForRegion, onLocationPermissionGranted and
     * moveMapToBounds check isInitialized because they can run before it.
     */
    lateinit var googleMap: GoogleMap
    var lastRequestTotalNumber: Int? = null
    var standalonePoisArray = ArrayList<GraphitiDiscoveryPoi>()
    /**
     * Parking POIs grouped by parking id, which may be null. A parking marker's tag is looked up
     * here to get the POIs for its cards.
     */
    var groupedParkingPoisMap = HashMap<Int?, MutableList<GraphitiDiscoveryPoi>>()
    private val markers = ArrayList<Marker>()
    /**
     * The user's marker choice: either one POI or one parking group, never both. Each region load
     * passes these on, and the marker setters raise a marker whose id matches.
     */
    private var lastSelectedPoiId: String? = null
    private var lastSelectedParkingId: Int? = null
    private var selectedVehicleType: String? = null
    private var selectedSearchArea: Place? = null
    private var filterByOrganizations = false
    private var showOrganizationsFilter = false
    /**
     * The first location fix, set by findMostClosePois. centerPosition encodes it for the distance
     * sort, the cards and the full list.
     */
    private var centerLocation: Location? = null
    private var fullPoisAdapter: FullDiscoveryPoisAdapter? = null

    /**
     * Registered in a property initializer, which is early enough for registerForActivityResult. A
     * cancelled screen or missing data keeps the current options.
     */
    private val searchOptionsLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val data = result.data
        if (result.resultCode != Activity.RESULT_OK || data == null) return@registerForActivityResult
        selectedVehicleType = data.getStringExtra(DiscoveryDashboardSearchOptionsActivity.ARGUMENT_SELECTED_VEHICLE_TYPE)
        selectedSearchArea = data.getParcelableExtra(DiscoveryDashboardSearchOptionsActivity.ARGUMENT_SELECTED_SEARCH_AREA)
        filterByOrganizations = data.getBooleanExtra(DiscoveryDashboardSearchOptionsActivity.ARGUMENT_SELECTED_FILTER_BY_ORGANIZATIONS, false)
        // After the bar updates, an area without coordinates, or no area at all, falls through the
        // elvis below. The visible region is then reloaded with the new filters at once.
        updateSearchBar()
        // A picked area moves the map there, and the camera idle loads its POIs.
        selectedSearchArea?.latLng?.let { moveMapToBounds(LocationManagerHelper.getLocationBoundAroundLocation(it, 500.0)) }
            ?: loadPoisForRegion()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentDiscoveryMapBinding.inflate(inflater, container, false)
        this.binding = binding
        // The search bar, list button, full list and cards start hidden. In this class,
        // showSearchOptions and showFullPoisList are what reveal them.
        binding.searchFrame.visibility = View.GONE
        binding.listViewButton.visibility = View.GONE
        binding.fullPoisLayout.visibility = View.GONE
        binding.poisListView.visibility = View.GONE
        binding.searchLayout.setOnClickListener { openSearchOptions() }
        binding.filterSettingsLayout.setOnClickListener { openSearchOptions() }
        binding.listViewButton.setOnClickListener { showFullPoisList(true) }
        binding.mapViewButton.setOnClickListener { showFullPoisList(false) }
        binding.backButton.setOnClickListener { onBackPressed() }
        binding.locationFrame.setOnClickListener { readCurrentLocation() }
        // MapView needs onCreate with the saved state first. Every later lifecycle call is
        // forwarded by the overrides below.
        binding.mapView.onCreate(savedInstanceState)
        binding.mapView.getMapAsync { map ->
            googleMap = map
            configureMap()
        }
        updateSearchBar()
        loadOrganizations()
        return binding.root
    }

    private fun configureMap() {
        googleMap.uiSettings.isMyLocationButtonEnabled = false
        // Every camera stop, whether from a pan, a zoom or moveMapToBounds, triggers a fresh
        // region query. Moving the camera is therefore how the POIs get reloaded.
        googleMap.setOnCameraIdleListener { loadPoisForRegion() }
        googleMap.setOnMarkerClickListener { onMarkerClicked(it) }
        googleMap.setOnMapClickListener { hidePoisCards() }
        // The default bound is applied first, and a location read below may move the map again.
        MapHelper.getDefaultMapBound(context)?.let { moveMapToBounds(it) }
        val activity = activity ?: return
        // Without fine-location permission, the dashboard activity is asked to check for it, and
        // the map stays on the default bound.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            onLocationPermissionGranted()
        } else {
            (activity as? DiscoveryDashboardActivity)?.checkForLocationPermission()
        }
    }

    fun onLocationPermissionGranted() {
        // A grant arriving before the map exists is ignored here. configureMap repeats the
        // permission check once the map is ready.
        if (!::googleMap.isInitialized) return
        // The my-location layer requires the permission, which is why it is enabled only on this
        // path.
        googleMap.isMyLocationEnabled = true
        readCurrentLocation()
    }

    fun onLocationPermissionDenied() {
        hideGlobalProgress()
    }

    /**
     * With a known location, the map frames the closest POIs around it.
     */
    private fun readCurrentLocation() {
        val context = context ?: return
        // requestSingleUpdate returns a location right away, which is used below, and may later
        // report a new one through the callback. That later fix is used only while no center is
        // set.
        val location = LocationManagerHelper.requestSingleUpdate(context, object : LocationManagerHelper.LocationCallback {
            override fun onNewLocationAvailable(location: Location?) {
                if (centerLocation == null && location != null) findMostClosePois(location)
            }

            override fun onReadLocationFailed() { /* the map keeps its region */
            }

            override fun onReadLocationTimeout() { /* the map keeps its region */
            }
        })
        LocationManagerHelper.getSdkLocationFromAndroidLocation(location)?.let { findMostClosePois(it) }
    }

    private fun findMostClosePois(location: Location) {
        val context = context ?: return
        centerLocation = location
        showGlobalProgress()
        // Asks for one page of five POIs sorted by distance from the new center, limited to the
        // chosen vehicle type if any.
        val params = ParamsForGraphitiCallBuilder().apply {
            setFields("pois", listOf("id", "lat", "lng", "distance"))
            setFilter("center_position", null, centerPosition())
            selectedVehicleType?.let { setFilter("vehicle_type", null, it) }
            setSort("distance", false)
            setPage("size", "5")
        }
        Api.GraphitiApi<GraphitiGenericArrayResponse<GraphitiDiscoveryPoi>>().getGraphitiCallResults(
            context, GraphitiGenericArrayResponse(GraphitiDiscoveryPoi::class.java).classType,
            listOf("discovery", "pois"), params.export(), FindMostClosePoisCallback(context, this, location)
        )
    }

    /**
     * Null until the first location is known. Afterwards it is the center as LatLng JSON, which
     * the queries and both adapters receive.
     */
    private fun centerPosition(): String? = centerLocation?.let {
        de.torralix.fleetbutler_sdk.models.LatLng().apply {
            lat = it.lat
            lng = it.lng
        }.toJSON()
    }

    private fun loadOrganizations() {
        val activity = activity ?: return
        val teamIds = arguments?.getIntegerArrayList(ARGUMENT_USER_TEAM_IDS)
        if (teamIds.isNullOrEmpty()) {
            showSearchOptions(false)
            return
        }
        val params = ParamsForGraphitiCallBuilder().apply {
            setFields("organizations", listOf("id"))
            // Only the ids of organizations linked to the user's teams are requested.
            // OrganizationsCallback receives this fragment for the outcome.
            setFilter("team_id", null, teamIds)
        }
        Api.GraphitiApi<GraphitiGenericArrayResponse<GraphitiOrganization>>().getGraphitiCallResults(
            activity, GraphitiGenericArrayResponse(GraphitiOrganization::class.java).classType,
            listOf("organizations"), params.export(), OrganizationsCallback(activity, this)
        )
    }

    fun showSearchOptions(showOrganizationsFilter: Boolean) {
        this.showOrganizationsFilter = showOrganizationsFilter
        binding?.searchFrame?.visibility = View.VISIBLE
    }

    /**
     * The current choices go into the intent, so the options screen opens with them. Its answer
     * comes back through searchOptionsLauncher.
     */
    private fun openSearchOptions() {
        val intent = Intent(activity, DiscoveryDashboardSearchOptionsActivity::class.java).apply {
            putExtra(DiscoveryDashboardSearchOptionsActivity.ARGUMENT_SELECTED_VEHICLE_TYPE, selectedVehicleType)
            putExtra(DiscoveryDashboardSearchOptionsActivity.ARGUMENT_SELECTED_SEARCH_AREA, selectedSearchArea)
            putExtra(DiscoveryDashboardSearchOptionsActivity.ARGUMENT_SHOW_ORGANIZATIONS_FILTER, showOrganizationsFilter)
            putExtra(DiscoveryDashboardSearchOptionsActivity.ARGUMENT_SELECTED_FILTER_BY_ORGANIZATIONS, filterByOrganizations)
        }
        searchOptionsLauncher.launch(intent)
    }

    private fun updateSearchBar() {
        val binding = binding ?: return
        binding.searchTitle.text = selectedSearchArea?.name ?: getString(R.string.discovery_map_search_title)
        binding.searchMoreInfo.text = selectedVehicleType ?: getString(R.string.discovery_map_all_vehicle_types)
        // The badge marks an active filter: a vehicle type or the organization filter. A chosen
        // area alone does not show it.
        binding.filterBadge.visibility = if (selectedVehicleType != null || filterByOrganizations) View.VISIBLE else View.GONE
    }

    private fun loadPoisForRegion() {
        val context = context ?: return
        // The options result can arrive before the map exists, and then no query is sent.
        if (!::googleMap.isInitialized) return
        // The visible region at call time is also passed to the callback, together with the
        // current selection.
        val bounds = googleMap.projection.visibleRegion.latLngBounds
        binding?.loadingMapDataProgress?.visibility = View.VISIBLE
        val params = ParamsForGraphitiCallBuilder().apply {
            setFields("pois", listOf("id", "lat", "lng", "name", "position_type", "vehicle_type", "latest_parking_id"))
            val boundingBox = BoundingBox().apply {
                neLat = bounds.northeast.latitude.toFloat()
                neLng = bounds.northeast.longitude.toFloat()
                swLat = bounds.southwest.latitude.toFloat()
                swLng = bounds.southwest.longitude.toFloat()
            }
            setFilter("bounding_box", null, boundingBox.toJSON())
            selectedVehicleType?.let { setFilter("vehicle_type", null, it) }
            if (filterByOrganizations) setFilter("allow_organization_registration", null, true)
            // At most 100 POIs per query, with the total count requested alongside.
            setPage("size", "100")
            setStats("total", "count")
        }
        Api.GraphitiApi<GraphitiGenericArrayResponse<GraphitiDiscoveryPoi>>().getGraphitiCallResults(
            context, GraphitiGenericArrayResponse(GraphitiDiscoveryPoi::class.java).classType,
            listOf("discovery", "pois"), params.export(),
            LoadPoisForRegionCallback(context, this, bounds, lastSelectedPoiId, lastSelectedParkingId)
        )
    }

    fun clearMap() {
        markers.forEach { it.remove() }
        markers.clear()
    }

    fun setStandalonePoiMapMarker(poi: GraphitiDiscoveryPoi, selectedPoiId: String?) {
        val lat = poi.lat ?: return
        val lng = poi.lng ?: return
        // The null check keeps a POI without an id from being raised when nothing is selected,
        // since null == null would otherwise match.
        addMarker(LatLng(lat.toDouble(), lng.toDouble()), poi, poi.id != null && poi.id == selectedPoiId)
    }

    fun setParkingPoiMapMarker(parkingId: Int?, pois: List<GraphitiDiscoveryPoi>, selectedParkingId: Int?) {
        // A parking group becomes one marker at its first POI with both coordinates, tagged with
        // the parking id. A group with no such POI gets no marker.
        val poi = pois.firstOrNull { it.lat != null && it.lng != null } ?: return
        addMarker(LatLng(poi.lat!!.toDouble(), poi.lng!!.toDouble()), parkingId, parkingId != null && parkingId == selectedParkingId)
    }

    private fun addMarker(position: LatLng, tag: Any?, isSelected: Boolean) {
        // A null from addMarker leaves nothing tracked. zIndex 1 draws the selected marker above
        // the others at 0.
        googleMap.addMarker(MarkerOptions().position(position))?.let {
            it.tag = tag
            it.zIndex = if (isSelected) 1f else 0f
            markers.add(it)
        }
    }

    /**
     * A standalone POI marker carries the POI, a parking marker the parking id of its POIs.
     */
    private fun onMarkerClicked(marker: Marker): Boolean {
        // Any tag other than a POI is read as a parking id. An id missing from
        // groupedParkingPoisMap returns false, which leaves the map's default marker handling in
        // place.
        val pois = when (val tag = marker.tag) {
            is GraphitiDiscoveryPoi -> {
                lastSelectedPoiId = tag.id
                lastSelectedParkingId = null
                listOf(tag)
            }
            else -> {
                lastSelectedPoiId = null
                lastSelectedParkingId = tag as? Int
                groupedParkingPoisMap[lastSelectedParkingId] ?: return false
            }
        }
        markers.forEach { it.zIndex = if (it == marker) 1f else 0f }
        val binding = binding ?: return true
        val adapter = DiscoveryPoisAdapter(requireContext(), pois, centerPosition())
        adapter.setOnItemClickListener { _, poi -> openPoiDetails(poi) }
        binding.poisListView.adapter = adapter
        binding.poisListView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        binding.poisListView.visibility = View.VISIBLE
        return true
    }

    /**
     * Returns whether cards were open and are now hidden, which lets onBackPressed report whether
     * it consumed Back. Map clicks ignore the return value.
     */
    private fun hidePoisCards(): Boolean {
        val binding = binding ?: return false
        if (binding.poisListView.visibility != View.VISIBLE) return false
        binding.poisListView.visibility = View.GONE
        lastSelectedPoiId = null
        lastSelectedParkingId = null
        markers.forEach { it.zIndex = 0f }
        return true
    }

    private fun showFullPoisList(show: Boolean) {
        val binding = binding ?: return
        binding.fullPoisLayout.visibility = if (show) View.VISIBLE else View.GONE
        binding.listViewButton.visibility = if (show) View.GONE else View.VISIBLE
        if (!show) return
        // The list covers the region visible now. An existing adapter gets the new region and
        // filters. When fullPoisAdapter is null, a new one is built, wired to the list and empty
        // view, and loaded.
        val bounds = googleMap.projection.visibleRegion.latLngBounds
        fullPoisAdapter?.setFilters(requireContext(), bounds, selectedVehicleType, centerPosition(), filterByOrganizations)
            ?: FullDiscoveryPoisAdapter(bounds, selectedVehicleType, centerPosition(), filterByOrganizations).also {
                fullPoisAdapter = it
                it.setOnItemClickListener { _, poi -> openPoiDetails(poi) }
                binding.fullPoisListView.adapter = it
                it.applyScrollListener(binding.fullPoisListView, LinearLayoutManager(context))
                it.applyEmptyState(binding.fullPoisListView, binding.empty)
                it.load(requireContext())
            }
    }

    private fun openPoiDetails(poi: GraphitiDiscoveryPoi) {
        val intent = Intent(activity, DiscoveryPoiDetailsActivity::class.java)
        intent.putExtra(DiscoveryPoiDetailsActivity.ARGUMENT_GRAPHITI_DISCOVERY_POI, poi)
        intent.putExtra(DiscoveryPoiDetailsActivity.ARGUMENT_USER_TEAM_IDS, arguments?.getIntegerArrayList(ARGUMENT_USER_TEAM_IDS))
        startActivity(intent)
    }

    /**
     * The map frames the center and the closest POIs.
     */
    fun setMapInitialRegion(center: Location, latLngList: List<LatLng>) {
        // LatLngBounds.Builder.build throws on an empty builder, so at least one point must be
        // given or the center must convert.
        val builder = LatLngBounds.Builder()
        latLngList.forEach { builder.include(it) }
        MapHelper.getMapLatLngFromSDKLocation(center)?.let { builder.include(it) }
        moveMapToBounds(builder.build())
    }

    fun moveMapToBounds(bounds: LatLngBounds?) {
        if (bounds == null || !::googleMap.isInitialized) return
        // Passing the display size lets newLatLngBounds work before the map view is laid out. The
        // 64 dp padding keeps the points off the screen edges.
        googleMap.moveCamera(
            CameraUpdateFactory.newLatLngBounds(
                bounds, PrintHelper.getDisplayWidth(context, false),
                PrintHelper.getDisplayHeight(context, false), PrintHelper.dpToPx(64)
            )
        )
    }

    fun showGlobalProgress() {
        (activity as? DiscoveryDashboardActivity)?.showGlobalProgress()
    }

    fun hideGlobalProgress() {
        (activity as? DiscoveryDashboardActivity)?.dismissGlobalProgress()
    }

    fun hideProgress() {
        binding?.loadingMapDataProgress?.visibility = View.GONE
    }

    /**
     * Back first closes the full list, then the POI cards.
     */
    fun onBackPressed(): Boolean {
        // The return value tells the caller whether Back was consumed here. A false from
        // hidePoisCards means nothing was open.
        if (binding?.fullPoisLayout?.visibility == View.VISIBLE) {
            showFullPoisList(false)
            return true
        }
        return hidePoisCards()
    }

    override fun onStart() {
        super.onStart()
        binding?.mapView?.onStart()
    }

    override fun onStop() {
        binding?.mapView?.onStop()
        super.onStop()
    }

    override fun onResume() {
        super.onResume()
        binding?.mapView?.onResume()
    }

    override fun onPause() {
        super.onPause()
        binding?.mapView?.onPause()
    }

    /**
     * The MapView is destroyed and the binding and adapter are dropped. The next view therefore
     * builds a fresh full-list adapter the first time the list opens.
     */
    override fun onDestroyView() {
        binding?.mapView?.onDestroy()
        fullPoisAdapter = null
        binding = null
        super.onDestroyView()
    }
}
