/*
 * Opens the modal booking screen with the car returned by a successful request, plus the
 * dashboard's current booking inputs. The finished hook dismisses the dashboard's global progress
 * indicator.
 */
package de.torralix.fleetbutler.activities

import android.content.Intent
import android.os.Parcelable
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.api.BasicCallback
import de.torralix.fleetbutler.extensions.overridePendingTransitionOpen
import de.torralix.fleetbutler.helper.TeamHelper
import de.torralix.fleetbutler_sdk.models.Car
import java.util.Calendar

class CreateBookingCallback(
        private val activity: StationBasedMapDashboardActivity,
        private val fromCalendar: Calendar?,
        private val untilCalendar: Calendar?
) : BasicCallback<Car>(activity) {
    override fun success(car: Car) {
        super.success(car)
        // Guards against starting a new screen from a dashboard that is already closing.
        if (activity.isFinishing) return
        val intent = Intent(activity, ModalCreateBookingActivity::class.java).apply {
            putExtra("ARGUMENT_CAR", car as Parcelable)
            putExtra("ARGUMENT_FROM", fromCalendar)
            putExtra("ARGUMENT_UNTIL", untilCalendar)
            putExtra("ARGUMENT_IS_PRIVATE", activity.mIsPrivate)
            // Cost center and customer reference are only requested for non-private bookings, and
            // only when the team feature is enabled.
            putExtra("ARGUMENT_WITH_COST_CENTER", !activity.mIsPrivate && TeamHelper.featureCostCenters())
            putExtra("ARGUMENT_WITH_CUSTOMER_REFERENCE", !activity.mIsPrivate && TeamHelper.featureCustomerReference())
            putExtra("ARGUMENT_PLANNED_DISTANCE", activity.mPlannedDistance)
            // Counts as user-selected only when both ends of the range are set on the dashboard;
            // one end alone gives false.
            putExtra("ARGUMENT_IS_USER_SELECTED_TIME_RANGE", activity.mFrom != null && activity.mUntil != null)
        }
        // If the launcher is null, no screen is started.
        activity.mCreateBookingActivityResultLauncher?.launch(intent)
        activity.overridePendingTransitionOpen(R.anim.slide_from_bottom, R.anim.hold)
    }

    override fun finished() {
        super.finished()
        activity.dismissGlobalProgress()
    }
}
