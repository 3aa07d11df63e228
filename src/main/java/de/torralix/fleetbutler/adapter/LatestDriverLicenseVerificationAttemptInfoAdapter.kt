/*
 * Shows the latest driver license verification attempt as a list of key/value rows. Each
 * LatestAttemptInfo carries a type, and that type picks both the row title and how the untyped
 * value is cast and formatted. The adapter keeps the list and hands each position's element to the
 * view holder's bind. Bind first resets the row and then fills it.
 */
package de.torralix.fleetbutler.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.activities.DriverLicenseVerificationInfoActivity.EnumLatestAttemptInfoType
import de.torralix.fleetbutler.activities.DriverLicenseVerificationInfoActivity.LatestAttemptInfo
import de.torralix.fleetbutler.databinding.ListEntryGenericKeyValueBinding
import de.torralix.fleetbutler.helper.PrintHelper
import de.torralix.fleetbutler.models.EnumGraphitiLatestDriverLicenseVerificationStatus

import java.util.Calendar

@Suppress("UNCHECKED_CAST")
class LatestDriverLicenseVerificationAttemptInfoAdapter(
        private var latestAttemptInfo: List<LatestAttemptInfo>)
    : RecyclerView.Adapter<LatestDriverLicenseVerificationAttemptInfoAdapter.LatestAttemptInfoViewHolder>() {

    /**
     * Replaces the list reference and redraws every row, because notifyDataSetChanged does no
     * diffing and all visible rows bind again.
     */
    fun setEntries(latestAttemptInfo: List<LatestAttemptInfo>) {
        this.latestAttemptInfo = latestAttemptInfo
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LatestAttemptInfoViewHolder =
            LatestAttemptInfoViewHolder(ListEntryGenericKeyValueBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: LatestAttemptInfoViewHolder, position: Int) = holder.bind(latestAttemptInfo[position])

    override fun getItemCount(): Int = latestAttemptInfo.size

    class LatestAttemptInfoViewHolder(
            private val itemBinding: ListEntryGenericKeyValueBinding)
        : RecyclerView.ViewHolder(itemBinding.root) {

        /**
         * Sets a dark "-" first because a recycled holder may still show an earlier row's status
         * colour or value. Any branch whose cast or formatting gives null leaves this placeholder
         * in place.
         */
        fun bind(latestAttemptInfo: LatestAttemptInfo) {
            val context = itemBinding.rowFrame.context
            itemBinding.value.setTextColor(ContextCompat.getColor(context, R.color.colorTextDark))
            itemBinding.value.text = "-"

            itemBinding.title.text = latestAttemptInfo.type.localize(context)
            when (latestAttemptInfo.type) {
                EnumLatestAttemptInfoType.STATE -> {
                    // The safe cast gives null when the value is not the status enum, and that
                    // null is still passed to both PrintHelper calls.
                    val state = latestAttemptInfo.value as? EnumGraphitiLatestDriverLicenseVerificationStatus
                    itemBinding.value.text = PrintHelper.latestDriverLicenseVerificationStatus(context, state)
                    // The colour changes only when the helper returns a non-null colour; otherwise
                    // the dark default set above stays.
                    PrintHelper.latestDriverLicenseVerificationStatusColor(context, state)?.let {
                        itemBinding.value.setTextColor(it)
                    }
                }
                EnumLatestAttemptInfoType.DATE -> {
                    // A value that is not a Calendar, or a null formatted string, keeps the "-"
                    // placeholder.
                    PrintHelper.getDateTimeString(latestAttemptInfo.value as? Calendar)?.let {
                        itemBinding.value.text = it
                    }
                }
                EnumLatestAttemptInfoType.ATTEMPTS_LEFT -> {
                    (latestAttemptInfo.value as? Int)?.also {
                        // An Int such as 3 is shown as "3"; a value that is not an Int leaves "-".
                        it.toString()?.let { value ->
                            itemBinding.value.text = value
                        }
                    }
                }
                // Any value that is not a String leaves "-".
                EnumLatestAttemptInfoType.FAILURE_REASON -> {
                    (latestAttemptInfo.value as? String)?.also {
                        itemBinding.value.text = it
                    }
                }
            }
        }
    }
}
