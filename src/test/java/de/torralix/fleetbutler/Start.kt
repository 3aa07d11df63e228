/*
 * Launches RoutingActivity with a launcher intent while a backend runs. It then builds each
 * activity the app queued next until none is queued or an intent names no class. It runs the main
 * looper so backend replies land, and prints the last screen's texts and buttons. The companion's
 * screen function renders a view tree as lines, and StartTest matches its assertions against those
 * lines.
 */
package de.torralix.fleetbutler

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import de.torralix.fleetbutler.activities.RoutingActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The start command (README): starts the backend stand-in, points the app at it, launches the
 * launcher activity through FleetbutlerApplication as Android would, and prints what the screen
 * shows, following the activities the app starts on its way.
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() {
        val backend = backendForApp()
        var activity: Activity = Robolectric.buildActivity(RoutingActivity::class.java,
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get()
        while (true) {
            // nextStartedActivity takes the oldest queued intent off the shadow application, so
            // each pass consumes one and the loop ends once nothing is queued.
            val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity ?: break
            val screen = next.component?.className ?: break // a system screen, such as the permission request, stays over the app's
            activity = Robolectric.buildActivity(Class.forName(screen) as Class<Activity>, next).setup().get()
        }
        repeat(60) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50) } // the backend's answers arrive
        println(screen(activity))
        backend.stop()
    }

    companion object {
        /** The visible texts and buttons of an activity's screen, one a line. */
        fun screen(activity: Activity): String {
            val lines = mutableListOf("== " + activity.javaClass.simpleName)
            fun walk(v: View) {
                // A hidden view drops its whole subtree.
                if (v.visibility != View.VISIBLE) return
                // Button is a TextView subclass, so it is caught here and bracketed: a Sign in
                // button renders as [Sign in], and blank texts add no line.
                if (v is TextView && v.text.isNotBlank()) lines += (if (v is Button) "[${v.text}]" else v.text.toString())
                if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
            }
            walk(activity.window.decorView)
            return lines.joinToString("\n")
        }
    }
}
