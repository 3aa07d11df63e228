/*
 * Runs a map dashboard that shows vehicle markers, parking markers and shared markers for
 * unavailable vehicles, with a horizontal snapping vehicle list below the map and a bottom sheet
 * for one selected parking. reloadMap clears everything and calls configureMap, and once the map
 * is ready and location permission is settled, refreshAll builds Graphiti queries from the shared
 * search state (mFrom, mUntil, mIsPrivate, mPlannedDistance, mFilteredPlace and the selected
 * categories and features). Results go to callback objects that receive this activity. Markers are
 * stored in SparseArrays keyed by vehicle or parking id, and each carries its model in Marker.tag,
 * which drives click handling and the swap between selected and unselected icons tracked by
 * mLastSelectedMarker. The search, filter, list and favorites screens return through activity
 * result launchers that overwrite the search state and start a new refresh, and the activity
 * forwards its lifecycle calls to the MapView.
 */
package de.torralix.fleetbutler.activities

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcel
import android.os.Parcelable
import android.util.SparseArray
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.github.florent37.viewanimator.ViewAnimator
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.Circle
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polygon
import com.google.android.gms.maps.model.PolygonOptions
import com.google.android.libraries.places.api.model.Place
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.maps.android.SphericalUtil
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.adapter.StationBasedMapVehiclesAdapter
import de.torralix.fleetbutler.adapter.VehicleFilterSettingsAdapter.VehicleFilterSettingsItem
import de.torralix.fleetbutler.extensions.addBackgroundRipple
import de.torralix.fleetbutler.extensions.overridePendingTransitionOpen
import de.torralix.fleetbutler.extensions.removeSeconds
import de.torralix.fleetbutler.extensions.setHidden
import de.torralix.fleetbutler.extensions.setupToolbarWithoutHome
import de.torralix.fleetbutler.helper.AnalyticsHelper
import de.torralix.fleetbutler.helper.CalendarHelper
import de.torralix.fleetbutler.helper.CustomGraphicsProvider
import de.torralix.fleetbutler.helper.FavoritesHelper
import de.torralix.fleetbutler.helper.LocationManagerHelper
import de.torralix.fleetbutler.helper.MapHelper
import de.torralix.fleetbutler.helper.PrintHelper
import de.torralix.fleetbutler.helper.TeamHelper
import de.torralix.fleetbutler.helper.UserNotificationsHelper
import de.torralix.fleetbutler.models.BoundingBox
import de.torralix.fleetbutler.models.GraphitiGenericArrayResponse
import de.torralix.fleetbutler.models.GraphitiParking
import de.torralix.fleetbutler.models.GraphitiTeam
import de.torralix.fleetbutler.models.GraphitiVehicle
import de.torralix.fleetbutler.models.ParamsForGraphitiCallBuilder
import de.torralix.fleetbutler_sdk.Api
import de.torralix.fleetbutler_sdk.Callback
import de.torralix.fleetbutler_sdk.models.AppUserNotification
import de.torralix.fleetbutler_sdk.models.Location
import de.torralix.fleetbutler_sdk.models.Team
import io.sentry.android.core.SentryLogcatAdapter
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale

class StationBasedMapDashboardActivity : DriverDashboardActivity() {

    /**
     * Time of the last data reload, or null until setLastReloadDate is called. It feeds the
     * last-reload text and, once it is a minute or more old, makes the once-a-minute ticker show
     * the search-again button.
     */
    private var mLastReloadDate: Calendar? = null
    private var mVehiclesRecyclerView: RecyclerView? = null
    private lateinit var mVehiclesEmptyView: TextView
    /**
     * Stays null if the layout has no parking_details_bottom_sheet view, which is why every use
     * goes through a safe call.
     */
    internal var mSelectedParkingBottomSheetBehavior: BottomSheetBehavior<View>? = null
    private var mSelectedParkingBottomSheetLayout: View? = null
    private var mMapView: MapView? = null
    private var mGoogleMap: GoogleMap? = null
    /**
     * Gate for refreshAll, which returns at once while this is false. It turns true in
     * configureMap when location permission is granted, or in onLocationPermissionDenied, so no
     * query is sent before the permission path is settled.
     */
    internal var mIsMapConfigured = false
    /**
     * The one marker currently drawn in its selected style. changeMarkerIconToSelected sets it
     * after un-styling the previous one, and removeLastSelectedMarker restores the normal icon and
     * clears it, so at most one marker is highlighted at a time.
     */
    private var mLastSelectedMarker: Marker? = null
    /**
     * Holds either the Polygon or the Circle drawn for the selected parking, or null. It is typed
     * as Any so that removeParkingRegion can remove whichever shape it holds.
     */
    private var mSelectedParkingRegion: Any? = null
    private var mSearchLayout: View? = null
    private var mSearchAgainButton: View? = null
    /**
     * Vehicle markers keyed by the vehicle id converted to Int. A second call for an id that is
     * already present only moves the existing marker.
     */
    private var mVehicleMarkersArray = SparseArray<Marker>()
    /**
     * Parking markers keyed by parking id. setParkingLocationMarker reuses an entry instead of
     * adding a second marker for the same parking.
     */
    internal var mParkingMarkersArray = SparseArray<Marker>()
    /**
     * One marker per parking id for unavailable vehicles. Every unavailable vehicle located at the
     * same parking shares this single marker, and its tag turns into a group once a second vehicle
     * arrives.
     */
    private var mUnavailableVehicleGroupMarkersArray = SparseArray<Marker>()
    internal var mVehiclesArray = ArrayList<GraphitiVehicle>()
    internal var mParkingsArray = ArrayList<GraphitiParking>()
    /**
     * Selected category and feature filters. They are sent to the filter and list screens and
     * turned into id lists for both queries. setDefaultParams empties them, and
     * setSelectedFilterArguments replaces the whole lists with the returned ones.
     */
    private var mVehicleCategoriesSelected = ArrayList<VehicleFilterSettingsItem>()
    private var mCarFeaturesSelected = ArrayList<VehicleFilterSettingsItem>()
    /**
     * Set to true just before each camera animation started by code and reset at the next camera
     * idle. This lets onCameraIdleListener tell a user pan, which shows the search-again button,
     * from a programmatic move, which keeps it hidden.
     */
    private var mIsAutoMovement = false
    /**
     * Read back from the search options result and sent to that screen again on the next open.
     * Nothing else in this activity reads it.
     */
    private var mIsIncludingUnavailableCars = false
    /**
     * Flag names of the selected team. Null means they are not loaded yet, so refreshAll loads
     * only the flags in that case. onTeamSelected resets this to null so that a team switch
     * fetches the new team's flags.
     */
    internal var mTeamFlags: List<String>? = null
    /**
     * Place picked on the search options screen. When it has a latLng, that point becomes the
     * vehicle query's center_position in place of the last known location, and updateUI moves the
     * camera there before refreshing.
     */
    private var mFilteredPlace: Place? = null
    /**
     * Time window chosen by the user. Null means "now until the recommended end", which every
     * query, booking and screen launch recomputes at call time from CalendarHelper.
     */
    internal var mFrom: Calendar? = null
    internal var mUntil: Calendar? = null
    internal var mIsPrivate = false
    /**
     * Planned distance in km. Both null and 0 mean no planned_distance filter is sent and no
     * distance appears in the search bar.
     */
    internal var mPlannedDistance: Int? = null
    /**
     * One minute in milliseconds (60 × 1000 = 60000), used both as the first delay and as the
     * repeat delay of the ticker.
     */
    private val mUpdateLastReloadStringInterval: Long = 60 * 1000
    /**
     * Ticker that reschedules itself. Each run checks the age of the last reload and posts itself
     * again after one minute, so it keeps running until onPause or onDestroy removes it from the
     * handler.
     */
    private val mUpdateLastReloadStringRunnable: Runnable = object : Runnable {
        override fun run() {
            refreshingLastReloadString()
            mUpdateLastReloadStringHandler.postDelayed(this, mUpdateLastReloadStringInterval)
        }
    }
    /**
     * Declared after the runnable that uses it. This works because the runnable reads the field
     * only when it runs, after construction is complete. The main looper makes the view updates
     * happen on the UI thread.
     */
    private val mUpdateLastReloadStringHandler = Handler(Looper.getMainLooper())

    /**
     * toString returns the name the server uses, so a constant can be compared directly with the
     * strings stored in mTeamFlags.
     */
    enum class EnumTeamFlags constructor(private val flagName: String) {
        HIDE_UNAVAILABLE_VEHICLES("hide_unavailable_vehicles");

        override fun toString(): String {
            return flagName
        }
    }

