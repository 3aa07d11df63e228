package de.torralix.fleetbutler.adapter

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.extensions.isEllipsized
import de.torralix.fleetbutler.helper.PrintHelper
import de.torralix.fleetbutler_sdk.models.BookableExtra

/**
 * Adapter class to put Bookable Extras into a list, can be used
 * to select them in the first place or just to list them in the end.
 */
class BookableExtrasAdapter(
        private var mIsEditMode: Boolean = true,
        private var mShowDescription: Boolean = true,
        private val mListener: BookableExtraListener? = null
) : SinglePageAdapter<BookableExtra, BookableExtrasAdapter.ViewHolder>() {

    /** Holds all selected bookable extra IDs */
    var selectedBookableExtras = arrayListOf<Int>()

    override fun onCreateEntryViewHolder(parent: ViewGroup): ViewHolder {
        val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.list_entry_generic_option_switch, parent, false)
        return ViewHolder(itemView)
    }

    override fun onCreateLoadingViewHolder(parent: ViewGroup): ViewHolder {
        val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.list_entry_loading, parent, false)
        return ViewHolder(itemView)
    }

    override fun onBindEntryViewHolder(holder: ViewHolder, position: Int) {

        // A layout without row_frame has no context to load drawables, so binding is skipped
        // entirely.
        val context = holder.rootView?.context ?: return
        val bookableExtra = mEntries[position]

        // Title
        holder.bookableExtraTitle?.text = bookableExtra.name

        // Subtitle
        holder.bookableExtraSubtitle?.text =
                PrintHelper.getBookableExtraTariff(bookableExtra.tariff)

        // Icon
        holder.bookableExtraIcon?.setImageDrawable(ContextCompat.getDrawable(context,
                R.drawable.ic_add_white_24dp))

        // Description
        holder.bookableExtraDescription?.visibility = View.GONE
        // Only try to show it, when we actually have one
        if (bookableExtra.description != null && mShowDescription) {
            holder.bookableExtraDescription?.text = bookableExtra.description
            holder.bookableExtraDescription?.visibility = View.VISIBLE
            holder.bookableExtraDescription?.maxLines = 3
            holder.bookableExtraDescription?.ellipsize = TextUtils.TruncateAt.END
            // Must run on every bind, because the root click listener set inside is otherwise kept
            // from the previous entry shown in this recycled holder.
            handleDescriptionTruncation(holder, bookableExtra)
        } else {
            holder.bookableExtraDescriptionShowMore?.visibility = View.GONE
            holder.rootView?.setOnClickListener(null)
        }

        // Both branches set clickability and the icon, because a recycled holder keeps whatever
        // the previous bind left.
        if (mIsEditMode) {
            // In edit mode, make list entries checkable
            // and manage the booking adapter based on which ones are selected
            holder.rootView?.isClickable = true
            holder.bookableExtraSwitch?.setOnCheckedChangeListener(null)
            holder.bookableExtraSwitch?.isChecked =
                    (selectedBookableExtras.contains(bookableExtra.id))

            // Set after isChecked above, so restoring the stored state on bind does not fire this
            // listener for a recycled holder's old entry.
            holder.bookableExtraSwitch?.setOnCheckedChangeListener { view, isChecked ->

                bookableExtra.id?.let {
                    if (isChecked) {
                        // The contains check keeps each ID at most once, even if the listener
                        // fires twice with the same state.
                        if (!selectedBookableExtras.contains(it)) {
                            selectedBookableExtras.add(it)
                        }
                    } else {
                        if (selectedBookableExtras.contains(it)) {
                            selectedBookableExtras.remove(it)
                        }
                    }
                }
                // "Pass through" the callback
                mOnItemClickListener?.onItemClick(view, bookableExtra)
            }
        } else {
            // Not in edit mode, we just want to display booked extras. Disable switches
            // and use the check ImageView instead
            holder.rootView?.isClickable = false
            // The switch is hidden here but never shown again in edit mode, so a holder keeps this
            // state if the mode changes.
            holder.bookableExtraSwitch?.visibility = View.GONE
            holder.bookableExtraIcon?.setImageDrawable(ContextCompat.getDrawable(context,
                    R.drawable.ic_check_white))
        }
    }


    /**
     * Handle text truncation for free text description fields in order to
     * show the full description on demand.
     *
     * @param holder Callers View Holder
     * @param bookableExtra Callers BookableExtra
     */
    private fun handleDescriptionTruncation(holder: ViewHolder,
                                            bookableExtra: BookableExtra
    ) {
        // Only enable "See more" if it is applicable.
        holder.bookableExtraDescription?.post {
            // Runs after layout via post, because ellipsis is only known once the TextView has
            // been measured. Checking before layout would see no truncation.
            if (holder.bookableExtraDescription.isEllipsized()) {
                // Display "See more" icon
                holder.bookableExtraDescriptionShowMore?.visibility = View.VISIBLE
                // Replaces the root click action, so a row with a truncated description opens the
                // full text instead of toggling the switch.
                holder.rootView?.setOnClickListener { view ->
                    mListener?.onTruncatedBookableExtraDescriptionClicked(bookableExtra)
                }
            } else {
                holder.bookableExtraDescriptionShowMore?.visibility = View.GONE

                // Allow root onClick to mapped to the switch action in case
                // the text isn't truncated.
                holder.rootView?.setOnClickListener { view ->
                    holder.bookableExtraSwitch?.let { it.isChecked = !it.isChecked }
                }
            }
        }
    }

    /**
     * Callback for rows whose description is cut off after three lines.
     */
    interface BookableExtraListener {
        fun onTruncatedBookableExtraDescriptionClicked(bookableExtra: BookableExtra)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal val rootView = itemView.findViewById<View>(R.id.row_frame)
        internal val bookableExtraTitle = itemView.findViewById<TextView>(R.id.row_title)
        internal val bookableExtraSubtitle = itemView.findViewById<TextView>(R.id.row_subtitle)
        internal val bookableExtraDescription = itemView.findViewById<TextView>(R.id.row_description)
        internal val bookableExtraDescriptionShowMore = itemView.findViewById<TextView>(R.id.row_description_show_more)
        internal val bookableExtraIcon = itemView.findViewById<ImageView>(R.id.row_icon)
        internal val bookableExtraSwitch = itemView.findViewById<SwitchCompat>(R.id.row_switch)
    }
}
