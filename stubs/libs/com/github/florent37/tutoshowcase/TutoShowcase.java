// Stand-in for TutoShowcase (florent37): a dimmed overlay over the activity with its content layout and see-through
// circles or rounded rects around chosen views. showOnce shows it only the first time for its key (kept in
// SharedPreferences); with dismissOnTouch a tap outside the highlighted views closes it.
package com.github.florent37.tutoshowcase;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import java.util.ArrayList;
import java.util.List;

public final class TutoShowcase {
    private final Activity activity;
    private final Overlay overlay;
    private final List<Hole> holes = new ArrayList<>();
    private boolean dismissOnTouch;

    private TutoShowcase(Activity activity) {
        this.activity = activity;
        overlay = new Overlay(activity);
    }

    public static TutoShowcase from(Activity activity) { return new TutoShowcase(activity); }

    public TutoShowcase setFitsSystemWindows(boolean fits) { overlay.setFitsSystemWindows(fits); return this; }

    public TutoShowcase setContentView(int layoutRes) {
        LayoutInflater.from(activity).inflate(layoutRes, overlay, true);
        return this;
    }

    public ViewActions on(View view) { return new ViewActions(view); }

    public TutoShowcase showOnce(String key, boolean dismissOnTouch) {
        SharedPreferences prefs = activity.getSharedPreferences("tuto_showcase", Context.MODE_PRIVATE);
        if (prefs.getBoolean(key, false)) return this;
        prefs.edit().putBoolean(key, true).apply();
        this.dismissOnTouch = dismissOnTouch;
        ((ViewGroup) activity.getWindow().getDecorView()).addView(overlay,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return this;
    }

    public void dismiss() { if (overlay.getParent() instanceof ViewGroup) ((ViewGroup) overlay.getParent()).removeView(overlay); }

    public final class ViewActions {
        private final View view;

        ViewActions(View view) { this.view = view; }

        public ViewActions addCircle() { return add(true); }

        public ViewActions addRoundRect() { return add(false); }

        public TutoShowcase onClick(View.OnClickListener listener) {
            for (Hole h : holes) if (h.view == view) h.listener = listener;
            return TutoShowcase.this;
        }

        private ViewActions add(boolean circle) {
            if (view != null) holes.add(new Hole(view, circle));
            return this;
        }
    }

    private static final class Hole {
        final View view;
        final boolean circle;
        View.OnClickListener listener;

        Hole(View view, boolean circle) { this.view = view; this.circle = circle; }
    }

    private final class Overlay extends FrameLayout {
        private final Paint clear = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final float margin;

        Overlay(Context context) {
            super(context);
            margin = 8 * context.getResources().getDisplayMetrics().density;
            clear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            setWillNotDraw(false);
        }

        private RectF rectOf(View v) {
            int[] at = new int[2], own = new int[2];
            v.getLocationInWindow(at);
            getLocationInWindow(own);
            RectF r = new RectF(at[0] - own[0], at[1] - own[1], at[0] - own[0] + v.getWidth(), at[1] - own[1] + v.getHeight());
            r.inset(-margin, -margin);
            return r;
        }

        @Override protected void dispatchDraw(Canvas canvas) {
            int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
            canvas.drawColor(0xb0000000);
            for (Hole h : holes) {
                RectF r = rectOf(h.view);
                if (h.circle) canvas.drawCircle(r.centerX(), r.centerY(), Math.max(r.width(), r.height()) / 2, clear);
                else canvas.drawRoundRect(r, 2 * margin, 2 * margin, clear);
            }
            canvas.restoreToCount(layer);
            super.dispatchDraw(canvas);
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override public boolean onTouchEvent(MotionEvent e) {
            if (e.getActionMasked() != MotionEvent.ACTION_UP) return true;
            for (Hole h : holes) {
                if (h.listener != null && rectOf(h.view).contains(e.getX(), e.getY())) {
                    h.listener.onClick(h.view);
                    return true;
                }
            }
            if (dismissOnTouch) dismiss();
            return true;
        }
    }
}
