/*
 * Hosts the discovery screen, where a bottom navigation bar switches fragments in R.id.container:
 * the map search tab is the default and the other tabs show sign-in walls. Each fragment is kept
 * in the fragment manager under a tag made from its menu item ID, and is hidden and shown rather
 * than replaced. currentFragment tracks the visible tab, and location permission results and back
 * presses only reach it when it is a DiscoveryMapFragment.
 */
package de.torralix.fleetbutler.activities

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.databinding.ActivityDiscoveryDashboardBinding
import de.torralix.fleetbutler.fragments.DiscoveryMapFragment
import de.torralix.fleetbutler.fragments.UserAuthenticationWallFragment
import de.torralix.fleetbutler.helper.AcknowledgementHelper
import de.torralix.fleetbutler.helper.AnalyticsHelper
import de.torralix.fleetbutler.helper.PrintHelper
import de.torralix.fleetbutler.helper.RemoteLogHelper
import de.torralix.fleetbutler.helper.StaticRedirectsHelper

class DiscoveryDashboardActivity : BaseActivity(), UserAuthenticationWallFragment.UserAuthenticationWallListener {

    private lateinit var binding: ActivityDiscoveryDashboardBinding
    /**
     * The fragment last made visible in the container; switchFragment hides it before showing the
     * next one and then sets it to that one.
     */
    private var currentFragment: Fragment? = null
    private var isLoggedInMode: Boolean = false
    /**
     * Null when the extra is missing; it is passed only to a newly created DiscoveryMapFragment.
     */
    private var userTeamIds: ArrayList<Int>? = null

    companion object {
        const val ARGUMENT_IS_LOGGED_IN_MODE = "ARGUMENT_IS_LOGGED_IN_MODE"
        const val ARGUMENT_USER_TEAM_IDS = "ARGUMENT_USER_TEAM_IDS"
        const val LOCATION_PERMISSION_REQUEST = 2
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityDiscoveryDashboardBinding.inflate(layoutInflater)
        setContentView(binding.root)
        PrintHelper.setTransparentStatusBar(window)
        PrintHelper.setStatusBarIconsToBlack(this)

        isLoggedInMode = intent.getBooleanExtra(ARGUMENT_IS_LOGGED_IN_MODE, false)
        userTeamIds = intent.getIntegerArrayListExtra(ARGUMENT_USER_TEAM_IDS)

        // With the bar gone in logged-in mode, the default search tab set below is the only one
        // the user can reach by tapping.
        if (isLoggedInMode) {
            binding.bottomNavigation.visibility = View.GONE
        } else {
            binding.bottomNavigation.visibility = View.VISIBLE
        }
        // Returning true lets the bar mark the tapped item as selected.
        binding.bottomNavigation.setOnItemSelectedListener { item ->
            switchFragment(item.itemId)
            true
        }

        // A recreated activity gets its tabs back from the fragment manager: the one it showed is
        // hidden by the switch to the default tab.
        currentFragment = supportFragmentManager.fragments.firstOrNull { it.id == R.id.container && !it.isHidden }
        // default fragment
        switchFragment(R.id.menu_search)
    }

