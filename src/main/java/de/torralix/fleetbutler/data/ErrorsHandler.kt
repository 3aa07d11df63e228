/*
 * Turns a remote error into something the user sees. It logs the JSON and parses it as a
 * ValidationError. It then tries these steps in order: a resolve URL, silent tracking of UNKNOWN
 * errors, a handler for the reason, the message, the per-attribute errors, and finally the generic
 * error display. Most UI steps need the injected context to be an Activity and are skipped when it
 * is not. A NOT_AUTHENTICATED error also starts a background teams request, whose result decides
 * whether to show a not-authenticated error or to sign out.
 */
package de.torralix.fleetbutler.data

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
import de.torralix.fleetbutler.models.RemoteErrorWrapper
import de.torralix.fleetbutler_sdk.Api
import de.torralix.fleetbutler_sdk.Callback
import de.torralix.fleetbutler_sdk.models.AttributeError
import de.torralix.fleetbutler_sdk.models.EnumErrorReason
import de.torralix.fleetbutler_sdk.models.Team
import de.torralix.fleetbutler_sdk.models.TeamsResponse
import de.torralix.fleetbutler_sdk.models.ValidationError

import io.sentry.android.core.SentryLogcatAdapter

import javax.inject.Inject

import org.json.JSONObject

class ErrorsHandler @Inject constructor(val context: Context) : ErrorsHandlerSource {

    override fun handleRemoteError(remoteErrorWrapper: RemoteErrorWrapper) {
        // With a null error nothing happens, not even the generic fallback.
        if (remoteErrorWrapper.error == null) return

        // This runs before the JSON is parsed and whether or not JSON is present. It only starts
        // an asynchronous request, so the handling below goes on at once.
        handleNotAuthenticatedError(remoteErrorWrapper.error)

        val json = remoteErrorWrapper.json
        if (json != null) {
            SentryLogcatAdapter.e(javaClass.name, json.toString())
            val validationError = ValidationError.fromJSON(json.toString())
            if (validationError != null) {
                // A resolve URL takes priority over the reason, the message and the attribute
                // errors.
                if (handleValidationErrorWithResolveUrl(validationError)) return

                if (remoteErrorWrapper.error == Callback.Error.UNKNOWN && validationError.errorMessage != null) {
                    ErrorTrackingHelper.captureMessage(validationError.errorMessage!!)
                    return
                }

                if (handleValidationError(validationError)) return
            }
        }

        fallbackError(remoteErrorWrapper.error, remoteErrorWrapper.json)
    }

    /**
     * Returns true once it has shown or started something, and false so that the caller shows the
     * generic error. A context that is not an Activity returns false at once.
     */
    private fun handleValidationError(validationError: ValidationError): Boolean {
        val activity = context as? Activity ?: return false

        // Handle known error reasons first:
        if (validationError.reason != null) {
            when (validationError.reason) {
                // With a suggested team this switches teams. Without one it calls
                // mustBeDriverError. True is returned in both cases, so the fallback is never
                // shown.
                EnumErrorReason.MUST_BE_DRIVER -> {
                    if (validationError.suggestedTeam != null) switchToSuggestedTeam(
                        validationError.suggestedTeam!!
                    )
                    else mustBeDriverError()
                    return true
                }
                EnumErrorReason.HAS_NOT_VALID_LICENSE -> {
                    showLicenseCheckNotice(activity)
                    return true
                }
                EnumErrorReason.HAS_NOT_DRIVER_CUSTOMER_DATA, EnumErrorReason.HAS_NOT_COMPLETE_PROFILE -> {
                    showAccountCompletionNotice(activity)
                    return true
                }
                EnumErrorReason.HAS_NOT_DRIVER_PAYMENT_DATA -> {
                    showPaymentCompletionNotice(activity)
                    return true
                }
                EnumErrorReason.CONFIRMATION_ERROR -> {
                    handleConfirmationError(activity, validationError)
                    return true
                }
                else -> {}
            }
        }

        // Then, try the errorMessage as fallback:
        validationError.errorMessage?.let {
            // A blank message does not count, so handling falls through to the attribute errors.
            if (it.isNotBlank()) {
                ErrorHelper.onApiError(activity, it)
                return true
            }
        }

        // As fallback, try outputting the validation errors:
        if ((validationError.errors?.size ?: 0) > 0) {
            attributeErrors(activity, validationError.errors!!)
            return true
        }

        // If all fails, switch to a fallback error screen
        return false
    }

