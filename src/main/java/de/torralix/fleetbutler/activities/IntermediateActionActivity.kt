/*
 * Shows the lock state of a booking's vehicle and offers lock or unlock. Each action is sent to
 * the Api together with the last known position. The booking the server returns replaces mBooking
 * and the offline copy, and updateState redraws text and buttons from it. mBooking is the only
 * state the buttons depend on.
 */
package de.torralix.fleetbutler.activities

import android.os.Bundle
import android.view.View
import android.widget.TextView
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.api.BasicCallback
import de.torralix.fleetbutler.extensions.setupToolbarWithHome
import de.torralix.fleetbutler.helper.AnalyticsHelper
import de.torralix.fleetbutler.helper.BookingHelper
import de.torralix.fleetbutler.helper.LocationManagerHelper
import de.torralix.fleetbutler_sdk.Api
import de.torralix.fleetbutler_sdk.models.Booking
import de.torralix.fleetbutler_sdk.models.EnumLockState

/**
 * Locks or unlocks the vehicle of a running booking in between, without ending the booking. The
 * client position is sent along when it is known.
 */
class IntermediateActionActivity : ModalBluetoothConnectionAwareActivity() {

    private lateinit var mBooking: Booking
    private lateinit var mLockButton: View
    private lateinit var mUnlockButton: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_intermediate_action)
        setupToolbarWithHome()
        // Without the booking extra the screen finishes and returns, so the buttons are never set
        // up and updateState never runs.
        mBooking = intent.getParcelableExtra(ARGUMENT_BOOKING) ?: run {
            overridePendingTransitionAndFinish()
            return
        }
        mLockButton = findViewById(R.id.lock_button)
        mUnlockButton = findViewById(R.id.unlock_button)
        mLockButton.setOnClickListener { runAction(true) }
        mUnlockButton.setOnClickListener { runAction(false) }
        updateState()
    }

    private fun updateState() {
        // A booking without carState counts as unknown: the unknown text shows, and both buttons
        // are enabled while the booking runs.
        val lockState = mBooking.carState?.centralLock
        findViewById<TextView>(R.id.lock_state_text).setText(
            when (lockState) {
                EnumLockState.LOCKED -> R.string.intermediate_action_locked_text
                EnumLockState.UNLOCKED -> R.string.intermediate_action_unlocked_text
                else -> R.string.intermediate_action_unknown_text
            }
        )
        val running = BookingHelper.isRunning(mBooking)
        // Example: a running booking that is LOCKED enables only unlock. A booking that isn't
        // running disables both buttons.
        mLockButton.isEnabled = running && lockState != EnumLockState.LOCKED
        mUnlockButton.isEnabled = running && lockState != EnumLockState.UNLOCKED
    }

    private fun runAction(lock: Boolean) {
        // With no known location, params stay null and the request goes out without a client
        // position.
        val location = LocationManagerHelper.requestLastKnownLocation(this)
        // success replaces the booking with the server's answer, keeps it as the offline booking
        // and redraws the buttons. finished removes the progress shown just below.
        val callback = object : BasicCallback<Booking>(this) {
            override fun success(response: Booking) {
                super.success(response)
                mBooking = response
                BookingHelper.updateOfflineBooking(this@IntermediateActionActivity, response)
                updateState()
            }

            override fun finished() {
                super.finished()
                dismissGlobalProgress()
            }
        }
        showGlobalProgress()
        if (lock) {
            // The Api builder takes Float coordinates, so the Double values of Location are
            // narrowed.
            val params = location?.let { Api.ParamsForIntermediateLockBuilder().setClientLat(it.latitude.toFloat()).setClientLng(it.longitude.toFloat()) }
            Api.getInstance().intermediateLock(this, mBooking.id, params, callback)
        } else {
            val params = location?.let { Api.ParamsForIntermediateUnlockBuilder().setClientLat(it.latitude.toFloat()).setClientLng(it.longitude.toFloat()) }
            Api.getInstance().intermediateUnlock(this, mBooking.id, params, callback)
        }
    }

    override fun setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, AnalyticsHelper.SCREEN_NAME_INTERMEDIATE_ACTION)
    }

    override fun onSupportNavigateUp(): Boolean {
        overridePendingTransitionAndFinish()
        return false
    }

    companion object {
        const val ARGUMENT_BOOKING = "ARGUMENT_BOOKING"
    }
}
