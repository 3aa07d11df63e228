package de.torralix.fleetbutler.activities

import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.core.content.ContextCompat
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.Marker
import com.google.android.material.bottomsheet.BottomSheetBehavior
import de.torralix.fleetbutler.BuildConfig
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.helper.CustomGraphicsProvider
import de.torralix.fleetbutler.helper.MapHelper
import de.torralix.fleetbutler.helper.VehicleConnectionHelper
import de.torralix.fleetbutler.models.GraphitiGenericArrayResponse
import de.torralix.fleetbutler.models.GraphitiParking
import de.torralix.fleetbutler.models.GraphitiVehicle
import de.torralix.fleetbutler.models.ParamsForGraphitiCallBuilder
import de.torralix.fleetbutler.models.TeamArea
import de.torralix.fleetbutler_sdk.Api
import de.torralix.fleetbutler_sdk.models.LatLng

class FreeFloatingDashboardActivity : DriverDashboardActivity(), VehicleConnectionHelper.VehicleConnectionListener {
  private var mGoogleMap: GoogleMap? = null

  private var mLastZoomLevel = 0f
  private var mRemoveMapDataThreshold = 0f
  private val mMarkerChangeThreshold = BuildConfig.MAP_MARKERS_SHOW_ICON_ZOOM_LEVEL

  private var mMapSmallIcon: BitmapDescriptor? = null

  private var mLastSelectedMarker: Marker? = null
  private var mLastSelectedVehicle: GraphitiVehicle? = null
  private var mIsSupportingCustomStationIcon = false

  internal val mVehicleMarkersMap = HashMap<String, Marker>()
  internal var mIsPrivate = false

  // Periodic reload of the vehicle data shown on the map
  private val mMapVehicleDataRefreshHandler = Handler(Looper.getMainLooper())
  private val mMapVehicleDataRefreshRunnable = Runnable { loadMapData() }

  // Bottom Sheet injections
  private var mSelectedParkingBottomSheetBehavior: BottomSheetBehavior<View>? = null

  // region Map Overview Handling
  private fun switchMapOverview(currentZoomLevel: Float?) {
    if (currentZoomLevel != null) {
      clearMap()
      // Strictly greater, so a zoom exactly equal to the threshold shows team areas, while
      // isOverviewChangeNeeded treats that same value as a zoom-in crossing.
      if (currentZoomLevel > mRemoveMapDataThreshold) {
        // Show the cars and stations
        loadMapData()

        changeQrCodeButtonVisibility(true)
      } else {
        // Show only team areas
        showTeamAreasImage()
        changeQrCodeButtonVisibility(false)
        // Stops the pending periodic reload so vehicles cleared by clearMap are not drawn again
        // while only team areas are shown.
        mMapVehicleDataRefreshHandler.removeCallbacks(mMapVehicleDataRefreshRunnable)
      }
    }
  }

  private fun switchMarkerIcons(currentZoomLevel: Float?) {
    // Change the icons of cars on the map dynamically
    for (marker in mVehicleMarkersMap.values) {
      // The selected marker keeps its highlighted icon; removeLastSelectedMarker restores the
      // zoom-based icon when it is deselected.
      if(mLastSelectedMarker != marker) {
        val markerIcon = getVehicleMarkerIconBasedOnZoomLevel(currentZoomLevel, marker)
        if (markerIcon != null && marker.tag != null) {
          marker.setIcon(markerIcon)
        }
      }
    }
  }

  private fun getVehicleMarkerIconBasedOnZoomLevel(currentZoomLevel: Float?, marker: Marker?): BitmapDescriptor? {
    return when {
      currentZoomLevel != null && marker?.tag != null -> {
        when {
          // Above the threshold each vehicle gets its own icon with fuel level; at or below it
          // every vehicle shares one cached small icon.
          currentZoomLevel > mMarkerChangeThreshold -> {
            val vehicle =
              marker.tag as? GraphitiVehicle
            val drawable = CustomGraphicsProvider.vehicleSimpleIcon(context = this, vehicleType = vehicle?.vehicleType)
            val currentFuel = vehicle?.fuelLevel?.toFloat()
            val bitmap = MapHelper.getMapIconBitmap(context = this, icon = drawable, batteryPercentage = currentFuel)
            BitmapDescriptorFactory.fromBitmap(bitmap)
          }
          else -> getMapSmallIcon()
        }
      }
      else -> {
        getMapSmallIcon()
      }
    }
  }

  /**
   * Built lazily once and reused for all small markers, so zoom switches do not render a bitmap
   * per marker.
   */
  private fun getMapSmallIcon() : BitmapDescriptor? {
    if (mMapSmallIcon == null) {
      mMapSmallIcon = generateSmallMapIcon()
    }
    return mMapSmallIcon
  }
  // endregion

  // region Map Event Listener
  private fun onCameraIdleListener() {
    val currentZoomLevel: Float? = mGoogleMap?.cameraPosition?.zoom

    currentZoomLevel?.let {
      if (isOverviewChangeNeeded(currentZoomLevel)) {
        switchMapOverview(currentZoomLevel)
      }

      if (isMarkerChangeNeeded(currentZoomLevel)) {
        switchMarkerIcons(currentZoomLevel)
      }
    }
  }

