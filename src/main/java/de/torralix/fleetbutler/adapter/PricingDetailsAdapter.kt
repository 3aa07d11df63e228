/*
 * Lists tariff slots from a single page of entries, grouped under sticky headers.
 * tariffsStartIndex splits the rows into two groups. Positions before it, or all positions when it
 * is -1, get header id 1 and a calculated-tariffs header with info text. Later positions get id 2
 * and an available-tariffs header, which shows the minimum charge when it is nonzero. Each slot
 * row shows its title, optional constraints, a per-unit or per-hour price, and an
 * included-kilometre label unless kilometres cost nothing. pricing is read only to detect a zero
 * per-km price.
 */
package de.torralix.fleetbutler.adapter

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler_sdk.models.Currency
import de.torralix.fleetbutler_sdk.models.Pricing
import de.torralix.fleetbutler_sdk.models.TariffSlot

class PricingDetailsAdapter(
    private val tariffsStartIndex: Int = -1,
    val pricing: Pricing? = null,
    private val minimalChargeValue: Currency? = null
) : SinglePageAdapter<TariffSlot, RecyclerView.ViewHolder>(), StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        // the loading layout has none of these views, so they may be null
        internal val slotTitle = itemView.findViewById<TextView>(R.id.slot_title)
        internal val slotConstraints = itemView.findViewById<TextView>(R.id.slot_constraints)
        internal val slotPrice = itemView.findViewById<TextView>(R.id.slot_price)
        internal val slotIncludedKm = itemView.findViewById<TextView>(R.id.slot_km)
    }

    override fun onCreateEntryViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_entry_tariff_slot, parent, false)
        return ViewHolder(view)
    }

    override fun onCreateLoadingViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_entry_loading, parent, false)
        return ViewHolder(view)
    }

    override fun onBindEntryViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because both create methods in this class return its own ViewHolder.
        this.onBindNormalEntryViewHolder(holder as ViewHolder, position)
    }

    private fun onBindNormalEntryViewHolder(holder: ViewHolder, position: Int) {
        val slot = mEntries[position]

        // Rows from the loading layout have no slot_title, so they are skipped entirely.
        holder.slotTitle?.context?.let { context ->

            holder.slotTitle.text = slot.title
            holder.slotConstraints?.text = slot.constraints
            // Visibility follows the text just set, so a null or empty constraints string hides
            // the line.
            holder.slotConstraints?.visibility =
                if (TextUtils.isEmpty(holder.slotConstraints?.text)) View.GONE
                else View.VISIBLE

            // The per-unit price wins when present. A slot with both prices shows the per-unit
            // one. A slot with neither gets null as its price text.
            val price = if(slot.toPayPerUnit != null) {
                slot.toPayPerUnit
            } else {
                slot.toPayPerHour
            }
            val kmIncluded = slot.kmIncluded

            holder.slotPrice?.text = price?.formatted
            holder.slotIncludedKm?.visibility = View.GONE

            // check if "0 km included"
            val zeroKm = kmIncluded == 0 || (pricing?.toPayPerKm?.cents == 0)
            // The label stays hidden when kmIncluded is null or 0, or when the tariff's per-km
            // price is 0 cents. For example, kmIncluded 50 with toPayPerKm at 0 cents shows
            // nothing.
            kmIncluded?.let { it ->
                if(!zeroKm) {
                    holder.slotIncludedKm?.text = context.getString(R.string.pricing_km_included_short_label, it)
                    holder.slotIncludedKm?.visibility = View.VISIBLE
                }
            }
        }
    }

    override fun getHeaderId(position: Int): Long {
        // Only two header ids exist. With tariffsStartIndex 3, positions 0 to 2 map to 1 and
        // position 3 onward maps to 2; with -1, every row falls under header 1.
        return if(tariffsStartIndex == -1 || position < tariffsStartIndex) {
            1
        }
        else {
            2
        }
    }

    override fun onCreateHeaderViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val view = LayoutInflater
            .from(parent.context)
            .inflate(R.layout.list_entry_calculated_tariffs_header, parent, false)

        // The header holder needs no fields of its own; its views are looked up on each bind.
        return object : RecyclerView.ViewHolder(view) {}
    }

    override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val adapterView = holder.itemView

        val headerTitle: TextView = adapterView.findViewById(R.id.header_title)
        val headerText: TextView = adapterView.findViewById(R.id.header_info_text)

        // Uses the same split as getHeaderId, so the header content matches the group its id
        // stands for.
        if(tariffsStartIndex == -1 || position < tariffsStartIndex) {
            // calculated
            headerText.visibility = View.VISIBLE
            val context = adapterView.context
            headerTitle.text = context?.getString(R.string.booking_calculated_tariffs_title) ?: ""
            headerText.text = context?.getString(R.string.booking_calculated_tariffs_info_text) ?: ""
        }
        else {
            // "normal" tariffs
            headerText.visibility = View.GONE
            // A missing or 0-cent minimum charge leaves the info text hidden.
            minimalChargeValue?.let {
                if(it.cents != 0) {
                    headerText.visibility = View.VISIBLE
                    headerText.text = adapterView.context
                        ?.getString(R.string.booking_pricing_minimum_charge_value_info, it.formatted)
                        ?: ""
                }
            }

            val context = adapterView.context
            headerTitle.text = context?.getString(R.string.tariffs_available_title)
        }

    }
}
