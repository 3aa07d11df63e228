/*
 * Shows public teams as pins at their parking locations on a Google map, lets the user pick a
 * place or use their own position, and opens a bottom sheet with a team's cars, pricing and
 * sign-up action when a pin is tapped. onCreate picks one of two layouts by the logged-in flag,
 * wires the sheets and buttons and calls reloadMap. configureMap then either asks for location
 * permission or reads the current position, and the load paths end in searchTeams requests whose
 * results showMapItems turns into markers. Markers and the teams at each parking sit in two
 * SparseArrays keyed by parking id, which clearMap empties before each new load. showProgress and
 * dismissProgress bracket the requests and drive the search-again button, while the MapView is
 * handed each lifecycle callback the activity receives.
 */
package de.torralix.fleetbutler.activities

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.text.TextUtils
import android.util.SparseArray
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.github.florent37.viewanimator.ViewAnimator
import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.widget.Autocomplete
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_COLLAPSED
import com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_EXPANDED
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.navigation.NavigationView

import de.hdodenhof.circleimageview.CircleImageView
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.adapter.PublicCarsAdapter
import de.torralix.fleetbutler.api.BasicCallback
import de.torralix.fleetbutler.extensions.adjustToolbarMarginForNotch
import de.torralix.fleetbutler.extensions.isNoMoreValid
import de.torralix.fleetbutler.extensions.overridePendingTransitionOpen
import de.torralix.fleetbutler.extensions.setHidden
import de.torralix.fleetbutler.extensions.setupToolbarWithHome
import de.torralix.fleetbutler.extensions.setupToolbarWithoutHome
import de.torralix.fleetbutler.helper.AnalyticsHelper
import de.torralix.fleetbutler.helper.LocationManagerHelper
import de.torralix.fleetbutler.helper.LoginMethodsHelper
import de.torralix.fleetbutler.helper.MapHelper
import de.torralix.fleetbutler.helper.PrintHelper
import de.torralix.fleetbutler.helper.StaticRedirectsHelper
import de.torralix.fleetbutler.helper.WebRoutesHelper
import de.torralix.fleetbutler.ui.MarginItemDecoration
import de.torralix.fleetbutler_sdk.Api
import de.torralix.fleetbutler_sdk.Callback
import de.torralix.fleetbutler_sdk.models.Currency
import de.torralix.fleetbutler_sdk.models.PublicTeam
import de.torralix.fleetbutler_sdk.models.SearchTeamsResponse

import io.sentry.android.core.SentryLogcatAdapter

import java.util.Locale

import org.json.JSONObject

/**
 * Class is responsible for welcome screen configuration and representation
 */

class WelcomeDashboardActivity : BaseActivity() {

    /**
     * Created only in setupDrawerMenu, so it stays null in logged-in mode, and every use of it is
     * null-safe for that reason.
     */
    private var mActionBarDrawerToggle: ActionBarDrawerToggle? = null

    /**
     * Read once from ARGUMENT_IS_LOGGED_IN_MODE in onCreate. It selects the layout, the map's
     * bottom padding, the register button label and the analytics screen name, and it is passed on
     * to SearchTeamsActivity.
     */
    private var mIsLoggedInMode = false
    private var mToolbar: Toolbar? = null
    private var mPublicTeamBottomSheetLayout: View? = null
    private var mPublicTeamBottomSheetBehavior: BottomSheetBehavior<View>? = null
    private var mDrawerLayout: DrawerLayout? = null
    private var mMapView: MapView? = null
    private var mGoogleMap: GoogleMap? = null
    /**
     * Set true once the map has location permission or the user has denied it. moveMapToBounds
     * checks it to decide whether a user-location camera move reloads teams.
     */
    internal var mIsMapConfigured = false
    /**
     * Filled either by the value requestSingleUpdate returns right away or by a later location
     * callback. While it is null, the callback from onLocationListener still positions the map.
     */
    private var mLastKnownLocation: Location? = null
    private var mSearchAgainButton: View? = null
    private var mSearchAgainTitle: TextView? = null
    private var mProgressBar: ProgressBar? = null
    // location the user picked in the autocomplete search
    private var mSelectedPlace: Place? = null
    /**
     * Collects every search response received since the last clearMap, one entry per page or per
     * closest-teams search.
     */
    val mSearchTeamsResponse = arrayListOf<SearchTeamsResponse>()
    /**
     * One marker per parking id. When several teams share a parking, the existing marker is
     * reused, so the map gets only one pin per id until clearMap runs.
     */
    private val mParkingsMarkersArray = SparseArray<Marker>()
    /**
     * Teams found at each parking id, appended in the order the responses arrived.
     * onSelectPublicParking shows index 0 of this list first.
     */
    private val mParkingsTeamsArray = SparseArray<ArrayList<PublicTeam>>()
    private var mHeaderImage: ImageView? = null
    private var mPublicTeamCarsRecyclerView: RecyclerView? = null


