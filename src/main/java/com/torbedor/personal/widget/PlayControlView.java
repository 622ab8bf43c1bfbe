/*
 * Draws a round player control as a View: a pressed-aware circle background, the cover bitmap
 * cropped into a circle that turns while playing, and a state icon over it, with a spinning
 * loading ring in state 1. bindPlayState drives the two looping animators, which write rotation
 * angles and invalidate; onDraw reads those angles together with playState. updateShader
 * recomputes the drawing rectangles and the center-crop shader matrix on layout, size change and
 * setImageBitmap. Detaching pauses both animators and attaching resumes them.
 */
package com.torbedor.personal.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.animation.LinearInterpolator;

import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.personal.R;
import com.torbedor.personal.util.CommonUtils2;

public class PlayControlView extends CoverView {

    // 背景圆圈矩形
    private Rect boundsRect;
    /**
     * The view bounds minus padding; cover, loading ring and state icon are all drawn into it.
     */
    private Rect coverRect;
    // 旋转封面的paint
    protected Paint coverPaint;
    // 中间圆圈的paint
    protected Paint placeholderPaint;
    // 阴影
    private Paint shadowPaint;

    private Bitmap coverBitmap;
    private Drawable defaultCoverDrawable;

    /**
     * Rebuilt by updateShader whenever a non-null bitmap is present.
     */
    private Shader bitmapShader;
    private Matrix shaderMatrix;


    private ValueAnimator coverAnimator;
    private ValueAnimator iconAnimator;
    /**
     * Cover angle is baseRotation plus one turn per 8 s cycle; pauseAnim saves the current angle
     * into baseRotation, so a restarted animator (fraction 0) continues from where it stopped.
     * Example: paused at 90°, resumed playing starts at 90° and climbs.
     */
    private float coverRotation;
    private float baseRotation;
    /**
     * 0–360 over 8 s, but drawn multiplied by 6, so the loading ring turns once about every 1333
     * ms.
     */
    private float iconRotation;

    private Drawable stateIcon;
    private Drawable loadingDrawable;
    private Drawable bgDrawable;

    private int playState;
    private boolean animating;

    /**
     * States 0, 1 and 4 map to the play icon and 3 to the stop icon; unmapped states return 0 from
     * get, and drawPlayIcon then keeps the previous icon.
     */
    public static SparseIntArray stateIconMap = new SparseIntArray();

    static {
        stateIconMap.put(0, R.drawable.voice_icon_play);
        // Copies the value already stored under key 0, so the put for 0 must come first.
        stateIconMap.put(4, stateIconMap.get(0));
        stateIconMap.put(3, R.drawable.voice_icon_stop);
        stateIconMap.put(1, stateIconMap.get(0));
    }

    public PlayControlView(Context context) {
        this(context, null);
    }

    public PlayControlView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayControlView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        coverPaint = CommonUtils2.getPaint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        shadowPaint = CommonUtils2.getPaint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        placeholderPaint = CommonUtils2.getPaint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        boundsRect = new Rect();
        coverRect = new Rect();
        // 半透明黑色
        shadowPaint.setColor(0x32000000);
        //背景颜色

        StateListDrawable backgroudDrawable = new StateListDrawable();

        CircleDrawable pressedDrawable = new CircleDrawable(PluginRely.getColor(R.color.button_unpressed));

        CircleDrawable normalDrawable = new CircleDrawable(PluginRely.getColor(R.color.button_pressed));
        // StateListDrawable picks the first matching entry, and the empty state set matches
        // everything, so the pressed entry must be added before it.
        backgroudDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
        backgroudDrawable.addState(new int[]{}, normalDrawable);

        this.bgDrawable = backgroudDrawable;


        //封面
        placeholderPaint.setColor(Color.LTGRAY);

        loadingDrawable = getResources().getDrawable(R.drawable.voice_player_control_loading);
        shaderMatrix = new Matrix();

