/*
 * Binds a list of carpool stops into rows, one row per stop. The first and last rows get a home or
 * work icon depending on the trip direction, and the rows between them show a step number. When
 * the trip is flagged as cancelled, every row is greyed out and no click listener is set.
 * Otherwise each row forwards a tap with its stop to the item click listener.
 */
package de.torralix.fleetbutler.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.helper.PrintHelper
import de.torralix.fleetbutler_sdk.models.CarpoolStop
import de.torralix.fleetbutler_sdk.models.EnumCarpoolDirection

class CarpoolTripStopsAdapter(
    private val mCarpoolDirection: EnumCarpoolDirection
) :
    SinglePageAdapter<CarpoolStop, CarpoolTripStopsAdapter.ViewHolder>() {

    /**
     * Only true disables the rows; false and null both leave them enabled and clickable.
     */
    var mIsTripCancelled: Boolean? = false

    override fun onCreateEntryViewHolder(parent: ViewGroup): ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.list_entry_carpool_trip_stop, parent, false)
        return ViewHolder(itemView)
    }

    override fun onCreateLoadingViewHolder(parent: ViewGroup): ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.list_entry_loading, parent, false)
        return ViewHolder(itemView)
    }

    /**
     * Reads the stop at this position from mEntries. Nothing is bound when the row root is absent,
     * because the context is taken from it.
     */
    override fun onBindEntryViewHolder(holder: ViewHolder, position: Int) {
        val stop = mEntries[position]
        holder.rootView?.context?.let { ctx ->

            holder.carpoolStopStepNumber?.visibility = View.GONE
            holder.carpoolStopStepIcon?.visibility = View.GONE

            // Place icons at start and final position instead of numbering
            val iconRes = R.drawable.ic_home
            // The when tests position 0 before the last index, so a single-stop list shows only
            // the start icon. With TO_WORK_TRIP the start is home and the end is work; any other
            // direction swaps them.
            when (position) {
                0 -> {
                    holder.carpoolStopStepIcon?.visibility = View.VISIBLE
                    holder.carpoolStopStepIcon?.setImageDrawable(
                        ContextCompat.getDrawable(
                            ctx,
                            if (mCarpoolDirection == EnumCarpoolDirection.TO_WORK_TRIP) iconRes else R.drawable.ic_work
                        )
                    )
                }
                mEntries.size - 1 -> {
                    holder.carpoolStopStepIcon?.visibility = View.VISIBLE
                    holder.carpoolStopStepIcon?.setImageDrawable(
                        ContextCompat.getDrawable(
                            ctx,
                            if (mCarpoolDirection == EnumCarpoolDirection.TO_WORK_TRIP) R.drawable.ic_work else iconRes
                        )
                    )
                }
                else -> {
                    holder.carpoolStopStepNumber?.visibility = View.VISIBLE
                    // The raw position is shown because index 0 holds the start icon. In a
                    // four-stop list, the middle stops at positions 1 and 2 read "1" and "2".
                    holder.carpoolStopStepNumber?.text = (position).toString()
                }
            }

            // A dash is shown when no time string comes back for the arrival time.
            holder.arrivalTime?.text = PrintHelper.getTimeString(stop.arrivalTime) ?: "-"
            holder.passengerName?.text = stop.user?.name
            // A dash is shown when either the location or its address is null.
            holder.carpoolStopAddress?.text = if (stop.location != null && stop.location.address != null) stop.location.address else "-"

            if (mIsTripCancelled == true) {
                setViewState(holder, false)
            } else {
                setViewState(holder, true)
                holder.rootView?.setOnClickListener { view->
                    mOnItemClickListener?.onItemClick(view, stop)
                }
            }
        }
    }

    /**
     * Switches the icon card background, the navigate icon tint and all three text colours
     * together. When disabled, every one of them uses the same disabled colour.
     */
    private fun setViewState(holder: ViewHolder, isEnabled: Boolean) {
        holder.rootView?.context?.let { ctx ->
            holder.carpoolRowIconLayout?.setCardBackgroundColor(ContextCompat.getColor(ctx, if (isEnabled) R.color.colorWhiteLabelIconsLight else R.color.colorTextDisabled))
            holder.navigateIcon?.imageTintList = ContextCompat.getColorStateList(ctx, if (isEnabled) R.color.colorAccent else R.color.colorTextDisabled)
            holder.arrivalTime?.setTextColor(ContextCompat.getColor(ctx, if (isEnabled) R.color.colorTextLight else R.color.colorTextDisabled))
            holder.passengerName?.setTextColor(ContextCompat.getColor(ctx, if (isEnabled) R.color.colorTextLight else R.color.colorTextDisabled))
            holder.carpoolStopAddress?.setTextColor(ContextCompat.getColor(ctx, if (isEnabled) R.color.colorTextDark else R.color.colorTextDisabled))
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Every lookup gives null when the inflated layout has no view with that id, which is why
         * binding uses safe calls throughout.
         */
        internal val rootView: View? = itemView.findViewById(R.id.layout_carpool_trip_stop_item)

        internal val carpoolStopStepNumber: TextView? = itemView.findViewById(R.id.step_number)
        internal val carpoolStopStepIcon: ImageView? = itemView.findViewById(R.id.step_icon)
        internal val arrivalTime: TextView? = itemView.findViewById(R.id.carpool_stop_arrival_time)
        internal val passengerName: TextView? = itemView.findViewById(R.id.carpool_stop_passenger_name)
        internal val carpoolStopAddress: TextView? = itemView.findViewById(R.id.carpool_stop_address)
        internal val carpoolRowIconLayout: CardView? = itemView.findViewById(R.id.row_icon_layout)
        internal val navigateIcon: ImageView? = itemView.findViewById(R.id.navigate_icon)
    }
}
