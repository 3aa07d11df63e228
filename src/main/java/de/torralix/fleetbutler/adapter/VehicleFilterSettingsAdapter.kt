/*
 * Feeds a RecyclerView with checkbox rows for vehicle-category and car-feature filters, grouped
 * under sticky headers. Both the header id and the header text come from each row's filterType, so
 * rows of one type share one header. Row data lives in the inherited mEntries list. A tap flips
 * the checkbox, stores the new state in that entry and then passes the entry to
 * mOnItemClickListener. VehicleFilterSettingsItem can be parceled, and its companion builds items
 * from model objects and collects their ids.
 */
package de.torralix.fleetbutler.adapter

import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.recyclerview.widget.RecyclerView

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter

import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.models.GraphitiCarFeature
import de.torralix.fleetbutler.models.GraphitiVehicleCategory

class VehicleFilterSettingsAdapter :
    SinglePageAdapter<VehicleFilterSettingsAdapter.VehicleFilterSettingsItem, VehicleFilterSettingsAdapter.ViewHolder>(),
    StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {

    /**
     * Decides which header a row is grouped under and which label that header shows.
     */
    enum class EnumVehicleFilterSettingsType {
        VEHICLE_CATEGORY,
        CAR_FEATURE
    }

    /**
     * Maps vehicle categories to 1 and car features to 2, and rows with equal ids are grouped
     * under one header; a new enum value needs a branch here and in onBindHeaderViewHolder.
     */
    override fun getHeaderId(position: Int): Long {
        return when (mEntries[position].filterType) {
            EnumVehicleFilterSettingsType.VEHICLE_CATEGORY -> 1
            EnumVehicleFilterSettingsType.CAR_FEATURE -> 2
        }
    }

    override fun onCreateHeaderViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        val view =
            LayoutInflater.from(parent?.context).inflate(R.layout.list_entry_general_header, parent, false)
        return object : RecyclerView.ViewHolder(view) {}
    }

    override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        holder?.itemView?.run {
            // The root of list_entry_general_header has to be a TextView, or this cast throws
            // ClassCastException.
            val view = this as TextView
            val context = view.context
            view.text = when (mEntries[position].filterType) {
                EnumVehicleFilterSettingsType.VEHICLE_CATEGORY -> context.getString(R.string.search_vehicle_type_label)
                EnumVehicleFilterSettingsType.CAR_FEATURE -> context.getString(R.string.search_car_features_label)
            }
        }
    }

    override fun onCreateEntryViewHolder(parent: ViewGroup): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.list_entry_generic_checkbox, parent, false)
        return ViewHolder(view)
    }

    override fun onCreateLoadingViewHolder(parent: ViewGroup): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_entry_loading, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mEntries.size
    }

    override fun onBindEntryViewHolder(holder: ViewHolder, position: Int) {
        val item = mEntries[position]
        holder.rowTitle?.text = item.filterName
        // Filter rows never show a subtitle, and hiding it on every bind also resets a recycled
        // view.
        holder.rowSubtitle?.visibility = View.GONE
        // A null checkedState is shown as unchecked.
        holder.checkbox?.isChecked = item.checkedState ?: false
        holder.frame.setOnClickListener {
            // Flips the box, so unchecked becomes true and checked becomes false; if the layout
            // has no checkbox, nothing flips and the stored state below becomes null.
            holder.checkbox?.isChecked = holder.checkbox?.isChecked != true
            item.checkedState = holder.checkbox?.isChecked
            // Writes the updated item back at the position captured when the row was bound, before
            // the listener is told.
            mEntries[position] = item
            mOnItemClickListener?.onItemClick(it, item)
        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * row_frame is required, so creating the holder fails if it is missing; the other three
         * views may be absent and are used with safe calls.
         */
        internal val frame: View = itemView.findViewById(R.id.row_frame)
        internal val rowTitle: TextView? = itemView.findViewById(R.id.row_title)
        internal val rowSubtitle: TextView? = itemView.findViewById(R.id.row_subtitle)
        internal val checkbox: AppCompatCheckBox? = itemView.findViewById(R.id.checkbox)
    }

    data class VehicleFilterSettingsItem(
        val filterName: String?,
        var checkedState: Boolean?,
        val filterType: EnumVehicleFilterSettingsType,
        val filterId: Int?
    ) : Parcelable {
        /**
         * Identity is only the pair of filterType and filterId, and name and checkedState are
         * ignored. For example, a checked and an unchecked CAR_FEATURE item with id 5 are equal.
         */
        override fun equals(other: Any?): Boolean {
            if (other == null || javaClass != other.javaClass) return false
            other as VehicleFilterSettingsItem
            return this.run {
                ((filterId == null && other.filterId == null) || filterId == other.filterId) && filterType == other.filterType
            }
        }

        override fun hashCode(): Int {
            // Uses the same fields as equals, so equal items hash alike; a null id counts as 0,
            // and with type hash h and id 5 the result is h*31+5.
            return filterType.hashCode() * 31 + (filterId ?: 0)
        }

        override fun describeContents(): Int {
            return 0
        }

        // Nullable values are preceded by a 0/1 flag telling whether a value follows
        override fun writeToParcel(dest: Parcel, flags: Int) {
            // The order of writes here must match the order of reads in createFromParcel exactly,
            // or every later field is read from the wrong place.
            dest.writeString(filterName)
            if (checkedState != null) {
                dest.writeInt(1)
                dest.writeInt(if (checkedState == true) 1 else 0)
            } else {
                dest.writeInt(0)
            }
            // The enum is stored by its name and restored with valueOf, which throws
            // IllegalArgumentException for a name it does not know.
            dest.writeString(filterType.name)
            if (filterId != null) {
                dest.writeInt(1)
                dest.writeInt(filterId)
            } else {
                dest.writeInt(0)
            }
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<VehicleFilterSettingsItem> {
                override fun createFromParcel(parcel: Parcel): VehicleFilterSettingsItem {
                    return VehicleFilterSettingsItem(
                        parcel.readString(),
                        if (parcel.readInt() == 0) {
                            null
                        } else {
                            parcel.readInt() != 0
                        },
                        EnumVehicleFilterSettingsType.valueOf(parcel.readString()!!),
                        if (parcel.readInt() == 0) {
                            null
                        } else {
                            parcel.readInt()
                        }
                    )
                }

                override fun newArray(size: Int): Array<VehicleFilterSettingsItem?> {
                    return arrayOfNulls(size)
                }
            }

            /**
             * Items built from a category start unchecked, with the category's name and id.
             */
            @JvmStatic
            fun newInstanceFromVehicleCategory(vehicleCategory: GraphitiVehicleCategory): VehicleFilterSettingsItem {
                return VehicleFilterSettingsItem(
                    vehicleCategory.name,
                    false,
                    EnumVehicleFilterSettingsType.VEHICLE_CATEGORY,
                    vehicleCategory.id
                )
            }

            /**
             * Items built from a car feature start unchecked, with the feature's name and id.
             */
            @JvmStatic
            fun newInstanceFromCarFeature(carFeature: GraphitiCarFeature): VehicleFilterSettingsItem {
                return VehicleFilterSettingsItem(
                    carFeature.name,
                    false,
                    EnumVehicleFilterSettingsType.CAR_FEATURE,
                    carFeature.id
                )
            }

            @JvmStatic
            fun getFilterIdsList(vehicleFilterSettingsItems: ArrayList<VehicleFilterSettingsItem>): ArrayList<Int> {
                // Keeps input order and duplicates, skips null ids and ignores type and checked
                // state, so ids [3, null, 7] give [3, 7] and an empty input gives an empty list.
                val returnList = ArrayList<Int>()
                vehicleFilterSettingsItems.forEach { item ->
                    item.filterId?.let { returnList.add(it) }
                }
                return returnList
            }
        }
    }
}
