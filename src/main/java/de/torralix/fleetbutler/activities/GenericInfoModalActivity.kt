/*
 * Shows a GenericInfoFragment built from intent extras inside the modal frame, and closes the
 * screen with the exit transition.
 */
package de.torralix.fleetbutler.activities

import android.os.Bundle
import android.view.View
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.fragments.GenericInfoFragment
import de.torralix.fleetbutler.helper.AnalyticsHelper

/**
 * A modal with one info screen (title, icon, description, button) from the intent's extras.
 */
class GenericInfoModalActivity : ModalActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_modal_fragment)
        // This runs only on a fresh start, because after recreation the fragment manager restores
        // the fragment already in the frame, so it is not built again.
        if (savedInstanceState == null) {
            // An absent icon extra returns the -1 default, which takeIf turns into null, so the
            // fragment gets no icon id.
            val fragment = GenericInfoFragment.newInstance(
                intent.getStringExtra(GenericInfoFragment.ARGUMENT_TITLE),
                intent.getIntExtra(GenericInfoFragment.ARGUMENT_ICON_DRAWABLE_ID, -1).takeIf { it != -1 },
                intent.getStringExtra(GenericInfoFragment.ARGUMENT_DESCRIPTION),
                intent.getStringExtra(GenericInfoFragment.ARGUMENT_BUTTON_TITLE)
            )
            supportFragmentManager.beginTransaction().replace(R.id.frame, fragment).commit()
        }
        findViewById<View>(R.id.close).setOnClickListener { finishActivity() }
    }

    /**
     * finish() comes first so the exit transition override applies to this closing activity.
     */
    fun finishActivity() {
        finish()
        overridePendingTransitionExit()
    }

    override fun setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "generic_info")
    }
}
