/*
 * Draws a circular audio play button as a Drawable: a shadow, a filled circle, a red-tinted play
 * or pause bitmap, and on top either a spinning loading bitmap or a red progress arc. setBounds
 * must run before draw, because it fits a square into the bounds and derives the center, radius
 * and arc rectangle that every draw step reads. setPlayState switches colors and shadow and starts
 * or stops the two animators. setProgress turns a 0–1 fraction into degrees and either sets the
 * arc at once or hands it to the progress animator. setProgress and the animator listeners share
 * progressDegrees, arcStart and arcSweep, which drawProgress reads.
 */
package com.torbedor.personal.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.personal.R;
import com.torbedor.personal.util.PersonalUtils;

/**
 *
 * 播放按钮图标
 *
 * play 按钮核心逻辑:
 *
 * setPlayState 指外界传入的播放状态
 */
public class PlayButtonDrawable extends Drawable {

    /**
     * Insets are resolved from dp once, when the class loads, and shrink the square the button is
     * drawn in so the shadow has room around it; the bottom inset is the largest.
     */
    private static int insetTop = PersonalUtils.dipToPixel(PluginRely.getAppContext(), 2);
    private static int insetLeft = PersonalUtils.dipToPixel(PluginRely.getAppContext(), 3);
    private static int insetRight = PersonalUtils.dipToPixel(PluginRely.getAppContext(), 3);
    private static int insetBottom = PersonalUtils.dipToPixel(PluginRely.getAppContext(), 4);
    /**
     * Used both as the arc stroke width and, halved, to pull arcRect inward so the stroke stays
     * inside the icon square.
     */
    private static int strokeWidth = PersonalUtils.dipToPixel(PluginRely.getAppContext(), 2);

    /**
     * Its bounds are the icon square grown back out by the four insets.
     */
    private Drawable shadowDrawable;
    private Drawable playDrawable;
    private Drawable pauseDrawable;
    private Drawable loadingDrawable;

    private Paint circlePaint;
    private Paint progressPaint;

    private float centerX;
    private float centerY;
    private float radius;
    private RectF arcRect;

    /**
     * True in the play-icon states 0 and 4; false in loading and playing.
     */
    private boolean shadowVisible;

    // 0-360, 外部传入的进度转换成的角度
    private float progressDegrees;

    // 圆弧起始角度、扫过角度以及 loading 旋转角度
    private float arcStart;
    /**
     * Sweep is in degrees measured clockwise from arcStart, and arcStart 270 is the 12 o'clock
     * position on an Android canvas.
     */
    private float arcSweep;
    /**
     * Degrees of the loading bitmap's turn, 0 to 360 on each 800 ms cycle.
     */
    private float loadingRotation;

    // 0、4:显示播放图标, 1、5:loading, 3:播放中
    private int playState;

    private boolean shown;

    /**
     * Created lazily by getLoadingAnimator and reused afterwards; progressAnimator is replaced by
     * every animateProgress call.
     */
    private ValueAnimator loadingAnimator;
    private ValueAnimator progressAnimator;

    public PlayButtonDrawable(View container) {
        // The view is used only for its Context.
        loadResources(container.getContext());
    }

