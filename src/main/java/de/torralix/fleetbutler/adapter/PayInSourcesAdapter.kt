/*
 * Shows the user's pay-in sources in a paged RecyclerView list, greying out unavailable ones.
 * loadPage asks the SDK Api for one page and hands the result to PayInSourcesLoadPageCallback
 * together with this adapter. The PaginatedAdapter base supplies mEntries and creates either entry
 * rows or loading rows. The constructor flag picks one of two bindings. In selection mode,
 * available rows are clickable and the options button is hidden. Outside it, the primary marker
 * and the options button are shown instead. Both row clicks and options clicks reach
 * mOnItemClickListener with the bound source.
 */
package de.torralix.fleetbutler.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.helper.PrintHelper
import de.torralix.fleetbutler_sdk.Api
import de.torralix.fleetbutler_sdk.models.EnumPayinSourceAvailability
import de.torralix.fleetbutler_sdk.models.PayinSource

class PayInSourcesAdapter(
    private var mIsInPayinSourceSelectionMode: Boolean = false
) : PaginatedAdapter<PayinSource, PayInSourcesAdapter.ViewHolder>() {

    override fun loadPage(context: Context, page: Int) {
        val api = Api.getInstance()
        val paramsForGetPayinSourcesBuilder = Api.ParamsForGetPayinSourcesBuilder()
        paramsForGetPayinSourcesBuilder.setPage(page)
        // Unavailable sources are requested too, so they appear in the list; binding greys them
        // out and, in selection mode, leaves them unclickable.
        paramsForGetPayinSourcesBuilder.setIncludeUnavailable(true)
        api.getPayinSources(context, paramsForGetPayinSourcesBuilder, PayInSourcesLoadPageCallback(context, this))
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        // the loading layout has none of these views, so they may be null
        internal val rootView = itemView.findViewById<View>(R.id.layout_payin_source_item)
        internal val payInSourceTitle = itemView.findViewById<TextView>(R.id.title)
        internal val payInSourceOwnerName = itemView.findViewById<TextView>(R.id.owner_name)
        internal val payInSourceMoreOptions = itemView.findViewById<View>(R.id.more_options)
        internal val payInSourcePrimaryIndicator = itemView.findViewById<View>(R.id.primary_indicator)
    }

    override fun onCreateEntryViewHolder(parent: ViewGroup): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_entry_pay_in_source, parent, false)
        return ViewHolder(view)
    }

    override fun onCreateLoadingViewHolder(parent: ViewGroup): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_entry_loading, parent, false)
        return ViewHolder(view)
    }

    override fun onBindEntryViewHolder(holder: ViewHolder, position: Int) {
        val payinSource = mEntries[position]

        // Rows from the loading layout have no title view, so this whole block is skipped for them
        // and nothing is bound.
        holder.payInSourceTitle?.context?.let { context ->

            val titleTextColor = ContextCompat.getColor(
                context,
                (if (payinSource.availability === EnumPayinSourceAvailability.AVAILABLE) R.color.colorTextDark
                else R.color.colorLightGray)
            )
            val ownerTextColor = ContextCompat.getColor(
                context,
                if (payinSource.availability === EnumPayinSourceAvailability.AVAILABLE) R.color.colorTextLight
                else R.color.colorLightGray
            )

            val title = PrintHelper.getPayinSourceTitle(context, payinSource)

            // Visibility is reset before the check because holders are recycled; without it, a row
            // with an empty title could keep showing a previous source's text.
            holder.payInSourceTitle.visibility = View.GONE
            holder.payInSourceTitle.setTextColor(titleTextColor)
            if (!TextUtils.isEmpty(title)) {
                holder.payInSourceTitle.visibility = View.VISIBLE
                holder.payInSourceTitle.text = title
            }

            // A null owner name leaves the line hidden, while the colour is still applied.
            holder.payInSourceOwnerName?.visibility = View.GONE
            holder.payInSourceOwnerName?.setTextColor(ownerTextColor)
            payinSource.ownerName
                ?.let {
                    holder.payInSourceOwnerName?.visibility = View.VISIBLE
                    holder.payInSourceOwnerName?.text = it
                }

            // Hidden by default on every bind; it is shown only outside selection mode and only
            // when primary is true, so a null primary leaves it hidden.
            holder.payInSourcePrimaryIndicator?.visibility = View.GONE
            if(!mIsInPayinSourceSelectionMode) {
                payinSource.primary?.let {
                    if(it) {
                        holder.payInSourcePrimaryIndicator?.visibility = View.VISIBLE
                    }
                    else {
                        holder.payInSourcePrimaryIndicator?.visibility = View.GONE

                    }
                }
            }

            if(mIsInPayinSourceSelectionMode) {
                holder.payInSourceMoreOptions?.visibility = View.GONE

                // Only AVAILABLE sources get a row click listener here; other rows are marked not
                // clickable.
                if (payinSource.availability === EnumPayinSourceAvailability.AVAILABLE) {
                    holder.rootView?.isClickable = true
                    holder.rootView?.setOnClickListener { view ->
                        mOnItemClickListener?.onItemClick(view, payinSource)
                    }
                }
                else {
                    holder.rootView?.isClickable = false
                }
            } else {
                // Outside selection mode the row itself is not clickable, so the options button is
                // the way to act on a source.
                holder.rootView?.isClickable = false
                holder.payInSourceMoreOptions?.visibility = View.VISIBLE
            }

            // This listener is set in both modes, even while the button is hidden, and passes the
            // clicked view along with the source.
            holder.payInSourceMoreOptions?.setOnClickListener { view ->
                mOnItemClickListener?.onItemClick(view, payinSource)
            }
        }
    }
}
