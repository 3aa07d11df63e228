package de.torralix.fleetbutler.activities

import android.app.Activity
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.util.SparseArray
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.motion.widget.MotionLayout
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.Polygon
import com.google.android.libraries.places.widget.Autocomplete
import com.google.android.material.bottomsheet.BottomSheetBehavior
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.extensions.setHidden
import de.torralix.fleetbutler.extensions.setupToolbarWithoutHome
import de.torralix.fleetbutler.helper.LocationManagerHelper
import de.torralix.fleetbutler.helper.PrintHelper
import de.torralix.fleetbutler.helper.TeamHelper
import de.torralix.fleetbutler.helper.VehicleConnectionHelper
import de.torralix.fleetbutler.models.GraphitiBooking
import de.torralix.fleetbutler.models.GraphitiParking
import de.torralix.fleetbutler.models.GraphitiTeam
import de.torralix.fleetbutler.models.GraphitiVehicle
import de.torralix.fleetbutler.models.VehicleReservation
import de.torralix.fleetbutler_sdk.Api
import de.torralix.fleetbutler_sdk.models.Booking
import de.torralix.fleetbutler_sdk.models.Team

class FreeFloatingDashboardActivity : DriverDashboardActivity(), VehicleConnectionHelper.VehicleConnectionListener {
	internal var mCurrentMapTeam: GraphitiTeam? = null
	private var mMapView: MapView? = null
	private var mGoogleMap: GoogleMap? = null
	internal var mParkingMarkersArray = SparseArray<Marker>()
	private var mParkingsArray = arrayListOf<GraphitiParking>()

	private var mMotionLayout: MotionLayout? = null

	val defaultBottomSheetPeekHeight by lazy { PrintHelper.pxToDp(resources.getDimensionPixelSize(R.dimen.normal_height_with_actions)) }
	val defaultBottomSheetExpandedHeight by lazy { PrintHelper.pxToDp(resources.getDimensionPixelSize(R.dimen.expanded_height)) }
	val defaultBottomActionsHeight by lazy { PrintHelper.pxToDp(resources.getDimensionPixelSize(R.dimen.bottom_actions_height)) }
	val defaultBottomActionsWithReservationsHeight by lazy { PrintHelper.pxToDp(resources.getDimensionPixelSize(R.dimen.bottom_actions_with_reservation_height)) }
	
	/**
	 * parking details
	 */
	private var mSelectedParkingBottomSheetLayout: View? = null
	private var mSelectedParkingBottomSheetBehavior: BottomSheetBehavior<View>? = null

	private var mParkingDetailsExpandedHeightPx: Int = 0
	private var mParkingDetailsCollapsedHeightPx: Int = 0

	private var mLastZoomLevel: Float = 0f
	private val mMarkerChangeThreshold: Float = 14f
	private var mRemoveMapDataThreshold: Float = 9f
	private val mMapVehicleDataRefreshInterval: Long = 10000

	/**
	 * holds reference to currently selected map marker if any.
	 */
	private var mLastSelectedMarker: Marker? = null

	var mCurrentVehicleReservation: VehicleReservation? = null

	private var mRemainingReservationTimer: CountDownTimer? = null

	private var mCurrentVehicleBooking: GraphitiBooking? = null

	private var mLastSelectedVehicle: GraphitiVehicle? = null
	private var mLastSelectedParkingId: Int? = null

	/**
	 * selected vehicle layout
	 */
	private var mSelectedVehicleBottomSheetLayout: View? = null
	private var mSelectedVehicleBottomSheetBehavior: BottomSheetBehavior<View>? = null

	/**
	 * Vehicle default map marker icon.
	 */
	private var mMapSmallIcon: BitmapDescriptor? = null
	private var mIsSupportingCustomStationIcon: Boolean = false

