/*
 * Checks the booking's last known vehicle state against its return requirements and lists the
 * unmet ones. These unmet steps decide whether forcing the end is offered. The end button either
 * has the vehicle locked first or closes the booking at once. closeBooking sends the client
 * position and marks the booking as finishing until the backend answers. A failed close either
 * offers a forced end or, without a connection, leaves the check to a background worker. A forced
 * end sends the chosen reason together with the missing steps, then closes again while ignoring
 * the requirements.
 */
package de.torralix.fleetbutler.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.adapter.ReturnStepsAdapter
import de.torralix.fleetbutler.api.BasicCallback
import de.torralix.fleetbutler.extensions.overridePendingTransitionOpen
import de.torralix.fleetbutler.extensions.setupToolbarWithHome
import de.torralix.fleetbutler.helper.AnalyticsHelper
import de.torralix.fleetbutler.helper.BookingHelper
import de.torralix.fleetbutler.helper.LocationManagerHelper
import de.torralix.fleetbutler.helper.ReturnRequirementsHelper.ReturnStep
import de.torralix.fleetbutler.helper.VehicleConnectionHelper
import de.torralix.fleetbutler_sdk.Api
import de.torralix.fleetbutler_sdk.Callback
import de.torralix.fleetbutler_sdk.models.Booking
import de.torralix.fleetbutler_sdk.models.CarState
import de.torralix.fleetbutler_sdk.models.EnumLockState
import de.torralix.fleetbutler_sdk.models.EnumOnOffState
import de.torralix.fleetbutler_sdk.models.EnumOpenCloseState
import de.torralix.fleetbutler_sdk.models.EnumReturnRequirementKind
import de.torralix.fleetbutler_sdk.models.Location
import org.json.JSONObject
import java.io.File

/**
 * Ends a running booking: lists the return requirements the vehicle does not meet yet and closes
 * the booking. A vehicle locked over Bluetooth is first locked by the caller (result 33, the caller
 * reopens this screen as closed), or here for a free-floating rental, whose dashboard takes no 33;
 * a refused return can be forced through ForceEndDetailsActivity.
 * Results: 22 with the finished booking, 11 when the booking is no longer running.
 */
class EndBookingActivity : ModalBluetoothConnectionAwareActivity() {

    private lateinit var mBooking: Booking
    /**
     * True when the caller opened the screen as closed, or after this screen's own lock succeeded
     * in onLocked.
     */
    private var mIsClosed = false
    /**
     * Set only while waiting for the lock that a free-floating end started; onLocked clears it.
     */
    private var mListenForCloseEvent = false
    /**
     * Computed once in onCreate; shown in the list and also sent with a force-end reason.
     */
    private var mMissingSteps = ArrayList<ReturnStep>()
    private lateinit var mEndButton: MaterialButton
    private lateinit var mForceEndButton: MaterialButton

    private val forceEndActivityResultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        val data = it.data
        // Backing out of the force-end details leaves the booking running. Missing extras reach
        // the helper as -1 for the reason index and null for the image and description.
        if (it.resultCode == Activity.RESULT_OK && data != null) {
            val manualLocation = data.getParcelableExtra<Location>(ForceEndDetailsActivity.ARGUMENT_FORCE_RETURN_SELECTED_MANUAL_LOCATION)
            BookingHelper.scheduleSendForceReturnReason(
                this, mBooking.id,
                data.getIntExtra(ForceEndDetailsActivity.ARGUMENT_FORCE_RETURN_REASON_INDEX, -1),
                (data.getSerializableExtra(ForceEndDetailsActivity.ARGUMENT_FORCE_RETURN_IMAGE_FILE) as? File)?.absolutePath,
                data.getStringExtra(ForceEndDetailsActivity.ARGUMENT_FORCE_RETURN_DESCRIPTION),
                mMissingSteps
            )
            closeBooking(true, manualLocation)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_end_booking)
        setupToolbarWithHome()
        mBooking = intent.getParcelableExtra(ARGUMENT_BOOKING) ?: run {
            overridePendingTransitionAndFinish()
            return
        }
        // A booking that is no longer running cannot be ended here; result 11 tells the caller so.
        if (!BookingHelper.isRunning(mBooking)) {
            setResult(11)
            overridePendingTransitionAndFinish()
            return
        }
        mIsClosed = intent.getBooleanExtra(ARGUMENT_IS_CLOSED, false)
        // Must come after mIsClosed is read, because the central lock step depends on it.
        mMissingSteps = getMissingReturnSteps(mBooking)

