/*
 * Routes a driver into a license check. It asks the server for the latest verification info, then
 * does one of three things: shows the last result, refuses when no attempts remain, or starts a
 * new check. A new check is digital when the team feature allows it, and that path first fetches a
 * link carrying consent details. Otherwise it is manual, through an intent built here. A global
 * progress indicator is shown on a BaseActivity before each network call and dismissed in that
 * callback's finished(). The file also maps a current verification status to a drawable.
 */
package de.torralix.fleetbutler.helper

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.annotation.DrawableRes
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.activities.BaseActivity
import de.torralix.fleetbutler.activities.DigitalLicenseCheckActivity
import de.torralix.fleetbutler.activities.DriverLicenseVerificationInfoActivity
import de.torralix.fleetbutler.activities.ManualLicenseCheckActivity
import de.torralix.fleetbutler.api.BasicCallback
import de.torralix.fleetbutler.api.GraphitiBasicCallback
import de.torralix.fleetbutler.extensions.overridePendingTransitionOpen
import de.torralix.fleetbutler.models.EnumGraphitiCurrentDriverLicenseVerificationStatus
import de.torralix.fleetbutler.models.GraphitiDriverLicenseVerificationInfo
import de.torralix.fleetbutler.models.GraphitiGenericResponse
import de.torralix.fleetbutler.models.ParamsForGraphitiCallBuilder
import de.torralix.fleetbutler_sdk.Api
import de.torralix.fleetbutler_sdk.models.Link