	/**
	 * mVehicleMarkersMap relates car id to corresponding map marker
	 */
	private val mVehicleMarkersMap = hashMapOf<String, Marker>()
	/**
	 * Holds all current team areas Polygons for map clearance.
	 * mTeamAreasMarkers holds the team area markers.
	 */
	private val mMapAreaPolygons = arrayListOf<Polygon>()
	private val mTeamAreasMarkers = arrayListOf<Marker>()

	private var mDefaultMapPaddingHorizontal = 12
	private var mDefaultMapPaddingTop = 80

	var mIsPrivate: Boolean = true
	var mIsCurrentVehicleSelectedPrivateMode: Boolean = true

	private var mVehicleConnectionHelper: VehicleConnectionHelper? = null

	private val mMapVehicleDataRefreshHandler = Handler(Looper.getMainLooper())

	private val mMapVehicleDataRefreshRunnable = object : Runnable {
		override fun run() {
			loadVehicles(true)
			// The runnable reposts itself after each refresh, so vehicles reload every
			// mMapVehicleDataRefreshInterval (10000 ms, ten seconds) until it is removed from the
			// handler; loadVehicles runs before the next post is queued.
			mMapVehicleDataRefreshHandler.postDelayed(this, mMapVehicleDataRefreshInterval)
		}
	}

