/*
 * Shows available vehicles for the visible map area on a Google map and opens a booking modal for
 * a tapped vehicle. Once the map is ready, the camera is placed around the user's location, around
 * a small sample of vehicles, or on a default bound. Each camera move that moveMapToBounds
 * animates ends in loadCurrentMapBoundsVehicleData. That call fetches the teams and then queries
 * each team's vehicles one after another. Each query switches the globally selected Api team, so
 * dismissGlobalProgress(true) and resetOriginalTeam restore the team captured in onCreate. The
 * mIsAutoMovement flag separates camera moves made by code from user moves, and only user moves
 * show the search-again button.
 */
package de.torralix.fleetbutler.activities

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.util.SparseArray
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.api.BasicCallback
import de.torralix.fleetbutler.api.GraphitiBasicCallback
import de.torralix.fleetbutler.extensions.overridePendingTransitionOpen
import de.torralix.fleetbutler.extensions.setupToolbarWithHome
import de.torralix.fleetbutler.helper.AnalyticsHelper
import de.torralix.fleetbutler.helper.CalendarHelper
import de.torralix.fleetbutler.helper.CustomGraphicsProvider
import de.torralix.fleetbutler.helper.LocationManagerHelper
import de.torralix.fleetbutler.helper.MapHelper
import de.torralix.fleetbutler.helper.PrintHelper
import de.torralix.fleetbutler.helper.TeamHelper
import de.torralix.fleetbutler.models.BoundingBox
import de.torralix.fleetbutler.models.GraphitiGenericArrayResponse
import de.torralix.fleetbutler.models.GraphitiTeam
import de.torralix.fleetbutler.models.GraphitiVehicle
import de.torralix.fleetbutler.models.ParamsForGraphitiCallBuilder
import de.torralix.fleetbutler_sdk.Api
import de.torralix.fleetbutler_sdk.Callback
import de.torralix.fleetbutler_sdk.models.Booking
import de.torralix.fleetbutler_sdk.models.Car
import de.torralix.fleetbutler_sdk.models.EnumSharingSchema
import de.torralix.fleetbutler_sdk.models.Team
import java.util.Calendar
import org.json.JSONObject

class LiveMapActivity : IndividualActivity() {
    // ---------------------------------------------- VARIABLES ---------------------------------------------------------
    var mIsPrivate = false

    /**
     * Teams whose vehicles are queried, i.e. every fetched team whose sharing schema is not
     * FREE_FLOATING; filled by loadTeams, emptied by clearMap, and walked by index in
     * loadAllTeamsVehicles.
     */
    var mTeamsList: ArrayList<GraphitiTeam> = ArrayList()
    /**
     * One marker per vehicle id (as Int), so a vehicle returned by several team queries is drawn
     * once; the markers are removed in clearMap.
     */
    private val mVehicleMarkersArray: SparseArray<Marker> = SparseArray()
    /**
     * For each vehicle id, the teams whose query returned it, in load order; onSelectVehicle books
     * through the first entry.
     */
    private val mVehicleTeamsArray: SparseArray<ArrayList<GraphitiTeam>> = SparseArray()

    private var mMapView: MapView? = null
    private var mGoogleMap: GoogleMap? = null
    private var mSearchAgainButton: View? = null
    /**
     * True while a camera move started by moveMapToBounds without a user-location request is
     * running; onCameraIdleListener uses it to decide on the search-again button and then resets
     * it.
     */
    private var mIsAutoMovement = false
    private var mLocationIcon: ImageView? = null
    private var mLocationProgress: View? = null
    /**
     * USER_POSITION after an animation to the user's location has finished, CUSTOM_POSITION as
     * soon as any camera move starts; updateLocationIcon picks the filled or outlined icon from
     * it.
     */
    var mLocationIconState = EnumLocationIconState.CUSTOM_POSITION
    /**
     * Latest fix seen; onLocationListener only moves the camera while this is still null, so the
     * first fix does the positioning and later fixes are only stored.
     */
    private var mLastKnownLocation: Location? = null
    private var mChangeBookingMode: View? = null
    private var mChangeBookingModeTitle: TextView? = null

    /**
     * Team selected in Api when the screen opened; loadVehicles overwrites the global selection
     * per team, and resetOriginalTeam puts this one back.
     */
    private var mOriginalSelectedTeam: Team? = null

