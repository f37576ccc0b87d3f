/*
 * Draws a stroked 90-degree arc whose start angle a repeating ValueAnimator moves from 0 to 360
 * once per second. Each animation frame stores the angle in a field and invalidates the view, and
 * onDraw reads that field. runAnimation(true) creates the animator only once, and
 * runAnimation(false) cancels it and drops it.
 */
package com.valrorio.meridian.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * The loading spinner of the sheets: a quarter arc in the tint colour that turns while its
 * animation runs. dispose() stops it for good when its screen goes away.
 */
public class MeridianLoader extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private ValueAnimator animator;
    private float angle;

    public MeridianLoader(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // A 4 dp stroke in pixels, scaled by screen density: 12 px at density 3.
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        paint.setColor(0xFF757575);
    }

    public void setTintColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void runAnimation(boolean run) {
        if (!run) {
            if (animator != null) {
                animator.cancel();
                animator = null;
            }
            return;
        }
        // Calling with true while the animator already runs does nothing, so two animations never
        // run at once.
        if (animator == null) {
            animator = ValueAnimator.ofFloat(0, 360);
            animator.setDuration(1000);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setInterpolator(new LinearInterpolator());
            animator.addUpdateListener(a -> {
                angle = (float) a.getAnimatedValue();
                invalidate();
            });
            animator.start();
        }
    }

    public void dispose() {
        runAnimation(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insetting by the whole stroke width keeps the rounded stroke, which reaches half its
        // width outside the oval, inside the view's edges.
        float inset = paint.getStrokeWidth();
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(bounds, angle, 90, false, paint);
    }
}
