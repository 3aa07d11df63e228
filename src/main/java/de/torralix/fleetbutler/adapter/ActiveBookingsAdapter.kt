/*
 * A paginated list of booking cards, fed page by page from the bookings API. Each page has its
 * finished bookings removed before it is appended. The first page's full response is also stored
 * as the offline bookings cache. After every page, the title's visibility is worked out again from
 * the entries gathered so far. Taps go to the booking action listener when one is set, and
 * otherwise to the generic item click listener inherited from PaginatedAdapter.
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
import de.torralix.fleetbutler.helper.BookingHelper
import de.torralix.fleetbutler.helper.PrintHelper
import de.torralix.fleetbutler_sdk.Api
import de.torralix.fleetbutler_sdk.Callback
import de.torralix.fleetbutler_sdk.models.Booking
import de.torralix.fleetbutler_sdk.models.BookingsResponse

import org.json.JSONObject

/**
 * The horizontal strip of the user's bookings that are not finished yet. The first page also
 * refreshes the offline bookings cache the dashboard shows while offline. The title is hidden on
 * station-based dashboards and while there is no active booking.
 */
class ActiveBookingsAdapter(
    private val itemWidth: Int,
    private val titleView: TextView?,
    private val isStationBased: Boolean
) : PaginatedAdapter<Booking, ActiveBookingsAdapter.ViewHolder>() {

    /**
     * Receives the tap on a card: start for a booking that can be started, show for any other.
     */
    interface OnBookingActionButtonClickListener {
        fun onStartBookingClicked(booking: Booking)
        fun onShowBookingClicked(booking: Booking)
    }

    /**
     * Null means taps fall back to the generic item click listener.
     */
    private var mOnBookingActionButtonClickListener: OnBookingActionButtonClickListener? = null

    fun setOnBookingActionButtonClickListener(listener: OnBookingActionButtonClickListener?) {
        mOnBookingActionButtonClickListener = listener
    }

    /**
     * Requests one page of the user's bookings; the check below treats page 1 as the first page.
     */
    override fun loadPage(context: Context, page: Int) {
        val parameters = Api.ParamsForGetBookingsBuilder().setPage(page)
        Api.getInstance().getBookings(context, parameters, object : BasicCallback<BookingsResponse>(context) {
            override fun success(t: BookingsResponse) {
                super.success(t)
                // The cache gets the whole first-page response, taken before the finished bookings
                // are filtered out below. Later pages never overwrite it.
                if (page == 1) BookingHelper.setOfflineBookings(context, t)
                // Filtering can leave a page short or empty while more pages remain; a null
                // bookings list is passed on as null.
                onSuccess(t.bookings?.filter { !BookingHelper.isFinished(it.state) }, t.pagination)
                // This runs after onSuccess, so mEntries already holds this page. Example: if page
                // 1 contains only finished bookings, mEntries stays empty and the title is hidden.
                titleView?.visibility = if (isStationBased || mEntries.isEmpty()) View.GONE else View.VISIBLE
            }

            override fun failure(error: Callback.Error, json: JSONObject?) {
                super.failure(error, json)
                // On failure the title keeps whatever visibility it had before.
                onFailure(context, error, json)
            }
        })
    }

    override fun onCreateEntryViewHolder(parent: ViewGroup): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_entry_my_booking_small, parent, false)
        // Cards are narrower than the list, so the next one peeks in.
        view.layoutParams = view.layoutParams.apply { width = itemWidth }
        // Entry cards and loading cards both use this ViewHolder. Its views are looked up as
        // nullable, because the loading layout may lack them.
        return ViewHolder(view)
    }

    override fun onCreateLoadingViewHolder(parent: ViewGroup): ViewHolder {
        // Placeholder card shown while a page is loading.
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_entry_horizontal_card_loading, parent, false))
    }

    /**
     * A tap starts a startable booking and shows any other; without an action listener it goes to
     * the item click listener.
     */
    override fun onBindEntryViewHolder(holder: ViewHolder, position: Int) {
        val booking = mEntries[position]
        val context = holder.itemView.context
        holder.title?.text = booking.car?.label
        holder.license?.text = booking.car?.license
        holder.date?.text = context.getString(
            R.string.date_formatted_from_until,
            PrintHelper.getDateTimeString(booking.from),
            PrintHelper.getDateTimeString(booking.until)
        )
        holder.itemView.setOnClickListener { view ->
            val listener = mOnBookingActionButtonClickListener
            when {
                listener == null -> mOnItemClickListener?.onItemClick(view, booking)
                BookingHelper.isStartable(booking) -> listener.onStartBookingClicked(booking)
                else -> listener.onShowBookingClicked(booking)
            }
        }
    }

    /**
     * Each lookup may return null; the bind code uses safe calls, so a layout without a view just
     * skips it.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView? = itemView.findViewById(R.id.title)
        val license: TextView? = itemView.findViewById(R.id.license)
        val date: TextView? = itemView.findViewById(R.id.date)
    }
}
