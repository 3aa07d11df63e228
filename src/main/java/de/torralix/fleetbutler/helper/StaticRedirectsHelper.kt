/*
 * Builds a backend address from the SDK's current scheme and domain plus the path parts
 * static_redirects and a page name, then opens it in a Chrome tab through WebRoutesHelper. Each
 * public entry point only fixes the page name and whether web login and the team id are needed.
 */
package de.torralix.fleetbutler.helper

import android.content.Context
import de.torralix.fleetbutler_sdk.Api

/**
 * Opens pages the backend redirects to from fixed paths (backend/static_redirects/<page>), so
 * their targets can change without an app update.
 */
class StaticRedirectsHelper {

    companion object {

        /**
         * Scheme and domain are read from the Api singleton on every call, so a backend change
         * there applies to the next page opened.
         */
        private fun url(page: String): String {
            val api = Api.getInstance()
            return WebRoutesHelper.buildDynamicUrl("${api.backendScheme}://${api.backendDomain}", arrayOf("static_redirects", page))
        }

        private fun open(context: Context?, page: String, isWebLogInRequired: Boolean, isTeamIdNeeded: Boolean) {
            // A null context turns every open into a silent no-op, and the caller gets no signal.
            if (context == null) return
            // The two flags come straight from the entry points. Help center and service
            // instructions ask for the team id, team registration and account options ask for web
            // login, and privacy and imprint ask for neither.
            WebRoutesHelper.openUrlInChromeTab(context, url(page), true, isWebLogInRequired, false, isTeamIdNeeded)
        }

        @JvmStatic
        fun openHelpCenter(context: Context?) = open(context, "help_center", false, true)

        @JvmStatic
        fun openSuggestedTeamRegistration(context: Context?) = open(context, "suggested_team_registration", true, false)

        @JvmStatic
        fun openAccountOptions(context: Context?) = open(context, "account_options", true, false)

        @JvmStatic
        fun openServiceInstructions(context: Context?) = open(context, "service_instructions", false, true)

        @JvmStatic
        fun openPrivacyUrl(context: Context?) = open(context, "privacy", false, false)

        @JvmStatic
        fun openImprintUrl(context: Context?) = open(context, "imprint", false, false)
    }
}
