/*
 * Extends TxtCardLinearLayout with a horizontal picture group. The group is added through the
 * initHook override, and the three constructors simply chain to the superclass.
 */
package com.torbedor.personal.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class TwCardLinearLayout extends TxtCardLinearLayout {

    /**
     * Declared without an initializer, so a value assigned while the superclass constructor runs
     * is not reset afterward.
     */
    public HorizonPicGroupView picGroupView;

    public TwCardLinearLayout(Context context) {
        this(context, null);
    }

    public TwCardLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TwCardLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initHook(Context context) {
        picGroupView = new HorizonPicGroupView(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Uses the inherited horizontalMargin on both sides, full width with wrap-content height.
        lp.leftMargin = horizontalMargin;
        lp.rightMargin = lp.leftMargin;
        picGroupView.setLayoutParams(lp);
        addView(picGroupView);
    }

}
