/*
 * Runs the onboarding as a list of slide kinds passed in ARGUMENT_SLIDES, with mPage as the index
 * of the slide shown. showPage puts the fragment for mSlides[mPage] into R.id.frame. goToNextPage
 * first asks that fragment whether it may move on, then shows the next kind or ends.
 * getNeededSlides builds the list that RoutingActivity passes in. newPermissionSlide is shared
 * with PermissionActivity, so both screens show the same slide for a permission.
 */
package de.torralix.fleetbutler.activities

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.widget.Button
import androidx.core.content.ContextCompat
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.fragments.IntroGeneralFragment
import de.torralix.fleetbutler.fragments.IntroPermissionFragment
import de.torralix.fleetbutler.fragments.IntroPermissionFragment.EnumPermissionType
import de.torralix.fleetbutler.fragments.IntroUserPinFragment
import de.torralix.fleetbutler.helper.AcknowledgementHelper
import de.torralix.fleetbutler.helper.AnalyticsHelper
import de.torralix.fleetbutler.helper.BluetoothHelper
import de.torralix.fleetbutler.helper.LocationManagerHelper
import de.torralix.fleetbutler.helper.NotificationsHelper
import de.torralix.fleetbutler.helper.OnBoardingHelper
import de.torralix.fleetbutler.helper.UserPinHelper

/**
 * The onboarding after sign-in: one slide per permission still missing, then the PIN creation. The
 * slides move on by themselves (goToNextPage) or through the next button once the slide allows it.
 * Closes with RESULT_OK after the last slide.
 */
class IntroActivity : IndividualActivity() {

    /**
     * Each entry is either the toString of an EnumPermissionType or SLIDE_PIN.
     */
    private var mSlides: ArrayList<String> = ArrayList()
    private var mPage = 0
    private var mNextButton: Button? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_intro)

        mSlides = intent.getStringArrayListExtra(ARGUMENT_SLIDES) ?: ArrayList()
        // The restored page keeps the index in step with the fragment that the fragment manager
        // brings back.
        mPage = savedInstanceState?.getInt(STATE_PAGE) ?: 0
        mNextButton = findViewById(R.id.next_button)
        mNextButton?.setOnClickListener { goToNextPage() }

        // An empty list ends the intro at once with RESULT_OK, so the caller carries on as after
        // the last slide.
        if (mSlides.isEmpty()) {
            finishIntro()
        } else if (savedInstanceState == null) {
            showPage()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(STATE_PAGE, mPage)
    }

    fun goToNextPage() {
        // Stops a late advance from a slide after the intro has already finished.
        if (isFinishing) return
        val slide = supportFragmentManager.findFragmentById(R.id.frame) as? IntroGeneralFragment
        // The current slide can hold the intro back; its message, if it gives one, shows as a
        // warning and the page stays.
        if (slide != null && !slide.canMoveFurther()) {
            slide.cantMoveFurtherErrorMessage()?.let {
                AcknowledgementHelper.showAcknowledgement(this, it, null, AcknowledgementHelper.EnumAlertContext.WARNING)
            }
            return
        }
        // Example: with slides [LOCATION, pin], page 0 moves to 1 and shows the PIN slide; on page
        // 1 the intro finishes.
        if (mPage < mSlides.size - 1) {
            mPage++
            showPage()
        } else {
            finishIntro()
        }
    }

    /**
     * Called by each slide once its view exists.
     */
    fun setNextButtonColor(colorId: Int) {
        mNextButton?.setTextColor(ContextCompat.getColor(this, colorId))
    }

    private fun showPage() {
        // mPage must lie within mSlides; the restored value and the check in goToNextPage keep it
        // there.
        val kind = mSlides[mPage]
        val slide = if (kind == SLIDE_PIN) {
            IntroUserPinFragment.newInstance(R.color.colorAccent, R.color.colorTextDark, R.drawable.img_lock_3d_image,
                getString(R.string.intro_screen_pin_title_label), getString(R.string.intro_screen_pin_info_text), false, false)
        } else {
            // A kind other than SLIDE_PIN is mapped back to its EnumPermissionType by
            // getEnumByValue.
            newPermissionSlide(this, EnumPermissionType.getEnumByValue(kind))
        }
        // The slide may move on from a delayed callback, after the state was saved.
        supportFragmentManager.beginTransaction().replace(R.id.frame, slide).commitAllowingStateLoss()
    }

    private fun finishIntro() {
        // RESULT_OK is the only result this activity sets; RoutingActivity goes on to the
        // dashboard whatever the result is.
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "intro")
    }

    companion object {
        const val ARGUMENT_SLIDES = "ARGUMENT_SLIDES"
        private const val STATE_PAGE = "STATE_PAGE"
        private const val SLIDE_PIN = "pin"

        /**
         * The slides the signed-in user still needs; empty when the intro can be skipped.
         */
        @JvmStatic
        fun getNeededSlides(activity: Activity): ArrayList<String> {
            val slides = ArrayList<String>()
            // The order of the checks is the order of the slides, so the PIN slide always comes
            // last.
            if (LocationManagerHelper.isLocationPermissionNeeded(activity)) slides.add(EnumPermissionType.LOCATION.toString())
            if (BluetoothHelper.checkIfNeedsBluetoothPermission(activity)) slides.add(EnumPermissionType.BLUETOOTH.toString())
            // Notification and PIN slides are skipped once OnBoardingHelper records them as shown.
            // Location and Bluetooth slides come back for as long as those permissions are needed.
            if (NotificationsHelper.checkIfNeedsNotificationPermission(activity) && !OnBoardingHelper.getNotificationPermissionViewShowedStatus(activity)) slides.add(EnumPermissionType.NOTIFICATION.toString())
            if (UserPinHelper.isPinCreationNeeded(activity) && !OnBoardingHelper.getCreatePinViewShowedStatus(activity)) slides.add(SLIDE_PIN)
            return slides
        }

        /**
         * The slide asking for one permission, as the intro and the permission screens show it.
         */
        @JvmStatic
        fun newPermissionSlide(context: Context, type: EnumPermissionType): IntroPermissionFragment {
            // An exhaustive when over the enum, so a new permission type needs its own image and
            // texts here before this compiles.
            val (image, title, info) = when (type) {
                EnumPermissionType.LOCATION -> Triple(R.drawable.img_location_3d_image,
                    R.string.intro_screen_location_permission_title_label, R.string.intro_screen_location_permission_info_text)
                EnumPermissionType.BLUETOOTH -> Triple(R.drawable.ic_bluetooth_searching,
                    R.string.intro_screen_nearby_devices_permission_title_label, R.string.intro_screen_nearby_devices_permission_info_text)
                EnumPermissionType.NOTIFICATION -> Triple(R.drawable.ic_notifications_filled_24,
                    R.string.intro_screen_notifications_permission_title_label, R.string.intro_screen_notifications_permission_info_text)
            }
            return IntroPermissionFragment.newInstance(R.color.colorAccent, R.color.colorTextDark, image,
                context.getString(title), context.getString(info), type)
        }
    }
}
