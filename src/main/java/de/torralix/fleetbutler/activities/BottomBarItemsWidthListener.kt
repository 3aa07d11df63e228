/*
 * Sizes the bottom bar's item views to equal shares of the bar's width once the bar has been laid
 * out. The listener removes itself on its first call, so the widths are set a single time from the
 * first measured width.
 */
package de.torralix.fleetbutler.activities

import android.view.View
import de.torralix.fleetbutler.extensions.setWidth

class BottomBarItemsWidthListener(
        private val bottomBar: View,
        private val numberOfItems: Int,
        private val listViewLayout: View,
        private val messagesViewLayout: View,
        private val activity: StationBasedMapDashboardActivity,
        private val favoritesViewLayout: View?
) : View.OnLayoutChangeListener {
    override fun onLayoutChange(
            v: View?,
            left: Int,
            top: Int,
            right: Int,
            bottom: Int,
            oldLeft: Int,
            oldTop: Int,
            oldRight: Int,
            oldBottom: Int
    ) {
        // Unregistering first makes this a one-shot listener, so later layout passes no longer
        // resize the items.
        bottomBar.removeOnLayoutChangeListener(this)
        v ?: return

        // Integer division: a 1080 px bar with 4 items gives 270 px each, and any remainder pixels
        // are dropped.
        val viewWidth = v.width / numberOfItems
        listViewLayout.setWidth(viewWidth)
        messagesViewLayout.setWidth(viewWidth)
        // The scan button and favorites view take a share only while visible; hidden ones keep
        // their width.
        activity.mScanQrCodeButton?.let {
            if (it.visibility == View.VISIBLE) {
                it.setWidth(viewWidth)
            }
        }
        favoritesViewLayout?.let {
            if (it.visibility == View.VISIBLE) {
                it.setWidth(viewWidth)
            }
        }
    }
}
