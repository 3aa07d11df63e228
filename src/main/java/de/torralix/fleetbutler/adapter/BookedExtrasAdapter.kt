/*
 * Shows extras that are already booked as a read-only list. It reuses the switch row layout of the
 * selectable extras list, but every bound row hides the switch, shows a check icon and takes no
 * clicks. Entries come from the `SinglePageAdapter` base through `mEntries`, and the base decides
 * when an entry row or a loading row is created.
 */
package de.torralix.fleetbutler.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.helper.PrintHelper
import de.torralix.fleetbutler_sdk.models.BookableExtra

/**
 * Adapter class to put booked extras into a list.
 */
class BookedExtrasAdapter : SinglePageAdapter<BookableExtra, BookedExtrasAdapter.ViewHolder>() {

    override fun onCreateEntryViewHolder(parent: ViewGroup): ViewHolder {
        val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.list_entry_generic_option_switch, parent, false)
        return ViewHolder(itemView)
    }

    /**
     * The loading row is wrapped in the same `ViewHolder` type, so its view fields are looked up
     * by the entry row's IDs.
     */
    override fun onCreateLoadingViewHolder(parent: ViewGroup): ViewHolder {
        val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.list_entry_loading, parent, false)
        return ViewHolder(itemView)
    }

    override fun onBindEntryViewHolder(holder: ViewHolder, position: Int) {

        // If the row frame is not found, binding stops before any view is changed.
        val context = holder.rootView?.context ?: return
        val bookedExtra = mEntries[position]

        // These three steps run on every bind, so a recycled holder always ends up display-only
        // with the check icon.
        holder.rootView?.isClickable = false
        holder.bookedExtraSwitch?.visibility = View.GONE
        holder.bookedExtraIcon?.setImageDrawable(ContextCompat.getDrawable(context,
            R.drawable.ic_check_white))

        holder.bookedExtraTitle?.text = bookedExtra.name
        // The tariff is turned into display text by `PrintHelper` rather than being shown raw.
        holder.bookedExtraSubtitle?.text = PrintHelper.getBookableExtraTariff(bookedExtra.tariff)

        val description = bookedExtra.description
        // The description is hidden when this entry has none, so a recycled holder does not
        // keep a previous description.
        if(description != null) {
            holder.bookedExtraDescription?.visibility = View.VISIBLE
            holder.bookedExtraDescription?.text = description
        } else {
            holder.bookedExtraDescription?.visibility = View.GONE
        }
    }

    /**
     * Looks up each row view once per holder so that binding does not search the layout again.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal val rootView = itemView.findViewById<View>(R.id.row_frame)
        internal val bookedExtraTitle = itemView.findViewById<TextView>(R.id.row_title)
        internal val bookedExtraSubtitle = itemView.findViewById<TextView>(R.id.row_subtitle)
        internal val bookedExtraDescription = itemView.findViewById<TextView>(R.id.row_description)
        internal val bookedExtraIcon = itemView.findViewById<ImageView>(R.id.row_icon)
        internal val bookedExtraSwitch = itemView.findViewById<SwitchCompat>(R.id.row_switch)
    }
}
