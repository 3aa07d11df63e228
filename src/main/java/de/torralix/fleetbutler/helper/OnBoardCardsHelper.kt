/*
 * Builds two dialogs. The first lists the vehicle's cards, and choosing one opens the second. The
 * second is the information dialog, which joins the fuel return requirement and the mileage into
 * one message. Both take the same booking and vehicle state and pass it along unchanged. Both do
 * nothing for a missing or finishing activity.
 */
package de.torralix.fleetbutler.helper

import android.app.Activity
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler_sdk.models.Car
import de.torralix.fleetbutler_sdk.models.RfidSlot

/** Shows the fuel and charging cards kept in a vehicle and what to know when using them. */
class OnBoardCardsHelper {

    companion object {

        /** Lets the user pick one of the cards, then shows its information. */
        @JvmStatic
        fun showOnboardCardsSelectionView(activity: Activity?, cards: List<RfidSlot>, bookingId: Int?, car: Car,
                                          mileage: Float?, isConnected: Boolean, isRunning: Boolean) {
            if (activity == null || activity.isFinishing) return
            // Names are built in the order of the cards, so the index the dialog reports picks the
            // matching card.
            val names = cards.map { PrintHelper.cardName(activity, it) }.toTypedArray()
            MaterialAlertDialogBuilder(activity, R.style.WhiteLabelAlertDialog)
                .setTitle(PrintHelper.getFuelStatusInfoButtonTitle(activity, car.fuelType))
                .setItems(names) { dialog, index ->
                    dialog.dismiss()
                    // The list dialog is dismissed first, so only the information dialog stays on
                    // screen.
                    showCardInformation(activity, cards[index], bookingId, car, mileage, isConnected, isRunning)
                }
                .show()
        }

        /**
         * Shows a card (or, without one, the general refuelling or charging information) with the
         * fuel level the vehicle must be returned with and, during a booking, the current mileage.
         */
        @JvmStatic
        fun showCardInformation(activity: Activity?, rfidSlot: RfidSlot?, bookingId: Int?, car: Car,
                                mileage: Float?, isConnected: Boolean, isRunning: Boolean) {
            if (activity == null || activity.isFinishing) return
            val title = if (rfidSlot != null) PrintHelper.cardName(activity, rfidSlot)
                else PrintHelper.getFuelStatusInfoButtonTitle(activity, car.fuelType)
            val lines = ArrayList<String>()
            // The requirement line appears only when the car states a fuel return level; e.g. 25
            // gives a line asking for at least 25 %.
            car.returnRequirements?.fuel?.let { lines.add(PrintHelper.getFuelReturnRequirementText(activity, car.fuelType, it)) }
            // Mileage shows only while the booking is running; with neither line the message is
            // empty.
            if (isRunning && mileage != null) lines.add(PrintHelper.mileage(activity, mileage))
            AcknowledgementHelper.showAlertDialog(activity, title, lines.joinToString("\n"))
        }
    }
}
