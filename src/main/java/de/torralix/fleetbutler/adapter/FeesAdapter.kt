/*
 * Renders penalty entries as a timeline list with sticky headers, grouped by penalty reason.
 * getItemViewType sends cancellation, delay and null-reason entries to timeline rows and every
 * other reason to plain title/subtitle/value rows. onCreateViewHolder and onBindEntryViewHolder
 * both rely on that type to choose the layout and the holder cast. A timeline row's look depends
 * on where it sits relative to the first, last and last-paid entries of its reason in mEntries, so
 * entries of one reason are expected to sit next to each other. getHeaderId and
 * onBindHeaderViewHolder group rows using the same reason mapping.
 */
package de.torralix.fleetbutler.adapter

import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter

import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.helper.PrintHelper
import de.torralix.fleetbutler.helper.TimeHelper
import de.torralix.fleetbutler.models.GraphitiPenalty
import de.torralix.fleetbutler_sdk.models.EnumPenaltyReason

/**
 * Entries come from the inherited mEntries list, and the base class supplies the regular and
 * loading view types.
 */
class FeesAdapter : SinglePageAdapter<GraphitiPenalty, RecyclerView.ViewHolder>(), StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {

    // View type 0 is a regular entry, 2 is an entry that is neither a cancellation nor a delay
    override fun getItemViewType(position: Int): Int {
        // Only base type 0 is re-checked, so every other type from the base class, such as the
        // loading row, is returned unchanged.
        val type = super.getItemViewType(position)
        when (type){
            0 -> {
                val item = mEntries[position]
                when (item.reason){
                    // A null reason stays type 0 and is bound as a timeline row, but it matches no
                    // branch there, so it shows only the default visibility and colors.
                    null, EnumPenaltyReason.CANCELLED_BOOKING, EnumPenaltyReason.DELAYED_VEHICLE_RETURN -> {}
                    else -> {
                        return 2
                    }
                }
            }
        }

        return type
    }


    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // The base class is called for every view type. Its holder is discarded for type 2; for
        // any other type it must be non-null, or the !! throws.
        val vh = super.onCreateViewHolder(parent, viewType)
        return when (viewType) {
            2 -> onCreateOtherEntryViewHolder(parent)
            else -> vh!!
        }
    }

    private fun onCreateOtherEntryViewHolder(parent: ViewGroup): OtherEntryViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_entry_generic_icon_title_subtitle_value, parent, false)
        return OtherEntryViewHolder(view)
    }

    override fun onCreateEntryViewHolder(parent: ViewGroup): ViewHolder {
        val root = LayoutInflater.from(parent.context).inflate(R.layout.list_entry_generic_timeline_extended, parent, false)
        return ViewHolder(root)
    }

    override fun onCreateLoadingViewHolder(parent: ViewGroup): ViewHolder {
        val root = LayoutInflater.from(parent.context).inflate(R.layout.list_entry_loading, parent, false)
        return ViewHolder(root)
    }

    override fun onBindEntryViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The type is computed again here so the cast matches the holder that onCreateViewHolder
        // built for this position.
        if (getItemViewType(position) == 2) {
            onBindOtherEntryViewHolder(holder as OtherEntryViewHolder, position)
        } else {
            onBindNormalEntryViewHolder(holder as ViewHolder, position)
        }
    }

    private fun onBindOtherEntryViewHolder(holder: OtherEntryViewHolder, position: Int){
        val item = mEntries[position]

        // Penalty rows are display-only.
        holder.parentView?.isClickable = false
        holder.title?.text = item.title
        holder.subtitle?.text = item.description
        holder.value?.text = item.value?.formatted
    }

    private fun onBindNormalEntryViewHolder(holder: ViewHolder, position: Int) {
        val item = mEntries[position]
        // Nothing is bound if the layout lacks timeline_layout, because the context comes from
        // parentView.
        holder.parentView?.context?.let { context ->
            holder.parentView?.isClickable = false
            // Holders are recycled between positions with different roles, so all defaults are
            // reset first. For example, a holder last used for the first cancellation row would
            // otherwise keep its circle GONE.
            holder.timelineCircle?.visibility = View.VISIBLE
            holder.timelineLine?.visibility = View.VISIBLE
            holder.timelineBottom?.visibility = View.VISIBLE
            holder.timelineTitle?.visibility = View.VISIBLE
            holder.title?.visibility = View.VISIBLE
            holder.subtitle?.visibility = View.GONE

            holder.timelineBottom?.setBackgroundResource(R.color.colorLightLightGray)
            holder.timelineCircle?.setCardBackgroundColor(
                ContextCompat.getColor(context, R.color.colorTextDark)
            )

            when (item.reason) {
                EnumPenaltyReason.CANCELLED_BOOKING -> {
                    // These scans run on every bind, so each bind costs time linear in the list
                    // size.
                    val firstCancellationIndex = mEntries.indexOfFirst { it.reason == EnumPenaltyReason.CANCELLED_BOOKING }
                    val lastCancellationIndex = mEntries.indexOfLast { it.reason == EnumPenaltyReason.CANCELLED_BOOKING }
                    // A cancellation counts as paid when value.cents is non-null. With [free,
                    // paid, paid, start], position 2 is the last paid one.
                    val lastPaidCancellationIndex = mEntries.indexOfLast { it.reason == EnumPenaltyReason.CANCELLED_BOOKING && it.value?.cents != null }

                    // The first cancellation entry becomes the free-cancellation row. Its circle
                    // and line are hidden, and a green-to-primary gradient rises from the bottom.
                    if (position == firstCancellationIndex){
                        // Hide stuff
                        holder.timelineCircle?.visibility = View.GONE
                        holder.timelineLine?.visibility = View.GONE
                        holder.timelineTitle?.text = ""
                        // Set text for free cancellation
                        holder.title?.text = context.getString(R.string.fees_free_cancellation_title)
                        holder.subtitle?.text = context.getString(R.string.fees_free_cancellation_description)
                        holder.subtitle?.visibility = View.VISIBLE
                        holder.timelineBottom?.background = getGradientDrawable(
                            startColor = ContextCompat.getColor(context, R.color.colorGreen),
                            endColor = ContextCompat.getColor(context, R.color.colorPrimary),
                            orientation = GradientDrawable.Orientation.BOTTOM_TOP
                        )
                    } else if (position == lastCancellationIndex){
                        // The last cancellation entry is the booking-start row. It has no fee
                        // title, and its gradient fades from light gray at the top to primary.
                        holder.timelineTitle?.text = context.getString(R.string.fees_booking_start_time_row_title)
                        holder.title?.text = ""
                        holder.timelineBottom?.background = getGradientDrawable(
                            startColor = ContextCompat.getColor(context, R.color.colorLightLightGray),
                            endColor = ContextCompat.getColor(context, R.color.colorPrimary),
                            orientation = GradientDrawable.Orientation.TOP_BOTTOM
                        )
                        holder.timelineCircle?.setCardBackgroundColor(
                            ContextCompat.getColor(context, R.color.colorTextDark)
                        )
                    } else {
                        // It is a normal cancellation fee date
                        item.payload?.maximumDurationToStart?.let {
                            // The timeline label is the remaining time before start, formatted
                            // from the ISO 8601 duration in the payload. It is left unchanged when
                            // the payload has none.
                            val durationInHoursLeft = TimeHelper.getFormattedDurationStringFromISO8601(context, it)
                            holder.timelineTitle?.text = durationInHoursLeft
                        }
                        if (item.value?.formatted != null){
                            holder.title?.text = context.getString(R.string.fees_cancellation_value_title, item.value?.formatted)
                        } else {
                            holder.title?.text = ""
                        }

                        // In the example [free, paid, paid, start], position 2 is drawn red and
                        // position 1 uses the warning color. If the last paid entry is also the
                        // first or last cancellation, no row gets red, because those positions
                        // take the earlier branches.
                        if (position == lastPaidCancellationIndex){
                            holder.timelineCircle?.setCardBackgroundColor(
                                ContextCompat.getColor(context, R.color.colorPerfectRed)
                            )
                            holder.timelineBottom?.setBackgroundResource(R.color.colorPerfectRed)
                        } else {
                            holder.timelineCircle?.setCardBackgroundColor(
                                ContextCompat.getColor(context, R.color.warningBackground)
                            )
                            holder.timelineBottom?.setBackgroundResource(R.color.warningBackground)
                        }
                    }
                }
                EnumPenaltyReason.DELAYED_VEHICLE_RETURN -> {
                    // Unlike the cancellation branch, there is no last-paid lookup. Every delay
                    // row after the second is drawn red.
                    val firstDelayIndex = mEntries.indexOfFirst { it.reason == EnumPenaltyReason.DELAYED_VEHICLE_RETURN }
                    val lastDelayIndex = mEntries.indexOfLast { it.reason == EnumPenaltyReason.DELAYED_VEHICLE_RETURN }
                    //Build bottom phase
                    holder.timelineBottom?.setBackgroundResource(R.color.colorPerfectRed)

                    // The first delay entry shows only its bottom bar, with a gradient from light
                    // gray at the bottom to primary at the top.
                    if (position == firstDelayIndex){
                        // Hide stuff
                        holder.timelineTitle?.visibility = View.GONE
                        holder.title?.visibility = View.GONE
                        holder.timelineCircle?.visibility = View.GONE
                        holder.timelineLine?.visibility = View.GONE
                        holder.timelineBottom?.background = getGradientDrawable(
                            startColor = ContextCompat.getColor(context, R.color.colorLightLightGray),
                            endColor = ContextCompat.getColor(context, R.color.colorPrimary),
                            orientation = GradientDrawable.Orientation.BOTTOM_TOP
                        )
                    } else if (position == firstDelayIndex + 1) {
                        // The entry right after the first delay is the booking-end row. Without a
                        // value, it shows the free-delay title and description.
                        holder.timelineTitle?.text = context.getString(R.string.fees_booking_end_time_row_title)
                        holder.title?.text = if (item.value != null) context.getString(R.string.fees_delay_value_title, item.value?.formatted) else context.getString(R.string.fees_free_delay_title)
                        if (item.value == null){
                            holder.subtitle?.text = context.getString(R.string.fees_free_delay_description)
                            holder.subtitle?.visibility = View.VISIBLE
                        }

                        holder.timelineCircle?.setCardBackgroundColor(ContextCompat.getColor(context, R.color.colorTextDark))
                        // The bar is red when this row has a fee and the warning color when it is
                        // free. That color then starts the closing gradient if this row is also
                        // the last delay.
                        val color = if (item.value != null) R.color.colorPerfectRed else R.color.warningBackground
                        holder.timelineBottom?.setBackgroundResource(color)
                        // With exactly two delay entries, position firstDelayIndex + 1 is also the
                        // last one, so the closing gradient is drawn here and the else branch is
                        // never reached.
                        if (position == lastDelayIndex){
                            holder.timelineBottom?.background = getGradientDrawable(
                                startColor = ContextCompat.getColor(context, color),
                                endColor = ContextCompat.getColor(context, R.color.colorPrimary),
                                orientation = GradientDrawable.Orientation.TOP_BOTTOM
                            )
                        }
                    } else {
                        // The timeline label is the minimum delay for this tier, formatted from
                        // the ISO 8601 duration in the payload.
                        item.payload?.minimumDelayedDuration?.let {
                            val durationInHoursLeft = TimeHelper.getFormattedDurationStringFromISO8601(context, it)
                            holder.timelineTitle?.text = durationInHoursLeft
                        }
                        if (item.value?.formatted != null){
                            holder.title?.text = context.getString(R.string.fees_delay_value_title, item.value?.formatted)
                        } else {
                            holder.title?.text = ""
                        }
                        holder.timelineCircle?.setCardBackgroundColor(ContextCompat.getColor(context, R.color.colorPerfectRed))
                        holder.timelineBottom?.setBackgroundResource(R.color.colorPerfectRed)
                        // The last delay row fades its red bar into primary at the bottom, which
                        // closes the timeline.
                        if (position == lastDelayIndex){
                            holder.timelineBottom?.background = getGradientDrawable(
                                startColor = ContextCompat.getColor(context, R.color.colorPerfectRed),
                                endColor = ContextCompat.getColor(context, R.color.colorPrimary),
                                orientation = GradientDrawable.Orientation.TOP_BOTTOM
                            )
                        }
                    }
                }
                else -> {}
            }
        }
    }

    /**
     * Builds a linear two-color gradient. The start color sits at the side named first in the
     * orientation, so BOTTOM_TOP puts startColor at the bottom.
     */
    private fun getGradientDrawable(startColor: Int, endColor: Int, orientation: GradientDrawable.Orientation): GradientDrawable {
        val drawable = GradientDrawable()
        drawable.orientation = orientation
        drawable.colors = intArrayOf(startColor, endColor)
        return drawable
    }

    override fun getHeaderId(position: Int): Long {
        // An empty list yields -1. Otherwise the position must be a valid index into mEntries.
        if (mEntries.size == 0) return -1
        // Consecutive positions with the same id share one sticky header, so each run of one
        // reason gets one header. Null and other reasons both map to 3.
        return when (mEntries[position].reason){
            EnumPenaltyReason.CANCELLED_BOOKING -> {
                1L
            }
            EnumPenaltyReason.DELAYED_VEHICLE_RETURN -> {
                2L
            }
            else -> {
                3L
            }
        }
    }

    override fun onCreateHeaderViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent?.context).inflate(R.layout.list_entry_general_header, parent, false)
        // An anonymous holder is enough here, because binding touches only itemView.
        return object : RecyclerView.ViewHolder(view) {}
    }

    override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        val item = mEntries[position]
        // The root of list_entry_general_header must be a TextView, or this cast throws.
        holder?.let { it.itemView as TextView }?.let {
            when (item.reason){
                EnumPenaltyReason.CANCELLED_BOOKING -> {
                    it.text = it.context.getString(R.string.fees_cancellation_table_group_title)
                }
                EnumPenaltyReason.DELAYED_VEHICLE_RETURN -> {
                    it.text = it.context.getString(R.string.fees_delay_table_group_title)
                }
                else -> {
                    // Null reasons also fall here and get the misbehaviour title.
                    it.text = it.context.getString(R.string.fees_misbehaviour_group_title)
                }
            }
            // Size, padding and background are applied again on every bind. The padding values go
            // through PrintHelper.dpToPx.
            it.textSize = 24F
            it.setPadding(PrintHelper.dpToPx(16), PrintHelper.dpToPx(32), PrintHelper.dpToPx(16), PrintHelper.dpToPx(16))
            it.setBackgroundColor(ContextCompat.getColor(it.context, R.color.colorPrimary))
        }
    }

    inner class OtherEntryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Views are looked up once per holder. Each field is null when the inflated layout lacks
         * that id, which is why every use goes through a safe call.
         */
        internal val parentView: View? = itemView.findViewById(R.id.root_layout)
        internal val title: TextView? = itemView.findViewById(R.id.title)
        internal val subtitle: TextView? = itemView.findViewById(R.id.subtitle)
        internal val value: TextView? = itemView.findViewById(R.id.value)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The timeline layout uses timeline_layout as its root id, and the bind code reads the
         * context from it.
         */
        internal val parentView: View? = itemView.findViewById(R.id.timeline_layout)
        internal val title: TextView? = itemView.findViewById(R.id.title)
        internal val subtitle: TextView? = itemView.findViewById(R.id.subtitle)
        internal val timelineTitle: TextView? = itemView.findViewById(R.id.timeline_title)
        internal val timelineLine: View? = itemView.findViewById(R.id.timeline_line)
        internal val timelineBottom: View? = itemView.findViewById(R.id.timeline_bottom)
        internal val timelineCircle: CardView? = itemView.findViewById(R.id.timeline_circle)
    }

}