    /**
     * Builds one block per attribute: its messages joined by newlines, then a newline. Attributes
     * with null messages are skipped. Messages ["a","b"] and ["c"] give "a\nb\nc" after the final
     * trim. If every attribute lacks messages, an empty string is shown.
     */
    private fun attributeErrors(activity: Activity, attributeErrors: List<AttributeError>) {
        val message = StringBuilder("")
        for (e in attributeErrors) {
            e.messages?.let {
                message.append(
                    TextUtils.join(
                        "\n", it
                    )
                )
                message.append("\n")
            }
        }
        ErrorHelper.onApiError(activity, message.toString().trim { it <= ' ' })
    }

    private fun fallbackError(error: Callback.Error?, json: JSONObject?) {
        if (context is Activity) {
            // The raw error and JSON go to ErrorHelper, which picks the generic message.
            ErrorHelper.onApiError(
                context, error, json
            )
        } else {
            ErrorHelper.onApiError(
                context, error, json
            )
        }
    }

    /**
     * Stores the suggested team, restarts the app flow through RoutingActivity and closes the
     * current activity.
     */
    private fun switchToSuggestedTeam(suggestedTeam: Team) {
        val activity = context as? Activity ?: return
        Api.getInstance().setSelectedTeam(activity, suggestedTeam)
        activity.startActivity(Intent(activity, RoutingActivity::class.java))
        activity.finish()
    }

    private fun mustBeDriverError() {
    }

    private fun showLicenseCheckNotice(activity: Activity) {
        LicenseCheckHelper.checkLatestStateAndStartVerification(activity)
    }

    private fun showAccountCompletionNotice(activity: Activity) {
        val message = activity.getString(R.string.confirm_booking_complete_profile_error)
        val actionTitle = activity.getString(R.string.common_edit)
        AcknowledgementHelper.showSnackbarAction(
            activity, message, actionTitle
        ) { view: View? ->
            val openAccountActivityIntent = Intent(
                activity, AccountActivity::class.java
            )
            // SINGLE_TOP reuses an AccountActivity that is already on top instead of stacking a
            // second one.
            openAccountActivityIntent.flags =
                Intent.FLAG_ACTIVITY_SINGLE_TOP
            activity.startActivity(openAccountActivityIntent)
            activity.overridePendingTransitionOpen(
                R.anim.slide_from_right, R.anim.hold
            )
        }
    }

    private fun showPaymentCompletionNotice(activity: Activity) {
        val message = activity.getString(R.string.confirm_booking_complete_payment_data_error)
        val actionTitle = activity.getString(R.string.common_edit)
        AcknowledgementHelper.showSnackbarAction(
            activity, message, actionTitle
        ) { view: View? -> AccountActivity.openPaymentConfiguration(activity) }
    }

    private fun handleConfirmationError(activity: Activity, error: ValidationError) {
        // Activities that do not implement the listener ignore confirmation errors, but the error
        // still counts as handled.
        if (activity is BaseActivity.ConfirmationErrorListener) {
            activity.onConfirmationError(error)
        }
    }

    /**
     * Opens the server-provided resolve link in a Chrome tab and reports the error as handled.
     */
    private fun handleValidationErrorWithResolveUrl(validationError: ValidationError): Boolean {
        if (validationError.resolveHref != null) {
            WebRoutesHelper.openUrlInChromeTab(
                context,
                validationError.resolveHref!!,
                true,
                false,
                true
            )
            return true
        }
        return false
    }

    private fun handleNotAuthenticatedError(error: Callback.Error?) {
        if (error == Callback.Error.NOT_AUTHENTICATED) {
            // Try if the error gets resolved by getting teams. If that also fails, sign out.
            Api.getInstance().getTeams(context, object : Callback<TeamsResponse>() {
                override fun success(teamsResponse: TeamsResponse) {
                    if (context !is Activity) return
                    if (teamsResponse.teams != null && teamsResponse.teams!!.size != 0) return
                    ErrorHelper.showNotAuthenticatedError(context)
                }

                override fun failure(error: Callback.Error, json: JSONObject?) {
                    if (context !is Activity) return
                    if (json == null) return
                    val validationError = ValidationError.fromJSON(json.toString()) ?: return
                    if (validationError.reason == EnumErrorReason.AUTHORIZATION_FAILED) AccountHelper.signOut(
                        context, false
                    )
                }
            })
        }
    }

}
