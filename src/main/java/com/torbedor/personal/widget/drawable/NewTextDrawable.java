/*
 * Wraps a string into lines and draws them as a ViewDrawable. onMeasure turns the width spec,
 * maxWidth and padding into a text width. It calls breakLines to refill the shared lines list,
 * then sizes itself from the widest line and the line count. draw paints that same list, so it
 * shows what the last measure produced. Every setter that can change line breaks or size goes
 * through changed(), which forces the host to re-measure, requests layout and invalidates.
 * setTextColor only invalidates, because colour does not affect size.
 */
package com.torbedor.personal.widget.drawable;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.View.MeasureSpec;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain text drawn as a ViewDrawable: wrapped to the width it is given, cut at maxLines, and
 * ending with an ellipsis when forceShowMore is on and text was cut.
 */
public class NewTextDrawable extends ViewDrawable {

    /**
     * Its text size drives breakText, measureText and the font metrics, so measuring and drawing
     * use the same glyph sizes.
     */
    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private String text = "";
    /**
     * Rebuilt by breakLines on each onMeasure and read by draw; it stays empty until the first
     * measure.
     */
    private final List<String> lines = new ArrayList<>();
    /**
     * Integer.MAX_VALUE means no line cap, so the loop in breakLines ends only at the end of the
     * text.
     */
    private int maxLines = Integer.MAX_VALUE;
    private boolean forceShowMore;
    private float lineSpacingAdd;
    private float lineSpacingMult;
    private boolean includeFontPadding = true;
    /**
     * Integer.MAX_VALUE means no width limit; with an UNSPECIFIED spec, onMeasure turns it into a
     * text width of -1, which disables wrapping.
     */
    private int maxWidth = Integer.MAX_VALUE;
    private int minWidth;
    private int minHeight;

    public NewTextDrawable(View view) {
        super(view);
        // The default size is 15sp, converted to pixels with the host's display metrics.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, view.getResources().getDisplayMetrics()));
    }

    @Override
    public Paint getPaint() {
        return paint;
    }

    /**
     * unit is a TypedValue COMPLEX_UNIT_* constant; size is converted to pixels once, here.
     */
    public void setTextSize(int unit, float size) {
        paint.setTextSize(TypedValue.applyDimension(unit, size, view.getResources().getDisplayMetrics()));
        changed();
    }

