/*
 * Hosts the PIN intro fragment in a modal screen with a close button. Two boolean intent extras
 * choose whether the fragment runs in PIN entry mode and whether that entry is for biometric
 * allowance. Both default to false when absent. The fragment gets fixed colors, image and texts
 * along with these modes.
 */
package de.torralix.fleetbutler.activities

import android.os.Bundle
import android.view.View
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.fragments.IntroUserPinFragment
import de.torralix.fleetbutler.helper.AnalyticsHelper

class UserPinActivity : ModalBluetoothConnectionAwareActivity() {
    companion object {
        /**
         * Equals Activity.RESULT_FIRST_USER, which is also 1, so it does not clash with RESULT_OK
         * (-1) or RESULT_CANCELED (0).
         */
        const val RESULT_SUCCESS = 1

        const val ARGUMENT_PIN_ENTRY_MODE = "ARGUMENT_PIN_ENTRY_MODE"
        const val ARGUMENT_PIN_ENTRY_FOR_BIOMETRIC_ALLOWANCE =
            "ARGUMENT_PIN_ENTRY_FOR_BIOMETRIC_ALLOWANCE"
    }

    private var mIsPinEntryMode = false
    private var mIsBiometricAllowancePinEntryMode = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_pin)
        setDarkStatusBar()

        // A missing extra reads as false, so a plain launch shows the fragment with both modes
        // off.
        mIsPinEntryMode = intent.getBooleanExtra(ARGUMENT_PIN_ENTRY_MODE, false)
        mIsBiometricAllowancePinEntryMode =
            intent.getBooleanExtra(ARGUMENT_PIN_ENTRY_FOR_BIOMETRIC_ALLOWANCE, false)
        val fragment = IntroUserPinFragment.newInstance(
                R.color.colorAccent,
                R.color.colorTextDark,
                R.drawable.img_lock_3d_image,
                getString(R.string.intro_screen_pin_title_label),
                getString(R.string.intro_screen_pin_info_text),
                mIsPinEntryMode,
                mIsBiometricAllowancePinEntryMode
        )
        // replace swaps out any fragment already in the frame, so a recreated activity ends up
        // with one fragment rather than two stacked ones.
        supportFragmentManager
                .beginTransaction()
                .replace(R.id.frame, fragment)
                .commit()

        findViewById<View>(R.id.close).setOnClickListener { finishActivity() }
    }

    override fun setScreenName() =
            AnalyticsHelper.trackCustomScreen(this, "user_pin")

    /**
     * Finishes before applying the exit transition, so the close animation is used for leaving
     * this screen.
     */
    fun finishActivity() {
        finish()
        overridePendingTransitionExit()
    }
}
