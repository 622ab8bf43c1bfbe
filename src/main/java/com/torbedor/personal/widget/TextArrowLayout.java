/*
 * Shows a text label followed by an arrow image in one horizontal row, both centred vertically.
 * Every constructor runs initViews, so both children exist before setText or setImageResource is
 * called, and those two methods are the only way callers change them.
 */
package com.torbedor.personal.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.personal.R;
import com.torbedor.personal.util.CommonUtils;

public class TextArrowLayout extends LinearLayout {

    private TextView textView;
    private ImageView arrowView;

    public TextArrowLayout(Context context) {
        this(context, null);
    }

    public TextArrowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextArrowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        textView = new TextView(getContext());
        textView.setTextColor(getResources().getColor(R.color.color_a6222222));
        // The one-argument setTextSize uses scaled pixels, so 13 follows the user's font-size
        // setting.
        textView.setTextSize(13);

        arrowView = new ImageView(getContext());
        arrowView.setImageDrawable(getResources().getDrawable(R.drawable.arrow_next));
        LayoutParams params =
            new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // An 8 dp gap, turned into pixels, sits between the end of the text and the arrow.
        params.leftMargin = CommonUtils.dipToPixel(getContext(), 8);
        arrowView.setLayoutParams(params);

        addView(textView);
        addView(arrowView);
    }

    public void setText(String text){
        textView.setText(text);
    }

    /**
     * res is a drawable resource id that replaces the default arrow_next image.
     */
    public void setImageResource(int res){
        arrowView.setImageDrawable(getResources().getDrawable(res));
    }
}
