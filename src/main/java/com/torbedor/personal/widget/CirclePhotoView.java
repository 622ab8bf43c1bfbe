/*
 * Draws a bitmap centre-cropped into a circle over a placeholder disc, with an optional ring and a
 * press overlay. The constructor reads the border colour and width and then calls init, which
 * creates the rects, matrix and paints. Each onLayout recomputes the photo and ring geometry
 * through two overridable methods, and onDraw reads the results. setImageBitmap stores the photo
 * and can start a 300 ms fade that onDraw advances; until the alpha reaches 255, the placeholder
 * stays visible underneath. The shader is rebuilt on every draw from the current photo and radius.
 */
package com.torbedor.personal.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;

import com.torbedor.digest.ResourceIds;

/**
 * A photo drawn as a circle inside photoRect, with an optional ring (borderRadius around the
 * photo centre, stroked with strokePaint in borderColor) and a dark press overlay of outerRadius.
 * Subclasses move the geometry by overriding updatePhotoBounds and updateBorderBounds.
 */
public class CirclePhotoView extends CoverView {

    /**
     * The inset of the photo from the content edge. Because it equals borderWidth, the photo sits
     * just inside the ring.
     */
    protected float borderOffset;
    protected float borderWidth;
    protected int borderColor;
    /**
     * This is fixed at construction to whether borderWidth is above zero.
     */
    protected boolean shouldDrawBorder;

    protected RectF photoRect;
    protected float photoCenterX, photoCenterY, photoRadius;
    protected RectF borderRect;
    protected float borderRadius;
    protected RectF outerRect;
    protected float outerRadius;
    protected Paint strokePaint;

    private Paint photoPaint, placeholderPaint, pressPaint;
    private Matrix shaderMatrix;
    private Bitmap photo;
    private boolean canShowPress = true;
    private BallValueAnimator fadeAnimation;
    /**
     * The photo paint's alpha, from 0 to 255, which the fade drives.
     */
    private int photoAlpha = 255;

    public CirclePhotoView(Context context) {
        this(context, null);
    }

