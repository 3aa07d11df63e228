/*
 * Feeds a ViewPager2 with one fragment per entry of the given step list. The list decides which
 * pages appear and in what order. Most steps become a generic step fragment built from an
 * animation or drawable, texts and optional vehicle FAQ entries. The damage step uses a
 * damage-protocol fragment, with this adapter as its listener. Both paths lead into the same
 * outside listener: step fragments receive it directly, and the damage step reaches it through
 * onNoNewDamageClicked.
 */
package de.torralix.fleetbutler.adapter

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.fragments.BookingStartedStepFragment
import de.torralix.fleetbutler.fragments.DamageProtocolFragment
import de.torralix.fleetbutler.helper.FAQHelper
import de.torralix.fleetbutler.models.FAQItem
import de.torralix.fleetbutler.models.VehicleFAQ
import de.torralix.fleetbutler_sdk.models.Booking
import de.torralix.fleetbutler_sdk.models.DamageProtocol

/**
 * Shows steps for
 * (1) Damage report
 * (2) Disconnect charging cable
 * (3) Remove key
 * (4) Grab helmet
 * (5) Booking-Success screen
 */
class BookingStartedStepsAdapter(
    private val activity: AppCompatActivity,
    val steps: List<EnumBookingStartedStep>,
    private val booking: Booking,
    private val damageProtocol: DamageProtocol?,
    private var listener: BookingStartedStepFragment.BookingStartedStepListener?
) : FragmentStateAdapter(activity), DamageProtocolFragment.DamageProtocolListener {

    /**
     * The bike variants reuse the generic step fragment with bike-specific texts or animation. Any
     * subset of these steps, in any order, may be passed as the steps list.
     */
    enum class EnumBookingStartedStep {
        DAMAGE_PROTOCOL_STEP,
        DETACH_CABLE_STEP,
        REMOVE_KEY_STEP,
        GRAB_HELMET_STEP,
        SUCCESS_STEP,
        DETACH_BIKE_CABLE_STEP,
        SUCCESS_BIKE_STEP
    }

    /**
     * One page per entry in steps, independent of how many enum members exist.
     */
    override fun getItemCount(): Int = steps.size

    override fun createFragment(position: Int): Fragment {

        // Used as an expression over the enum, so adding a member to EnumBookingStartedStep does
        // not compile until a branch is added here.
        return when (steps[position]) {

            EnumBookingStartedStep.DAMAGE_PROTOCOL_STEP -> {
                // Passes this adapter as the damage listener, so a "no new damage" answer is
                // forwarded to the step listener.
                DamageProtocolFragment.newInstance(this.damageProtocol, this.booking, this)
            }

            // Looks up the vehicle FAQ for the booked car and adds its charging-cable entry and
            // the car's usage-instructions URL, both of which may be null.
            EnumBookingStartedStep.DETACH_CABLE_STEP -> {
                val car = booking.car
                val vehicleFaq = FAQHelper.getVehicleFAQ(activity, car)
                getBookingStartedStepFragment(
                        "detach_charger.json",
                        null,
                        activity.getString(R.string.charger_disconnect_hint_title),
                        activity.getString(R.string.charger_disconnect_hint_text),
                        activity.getString(R.string.common_next),
                        FAQHelper.getFAQItem(vehicleFaq, "disconnect_charging_cable"),
                        null,
                        vehicleFaq,
                        car?.vehicleUsageInstructionsUrl
                )
            }

            // Same as the car cable step except for the content text.
            EnumBookingStartedStep.DETACH_BIKE_CABLE_STEP -> {
                val car = booking.car
                val vehicleFaq = FAQHelper.getVehicleFAQ(activity, car)
                getBookingStartedStepFragment(
                        "detach_charger.json",
                        null,
                        activity.getString(R.string.charger_disconnect_hint_title),
                        activity.getString(R.string.charger_disconnect_hint_bike_text),
                        activity.getString(R.string.common_next),
                        FAQHelper.getFAQItem(vehicleFaq, "disconnect_charging_cable"),
                        null,
                        vehicleFaq,
                        car?.vehicleUsageInstructionsUrl
                )
            }

            // Offers two FAQ entries, for finding the key and starting the vehicle, and no
            // usage-instructions URL.
            EnumBookingStartedStep.REMOVE_KEY_STEP -> {
                val car = booking.car
                val vehicleFaq = FAQHelper.getVehicleFAQ(activity, car)
                getBookingStartedStepFragment(
                        "glove_box_ani_basic_mit_fob.json",
                        null,
                        activity.getString(R.string.start_booking_success_message_text),
                        activity.getString(R.string.start_booking_success_hint_text),
                        activity.getString(R.string.common_next),
                        FAQHelper.getFAQItem(vehicleFaq, "find_key"),
                        FAQHelper.getFAQItem(vehicleFaq, "start_vehicle"),
                        vehicleFaq,
                        null
                )
            }

            // Needs no vehicle data, so no FAQ lookup is done and all FAQ and instruction
            // arguments are null.
            EnumBookingStartedStep.GRAB_HELMET_STEP -> {

                val headlineText = activity.getString(R.string.grab_helmet_hint_title)
                val contentText = activity.getString(R.string.grab_helmet_hint_text)
                val continueButtonText = activity.getString(R.string.common_next)
                getBookingStartedStepFragment(
                        lottieAnimation = "grab_helmet.json",
                        drawableId = null,
                        headline = headlineText,
                        contentText = contentText,
                        buttonText = continueButtonText,
                        firstFAQ = null,
                        secondFAQ = null,
                        otherFAQ = null,
                        usageInstructions = null
                )
            }

            // The only step shown with a drawable instead of an animation. Every branch passes
            // exactly one of the two.
            EnumBookingStartedStep.SUCCESS_STEP -> {
                getBookingStartedStepFragment(
                        null,
                        R.drawable.ic_check_white,
                        activity.getString(R.string.start_booking_success_title),
                        activity.getString(R.string.start_booking_success_text),
                        activity.getString(R.string.common_ok),
                        null,
                        null,
                        null,
                        null
                )
            }

            EnumBookingStartedStep.SUCCESS_BIKE_STEP -> {
                getBookingStartedStepFragment(
                        "driving_bike.json",
                        null,
                        activity.getString(R.string.start_booking_success_bike_title),
                        activity.getString(R.string.start_booking_success_bike_hint_text),
                        activity.getString(R.string.common_ok),
                        null,
                        null,
                        null,
                        null
                )
            }
        }
    }

    /**
     * Builds the generic step fragment and attaches the listener held at that moment. If the
     * listener is null, the fragment is left without one.
     */
    private fun getBookingStartedStepFragment(
            lottieAnimation: String?,
            drawableId: Int?,
            headline: String,
            contentText: String,
            buttonText: String,
            firstFAQ: FAQItem?,
            secondFAQ: FAQItem?,
            otherFAQ: VehicleFAQ?,
            usageInstructions: String?
    ) = BookingStartedStepFragment.newInstance(
        lottieAnimation,
        drawableId,
        headline,
        contentText,
        buttonText,
        firstFAQ,
        secondFAQ,
        otherFAQ,
        usageInstructions
    ).apply {
        listener?.let {
            setBookingStartedStepListener(it)
        }
    }

    /**
     * Makes the damage step advance the flow the same way the other steps' next buttons do.
     */
    override fun onNoNewDamageClicked() {
        listener?.onNextClicked()
    }
}
