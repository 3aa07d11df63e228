/*
 * Base row for vehicle data with an action. Its texts and icon can be read by the layout but can
 * be written only by subclasses such as the fuel state row. Every tap is passed on without any
 * condition.
 */
package de.torralix.fleetbutler.viewmodels.bookingitemviewmodels

import android.graphics.drawable.Drawable
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.viewmodels.ItemViewModel

/**
 * A row with an icon, a title, a description, an extra hint and an optional action button.
 */
open class VehicleDataActionViewModel(
    title: String?,
    title2: String?,
    description: String?,
    extraInfo: String?,
    button: String?,
    meta: Drawable?,
    private val onClickListener: () -> Unit
) : ItemViewModel {

    // Mutable so a subclass can update the row in place and keep its identity in the adapter.
    var title: String? = title
        protected set
    var title2: String? = title2
        protected set
    var description: String? = description
        protected set
    var extraInfo: String? = extraInfo
        protected set
    var button: String? = button
        protected set
    var meta: Drawable? = meta
        protected set

    override val viewType = 5
    override val layoutId = R.layout.item_vehicle_data_action

    /**
     * Unlike the long text row, there is no check here: a tap calls the listener even when no
     * button text is set.
     */
    fun onClick() {
        onClickListener.invoke()
    }
}
