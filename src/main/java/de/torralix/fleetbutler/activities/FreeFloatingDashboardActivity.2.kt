package de.torralix.fleetbutler.activities

import android.Manifest
import android.content.pm.PackageManager
import android.location.Location
import android.os.Handler
import android.os.Looper
import android.util.SparseArray
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polygon
import com.google.android.gms.maps.model.PolygonOptions
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.helper.MapHelper
import de.torralix.fleetbutler.helper.PrintHelper
import de.torralix.fleetbutler.helper.TeamHelper
import de.torralix.fleetbutler.helper.VehicleConnectionHelper
import de.torralix.fleetbutler.models.EnumTeamAreaKind
import de.torralix.fleetbutler.models.GraphitiGenericArrayResponse
import de.torralix.fleetbutler.models.GraphitiGenericResponse
import de.torralix.fleetbutler.models.GraphitiParking
import de.torralix.fleetbutler.models.GraphitiTeam
import de.torralix.fleetbutler.models.GraphitiVehicle
import de.torralix.fleetbutler.models.ParamsForGraphitiCallBuilder
import de.torralix.fleetbutler.models.TeamArea
import de.torralix.fleetbutler.models.UserStatus
import de.torralix.fleetbutler_sdk.Api
import de.torralix.fleetbutler_sdk.Api.GraphitiApi

class FreeFloatingDashboardActivity : DriverDashboardActivity(), VehicleConnectionHelper.VehicleConnectionListener {

    // region Variables
    private var mGoogleMap: GoogleMap? = null
    internal val mVehicleMarkersMap = HashMap<String, Marker?>()

    private var mIsSupportingCustomStationIcon = false
    private var mCurrentMapTeam: GraphitiTeam? = null
    private var mLastSelectedVehicle: GraphitiVehicle? = null
    private val mTeamAreasMarkers = ArrayList<Marker?>()

    private var mParkingMarkersArray = SparseArray<Marker?>()
    private val mMapAreaPolygons = ArrayList<Polygon?>()
    private var mMapView: MapView? = null
    private var mDefaultMapPaddingTop = 0
    private var mDefaultMapPaddingHorizontal = 0

    internal var mIsPrivate = false

    private val mMapVehicleDataRefreshInterval: Long = 60 * 1000L

    private val mMapVehicleDataRefreshHandler = Handler(Looper.getMainLooper())
    private val mMapVehicleDataRefreshRunnable = Runnable { loadVehicles(true) }

    // endregion

