/*
 * Header background drawn in onDraw: a vertical gradient fills a rectangle, and a bitmap scaled to
 * the screen width is drawn over it in that same rectangle. The rectangle's height keeps the
 * bitmap's aspect ratio. When the start color changes, the gradient is rebuilt on the next draw.
 */
package com.torbedor.personal.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.personal.R;

public class MineDetailHeaderLayout extends RelativeLayout {

	private Rect bounds;
	private Bitmap backgroundBitmap;
    private LinearGradient gradient;
    private Paint paint;
    private boolean gradientDirty = false;

    private int gradientStartColor;
    private int gradientEndColor;

    public MineDetailHeaderLayout(Context context) {
    	this(context, null);
    }
    
	public MineDetailHeaderLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public MineDetailHeaderLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	private void initView() {
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setDither(true);
        
		backgroundBitmap = VolleyLoader.getInstance().get(getContext(), R.drawable.mine_detail_header_image_bg); // 覆盖在上面
		
		// For example, a 1080 px wide screen and a 540 x 300 bitmap give rate 2.0 and height 600,
		// so bounds is (0, 0, 1080, 600).
		float rate = PluginRely.getDisplayWidth() / (float)backgroundBitmap.getWidth();
		
		int height = (int)(rate * backgroundBitmap.getHeight());
		bounds = new Rect(0, 0, (int)PluginRely.getDisplayWidth(), height);
		
		// Both fields hold color resource ids and are resolved with getColor each time the
		// gradient is built, so setGradientStart needs a resource id, not an ARGB value.
		gradientStartColor = R.color.color_c2c9d3;
		gradientEndColor = R.color.color_fcfcfc;
		
		gradient = new LinearGradient(0, 0, 0, bounds.bottom, getResources().getColor(gradientStartColor), getResources().getColor(gradientEndColor), Shader.TileMode.CLAMP);
		paint.setShader(gradient);
		// Below the bounds rectangle, the plain end color shows, so the gradient fades into the
		// background. Giving the view a background also lets this ViewGroup's onDraw run.
		setBackgroundColor(getResources().getColor(gradientEndColor));
		setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}
	
	public void setGradientStart(int startColor) {
		this.gradientStartColor = startColor;
		// The flag defers building the shader to the next draw, so several calls before a frame
		// build it only once.
		gradientDirty = true;
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		if (gradientDirty) {
			gradientDirty = false;
			gradient = new LinearGradient(0, 0, 0, bounds.bottom, getResources().getColor(gradientStartColor), getResources().getColor(gradientEndColor), Shader.TileMode.CLAMP);
	        paint.setShader(gradient);
		}

		// Gradient first, then the bitmap over it, then super.onDraw, so anything the superclass
		// draws lands on top of both.
		canvas.drawRect(bounds, paint);
		canvas.drawBitmap(backgroundBitmap, null, bounds, null);
		super.onDraw(canvas);
	}
}
