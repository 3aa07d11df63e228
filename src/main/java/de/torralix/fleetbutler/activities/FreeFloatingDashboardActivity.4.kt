package de.torralix.fleetbutler.activities

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.PolylineOptions
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.adapter.VehiclesInParkingAdapter
import de.torralix.fleetbutler.extensions.setHidden
import de.torralix.fleetbutler.helper.FavoritesHelper
import de.torralix.fleetbutler.helper.GeneralErrorHelper
import de.torralix.fleetbutler.helper.MapHelper
import de.torralix.fleetbutler.helper.PrintHelper
import de.torralix.fleetbutler.helper.VehicleConnectionHelper
import de.torralix.fleetbutler.models.GraphitiBooking
import de.torralix.fleetbutler.models.GraphitiError
import de.torralix.fleetbutler.models.GraphitiGenericArrayResponse
import de.torralix.fleetbutler.models.GraphitiParking
import de.torralix.fleetbutler.models.GraphitiVehicle
import de.torralix.fleetbutler.models.ParamsForGraphitiCallBuilder
import de.torralix.fleetbutler_sdk.Api
import de.torralix.fleetbutler_sdk.Callback
import java.lang.ref.WeakReference
import java.util.Calendar
import java.util.Locale
import kotlin.math.roundToInt

class FreeFloatingDashboardActivity : DriverDashboardActivity(), VehicleConnectionHelper.VehicleConnectionListener {

    private var mGoogleMap: GoogleMap? = null
    private var mCurrentVehicleBooking: GraphitiBooking? = null
    private var mLastSelectedMarker: Marker? = null
    private var mLastSelectedParkingId: Int? = null
    private var mLastSelectedVehicle: GraphitiVehicle? = null
    private var mDefaultMapPaddingHorizontal = 0
    private var mDefaultMapPaddingTop = 0
    private var mParkingDetailsExpandedHeightPx = 0
    private var mParkingDetailsCollapsedHeightPx = 0
    private var mSelectedParkingBottomSheetBehavior: BottomSheetBehavior<View>? = null
    private var mSelectedParkingBottomSheetLayout: View? = null
    private var mSelectedVehicleBottomSheetBehavior: BottomSheetBehavior<View>? = null
    private var mSelectedVehicleBottomSheetLayout: View? = null
    internal var mIsPrivate = false
    internal var mIsCurrentVehicleSelectedPrivateMode = false
    
