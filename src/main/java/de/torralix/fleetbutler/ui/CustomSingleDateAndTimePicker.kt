/*
 * Subclasses SingleDateAndTimePicker unchanged, with only the code and layout-inflation
 * constructors, so no default style attribute can be passed.
 */
package de.torralix.fleetbutler.ui

import android.content.Context
import android.util.AttributeSet
import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker

/**
 * The date and time picker of the time range screen, declared under this name in its layout.
 */
class CustomSingleDateAndTimePicker : SingleDateAndTimePicker {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
}
