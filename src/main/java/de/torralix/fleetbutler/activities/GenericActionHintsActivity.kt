/*
 * Shows a modal hint screen and passes the title, icon, description, two button labels and
 * light-mode flag from the intent extras to a GenericActionHintsFragment in the container frame.
 * The activity sets no result by itself. setResultAndFinish reports a code and closes it. The
 * analytics screen name is fixed.
 */
package de.torralix.fleetbutler.activities

import android.os.Bundle
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.fragments.GenericActionHintsFragment
import de.torralix.fleetbutler.helper.AnalyticsHelper

class GenericActionHintsActivity : RoundEdgeModalActivity() {

    companion object {
        const val ARGUMENT_TITLE: String = "ARGUMENT_TITLE"
        const val ARGUMENT_ICON_DRAWABLE_ID: String = "ARGUMENT_ICON_DRAWABLE_ID"
        const val ARGUMENT_DESCRIPTION: String = "ARGUMENT_DESCRIPTION"
        const val ARGUMENT_PRIMARY_BUTTON_TITLE: String = "ARGUMENT_PRIMARY_BUTTON_TITLE"
        const val ARGUMENT_SECONDARY_BUTTON_TITLE: String = "ARGUMENT_SECONDARY_BUTTON_TITLE"
        const val ARGUMENT_LIGHT_MODE: String = "ARGUMENT_LIGHT_MODE"
        const val RESULT_PRIMARY_BUTTON_CLICKED: Int = 11
        const val RESULT_SECONDARY_BUTTON_CLICKED: Int = 22
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Accent color mode is used unless the caller asks for light mode. A missing extra counts
        // as false, so the accent look is the default.
        val lightMode = intent.getBooleanExtra(ARGUMENT_LIGHT_MODE, false)
        if (!lightMode) {
            setAccentColorMode()
        }
        val title = intent.getStringExtra(ARGUMENT_TITLE)
        // -1 means no icon when the extra is missing. The string extras stay null if they are
        // missing.
        val iconDrawableId = intent.getIntExtra(ARGUMENT_ICON_DRAWABLE_ID, -1)
        val description = intent.getStringExtra(ARGUMENT_DESCRIPTION)
        val primaryButtonTitle = intent.getStringExtra(ARGUMENT_PRIMARY_BUTTON_TITLE)
        val secondaryButtonTitle = intent.getStringExtra(ARGUMENT_SECONDARY_BUTTON_TITLE)

        // This uses replace rather than add, so after recreation the restored fragment is swapped
        // for a new one built from the same extras.
        supportFragmentManager.beginTransaction().replace(
            R.id.container_frame,
            GenericActionHintsFragment.newInstance(
                title,
                iconDrawableId,
                description,
                primaryButtonTitle,
                secondaryButtonTitle,
                lightMode
            )
        ).commit()
    }

    /**
     * Sets the given code as the activity result, for example RESULT_PRIMARY_BUTTON_CLICKED (11),
     * and then closes through finishActivity.
     */
    fun setResultAndFinish(result: Int) {
        setResult(result)
        finishActivity()
    }

    override fun setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "generic_action_hints")
    }

}
