/*
 * Draws a cover image. While the animation runs it paints a background bitmap with five white
 * rounded bars whose heights swing on a sine wave; otherwise it paints a foreground bitmap alone.
 * onBoundsChange computes each bar's position and base height. startAnim runs an endless 500 ms
 * ValueAnimator whose updates resize the bars and invalidate the host view, and draw paints
 * whatever the last update left in the bar rectangles. endAnim or reset stops the animator and
 * returns to the static cover.
 */
package com.torbedor.personal.widget.drawable;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.core.view.ViewCompat;

import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.personal.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 声音波形动画 封面Drawable
 */
public class WaveDrawable extends Drawable {

    private Paint paint;
    private boolean animating;
    private ValueAnimator animator;
    private View view;
    private Bitmap bgBitmap;
    private Bitmap fgBitmap;
    /**
     * Bar width and the sine amplitude are set by onBoundsChange and stay 0 until bounds are
     * given.
     */
    private float barWidth = 0;
    private int maxBarHeight = 0;

    private Rect drawRect;
    private List<Bar> bars;

    /**
     * One animated bar. radiusX holds its horizontal center and radiusY its vertical center line,
     * and both are also passed to drawRoundRect as corner radii.
     */
    private class Bar {
        private RectF rect;
        private float centerX;
        private float radiusX;
        private float radiusY;
        private float phase;

        private int maxHeight;
    }

    public WaveDrawable(View view, float percent) {
        this.view = view;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(android.graphics.Color.WHITE);

        bars = new ArrayList<>();

        for (int i = 0; i < 5; i++) {
            Bar bar = new Bar();
            bar.rect = new RectF();
            // The cast truncates the random angle, so each bar's phase is one of the whole numbers
            // 0 to 6.
            bar.phase = (int) (Math.random() * 2 * Math.PI);
            bars.add(bar);
        }

        bgBitmap = VolleyLoader.getInstance().get(view.getContext(), R.drawable.cover_voice_bg);
        fgBitmap = VolleyLoader.getInstance().get(view.getContext(), R.drawable.cover_voice_60);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        int width = bounds.right - bounds.left;
        int height = bounds.bottom - bounds.top;
        // drawRect starts at (0,0) with the bounds' size, so covers and bars are drawn relative to
        // the canvas origin, not to bounds.left and bounds.top.
        drawRect = new Rect(0, 0, width, height);
        int barAreaWidth = (int) (width * 0.8f);
        int barAreaHeight = (int) (height * 0.8f);
        // The bar area, 80% of each side, is split into 16 units. For 100 x 100 bounds the area is
        // 80 x 80, barWidth is 80 / 16 = 5 by integer division, and the sine amplitude is 80 / 5 =
        // 16.
        barWidth = barAreaWidth / (5 + 6 + 5);
        maxBarHeight = barAreaHeight / 5;
        if (barAreaWidth > 0 && barAreaHeight > 0) {
            // With a spacing of 80 / 6 = 13 and a start at 50 - 40 = 10, the five centers land at
            // 23, 36, 49, 62 and 75 pixels. Bars are only positioned when the area is non-empty.
            int barMarging = barAreaWidth / (5 + 1);
            int barLeft = drawRect.centerX() - barAreaWidth / 2;
            for (int i = 0; i < bars.size(); i++) {
                barLeft += barMarging;
                Bar bar = bars.get(i);
                bar.maxHeight = computeBarMaxHeight(i, barAreaHeight);
                bar.centerX = bar.radiusX = barLeft;
                bar.radiusY = height / 2;
            }
        }

    }

    @Override
    public void draw(Canvas canvas) {
        // Nothing is drawn before onBoundsChange has run, when the height is empty, or while the
        // host view is not visible.
        if (view == null || view.getVisibility() != View.VISIBLE || drawRect == null || drawRect.height() == 0) {
            return;
        }

        // 绘制bg
        drawCover(canvas, animating);
        // Bars appear only between the animator's start and end callbacks, which set and clear
        // animating.
        if (animating) drawBars(canvas);
    }

    private void drawCover(Canvas canvas, boolean bg) {
        canvas.drawBitmap(bg ? bgBitmap : fgBitmap, null, drawRect, null);
    }

    private void drawBars(Canvas canvas) {
        for (int i = 0; i < bars.size(); i++) {
            Bar bar = bars.get(i);
            canvas.drawRoundRect(bar.rect, bar.radiusX, bar.radiusY, paint);
        }
    }

    public void startAnim() {
        // The animator is built once and reused until endAnim drops it. A second start while it
        // runs is ignored by the isRunning check.
        if (animator == null) {
            animator = ValueAnimator.ofFloat(0, 1);
            animator.setRepeatMode(ValueAnimator.RESTART);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setInterpolator(new LinearInterpolator());
            animator.setDuration(500);
            animator.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                    animating = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    animating = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float fraction = animation.getAnimatedFraction();
                    for (int i = 0; i < bars.size(); i++) {
                        Bar bar = bars.get(i);
                        int barPfHeight = computeBarOffset((float) (fraction * 2.0f * Math.PI), (int) bar.phase);
                        bar.rect.set(bar.centerX - barWidth / 2.0f, bar.radiusY - (bar.maxHeight + barPfHeight) / 2,
                                bar.centerX + barWidth / 2.0f, bar.radiusY + (bar.maxHeight + barPfHeight) / 2);
                    }
                    // Invalidation is posted to the host view, which must redraw this drawable for
                    // the new bar sizes to show.
                    if (view != null) ViewCompat.postInvalidateOnAnimation(view);
                }
            });
        }

        if (view != null && !animator.isRunning()) animator.start();
    }

    public void endAnim() {
        if (animator != null) {
            // Canceling a started animator also triggers onAnimationEnd. animating is cleared here
            // as well, so the static cover shows on the next draw even when no animator existed.
            animator.cancel();
            animator = null;
        }
        animating = false;
    }

    public void reset() {
        endAnim();
    }

    private int computeBarOffset(float xOffset, int barPhase) {
        return (int) (maxBarHeight * Math.sin(xOffset + barPhase));
    }

    private int computeBarMaxHeight(int index, int parentHeight) {
        int result = 0;
        // Base heights are symmetric: 30%, 50%, 70%, 50% and 30% of the bar area height. Any index
        // past 4 gets 0.
        switch (index) {
            case 0:
                result = (int) (parentHeight * 0.3);
                break;
            case 1:
                result = parentHeight / 2;
                break;
            case 2:
                result = (int) (parentHeight * 0.7);
                break;
            case 3:
                result = parentHeight / 2;
                break;
            case 4:
                result = (int) (parentHeight * 0.3);
                break;
        }

        return result;
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

}
