/*
 * Card row that adds an AudioCardView to the layout through the initHook override. The card spans
 * the full width with 14dp side margins and wraps its content height.
 */
package com.torbedor.personal.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.torbedor.personal.util.CommonUtils2;

public class AudioCardLinearLayout extends TxtCardLinearLayout {
    public AudioCardView cardView;

    public AudioCardLinearLayout(Context context) {
        this(context, null);
    }

    public AudioCardLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AudioCardLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initHook(Context context) {
        // cardView is public and is assigned only here, so it is null until initHook has run.
        cardView = new AudioCardView(context, 1);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = CommonUtils2.dipToPixel(context, 14);
        params.rightMargin = params.leftMargin;
        cardView.setLayoutParams(params);
        addView(cardView);
    }

}