	private val endBookingActivityResultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
		// Result codes 22 and 11 both reset the map; only 22 also drops the current booking and
		// reservation and opens the booking passed back under "ARGUMENT_BOOKING", if any.
		if (it.resultCode == 22 || it.resultCode == 11) {
			closeSelectedVehicleBottomSheet(true)
			// The map is cleared and configured again only after the vehicle sheet is forced
			// closed, so no sheet stays open for a marker that clearMap removes.
			clearMap()
			configureMap()
			if (it.resultCode == 22) {
				mCurrentVehicleBooking = null
				mCurrentVehicleReservation = null
				val oldBooking = it.data?.getParcelableExtra<Booking>("ARGUMENT_BOOKING")
				oldBooking?.let {
					openBooking(it)
				}
			}
		}
	}

	private val confirmPurchaseActivityResultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
		if (it.resultCode == Activity.RESULT_OK) {
			val booking = it.data?.getParcelableExtra<Booking>("ARGUMENT_BOOKING")
			booking?.let {
				initializeConnectionHelper(it)
			}
		}
	}

	private val locationSearchActivityResultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
		if (it.resultCode == Activity.RESULT_OK) {
			it.data?.let {
				val place = Autocomplete.getPlaceFromIntent(it)
				val coordinates: LatLng? = place?.latLng
				moveMapToLatLng(coordinates)
			}
		}
	}

	private val favoritesActivityResultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
		if (it.resultCode == Activity.RESULT_OK) {
			it.data?.let {
				val parking = it.getParcelableExtra<GraphitiParking>("ARGUMENT_STATION")
				parking?.let {
					selectParkingMarkerOnMap(setParkingLocationMarker(it), it.id)
				}
			}
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		setContentView(R.layout.activity_free_floating_dashboard)
		setupToolbarWithoutHome()
		mIsSupportingCustomStationIcon = resources.getBoolean(R.bool.support_custom_station_icon)

		mIsPrivate = TeamHelper.isDefaultModePrivate()

		// The defaults start as dp values (12 and 80) and are overwritten here with pixels, so
		// this conversion must run exactly once, before any use of the padding.
		mDefaultMapPaddingHorizontal = PrintHelper.dpToPx(mDefaultMapPaddingHorizontal)
		mDefaultMapPaddingTop = PrintHelper.dpToPx(mDefaultMapPaddingTop)

		mMapView = findViewById(R.id.map) as MapView?
		mMapView?.onCreate(savedInstanceState)

		mMotionLayout = findViewById<MotionLayout>(R.id.motion_layout)
		setRequiredMotionLayoutConstraints()

		/* selected vehicle layout */
		mSelectedVehicleBottomSheetLayout = findViewById<View>(R.id.selected_vehicle_bottom_sheet)
		if (mSelectedVehicleBottomSheetLayout != null) {
			mSelectedVehicleBottomSheetBehavior = BottomSheetBehavior.from(mSelectedVehicleBottomSheetLayout!!)
		}
		mSelectedVehicleBottomSheetBehavior?.setHidden()
		mSelectedVehicleBottomSheetBehavior?.addBottomSheetCallback(getSelectedVehicleBottomSheetCallback())

		/* parking details */
		val displayHeight = PrintHelper.getDisplayHeight(this, false)
		// The parking sheet is sized to 80% of the display height and peeks at 60%; for a 2000 px
		// display that gives 1600 px expanded and 1200 px collapsed.
		mParkingDetailsExpandedHeightPx = (displayHeight * 0.8).toInt()
		mSelectedParkingBottomSheetLayout = findViewById<View>(R.id.parking_details_bottom_sheet)
		if (mSelectedParkingBottomSheetLayout != null) {
			// The layout height is fixed before the behavior is attached, so the sheet never grows
			// beyond the expanded height.
			val layoutParams = mSelectedParkingBottomSheetLayout!!.getLayoutParams();
			layoutParams.height = mParkingDetailsExpandedHeightPx
			mSelectedParkingBottomSheetLayout!!.setLayoutParams(layoutParams)

			mSelectedParkingBottomSheetBehavior = BottomSheetBehavior.from(mSelectedParkingBottomSheetLayout!!)
		}
		mSelectedParkingBottomSheetBehavior?.addBottomSheetCallback(getSelectedParkingBottomSheetCallback())
		// The callback is added before the sheet is hidden, so the callback also sees the hide
		// from this initial call.
		mSelectedParkingBottomSheetBehavior?.setHidden()
		mParkingDetailsCollapsedHeightPx = (displayHeight * 0.6).toInt()
		val parkingDetailsCollapsedHeight = mParkingDetailsCollapsedHeightPx
		mSelectedParkingBottomSheetBehavior?.setPeekHeight(parkingDetailsCollapsedHeight)

		/* QR code background layout */
		setupQrCodeLayout()

		/* center location button */
		findViewById<View>(R.id.location_icon)?.setOnClickListener {
			moveMapToCurrentLocation()
		}

		/* location search button */
		findViewById<View>(R.id.filter_icon)?.setOnClickListener {
			showLocationSearch()
		}

		/* favorites button */
		findViewById<View>(R.id.favorites_icon)?.setOnClickListener {
			showFavorites()
		}

		/* message center button */
		findViewById<View>(R.id.messages_view_layout).setOnClickListener {
			showMessageCenter()
		}

		setupMenu()
		setupFriendsReferral()

		val argumentUri = intent.getParcelableExtra<Uri>("ARGUMENT_STATIC_LINK")
		if (argumentUri != null) {
			handleAppLinks(argumentUri)
		}

		handleBackgroundNotification()

		// Check if custom initial url is needed
		checkCustomUrlFromServer()

		// The map is cleared and configured before any team change from "ARGUMENT_TEAM", so
		// onTeamSelected starts from an empty map.
		clearMap()
		configureMap()
		val argumentTeamId = intent.getStringExtra("ARGUMENT_TEAM")
		if (!argumentTeamId.isNullOrBlank()) {
			// A non-blank team argument that is not a number makes toInt throw here.
			val teamId = argumentTeamId.toInt()
			TeamHelper.changeSelectedTeam(this, teamId, object : TeamHelper.TeamChangeListener {
				override fun teamChanged(team: Team) {
					onTeamSelected(team)
				}

				override fun teamChangeFailed() {
				}
			})

		}
	}

	override fun openCreateBooking(carId: Int?, team: Team?) {
		val teamId = team?.id
		val currentTeam = Api.getInstance().getSelectedTeam()
		val currentTeamId = currentTeam?.id
		// A vehicle is selected only when the requested team is the selected team; a null team or
		// a team mismatch ends app link handling instead.
		if (teamId != null && currentTeamId != null && currentTeamId == teamId) {
			// Vehicle markers are keyed by the car id as a string, so the Int id is converted
			// before the lookup.
			val marker = carId?.let { mVehicleMarkersMap[it.toString()] }
			if (marker != null) {
				selectVehicleMarkerOnMap(marker, selectedVehicleId = null, isPrivate = mIsPrivate, isAutoSelect = true)
			} else {
				carId?.let {
					// With no marker yet for this car, the selection goes by id alone and no
					// marker is passed.
					selectVehicleMarkerOnMap(null, carId.toString(), mIsPrivate, isAutoSelect = true)
				}
			}
		} else {
			onAppLinksHandlingFinished()
		}
	}

	private fun showLocationSearch() {
		LocationManagerHelper.showLocationPicker(this, locationSearchActivityResultLauncher)
	}

	private fun moveMapToLatLng(latLng: LatLng?) {
		if (latLng != null) {
			// Only the camera target changes; the zoom level stays as it is, and the move is
			// animated over 200 ms.
			mGoogleMap?.animateCamera(CameraUpdateFactory.newLatLng(latLng), 200, null)
		}
	}

	private fun moveMapToCurrentLocation() {
		// A fresh location is requested, but the camera moves at once to the last known location,
		// if there is one; when none is known, this call does not move the map.
		readOneTimeCurrentLocation(onLocationListener)
		if (mLastKnownLocation != null) {
			moveMapToLatLng(LatLng(mLastKnownLocation!!.latitude, mLastKnownLocation!!.longitude))
		}
	}

	// MapView management methods.
	private fun clearMap() {
		clearMapVehicles()
		clearMapParkings()

		/* area polygons */
		for (polygon in mMapAreaPolygons) {
			polygon?.remove();
		}
		mMapAreaPolygons.clear()

		/* area markers */
		for (marker in mTeamAreasMarkers) {
			// Tags are cleared before removal so no removed marker keeps a model object attached.
			marker?.tag = null;
			marker?.remove();
		}
		mTeamAreasMarkers.clear()

		mLastSelectedMarker = null
		mLastSelectedVehicle = null
		mLastSelectedParkingId = null

		closeSelectedVehicleBottomSheet(forceClose = true)
		closeSelectedParkingBottomSheet(true)

		// Padding is reset to the defaults already converted to pixels in onCreate, which undoes
		// any padding set while a bottom sheet was open.
		mGoogleMap?.setPadding(mDefaultMapPaddingHorizontal, mDefaultMapPaddingTop, mDefaultMapPaddingHorizontal, 0)

		// GoogleMap.clear runs last, after the marker and polygon lists were emptied, so none of
		// those lists keeps a reference to a removed map object.
		mGoogleMap?.clear()
	}

	private fun clearMapVehicles() {
		// The selection is reset only when the selected marker carries a vehicle tag, so a
		// selected parking marker stays selected while vehicles are cleared.
		if (mLastSelectedMarker?.tag is GraphitiVehicle) {
			mLastSelectedMarker?.tag = null
			mLastSelectedMarker = null
		}
		for ((_, marker) in mVehicleMarkersMap) {
			marker?.tag = null
			marker?.remove();
		}
		mVehicleMarkersMap.clear();
	}

	private fun clearMapParkings() {
		val parkingMarkersArraySize = mParkingMarkersArray.size()
		// SparseArray is walked by position, not by key, so every marker is reached whatever
		// parking ids were used as keys; an empty array gives the empty range 0..-1 and the loop
		// does not run.
		for (index in 0..parkingMarkersArraySize - 1) {

			mParkingMarkersArray.valueAt(index)?.tag = null
			mParkingMarkersArray.valueAt(index)?.remove()
		}
		mParkingMarkersArray.clear()
	}

}
