/*
 * Shows an overlay that follows a vehicle lock or unlock command: a circular progress bar advances
 * in timed stages, a log line and command image show the current step, and a result icon replaces
 * them on success. A host builds it with newInstance, which stores the listener and flags before
 * any view exists. Once onViewReady fires, the host can call setConnectionLogStartState, then
 * logConnectionProgress to start the stages, logConnectionChange and
 * switchBluetoothConnectionState for updates, and setConnectionLogSuccessState at the end. The
 * progress listener set in onCreateView chains each stage to the next and reports completion at
 * 100.
 */
package de.torralix.fleetbutler.fragments

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.github.florent37.viewanimator.ViewAnimator
import com.google.android.material.button.MaterialButton
import com.mikhaellopez.circularprogressbar.CircularProgressBar

import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.helper.VehicleConnectionHelper

class ConnectionProgressFragment : Fragment() {
    private var mConnectionLogOverlay: View? = null
    private var mConnectionStatusProgress: CircularProgressBar? = null
    private var mVehicleCommandTitle: TextView? = null
    private var mVehicleCommandImage: ImageView? = null
    private var mConnectionLog: TextView? = null
    private var mConnectionLogDoneButton: MaterialButton? = null
    private var mBluetoothConnectionState: ImageView? = null
    private var mUnexpectedDelayText: View? = null
    private var mResultIcon: ImageView? = null
    private var mHelpNoticeLayout: View? = null
    /**
     * Set only by newInstance; every callback goes through a safe call, so while it is null clicks
     * and progress events are dropped.
     */
    private var mListener: ConnectionProgressListener? = null

