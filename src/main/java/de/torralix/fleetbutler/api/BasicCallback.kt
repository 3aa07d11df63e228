/*
 * Turns failed SDK calls into reactions the user sees. A failure first gets the session check,
 * then its JSON body is parsed into a ValidationError. It then tries, in order, a resolve link,
 * silent reporting of UNKNOWN messages and the reason-specific handling, before the generic error.
 * Each handler returns whether it dealt with the error, and that is how failure decides to stop.
 * The only state is the optional context, and every reaction does nothing when it is missing.
 */
package de.torralix.fleetbutler.api

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View

import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.activities.AccountActivity
import de.torralix.fleetbutler.activities.BaseActivity
import de.torralix.fleetbutler.activities.RoutingActivity
import de.torralix.fleetbutler.extensions.overridePendingTransitionOpen
import de.torralix.fleetbutler.helper.AccountHelper
import de.torralix.fleetbutler.helper.AcknowledgementHelper
import de.torralix.fleetbutler.helper.ErrorHelper
import de.torralix.fleetbutler.helper.ErrorTrackingHelper
import de.torralix.fleetbutler.helper.LicenseCheckHelper
import de.torralix.fleetbutler.helper.WebRoutesHelper
import de.torralix.fleetbutler_sdk.Api
import de.torralix.fleetbutler_sdk.Callback
import de.torralix.fleetbutler_sdk.models.EnumErrorReason
import de.torralix.fleetbutler_sdk.models.TeamsResponse
import de.torralix.fleetbutler_sdk.models.ValidationError

import io.sentry.android.core.SentryLogcatAdapter

import org.json.JSONObject

/**
 * Callback that shows API failures to the user the same way ErrorsHandler does for the view
 * models. Most reactions need an Activity context; with any other context only the fallback error
 * is shown. Subclasses call super to keep this handling.
 */
open class BasicCallback<T>(context: Context?) : Callback<T>() {
    private val mContext: Context? = context

    override fun failure(error: Callback.Error, json: JSONObject?) {
        // Runs for every failure and does not stop the rest of this method, so a NOT_AUTHENTICATED
        // failure gets both the teams check and the normal handling below.
        handleNotAuthenticatedError(error)
        if (json != null) {
            // The raw body is logged before parsing, so even a body that yields no ValidationError
            // is recorded.
            SentryLogcatAdapter.e(javaClass.name, json.toString())
            val validationError = ValidationError.fromJSON(json.toString())
            // A null parse result skips all the specific handling and reaches fallbackError.
            if (validationError != null) {
                // A resolve link wins over every reason: with resolveHref set, neither the
                // reason-specific handling nor the message is used.
                if (handleValidationErrorWithResolveUrl(validationError)) return
                // UNKNOWN errors with a message are only reported, never displayed.
                if (error == Callback.Error.UNKNOWN && validationError.errorMessage != null) {
                    ErrorTrackingHelper.captureMessage(validationError.errorMessage!!)
                    return
                }
                // Example: a HAS_NOT_VALID_LICENSE error starts the license check and returns
                // here. An error with no known reason, no message and no attribute errors returns
                // false and ends in fallbackError.
                if (handleValidationError(validationError)) return
            }
        }
        fallbackError(error, json)
    }

