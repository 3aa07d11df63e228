// Stand-in for Alerter: builds an Alert and shows it at the top of the activity's window, replacing one already shown;
// clearCurrent hides the ones shown.
package com.tapadoo.alerter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;

public final class Alerter {
    private final Activity activity;
    private final Alert alert;

    private Alerter(Activity activity) {
        this.activity = activity;
        alert = new Alert(activity);
    }

    public static Alerter create(Activity activity) { return new Alerter(activity); }

    public Alerter setText(CharSequence text) { alert.text.setText(text); return this; }
    public Alerter setTextAppearance(int textAppearance) { TextViewCompat.setTextAppearance(alert.text, textAppearance); return this; }
    public Alerter setBackgroundColorRes(int colorRes) { alert.setBackgroundColor(ContextCompat.getColor(activity, colorRes)); return this; }
    public Alerter setIcon(int iconRes) { alert.icon.setImageResource(iconRes); alert.icon.setVisibility(View.VISIBLE); return this; }
    public Alerter hideIcon() { alert.icon.setVisibility(View.GONE); return this; }
    public Alerter enableIconPulse(boolean pulse) { alert.iconPulse = pulse; return this; }
    public Alerter enableSwipeToDismiss() { alert.swipeToDismiss = true; return this; }
    public Alerter setDuration(int milliseconds) { alert.duration = milliseconds; return this; }

    public Alert show() {
        clearCurrent(activity);
        alert.showOn((ViewGroup) activity.getWindow().getDecorView());
        return alert;
    }

    /** Hides the alerts shown on the activity's window. */
    public static void clearCurrent(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = decor.getChildCount() - 1; i >= 0; i--)
            if (decor.getChildAt(i) instanceof Alert) ((Alert) decor.getChildAt(i)).hide();
    }
}