        val stepsList = findViewById<RecyclerView>(R.id.return_steps)
        stepsList.layoutManager = LinearLayoutManager(this)
        stepsList.adapter = ReturnStepsAdapter(mMissingSteps)
        findViewById<TextView>(R.id.end_booking_message).text = getString(
            if (mIsClosed) R.string.end_booking_general_message_text else R.string.end_booking_car_closed_text
        )

        mEndButton = findViewById(R.id.end_booking_button)
        mEndButton.setOnClickListener {
            // A vehicle locked by this phone is locked first; the caller listens for the lock and
            // reopens this screen in the closed state.
            if (!mIsClosed && BookingHelper.supportsClientLock(mBooking) && !BookingHelper.supportsRemoteLock(mBooking)) {
                if (intent.getBooleanExtra(ARGUMENT_IS_FREE_FLOATING, false)) {
                    mListenForCloseEvent = true
                    // The lock outcome arrives later through onUpdateCarState or
                    // onUpdateBikeLockState, which call onLocked.
                    mVehicleConnectionHelper?.closeCar(this, true)
                    return@setOnClickListener
                }
                setResult(33)
                overridePendingTransitionAndFinish()
            } else {
                closeBooking(false, null)
            }
        }
        mForceEndButton = findViewById(R.id.force_end_button)
        mForceEndButton.setOnClickListener { openForceEndDetails() }
        // Hidden when every requirement is met; a refused close shows it anyway.
        mForceEndButton.visibility = if (mMissingSteps.isEmpty()) View.GONE else View.VISIBLE
    }

    /**
     * The requirements the last known vehicle state does not meet; the backend checks them again
     * when the booking is closed.
     */
    private fun getMissingReturnSteps(booking: Booking): ArrayList<ReturnStep> {
        val steps = ArrayList<ReturnStep>()
        // Without a vehicle state no step is listed, so the force-end button starts hidden.
        val state = booking.carState ?: return steps
        val requirements = booking.returnRequirements
        fun add(kind: EnumReturnRequirementKind, value: Any?, title: Int) {
            steps.add(ReturnStep().apply { type = kind; this.value = value?.toString(); this.title = getString(title) })
        }
        val minFuel = requirements?.fuel
        // An unknown fuel level counts as 0. For example, a minimum of 25 and a null level give 0
        // < 25, so the step is added with a null value.
        if (minFuel != null && (state.fuel ?: 0) < minFuel) add(EnumReturnRequirementKind.MIN_FUEL_LEVEL, state.fuel, R.string.end_booking_requirement_fuel_text)
        if (requirements?.mustBeCharging == true && state.evCharging != EnumOnOffState.ON) add(EnumReturnRequirementKind.MUST_BE_CHARGING, state.evCharging, R.string.end_booking_requirement_charging_text)
        if (state.ignition == EnumOnOffState.ON) add(EnumReturnRequirementKind.IGNITION, state.ignition, R.string.end_booking_requirement_ignition_text)
        if (state.doors == EnumOpenCloseState.OPEN) add(EnumReturnRequirementKind.DOORS, state.doors, R.string.end_booking_requirement_doors_text)
        // An unlocked central lock only counts once the vehicle should already be closed; before
        // that, locking is the next step anyway.
        if (mIsClosed && state.centralLock == EnumLockState.UNLOCKED) add(EnumReturnRequirementKind.CENTRAL_LOCK, state.centralLock, R.string.end_booking_requirement_lock_text)
        return steps
    }

    override fun onUpdateCarState(carState: CarState, changedCarState: CarState) {
        // Both the central lock and the immobilizer must report LOCKED in the same change before
        // the booking is closed.
        if (mListenForCloseEvent && changedCarState.centralLock == EnumLockState.LOCKED && changedCarState.immobilizer == EnumLockState.LOCKED) onLocked()
    }

    override fun onUpdateBikeLockState(bikeLockState: VehicleConnectionHelper.BikeLockState) {
        if (mListenForCloseEvent && bikeLockState == VehicleConnectionHelper.BikeLockState.LOCKED) onLocked()
    }

    /** The vehicle this phone locked: the booking is closed as if the screen was opened closed. */
    private fun onLocked() {
        // The flag is cleared first, so a later lock event cannot start a second close.
        mListenForCloseEvent = false
        mIsClosed = true
        closeBooking(false, null)
    }

    private fun openForceEndDetails() {
        val intent = Intent(this, ForceEndDetailsActivity::class.java)
        intent.putExtra(ForceEndDetailsActivity.ARGUMENT_RETURN_REQUIREMENTS, mBooking.returnRequirements)
        intent.putExtra(ForceEndDetailsActivity.ARGUMENT_NEEDS_FORCE_END_REASON_SELECTION, true)
        // Without a known vehicle position the return area has to be picked by hand.
        intent.putExtra(
            ForceEndDetailsActivity.ARGUMENT_NEEDS_MANUAL_LOCATION_SELECTION,
            mBooking.carState?.location == null && !mBooking.returnRequirements?.areas.isNullOrEmpty()
        )
        forceEndActivityResultLauncher.launch(intent)
        overridePendingTransitionOpen(R.anim.slide_from_bottom, R.anim.hold)
    }

    private fun closeBooking(ignoreReturnRequirements: Boolean, manualLocation: Location?) {
        val params = Api.ParamsForCloseCarBuilder()
        // A hand-picked location wins over the phone's last fix; when neither exists, no client
        // coordinates are sent.
        if (manualLocation != null) {
            params.setClientLat(manualLocation.lat).setClientLng(manualLocation.lng)
        } else {
            LocationManagerHelper.requestLastKnownLocation(this)?.let {
                // The phone's coordinates are doubles, while the params take floats, hence the
                // conversion.
                params.setClientLat(it.latitude.toFloat()).setClientLng(it.longitude.toFloat())
            }
        }
        if (ignoreReturnRequirements) params.setIgnoreReturnRequirements(true)
        // Blocks a second close while the request runs; failure enables the button again.
        mEndButton.isEnabled = false
        showGlobalProgress()
        // The booking is marked finishing before the call. Success and a server refusal remove the
        // mark; a missing connection keeps it.
        BookingHelper.setIsFinishingBookingState(this, mBooking.id)
        Api.getInstance().closeCar(this, mBooking.id, params, object : BasicCallback<Booking>(this) {
            override fun success(response: Booking) {
                super.success(response)
                BookingHelper.removeIsFinishingBookingState(this@EndBookingActivity, mBooking.id)
                BookingHelper.updateOfflineBooking(this@EndBookingActivity, response)
                val result = Intent()
                result.putExtra(ARGUMENT_BOOKING, response)
                // Result 22 carries the finished booking back to the caller under
                // ARGUMENT_BOOKING.
                setResult(22, result)
                overridePendingTransitionAndFinish()
            }

            override fun failure(error: Callback.Error, json: JSONObject?) {
                super.failure(error, json)
                // A refused return may still be forced with a reason.
                if (error != Callback.Error.NO_CONNECTION) {
                    BookingHelper.removeIsFinishingBookingState(this@EndBookingActivity, mBooking.id)
                    mForceEndButton.visibility = View.VISIBLE
                } else {
                    // offline the booking stays finishing; the worker checks on it later
                    BookingHelper.scheduleBookingStatusCheckWorker(this@EndBookingActivity, mBooking.id)
                }
                mEndButton.isEnabled = true
            }

            override fun finished() {
                super.finished()
                // Runs after success and failure alike, so the progress indicator always goes
                // away.
                dismissGlobalProgress()
            }
        })
    }

    override fun setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, AnalyticsHelper.SCREEN_NAME_END_BOOKING)
    }

    override fun onSupportNavigateUp(): Boolean {
        overridePendingTransitionAndFinish()
        return false
    }

    companion object {
        const val ARGUMENT_BOOKING = "ARGUMENT_BOOKING"
        const val ARGUMENT_IS_CLOSED = "ARGUMENT_IS_CLOSED"
        const val ARGUMENT_IS_FREE_FLOATING = "ARGUMENT_IS_FREE_FLOATING"
    }
}