    /**
     * Known reasons first, then the message, then the attribute errors; false when nothing could
     * be shown, so the caller falls back to the generic error.
     */
    protected fun handleValidationError(validationError: ValidationError): Boolean {
        // Only an Activity can start screens or show snackbars, so any other context makes the
        // whole method return false and failure falls back.
        val activity = mContext as? Activity ?: return false
        when (validationError.reason) {
            EnumErrorReason.MUST_BE_DRIVER -> {
                // Without a suggested team nothing is shown, yet the error still counts as
                // handled. With one, the team is stored before RoutingActivity starts and this
                // activity finishes.
                validationError.suggestedTeam?.let {
                    Api.getInstance().setSelectedTeam(activity, it)
                    activity.startActivity(Intent(activity, RoutingActivity::class.java))
                    activity.finish()
                }
                return true
            }
            EnumErrorReason.HAS_NOT_VALID_LICENSE -> {
                LicenseCheckHelper.checkLatestStateAndStartVerification(activity)
                return true
            }
            EnumErrorReason.HAS_NOT_DRIVER_CUSTOMER_DATA, EnumErrorReason.HAS_NOT_COMPLETE_PROFILE -> {
                AcknowledgementHelper.showSnackbarAction(
                    activity, activity.getString(R.string.confirm_booking_complete_profile_error),
                    activity.getString(R.string.common_edit)
                ) { _: View? ->
                    val intent = Intent(activity, AccountActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
                    activity.startActivity(intent)
                    activity.overridePendingTransitionOpen(R.anim.slide_from_right, R.anim.hold)
                }
                return true
            }
            EnumErrorReason.HAS_NOT_DRIVER_PAYMENT_DATA -> {
                AcknowledgementHelper.showSnackbarAction(
                    activity, activity.getString(R.string.confirm_booking_complete_payment_data_error),
                    activity.getString(R.string.common_edit)
                ) { _: View? -> AccountActivity.openPaymentConfiguration(activity) }
                return true
            }
            EnumErrorReason.CONFIRMATION_ERROR -> {
                // An activity that does not implement the listener drops the error silently, since
                // true is returned either way.
                if (activity is BaseActivity.ConfirmationErrorListener) activity.onConfirmationError(validationError)
                return true
            }
            else -> {}
        }
        // Reached for all other reasons, including a null reason. A blank message falls through to
        // the attribute errors.
        validationError.errorMessage?.let {
            if (it.isNotBlank()) {
                ErrorHelper.onApiError(activity, it)
                return true
            }
        }
        val errors = validationError.errors
        if (!errors.isNullOrEmpty()) {
            val message = StringBuilder()
            // Each attribute's messages are joined with newlines and end with one; entries with
            // null messages add nothing. Example: messages [a, b] and [c] build a, b and c on
            // separate lines with a trailing newline, which the trim removes.
            for (e in errors) {
                e.messages?.let { message.append(TextUtils.join("\n", it)).append("\n") }
            }
            // If every entry had null messages, an empty text is still passed on and the error
            // counts as handled.
            ErrorHelper.onApiError(activity, message.toString().trim { it <= ' ' })
            return true
        }
        return false
    }

    /**
     * A resolve link is opened in a Chrome custom tab, and the error then counts as handled.
     */
    protected fun handleValidationErrorWithResolveUrl(validationError: ValidationError): Boolean {
        // Needs only a context, not an Activity, so a resolve link is opened even when the caller
        // is not an Activity.
        val href = validationError.resolveHref ?: return false
        val context = mContext ?: return false
        WebRoutesHelper.openUrlInChromeTab(context, href, true, false, true)
        return true
    }

    /**
     * On NOT_AUTHENTICATED the teams are loaded: an empty list shows the not-authenticated error,
     * an AUTHORIZATION_FAILED answer signs the user out.
     */
    protected fun handleNotAuthenticatedError(error: Callback.Error?) {
        if (error != Callback.Error.NOT_AUTHENTICATED) return
        val context = mContext ?: return
        // The reaction depends only on this second request. A successful answer that still lists
        // teams leaves the user as is, and any failure reason other than AUTHORIZATION_FAILED does
        // nothing.
        Api.getInstance().getTeams(context, object : Callback<TeamsResponse>() {
            override fun success(teamsResponse: TeamsResponse) {
                if (context !is Activity) return
                if (!teamsResponse.teams.isNullOrEmpty()) return
                ErrorHelper.showNotAuthenticatedError(context)
            }

            override fun failure(error: Callback.Error, json: JSONObject?) {
                if (context !is Activity || json == null) return
                val validationError = ValidationError.fromJSON(json.toString()) ?: return
                // Signing out needs a body that parses and carries exactly this reason; a failure
                // without JSON is ignored.
                if (validationError.reason == EnumErrorReason.AUTHORIZATION_FAILED) AccountHelper.signOut(context, false)
            }
        })
    }

    protected fun fallbackError(error: Callback.Error?, json: JSONObject?) {
        // The Activity overload shows the alert on the screen; a plain context gets a toast.
        when (val context = mContext) {
            is Activity -> ErrorHelper.onApiError(context, error, json)
            // With no context the error is dropped without any message.
            null -> {}
            else -> ErrorHelper.onApiError(context, error, json)
        }
    }
}
