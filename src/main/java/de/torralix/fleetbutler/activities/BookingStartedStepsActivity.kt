/*
 * Walks the user through the steps after a booking starts, one page per step in a ViewPager2.
 * onCreate requires a Booking extra and closes at once without one. It builds the step list from
 * the vehicle type, keyfob support, the live charging state and the optional damage protocol, then
 * hands it to BookingStartedStepsAdapter. Step fragments call back through the listener methods:
 * "next" advances the pager or closes on the last page, and FAQ clicks open FAQOverviewActivity
 * with the vehicle's FAQ items. Every exit shown here goes through closeActivity, which reports
 * RESULT_CANCELED.
 */
package de.torralix.fleetbutler.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.viewpager2.widget.ViewPager2
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.activities.FAQOverviewActivity.EnumFAQListFilterState
import de.torralix.fleetbutler.adapter.BookingStartedStepsAdapter
import de.torralix.fleetbutler.adapter.BookingStartedStepsAdapter.EnumBookingStartedStep
import de.torralix.fleetbutler.extensions.overridePendingTransitionOpen
import de.torralix.fleetbutler.fragments.BookingStartedStepFragment
import de.torralix.fleetbutler.fragments.DamageProtocolFragment
import de.torralix.fleetbutler.helper.AnalyticsHelper
import de.torralix.fleetbutler.helper.BookingHelper
import de.torralix.fleetbutler.helper.CarHelper
import de.torralix.fleetbutler.helper.FAQHelper
import de.torralix.fleetbutler.helper.TeamHelper
import de.torralix.fleetbutler.helper.WebRoutesHelper
import de.torralix.fleetbutler.models.FAQItem
import de.torralix.fleetbutler.models.VehicleFAQ
import de.torralix.fleetbutler_sdk.models.Booking
import de.torralix.fleetbutler_sdk.models.CarState
import de.torralix.fleetbutler_sdk.models.DamageProtocol
import de.torralix.fleetbutler_sdk.models.EnumOnOffState
import me.relex.circleindicator.CircleIndicator3

