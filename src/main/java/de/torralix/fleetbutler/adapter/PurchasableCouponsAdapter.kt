/*
 * Shows a paged list of coupons that can be bought, fetching each page from the SDK's Api and
 * handing the results or errors back to PaginatedAdapter through onSuccess and onFailure. Coupon
 * rows and the loading row share one ViewHolder type, whose view fields are looked up once per
 * inflated view. Binding reads entries from mEntries and forwards row clicks, with the tapped
 * coupon, to mOnItemClickListener.
 */
package de.torralix.fleetbutler.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.api.BasicCallback
import de.torralix.fleetbutler_sdk.Api
import de.torralix.fleetbutler_sdk.Callback
import de.torralix.fleetbutler_sdk.models.BuyableCoupon
import de.torralix.fleetbutler_sdk.models.BuyableCouponsResponse

import org.json.JSONObject

class PurchasableCouponsAdapter : PaginatedAdapter<BuyableCoupon, PurchasableCouponsAdapter.ViewHolder>() {

    override fun loadPage(context: Context, page: Int) {
        // Sends the requested page number as the only query parameter; in both callbacks the super
        // call runs first, so BasicCallback's own handling happens before the adapter updates its
        // state.
        Api.getInstance().getBuyableCoupons(context,
            Api.ParamsForGetBuyableCouponsBuilder()
                .apply { setPage(page) },
            object : BasicCallback<BuyableCouponsResponse>(context) {
                // The answer has no pagination, so the loaded coupons are the only page.
                override fun success(t: BuyableCouponsResponse) {
                    super.success(t)
                    onSuccess(t.coupons, null)
                }

                override fun failure(error: Callback.Error, json: JSONObject?) {
                    super.failure(error, json)
                    onFailure(context, error, json)
                }
            }
        )
    }

    override fun onCreateEntryViewHolder(parent: ViewGroup): ViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_entry_purchasable_coupon, parent, false)
        return ViewHolder(itemView)
    }

    override fun onCreateLoadingViewHolder(parent: ViewGroup): ViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_entry_loading, parent, false)
        return ViewHolder(itemView)
    }

    override fun onBindEntryViewHolder(holder: ViewHolder, position: Int) {
        val entry = mEntries[position]

        // The context comes from the title view, so a row whose layout lacks the title stays
        // unbound, with no texts and no click listener set.
        val context = holder.title?.context
        if (context != null) {
            holder.title?.text = entry.label

            holder.validityDuration?.text = entry.validityPeriod?.formatted

            // Hidden first because holders are recycled: without this reset, a coupon with no
            // description would keep showing the previous coupon's description.
            holder.description?.visibility = View.GONE

            val displayText = entry.description
            if (displayText != null) {
                holder.description?.visibility = View.VISIBLE
                holder.description?.text = displayText
            }

            holder.value?.text = entry.value?.formatted

            // The formatted total is passed as the format argument of the localized button string,
            // so the price appears inside the button label.
            holder.purchaseButton?.text = context.getString(
                R.string.purchase_discount_code_button_title,
                entry.totalToPay?.formatted
            )


            holder.rootView?.setOnClickListener { view ->
                mOnItemClickListener?.onItemClick(view, entry)
            }
        }
    }

    /**
     * Each field stays null when the inflated layout lacks that id, which lets the loading layout
     * reuse this holder; every access therefore uses a safe call.
     */
    class ViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        internal val rootView: View? = itemView.findViewById(R.id.layout_purchasable_coupon_item)
        internal val validityDuration: TextView? = itemView.findViewById(R.id.coupon_validity_duration)
        internal val title: TextView? = itemView.findViewById(R.id.coupon_title)
        internal val description: TextView? = itemView.findViewById(R.id.coupon_description)
        internal val value: TextView? = itemView.findViewById(R.id.coupon_value)
        internal val purchaseButton: TextView? = itemView.findViewById(R.id.purchase_button)
    }
}
