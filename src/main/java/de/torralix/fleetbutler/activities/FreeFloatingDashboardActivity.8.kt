package de.torralix.fleetbutler.activities

import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.View
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.material.bottomsheet.BottomSheetBehavior
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.helper.GraphitiModelsHelper
import de.torralix.fleetbutler.helper.LocationManagerHelper
import de.torralix.fleetbutler.helper.PrintHelper
import de.torralix.fleetbutler.helper.RemoteLogHelper
import de.torralix.fleetbutler.helper.TeamHelper
import de.torralix.fleetbutler.helper.VehicleConnectionHelper
import de.torralix.fleetbutler.models.GraphitiBooking
import de.torralix.fleetbutler.models.GraphitiTeam
import de.torralix.fleetbutler_sdk.models.CarState
import de.torralix.fleetbutler_sdk.models.Location
import de.torralix.fleetbutler_sdk.models.Team

/**
 * The suppression covers null checks on values the type system already treats as non-null.
 */
@Suppress("SENSELESS_COMPARISON")
class FreeFloatingDashboardActivity : DriverDashboardActivity(),
    VehicleConnectionHelper.VehicleConnectionListener {
    private var mCurrentVehicleBooking: GraphitiBooking? = null
    private var mVehicleConnectionHelper: VehicleConnectionHelper? = null
    private var mSelectedVehicleBottomSheetBehavior: BottomSheetBehavior<View>? = null
    private var mSelectedParkingBottomSheetBehavior: BottomSheetBehavior<View>? = null
    private var mCurrentMapTeam: GraphitiTeam? = null
    private var mLastZoomLevel = 0f

    override fun overridePendingTransitionExit() {
    }

    override fun onTeamSelectedForStaticLink(team: Team, staticLinkPendingData: Uri?) {
        if (TeamHelper.featureFreeFloating() && staticLinkPendingData == null) {
            // Resetting the zoom and map team forces the map to be rebuilt for the new team
            // instead of reusing the previous team's view state.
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
            // The extra is added only when a link is pending, so the else branch also runs when
            // the free-floating feature is off and no link exists; RoutingActivity then starts
            // without the argument.
            if (staticLinkPendingData != null) {
                intent.putExtra("ARGUMENT_STATIC_LINK", staticLinkPendingData)
            }
            startActivity(intent)
            // Finishing keeps the dashboard off the back stack, so back from the routing screen
            // does not return here.
            finish()
        }
    }

    override fun onTeamSelected(team: Team?) {
        super.onTeamSelected(team)

        // A null team leaves the dashboard untouched after the superclass handling; a non-null
        // team is treated as a selection with no pending static link.
        team?.let {
            onTeamSelectedForStaticLink(it, null)
        }
    }

    private fun generateSmallMapIcon(): BitmapDescriptor? {
        return PrintHelper.getBitmapDescriptorFromVector(this, R.drawable.ic_circle_small)
    }

    /* BOTTOM SHEETS */

    private val isParkingBottomSheetVisible: Boolean
        get() = mSelectedParkingBottomSheetBehavior != null && mSelectedParkingBottomSheetBehavior!!.state != BottomSheetBehavior.STATE_HIDDEN

    private val isVehicleBottomSheetVisible: Boolean
        get() = mSelectedVehicleBottomSheetBehavior != null && mSelectedVehicleBottomSheetBehavior!!.state != BottomSheetBehavior.STATE_HIDDEN


    /* =============================== */
    /* == VEHICLE CONNECTION HELPER == */
    /* =============================== */

    override fun onCarConnectionChanged(connectionStatus: VehicleConnectionHelper.ConnectionStatus?) {
        when (connectionStatus) {
            VehicleConnectionHelper.ConnectionStatus.CONNECTED -> {
                // The replay state is sent only when the helper reports that the client must
                // supply the location; other connections need no action here.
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

    override fun onUpdateCarState(carState: CarState, lastCarState: CarState) {
    }

    override fun onClientAuthenticationError() {
    }

    override fun onBleActionError(error: VehicleConnectionHelper.EnumBleActionError) {
    }

    private fun sendGenericReplayState() {
        /* Reads the device location once and sends it as a generic replay state for the current booking */
        LocationManagerHelper.requestSingleUpdate(this, object : LocationManagerHelper.LocationCallback {
            override fun onNewLocationAvailable(locationSDK: Location?) {
                // Without a current booking or vehicle nothing is sent, and the last known
                // location is not updated either.
                val vehicleSDK = mCurrentVehicleBooking?.vehicle?.let { GraphitiModelsHelper.getSdkCarFromGraphitiVehicle(it) }
                if (vehicleSDK != null) {
                    log("\uD83D\uDD01 Trying to schedule a generic replay state...")
                    // Booking id and replay secret may still be null here; they are passed through
                    // unchanged.
                    mVehicleConnectionHelper?.genericReplayState(mCurrentVehicleBooking?.id, vehicleSDK, mCurrentVehicleBooking?.deviceData?.replaySecret, locationSDK)
                    mLastKnownLocation = LocationManagerHelper.getAndroidLocationFromSdkLocation(locationSDK)
                }
            }

            override fun onReadLocationFailed() {
                // On a failed read only the location readiness check runs; no replay state is sent
                // and no retry is made.
                LocationManagerHelper.isLocationReady(this@FreeFloatingDashboardActivity)
            }

            // A timeout is ignored, so the connection event produces no replay state.
            override fun onReadLocationTimeout() {}
        })
    }


    private fun log(message: String) {
        // The hash code separates log lines from different instances of this activity.
        RemoteLogHelper.log(Log.DEBUG, message, this.javaClass.simpleName, this.hashCode())
    }

    private enum class EnumPrimaryButtonState {
        START_RENTAL,
        FINISH_RENTAL
    }

    private enum class EnumSecondaryButtonState {
        RESERVE_VEHICLE,
        CANCEL_RESERVATION,
        STOPOVER
    }

    override fun setRefreshing(isRefreshing: Boolean) {
    }
}
