/*
 * Draws a cover bitmap clipped to a rectangle, circle or round rectangle using two ShapeDrawables:
 * one filled through a bitmap shader and one stroked as the border. The constructor reads the
 * style attributes and calls updateShape, which installs fresh shapes and then calls updateBounds
 * to recompute coverRect, drawRect and the shader. The setters, onSizeChanged and setImageBitmap
 * all call updateBounds again, so the geometry and the shader follow the current size, shape,
 * scale type and bitmap. setImageBitmap can start a 300 ms fade, which onDraw advances before
 * drawing and which sets the mask drawable's alpha on each frame.
 */
package com.torbedor.personal.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;
import android.util.AttributeSet;

import com.torbedor.digest.ResourceIds;
import com.torbedor.personal.widget.BallValueAnimator;
import com.torbedor.personal.widget.CoverView;

import java.util.Arrays;

/**
 * Cover image clipped to a rectangle, circle or round rectangle, with an optional border. The
 * image is the fill of maskDrawable (fillPaint holds the bitmap shader, or cover_color while no
 * bitmap is set); the border is borderDrawable stroked with strokePaint.
 */
public class MultiShapeView extends CoverView {

    /**
     * These codes match the integer read from the shape attribute; newShape treats any value other
     * than 1 or 2 as a plain rectangle.
     */
    private static final int SHAPE_RECT = 0;
    private static final int SHAPE_CIRCLE = 1;
    private static final int SHAPE_ROUND_RECT = 2;
    /**
     * updateBounds crops only for SCALE_CENTER_CROP; any other value stretches the whole bitmap
     * over coverRect.
     */
    private static final int SCALE_FIT_XY = 0;
    private static final int SCALE_CENTER_CROP = 1;

    /**
     * Null means no image, and the fill shows coverColor instead. A bitmap that has been recycled
     * makes onDraw skip drawing entirely.
     */
    protected Bitmap coverBitmap;
    // The content area inside the padding, where the shape is drawn.
    protected Rect coverRect = new Rect();
    // Where the whole bitmap lands after scaling; may reach past coverRect when cropping.
    protected RectF drawRect = new RectF();
    /**
     * Both drawables are created as ShapeDrawables in the constructor, and the casts in
     * updateShape depend on that.
     */
    protected Drawable maskDrawable;
    protected Drawable borderDrawable;
    /**
     * These are the drawables' own paints, so a shader, colour or filter set on them changes what
     * the drawable draws.
     */
    protected Paint fillPaint;
    protected Paint strokePaint;

    private int shape;
    private int scaleType = SCALE_FIT_XY;
    private int coverColor;
    private int borderWidth;
    private float roundRadius;
    /**
     * Reused on each updateBounds call to map bitmap pixels onto drawRect.
     */
    private final Matrix shaderMatrix = new Matrix();
    /**
     * Non-null only after an animated setImageBitmap; each new image replaces or drops it.
     */
    private BallValueAnimator fadeAnimation;

    public MultiShapeView(Context context) {
        this(context, null);
    }

