// Stands in for the host app's PlayTrendsView: the title-bar "now playing" bars, moving while the host plays audio.
package com.torbedor.iReader.ui.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;

public class PlayTrendsView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean playing;
    private int phase;

    public PlayTrendsView(Context context) {
        super(context);
        paint.setColor(0xFF222222);
    }

    private int dp(float v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    public void setDefaultPadding() {
        setPadding(dp(12), 0, dp(12), 0);
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
        invalidate();
    }

    public boolean isPlaying() {
        return playing;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(dp(18) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(dp(18) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth() - getPaddingLeft() - getPaddingRight(), h = Math.min(dp(18), getHeight() - getPaddingTop() - getPaddingBottom());
        float bar = w / 5f, bottom = (getHeight() + h) / 2f;
        for (int i = 0; i < 3; i++) {
            int step = (phase + i * 2) % 6;
            float level = playing ? 0.3f + 0.7f * Math.abs(3 - step) / 3f : 0.3f;
            float left = getPaddingLeft() + i * 2 * bar;
            canvas.drawRect(left, bottom - h * level, left + bar, bottom, paint);
        }
        if (playing && isAttachedToWindow()) {
            phase = (phase + 1) % 6;
            postInvalidateDelayed(150);
        }
    }
}
