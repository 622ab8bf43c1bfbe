/*
 * Wraps one AuthorTalkLayout as a RecyclerView row and draws a timeline marker beside it. The
 * marker is a stroked circle near the title and a faded vertical line from below the circle to the
 * row's bottom. The constructor builds the child views before the paint values, because the
 * circle's y position is read from the child's title text paint.
 */
package com.torbedor.personal.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.torbedor.personal.R;
import com.torbedor.personal.util.DimenValues;

public class AuthorTalkItemLayout extends RelativeLayout {
    /**
     * Public so the row's owner can fill in texts and icons on the inner layout directly.
     */
    public AuthorTalkLayout talkLayout;
    private Paint      linePaint;
    private int         accentColorFaded;
    private int         accentColor;

    private int         lineX;
    private int         lineGap;
    private int         circleY;
    private int         circleRadius;
    private int         strokeWidth;
    private int         lineStrokeWidth;

    public AuthorTalkItemLayout(Context context) {
        this(context, null);
    }

    public AuthorTalkItemLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AuthorTalkItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
        initPaint();
    }

    private void initViews() {
        // RecyclerView.LayoutParams, so this view can serve directly as a RecyclerView item view.
        setLayoutParams(new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setPadding(DimenValues.dimen12, DimenValues.dimen23, DimenValues.dimen12, 0);
        // Setting a background, even a transparent one, stops this ViewGroup from being skipped
        // for drawing, so onDraw below runs.
        setBackgroundColor(getResources().getColor(R.color.transparent));

        talkLayout = new AuthorTalkLayout(getContext());
        LayoutParams lp = new LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        lp.leftMargin = DimenValues.dimen09;
        talkLayout.setLayoutParams(lp);
        addView(talkLayout);
        talkLayout.headerCover.setVisibility(GONE);
        talkLayout.headerCaption.setVisibility(GONE);
        talkLayout.titleLayout.moreArrowLayout.setVisibility(GONE);
        talkLayout.titleLayout.titleView.setTextColor(getResources().getColor(R.color.color_59222222));
        talkLayout.titleLayout.setPadding(0,0,0,0);
        talkLayout.titleLayout.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0F);
        talkLayout.titleLayout.titleView.setPadding(0,0,0,DimenValues.dimen20);
        // INVISIBLE rather than GONE keeps the button's space, and the inner divider is laid out
        // below that button.
        talkLayout.writeButton.setVisibility(INVISIBLE);
    }

    private void initPaint() {
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setDither(true);
        accentColor = getResources().getColor(R.color.personal_colorAccent);
        accentColorFaded = getResources().getColor(R.color.personal_colorAccent_59);
        lineX = DimenValues.dimen09;
        circleY = DimenValues.dimen17;
        // Overwrites the value above with the magnitude of the title font's ascent, so the
        // circle's height follows the 13sp title text size set in initViews.
        circleY = (int)(Math.abs(talkLayout.titleLayout.titleView.getPaint().getFontMetrics().ascent));
        lineGap = DimenValues.dimen23;
        circleRadius = DimenValues.dimen23;
        strokeWidth = DimenValues.dimen23;
        lineStrokeWidth = DimenValues.dimen24;
    }

    /**
     * One paint serves both shapes, so width, colour and style are reset before each draw. The
     * line starts below the circle by radius, gap and stroke width, all dimen23, so at circleY
     * plus three times dimen23, and runs to the full row height.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        linePaint.setStrokeWidth(strokeWidth);
        linePaint.setColor(accentColor);
        linePaint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(lineX, circleY, circleRadius, linePaint);
        linePaint.setStrokeWidth(lineStrokeWidth);
        linePaint.setColor(accentColorFaded);
        linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.drawLine(lineX, circleY + circleRadius + lineGap + strokeWidth, lineX, getHeight(), linePaint);
    }
}
