/*
 * Decides whether an optional feature is switched on, from boolean resources and whether the build
 * is a prerelease.
 */
package de.torralix.fleetbutler.helper

import android.content.Context
import de.torralix.fleetbutler.R
import kotlin.jvm.JvmStatic

class FeatureFlagHelper {

    enum class EnumFeatureType {
        DISCOVERY_DASHBOARD
    }

    companion object {

        /**
         * Checks if a certain feature is an enabled feature
         * or if it is disabled.
         */
        @JvmStatic
        fun isFeatureEnabled(context: Context?, feature: EnumFeatureType): Boolean {
            if (context == null) {
                return false
            }
            return when (feature) {
                // On when the general flag is true, or when this is a prerelease build and the
                // prerelease flag is true.
                EnumFeatureType.DISCOVERY_DASHBOARD ->
                    context.resources.getBoolean(R.bool.support_discovery_dashboard)
                        || (ApiHelper.isPrereleaseBuild()
                        && context.resources.getBoolean(R.bool.support_discovery_dashboard_prerelease))
            }
        }
    }
}
