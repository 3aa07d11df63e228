/*
 * Shows the help screen with links to the help center, the licenses screen and a log upload, plus
 * a version line. The toolbar's up action finishes the screen with the transition from
 * overridePendingTransitionAndFinish.
 */
package de.torralix.fleetbutler.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import de.alrilor.devices.external.landerel.Connection
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.extensions.overridePendingTransitionOpen
import de.torralix.fleetbutler.extensions.setupToolbarWithHome
import de.torralix.fleetbutler.helper.AcknowledgementHelper
import de.torralix.fleetbutler.helper.AnalyticsHelper
import de.torralix.fleetbutler.helper.StaticRedirectsHelper
import java.util.Locale

class SupportActivity : IndividualActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_support)
        setupToolbarWithHome()

        findViewById<View>(R.id.open_help_center).setOnClickListener { openHelpCenter() }
        findViewById<View>(R.id.push_logs).setOnClickListener { pushLogs() }
        findViewById<View>(R.id.licenses).setOnClickListener { openLicenses() }
        // The line reads the localized label, a colon, the fixed string value, and the fixed
        // number in parentheses.
        val version = findViewById<TextView>(R.id.app_version)
        // Formatting with the default locale means the number follows that locale's digit style.
        val versionText = String.format(
            Locale.getDefault(),
            "%s: %s (%s)",
            getString(R.string.help_app_version_label),
            "3.5.4",
            995
        )
        version.text = versionText
    }

    override fun setScreenName() =
        AnalyticsHelper.trackCustomScreen(this, "help")

    private fun openHelpCenter() =
        StaticRedirectsHelper.openHelpCenter(this)

    private fun openLicenses() {
        startActivity(Intent(this, LicensesActivity::class.java))
        // Slides the licenses screen in from the right while this screen holds still.
        overridePendingTransitionOpen(R.anim.slide_from_right, R.anim.hold)
    }

    /**
     * Any exception from pushing logs is shown as a dialog instead of crashing; the message tells
     * the user a Landerel booking must exist first.
     */
    private fun pushLogs() {
        try {
            Connection.pushInternalLogs(this)
        } catch (e: Exception) {
            AcknowledgementHelper.showAlertDialog(this, "Pushing logs failed!!", "You need to at least create one Landerel booking to use this.")
        }
    }

    /**
     * The screen is finished and animated here, and false is returned.
     */
    override fun onSupportNavigateUp(): Boolean {
        overridePendingTransitionAndFinish()
        return false
    }
}
