/*
 * Shows a map of available vehicles, parkings and team areas, and opens one of two bottom sheets
 * for a selected vehicle or parking, from which a vehicle is reserved, rented, paused or returned.
 * Camera-idle events compare the zoom with two thresholds. Depending on the result, markers are
 * loaded through GraphitiApi queries or only team-area logos are shown, and a handler repeats the
 * vehicle query every minute until paused or zoomed out. Marker clicks swap icons, open a sheet
 * and send a detail query; its callback assigns selectedVehicleBottomSheetData or
 * selectedParkingBottomSheetData, whose setters fill the views. The selection fields,
 * mLastZoomLevel and the current reservation and booking are shared by these paths.
 */
package de.torralix.fleetbutler.activities

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.daasuu.bl.BubbleLayout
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
import com.google.android.libraries.places.widget.Autocomplete
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetBehavior.BottomSheetCallback
import com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_COLLAPSED
import com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_DRAGGING
import com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_EXPANDED
import com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_HIDDEN
import com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_SETTLING
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration
import de.torralix.fleetbutler.BuildConfig
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.adapter.VehiclesInParkingAdapter
import de.torralix.fleetbutler.api.GraphitiBasicCallback
import de.torralix.fleetbutler.extensions.overridePendingTransitionOpen
import de.torralix.fleetbutler.extensions.setHidden
import de.torralix.fleetbutler.extensions.setupToolbarWithoutHome
import de.torralix.fleetbutler.helper.AnalyticsHelper
import de.torralix.fleetbutler.helper.CalendarHelper
import de.torralix.fleetbutler.helper.CarHelper
import de.torralix.fleetbutler.helper.CustomGraphicsProvider
import de.torralix.fleetbutler.helper.FavoritesHelper
import de.torralix.fleetbutler.helper.GraphitiModelsHelper
import de.torralix.fleetbutler.helper.LocationManagerHelper
import de.torralix.fleetbutler.helper.MapHelper
import de.torralix.fleetbutler.helper.PrintHelper
import de.torralix.fleetbutler.helper.RemoteLogHelper
import de.torralix.fleetbutler.helper.TeamHelper
import de.torralix.fleetbutler.helper.UserNotificationsHelper
import de.torralix.fleetbutler.helper.VehicleConnectionHelper
import de.torralix.fleetbutler.helper.WebRoutesHelper
import de.torralix.fleetbutler.models.EnumProvisioningAccess
import de.torralix.fleetbutler.models.EnumTeamAreaKind
import de.torralix.fleetbutler.models.GraphitiBooking
import de.torralix.fleetbutler.models.GraphitiGenericArrayResponse
import de.torralix.fleetbutler.models.GraphitiGenericResponse
import de.torralix.fleetbutler.models.GraphitiParking
import de.torralix.fleetbutler.models.GraphitiTeam
import de.torralix.fleetbutler.models.GraphitiVehicle
import de.torralix.fleetbutler.models.ParamsForGraphitiCallBuilder
import de.torralix.fleetbutler.models.TeamArea
import de.torralix.fleetbutler.models.UserStatus
import de.torralix.fleetbutler.models.VehicleReservation
import de.torralix.fleetbutler_sdk.Api
import de.torralix.fleetbutler_sdk.Api.GraphitiApi
import de.torralix.fleetbutler_sdk.Callback
import de.torralix.fleetbutler_sdk.models.AppUserNotification
import de.torralix.fleetbutler_sdk.models.Attachment
import de.torralix.fleetbutler_sdk.models.Booking
import de.torralix.fleetbutler_sdk.models.CarState
import de.torralix.fleetbutler_sdk.models.EnumFuelType
import de.torralix.fleetbutler_sdk.models.EnumInsuranceKind
import de.torralix.fleetbutler_sdk.models.Team
import java.util.Calendar
import java.util.Locale
import kotlin.math.roundToInt
import org.json.JSONObject

@Suppress("SENSELESS_COMPARISON")
class FreeFloatingDashboardActivity : DriverDashboardActivity(), VehicleConnectionHelper.VehicleConnectionListener {
	/**
	 * Team whose areas and logo are drawn. It is null until the team areas are known and is set
	 * back to null on a team change, so showTeamAreasImage requests the areas again.
	 */
	internal var mCurrentMapTeam: GraphitiTeam? = null
	private var mMapView: MapView? = null
	/**
	 * Assigned only inside the getMapAsync callback in configureMap, so every map call made before
	 * the map is ready passes through the safe calls without effect.
	 */
	private var mGoogleMap: GoogleMap? = null
	/**
	 * Parking markers keyed by parking id; setParkingLocationMarker looks a parking up here to
	 * move its marker instead of adding a duplicate, and clearMapParkings removes them all.
	 */
	internal var mParkingMarkersArray = SparseArray<Marker?>()
	internal var mParkingsArray = arrayListOf<GraphitiParking>()

	private var mMotionLayout: MotionLayout? = null

	/**
	 * Dimension resources are converted to dp on first use and turned back into pixels with dpToPx
	 * wherever a height is applied; the lazy delegates read resources only once the activity can
	 * provide them.
	 */
	val defaultBottomSheetPeekHeight by lazy { PrintHelper.pxToDp(resources.getDimensionPixelSize(R.dimen.normal_height_with_actions)) }
	val defaultBottomSheetExpandedHeight by lazy { PrintHelper.pxToDp(resources.getDimensionPixelSize(R.dimen.expanded_height)) }
	val defaultBottomActionsHeight by lazy { PrintHelper.pxToDp(resources.getDimensionPixelSize(R.dimen.bottom_actions_height)) }
	/**
	 * Height of the actions area while a reservation is shown; its difference from
	 * defaultBottomActionsHeight is the extra peek height added in
	 * setSelectedVehicleBottomSheetPeekHeight.
	 */
	val defaultBottomActionsWithReservationsHeight by lazy { PrintHelper.pxToDp(resources.getDimensionPixelSize(R.dimen.bottom_actions_with_reservation_height)) }
	
	/**
	 * parking details
	 */
	private var mSelectedParkingBottomSheetLayout: View? = null
	/**
	 * Created in onCreate only if the sheet layout exists; every use goes through safe calls, so
	 * without the layout the parking details are simply never shown.
	 */
	private var mSelectedParkingBottomSheetBehavior: BottomSheetBehavior<View>? = null

	/**
	 * Pixel heights of the parking sheet, 80% and 60% of the display height, set in onCreate and
	 * passed to setMapBottomPadding while the sheet slides.
	 */
	private var mParkingDetailsExpandedHeightPx: Int = 0
	private var mParkingDetailsCollapsedHeightPx: Int = 0

	/**
	 * Zoom seen at the previous camera idle, shared by isOverviewChangeNeeded and
	 * isMarkerChangeNeeded; 0 means nothing recorded yet and makes the next idle switch the
	 * overview.
	 */
	private var mLastZoomLevel: Float = 0f
	/**
	 * Zoom above which vehicle markers get a detailed icon with a fuel ring instead of the small
	 * dot.
	 */
	private val mMarkerChangeThreshold = BuildConfig.MAP_MARKERS_SHOW_ICON_ZOOM_LEVEL
	/**
	 * Zoom at or below which vehicles and parkings are cleared and only team-area logos are drawn.
	 */
	private var mRemoveMapDataThreshold: Float = 9f
	/**
	 * 60 * 1000 ms, so the silent vehicle reload runs once a minute.
	 */
	private val mMapVehicleDataRefreshInterval: Long = 60 * 1000L

	/**
	 * holds reference to currently selected map marker if any.
	 */
	private var mLastSelectedMarker: Marker? = null

	/**
	 * First reservation of the selected vehicle, taken in the vehicle sheet setter;
	 * cancelReservation deletes the reservation with this id.
	 */
	internal var mCurrentVehicleReservation: VehicleReservation? = null

	/**
	 * Countdown for the reservation's remaining time; the old timer is cancelled before a new one
	 * starts, so only one timer writes the label.
	 */
	private var mRemainingReservationTimer: CountDownTimer? = null

	/**
	 * Running booking of the selected vehicle. onResume reconnects the connection helper to it,
	 * and endBooking converts it for EndBookingActivity.
	 */
	private var mCurrentVehicleBooking: GraphitiBooking? = null

	/**
	 * Vehicle last filled into the vehicle sheet. The reserve, start, stopover, pricing and
	 * problem-report actions read it, and showLoadingForSelectedVehicleIfNeeded compares ids with
	 * it.
	 */
	private var mLastSelectedVehicle: GraphitiVehicle? = null
	/**
	 * Parking whose vehicle list led to the open vehicle sheet; when that sheet hides, the parking
	 * is selected again. Every assignment of new parking data resets it to null.
	 */
	private var mLastSelectedParkingId: Int? = null

	/**
	 * selected vehicle layout
	 */
	private var mSelectedVehicleBottomSheetLayout: View? = null
	/**
	 * Created in onCreate, hidden at start and given a callback that reacts to hiding and sliding.
	 */
	private var mSelectedVehicleBottomSheetBehavior: BottomSheetBehavior<View>? = null

	/**
	 * Vehicle default map marker icon.
	 */
	private var mMapSmallIcon: BitmapDescriptor? = null
	/**
	 * Read from a boolean resource; when true, parking icons use size 40 instead of 32 (48 when
	 * selected) and are drawn as a full circle image.
	 */
	private var mIsSupportingCustomStationIcon: Boolean = false

	/**
	 * mVehicleMarkersMap relates car id to corresponding map marker
	 */
	internal val mVehicleMarkersMap = HashMap<String, Marker?>()
	/**
	 * Holds all current team areas Polygons for map clearance.
	 * mTeamAreasMarkers holds the team area markers.
	 */
	private val mMapAreaPolygons = ArrayList<Polygon?>()
	/**
	 * Team-logo markers at operational area centres, removed and cleared by clearMap.
	 */
	private val mTeamAreasMarkers = ArrayList<Marker?>()

	/**
	 * Held in dp until onCreate converts both values to pixels in place; from then on they are the
	 * pixel paddings used in every setPadding call.
	 */
	private var mDefaultMapPaddingHorizontal = 12
	private var mDefaultMapPaddingTop = 80

	/**
	 * Map-wide private mode, refreshed from TeamHelper in onCreate and loadMapData; it filters the
	 * map vehicle query.
	 */
	internal var mIsPrivate = false
	/**
	 * Mode chosen for the vehicle in the sheet. It can differ from mIsPrivate after
	 * onSelectBookingMode and is sent with the vehicle query, the reservation and the rental
	 * start.
	 */
	internal var mIsCurrentVehicleSelectedPrivateMode = false

	/**
	 * Connection helper for the running booking's vehicle; replaced by initializeConnectionHelper
	 * and unregistered in onStop.
	 */
	private var mVehicleConnectionHelper: VehicleConnectionHelper? = null

	/**
	 * Main-looper handler, so the refresh runnable touches the map on the UI thread.
	 */
	private val mMapVehicleDataRefreshHandler = Handler(Looper.getMainLooper())

	/**
	 * Silent reload without the progress overlay; loadVehicles reschedules itself, so this repeats
	 * every interval until the callbacks are removed.
	 */
	private val mMapVehicleDataRefreshRunnable = Runnable { loadVehicles(true) }

	/**
	 * Result of EndBookingActivity: result codes 22 and 11 both close the vehicle sheet and
	 * rebuild the map from scratch, and any other code changes nothing.
	 */
	private val endBookingActivityResultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
		if (it.resultCode == 22 || it.resultCode == 11) {
			closeSelectedVehicleBottomSheet(true)
			clearMap()
			configureMap()
			// Only code 22 also drops the current booking and reservation and opens the booking
			// returned in ARGUMENT_BOOKING, if there is one.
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

	/**
	 * A confirmed purchase returns the new booking, which is handed to the connection helper so
	 * the vehicle connection starts at once; the map is not reloaded here.
	 */
	private val confirmPurchaseActivityResultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
		if (it.resultCode == Activity.RESULT_OK) {
			val booking = it.data?.getParcelableExtra<Booking>("ARGUMENT_BOOKING")
			booking?.let {
				initializeConnectionHelper(it)
			}
		}
	}

