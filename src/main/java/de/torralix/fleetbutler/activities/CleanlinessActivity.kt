/*
 * One tap on one of three rating buttons sends the cleanliness rating for the booking from the
 * intent. The screen shows a global progress indicator until the call ends. On success it shows a
 * toast and finishes with RESULT_OK. On failure it stays open so another rating can be picked.
 */
package de.torralix.fleetbutler.activities

import android.os.Bundle
import android.widget.Toast
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.api.BasicCallback
import de.torralix.fleetbutler.extensions.setupToolbarWithHome
import de.torralix.fleetbutler.helper.AnalyticsHelper
import de.torralix.fleetbutler_sdk.Api
import de.torralix.fleetbutler_sdk.models.EmptyHash
import de.torralix.fleetbutler_sdk.models.EnumCleanness

/**
 * Rates the cleanliness of the vehicle of the booking ARGUMENT_BOOKING_ID as good, normal or bad.
 */
class CleanlinessActivity : IndividualActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cleanliness)
        setupToolbarWithHome()
        // Without a booking id there is nothing to rate, so the screen closes before any listener
        // is set.
        if (!intent.hasExtra(ARGUMENT_BOOKING_ID)) {
            overridePendingTransitionAndFinish()
            return
        }
        // The default 0 is never used, because the extra was checked above.
        val bookingId = intent.getIntExtra(ARGUMENT_BOOKING_ID, 0)
        findViewById<android.view.View>(R.id.cleanness_good).setOnClickListener { sendCleanness(bookingId, EnumCleanness.GOOD) }
        findViewById<android.view.View>(R.id.cleanness_normal).setOnClickListener { sendCleanness(bookingId, EnumCleanness.NORMAL) }
        findViewById<android.view.View>(R.id.cleanness_bad).setOnClickListener { sendCleanness(bookingId, EnumCleanness.BAD) }
    }

    private fun sendCleanness(bookingId: Int, cleanness: EnumCleanness) {
        // The indicator is dismissed in finished(), not in success(), so it also goes away when
        // the call fails.
        showGlobalProgress()
        Api.getInstance().updateCleanness(this, bookingId, Api.ParamsForUpdateCleannessBuilder().setCleanness(cleanness), object : BasicCallback<EmptyHash>(this) {
            override fun success(response: EmptyHash) {
                super.success(response)
                Toast.makeText(this@CleanlinessActivity, R.string.cleanliness_sent_text, Toast.LENGTH_LONG).show()
                // RESULT_OK lets the caller tell a sent rating apart from a plain back navigation,
                // which sets no result.
                setResult(RESULT_OK)
                overridePendingTransitionAndFinish()
            }

            override fun finished() {
                super.finished()
                dismissGlobalProgress()
            }
        })
    }

    override fun setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, AnalyticsHelper.SCREEN_NAME_CLEANLINESS)
    }

    override fun onSupportNavigateUp(): Boolean {
        overridePendingTransitionAndFinish()
        // Finishing is done here with the screen's own transition, so false is returned instead of
        // letting the default up navigation run.
        return false
    }

    companion object {
        const val ARGUMENT_BOOKING_ID = "ARGUMENT_BOOKING_ID"
    }
}
