// Stand-in for Alerter: the banner view shown on top of an activity; it hides itself after its duration, on a tap,
// or (when enabled) when swiped sideways.
package com.tapadoo.alerter;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Alert extends FrameLayout {
    final ImageView icon;
    final TextView text;
    long duration = 3000;
    boolean swipeToDismiss, iconPulse = true;
    private ObjectAnimator pulse;
    private float downX;
    private final Runnable hider = this::hide;

    public Alert(Context context) {
        super(context);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(pad, pad * 2, pad, pad);
        icon = new ImageView(context);
        text = new TextView(context);
        text.setPadding(pad, 0, 0, 0);
        row.addView(icon);
        row.addView(text, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(row);
        setOnClickListener(v -> hide());
    }

    void showOn(ViewGroup decor) {
        // The banner appears at once, without the slide-in animation Alerter plays.
        decor.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        if (iconPulse && icon.getVisibility() == VISIBLE) {
            pulse = ObjectAnimator.ofPropertyValuesHolder(icon, PropertyValuesHolder.ofFloat(SCALE_X, 1f, 1.15f),
                    PropertyValuesHolder.ofFloat(SCALE_Y, 1f, 1.15f));
            pulse.setDuration(500);
            pulse.setRepeatCount(ValueAnimator.INFINITE);
            pulse.setRepeatMode(ValueAnimator.REVERSE);
            pulse.start();
        }
        postDelayed(hider, duration);
    }

    void hide() {
        if (pulse != null) pulse.cancel();
        removeCallbacks(hider);
        // The banner is removed at once, without Alerter's slide-out animation.
        if (getParent() instanceof ViewGroup) ((ViewGroup) getParent()).removeView(this);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override public boolean onTouchEvent(MotionEvent e) {
        if (swipeToDismiss) {
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN: downX = e.getRawX(); break;
                case MotionEvent.ACTION_MOVE: setTranslationX(e.getRawX() - downX); break;
                case MotionEvent.ACTION_UP:
                    if (Math.abs(getTranslationX()) > getWidth() / 3f) { hide(); return true; }
                    setTranslationX(0);
                    break;
                default: break;
            }
        }
        return super.onTouchEvent(e);
    }
}