    /**
     * Handles the place picker started by onSearchLocationClicked. On RESULT_OK the place is
     * stored and the camera moves to a 5000 m box around it. moveMapToBounds then loads that
     * region's teams when the animation finishes; isUserLocationRequest is false here, so the
     * configured-map check does not apply.
     */
    private val locationSearchActivityResultLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                if (result.resultCode == Activity.RESULT_OK) {
                    val data = result.data
                    if (data != null) {
                        mSelectedPlace = Autocomplete.getPlaceFromIntent(data)
                        mSelectedPlace?.latLng?.let { placeLatLng ->
                            moveMapToBounds(LocationManagerHelper.getLocationBoundAroundLocation(
                                    LatLng(placeLatLng.latitude, placeLatLng.longitude), DEFAULT_REGION_SPAN_METERS))
                        }
                    }
                }
            }

    /**
     * Result of the registration hints screen. Result code 11 opens the team list as a nearby
     * request, so no picked place is passed along.
     */
    private val genericActionHintsActivityResultLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
                result ->
                if (result.resultCode == 11) {
                    showListView(true)
                }

            }

    companion object {
        const val ARGUMENT_IS_LOGGED_IN_MODE = "ARGUMENT_IS_LOGGED_IN_MODE"
        /**
         * Request code passed to requestPermissions and matched again in
         * onRequestPermissionsResult.
         */
        private const val LOCATION_PERMISSION_REQUEST = 2
        /**
         * Size in meters of the box built around a place or position. It is also the span used to
         * compute the zoom for the closest-teams view.
         */
        private const val DEFAULT_REGION_SPAN_METERS = 5000.0

        /**
         * Loads the team's medium image into a round image view with Glide. A null context returns
         * before anything changes. Otherwise the view is cleared first, so a missing view or URL
         * leaves it empty instead of showing an earlier team's picture. The custom target puts the
         * loaded drawable in place and restores the placeholder when Glide clears the request.
         */
        @JvmStatic
        fun setPublicTeamImage(context: Context?, image: CircleImageView?, publicTeam: PublicTeam?) {
            if (context == null) return

            image?.setImageDrawable(null)
            val imageUrl = publicTeam?.image?.mediumUrl

            if (image == null || imageUrl == null) return

            val options = RequestOptions().fitCenter()

            Glide.with(context)
                    .load(imageUrl)
                    .apply(options)
                    .into(object : CustomTarget<Drawable>() {
                        override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                            image.setImageDrawable(resource)
                        }

                        override fun onLoadCleared(placeholder: Drawable?) {
                            image.setImageDrawable(placeholder)
                        }
                    })
        }

        /**
         * Picks the car whose minimum pricing has the smallest total in cents and returns that
         * total. Cars with no cents value rank as Int.MAX_VALUE, so any priced car wins: totals of
         * 1500, none and 900 cents select the 900 car. The result is null for a null team, no
         * cars, or when the chosen car has no total. The last case can occur when no car has a
         * cents value, because the first of them is then chosen.
         */
        @JvmStatic
        fun getMinimumCarPricingForPublicTeam(publicTeam: PublicTeam?): Currency? {
            val car = publicTeam?.cars?.minByOrNull {
                if (it?.minimumPricing?.totalToPay?.cents == null) {
                    Int.MAX_VALUE
                } else {
                    it.minimumPricing?.totalToPay?.cents!!
                }
            }

            return car?.minimumPricing?.totalToPay
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mIsLoggedInMode = intent.getBooleanExtra(ARGUMENT_IS_LOGGED_IN_MODE, false)

        // Logged-in mode uses the content layout without a drawer: the back frame finishes the
        // activity and the menu frame is hidden. Otherwise the full layout with the navigation
        // drawer is used.
        if (mIsLoggedInMode) {
            setContentView(R.layout.layout_welcome_dashboard_content)
            setupToolbarWithHome()
            val backFrame = findViewById<View?>(R.id.back_frame)
            backFrame?.visibility = View.VISIBLE

            backFrame?.setOnClickListener {
                finish()
                overridePendingTransitionExit()
            }

            findViewById<View?>(R.id.menu_frame)?.visibility = View.GONE
        }
        else {
            setContentView(R.layout.activity_welcome_dashboard)
            setupToolbarWithoutHome()
            findViewById<View?>(R.id.back_frame)?.visibility = View.GONE
            findViewById<View?>(R.id.menu_frame)?.visibility = View.VISIBLE
            setupDrawerMenu()
        }

        PrintHelper.setTransparentStatusBar(window)

        val welcomeBottomSheet = findViewById<View?>(R.id.welcome_bottom_sheet)

        welcomeBottomSheet?.apply {
            findViewById<View?>(R.id.login_button)?.setOnClickListener {
                onLoginClicked()
            }
        }

        welcomeBottomSheet?.findViewById<Button?>(R.id.new_user_button)?.apply {

            // When open_team_directly_on_register=true, button always leads to registration of suggested team
            text = getString(if (resources.getBoolean(R.bool.open_team_directly_on_register))
                R.string.login_register_button else R.string.welcome_dashboard_new_user_button)

            setOnClickListener {
                onNewUserClicked()
            }
        }

        // In logged-in mode the welcome sheet with its login and sign-up buttons is made GONE and
        // its sheet behaviour is also set hidden.
        if (mIsLoggedInMode) {
            welcomeBottomSheet?.visibility = View.GONE
            welcomeBottomSheet?.also {
                val behaviour = BottomSheetBehavior.from(it)
                behaviour.setHidden()
            }
        }

        mPublicTeamBottomSheetLayout = findViewById<View>(R.id.public_team_bottom_sheet)

        mPublicTeamBottomSheetLayout?.also {
            mPublicTeamBottomSheetBehavior = BottomSheetBehavior.from(it)
        }

        // The team details sheet starts hidden and opens only from a marker tap, in
        // onSelectPublicParking.
        mPublicTeamBottomSheetBehavior?.setHidden()

        findViewById<View>(R.id.search_icon).setOnClickListener {
            onSearchLocationClicked()
        }

        findViewById<View>(R.id.list_view_icon).setOnClickListener {
            showListView()
        }

        findViewById<View>(R.id.location_icon).setOnClickListener {
            moveMapToCurrentLocation()
        }

        // Search again drops any picked place and reloads the visible region. That reload has just
        // called showProgress, so the hide request that follows finds the progress bar visible.
        // The button therefore stays in place with its spinner until dismissProgress runs.
        mSearchAgainButton = findViewById<View>(R.id.search_again)?.apply {
            setOnClickListener {
                mSelectedPlace = null
                loadCurrentMapRegionPublicTeamsData()
                setSearchAgainVisibilityState(false)
            }
        }
        mSearchAgainTitle = findViewById(R.id.search_again_title)
        mProgressBar = findViewById(R.id.search_again_progress)

        // The button starts in its loading state because the first team load begins as soon as the
        // map is ready.
        showProgress()

        mMapView = findViewById(R.id.map)
        // MapView needs onCreate with the saved state before reloadMap calls getMapAsync. The
        // lifecycle overrides further down forward the remaining callbacks.
        mMapView?.onCreate(savedInstanceState)

        reloadMap()
    }

    /**
     * Wires the navigation drawer, which is used only outside logged-in mode. Drawer item taps go
     * through onOptionsItemSelected. That method returns false after handling login and
     * registration, so for those items the drawer is closed there and this listener returns false.
     */
    private fun setupDrawerMenu() {
        mToolbar = findViewById(R.id.toolbar)
        mDrawerLayout = findViewById(R.id.drawer_layout)

        val navigationView = findViewById<NavigationView>(R.id.navigation)

        navigationView?.setNavigationItemSelectedListener { item: MenuItem? ->
            if (item != null && onOptionsItemSelected(item)) {
                mDrawerLayout?.closeDrawer(GravityCompat.START)
                return@setNavigationItemSelectedListener true
            }

            false
        }

        val headerView = navigationView?.getHeaderView(0)

        if (headerView != null) {
            mHeaderImage = headerView.findViewById(R.id.image)
            // The header shows the dedicated logo when show_different_welcome_dashboard_logo is
            // set, and the launcher icon otherwise.
            val showWhiteLogo = resources.getBoolean(R.bool.show_different_welcome_dashboard_logo)
            mHeaderImage?.setImageResource(if (showWhiteLogo) {
                R.drawable.image_welcome_dashboard_logo
            } else {
                R.mipmap.ic_launcher
            })

            headerView.findViewById<TextView>(R.id.title).text = getString(R.string.welcome_menu_header_text)
        }

        // Zero is passed for both description resources. syncState draws the toggle icon, and
        // registering the toggle as a drawer listener keeps the icon in step with the drawer's
        // open state.
        mActionBarDrawerToggle = ActionBarDrawerToggle(this, mDrawerLayout, mToolbar, 0, 0)
        mActionBarDrawerToggle?.syncState()
        mActionBarDrawerToggle?.also {
            mDrawerLayout?.addDrawerListener(it)
        }
    }

    /**
     * Runs at start and again after location permission is granted. On the second run configureMap
     * takes the permission-granted branch and reads the user's position.
     */
    private fun reloadMap() {
        clearMap()

        configureMap()
    }

    /**
     * Empties all map state before a new load: the stored responses, each marker's tag and the
     * marker itself, both SparseArrays and the team sheet. GoogleMap.clear then removes any
     * remaining overlays.
     */
    private fun clearMap() {
        mSearchTeamsResponse.clear()

        for (i in 0 until mParkingsMarkersArray.size()) {
            mParkingsMarkersArray.valueAt(i).tag = null
            mParkingsMarkersArray.valueAt(i).remove()
        }

        mParkingsMarkersArray.clear()
        mParkingsTeamsArray.clear()

        mPublicTeamBottomSheetBehavior?.setHidden()
        mGoogleMap?.clear()
    }

    private fun configureMap() {
        // getMapAsync delivers the map later. Everything below waits for it, and mGoogleMap stays
        // null until then. This is why the region loaders get null bounds and showMapItems returns
        // early before the map exists.
        mMapView?.getMapAsync { googleMap ->
            mGoogleMap = googleMap

            // The bottom padding is 156 dp only outside logged-in mode, which is the only mode in
            // which the welcome bottom sheet stays visible.
            googleMap?.setPadding(PrintHelper.dpToPx(12),
                    PrintHelper.dpToPx(12),
                    PrintHelper.dpToPx(12),
                    PrintHelper.dpToPx(if (!mIsLoggedInMode) 156 else 12))

            mGoogleMap?.uiSettings?.isMapToolbarEnabled = false
            mGoogleMap?.uiSettings?.isMyLocationButtonEnabled = false
            mGoogleMap?.uiSettings?.isRotateGesturesEnabled = false
            mGoogleMap?.uiSettings?.isTiltGesturesEnabled = false
            mGoogleMap?.uiSettings?.isCompassEnabled = false

            MapHelper.setStyleOnMap(this, mGoogleMap, R.raw.map_style_json_colored)

            // Starts from MapHelper's default bound. The width-and-height form of newLatLngBounds
            // works before the map view has been laid out, whereas the padding-only form does not.
            val initialBound = MapHelper.getDefaultMapBound(this)

            if (initialBound != null) {
                val style: CameraUpdate = CameraUpdateFactory.newLatLngBounds(initialBound,
                        PrintHelper.getDisplayWidth(this, false),
                        PrintHelper.getDisplayHeight(this, false), 0)

                mGoogleMap?.moveCamera(style)
            }

            mGoogleMap?.setOnMarkerClickListener { marker -> onMarkerClicked(marker) }
            mGoogleMap?.setOnCameraIdleListener { onCameraIdleListener() }
            mGoogleMap?.setOnMapClickListener { onMapClickedListener() }

            // Without fine location, the permission prompt follows after 1000 ms. The answer
            // arrives in onRequestPermissionsResult, which either reruns reloadMap or loads the
            // default region the camera shows.
            val hasLocationPermission = ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)

            if (hasLocationPermission != PackageManager.PERMISSION_GRANTED) {
                Handler(Looper.getMainLooper()).postDelayed({
                    checkForLocationPermission()
                }, 1000)
            } else {
                // With permission, the location layer is enabled and a one-time position is
                // requested. If requestSingleUpdate returned a location at once, it is used
                // immediately. Otherwise the callback from onLocationListener(true) sets the
                // initial region when the first fix arrives.
                mIsMapConfigured = true
                mGoogleMap?.isMyLocationEnabled = true

                readOneTimeCurrentLocation(this.onLocationListener(true))

                mLastKnownLocation?.also {
                    setInitialRegion(it)
                }
            }
        }
    }

    /**
     * With a position, this loads the teams nearest to it; without one, it loads whatever region
     * the camera shows. Both paths start from an empty map.
     */
    private fun setInitialRegion(userLocation: Location? = null) {
        clearMap()

        if (userLocation != null) {
            loadClosestPublicTeams(userLocation)
        }
        else {
            loadCurrentMapRegionPublicTeamsData()
        }
    }

    /**
     * Centers the camera on the position at a zoom that MapHelper computes from the 5000 m span,
     * the display width and the default latitude. It then searches by point rather than by bounds.
     * Success hands the result to showClosestParkingsOnMap; failure only ends the progress state.
     */
    private fun loadClosestPublicTeams(centerLocation: Location) {
        showProgress()

        val centerLocationLatLng = LatLng(centerLocation.latitude,
                centerLocation.longitude)
        mGoogleMap?.moveCamera(CameraUpdateFactory
                .newLatLngZoom(centerLocationLatLng,
                        MapHelper.calculateZoomLevel(DEFAULT_REGION_SPAN_METERS,
                                PrintHelper.getDisplayWidth(this, false).toDouble(),
                                MapHelper.getDefaultLatitude(this)).toFloat()))

        val paramsForSearch = Api.ParamsForSearchTeamsBuilder().apply {
            setLat(centerLocation.latitude.toFloat())
            setLng(centerLocation.longitude.toFloat())
        }

        Api.getInstance().searchTeams(this, paramsForSearch, object :
                BasicCallback<SearchTeamsResponse>(this) {
            override fun success(searchTeamsResponse: SearchTeamsResponse) {
                super.success(searchTeamsResponse)

                showClosestParkingsOnMap(searchTeamsResponse, centerLocationLatLng)
            }

            override fun failure(error: Callback.Error, json: JSONObject?) {
                super.failure(error, json)

                dismissProgress()
            }
        })
    }

    /**
     * Fits the camera around the returned teams and draws all their parkings. This is the only
     * path that fits the camera to search results instead of searching the camera's region.
     */
    fun showClosestParkingsOnMap(searchTeamsResponse: SearchTeamsResponse, centerLocationLatLng: LatLng) {
        searchTeamsResponse.teams?.also { publicTeams ->
            val latLngBuilder = LatLngBounds.Builder()

            var areParkingsSet = false

            // Only each team's first parking widens the bounds, so other parkings of the same team
            // may fall outside the fitted view.
            for (publicTeam in publicTeams) {
                val allParkings = publicTeam.parkings

                if (allParkings != null) {
                    val firstParking = allParkings.firstOrNull()

                    val parkingLat = firstParking?.lat?.toDouble()
                    val parkingLng = firstParking?.lng?.toDouble()
                    if (parkingLat != null && parkingLng != null) {
                        latLngBuilder.include(LatLng(parkingLat, parkingLng))
                        areParkingsSet = true
                    }
                }
            }

            // The search center is included so the searched position stays in view. The fit uses
            // the display size with 64 dp padding and animates over 200 ms.
            if (areParkingsSet) {
                latLngBuilder.include(centerLocationLatLng)
                val bounds = latLngBuilder.build()

                mGoogleMap?.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds,
                        PrintHelper.getDisplayWidth(this, false),
                        PrintHelper.getDisplayHeight(this, false),
                        PrintHelper.dpToPx(64)), 200, null)

                // Page 0 passed to showMapItems stops paging after this single response.
                mSearchTeamsResponse.add(searchTeamsResponse)

                showMapItems(latLngBuilder.build(), 0, null, searchTeamsResponse)
            } else {
                // No team has a first parking with coordinates, so the camera goes to a 5000 m box
                // around the center. The finished animation then loads that region's teams.
                moveMapToBounds(LocationManagerHelper.getLocationBoundAroundLocation(centerLocationLatLng,
                        DEFAULT_REGION_SPAN_METERS))
            }
        } ?: kotlin.run {
            // A response without a team list falls back to loading the region the camera currently
            // shows.
            setInitialRegion()
        }
    }

    /**
     * Animates to the bounds with 64 dp padding over 200 ms. The team load runs only from
     * onFinish, so the search uses the region the camera ends on. Null bounds or a cancelled
     * animation end the progress state without loading.
     */
    private fun moveMapToBounds(bounds: LatLngBounds?, isUserLocationRequest: Boolean = false) {
        if (bounds == null) {
            dismissProgress()
            return
        }

        mGoogleMap?.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds,
                PrintHelper.dpToPx(64)), 200, object : GoogleMap.CancelableCallback {
            override fun onFinish() {
                // a user location request only reloads once the map has been configured
                if (!isUserLocationRequest || mIsMapConfigured) {
                    loadCurrentMapRegionPublicTeamsData()
                }
            }

            override fun onCancel() {
                dismissProgress()
            }
        })
    }

    /**
     * Starts a fresh paged search over the camera's visible region, beginning at page 1. Before
     * the map is ready the bounds are null, and the progress state simply ends.
     */
    fun loadCurrentMapRegionPublicTeamsData() {
        showProgress()

        clearMap()

        val bounds = mGoogleMap?.projection?.visibleRegion?.latLngBounds
        loadPublicTeamsForRegion(bounds, 1)
    }

    /**
     * Searches one page of teams inside the box given by its northeast and southwest corners. Each
     * successful page is stored and drawn, and showMapItems requests the next page itself, so
     * pages are fetched strictly one after another.
     */
    private fun loadPublicTeamsForRegion(bounds: LatLngBounds?, page: Int) {
        if (bounds == null) {
            dismissProgress()
            return
        }

        val searchParams = Api.ParamsForSearchTeamsBuilder().setPage(page)

        searchParams.setNeLat(bounds.northeast.latitude.toFloat())
        searchParams.setNeLng(bounds.northeast.longitude.toFloat())
        searchParams.setSwLat(bounds.southwest.latitude.toFloat())
        searchParams.setSwLng(bounds.southwest.longitude.toFloat())

        Api.getInstance().searchTeams(this, searchParams, object :
                BasicCallback<SearchTeamsResponse>(this) {
            override fun success(searchTeamsResponse: SearchTeamsResponse) {
                super.success(searchTeamsResponse)

                mSearchTeamsResponse.add(searchTeamsResponse)
                // A missing pagination block becomes page 0, which stops the paging in
                // showMapItems.
                showMapItems(bounds, searchTeamsResponse.pagination?.currentPage ?: 0,
                        searchTeamsResponse.pagination?.nextPage, searchTeamsResponse)
            }

            override fun failure(error: Callback.Error, json: JSONObject?) {
                super.failure(error, json)

                dismissProgress()
            }
        })
    }

    /**
     * Draws markers for every team in the response, then either asks for the following page or
     * ends the progress state. Paging continues while the current page is non-zero and a next page
     * is named. The request uses currentPage + 1: page 2 with nextPage 3 fetches page 3, and page
     * 3 with no next page stops.
     */
    fun showMapItems(bounds: LatLngBounds?, currentPage: Int, nextPage: Int?, searchTeamsResponse: SearchTeamsResponse) {
        if (mGoogleMap == null) return

        searchTeamsResponse.teams?.also { teams ->
            for (team in teams) {
                setPublicTeamParkingLocationMarkers(team)
            }
        }

        if (currentPage != 0 && nextPage != null) {
            loadPublicTeamsForRegion(bounds, currentPage + 1)
        } else {
            dismissProgress()
        }
    }

    /**
     * Adds the team to the list for each parking that has lat, lng and id, and makes sure one
     * marker exists there. Parkings missing any of the three are skipped. The marker tag carries
     * the parking id that onMarkerClicked reads back.
     */
    private fun setPublicTeamParkingLocationMarkers(publicTeam: PublicTeam) {
        publicTeam.parkings?.also { parkings ->
            if (parkings.isNotEmpty()) {
                for (parking in parkings) {
                    val lat = parking.lat
                    val lng = parking.lng
                    val parkingId: Int? = parking.id
                    if (lat != null && lng != null && parkingId != null) {
                        val latLng = LatLng(lat.toDouble(), lng.toDouble())

                        val publicTeamsAtSameParking: ArrayList<PublicTeam> = mParkingsTeamsArray.get(parkingId)
                                ?: arrayListOf()
                        publicTeamsAtSameParking.add(publicTeam)

                        mParkingsTeamsArray.put(parkingId, publicTeamsAtSameParking)

                        // Lookup or create: a second team at parking 42 finds the marker made for
                        // the first team, so no new pin is added and the existing one is only
                        // repositioned.
                        val marker: Marker? = mParkingsMarkersArray[parkingId] ?: run {
                            val newMarker: Marker? = mGoogleMap?.addMarker(MarkerOptions().position(latLng))

                            mParkingsMarkersArray.put(parkingId, newMarker)
                            newMarker
                        }

                        if (marker != null) {
                            marker.position = latLng
                        }

                        marker?.tag = parkingId

                        // An empty team color falls back to the app's accent color; otherwise the
                        // team's color string is parsed by Color.parseColor.
                        val publicTeamColor: Int = if (TextUtils.isEmpty(publicTeam.color))
                            ContextCompat.getColor(this, R.color.colorAccent)
                        else
                            Color.parseColor(publicTeam.color)

                        // The pin image is loaded once for each team at the parking, each time
                        // with that team's thumbnail and color.
                        MapHelper.loadTeamImageIntoMapPin(this as Activity, publicTeam.image?.thumbUrl, marker,
                                publicTeamColor)
                    }
                }
            }
        }
    }

    /**
     * Hides the team sheet if it is expanded or collapsed and reports whether it did so. A sheet
     * in any other state is left alone, and false is returned.
     */
    private fun closePublicTeamBottomSheet(): Boolean {
        if (mPublicTeamBottomSheetBehavior?.state == STATE_EXPANDED
                || mPublicTeamBottomSheetBehavior?.state == STATE_COLLAPSED) {
            mPublicTeamBottomSheetBehavior?.setHidden()

            return true
        }

        return false
    }

    /**
     * Fills the team sheet for one of the teams sharing a parking. selectedTeamIndex must be a
     * valid index into the list; an empty list or a missing sheet layout leaves the sheet
     * unchanged. Several teams show a switcher that reruns this method through onSelectTeamSwitch,
     * and a single team shows its name directly.
     */
    private fun setPublicTeamBottomSheetViewData(publicTeamsArray: ArrayList<PublicTeam>,
                                                 selectedTeamIndex: Int = 0,
                                                 selectedParkingId: Int? = null) {

        val layoutView = mPublicTeamBottomSheetLayout ?: return

        if (publicTeamsArray.isEmpty()) return

        val selectedPublicTeam = publicTeamsArray[selectedTeamIndex]
        val logoView = layoutView.findViewById<CircleImageView>(R.id.public_team_image)
        val nameView = layoutView.findViewById<TextView>(R.id.public_team_name)
        val distanceView = layoutView.findViewById<TextView>(R.id.distance)
        val parkingsNumberView = layoutView.findViewById<TextView>(R.id.parkings_number)
        val minimumPricingView = layoutView.findViewById<TextView>(R.id.minimum_pricing)
        val feeView = layoutView.findViewById<TextView>(R.id.fee)
        val minimumAgeView = layoutView.findViewById<TextView>(R.id.minimum_age)
        val switchTeamFrame = layoutView.findViewById<View>(R.id.switch_team_frame)

        setPublicTeamImage(this, logoView, selectedPublicTeam)

        if (publicTeamsArray.size > 1) {
            nameView.visibility = View.GONE
            switchTeamFrame.visibility = View.VISIBLE
            switchTeamFrame.setOnClickListener {
                onSelectTeamSwitch(selectedTeamIndex, publicTeamsArray, selectedParkingId)
            }

            layoutView.findViewById<TextView>(R.id.selected_public_team).apply {
                text = selectedPublicTeam.name
                setCompoundDrawablesWithIntrinsicBounds(null, null,
                        ContextCompat.getDrawable(context,
                                R.drawable.ic_arrow_down_black_24dp),
                        null)
            }
        } else {
            switchTeamFrame.visibility = View.GONE
            nameView.visibility = View.VISIBLE
            nameView.text = selectedPublicTeam.name
        }

        // Distance and address stay hidden unless a parking id is given and the selected team's
        // parking with that id supplies the values.
        distanceView.visibility = View.GONE
        parkingsNumberView.visibility = View.GONE

        if (selectedParkingId != null) {
            val parkingLocation = selectedPublicTeam.parkings?.find { it.id == selectedParkingId }

            // getTwoLinesAddress builds the address text from street, number, zip code and town. A
            // null result keeps the address row hidden.
            val parkingsAddress = PrintHelper.getTwoLinesAddress(parkingLocation?.street,
                    parkingLocation?.streetNumber, parkingLocation?.zipcode, parkingLocation?.town)

            if (parkingsAddress != null) {
                parkingsNumberView.text = parkingsAddress
                parkingsNumberView.setCompoundDrawablesWithIntrinsicBounds(
                        ContextCompat.getDrawable(this, R.drawable.ic_parking_sign_black_24dp),
                        null, null, null)
                parkingsNumberView.visibility = View.VISIBLE
            }

            val distance = parkingLocation?.distance

            if (distance != null) {
                // The distance is printed as a float followed by km, so 2.5 becomes "2.5 km".
                val distanceText = String.format("%s km", distance.toFloat())
                distanceView.text = distanceText
                distanceView?.setCompoundDrawablesWithIntrinsicBounds(
                        ContextCompat.getDrawable(this, R.drawable.ic_location_search_black_24dp),
                        null, null, null)

                distanceView.visibility = View.VISIBLE
            }
        }

        val emptyView = layoutView.findViewById<View>(R.id.empty)

        // The recycler view and its adapter are set up on the first call and reused afterwards.
        // The margin decoration is added only at that point, so repeated calls do not stack
        // margins.
        if (mPublicTeamCarsRecyclerView == null) {
            mPublicTeamCarsRecyclerView = layoutView.findViewById(R.id.team_cars)
        }

        var adapter: PublicCarsAdapter? = mPublicTeamCarsRecyclerView?.adapter as? PublicCarsAdapter

        if (adapter == null) {
            adapter = PublicCarsAdapter()

            mPublicTeamCarsRecyclerView?.apply {
                addItemDecoration(MarginItemDecoration(resources
                        .getDimensionPixelSize(R.dimen.material_horizontal_margin), 1, 0))

                isNestedScrollingEnabled = false
                this.adapter = adapter

                adapter?.applyEmptyState(this, emptyView)
                itemAnimator = DefaultItemAnimator()
                adapter?.applyScrollListener(this, LinearLayoutManager(context,
                        LinearLayoutManager.HORIZONTAL, false))
            }
        }

        // Shows at most six cars. The counter is reset, then set to cars.size - 5 when there are
        // seven or more, so 9 cars show the first 6 with a counter of 4. Six cars or fewer are
        // shown as they are, and a null car list hides the list.
        adapter?.numberOfMoreVehicles = 0
        selectedPublicTeam.cars?.also { cars ->
            val numberOfMoreVehicles = cars.size - 5

            if (numberOfMoreVehicles > 1) {
                adapter?.numberOfMoreVehicles = numberOfMoreVehicles

                adapter?.entries = cars.subList(0, 6)
            }
            else if (numberOfMoreVehicles == 1) {
                // Exactly 6 vehicles: all of them are shown without a "more" counter
                adapter?.entries = cars.subList(0, 6)
            } else {
                adapter?.entries = selectedPublicTeam.cars
            }

            mPublicTeamCarsRecyclerView?.visibility = View.VISIBLE
        } ?: kotlin.run {
            adapter?.entries = null
            mPublicTeamCarsRecyclerView?.visibility = View.GONE
        }


        adapter?.reload(this, false)
        emptyView.visibility = View.GONE

        minimumPricingView.visibility = View.GONE
        // The from-price row appears when a lowest total exists and its cents value is not 0. A
        // total with no cents value still shows, while 0 cents keeps the row hidden.
        val minimumPricing = getMinimumCarPricingForPublicTeam(selectedPublicTeam)

        if (minimumPricing != null && (minimumPricing.cents == null || minimumPricing.cents != 0)) {
            minimumPricingView.visibility = View.VISIBLE
            minimumPricingView.text = String.format(Locale.getDefault(), "%s %s",
                    getString(R.string.common_from), minimumPricing.formatted)
        }

        // PrintHelper builds the fee text from the signup fee, the subscription cost and its
        // recurrence.
        feeView.text = PrintHelper.getSignupFeesString(this, selectedPublicTeam.signupFee,
                selectedPublicTeam.subscriptionCosts, selectedPublicTeam.subscriptionRecurrence)
        // The minimum age row shows for any non-zero age. A null or 0 age makes it INVISIBLE, so
        // it keeps its space in the layout.
        if (selectedPublicTeam.minimumAgeInsuranceRequirement != null
                && (selectedPublicTeam.minimumAgeInsuranceRequirement == null ||
                        selectedPublicTeam.minimumAgeInsuranceRequirement != 0)) {
            minimumAgeView.visibility = View.VISIBLE
            minimumAgeView.text = getString(R.string.search_teams_minimum_age_label,
                    selectedPublicTeam.minimumAgeInsuranceRequirement)
        } else {
            minimumAgeView.visibility = View.INVISIBLE
        }

        // The register button is looked up on the activity rather than on the sheet layout, and
        // its label depends on the mode. A click opens the team's signup URL in a Chrome tab only
        // when the team has both an id and a URL, and the logged-in flag is passed along.
        findViewById<Button>(R.id.register_button).apply {
            text = getString(if (mIsLoggedInMode) {
                R.string.public_teams_add_team_button_title
            } else {
                R.string.login_register_button
            })

            setOnClickListener {
                if (selectedPublicTeam.id != null && selectedPublicTeam.signupUrl != null) {
                    WebRoutesHelper.openUrlInChromeTab(this@WelcomeDashboardActivity,
                            selectedPublicTeam.signupUrl, true, mIsLoggedInMode)
                }
            }
        }
    }

    /**
     * Clears any picked place and asks for a fresh position. With a known position, the camera
     * animates to a 5000 m box as a user-location request, so teams reload at the end only once
     * the map is configured. Without one, the callback from onLocationListener() moves the map
     * when the first fix arrives.
     */
    private fun moveMapToCurrentLocation() {
        mSelectedPlace = null
        readOneTimeCurrentLocation(this.onLocationListener())
        mLastKnownLocation?.also {
            moveMapToBounds(
                    LocationManagerHelper.getLocationBoundAroundLocation(LatLng(it.latitude, it.longitude),
                            DEFAULT_REGION_SPAN_METERS), true)
        }
    }

    /**
     * Returning true consumes the click, so the map skips its default marker behaviour of
     * centering the camera and opening an info window. A marker with a null tag only consumes the
     * click.
     */
    private fun onMarkerClicked(marker: Marker): Boolean {
        val parkingId: Int? = marker.tag as Int?

        if (parkingId != null) {
            onSelectPublicParking(parkingId)
        }

        return true
    }

    private fun onMapClickedListener() {
        closePublicTeamBottomSheet()
    }

    /**
     * Fires whenever the camera settles, including after programmatic moves, so the search-again
     * button is offered for each new area.
     */
    private fun onCameraIdleListener() {
        setSearchAgainVisibilityState(true)
    }

    /**
     * Shows or hides the search-again button with a scale animation, and does nothing if the
     * button is already VISIBLE or GONE as requested. While loading, the title is hidden behind
     * the progress bar and a hide request is ignored, so the spinner stays visible. The hide
     * animation lasts 1 ms; on stop it sets the button GONE and restores the title for the next
     * show.
     */
    private fun setSearchAgainVisibilityState(isVisible: Boolean) {

        if (mSearchAgainButton?.visibility == (if (isVisible) View.VISIBLE else View.GONE)) return

        if (isVisible) {
            mSearchAgainButton?.visibility = View.VISIBLE

            mSearchAgainTitle?.apply {
                visibility = if (mProgressBar?.visibility != View.VISIBLE) View.VISIBLE else View.GONE
            }

            ViewAnimator
                    .animate(mSearchAgainButton)
                    .scaleX(1f)
                    .accelerate()
                    .duration(150L)
                    .start()
        } else {
            if (mProgressBar?.visibility != View.VISIBLE) {
                ViewAnimator
                        .animate(mSearchAgainButton)
                        .scaleX(0f)
                        .duration(1)
                        .start()
                        .onStop {
                            mSearchAgainButton?.visibility = View.GONE
                            mSearchAgainTitle?.visibility = View.VISIBLE
                        }
            }
        }
    }

    /**
     * Opens the team sheet, collapsed, for the first team at the tapped parking. A parking with no
     * recorded teams leaves the sheet unchanged.
     */
    private fun onSelectPublicParking(selectedParkingId: Int) {
        val publicTeamsArray = mParkingsTeamsArray.get(selectedParkingId)

        if (!publicTeamsArray.isNullOrEmpty()) {
            setPublicTeamBottomSheetViewData(publicTeamsArray, 0, selectedParkingId)
            mPublicTeamBottomSheetBehavior?.state = STATE_COLLAPSED
        }
    }

    /**
     * Lists the names of all teams at the parking in a single-choice dialog, with the current team
     * checked. Picking one redraws the sheet for that index with the same parking and closes the
     * dialog.
     */
    private fun onSelectTeamSwitch(currentSelectedTeamIndex: Int = 0,
                                   publicTeamsArray: ArrayList<PublicTeam>,
                                   selectedParkingId: Int? = null) {

        val alertDialog = MaterialAlertDialogBuilder(this@WelcomeDashboardActivity,
                R.style.WhiteLabelAlertDialog)
                .setSingleChoiceItems(PrintHelper.getAllPublicTeamNames(this,
                        publicTeamsArray).toTypedArray(), currentSelectedTeamIndex) { dialogInterface, i ->
                    setPublicTeamBottomSheetViewData(publicTeamsArray, i, selectedParkingId)
                    dialogInterface.dismiss()
                }

        alertDialog.show()
    }

    /**
     * The flags are put on this activity's own intent, so dispatchActivity copies them, along with
     * the extras this activity was started with, into the login screen's intent. They also remain
     * on this intent for later clicks. More than one login method opens the method chooser with
     * the list; otherwise the login screen opens directly.
     */
    private fun onLoginClicked() {
        intent.putExtra("ARGUMENT_SHOULD_SHOW_CLOSE", true)
        intent.putExtra("ARGUMENT_SIMPLE_UI_MODE", true)

        val loginMethods = LoginMethodsHelper.getLoginMethods(this)

        if (loginMethods != null && loginMethods.size > 1) {
            intent.putExtra("ARGUMENT_LOGIN_METHODS", loginMethods)

            dispatchActivity(LoginMethodsActivity::class.java)
        } else {
            dispatchActivity(LoginActivity::class.java)
        }
    }

    private fun dispatchActivity(intentClass: Class<*>) {
        val intent = Intent(this, intentClass)

        // this.getIntent() is the activity's own intent, not the local one being built.
        val extras = this.getIntent().extras
        if (extras != null) {
            intent.putExtras(extras)
        }

        startActivity(intent)
        overridePendingTransitionOpen(R.anim.slide_from_bottom, R.anim.hold)
    }

    private fun onNewUserClicked() {
        // When open_team_directly_on_register=true, "register" button always leads to registration of suggested team
        if (resources.getBoolean(R.bool.open_team_directly_on_register)) {
            showSuggestedTeamRegistrationDirectly()
        }
        else {
            showRegistrationHints()
        }
    }

    /**
     * The picker reports back through locationSearchActivityResultLauncher.
     */
    private fun onSearchLocationClicked() {
        LocationManagerHelper.showLocationPicker(this, locationSearchActivityResultLauncher)
    }

    /**
     * Opens the team list with the logged-in flag. Only a request that is not a nearby request
     * passes the picked place, which may be null. The Parcelable cast selects the Parcelable
     * overload of putExtra.
     */
    private fun showListView(isNearByRequest: Boolean? = false) {
        val intent = Intent(this, SearchTeamsActivity::class.java)
        intent.putExtra(ARGUMENT_IS_LOGGED_IN_MODE, mIsLoggedInMode)

        if (isNearByRequest == false) {
            intent.putExtra("ARGUMENT_SELECTED_PLACE", mSelectedPlace as Parcelable?)
        }

        startActivity(intent)
        overridePendingTransitionOpen(R.anim.slide_from_right, R.anim.hold)
    }

    private fun showSuggestedTeamRegistrationDirectly() {
        StaticRedirectsHelper.openSuggestedTeamRegistration(this)
    }

    /**
     * Launches through the result launcher so that result code 11 can open the nearby list
     * afterwards.
     */
    private fun showRegistrationHints() {
        val intent = Intent(this, GenericActionHintsActivity::class.java)
        intent.putExtra("ARGUMENT_TITLE",
                getString(R.string.sharing_offers_hints_title))
        intent.putExtra("ARGUMENT_DESCRIPTION",
                getString(R.string.sharing_offers_hints_descriptions_text))
        intent.putExtra("ARGUMENT_ICON_DRAWABLE_ID",
                R.drawable.img_first_intro_screen_image)
        intent.putExtra("ARGUMENT_PRIMARY_BUTTON_TITLE",
                getString(R.string.sharing_offers_hints_primary_button_title))

        genericActionHintsActivityResultLauncher.launch(intent)
        overridePendingTransitionOpen(R.anim.slide_from_bottom, R.anim.hold)
    }

    /**
     * The drawer toggle sees the item first and claims the home button. Login and registration
     * items are handled here, and the drawer is closed for any item. False is returned even then,
     * so the drawer listener in setupDrawerMenu does not close the drawer again or mark the item
     * as selected.
     */
    public override fun onOptionsItemSelected(item: MenuItem): Boolean {
        mActionBarDrawerToggle?.also {
            if (it.onOptionsItemSelected(item)) return true
        }

        when (item.itemId) {
            R.id.action_login -> {
                onLoginClicked()
            }

            R.id.action_how_to_register -> {
                onNewUserClicked()
            }
        }

        mDrawerLayout?.closeDrawer(GravityCompat.START)

        return false
    }

    public override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The toggle is told about configuration changes so it can redraw its icon.
        mActionBarDrawerToggle?.onConfigurationChanged(newConfig)
    }

    /**
     * Notch margins are applied once the window exists: to the toolbar and, in drawer mode, to the
     * drawer header image.
     */
    public override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        val toolbarLayout = findViewById<View>(R.id.toolbar_layout)
        adjustToolbarMarginForNotch(window, toolbarLayout)

        mHeaderImage?.also {
            adjustToolbarMarginForNotch(window, it)
        }
    }

    /**
     * Back closes an open drawer first, and only otherwise leaves the screen.
     */
    public override fun onBackPressed() {
        if (mDrawerLayout?.isDrawerOpen(GravityCompat.START) == true) {
            mDrawerLayout?.closeDrawer(GravityCompat.START)
        } else {
            super.onBackPressed()
        }
    }

    override fun onResume() {
        super.onResume()

        // The MapView is given each activity lifecycle callback so the map starts, resumes,
        // pauses, stops and is destroyed along with the activity.
        mMapView?.onResume()
    }

    override fun onPause() {
        super.onPause()

        mMapView?.onPause()
    }

    public override fun onLowMemory() {
        super.onLowMemory()
        mMapView?.onLowMemory()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mMapView?.onSaveInstanceState(outState)
    }

    /**
     * A NullPointerException from MapView.onDestroy is logged through Sentry and swallowed, so
     * super.onDestroy still runs.
     */
    public override fun onDestroy() {
        try {
            mMapView?.onDestroy()
        } catch (e: NullPointerException) {
            SentryLogcatAdapter.e(javaClass.simpleName, "Error while attempting MapView.onDestroy(), ignoring exception", e)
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
     * With permission granted, the whole map setup runs again, and this time it reads the user's
     * position.
     */
    private fun onLocationPermissionGranted() {
        reloadMap()
    }

    /**
     * On denial the map counts as configured, so later user-location moves reload teams. Teams are
     * then loaded for the default region the camera shows.
     */
    private fun onLocationPermissionDenied() {
        mIsMapConfigured = true
        setInitialRegion()
    }

    /**
     * A location that requestSingleUpdate returns at once is stored immediately. The listener may
     * still report a fix later.
     */
    private fun readOneTimeCurrentLocation(listener: LocationManagerHelper.LocationCallback) {
        LocationManagerHelper.requestSingleUpdate(this, listener)?.also {
            mLastKnownLocation = it
        }
    }

    /**
     * Builds the callback for one-time location reads. It acts only on the first location the
     * activity learns about, and only while the activity is not finishing. With
     * isInitialPositioningNeeded it loads the closest teams; otherwise it animates to a 5000 m box
     * as a user-location request. Every received value, null included, then replaces
     * mLastKnownLocation, and timeouts and failures are ignored.
     */
    private fun onLocationListener(isInitialPositioningNeeded: Boolean = false): LocationManagerHelper.LocationCallback {
        return object : LocationManagerHelper.LocationCallback {

            override fun onNewLocationAvailable(receivedLocation: de.torralix.fleetbutler_sdk.models.Location?) {
                val androidLocation = LocationManagerHelper.getAndroidLocationFromSdkLocation(receivedLocation)

                if (!isFinishing && mLastKnownLocation == null) {
                    if (isInitialPositioningNeeded) {
                        setInitialRegion(androidLocation)
                    } else {
                        androidLocation?.also {
                            moveMapToBounds(LocationManagerHelper.getLocationBoundAroundLocation(
                                    LatLng(it.latitude, it.longitude), DEFAULT_REGION_SPAN_METERS), true)
                        }
                    }
                }

                mLastKnownLocation = androidLocation
            }

            override fun onReadLocationTimeout() {}

            override fun onReadLocationFailed() {}
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Only the answer for LOCATION_PERMISSION_REQUEST with at least one result counts, so an
        // empty result array does nothing. The first result belongs to fine location, the first
        // permission in the requested array.
        if (requestCode == LOCATION_PERMISSION_REQUEST && grantResults.isNotEmpty()) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                this.onLocationPermissionGranted()
            } else {
                this.onLocationPermissionDenied()
            }
        }
    }

    private fun checkForLocationPermission() {
        // Ensure that the ACCESS_FINE_LOCATION (dangerous) permission that
        //  is added in the Manifest file is specifically allowed by the user.

        val hasLocationPermission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)

        // Runs 1000 ms after configureMap found the permission missing. If it has been granted in
        // the meantime, no prompt is shown.
        if (hasLocationPermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    arrayOf(Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION),
                    LOCATION_PERMISSION_REQUEST)
        }
    }

    /**
     * Puts the search-again button into its loading state: title hidden, clicks disabled, spinner
     * shown, and the button made visible if it was hidden. It does nothing when isNoMoreValid
     * reports true.
     */
    private fun showProgress() {
        if (isNoMoreValid()) return

        mSearchAgainTitle?.visibility = View.GONE
        mSearchAgainButton?.isClickable = false
        mProgressBar?.apply {
            visibility = View.VISIBLE
        }

        setSearchAgainVisibilityState(true)
    }

    /**
     * Ends the loading state: the spinner is hidden and clicks are enabled. The button then hides
     * and its title returns through setSearchAgainVisibilityState.
     */
    fun dismissProgress() {
        if (isNoMoreValid()) return

        mProgressBar?.visibility = View.GONE
        mSearchAgainButton?.isClickable = true

        setSearchAgainVisibilityState(false)
    }

    /**
     * The analytics screen name depends on whether the screen runs in logged-in mode.
     */
    override fun setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, if (mIsLoggedInMode) {
            "sharing_offers_map"
        } else {
            "welcome_dashboard"
        })
    }

    /**
     * Called by the back frame's click handler in onCreate right after finish.
     */
    override fun overridePendingTransitionExit() {
        // no transition on exit
    }
}
