/*
 * Binds carpool trips into rows that show the departure date-time and a coloured state label. The
 * label text and colours come from a fixed priority: a cancelled trip first, then a cancelled
 * participation when the current user is not the driver, then a finished trip, then any other
 * state. Each row forwards a tap with its trip to the item click listener.
 */
package de.torralix.fleetbutler.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.helper.PrintHelper
import de.torralix.fleetbutler_sdk.models.CarpoolTrip
import de.torralix.fleetbutler_sdk.models.EnumCarpoolTripParticipation
import de.torralix.fleetbutler_sdk.models.EnumCarpoolTripState
import de.torralix.fleetbutler_sdk.models.EnumCarpoolUserRole

class CarpoolTripsAdapter(
    private val mCurrentCarpoolUserRole: EnumCarpoolUserRole
) :
    SinglePageAdapter<CarpoolTrip, CarpoolTripsAdapter.ViewHolder>() {

    override fun onCreateEntryViewHolder(parent: ViewGroup): ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.list_entry_carpool_trip, parent, false)
        return ViewHolder(itemView)
    }

    override fun onCreateLoadingViewHolder(parent: ViewGroup): ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.list_entry_loading, parent, false)
        return ViewHolder(itemView)
    }

    override fun onBindEntryViewHolder(holder: ViewHolder, position: Int) {
        val trip = mEntries[position]
        // Binding depends on the title view, since its context is used. If the title is missing,
        // nothing in the row is bound, including the click listener.
        holder.carpoolTripTitle?.context?.let { ctx ->
            holder.carpoolTripTitle.visibility = View.GONE
            val departureDateTimeString = PrintHelper.getDateTimeString(trip.departureTime)
            if (departureDateTimeString != null) {
                holder.carpoolTripTitle.visibility = View.VISIBLE
                holder.carpoolTripTitle.text = departureDateTimeString
            }

            // A trip whose state is CANCELLED takes this branch even if its participation is also
            // cancelled, so the trip state text wins over the participation message.
            if (trip.state == EnumCarpoolTripState.CANCELLED) {
                holder.carpoolTripState?.text = PrintHelper.carpoolTripState(ctx, trip.state)
                holder.carpoolTripState?.setTextColor(ContextCompat.getColor(ctx, R.color.colorRed))
                holder.carpoolTripTitle.setTextColor(ContextCompat.getColor(ctx, R.color.colorTextDisabled))
            }
            else if (trip.userParticipation == EnumCarpoolTripParticipation.CANCELLED && mCurrentCarpoolUserRole != EnumCarpoolUserRole.DRIVER) {
                holder.carpoolTripState?.text = ctx.getString(R.string.carpool_trip_participation_cancelled)
                holder.carpoolTripState?.setTextColor(ContextCompat.getColor(ctx, R.color.colorRed))
                holder.carpoolTripTitle.setTextColor(ContextCompat.getColor(ctx, R.color.colorTextDisabled))
            }
            else if (trip.state == EnumCarpoolTripState.FINISHED) {
                holder.carpoolTripState?.text = PrintHelper.carpoolTripState(ctx, trip.state)
                holder.carpoolTripState?.setTextColor(ContextCompat.getColor(ctx, R.color.colorGreen))
                holder.carpoolTripTitle.setTextColor(ContextCompat.getColor(ctx, R.color.colorTextDisabled))
            }
            else {
                holder.carpoolTripState?.text = PrintHelper.carpoolTripState(ctx, trip.state)
                holder.carpoolTripState?.setTextColor(ContextCompat.getColor(ctx, R.color.colorGreen))
                holder.carpoolTripTitle.setTextColor(ContextCompat.getColor(ctx, R.color.colorTextDark))
            }

            // The listener is replaced on each bind, so it always captures the trip at this row's
            // current position.
            holder.rootView?.setOnClickListener { view->
                mOnItemClickListener?.onItemClick(view, trip)
            }
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        internal val rootView: View? = itemView.findViewById(R.id.layout_carpool_trip_item)

        internal val carpoolTripTitle: TextView? = itemView.findViewById(R.id.carpool_trip_title)
        internal val carpoolTripState: TextView? = itemView.findViewById(R.id.carpool_trip_state)
    }
}