    private void loadResources(Context context) {
        // The bitmap drawables have no bounds until setBounds sizes them.
        shadowDrawable = new BitmapDrawable(VolleyLoader.getInstance().get(context, R.drawable.bg_shadow_round));
        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setColor(0xfffcfcfc);
        circlePaint.setStyle(Paint.Style.FILL);

        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setColor(0xffe8554d);

        playDrawable = new BitmapDrawable(VolleyLoader.getInstance().get(context, R.drawable.play_icon_can_play)); //R.drawable.play_icon_can_play, 播放按钮
        pauseDrawable = new BitmapDrawable(VolleyLoader.getInstance().get(context, R.drawable.play_icon_pause)); // R.drawable.play_icon_pause, 暂停按钮
        loadingDrawable = new BitmapDrawable(VolleyLoader.getInstance().get(context, R.drawable.voice_player_control_loading));// R.drawable.voice_player_control_loading, 点击后准备播放

        // SRC_ATOP keeps each bitmap's alpha shape but paints it in the same red as the progress
        // arc.
        playDrawable.setColorFilter(0xffe8554d, PorterDuff.Mode.SRC_ATOP);
        pauseDrawable.setColorFilter(0xffe8554d, PorterDuff.Mode.SRC_ATOP);
        loadingDrawable.setColorFilter(0xffe8554d, PorterDuff.Mode.SRC_ATOP);

        shadowVisible = true;
        // State 0 shows the play icon with no loading bitmap and no arc.
        playState = 0;
    }


    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        // Example: bounds 100×80 with insets 3,3,2,4 give w=94 and h=74, so size=74; w is larger,
        // so the square is centered horizontally: l=left+3+10, t=top+2, radius=37.
        final int w = right - left - insetLeft - insetRight;
        final int h = bottom - top - insetTop - insetBottom;
        final int size = w < h ? w : h;

        final int l, t;
        if (w < h) {
            l = left + insetLeft;
            t = (int) (top + insetTop + 0.5f * (h - w));
        } else {
            l = (int) (left + insetLeft + 0.5f * (w - h));
            t = top + insetTop;
        }
        // The shadow extends 3 px-equivalents of dp to each side, 2 above and 4 below the circle,
        // so it reaches further downward.
        shadowDrawable.setBounds(l - insetLeft, t - insetTop, l + size + insetRight, t + size + insetBottom);
        radius = 0.5f * size;

