/*
 * Drawable that fills the largest circle fitting inside its bounds, centred, in the single color
 * given to the constructor.
 */
package com.torbedor.personal.widget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * 
 * 绘制圆形资源
 *
 */
public class CircleDrawable extends Drawable{
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public CircleDrawable(int color) {
		paint.setColor(color);
	}
	
	@Override
	public void draw(Canvas canvas) {
		// The radius is half the shorter side: bounds of 100 by 60 give r = 60 / 2 = 30, so the
		// circle touches the top and bottom edges.
		int r = getBounds().width()>getBounds().height()?getBounds().height():getBounds().width();
		r /= 2;
        canvas.drawCircle(getBounds().centerX(), getBounds().centerY(),
        		r, paint);
	}

	@Override
	public void setAlpha(int alpha) {
		
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		paint.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

}
