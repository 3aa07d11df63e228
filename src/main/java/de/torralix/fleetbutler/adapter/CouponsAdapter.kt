/*
 * Shows the user's wallet coupons in a paged list, loading each requested page through the Api
 * singleton and binding each coupon's label, validity date, optional description and formatted
 * value into a row. loadPage hands the page result to a CouponsLoadPageCallback together with this
 * adapter and the context. The selection-mode flag is fixed at construction and drives two things:
 * the request's team scope, and whether rows are clickable and pass the tapped coupon to
 * mOnItemClickListener.
 */
package de.torralix.fleetbutler.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.helper.PrintHelper
import de.torralix.fleetbutler_sdk.Api
import de.torralix.fleetbutler_sdk.models.Coupon

class CouponsAdapter : PaginatedAdapter<Coupon, CouponsAdapter.ViewHolder> {

    /**
     * Stays false for the no-argument constructor, which means team scope is ignored in requests
     * and rows are not clickable.
     */
    private var mIsInSelectionMode = false

    /**
     * This constructor provide the CouponsAdapter without selection mode.
     * This means this instance will not request coupons of the selected team but the user coupons
     */
    @Suppress("unused")
    constructor() : super()

    /**
     * This constructor providse the CouponsAdapter.
     *
     * @param isInSelectionMode When set to true, this indicates that the CouponsAdapter will
     *                          request the coupons of the selected team for the user.
     */
    constructor(isInSelectionMode: Boolean) {
        mIsInSelectionMode = isInSelectionMode
    }

    /**
     * Builds the request parameters and sends them straight away, so each call issues one network
     * request for the given page number.
     */
    override fun loadPage(context: Context, page: Int) {
        Api.ParamsForGetCouponsInWalletBuilder()
            .apply {
                setPage(page)
                // The value is inverted: in selection mode (true) ignoreTeamScope is false, so the
                // team scope applies. Outside selection mode it is true.
                setIgnoreTeamScope(!mIsInSelectionMode)
            }
            .let {
                Api.getInstance().getCouponsInWallet(context, it, CouponsLoadPageCallback(context, this))
            }
    }

    /**
     * Inflates the row without attaching it to the parent, because RecyclerView attaches the
     * returned holder's view itself.
     */
    override fun onCreateEntryViewHolder(parent: ViewGroup): ViewHolder {
        return LayoutInflater.from(parent.context).inflate(R.layout.list_entry_coupon, parent, false)
            .let { ViewHolder(it) }
    }

    /**
     * Loading rows reuse the same ViewHolder type. Its view fields are all nullable, so every bind
     * access goes through safe calls.
     */
    override fun onCreateLoadingViewHolder(parent: ViewGroup): ViewHolder {
        return LayoutInflater.from(parent.context).inflate(R.layout.list_entry_loading, parent, false)
            .let { ViewHolder(it) }
    }

    /**
     * The labels sync (the coupon) and async (the title's context) tell the two receivers apart.
     * Nothing is bound unless the title view and its context are non-null.
     */
    override fun onBindEntryViewHolder(holder: ViewHolder, position: Int) {
        mEntries[position].run sync@ {
            with(holder) {
                title?.context?.run async@ {
                    title.text = this@sync.label
                    // If PrintHelper cannot produce a date string, "-" is shown in its place.
                    validUntil?.text = this@async.getString(
                        R.string.coupon_valid_until_text,
                        PrintHelper.getDateString(this@sync.validUntil) ?: "-"
                    )

                    // hide description textview. Only show if description present
                    description?.visibility = View.GONE
                    // Resetting to GONE before the check matters because holders are recycled. A
                    // row that showed a description for an earlier coupon would otherwise keep it
                    // visible.
                    this@sync.description?.let {
                        description?.visibility = View.VISIBLE
                        description?.text = it

                    }
                    value?.text = this@sync.value?.formatted
                    // Each bind sets a new listener that captures the coupon at this position, so
                    // a tap reports the coupon currently shown in the recycled row.
                    if (mIsInSelectionMode) {
                        rootView?.isClickable = true
                        rootView?.setOnClickListener { view ->
                            mOnItemClickListener?.onItemClick(view, this@sync)
                        }
                    } else {
                        rootView?.isClickable = false
                    }
                }
            }
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val rootView: View? = itemView.findViewById(R.id.layout_coupon_item)
        val validUntil: TextView? = itemView.findViewById(R.id.coupon_valid_until)
        val title: TextView? = itemView.findViewById(R.id.coupon_title)
        val description: TextView? = itemView.findViewById(R.id.coupon_description)
        val value: TextView? = itemView.findViewById(R.id.coupon_value)
    }

}