    /**
     * setContentView has to come before every findViewById below. The MapView gets its onCreate
     * with the saved state before reloadMap asks it for the map.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_station_based_map_dashboard)
        setupToolbarWithoutHome()

        // The search state is reset first, so that the filter badge and search bar text drawn here
        // match the empty defaults.
        setDefaultParams()
        setupMenu()
        setupBookingsLayout()
        setupFriendsReferral()
        updateBottomBar()

        findViewById<View>(R.id.current_location_frame)?.setOnClickListener { moveMapToCurrentLocation() }
        mSearchLayout = findViewById(R.id.search_layout)
        mSearchLayout?.setOnClickListener { onSearchClicked() }
        findViewById<View>(R.id.filter_settings_layout).setOnClickListener { onShowVehicleFilterSettingsClicked() }
        mSelectedParkingBottomSheetLayout = findViewById(R.id.parking_details_bottom_sheet)
        mSelectedParkingBottomSheetLayout?.let {
            mSelectedParkingBottomSheetBehavior = BottomSheetBehavior.from(it)
        }
        // The sheet starts hidden and is shown only when a parking marker is selected. Hiding it
        // by any means later lets the callback deselect the parking marker.
        mSelectedParkingBottomSheetBehavior?.addBottomSheetCallback(getSelectedParkingBottomSheetCallback())
        mSelectedParkingBottomSheetBehavior?.setHidden()

        // A static link passed in the launch intent is handed to the inherited handler. The
        // progress shown while it runs is tied to onAppLinksHandlingStarted and
        // onAppLinksHandlingFinished below.
        intent.getParcelableExtra<Uri>("ARGUMENT_STATIC_LINK")?.let { handleAppLinks(it) }
        handleBackgroundNotification()
        checkCustomUrlFromServer()

        mVehiclesRecyclerView = findViewById(R.id.list_vehicle)
        mVehiclesEmptyView = findViewById(R.id.vehicle_empty)
        mSearchAgainButton = findViewById(R.id.search_again)
        mSearchAgainButton?.setOnClickListener { refreshAll() }

        mMapView = findViewById(R.id.map)
        // MapView requires onCreate with the saved bundle before getMapAsync, which reloadMap
        // calls through configureMap.
        mMapView?.onCreate(savedInstanceState)
        reloadMap()

        // An optional team id passed as a string. It must parse as an Int, and a null or empty
        // value skips the team change. On success, onTeamSelected resets the flags and reloads
        // this screen.
        val intentSelectTeam = intent.getStringExtra("ARGUMENT_TEAM")
        if (intentSelectTeam != null && intentSelectTeam.isNotEmpty()) {
            TeamHelper.changeSelectedTeam(this, intentSelectTeam.toInt(), object : TeamHelper.TeamChangeListener {
                override fun teamChanged(team: Team) {
                    onTeamSelected(team)
                }

                override fun teamChangeFailed() {/* do nothing here */
                }
            })
        }
    }

    /**
     * Wires the bottom bar buttons, then sizes them. Favorites is visible only when the team's map
     * shows parkings. The item count used for the widths depends on these visibilities, so
     * setBottomBarItemsWidth must run after they are set.
     */
    private fun updateBottomBar() {
        setupQrCodeLayout()
        changeQrCodeButtonVisibility(true)

        findViewById<View>(R.id.list_view_layout).setOnClickListener { onShowListView() }
        findViewById<View>(R.id.favorites_view_layout).apply {
            setOnClickListener { showFavorites() }
            // Favorites holds stations, so it is only offered to teams whose map shows parkings.
            isVisible = TeamHelper.featureStationBasedMapShowsParkings()
        }
        findViewById<View>(R.id.messages_view_layout).setOnClickListener { showMessageCenter() }

        setBottomBarItemsWidth()
    }

    /**
     * Counts the visible bottom bar items and hands that count to a layout listener that does the
     * actual sizing once the parent has a measured width.
     */
    private fun setBottomBarItemsWidth() {
        val listLayout = findViewById<View>(R.id.list_view_layout)
        val messagesLayout = findViewById<View>(R.id.messages_view_layout)
        val parent = findViewById<View>(R.id.bottom_bar)
        // List and messages are always counted. The QR button and favorites add one each when
        // visible, so with both visible the count is 4.
        var amount = 2
        if (mScanQrCodeButton?.isVisible == true) {
            amount++
        }
        val favoritesLayout = findViewById<View>(R.id.favorites_view_layout)
        if (favoritesLayout?.isVisible == true) {
            amount++
        }

        // have to wait until the layout is rendered so we can get the actual width
        parent?.addOnLayoutChangeListener(BottomBarItemsWidthListener(
            parent,
            amount,
            listLayout,
            messagesLayout,
            this,
            favoritesLayout
        ))
    }

    /**
     * Full reset. It shows progress, removes the vehicle and parking markers and empties the list,
     * wipes every map overlay, hides the sheet, then reconfigures the map, which restarts data
     * loading. The unavailable-group SparseArray is not emptied here.
     */
    private fun reloadMap() {
        showGlobalProgress()
        clearVehicles()
        clearParkings()
        clearMap()
        configureMap()
    }

    /**
     * GoogleMap.clear removes every marker and shape on the map, including the parking region.
     * Hiding the sheet can trigger the sheet callback that deselects a parking marker.
     */
    private fun clearMap() {
        mGoogleMap?.clear()
        mSelectedParkingBottomSheetBehavior?.setHidden()
    }

    /**
     * For each marker, the model reference is dropped and the marker is removed from the map. The
     * id map is then emptied, so the next load creates fresh markers instead of moving old ones,
     * and finally the bottom list is emptied.
     */
    internal fun clearVehicles() {
        for (index in 0 until mVehicleMarkersArray.size()) {
            mVehicleMarkersArray.valueAt(index)?.tag = null
            mVehicleMarkersArray.valueAt(index)?.remove()
        }
        mVehicleMarkersArray.clear()
        clearVehiclesBottomList()
    }

    /**
     * Same teardown as clearVehicles for the shared unavailable-vehicle markers. It is internal,
     * so code elsewhere in the module can call it before new group markers are placed.
     */
    internal fun clearNonAvailableVehiclesGroupLocations() {
        for (index in 0 until mUnavailableVehicleGroupMarkersArray.size()) {
            mUnavailableVehicleGroupMarkersArray.valueAt(index)?.tag = null
            mUnavailableVehicleGroupMarkersArray.valueAt(index)?.remove()
        }
        mUnavailableVehicleGroupMarkersArray.clear()
    }

    /**
     * Removes every parking marker and empties the id map, so setParkingLocationMarker creates new
     * markers on the next load.
     */
    internal fun clearParkings() {
        mParkingMarkersArray.also {
            for (index in 0 until it.size()) {
                it.valueAt(index)?.tag = null
                it.valueAt(index)?.remove()
            }
            it.clear()
        }
    }

    /**
     * The map arrives asynchronously, and every setting below runs inside that callback. Data
     * loading starts only from here, either through moveMapToBounds or through refreshAll, or
     * later through the permission callbacks.
     */
    private fun configureMap() {
        mMapView?.getMapAsync { googleMap ->
            mGoogleMap = googleMap
            // Padding is 120 dp at the top and 12 dp elsewhere. Camera fitting and map controls
            // keep clear of the top strip, and showVehiclesBottomList later raises the bottom
            // value while the list has entries.
            mGoogleMap?.setPadding(
                PrintHelper.dpToPx(12),
                PrintHelper.dpToPx(120),
                PrintHelper.dpToPx(12),
                PrintHelper.dpToPx(12)
            )
            // Turns off the map toolbar, the built-in my-location button (the
            // current_location_frame view plays that role), rotation, tilt and the compass.
            mGoogleMap?.uiSettings?.isMapToolbarEnabled = false
            mGoogleMap?.uiSettings?.isMyLocationButtonEnabled = false
            mGoogleMap?.uiSettings?.isRotateGesturesEnabled = false
            mGoogleMap?.uiSettings?.isTiltGesturesEnabled = false
            mGoogleMap?.uiSettings?.isCompassEnabled = false
            mGoogleMap?.setInfoWindowAdapter(MapInfoWindowAdapter(this)
            )
            // Only group markers react to an info window tap. The tap opens the list screen for
            // that parking, restricted to unavailable vehicles, using a parking rebuilt from the
            // vehicle's location details.
            mGoogleMap?.setOnInfoWindowClickListener { marker ->
                val selectedObject = marker.tag
                if (selectedObject is UnavailableVehiclesGroup) {
                    onShowListView(
                        selectedParking = getGraphitiParkingFromLocation(selectedObject.vehicle.locationDetails),
                        shouldShowOnlyUnavailableVehicles = true
                    )
                }
            }
            MapHelper.setStyleOnMap(this, mGoogleMap, R.raw.map_style_json_colored)
            // Initial camera on the helper's default bounds, if there are any. The width and
            // height variant of newLatLngBounds is used because the map view may not be laid out
            // yet, and the plain variant needs a measured map.
            MapHelper.getDefaultMapBound(this)?.let {
                mGoogleMap?.moveCamera(
                    CameraUpdateFactory.newLatLngBounds(
                        it,
                        PrintHelper.getDisplayWidth(this, false),
                        PrintHelper.getDisplayHeight(this, false),
                        0
                    )
                )
            }
            // Marker taps, camera idle and map taps are wired once per configuration. configureMap
            // runs again on every reloadMap, so these listeners are set again each time.
            mGoogleMap?.setOnMarkerClickListener { marker -> onMarkerClicked(marker) }
            mGoogleMap?.setOnCameraIdleListener { onCameraIdleListener() }
            mGoogleMap?.setOnMapClickListener { onMapClickListener() }
            // Without fine location permission, the permission check is retried after one second
            // and mIsMapConfigured stays false. No data loads until onLocationPermissionGranted
            // reloads the map or onLocationPermissionDenied marks it configured.
            if (ActivityCompat.checkSelfPermission(
                    this,
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                // The one-second delay starts the permission check after the map is already on
                // screen.
                Handler(Looper.getMainLooper()).postDelayed({ checkForLocationPermission() }, 1000)
            } else {
                // Must be set before the loading calls below, because refreshAll returns early
                // while it is false.
                mIsMapConfigured = true
                readOneTimeCurrentLocation(onLocationListener())
                mGoogleMap?.isMyLocationEnabled = true
                // With a known location, the camera zooms to a DEFAULT_REGION_SPAN_METERS area
                // around the user and loading is passed to the move callback (shouldLoadData =
                // true). Without one, data is loaded at once for the default bounds.
                if (mLastKnownLocation != null) {
                    moveMapToBounds(
                        LocationManagerHelper.getLocationBoundAroundLocation(
                            LatLng(mLastKnownLocation!!.latitude, mLastKnownLocation!!.longitude),
                            DEFAULT_REGION_SPAN_METERS
                        ),
                        shouldLoadData = true,
                        isInitialLoad = true
                    )
                } else {
                    // An initial load skips the bounding box filter and asks for only 10 results,
                    // so it does not depend on the camera position.
                    refreshAll(isInitialLoad = true)
                }
            }
        }
    }

    /**
     * Animates to the given bounds after enlarging them, and passes the caller's callback and
     * loading choice on to MoveMapCallback. Null bounds cancel the move and end the progress shown
     * by the caller.
     */
    private fun moveMapToBounds(
        bounds: LatLngBounds?,
        shouldLoadData: Boolean,
        isInitialLoad: Boolean,
        callback: GoogleMap.CancelableCallback? = null
    ) {
        // The progress shown before the move would otherwise never end, since no load follows a
        // null bounds.
        if (bounds == null) {
            dismissGlobalProgress()
            return
        }

        // Marks the coming camera idle as caused by code, so the search-again button stays hidden
        // after this animation.
        mIsAutoMovement = true
        // Moves the northeast corner 2500 m north (heading 0) and the southwest corner 2500 m
        // south (heading 180), so the box grows only north and south. For example, a box 1 km tall
        // becomes 6 km tall while its width stays the same.
        val neBoundsNew = SphericalUtil.computeOffset(bounds.northeast, 2500.0, 0.0)
        val swBoundsNew = SphericalUtil.computeOffset(bounds.southwest, 2500.0, 180.0)
        val boundsNew = LatLngBounds(swBoundsNew, neBoundsNew)
        // The display size stands in for the map size, with 64 dp of padding and a 200 ms
        // animation.
        mGoogleMap?.animateCamera(
            CameraUpdateFactory.newLatLngBounds(
                boundsNew,
                PrintHelper.getDisplayWidth(this, false),
                PrintHelper.getDisplayHeight(this, false),
                PrintHelper.dpToPx(64)
            ),
            200,
            MoveMapCallback(callback, shouldLoadData, this, isInitialLoad)
        )
    }

    /**
     * Zooms to a single point, used for a place picked in search. A null point only ends the
     * progress.
     */
    private fun moveMapToLatLng(location: LatLng?) {
        if (location == null) {
            dismissGlobalProgress()
            return
        }

        mIsAutoMovement = true
        // Zoom level 16 around the point. Only a finished animation triggers a refresh, which then
        // reads the visible region for its bounding box filter. A cancelled animation loads
        // nothing.
        mGoogleMap?.animateCamera(
            CameraUpdateFactory.newLatLngZoom(
                location,
                16.0f
            ),
            200,
            object : GoogleMap.CancelableCallback {
                // A non-initial refresh, so the new visible region becomes the query's bounding
                // box and up to 100 results are requested.
                override fun onFinish() {
                    refreshAll(isInitialLoad = false)
                }

                override fun onCancel() { /* canceled */
                }
            }
        )
    }

    /**
     * Asks for a fresh fix, then animates at once to the location already stored. A fix that
     * arrives later through the listener only updates mLastKnownLocation and does not move the
     * camera. This move does not set mIsAutoMovement, so the following idle shows the search-again
     * button.
     */
    private fun moveMapToCurrentLocation() {
        readOneTimeCurrentLocation(onLocationListener())
        // With no stored location yet, the button does nothing beyond requesting a fix.
        mLastKnownLocation?.let {
            mGoogleMap?.animateCamera(
                CameraUpdateFactory.newLatLng(
                    LatLng(
                        it.latitude,
                        it.longitude
                    )
                ), 200, null
            )
        }
    }

    /**
     * Refreshes the UI, loads vehicles and / or parkings depending on the set option for the
     * currently selected team
     */
    internal fun refreshAll(isInitialLoad: Boolean = false) {
        // Does nothing until the map and permission path have run. This stops the resume and
        // search flows from querying before the map exists.
        if (!mIsMapConfigured) {
            return
        }
        // An initial load throws away every user choice. Other loads keep them but move a time
        // window that has slipped into the past.
        if (isInitialLoad) {
            setDefaultParams()
        }
        else {
            // Example: with mFrom at 10:00 and the time now 10:30, mFrom becomes 10:30. If mUntil
            // was 10:15, it now lies before mFrom and is replaced by CalendarHelper's recommended
            // end for 10:30.
            mFrom?.let {
                val now = Calendar.getInstance()
                if (it.before(now)) {
                    mFrom = now
                }
            }
            // Runs after the mFrom adjustment above, so it compares against the possibly moved
            // start.
            mUntil?.let {
                if (mFrom != null && it.before(mFrom!!)) {
                    mUntil = CalendarHelper.getSuitableRecommendedCarAvailableUntil(mFrom!!)
                }
            }
        }
        setSearchAgainVisibilityState(false)
        // The first pass for a team only fetches the flags. Vehicles and parkings load only in the
        // branch where mTeamFlags is already set.
        when {
            mTeamFlags == null -> loadTeamFlags(isInitialLoad)
            else -> {
                if (TeamHelper.featureStationBasedMapShowsVehicles()) {
                    loadVehicleData(isInitialLoad)
                }
                if (TeamHelper.featureStationBasedMapShowsParkings()) {
                    loadParkingsData(isInitialLoad)
                }
                checkAppUserNotifications()
                updateCurrentBooking(false)
                // When the team shows neither vehicles nor parkings, no load would end the
                // progress, so it is dismissed here.
                if (!TeamHelper.featureStationBasedMapShowsVehicles() && !TeamHelper.featureStationBasedMapShowsParkings()) {
                    dismissGlobalProgress()
                }
            }
        }
    }

    /**
     * Fetches only the id and flags of teams, filtered to the selected team's id. With no selected
     * team, no filter is set. The result and the isInitialLoad choice go to TeamFlagsLoadCallback.
     */
    private fun loadTeamFlags(isInitialLoad: Boolean = false) {
        val params = ParamsForGraphitiCallBuilder().apply {
            setFields("teams", listOf("id"))
            setExtraFields(
                "teams",
                listOf("flags")
            )
            // The selected team id comes from the shared Api instance, not from a parameter, so
            // this follows whatever team is current at call time.
            Api.getInstance().selectedTeam?.id?.let {
                setFilter("id", null, it)
            }
        }

        // The suppression covers the unchecked cast of the callback to the generic Callback type
        // that getGraphitiCallResults expects.
        @Suppress("UNCHECKED_CAST")
        Api.GraphitiApi<GraphitiGenericArrayResponse<GraphitiTeam>>().getGraphitiCallResults(
            this@StationBasedMapDashboardActivity,
            GraphitiGenericArrayResponse(GraphitiTeam::class.java).classType,
            listOf("teams"),
            params.export(),
            TeamFlagsLoadCallback(
                this@StationBasedMapDashboardActivity,
                isInitialLoad
            ) as Callback<GraphitiGenericArrayResponse<GraphitiTeam>>
        )
    }

    /**
     * True only when the flags are loaded and contain "hide_unavailable_vehicles". Flags that are
     * not loaded yet count as false.
     */
    private fun shouldHideUnavailableVehicles(): Boolean {
        return mTeamFlags?.contains(EnumTeamFlags.HIDE_UNAVAILABLE_VEHICLES.toString()) ?: false
    }

    /**
     * Resets the search to the team's default booking scope, no planned distance, no time window,
     * no place and no filters, then redraws the badge and the search bar.
     */
    private fun setDefaultParams() {
        mIsPrivate = TeamHelper.isDefaultModePrivate()
        mPlannedDistance = null
        mFrom = null
        mUntil = null
        mFilteredPlace = null
        mVehicleCategoriesSelected.clear()
        mCarFeaturesSelected.clear()
        setSuitableFilterIcon()
        setSearchBarText()
    }

    /**
     * Builds the cars query from the current search state and the camera, sends it, then updates
     * the search bar with the window that was actually used.
     */
    internal fun loadVehicleData(isInitialLoad: Boolean = false, isSilent: Boolean? = false) {
        // isSilent is nullable, and only an explicit true suppresses the progress indicator. Null
        // behaves like false.
        if (isSilent != true) {
            showGlobalProgress()
        }
        val today = Calendar.getInstance()
        val recommendedUntil = CalendarHelper.getSuitableRecommendedCarAvailableUntil(today)
        // An unset window falls back to now until the recommended end, computed fresh on every
        // call.
        val from = mFrom ?: today
        val until = mUntil ?: recommendedUntil
        val params = ParamsForGraphitiCallBuilder().apply {
            setFields(
                "cars",
                listOf(
                    "id",
                    "license",
                    "vehicle_type",
                    "fuel_type",
                    "image",
                    "fuel_level",
                    "label",
                    "has_fuel_charge_card"
                )
            )
            setExtraFields(
                "cars",
                listOf(
                    "car_model_name",
                    "location",
                    "location_details",
                    "distance",
                    "pricing",
                    "available"
                )
            )
            setFields(
                "tariffs",
                listOf(
                    "id",
                    "to_pay_per_period",
                    "base_fee",
                    "per_period_duration"
                )
            )

            setFilter("is_private", null, mIsPrivate)

            from.removeSeconds()
            until.removeSeconds()
            setFilter("from", null, from)
            setFilter("until", null, until)
            // A planned distance of 0 is treated like no distance and sends no filter.
            mPlannedDistance?.let {
                if (it != 0) {
                    setFilter("planned_distance", null, it)
                }
            }
            if (mVehicleCategoriesSelected.isNotEmpty()) {
                setFilter(
                    "vehicle_category_id",
                    null,
                    VehicleFilterSettingsItem.getFilterIdsList(mVehicleCategoriesSelected)
                )
            }
            if (mCarFeaturesSelected.isNotEmpty()) {
                setFilter(
                    "car_feature_id", null,
                    VehicleFilterSettingsItem.getFilterIdsList(mCarFeaturesSelected)
                )
            }

            // Only non-initial loads are limited to the visible region. An initial load uses no
            // box and a page size of 10, while later loads use the box and a page size of 100.
            if (!isInitialLoad) {
                // This is a plain let on a nullable value. When the region is unknown, all four
                // box values are null and the filter is skipped.
                mGoogleMap?.projection?.visibleRegion?.latLngBounds.let {
                    val boundingBox = BoundingBox().apply {
                        neLat = it?.northeast?.latitude?.toFloat()
                        neLng = it?.northeast?.longitude?.toFloat()
                        swLat = it?.southwest?.latitude?.toFloat()
                        swLng = it?.southwest?.longitude?.toFloat()
                    }
                    if (boundingBox.neLat != null && boundingBox.neLng != null &&
                        boundingBox.swLat != null && boundingBox.swLng != null
                    ) {
                        setFilter("bounding_box", null, boundingBox.toJSON())
                    }
                }
            }
            // The search place wins over the user's last known location as the query center. With
            // neither, no center_position filter is sent.
            val centerLocation = mFilteredPlace?.latLng?.let {
                de.torralix.fleetbutler_sdk.models.LatLng().apply {
                    lat = it.latitude.toFloat()
                    lng = it.longitude.toFloat()
                }
            } ?: mLastKnownLocation?.let {
                de.torralix.fleetbutler_sdk.models.LatLng().apply {
                    lat = it.latitude.toFloat()
                    lng = it.longitude.toFloat()
                }
            }
            centerLocation?.let {
                setFilter("center_position", null, it.toJSON())
            }

            setSort("distance", false)
            // Availability is forced when the map also shows parkings or when the team hides
            // unavailable vehicles. Otherwise the query leaves availability open, and unavailable
            // cars can come back.
            if (TeamHelper.featureStationBasedMapShowsParkings() ||
                shouldHideUnavailableVehicles()
            ) {
                setFilter("available", null, true)
            }
            // The page size is sent as text: "10" for an initial load and "100" otherwise.
            setPage("size", if (isInitialLoad) "10" else "100")
        }
        @Suppress("UNCHECKED_CAST")
        Api.GraphitiApi<GraphitiGenericArrayResponse<GraphitiVehicle>>().getGraphitiCallResults(
            this@StationBasedMapDashboardActivity,
            GraphitiGenericArrayResponse(GraphitiVehicle::class.java).classType,
            listOf("cars"),
            params.export(),
            VehiclesLoadCallback(
                this@StationBasedMapDashboardActivity,
                isInitialLoad
            ) as Callback<GraphitiGenericArrayResponse<GraphitiVehicle>>
        )
        // Runs right after the request is sent, not when it returns, so the bar shows the
        // effective window even while loading.
        setSearchBarText(from, until)
    }

    /**
     * Builds the parkings query. Its car-related filters go under the "cars" key with the filter
     * name as second argument, and it mirrors the vehicle query's window, scope, distance and
     * filters.
     */
    internal fun loadParkingsData(isInitialLoad: Boolean = false, isSilent: Boolean? = false) {
        // Progress is shown here only when parkings are the only content. When vehicles are shown
        // too, loadVehicleData has already shown it.
        if (shouldOnlyShowParkings() && isSilent != true) {
            showGlobalProgress()
        }
        val params = ParamsForGraphitiCallBuilder().apply {
            setFields(
                "parkings",
                listOf(
                    "id",
                    "name",
                    "town",
                    "zipcode",
                    "street",
                    "street_number",
                    "radius",
                    "polygon",
                    "navigational_position",
                    "center",
                    "area_kind"
                )
            )
            // Same bounding box rule as the vehicle query: only non-initial loads are restricted
            // to the visible region.
            if (!isInitialLoad) {
                mGoogleMap?.projection?.visibleRegion?.latLngBounds.let {
                    val boundingBox = BoundingBox().apply {
                        neLat = it?.northeast?.latitude?.toFloat()
                        neLng = it?.northeast?.longitude?.toFloat()
                        swLat = it?.southwest?.latitude?.toFloat()
                        swLng = it?.southwest?.longitude?.toFloat()
                    }
                    if (boundingBox.neLat != null && boundingBox.neLng != null &&
                        boundingBox.swLat != null && boundingBox.swLng != null
                    ) {
                        setFilter("bounding_box", null, boundingBox.toJSON())
                    }
                }
            }
            setExtraFields(
                "parkings",
                listOf("locatable_cars_count")
            )

            // The booking scope, window, distance, categories and features are the same ones the
            // vehicle query uses, so both layers reflect one search.
            setFilter("cars", "is_private", mIsPrivate)

            val today = Calendar.getInstance()
            val recommendedUntil = CalendarHelper.getSuitableRecommendedCarAvailableUntil(today)
            val from = mFrom ?: today
            val until = mUntil ?: recommendedUntil
            from.removeSeconds()
            until.removeSeconds()
            setFilter("cars", "from", from)
            setFilter("cars", "until", until)
            mPlannedDistance?.let {
                if (it != 0) {
                    setFilter("cars", "planned_distance", it)
                }
            }
            if (mVehicleCategoriesSelected.isNotEmpty()) {
                setFilter(
                    "cars",
                    "vehicle_category_id",
                    VehicleFilterSettingsItem.getFilterIdsList(mVehicleCategoriesSelected)
                )
            }
            if (mCarFeaturesSelected.isNotEmpty()) {
                setFilter(
                    "cars",
                    "car_feature_id",
                    VehicleFilterSettingsItem.getFilterIdsList(mCarFeaturesSelected)
                )
            }
            // Unlike the vehicle query, this one always adds the availability filter.
            setFilter("cars", "available", true)

            setPage("size", if (isInitialLoad) "10" else "100")
        }
        @Suppress("UNCHECKED_CAST")
        Api.GraphitiApi<GraphitiGenericArrayResponse<GraphitiParking>>().getGraphitiCallResults(
            this@StationBasedMapDashboardActivity,
            GraphitiGenericArrayResponse(GraphitiParking::class.java).classType,
            listOf("parkings"),
            params.export(),
            ParkingsLoadCallback(
                this@StationBasedMapDashboardActivity,
                isInitialLoad
            ) as Callback<GraphitiGenericArrayResponse<GraphitiParking>>
        )
    }

    /**
     * Places or moves the marker for one available vehicle. Vehicles without an id or without both
     * coordinates get no marker.
     */
    internal fun setVehicleLocationMarker(vehicle: GraphitiVehicle) {
        vehicle.id ?: return

        val latitude = vehicle.locationDetails?.lat
        val longitude = vehicle.locationDetails?.lng
        // The id is a string converted to Int for the SparseArray key, so it must be numeric.
        val vehicleId = vehicle.id!!.toInt()
        if (latitude != null && longitude != null) {
            val latLng = LatLng(latitude.toDouble(), longitude.toDouble())
            val carMarker = mVehicleMarkersArray[vehicleId]
            // A new marker gets the vehicle as its tag and an icon built from the vehicle type and
            // fuel level. An existing marker only gets its position updated, while its tag and
            // icon keep the earlier vehicle's data.
            if (carMarker == null) {
                val newMarker = mGoogleMap?.addMarker(MarkerOptions().position(latLng))
                newMarker?.tag = vehicle
                mVehicleMarkersArray.put(vehicleId, newMarker)
                newMarker?.setIcon(
                    BitmapDescriptorFactory.fromBitmap(
                        MapHelper
                            .getMapIconBitmap(
                                this@StationBasedMapDashboardActivity,
                                CustomGraphicsProvider.vehicleSimpleIcon(
                                    this@StationBasedMapDashboardActivity,
                                    vehicle.vehicleType
                                ),
                                vehicle.fuelLevel?.toFloat()
                            )
                    )
                )
            } else {
                // The selection state of an existing marker is left unchanged, because only its
                // position moves.
                carMarker.position = latLng
            }
        }
    }

    /**
     * Places the shared marker for unavailable vehicles at the vehicle's parking. It returns null
     * for an available vehicle, or when the id, the coordinates or the parking id is missing.
     */
    internal fun setUnavailableVehicleGroupLocationMarker(vehicle: GraphitiVehicle): Marker? {
        vehicle.id ?: return null
        if (vehicle.available == true) {
            return null
        }

        // The navigational point is preferred. If either of its coordinates is missing, both are
        // taken from the center instead.
        var latitude = vehicle.locationDetails?.navigationalLat
        var longitude = vehicle.locationDetails?.navigationalLng
        if (latitude == null || longitude == null) {
            latitude = vehicle.locationDetails?.centerLat
            longitude = vehicle.locationDetails?.centerLng
        }
        val parkingId = vehicle.locationDetails?.parkingId
        if (latitude != null && longitude != null && parkingId != null) {
            val latLng = LatLng(latitude.toDouble(), longitude.toDouble())
            // Keyed by parking id, not vehicle id, so all unavailable vehicles at one parking
            // share one marker.
            val currentMarker = mUnavailableVehicleGroupMarkersArray[parkingId]
            // Trace: vehicle A creates a marker tagged UnavailableVehicle(A), and vehicle B turns
            // the tag into UnavailableVehiclesGroup(A). Vehicle C then finds a group tag, which
            // the UnavailableVehicle cast does not match, so the tag becomes
            // UnavailableVehiclesGroup(C).
            val newMarker: Marker? = if (currentMarker == null) {
                mGoogleMap?.addMarker(MarkerOptions().position(latLng)).also { marker ->
                    marker?.tag = UnavailableVehicle(vehicle)
                    mUnavailableVehicleGroupMarkersArray.put(parkingId, marker)
                    marker?.setAnchor(0.5f, 0.5f)
                    marker?.zIndex = 1.0f
                }
            } else {
                // here just update the tag's value
                currentMarker.apply {
                    val currentTagValue = (tag as? UnavailableVehicle)?.vehicle ?: vehicle
                    tag = UnavailableVehiclesGroup(currentTagValue)
                }
            }
            // apply returns the marker, so this runs for new and existing markers alike. The icon
            // is rebuilt from the marker after its tag is set or changed, using the unselected
            // colors.
            newMarker?.setIcon(
                BitmapDescriptorFactory.fromBitmap(
                    MapHelper
                        .getCircleMapIconBitmap(
                            this@StationBasedMapDashboardActivity,
                            R.color.colorIcons,
                            R.color.colorLightGray,
                            CustomGraphicsProvider.getUnavailableVehicleMarkerIcon(
                                this@StationBasedMapDashboardActivity,
                                newMarker,
                                false
                            ),
                            null,
                            null,
                            false
                        )
                )
            )
            return newMarker
        }
        return null
    }

    /**
     * Places or moves the marker for one parking and returns it, whether new or existing. It
     * returns null when the id or coordinates are missing, which the favorites result relies on.
     */
    internal fun setParkingLocationMarker(parking: GraphitiParking): Marker? {
        parking.id ?: return null

        // The navigational point is preferred. If either of its coordinates is missing, both fall
        // back to the center.
        var latitude = parking.navigationalPosition?.lat
        var longitude = parking.navigationalPosition?.lng
        if (latitude == null || longitude == null) {
            latitude = parking.center?.lat
            longitude = parking.center?.lng
        }
        val parkingId = parking.id
        if (latitude != null && longitude != null && parkingId != null) {
            val latLng = LatLng(latitude.toDouble(), longitude.toDouble())
            val currentMarker = mParkingMarkersArray[parkingId]
            // Only a new marker gets the tag and the icon. The last icon argument is true when
            // locatableCarsCount is exactly 0, while a null count counts as not empty.
            val newMarker: Marker? = if (currentMarker == null) {
                mGoogleMap?.addMarker(MarkerOptions().position(latLng)).also { marker ->
                    marker?.tag = parking
                    mParkingMarkersArray.put(parkingId, marker)
                    marker?.setIcon(
                        BitmapDescriptorFactory.fromBitmap(
                            MapHelper
                                .getMapIconBitmap(
                                    this@StationBasedMapDashboardActivity,
                                    ContextCompat.getDrawable(
                                        this@StationBasedMapDashboardActivity,
                                        R.drawable.ic_parking_sign_white_24dp
                                    ),
                                    null,
                                    false,
                                    32,
                                    null,
                                    parking.locatableCarsCount == 0
                                )
                        )
                    )
                }
            } else {
                // An existing marker keeps its tag, icon and selection state. Only its position
                // moves.
                currentMarker.apply {
                    position = latLng
                }
            }
            return newMarker
        }
        return null
    }

    /**
     * Fills the horizontal vehicle list, creating and wiring the adapter on the first call only,
     * then adjusts the map's bottom padding to the list.
     */
    internal fun showVehiclesBottomList(vehicles: List<GraphitiVehicle>?) {
        vehicles ?: return

        // A null list returns before this point and changes nothing, while an empty list clears
        // the entries and lowers the padding.
        mVehiclesRecyclerView?.let { recyclerView ->
            val adapter = recyclerView.adapter as? StationBasedMapVehiclesAdapter ?: run {
                // Runs once: the snap helper snaps the list one page at a time and is attached
                // only when the adapter is created, so it is never attached twice.
                recyclerView.apply {
                    isNestedScrollingEnabled = false
                    with(PagerSnapHelper()) {
                        attachToRecyclerView(recyclerView)
                    }
                    isVisible = true
                }
                StationBasedMapVehiclesAdapter(this).also { adapter ->
                    recyclerView.adapter = adapter
                    adapter.applyScrollListener(
                        recyclerView,
                        LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
                    )
                    adapter.applyEmptyState(
                        recyclerView,
                        mVehiclesEmptyView
                    )
                    // Seeing an item highlights its marker. Marker taps rely on this, because
                    // selectVehicleOnBottomList only scrolls and the impression then selects the
                    // marker.
                    adapter.setOnItemImpressionListener { vehicle, _ ->
                        selectVehicleMarker(vehicle)
                    }
                    // A tap opens the booking flow for that vehicle id. A null id is dropped in
                    // onSelectVehicle.
                    adapter.setOnItemClickListener { _, vehicle ->
                        onSelectVehicle(vehicle.id?.toInt())
                    }
                }
            }
            // Entries are replaced on every call, and the adapter and its listeners are reused.
            adapter.setEntries(vehicles)
            adapter.reload(this, false)

            // adjust the map padding depending on whether the list has vehicles
            mGoogleMap?.setPadding(
                PrintHelper.dpToPx(12),
                PrintHelper.dpToPx(120),
                PrintHelper.dpToPx(12),
                PrintHelper.dpToPx(
                    if (vehicles.isNotEmpty()) 198
                    else 12
                )
            )
        }
    }

    /**
     * Before the first list was shown there is no adapter, and nothing happens, including no
     * padding change.
     */
    private fun clearVehiclesBottomList() {
        val adapter = mVehiclesRecyclerView?.adapter as? StationBasedMapVehiclesAdapter ?: return
        adapter.setEntries(emptyList())
        adapter.reload(this, false)

        // the list is empty, so the map gets the small bottom padding
        mGoogleMap?.setPadding(
            PrintHelper.dpToPx(12),
            PrintHelper.dpToPx(120),
            PrintHelper.dpToPx(12),
            PrintHelper.dpToPx(12)
        )
    }

    /**
     * Highlights the map marker that matches a list item and moves the camera to it. Any open
     * parking sheet is closed first.
     */
    private fun selectVehicleMarker(selectedVehicle: GraphitiVehicle?) {
        selectedVehicle?.id ?: return
        // Available vehicles are looked up by vehicle id among vehicle markers. Unavailable ones
        // are looked up by parking id among the shared markers.
        if (selectedVehicle.available == true) {
            val markerId = selectedVehicle.id!!.toInt()
            mVehicleMarkersArray[markerId]?.also { marker ->
                closeSelectedParkingBottomSheet()
                selectMarkerOnMap(marker, shouldMoveMapToMarker = true)
            }
        }
        else {
            // An unavailable vehicle without a parking id has no marker to select.
            val parkingId = selectedVehicle.locationDetails?.parkingId ?: return
            mUnavailableVehicleGroupMarkersArray[parkingId]?.also { marker ->
                closeSelectedParkingBottomSheet()
                selectMarkerOnMap(marker, shouldMoveMapToMarker = true)
                // The region is drawn after selectMarkerOnMap, because selecting another marker
                // calls removeLastSelectedMarker, which removes any region. Drawing it first would
                // erase it at once.
                getGraphitiParkingFromLocation(selectedVehicle.locationDetails)?.let {
                    drawParkingRegion(it)
                }
            }
        }
    }

    /**
     * Builds a partial parking from a vehicle's location details, filling only id, name, polygon,
     * center and radius. Those are the fields drawParkingRegion uses. Other fields keep their
     * defaults.
     */
    private fun getGraphitiParkingFromLocation(location: Location?): GraphitiParking? {
        location ?: return null
        return GraphitiParking().apply {
            id = location.parkingId
            name = location.name
            polygon = location.polygon
            center = Location().apply {
                lat = location.centerLat
                lng = location.centerLng
            }
            radius = location.radius
        }
    }

    /**
     * Selecting the marker that is already selected does nothing, so there is no new animation and
     * no icon swap.
     */
    private fun selectMarkerOnMap(marker: Marker, shouldMoveMapToMarker: Boolean = false) {
        if (mLastSelectedMarker != marker) {
            // The current zoom is kept, and 18 is used only when the camera position is unknown.
            if (shouldMoveMapToMarker) {
                mGoogleMap?.let { googleMap ->
                    googleMap.animateCamera(
                        CameraUpdateFactory.newLatLngZoom(
                            marker.position,
                            mGoogleMap?.cameraPosition?.zoom ?: 18.0f
                        ),
                        400,
                        null
                    )
                }
            }
            // Styling happens even without the camera move, because the selection state lives in
            // the icon and in mLastSelectedMarker.
            changeMarkerIconToSelected(marker)
        }
    }

    /**
     * Swaps the marker to its selected style by tag type and records it as the selected marker.
     */
    private fun changeMarkerIconToSelected(marker: Marker?) {
        if (marker == null) {
            return
        }
        // The previous selection is restored first, and this also removes the parking region.
        // Callers that draw a region must therefore do so after this call.
        removeLastSelectedMarker()
        // An untagged marker stops here. The previous marker has already been deselected, but
        // nothing is recorded as selected.
        marker.tag ?: return
        if (marker.tag is GraphitiVehicle) {
            val vehicle = marker.tag as GraphitiVehicle
            marker.setIcon(
                BitmapDescriptorFactory.fromBitmap(
                    MapHelper.getMapIconBitmap(
                        this@StationBasedMapDashboardActivity,
                        CustomGraphicsProvider.vehicleSimpleIcon(
                            this@StationBasedMapDashboardActivity,
                            vehicle.vehicleType
                        ),
                        vehicle.fuelLevel?.toFloat(),
                        true
                    )
                )
            )
            // Selected vehicle and parking icons are anchored at their bottom center, so the pin
            // tip sits on the position.
            marker.setAnchor(0.5f, 1.0f)
        } else if (marker.tag is GraphitiParking) {
            marker.setIcon(
                BitmapDescriptorFactory.fromBitmap(
                    MapHelper.getMapIconBitmap(
                        this@StationBasedMapDashboardActivity,
                        ContextCompat.getDrawable(
                            this@StationBasedMapDashboardActivity,
                            R.drawable.ic_parking_sign_white_24dp
                        ),
                        null,
                        true
                    )
                    )
            )
            marker.setAnchor(0.5f, 1.0f)
        }
        else if (marker.tag is UnavailableVehicle || marker.tag is UnavailableVehiclesGroup) {
            // Unavailable markers switch to the primary-color circle and keep a centered anchor.
            marker.setIcon(
                BitmapDescriptorFactory.fromBitmap(
                    MapHelper
                        .getCircleMapIconBitmap(
                            this@StationBasedMapDashboardActivity,
                            R.color.colorPrimary,
                            R.color.colorIcons,
                            CustomGraphicsProvider.getUnavailableVehicleMarkerIcon(
                                this@StationBasedMapDashboardActivity,
                                marker,
                                true
                            ),
                            null,
                            null,
                            true
                        )
                )
            )
            marker.setAnchor(0.5f, 0.5f)

            // A group opens its info window when selected. Tapping that window opens the list of
            // that parking's unavailable vehicles.
            if (marker.tag is UnavailableVehiclesGroup) {
                marker.showInfoWindow()
            }
        }
        // Lifts the selected marker above the others. removeLastSelectedMarker sets it back to 0.
        marker.zIndex = 1.0f
        mLastSelectedMarker = marker
    }

    /**
     * Rebuilds the normal icon for the marker that is currently selected, resets its anchor and
     * z-index, forgets it, and removes any parking region.
     */
    private fun removeLastSelectedMarker() {
        val lastSelectedMarker = mLastSelectedMarker ?: return
        // A stored marker without a tag returns here and stays recorded as selected.
        lastSelectedMarker.tag ?: return
        if (lastSelectedMarker.tag is GraphitiVehicle) {
            val vehicle = lastSelectedMarker.tag as GraphitiVehicle
            lastSelectedMarker.setIcon(
                BitmapDescriptorFactory.fromBitmap(
                    MapHelper.getMapIconBitmap(
                        this@StationBasedMapDashboardActivity,
                        CustomGraphicsProvider.vehicleSimpleIcon(
                            this@StationBasedMapDashboardActivity,
                            vehicle.vehicleType
                        ),
                        vehicle.fuelLevel?.toFloat()
                    )
                )
            )
        } else if (lastSelectedMarker.tag is GraphitiParking) {
            val parking = lastSelectedMarker.tag as GraphitiParking
            lastSelectedMarker.setIcon(
                BitmapDescriptorFactory.fromBitmap(
                    MapHelper.getMapIconBitmap(
                        this@StationBasedMapDashboardActivity,
                        ContextCompat.getDrawable(
                            this@StationBasedMapDashboardActivity,
                            R.drawable.ic_parking_sign_white_24dp
                        ),
                        null,
                        false,
                        32,
                        null,
                        parking.locatableCarsCount == 0
                    )
                )
            )
        }
        else if (lastSelectedMarker.tag is UnavailableVehicle || lastSelectedMarker.tag is UnavailableVehiclesGroup) {
            lastSelectedMarker.setIcon(
                BitmapDescriptorFactory.fromBitmap(
                    MapHelper
                        .getCircleMapIconBitmap(
                            this@StationBasedMapDashboardActivity,
                            R.color.colorIcons,
                            R.color.colorLightGray,
                            CustomGraphicsProvider.getUnavailableVehicleMarkerIcon(
                                this@StationBasedMapDashboardActivity,
                                lastSelectedMarker,
                                false
                            ),
                            null,
                            null,
                            false
                        )
                )
            )
            if (lastSelectedMarker.tag is UnavailableVehiclesGroup) {
                lastSelectedMarker.hideInfoWindow()
            }
        }

        // All types, including vehicles and parkings, end up with a centered anchor after
        // deselection.
        lastSelectedMarker.setAnchor(
            0.5f,
            0.5f
        )
        lastSelectedMarker.zIndex = 0.0f
        mLastSelectedMarker = null
        // A parking region is always removed together with the selection. This also affects
        // regions drawn for an unavailable vehicle's parking.
        removeParkingRegion()
    }

    /**
     * Removes whichever shape is stored. The field is cleared in every case, so a second call does
     * nothing.
     */
    internal fun removeParkingRegion() {
        if (mSelectedParkingRegion != null) {
            if (mSelectedParkingRegion is Polygon) {
                (mSelectedParkingRegion as Polygon).remove()
            } else if (mSelectedParkingRegion is Circle) {
                (mSelectedParkingRegion as Circle).remove()
            }
        }
        mSelectedParkingRegion = null
    }

    /**
     * Fits the camera to the given locations plus the user's last position. It is internal, so
     * code elsewhere in the module can frame loaded results. No data is loaded after the move.
     */
    internal fun setMapInitialRegion(
        locations: List<Location?>?,
        callback: GoogleMap.CancelableCallback? = null
    ) {
        // A null list cancels the callback instead of moving, so callers waiting on it still get
        // an answer.
        locations ?: run {
            callback?.onCancel()
            return
        }
        LatLngBounds.Builder().apply {
            var initialRegionSet = false
            for (location in locations) {
                // Each axis picks its own source: lat, then navigationalLat, then centerLat, and
                // likewise for lng. An entry counts only when both values end up non-null.
                val lat = location?.lat ?: location?.navigationalLat ?: location?.centerLat
                val lng = location?.lng ?: location?.navigationalLng ?: location?.centerLng
                if (lat != null && lng != null) {
                    val latLng = LatLng(lat.toDouble(), lng.toDouble())
                    include(latLng)
                    initialRegionSet = true
                }
            }
            // The user's position is always included when known, so the frame contains both the
            // results and the user.
            mLastKnownLocation?.let {
                include(
                    LatLng(
                        it.latitude,
                        it.longitude
                    )
                )
                initialRegionSet = true
            }
            // With no usable point and no user location, the callback is cancelled and the camera
            // stays. With points, moveMapToBounds also adds its 2500 m north and south margin.
            if (initialRegionSet) {
                val bounds = build()
                moveMapToBounds(
                    bounds = bounds,
                    shouldLoadData = false,
                    isInitialLoad = false,
                    callback
                )
            } else {
                callback?.onCancel()
            }
        }
    }

    /**
     * Shows or hides the search-again button with a horizontal scale animation, then refreshes the
     * last-reload text either way.
     */
    internal fun setSearchAgainVisibilityState(isVisible: Boolean) {
        if (isVisible) {
            mSearchAgainButton?.isVisible = true
            ViewAnimator
                .animate(mSearchAgainButton)
                .scaleX(1.0f)
                .accelerate()
                .duration(150L)
                .start()
        } else {
            // Hiding scales to 0 in 1 ms and sets the view to GONE only when the animation stops.
            // Showing makes it visible first, then grows it over 150 ms.
            ViewAnimator
                .animate(mSearchAgainButton)
                .scaleX(0.0f)
                .duration(1)
                .start()
                .onStop { mSearchAgainButton?.isVisible = false }
        }
        // No text is written until the first reload time is recorded.
        mLastReloadDate?.let { date ->
            findViewById<TextView>(R.id.last_reload_title)?.apply {
                text = PrintHelper.getLastReloadTimeString(this@StationBasedMapDashboardActivity, date)
            }
        }
    }

    /**
     * Draws the time window and the extra search info. With no arguments it uses the stored
     * window, which may be null.
     */
    private fun setSearchBarText(from: Calendar? = mFrom, until: Calendar? = mUntil) {
        findViewById<TextView>(R.id.search_timeframe)?.apply {
            // When either end is null, the timeframe view keeps its previous text and visibility.
            // loadVehicleData passes the effective window, so the bar is filled after each vehicle
            // load.
            if (from != null && until != null) {
                isVisible = true
                text = String.format(
                    Locale.getDefault(),
                    "%s - %s",
                    PrintHelper.getShortDateTimeString(from),
                    PrintHelper.getShortDateTimeString(until)
                )
            }
        }
        findViewById<TextView>(R.id.search_more_info)?.apply {
            val sb = StringBuilder()
            // The scope label appears only when the team allows both private and commercial
            // bookings, because otherwise it could not differ.
            if (TeamHelper.featurePrivateBookings() && TeamHelper.featureCommercialBookings()) {
                sb.append(
                    if (mIsPrivate) getString(R.string.booking_scope_private) else getString(R.string.booking_scope_commercial)
                )
            }
            // Example: private scope with 25 km gives the scope text, then ", 25 km". A distance
            // of 0 or null adds nothing, and an empty result hides the view.
            mPlannedDistance?.let {
                if (it != 0) {
                    if (sb.isNotEmpty()) {
                        sb.append(", ")
                    }
                    sb.append(String.format(Locale.getDefault(), "%d km", mPlannedDistance))
                }
            }
            if (sb.isNotEmpty()) {
                isVisible = true
                text = sb.toString()
            }
            else {
                isVisible = false
            }
        }
    }

    /**
     * The badge is visible exactly when any category or feature filter is selected.
     */
    private fun setSuitableFilterIcon() {
        findViewById<View>(R.id.filter_badge).apply {
            isVisible = isFilterApplied()
        }
    }

    /**
     * Draws the area of one parking and fits the camera to it. A polygon is preferred over a
     * circle, and any previous region is removed first.
     */
    private fun drawParkingRegion(parking: GraphitiParking) {
        removeParkingRegion()
        // Points without both coordinates are skipped. A polygon is drawn and the method returns,
        // even if every point was skipped.
        parking.polygon?.let { polygons ->
            val polygonOptions = PolygonOptions()
            // The polygon is filled in the lighter green with a 4 px green outline, matching the
            // circle below.
            for (point in polygons) {
                val latitude = point.lat
                val longitude = point.lng
                if (latitude != null && longitude != null) {
                    polygonOptions.add(LatLng(latitude.toDouble(), longitude.toDouble()))
                }
            }
            polygonOptions.strokeWidth(4.0f)
                .strokeColor(ContextCompat.getColor(this, R.color.colorGreen))
                .fillColor(ContextCompat.getColor(this, R.color.twentyAlphaGreen))

            mSelectedParkingRegion = mGoogleMap?.addPolygon(polygonOptions)
            // The camera is fitted to the polygon with 16 dp of padding.
            MapHelper.moveMapToPolygon(
                this,
                mSelectedParkingRegion as Polygon,
                mGoogleMap,
                true,
                PrintHelper.getDisplayWidth(this, false),
                PrintHelper.getDisplayHeight(this, true),
                PrintHelper.dpToPx(16)
            )
            return
        }
        // A circle needs a center and a radius, which CircleOptions reads as meters. Without them,
        // and without a polygon, the old region is gone and nothing new is drawn.
        val latitude = parking.center?.lat
        val longitude = parking.center?.lng
        val radius = parking.radius
        if (latitude != null && longitude != null && radius != null) {
            val center = LatLng(latitude.toDouble(), longitude.toDouble())
            val circleOptions = CircleOptions()
                .center(center)
                .radius(radius.toDouble())
                .strokeWidth(4.0f)
                .strokeColor(ContextCompat.getColor(this, R.color.colorGreen))
                .fillColor(ContextCompat.getColor(this, R.color.twentyAlphaGreen))

            mSelectedParkingRegion = mGoogleMap?.addCircle(circleOptions)

            // The camera zooms to the circle's center at a level derived from the drawn circle,
            // over 400 ms.
            circleOptions.center?.let { center->
                mGoogleMap?.let { googleMap ->
                    googleMap.animateCamera(
                        CameraUpdateFactory.newLatLngZoom(
                            center,
                            MapHelper.getZoomLevelFromCircle(
                                mSelectedParkingRegion as Circle,
                                false
                            )
                        ),
                        400,
                        null
                    )
                }
            }
        }
    }

    /**
     * Shows progress and starts loading the car for booking. A null id does nothing.
     */
    private fun onSelectVehicle(vehicleId: Int?) {
        vehicleId ?: return
        showGlobalProgress()
        showCreateBooking(vehicleId)
    }

    /**
     * Called when the user clicks on a map marker. This part handles available vehicles markers,
     * parkings and unavailable vehicles markers
     */
    internal fun onMarkerClicked(marker: Marker): Boolean {
        // Vehicle and unavailable markers are not selected directly here. The list scrolls, and
        // its impression listener then selects the marker.
        marker.tag?.also { tag ->
            if (tag is GraphitiVehicle) {
                selectVehicleOnBottomList(tag)
            } else if (tag is GraphitiParking) {
                // Only parking taps return true, which consumes the event. For the other types the
                // map's default reaction, moving to the marker and opening its info window, still
                // runs.
                selectParkingMarker(marker)
                return true
            } else if (tag is UnavailableVehiclesGroup) {
                selectVehicleOnBottomList(tag.vehicle)
            } else if (tag is UnavailableVehicle) {
                selectVehicleOnBottomList(tag.vehicle)
            }
        }
        // An untagged marker also falls through to the default reaction.
        return false
    }

    /**
     * Scrolls the bottom vehicle list to the given vehicle, or selects its marker when the
     * vehicle is already the first completely visible item
     */
    private fun selectVehicleOnBottomList(vehicle: GraphitiVehicle) {
        val adapter = mVehiclesRecyclerView?.adapter as? StationBasedMapVehiclesAdapter ?: return
        adapter.getEntries()?.also { list ->
            val index = list.indexOfFirst { it.id == vehicle.id }
            // A vehicle that is not in the list, such as one from an older load, changes nothing.
            if (index == -1) {
                return
            }
            val firstVisibleActiveItem = (mVehiclesRecyclerView?.layoutManager as? LinearLayoutManager)?.findFirstCompletelyVisibleItemPosition()
            // Scrolling makes the item appear, and its impression selects the marker. When the
            // item is already the first fully visible one, no scroll would happen, so the marker
            // is selected directly.
            if (firstVisibleActiveItem == null || firstVisibleActiveItem != index) {
                mVehiclesRecyclerView?.smoothScrollToPosition(index)
            }
            else {
                selectVehicleMarker(vehicle)
            }
        }
    }

    /**
     * Requires a parking tag. The order matters: selecting first removes any old region, and the
     * new region is drawn afterwards.
     */
    private fun selectParkingMarker(marker: Marker?) {
        marker ?: return
        val parking = marker.tag as? GraphitiParking ?: return

        // This call skips re-styling when the marker is already selected, but the region and the
        // sheet below are still refreshed.
        selectMarkerOnMap(marker)
        drawParkingRegion(parking)
        onShowSelectedParkingBottomSheet(parking)
    }

    /**
     * Fills the shared parking sheet and opens it collapsed. The same views are reused for every
     * parking, so each field is reset before being filled.
     */
    private fun onShowSelectedParkingBottomSheet(parking: GraphitiParking) {
        mSelectedParkingBottomSheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
        val closeButton: View? = mSelectedParkingBottomSheetLayout?.findViewById(R.id.close)
        val nameView: TextView? = mSelectedParkingBottomSheetLayout?.findViewById(R.id.parking_name)
        val addressView: TextView? =
            mSelectedParkingBottomSheetLayout?.findViewById(R.id.parking_address)
        val radiusView: TextView? =
            mSelectedParkingBottomSheetLayout?.findViewById(R.id.parking_radius)
        val distanceView: TextView? =
            mSelectedParkingBottomSheetLayout?.findViewById(R.id.distance)
        val showVehiclesActionButton: Button? =
            mSelectedParkingBottomSheetLayout?.findViewById(R.id.show_vehicles_action)
        val addressLayout: View? =
            mSelectedParkingBottomSheetLayout?.findViewById(R.id.parking_address_layout)
        val favoritesLayoutView: View? =
            mSelectedParkingBottomSheetLayout?.findViewById(R.id.favorites_action)
        val favoritesIconImageView: ImageView? = favoritesLayoutView?.findViewById(R.id.icon)
        val favoritesTitleTextView: TextView? = favoritesLayoutView?.findViewById(R.id.title)
        // Resetting these views stops data from the previously shown parking from remaining when
        // this one lacks a field.
        nameView?.visibility = View.GONE
        addressView?.visibility = View.GONE
        addressView?.text = ""
        radiusView?.visibility = View.GONE
        distanceView?.visibility = View.GONE

        // Favorites are stored per team and station. Without either id, the star shows "not
        // favorite" and taps do nothing.
        val teamId = Api.getInstance().selectedTeam?.id
        val stationId = parking.id
        val isAlreadySelectedAsFavorite =
            teamId != null && stationId != null &&
                    FavoritesHelper.isStationSelectedAsFavorite(this, teamId, stationId)

        val favoritesLayoutColorGreen = ContextCompat.getColor(this, R.color.colorAccentDark)
        favoritesLayoutView?.isClickable = true
        favoritesLayoutView?.addBackgroundRipple()
        favoritesIconImageView?.setImageDrawable(
            ContextCompat.getDrawable(
                this,
                if (isAlreadySelectedAsFavorite) R.drawable.ic_star_filled else R.drawable.ic_star_outlined
            )
        )
        favoritesIconImageView?.imageTintList =
            ContextCompat.getColorStateList(this, R.color.colorAccentDark)
        favoritesTitleTextView?.text =
            if (isAlreadySelectedAsFavorite) getString(R.string.station_details_added_to_favorite)
            else getString(R.string.station_details_add_to_favorite)
        favoritesTitleTextView?.setTextColor(favoritesLayoutColorGreen)

        // The stored state is read again on each tap instead of the value captured when the sheet
        // opened, so repeated taps toggle correctly.
        favoritesLayoutView?.setOnClickListener {
            if (teamId != null && stationId != null) {
                if (FavoritesHelper.isStationSelectedAsFavorite(this, teamId, stationId)) {
                    FavoritesHelper.removeFavoriteStation(this, teamId, stationId)
                    favoritesIconImageView?.setImageDrawable(
                        ContextCompat.getDrawable(
                            this,
                            R.drawable.ic_star_outlined
                        )
                    )
                    favoritesTitleTextView?.text = getString(R.string.station_details_add_to_favorite)

                }
                else {
                    FavoritesHelper.addFavoriteStation(this, teamId, stationId)
                    favoritesIconImageView?.setImageDrawable(
                        ContextCompat.getDrawable(
                            this,
                            R.drawable.ic_star_filled
                        )
                    )
                    favoritesTitleTextView?.text = getString(R.string.station_details_added_to_favorite)
                }
            }
        }
        closeButton?.setOnClickListener { closeSelectedParkingBottomSheet() }
        parking.name?.apply {
            nameView?.visibility = View.VISIBLE
            nameView?.text = this
        }
        PrintHelper.getAddressLine1(parking.street, parking.streetNumber)?.apply {
            addressView?.visibility = View.VISIBLE
            addressView?.text = this
        }
        PrintHelper.getAddressLine2(parking.zipcode, parking.town)?.apply {
            addressView?.visibility = View.VISIBLE
            // Line 2 is appended when line 1 already set text. If line 1 set nothing, line 2 is
            // shown alone.
            if (addressView?.text?.isNotEmpty() == true) {
                addressView.text = String.format(
                    Locale.getDefault(), "%s\n%s", addressView.text,
                    this
                )
            } else {
                addressView?.text = this
            }
        }
        // The radius is shown truncated to a whole number.
        parking.radius?.apply {
            radiusView?.visibility = View.VISIBLE
            radiusView?.text = getString(R.string.parking_details_parking_radius_text, this.toInt())
        }
        // Opens Google Maps at the navigational position, or at the center when there is none.
        addressLayout?.setOnClickListener {
            MapHelper.openGoogleMapsIntent(
                this,
                MapHelper.getMapLatLngFromSDKLocation(parking.navigationalPosition ?: parking.center),
                parking.name
            )
        }

        // The generic label stays when locatableCarsCount is null. Counts of 0 and 1 get their own
        // texts, and any other count is passed into a plural-style string.
        showVehiclesActionButton?.text = getString(R.string.parking_details_show_vehicles_button_title)
        parking.locatableCarsCount?.also {
            when(it) {
                0 -> showVehiclesActionButton?.text = getString(R.string.parking_details_no_vehicles_button_title)
                1 -> showVehiclesActionButton?.text = getString(R.string.parking_details_show_one_vehicle_button_title)
                else -> {
                    showVehiclesActionButton?.text = getString(R.string.parking_details_show_multiple_vehicles_button_title, it)
                }
            }
        }
        showVehiclesActionButton?.setOnClickListener { showParkingVehicles(parking) }
    }

    /**
     * Returns true only when it actually hid a sheet that was expanded or collapsed. A sheet that
     * cannot be hidden, or one already hidden, returns false.
     */
    private fun closeSelectedParkingBottomSheet(): Boolean {
        // A null behavior makes this comparison false, and the state check below then also fails,
        // so the method returns false.
        if (mSelectedParkingBottomSheetBehavior?.isHideable == false) {
            return false
        }
        // Callers use the return value to decide whether the tap also clears the marker selection.
        if (mSelectedParkingBottomSheetBehavior?.state == BottomSheetBehavior.STATE_EXPANDED ||
            mSelectedParkingBottomSheetBehavior?.state == BottomSheetBehavior.STATE_COLLAPSED
        ) {
            mSelectedParkingBottomSheetBehavior?.setHidden()
            return true
        }
        return false
    }

    private fun getSelectedParkingBottomSheetCallback(): BottomSheetBehavior.BottomSheetCallback {
        return object : BottomSheetBehavior.BottomSheetCallback() {
            /**
             * Runs for every way the sheet can be hidden, including setHidden calls in clearMap
             * and here. Only a selected parking marker is deselected, and vehicle selections are
             * left alone.
             */
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                // when hidden, deselect the last selected parking marker
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    if (mLastSelectedMarker?.tag is GraphitiParking) {
                        removeLastSelectedMarker()
                    }
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) { /* do nothing */
            }
        }
    }

    /**
     * An idle after a move started by code keeps the button hidden. Any other idle, such as after
     * a user pan, shows it. The flag is then reset for the next move.
     */
    private fun onCameraIdleListener() {
        setSearchAgainVisibilityState(isVisible = !mIsAutoMovement)
        mIsAutoMovement = false
    }

    /**
     * A map tap clears the selection when it closed an open parking sheet, or when an unavailable
     * marker is selected. A selected vehicle marker stays selected.
     */
    private fun onMapClickListener() {
        if (closeSelectedParkingBottomSheet() || lastSelectedMarkerIsUnavailableVehicleMarker()) {
            removeLastSelectedMarker()
        }
    }

    private fun lastSelectedMarkerIsUnavailableVehicleMarker(): Boolean {
        return mLastSelectedMarker?.tag is UnavailableVehiclesGroup ||
                mLastSelectedMarker?.tag is UnavailableVehicle
    }

    /**
     * Loads the chosen car with the effective search window and starts the booking flow through
     * CreateBookingCallback.
     */
    internal fun showCreateBooking(vehicleId: Int?) {
        vehicleId ?: return

        val today = Calendar.getInstance()
        val recommendedUntil = CalendarHelper.getSuitableRecommendedCarAvailableUntil(today)
        // These local copies capture the window the request is made with, and the callback gets
        // the same instances.
        val mFromCopy = mFrom ?: today
        val mUntilCopy = mUntil ?: recommendedUntil
        val params = Api.ParamsForGetCarBuilder().apply {
            setIsPrivate(mIsPrivate)
            // Unavailable cars and the next free slot are requested, so a car that is busy in the
            // chosen window can still be loaded.
            setIncludeUnavailableCars(true)
            setIncludeNextAvailableSlot(true)
            setFrom(mFromCopy)
            setUntil(mUntilCopy)
        }
        Api.getInstance().getCar(
            this@StationBasedMapDashboardActivity,
            vehicleId,
            params,
            CreateBookingCallback(
                this@StationBasedMapDashboardActivity,
                mFromCopy,
                mUntilCopy
            )
        )
    }

    /**
     * Opens the search options screen with the effective window and the current choices. Its
     * result goes through setSelectedSearchArguments.
     */
    private fun onSearchClicked() {
        val today = Calendar.getInstance()
        val until = CalendarHelper.getSuitableRecommendedCarAvailableUntil(today)
        val from = mFrom ?: today
        val untilFinal = mUntil ?: until
        val intent = Intent(this, SearchOptionsActivity::class.java).apply {
            putExtra("ARGUMENT_FROM_DATE", from)
            putExtra("ARGUMENT_UNTIL_DATE", untilFinal)
            putExtra("ARGUMENT_IS_PRIVATE", mIsPrivate)
            putExtra("ARGUMENT_COMMERCIAL_ALLOWED", TeamHelper.featureCommercialBookings())
            putExtra("ARGUMENT_PRIVATE_ALLOWED", TeamHelper.featurePrivateBookings())
            putExtra("ARGUMENT_PLANNED_DISTANCE", mPlannedDistance)
            // The same key is written again below, and the later putExtra replaces this false, so
            // the screen receives mIsIncludingUnavailableCars.
            putExtra("ARGUMENT_IS_INCLUDING_UNAVAILABLE_CARS", false)
            putExtra("ARGUMENT_CURRENT_LAST_KNOWN_LOCATION", mLastKnownLocation)
            putExtra("ARGUMENT_CUSTOM_LOCATION", mFilteredPlace)
            putExtra("ARGUMENT_IS_INCLUDING_UNAVAILABLE_CARS", mIsIncludingUnavailableCars)
            putExtra("ARGUMENT_OPENED_FROM_MAP", true)
        }
        searchOptionsActivityResultLauncher.launch(intent)
        overridePendingTransitionOpen(R.anim.slide_from_bottom, R.anim.hold)
    }

    private fun onShowVehicleFilterSettingsClicked() {
        val intent = Intent(this, VehicleFilterSettingsActivity::class.java).apply {
            putParcelableArrayListExtra(
                "ARGUMENT_VEHICLE_CATEGORIES_SELECTED",
                mVehicleCategoriesSelected
            )
            putParcelableArrayListExtra(
                "ARGUMENT_CAR_FEATURES_SELECTED",
                mCarFeaturesSelected
            )
        }
        // REORDER_TO_FRONT brings an existing instance of the filter screen forward instead of
        // stacking a second one.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        vehicleFilterSettingsActivityResultLauncher.launch(intent)
        overridePendingTransitionOpen(R.anim.slide_from_bottom, R.anim.hold)
    }

    /**
     * Opens the list screen with the effective window and the filters. Passing a parking,
     * optionally limited to unavailable vehicles, narrows the list to that parking.
     */
    private fun onShowListView(
        selectedParking: GraphitiParking? = null,
        shouldShowOnlyUnavailableVehicles: Boolean = false
    ) {
        val today = Calendar.getInstance()
        val recommendedUntil = CalendarHelper.getSuitableRecommendedCarAvailableUntil(today)
        val from = mFrom ?: today
        val until = mUntil ?: recommendedUntil
        from.removeSeconds()
        until.removeSeconds()

        val intent = Intent(this, SearchActivity::class.java).apply {
            putExtra("ARGUMENT_FROM", from)
            putExtra("ARGUMENT_UNTIL", until)
            putExtra("ARGUMENT_IS_PRIVATE", mIsPrivate)
            putExtra("ARGUMENT_PLANNED_DISTANCE", mPlannedDistance)
            putExtra("ARGUMENT_CURRENT_LAST_KNOWN_LOCATION", mLastKnownLocation)
            putExtra("ARGUMENT_IS_INCLUDING_UNAVAILABLE_CARS", true)
            putParcelableArrayListExtra(
                "ARGUMENT_VEHICLE_CATEGORIES_SELECTED",
                mVehicleCategoriesSelected
            )
            putParcelableArrayListExtra(
                "ARGUMENT_CAR_FEATURES_SELECTED",
                mCarFeaturesSelected
            )
            putExtra("ARGUMENT_CUSTOM_LOCATION", mFilteredPlace)
            // Tells the list screen whether the window came from the user. It is true only when
            // both ends are set.
            putExtra("ARGUMENT_IS_USER_SELECTED_TIME_RANGE", mFrom != null && mUntil != null)
            if (selectedParking != null) {
                putExtra("ARGUMENT_PARKING", selectedParking)
            }
            // Set only by a tap on a group marker's info window.
            if (shouldShowOnlyUnavailableVehicles) {
                putExtra("ARGUMENT_IS_SHOWING_ONLY_UNAVAILABLE_CARS", true)
            }
            putExtra("ARGUMENT_OPENED_FROM_MAP", true)
        }
        searchActivityResultLauncher.launch(intent)
        overridePendingTransitionOpen(R.anim.slide_from_right, R.anim.hold)
    }

    /**
     * A station chosen there comes back through favoritesActivityResultLauncher and is selected on
     * the map.
     */
    private fun showFavorites() {
        val intent = Intent(this, FavoritesActivity::class.java)
        favoritesActivityResultLauncher.launch(intent)
        overridePendingTransitionOpen(R.anim.slide_from_bottom, R.anim.hold)
    }

    private fun showParkingVehicles(parking: GraphitiParking) {
        onShowListView(
            selectedParking = parking
        )
    }

    /**
     * Zero hides the badge frame, but the count text is still written.
     */
    private fun updateMessagesBadge(badgeNumber: Int) {
        // Any positive count shows the frame with the number.
        findViewById<View>(R.id.messages_badge_frame).isVisible = badgeNumber > 0
        findViewById<TextView>(R.id.messages_badge).apply {
            text = String.format(Locale.getDefault(), "%d", badgeNumber)
        }
    }

    // override from parent classes
    override fun onResume() {
        // Every resume shows the search-again button, refreshes notifications and the current
        // booking, and restarts the once-a-minute ticker. No data is reloaded automatically.
        super.onResume()
        animateFriendsReferralButton()
        mMapView?.onResume()
        checkAppUserNotifications()
        updateCurrentBooking(false)
        // After returning to the screen the data may be stale, so the user is offered a reload.
        setSearchAgainVisibilityState(isVisible = true)
        scheduleRefreshingLastReloadString()
    }

    /**
     * Removing before posting keeps a single pending copy, even though onResume can run many
     * times.
     */
    private fun scheduleRefreshingLastReloadString() {
        mUpdateLastReloadStringHandler.removeCallbacks(mUpdateLastReloadStringRunnable)
        mUpdateLastReloadStringHandler.postDelayed(
            mUpdateLastReloadStringRunnable,
            mUpdateLastReloadStringInterval
        )
    }

    /**
     * Once the last reload is at least one minute old, the button is shown. With no reload
     * recorded yet, nothing happens.
     */
    private fun refreshingLastReloadString() {
        mLastReloadDate?.let { lastReload ->
            if (CalendarHelper.getDifferenceInMinutes(
                    lastReload,
                    Calendar.getInstance()
                ) >= 1
            ) {
                setSearchAgainVisibilityState(isVisible = true)
            }
        }
    }

    /**
     * Stopping the ticker here means no view updates happen while the screen is not in the
     * foreground.
     */
    override fun onPause() {
        super.onPause()
        mUpdateLastReloadStringHandler.removeCallbacks(mUpdateLastReloadStringRunnable)
        mMapView?.onPause()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        mMapView?.onLowMemory()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mMapView?.onSaveInstanceState(outState)
    }

    /**
     * The ticker is removed before the map is destroyed, so it cannot post into a destroyed
     * activity.
     */
    override fun onDestroy() {
        mUpdateLastReloadStringHandler.removeCallbacks(mUpdateLastReloadStringRunnable)
        // A NullPointerException from MapView.onDestroy is logged through Sentry and swallowed, so
        // super.onDestroy still runs.
        try {
            mMapView?.onDestroy()
        } catch (e: NullPointerException) {
            SentryLogcatAdapter.e(
                javaClass.simpleName,
                "Error while attempting MapView.onDestroy(), ignoring exception",
                e
            )
        }
        super.onDestroy()
    }

    /**
     * The map is stopped before the activity's own onStop. onStart does the reverse and starts it
     * after super.
     */
    override fun onStop() {
        mMapView?.onStop()
        super.onStop()
    }

    override fun onStart() {
        super.onStart()
        mMapView?.onStart()
    }

    /**
     * Uses a location returned at once when there is one. Otherwise mLastKnownLocation changes
     * only when the listener later delivers a fix.
     */
    private fun readOneTimeCurrentLocation(listener: LocationManagerHelper.LocationCallback) {
        val location = LocationManagerHelper.requestSingleUpdate(this, listener)
        if (location != null) {
            mLastKnownLocation = location
        }
    }

    /**
     * Failures and timeouts leave mLastKnownLocation unchanged, so the previous value, possibly
     * null, stays in use.
     */
    private fun onLocationListener(): LocationManagerHelper.LocationCallback {
        return object : LocationManagerHelper.LocationCallback {
            override fun onNewLocationAvailable(receivedLocation: Location?) {
                mLastKnownLocation = LocationManagerHelper.getAndroidLocationFromSdkLocation(receivedLocation)
            }

            /**
             * Nothing is shown to the user when the location read fails or times out.
             */
            override fun onReadLocationFailed() { /* do nothing here */
            }

            override fun onReadLocationTimeout() { /* do nothing here */
            }
        }
    }

    /**
     * The full reload runs configureMap again, which now takes the granted branch, enables the
     * my-location layer and loads data.
     */
    override fun onLocationPermissionGranted() {
        super.onLocationPermissionGranted()
        reloadMap()
    }

    /**
     * Without permission the map is still marked configured, and an initial load runs without a
     * user location.
     */
    override fun onLocationPermissionDenied() {
        super.onLocationPermissionDenied()
        mIsMapConfigured = true
        refreshAll(isInitialLoad = true)
    }

    /**
     * The badge number is derived from the full notification list by the helper.
     */
    override fun onReceivedAppUserNotifications(appUserNotifications: MutableList<AppUserNotification>) {
        UserNotificationsHelper.getNotificationBadgeNumber(appUserNotifications).also { badgeNumber ->
            updateMessagesBadge(badgeNumber)
        }
    }

    override fun onReceivedEmptyAppUserNotifications() {
        updateMessagesBadge(0)
    }

    override fun onAppLinksHandlingStarted() {
        showGlobalProgress()
    }

    override fun onAppLinksHandlingFinished() {
        dismissGlobalProgress()
    }

    override fun setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "station_based_map_dashboard")
    }

    override fun getToolbar(): Toolbar {
        return findViewById<View>(R.id.toolbar) as Toolbar
    }

    override fun overridePendingTransitionExit() { /* do nothing here */
    }

    override fun setRefreshing(isRefreshing: Boolean) { /* do nothing here */
    }

    override fun onTeamSelectedForStaticLink(team: Team, staticLinkData: Uri?) {
        // Any team that is not free-floating, with no static link, stays on this screen. Anything
        // else hands over to RoutingActivity and closes this one.
        if (!TeamHelper.featureFreeFloating() && staticLinkData == null) {
            // A full reset for the new team: defaults, map reload, referral visibility, booking,
            // notifications and bottom bar. The bar is rebuilt because favorites visibility
            // depends on the team.
            setDefaultParams()
            reloadMap()
            handleFriendsReferralVisibility()
            updateCurrentBooking(false)
            checkAppUserNotifications()
            updateBottomBar()
        } else {
            val intent = Intent(this, RoutingActivity::class.java)
            staticLinkData?.let {
                intent.putExtra("ARGUMENT_STATIC_LINK", staticLinkData)
            }
            startActivity(intent)
            finish()
        }
    }

    /**
     * The flags are cleared after the parent handles the team, so the reload below fetches the new
     * team's flags before any vehicles or parkings. A null team only clears the flags.
     */
    override fun onTeamSelected(team: Team?) {
        super.onTeamSelected(team)

        mTeamFlags = null
        team?.also {
            onTeamSelectedForStaticLink(it, null)
        }
    }

    private fun isFilterApplied(): Boolean {
        if (mVehicleCategoriesSelected.isNotEmpty()) {
            return true
        }
        return mCarFeaturesSelected.isNotEmpty()
    }

    /**
     * The launchers are registered as property initializers, during construction, because
     * registerForActivityResult must be called before the activity is started. A result with no
     * data is ignored.
     */
    private val searchOptionsActivityResultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            result.data?.also { data -> refreshWithSearchOptions(data) }
        }

    private val searchActivityResultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            result.data?.also { data -> refreshWithOptions(data) }
        }

    private val vehicleFilterSettingsActivityResultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            result.data?.also { data -> refreshWithFilterSettings(data) }
        }

    /**
     * Unlike the other launchers, this one acts only on RESULT_OK.
     */
    private val favoritesActivityResultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                result.data?.also { data ->
                    data.getParcelableExtra<GraphitiParking>("ARGUMENT_STATION")?.also {
                        // Creates or reuses the station's marker, then selects it and opens its
                        // sheet. A station without usable coordinates yields a null marker, and
                        // nothing happens.
                        selectParkingMarker(setParkingLocationMarker(it))
                    }
                }
            }
        }

    /**
     * A list screen result carries both the search choices and the filters, so both are applied
     * before the refresh.
     */
    private fun refreshWithOptions(intent: Intent) {
        setSelectedSearchArguments(intent)
        setSelectedFilterArguments(intent)
        updateUI(intent)
    }

    /**
     * A search options result updates only the window, scope, distance, place and availability
     * choice. Filters stay as they were.
     */
    private fun refreshWithSearchOptions(intent: Intent) {
        // update only search args
        setSelectedSearchArguments(intent)
        updateUI(intent)
    }

    /**
     * A filter result replaces only the categories and features.
     */
    private fun refreshWithFilterSettings(intent: Intent) {
        setSelectedFilterArguments(intent)
        updateUI(intent)
    }

    /**
     * Missing extras reset the fields. The window becomes null, which means "now until recommended
     * end", the scope falls back to the team default, and the place becomes null.
     */
    private fun setSelectedSearchArguments(intent: Intent) {
        mFrom = intent.getSerializableExtra("ARGUMENT_FROM") as Calendar?
        mUntil = intent.getSerializableExtra("ARGUMENT_UNTIL") as Calendar?
        mIsPrivate = intent.getBooleanExtra(
            "ARGUMENT_IS_PRIVATE",
            TeamHelper.isDefaultModePrivate()
        )
        // Never null after a result: a missing value becomes 0, which loads and displays the same
        // as no distance.
        mPlannedDistance = intent.getIntExtra("ARGUMENT_PLANNED_DISTANCE", 0)
        mFilteredPlace = intent.getParcelableExtra("ARGUMENT_CUSTOM_LOCATION")
        mIsIncludingUnavailableCars = intent.getBooleanExtra("ARGUMENT_IS_INCLUDING_UNAVAILABLE_CARS", false)
    }

    /**
     * Missing lists become empty lists, which clears the filters instead of keeping the previous
     * ones.
     */
    private fun setSelectedFilterArguments(intent: Intent) {
        mVehicleCategoriesSelected =
            intent.getParcelableArrayListExtra("ARGUMENT_VEHICLE_CATEGORIES_SELECTED")
                ?: ArrayList()
        mCarFeaturesSelected =
            intent.getParcelableArrayListExtra("ARGUMENT_CAR_FEATURES_SELECTED") ?: ArrayList()
    }

    /**
     * Refreshes the data unless the result reports unchanged criteria, then redraws the filter
     * badge and the search bar in every case.
     */
    private fun updateUI(intent: Intent) {
        // A missing flag counts as changed, so a result without it always triggers a refresh.
        val isShouldRefresh = intent.getBooleanExtra("ARGUMENT_SEARCH_CRITERIA_CHANGED", true)
        if (isShouldRefresh) {
            mFilteredPlace?.also { place ->
                place.latLng?.also {
                    moveMapToLatLng(it)
                }
                    ?: run {
                        refreshAll()
                    }
            }
                ?: run {
                    refreshAll()
                }
        }
        setSuitableFilterIcon()
        setSearchBarText()
    }

    /**
     * The search-again button is hidden only when the parent reports a change by returning true.
     * The same value is passed on to callers.
     */
    override fun showGlobalProgress(): Boolean {
        return if (super.showGlobalProgress()) {
            setSearchAgainVisibilityState(isVisible = false)
            true
        } else {
            false
        }
    }

    /**
     * Dismissing progress also hides the button, so a finished load does not leave it visible.
     */
    override fun dismissGlobalProgress(): Boolean {
        return if (super.dismissGlobalProgress()) {
            setSearchAgainVisibilityState(isVisible = false)
            true
        } else {
            false
        }
    }

    /**
     * True when the team shows parkings but not vehicles. In that case parkings own the progress
     * indicator.
     */
    internal fun shouldOnlyShowParkings(): Boolean {
        return TeamHelper.featureStationBasedMapShowsParkings() && !TeamHelper.featureStationBasedMapShowsVehicles()
    }

    /**
     * Stamps the reload time read by the ticker and by the last-reload text. It is internal, so
     * the module's load callbacks can call it.
     */
    internal fun setLastReloadDate() {
        mLastReloadDate = Calendar.getInstance()
    }

    /**
     * Marker tag for a single unavailable vehicle at a parking. When a second vehicle arrives at
     * the same parking, setUnavailableVehicleGroupLocationMarker replaces it with
     * UnavailableVehiclesGroup.
     */
    data class UnavailableVehicle constructor(var vehicle: GraphitiVehicle) : Parcelable {
        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeParcelable(vehicle, flags)
        }

        class Creator : Parcelable.Creator<UnavailableVehicle> {
            override fun createFromParcel(parcel: Parcel): UnavailableVehicle {
                // The !! makes unparceling throw when the parcel holds no vehicle.
                val vehicle: GraphitiVehicle = parcel.readParcelable(UnavailableVehicle::class.java.classLoader)!!
                return UnavailableVehicle(vehicle)
            }

            override fun newArray(size: Int): Array<UnavailableVehicle?> {
                return arrayOfNulls(size)
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<UnavailableVehicle> = Creator()
        }
    }

    /**
     * Marker tag for a parking that has two or more unavailable vehicles. Selecting it opens its
     * info window, and tapping that window opens the list of those vehicles.
     */
    data class UnavailableVehiclesGroup constructor(var vehicle: GraphitiVehicle) : Parcelable {
        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeParcelable(vehicle, flags)
        }

        class Creator : Parcelable.Creator<UnavailableVehiclesGroup> {
            override fun createFromParcel(parcel: Parcel): UnavailableVehiclesGroup {
                val vehicle: GraphitiVehicle = parcel.readParcelable(UnavailableVehiclesGroup::class.java.classLoader)!!
                return UnavailableVehiclesGroup(vehicle)
            }

            override fun newArray(size: Int): Array<UnavailableVehiclesGroup?> {
                return arrayOfNulls(size)
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<UnavailableVehiclesGroup> = Creator()
        }
    }

    companion object {
        /**
         * The span in meters passed to getLocationBoundAroundLocation when the first camera move
         * centers on the user.
         */
        private const val DEFAULT_REGION_SPAN_METERS = 1000.0
    }
}
