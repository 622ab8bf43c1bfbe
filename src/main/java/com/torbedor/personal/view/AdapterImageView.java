/*
 * Draws a MultiShapeView whose height follows a fixed aspect ratio of the measured width. setWH
 * stores that ratio, with 456:190 as the default, and requests layout. onMeasure then scales the
 * stored height by the available width. When needAnimation is false, onDraw skips the superclass
 * drawing and draws only the inherited coverBitmap into drawRect.
 */
package com.torbedor.personal.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public class AdapterImageView extends MultiShapeView {

    private int imageWidth;
    private int imageHeight;
    private boolean needAnimation = true;


    public AdapterImageView(Context context) {
        this(context, null);
    }

    public AdapterImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdapterImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        resetSize();

    }

    private void resetSize() {
        imageHeight = 190;
        imageWidth = 456;
    }

    /**
     * A zero width or height falls back to the 456x190 default. This also keeps imageWidth nonzero
     * for the division in onMeasure.
     */
    public void setWH(int w, int h) {
        if (w == 0 || h == 0) {
            resetSize();
        } else {
            imageWidth = w;
            imageHeight = h;
        }
        requestLayout();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (needAnimation) {
            super.onDraw(canvas);
        } else {
            if (coverBitmap != null) {
                canvas.drawBitmap(coverBitmap, null, drawRect, null);
            }
        }
    }

    public void setNeedAnimation(boolean needAnimation) {
        this.needAnimation = needAnimation;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int screenWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        // Only the spec size is used, not its mode. Example: with the default 456x190 and a 1080
        // px width, the height is 190*1080/456 = 450, using integer division.
        int imageRealHeight = imageHeight * screenWidth / imageWidth;
        setMeasuredDimension(screenWidth, imageRealHeight);
    }

    @Override
    public void resetCover() {
        // The bitmap is cleared before the superclass reset, so the non-animated onDraw path draws
        // nothing until a new cover is set.
        coverBitmap = null;
        invalidate();
        super.resetCover();
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        // On release, the color filters on the inherited border and mask drawables are removed
        // before the redraw.
        if (!pressed) {
            borderDrawable.setColorFilter(null);
            maskDrawable.setColorFilter(null);
        }
        invalidate();
    }
}