    /**
     * When true, the titles and the result icon use the booking texts and a check mark instead of
     * the lock and unlock ones.
     */
    var isNoHardwareSupported: Boolean = false
    var isUsageInstructionsSupported: Boolean = false
    /**
     * Not set by newInstance; the host assigns it directly, and it only picks the done button
     * label in the success state.
     */
    var isDamageProtocolSupported: Boolean = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.layout_connection_overlay, container, false)
        mConnectionLogOverlay = view.findViewById(R.id.connection_overlay)
        mVehicleCommandTitle = view.findViewById(R.id.vehicle_command_title)
        mConnectionLog = view.findViewById(R.id.log_text)
        mConnectionLogDoneButton = view.findViewById(R.id.connection_log_done_button)
        mConnectionLogDoneButton?.setOnClickListener {
            mListener?.onDoneButtonClicked()
        }
        mBluetoothConnectionState = view.findViewById(R.id.bluetooth_connection_state)
        mUnexpectedDelayText = view.findViewById(R.id.unexpected_delay_text)
        mVehicleCommandImage = view.findViewById(R.id.vehicle_command_image)
        mResultIcon = view.findViewById(R.id.vehicle_command_result_image)
        mHelpNoticeLayout = view.findViewById(R.id.help_notice_layout)
        mHelpNoticeLayout?.setOnClickListener {
            mListener?.onUsageInstructionsClicked()
        }
        mConnectionStatusProgress = view.findViewById(R.id.connection_status_progress)
        // Each reached stage nudges the progress past its mark and animates on to the next stage
        mConnectionStatusProgress?.onProgressChangeListener = { current: Float ->
            when (current) {
                // Stages match exact float values, so only a progress that lands on 100 reports
                // completion.
                100f -> mListener?.onProgressCompleted()
                20f -> {
                    // Moving to 20.1 keeps the 20 branch from matching again, and 20.1 is still
                    // below 40, so logConnectionProgress accepts the next target and animates to
                    // 40 over 4500.
                    mConnectionStatusProgress?.progress = 20.1f
                    logConnectionProgress(40, 4500.0)
                }
                40f -> {
                    mConnectionStatusProgress?.progress = 40.1f
                    logConnectionProgress(60, 8000.0)
                }
                60f -> {
                    mConnectionStatusProgress?.progress = 60.1f
                    logConnectionProgress(80, 16000.0)
                }
                80f -> {
                    mConnectionStatusProgress?.progress = 80.1f
                    logConnectionProgress(90, 12000.0)
                }
                90f -> {
                    // The last stage shows the delay notice and runs the longest animation, 80000,
                    // from 90.1 to 100.
                    mUnexpectedDelayText?.visibility = View.VISIBLE
                    mConnectionStatusProgress?.progress = 90.1f
                    logConnectionProgress(100, 80000.0)
                }
            }
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Fired only after onCreateView has bound every view, so the host's setter calls reach
        // real views.
        mListener?.onViewReady()
    }

    /**
     * Replaces the log text instead of appending; a null drawable clears the command image.
     */
    fun logConnectionChange(logText: String, commandDrawable: Drawable?) {
        mConnectionLog?.text = logText
        mVehicleCommandImage?.setImageDrawable(commandDrawable)
    }

    /**
     * isLockProgress is nullable and only true picks the lock titles, so both false and null give
     * the unlock titles.
     */
    fun setConnectionLogStartState(isLockProgress: Boolean? = false) {
        mResultIcon?.alpha = 0f
        mResultIcon?.visibility = View.GONE
        mConnectionLog?.text = ""
        mConnectionLog?.visibility = View.VISIBLE
        mUnexpectedDelayText?.visibility = View.GONE
        mVehicleCommandImage?.alpha = 1f
        mVehicleCommandImage?.visibility = View.VISIBLE
        mConnectionStatusProgress?.alpha = 1f
        mConnectionStatusProgress?.visibility = View.VISIBLE
        context?.apply {
            mVehicleCommandTitle?.text = if (isLockProgress == true) {
                if (isNoHardwareSupported) getString(R.string.end_booking_button_title)
                else getString(R.string.booking_connection_log_overlay_lock_vehicle_title)
            } else {
                if (isNoHardwareSupported) getString(R.string.start_booking_button_title)
                else getString(R.string.booking_connection_log_overlay_unlock_vehicle_title)
            }
        }
        mConnectionLogDoneButton?.visibility = View.GONE
        // Progress 0 matches no stage in the listener, so no stage starts by itself; the host must
        // call logConnectionProgress to begin.
        mConnectionStatusProgress?.progress = 0f
        mConnectionStatusProgress?.setProgressWithAnimation(0f, 1)
        mHelpNoticeLayout?.visibility = View.GONE
    }

    /**
     * CONNECTING and CONNECTED set an icon after making it visible; DISCONNECTED hides it again.
     */
    fun switchBluetoothConnectionState(connectionStatus: VehicleConnectionHelper.ConnectionStatus) {
        mBluetoothConnectionState?.visibility = View.VISIBLE
        when(connectionStatus) {
            VehicleConnectionHelper.ConnectionStatus.CONNECTING -> {
                mBluetoothConnectionState?.setImageResource(R.drawable.ic_bluetooth_searching)
            }
            VehicleConnectionHelper.ConnectionStatus.CONNECTED -> {
                mBluetoothConnectionState?.setImageResource(R.drawable.ic_bluetooth_connected)
            }
            VehicleConnectionHelper.ConnectionStatus.DISCONNECTED -> {
                mBluetoothConnectionState?.visibility = View.GONE
            }
        }
    }

    private fun setDoneButtonVisibility(isVisible: Boolean) {
        mConnectionLogDoneButton?.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    /**
     * isStartBookingProcess only chooses the result icon; the title is the start or unlocked text
     * in either case.
     */
    fun setConnectionLogSuccessState(isStartBookingProcess: Boolean = true) {
        mConnectionLog?.visibility = View.GONE
        mUnexpectedDelayText?.visibility = View.GONE
        context?.apply {
            mVehicleCommandTitle?.text = getString(if (isNoHardwareSupported) R.string.start_booking_successful_text else R.string.booking_connection_log_overlay_vehicle_unlocked_title)
            mConnectionLogDoneButton?.text = getString(if (isDamageProtocolSupported) R.string.booking_connection_log_next_step_damage_report_button_title else R.string.common_next)
            mHelpNoticeLayout?.visibility = if (isUsageInstructionsSupported) View.VISIBLE else View.GONE
        }
        showVehicleCommandResultIcon(isStartBookingProcess)
        setDoneButtonVisibility(true)
    }

    @Suppress("KotlinConstantConditions")
    private fun showVehicleCommandResultIcon(isStartBookingProcess: Boolean = true) {
        // Without a result icon view nothing is animated, and the progress bar and command image
        // stay visible.
        mResultIcon?.let {
            it.setImageResource(if (isNoHardwareSupported) R.drawable.ic_check_white else (if(isStartBookingProcess) R.drawable.ic_unlocked_state_white_24dp  else R.drawable.ic_locked_state_white_24dp))
            // Progress bar and command image fade out together for 100, then the result icon fades
            // in for 100.
            ViewAnimator.animate(mConnectionStatusProgress)
                    .fadeOut()
                    .duration(100)
                    .andAnimate(mVehicleCommandImage)
                    .fadeOut()
                    .duration(100)
                    .thenAnimate(it)
                    .fadeIn()
                    .duration(100)
                    .onStart {
                        // The start state left the icon GONE with alpha 0, so it must be made
                        // visible for its fade-in to show.
                        it.visibility = View.VISIBLE
                    }
                    .onStop {
                        // Faded views still take layout space at alpha 0, so they are set to GONE
                        // once the animation stops.
                        mConnectionStatusProgress?.visibility = View.GONE
                        mVehicleCommandImage?.visibility = View.GONE
                    }
                    .start()
        }
    }

    /**
     * Progress only moves forward: at 20.1 a target of 40 animates, while at 40.1 a target of 20
     * is ignored. The duration is truncated by toLong, so 4500.9 becomes 4500.
     */
    fun logConnectionProgress(progress: Int, duration: Double) {
        mConnectionStatusProgress?.apply {
            if(this.progress >= progress.toFloat()) {
                return@apply
            }
            setProgressWithAnimation(progress.toFloat(), duration.toLong())
        }
    }


    /**
     * Implemented by the host; onProgressCompleted comes from the progress listener at 100, the
     * others from clicks and onViewCreated.
     */
    interface ConnectionProgressListener {
        fun onDoneButtonClicked()
        fun onViewReady()
        fun onProgressCompleted()
        fun onUsageInstructionsClicked()
    }

    companion object {
        @JvmStatic
        fun newInstance(listener: ConnectionProgressListener, isNoHardwareSupported: Boolean, isUsageInstructionsSupported: Boolean = false): ConnectionProgressFragment {
            return ConnectionProgressFragment().apply {
                this.mListener = listener
                this.isNoHardwareSupported = isNoHardwareSupported
                this.isUsageInstructionsSupported = isUsageInstructionsSupported
            }
        }
    }
}
