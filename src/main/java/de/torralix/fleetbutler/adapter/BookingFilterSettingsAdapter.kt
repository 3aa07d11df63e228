/*
 * Shows the filter options as a checkbox list under sticky headers, one header per filter
 * category. Each row shows an item's name and checked state. A tap flips the checkbox, writes the
 * new state into that same item object and then passes the item to the registered listener. The
 * header library groups rows by the ids from getHeaderId, so items of one category must sit next
 * to each other to share a header.
 */
package de.torralix.fleetbutler.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.recyclerview.widget.RecyclerView

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter

import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.helper.PrintHelper
import de.torralix.fleetbutler.models.EnumFilterSettingsCategory
import de.torralix.fleetbutler.models.FilterSettingsItem

class BookingFilterSettingsAdapter(private var entries: ArrayList<FilterSettingsItem>) : RecyclerView.Adapter<BookingFilterSettingsAdapter.ViewHolder>(), StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {

    private var listener: BookingFilterRecyclerItemListener? = null

    /**
     * Maps each category to a fixed id, and rows with equal ids share one sticky header. An item
     * without a category gets 0. A list ordered state, state, purpose gives the ids 1, 1, 2, which
     * makes two headers.
     */
    override fun getHeaderId(position: Int): Long {
        return when(entries[position].filterCategory) {
            null -> 0
            EnumFilterSettingsCategory.BOOKING_STATE -> 1
            EnumFilterSettingsCategory.BOOKING_PURPOSE -> 2
            EnumFilterSettingsCategory.BOOKING_DRIVER_LOGS -> 3
        }
    }

    override fun onCreateHeaderViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        val inflatedView = LayoutInflater.from(parent?.context).inflate(R.layout.list_entry_general_header, parent, false)
        // The header needs no fields of its own, so an anonymous holder wrapping the inflated view
        // is enough.
        return object : RecyclerView.ViewHolder(inflatedView) {}
    }

    override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        holder?.let {
            (it.itemView as TextView).apply {
                text = PrintHelper.filterSettingsCategory(context, entries[position].filterCategory)
                textSize = 16f
                setPadding(
                    PrintHelper.dpToPx(24),
                    PrintHelper.dpToPx(16),
                    PrintHelper.dpToPx(16),
                    PrintHelper.dpToPx(8))
            }
        }
    }

    /**
     * Swaps the backing list without any notify call, so rows already on screen keep their old
     * binding until the RecyclerView binds them again.
     */
    fun setEntries(entries: ArrayList<FilterSettingsItem>) {
        this.entries = entries
    }

    fun setListener(listener: BookingFilterRecyclerItemListener) {
        this.listener = listener
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Declared non-null, so the checkbox layout must contain row_frame. The context and the
         * click handling both depend on it.
         */
        internal val frame: View = itemView.findViewById(R.id.row_frame)
        internal val rowTitle: TextView? = itemView.findViewById(R.id.row_title)
        internal val rowSubtitle: TextView? = itemView.findViewById(R.id.row_subtitle)
        internal val checkbox: AppCompatCheckBox? = itemView.findViewById(R.id.checkbox)
    }

    override fun getItemCount() = entries.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflatedView = LayoutInflater.from(parent.context).inflate(R.layout.list_entry_generic_checkbox, parent, false)
        return ViewHolder(inflatedView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = entries[position]
        val ctx = holder.frame.context
        holder.rowTitle?.text = PrintHelper.filterName(ctx, item)
        holder.rowSubtitle?.visibility = View.GONE
        // A null checked state is shown as unchecked.
        holder.checkbox?.isChecked = item.checkedState ?: false

        // The whole row toggles the checkbox. For example, null shows as unchecked, and a tap sets
        // the box and item.checkedState to true before the listener sees the item.
        holder.frame.setOnClickListener {
            holder.checkbox?.isChecked = !(holder.checkbox?.isChecked ?: false)
            item.checkedState = holder.checkbox?.isChecked
            entries[position] = item
            listener?.onBookingFilterItemClicked(item)
        }
    }

    /**
     * Receives each item right after its checked state has been changed.
     */
    interface BookingFilterRecyclerItemListener {
        fun onBookingFilterItemClicked(bookingFilterItem: FilterSettingsItem)
    }
}
