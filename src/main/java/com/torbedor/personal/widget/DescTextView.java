/*
 * Draws a wrapped, collapsible description paragraph and animates between collapsed and expanded
 * heights. setText splits the text into lines by measured character widths, storing each line's
 * last index in lineBreaks, and sets textHeight from the line limit; onMeasure then uses
 * textHeight as the view's height. setMaxLines records the old and new heights and runs an int
 * ValueAnimator between them, which updates textHeight and expandProgress each frame, so onMeasure
 * resizes the view and onDraw fades the lines past minLines. When lines are hidden, a gradient and
 * an arrow bitmap cover the end of the last visible line.
 */
package com.torbedor.personal.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.personal.R;
import com.torbedor.personal.util.CommonUtils;

import java.util.ArrayList;

public class DescTextView extends View {
    private TextPaint       textPaint;                  // 普通文字画笔
    private Paint           fadePaint;                  // 渐变画笔
    private LinearGradient  fadeGradient;               // 渐变色
    private Bitmap          arrowBitmap;                // 箭头图片
    private int             textHeight;                 // 文本高度
    private int             collapsedHeight;            // 动画起始高度
    private int             expandedHeight;             // 动画结束高度
    private int             gap;                        // 行间距
    private String          text;                       // 显示的文本
    /**
     * Indexes are inclusive, so a line runs from the previous entry + 1 up to and including this
     * entry.
     */
    private ArrayList<Integer> lineBreaks;               // 每行显示文本的结束点
    private int             fadeWidth;
    private float           lineHeight;
    /**
     * Alpha factor, 0 to 1, for lines beyond minLines; 1 after setText, animated during expand or
     * collapse.
     */
    private float           expandProgress;
    private ValueAnimator   expandAnimator;
    /**
     * True only when the requested maxLines is Integer.MAX_VALUE; the update listener reads it to
     * pick the progress direction.
     */
    private boolean         expanding;
    private int             maxLines            = 2;    // 最大显示行数
    private int             minLines            = 2;    // 最少显示行数
    private boolean         textEnabled         = true; // 动画进行中为false

    public DescTextView(Context context) {
        this(context, null);
    }

