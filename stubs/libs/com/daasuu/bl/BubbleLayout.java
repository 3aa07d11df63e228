// Stand-in for BubbleLayout (com.daasuu.bl): a FrameLayout drawn as a white rounded speech bubble whose arrow points down
// from the bottom edge at arrowPosition (pixels from the bubble's left edge, the arrow's centre).
package com.daasuu.bl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class BubbleLayout extends FrameLayout {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final float arrowSize, radius;
    private float arrowPosition;

    public BubbleLayout(Context context) { this(context, null); }

    /**
     * The bubble attributes in attrs are not read here, unlike the library's BubbleLayout, which
     * takes its arrow size, direction, colour and corner radius from them; in this stub they are
     * fixed at 8dp, pointing down, and white.
     */
    public BubbleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        arrowSize = 8 * density;
        radius = 8 * density;
        arrowPosition = 24 * density;
        paint.setColor(0xffffffff);
        setWillNotDraw(false);
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom() + (int) arrowSize);
    }

    public float getArrowPosition() { return arrowPosition; }

    public void setArrowPosition(float arrowPosition) {
        this.arrowPosition = arrowPosition;
        invalidate();
    }

    @Override protected void onDraw(Canvas canvas) {
        float w = getWidth(), bottom = getHeight() - arrowSize;
        float x = Math.max(radius + arrowSize, Math.min(w - radius - arrowSize, arrowPosition));
        path.reset();
        path.addRoundRect(new RectF(0, 0, w, bottom), radius, radius, Path.Direction.CW);
        path.moveTo(x - arrowSize, bottom);
        path.lineTo(x, bottom + arrowSize);
        path.lineTo(x + arrowSize, bottom);
        path.close();
        canvas.drawPath(path, paint);
        super.onDraw(canvas);
    }
}
