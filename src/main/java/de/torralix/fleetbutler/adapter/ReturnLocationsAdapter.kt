/*
 * Lists the return areas given at construction, showing each area's center as a name-and-address
 * block with an optional return description. The entries are set and reloaded once from init, so
 * the adapter holds its data before it is attached, and nothing here fetches more. Tapping a row
 * passes its Area to mOnItemClickListener, while tapping the description block opens a dialog with
 * the full description text.
 */
package de.torralix.fleetbutler.adapter

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.helper.AcknowledgementHelper
import de.torralix.fleetbutler.helper.PrintHelper
import de.torralix.fleetbutler_sdk.models.Area

class ReturnLocationsAdapter(context: Context, returnAreas: List<Area>) :
    SinglePageAdapter<Area, ReturnLocationsAdapter.ViewHolder>() {

    class ViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        internal val parentLayout: View? = itemView.findViewById(R.id.return_location_frame)
        internal val returnLocationInfo: TextView? = itemView.findViewById(R.id.return_location_info)
        internal val returnDescriptionLayout: View? = itemView.findViewById(R.id.return_handover_layout)
        internal val returnDescriptionIcon: View? = itemView.findViewById(R.id.image_handover_frame)
        internal val returnDescriptionTitle: TextView? = itemView.findViewById(R.id.handover_title)
        internal val returnDescriptionSeparator: View? = itemView.findViewById(R.id.handover_content_separator)
        internal val returnDescription: TextView? = itemView.findViewById(R.id.handover_description)
    }

    init {
        loadData(context, returnAreas)
    }

    /**
     * Stores the list and calls reload with false; both setEntries and reload come from
     * SinglePageAdapter.
     */
    private fun loadData(context: Context, returnAreas: List<Area>) {
        setEntries(returnAreas)
        reload(context, false)
    }

    override fun onCreateEntryViewHolder(parent: ViewGroup): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_return_location, parent, false)
        return ViewHolder(view)
    }

    override fun onCreateLoadingViewHolder(parent: ViewGroup): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_entry_loading, parent, false)
        return ViewHolder(view)
    }

    override fun onBindEntryViewHolder(holder: ViewHolder, position: Int) {
        val returnLocationAreaItem = mEntries[position]

        // Only areas that have a center get address text and description handling; the row's click
        // listener and visible info text are set either way.
        returnLocationAreaItem.center?.let { returnLocationItem ->

            val addressString = StringBuilder()

            if (!TextUtils.isEmpty(returnLocationItem.name)) {
                addressString.append(returnLocationItem.name)
            }

            // A newline is added only when a name was appended, so a center named Depot gives
            // Depot, a line break, then the address, while an unnamed center gives the address
            // alone.
            addressString.append(if (addressString.isNotEmpty()) "\n" else "")
                .append(PrintHelper.getAddressString(returnLocationItem))

            holder.returnLocationInfo?.text = addressString.toString()

            handleReturnDescription(holder, returnLocationItem.returnDescription)
        }

        holder.returnLocationInfo?.visibility = View.VISIBLE

        holder.parentLayout?.setOnClickListener { v ->
            mOnItemClickListener?.onItemClick(v, returnLocationAreaItem)
        }
    }

    /**
     * A null or empty description hides the whole block; otherwise the block is shown in a compact
     * form with no title and no separator.
     */
    private fun handleReturnDescription(holder: ViewHolder, returnDescription: String?) {
        if (returnDescription.isNullOrEmpty()) {
            holder.returnDescriptionLayout?.visibility = View.GONE
        } else {
            val params = holder.returnDescriptionIcon?.layoutParams as ViewGroup.MarginLayoutParams
            // The icon loses its top margin and is made INVISIBLE rather than GONE, so it still
            // reserves its space in the layout while nothing is drawn.
            params.topMargin = 0
            holder.returnDescriptionIcon?.layoutParams = params
            holder.returnDescriptionIcon?.visibility = View.INVISIBLE

            holder.returnDescriptionTitle?.visibility = View.GONE
            holder.returnDescriptionSeparator?.visibility = View.GONE

            holder.returnDescriptionLayout?.visibility = View.VISIBLE

            holder.returnDescription?.text = returnDescription

            // Show the return description in a dialog on click
            val context = holder.returnDescriptionLayout?.context
            if (context != null) {
                val title = context.getString(R.string.location_return_title)
                holder.returnDescriptionLayout?.setOnClickListener {
                    // The as? cast yields null when the view's context is not an Activity, and
                    // that null is what AcknowledgementHelper receives in that case.
                    AcknowledgementHelper.showAlertDialog(context as? Activity, title, returnDescription)
                }
            }
        }
    }
}