  private fun isOverviewChangeNeeded(currentZoomLevel: Float): Boolean {
    return when {
      // Only a crossing of mRemoveMapDataThreshold counts: staying on one side returns false, so
      // the map is not cleared and reloaded on every pan.
      mLastZoomLevel > mRemoveMapDataThreshold -> {
        // Zoom out to default
        if (currentZoomLevel <= mRemoveMapDataThreshold) {
          mLastZoomLevel = currentZoomLevel
          true
        } else {
          false
        }
      }
      else -> {
        // Zoom in threshold reached or default map was false -> show data
        if (currentZoomLevel >= mRemoveMapDataThreshold || mLastZoomLevel == 0f) {
          mLastZoomLevel = currentZoomLevel
          true
        } else {
          false
        }
      }
    }
  }

  private fun isMarkerChangeNeeded(currentZoomLevel: Float): Boolean {
    return when {
      mLastZoomLevel > mMarkerChangeThreshold -> {
        // Zoom out to default
        if (currentZoomLevel <= mMarkerChangeThreshold) {
          mLastZoomLevel = currentZoomLevel
          true
        } else {
          false
        }
      }
      else -> {
        // Zoom in threshold reached -> show data
        if (currentZoomLevel >= mMarkerChangeThreshold) {
          mLastZoomLevel = currentZoomLevel
          true
        } else {
          false
        }
      }
    }.also { mLastZoomLevel = currentZoomLevel }
  }

  private fun onMarkerClickListener(marker: Marker): Boolean {
    // Do nothing and proceed, if the marker is the same as the last clicked one
    if (mLastSelectedMarker == marker) {
      return false
    }
    if (marker.tag == null) {
      return false
    }
    when (marker.tag) {
      is TeamArea -> {
        mGoogleMap?.animateCamera(
          CameraUpdateFactory.newLatLngZoom(marker.position,
            mRemoveMapDataThreshold + 1
          ), 400, null)
      }
      is GraphitiParking -> {
        selectParkingMarkerOnMap(marker)
      }
      is GraphitiVehicle -> {
        selectVehicleMarkerOnMap(marker)
      }
      else -> {
        return false
      }
    }
    return true
  }

  private fun onMapClickListener() {
    // Short-circuits: the parking sheet is only checked when no vehicle sheet was closed. The
    // selection is cleared only if a sheet actually closed.
    if (closeSelectedVehicleBottomSheet() || closeSelectedParkingBottomSheet()) {
      removeLastSelectedMarker()
    }
  }
  // endregion

  // region Parking Selection
  private fun selectParkingMarkerOnMap(marker: Marker?, selectedParkingId: Int? = null) {
    marker?.let {
      mGoogleMap?.animateCamera(CameraUpdateFactory.newLatLng(marker.position), 400, null)
      changeMarkerIconToSelected(marker)
    }

    val parkingId = selectedParkingId ?: (marker?.tag as? GraphitiParking)?.id

    parkingId?.let {
      onShowSelectedParkingBottomSheet(selectedParkingId = parkingId)
    }
  }

  private fun onShowSelectedParkingBottomSheet(selectedParkingId: Int) {
    // Only one sheet is open at a time, so the vehicle sheet is force-closed before the parking
    // sheet opens.
    this.closeSelectedVehicleBottomSheet(forceClose = true)
    setSelectedParkingBottomSheetData()
    mSelectedParkingBottomSheetBehavior?.state =
      BottomSheetBehavior.STATE_COLLAPSED

    val paramsForGraphitiCallBuilder = ParamsForGraphitiCallBuilder()
    paramsForGraphitiCallBuilder.setFields(
      "parkings", listOf(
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
      "area_kind",
      "pickup_description",
      "return_description",
      "capacity_max",
      "capacity_currently_free",
      "image"
    ))
    paramsForGraphitiCallBuilder.setInclude(listOf("current_cars"))
    paramsForGraphitiCallBuilder.setFields(
      "cars",
      listOf(
        "id",
        "license",
        "vehicle_type",
        "fuel_type",
        "image",
        "fuel_level",
        "label"
      )
    )
    paramsForGraphitiCallBuilder.setFilter("id", null, selectedParkingId)
    // Limits the included current_cars to available ones.
    paramsForGraphitiCallBuilder.setFilter("cars.available", null, true)
    paramsForGraphitiCallBuilder.setExtraFields("parkings", listOf("distance"))
    val mapsLatLng = LatLng()
    // Without a known location the center stays at the default LatLng values, so the distance
    // extra field is measured from that point.
    mLastKnownLocation?.let {
      mapsLatLng.lat = it.latitude.toFloat()
      mapsLatLng.lng = it.longitude.toFloat()
    }
    val centerPosition = mapsLatLng.toJSON()
    paramsForGraphitiCallBuilder.setFilter("center_position", null, centerPosition)
    val paramsAsBundle = paramsForGraphitiCallBuilder.export()

    // Call the Fleetbutler API
    Api.GraphitiApi().getGraphitiCallResults(
      context = this@FreeFloatingDashboardActivity,
      modelClass = GraphitiGenericArrayResponse(GraphitiParking::class.java).classType,
      entryPoints = listOf("parkings"),
      paramsAsBundle = paramsAsBundle,
      callbackInterface = ParkingBottomSheetCallback(this)
    )
  }
  // endregion