    // region init map functions
    private fun configureMap() {
        mMapView?.getMapAsync { googleMap ->
            mGoogleMap = googleMap
            mGoogleMap?.setPadding(mDefaultMapPaddingHorizontal, mDefaultMapPaddingTop, mDefaultMapPaddingHorizontal, 0)
            MapHelper.setStyleOnMap(
                this@FreeFloatingDashboardActivity,
                mGoogleMap,
                R.raw.map_style_json_colored
            )

            mGoogleMap?.uiSettings?.isMapToolbarEnabled = false
            mGoogleMap?.uiSettings?.isMyLocationButtonEnabled = false
            mGoogleMap?.uiSettings?.isRotateGesturesEnabled = false
            mGoogleMap?.uiSettings?.isTiltGesturesEnabled = false
            mGoogleMap?.uiSettings?.isCompassEnabled = false


            mGoogleMap?.setOnCameraIdleListener { onCameraIdleListener() }
            mGoogleMap?.setOnMarkerClickListener { marker -> onMarkerClickListener(marker) }
            mGoogleMap?.setOnMapClickListener { onMapClickListener() }

            val bounds = MapHelper.getDefaultMapBound(this@FreeFloatingDashboardActivity)
            if (bounds != null) {
                mGoogleMap?.moveCamera(
                    CameraUpdateFactory.newLatLngBounds(
                        bounds, PrintHelper.getDisplayWidth(this@FreeFloatingDashboardActivity, false),
                        PrintHelper.getDisplayHeight(this@FreeFloatingDashboardActivity, false), 0
                    )
                )

            }
            if (ActivityCompat.checkSelfPermission(
                    this@FreeFloatingDashboardActivity,
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                // Without fine location, the camera stays on the default bounds and map data is
                // not loaded here; the permission is asked again one second later.
                updateMapPosition(null)
                Handler(Looper.getMainLooper()).postDelayed({ checkForLocationPermission() }, 1000)
            } else {
                readOneTimeCurrentLocation(getOnLocationListener())
                mGoogleMap?.isMyLocationEnabled = true
                // mLastKnownLocation may still be null here, because the one-time read above is
                // asynchronous; then updateMapPosition falls back to the default bounds and does
                // not load map data.
                updateMapPosition(mLastKnownLocation)

            }
        }
    }

    private fun updateMapPosition(location: Location?) {
        if (location != null) {
            mGoogleMap?.moveCamera(
                CameraUpdateFactory
                    .newLatLngZoom(LatLng(location.latitude, location.longitude), 17f)
            )
            // Map data loads only once a real location is known, so the first vehicle and parking
            // queries run after the camera is centred.
            loadMapData()
        } else {
            val bounds = MapHelper.getDefaultMapBound(this)
            if (bounds != null) {
                mGoogleMap?.moveCamera(
                    CameraUpdateFactory.newLatLngBounds(
                        bounds, PrintHelper.getDisplayWidth(this, false),
                        PrintHelper.getDisplayHeight(this, false), 0
                    )
                )
            }
        }
    }
    // endregion


    // region Map data
    internal fun loadMapData() {
        mIsPrivate = TeamHelper.isDefaultModePrivate()
        loadTeamAreas()
        loadVehicles()
        loadParkingsData()
    }

    private fun scheduleRefreshingMapVehicleData() {
        // Removing the pending runnable first keeps a single refresh chain alive; every
        // loadVehicles call reschedules, so without this each manual reload would add another 60 s
        // loop.
        mMapVehicleDataRefreshHandler.removeCallbacks(mMapVehicleDataRefreshRunnable)
        mMapVehicleDataRefreshHandler.postDelayed(mMapVehicleDataRefreshRunnable, mMapVehicleDataRefreshInterval)
    }

    // region Team areas
    private fun loadTeamAreas(isSilent: Boolean = false) {
        val response = GraphitiGenericArrayResponse(GraphitiTeam::class.java)
        val paramsBuilder = ParamsForGraphitiCallBuilder().apply {
            setFields("teams", listOf("id", "image"))
            setFields("areas", listOf("id", "kind", "polygon", "center"))
            setInclude(listOf("areas"))
        }
        // With no selected team the query has no id filter, and singleBaseMapResult then decides
        // which team is used.
        Api.getInstance().selectedTeam?.id?.let {
            paramsBuilder.setFilter(
                "id",
                null,
                it.toInt()
            )
        }
        GraphitiApi().getGraphitiCallResults(this, response.classType, listOf("teams"),
            paramsBuilder.export(), object : JSONResultCallback {
                override fun onSuccess(result: GraphitiResponseInterface?) {
                    (result as? GraphitiGenericArrayResponse<*>)?.singleBaseMapResult?.let {
                        mCurrentMapTeam = it as? GraphitiTeam
                    }
                    // When the response has no single team, mCurrentMapTeam keeps its previous
                    // value, so areas from an earlier load are drawn again.
                    showMapAreas(getUsable3dAreas(mCurrentMapTeam?.areas))
                    // If the team is still null here, showTeamAreasImage calls loadTeamAreas(true)
                    // again; a response that never carries a team keeps repeating this round trip.
                    showTeamAreasImage()
                }

                override fun onFailure(volleyError: JSONError) {
                    // Silent loads log the error instead of showing it, so the retry from
                    // showTeamAreasImage does not surface a second message.
                    if (!isSilent)
                        showErrorMsg(volleyError)
                    else
                        volleyError.logError(this@FreeFloatingDashboardActivity)
                }
            })
    }

        /**
         * Operational areas become holes cut into one dark polygon covering the whole map, so only
         * the inside of operational areas looks clear; restricted areas are drawn as separate red
         * polygons. Earlier polygons in mMapAreaPolygons are not removed here, so each call draws
         * on top of them.
         */
        internal fun showMapAreas(
        teamAreas: List<TeamArea>) {
        val worldOptions = PolygonOptions()
            .addAll(MapHelper.getEntireMapPolygonPointsList())
            .strokeWidth(4f).strokeColor(
                ContextCompat.getColor(this, R.color.fortyAlphaBlack)
            ).fillColor(
                ContextCompat.getColor(this, R.color.twentyAlphaBlack)
            )
        teamAreas.forEach { teamArea ->
            val converted = MapHelper.getMapLatLngListFromLatLngList(teamArea.polygon)
            // Areas whose polygon cannot be converted are skipped, and so are area kinds other
            // than operational and restricted.
            if (converted != null) {

                if (teamArea.areaKind == EnumTeamAreaKind.OPERATIONAL_AREA) {
                    worldOptions.addHole(converted)
                } else if (teamArea.areaKind == EnumTeamAreaKind.RESTRICTED_AREA) {
                    val polygonOptions = PolygonOptions()
                        .addAll(converted)
                        .strokeWidth(4f).strokeColor(
                            ContextCompat.getColor(this, R.color.colorPerfectRed)
                        ).fillColor(
                            ContextCompat.getColor(this, R.color.twentyAlphaRed)
                        )
                    mMapAreaPolygons.add(mGoogleMap?.addPolygon(polygonOptions))
                }
            }
        }
        // With no operational hole, the world overlay is skipped, since otherwise the whole map
        // would be dimmed.
        if (worldOptions.holes.size > 0)
            mMapAreaPolygons.add(mGoogleMap?.addPolygon(worldOptions))
    }

    internal fun showTeamAreasImage() {
        if (mCurrentMapTeam == null) {
            // Team not known yet, load it silently first
            loadTeamAreas(true)
        } else {
            // Load team logo as map marker
            (mCurrentMapTeam as? GraphitiTeam)?.areas?.forEach { area ->
                val lat = area.center?.lat
                val lng = area.center?.lng
                // Only operational areas with both center coordinates get a logo pin; the marker
                // is centred on the point by the 0.5/0.5 anchor.
                if (area.areaKind == EnumTeamAreaKind.OPERATIONAL_AREA && lat != null && lng != null) {
                    val latLng = LatLng(lat.toDouble(), lng.toDouble())
                    val marker = mGoogleMap?.addMarker(
                        MarkerOptions().position(latLng)
                            .anchor(0.5f, 0.5f)
                    )
                    // The area is kept as the tag so the click listener can tell team area pins
                    // apart from vehicle and parking markers.
                    marker?.tag = area
                    mTeamAreasMarkers.add(marker)

                    MapHelper.loadTeamImageIntoMapPin(
                        this,
                        mCurrentMapTeam?.image?.thumbUrl,
                        marker,
                        null
                    )
                }
            }
        }
    }
    // endregion

    // region Vehicle status
    private fun loadVehicles(isSilent: Boolean = false) {
        // Scheduling first means the next refresh is queued even when this request fails.
        scheduleRefreshingMapVehicleData()
        if (!isSilent)
            showGlobalProgress()

        val response = GraphitiGenericArrayResponse(GraphitiVehicle::class.java)

        val params = ParamsForGraphitiCallBuilder().apply {
            setFields(
                "cars", listOf("id", "fuel_level", "vehicle_type")
            )
            setExtraFields("cars", listOf("location"))
            // Only available vehicles of the current private/business mode are asked for, and only
            // those not parked in a parking, whose latest_parking_id is the string "null"; parked
            // cars are not shown as free-floating markers.
            setFilter("available", null, true)
            setFilter("is_private", null, mIsPrivate)
            setFilter("latest_parking_id", null, "null")
            // One page of at most 1000 cars; any beyond that are not fetched.
            setPage("size", "1000")
        }

        GraphitiApi().getGraphitiCallResults(this, response.classType,
            listOf("cars"), params.export(), object : JSONResultCallback {
                override fun onSuccess(result: GraphitiResponseInterface?) {
                    (result as? GraphitiGenericArrayResponse<*>)?.baseMapResults?.let {
                        // The progress indicator stays up on success until loadUserStatus
                        // finishes, which showMapVehicles always calls.
                        showMapVehicles(it as? List<GraphitiVehicle>)
                    }
                }

                override fun onFailure(volleyError: JSONError) {
                    hideGlobalProgress()
                    showErrorMsg(volleyError)
                }

            })
    }

    internal fun showMapVehicles(mapVehiclesList: List<GraphitiVehicle>?) {
        if (mapVehiclesList != null) {
            // A null list keeps the current markers; a non-null list, even an empty one, clears
            // them first.
            clearMapVehicles()
            mapVehiclesList.forEach { vehicle ->
                if (vehicle.id != null && vehicle.location != null) {
                    setVehicleLocationMarker(vehicle)
                }
            }
        }
        loadUserStatus()
    }

    private fun loadParkingsData() {
        val response = GraphitiGenericArrayResponse(GraphitiParking::class.java)

        val params = ParamsForGraphitiCallBuilder().apply {
            setFields(
                "parkings", listOf(
                    "id",
                    "name",
                    "radius",
                    "polygon",
                    "navigational_position",
                    "center",
                    "area_kind",
                    "capacity_max",
                    "capacity_currently_free"
                )
            )
            setPage("size", "1000")
        }
        GraphitiApi().getGraphitiCallResults(this, response.classType,
            listOf("parkings"), params.export(), object : JSONResultCallback {
                override fun onSuccess(result: GraphitiResponseInterface?) {
                    result?.baseMapResults?.forEach { parking ->
                        (parking as? GraphitiParking)?.let { setParkingLocationMarker(it) }
                    }
                }

                // Parking failures are ignored on purpose, so a parking error never shows a
                // message next to the vehicle load.
                override fun onFailure(volleyError: JSONError) {}

            })
    }

    internal fun setParkingLocationMarker(parking: GraphitiParking): Marker? {
        val id = parking.id ?: return null
        // navigationalPosition is tried first and center is the fallback, used only when either
        // coordinate is missing.
        var lat = parking.navigationalPosition?.lat
        var lng = parking.navigationalPosition?.lng
        if (lat == null || lng == null) {
            lat = parking.center?.lat
            lng = parking.center?.lng
        }
        val parkingId = parking.id

        if (lat != null && lng != null&& parkingId != null) {
            val location = LatLng(lat.toDouble(), lng.toDouble())

            // Markers are keyed by parking id, so a reload only moves existing pins instead of
            // adding duplicates, and the icon is built only once per parking.
            val marker = mParkingMarkersArray.get(parkingId)
            if (marker != null) {
                marker.position = location
            } else {
                val newMarker = mGoogleMap?.addMarker(
                    MarkerOptions().position(location)
                )
                newMarker?.tag = parking
                mParkingMarkersArray.put(
                    parkingId,
                    newMarker
                )

                if (newMarker != null) {
                    val bitmapIcon = MapHelper.getMapIconBitmap(this, ContextCompat.getDrawable(
                        this,
                        R.drawable.ic_parking_sign_white_24dp), null, false,
                        if (mIsSupportingCustomStationIcon) 40 else 32,
                        mIsSupportingCustomStationIcon)
                    val parkingIcon = BitmapDescriptorFactory.fromBitmap(bitmapIcon)
                    if (newMarker.tag != null) {
                        newMarker.setIcon(parkingIcon)
                    }
                }
                return newMarker
            }
            return marker
        }

        return null
    }


    private fun loadUserStatus() {
        val response = GraphitiGenericResponse(UserStatus::class.java)
        val params = ParamsForGraphitiCallBuilder().apply {
            setFields("accounts", listOf("id"))
            // Cars come in through the included reservations and bookings so that their locations
            // can be overlaid on the vehicle markers.
            setInclude(listOf("reservations", "bookings", "bookings.car", "reservations.car"))
            setFields("reservations", listOf("id", "car_id", "is_private"))
            Api.getInstance().selectedTeam?.id?.let {
                setFilter("reservations.team_id", null, it)
                setFilter("bookings.team_id", null, it)
            }
            // Only running bookings count toward the user's status.
            setFilter("bookings.running", null, "true")
            setExtraFields("cars", listOf("location"))
        }

        GraphitiApi().getGraphitiCallResults(this, response.classType,
            listOf("account"), params.export(), object : JSONResultCallback {
                override fun onSuccess(result: GraphitiResponseInterface?) {
                    hideGlobalProgress()
                    findViewById<SwipeRefreshLayout>(R.id.id_swipe_refresh_layout)?.isRefreshing = false
                    val userStatus = result?.baseMapResult as? UserStatus
                    setUserStatusOverCarIfPossible(userStatus?.getBookingsAndReservations())
                    val selectedVehCtrl = Api.getInstance().getSelectedVehicleCtrl() as? TeamVehicle
                    // A different user than the one last linked to the selected vehicle starts the
                    // refresh runnable and opens the main activity instead of managing the vehicle
                    // here.
                    if (selectedVehCtrl != null && Api().userID != selectedVehCtrl.mLastUserId) {
                        setTeamVehicleRefreshingDataRunnable(mVehicleDataRefreshingRunnable)
                        selectedVehCtrl.mLastUserId = Api().userID
                        showMainActivity(this@FreeFloatingDashboardActivity)
                    } else tryToManageSelectedVehicle()
                }

                override fun onFailure(volleyError: JSONError) {
                    hideGlobalProgress()
                    findViewById<SwipeRefreshLayout>(R.id.id_swipe_refresh_layout)?.isRefreshing = false
                    showErrorMsg(volleyError)
                }

            })
    }



    //endregion

    //region Marker handling

    internal fun setVehicleLocationMarker(mapVehicle: GraphitiVehicle?): Marker? {
        val lat = mapVehicle?.location?.lat
        val lng = mapVehicle?.location?.lng
        val id = mapVehicle?.id

        return if (lat != null && lng != null && id != null) {
            val location = LatLng(lat.toDouble(), lng.toDouble())

            // Existing markers are reused by vehicle id, so a refresh moves a pin rather than
            // stacking a new one.
            var marker = mVehicleMarkersMap[id]
            if (marker != null) {
                marker.position = location
            } else {
                marker = mGoogleMap?.addMarker(
                    MarkerOptions().position(location).anchor(0.5f, 0.5f)
                )
            }
            // The tag is refreshed every time so the click handling sees the latest vehicle data,
            // such as fuel level.
            marker?.tag = mapVehicle

            // The selected vehicle keeps its highlighted icon across refreshes; every other
            // vehicle gets an icon matching the current zoom.
            if (mLastSelectedVehicle?.id == id) {
                changeMarkerIconToSelected(marker)
            } else {
                val vehIcon: BitmapDescriptor? = getVehicleMarkerIconBasedOnZoomLevel(
                    mGoogleMap?.cameraPosition?.zoom,
                    marker
                )
                if (marker?.tag != null)
                    marker.setIcon(vehIcon)
            }

            mVehicleMarkersMap[id] = marker
            marker
        } else null
    }
}
//endregion