	/**
	 * Moves the camera to the picked place; a place without coordinates leaves the map as it is,
	 * because moveMapToLatLng ignores null.
	 */
	private val locationSearchActivityResultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
		if (it.resultCode == Activity.RESULT_OK) {
			it.data?.let {
				val place = Autocomplete.getPlaceFromIntent(it)
				val coordinates: LatLng? = place?.latLng
				moveMapToLatLng(coordinates)
			}
		}
	}

	/**
	 * A favourite parking picked in FavoritesActivity is placed on the map, reusing an existing
	 * marker, and selected. Its id is passed explicitly so the sheet still opens when no marker
	 * could be created.
	 */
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

	/**
	 * The order matters. MapView.onCreate receives the saved state before any other MapView call,
	 * and the sheets are built before clearMap, which force-closes them.
	 */
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		setContentView(R.layout.activity_free_floating_dashboard)
		setupToolbarWithoutHome()
		mIsSupportingCustomStationIcon = resources.getBoolean(R.bool.support_custom_station_icon)

		mIsPrivate = TeamHelper.isDefaultModePrivate()

		// In-place conversion of the 12 dp and 80 dp defaults to pixels for this display's
		// density.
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
		// Example: a 2000 px display gives a 1600 px tall parking sheet. The layout height is set
		// before BottomSheetBehavior.from, so the sheet is laid out at that height.
		mParkingDetailsExpandedHeightPx = (displayHeight * 0.8).toInt()
		mSelectedParkingBottomSheetLayout = findViewById<View>(R.id.parking_details_bottom_sheet)
		if (mSelectedParkingBottomSheetLayout != null) {
			val layoutParams = mSelectedParkingBottomSheetLayout!!.getLayoutParams();
			layoutParams.height = mParkingDetailsExpandedHeightPx
			mSelectedParkingBottomSheetLayout!!.setLayoutParams(layoutParams)

			mSelectedParkingBottomSheetBehavior = BottomSheetBehavior.from(mSelectedParkingBottomSheetLayout!!)
		}
		mSelectedParkingBottomSheetBehavior?.addBottomSheetCallback(getSelectedParkingBottomSheetCallback())
		mSelectedParkingBottomSheetBehavior?.setHidden()
		// A peek of 60% of the display, 1200 px in the example above, so a collapsed parking sheet
		// covers more than half the screen.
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

		// A link passed in ARGUMENT_STATIC_LINK is handed to handleAppLinks before the map is set
		// up.
		val argumentUri = intent.getParcelableExtra<Uri>("ARGUMENT_STATIC_LINK")
		if (argumentUri != null) {
			handleAppLinks(argumentUri)
		}

		handleBackgroundNotification()

		// Check if custom initial url is needed
		checkCustomUrlFromServer()

		// Clears leftovers and then requests the map; the actual map setup runs later, in the
		// getMapAsync callback.
		clearMap()
		configureMap()
		// A team id in ARGUMENT_TEAM is parsed as an Int and switches the selected team. On
		// success onTeamSelected resets and reloads the map for that team; a failure does nothing.
		val argumentTeamId = intent.getStringExtra("ARGUMENT_TEAM")
		if (!argumentTeamId.isNullOrBlank()) {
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

	/**
	 * Selects the car only when the requested team is the currently selected one. A known marker
	 * is selected on the map; without one, the id alone is passed so the sheet query still runs.
	 * For any other team the app-link handling is ended, which dismisses the progress overlay.
	 */
	override fun openCreateBooking(carId: Int?, team: Team?) {
		val teamId = team?.id
		val currentTeam = Api.getInstance().getSelectedTeam()
		val currentTeamId = currentTeam?.id
		if (teamId != null && currentTeamId != null && currentTeamId == teamId) {
			val marker = carId?.let { mVehicleMarkersMap[it.toString()] }
			if (marker != null) {
				// selectedVehicleId is null here, so selectVehicleMarkerOnMap takes the id from
				// the marker's tag.
				selectVehicleMarkerOnMap(marker, selectedVehicleId = null, isPrivate = mIsPrivate, isAutoSelect = true)
			} else {
				carId?.let {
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

	/**
	 * Animates over 200 ms; a null position leaves the camera in place.
	 */
	private fun moveMapToLatLng(latLng: LatLng?) {
		if (latLng != null) {
			mGoogleMap?.animateCamera(CameraUpdateFactory.newLatLng(latLng), 200, null)
		}
	}

	private fun moveMapToCurrentLocation() {
		// Starts a one-time location read, then centres on mLastKnownLocation as it stands at this
		// point; with no known location the camera does not move.
		readOneTimeCurrentLocation(getOnLocationListener())
		if (mLastKnownLocation != null) {
			moveMapToLatLng(LatLng(mLastKnownLocation!!.latitude, mLastKnownLocation!!.longitude))
		}
	}

	// MapView management methods.
	private fun clearMap() {
		// Removes every overlay this activity tracks and resets all selection state, so team
		// changes and zoom switches start from an empty map. The tracked lists are emptied before
		// GoogleMap.clear, so no references to removed markers or polygons are kept.
		clearMapVehicles()
		clearMapParkings()

		/* area polygons */
		for (polygon in mMapAreaPolygons) {
			polygon?.remove();
		}
		mMapAreaPolygons.clear()

		/* area markers */
		for (marker in mTeamAreasMarkers) {
			marker?.tag = null;
			marker?.remove();
		}
		mTeamAreasMarkers.clear()

		mLastSelectedMarker = null
		mLastSelectedVehicle = null
		mLastSelectedParkingId = null

		// Forced, because a sheet locked during a reservation or rental would otherwise refuse to
		// close.
		closeSelectedVehicleBottomSheet(forceClose = true)
		closeSelectedParkingBottomSheet(true)

		// Bottom padding goes back to 0 because no sheet is open any more.
		mGoogleMap?.setPadding(mDefaultMapPaddingHorizontal, mDefaultMapPaddingTop, mDefaultMapPaddingHorizontal, 0)

		mGoogleMap?.clear()
	}

	private fun clearMapVehicles() {
		// The selection is dropped here only if it points at a vehicle marker; a selected parking
		// marker is handled by clearMapParkings and clearMap.
		if (mLastSelectedMarker?.tag is GraphitiVehicle) {
			mLastSelectedMarker?.tag = null
			mLastSelectedMarker = null
		}
		// Tags are set to null before removal; the icon and click code skips markers whose tag is
		// null.
		for ((_, marker) in mVehicleMarkersMap) {
			marker?.tag = null
			marker?.remove();
		}
		mVehicleMarkersMap.clear();
	}

	private fun clearMapParkings() {
		val parkingMarkersArraySize = mParkingMarkersArray.size()
		// The SparseArray is walked by index with valueAt because its keys are parking ids, not
		// positions; an empty array gives the range 0..-1 and no iterations.
		for (index in 0..parkingMarkersArraySize - 1) {

			mParkingMarkersArray.valueAt(index)?.tag = null
			mParkingMarkersArray.valueAt(index)?.remove()
		}
		mParkingMarkersArray.clear()
	}

    // region init map functions
    private fun configureMap() {
        // All work that needs the GoogleMap runs in this callback, which MapView calls once the
        // map is ready.
        mMapView?.getMapAsync { googleMap ->
            mGoogleMap = googleMap
            mGoogleMap?.setPadding(mDefaultMapPaddingHorizontal, mDefaultMapPaddingTop, mDefaultMapPaddingHorizontal, 0)
            MapHelper.setStyleOnMap(
                this@FreeFloatingDashboardActivity,
                mGoogleMap,
                R.raw.map_style_json_colored
            )

            // Turns off the map toolbar, the built-in location button, rotation, tilt and compass,
            // so the camera stays flat and north-up and the screen's own location button is the
            // only one.
            mGoogleMap?.uiSettings?.isMapToolbarEnabled = false
            mGoogleMap?.uiSettings?.isMyLocationButtonEnabled = false
            mGoogleMap?.uiSettings?.isRotateGesturesEnabled = false
            mGoogleMap?.uiSettings?.isTiltGesturesEnabled = false
            mGoogleMap?.uiSettings?.isCompassEnabled = false


            // Camera idle drives loading by zoom, marker clicks drive selection, and map taps
            // close open sheets.
            mGoogleMap?.setOnCameraIdleListener { onCameraIdleListener() }
            mGoogleMap?.setOnMarkerClickListener { marker -> onMarkerClickListener(marker) }
            mGoogleMap?.setOnMapClickListener { onMapClickListener() }

            // Starts on the default bounds fitted to the full display size, with no extra padding
            // inside the bounds.
            val bounds = MapHelper.getDefaultMapBound(this@FreeFloatingDashboardActivity)
            if (bounds != null) {
                mGoogleMap?.moveCamera(
                    CameraUpdateFactory.newLatLngBounds(
                        bounds, PrintHelper.getDisplayWidth(this@FreeFloatingDashboardActivity, false),
                        PrintHelper.getDisplayHeight(this@FreeFloatingDashboardActivity, false), 0
                    )
                )

            }
            // Without fine-location permission the map stays on the default bounds and the
            // permission check runs after 1000 ms; onLocationPermissionGranted later runs
            // configureMap again.
            if (ActivityCompat.checkSelfPermission(
                    this@FreeFloatingDashboardActivity,
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                updateMapPosition(null)
                Handler(Looper.getMainLooper()).postDelayed({ checkForLocationPermission() }, 1000)
            } else {
                // With permission, the location layer is enabled and the camera moves to the last
                // known location, if there is one.
                readOneTimeCurrentLocation(getOnLocationListener())
                mGoogleMap?.isMyLocationEnabled = true
                updateMapPosition(mLastKnownLocation)

            }
        }
    }

    /**
     * With a location, zoom 17 is above the data threshold of 9, so areas, vehicles and parkings
     * load at once. With null, the camera goes to the default bounds and loading is left to the
     * camera-idle handler.
     */
    private fun updateMapPosition(location: Location?) {
        if (location != null) {
            mGoogleMap?.moveCamera(
                CameraUpdateFactory
                    .newLatLngZoom(LatLng(location.latitude, location.longitude), 17f)
            )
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
        // mIsPrivate is read again before each load, so the vehicle filter uses the team's current
        // default mode.
        mIsPrivate = TeamHelper.isDefaultModePrivate()
        loadTeamAreas()
        loadVehicles()
        loadParkingsData()
    }

    private fun scheduleRefreshingMapVehicleData() {
        // Removing before posting keeps at most one pending refresh, so repeated calls restart the
        // 60 s wait instead of stacking reloads.
        mMapVehicleDataRefreshHandler.removeCallbacks(mMapVehicleDataRefreshRunnable)
        mMapVehicleDataRefreshHandler.postDelayed(mMapVehicleDataRefreshRunnable, mMapVehicleDataRefreshInterval)
    }

    // region Team areas
    private fun loadTeamAreas(isSilent: Boolean = false) {
        // Requests the teams' id and image together with their areas' id, kind, polygon and
        // centre; isSilent is passed on to TeamAreasCallback.
        val response = GraphitiGenericArrayResponse(GraphitiTeam::class.java)
        val paramsBuilder = ParamsForGraphitiCallBuilder().apply {
            setFields("teams", listOf("id", "image"))
            setFields("areas", listOf("id", "kind", "polygon", "center"))
            setInclude(listOf("areas"))
        }
        // With no selected team the query has no id filter, and TeamAreasCallback takes the first
        // team returned.
        Api.getInstance().selectedTeam?.id?.let {
            paramsBuilder.setFilter(
                "id",
                null,
                it.toInt()
            )
        }
        GraphitiApi<GraphitiGenericArrayResponse<GraphitiTeam>>().getGraphitiCallResults(this, response.classType, listOf("teams"),
            paramsBuilder.export(), TeamAreasCallback(this, isSilent))
    }

        /**
         * Draws a world-sized dark polygon with every operational area cut out as a hole, so only
         * the region outside the operational areas is shaded. Each restricted area becomes its own
         * red polygon. Areas whose polygon cannot be converted, and areas of any other kind, draw
         * nothing.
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
                    // Each added polygon is kept for clearMap; a null result from a missing map is
                    // stored as null and skipped there by the safe call.
                    mMapAreaPolygons.add(mGoogleMap?.addPolygon(polygonOptions))
                }
            }
        }
        // The shading polygon is added only when at least one operational hole exists; with no
        // hole it would grey out the whole map.
        if (worldOptions.holes.size > 0)
            mMapAreaPolygons.add(mGoogleMap?.addPolygon(worldOptions))
    }

    /**
     * Used when zoomed out. If the team is not known yet, its areas are requested silently first.
     * Otherwise a marker carrying the team logo is placed at the centre of each operational area.
     */
    internal fun showTeamAreasImage() {
        if (mCurrentMapTeam == null) {
            // Team not known yet, load it silently first
            loadTeamAreas(true)
        } else {
            // Load team logo as map marker
            (mCurrentMapTeam as? GraphitiTeam)?.areas?.forEach { area ->
                val lat = area.center?.lat
                val lng = area.center?.lng
                if (area.areaKind == EnumTeamAreaKind.OPERATIONAL_AREA && lat != null && lng != null) {
                    val latLng = LatLng(lat.toDouble(), lng.toDouble())
                    val marker = mGoogleMap?.addMarker(
                        MarkerOptions().position(latLng)
                            .anchor(0.5f, 0.5f)
                    )
                    // The TeamArea tag makes a click on this marker zoom in instead of selecting
                    // it.
                    marker?.tag = area
                    mTeamAreasMarkers.add(marker)

                    // The marker is added without an icon; loadTeamImageIntoMapPin receives the
                    // marker and the team's thumbnail URL to draw the logo.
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
        // Scheduled first, so the next refresh happens even if this request fails.
        scheduleRefreshingMapVehicleData()
        // Silent reloads from the refresh runnable skip the progress overlay; of the two paths
        // shown here, only failure dismisses it.
        if (!isSilent)
            showGlobalProgress()

        val response = GraphitiGenericArrayResponse(GraphitiVehicle::class.java)

        val params = ParamsForGraphitiCallBuilder().apply {
            // Asks for the id, fuel level, vehicle type and extra location field of available cars
            // in the current private or commercial mode, up to 1000 in one page; the
            // latest_parking_id filter is sent as the string "null".
            setFields(
                "cars", listOf("id", "fuel_level", "vehicle_type")
            )
            setExtraFields("cars", listOf("location"))
            setFilter("available", null, true)
            setFilter("is_private", null, mIsPrivate)
            setFilter("latest_parking_id", null, "null")
            setPage("size", "1000")
        }

        GraphitiApi<GraphitiGenericArrayResponse<GraphitiVehicle>>().getGraphitiCallResults(this, response.classType,
            listOf("cars"), params.export(), object : GraphitiBasicCallback<GraphitiGenericArrayResponse<GraphitiVehicle>>(this) {
                override fun success(t: GraphitiGenericArrayResponse<GraphitiVehicle>) {
                    super.success(t)
                    // showMapVehicles rebuilds the vehicle markers from this page.
                    showMapVehicles(t.data)
                }

                override fun failure(error: Callback.Error, json: JSONObject?) {
                    super.failure(error, json)
                    dismissGlobalProgress()
                }
            })
    }

    internal fun showMapVehicles(mapVehiclesList: List<GraphitiVehicle>?) {
        // A null list leaves the existing markers as they are. A non-null list, even an empty one,
        // first clears all vehicle markers and then re-adds those with an id and a location. User
        // status reloads in both cases.
        if (mapVehiclesList != null) {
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
        // Parkings are requested without a private-mode filter, with position, shape, kind and
        // capacity fields, up to 1000 in one page.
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
        GraphitiApi<GraphitiGenericArrayResponse<GraphitiParking>>().getGraphitiCallResults(this, response.classType,
            listOf("parkings"), params.export(), ParkingsDataCallback(this))
    }

    internal fun setParkingLocationMarker(parking: GraphitiParking): Marker? {
        // Places or moves a parking marker and returns it. A parking without an id or without
        // usable coordinates returns null.
        val id = parking.id ?: return null
        // The navigational position is preferred; the centre takes over only when its lat or lng
        // is missing.
        var lat = parking.navigationalPosition?.lat
        var lng = parking.navigationalPosition?.lng
        if (lat == null || lng == null) {
            lat = parking.center?.lat
            lng = parking.center?.lng
        }
        val parkingId = parking.id

        if (lat != null && lng != null&& parkingId != null) {
            val location = LatLng(lat.toDouble(), lng.toDouble())

            // An existing marker is only moved; its tag and icon stay as they were.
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

                // With custom station icons the plain parking icon has size 40 and is drawn as a
                // full circle; otherwise it has size 32 and is not a full circle.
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


    /**
     * Fetches the account with its reservations and running bookings, each with its car and the
     * car's location; when a team is selected, both lists are limited to that team.
     */
    private fun loadUserStatus() {
        val response = GraphitiGenericResponse(UserStatus::class.java)
        val params = ParamsForGraphitiCallBuilder().apply {
            setFields("accounts", listOf("id"))
            setInclude(listOf("reservations", "bookings", "bookings.car", "reservations.car"))
            setFields("reservations", listOf("id", "car_id", "is_private"))
            Api.getInstance().selectedTeam?.id?.let {
                setFilter("reservations.team_id", null, it)
                setFilter("bookings.team_id", null, it)
            }
            setFilter("bookings.running", null, "true")
            setExtraFields("cars", listOf("location"))
        }

        GraphitiApi<GraphitiGenericResponse<UserStatus>>().getGraphitiCallResults(this, response.classType,
            listOf("account"), params.export(), UserStatusCallback(this))
    }



    //endregion

    //region Marker handling

    internal fun setVehicleLocationMarker(mapVehicle: GraphitiVehicle?): Marker? {
        // Creates or moves the marker for one vehicle, keyed by its id in mVehicleMarkersMap, and
        // returns it; a vehicle missing its id or coordinates returns null and changes nothing.
        val lat = mapVehicle?.location?.lat
        val lng = mapVehicle?.location?.lng
        val id = mapVehicle?.id

        return if (lat != null && lng != null && id != null) {
            val location = LatLng(lat.toDouble(), lng.toDouble())

            var marker = mVehicleMarkersMap[id]
            if (marker != null) {
                marker.position = location
            } else {
                marker = mGoogleMap?.addMarker(
                    MarkerOptions().position(location).anchor(0.5f, 0.5f)
                )
            }
            // The tag is replaced with the latest vehicle data, which later icon choices and
            // clicks read.
            marker?.tag = mapVehicle

            // The selected vehicle keeps its highlighted icon across refreshes, while the other
            // markers get the icon for the current zoom.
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

            // Stored even when addMarker returned null because the map was not ready yet.
            mVehicleMarkersMap[id] = marker
            marker
        } else null
    }
    //endregion

  // region Map Overview Handling
  private fun switchMapOverview(currentZoomLevel: Float?) {
    // A null zoom does nothing; otherwise the map is always cleared first. Above zoom 9, map data
    // loads and the QR button shows; at or below 9, only team logos are drawn, the QR button hides
    // and the periodic vehicle refresh stops. Example: zoom 12 loads data, zoom 8 shows logos.
    if (currentZoomLevel != null) {
      clearMap()
      if (currentZoomLevel > mRemoveMapDataThreshold) {
        // Show the cars and stations
        loadMapData()

        changeQrCodeButtonVisibility(true)
      } else {
        // Show only team areas
        showTeamAreasImage()
        changeQrCodeButtonVisibility(false)
        mMapVehicleDataRefreshHandler.removeCallbacks(mMapVehicleDataRefreshRunnable)
      }
    }
  }

  private fun switchMarkerIcons(currentZoomLevel: Float?) {
    // Change the icons of cars on the map dynamically
    for (marker in mVehicleMarkersMap.values) {
      if(mLastSelectedMarker != marker) {
        val markerIcon = getVehicleMarkerIconBasedOnZoomLevel(currentZoomLevel, marker)
        if (markerIcon != null && marker?.tag != null) {
          marker.setIcon(markerIcon)
        }
      }
    }
  }

  private fun getVehicleMarkerIconBasedOnZoomLevel(currentZoomLevel: Float?, marker: Marker?): BitmapDescriptor? {
    // Above mMarkerChangeThreshold the icon is the vehicle-type drawable with the fuel level as an
    // outer ring; at or below it, or with no zoom or tag, the shared small dot is used. Example:
    // fuel level 40 above the threshold draws the ring from 40.
    return when {
      currentZoomLevel != null && marker?.tag != null -> {
        when {
          currentZoomLevel > mMarkerChangeThreshold -> {
            val vehicle =
              marker.tag as? GraphitiVehicle
            val drawable = CustomGraphicsProvider.vehicleSimpleIcon(context = this, vehicleType = vehicle?.vehicleType)
            val currentFuel = vehicle?.fuelLevel?.toFloat()
            val bitmap = MapHelper.getMapIconBitmap(activity = this, markerIcon = drawable, outerCircleProgress = currentFuel)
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

  private fun getMapSmallIcon() : BitmapDescriptor? {
    // The small dot is built once and cached for every marker that needs it.
    if (mMapSmallIcon == null) {
      mMapSmallIcon = generateSmallMapIcon()
    }
    return mMapSmallIcon
  }
  // endregion

  // region Map Event Listener
  private fun onCameraIdleListener() {
    // The overview check runs before the marker check because both read mLastZoomLevel and the
    // marker check always overwrites it with the current zoom.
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
    // Reports a crossing of the data threshold between the previous idle zoom and this one,
    // storing the zoom when it reports true. Examples with threshold 9: from 12 to 8 gives true,
    // 12 to 10 false, 5 to 7 false, 5 to 12 true, and a previous value of 0 gives true for any
    // zoom.
    return when {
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
    // The same crossing test against mMarkerChangeThreshold. The trailing also stores the current
    // zoom whatever the result, so the next idle compares against this one.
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
        // Zooms to one level above the data threshold, 9 + 1 = 10, so the next camera idle crosses
        // the threshold and loads vehicles and parkings around the area.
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
    // A tap closes the vehicle sheet or, if that did not close, the parking sheet; the selected
    // marker resets only when a sheet was actually hidden.
    if (closeSelectedVehicleBottomSheet() || closeSelectedParkingBottomSheet()) {
      removeLastSelectedMarker()
    }
  }
  // endregion

  // region Parking Selection
  private fun selectParkingMarkerOnMap(marker: Marker?, selectedParkingId: Int? = null) {
    // The marker may be null, for a favourite or a parking selected again by id; then only the
    // sheet opens, with the id taken from the argument or else from the marker's tag.
    marker?.let {
      mGoogleMap?.animateCamera(CameraUpdateFactory.newLatLng(marker.position), 400, null)
      changeMarkerIconToSelected(marker)
    }

    val parkingId = selectedParkingId ?: (marker?.tag as? GraphitiParking)?.id

    parkingId?.let {
      onShowSelectedParkingBottomSheet(selectedParkingId = parkingId)
    }
  }

  /**
   * Closes the vehicle sheet, puts the parking sheet into its loading state and collapses it to
   * the 60% peek, then requests the parking's full details with its available current cars;
   * SelectedParkingBottomSheetCallback handles the response.
   */
  private fun onShowSelectedParkingBottomSheet(selectedParkingId: Int) {
    this.closeSelectedVehicleBottomSheet(forceClose = true)
    // Assigning null through the setter shows the loading layout and hides the previous parking's
    // content.
    selectedParkingBottomSheetData = null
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
    paramsForGraphitiCallBuilder.setFilter("cars.available", null, true)
    paramsForGraphitiCallBuilder.setExtraFields("parkings", listOf("distance"))
    // center_position is sent together with the distance extra field; it holds the last known
    // location or, when none is known, an unfilled LatLng.
    val mapsLatLng = de.torralix.fleetbutler_sdk.models.LatLng()
    mLastKnownLocation?.let {
      mapsLatLng.lat = it.latitude.toFloat()
      mapsLatLng.lng = it.longitude.toFloat()
    }
    val centerPosition = mapsLatLng.toJSON()
    paramsForGraphitiCallBuilder.setFilter("center_position", null, centerPosition)
    val paramsAsBundle = paramsForGraphitiCallBuilder.export()

    // Call the Fleetbutler API
    Api.GraphitiApi<GraphitiGenericArrayResponse<GraphitiParking>>().getGraphitiCallResults(
      this@FreeFloatingDashboardActivity,
      GraphitiGenericArrayResponse(GraphitiParking::class.java).classType,
      listOf("parkings"),
      paramsAsBundle,
      SelectedParkingBottomSheetCallback(this)
    )
  }
  // endregion

  // region Vehicle Selection
  internal fun selectVehicleMarkerOnMap(
    marker: Marker?,
    selectedVehicleId: String? = null,
    isPrivate: Boolean = mIsPrivate,
    isAutoSelect: Boolean? = false
  ) {
    // Do not switch anything, if autoselect is on and a parking or another vehicle as the selectedVehicleId is selected
    if (isAutoSelect == true) {
      when {
        isParkingBottomSheetVisible -> return
        // With the vehicle sheet open, auto-selection continues only if no vehicle is recorded or
        // the recorded one has the requested id; a null requested id with a recorded vehicle also
        // returns here.
        isVehicleBottomSheetVisible -> {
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

    // An explicit id wins over the marker's tag, so a call without a marker still loads the sheet.
    val vehicleId = selectedVehicleId ?: (marker?.tag as? GraphitiVehicle)?.id

    vehicleId?.let {
      // True when no marker was passed; handed on to SelectedVehicleBottomSheetCallback.
      val showMarkerOnMap = marker == null
      onShowSelectedVehicleBottomSheet(selectedVehicleId = vehicleId,
        isPrivate = isPrivate,
        showMarkerOnMap = showMarkerOnMap)
    }
  }
  // endregion

  // region Vehicle Marker Icons
  private fun changeMarkerIconToSelected(marker: Marker?) {
    // Resets the previous selection first. Then it gives the marker a highlighted icon, a
    // bottom-centre anchor and z-index 1 so it draws above the others, and records it as
    // mLastSelectedMarker. Markers without a tag are ignored.
    val currentContext = this
    val tag = marker?.tag

    if (marker != null && tag != null) {
      removeLastSelectedMarker()

      when (tag) {
        is GraphitiVehicle -> {
          val drawable = CustomGraphicsProvider.vehicleSimpleIcon(context = currentContext, vehicleType = tag.vehicleType)
          val currentFuel = tag.fuelLevel
          val bitmap = MapHelper.getMapIconBitmap(activity = currentContext, markerIcon = drawable, outerCircleProgress = currentFuel?.toFloat(), isSelected = true)
          val markerIcon = BitmapDescriptorFactory.fromBitmap(bitmap)
          marker.setIcon(markerIcon)
        }
        is GraphitiParking -> {
          // Selecting a parking closes the vehicle sheet without forcing it, so a sheet locked by
          // a reservation or rental stays open.
          this.closeSelectedVehicleBottomSheet()
          val bitmap = MapHelper.getMapIconBitmap(activity = currentContext,
            markerIcon = ContextCompat.getDrawable(this, R.drawable.ic_parking_sign_white_24dp),
            outerCircleProgress = null,
            isSelected = true,
            customIconSize = when {
              // Size 48 only with custom station icons; null leaves the size to getMapIconBitmap.
              mIsSupportingCustomStationIcon -> 48
              else -> null
            },
            isFullCircleImage = mIsSupportingCustomStationIcon)
          val markerIcon = BitmapDescriptorFactory.fromBitmap(bitmap)
          marker.setIcon(markerIcon)
        }
        else -> marker.setIcon(null)
      }

      // Apply the settings for all types which are not null
      tag?.let {
        // A bottom-centre anchor puts a pin's tip on the position, unlike the centred anchor of
        // unselected markers.
        marker.setAnchor(0.5f, 1f)
        marker.zIndex = 1f
        mLastSelectedMarker = marker
      }
    }
  }

  internal fun removeLastSelectedMarker() {
    // Restores the previous selection's normal look: vehicles get the zoom-based icon, parkings
    // the plain parking icon at size 40 or 32, and any other tag a null icon. The anchor goes back
    // to the centre and the z-index to 0. The reference is cleared even when no tagged marker was
    // selected.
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
            val bitmap = MapHelper.getMapIconBitmap(activity = currentContext,
              markerIcon = ContextCompat.getDrawable(this, R.drawable.ic_parking_sign_white_24dp),
              outerCircleProgress = null,
              isSelected = false,
              customIconSize = when {
                mIsSupportingCustomStationIcon -> 40
                else -> 32
              },
              isFullCircleImage = mIsSupportingCustomStationIcon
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
    mLastSelectedMarker = null
  }
  // endregion
    
    internal var selectedParkingBottomSheetData: GraphitiParking? = null
        set(selectedParking) {
            // Every assignment forgets mLastSelectedParkingId. Null switches the sheet to its
            // loading layout; a parking fills the name, the vehicle list and the listeners.
            field = selectedParking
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
                // The name row stays hidden for a parking without a name; tapping a shown name
                // opens the address dialog.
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
                // The adapter and its decorations are built only on first use. Reusing the adapter
                // afterwards keeps another divider and sticky-header decoration from being added
                // with every parking.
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
                // The listener is replaced on every assignment, so its closures refer to the
                // parking now shown.
                mAdapter.mListener = object : VehiclesInParkingAdapter.VehiclesInParkingListener {
                    override fun onVehicleClicked(vehicle: GraphitiVehicle) {
                        // Force-closes the parking sheet, then records the parking id so the
                        // vehicle sheet's hide callback returns to this parking; a vehicle without
                        // an id only closes the sheet.
                        this@FreeFloatingDashboardActivity.closeSelectedParkingBottomSheet(true)
                        val selectedVehicleId = vehicle.id ?: return
                        this@FreeFloatingDashboardActivity.removeLastSelectedMarker()
                        this@FreeFloatingDashboardActivity.mLastSelectedParkingId = selectedParking.id
                        this@FreeFloatingDashboardActivity.onShowSelectedVehicleBottomSheet(selectedVehicleId)
                    }
                
                    override fun onFavoriteClicked(stationId: Int, teamId: Int, isSelectedAsFavorite: Boolean) {
                        // The flag gives the current favourite state, so a tap toggles it: removed
                        // if it is a favourite, added if not. The list is then redrawn to show the
                        // new state.
                        if (isSelectedAsFavorite) {
                            FavoritesHelper.removeFavoriteStation(this@FreeFloatingDashboardActivity, teamId, stationId)
                        } else {
                            FavoritesHelper.addFavoriteStation(this@FreeFloatingDashboardActivity, teamId, stationId)
                        }
                        mAdapter.notifyDataSetChanged()
                    }
                
                    override fun onAddressClicked(parking: GraphitiParking?) {
                        parking?.let {
                            // Falls back to the centre when the parking has no navigational
                            // position.
                            val coordinates = MapHelper.getMapLatLngFromSDKLocation(it.navigationalPosition
                                    ?: it.center)
                            MapHelper.openGoogleMapsIntent(this@FreeFloatingDashboardActivity, coordinates, it.name)
                        }
                    }
                
                    override fun onAvailableVehiclesClicked(numberOfAvailableVehicles: Int) {
                        // The sheet expands to its 80% height only when at least one vehicle is
                        // listed.
                        if (numberOfAvailableVehicles > 0) {
                            this@FreeFloatingDashboardActivity.mSelectedParkingBottomSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
                        }
                    }
                }
                // The current booking is handed to the adapter together with the parking.
                mAdapter.setData(selectedParking, this.mCurrentVehicleBooking)
                mAdapter.notifyDataSetChanged()
                // A newly shown parking's list starts at the top.
                recyclerView?.scrollToPosition(0)
            }
        }
    
    
    internal fun closeSelectedParkingBottomSheet(forceClose: Boolean? = false): Boolean {
        // Hides the parking sheet and returns true only if it was hideable and collapsed or
        // expanded; forceClose first makes it hideable. Dragging, settling or hidden states return
        // false. Callers use the result to decide whether a back press or map tap was consumed.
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
        // The dialog title is the parking name and the message is the address. The two address
        // lines are joined with a newline only when the first is non-empty and the second
        // non-null; a null first line sets no message.
        val builder = MaterialAlertDialogBuilder(this, R.style.WhiteLabelAlertDialog)
        val view = LayoutInflater.from(this).inflate(R.layout.custom_dialog_title, null)
        val title = view.findViewById<TextView>(R.id.customDialogTitle)
        title.text = parking.name
        builder.setCustomTitle(view)
        var addressLine = PrintHelper.getAddressLine1(parking.street, parking.streetNumber)
        val addressLine2 = PrintHelper.getAddressLine2(parking.zipcode, parking.town)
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
                // On hide, a selected parking marker loses its highlight. User status reloads
                // unless a vehicle from this parking's list is being opened, which is the case
                // when mLastSelectedParkingId is set.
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
                // Only the dragging and settling states move the map padding with the sheet.
                if (this@FreeFloatingDashboardActivity.mSelectedParkingBottomSheetBehavior?.state == BottomSheetBehavior.STATE_DRAGGING
                        || this@FreeFloatingDashboardActivity.mSelectedParkingBottomSheetBehavior?.state == BottomSheetBehavior.STATE_SETTLING) {
                    this@FreeFloatingDashboardActivity.setMapBottomPadding(slideOffset,
                            this@FreeFloatingDashboardActivity.mParkingDetailsCollapsedHeightPx,
                            this@FreeFloatingDashboardActivity.mParkingDetailsExpandedHeightPx)
                }
            }
        }
    }
    
    private fun setMapBottomPadding(slideOffset: Float, collapsedHeight: Int, expandedHeight: Int, correction: Int = 0) {
        // Maps slideOffset to a bottom map padding. From -1 (hidden) to 0 (collapsed) the padding
        // grows from 0 to collapsedHeight, and from 0 to 1 (expanded) it grows by expandedHeight
        // minus collapsedHeight. Example with collapsed 1200 and expanded 1600: offset 0.5 gives
        // 1200 + 200 = 1400, and offset -0.5 gives 0.5 * 1200 = 600; correction is then
        // subtracted. The selected marker is re-centred so it stays visible above the sheet.
        val halfExpandedHeight = expandedHeight - collapsedHeight
        var offset = slideOffset
        var initialPadding = collapsedHeight
        var paddingMultiplier = halfExpandedHeight
        if (slideOffset <= 0) {
            offset += 1f
            paddingMultiplier = collapsedHeight
            initialPadding = 0
        }
        val paddingBottom = offset * paddingMultiplier
        val mapPaddingBottom = initialPadding + paddingBottom.roundToInt() - correction
        this.mGoogleMap?.setPadding(this.mDefaultMapPaddingHorizontal, this.mDefaultMapPaddingTop, this.mDefaultMapPaddingHorizontal, mapPaddingBottom)
        this.mLastSelectedMarker?.position?.let {
            this.mGoogleMap?.moveCamera(CameraUpdateFactory.newLatLng(it))
        }
    }
    
    private fun onShowSelectedVehicleBottomSheet(selectedVehicleId: String, isPrivate: Boolean = mIsPrivate, showMarkerOnMap: Boolean? = false) {
        // Records the chosen mode, closes the parking sheet without forcing it and shows the
        // loader when the vehicle changes. An expanded sheet stays expanded, any other state is
        // collapsed. Then the single vehicle is queried with its pricing, features, documents,
        // reservations and running bookings for SelectedVehicleBottomSheetCallback.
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
        // Sends a one-minute window starting now, plus a planned distance of 1. until is a clone
        // so that adding a minute does not also shift from.
        val from = Calendar.getInstance()
        val until = from.clone() as Calendar
        until.add(Calendar.MINUTE, 1)
        paramsForCall.setFilter("from", null, from)
        paramsForCall.setFilter("until", null, until)
        paramsForCall.setFilter("planned_distance", null, 1)
        paramsForCall.setFilter("is_private", null, this.mIsCurrentVehicleSelectedPrivateMode)
        Api.GraphitiApi<GraphitiGenericArrayResponse<GraphitiVehicle>>().getGraphitiCallResults(this,
                GraphitiGenericArrayResponse(GraphitiVehicle::class.java).getClassType(),
                listOf("cars"),
                paramsForCall.export(),
                SelectedVehicleBottomSheetCallback(this, showMarkerOnMap))
    }
    
    private fun showLoadingForSelectedVehicleIfNeeded(selectedVehicleId: String) {
        val vehicleFrame: View? = this.mSelectedVehicleBottomSheetLayout?.findViewById(R.id.vehicle_frame)
        val progress: View? = this.mSelectedVehicleBottomSheetLayout?.findViewById(R.id.progress)
        val layoutActions: View? = this.mSelectedVehicleBottomSheetLayout?.findViewById(R.id.layout_vehicle_actions)
        // Only a switch to a different vehicle hides the content behind the spinner; querying the
        // same vehicle again, as after a mode change, keeps its details on screen.
        if (this.mLastSelectedVehicle?.id != selectedVehicleId) {
            progress?.visibility = View.VISIBLE
            vehicleFrame?.visibility = View.GONE
            layoutActions?.visibility = View.GONE
        }
    }

    /**
     * Primary button: start a rental through ConfirmPurchaseActivity, or finish the running one
     * through EndBookingActivity.
     */
    private enum class EnumPrimaryButtonState {
        START_RENTAL, FINISH_RENTAL
    }

    /**
     * Secondary button: reserve, cancel the reservation after a confirmation dialog, or pause a
     * running rental when the device supports an intermediate lock.
     */
    private enum class EnumSecondaryButtonState {
        RESERVE_VEHICLE, CANCEL_RESERVATION, STOPOVER
    }

    /**
     * Fills the vehicle bottom sheet with the data of the selected vehicle, wires its buttons
     * and shows the state of a reservation or booking.
     */
    internal var selectedVehicleBottomSheetData: GraphitiVehicle? = null
        set(selectedMapVehicle) {
            // A null assignment returns before touching any view and keeps the previous value. The
            // marker tag and mLastSelectedVehicle take the new data first, so icon refreshes and
            // the action methods work on it.
            field = selectedMapVehicle ?: return
            mLastSelectedMarker?.tag = selectedMapVehicle
            mLastSelectedVehicle = selectedMapVehicle

            val vehicleFrameLayout = mSelectedVehicleBottomSheetLayout?.findViewById<View>(R.id.vehicle_frame)
            val progress = mSelectedVehicleBottomSheetLayout?.findViewById<View>(R.id.progress)
            val pictureImageView = mSelectedVehicleBottomSheetLayout?.findViewById<ImageView>(R.id.image)
            val modelTextView = mSelectedVehicleBottomSheetLayout?.findViewById<TextView>(R.id.model)
            val licenseTextView = mSelectedVehicleBottomSheetLayout?.findViewById<TextView>(R.id.license)

            val fuelLevelLayout = mSelectedVehicleBottomSheetLayout?.findViewById<View>(R.id.fuel_layout)
            val fuelLevelTextView = mSelectedVehicleBottomSheetLayout?.findViewById<TextView>(R.id.fuel_level)
            val fuelTypeTitleTextView = mSelectedVehicleBottomSheetLayout?.findViewById<TextView>(R.id.fuel_title)
            val fuelLevelIcon = mSelectedVehicleBottomSheetLayout?.findViewById<ImageView>(R.id.fuel_level_icon)

            val distanceTextView = mSelectedVehicleBottomSheetLayout?.findViewById<TextView>(R.id.distance_value)

            val priceLayout = mSelectedVehicleBottomSheetLayout?.findViewById<View>(R.id.price_layout)
            val priceTextView = mSelectedVehicleBottomSheetLayout?.findViewById<TextView>(R.id.price_text)
            val priceBaseFee = mSelectedVehicleBottomSheetLayout?.findViewById<TextView>(R.id.price_base_fee)
            val priceKmInfo = mSelectedVehicleBottomSheetLayout?.findViewById<TextView>(R.id.price_km)

            val featuresLayout = mSelectedVehicleBottomSheetLayout?.findViewById<View>(R.id.features_layout)
            val insurancesLayout = mSelectedVehicleBottomSheetLayout?.findViewById<View>(R.id.insurances_layout)
            val usageInstructionsLayout = mSelectedVehicleBottomSheetLayout?.findViewById<View>(R.id.usage_instructions_layout)
            val reportProblemLayout = mSelectedVehicleBottomSheetLayout?.findViewById<View>(R.id.report_problem_layout)
            val legalDocsLayout = mSelectedVehicleBottomSheetLayout?.findViewById<View>(R.id.legal_docs_layout)
            val navigationLayout = mSelectedVehicleBottomSheetLayout?.findViewById<View>(R.id.navigation_layout)
            val distanceLayout = mSelectedVehicleBottomSheetLayout?.findViewById<View>(R.id.distance_layout)

            val runningRentalLayout = mSelectedVehicleBottomSheetLayout?.findViewById<View>(R.id.running_rental_layout)
            val coverdDistanceLayout = mSelectedVehicleBottomSheetLayout?.findViewById<View>(R.id.covered_distance_layout)

            val changeMode = mSelectedVehicleBottomSheetLayout?.findViewById<View>(R.id.change_mode)
            val changeModeButtonTitle = mSelectedVehicleBottomSheetLayout?.findViewById<TextView>(R.id.change_mode_button_title)

            val closeVehicleSheet = mSelectedVehicleBottomSheetLayout?.findViewById<View>(R.id.close_vehicle_sheet)
            val layoutReservationActions = mSelectedVehicleBottomSheetLayout?.findViewById<View>(R.id.layout_vehicle_actions)

            // Every fill starts from the default state: a hideable sheet, the reserve and start
            // buttons and no rental rows. The reservation and booking blocks below override it,
            // and since the booking block runs last it wins over a reservation.
            setSelectedVehicleBottomSheetHideableState(true)
            closeVehicleSheet?.setOnClickListener { closeSelectedVehicleBottomSheet() }

            vehicleFrameLayout?.visibility = View.VISIBLE
            progress?.visibility = View.GONE
            layoutReservationActions?.visibility = View.VISIBLE
            runningRentalLayout?.visibility = View.GONE
            coverdDistanceLayout?.visibility = View.GONE

            setSecondaryButtonState(EnumSecondaryButtonState.RESERVE_VEHICLE)
            setPrimaryButtonState(EnumPrimaryButtonState.START_RENTAL)

            if (pictureImageView != null) {
                selectedMapVehicle.image?.mediumUrl?.let {
                    PrintHelper.picture(this, it, pictureImageView, 0, false)
                }
            }

            modelTextView?.text = selectedMapVehicle.label ?: "-"
            licenseTextView?.text = selectedMapVehicle.license ?: "-"

            // The mode switch is offered only when the vehicle allows both commercial and private
            // access, each non-null and not NONE.
            changeMode?.visibility = if ((selectedMapVehicle.carProvisioning?.commercialAccess != null
                        && selectedMapVehicle.carProvisioning?.commercialAccess != EnumProvisioningAccess.NONE)
                && (selectedMapVehicle.carProvisioning?.privateAccess != null
                        && selectedMapVehicle.carProvisioning?.privateAccess != EnumProvisioningAccess.NONE)
            ) View.VISIBLE else View.GONE
            changeModeButtonTitle?.text = getString(if (mIsCurrentVehicleSelectedPrivateMode) R.string.booking_scope_private else R.string.booking_scope_commercial)
            // Picking a mode queries this vehicle again in that mode.
            changeMode?.setOnClickListener { onSelectBookingMode(selectedMapVehicle.id) }
            // Enabled here; showReservationRemainingTimeView disables it again while a reservation
            // is shown.
            changeBookingModeAvailability(true)

            priceLayout?.visibility = if (selectedMapVehicle.pricing == null) View.GONE else View.VISIBLE
            priceTextView?.visibility = View.GONE
            if (selectedMapVehicle.pricing?.totalToPay?.formatted != null) {
                priceTextView?.text = String.format(Locale.getDefault(), "%s %s", getString(R.string.common_from), selectedMapVehicle.pricing!!.totalToPay?.formatted)
                priceTextView?.visibility = View.VISIBLE
            }

            priceBaseFee?.visibility = View.GONE
            // The base fee is shown only for a non-zero amount; null cents count as 0.
            if (selectedMapVehicle.pricing?.baseFee != null && (selectedMapVehicle.pricing!!.baseFee!!.cents ?: 0) != 0) {
                priceBaseFee?.text = getString(R.string.vehicle_bottom_sheet_included_starting_fee_text, selectedMapVehicle.pricing!!.baseFee!!.formatted)
                priceBaseFee?.visibility = View.VISIBLE
            }

            priceKmInfo?.visibility = View.GONE
            val textKmInfo = PrintHelper.getPricingKmInfoString(this, selectedMapVehicle.pricing)
            if (textKmInfo != null) {
                priceKmInfo?.text = textKmInfo
                priceKmInfo?.visibility = View.VISIBLE
            }

            priceLayout?.setOnClickListener { showPricingDetails() }


            fuelLevelLayout?.visibility = if (selectedMapVehicle.fuelLevel == null) View.GONE else View.VISIBLE

            // Example: fuel level 75 prints "75%"; a null level prints "- %", but the layout is
            // hidden in that case.
            fuelLevelTextView?.text = String.format(Locale.getDefault(), "%s%%", selectedMapVehicle.fuelLevel ?: "- ")
            // Electric vehicles get the battery title and charge icon; every other fuel type gets
            // the fuel name and the combustion icon.
            fuelTypeTitleTextView?.text = if (selectedMapVehicle.fuelType == EnumFuelType.ELECTRIC) getString(R.string.vehicle_bottom_sheet_battery_title) else PrintHelper.fuelType(this, selectedMapVehicle.fuelType)
            fuelLevelIcon?.setImageDrawable(ContextCompat.getDrawable(this, if (selectedMapVehicle.fuelType == EnumFuelType.ELECTRIC) R.drawable.ic_charge_level_full else R.drawable.ic_fuel_combustion))
            distanceLayout?.visibility = View.GONE

            if (selectedMapVehicle.distance?.formatted != null) {
                distanceTextView?.text = selectedMapVehicle.distance!!.formatted
                distanceLayout?.visibility = View.VISIBLE
            }
            navigationLayout?.setOnClickListener { navigateToSelectedVehicle() }

            featuresLayout?.visibility = View.GONE
            val carFeatures = selectedMapVehicle.carFeatures
            if (carFeatures != null && carFeatures.isNotEmpty()) {
                featuresLayout?.visibility = View.VISIBLE
                featuresLayout?.setOnClickListener { _: View? ->
                    val intent = Intent(this, CarFeaturesActivity::class.java)
                    intent.putParcelableArrayListExtra("ARGUMENT_CAR_FEATURES", ArrayList(carFeatures))
                    startActivity(intent)
                    overridePendingTransitionOpen(R.anim.slide_from_right, R.anim.hold)
                }
            }

            insurancesLayout?.visibility = View.GONE
            // The insurance title is reset on every fill. The first CUSTOM_PACKAGE insurance in
            // the sorted list switches it to the custom-package title, which is also passed to
            // InsuranceDetailsActivity.
            val tvInsuranceTitle = findViewById<TextView>(R.id.insurance_title)
            tvInsuranceTitle.text = getString(R.string.vehicle_bottom_sheet_insurance_title)
            if (selectedMapVehicle.carProvisioning?.insurances != null) {
                val sortedInsurancesList = CarHelper.getSortedInsurancesList(selectedMapVehicle.carProvisioning!!.insurances)
                if (sortedInsurancesList != null) {
                    for (insuranceObject in sortedInsurancesList) {
                        if (insuranceObject.kind === EnumInsuranceKind.CUSTOM_PACKAGE) {
                            tvInsuranceTitle.text = getString(R.string.insurance_summary_custom_package)
                            break
                        }
                    }
                    insurancesLayout?.visibility = View.VISIBLE

                    insurancesLayout?.setOnClickListener { _: View? ->
                        val intent = Intent(this, InsuranceDetailsActivity::class.java)
                        intent.putParcelableArrayListExtra("ARGUMENT_INSURANCES_LIST", sortedInsurancesList)
                        intent.putExtra("ARGUMENT_INSURANCE_TITLE", tvInsuranceTitle.text)
                        startActivity(intent)
                        overridePendingTransitionOpen(R.anim.slide_from_bottom, R.anim.hold)
                    }
                }
            }

            // Hidden when the instructions URL is null or empty.
            usageInstructionsLayout?.visibility = if (selectedMapVehicle.vehicleUsageInstructionsUrl.isNullOrEmpty()) View.GONE else View.VISIBLE
            usageInstructionsLayout?.setOnClickListener { WebRoutesHelper.openUrlInChromeTab(this, selectedMapVehicle.vehicleUsageInstructionsUrl, false, false) }

            // Problem reporting starts hidden and is shown only when the vehicle has a running
            // booking.
            reportProblemLayout?.visibility = View.GONE
            reportProblemLayout?.setOnClickListener { showProblemReport() }

            legalDocsLayout?.visibility = View.GONE
            val legalDocuments = selectedMapVehicle.legalDocuments
            if (legalDocuments != null && legalDocuments.isNotEmpty()) {
                legalDocsLayout?.visibility = View.VISIBLE
                legalDocsLayout?.setOnClickListener { v: View -> openLegalDocuments(this, legalDocuments, selectedMapVehicle, v) }
            }

            // Only the first reservation is used; an empty or missing list hides the countdown and
            // restores the reserve button.
            val bookingsList: List<VehicleReservation>? = selectedMapVehicle.reservations

            if (bookingsList != null) {
                if (!bookingsList.isEmpty()) {
                    mCurrentVehicleReservation = bookingsList.first()
                    // A collapsed or expanded sheet shows the timer at once, any other state after a short delay
                    if ((mSelectedVehicleBottomSheetBehavior?.state == BottomSheetBehavior.STATE_COLLAPSED) || (mSelectedVehicleBottomSheetBehavior?.state == BottomSheetBehavior.STATE_EXPANDED)) {
                        showReservationRemainingTimeView(bookingsList.first())
                    } else {
                        Handler(Looper.getMainLooper()).postDelayed({ showReservationRemainingTimeView(bookingsList.first()) }, 200)
                    }
                } else {
                    hideReservationRemainingTimeView()
                }
            } else {
                hideReservationRemainingTimeView()
            }

            if (!selectedMapVehicle.bookings.isNullOrEmpty()) {
                reportProblemLayout?.visibility = View.VISIBLE
                // The first running booking becomes the current one. The vehicle is attached to it
                // because the booking view and the connection helper read the vehicle from the
                // booking.
                mCurrentVehicleBooking = selectedMapVehicle.bookings!!.first()
                mCurrentVehicleBooking?.vehicle = selectedMapVehicle
                mCurrentVehicleBooking?.let { switchToBookingViewOnVehicleBottomSheet(it) }
            }
        }

    private fun onSelectBookingMode(vehicleId: String?) {
        // Item 0 means commercial and item 1 private, matching the mode flag. Picking an item
        // stores the mode, queries the vehicle again in that mode and closes the dialog; a null id
        // shows no dialog.
        if (vehicleId == null) return
        MaterialAlertDialogBuilder(this, R.style.WhiteLabelAlertDialog).apply {
            setTitle(R.string.pre_booking_usage_type_label)
            setSingleChoiceItems(
                R.array.booking_scope_entries_array,
                if (mIsCurrentVehicleSelectedPrivateMode) 1 else 0
            )
            { dialog, which ->
                this@FreeFloatingDashboardActivity.mIsCurrentVehicleSelectedPrivateMode =
                    which == 1
                onShowSelectedVehicleBottomSheet(
                    vehicleId,
                    this@FreeFloatingDashboardActivity.mIsCurrentVehicleSelectedPrivateMode
                )
                dialog.dismiss()
            }
            show()
        }
    }

    /**
     * Closes the bottom sheet and Performs processes related to the last selected car
     */
    internal fun closeSelectedVehicleBottomSheet(forceClose: Boolean? = false): Boolean {
        // If we have to force the close of the sheet set bottom sheet to be hideable
        if (forceClose == true) setSelectedVehicleBottomSheetHideableState(true)
        // If we should not close the bottom sheet just return
        if (mSelectedVehicleBottomSheetBehavior?.isHideable == false) return false
        // if bottom sheet hidden just return
        if (mSelectedVehicleBottomSheetBehavior?.state != STATE_EXPANDED &&
            mSelectedVehicleBottomSheetBehavior?.state != STATE_COLLAPSED &&
            mSelectedVehicleBottomSheetBehavior?.state != STATE_SETTLING
        ) return false
        // Else close bottom sheet
        mSelectedVehicleBottomSheetBehavior?.setHidden()
        // Returns true only when a hideable sheet that was expanded, collapsed or settling was
        // hidden, so callers treat the result like that of closeSelectedParkingBottomSheet.
        return true
    }

    private fun getSelectedVehicleBottomSheetCallback(): BottomSheetCallback {
        return object : BottomSheetCallback() {
            /**
             * On hide, the vehicle marker loses its highlight, the selection and countdown are
             * cleared and user status reloads. If the vehicle was opened from a parking's list,
             * that parking's marker is selected again, which reopens its sheet; without the marker
             * nothing opens.
             */
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                when (newState) {
                    STATE_HIDDEN -> {
                        if (mLastSelectedMarker?.tag is GraphitiVehicle) removeLastSelectedMarker()
                        mLastSelectedVehicle = null
                        hideReservationRemainingTimeView()
                        loadUserStatus()
                        mLastSelectedParkingId?.let { parkingId ->
                            selectParkingMarkerOnMap(
                                mParkingMarkersArray.get(parkingId),
                                null
                            )
                        }
                    }
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                if (mSelectedVehicleBottomSheetBehavior?.state == STATE_DRAGGING ||
                    mSelectedVehicleBottomSheetBehavior?.state == STATE_SETTLING
                ) {
                    // The heights fall back to the default dimensions only when the behavior or
                    // the layout is null; the fixed 72 dp correction is subtracted from the
                    // padding.
                    val collapsedHeight =
                        mSelectedVehicleBottomSheetBehavior?.peekHeight
                            ?: PrintHelper.dpToPx(defaultBottomSheetPeekHeight)
                    val expandedHeight =
                        mSelectedVehicleBottomSheetLayout?.height
                            ?: PrintHelper.dpToPx(defaultBottomSheetExpandedHeight)
                    setMapBottomPadding(
                        slideOffset,
                        collapsedHeight,
                        expandedHeight,
                        PrintHelper.dpToPx(72)
                    )
                }
                // The MotionLayout progress follows slideOffset on every slide, whatever the
                // state, so the motion scene tracks the sheet's position.
                mMotionLayout?.progress = slideOffset
            }
        }
    }

    /**
     * Return the on location update listener for updating the location for current user
     */
    private fun getOnLocationListener(): DashboardActivity.OnLocationListener {
        // The stored mLastKnownLocation is what the sheet queries later send as center_position.
        return DashboardActivity.OnLocationListener {
            // Ignore location update if user is leaving this screen
            if (!isFinishing) mLastKnownLocation = it
        }
    }

    // region user actions on vehicles
    private fun reserveVehicle() {
        // Reserves only when LocationManagerHelper reports location ready. It posts a reservation
        // for the shown vehicle in the sheet's mode, with terms acceptance set, and
        // ReserveVehicleCallback handles the reply.
        if (!LocationManagerHelper.isLocationReady(this)) return
        showGlobalProgress()

        if (mLastSelectedVehicle?.id != null) {
            val queryBuilder = ParamsForGraphitiCallBuilder()

            queryBuilder.setFields(
                "reservations",
                listOf(
                    "id",
                    "from",
                    "until"
                )
            )
            queryBuilder.setParams(
                "reservation",
                "car_id",
                mLastSelectedVehicle!!.id!!
            )
            queryBuilder.setParams(
                "reservation",
                "is_private",
                mIsCurrentVehicleSelectedPrivateMode
            )
            queryBuilder.setParams(
                "reservation",
                "terms_acceptance",
                true
            )
            Api.GraphitiApi<GraphitiGenericResponse<VehicleReservation>>().postGraphitiCallResults(
                this,
                GraphitiGenericResponse(
                    VehicleReservation::class.java
                ).getClassType(),
                listOf("reservations"),
                queryBuilder.export(),
                ReserveVehicleCallback(this)
            )
        }
    }

    private fun cancelReservation() {
        showGlobalProgress()
        // Deletes, by id, the reservation taken from the selected vehicle's first reservation.
        val currentReservationId = mCurrentVehicleReservation?.id ?: return

        val reservationType =
            GraphitiGenericResponse(
                VehicleReservation::class.java
            ).getClassType()

        Api.GraphitiApi<GraphitiGenericResponse<VehicleReservation>>()
            .deleteGraphitiCallResults(
                this,
                reservationType,
                "reservations",
                currentReservationId,
                CancelReservationCallback(this)
            )
    }

    private fun startBooking() {
        // Opens ConfirmPurchaseActivity with the vehicle and the sheet's mode, and
        // confirmPurchaseActivityResultLauncher handles the result. Without a ready location or a
        // selected vehicle nothing happens.
        if (!LocationManagerHelper.isLocationReady(this)) return
        mLastSelectedVehicle?.let {
            val intent = Intent(this, ConfirmPurchaseActivity::class.java)
            intent.putExtra(
                "ARGUMENT_CONFIRMATION_CONTEXT",
                ConfirmPurchaseActivity.EnumConfirmationContext.FREE_FLOATING_BOOKING
            )
            intent.putExtra(
                "ARGUMENT_VEHICLE",
                it
            )
            intent.putExtra(
                "ARGUMENT_IS_PRIVATE",
                mIsCurrentVehicleSelectedPrivateMode
            )
            confirmPurchaseActivityResultLauncher.launch(intent)
            overridePendingTransitionOpen(R.anim.slide_from_bottom, R.anim.hold)
        }
    }

    private fun endBooking() {
        // Converts the current booking to the SDK model and opens EndBookingActivity marked as
        // free floating; returns at once when there is no current booking.
        val sdkBooking =
            GraphitiModelsHelper.getSdkBookingFromGraphitiBooking(mCurrentVehicleBooking ?: return)
        val intent = Intent(this, EndBookingActivity::class.java)
        intent.putExtra("ARGUMENT_BOOKING", sdkBooking)
        intent.putExtra(
            "ARGUMENT_IS_FREE_FLOATING",
            true
        )
        endBookingActivityResultLauncher.launch(intent)
        overridePendingTransitionOpen(R.anim.slide_from_bottom, R.anim.hold)
    }

    private fun intermediateAction() {
        // The stopover action and the problem report both fetch the vehicle's first booking
        // through the SDK before their callbacks act; without a booking id they do nothing.
        val bookingId = mLastSelectedVehicle?.bookings?.getOrNull(0)?.id ?: return
        showGlobalProgress()
        Api.getInstance()
            .getBooking(this, bookingId, IntermediateActionBookingCallback(this@FreeFloatingDashboardActivity))
    }

    private fun showProblemReport() {
        val bookingId = mLastSelectedVehicle?.bookings?.getOrNull(0)?.id ?: return
        showGlobalProgress()

        Api.getInstance()
            .getBooking(this, bookingId, ProblemReportBookingCallback(this@FreeFloatingDashboardActivity))
    }

    // endregion user actions on vehicles

    private fun showPricingDetails() {
        // Passes the car id as an Int, the vehicle's pricing and the map-wide mIsPrivate flag, and
        // asks for the tariffs to be shown.
        val intent = Intent(this, PricingDetailsActivity::class.java)
        intent.putExtra(
            "ARGUMENT_CAR_ID",
            mLastSelectedVehicle?.id?.toInt()
        )
        intent.putExtra(
            "ARGUMENT_PRICING",
            mLastSelectedVehicle?.pricing
        )
        intent.putExtra(
            "ARGUMENT_IS_PRIVATE",
            mIsPrivate
        )
        intent.putExtra(
            "ARGUMENT_SHOW_TARIFFS",
            true
        )
        startActivity(intent)
        overridePendingTransitionOpen(R.anim.slide_from_right, R.anim.hold)
    }

    private fun navigateToSelectedVehicle() {
        // Starts navigation to the selected vehicle's location through
        // MapHelper.navigateWithGoogleMaps.
        MapHelper.navigateWithGoogleMaps(
            this, MapHelper.getMapLatLngFromSDKLocation(mLastSelectedVehicle?.location),
            true
        )
    }

    /**
     * Set the secondary button state and listener
     * @param state The button state
     */
    private fun setSecondaryButtonState(state: EnumSecondaryButtonState) {
        // Makes the button visible, then sets its text, colour and click action: reserve and
        // stopover use the accent colour, and cancel uses red behind a yes/no dialog.
        val btnSecondaryAction: MaterialButton? =
            mSelectedVehicleBottomSheetLayout?.findViewById(R.id.secondary_action_button)
        btnSecondaryAction?.visibility = View.VISIBLE
        when (state) {
            EnumSecondaryButtonState.RESERVE_VEHICLE -> {
                btnSecondaryAction?.text = getString(R.string.vehicle_bottom_sheet_reserve_button_title)
                btnSecondaryAction?.setTextColor(ContextCompat.getColorStateList(this, R.color.colorAccent))
                btnSecondaryAction?.strokeColor = ContextCompat.getColorStateList(this, R.color.colorAccent)
                btnSecondaryAction?.setOnClickListener { reserveVehicle() }
            }

            EnumSecondaryButtonState.CANCEL_RESERVATION -> {
                btnSecondaryAction?.text = getString(R.string.common_cancel)
                btnSecondaryAction?.setTextColor(ContextCompat.getColorStateList(this, R.color.colorPerfectRed))
                btnSecondaryAction?.strokeColor = ContextCompat.getColorStateList(this, R.color.colorPerfectRed)
                btnSecondaryAction?.setOnClickListener {
                    MaterialAlertDialogBuilder(this, R.style.WhiteLabelAlertDialog)
                        .setTitle(getString(R.string.vehicle_bottom_sheet_cancel_reservation_title))
                        .setMessage(getString(R.string.vehicle_bottom_sheet_cancel_reservation_message))
                        .setPositiveButton(
                            getString(R.string.common_yes)
                        ) { _, _ -> cancelReservation() }
                        .setNegativeButton(
                            getString(R.string.common_no)
                        ) { dialog, _ -> dialog.cancel() }
                        .show()
                }
            }

            EnumSecondaryButtonState.STOPOVER -> {
                btnSecondaryAction?.text = getString(R.string.booking_intermediate_action_button_title)
                btnSecondaryAction?.setTextColor(ContextCompat.getColorStateList(this, R.color.colorAccent))
                btnSecondaryAction?.strokeColor = ContextCompat.getColorStateList(this, R.color.colorAccent)
                btnSecondaryAction?.setOnClickListener { intermediateAction() }
            }
        }
    }

    /**
     * Hide the secondary button
     */
    private fun hideSecondaryButton() {
        val btnSecondaryAction: MaterialButton? =
            mSelectedVehicleBottomSheetLayout?.findViewById(R.id.secondary_action_button)
        btnSecondaryAction?.visibility = View.GONE
    }

    /**
     * Set primary button state and listener
     * @param state The button state
     */
    private fun setPrimaryButtonState(state: EnumPrimaryButtonState) {
        // Only the text and click action change; the primary button's visibility is left as it is.
        val btnPrimaryAction: MaterialButton? =
            mSelectedVehicleBottomSheetLayout?.findViewById(R.id.primary_action_button)
        when (state) {
            EnumPrimaryButtonState.START_RENTAL -> {
                btnPrimaryAction?.text = getString(R.string.vehicle_bottom_sheet_start_rental_button_title)
                btnPrimaryAction?.setOnClickListener { startBooking() }
            }

            EnumPrimaryButtonState.FINISH_RENTAL -> {
                btnPrimaryAction?.text = getString(R.string.vehicle_bottom_sheet_finish_rental_button_title)
                btnPrimaryAction?.setOnClickListener { endBooking() }
            }
        }
    }

    /**
     * Set the peek height based on given boolean
     * @param isExtendedHeight the boolean
     */
    private fun setSelectedVehicleBottomSheetPeekHeight(isExtendedHeight: Boolean) {
        // The extended peek height adds the extra height of the actions area shown with reservations
        mSelectedVehicleBottomSheetBehavior?.peekHeight = if (isExtendedHeight)
            // Example: with a 200 dp peek, 60 dp actions and 100 dp reservation actions, the
            // extended peek is 240 dp before conversion to pixels. An extended sheet is made
            // non-hideable and padded for the taller actions area, and the motion constraints are
            // recomputed from the new peek.
            PrintHelper.dpToPx(
                defaultBottomSheetPeekHeight +
                        (defaultBottomActionsWithReservationsHeight - defaultBottomActionsHeight)
            )
        else PrintHelper.dpToPx(defaultBottomSheetPeekHeight)
        setSelectedVehicleBottomSheetHideableState(!isExtendedHeight)
        setSelectedVehicleBottomSheetBottomPadding(isExtendedHeight)
        setRequiredMotionLayoutConstraints(isExtendedHeight)
    }

    companion object {

        /**
         * Open the legal documents screen with the documents of the given vehicle
         * @param context The context to use
         * @param attachments The documents to include
         * @param car The vehicle object to use to get the documents from
         */
        private fun openLegalDocuments(
            context: FreeFloatingDashboardActivity,
            attachments: List<Attachment>?,
            car: GraphitiVehicle,
            anchorView: View?
        ) {
            // Builds the file list from the vehicle's legal documents and its car provisioning's
            // insurances.
            val files = CarHelper.getAttachmentsList(
                context,
                attachments,
                car.carProvisioning?.insurances
            )
            val intent = Intent(context, LegalDocumentsActivity::class.java)
            intent.putParcelableArrayListExtra(
                "ARGUMENT_LEGAL_DOCUMENTS",
                files
            )
            context.startActivity(intent)
            context.overridePendingTransitionOpen(R.anim.slide_from_right, R.anim.hold)
        }
    }

    private fun setSelectedVehicleBottomSheetHideableState(isHideable: Boolean) {
        // Hideability and the close button change together, so a sheet that cannot be hidden also
        // shows no close button.
        mSelectedVehicleBottomSheetBehavior?.isHideable = isHideable
        val closeSheetView = mSelectedVehicleBottomSheetLayout?.findViewById<View>(R.id.close_vehicle_sheet)
        closeSheetView?.visibility = if (isHideable) View.VISIBLE else View.GONE
    }

    private fun setSelectedVehicleBottomSheetBottomPadding(isExtendedHeight: Boolean) {
        val frameView = mSelectedVehicleBottomSheetLayout?.findViewById<ConstraintLayout>(R.id.frame)
        // The content frame's bottom padding equals the height of the actions area, taller while a
        // reservation is shown.
        frameView?.setPadding(0,0, 0, PrintHelper.dpToPx(if (isExtendedHeight) defaultBottomActionsWithReservationsHeight else defaultBottomActionsHeight))
    }

    internal fun showReservationRemainingTimeView(vehicleReservation: VehicleReservation) {
        // A reservation without an end changes nothing. Otherwise the method sets the cancel
        // button, shows the bubble with its arrow at two thirds of the display width (720 px on a
        // 1080 px screen) and restarts the countdown. It then extends and locks the sheet and
        // disables the mode switch.
        val reserveUntil = vehicleReservation.until ?: return
        val until = reserveUntil.timeInMillis
        setSecondaryButtonState(EnumSecondaryButtonState.CANCEL_RESERVATION)
        val reservationTimeFrame = mSelectedVehicleBottomSheetLayout?.findViewById<BubbleLayout>(R.id.reservation_time)
        val reservationRemainingTime = mSelectedVehicleBottomSheetLayout?.findViewById<TextView>(R.id.reservation_remaining_time)
        reservationTimeFrame?.arrowPosition = PrintHelper.getDisplayWidth(this, false) / 1.5f
        reservationTimeFrame?.visibility = View.VISIBLE
        // Example: a reservation ending 15 minutes from now gives 900,000 ms, and the label
        // updates every 1000 ms until onFinish hides the view.
        val remainingMillis = until - Calendar.getInstance().timeInMillis
        mRemainingReservationTimer?.cancel()
        mRemainingReservationTimer = object : CountDownTimer(remainingMillis, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                reservationRemainingTime?.text = CalendarHelper.millisecondsToHoursTimeString(millisUntilFinished)
            }

            override fun onFinish() {
                hideReservationRemainingTimeView()
            }
        }
        mRemainingReservationTimer?.start()
        setSelectedVehicleBottomSheetPeekHeight(true)
        changeBookingModeAvailability(false)
    }

    /**
     * In the disabled state the card and its title are drawn in lighter greys.
     */
    private fun changeBookingModeAvailability(isEnabled: Boolean) {
        val changeModeButton = mSelectedVehicleBottomSheetLayout?.findViewById<CardView>(R.id.change_mode)
        val changeModeTitle = mSelectedVehicleBottomSheetLayout?.findViewById<TextView>(R.id.change_mode_button_title)

        changeModeButton?.isEnabled = isEnabled
        changeModeButton?.setCardBackgroundColor(ContextCompat.getColor(this, if (isEnabled) R.color.colorLightLightGray else R.color.colorVeryLightGray))

        changeModeTitle?.setTextColor(ContextCompat.getColor(this, if (isEnabled) R.color.colorTextDark else  R.color.colorLightGray))
    }

    internal fun hideReservationRemainingTimeView() {
        // Reverses showReservationRemainingTimeView: reserve button, mode switch enabled, bubble
        // hidden, the normal hideable peek and the timer stopped.
        setSecondaryButtonState(EnumSecondaryButtonState.RESERVE_VEHICLE)
        changeBookingModeAvailability(true)
        val reservationTimeFrame = mSelectedVehicleBottomSheetLayout?.findViewById<BubbleLayout>(R.id.reservation_time)
        reservationTimeFrame?.visibility = View.GONE
        setSelectedVehicleBottomSheetPeekHeight(false)
        mRemainingReservationTimer?.cancel()
    }

    private fun switchToBookingViewOnVehicleBottomSheet(vehicleBooking: GraphitiBooking) {
        // Turns the sheet into the running-rental view and connects to the vehicle.
        // hideReservationRemainingTimeView runs before the booking buttons are set because it
        // resets the secondary button and the peek height, which the later steps override.
        initializeConnectionHelper(vehicleBooking)

        val distanceLayout = mSelectedVehicleBottomSheetLayout?.findViewById<View>(R.id.distance_layout)
        distanceLayout?.visibility = View.GONE

        val priceLayout = mSelectedVehicleBottomSheetLayout?.findViewById<View>(R.id.price_layout)
        priceLayout?.visibility = View.GONE

        hideReservationRemainingTimeView()

        val runningRentalFrame = mSelectedVehicleBottomSheetLayout?.findViewById<View>(R.id.running_rental_layout)
        runningRentalFrame?.visibility = View.VISIBLE

        val runningRentalIcon = mSelectedVehicleBottomSheetLayout?.findViewById<ImageView>(R.id.running_rental_icon)
        runningRentalIcon?.setImageDrawable(CustomGraphicsProvider.vehicleRentalTicketIcon(this, vehicleBooking.vehicle?.vehicleType))

        val costValue = mSelectedVehicleBottomSheetLayout?.findViewById<TextView>(R.id.cost_value)
        costValue?.visibility = View.GONE
        if (vehicleBooking.realTimePricing?.totalToPay?.formatted != null) {
            costValue?.text = vehicleBooking.realTimePricing?.totalToPay?.formatted
            costValue?.visibility = View.VISIBLE
        }

        val runningDurationValue = mSelectedVehicleBottomSheetLayout?.findViewById<TextView>(R.id.rental_time_value)
        runningDurationValue?.visibility = View.GONE
        if (vehicleBooking.startedAt != null) {
            val now = Calendar.getInstance()
            val startedAtMillis = vehicleBooking.startedAt?.timeInMillis ?: 0
            // Example: a booking started 10 minutes ago gives 600,000 + 60,000 + 5,000 = 665,000
            // ms as the shown duration.
            var millisFromStart = now.timeInMillis - startedAtMillis

            millisFromStart += (60 * 1000) + 5000

            runningDurationValue?.text = CalendarHelper.millisecondsToHoursTimeString(millisFromStart)
            runningDurationValue?.visibility = View.VISIBLE
        }

        val runningKmLayout = mSelectedVehicleBottomSheetLayout?.findViewById<View>(R.id.covered_distance_layout)
        runningKmLayout?.visibility = View.VISIBLE

        val runningKmValue = mSelectedVehicleBottomSheetLayout?.findViewById<TextView>(R.id.covered_distance_value)
        // Example: 12.5 km prints "12.5 km"; a missing value prints "- km".
        runningKmValue?.text = String.format(Locale.getDefault(), "%s km", vehicleBooking.realTimePricing?.km?.toString() ?: "-")

        val supportsIntermediateLock = vehicleBooking.deviceData?.supportsIntermediateLock == true

        // The pause button appears only when the device data reports intermediate-lock support;
        // otherwise the secondary button is hidden.
        if (supportsIntermediateLock) {
            setSecondaryButtonState(EnumSecondaryButtonState.STOPOVER)
        } else {
            hideSecondaryButton()
        }

        setPrimaryButtonState(EnumPrimaryButtonState.FINISH_RENTAL)
        // The peek is 8 dp below the default; the motion constraints are recomputed right after
        // from this new peek.
        mSelectedVehicleBottomSheetBehavior?.peekHeight = PrintHelper.dpToPx(defaultBottomSheetPeekHeight - 8)

        setRequiredMotionLayoutConstraints()
        // A running rental locks the sheet: the close button is gone and only a forced close hides
        // it.
        setSelectedVehicleBottomSheetHideableState(false)

        // The booking mode cannot change during a rental.
        mSelectedVehicleBottomSheetLayout?.findViewById<View>(R.id.change_mode)?.visibility = View.GONE
    }

    private fun showFavorites() {
        val intentVehicles = Intent(this, FavoritesActivity::class.java)
        favoritesActivityResultLauncher.launch(intentVehicles)
        overridePendingTransitionOpen(R.anim.slide_from_bottom, R.anim.hold)
    }

    private fun setRequiredMotionLayoutConstraints(isExtendedHeight: Boolean = false) {
        // Sets the top margin of the actions layout in the start constraint set to the peek height
        // minus the actions height. For example, a 600 px peek minus 180 px of actions gives 420
        // px, which puts the actions at the bottom of the collapsed sheet. It reads the current
        // peekHeight, so it has to run after a peek change, and it does nothing while the behavior
        // or the MotionLayout is missing.
        if (mSelectedVehicleBottomSheetBehavior != null) {
            val bottomSheetPeekHeight = mSelectedVehicleBottomSheetBehavior?.peekHeight ?: return
            if (mMotionLayout != null) {
                val startConstraintSet = mMotionLayout?.getConstraintSet(R.id.start)
                startConstraintSet?.setMargin(
                    R.id.layout_vehicle_actions,
                    ConstraintSet.TOP,
                    bottomSheetPeekHeight - PrintHelper.dpToPx(if (isExtendedHeight) defaultBottomActionsWithReservationsHeight else defaultBottomActionsHeight))
            }
        }
    }

    private fun initializeConnectionHelper(vehicleBooking: GraphitiBooking) {
        // Builds an SDK booking with id, device data, converted car and car state for getInstance,
        // then reloads the helper from a full conversion and registers this activity as its
        // listener.
        val newCar = vehicleBooking.vehicle?.let {
            GraphitiModelsHelper.getSdkCarFromGraphitiVehicle(it)
        }

        val sdkBooking = Booking().apply {
            id = vehicleBooking.id
            deviceData = vehicleBooking.deviceData
            car = newCar
            carState = vehicleBooking.carState
        }

        mVehicleConnectionHelper = VehicleConnectionHelper.getInstance(this, sdkBooking)
        mVehicleConnectionHelper?.reloadFromBooking(GraphitiModelsHelper.getSdkBookingFromGraphitiBooking(vehicleBooking))
        mVehicleConnectionHelper?.register(this, this, false, false)
    }

    private fun initializeConnectionHelper(booking: Booking) {
        // Used for a booking already in SDK form, such as the one returned by
        // ConfirmPurchaseActivity.
        mVehicleConnectionHelper = VehicleConnectionHelper.getInstance(this, booking)
        mVehicleConnectionHelper?.reloadFromBooking(booking)
        mVehicleConnectionHelper?.register(this, this, false, false)
    }

    private fun updateMessagesBadge(badgeNumber: Int) {
        // The badge frame is hidden for zero, but the count text is still set.
        findViewById<View>(R.id.messages_badge_frame).visibility = if (badgeNumber > 0) View.VISIBLE else View.GONE

        val activitiesTabView = findViewById<TextView>(R.id.messages_badge)
        activitiesTabView.text = String.format(
            Locale.getDefault(),
            "%d",
            badgeNumber
        )
    }

    override fun getToolbar(): Toolbar {
        return findViewById(R.id.toolbar)
    }

    override fun onAppLinksHandlingFinished() {
        dismissGlobalProgress()
    }

    override fun setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "free_floating_dashboard")
    }

    override fun onReceivedAppUserNotifications(appUserNotifications: List<AppUserNotification>) {
        updateMessagesBadge(UserNotificationsHelper.getNotificationBadgeNumber(appUserNotifications))
    }

    override fun onReceivedEmptyAppUserNotifications() {
        updateMessagesBadge(0)
    }

    override fun onAppLinksHandlingStarted() {
        showGlobalProgress()
    }

    override fun onLocationPermissionGranted() {
        super.onLocationPermissionGranted()
        configureMap()
    }

    override fun onBackPressed() {
        // Back closes the vehicle sheet first, then the parking sheet, and leaves the screen only
        // when neither closed; a locked sheet does not count as closed.
        if (closeSelectedVehicleBottomSheet()) return
        if (closeSelectedParkingBottomSheet()) return

        super.onBackPressed()
    }

    override fun onResume() {
        super.onResume()
        animateFriendsReferralButton()

        // Reconnects on return because onStop unregisters the helper.
        if (mCurrentVehicleBooking != null) {
            (mCurrentVehicleBooking)?.let { initializeConnectionHelper(it) }
        }
        mMapView?.onResume()

        checkAppUserNotifications()
        // Restarts the periodic refresh that onPause stopped; its first run comes after one full
        // interval.
        scheduleRefreshingMapVehicleData()
        loadUserStatus()
    }

    override fun onPause() {
        super.onPause()
        // Stops the refresh so no vehicle queries run while paused.
        mMapVehicleDataRefreshHandler.removeCallbacks(mMapVehicleDataRefreshRunnable)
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
        mMapVehicleDataRefreshHandler.removeCallbacks(mMapVehicleDataRefreshRunnable)
        // A NullPointerException from MapView.onDestroy is logged and ignored, so super.onDestroy
        // still runs.
        try {
            mMapView?.onDestroy()
        }  catch (ex: NullPointerException) {
            Log.e(this.javaClass.simpleName, "Error while attempting MapView.onDestroy(), ignoring exception", ex)
        }
        super.onDestroy()
    }

    override fun onStop() {
        // The MapView stops before super.onStop, and the connection helper is unregistered
        // afterwards.
        mMapView?.onStop()
        super.onStop()

        mVehicleConnectionHelper?.unregister(this, this)
    }

    override fun onStart() {
        super.onStart()
        mMapView?.onStart()
    }


    override fun overridePendingTransitionExit() {
    }

    override fun onTeamSelectedForStaticLink(team: Team, staticLinkPendingData: Uri?) {
        // With free floating enabled and no pending link, the screen resets for the new team. The
        // zoom memory goes to 0 so the next idle switches the overview, the team to null so its
        // areas reload, and the map is cleared and configured again. Otherwise RoutingActivity
        // takes over, with the pending link if there is one, and this activity finishes.
        if (TeamHelper.featureFreeFloating() && staticLinkPendingData == null) {
            mLastZoomLevel = 0f
            mCurrentMapTeam = null
            showGlobalProgress()
            clearMap()
            configureMap()
            loadUserStatus()
            handleFriendsReferralVisibility()
            checkAppUserNotifications()
        } else {
            /* Hand the static link over to the routing activity */
            val intent = Intent(this, RoutingActivity::class.java)
            if (staticLinkPendingData != null) {
                intent.putExtra("ARGUMENT_STATIC_LINK", staticLinkPendingData)
            }
            startActivity(intent)
            finish()
        }
    }

    override fun onTeamSelected(team: Team?) {
        // A non-null team goes through the no-link path above; a null team only reaches super.
        super.onTeamSelected(team)

        team?.let {
            onTeamSelectedForStaticLink(it, null)
        }
    }

    private fun generateSmallMapIcon(): BitmapDescriptor? {
        // The small vehicle dot comes from a vector drawable.
        return PrintHelper.getBitmapDescriptorFromVector(this, R.drawable.ic_circle_small)
    }

    /* BOTTOM SHEETS */

    private val isParkingBottomSheetVisible: Boolean
        get() = mSelectedParkingBottomSheetBehavior != null && mSelectedParkingBottomSheetBehavior!!.state != BottomSheetBehavior.STATE_HIDDEN

    /**
     * Any state other than hidden counts as visible, including dragging and settling; a missing
     * behavior counts as hidden.
     */
    private val isVehicleBottomSheetVisible: Boolean
        get() = mSelectedVehicleBottomSheetBehavior != null && mSelectedVehicleBottomSheetBehavior!!.state != BottomSheetBehavior.STATE_HIDDEN


    /* =============================== */
    /* == VEHICLE CONNECTION HELPER == */
    /* =============================== */

    override fun onCarConnectionChanged(connectionStatus: VehicleConnectionHelper.ConnectionStatus?) {
        // Only CONNECTED acts. When the helper needs the client to read the location, the phone's
        // position is sent as a generic replay state; other statuses are ignored.
        when (connectionStatus) {
            VehicleConnectionHelper.ConnectionStatus.CONNECTED -> {
                if (mVehicleConnectionHelper != null && mVehicleConnectionHelper!!.isClientOnlyLocationReadingRequired) {
                    sendGenericReplayState()
                }
            }
            else -> {}
        }
    }

    override fun onUpdateBikeLockState(bikeLockState: VehicleConnectionHelper.BikeLockState) {
    }

    override fun onUpdateBikeLockBatteryState(bikeLockBatteryState: Int) {
    }

    override fun onUpdateCarState(carState: CarState, changedCarState: CarState) {
    }

    override fun onClientAuthenticationError() {
    }

    override fun onBleActionError(error: VehicleConnectionHelper.EnumBleActionError) {
    }

    private fun sendGenericReplayState() {
        /* Reads the device location once and sends it as a generic replay state for the current booking */
        LocationManagerHelper.requestSingleUpdate(this, object : LocationManagerHelper.LocationCallback {
            // Nothing is sent unless the current booking has a vehicle. When it has one, the new
            // location also becomes mLastKnownLocation.
            override fun onNewLocationAvailable(locationSDK: de.torralix.fleetbutler_sdk.models.Location?) {
                val vehicleSDK = mCurrentVehicleBooking?.vehicle?.let { GraphitiModelsHelper.getSdkCarFromGraphitiVehicle(it) }
                if (vehicleSDK != null) {
                    log("\uD83D\uDD01 Trying to schedule a generic replay state...")
                    // Passes the booking id, the converted car, the booking's replay secret and
                    // the freshly read location.
                    mVehicleConnectionHelper?.genericReplayState(mCurrentVehicleBooking?.id, vehicleSDK, mCurrentVehicleBooking?.deviceData?.replaySecret, locationSDK)
                    mLastKnownLocation = LocationManagerHelper.getAndroidLocationFromSdkLocation(locationSDK)
                }
            }

            override fun onReadLocationFailed() {
                // A failed read checks location readiness again; a timeout is ignored.
                LocationManagerHelper.isLocationReady(this@FreeFloatingDashboardActivity)
            }

            override fun onReadLocationTimeout() {}
        })
    }


    private fun log(message: String) {
        // Logs at debug level with the class name and this instance's hash code, so entries from
        // different instances can be told apart.
        RemoteLogHelper.log(Log.DEBUG, message, this.javaClass.simpleName, this.hashCode())
    }

    override fun setRefreshing(isRefreshing: Boolean) {
    }
}
