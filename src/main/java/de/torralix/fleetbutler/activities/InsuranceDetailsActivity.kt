/*
 * Presents a modal list of insurances passed as a parcelable list extra. An optional header states
 * a minimum age and turns the error color when the caller reports it unmet.
 * InsuranceDetailsAdapter binds the rows, and attachment clicks open the attachment URL. The close
 * button and a missing list both end the activity through finishActivity.
 */
package de.torralix.fleetbutler.activities

import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.adapter.InsuranceDetailsAdapter
import de.torralix.fleetbutler.helper.AnalyticsHelper
import de.torralix.fleetbutler.helper.WebRoutesHelper
import de.torralix.fleetbutler_sdk.models.Attachment
import de.torralix.fleetbutler.helper.CarHelper

class InsuranceDetailsActivity : ModalBluetoothConnectionAwareActivity() {

    companion object {
        const val ARGUMENT_INSURANCES_LIST = "ARGUMENT_INSURANCES_LIST"
        const val ARGUMENT_REQUIRED_MINIMUM_AGE = "ARGUMENT_REQUIRED_MINIMUM_AGE"
        const val ARGUMENT_IS_MINIMUM_AGE_FULFILLED = "ARGUMENT_IS_MINIMUM_AGE_FULFILLED"
        const val ARGUMENT_INSURANCE_TITLE = "ARGUMENT_INSURANCE_TITLE"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_insurance_details)

        findViewById<TextView>(R.id.title).text = intent.getStringExtra(ARGUMENT_INSURANCE_TITLE)

        val minimumAge = intent.getIntExtra(ARGUMENT_REQUIRED_MINIMUM_AGE, -1)
        // -1 marks a missing extra and 0 means no requirement. Any other value, for example 21,
        // shows the header with the formatted minimum-age text.
        if (minimumAge != -1 && minimumAge != 0) {
            findViewById<View>(R.id.header_layout).isVisible = true
            val minimumAgeNotes = findViewById<TextView>(R.id.minimum_age_notes)
            minimumAgeNotes.text = getString(R.string.create_booking_minimum_age_text, minimumAge)

            // The flag defaults to true, so the error color is used only when the caller
            // explicitly passes false.
            if (!intent.getBooleanExtra(ARGUMENT_IS_MINIMUM_AGE_FULFILLED, true)) {
                minimumAgeNotes.setTextColor(ContextCompat.getColor(this, R.color.errorBackground))
            }
        }

        // prepare recycler view
        val insurances = intent.getParcelableArrayListExtra<CarHelper.ComparableInsurance>(ARGUMENT_INSURANCES_LIST)
        // Without the list nothing can be shown, so the activity closes and returns before the
        // recycler view is set up.
        if (insurances == null) {
            finishActivity()
            return
        }

        findViewById<RecyclerView>(R.id.recycler_view).apply {
            val mLayoutManager = LinearLayoutManager(this@InsuranceDetailsActivity)
            val dividerItemDecoration = DividerItemDecoration(this@InsuranceDetailsActivity, mLayoutManager.orientation)
            val dividerDrawable: Drawable? = ContextCompat.getDrawable(this@InsuranceDetailsActivity, R.drawable.list_divider_horizontal)
            // If the divider drawable cannot be loaded, the decoration keeps its default divider.
            if (dividerDrawable != null) {
                dividerItemDecoration.setDrawable(dividerDrawable)
            }

            addItemDecoration(dividerItemDecoration)
            itemAnimator = DefaultItemAnimator()
            layoutManager = mLayoutManager
            // The adapter gets the list exactly as passed, with no sorting or filtering here.
            adapter = InsuranceDetailsAdapter(insurances, getOnAttachmentClickListener())
        }

        findViewById<View>(R.id.close).setOnClickListener {
            finishActivity()
        }
    }

    private fun getOnAttachmentClickListener() = object : InsuranceDetailsAdapter.OnAttachmentClickListener {
        override fun onAttachmentClick(attachment: Attachment) {
            WebRoutesHelper.openUrl(this@InsuranceDetailsActivity, attachment.url)
        }
    }

    override fun setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "insurance_details")
    }

    /**
     * Applies the exit transition only below API 34 (UPSIDE_DOWN_CAKE). On newer versions only
     * finish() runs here.
     */
    private fun finishActivity() {
        finish()
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            overridePendingTransitionExit()
        }
    }

}
