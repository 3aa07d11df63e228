/*
 * Reuses the GenericInstructionsActivity screen for digital license validation. It hides the
 * separator and the alright view, sets the title and puts a DigitalLicenseCheckFragment in the
 * content area. The fragment gets a consent-needed flag, false by default, and a consent text.
 */
package de.torralix.fleetbutler.activities

import android.os.Bundle
import android.view.View
import android.widget.TextView
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.fragments.DigitalLicenseCheckFragment
import de.torralix.fleetbutler.helper.AnalyticsHelper

/**
 * This class prepares the arguments for the [DigitalLicenseCheckFragment].
 */
class DigitalLicenseCheckActivity: GenericInstructionsActivity() {

    companion object {
        const val ARGUMENT_IS_CONSENT_NEEDED = "ARGUMENT_IS_CONSENT_NEEDED"
        const val ARGUMENT_CONSENT_TEXT = "ARGUMENT_CONSENT_TEXT"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setDarkStatusBar()

        // Hide unneeded views
        findViewById<View>(R.id.separator).visibility = View.GONE
        findViewById<View>(R.id.alright).visibility = View.GONE
        val title = findViewById<TextView>(R.id.title)
        title.text = getString(R.string.digital_license_validation_title)

        val isConsentNeeded = intent.getBooleanExtra(ARGUMENT_IS_CONSENT_NEEDED, false)
        // The fragment takes a non-null text, so a missing extra is replaced by an empty string.
        val consentText = intent.getStringExtra(ARGUMENT_CONSENT_TEXT) ?: ""

        supportFragmentManager.beginTransaction()
            .replace(R.id.content, DigitalLicenseCheckFragment.newInstance(isConsentNeeded, consentText))
            .commit()

        // The screen is tracked directly in onCreate after the fragment transaction is committed.
        AnalyticsHelper.trackCustomScreen(this, "digital_license_validation")
    }

}
