/*
 * Turns an ISO 8601 style duration string into a localized text of days, hours and minutes.
 * parseISO8601DurationIntoSeconds yields a signed total in seconds, and the private formatDuration
 * renders that total with singular or plural string resources from the given Context.
 */
package de.torralix.fleetbutler.helper

import android.content.Context
import de.torralix.fleetbutler.R
import java.util.regex.Matcher
import java.util.regex.Pattern

class TimeHelper {

    companion object {

        @JvmStatic
        private fun formatDuration(context: Context, durationInSeconds: Long): String {
            // Seconds below a whole minute are dropped, so 90061 s gives 1 day, 1 hour, 1 minute.
            // Totals that are zero, under 60 or negative have no positive part and give an empty
            // string.
            val days = durationInSeconds / (60 * 60 * 24)
            val hours = (durationInSeconds % (60 * 60 * 24)) / (60 * 60)
            val minutes = (durationInSeconds % (60 * 60)) / 60

            val sb = StringBuilder()
            if (days > 0) {
                val dayNumber = days.toInt()
                sb.append(
                    if (dayNumber == 1) context.getString(R.string.date_day_singular) else context.getString(
                        R.string.date_day_plural,
                        dayNumber
                    )
                )
            }
            // Parts equal to zero are left out and the comma goes only between parts that are
            // present, so 7200 s yields just the plural hour text.
            if (hours > 0) {
                if (sb.isNotEmpty()) {
                    sb.append(", ")
                }
                val hourNumber = hours.toInt()
                sb.append(
                    if (hourNumber == 1) context.getString(R.string.date_hour_singular) else context.getString(
                        R.string.date_hour_plural,
                        hourNumber
                    )
                )
            }
            if (minutes > 0) {
                if (sb.isNotEmpty()) {
                    sb.append(", ")
                }
                val minuteNumber = minutes.toInt()
                sb.append(
                    if (minuteNumber == 1) context.getString(R.string.date_one_minute) else context.getString(
                        R.string.date_minute_plural,
                        minuteNumber
                    )
                )
            }
            return sb.toString()
        }

        @JvmStatic
        fun getFormattedDurationStringFromISO8601(context: Context, duration: String): String {
            // Throws IllegalArgumentException when the string does not match the pattern.
            return formatDuration(context, parseISO8601DurationIntoSeconds(duration))
        }

        @JvmStatic
        fun parseISO8601DurationIntoSeconds(durationString: String): Long {
            // Group 1 is the leading minus, and groups 2, 5, 8, 11, 14, 17 and 20 hold the signed
            // numbers. An M before the optional T means months, an M after it means minutes, and
            // fractional values do not match.
            val pattern: Pattern =
                Pattern.compile("(-)?P(?:([-+]?\\d+)(Y))?(([-+]?\\d+)(M))?(([-+]?\\d+)(W))?(([-+]?\\d+)(D))?T?(([-+]?\\d+)(H))?(([-+]?\\d+)(M))?(([-+]?\\d+)(S))?")
            val matcher: Matcher = pattern.matcher(durationString)

            if (!matcher.matches()) {
                throw IllegalArgumentException("Invalid duration string: $durationString")
            }

            val years = if (matcher.group(2) != null) matcher.group(2).toLong() else 0L
            val months = if (matcher.group(5) != null) matcher.group(5).toLong() else 0L
            val weeks = if (matcher.group(8) != null) matcher.group(8).toLong() else 0L
            val days = if (matcher.group(11) != null) matcher.group(11).toLong() else 0L
            val hours = if (matcher.group(14) != null) matcher.group(14).toLong() else 0L
            val minutes = if (matcher.group(17) != null) matcher.group(17).toLong() else 0L
            val seconds = if (matcher.group(20) != null) matcher.group(20).toLong() else 0L

            // Years count as 365 days and months as 30 days, so the results are approximate. For
            // example, P1DT2H gives 86400 + 7200 = 93600.
            var totalSeconds = years * 365 * 24 * 60 * 60 + months * 30 * 24 * 60 * 60 +
                    weeks * 7 * 24 * 60 * 60 + days * 24 * 60 * 60 +
                    hours * 60 * 60 + minutes * 60 + seconds
            // The leading minus negates the whole sum, on top of any signs on single parts.
            if (matcher.group(1) != null) {  // Check if negative
                totalSeconds = -totalSeconds
            }
            return totalSeconds
        }
    }
}
