/*
 * Draws a white circle that grows from a given screen point until it covers the whole view, then
 * keeps the view filled with white. reveal sets the centre and the target radius and starts a
 * ValueAnimator whose updates store the radius and invalidate the view. onDraw reads state and
 * radius to draw the growing circle or the full fill. changeState is the one place state changes
 * and the listener is told, so the two never disagree.
 */
package com.valrorio.appviewer.utils.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A circle of the background colour that grows from a point on the screen until it covers the
 * view: the reveal shown before a linked screen. The listener hears the state as it changes
 * (STATE_FILL_STARTED, then STATE_FINISHED).
 */
public class RevealBackgroundView extends View {

    public static final int STATE_NOT_STARTED = 0;
    public static final int STATE_FILL_STARTED = 1;
    public static final int STATE_FINISHED = 2;

    private static final long DURATION_MS = 400;

    public interface OnStateChangeListener {
        void onRevealStateChanged(int state);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * A reused buffer for getLocationOnScreen, so reveal allocates no array for it.
     */
    private final int[] ownLocation = new int[2];
    private OnStateChangeListener listener;
    private float centerX;
    private float centerY;
    private float radius;
    /**
     * Read by onDraw: while it is STATE_NOT_STARTED nothing is drawn and the view stays
     * transparent.
     */
    private int state = STATE_NOT_STARTED;

    public RevealBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        this.listener = listener;
    }

    /** Grows the circle from the point, in screen coordinates. */
    public void reveal(int[] screenXY) {
        // The view must be laid out before this call, because its width and height set the end
        // radius.
        getLocationOnScreen(ownLocation);
        // Screen coordinates minus the view's own screen position give the centre in view
        // coordinates; screenXY needs at least two entries.
        centerX = screenXY[0] - ownLocation[0];
        centerY = screenXY[1] - ownLocation[1];
        // The end radius is the distance to the farthest corner, so the circle just covers the
        // view. Example: a 1080x1920 view with centre (200, 300) gives hypot(880, 1620), about
        // 1843.6.
        float end = (float) Math.hypot(Math.max(centerX, getWidth() - centerX), Math.max(centerY, getHeight() - centerY));
        ValueAnimator animator = ValueAnimator.ofFloat(0, end);
        animator.setDuration(DURATION_MS);
        animator.addUpdateListener(animation -> {
            radius = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                changeState(STATE_FINISHED);
            }
        });
        // Set before start, so onDraw already draws the circle on the first animated frame and the
        // listener hears the start before any update.
        changeState(STATE_FILL_STARTED);
        animator.start();
    }

    private void changeState(int state) {
        this.state = state;
        if (listener != null) {
            listener.onRevealStateChanged(state);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (state == STATE_FINISHED) {
            // Once finished, the whole canvas is filled, so the view stays covered even if its
            // size changes.
            canvas.drawColor(paint.getColor());
        } else if (state == STATE_FILL_STARTED) {
            canvas.drawCircle(centerX, centerY, radius, paint);
        }
    }
}