    /**
     * A null parking shows the loading layout instead of the details. The selected parking id is
     * always reset, so it is set again only after a vehicle in the list is tapped.
     */
    internal fun setSelectedParkingBottomSheetData(selectedParking: GraphitiParking?) {
        this.mLastSelectedParkingId = null
        val parkingFrame: View? = this.mSelectedParkingBottomSheetLayout?.findViewById(R.id.parking_frame)
        val loadingLayout: View? = this.mSelectedParkingBottomSheetLayout?.findViewById(R.id.loading_layout)
        if (selectedParking == null) {
            loadingLayout?.visibility = View.VISIBLE
            parkingFrame?.visibility = View.INVISIBLE
        } else {
            loadingLayout?.visibility = View.GONE
            parkingFrame?.visibility = View.VISIBLE
            val btnClose: View? = this.mSelectedParkingBottomSheetLayout?.findViewById(R.id.close)
            val tvParkingName: TextView? = this.mSelectedParkingBottomSheetLayout?.findViewById(R.id.parking_name)
            tvParkingName?.visibility = View.GONE
            btnClose?.setOnClickListener {
                this@FreeFloatingDashboardActivity.closeSelectedParkingBottomSheet()
            }
            val parkingName = selectedParking.name
            if (parkingName != null) {
                tvParkingName?.visibility = View.VISIBLE
                tvParkingName?.text = parkingName
                tvParkingName?.setOnClickListener { showParkingNameDetails(selectedParking) }
            }
            val recyclerView: RecyclerView? = this.mSelectedParkingBottomSheetLayout?.findViewById(R.id.parking_details_recycler_view)
            // The RecyclerView is configured once, and later calls reuse the existing adapter.
            // Adding the decorations on every call would stack duplicate dividers and sticky
            // headers.
            val adapter = if (recyclerView?.adapter is VehiclesInParkingAdapter) recyclerView.adapter as VehiclesInParkingAdapter? else null
            val mAdapter = adapter ?: run {
                recyclerView?.itemAnimator = DefaultItemAnimator()
                val layoutManager = LinearLayoutManager(this)
                recyclerView?.addItemDecoration(DividerItemDecoration(this@FreeFloatingDashboardActivity, layoutManager.orientation))
                recyclerView?.layoutManager = layoutManager
                val vehiclesInParkingAdapter = VehiclesInParkingAdapter()
                val itemDecoration = StickyRecyclerHeadersDecoration(vehiclesInParkingAdapter)
                recyclerView?.addItemDecoration(itemDecoration)
                recyclerView?.adapter = vehiclesInParkingAdapter
                vehiclesInParkingAdapter
            }
            // The listener is replaced on every call so its callbacks capture the parking
            // currently shown, not an earlier one.
            mAdapter.setMListener(object : VehiclesInParkingAdapter.VehiclesInParkingListener {
                override fun onVehicleClicked(vehicle: GraphitiVehicle) {
                    // The parking sheet is force-closed first. Without the force, a non-hideable
                    // sheet would stay open underneath the vehicle sheet.
                    this@FreeFloatingDashboardActivity.closeSelectedParkingBottomSheet(true)
                    // A vehicle without an id cannot be loaded, so the flow stops after the
                    // parking sheet is closed.
                    val selectedVehicleId = vehicle.id ?: return
                    this@FreeFloatingDashboardActivity.removeLastSelectedMarker()
                    this@FreeFloatingDashboardActivity.mLastSelectedParkingId = selectedParking.id
                    this@FreeFloatingDashboardActivity.onShowSelectedVehicleBottomSheet(selectedVehicleId)
                }
                
                override fun onFavoriteClicked(stationId: Int, teamId: Int, isSelectedAsFavorite: Boolean) {
                    if (isSelectedAsFavorite) {
                        FavoritesHelper.removeFavoriteStation(this@FreeFloatingDashboardActivity, teamId, stationId)
                    } else {
                        FavoritesHelper.addFavoriteStation(this@FreeFloatingDashboardActivity, teamId, stationId)
                    }
                    mAdapter.notifyDataSetChanged()
                }
                
                override fun onAddressClicked(parking: GraphitiParking?) {
                    parking?.let {
                        // The navigational position is preferred for navigation, with the parking
                        // centre used as a fallback.
                        val coordinates = MapHelper.getMapLatLngFromSDKLocation(it.navigationalPosition
                                ?: it.center)
                        MapHelper.openGoogleMapsIntent(this@FreeFloatingDashboardActivity, coordinates, it.name)
                    }
                }
                
                override fun onAvailableVehiclesClicked(numberOfAvailableVehicles: Int) {
                    // The sheet expands only when there is something to list.
                    if (numberOfAvailableVehicles > 0) {
                        this@FreeFloatingDashboardActivity.mSelectedParkingBottomSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
                    }
                }
            })
            mAdapter.setData(selectedParking, this.mCurrentVehicleBooking)
            mAdapter.notifyDataSetChanged()
            recyclerView?.scrollToPosition(0)
        }
    }
    
    
    /**
     * Returns true only when a visible sheet (collapsed or expanded) was actually hidden. When the
     * sheet is not hideable it is left open unless forceClose is true, and forceClose also leaves
     * the sheet hideable from then on.
     */
    private fun closeSelectedParkingBottomSheet(forceClose: Boolean? = false): Boolean {
        if (forceClose == true) {
            this.mSelectedParkingBottomSheetBehavior?.isHideable = true
        }
        if (this.mSelectedParkingBottomSheetBehavior?.isHideable == false) {
            return false
        }
        val isVisible = this.mSelectedParkingBottomSheetBehavior?.state == BottomSheetBehavior.STATE_COLLAPSED ||
                this.mSelectedParkingBottomSheetBehavior?.state == BottomSheetBehavior.STATE_EXPANDED
        if (isVisible) {
            this.mSelectedParkingBottomSheetBehavior?.setHidden()
            return true
        }
        return false
    }
    