    public void setTextColor(int color) {
        paint.setColor(color);
        // Colour does not change the measured size, so a redraw is enough and no re-measure is
        // forced.
        invalidate();
    }

    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
        changed();
    }

    public int getMaxLines() {
        return maxLines;
    }

    public void setForceShowMore(boolean forceShowMore) {
        this.forceShowMore = forceShowMore;
        changed();
    }

    public void setText(String text) {
        // null is stored as an empty string, so breakLines can read length and indexOf without a
        // null check.
        this.text = text == null ? "" : text;
        changed();
    }

    public CharSequence getText() {
        return text;
    }

    /**
     * Lines are spaced by add pixels plus mult times the line height, so (3dp, 0) leaves 3dp
     * between lines.
     */
    public void setLineSpacing(float add, float mult) {
        lineSpacingAdd = add;
        lineSpacingMult = mult;
        changed();
    }

    public void setIncludeFontPadding(boolean includeFontPadding) {
        this.includeFontPadding = includeFontPadding;
        changed();
    }

    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
        changed();
    }

    public void setMinWidth(int minWidth) {
        this.minWidth = minWidth;
        changed();
    }

    public void setMinimumHeight(int minHeight) {
        this.minHeight = minHeight;
        changed();
    }

    /**
     * Makes the host view run its onMeasure on the next measure call even for a spec it has
     * measured before, so the lines are broken again.
     */
    public void setMeasureInvalid() {
        // forceLayout marks the host so its cached measurement for an unchanged spec is not
        // reused.
        view.forceLayout();
    }

    /**
     * Marks the measure invalid before requesting layout, so the layout pass really re-runs
     * onMeasure and breakLines.
     */
    private void changed() {
        setMeasureInvalid();
        requestLayout();
        invalidate();
    }

    /**
     * FontMetrics top and ascent are negative, so both differences are positive; font padding uses
     * the wider top/bottom extents.
     */
    private float lineHeight() {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return includeFontPadding ? fm.bottom - fm.top : fm.descent - fm.ascent;
    }

    private float lineGap() {
        // With add 6, mult 0.5 and a line height of 20, the gap is 6 + 20 * 0.5 = 16 pixels.
        return lineSpacingAdd + lineHeight() * lineSpacingMult;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // UNSPECIFIED ignores the spec size; otherwise the smaller bound wins, so AT_MOST 300 with
        // no maxWidth gives 300.
        int limit = widthMode == MeasureSpec.UNSPECIFIED ? maxWidth : Math.min(widthSize, maxWidth);
        // With padding 10 and 10, a limit of 300 leaves 280 for text; a limit still at
        // Integer.MAX_VALUE becomes -1, meaning no wrapping.
        int textWidth = limit == Integer.MAX_VALUE ? -1 : Math.max(0, limit - paddingLeft - paddingRight);
        breakLines(textWidth);

        float widest = 0;
        for (String line : lines) {
            widest = Math.max(widest, paint.measureText(line));
        }
        int width = (int) Math.ceil(widest) + paddingLeft + paddingRight;
        if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
        } else {
            // The width is first capped at limit and then raised to minWidth, so minWidth wins
            // when it is larger than the limit.
            width = Math.max(Math.min(width, limit), minWidth);
        }
        // Empty text still counts as one line, so it keeps a line's height.
        int count = Math.max(1, lines.size());
        // For 3 lines of height 20 with a gap of 4: ceil(3*20 + 2*4) = 68, plus top and bottom
        // padding.
        int height = (int) Math.ceil(count * lineHeight() + (count - 1) * lineGap()) + paddingTop + paddingBottom;
        height = Math.max(height, minHeight);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (heightMode == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        } else if (heightMode == MeasureSpec.AT_MOST && MeasureSpec.getSize(heightMeasureSpec) > 0) { // AT_MOST 0: unbounded (VerticalBookLayout.TitleLayout in a list)
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }
        setMeasuredDimension(width, height);
    }

    /**
     * Breaks the text at newlines and where it reaches width (no limit when width is negative).
     */
    private void breakLines(int width) {
        lines.clear();
        int start = 0;
        int length = text.length();
        // Stops at the end of the text or once maxLines lines are collected, leaving start at the
        // first character not shown.
        while (start < length && lines.size() < maxLines) {
            int newline = text.indexOf('\n', start);
            // Each pass works on one paragraph: up to the next newline, or to the end of the text.
            int end = newline < 0 ? length : newline;
            int count = end - start;
            // An empty paragraph between two newlines skips breakText and adds an empty line.
            if (width >= 0 && count > 0) {
                // Math.max(1, …) takes at least one character even when none fits the width, so
                // start always advances and the loop ends.
                count = Math.max(1, paint.breakText(text, start, end, true, width, null));
            }
            lines.add(text.substring(start, start + count));
            start += count;
            // Skips the newline itself: for "ab\ncd" the first line is "ab", start becomes 2,
            // equal to newline, and moves to 3.
            if (start == newline) {
                start++;
            }
        }
        // Only text that was cut by maxLines gets an ellipsis, and only when forceShowMore is set.
        if (start < length && forceShowMore && !lines.isEmpty()) {
            int last = lines.size() - 1;
            // Newlines in the remaining text become spaces, so the last line and everything after
            // it ellipsize as one line.
            String rest = lines.get(last) + text.substring(start).replace('\n', ' ');
            // With a width, TextUtils.ellipsize fits the joined text into it; without one, the
            // last line just gets "…" appended.
            lines.set(last, width >= 0
                    ? TextUtils.ellipsize(rest, paint, width, TextUtils.TruncateAt.END).toString()
                    : lines.get(last) + "…");
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Subtracting the negative top or ascent puts the first baseline so that the line's top
        // touches paddingTop.
        float y = paddingTop - (includeFontPadding ? fm.top : fm.ascent);
        // The step is the line height plus the gap, so each drawn line advances by the same amount
        // that onMeasure adds per extra line.
        float step = lineHeight() + lineGap();
        for (String line : lines) {
            canvas.drawText(line, paddingLeft, y, paint);
            y += step;
        }
    }
}