  // region Vehicle Selection
  private fun selectVehicleMarkerOnMap(
    marker: Marker?,
    selectedVehicleId: String? = null,
    isPrivate: Boolean = mIsPrivate,
    isAutoSelect: Boolean? = false
  ) {
    // Do not switch anything, if autoselect is on and a parking or another vehicle as the selectedVehicleId is selected
    if (isAutoSelect == true) {
      // An automatic selection never replaces an open parking sheet, or an open vehicle sheet that
      // shows a different vehicle.
      when {
        isParkingBottomSheetVisible() -> return
        isVehicleBottomSheetVisible() -> {
          mLastSelectedVehicle?.let {
            if (mLastSelectedVehicle?.id != selectedVehicleId) {
              return
            }
          }
        }
      }
    }

    marker?.let {
      mGoogleMap?.animateCamera(CameraUpdateFactory.newLatLng(marker.position), 400, null)
      changeMarkerIconToSelected(marker)
    }

    val vehicleId = selectedVehicleId ?: (marker?.tag as? GraphitiVehicle)?.id

    vehicleId?.let {
      // Without a marker the sheet is asked to show the vehicle on the map itself.
      val showMarkerOnMap = marker == null
      onShowSelectedVehicleBottomSheet(selectedVehicleId = vehicleId,
        isPrivate = isPrivate,
        showMarkerOnMap = showMarkerOnMap)
    }
  }
  // endregion

  // region Vehicle Marker Icons
  private fun changeMarkerIconToSelected(marker: Marker?) {
    val currentContext = this
    val tag = marker?.tag

    if (marker != null && tag != null) {
      // Restores the previous selection first, so at most one marker is highlighted.
      removeLastSelectedMarker()

      when (tag) {
        is GraphitiVehicle -> {
          val drawable = CustomGraphicsProvider.vehicleSimpleIcon(context = currentContext, vehicleType = tag.vehicleType)
          val currentFuel = tag.fuelLevel
          val bitmap = MapHelper.getMapIconBitmap(context = currentContext, icon = drawable, batteryPercentage = currentFuel?.toFloat(), showRedCircle = true)
          val markerIcon = BitmapDescriptorFactory.fromBitmap(bitmap)
          marker.setIcon(markerIcon)
        }
        is GraphitiParking -> {
          this.closeSelectedVehicleBottomSheet()
          val bitmap = MapHelper.getMapIconBitmap(context = currentContext,
            icon = ContextCompat.getDrawable(this, R.drawable.ic_parking_sign_white_24dp),
            batteryPercentage = null,
            showRedCircle = true,
            sizeInDp = when {
              // The custom station icon is 48 dp when selected and 40 dp when not; the default
              // icon uses the helper's default size here and 32 dp when not selected.
              mIsSupportingCustomStationIcon -> 48
              else -> null
            },
            isCustomIcon = mIsSupportingCustomStationIcon)
          val markerIcon = BitmapDescriptorFactory.fromBitmap(bitmap)
          marker.setIcon(markerIcon)
        }
        else -> marker.setIcon(null)
      }

      // Apply the settings for all types which are not null
      tag?.let {
        // Selected icons are drawn as pins anchored at the bottom center and raised above other
        // markers; removeLastSelectedMarker reverts this to a centered anchor and zIndex 0.
        marker.setAnchor(0.5f, 1f)
        marker.zIndex = 1f
        mLastSelectedMarker = marker
      }
    }
  }

  internal fun removeLastSelectedMarker() {
    val tag = mLastSelectedMarker?.tag
    when {
      tag != null -> {
        val currentContext = this
        val markerIcon: BitmapDescriptor?
        when (tag) {
          is GraphitiVehicle -> {
            val currentZoomLevel: Float? = mGoogleMap?.cameraPosition?.zoom
            markerIcon = getVehicleMarkerIconBasedOnZoomLevel(currentZoomLevel, mLastSelectedMarker)
          }
          is GraphitiParking -> {
            val bitmap = MapHelper.getMapIconBitmap(context = currentContext,
              icon = ContextCompat.getDrawable(this, R.drawable.ic_parking_sign_white_24dp),
              batteryPercentage = null,
              showRedCircle = false,
              sizeInDp = when {
                mIsSupportingCustomStationIcon -> 40
                else -> 32
              },
              isCustomIcon = mIsSupportingCustomStationIcon
            )
            markerIcon = BitmapDescriptorFactory.fromBitmap(bitmap)
          }
          else -> {
            markerIcon = null
          }
        }
        mLastSelectedMarker?.setIcon(markerIcon)
        mLastSelectedMarker?.setAnchor(0.5f, 0.5f)
        mLastSelectedMarker?.zIndex = 0f
      }
    }
    // Cleared even when the tag is null, so a marker without a tag is never kept as the selection.
    mLastSelectedMarker = null
  }
  // endregion
}