    private fun showParkingNameDetails(parking: GraphitiParking) {
        val builder = MaterialAlertDialogBuilder(this, R.style.WhiteLabelAlertDialog)
        val view = LayoutInflater.from(this).inflate(R.layout.custom_dialog_title, null)
        val title = view.findViewById<TextView>(R.id.customDialogTitle)
        title.text = parking.name
        builder.setCustomTitle(view)
        var addressLine = PrintHelper.getAddressLine1(parking.street, parking.streetNumber)
        val addressLine2 = PrintHelper.getAddressLine2(parking.zipcode, parking.town)
        // The two address lines are joined on separate lines only when both exist. Otherwise line
        // 1 is shown alone, or no message is shown at all when it is null.
        if (addressLine2 != null && !addressLine.isNullOrEmpty()) {
            addressLine = String.format(Locale.getDefault(), "%s\n%s", addressLine, addressLine2)
        }
        if (addressLine != null) {
            builder.setMessage(addressLine)
        }
        builder.setPositiveButton(this.getString(R.string.common_ok), null)
        builder.show()
    }
    
    private fun getSelectedParkingBottomSheetCallback(): BottomSheetBehavior.BottomSheetCallback {
        return object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                // A hidden parking sheet clears its parking marker only, and a vehicle marker is
                // kept. The user status is reloaded only when no vehicle was opened from this
                // parking, because onVehicleClicked sets mLastSelectedParkingId before showing the
                // vehicle.
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    if (this@FreeFloatingDashboardActivity.mLastSelectedMarker?.tag is GraphitiParking) {
                        this@FreeFloatingDashboardActivity.removeLastSelectedMarker()
                    }
                    if (this@FreeFloatingDashboardActivity.mLastSelectedParkingId == null) {
                        this@FreeFloatingDashboardActivity.loadUserStatus()
                    }
                }
            }
            
            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                // Padding follows the finger only while the sheet is dragged or settling. Slide
                // callbacks in other states do not change the padding.
                if (this@FreeFloatingDashboardActivity.mSelectedParkingBottomSheetBehavior?.state == BottomSheetBehavior.STATE_DRAGGING
                        || this@FreeFloatingDashboardActivity.mSelectedParkingBottomSheetBehavior?.state == BottomSheetBehavior.STATE_SETTLING) {
                    this@FreeFloatingDashboardActivity.setMapBottomPadding(slideOffset,
                            this@FreeFloatingDashboardActivity.mParkingDetailsCollapsedHeightPx,
                            this@FreeFloatingDashboardActivity.mParkingDetailsExpandedHeightPx)
                }
            }
        }
    }
    
    /**
     * Maps a bottom-sheet slide offset to a bottom map padding in pixels. Offsets from 0 to 1 grow
     * from collapsedHeight to expandedHeight, and offsets from -1 to 0 grow from 0 to
     * collapsedHeight. With collapsed 300 and expanded 800, an offset of 0.5 gives 300 + 250 =
     * 550, and an offset of -0.5 gives 150.
     */
    private fun setMapBottomPadding(slideOffset: Float, collapsedHeight: Int, expandedHeight: Int, correction: Int = 0) {
        val halfExpandedHeight = expandedHeight - collapsedHeight
        var offset = slideOffset
        var initialPadding = collapsedHeight
        var paddingMultiplier = halfExpandedHeight
        // A negative offset means the sheet is between hidden and collapsed. Shifting it by 1 maps
        // it onto 0..1 of the collapsed height, starting from zero padding.
        if (slideOffset <= 0) {
            offset += 1f
            paddingMultiplier = collapsedHeight
            initialPadding = 0
        }
        val paddingBottom = offset * paddingMultiplier
        val mapPaddingBottom = initialPadding + paddingBottom.roundToInt() - correction
        this.mGoogleMap?.setPadding(this.mDefaultMapPaddingHorizontal, this.mDefaultMapPaddingTop, this.mDefaultMapPaddingHorizontal, mapPaddingBottom)
        // The camera is moved again after every padding change so the selected marker stays
        // centred in the visible part of the map while the sheet moves.
        this.mLastSelectedMarker?.position?.let {
            this.mGoogleMap?.moveCamera(CameraUpdateFactory.newLatLng(it))
        }
    }
    
    /**
     * An expanded vehicle sheet stays expanded, and any other state becomes collapsed while the
     * details load.
     */
    private fun onShowSelectedVehicleBottomSheet(selectedVehicleId: String, isPrivate: Boolean = mIsPrivate, showMarkerOnMap: Boolean? = false) {
        this.mIsCurrentVehicleSelectedPrivateMode = isPrivate
        this.closeSelectedParkingBottomSheet()
        this.showLoadingForSelectedVehicleIfNeeded(selectedVehicleId)
        if (this.mSelectedVehicleBottomSheetBehavior?.state == BottomSheetBehavior.STATE_EXPANDED) {
            this.mSelectedVehicleBottomSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
        } else {
            this.mSelectedVehicleBottomSheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
        }
        
        val paramsForCall = ParamsForGraphitiCallBuilder()
        //fields
        paramsForCall.setFields("cars", listOf("id", "license", "vehicle_type", "fuel_type", "image",
                "fuel_level", "exchange_type", "label", "car_provisioning"))
        paramsForCall.setFields("car_provisionings", listOf("id", "commercial_access", "private_access"))
        //extra fields
        paramsForCall.setExtraFields("cars", listOf("location", "distance", "pricing", "vehicle_usage_instructions_url"))
        // filter
        paramsForCall.setFilter("available", null, true)
        // When no location is known yet, the default LatLng is sent as the centre position.
        val centerPosition = de.torralix.fleetbutler_sdk.models.LatLng()
        this.mLastKnownLocation?.let {
            centerPosition.lat = it.latitude.toFloat()
            centerPosition.lng = it.longitude.toFloat()
        }
        paramsForCall.setFilter("center_position", null, centerPosition.toJSON())
        paramsForCall.setFilter("id", null, selectedVehicleId)
        // include
        paramsForCall.setInclude(listOf("car_features", "car_provisioning.insurances", "legal_documents", "reservations", "bookings"))
        //fields
        paramsForCall.setFields("reservations", listOf("id", "from", "until", "is_private"))
        paramsForCall.setFields("tariffs", listOf("id", "to_pay_per_period", "base_fee", "per_period_duration"))
        //extra fields
        paramsForCall.setExtraFields("bookings", listOf("real_time_pricing", "car_state", "device_data", "return_requirements"))
        // filter
        paramsForCall.setFilter("bookings.running", null, "true")
        // A one-minute window starting now, with a planned distance of 1, requests pricing for an
        // immediate rental of the vehicle.
        val from = Calendar.getInstance()
        val until = from.clone() as Calendar
        until.add(Calendar.MINUTE, 1)
        paramsForCall.setFilter("from", null, from)
        paramsForCall.setFilter("until", null, until)
        paramsForCall.setFilter("planned_distance", null, 1)
        paramsForCall.setFilter("is_private", null, this.mIsCurrentVehicleSelectedPrivateMode)
        // The callback holds the activity only weakly, so a response arriving after the activity
        // is gone does nothing.
        Api.GraphitiApi<Any>().getGraphitiCallResults(this,
                GraphitiGenericArrayResponse(GraphitiVehicle::class.java).getClassType(),
                listOf("cars"),
                paramsForCall.export(),
                ShowSelectedVehicleBottomSheetCallback(this, showMarkerOnMap))
    }
    
    /**
     * A non-empty errors list is treated as a failure even when a response body is present.
     */
    private class ShowSelectedVehicleBottomSheetCallback(instance: FreeFloatingDashboardActivity, showMarkerOnMap: Boolean?) : Callback<GraphitiGenericArrayResponse<GraphitiVehicle>> {
        private val mInstanceWeakReference = WeakReference(instance)
        private val mShowMarkerOnMap: Boolean? = showMarkerOnMap
        
        override fun onSuccess(response: GraphitiGenericArrayResponse<GraphitiVehicle>?, errors: List<GraphitiError>?) {
            when {
                errors?.isNotEmpty() == true -> {
                    this.onFailure(GeneralErrorHelper.getErrorFromGraphitiErrors(errors))
                }
                else -> {
                    // Only the first non-null vehicle is used, since the request filters by a
                    // single id. If no vehicle comes back, nothing happens.
                    val vehicle = response?.getData()?.filterNotNull()?.firstOrNull()
                    vehicle?.getHighlightedMarker(routeDrawerCallback = object : MapHelper.RouteDrawerCallback {
                        override fun onRouteCalculated(route: PolylineOptions) {
                            this@ShowSelectedVehicleBottomSheetCallback.mInstanceWeakReference.get()?.mGoogleMap?.let {
                                val polyline = it.addPolyline(route)
                                val vehiclePolylinesMap = this@ShowSelectedVehicleBottomSheetCallback.mInstanceWeakReference.get()?.mVehiclePolylinesMap
                                // Each route polyline is stored under the vehicle id, with an
                                // empty key used when the id is null.
                                vehiclePolylinesMap?.set(vehicle.id ?: "", polyline)
                            }
                        }
                    })?.let { marker ->
                        //update marker's position to the latest one
                        this.onSuccess(marker)
                        // The new marker is stored after showDataForSelectedVehicleBottomSheet has
                        // run with it.
                        this.mInstanceWeakReference.get()?.mLastSelectedMarker = marker
                    }
                }
            }
        }
        
        override fun onFailure(exception: Exception?) {
            this.mInstanceWeakReference.get()?.let {
                Toast.makeText(it, GeneralErrorHelper.getStringForApiError(it.getString(R.string.error_loading_vehicle_details), exception), Toast.LENGTH_LONG).show()
                // The previous marker is re-highlighted only when the caller asked for a marker on
                // the map. Either way, the vehicle sheet is hidden.
                val map = when {
                    this.mShowMarkerOnMap == true -> it.mGoogleMap
                    else -> null
                }
                map?.let { googleMap ->
                    it.mLastSelectedMarker?.getHighlightedMarker(googleMap)?.let { marker ->
                        this.onSuccess(marker)
                    }
                }
                it.mSelectedVehicleBottomSheetBehavior?.state = BottomSheetBehavior.STATE_HIDDEN
                it.closeSelectedVehicleBottomSheet()
            }
        }
        
        override fun onSuccess(result: Marker?) {
            this.mInstanceWeakReference.get()?.showDataForSelectedVehicleBottomSheet(result)
        }
        
    }
    
    private fun showLoadingForSelectedVehicleIfNeeded(selectedVehicleId: String) {
        val vehicleFrame: View? = this.mSelectedVehicleBottomSheetLayout?.findViewById(R.id.vehicle_frame)
        val progress: View? = this.mSelectedVehicleBottomSheetLayout?.findViewById(R.id.progress)
        val layoutActions: View? = this.mSelectedVehicleBottomSheetLayout?.findViewById(R.id.layout_vehicle_actions)
        // The loading state is shown only when switching to a different vehicle. Reloading the
        // same vehicle keeps its current content visible.
        if (this.mLastSelectedVehicle?.id != selectedVehicleId) {
            progress?.visibility = View.VISIBLE
            vehicleFrame?.visibility = View.GONE
            layoutActions?.visibility = View.GONE
        }
    }
}
