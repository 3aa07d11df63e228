/*
 * A paginated list of cars from the available-cars API. Every page request rebuilds the same
 * filter from the values given to the constructor, changing only the page number. Loading starts
 * on its own the first time the adapter is attached to a recycler. Each row shows the car's
 * picture, label, license plate, price and availability. A tap on a row goes to the generic item
 * click listener.
 */
package de.torralix.fleetbutler.adapter

import android.content.Context
import android.location.Location
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.libraries.places.api.model.Place

import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.api.BasicCallback
import de.torralix.fleetbutler.helper.PrintHelper
import de.torralix.fleetbutler.models.GraphitiParking
import de.torralix.fleetbutler_sdk.Api
import de.torralix.fleetbutler_sdk.Callback
import de.torralix.fleetbutler_sdk.models.CarsResponse
import de.torralix.fleetbutler_sdk.models.Car
import de.torralix.fleetbutler_sdk.models.EnumCarsOrder

import java.util.Calendar

import org.json.JSONObject

/**
 * The cars of the selected team that match a search: time range, booking mode, planned distance,
 * the place to search around (the chosen place, else the user's location), a parking and the
 * selected vehicle categories and car features.
 */
class CarsAdapter(
    private val from: Calendar?,
    private val until: Calendar?,
    private val isPrivate: Boolean,
    private val plannedDistance: Int,
    private val lastKnownLocation: Location?,
    private val filteredPlace: Place?,
    private val parking: GraphitiParking?,
    private val vehicleCategoriesSelected: List<VehicleFilterSettingsAdapter.VehicleFilterSettingsItem>?,
    private val carFeaturesSelected: List<VehicleFilterSettingsAdapter.VehicleFilterSettingsItem>?,
    private val isIncludingUnavailableCars: Boolean,
    private val orderListBy: EnumCarsOrder?,
    private val isShowingOnlyUnavailableCars: Boolean
) : PaginatedAdapter<Car, CarsAdapter.ViewHolder>() {

    override fun loadPage(context: Context, page: Int) {
        // Every filter is taken from the constructor, so a different search needs a new adapter.
        val parameters = Api.ParamsForGetCarsAvailableBuilder()
            .setPage(page)
            .setFrom(from)
            .setUntil(until)
            .setIsPrivate(isPrivate)
            .setPlannedDistance(plannedDistance.toFloat())
            .setIncludeUnavailableCars(isIncludingUnavailableCars)
            .setOnlyUnavailableCars(isShowingOnlyUnavailableCars)
            .setOrder(orderListBy)
        // A picked place wins over the device location; with neither, the request carries no
        // coordinates.
        val placeLatLng = filteredPlace?.latLng
        if (placeLatLng != null) {
            parameters.setLat(placeLatLng.latitude.toFloat()).setLng(placeLatLng.longitude.toFloat())
        } else if (lastKnownLocation != null) {
            parameters.setLat(lastKnownLocation.latitude.toFloat()).setLng(lastKnownLocation.longitude.toFloat())
        }
        // The parking filter is set only when a parking with an id was given.
        parking?.id?.let { parameters.setParkingId(it) }
        // Items without a filterId are dropped. An empty result leaves the parameter unset rather
        // than sending an empty list. Example: two selected categories, both without an id, mean
        // no category filter at all.
        vehicleCategoriesSelected?.mapNotNull { it.filterId }?.takeIf { it.isNotEmpty() }?.let { parameters.setVehicleCategoryIds(it) }
        // Car features follow the same rule as the categories above.
        carFeaturesSelected?.mapNotNull { it.filterId }?.takeIf { it.isNotEmpty() }?.let { parameters.setCarFeatureIds(it) }

        Api.getInstance().getCarsAvailable(context, parameters, object : BasicCallback<CarsResponse>(context) {
            override fun success(t: CarsResponse) {
                super.success(t)
                onSuccess(t.cars, t.pagination)
            }

            override fun failure(error: Callback.Error, json: JSONObject?) {
                super.failure(error, json)
                onFailure(context, error, json)
            }
        })
    }

    /** SearchFragment asks for no page itself: the first page loads once the list holds this adapter. */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // A page counter of 0 means nothing has loaded yet, so attaching the adapter again does
        // not request the first page a second time.
        if (mPage == 0) load(recyclerView.context)
    }

    override fun onCreateEntryViewHolder(parent: ViewGroup): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_entry_vehicle_station_based_map, parent, false))
    }

    override fun onCreateLoadingViewHolder(parent: ViewGroup): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_entry_loading, parent, false))
    }

    override fun onBindEntryViewHolder(holder: ViewHolder, position: Int) {
        val car = mEntries[position]
        val context = holder.itemView.context
        holder.model?.text = car.label
        holder.license?.text = car.license
        val imageUrl = car.image?.url
        val imageView = holder.image
        // The picture is requested only when the car has an image URL and the layout has an image
        // view.
        if (imageUrl != null && imageView != null) PrintHelper.picture(context, imageUrl, imageView, 0, false)
        holder.price?.text = car.pricing?.totalToPay?.formatted
        // Only an explicit false counts as unavailable; a null availability shows the "available
        // now" text.
        holder.availability?.setText(
            if (car.available == false) R.string.vehicle_bottom_sheet_not_available_text
            else R.string.dashboard_booking_suggestion_available_now_text
        )
        holder.itemView.setOnClickListener { mOnItemClickListener?.onItemClick(it, car) }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val image: ImageView? = itemView.findViewById(R.id.image)
        val model: TextView? = itemView.findViewById(R.id.model)
        val license: TextView? = itemView.findViewById(R.id.license)
        val price: TextView? = itemView.findViewById(R.id.price)
        val availability: TextView? = itemView.findViewById(R.id.availability)
    }
}