        // Linear, repeating, one cycle every 8 s; the icon animator below is built the same way.
        coverAnimator = ValueAnimator.ofFloat(0f, 1f);
        coverAnimator.setRepeatMode(ValueAnimator.RESTART);
        coverAnimator.setRepeatCount(ValueAnimator.INFINITE);
        coverAnimator.setInterpolator(new LinearInterpolator());
        coverAnimator.setDuration(8 * 1000);
        coverAnimator.addUpdateListener(
                new ValueAnimator.AnimatorUpdateListener() {

                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float value = animation.getAnimatedFraction();
                        coverRotation = baseRotation + 360 * value;
                        invalidate();
                    }
                });

        iconAnimator = ValueAnimator.ofFloat(0f, 1f);
        iconAnimator.setRepeatMode(ValueAnimator.RESTART);
        iconAnimator.setRepeatCount(ValueAnimator.INFINITE);
        iconAnimator.setInterpolator(new LinearInterpolator());
        iconAnimator.setDuration(8 * 1000);
        iconAnimator.addUpdateListener(
                new ValueAnimator.AnimatorUpdateListener() {

                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float value = animation.getAnimatedFraction();
                        iconRotation = 360 * value;
                        invalidate();
                    }
                });

        coverRotation = 0f;
        baseRotation = 0f;
        iconRotation = 0f;
        // Both animators start cancelled and rotation at 0, matching the idle state 0.
        coverAnimator.cancel();
        iconAnimator.cancel();
        animating = false;

        stateIcon = getResources().getDrawable(stateIconMap.get(0));
        // playState already defaults to 0, so this call only invalidates.
        bindPlayState(0);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // updateShader also refreshes the rectangles, so they track the latest size and padding
        // even when no bitmap is set.
        updateShader();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateShader();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Order gives background at the bottom, cover above it and the icon on top.
        drawBackground(canvas);
        drawCover(canvas);
        drawPlayIcon(canvas);
    }

    private void updateRects() {
        boundsRect.set(0, 0, getWidth(), getHeight());
        //底的矩形
        int paddingTop = getPaddingTop();
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();
        coverRect.set(paddingLeft, paddingTop, getWidth() - paddingRight, getHeight() - paddingBottom);
    }

    /**
     * 绘制整个圆形背景
     *
     * @param canvas
     */
    private void drawBackground(Canvas canvas) {
        Drawable drawable = this.bgDrawable;
        if (drawable != null) {
            drawable.setBounds(boundsRect);
            drawable.draw(canvas);
        }
    }

    /**
     * 绘制封面
     *
     * @param canvas
     */
    private void drawCover(Canvas canvas) {
        if (coverBitmap != null) {
            canvas.save();
            // In loading (1) the cover is drawn unturned; in playing and paused (4) it keeps
            // coverRotation, so a paused cover holds its angle, while state 0 resets it to 0.
            if (playState != 1) {
                canvas.rotate(coverRotation, coverRect.centerX(), coverRect.centerY());
            }
            // Filling a circle with the BitmapShader paint shows the bitmap only inside the
            // circle; radius is width/2 in integer pixels.
            canvas.drawCircle(coverRect.centerX(), coverRect.centerY(), coverRect.width() / 2, coverPaint);
            canvas.restore();
        }
    }

    /**
     * 绘制播放状态
     *
     * @param canvas
     */
    private void drawPlayIcon(Canvas canvas) {
        if (stateIcon != null) {
            if (playState == 1) {
                canvas.save();
                canvas.rotate(iconRotation * 6f, coverRect.centerX(), coverRect.centerY());
                loadingDrawable.setBounds(coverRect);
                loadingDrawable.draw(canvas);
                canvas.restore();
            }

            // The drawable is reloaded from resources on every draw for mapped states.
            int icon = stateIconMap.get(playState);
            if (icon != 0)
                stateIcon = getResources().getDrawable(icon);
            stateIcon.setBounds(coverRect);
            stateIcon.draw(canvas);
        }
    }

    public void bindPlayState(int state) {
        // An unchanged state only triggers a redraw; new states other than 0, 1, 3 and 4 are
        // stored without touching the animators.
        if (playState != state) {
            playState = state;
        } else {
            invalidate();
            return;
        }
        switch (playState) {
            case 0:
                resetAnim();
                break;
            case 1:
                startLoadingAnim();
                break;
            case 3:
                startPlayingAnim();
                break;
            case 4:
                pauseAnim();
                break;
        }
    }


    /**********************************************
     * --------------------ANIM-----------------
     **********************************************/

    private void startLoadingAnim() {
        // Only the ring animator is started; the cover animator is not cancelled, but drawCover
        // ignores its angle in state 1.
        if (!iconAnimator.isRunning()) {
            iconAnimator.start();
        }
        animating = true;
    }

    private void startPlayingAnim() {
        // Playing stops the ring and starts the cover turning from baseRotation.
        if (iconAnimator.isRunning()) {
            iconAnimator.cancel();
        }
        if (!coverAnimator.isRunning()) {
            coverAnimator.start();
        }
        animating = true;
    }

    private void resetAnim() {
        coverRotation = 0f;
        baseRotation = 0f;
        iconRotation = 0f;
        coverAnimator.cancel();
        iconAnimator.cancel();
        animating = false;
        invalidate();
    }

    private void pauseAnim() {
        animating = false;
        // Saved before cancelling so the next startPlayingAnim resumes from this angle.
        baseRotation = coverRotation;
        coverAnimator.cancel();
        iconAnimator.cancel();
        invalidate();
    }


    /**
     * 设置封面为默认图(恢复默认)
     */
    @Override
    public void setCoverDefault() {
        resetCover();
    }

    /**
     * 重置封面
     */
    @Override
    public void resetCover() {
        // With no bitmap drawCover draws nothing; the old shader stays on the paint unused.
        coverBitmap = null;
        invalidate();
    }

    /**
     * 更新shader
     */
    private void updateShader() {
        updateRects();

        Bitmap bitmap = this.coverBitmap;
        if (bitmap == null)
            return;

        bitmapShader = new BitmapShader(this.coverBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        coverPaint.setShader(bitmapShader);
        shaderMatrix.set(null);
        shaderMatrix.reset();
        float xTranslate = 0f;
        float yTranslate = 0f;

        float scale = 0f;
        float scale1 = 0f;

        if (this.coverBitmap != null) {
            int bitmapWidth = this.coverBitmap.getWidth();
            int viewHeight = coverRect.height();
            int bitmapHeight = this.coverBitmap.getHeight();
            int viewWidth = coverRect.width();
            // Compares aspect ratios by cross-multiplying to avoid float division, then
            // center-crops: the wider side is scaled to fill and centered with a negative offset.
            // Example: a 200×100 bitmap in a 100×100 rect gives scale 1.0 and xTranslate
            // (100−200)/2 = −50, so the middle 100 px show.
            if (bitmapWidth * viewHeight > viewWidth * bitmapHeight) {
                scale = (float) (coverRect.height()) / (float) bitmap.getHeight();// 高铺满
                scale1 = scale;
                xTranslate = (coverRect.width() - (scale1 * bitmap.getWidth())) * 0.5F;// 水平有留白的情况
            } else {
                scale1 = (float) coverRect.width() / (float) bitmap.getWidth();//宽铺满
                scale = scale1;
                yTranslate = (coverRect.height() - (scale1 * bitmap.getHeight())) * 0.5F;// 上下有留白的情况
            }
            if (bitmapShader != null) {
                shaderMatrix.setScale(scale, scale);
                // Offsets are rounded by adding 0.5 and truncating, snapping the bitmap to whole
                // pixels.
                shaderMatrix.postTranslate((int) (xTranslate + 0.5F), (int) (yTranslate + 0.5F));
                bitmapShader.setLocalMatrix(shaderMatrix);

            }
        }

        invalidate();
    }

    @Override
    public void setImageBitmap(Bitmap bitmap, boolean isDefaultCover) {
        this.coverBitmap = bitmap;
        updateShader();
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Animator.pause keeps each animator's progress so onAttachedToWindow can resume it.
        coverAnimator.pause();
        iconAnimator.pause();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Animators paused at detach go on from where they stopped. playState is unchanged here,
        // so bindPlayState only invalidates.
        coverAnimator.resume();
        iconAnimator.resume();
        bindPlayState(playState);
    }

    public void setDrawableBg(Drawable drawable) {
        // Replaces the default pressed-aware circle; null means drawBackground skips the
        // background.
        this.bgDrawable = drawable;
        invalidate();
    }

    public void setDrawableDefaultCover(Drawable drawable) {
        this.defaultCoverDrawable = drawable;
        invalidate();
    }

}