    public DescTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DescTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }

    /**
     * 初始化文字、渐变相关画笔
     */
    private void initPaints() {
        gap = CommonUtils.dipToPixel(getContext(), 3);

        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(getResources().getColor(R.color.color_a6222222));
        textPaint.setTextSize(CommonUtils.spToPixel(getContext(), 13));
        // Ascent is negative, so this is the full line height without spacing; gap is added
        // between lines separately.
        lineHeight = textPaint.descent() - textPaint.ascent();

        fadePaint = new Paint();
        fadePaint.setAntiAlias(true);
        fadePaint.setDither(true);
        fadePaint.setStyle(Paint.Style.FILL);
        fadePaint.setColor(getResources().getColor(R.color.color_fcfcfc));

        lineBreaks = new ArrayList<Integer>();
        arrowBitmap = VolleyLoader.getInstance().get(getContext(), R.drawable.arrow_pull_down);

        fadeWidth = CommonUtils.dipToPixel(getContext(), 50);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!TextUtils.isEmpty(text) && lineBreaks != null && lineBreaks.size() != 0) {
            int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
            // The height is textHeight as is, ignoring heightMeasureSpec and padding; before text
            // is wrapped the default View measure is used.
            setMeasuredDimension(width, textHeight);
            return;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private int getRealHeight() {
        int n = Math.min(maxLines, lineBreaks.size());
        // For n lines: n line heights plus n - 1 gaps, e.g. lineHeight 40, gap 9 and two lines
        // give 89 px. With Integer.MAX_VALUE as maxLines, n is the line count.
        return (int) (lineHeight * n + (n - 1) * gap);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) {
            // The gradient is anchored to the old width, so it is rebuilt on the next draw.
            fadeGradient = null;
        }
        if (w != oldw && textEnabled && !TextUtils.isEmpty(text)) {
            String pending = text;
            // Clearing text first gets past setText's equality check, so the lines are re-wrapped
            // for the new width.
            text = null;
            setText(pending);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!TextUtils.isEmpty(text) && lineBreaks != null && lineBreaks.size() != 0) {
            int n = Math.min(maxLines, lineBreaks.size());
            // While collapsing (start height above end height), all lines are drawn so they can
            // fade out as the view shrinks.
            if (collapsedHeight > expandedHeight && expandProgress != 0) {
                n = Math.max(maxLines, lineBreaks.size());
            }
            int top = getPaddingTop();
            // Lines below minLines are drawn at full alpha; the baseline is top minus ascent, so
            // each line's top lands at top.
            for (int i = 0; i < n && i < minLines && i < lineBreaks.size(); i++) {
                int start = i == 0 ? 0 : lineBreaks.get(i - 1) + 1;
                int end = lineBreaks.get(i) + 1;
                String line = text.substring(start, end);
                canvas.drawText(line, getPaddingLeft(), top - textPaint.ascent(), textPaint);
                top += lineHeight + gap;
            }

            // Lines from minLines up to n share this alpha, so they fade in or out with the
            // animation.
            textPaint.setAlpha((int) (255 * expandProgress));
            if (n > minLines) {
                for (int i = minLines; i < n && i < lineBreaks.size(); i++) {
                    int start = i == 0 ? 0 : lineBreaks.get(i - 1) + 1;
                    int end = lineBreaks.get(i) + 1;
                    String line = text.substring(start, end);
                    canvas.drawText(line, getPaddingLeft(), top - textPaint.ascent(), textPaint);
                    top += lineHeight + gap;
                }
            }
            // The paint is reused on every draw, so alpha goes back to full.
            textPaint.setAlpha(255);
            // Only when some lines are hidden; after expanding to Integer.MAX_VALUE lines this is
            // false and no fade or arrow is drawn.
            if (lineBreaks.size() > maxLines) {
                if (fadeGradient == null) {
                    int[] colors = new int[3];
                    colors[0] = getResources().getColor(R.color.color_00fefefe);
                    colors[1] = getResources().getColor(R.color.color_fcfcfc);
                    colors[2] = getResources().getColor(R.color.color_fcfcfc);

                    float[] position = new float[3];
                    position[0] = 0f;
                    position[1] = 0.6f;
                    position[2] = 1f;
                    // Horizontal gradient over the last fadeWidth pixels before the right padding,
                    // moving from colors[0] to colors[1] at 60% and holding colors[1] to the end.
                    fadeGradient = new LinearGradient(getMeasuredWidth() - getPaddingRight() - fadeWidth, getMeasuredHeight(),
                            getMeasuredWidth() - getPaddingRight(), getMeasuredHeight(), colors, position, Shader.TileMode.CLAMP);
                    fadePaint.setShader(fadeGradient);
                }

                canvas.drawRect(getMeasuredWidth() - getPaddingRight() - fadeWidth, getMeasuredHeight() - lineHeight, getMeasuredWidth()
                        - getPaddingRight(), getMeasuredHeight(), fadePaint);
                // Right-aligned and vertically centred in the bottom line band: measured height
                // 89, lineHeight 40 and a 20 px arrow give y = 89 - 20 - 10 = 59.
                canvas.drawBitmap(arrowBitmap, getMeasuredWidth() - getPaddingRight() - arrowBitmap.getWidth(), getMeasuredHeight()
                        - arrowBitmap.getHeight() - (lineHeight - arrowBitmap.getHeight()) / 2, null);
            }
        } else {
            super.onDraw(canvas);
        }
    }

    public void setText(String text) {
        if (TextUtils.isEmpty(text) || text.equals(this.text)) {
            return;
        }
        // Ignored while the expand animation runs.
        if (!textEnabled) {
            return;
        }

        expandProgress = 1;
        // Text is stored before the width check, so a call made before layout is re-wrapped when
        // onSizeChanged sees the first width.
        this.text = text;

        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        if (width <= 0) {
            return;
        }
        lineBreaks.clear();
        float[] widths = new float[text.length()];
        textPaint.getTextWidths(text, 0, text.length(), widths);

        float lineWidth = 0;
        int length = widths.length;
        for (int i = 0; i < length; i++) {
            lineWidth += widths[i];
            // When the running width exceeds the available width, the line ends at the previous
            // character and the current one starts the next line; the last character always closes
            // a line. Example: width 100 and five 30 px characters give breaks [2, 4].
            if (lineWidth > width || i == length - 1) {
                lineWidth = widths[i];
                lineBreaks.add(i == length - 1 ? i : i - 1);
            }
        }

        // Height uses the current maxLines, which setText(text, maxLines) sets first.
        textHeight = getRealHeight();
        requestLayout();
        invalidate();
    }

    public void setText(String text, int maxLines) {
        this.maxLines = maxLines;
        setText(text);
    }

    /**
     * 设置最大显示行数
     */
    public void setMaxLines(int maxLines) {
        if (TextUtils.isEmpty(text) || lineBreaks == null || lineBreaks.size() == 0) {
            return;
        }

        if (!textEnabled) {
            return;
        }

        // The old height is taken before maxLines changes and the new one after; they become the
        // animator's from and to values.
        collapsedHeight = getRealHeight();
        this.maxLines = maxLines;
        expandedHeight = getRealHeight();
        // Any other value, even a larger finite one, runs as a collapse with expandProgress going
        // from 1 to 0.
        expanding = maxLines == Integer.MAX_VALUE;
        animateExpand(expanding);
    }

    public int getMaxLines() {
        return maxLines;
    }

    public void setMinLines(int mix) {
        // minLines is the number of lines always drawn at full alpha and the threshold for
        // isOver2Lines.
        minLines = mix;
    }

    public boolean isOver2Lines() {
        // False until text has been wrapped; then true when the line count exceeds minLines.
        return TextUtils.isEmpty(text) || lineBreaks == null || lineBreaks.size() == 0 ? false : lineBreaks.size() > minLines;
    }

    private void animateExpand(final boolean expand) {
        if (expandAnimator == null) {
            // Created once with no values and reused; setIntValues below supplies the heights for
            // each run.
            expandAnimator = ValueAnimator.ofInt();
            expandAnimator.setDuration(200);
            expandAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (expanding) {
                        expandProgress = animation.getAnimatedFraction();
                    } else {
                        expandProgress = 1f - animation.getAnimatedFraction();
                    }
                    // Each frame sets the height and requests layout, so onMeasure resizes the
                    // view step by step.
                    textHeight = (Integer) animation.getAnimatedValue();
                    requestLayout();
                }
            });
            expandAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Blocks setText, setMaxLines and the re-wrap in onSizeChanged until the 200
                    // ms run ends.
                    textEnabled = false;
                    if (expand) {
                        invalidate();
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    textEnabled = true;
                    invalidate();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
        }
        expandAnimator.setIntValues(collapsedHeight, expandedHeight);
        // Set before start so the first frame draws with the right alpha for the direction.
        expandProgress = expand ? 0 : 1;
        expandAnimator.start();
    }
}
