/*
 * Thin helpers over android.util.Log and the host app's debuggable flag.
 */
package com.callebex.sdk.core.tool;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;
import com.callebex.sdk.service.CalleBexService;

public final class OtaLogger {
    private OtaLogger() {
    }

    public static void log(int priority, String tag, String message) {
        // String.valueOf turns a null message into the text "null".
        Log.println(priority, tag, String.valueOf(message));
    }

    /** True when the host app is a debuggable build. */
    public static boolean isInDebugMode() {
        Context context = CalleBexService.getContext();
        // Returns false when the service has no context; otherwise it tests FLAG_DEBUGGABLE in the
        // app's flags.
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