    public CirclePhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CirclePhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.CirclePhotoView, defStyleAttr, 0);
        // The ring defaults to opaque white.
        borderColor = a.getColor(ResourceIds.Styleable.CirclePhotoView_CircleBorderColor, 0xFFFFFFFF);
        // CircleBorderWidthFloat gives the width in dp as a plain number, for fractions of a dp.
        borderWidth = a.getDimension(ResourceIds.Styleable.CirclePhotoView_CircleBorderWidth,
                a.getFloat(ResourceIds.Styleable.CirclePhotoView_CircleBorderWidthFloat, 0) * getResources().getDisplayMetrics().density);
        a.recycle();
        // The ring takes up the outer borderWidth of the content area, so insetting the photo by
        // the same amount makes the two meet without overlapping.
        borderOffset = borderWidth;
        shouldDrawBorder = borderWidth > 0;
        init();
    }

    /**
     * This is called from the constructor, so an override runs before the subclass's own
     * constructor body does.
     */
    protected void init() {
        photoRect = new RectF();
        borderRect = new RectF();
        outerRect = new RectF();
        shaderMatrix = new Matrix();
        photoPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        placeholderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The placeholder disc is drawn while there is no usable photo or while the photo is still
        // fading in.
        placeholderPaint.setColor(0x1A222222);
        pressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pressPaint.setColor(0x28000000);
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
    }

    public void setCanShowPress(boolean canShowPress) {
        this.canShowPress = canShowPress;
        invalidate();
    }

    @Override
    public void setPressed(boolean pressed) {
        // The invalidate makes the press overlay appear or vanish as soon as the pressed state
        // changes.
        super.setPressed(pressed);
        invalidate();
    }

    @Override
    public void setImageBitmap(Bitmap bitmap, boolean animate) {
        photo = bitmap;
        photoAlpha = 255;
        fadeAnimation = null;
        if (animate && bitmap != null) {
            // The fade starts fully transparent, so at first only the placeholder shows.
            photoAlpha = 0;
            fadeAnimation = new BallValueAnimator() {
                @Override
                protected void applyProgress(float progress) {
                    photoAlpha = (int) (progress * 255);
                }
            };
            // The clock starts at the first onDraw after start(), and each later draw sets
            // photoAlpha from the progress.
            fadeAnimation.setDuration(300);
            fadeAnimation.start();
        }
        invalidate();
    }

    @Override
    public void resetCover() {
        setImageBitmap(null, false);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        updatePhotoBounds();
        updateBorderBounds();
    }

    /**
     * The photo fills the content area less borderOffset on every side.
     */
    protected void updatePhotoBounds() {
        // For example, a 100x100 view with no padding and borderOffset 4 gives photoRect (4, 4,
        // 96, 96) with radius 46.
        photoRect.set(getPaddingLeft() + borderOffset, getPaddingTop() + borderOffset,
                getWidth() - getPaddingRight() - borderOffset, getHeight() - getPaddingBottom() - borderOffset);
        photoCenterX = photoRect.centerX();
        photoCenterY = photoRect.centerY();
        photoRadius = Math.min(photoRect.width(), photoRect.height()) / 2f;
    }

    /**
     * The ring lies just inside the content area, borderWidth thick.
     */
    protected void updateBorderBounds() {
        outerRect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        outerRadius = Math.min(outerRect.width(), outerRect.height()) / 2f;
        borderRect.set(outerRect);
        // Insetting by half the width centres the stroke in the ring. With borderWidth 4 in a
        // 100x100 area, borderRect is (2, 2, 98, 98) and borderRadius is 48, so the stroke spans
        // radii 46 to 50 and meets the photo's 46.
        borderRect.inset(borderWidth / 2f, borderWidth / 2f);
        borderRadius = Math.min(borderRect.width(), borderRect.height()) / 2f;
        strokePaint.setStrokeWidth(borderWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (fadeAnimation != null) {
            fadeAnimation.onCallDraw(this);
        }
        if (photoRadius <= 0) {
            // Before the first layout, the radius is 0 and nothing is drawn.
            return;
        }
        if (photo == null || photo.isRecycled() || photoAlpha < 255) {
            // The placeholder is drawn under the photo while it fades, so the disc never looks
            // empty.
            canvas.drawCircle(photoCenterX, photoCenterY, photoRadius, placeholderPaint);
        }
        if (photo != null && !photo.isRecycled() && photo.getWidth() > 0 && photo.getHeight() > 0) {
            // Centre-crop the photo into the circle's square.
            float scale = 2 * photoRadius / Math.min(photo.getWidth(), photo.getHeight());
            shaderMatrix.setScale(scale, scale);
            // With radius 46 and a 200x100 photo, the scale is 0.92, giving 184x92; the x shift is
            // 50 - 92 = -42, which centres it, and the circle cuts off the sides.
            shaderMatrix.postTranslate(photoCenterX - photo.getWidth() * scale / 2f, photoCenterY - photo.getHeight() * scale / 2f);
            BitmapShader shader = new BitmapShader(photo, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            shader.setLocalMatrix(shaderMatrix);
            photoPaint.setShader(shader);
            // The fade acts through this alpha, and the placeholder drawn earlier shows through
            // it.
            photoPaint.setAlpha(photoAlpha);
            canvas.drawCircle(photoCenterX, photoCenterY, photoRadius, photoPaint);
        }
        if (shouldDrawBorder && strokePaint.getStrokeWidth() > 0) {
            // borderColor is applied at draw time, so a change to the field takes effect on the
            // next draw.
            strokePaint.setColor(borderColor);
            canvas.drawCircle(photoCenterX, photoCenterY, borderRadius, strokePaint);
        }
        if (canShowPress && isPressed()) {
            // outerRadius is the content's half-size, so the overlay also covers the ring.
            canvas.drawCircle(photoCenterX, photoCenterY, outerRadius, pressPaint);
        }
    }
}
