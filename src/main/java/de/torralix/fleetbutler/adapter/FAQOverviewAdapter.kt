/*
 * Lists FAQ items as clickable title rows, grouped under sticky category headers through
 * StickyRecyclerHeadersAdapter. getHeaderId turns each entry's category string into a numeric
 * group id. onCreateHeaderViewHolder and onBindHeaderViewHolder build and style the header view
 * for a position. Row clicks are forwarded to the optional listener with the bound FAQItem, and
 * setEntries swaps the whole list and redraws it.
 */
package de.torralix.fleetbutler.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter

import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.helper.FAQHelper
import de.torralix.fleetbutler.helper.PrintHelper
import de.torralix.fleetbutler.models.FAQItem

class FAQOverviewAdapter(
    private var mEntries: ArrayList<FAQItem>,
    private val mListener: OnFAQItemClickListener?
) : RecyclerView.Adapter<FAQOverviewAdapter.ViewHolder>(), StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {

    interface OnFAQItemClickListener {
        fun onFAQItemClick(faqItem: FAQItem)
    }

    /**
     * Replaces the list reference rather than copying it, then notifyDataSetChanged rebinds every
     * row and header.
     */
    fun setEntries(entries: ArrayList<FAQItem>) {
        mEntries = entries
        notifyDataSetChanged()
    }

    override fun getHeaderId(position: Int): Long {
        // An empty list and any category other than the three known strings both give -1. Known
        // categories map to 1, 2 and 3.
        return if (mEntries.size == 0) {
            -1
        } else when (mEntries[position].category) {
            "start_vehicle" -> 1
            "drive_vehicle" -> 2
            "return_vehicle" -> 3
            else -> -1
        }
    }

    /**
     * RecyclerView.ViewHolder is abstract, so the header uses an anonymous subclass with no extra
     * fields.
     */
    override fun onCreateHeaderViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        val view =
            LayoutInflater.from(parent?.context).inflate(R.layout.list_entry_general_header, parent, false)
        return object : RecyclerView.ViewHolder(view) {}
    }

    override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        val faqItem: FAQItem = mEntries[position]
        if (holder != null) {
            // The cast requires the header layout's root view to be a TextView; any other root
            // throws ClassCastException here.
            val textView = holder.itemView as TextView
            textView.text = FAQHelper.getFAQCategoryName(textView.context, faqItem.category)
            // The category name is set from FAQHelper, and the size of 18 is in the default unit
            // of TextView.setTextSize, which is sp.
            textView.textSize = 18f
            textView.setPadding(
                PrintHelper.dpToPx(16),
                PrintHelper.dpToPx(16),
                PrintHelper.dpToPx(16),
                PrintHelper.dpToPx(16)
            )
            textView.setBackgroundColor(ContextCompat.getColor(textView.context, R.color.colorPrimary))
        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal val rootView: View? = itemView.findViewById(R.id.layout_faq_item)
        internal val title: TextView? = itemView.findViewById(R.id.faq_title)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_faq_item, parent, false)
        view.setBackgroundColor(ContextCompat.getColor(view.context, R.color.colorPrimary))
        view.setPadding(PrintHelper.dpToPx(16), 0, PrintHelper.dpToPx(16), 0)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val entry = mEntries[position]
        holder.title?.text = entry.title
        // The listener captures the entry bound at this moment. A null listener makes the click do
        // nothing.
        holder.rootView?.setOnClickListener { mListener?.onFAQItemClick(entry) }
    }

    override fun getItemCount(): Int {
        return mEntries.size
    }
}
