/*
 * Shows the selected team's referral discount and lets the user share its invitation text through
 * a share sheet. If the selected team has no referral, the screen finishes immediately. Once the
 * texts and the invite button are set up, the screen is recorded as shown via TeamHelper.
 */
package de.torralix.fleetbutler.activities

import android.os.Bundle
import android.view.View
import android.widget.TextView
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.extensions.setupToolbarWithHome
import de.torralix.fleetbutler.helper.AnalyticsHelper
import de.torralix.fleetbutler.helper.SharingHelper
import de.torralix.fleetbutler.helper.TeamHelper
import de.torralix.fleetbutler_sdk.Api

class FriendsReferralActivity : IndividualActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_friends_referral)
        setupToolbarWithHome()

        val referral = Api.getInstance().selectedTeam?.referral
        // Returning right after finishing means no views are filled and the screen is not marked
        // as shown.
        if (referral == null) {
            overridePendingTransitionAndFinish()
            return
        }

        findViewById<TextView>(R.id.referral_text).apply {
            text = getString(
                R.string.friends_referral_discount_text,
                referral.campaignValue?.formatted
            )
        }
        findViewById<TextView>(R.id.referral_info_text).apply {
            text = getString(R.string.friends_referral_info_discount_text)
        }
        // The invite button is looked up as nullable, so a layout without it simply gets no click
        // handler.
        findViewById<View?>(R.id.invite)?.apply {
            setOnClickListener {
                val invitationIntentChooser = SharingHelper.getShareSheetIntent(
                    referral.sharingText
                )
                // If no chooser intent is returned, the tap does nothing.
                invitationIntentChooser?.let { startActivity(it) }
            }
        }
        TeamHelper.setFriendsReferralScreenShown(this)
    }

    override fun setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "friends_referral")
    }

    override fun onSupportNavigateUp(): Boolean {
        overridePendingTransitionAndFinish()
        return false
    }
}
