/*
 * Draws a round check mark inside the content area, based on isSelected(): a coloured disc with a
 * white tick, or a grey ring. The size, centre and stroke are all recomputed on every draw from
 * the current dimensions, and one paint and one path are reused between draws.
 */
package com.torbedor.personal.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.torbedor.personal.R;

/**
 * Round check mark of a book row: a filled circle with a tick while selected, an empty ring
 * otherwise.
 */
public class SyncBookCheckView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path tick = new Path();

    public SyncBookCheckView(Context context) {
        this(context, null);
    }

    public SyncBookCheckView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The smaller content side sets the size, so the mark stays round in a non-square view;
        // with no room nothing is drawn.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        if (size <= 0) {
            return;
        }
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // The stroke scales with the size; a 60px mark gets a 5px stroke.
        float stroke = size / 12f;
        paint.setStrokeWidth(stroke);
        // View.setSelected invalidates the view, so toggling selection redraws it with the other
        // style.
        if (isSelected()) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(getResources().getColor(R.color.sync_chapter_selected_color));
            canvas.drawCircle(cx, cy, size / 2f, paint);
            tick.reset();
            // The tick points are fractions of the size measured from the centre. With size 60,
            // the tick runs from (cx-14.4, cy) down to (cx-3.6, cy+10.8) and then up to (cx+15.6,
            // cy-9.6).
            tick.moveTo(cx - size * 0.24f, cy);
            tick.lineTo(cx - size * 0.06f, cy + size * 0.18f);
            tick.lineTo(cx + size * 0.26f, cy - size * 0.16f);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.WHITE);
            canvas.drawPath(tick, paint);
        } else {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(getResources().getColor(R.color.color_26222222));
            // The radius is reduced by half the stroke so the ring's outer edge stays at size/2.
            // With size 60 and stroke 5, the radius is 27.5 and the outer edge is at 30.
            canvas.drawCircle(cx, cy, (size - stroke) / 2f, paint);
        }
    }
}