        centerX = l + radius;
        centerY = t + radius;
        //3个按钮bounds一致,所以不需要切换状态时前面设置bounds
        playDrawable.setBounds(l, t, l + size, t + size);
        pauseDrawable.setBounds(l, t, l + size, t + size);
        loadingDrawable.setBounds(l, t, l + size, t + size);
        // strokeWidth/2 is integer division, so an odd stroke of 5 px insets the rectangle by 2.
        arcRect = new RectF(l + strokeWidth / 2, t + strokeWidth / 2, l + size - strokeWidth / 2, t + size - strokeWidth / 2);

    }

    @Override
    public void draw(Canvas canvas) {
        // Order matters: shadow under the circle, icon over it, then the loading bitmap or arc
        // last so they sit on top.
        if (shadowVisible) {//是否显示阴影
            drawShadow(canvas);
        }
        drawCircle(canvas);//画底圆
        drawIcon(canvas);//画播放或暂停图标

        //画进度
        if (isLoading()) {
            LOG.D("tester", "draw loading...");
            //画loading
            drawLoading(canvas);
        } else if (isPlaying()) {
            //画前景圆弧
            drawProgress(canvas);
        }
    }

    private void drawShadow(Canvas canvas) {
        shadowDrawable.draw(canvas);
    }

    private void drawCircle(Canvas canvas) {
        canvas.drawCircle(centerX, centerY, radius, circlePaint);
    }

    private void drawIcon(Canvas canvas) {
        // Only states 0 and 4 show the play bitmap; every other value, including 1, 3 and 5, shows
        // the pause bitmap.
        if (isPlayIconState()) {
            playDrawable.draw(canvas);
        } else {
            pauseDrawable.draw(canvas);
        }
    }

    private void drawLoading(Canvas canvas) {
        // save and restore confine the rotation to the loading bitmap, so later draws are not
        // turned.
        canvas.save();
        canvas.rotate(loadingRotation, centerX, centerY);
        loadingDrawable.draw(canvas);
        canvas.restore();
    }

    private void drawProgress(Canvas canvas) {
        // useCenter is false, so only the stroked rim is drawn, not a pie wedge.
        canvas.drawArc(arcRect, arcStart, arcSweep, false, progressPaint);
    }

    /**
     * 动画转动到指定位置。
     *
     * @param toDegrees 进度（角度）
     */
    private void animateProgress(final float fromDegrees, final float toDegrees) {
        // The wrap case is a drop from a full circle to zero: the arc's start then moves clockwise
        // while its sweep shrinks, so it seems to run off past the top. Example: at fraction 0.25,
        // arcStart=270+360×0.25=360 and arcSweep=360×0.75=270. Any other change pins the start at
        // 12 o'clock.
        final boolean wrap;
        if (fromDegrees == 360f && toDegrees == 0) {
            wrap = true;
        } else {
            wrap = false;
            arcStart = 270f;
        }
        // Only one animator may write arcSweep; cancelling also delivers onAnimationEnd to the old
        // listener, which snaps its arc to the current progressDegrees.
        if (progressAnimator != null) {
            progressAnimator.cancel();
        }
        progressAnimator = ValueAnimator.ofFloat(0f, 1f);
        progressAnimator.setDuration(calcDuration(Math.abs(toDegrees - fromDegrees)));
        progressAnimator.setInterpolator(new DecelerateInterpolator());
        // The listener reads the field progressDegrees rather than toDegrees, so setProgress calls
        // made mid-animation retarget the running animation. Example, non-wrap from 90 to 180 at
        // interpolated fraction 0.5: sweep=90+90×0.5=135.
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {

                if (wrap) {
                    arcStart = 270f + (fromDegrees - progressDegrees) * animator.getAnimatedFraction();
                    arcSweep = (fromDegrees - progressDegrees) * (1 - animator.getAnimatedFraction());
                } else {
                    arcSweep = fromDegrees + (progressDegrees - fromDegrees) * animator.getAnimatedFraction();
                }

                invalidateSelf();
            }
        });
        progressAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Makes the final frame land exactly on the target; arcStart is left as is, so
                // after a wrap it stays shifted until a non-wrap animation or an idle setProgress
                // resets it to 270.
                if (arcSweep != progressDegrees) {
                    arcSweep = progressDegrees;
                    invalidateSelf();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        progressAnimator.start();
    }

    @Override
    public void setAlpha(int alpha) {
        // Only the circle fill takes the alpha; bitmaps, shadow and arc are unaffected.
        circlePaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    /**
     * 是否显示播放图标
     *
     * @return
     */
    private boolean isPlayIconState() {
        return playState == 0 || playState == 4;
    }

    /**
     * 是否处于loading状态
     *
     * @return
     */
    public boolean isLoading() {
        return playState == 5 || playState == 1;
    }


    /**
     * loading animator
     *
     * @return
     */
    private ValueAnimator getLoadingAnimator() {
        if (loadingAnimator != null)
            return loadingAnimator;
        // Linear 0–1 repeated forever at 800 ms per cycle, mapped to one full turn per cycle.
        loadingAnimator = ValueAnimator.ofFloat(0f, 1f);
        loadingAnimator.setInterpolator(new LinearInterpolator());
        loadingAnimator.setRepeatCount(ValueAnimator.INFINITE);
        loadingAnimator.setRepeatMode(ValueAnimator.RESTART);
        loadingAnimator.setDuration(800);
        loadingAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                LOG.D("tester", "-------------------- is loading = " + isLoading());
                // Checked on every frame: once the state has left loading, the animator cancels
                // itself, even if stopLoading was not called by setPlayState.
                if (isLoading()) {
                    loadingRotation = 360f * animator.getAnimatedFraction();
                    invalidateSelf();
                } else {
                    stopLoading();
                }
            }
        });
        return loadingAnimator;
    }

    /**
     * 控制改变状态到loading时调用
     */
    public void startLoading() {
        //判断loading是否在运行,没有运行会开始
        ValueAnimator animator = loadingAnimator;
        // Skips restarting while already spinning, which would jump the rotation back to 0.
        if (animator != null && animator.isRunning())
            return;
        getLoadingAnimator().start();
    }

    /**
     * 改变状态后停止加载
     */
    private void stopLoading() {
        if (loadingAnimator != null) {
            loadingAnimator.cancel();
        }
        invalidateSelf();
    }

    /**
     * cancel animator
     */
    private void cancelProgressAnimator() {
        if (progressAnimator != null) {
            progressAnimator.cancel();
        }
        invalidateSelf();
    }

    /**
     * @param shown 是否显示
     */
    public void setShow(boolean shown) {
        this.shown = shown;
    }

    public boolean isShow() {
        return shown;
    }

    /**
     * 改变状态停止动画
     */
    public void stopAnim() {
        stopLoading();
        cancelProgressAnimator();
    }


    /**
     * 暂停动画
     */
    public void pauseAnim() {
        ValueAnimator animator = loadingAnimator;
        // Animator.pause exists only from API 19, so on older devices the spinner keeps running.
        if (animator != null && animator.isRunning() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            loadingAnimator.pause();
        }
        // The progress animation is cancelled rather than paused; its end callback still snaps the
        // arc to the target.
        cancelProgressAnimator();

    }

    /**
     * 恢复loading
     */
    public void resumeLoading() {
        // Guarded by the same API level as pauseAnim.
        if (loadingAnimator != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            loadingAnimator.resume();
        }
    }

    /**
     * 是否处于播放状态
     *
     * @return
     */
    public boolean isPlaying() {
        return playState == 3;
    }

    /**
     * 设置播放状态
     */
    public void setPlayState(int playState) {
        // A repeated state returns without invalidating, so running animators are not restarted.
        if (this.playState == playState) {
            return;
        }
        this.playState = playState;
        // Play-icon states: light circle with shadow, progress cleared to 0 and both animators
        // stopped.
        if (isPlayIconState()) {
            circlePaint.setColor(0xfffcfcfc);
            shadowVisible = true;

            progressDegrees = 0f;
            stopAnim();
        } else if (isLoading()) {
            // Loading: the spinner starts and any arc animation stops; the darker circle drops its
            // shadow.
            startLoading();
            cancelProgressAnimator();
            circlePaint.setColor(0xfff1f1f1);
            shadowVisible = false;
        } else if (isPlaying()) {
            circlePaint.setColor(0xfff1f1f1);
            shadowVisible = false;
            // Playing: the spinner and arc animation stop; the arc is drawn from the current
            // arcStart and arcSweep. Values outside 0, 1, 3, 4 and 5 only update playState and
            // draw the pause bitmap without arc or spinner.
            stopAnim();
        }
        invalidateSelf();
    }

    public int getPlayState() {
        return playState;
    }

    /**
     * 传入进度(动画效果)
     *
     * @param progress 0-1
     */
    public void setProgress(float progress) {
        //传入进度转换进度
        final float newDegrees = 360 * progress;
        // Changes over 5° animate; smaller ones are applied directly. Example: 0.50 to 0.51 is
        // 180° to 183.6°, a 3.6° step, so no animation starts.
        if (Math.abs(newDegrees - progressDegrees) > 5f) {
            animateProgress(progressDegrees, newDegrees);
        }
        // Stored after animateProgress so it reads the old value as its start, but before the
        // check below so a running listener picks up the new target.
        progressDegrees = newDegrees;
        // Right after animateProgress starts, the animator is running, so the direct assignment is
        // skipped and the animation owns the arc.
        if (progressAnimator == null || !progressAnimator.isRunning()) {
            arcSweep = newDegrees;
            arcStart = 270f;
            invalidateSelf();
        }
    }

    /**
     * Above 50° the duration is fixed at 350 ms. From 50° down it is 350·diff/50, so 10°
     * gives 70 ms and exactly 50° gives 350.
     */
    private int calcDuration(float diffDegrees) {
        if (diffDegrees > 50f) {
            return 350;
        } else {
            return (int) (350 * diffDegrees / 50f);
        }
    }

    @Override
    public int getOpacity() {
        // Shadow and anti-aliased edges leave transparent pixels.
        return PixelFormat.TRANSLUCENT;
    }
}