class LicenseCheckHelper {
    companion object {

        @JvmStatic
        fun checkLatestStateAndStartVerification(activity: Activity) {
            // Paired with dismissProgress in this callback's finished() rather than in success, so
            // the indicator is not tied to a successful response.
            showProgress(activity)
            val graphitiRequestBuilder = ParamsForGraphitiCallBuilder()

            // Requests the driver_license_verifications/info resource with the builder's exported
            // params; nothing is set on the builder before export.
            Api.GraphitiApi<GraphitiGenericResponse<GraphitiDriverLicenseVerificationInfo>>().getGraphitiCallResults(
                    activity,
                    GraphitiGenericResponse(GraphitiDriverLicenseVerificationInfo::class.java).classType,
                    listOf("driver_license_verifications", "info"),
                    graphitiRequestBuilder.export(),
                    object : GraphitiBasicCallback<GraphitiGenericResponse<GraphitiDriverLicenseVerificationInfo>>(activity) {
                        override fun success(t: GraphitiGenericResponse<GraphitiDriverLicenseVerificationInfo>) {
                            super.success(t)
                            val data = t.data
                            if (data != null) {
                                // A missing latest status means a fresh check may start, unless
                                // remainingNumberOfAttempts is known and at most zero. For
                                // example, 0 or -1 shows the generic error, while null or 2 starts
                                // verification. Any non-null status opens the info screen instead.
                                if (data.latestDriverLicenseVerificationStatus == null) {
                                    val remainingNumberOfAttempts = data.remainingNumberOfAttempts
                                    if (remainingNumberOfAttempts != null && remainingNumberOfAttempts <= 0) {
                                        ErrorHelper.showError(activity, activity.getString(R.string.common_error_message))
                                        log("No more verification attempts left")
                                    } else {
                                        startVerificationDirectly(activity)
                                    }
                                } else {
                                    openLatestLicenseVerificationStatus(activity, data)
                                }
                            } else {
                                // A response without data is treated like having no prior
                                // verification, and the attempts limit is not checked on this
                                // path.
                                startVerificationDirectly(activity)
                            }
                        }

                        override fun finished() {
                            super.finished()
                            dismissProgress(activity)
                        }
                    }
            )
        }

        @JvmStatic
        fun startVerificationDirectly(activity: Activity) {
            // Needs both an authorization and a selected team. If either is null, the method
            // returns without opening anything and without any message.
            val authorization = Api.getInstance().authorization
            val selectedTeam = Api.getInstance().selectedTeam
            if (authorization != null && selectedTeam != null) {
                if (TeamHelper.featureDigitalLicenseCheck()) {
                    openDigitalCheck(activity)
                } else {
                    // The manual check is opened as a normal full view, neither fallback nor
                    // minimal, so it slides in from the bottom.
                    openManualCheck(activity, false, false)
                }
            }
        }

        @JvmStatic
        private fun openDigitalCheck(activity: Activity) {
            // This is a second progress cycle, separate from the one in
            // checkLatestStateAndStartVerification. The digital screen opens only once the server
            // returns the link.
            showProgress(activity)
            Api.getInstance().performDigitalLicenseCheck(activity, object : BasicCallback<Link>(activity) {

                override fun success(link: Link) {
                    super.success(link)
                    val intent = Intent(activity, DigitalLicenseCheckActivity::class.java)
                    intent.putExtra("ARGUMENT_TITLE", activity.getString(R.string.tutorial_license_check_digital_title))
                    intent.putExtra("ARGUMENT_DRAWABLE_ID", R.drawable.image_video_license_check_digital)
                    intent.putExtra("ARGUMENT_INTRODUCTION", activity.getString(R.string.tutorial_license_check_digital_introduction_text))
                    intent.putExtra("ARGUMENT_INSTRUCTIONS", activity.getString(R.string.tutorial_license_check_digital_description_text))
                    // Consent flag and text come from the returned link, so the digital screen can
                    // ask for consent based on the server's answer.
                    intent.putExtra("ARGUMENT_IS_CONSENT_NEEDED", link.consentRequired)
                    intent.putExtra("ARGUMENT_CONSENT_TEXT", link.consentText)
                    activity.startActivity(intent)
                    activity.overridePendingTransitionOpen(R.anim.slide_from_bottom, R.anim.hold)
                }

                override fun finished() {
                    super.finished()
                    dismissProgress(activity)
                }
            })
        }

        @JvmStatic
        fun openManualCheck(activity: Activity, isFallback: Boolean, isMinimalView: Boolean) {
            activity.startActivity(getManualIntent(activity, isFallback, isMinimalView))
            // The animation follows the view mode: minimal slides in from the right, full slides
            // in from the bottom. Both keep the current screen held underneath.
            activity.overridePendingTransitionOpen(if (isMinimalView) R.anim.slide_from_right else R.anim.slide_from_bottom, R.anim.hold)
        }

        /**
         * Builds the manual-check intent without starting it, so callers can launch it themselves.
         * It shares the title, drawable, introduction and instruction keys with the digital path
         * and adds the fallback and minimal flags.
         */
        @JvmStatic
        fun getManualIntent(context: Context, isFallback: Boolean, isMinimalView: Boolean): Intent {
            val intent = Intent(context, ManualLicenseCheckActivity::class.java)
            intent.putExtra("ARGUMENT_TITLE", context.getString(R.string.tutorial_license_check_manual_title))
            intent.putExtra("ARGUMENT_DRAWABLE_ID", R.drawable.image_video_license_check_manual)
            intent.putExtra("ARGUMENT_INTRODUCTION", context.getString(R.string.tutorial_license_check_manual_introduction_text))
            intent.putExtra("ARGUMENT_INSTRUCTIONS", context.getString(R.string.tutorial_license_check_manual_description_text))
            intent.putExtra("ARGUMENT_IS_FALLBACK", isFallback)
            intent.putExtra("ARGUMENT_IS_MINIMAL_VIEW", isMinimalView)
            return intent
        }

        /**
         * Both parameters are nullable. The method silently does nothing when either one is null.
         */
        @JvmStatic
        fun openLatestLicenseVerificationStatus(activity: Activity?, driverLicenseVerificationInfo: GraphitiDriverLicenseVerificationInfo?) {
            if (activity != null && driverLicenseVerificationInfo != null) {
                val intent = Intent(activity, DriverLicenseVerificationInfoActivity::class.java)
                intent.putExtra("ARGUMENT_DRIVER_LICENSE_VERIFICATION_INFO", driverLicenseVerificationInfo)
                activity.startActivity(intent)
                activity.overridePendingTransitionOpen(R.anim.slide_from_right, R.anim.hold)
            }
        }

        @DrawableRes
        @JvmStatic
        fun getCurrentVerificationStatusDrawable(currentDriverLicenseVerificationStatus: EnumGraphitiCurrentDriverLicenseVerificationStatus?): Int? {
            // A null status yields null, so callers get no icon. MISSING and EXPIRED share the
            // locked icon.
            return if (currentDriverLicenseVerificationStatus == null) null else when (currentDriverLicenseVerificationStatus) {
                EnumGraphitiCurrentDriverLicenseVerificationStatus.MISSING,
                EnumGraphitiCurrentDriverLicenseVerificationStatus.EXPIRED -> R.drawable.ic_driving_license_locked
                EnumGraphitiCurrentDriverLicenseVerificationStatus.VALID -> R.drawable.ic_driving_license_verified
                EnumGraphitiCurrentDriverLicenseVerificationStatus.ABOUT_TO_EXPIRE -> R.drawable.ic_driving_license_warning
            }
        }

        @JvmStatic
        private fun showProgress(activity: Activity) {
            // For hosts that are not a BaseActivity, no indicator is shown and the call has no
            // effect. dismissProgress follows the same rule.
            if (activity is BaseActivity) {
                activity.showGlobalProgress()
            }
        }

        @JvmStatic
        internal fun dismissProgress(activity: Activity) {
            if (activity is BaseActivity) {
                activity.dismissGlobalProgress()
            }
        }

        /**
         * An extension property whose getter returns a lambda. The lambda sends a DEBUG entry to
         * RemoteLogHelper, tagged with the companion's simple class name and hash code.
         */
        private val LicenseCheckHelper.Companion.log: (message: String) -> Unit
            get() {
                return { message ->
                    RemoteLogHelper.log(Log.DEBUG, message, this.javaClass.simpleName, this.hashCode())
                }
            }
    }
}
