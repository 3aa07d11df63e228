/*
 * Adds margins so a list or grid has spaceSize at its outer edges and between items.
 */
package de.torralix.fleetbutler.ui

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Puts spaceSize pixels around every item without doubling them between neighbours: the first row
 * (or column, for a horizontal list) and the first item of each line also get the leading margin.
 */
class MarginItemDecoration(
    private val spaceSize: Int,
    private val spanCount: Int = 1,
    private val orientation: Int = GridLayoutManager.VERTICAL
) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        with(outRect) {
            if (orientation == GridLayoutManager.VERTICAL) {
                // Example, vertical with spanCount 2: item 0 gets all four sides, item 1 only top,
                // right and bottom, item 2 left, right and bottom; each item's right and bottom
                // then form the single gaps. Column counting assumes every item takes one span.
                if (position < spanCount) top = spaceSize
                if (position % spanCount == 0) left = spaceSize
            } else {
                if (position < spanCount) left = spaceSize
                if (position % spanCount == 0) top = spaceSize
            }
            right = spaceSize
            bottom = spaceSize
        }
    }
}