    public MultiShapeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultiShapeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.MultiShapeView, defStyleAttr, 0);
        int borderColor = a.getColor(ResourceIds.Styleable.MultiShapeView_border_color, 0);
        borderWidth = a.getDimensionPixelSize(ResourceIds.Styleable.MultiShapeView_border_width, 0);
        coverColor = a.getColor(ResourceIds.Styleable.MultiShapeView_cover_color, 0);
        // The default is 4dp; at density 2 that is 8px.
        roundRadius = a.getDimension(ResourceIds.Styleable.MultiShapeView_round_radius,
                4 * getResources().getDisplayMetrics().density);
        shape = a.getInt(ResourceIds.Styleable.MultiShapeView_shape, SHAPE_RECT);
        a.recycle();

        ShapeDrawable mask = new ShapeDrawable();
        ShapeDrawable border = new ShapeDrawable();
        maskDrawable = mask;
        borderDrawable = border;
        fillPaint = mask.getPaint();
        fillPaint.setAntiAlias(true);
        fillPaint.setFilterBitmap(true);
        strokePaint = border.getPaint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        // A stroke is centred on the shape's outline, so half of it would fall outside the bounds;
        // updateBounds insets borderDrawable by half the width to keep the whole stroke inside
        // coverRect.
        strokePaint.setStrokeWidth(borderWidth);
        strokePaint.setColor(borderColor);
        // The view has no size yet here, so coverRect stays meaningless until onSizeChanged calls
        // updateBounds again.
        updateShape();
    }

    public void setShape(int shape) {
        this.shape = shape;
        updateShape();
        invalidate();
    }

    public void setScaleType(int scaleType) {
        this.scaleType = scaleType;
        updateBounds();
        invalidate();
    }

    /**
     * Tints the image like ImageView.setColorFilter(int).
     */
    public void setColorFilter(int color) {
        // SRC_ATOP paints the colour only over pixels the fill already covers, so the shape and
        // its transparency are kept.
        fillPaint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
        invalidate();
    }

    public void setImageDrawable(Drawable drawable) {
        // Any other drawable type, or null, clears the image and the placeholder colour shows;
        // there is never a fade on this path.
        setImageBitmap(drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null, false);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap, boolean animate) {
        coverBitmap = bitmap;
        // Dropping the old animator and restoring full alpha keeps an unfinished fade from leaving
        // the new image half transparent.
        fadeAnimation = null;
        maskDrawable.setAlpha(255);
        if (animate && bitmap != null) {
            fadeAnimation = new BallValueAnimator() {
                @Override
                protected void applyProgress(float progress) {
                    maskDrawable.setAlpha((int) (progress * 255));
                }
            };
            // The animator's clock starts at the first onDraw after start(), not at this call.
            fadeAnimation.setDuration(300);
            fadeAnimation.start();
            maskDrawable.setAlpha(0);
        }
        // The crop depends on the bitmap's size, and the shader has to point at the new bitmap, so
        // the bounds are recomputed.
        updateBounds();
        invalidate();
    }

    @Override
    public void resetCover() {
        setImageBitmap(null, false);
    }

    private void updateShape() {
        ((ShapeDrawable) maskDrawable).setShape(newShape());
        ((ShapeDrawable) borderDrawable).setShape(newShape());
        updateBounds();
    }

    private Shape newShape() {
        if (shape == SHAPE_CIRCLE) {
            return new OvalShape();
        } else if (shape == SHAPE_ROUND_RECT) {
            // RoundRectShape takes an x and a y radius for each of the four corners. Filling all
            // eight with one value gives even corners, and the null inner arguments give a solid
            // shape.
            float[] radii = new float[8];
            Arrays.fill(radii, roundRadius);
            return new RoundRectShape(radii, null, null);
        }
        return new RectShape();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateBounds();
    }

    private void updateBounds() {
        // For example, a 100x80 view with padding 10 on every side gives (10, 10, 90, 70).
        coverRect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        if (shape == SHAPE_CIRCLE) {
            // A circle keeps to the largest centred square.
            int size = Math.min(coverRect.width(), coverRect.height());
            // Continuing the example: the 80x60 area gives size 60 and centre (50, 40), so the
            // square is (20, 10, 80, 70).
            coverRect.set(coverRect.centerX() - size / 2, coverRect.centerY() - size / 2,
                    coverRect.centerX() - size / 2 + size, coverRect.centerY() - size / 2 + size);
        }
        maskDrawable.setBounds(coverRect);
        // With borderWidth 4, the inset is 2, so the 4px stroke reaches exactly from coverRect's
        // edge to 4px inside it.
        int inset = borderWidth / 2;
        borderDrawable.setBounds(coverRect.left + inset, coverRect.top + inset, coverRect.right - inset, coverRect.bottom - inset);

        drawRect.set(coverRect);
        if (coverBitmap != null && scaleType == SCALE_CENTER_CROP && coverBitmap.getWidth() > 0 && coverBitmap.getHeight() > 0) {
            // The larger ratio makes the bitmap cover coverRect entirely. A 200x100 bitmap in a
            // 100x100 coverRect gets scale max(0.5, 1) = 1, so drawRect is 200 wide and sticks out
            // 50px on each side; the shape cuts off the excess.
            float scale = Math.max((float) coverRect.width() / coverBitmap.getWidth(), (float) coverRect.height() / coverBitmap.getHeight());
            float w = coverBitmap.getWidth() * scale;
            float h = coverBitmap.getHeight() * scale;
            drawRect.set(coverRect.exactCenterX() - w / 2, coverRect.exactCenterY() - h / 2,
                    coverRect.exactCenterX() + w / 2, coverRect.exactCenterY() + h / 2);
        }
        if (coverBitmap != null && !coverBitmap.isRecycled()) {
            // CLAMP repeats the edge pixels if the shape ever reaches past the mapped bitmap.
            BitmapShader shader = new BitmapShader(coverBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            // The shape draws in coordinates relative to coverRect's top-left corner.
            shaderMatrix.setRectToRect(new RectF(0, 0, coverBitmap.getWidth(), coverBitmap.getHeight()), drawRect, Matrix.ScaleToFit.FILL);
            shaderMatrix.postTranslate(-coverRect.left, -coverRect.top);
            shader.setLocalMatrix(shaderMatrix);
            fillPaint.setShader(shader);
            // With a shader set, only the colour's alpha still matters, so it is kept opaque;
            // ShapeDrawable.setAlpha from the fade is applied on top of it at draw time.
            fillPaint.setColor(0xFF000000);
        } else {
            fillPaint.setShader(null);
            // Without a usable bitmap the shape is filled with coverColor, which defaults to 0
            // when the attribute is absent.
            fillPaint.setColor(coverColor);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (fadeAnimation != null) {
            // The fade is advanced before drawing so that this frame uses the current alpha;
            // onCallDraw also asks for the next frame while the fade is running.
            fadeAnimation.onCallDraw(this);
        }
        if (coverBitmap != null && coverBitmap.isRecycled()) {
            // A recycled bitmap cannot be drawn through the shader, so nothing is drawn, not even
            // the border.
            return;
        }
        maskDrawable.draw(canvas);
        if (borderWidth > 0) {
            borderDrawable.draw(canvas);
        }
    }
}
