/*
 * Shows plain text by passing nearly every TextView-style call to one NewTextDrawable that the
 * constructor builds and hands to DrawableView.setDrawable. Text, size, color, line, spacing,
 * width, padding, background and minimum-height setters go to that drawable. The compound-drawable
 * and horizontal-scroll calls do nothing.
 */
package com.torbedor.personal.widget;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;

import com.torbedor.personal.R;
import com.torbedor.personal.widget.drawable.DrawableView;
import com.torbedor.personal.widget.drawable.NewTextDrawable;
import com.torbedor.personal.widget.drawable.RuleLayoutParams;

/**
 * 翻新的TextView，关键不支持Span
 */
public class NewTextView extends DrawableView {

    public NewTextView(Context context) {
        super(context);

        initDrawable();
    }

    private void initDrawable() {
        // Built in the only constructor, before any setter can run. It gets its id and
        // vertical-centering rule before being passed to setDrawable.
        textDrawable = new NewTextDrawable(this);
        textDrawable.setId(R.id.id_tv_drawable);
        RuleLayoutParams textParams = new RuleLayoutParams(-2, -2);
        // 15: center vertical, -1: true
        textParams.addRule(15, -1);
        textDrawable.setLayoutParams(textParams);
        setDrawable(textDrawable);

    }

    /**
     * A rule is added only on an exact match with one of the three constants, so a combined value
     * such as CENTER_HORIZONTAL | TOP adds nothing. Rules from earlier calls are not removed here:
     * CENTER_HORIZONTAL followed by CENTER_VERTICAL keeps both.
     */
    public void setGravity(int gravity) {
        // rules: 14 center horizontal, 15 center vertical, 13 center in parent; -1 means true
        if (Gravity.CENTER_HORIZONTAL == gravity) {
            textDrawable.getLayoutParams().addRule(14, -1);
        } else if (Gravity.CENTER_VERTICAL == gravity) {
            textDrawable.getLayoutParams()
                        .addRule(15, -1);
        } else if (Gravity.CENTER == gravity) {
            textDrawable.getLayoutParams()
                        .addRule(13, -1);
        }
        requestLayout();
    }

    public void setTextSize(float size) {
        // The one-argument form treats size as scaled pixels, so 14 means 14sp.
        setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    public void setTextSize(int unit, float size) {
        textDrawable.setTextSize(unit, size);
    }

    public void setTextColor(int color) {
        textDrawable.setTextColor(color);
    }


    public void setHorizontallyScrolling(boolean whether) {
    }

    public void setMaxLines(int maxlines) {
        textDrawable.setMaxLines(maxlines);
    }

    public int getMaxLines() {
        return textDrawable.getMaxLines();
    }

    public void setSingleLine(boolean whether) {
        // true becomes a limit of 1 line; false becomes Integer.MAX_VALUE lines.
        if (whether) {
            setMaxLines(1);
        } else {
            setMaxLines(Integer.MAX_VALUE);
        }
    }


    public Paint getPaint() {
        return textDrawable.getPaint();
    }

    public void setEllipsize(TextUtils.TruncateAt where) {
        // The where argument is ignored. Any call, even with null, turns on the drawable's forced
        // show-more mode.
        textDrawable.setForceShowMore(true);
    }

    public void setText(String text) {
        textDrawable.setText(text);
    }


    public void setLineSpacing(float add, float mult) {
        textDrawable.setLineSpacing(add, mult);
    }

    public void setLineSpacing(int lineSpace) {
        // The int is passed as the additive spacing, with a multiplier of 0.0.
        setLineSpacing(lineSpace, 0.0F);
    }


    public void setIncludeFontPadding(boolean includepad) {
        textDrawable.setIncludeFontPadding(includepad);
    }


    public void setMaxWidth(int maxpixels) {
        textDrawable.setMaxWidth(maxpixels);
    }


    public void setMinWidth(int minpixels) {
        textDrawable.setMinWidth(minpixels);
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // Padding goes to the drawable instead of super, so the view's own padding values stay
        // unchanged.
        textDrawable.setPadding(left, top, right, bottom);
    }



    public void setMeasureInvalid(){
        textDrawable.setMeasureInvalid();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
        textDrawable.setBackground(background);
    }

    @Override
    public void setMinimumHeight(int minHeight) {
        textDrawable.setMinimumHeight(minHeight);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
    }

    public CharSequence getText() {
        return textDrawable.getText();
    }

    @Override
    protected boolean shouldClipText() {
        return false;
    }

    public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
    }

    public Drawable[] getCompoundDrawables() {
        // Returns a new array of four nulls in left, top, right, bottom order, matching the setter
        // above that does nothing.
        return new Drawable[]{null, null, null, null};
    }

    public void setCompoundDrawablePadding(int pad) {
    }

    private NewTextDrawable textDrawable;
}
