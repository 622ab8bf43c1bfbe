// Stands in for the host app's LivingStreamerView: the red "live now" badge with moving bars.
package com.torbedor.iReader.ui.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.View;

public class LivingStreamerView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean playing;
    private int phase;

    public LivingStreamerView(Context context) {
        super(context);
    }

    private int dp(float v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    public void startPlay() {
        playing = true;
        invalidate();
    }

    public void stopPlay() {
        playing = false;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(dp(30), widthMeasureSpec), resolveSize(dp(16), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight(), bar = w / 9f;
        paint.setColor(0xFFE8554D);
        canvas.drawRoundRect(new RectF(0, 0, w, h), h / 2, h / 2, paint);
        paint.setColor(0xFFFFFFFF);
        for (int i = 0; i < 3; i++) {
            float level = playing ? 0.3f + 0.4f * Math.abs(2 - (phase + i) % 4) / 2f : 0.5f;
            float left = w / 2 - 2.5f * bar + i * 2 * bar;
            canvas.drawRect(left, h * (0.5f + level / 2 - level), left + bar, h * (0.5f + level / 2), paint);
        }
        if (playing && isAttachedToWindow() && getVisibility() == VISIBLE) {
            phase = (phase + 1) % 4;
            postInvalidateDelayed(200);
        }
    }
}
