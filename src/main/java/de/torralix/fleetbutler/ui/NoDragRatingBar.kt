package de.torralix.fleetbutler.ui

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.RatingBar
import me.zhanghai.android.materialratingbar.MaterialRatingBar
import kotlin.math.ceil

class NoDragRatingBar : MaterialRatingBar {
    var mNoDragRatingBarChangeListener: OnNoDragRatingBarChangeListener? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    /**
     * The touch listener and rating listener are installed on every measure pass, each replacing
     * the previous one.
     */
    @Synchronized
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // limit the dragging events of the rating bar, thus only allowing click events, but not drag events (which result in non-round stars)
        setOnTouchListener(object : OnTouchListener {
            // Holds the x position of the last down event, so a drag is measured from where the
            // finger went down.
            private var downXValue: Float = 0f

            override fun onTouch(v: View, event: MotionEvent): Boolean {
                if (event.action == MotionEvent.ACTION_DOWN) {
                    downXValue = event.x
                    // Returning false lets the rating bar handle the down event as usual.
                    return false
                } else if (event.action == MotionEvent.ACTION_MOVE) {
                    // Every move event is consumed, so dragging never changes the rating
                    // mid-gesture.
                    return true
                } else if (event.action == MotionEvent.ACTION_UP) {
                    // Get the X distance.
                    val currentX = event.x

                    val myDownXValue = this.downXValue

                    var totalMovement = 0.0f

                    // Calculate the total distance that we have moved.
                    if (currentX < myDownXValue) {
                        totalMovement = myDownXValue - currentX
                    } else if (currentX > myDownXValue) {
                        totalMovement = currentX - myDownXValue
                    }

                    // A movement of 10 or more counts as a drag and is consumed,
                    // so only taps reach the rating bar.
                    if (totalMovement >= 10f) {
                        // For example, going down at 100 and up at 112 moves 12, so the release is
                        // swallowed and no rating is set.
                        return true
                    }

                    return false
                }
                return false
            }
        })
        // Setting this replaces any listener set from outside, so callers must register through
        // setOnNoDragRatingBarChangeListener.
        onRatingBarChangeListener =
            RatingBar.OnRatingBarChangeListener { ratingBar, rating, fromUser ->
                if (fromUser) {
                    //This is a fix to always have single full rating stars only
                    ratingBar.rating = ceil(rating.toDouble()).toFloat()
                }
                    // The forwarded rating is the bar's current value, so the rounded-up one set
                    // just above.
                    mNoDragRatingBarChangeListener?.onRatingChanged(ratingBar, ratingBar.rating, fromUser)
            }
    }


    interface OnNoDragRatingBarChangeListener {
        fun onRatingChanged(ratingBar: RatingBar?, rating: Float, fromUser: Boolean)
    }

    fun setOnNoDragRatingBarChangeListener(onNoDragRatingBarChangeListener: OnNoDragRatingBarChangeListener) {
        mNoDragRatingBarChangeListener = onNoDragRatingBarChangeListener
    }


}
