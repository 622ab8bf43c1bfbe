/*
 * Lays out children as a single row of equal square cells: columnCount cells separated by
 * horizontalSpacing inside the padding. onMeasure sizes only the first columnCount children and
 * derives its own height from them. onLayout then places each visible child at column index modulo
 * columnCount, all at the top padding. Subclasses supply init, which runs from the constructor.
 */
package com.torbedor.personal.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseHorizonGroupView extends ViewGroup
{
    protected int columnCount     = 3;
    protected int horizontalSpacing;
    
    public BaseHorizonGroupView(Context context)
    {
        this(context, null);
    }
    
    public BaseHorizonGroupView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }
    
    public BaseHorizonGroupView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context);
    }
    
    /**
     * Called from this class's constructor, so a subclass's field initialisers have not run yet
     * when it executes.
     */
    protected abstract void init(Context context);
    
    /**
     * A relayout is requested only when the value changes; a count of zero makes the division in
     * onMeasure and the modulo in onLayout throw once children exist.
     */
    public void setColumnNumber(int columnNumber)
    {
        if (columnNumber != columnCount)
        {
            columnCount = columnNumber;
            requestLayout();
        }
    }
    
    public void setHSpacingPX(int hSpacingPX)
    {
        if (hSpacingPX != horizontalSpacing)
        {
            horizontalSpacing = hSpacingPX;
            requestLayout();
        }
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        if (getChildCount() == 0) 
        {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int containerWDP = MeasureSpec.getSize(widthMeasureSpec);
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();
        int viewHeight = 0;
        int columnCount = this.columnCount;
        int childCount = columnCount;
        for (int index = 0; index < childCount && index < getChildCount(); index++)
        {
            View v = getChildAt(index);
            if (v.getVisibility() != View.GONE)
            {
                // Example: 1080 px wide, no padding, spacing 30 and 3 columns give (1080 - 60) / 3
                // = 340 px per square cell; any remainder of the integer division is left unused
                // at the right.
                int vWidth = (containerWDP - paddingLeft - paddingRight - horizontalSpacing * (childCount - 1)) / columnCount;
                v.measure(MeasureSpec.makeMeasureSpec(vWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(vWidth, MeasureSpec.EXACTLY));
                // The container height becomes that of the last visible child measured, which
                // equals the cell size because both specs are EXACTLY.
                viewHeight = getChildAt(index).getMeasuredHeight();
            }
        }
        int totalHeight = paddingTop + paddingBottom + viewHeight;
        // The width is taken from the spec size whatever its mode.
        setMeasuredDimension(containerWDP, totalHeight);
    }
    
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        if (getChildCount() == 0) return;
        int offsetLeft = getPaddingLeft();
        int offsetTop = getPaddingTop();
        int childCount = getChildCount();
        int maxItemHeight = 0;
        for (int index = 0; index < childCount; index++)
        {
            View v = getChildAt(index);
            if (v.getVisibility() != View.GONE)
            {
                int col = index % columnCount;
                int vw = getChildAt(index).getMeasuredWidth();
                int vh = getChildAt(index).getMeasuredHeight();
                if (vh >= maxItemHeight)
                {
                    maxItemHeight = vh;
                }
                // Column 2 with 340 px cells and spacing 30 starts at 2 * (340 + 30) = 740 plus
                // the left padding; a GONE child still keeps its slot, which stays empty.
                int cl = vw * col + horizontalSpacing * col + offsetLeft;
                int ct = offsetTop;
                int cr = vw + vw * col + horizontalSpacing * col + offsetLeft;
                int cb = vh + offsetTop;
                getChildAt(index).layout(cl, ct, cr, cb);
            }
        }
    }
}
