package com.torbedor.personal.widget.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * A View that hosts a ViewDrawable: the drawable is placed by its RuleLayoutParams inside a root
 * RelativeDrawable that fills this view, and measure, layout, draw and touch go to that root.
 */
public class DrawableView extends View {

    private final RelativeDrawable root;
    private ViewDrawable drawable;

    public DrawableView(Context context) {
        super(context);
        root = new RelativeDrawable(this);
        root.setLayoutParams(new RuleLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setDrawable(ViewDrawable drawable) {
        if (this.drawable != null) {
            root.removeDrawable(this.drawable);
        }
        this.drawable = drawable;
        if (drawable != null) {
            root.addDrawable(drawable);
        }
        requestLayout();
        invalidate();
    }

    /**
     * When true the drawing is clipped to the area inside the padding.
     */
    protected boolean shouldClipText() {
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        root.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(root.getMeasuredWidth(), root.getMeasuredHeight());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        root.onLayout(changed, 0, 0, right - left, bottom - top);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        if (shouldClipText()) {
            canvas.clipRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        }
        root.draw(canvas);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return root.onTouchEvent(event) | super.onTouchEvent(event);
    }
}