    /**
     * Makes the tab for menuItemId visible in one transaction. The tag is the item ID as a decimal
     * string, so each tab's fragment is created once, found again by tag later, and then only
     * shown. An ID outside the five menu items throws IllegalArgumentException.
     */
    private fun switchFragment(menuItemId: Int) {
        val fragmentTransaction: FragmentTransaction = supportFragmentManager.beginTransaction()
        val tag = menuItemId.toString()
        var fragment = supportFragmentManager.findFragmentByTag(tag)

        if (fragment == null) {
            // Only the search tab gets a map; bookings, favorites, notifications and profile each
            // get a sign-in wall with their own title and description strings.
            fragment = when (menuItemId) {
                R.id.menu_search -> DiscoveryMapFragment.newInstance(userTeamIds)
                R.id.menu_bookings -> showUserAuthenticationWall(getString(R.string.discovery_dashboard_bookings_menu_title), getString(R.string.discovery_dashboard_authentication_wall_bookings_description_text))
                R.id.menu_favorites -> showUserAuthenticationWall(getString(R.string.discovery_dashboard_favorites_menu_title), getString(R.string.discovery_dashboard_authentication_wall_favorites_description_text))
                R.id.menu_notifications -> showUserAuthenticationWall(getString(R.string.discovery_dashboard_notifications_menu_title), getString(R.string.discovery_dashboard_authentication_wall_notifications_description_text))
                R.id.menu_profile -> showUserAuthenticationWall(getString(R.string.discovery_dashboard_profile_menu_title), getString(R.string.discovery_dashboard_authentication_wall_profile_description_text))
                else -> throw IllegalArgumentException("Invalid menu item ID")
            }
        }

        // Hide the currentFragment
        if (currentFragment != null) {
            // The !! is needed because a mutable property is not smart-cast after the null check.
            fragmentTransaction.hide(currentFragment!!)
        }

        // Check if the selected fragment is already added
        if (fragment.isAdded) {
            // An already added fragment keeps its state and is only made visible again.
            fragmentTransaction.show(fragment)
        } else {
            fragmentTransaction.add(R.id.container, fragment, tag)
        }

        // commit() is asynchronous, but currentFragment is updated at once, so later permission
        // results and back presses target the new tab even before the transaction runs.
        fragmentTransaction.commit()
        currentFragment = fragment
    }

    /**
     * Passing this activity as the listener routes the wall's register button to
     * onRegisterClicked.
     */
    private fun showUserAuthenticationWall(title: String, description: String): Fragment {
        return UserAuthenticationWallFragment.newInstance(title, description, this)
    }

    override fun onRegisterClicked() {
        // A boolean resource chooses between opening team registration straight away and going
        // back to the search tab with a notice.
        if (resources.getBoolean(R.bool.open_team_directly_on_register)) {
            showSuggestedTeamRegistrationDirectly()
        }
        else {
            // switch to search fragment and show the register notice
            binding.bottomNavigation.selectedItemId = R.id.menu_search
            AcknowledgementHelper.showAcknowledgement(this, getString(R.string.discovery_dashboard_register_notice_text), 10000, AcknowledgementHelper.EnumAlertContext.NOTICE)
        }
    }

    private fun showSuggestedTeamRegistrationDirectly() {
        StaticRedirectsHelper.openSuggestedTeamRegistration(this)
    }

    /**
     * Only the first result is read, which is ACCESS_FINE_LOCATION because
     * checkForLocationPermission lists it first. An empty grantResults array calls neither
     * handler.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == LOCATION_PERMISSION_REQUEST) {
            if (grantResults.isNotEmpty()) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onLocationPermissionGranted()
                } else {
                    onLocationPermissionDenied()
                }
            }
        }
    }

    /**
     * Requests permission only while fine location is not granted. When it is already granted, no
     * request is made and no result callback follows.
     */
    fun checkForLocationPermission() {
        val locationPermission = Manifest.permission.ACCESS_FINE_LOCATION
        if (ContextCompat.checkSelfPermission(this, locationPermission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
                LOCATION_PERMISSION_REQUEST
            )
        }
    }

    /**
     * Results reach the map only while it is the visible tab; with another tab shown they are
     * dropped.
     */
    private fun onLocationPermissionGranted() {
        (currentFragment as? DiscoveryMapFragment)?.onLocationPermissionGranted()
    }

    private fun onLocationPermissionDenied() {
        (currentFragment as? DiscoveryMapFragment)?.onLocationPermissionDenied()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        val searchFragment = (currentFragment as? DiscoveryMapFragment)
        // For a non-map tab the left side is null, and null == true is false, so the default back
        // handling runs.
        val handled = searchFragment?.onBackPressed() == true
        if (!handled) {
            super.onBackPressed()
        }
    }

    override fun setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "discovery_dashboard")
    }

    override fun overridePendingTransitionExit() {
        // do nothing
    }

    private fun log(message: String) {
        // Tags the message with the class name and this instance's hash code, which keeps lines
        // from separate activity instances apart.
        RemoteLogHelper.log(Log.DEBUG, message, javaClass.simpleName, this.hashCode())
    }
}
