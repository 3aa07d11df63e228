package de.torralix.fleetbutler.adapter

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.helper.PrintHelper
import de.torralix.fleetbutler_sdk.models.BookingAction

/**
 * Adapter class to put booking actions into a list in
 * the order given.
 */
class BookingActionsAdapter(context: Context, bookingActions: List<BookingAction>)
    : SinglePageAdapter<BookingAction, BookingActionsAdapter.ViewHolder>() {

    /**
     * Entries are fixed at construction, and reload is called with false right away so the list
     * shows them without a loading state.
     */
    init {
        loadData(context, bookingActions)
    }

    private fun loadData(context: Context, bookingActions: List<BookingAction>) {
        setEntries(bookingActions)
        reload(context, false)
    }

    override fun onCreateEntryViewHolder(parent: ViewGroup): ViewHolder {
        val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.layout_booking_action, parent, false)
        return ViewHolder(itemView)
    }

    override fun onCreateLoadingViewHolder(parent: ViewGroup): ViewHolder {
        val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.list_entry_loading, parent, false)
        return ViewHolder(itemView)
    }

    /*
    In order to align the icons with normal list entries, we only add
    a left and right margin of 16dp and don't touch anything vertically.
     */

    override fun onBindEntryViewHolder(holder: ViewHolder, position: Int) {
        val bookingAction = mEntries[position]
        // The cast gives null if the parent has no margin params, in which case no margin is
        // applied.
        val parentLayout = holder.parentLayout?.layoutParams as? ViewGroup.MarginLayoutParams

        // Adjust the layout params for parent in order to have a small margin left and right
        val extraMargin = PrintHelper.dpToPx(16)
        // Only the horizontal margins are set, so the icons line up with normal list entries and
        // vertical spacing stays as the layout defines it.
        parentLayout?.setMargins(extraMargin, 0, extraMargin, 0)
        holder.parentLayout?.layoutParams = parentLayout

        // Hide the bottom separator.
        holder.bottomSeparator?.visibility = View.GONE

        // The list can contain the special "Enforced QR Code" action.
        // Use an icon in this case.
        if(bookingAction.enforceQrCode == true) {
            // Both views are set in each branch, so a recycled holder never shows the QR icon and
            // the letter together.
            holder.bookingActionQrIcon?.visibility = View.VISIBLE
            holder.bookingActionNoIcon?.visibility = View.GONE
        } else {
            holder.bookingActionQrIcon?.visibility = View.GONE
            holder.bookingActionNoIcon?.visibility = View.VISIBLE
            // The first character of the name stands in for an icon. If the name is null or empty,
            // "A" is shown.
            holder.bookingActionNoIcon?.text = bookingAction.name?.firstOrNull()?.toString() ?: "A"
        }

        holder.bookingActionName?.text = bookingAction.name
        // Resets any typeface left on a recycled view to the default.
        holder.bookingActionName?.typeface = Typeface.DEFAULT

        // The listener captures this position's action, so it is set again on every bind.
        holder.parentLayout?.setOnClickListener { view ->
            mOnItemClickListener?.onItemClick(view, bookingAction)
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal val parentLayout = itemView.findViewById<View>(R.id.booking_action_frame)
        // Either show icon or single lettered TextView instead
        internal val bookingActionQrIcon = itemView.findViewById<ImageView>(R.id.image_booking_action)
        /**
         * Stands in for an icon, showing one letter when the action has no QR icon.
         */
        internal val bookingActionNoIcon = itemView.findViewById<TextView>(R.id.booking_action_no_icon)

        internal val bookingActionName = itemView.findViewById<TextView>(R.id.booking_action_name)
        internal val bottomSeparator = itemView.findViewById<View>(R.id.booking_action_separator)
    }
}
