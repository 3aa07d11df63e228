/*
 * Chooses the first screen from the session state and the intent. Signed out, or after a logout
 * flag, it opens the offer selection, and with the reset flag it opens login over it. Signed in,
 * it reloads the selected team, runs IntroActivity when slides are needed, and then starts the
 * dashboard. Every exit starts a new task and finishes this activity.
 */
package de.torralix.fleetbutler.activities

import android.content.Intent
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import de.torralix.fleetbutler.helper.AnalyticsHelper
import de.torralix.fleetbutler.helper.FeatureFlagHelper
import de.torralix.fleetbutler.helper.TeamHelper
import de.torralix.fleetbutler_sdk.Api

/**
 * The launcher, and where sign-in, sign-out, team switches, static links and notifications start
 * the app again. Signed out: the welcome (or discovery) dashboard. Signed in: the selected team is
 * loaded again, the intro shows what is still missing, then the dashboard the team's features ask
 * for gets this intent's extras (notification payload, ARGUMENT_STATIC_LINK).
 */
class RoutingActivity : BaseActivity() {

    /**
     * Registered as a field so the launcher exists before the activity starts. The result code is
     * ignored, so a cancelled intro still leads to the dashboard.
     */
    private val introActivityResultLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { showSignedInDashboard() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Recreated while the intro is shown: its result continues the routing.
        if (savedInstanceState != null) return

        // The logout flag wins over a still authorized Api, so a sign-out routing never reaches
        // the signed-in path.
        if (!Api.getInstance().isAuthorized || intent.getBooleanExtra(ARGUMENT_USER_HAS_BEEN_LOGGED_OUT, false)) {
            showSignedOutDashboard()
            return
        }
        showGlobalProgress()
        // Routing on fresh features; offline the stored team is used.
        TeamHelper.reloadSelectedTeam(this) {
            dismissGlobalProgress()
            // The reload is asynchronous; an activity that finished meanwhile starts nothing.
            if (isFinishing) return@reloadSelectedTeam
            val slides = IntroActivity.getNeededSlides(this)
            if (slides.isEmpty()) {
                showSignedInDashboard()
            } else {
                introActivityResultLauncher.launch(Intent(this, IntroActivity::class.java)
                    .putStringArrayListExtra(IntroActivity.ARGUMENT_SLIDES, slides))
            }
        }
    }

    private fun showSignedOutDashboard() {
        val dashboard = Intent(this, getOfferSelectionClass()).addFlags(NEW_TASK_FLAGS)
        if (intent.getBooleanExtra(ARGUMENT_PASSWORD_RESET_REQUESTED, false)) {
            val login = Intent(this, LoginActivity::class.java)
                .putExtra(ARGUMENT_PASSWORD_RESET_REQUESTED, true)
                .putExtra("ARGUMENT_SHOULD_SHOW_CLOSE", true)
            // startActivities stacks login above the dashboard, so closing login shows the
            // dashboard and not an empty task.
            startActivities(arrayOf(dashboard, login))
        } else {
            startActivity(dashboard)
        }
        finish()
    }

    private fun showSignedInDashboard() {
        val dashboardClass = when {
            // Checked first: with no selected team, the feature flags aren't consulted.
            Api.getInstance().selectedTeam == null -> null
            TeamHelper.featureFreeFloating() -> FreeFloatingDashboardActivity::class.java
            else -> StationBasedMapDashboardActivity::class.java
        }
        val dashboard: Intent
        if (dashboardClass == null) {
            // No team: the offers to join a team.
            dashboard = Intent(this, getOfferSelectionClass())
                .putExtra(WelcomeDashboardActivity.ARGUMENT_IS_LOGGED_IN_MODE, true)
        } else {
            dashboard = Intent(this, dashboardClass)
            // Example: a notification payload in this intent's extras reaches the dashboard
            // unchanged.
            intent.extras?.let { dashboard.putExtras(it) }
            // An app link that opened the app is handled like a static link.
            intent.data?.let { dashboard.putExtra(ARGUMENT_STATIC_LINK, it) }
        }
        // Screens of the former session or team are closed.
        startActivity(dashboard.addFlags(NEW_TASK_FLAGS))
        finish()
    }

    private fun getOfferSelectionClass(): Class<*> =
        if (FeatureFlagHelper.isFeatureEnabled(this, FeatureFlagHelper.EnumFeatureType.DISCOVERY_DASHBOARD))
            DiscoveryDashboardActivity::class.java
        else
            WelcomeDashboardActivity::class.java

    override fun setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "routing")
    }

    companion object {
        const val ARGUMENT_USER_HAS_BEEN_LOGGED_OUT = "ARGUMENT_USER_HAS_BEEN_LOGGED_OUT"
        const val ARGUMENT_PASSWORD_RESET_REQUESTED = "ARGUMENT_PASSWORD_RESET_REQUESTED"
        const val ARGUMENT_STATIC_LINK = "ARGUMENT_STATIC_LINK"
        /**
         * Clears the existing task, so screens of the former session or team can't be reached with
         * back.
         */
        private const val NEW_TASK_FLAGS = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
    }
}
