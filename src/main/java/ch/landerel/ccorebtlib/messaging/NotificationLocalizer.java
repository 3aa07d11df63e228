/*
 * Builds a resource name from a status name or error code and looks it up at run time in the app's
 * own package. A name with no matching string yields null, and statusText then falls back to the
 * status name.
 */
package ch.landerel.ccorebtlib.messaging;

import android.content.Context;

import java.util.Locale;

/**
 * Localizes device notifications through the app's strings: "ccore_status_<status>",
 * "ccore_error_<code>" and "ccore_error_<code>_solution".
 */
public class NotificationLocalizer {

    private final Context context;

    public NotificationLocalizer(Context context) {
        this.context = context;
    }

    /**
     * @return The text of a status; its name when the app has no text for it.
     */
    public String statusText(MessageNotification.Status status) {
        String text = string("ccore_status_" + status.name().toLowerCase(Locale.ROOT));
        return text != null ? text : status.name();
    }

    /**
     * @return The name of an error code, null when the app has none.
     */
    public String errorName(int error) {
        // For example, error 12 looks up ccore_error_12; a negative code keeps its minus sign in
        // the name.
        return string("ccore_error_" + error);
    }

    /**
     * @return What the user can do about an error, null when the app has no text for it.
     */
    public String solutionText(int error) {
        return string("ccore_error_" + error + "_solution");
    }

    private String string(String name) {
        // getIdentifier returns 0 when no resource has this name, and that case maps to null.
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? null : context.getString(id);
    }
}
