/*
 * Draws a seek-bar thumb as a shadow bitmap, a filled light circle and, while in a loading play
 * state, a spinner bitmap rotated about the circle's center. setBounds fits the largest square
 * inside the padded bounds and places all three layers from it, so it must run before draw.
 * setPlayState starts or stops a ValueAnimator whose updates set the rotation angle and redraw the
 * drawable.
 */
package com.torbedor.personal.widget.drawable;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.personal.R;
import com.torbedor.personal.util.CommonUtils;

public class SeekBarLoadingThumbDrawable extends Drawable {
    /**
     * These dp insets are computed once, when the class loads, and all instances share them; the
     * shadow reaches out to them around the circle's square, 2dp below it and 1dp on the other
     * sides.
     */
    private static int paddingTop = CommonUtils.dipToPixel(PluginRely.getAppContext(), 1);
    private static int paddingLeft = CommonUtils.dipToPixel(PluginRely.getAppContext(), 1);
    private static int paddingRight = CommonUtils.dipToPixel(PluginRely.getAppContext(), 1);
    private static int paddingBottom = CommonUtils.dipToPixel(PluginRely.getAppContext(), 2);
    private Drawable shadowDrawable;//底部阴影
    private Paint paint;
    private Drawable loadingDrawable;//中央圈圈

    private float centerX;//圆心与半径
    private float centerY;
    private float radius;
    private float rotation;
    private ValueAnimator animator;
    /**
     * -1 matches neither loading state, so a new thumb starts idle and any first setPlayState
     * other than -1 is applied.
     */
    private int playState = -1;

    public SeekBarLoadingThumbDrawable(View v) {
        initDrawables(v);
    }

    private void initDrawables(View v) {
        Context context = v.getContext();
        shadowDrawable = new BitmapDrawable(VolleyLoader.getInstance().get(context, R.drawable.bg_shadow_round));
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xFFFCFCFC);
        paint.setStyle(Paint.Style.FILL);

        loadingDrawable = new BitmapDrawable(VolleyLoader.getInstance().get(context, R.drawable.voice_player_control_loading_tiny));

    }

    @Override
    public int getIntrinsicWidth() {
        return CommonUtils.dipToPixel(PluginRely.getAppContext(), 14);
    }

    @Override
    public int getIntrinsicHeight() {
        return CommonUtils.dipToPixel(PluginRely.getAppContext(), 16);
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);

        // Example: bounds 0,0,20,24 with insets 1,1,1,2 px leave 18x21, so r is 18 and the square
        // is centered vertically with dt = (int)(1 + 1.5) = 2; the shadow gets 0,1,20,22, the
        // circle has radius 9 at (10,11) and the spinner gets 1,2,19,20.
        int width = right - left - paddingLeft - paddingRight;
        int height = bottom - top - paddingTop - paddingBottom;

        int r = width < height ? width : height;
        int dl, dt;
        if (width < height) {
            dl = left + paddingLeft;
            dt = (int) (top + paddingTop + (height - width) * 0.5f);
        } else {
            dl = (int) (left + paddingLeft + (width - height) * 0.5f);
            dt = top + paddingTop;
        }

        shadowDrawable.setBounds(dl - paddingLeft, dt - paddingTop, dl + r +
                paddingRight, dt + r + paddingBottom);

        radius = r * 0.5f;
        centerX = dl + radius;
        centerY = dt + radius;

        loadingDrawable.setBounds(dl, dt, dl + r, dt + r);
    }

    @Override
    public void draw(Canvas canvas) {
        shadowDrawable.draw(canvas);
        canvas.drawCircle(centerX, centerY, radius, paint);
        // The spinner is drawn over the circle only in a loading state.
        if (isLoading()) {
            drawLoading(canvas);
        }
    }

    private void drawLoading(Canvas canvas) {
        // save and restore keep the rotation confined to the spinner layer.
        canvas.save();
        canvas.rotate(rotation, centerX, centerY);
        loadingDrawable.draw(canvas);
        canvas.restore();
    }

    /**
     * Created once and reused: one linear turn every 800 ms, restarting without end.
     */
    private ValueAnimator getAnimator() {
        if (animator != null) return animator;
        animator = ValueAnimator.ofFloat(0, 1);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setDuration(800);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // If the state stopped loading between frames, the animator cancels itself here.
                if (isLoading()) {
                    rotation = valueAnimator.getAnimatedFraction() * 360;
                    invalidateSelf();
                } else {
                    stopLoading();
                    invalidateSelf();
                }
            }
        });
        return animator;
    }

    private void startLoading() {
        // Skips the call if already spinning, so the rotation is not reset mid-turn.
        if (animator != null && animator.isRunning()) return;
        getAnimator().start();
    }

    private void stopLoading() {
        if (animator != null) {
            animator.cancel();
            // Redraws so the spinner layer disappears.
            invalidateSelf();
        }
    }

    public void setPlayState(int playState) {
        if (this.playState == playState) return;
        this.playState = playState;
        if (isLoading()) startLoading();
        else {
            stopLoading();
        }
    }

    @Override
    public void setAlpha(int alpha) {
        // Only the circle's paint takes the alpha; the shadow and spinner bitmaps are not changed.
        paint.setAlpha(alpha);
    }

    // play states 5 and 1 show the spinning loading indicator
    public boolean isLoading() {
        return playState == 5 || playState == 1;
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

}
