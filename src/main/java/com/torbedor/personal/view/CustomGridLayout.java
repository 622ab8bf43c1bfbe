/*
 * Lays out adapter-created children in a grid with a fixed number of columns, row by row in
 * adapter order. setAdapter builds one child per item, with no view recycling, and passes each
 * click to the item listener with its position. onMeasure gives every visible child the same exact
 * column width after padding and scaled horizontal spacing, and sums each row's tallest child plus
 * vertical spacing. It also stores scaledHSpacing, which onLayout reuses to place children in the
 * same row and column order.
 */
package com.torbedor.personal.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

public class CustomGridLayout extends ViewGroup {

    /**
     * Must be at least 1, since both measuring and layout divide by it and take remainders by it.
     */
    protected int columnCount = 3;
    private int verticalSpacing;
    private int hSpacing;
    private BaseAdapter adapter;
    private int maxRowHeight;
    private AdapterView.OnItemClickListener onItemClickListener;
    private int scaledHSpacing;

    public CustomGridLayout(Context context) {
        super(context);
        init(context);
    }

    public CustomGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomGridLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public CustomGridLayout(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init(context);
    }

    private void init(Context context) {

    }

    public void setColumnNumber(int colNum) {
        if (columnCount != colNum) {
            this.columnCount = colNum;
            requestLayout();
        }
    }

    /**
     * 设置水平间隔
     */
    public void setHSpacingPX(int px) {
        this.hSpacing = px;
        requestLayout();
    }

    public void setVerticalSpacing(int vSpacingPX) {
        this.verticalSpacing = vSpacingPX;
        requestLayout();
    }

    /**
     * Existing children are removed first, and a null adapter leaves the grid empty. No data
     * observer is registered, so changed data needs another call to setAdapter.
     */
    public void setAdapter(BaseAdapter adapter) {
        removeAllViews();
        this.adapter = adapter;
        if (adapter == null) {
            return;
        }
        int length = adapter.getCount();
        for (int i = 0; i < length; i++) {
            // Each view is created with no convertView and no parent.
            final View view = adapter.getView(i, null, null);
            addView(view, i, new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT));
            final int position = i;
            view.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        // The AdapterView argument is null and the id is always 0, so listeners
                        // can only rely on the view and the position.
                        onItemClickListener.onItemClick(null, v, position, 0);
                    }
                }
            });
        }
    }


    public BaseAdapter getAdapter() {
        return adapter;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        if (getChildCount() == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        final int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        final int paddingLeft = getPaddingLeft();
        final int paddingTop = getPaddingTop();
        final int paddingRight = getPaddingRight();
        final int paddingBottom = getPaddingBottom();

        int childCount = getChildCount();
        int currentTotalHeight = paddingTop + paddingBottom;
        // Horizontal spacing is given against a 1080 px reference width and scaled to the actual
        // width. Example: 30 px on a 720 px wide grid becomes 30*720/1080 = 20.
        scaledHSpacing = hSpacing * sizeWidth / 1080;
        maxRowHeight = 0;
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                // Example column width: 1080 px wide, no padding, 3 columns and spacing 30 gives
                // (1080 - 30*2)/3 = 340 px. Height uses the parent's spec unchanged.
                child.measure(MeasureSpec.makeMeasureSpec(
                        (sizeWidth - paddingLeft - paddingRight - scaledHSpacing
                                * (columnCount - 1))
                                / columnCount, MeasureSpec.EXACTLY), heightMeasureSpec);
                int childHeight = getChildAt(i).getMeasuredHeight();
                if (childHeight >= maxRowHeight) {
                    maxRowHeight = childHeight;
                }
            }
            // Closes a full row. GONE children still count toward the row index, so they leave an
            // empty cell.
            if ((i + 1) % columnCount == 0) {
                currentTotalHeight += maxRowHeight + verticalSpacing;
                maxRowHeight = 0;
            }
            // Closes a partial last row. Example: 7 children in 3 columns close rows at i=2, i=5,
            // and finally at i=6 through this branch.
            if (childCount % columnCount != 0 && i == childCount - 1) {
                currentTotalHeight += maxRowHeight + verticalSpacing;
            }

        }
        // Removes the vertical spacing added after the last row.
        setMeasuredDimension(sizeWidth, currentTotalHeight - verticalSpacing);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        if (getChildCount() == 0) {
            return;
        }

        int paddingLeft = getPaddingLeft();
        getPaddingRight();
        int paddingTop = getPaddingTop();

        int lineIndex = 0;
        int childCount = getChildCount();

        int lineMaxHeight = 0;
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            lineIndex = i / columnCount;
            int lineNum = i % columnCount;

            if (lineNum == 0) {
                // paddingTop accumulates the heights of the rows above. The spacing between rows
                // is added separately through lineIndex.
                paddingTop += lineMaxHeight;
                lineMaxHeight = 0;
            }
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            if (childHeight >= lineMaxHeight) {
                lineMaxHeight = childHeight;
            }

            // Uses the child's measured width, so the columns line up because onMeasure gave every
            // visible child the same width.
            int l = paddingLeft + lineNum * (childWidth + scaledHSpacing);

            child.layout(l, verticalSpacing * lineIndex + paddingTop, childWidth
                    + l, verticalSpacing * lineIndex + paddingTop + childHeight);

        }
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

  

}
