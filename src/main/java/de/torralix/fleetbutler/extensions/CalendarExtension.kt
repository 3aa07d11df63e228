/*
 * Minute-precision calendar helpers: one zeroes seconds and milliseconds in place, the other
 * compares instants by whole epoch minutes.
 */
package de.torralix.fleetbutler.extensions

import java.util.Calendar

fun Calendar.removeSeconds(): Calendar {
    this.set(Calendar.SECOND, 0)
    this.set(Calendar.MILLISECOND, 0)
    return this
}

fun Calendar.isEqualToInMinutes(other: Calendar): Boolean {
    return (this.timeInMillis / (1000 * 60)) == (other.timeInMillis / (1000 * 60))
}
