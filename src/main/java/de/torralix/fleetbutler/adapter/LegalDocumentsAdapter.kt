/*
 * A single-page list of attachments, also acting as the adapter for sticky headers. The header id
 * marks each entry as insurance conditions or another document. Consecutive entries with the same
 * id share one header, so the list shows one header per run of the same kind. When the constructor
 * flag says there are no other documents, every header id is -1 and no headers appear.
 */
package de.torralix.fleetbutler.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter

import de.torralix.fleetbutler.R
import de.torralix.fleetbutler_sdk.models.Attachment
import de.torralix.fleetbutler_sdk.models.EnumAttachmentKind

/**
 * The legal documents of a vehicle. When other documents come with the insurance conditions, each
 * group gets a sticky header; a list of insurance conditions only has none.
 */
class LegalDocumentsAdapter(private val hasNonInsuranceDocuments: Boolean) :
    SinglePageAdapter<Attachment, LegalDocumentsAdapter.ViewHolder>(),
    StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {

    override fun onCreateEntryViewHolder(parent: ViewGroup): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_entry_generic_title_value, parent, false))
    }

    override fun onCreateLoadingViewHolder(parent: ViewGroup): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_entry_loading, parent, false))
    }

    override fun onBindEntryViewHolder(holder: ViewHolder, position: Int) {
        val attachment = mEntries[position]
        holder.title?.text = attachment.title
        holder.itemView.setOnClickListener { mOnItemClickListener?.onItemClick(it, attachment) }
    }

    override fun getHeaderId(position: Int): Long {
        // -1 means no header. The size check also covers positions past the entries, such as a
        // loading row.
        if (!hasNonInsuranceDocuments || position >= mEntries.size) return -1
        // Example: the order [other, insurance, insurance] gives the ids 1, 2, 2, so two headers
        // appear. An order of [other, insurance, other] would give three.
        return if (mEntries[position].kind == EnumAttachmentKind.INSURANCE_CONDITIONS) 2 else 1
    }

    override fun onCreateHeaderViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent?.context).inflate(R.layout.list_entry_general_header, parent, false)
        // The header needs no fields of its own, so a plain holder is enough.
        return object : RecyclerView.ViewHolder(view) {}
    }

    override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        // If the inflated header is not a TextView, it is left without text.
        val text = holder?.itemView as? TextView ?: return
        // The header text follows the kind of the entry at this position, matching the id given by
        // getHeaderId.
        text.setText(
            if (mEntries[position].kind == EnumAttachmentKind.INSURANCE_CONDITIONS) R.string.booking_insurance_title
            else R.string.legal_documents_title
        )
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView? = itemView.findViewById(R.id.title)
    }
}
