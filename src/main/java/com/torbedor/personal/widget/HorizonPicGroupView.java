/*
 * Row of picture views on BaseHorizonGroupView. init adds one AnimImageView per column, each with
 * setHWRatio(1f), and sets the shared spacing. onMeasure gives a single column a fixed square size
 * and leaves rows with more columns to the base class.
 */
package com.torbedor.personal.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.personal.R;

/**
 * @Description 横向布局 CustomGroupView
 */

public class HorizonPicGroupView extends BaseHorizonGroupView {

    /**
     * item之间的相间距离(单位:pixel)
     */
    private static int spacingPx = PluginRely.getAppContext().getResources().getDimensionPixelSize(R.dimen.item_grid_horizontal_spacing);

    /**
     * 单图大小
     */
    private static int singlePicSize = PluginRely.getAppContext().getResources().getDimensionPixelSize(R.dimen.item_grid_horizontal_single_pic);

    public HorizonPicGroupView(Context context) {
        this(context, null);
    }

    public HorizonPicGroupView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizonPicGroupView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init(Context context) {
        setHSpacingPX(spacingPx);
        // One child per column, each added with wrap-content params.
        for (int i = 0; i < columnCount; i++) {
            AnimImageView image = new AnimImageView(context);
            image.setHWRatio(1f);
            addView(image, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getChildCount();
        if (count == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // Single column: each visible child is measured at exactly singlePicSize by singlePicSize.
        if (columnCount == 1) {
            int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
            // hPadding holds top plus bottom padding.
            int hPadding = getPaddingTop() + getPaddingBottom();
            int childCount = columnCount;

            int childWidthSpec = MeasureSpec.makeMeasureSpec(singlePicSize, MeasureSpec.EXACTLY);
            int childHeightSpec = MeasureSpec.makeMeasureSpec(singlePicSize, MeasureSpec.EXACTLY);
            int height = 0;
            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                if (child.getVisibility() != GONE) {
                    child.measure(childWidthSpec, childHeightSpec);
                    // The height comes from the last visible child; if none is visible, only the
                    // padding remains.
                    height = getChildAt(i).getMeasuredHeight();
                }
            }
            // The width is the spec size as given, whatever its mode.
            setMeasuredDimension(measuredWidth, hPadding + height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
