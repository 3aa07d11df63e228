/*
 * Stateless date and time helpers: the suggested end of a booking, differences and ranges of
 * Calendar values, ISO 8601 and duration strings, age from a birthday, weekday names, and handing
 * an .ics file to a calendar app. Calendar arguments are only read or cloned, never changed.
 * Differences count elapsed milliseconds, so time zones and calendar fields play no part in them.
 */
package de.torralix.fleetbutler.helper

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import de.torralix.fleetbutler.R
import java.io.File
import java.text.DateFormatSymbols
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class CalendarHelper {

    companion object {

        /** A booking is suggested to last this long, ending on a full quarter hour. */
        private const val RECOMMENDED_DURATION_MINUTES = 120
        /**
         * Step of the grid that the suggested end is rounded up to.
         */
        private const val ROUNDING_MINUTES = 15

        /**
         * The suggested end of a booking that starts at from (now when null): two hours later,
         * rounded up to the next full quarter hour, e.g. 10:05 gives 12:15 and 10:00 gives 12:00.
         */
        @JvmStatic
        fun getSuitableRecommendedCarAvailableUntil(from: Calendar?): Calendar {
            // Cloned, so the add and set calls below do not move the caller's from.
            val until = (from?.clone() as Calendar?) ?: Calendar.getInstance()
            until.add(Calendar.MINUTE, RECOMMENDED_DURATION_MINUTES)
            // Leftover seconds or milliseconds mean the time is past a full minute, so even a
            // minute already on the grid moves up one step: 10:00:30 plus two hours gives
            // 12:00:30, which becomes 12:15.
            val roundUp = until.get(Calendar.SECOND) > 0 || until.get(Calendar.MILLISECOND) > 0
            until.set(Calendar.SECOND, 0)
            until.set(Calendar.MILLISECOND, 0)
            val minute = until.get(Calendar.MINUTE)
            val rest = minute % ROUNDING_MINUTES
            // With rest 0 and no leftover seconds, the time is kept as it is; otherwise the step
            // to the next multiple of 15 is added, e.g. minute 50 adds 5. Calendar carries into
            // the next hour, so 11:55 becomes 12:00.
            if (rest != 0 || roundUp) until.add(Calendar.MINUTE, if (rest == 0) ROUNDING_MINUTES else ROUNDING_MINUTES - rest)
            return until
        }

        /** Whole minutes from from to to, negative when to is earlier. */
        @JvmStatic
        fun getDifferenceInMinutes(from: Long, to: Long): Long = (to - from) / 60_000L

        /**
         * Compares absolute instants, so the time zones of the two Calendars do not matter;
         * integer division cuts toward zero, so 90 s gives 1 and minus 90 s gives -1. The day
         * difference below likewise counts whole 24-hour blocks, so 23:00 to 01:00 the next day
         * gives 0.
         */
        @JvmStatic
        fun getDifferenceInMinutes(from: Calendar, to: Calendar): Long = getDifferenceInMinutes(from.timeInMillis, to.timeInMillis)

        /** Whole days from from to to, negative when to is earlier. */
        @JvmStatic
        fun getDifferenceInDays(from: Calendar, to: Calendar): Long = (to.timeInMillis - from.timeInMillis) / (24 * 60 * 60_000L)

        /** True when date lies between from and until, both included; false when one is missing. */
        @JvmStatic
        fun isWithinRange(date: Calendar?, from: Calendar?, until: Calendar?): Boolean {
            if (date == null || from == null || until == null) return false
            // before and after compare instants, so the three Calendars may be in different time
            // zones.
            return !date.before(from) && !date.after(until)
        }

        /** e.g. "2024-05-01T14:30:00+02:00", in the calendar's own time zone. */
        @JvmStatic
        fun getISO8601String(calendar: Calendar): String {
            // XXX prints the offset with a colon, or Z for a zero offset; a new formatter per call
            // means no SimpleDateFormat is shared between threads.
            val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US)
            format.timeZone = calendar.timeZone
            return format.format(calendar.time)
        }

        /** Full years since the birthday, or null without one. */
        @JvmStatic
        fun getAgeFromBirthday(birthday: Date?): Int? {
            if (birthday == null) return null
            val birth = Calendar.getInstance().apply { time = birthday }
            val today = Calendar.getInstance()
            // Starts from the difference in years and takes one off while this year's birthday is
            // still ahead, e.g. born in October and asked in May.
            var age = today.get(Calendar.YEAR) - birth.get(Calendar.YEAR)
            if (today.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
                || (today.get(Calendar.MONTH) == birth.get(Calendar.MONTH) && today.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
                age--
            }
            return age
        }

        /** The weekday names in the device language, Monday first. */
        @JvmStatic
        fun getAllWeekdaysNames(context: Context?): List<String> {
            // The weekdays array is indexed by the Calendar constants, SUNDAY 1 to SATURDAY 7,
            // with index 0 unused, so mapping the constants in this order puts Monday first.
            val names = DateFormatSymbols.getInstance(Locale.getDefault()).weekdays
            return listOf(Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY,
                Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY).map { names[it] }
        }

        /** e.g. 3_725_000 ms gives "01:02:05". */
        @JvmStatic
        fun millisecondsToHoursTimeString(milliseconds: Long): String {
            // Negative input is clamped to 00:00:00, and hours do not wrap, so 100 hours prints
            // 100:00:00.
            val seconds = Math.max(0L, milliseconds / 1000L)
            return String.format(Locale.getDefault(), "%02d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60)
        }

        /** Opens a downloaded calendar event (.ics) in the calendar app. */
        @JvmStatic
        fun exportToSystemCalendar(context: Activity, file: File) {
            // Nothing happens when DownloadHelper returns no URI for the file.
            val uri = DownloadHelper.getFileUri(context, file) ?: return
            val intent = Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(uri, "text/calendar")
                // The read grant lets the receiving app open this app's content URI.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            try {
                context.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                ErrorHelper.showError(context, context.getString(R.string.common_error_message))
            }
        }
    }
}