    /**
     * Set after the first updateChangeBookingModeView, so the scope is derived from team features
     * once and later reloads keep what the user picked in the dialog.
     */
    private var mIsChangeBookingModeStateFound = false

    // ---------------------------------------------- ENUMERATORS -------------------------------------------------------
    enum class EnumLocationIconState {
        CUSTOM_POSITION, USER_POSITION
    }

    // ---------------------------------------------- COMPANION OBJECT --------------------------------------------------
    companion object {
        /**
         * Result code handed to the caller together with the created booking in the RESULT_BOOKING
         * extra.
         */
        const val RESULT_CREATE_BOOKING = 55
        private const val LOCATION_PERMISSION_REQUEST = 1
        /**
         * Region size passed to getLocationBoundAroundLocation whenever the camera is framed
         * around a location.
         */
        private const val DEFAULT_REGION_SPAN_METERS = 4000.0
    }

    // ---------------------------------------------- CALLING FUNCTIONS -------------------------------------------------
    override fun setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "live_map")
    }

    // ---------------------------------------------- OVERRIDE FUNCTIONS ------------------------------------------------
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live_map)
        setupToolbarWithHome()

        // Captured before any loadVehicles call can change the global team selection.
        mOriginalSelectedTeam = Api.getInstance().selectedTeam

        // Initial scope only; the first team load may replace it.
        mIsPrivate = TeamHelper.isDefaultModePrivate()

        // Stays visible until the vehicle loading chain or a failed positioning calls
        // dismissGlobalProgress.
        showGlobalProgress()

        mSearchAgainButton = findViewById(R.id.search_again)
        // Reloads vehicles for whatever region is visible now; the button is hidden first, and
        // showGlobalProgress also hides it.
        mSearchAgainButton?.setOnClickListener {
            setSearchAgainVisibilityState(false)
            loadCurrentMapBoundsVehicleData()
        }
        mLocationIcon = findViewById(R.id.current_location_icon)
        mLocationProgress = findViewById(R.id.read_location_progress)
        findViewById<View>(R.id.current_location).setOnClickListener {
            moveMapToCurrentLocation()
        }

        mChangeBookingMode = findViewById(R.id.change_mode)
        mChangeBookingMode?.setOnClickListener { onSelectBookingMode() }
        mChangeBookingModeTitle = findViewById(R.id.change_mode_button_title)
        mChangeBookingModeTitle?.setCompoundDrawablesWithIntrinsicBounds(
            null, null, ContextCompat.getDrawable(this, R.drawable.ic_arrow_down_black_24dp), null
        )

        mMapView = findViewById(R.id.map)
        // MapView needs every lifecycle callback forwarded; this one gets the saved state, and the
        // overrides at the end forward the rest.
        mMapView?.onCreate(savedInstanceState)
        reloadMap()
    }

    // ---------------------------------------------- FUNCTIONS ---------------------------------------------------------
    private fun reloadMap() {
        clearMap()
        configureMap()
    }

    /**
     * Drops all markers and the id maps and empties mTeamsList, so every reload fetches teams
     * again; the global team selection is not touched here.
     */
    private fun clearMap() {
        // Ensure we do not store any values on the internal vehicle tag
        for (i in 0 until mVehicleMarkersArray.size()) {
            mVehicleMarkersArray.valueAt(i).tag = null
            mVehicleMarkersArray.valueAt(i).remove()
        }
        mVehicleMarkersArray.clear()
        mVehicleTeamsArray.clear()
        mTeamsList.clear()
        mGoogleMap?.clear()
    }

    private fun configureMap() {
        // Everything that needs the map runs inside this callback, so until it fires mGoogleMap is
        // null and the mGoogleMap?. calls elsewhere do nothing.
        mMapView?.getMapAsync { googleMap ->
            mGoogleMap = googleMap
            googleMap?.setPadding(0, PrintHelper.dpToPx(16), 0, 0)
            mGoogleMap?.uiSettings?.isMapToolbarEnabled = false
            mGoogleMap?.uiSettings?.isMyLocationButtonEnabled = false
            mGoogleMap?.uiSettings?.isRotateGesturesEnabled = false
            mGoogleMap?.uiSettings?.isTiltGesturesEnabled = false
            mGoogleMap?.uiSettings?.isCompassEnabled = false

            // Jump without animation to the default bound so the map shows a sensible area while
            // the location or the permission is still pending; a null bound leaves the map's own
            // default view.
            val mapBound = MapHelper.getDefaultMapBound(this)
            if (mapBound != null)
                mGoogleMap?.moveCamera(
                    CameraUpdateFactory.newLatLngBounds(
                        mapBound,
                        PrintHelper.getDisplayWidth(this, false),
                        PrintHelper.getDisplayHeight(this, false),
                        0
                    )
                )

            // Move-start resets the location icon, idle decides on the search-again button, and
            // marker taps open the booking flow.
            mGoogleMap?.setOnCameraMoveStartedListener { onCameraMoveStartedListener() }
            mGoogleMap?.setOnCameraIdleListener { onCameraIdleListener() }
            mGoogleMap?.setOnMarkerClickListener { marker -> onMarkerClicked(marker) }

            // Without fine location the request is made one second later;
            // onRequestPermissionsResult then calls configureMap again on grant or
            // setInitialRegion on denial.
            if (ActivityCompat.checkSelfPermission(
                    this, Manifest.permission.ACCESS_FINE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                Handler(Looper.getMainLooper()).postDelayed({ checkForLocationPermission() }, 1000)
            } else {
                // Asks for one fix with initial positioning; a location the helper returns right
                // away is stored by readOneTimeCurrentLocation and used below, and otherwise
                // vehicles load for the current bounds while a later fix can still reposition
                // through setInitialRegion.
                readOneTimeCurrentLocation(onLocationListener(true))

                // Set only in this branch because the my-location layer needs the location
                // permission.
                mGoogleMap?.isMyLocationEnabled = true

                if (mLastKnownLocation != null) {
                    moveMapToBounds(
                        LocationManagerHelper.getLocationBoundAroundLocation(
                            LatLng(
                                mLastKnownLocation!!.latitude,
                                mLastKnownLocation!!.longitude
                            ), DEFAULT_REGION_SPAN_METERS
                        )
                    )
                } else {
                    loadCurrentMapBoundsVehicleData()
                }
            }
        }
    }

    /**
     * A null bound ends loading at once (progress dismissed, original team restored). With
     * isUserLocationRequest false the move counts as automatic, so the following idle keeps
     * search-again hidden; with true the icon becomes USER_POSITION once the animation finishes.
     */
    private fun moveMapToBounds(mapBounds: LatLngBounds?, isUserLocationRequest: Boolean = false) {
        if (mapBounds == null) {
            dismissGlobalProgress(true)
            return
        }

        mIsAutoMovement = !isUserLocationRequest
        // Animates in 200 ms with 64 dp padding around the bound. On finish vehicles load for the
        // new visible region. When the animation is cancelled, for example by another camera move,
        // only the progress indicators are cleared and no vehicles are loaded.
        mGoogleMap?.animateCamera(CameraUpdateFactory.newLatLngBounds(
            mapBounds,
            PrintHelper.getDisplayWidth(this, false),
            PrintHelper.getDisplayHeight(this, false),
            PrintHelper.dpToPx(64)
        ), 200, object : GoogleMap.CancelableCallback {
            override fun onFinish() {
                if (isUserLocationRequest) {
                    mLocationIconState = EnumLocationIconState.USER_POSITION
                    updateLocationIcon()
                }
                hideReadLocationProgress()
                loadCurrentMapBoundsVehicleData()
            }

            override fun onCancel() {
                hideReadLocationProgress()
                dismissGlobalProgress(true)
            }
        })
    }

    /**
     * Full reload path: show progress, clear markers and teams, then fetch teams, which in turn
     * starts the per-team vehicle queries.
     */
    fun loadCurrentMapBoundsVehicleData() {
        showGlobalProgress()
        clearMap()
        loadTeams()
    }

    @SuppressLint("Deprecation")
    private fun loadTeams() {
        // Only id and sharing_schema plus features and etag are requested: features feed
        // updateChangeBookingModeView and etag is copied into the Team in loadVehicles; one page
        // of up to 1000 teams is requested.
        val parameters = ParamsForGraphitiCallBuilder().apply {
            setFields("teams", listOf("id", "sharing_schema"))
            setExtraFields("teams", listOf("features", "etag"))
            setPage("size", "1000")
        }

        Api.GraphitiApi<GraphitiGenericArrayResponse<GraphitiTeam>>().getGraphitiCallResults(
            this,
            GraphitiGenericArrayResponse(GraphitiTeam::class.java).classType,
            listOf("teams"),
            parameters.export(),
            object :
                GraphitiBasicCallback<GraphitiGenericArrayResponse<GraphitiTeam>>(this) {
                override fun success(teamsResponse: GraphitiGenericArrayResponse<GraphitiTeam>) {
                    super.success(teamsResponse)

                    // FREE_FLOATING teams are left out; a null or empty response leaves the list
                    // empty, and loadAllTeamsVehicles then just dismisses progress.
                    if (!teamsResponse.data.isNullOrEmpty()) {
                        mTeamsList.addAll(
                            teamsResponse.data.filter { it.sharingSchema != EnumSharingSchema.FREE_FLOATING }
                        )
                    }
                    startLoadingAllTeamsVehicles()
                }

                override fun failure(error: Callback.Error, response: JSONObject?) {
                    super.failure(error, response)
                        // Continues after a failure as well, so progress is dismissed and the
                        // original team restored even though no teams were loaded.
                        startLoadingAllTeamsVehicles()
                }
            }
        )
    }

    /**
     * On the first load this derives the booking mode from the fetched teams before any vehicle
     * query. Example: if the teams call failed, the list is empty, mIsPrivate becomes false and
     * the mode button stays hidden on later reloads.
     */
    fun startLoadingAllTeamsVehicles() {
        if (!mIsChangeBookingModeStateFound)
            updateChangeBookingModeView()

        loadAllTeamsVehicles()
    }

    /**
     * Loads teams strictly one after another: each query's callback starts the next index, success
     * or not. Example with 3 teams: indices 0, 1, 2, then dismissGlobalProgress(true) restores the
     * original team. The index must be below mTeamsList.size.
     */
    fun loadAllTeamsVehicles(index: Int = 0) {
        if (mTeamsList.size > 0)
            loadVehicles(mTeamsList[index], object : OnTeamLoadVehiclesListener {
                override fun onVehiclesLoadingFinished(success: Boolean, team: GraphitiTeam?) {
                    // Load the teams one after another
                    if (index + 1 < mTeamsList.size)
                        loadAllTeamsVehicles(index + 1)
                    else
                        dismissGlobalProgress(true)
                }
            })
        else
            dismissGlobalProgress(true)
    }

    /**
     * Reports the end of one team's vehicle query; loadAllTeamsVehicles ignores both arguments and
     * only advances.
     */
    interface OnTeamLoadVehiclesListener {
        fun onVehiclesLoadingFinished(success: Boolean, team: GraphitiTeam?)
    }

    @SuppressLint("Deprecation")
    private fun loadVehicles(team: GraphitiTeam?, listener: OnTeamLoadVehiclesListener?) {
        if (team?.id == null) {
            dismissGlobalProgress(true)
            return
        }
        val t = Team()
        t.id = team.id
        t.etag = team.etag

        // loadVehicles changes the globally selected team for each team it queries, so the Api
        // calls run in that team's context. dismissGlobalProgress(true)
        // restores the team captured in onCreate once loading ends.
        Api.getInstance().setSelectedTeam(this, t)

        // Corners of the visible region as floats; before the map is ready all are null, and then
        // the bounding_box filter is left out, so the query is not limited by area.
        val curBounds = mGoogleMap?.projection?.visibleRegion?.latLngBounds
        val neLat = curBounds?.northeast?.latitude?.toFloat()
        val neLng = curBounds?.northeast?.longitude?.toFloat()
        val swLat = curBounds?.southwest?.latitude?.toFloat()
        val swLng = curBounds?.southwest?.longitude?.toFloat()

        val bounds = BoundingBox().apply {
            this.neLat = neLat
            this.neLng = neLng
            this.swLat = swLat
            this.swLng = swLng
        }

        // Asks for available cars with id, vehicle_type and location in the current scope, limited
        // to the visible box only when all four corners are known.
        val parameters = ParamsForGraphitiCallBuilder().apply {
            setFields("cars", listOf("id", "vehicle_type"))
            setExtraFields("cars", listOf("location"))
            setFilter("available", value = true)
            if (bounds.neLat != null && bounds.neLng != null && bounds.swLat != null && bounds.swLng != null)
                setFilter("bounding_box", values = bounds.toJSON())
            setFilter("is_private", value = mIsPrivate)
            setPage("size", "1000")
        }

        Api.GraphitiApi<GraphitiGenericArrayResponse<GraphitiVehicle>>().getGraphitiCallResults(
            this, GraphitiGenericArrayResponse(GraphitiVehicle::class.java).classType,
            listOf("cars"), parameters.export(),
            object: GraphitiBasicCallback<GraphitiGenericArrayResponse<GraphitiVehicle>>(this) {
                override fun success(mapVehiclesResponse: GraphitiGenericArrayResponse<GraphitiVehicle>) {
                    super.success(mapVehiclesResponse)
                    // Vehicles without id or location are skipped; a null data list is reported as
                    // an unsuccessful load, but the chain still moves on.
                    if (mapVehiclesResponse.data != null) {
                        for (vehicle in mapVehiclesResponse.data) {
                            if (vehicle.id == null || vehicle.location == null)
                                continue
                            this@LiveMapActivity.setVehicleLocationMarker(vehicle, team)
                        }
                        listener?.onVehiclesLoadingFinished(true, team)
                    } else
                        listener?.onVehiclesLoadingFinished(false, team)
                }

                // The base failure handling is not run here; the listener alone moves the chain
                // on.
                override fun failure(error: Callback.Error, response: JSONObject?) {
                    listener?.onVehiclesLoadingFinished(false, team)
                }
            })
    }

    /**
     * Records the team for the vehicle every time, but creates a marker only on the first
     * sighting, tagged with that vehicle and given an icon by vehicle type. Example: vehicle 42
     * returned by team A and then team B gives teams [A, B], one marker, and the tag keeps team
     * A's vehicle object, while B's call only moves the marker.
     */
    fun setVehicleLocationMarker(vehicle: GraphitiVehicle, team: GraphitiTeam?) {
        if (vehicle.id == null) return

        val lat = vehicle.location?.lat
        val lng = vehicle.location?.lng
        val id = vehicle.id?.toInt()
        var marker: Marker?

        if (lat == null || lng == null || id == null)
            return
        val vehicleLocation = LatLng(lat.toDouble(), lng.toDouble())
        val teams = mVehicleTeamsArray.get(id) ?: ArrayList()
        team?.let { teams.add(it) }
        mVehicleTeamsArray.put(id, teams)

        val oldMarker = mVehicleMarkersArray.get(id)
        if (oldMarker == null) {
            marker = mGoogleMap?.addMarker(MarkerOptions().position(vehicleLocation))
            marker?.tag = vehicle
            mVehicleMarkersArray.put(id, marker)
            marker?.setIcon(CustomGraphicsProvider.legacyVehicleMapMarker(this, vehicle.vehicleType))
        } else
            oldMarker.position = vehicleLocation
    }

    /**
     * Shows the spinner in place of the icon and asks for a fix. A known location is framed right
     * away as a user request. Otherwise the listener frames the first fix, provided
     * mLastKnownLocation is still null.
     */
    private fun moveMapToCurrentLocation() {
        showReadLocationProgress()
        readOneTimeCurrentLocation(onLocationListener())

        if (mLastKnownLocation != null) {
            moveMapToBounds(LocationManagerHelper.getLocationBoundAroundLocation(
                LatLng(
                    mLastKnownLocation!!.latitude,
                    mLastKnownLocation!!.longitude
                ),
                DEFAULT_REGION_SPAN_METERS
            ), true)
        }
    }

    /**
     * Returning true consumes every marker tap, so the map's default tap behaviour never runs;
     * markers without a vehicle tag are ignored.
     */
    private fun onMarkerClicked(marker: Marker): Boolean {
        val vehicle = (marker.tag as? GraphitiVehicle)
        if (vehicle != null) {
            onSelectVehicle(vehicle)
        }
        return true
    }

    /**
     * Fires for code-driven moves too, so moveMapToBounds sets USER_POSITION again only after its
     * animation has finished.
     */
    private fun onCameraMoveStartedListener() {
        mLocationIconState = EnumLocationIconState.CUSTOM_POSITION
        updateLocationIcon()
    }

     /**
      * Search-again appears only after moves the user made; resetting the flag makes the next idle
      * count as a user move.
      */
     private fun onCameraIdleListener() {
        setSearchAgainVisibilityState(!mIsAutoMovement)
        mIsAutoMovement = false
    }

    @SuppressLint("Deprecation")
    private fun checkForLocationPermission() {
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // Permission has not been granted yet. Request it directly.
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
                LOCATION_PERMISSION_REQUEST
            )
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first result, the fine location permission as the first entry of the request,
        // decides; an empty result array changes nothing.
        if (requestCode == LOCATION_PERMISSION_REQUEST && grantResults.isNotEmpty()) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                onLocationPermissionGranted()
            } else {
                onLocationPermissionDenied()
            }
        }
    }

    private fun onLocationPermissionGranted() {
        // Repeats the whole map setup through getMapAsync, which now takes the permission-granted
        // branch.
        configureMap()
    }

    private fun onLocationPermissionDenied() {
        // Without location the camera is placed from a sample of vehicles or the default bound.
        setInitialRegion()
    }

    /**
     * A location returned directly becomes mLastKnownLocation; without one the spinner is hidden
     * because there is nothing to move to yet.
     */
    private fun readOneTimeCurrentLocation(listener: LocationManagerHelper.LocationCallback) {
        val location = LocationManagerHelper.requestSingleUpdate(this, listener)
        if (location != null)
            mLastKnownLocation = location
        else
            hideReadLocationProgress()
    }

    /**
     * Moves the camera only while the activity is not finishing and no location was stored yet.
     * With isInitialPositioningNeeded it hands the fix, even a null one, to setInitialRegion.
     * Otherwise it frames a non-null fix as a user request. Each delivered fix, null included, is
     * then stored. Failure and timeout are ignored.
     */
    private fun onLocationListener(isInitialPositioningNeeded: Boolean = false): LocationManagerHelper.LocationCallback =
        object : LocationManagerHelper.LocationCallback {
            override fun onNewLocationAvailable(location: de.torralix.fleetbutler_sdk.models.Location?) {
                val gmsLatLng = LocationManagerHelper.getAndroidLocationFromSdkLocation(location)
                if (!isFinishing && mLastKnownLocation == null) {
                    if (isInitialPositioningNeeded)
                        setInitialRegion(gmsLatLng)
                    else if (gmsLatLng != null) {
                        moveMapToBounds(LocationManagerHelper.getLocationBoundAroundLocation(
                            LatLng(
                                gmsLatLng.latitude,
                                gmsLatLng.longitude
                            ),
                            DEFAULT_REGION_SPAN_METERS
                        ), true)
                    }
                }
                mLastKnownLocation = gmsLatLng
            }

            override fun onReadLocationFailed() {}
            override fun onReadLocationTimeout() {}
        }

    @SuppressLint("Deprecation")
    private fun setInitialRegion(userLocation: Location? = null) {
        clearMap()
        mLastKnownLocation = userLocation
        if (userLocation != null)
            moveMapToBounds(LocationManagerHelper.getLocationBoundAroundLocation(
                LatLng(
                    userLocation.latitude,
                    userLocation.longitude
                ),
                DEFAULT_REGION_SPAN_METERS
            ))
        else {
            val parameters = ParamsForGraphitiCallBuilder().apply {
                setFields("cars", listOf("id"))
                setFilter("available", value = true)
                setFilter("is_private", value = mIsPrivate)
                setPage("size", "5")
            }

            Api.GraphitiApi<GraphitiGenericArrayResponse<GraphitiVehicle>>().getGraphitiCallResults(
                this, GraphitiGenericArrayResponse(GraphitiVehicle::class.java).classType,
                listOf("cars"), parameters.export(),
                object: GraphitiBasicCallback<GraphitiGenericArrayResponse<GraphitiVehicle>>(this) {
                    override fun success(mapVehiclesResponse: GraphitiGenericArrayResponse<GraphitiVehicle>) {
                        super.success(mapVehiclesResponse)

                        val builder = LatLngBounds.Builder()
                        // The flag guards build(), which throws when no point was included;
                        // example: a single car gives a zero-size bound that the 64 dp padding in
                        // moveMapToBounds frames.
                        var set = false
                        if (mapVehiclesResponse.data != null) {
                            for (vehicle in mapVehiclesResponse.data) {
                                if (vehicle.id == null)
                                    continue
                                val lat = vehicle.location?.lat
                                val lng = vehicle.location?.lng
                                if (lat != null && lng != null) {
                                    builder.include(LatLng(lat.toDouble(), lng.toDouble()))
                                    set = true
                                }
                            }
                        }

                        moveMapToBounds(if (set) builder.build()
                        else
                            MapHelper.getDefaultMapBound(this@LiveMapActivity))
                    }

                    override fun failure(error: Callback.Error, response: JSONObject?) {
                        // A failed sample falls back to the default bound; if that is null too,
                        // moveMapToBounds ends loading.
                        moveMapToBounds(MapHelper.getDefaultMapBound(this@LiveMapActivity))
                    }
                })
        }
    }

    private fun setSearchAgainVisibilityState(isVisible: Boolean) {
        mSearchAgainButton?.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    private fun updateLocationIcon() {
        val iconId = if (mLocationIconState == EnumLocationIconState.USER_POSITION)
            R.drawable.ic_location_arrow
        else
            R.drawable.ic_location_arrow_outline
        mLocationIcon?.let { PrintHelper.localPicture(this, iconId, it) }
    }

    /**
     * Scans the features of all loaded teams. Private mode is chosen only when some team allows
     * private bookings and none allows commercial ones. Examples: only private gives mIsPrivate
     * true and a hidden button; both give mIsPrivate false and a visible button titled commercial;
     * neither gives false and a hidden button.
     */
    private fun updateChangeBookingModeView() {
        var privateBookingsFeatureFound = false
        var commercialBookingsFeatureFound = false

        for (team in mTeamsList) {
            if (team.features?.privateBookings == true)
                privateBookingsFeatureFound = true
            if (team.features?.commercialBookings == true)
                commercialBookingsFeatureFound = true
        }

        mIsPrivate = privateBookingsFeatureFound && !commercialBookingsFeatureFound

        mIsChangeBookingModeStateFound = true

        if (privateBookingsFeatureFound && commercialBookingsFeatureFound) {
            mChangeBookingMode?.visibility = View.VISIBLE
            mChangeBookingModeTitle?.setText(
                if (mIsPrivate)
                    R.string.booking_scope_private
                else
                    R.string.booking_scope_commercial
            )
        } else mChangeBookingMode?.visibility = View.GONE
    }

    // ---------------------------------------------- FUNCTIONS OF BASE CLASS -------------------------------------------
    override fun showGlobalProgress(): Boolean {
        // Search-again is hidden only when the base class reports that it showed the progress.
        if (super.showGlobalProgress()) {
            setSearchAgainVisibilityState(false)
            return true
        }
        return false
    }

    /**
     * True also restores the original team and is used when a loading chain ends; the booking flow
     * passes false so that the team chosen in onSelectVehicle stays selected.
     */
    fun dismissGlobalProgress(shouldResetOriginalTeam: Boolean = true) {
        if (super.dismissGlobalProgress())
            setSearchAgainVisibilityState(false)
        if (shouldResetOriginalTeam)
            resetOriginalTeam()
    }

    private fun showReadLocationProgress() {
        mLocationIcon?.visibility = View.GONE
        mLocationProgress?.visibility = View.VISIBLE
    }

    fun hideReadLocationProgress() {
        mLocationProgress?.visibility = View.GONE
        mLocationIcon?.visibility = View.VISIBLE
    }

    // ---------------------------------------------- LISTENER ----------------------------------------------------------
    val modalCreateBookingActivityResultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode == Activity.RESULT_OK && it.data != null) {
                val booking = it.data!!.getParcelableExtra<Booking>("RESULT_BOOKING")
                val intent = Intent()
                intent.putExtra("RESULT_BOOKING", booking)
                setResult(RESULT_CREATE_BOOKING, intent)
                overridePendingTransitionAndFinish()
            }
    }

    private fun onSelectBookingMode() {
        MaterialAlertDialogBuilder(this, R.style.WhiteLabelAlertDialog).apply {
            setTitle(R.string.pre_booking_usage_type_label)
            // Index 0 is commercial and 1 is private; vehicles reload only when the scope actually
            // changes, and the dialog closes on any pick.
            setSingleChoiceItems(R.array.booking_scope_entries_array, if (mIsPrivate) 1 else 0) { i, newIndex ->
                val newIsPrivate = newIndex == 1
                if (mIsPrivate != newIsPrivate) {
                    mIsPrivate = newIsPrivate
                    mChangeBookingModeTitle?.setText(
                            if (mIsPrivate)
                                R.string.booking_scope_private
                            else
                                R.string.booking_scope_commercial
                    )
                    loadCurrentMapBoundsVehicleData()
                }
                i.dismiss()
            }
        }.show()
    }

    /**
     * Books through the first team recorded for the vehicle: progress is shown, that team is
     * selected through TeamHelper, and only on success does showCreateBooking run; a failed switch
     * dismisses progress without restoring the original team.
     */
    private fun onSelectVehicle(vehicle: GraphitiVehicle?) {
        val id = vehicle?.id?.toInt()
        if (vehicle == null || id == null)
            return

        val vehicleTeams = mVehicleTeamsArray.get(id)
        if (vehicleTeams.size == 0) return

        showGlobalProgress()

        val team = vehicleTeams[0]

        TeamHelper.changeSelectedTeam(this, team.id, object: TeamHelper.TeamChangeListener {
            override fun teamChanged(team: Team) { showCreateBooking(vehicle, team) }
            override fun teamChangeFailed() { dismissGlobalProgress(false) }
        })
    }

    private fun showCreateBooking(vehicle: GraphitiVehicle?, team: Team?) {
        // The car is requested from now until the recommended end, with unavailable cars and the
        // next available slot included, so a car that is busy now still returns a start time.
        val id = vehicle?.id?.toInt() ?: return
        val now = Calendar.getInstance()
        val nextBank = CalendarHelper.getSuitableRecommendedCarAvailableUntil(now)

        val parameters = Api.ParamsForGetCarBuilder()
        parameters.setIsPrivate(mIsPrivate)
        parameters.setIncludeUnavailableCars(true)
        parameters.setIncludeNextAvailableSlot(true)
        parameters.setFrom(now)
        parameters.setUntil(nextBank)

        Api.getInstance().getCar(
            this,
            id,
            parameters,
            object : BasicCallback<Car>(this) {
                @SuppressLint("Deprecation")
                override fun success(car: Car) {
                    super.success(car)
                    val createIntent = Intent(this@LiveMapActivity, ModalCreateBookingActivity::class.java)
                    createIntent.putExtra("ARGUMENT_CAR", car)
                    createIntent.putExtra("ARGUMENT_IS_PRIVATE", mIsPrivate)
                    // Cost centers and customer references are offered only when bookings are not
                    // limited to private ones and the selected team has the matching feature.
                    createIntent.putExtra("ARGUMENT_WITH_COST_CENTER",
                        !TeamHelper.onlyPrivateBookingsPossible() && TeamHelper.featureCostCenters())
                    createIntent.putExtra("ARGUMENT_WITH_CUSTOMER_REFERENCE",
                            !TeamHelper.onlyPrivateBookingsPossible() && TeamHelper.featureCustomerReference())
                    // The modal starts at the car's next availability, and its end is computed
                    // from that start rather than from now.
                    createIntent.putExtra("ARGUMENT_FROM", car.availableFrom)
                    createIntent.putExtra("ARGUMENT_UNTIL", CalendarHelper.getSuitableRecommendedCarAvailableUntil(car.availableFrom))
                    createIntent.putExtra("ARGUMENT_TEAM", team)
                    modalCreateBookingActivityResultLauncher.launch(createIntent)
                    overridePendingTransitionOpen(R.anim.slide_from_bottom, R.anim.hold)
                }
                override fun finished() {
                    super.finished()
                    // Runs after success or failure; passing false keeps the team selected while
                    // the modal is open.
                    dismissGlobalProgress(false)
                }
            })

    }

    // ---------------------------------------------- FUNCTIONS OF CYCLE OBJECT -----------------------------------------
    override fun onBackPressed() {
        // Restores the team captured in onCreate before leaving by back navigation.
        resetOriginalTeam()
        super.onBackPressed()
    }

    /**
     * The MapView gets each lifecycle call of the activity; onStop calls it before super, while
     * the start-side calls come after super.
     */
    override fun onResume() {
        super.onResume()
        mMapView?.onResume()
    }

    override fun onPause() {
        super.onPause()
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

    override fun onDestroy() {
        // A NullPointerException from the MapView is logged and ignored so that super.onDestroy
        // still runs.
        try {
            mMapView?.onDestroy()
        } catch (npe: NullPointerException) {
            Log.e(this.javaClass.simpleName, "Error while attempting MapView.onDestroy(), ignoring exception", npe)
        }
        super.onDestroy()
    }

    override fun onStop() {
        mMapView?.onStop()
        super.onStop()
    }

    override fun onStart() {
        super.onStart()
        mMapView?.onStart()
    }

    /**
     * Restores the original team and closes with the activity's own transition, returning false.
     */
    override fun onSupportNavigateUp(): Boolean {
        resetOriginalTeam()
        overridePendingTransitionAndFinish()
        return false
    }

    /**
     * Does nothing when no team was selected when the screen opened.
     */
    private fun resetOriginalTeam() {
        if (mOriginalSelectedTeam != null)
            Api.getInstance().setSelectedTeam(this, mOriginalSelectedTeam)
    }
}
