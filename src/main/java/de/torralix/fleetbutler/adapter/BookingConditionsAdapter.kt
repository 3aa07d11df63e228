/*
 * Shows each booking-condition kind as a square button, laid out two per row. The superclass
 * supplies the entry list and the click listener and picks the entry or loading layout. Binding
 * fills in the icon and title and routes clicks back through that inherited listener. The column
 * width is computed once, from the display width and the horizontal margin.
 */
package de.torralix.fleetbutler.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.helper.PrintHelper
import de.torralix.fleetbutler.models.EnumBookingConditionKind

class BookingConditionsAdapter(context: Context) : SinglePageAdapter<EnumBookingConditionKind, BookingConditionsAdapter.ViewHolder>() {

    private val marginValue = context
            .resources
            .getDimensionPixelSize(R.dimen.material_horizontal_margin)

    /**
     * Two columns with four margins in total, for example (1080 - 4 * 16) / 2 = 508 px; the
     * division drops any odd pixel.
     */
    private val itemWidth = (PrintHelper.getDisplayWidth(context, false) - (marginValue * 4)) / 2

    override fun onCreateEntryViewHolder(parent: ViewGroup): ViewHolder {
        val inflatedView = LayoutInflater.from(parent.context)
                .inflate(R.layout.list_entry_generic_square_button, parent, false)
        return ViewHolder(inflatedView)
    }

    override fun onCreateLoadingViewHolder(parent: ViewGroup): ViewHolder {
        val inflatedView = LayoutInflater.from(parent.context)
                .inflate(R.layout.list_entry_loading, parent, false)
        return ViewHolder(inflatedView)
    }

    /**
     * Skips binding when the root frame is missing, since its context is needed for the icon and
     * title lookups.
     */
    override fun onBindEntryViewHolder(holder: ViewHolder, position: Int) {
        holder.rootView?.context?.let {context ->
            if (!holder.isSizeSet) {
                holder.rootView?.layoutParams?.apply { width = itemWidth }.also { holder.rootView?.layoutParams = it }
                holder.isSizeSet = true
            }
            mEntries[position].let { conditionKind ->
                conditionKind.getIconDrawable(context)?.let {
                    holder.conditionIcon?.visibility = View.VISIBLE
                    holder.conditionIcon?.setImageDrawable(it)
                } ?: run {
                    holder.conditionIcon?.visibility = View.GONE
                }
                holder.conditionTitle?.text = context.getString(conditionKind.titleResId)
                // The listener is set again on every bind, so a recycled view reports the kind it
                // currently shows.
                holder.rootView?.setOnClickListener {
                    mOnItemClickListener?.onItemClick(it, conditionKind)
                }
            }
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        internal val rootView: View? = itemView.findViewById(R.id.frame)
        internal val conditionIcon: ImageView? = itemView.findViewById(R.id.icon)
        internal val conditionTitle: TextView? = itemView.findViewById(R.id.title)

        /**
         * Records per holder whether the fixed width has been applied yet.
         */
        internal var isSizeSet = false
    }
}
