/*
 * Shows the steps of starting a booking as a plain list, each row labelled by its step type and
 * marked with one of three status indicators. Callers replace the whole list through setEntries,
 * which redraws every row.
 */
package de.torralix.fleetbutler.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import de.torralix.fleetbutler.databinding.ListEntryGenericActionStepBinding
import de.torralix.fleetbutler.models.BookingStartStep
import de.torralix.fleetbutler.models.EnumBookingStartStepStatus

class StartBookingStepsAdapter(private var bookingStartSteps: List<BookingStartStep>) :
    RecyclerView.Adapter<StartBookingStepsAdapter.StartBookingStepViewHolder>() {

    class StartBookingStepViewHolder(private val itemBinding: ListEntryGenericActionStepBinding) :
        RecyclerView.ViewHolder(itemBinding.root) {

        /**
         * The label text comes from the step type's localize, given the row's context.
         */
        fun bind(bookingStartStep: BookingStartStep) {
            val context = itemBinding.frame.context

            itemBinding.action.text = bookingStartStep.type.localize(context)

            // All three indicators are hidden first so a recycled row never shows a stale one
            // beside the new one; the when then reveals the single indicator matching the status.
            itemBinding.pending.visibility = View.GONE
            itemBinding.success.visibility = View.GONE
            itemBinding.failure.visibility = View.GONE

            when (bookingStartStep.status) {
                EnumBookingStartStepStatus.PENDING -> {
                    itemBinding.pending.visibility = View.VISIBLE
                }

                EnumBookingStartStepStatus.SUCCESS -> {
                    itemBinding.success.visibility = View.VISIBLE
                }

                EnumBookingStartStepStatus.FAILURE -> {
                    itemBinding.failure.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Swaps in the new list by reference and reports a full data change, so every visible row is
     * rebound from the new list.
     */
    fun setEntries(bookingStartSteps: List<BookingStartStep>) {
        this.bookingStartSteps = bookingStartSteps
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int)
            : StartBookingStepViewHolder {
        val itemBinding = ListEntryGenericActionStepBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )

        return StartBookingStepViewHolder(itemBinding)
    }

    override fun onBindViewHolder(holder: StartBookingStepViewHolder, position: Int) {
        holder.bind(bookingStartSteps[position])
    }

    override fun getItemCount(): Int = bookingStartSteps.size
}
