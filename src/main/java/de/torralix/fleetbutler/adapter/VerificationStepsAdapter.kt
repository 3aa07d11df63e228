/*
 * Shows a list of verification steps, each row with the step's localized type and status. A step
 * whose status is PENDING shows a pending marker and a disclosure icon and reports taps to
 * OnVerificationStepListener. Any other status, null included, shows the completed marker and
 * ignores taps. setEntries swaps the list and redraws every row.
 */
package de.torralix.fleetbutler.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import de.torralix.fleetbutler.databinding.ListEntryGenericActionStateStepBinding
import de.torralix.fleetbutler.models.EnumVerificationStepStatus
import de.torralix.fleetbutler.models.VerificationStep

class VerificationStepsAdapter(
    private var verificationSteps: List<VerificationStep>,
    private var listener: OnVerificationStepListener
) : RecyclerView.Adapter<VerificationStepsAdapter.VerificationStepViewHolder>() {

    interface OnVerificationStepListener {
        fun onVerificationStepClick(verificationStep: VerificationStep)
    }

    class VerificationStepViewHolder(private val itemBinding: ListEntryGenericActionStateStepBinding) :
        RecyclerView.ViewHolder(itemBinding.root) {

        /**
         * Visibilities are reset on every bind because holders are recycled, and a null status
         * leaves the state text empty and shows the row as completed.
         */
        fun bind(verificationStep: VerificationStep, listener: OnVerificationStepListener) = with(itemBinding) {
            val context = itemBinding.frame.context
            action.text = verificationStep.type.localize(context)
            stateInfo.text = verificationStep.status?.localize(context)
            completed.visibility = View.GONE
            pending.visibility = View.GONE
            disclosureIcon.visibility = View.VISIBLE
            if (verificationStep.status == EnumVerificationStepStatus.PENDING) {
                pending.visibility = View.VISIBLE
            } else {
                completed.visibility = View.VISIBLE
                disclosureIcon.visibility = View.GONE
            }
            // The listener is set again on each bind so that it holds this row's current step, and
            // taps on non-pending steps do nothing.
            frame.setOnClickListener {
                if (verificationStep.status == EnumVerificationStepStatus.PENDING) {
                    listener.onVerificationStepClick(verificationStep)
                }
            }
        }
    }

    /**
     * Keeps the given list itself rather than a copy and redraws all rows, since no per-item
     * change is computed.
     */
    fun setEntries(verificationSteps: List<VerificationStep>) {
        this.verificationSteps = verificationSteps
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VerificationStepViewHolder {
        val itemBinding =
            ListEntryGenericActionStateStepBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return VerificationStepViewHolder(itemBinding)
    }

    override fun onBindViewHolder(holder: VerificationStepViewHolder, position: Int) {
        holder.bind(verificationSteps[position], listener)
    }

    override fun getItemCount(): Int {
        return verificationSteps.size
    }
}
