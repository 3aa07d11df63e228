/*
 * Shows the carpooling settings passed in the intent inside a modal by handing them to a
 * CarpoolingSettingsFragment placed in the container frame. The screen is reported to analytics
 * under a fixed name.
 */
package de.torralix.fleetbutler.activities

import android.os.Bundle
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.fragments.CarpoolingSettingsFragment
import de.torralix.fleetbutler.helper.AnalyticsHelper
import de.torralix.fleetbutler_sdk.models.CarpoolSettings

/**
 * Modal screen with the user's carpooling settings (participation and bonus programme).
 */
class CarpoolingSettingsActivity : RoundEdgeModalActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setModalTitle(getString(R.string.carpooling_settings_title))
        // The key is the fragment's own constant. If the extra is missing, null goes to
        // newInstance.
        val settings = intent.getParcelableExtra<CarpoolSettings>(CarpoolingSettingsFragment.ARGUMENT_CARPOOL_SETTINGS)
        supportFragmentManager.beginTransaction()
            .replace(R.id.container_frame, CarpoolingSettingsFragment.newInstance(settings)).commit()
    }

    override fun setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "carpooling_settings")
    }
}