class BookingStartedStepsActivity : ModalBluetoothConnectionAwareActivity(),
    BookingStartedStepFragment.BookingStartedStepListener, DamageProtocolFragment.DamageProtocolListener {

    private lateinit var mBooking: Booking
    private var mDamageProtocol: DamageProtocol? = null

    private lateinit var stepsPager: ViewPager2
    private lateinit var steps: List<EnumBookingStartedStep>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_booking_started_steps)

        //Get the booking from the intent
        (intent.getParcelableExtra(ARGUMENT_BOOKING) as Booking?)?.let {
            mBooking = it
            // The damage protocol is optional; when it stays null, the damage step is left out of
            // the list.
            mDamageProtocol = intent.getParcelableExtra(ARGUMENT_DAMAGE_PROTOCOL)
        }
            ?: run {
                //No booking provided -> close
                closeActivity()
                return
            }

        stepsPager = findViewById(R.id.steps_pager)
        // The list is built once here, so the charging state is sampled only at creation;
        // onNextClicked and the adapter both rely on this same list.
        steps = bookingStartedSteps
        val stepsAdapter =
            BookingStartedStepsAdapter(this, steps, mBooking, mDamageProtocol, this)
        stepsPager.adapter = stepsAdapter

        // The page indicator is attached only when there is more than one page.
        if (steps.size > 1) {
            val indicator = findViewById<CircleIndicator3>(R.id.steps_indicator)
            indicator.setViewPager(stepsPager)
        }

        //Button to close current activity
        findViewById<View>(R.id.close).setOnClickListener { closeActivity() }
    }

    /**
     * Steps are added in a fixed order with a success step last. Example: a charging car with
     * keyfob support, a damage protocol and the feature enabled gives DAMAGE_PROTOCOL,
     * DETACH_CABLE, REMOVE_KEY, SUCCESS. An electric bike without a protocol gives
     * DETACH_BIKE_CABLE, SUCCESS_BIKE.
     */
    private val bookingStartedSteps: List<EnumBookingStartedStep>
        get() {
            val result = mutableListOf<EnumBookingStartedStep>()
            val isBike = CarHelper.isBike(mBooking.car?.vehicleType)
            val isElectricBike = CarHelper.isElectricBike(mBooking.car)
            val isScooter = CarHelper.isScooter(mBooking.car?.vehicleType)
            val isKeyfob = BookingHelper.supportsKeyfob(mBooking)
            // When no connection helper or car state is available, this is null and the
            // detach-cable step is skipped.
            val carState : CarState? = mVehicleConnectionHelper?.carState

            //Choose steps
            if (TeamHelper.featureAdvertiseDamageAssessment() && mDamageProtocol != null)
                result.add(EnumBookingStartedStep.DAMAGE_PROTOCOL_STEP)
            // Bikes take the else branch, so the scooter, keyfob and charging checks apply only to
            // non-bikes.
            if (!isBike) {
                if (carState?.evCharging === EnumOnOffState.ON)
                    result.add(EnumBookingStartedStep.DETACH_CABLE_STEP)
                if (isScooter)
                    result.add(EnumBookingStartedStep.GRAB_HELMET_STEP)
                if (isKeyfob)
                    result.add(EnumBookingStartedStep.REMOVE_KEY_STEP)
                result.add(EnumBookingStartedStep.SUCCESS_STEP)
            } else {
                if (isElectricBike)
                    result.add(EnumBookingStartedStep.DETACH_BIKE_CABLE_STEP)
                result.add(EnumBookingStartedStep.SUCCESS_BIKE_STEP)
            }

            return result
        }

    /**
     * Opens the FAQ overview unfiltered and points it directly at the tapped item's details.
     */
    private fun showFAQItemDetails(faq: VehicleFAQ, faqItem: FAQItem) {
        getFAQOverViewIntent(faq)?.let {
            it.putExtra(
                "ARGUMENT_FILTER",
                EnumFAQListFilterState.ALL.filterName
            )
            it.putExtra("ARGUMENT_DIRECT_FAQ_ITEM_DETAILS", faqItem)
            startActivity(it)
            overridePendingTransitionOpen(R.anim.slide_from_bottom, R.anim.hold)
        }
    }

    /**
     * Opens the FAQ overview filtered to vehicle-start topics without preselecting an item.
     */
    private fun showOtherFAQItem(faq: VehicleFAQ) {
        getFAQOverViewIntent(faq)?.let {
            it.putExtra(
                "ARGUMENT_FILTER",
                EnumFAQListFilterState.START_VEHICLE.filterName
            )
            startActivity(it)
            overridePendingTransitionOpen(R.anim.slide_from_bottom, R.anim.hold)
        }
    }

    /**
     * Returns null when the FAQ has no items, and both callers then do nothing. The items are
     * copied into an ArrayList because the parcelable list extra requires that type.
     */
    private fun getFAQOverViewIntent(faq: VehicleFAQ): Intent? {
        return faq.faqItems?.let {
            val list = ArrayList(it)
            val intent = Intent(this, FAQOverviewActivity::class.java)
            intent.putParcelableArrayListExtra("ARGUMENT_FAQ_ITEMS_LIST", list)
            intent
        }
    }

    override fun setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "booking_started_steps")
    }

    /**
     * Close the current activity
     */
    private fun closeActivity() {
        // Finishing all steps also reports RESULT_CANCELED, the same as closing early.
        setResult(Activity.RESULT_CANCELED)
        finishActivity()
    }

    /**
     * Finish the current activity
     */
    private fun finishActivity() {
        this.finish()
        overridePendingTransitionExit()
    }

    /**
     * With three steps, index 2 equals size - 1 and closes the screen; index 0 smoothly scrolls to
     * page 1.
     */
    override fun onNextClicked() {
        val index = stepsPager.currentItem
        if (index == steps.size - 1) closeActivity() else stepsPager.setCurrentItem(
            stepsPager.currentItem + 1,
            true
        )
    }

    /** A damage step that the pager restored after a recreation reports here, as the adapter's would. */
    override fun onNoNewDamageClicked() = onNextClicked()

    override fun onFAQItemClicked(faqItem: FAQItem) {
        // If no FAQ is found for the car, the tap is ignored.
        FAQHelper.getVehicleFAQ(this, mBooking.car)?.let {
            showFAQItemDetails(it, faqItem)
        }
    }

    override fun onOtherFAQItemClicked() {
        FAQHelper.getVehicleFAQ(this, mBooking.car)?.let {
            showOtherFAQItem(it)
        }
    }

    override fun onUsageInstructionsClicked(url: String) {
        WebRoutesHelper.openUrlInChromeTab(this, url, false, false)
    }

    /**
     * Bike lock battery updates are ignored on this screen.
     */
    override fun onUpdateBikeLockBatteryState(lockBatteryState: Int) {}

    companion object {
        const val ARGUMENT_BOOKING = "ARGUMENT_BOOKING"
        const val ARGUMENT_DAMAGE_PROTOCOL = "ARGUMENT_DAMAGE_PROTOCOL"
    }
}
