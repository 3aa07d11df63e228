/*
 * Modal that asks the driver to confirm starting a booking and, when BookingHelper requires it, to
 * enter the current mileage; the outcome goes back to the caller through setResult. The booking
 * arrives as a parcelable extra, and without it the activity cancels and closes at once.
 * enableActionButton controls the confirm button: the text watcher enables it only while the
 * mileage field has text, and when no mileage is asked it is enabled outright and the field
 * hidden. Confirming returns RESULT_OK with ARGUMENT_MILEAGE as a Float if text was entered; the
 * close button returns RESULT_CANCELED.
 */
package de.torralix.fleetbutler.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.helper.AnalyticsHelper
import de.torralix.fleetbutler.helper.BookingHelper
import de.torralix.fleetbutler.helper.CustomGraphicsProvider
import de.torralix.fleetbutler.helper.KeyboardHelper
import de.torralix.fleetbutler_sdk.models.Booking
import de.torralix.fleetbutler_sdk.models.EnumNoHardwareDriverMileageReportPurpose

class StartBookingActivity : ModalActivity() {

    companion object {
        const val ARGUMENT_BOOKING: String = "ARGUMENT_BOOKING"
        const val ARGUMENT_MILEAGE: String = "ARGUMENT_MILEAGE"
    }

    private var mAction: Button? = null
    private var mCurrentMileage: EditText? = null

    private var mBooking: Booking? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_start_booking)

        mBooking = intent.getParcelableExtra(ARGUMENT_BOOKING)
        // Cancels before any view is looked up, so none of the listeners below are attached
        // without a booking.
        if(mBooking == null){
            setResult(Activity.RESULT_CANCELED)
            finishActivity()
            return
        }

        mAction = findViewById<Button>(R.id.action_button)

        findViewById<ImageView>(R.id.start_image).setImageResource(
                CustomGraphicsProvider.vehicleSoloImage(mBooking?.car?.vehicleType))

        mCurrentMileage = findViewById(R.id.current_mileage_input)
        mCurrentMileage?.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Runs on every edit, including the setText prefill below, so a prefilled mileage
                // already enables the button.
                enableActionButton(s != null && s.isNotEmpty())
            }
        })

        val infoText = findViewById<TextView>(R.id.hint)
        // The hint becomes visible for any non-null purpose, but text is set only for PRICING and
        // DRIVERS_LOG; any other purpose keeps the layout's text.
        if(mBooking?.deviceData?.noHardware?.driverMileageReportPurpose != null){
            infoText.visibility = View.VISIBLE
            val purpose = mBooking!!.deviceData!!.noHardware!!.driverMileageReportPurpose
            if(purpose == EnumNoHardwareDriverMileageReportPurpose.PRICING){
                infoText?.text = getString(R.string.start_booking_enter_current_mileage_pricing_info_text)
            }else if(purpose == EnumNoHardwareDriverMileageReportPurpose.DRIVERS_LOG){
                infoText?.text = getString(R.string.start_booking_enter_current_mileage_drivers_log_info_text)
            }
        }

        val hintText = findViewById<TextView>(R.id.description)
        if(BookingHelper.isAskingMileageRequired(mBooking)){
            // Prefil in the last reported mileage value
            mBooking?.carState?.mileage?.toString()?.let {
                mCurrentMileage?.setText(it)
            }
            mCurrentMileage?.visibility = View.VISIBLE
            hintText.text = getString(R.string.start_booking_enter_current_mileage_text)
        }else{
            enableActionButton(true)
            mCurrentMileage?.visibility = View.GONE
            hintText.text = getString(R.string.start_booking_start_no_hardware_hint_text)
        }

        mAction?.setOnClickListener {
            removeFocus()
            val intent = Intent()
            val mileageText = mCurrentMileage?.text?.toString()
            // Empty text leaves the extra out, which is also the case whenever the field is
            // hidden, since it is never filled then. Non-numeric text such as a lone "." makes
            // toFloat() throw NumberFormatException.
            if(mileageText != null && mileageText.isNotEmpty()){
                intent.putExtra(ARGUMENT_MILEAGE, mileageText.toFloat())
            }
            setResult(Activity.RESULT_OK, intent)
            finishActivity()
        }

        findViewById<View>(R.id.close).setOnClickListener {
            setResult(Activity.RESULT_CANCELED)
            finishActivity()
        }
    }

    /**
     * The disabled look comes from the colors as well as isEnabled, so both change together here.
     */
    private fun enableActionButton(isEnabled: Boolean){
        mAction?.isEnabled = isEnabled
        mAction?.setBackgroundColor(ContextCompat.getColor(this, if(isEnabled) R.color.colorPrimary else R.color.seventyFiveAlphaWhite))
        mAction?.setTextColor(ContextCompat.getColor(this, if(isEnabled) R.color.colorTextDark else R.color.colorLightGray))
    }

    /**
     * Focus is moved to the title first so it leaves the mileage field before the keyboard is
     * hidden.
     */
    private fun removeFocus() {
        findViewById<View>(R.id.title).requestFocus()
        KeyboardHelper.hideKeyboard(this, mCurrentMileage)
    }

    override fun setScreenName(){
        AnalyticsHelper.trackCustomScreen(this, "start_booking")
    }

    /**
     * Unlike RoundEdgeModalActivity.finishActivity, the exit transition is applied on every SDK
     * level.
     */
    private fun finishActivity(){
        finish()
        overridePendingTransitionExit()
    }
}
