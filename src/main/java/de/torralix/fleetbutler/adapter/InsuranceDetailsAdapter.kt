/*
 * Shows a list of insurances, one row each with kind icon, name, deductible, description and an
 * attachment button. Each row hides the parts it has no data for instead of leaving them empty.
 * The attachment button passes the row's attachment to the listener given at construction. The
 * list is supplied once in the constructor, and this adapter has no method to change it.
 */
package de.torralix.fleetbutler.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.helper.CarHelper
import de.torralix.fleetbutler.helper.PrintHelper
import de.torralix.fleetbutler_sdk.models.Attachment

class InsuranceDetailsAdapter(
    private val mEntries: ArrayList<CarHelper.ComparableInsurance>,
    private val mListener: OnAttachmentClickListener?
) : RecyclerView.Adapter<InsuranceDetailsAdapter.ViewHolder>() {

    interface OnAttachmentClickListener {
        fun onAttachmentClick(attachment: Attachment)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_entry_insurance, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val insurance = mEntries[position]
        val context = holder.image.context

        // The icon is collapsed when no drawable exists for the insurance kind.
        val kindDrawable = PrintHelper.getInsuranceKindDrawable(context, insurance.kind)
        if (kindDrawable != null) {
            holder.image.visibility = View.VISIBLE
            holder.image.setImageDrawable(kindDrawable)
        } else {
            holder.image.visibility = View.GONE
        }

        // A non-blank title wins over the kind name; a null, empty or whitespace-only title falls
        // back to the localized kind text.
        if (!insurance.title.isNullOrBlank()) {
            holder.kindText.text = insurance.title
        } else {
            holder.kindText.text = PrintHelper.insuranceKind(context, insurance.kind)
        }

        // The deductible shows only when cents is non-null and non-zero and a formatted string
        // exists. Example: cents 0 with formatted text hides the line, while 50000 cents with
        // formatted text shows the label filled with that text.
        if (insurance.deductibleValue?.cents == null || (insurance.deductibleValue!!.cents == 0)
            || insurance.deductibleValue?.formatted == null
        ) {
            holder.deductible.visibility = View.GONE
        } else {
            holder.deductible.visibility = View.VISIBLE
            holder.deductible.text = context.getString(
                R.string.insurance_deductible_label,
                insurance.deductibleValue!!.formatted
            )
        }

        val description = PrintHelper.insuranceDescription(context, insurance)
        if (description != null) {
            holder.descriptionText.visibility = View.VISIBLE
            holder.descriptionText.text = description
        } else {
            holder.descriptionText.visibility = View.GONE
        }

        // The button appears only when the attachment has a url, yet the click handler below
        // checks only that the attachment exists.
        val attachment = insurance.attachment
        if (attachment?.url != null) {
            holder.showDetails.visibility = View.VISIBLE
        } else {
            holder.showDetails.visibility = View.GONE
        }

        // The click handler is replaced on every bind, so a recycled holder reports the attachment
        // of its current row.
        holder.showDetails.setOnClickListener {
            if (mListener != null && attachment != null) {
                mListener.onAttachmentClick(attachment)
            }
        }
    }

    override fun getItemCount(): Int = mEntries.size

    /**
     * The views are looked up once per holder into non-null properties, so list_entry_insurance
     * must contain all five ids or creating the holder throws.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal val image: ImageView = itemView.findViewById(R.id.image)
        internal val kindText: TextView = itemView.findViewById(R.id.kind)
        internal val deductible: TextView = itemView.findViewById(R.id.deductible)
        internal val descriptionText: TextView = itemView.findViewById(R.id.description)
        internal val showDetails: Button = itemView.findViewById(R.id.attachment)
    }
}
