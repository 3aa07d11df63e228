/*
 * A single-page list of a public team's cars in a horizontal preview. Each card shows the car's
 * lowest total price. Setting a positive count of further vehicles turns the last card into a "+N"
 * card. A tap on any card, the "+N" card included, goes to the item click listener with that
 * card's car.
 */
package de.torralix.fleetbutler.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import de.torralix.fleetbutler.R
import de.torralix.fleetbutler_sdk.models.PublicCar

/**
 * The horizontal preview of a public team's cars with their lowest price. When the team has more
 * cars than shown, the last card counts the rest ("+4") instead.
 */
class PublicCarsAdapter : SinglePageAdapter<PublicCar, PublicCarsAdapter.ViewHolder>() {

    /**
     * Zero or less keeps the last card a normal price card.
     */
    var numberOfMoreVehicles: Int = 0

    override fun onCreateEntryViewHolder(parent: ViewGroup): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_entry_generic_square_button, parent, false))
    }

    override fun onCreateLoadingViewHolder(parent: ViewGroup): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_entry_horizontal_card_loading, parent, false))
    }

    override fun onBindEntryViewHolder(holder: ViewHolder, position: Int) {
        val car = mEntries[position]
        // Example: 5 entries with a count of 4 turn the card at position 4 into "+4". A tap on it
        // still passes the fifth car.
        val isMoreCard = numberOfMoreVehicles > 0 && position == mEntries.size - 1
        holder.title?.text = if (isMoreCard) "+$numberOfMoreVehicles" else car.minimumPricing?.totalToPay?.formatted
        holder.itemView.setOnClickListener { mOnItemClickListener?.onItemClick(it, car) }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView? = itemView.findViewById(R.id.title)
    }
}
