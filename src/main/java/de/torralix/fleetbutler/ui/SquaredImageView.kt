/*
 * Forces an image view to a square whose side is its measured width.
 */
package de.torralix.fleetbutler.ui

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * An image view that is always as high as it is wide.
 */
class SquaredImageView : AppCompatImageView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Runs after super so measuredWidth is settled; the height spec is ignored, so a
        // 300-pixel-wide view is 300 high even if the parent allowed 200.
        setMeasuredDimension(measuredWidth, measuredWidth)
    }
}
