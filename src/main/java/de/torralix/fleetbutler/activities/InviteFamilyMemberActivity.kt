/*
 * Opens the invite fragment for the family given in the intent, inside the round edge modal under
 * a fixed title.
 */
package de.torralix.fleetbutler.activities

import android.os.Bundle
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.fragments.InviteFamilyMemberFragment
import de.torralix.fleetbutler.helper.AnalyticsHelper
import de.torralix.fleetbutler_sdk.models.Family

/**
 * Modal screen with the family's invite link to copy or share.
 */
class InviteFamilyMemberActivity : RoundEdgeModalActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setModalTitle(getString(R.string.family_sharing_invite_member_title))
        // getParcelableExtra gives null when the extra is missing, and that null is handed on to
        // newInstance as it is.
        val family = intent.getParcelableExtra<Family>(InviteFamilyMemberFragment.ARGUMENT_FAMILY)
        supportFragmentManager.beginTransaction()
            .replace(R.id.container_frame, InviteFamilyMemberFragment.newInstance(family)).commit()
    }

    override fun setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "invite_family_member")
    }
}
