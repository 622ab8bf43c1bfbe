/*
 * Image view that sets its height from its width by a stored width:height ratio. It can draw
 * through the parent's animated path or just paint the cover bitmap. While pressed and enabled, it
 * tints its fill and stroke paints with a pressed colour.
 */
package com.torbedor.personal.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.AttributeSet;
import android.view.View;

import com.torbedor.personal.R;
import com.torbedor.personal.view.MultiShapeView;

/*显示一个自适应宽高的图片
 * 按下时添加遮罩*/
public class AdapterImageView extends MultiShapeView {

    // 动画
    protected boolean needAnimation = true;
    // 加载出来的图片的宽高比例
    private int ratioWidth;
    private int ratioHeight;

    public AdapterImageView(Context context) {
        this(context, null);
    }

    public AdapterImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        resetRatio();
    }

    public AdapterImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The default ratio is 456 wide to 190 high, so a 456px-wide view measures 190px tall.
     */
    private void resetRatio() {
        // 默认显示比例是19：45.6
        ratioHeight = 190;
        ratioWidth = 456;
    }

    /**
     * A zero width or height restores the default ratio, which also keeps onMeasure from dividing
     * by zero.
     */
    public void setWH(int width, int height) {
        if (width == 0 || height == 0)
            resetRatio();
        else {
            ratioWidth = width;
            ratioHeight = height;
        }
        requestLayout();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // When needAnimation is false the parent's drawing is skipped. Only coverBitmap is
        // stretched into coverRect, and nothing is drawn if it is null.
        if (needAnimation) {
            super.onDraw(canvas);
        } else {
            if (coverBitmap != null)
                canvas.drawBitmap(coverBitmap, null, coverRect, null);
        }
    }

    public void setNeedAnimation(boolean needAnim) {
        this.needAnimation = needAnim;
    }

    /**
     * 实现图片自适应宽高
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        // The multiplication comes before the division to keep integer precision. For example,
        // width 912 with the default ratio gives 912*190/456 = 380. heightMeasureSpec is ignored.
        int height = width * ratioHeight / ratioWidth;
        setMeasuredDimension(width, height);
    }

    @Override
    public void resetCover() {
        // The local cover is dropped and a redraw requested before the parent resets its own cover
        // state.
        coverBitmap = null;
        invalidate();
        super.resetCover();
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        // Disabled views keep their current tint and are not redrawn here.
        if (isEnabled()) {
            if (pressed) {
                int colorId = R.color.item_book_pressed_color;
                // SRC_ATOP tints only pixels the paints already draw, so transparent areas stay
                // clear.
                fillPaint.setColorFilter(new PorterDuffColorFilter(getResources().getColor(colorId), PorterDuff.Mode.SRC_ATOP));
                strokePaint.setColorFilter(new PorterDuffColorFilter(getResources().getColor(colorId), PorterDuff.Mode.SRC_ATOP));
            } else {
                fillPaint.setColorFilter(null);
                strokePaint.setColorFilter(null);
            }
            invalidate();
        }
    }

}
