/*
 * Binds GraphitiVehicle entries into fixed-width cards for a station-based map list, building on
 * SinglePageAdapter, which supplies mEntries, mOnItemClickListener and separate entry and loading
 * view creation. The card width is computed once in init and applied once per holder. Each bind
 * first resets the availability views to their defaults and then applies the vehicle's values, so
 * a recycled holder never keeps another vehicle's state. Clicks on the details area pass the bound
 * vehicle to the listener.
 */
package de.torralix.fleetbutler.adapter

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.helper.PrintHelper
import de.torralix.fleetbutler.models.GraphitiVehicle

/**
 * Class for showing vehicles on the station-based map view.
 */
class StationBasedMapVehiclesAdapter constructor(
        context: Context
) : SinglePageAdapter<GraphitiVehicle, StationBasedMapVehiclesAdapter.ViewHolder>() {
    private val mContext: Context = context
    /**
     * Assigned in init, which runs after mContext is initialized because property initializers and
     * init blocks run in declaration order.
     */
    private val mItemWidth: Int

    override fun onCreateEntryViewHolder(parent: ViewGroup): ViewHolder {
        // attachToRoot is false so RecyclerView can attach the view itself while the parent's
        // layout params are still applied.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_entry_vehicle_station_based_map, parent, false)
        return ViewHolder(view)
    }

    override fun onCreateLoadingViewHolder(parent: ViewGroup): ViewHolder {
        // The loading row reuses ViewHolder, and findViewById returns null for any id the inflated
        // layout lacks, which is why every holder field is nullable and checked.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_entry_loading, parent, false)
        return ViewHolder(view)
    }

    override fun onBindEntryViewHolder(holder: ViewHolder, position: Int) {
        // mEntries!! throws if the entries list is null when an entry row is bound.
        val vehicle = mEntries!![position]
        if (holder.bottomStripView != null) {
            holder.bottomStripView!!.visibility = View.VISIBLE
        }
        // Only the first bind of a holder writes the width, and recycled holders keep it
        // afterwards.
        if (!holder.isSizeSet) {
            val params = if (holder.rootView != null) holder.rootView!!.layoutParams else null
            if (params != null) {
                params.width = mItemWidth
            }
            if (holder.rootView != null) {
                holder.rootView!!.layoutParams = params
            }
            holder.isSizeSet = true
        }
        // If the image or its url is null, a placeholder drawable is shown so an earlier vehicle's
        // picture does not remain.
        if (vehicle.image != null && vehicle.image.url != null) {
            if (holder.image != null) {
                PrintHelper.picture(mContext, vehicle.image.url, holder.image, 0, false)
            }
        } else {
            holder.image?.setImageResource(R.drawable.shape_image)
        }
        // A null hasFuelChargeCard counts as false and hides the icon.
        if (vehicle.hasFuelChargeCard == true) {
            if (holder.includedCardImage != null) {
                PrintHelper.setIncludedFuelCardIcon(mContext, vehicle.fuelType, holder.includedCardImage, true)
                holder.includedCardImage!!.visibility = View.VISIBLE
            }
        } else {
            if (holder.includedCardImage != null) {
                holder.includedCardImage!!.visibility = View.GONE
            }
        }
        if (holder.license != null) {
            holder.license!!.text = vehicle.license
        }
        if (vehicle.label != null) {
            if (holder.model != null) {
                holder.model!!.visibility = View.VISIBLE
            }
            holder.model?.text = vehicle.label
        } else {
            if (holder.model != null) {
                holder.model!!.visibility = View.GONE
            }
        }
        // These defaults are written on every bind so a holder that last showed an unavailable
        // vehicle returns to the available look.
        holder.availability?.text = mContext.getString(R.string.dashboard_booking_suggestion_available_now_text)
        holder.availability?.setTextColor(ContextCompat.getColor(mContext, R.color.colorTextDark))
        holder.availability?.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(mContext, R.drawable.ic_clock), null, null, null)
        if (holder.availabilityStrip != null) {
            holder.availabilityStrip!!.visibility = View.GONE
        }
        // Only an explicit false counts as unavailable, and a null value keeps the available
        // defaults.
        if (vehicle.available == false) {
            if (holder.availability != null) {
                holder.availability!!.text = String.format("%s\n%s", mContext.getString(R.string.vehicle_bottom_sheet_not_available_text), mContext.getString(R.string.vehicle_bottom_sheet_not_available_check_calendar_text))
            }
            if (holder.availability != null) {
                // setColorOnPartOfTextView is given the text that was just set and the second line
                // as the part to recolour, so the text must be set before this call.
                PrintHelper.setColorOnPartOfTextView(
                        holder.availability!!, holder.availability!!.text.toString(), mContext.getString(R.string.vehicle_bottom_sheet_not_available_check_calendar_text), ContextCompat.getColor(mContext, R.color.colorTextLight), Typeface.NORMAL
                )
            }
            holder.availability?.setCompoundDrawablesWithIntrinsicBounds(
                    ContextCompat.getDrawable(mContext, R.drawable.ic_clock_red), null, null, null
            )
            // The red clock and error colour are applied after the defaults above, which they
            // overwrite for this bind.
            holder.availability?.setTextColor(ContextCompat.getColor(mContext, R.color.errorBackground))
            if (holder.availabilityStrip != null) {
                holder.availabilityStrip!!.visibility = View.VISIBLE
            }
        }
        // A safe call on pricing means a missing pricing, total or formatted value hides the price
        // and clears its text.
        if (vehicle.pricing?.totalToPay != null && vehicle.pricing.totalToPay.formatted != null) {
            if (holder.price != null) {
                holder.price!!.visibility = View.VISIBLE
            }
            if (holder.price != null) {
                holder.price!!.text = vehicle.pricing.totalToPay.formatted
            }
        } else {
            if (holder.price != null) {
                holder.price!!.visibility = View.GONE
            }
            holder.price?.text = ""
        }
        if (vehicle.distance != null && vehicle.distance.formatted != null) {
            if (holder.distance != null) {
                holder.distance!!.visibility = View.VISIBLE
            }
            if (holder.distance != null) {
                // The formatted distance is inserted into the string resource's placeholder.
                holder.distance!!.text = mContext.getString(R.string.vehicle_bottom_sheet_walking_distance_text, vehicle.distance.formatted)
            }
            holder.distance?.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(mContext, R.drawable.ic_location_24dp), null, null, null)
        } else {
            if (holder.distance != null) {
                holder.distance!!.visibility = View.GONE
            }
        }
        if (vehicle.fuelLevel != null) {
            // The fuel level is converted to Int before PrintHelper.fuelLevel formats it with the
            // vehicle's fuel type.
            val range = vehicle.fuelLevel.toInt()
            if (holder.fuel != null) {
                holder.fuel!!.visibility = View.VISIBLE
            }
            if (holder.fuel != null) {
                holder.fuel!!.text = PrintHelper.fuelLevel(mContext, range, vehicle.fuelType, false)
            }
            if (holder.fuel != null) {
                holder.fuel!!.setCompoundDrawablesRelativeWithIntrinsicBounds(PrintHelper.getFuelTypeDrawable(mContext, vehicle.fuelType, true, false), null, null, null)
            }
        } else {
            if (holder.fuel != null) {
                holder.fuel!!.visibility = View.GONE
            }
        }
        // The lambda captures this bind's vehicle and checks mOnItemClickListener at click time,
        // so a listener set after binding is still used.
        if (holder.vehicleDetails != null) holder.vehicleDetails!!.setOnClickListener { v -> if (mOnItemClickListener != null) mOnItemClickListener!!.onItemClick(v, vehicle) }
    }

    /**
     * Hides the empty-state view each time the base class finishes handling it.
     */
    override fun onAfterEmptyState(emptyState: View) {
        if (emptyState.visibility == View.VISIBLE) emptyState.visibility = View.GONE
    }

    /**
     * Looks up the row views once per inflated view so binding does not search the view tree
     * again.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal val rootView: View? = itemView.findViewById(R.id.frame)
        internal val vehicleDetails: View? = itemView.findViewById(R.id.vehicle_details_small)
        internal val image: ImageView? = itemView.findViewById(R.id.image)
        internal val model: TextView? = itemView.findViewById(R.id.model)
        internal val license: TextView? = itemView.findViewById(R.id.license)
        internal val distance: TextView? = itemView.findViewById(R.id.distance)
        internal val fuel: TextView? = itemView.findViewById(R.id.fuel)
        internal val availability: TextView? = itemView.findViewById(R.id.availability)
        internal val availabilityStrip: View? = itemView.findViewById(R.id.availability_strip)
        internal val price: TextView? = itemView.findViewById(R.id.price)
        internal val includedCardImage: ImageView? = itemView.findViewById(R.id.included_card_image)
        internal val bottomStripView: View? = itemView.findViewById(R.id.bottom_strip)
        /**
         * Per-holder flag that stops onBindEntryViewHolder from rewriting the layout params on
         * every bind.
         */
        internal var isSizeSet = false
    }

    /**
     * The width uses integer math, so a 1080-pixel display gives 1080 * 90 / 100 = 972, and 1081
     * pixels also gives 972 because the fraction is dropped.
     */
    init {

        // Calculate item width (90% of the displays width)
        mItemWidth = PrintHelper.getDisplayWidth(mContext, false) * 90 / 100
    }
}
