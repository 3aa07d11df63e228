/*
 * Shows the title and message of an AppUserNotification passed as a parcelable extra and offers an
 * action that opens its URL in a Chrome tab. Without the extra the activity closes at once.
 * Navigating up also closes it with the exit transition.
 */
package de.torralix.fleetbutler.activities

import android.os.Bundle
import androidx.core.view.isVisible
import de.torralix.fleetbutler.databinding.ActivityInAppNotificationDetailsBinding
import de.torralix.fleetbutler.extensions.setupToolbarWithHome
import de.torralix.fleetbutler.helper.AnalyticsHelper
import de.torralix.fleetbutler.helper.UserNotificationsHelper
import de.torralix.fleetbutler.helper.WebRoutesHelper
import de.torralix.fleetbutler_sdk.models.AppUserNotification

class InAppNotificationDetailsActivity : IndividualActivity() {

    companion object {
        const val ARGUMENT_IN_APP_NOTIFICATION = "ARGUMENT_IN_APP_NOTIFICATION"
    }

    private lateinit var binding: ActivityInAppNotificationDetailsBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityInAppNotificationDetailsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupToolbarWithHome()
        // Only the home button stays in the toolbar. The notification title is shown in the
        // layout's own title view.
        supportActionBar?.setDisplayShowTitleEnabled(false)

        val notification = intent.getParcelableExtra<AppUserNotification>(ARGUMENT_IN_APP_NOTIFICATION)

        if (notification != null) {
            binding.apply {
                title.text = notification.title
                textBlock.text = notification.message

                // The separator and the action row appear only when the URL is neither null nor
                // empty. Otherwise both are hidden.
                val urlNotEmpty = !notification.url.isNullOrEmpty()
                if (urlNotEmpty) {
                    bottomSeparator.isVisible = true
                    action.isVisible = true
                } else {
                    bottomSeparator.isVisible = false
                    action.isVisible = false
                }

                // The listener is attached even when the action is hidden. Notifications that
                // UserNotificationsHelper treats as custom open the URL with both flags false, and
                // all others open it with both flags true.
                action.setOnClickListener {
                    if (UserNotificationsHelper.isCustomNotification(notification)) {
                        WebRoutesHelper.openUrlInChromeTab(this@InAppNotificationDetailsActivity, notification.url, false, false)
                    } else {
                        WebRoutesHelper.openUrlInChromeTab(this@InAppNotificationDetailsActivity, notification.url, true, true)
                    }
                }
            }
        } else {
            overridePendingTransitionAndFinish()
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        overridePendingTransitionAndFinish()
        return false
    }

    override fun setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "in_app_notification_details")
    }

}
