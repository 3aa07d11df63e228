/*
 * Used as the callback of the password sign-in request of UserReAuthenticationActivity. success()
 * runs its steps in a fixed order: restore the team, record the authentication time, then close
 * the screen. finished() hides the global progress overlay.
 */
package de.torralix.fleetbutler.activities

import de.torralix.fleetbutler.api.BasicCallback
import de.torralix.fleetbutler.helper.UserPinHelper
import de.torralix.fleetbutler_sdk.Api
import de.torralix.fleetbutler_sdk.models.SignInResponse
import de.torralix.fleetbutler_sdk.models.Team

/**
 * Answers the password check of the re-authentication screen. Signing in again resets the login
 * state, so the team selected before is selected again before the screen closes with RESULT_SUCCESS;
 * the sign-in counts as a fresh authentication for the PIN checks.
 */
class AuthenticateUserCallback(
    private val activity: UserReAuthenticationActivity,
    private val selectedTeam: Team?
) : BasicCallback<SignInResponse>(activity) {

    override fun success(t: SignInResponse) {
        super.success(t)
        // With no team passed in, nothing is reselected and the sign-in's own state stands.
        selectedTeam?.let { Api.getInstance().setSelectedTeam(activity, it) }
        // The timestamp is stored before the screen finishes, so the caller sees it as soon as it
        // gets RESULT_SUCCESS.
        UserPinHelper.saveLastSuccessfulUserAuthenticationTimestamp(activity)
        activity.setResultAndFinish(UserReAuthenticationActivity.RESULT_SUCCESS)
    }

    override fun finished() {
        super.finished()
        activity.dismissGlobalProgress()
    }
}
