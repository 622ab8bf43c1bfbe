/*
 * Draws an agree (thumb) icon with three burst lines above it, all driven by one progress value
 * from 0 to 1. updateSate either starts a 500ms AgreeAnimation, which writes its interpolated time
 * into progress and redraws, or jumps to a static state through reset. onSizeChanged derives all
 * icon and line geometry from the view height. onDraw picks scale, rotation, lift and line phases
 * from progress. The animating flag is shared by startAgree, reset and the animation listener, so
 * a new animation is not started over a running one.
 */
package com.torbedor.personal.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.compat.personal.OppoCompat;
import com.torbedor.personal.R;
import com.torbedor.personal.util.CommonUtils;

public class AgreeView extends View {

	/**
	 * Switches between the agree1 image (not agreed) and the agree2 image (agreed).
	 */
	private Bitmap bitmap;
	private int iconSize, iconWidth;// 用于得到图标的宽和高
	private int iconLeft;
	private int iconTop;
	private int offsetX;// 图片矩阵偏移量
	private int rotateAngle = 20;// 旋转角度
	private Paint paint;
	private int lineSpacingX, lineHalf, lineOffset = CommonUtils.dipToPixel(getContext(), 2), lineTop;// 斜线的间距，高度都是有计算到图标相关比例的
	private float strokeWidth;
	/**
	 * 0 means the idle, not-agreed look and 1 the finished agreed look. Values in between come
	 * only from AgreeAnimation.
	 */
	private float progress;
	private boolean animating;// 控制动画状态
	private AgreeAnimation agreeAnimation;

	public AgreeView(Context context) {
		super(context);

		initViews();
	}

	public AgreeView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initViews();
	}

	public AgreeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initViews();
	}

	private void initViews() {

		bitmap = VolleyLoader.getInstance().get(getContext(), R.drawable.book_detail_agree1);
		
		agreeAnimation = new AgreeAnimation();
		
		paint = new Paint();
		paint.setColor(OppoCompat.getColor(getContext(), R.color.agree_view_splash_line_color));
		paint.setAntiAlias(true);
		paint.setStrokeWidth(CommonUtils.dipToPixel(getContext(), 0.8f));
		paint.setStrokeCap(Paint.Cap.ROUND);
		
	}

	/**
	 * 根据赞成/反对状态更新动画
	 */
	public void updateSate(boolean isAgreed, boolean needAnim) {

		// With animation, isAgreed is ignored and the agree animation always plays. It is skipped
		// while one is already running.
		if (needAnim) {
			if (!animating) {
				startAgree();
			}				
		}
		else {

			this.clearAnimation();
			
			/*设置基本状态*/
			if (isAgreed){
				// Agreed maps to reset(false), which shows agree2 at progress 1. Not agreed maps
				// to reset(true), which shows agree1 at progress 0.
				reset(false);
			}else{
				reset(true);
			}

		}

	}
	
	public void startAgree(){
		
		// The flag is set before startAnimation, so isAnimating is already true before the
		// listener's onAnimationStart fires.
		animating = true;
		bitmap = VolleyLoader.getInstance().get(getContext(), R.drawable.book_detail_agree2);
		this.startAnimation(agreeAnimation);
		
		
	}
	
	/**
	 * 回复基本状态
	 * @param isCancelAgree 是否取消赞同
	 */
	public void reset(boolean isCancelAgree){

		if (isCancelAgree) {
			bitmap = VolleyLoader.getInstance().get(getContext(), R.drawable.book_detail_agree1);
			progress = 0;
		}else{
			bitmap = VolleyLoader.getInstance().get(getContext(), R.drawable.book_detail_agree2);
			progress = 1.0f;
		}

		animating = false;
		this.clearAnimation();
		invalidate();
		
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// Example with height 100: iconTop = 30, iconSize = iconWidth = 40, iconLeft = 20,
		// lineOffset = 8, lineSpacingX = 16, lineHalf = 10, strokeWidth = 4. Integer division
		// truncates first, so height 95 gives iconTop 27.
		iconTop = getHeight() / 10 * 3;
		iconSize = getHeight() / 5 * 2;
		iconLeft = iconWidth = iconSize;
		iconLeft=iconWidth/2;
		lineOffset = iconSize/5;
		// Shifts the canvas so the icon box sits horizontally centred in onDraw.
		offsetX = (getWidth() - iconWidth*2)/2;//把图标居中处理
		
		lineSpacingX = 2 * iconSize / 5;
		lineHalf = iconSize / 4;
		lineTop = (int) (lineHalf/2+strokeWidth);
		strokeWidth = iconSize / 10f;
		// Keeps the burst lines at least 1px wide on very small views.
		paint.setStrokeWidth(Math.max(strokeWidth, 1.0f));

	}

	public boolean isAnimating() {
		return animating;
	}

	@Override
	protected void onDraw(Canvas canvas) {

		canvas.save();
		canvas.translate(offsetX, 0);

		// There are three phases. From 0 to 0.2 the icon grows to 1.4x, untilts from 20° and lifts
		// 3dp. From 0.2 to 0.4 it holds. From 0.4 to 1 it shrinks back and drops. For example,
		// progress 0.1 gives x = 0.5, scale 1.2, rotation 10° and lift 1.5dp. Progress 0 matches
		// no branch and draws untransformed.
		if (progress > 0 && progress <= 0.2f) {
			float x = 10f*progress/2f;
			float scale = 1f + x*0.4f;
			canvas.scale(scale, scale, getWidth()/2, getHeight()/2);
			canvas.rotate(rotateAngle - rotateAngle*x, getWidth()/2, getHeight()/2);
			canvas.translate(0, -CommonUtils.dipToPixel(getContext(), 3)*x);
		}
		else if(progress > 0.2f && progress <= 0.4f){
			canvas.scale(1.4f, 1.4f, getWidth()/2, getHeight()/2);
			canvas.translate(0, -CommonUtils.dipToPixel(getContext(), 3));
		}
		else if(progress > 0.4f && progress <= 1.0f){
			// Progress 0.7 gives x = 0.5, so scale 1.2 and lift 1.5dp. At 1.0 the scale is back to
			// 1 with no lift.
			float x = 10 * (progress - 0.4f)/6;
			float scale = 1.4f - x*0.4f;
			canvas.scale(scale, scale, getWidth()/2, getHeight()/2);
			canvas.translate(0, -CommonUtils.dipToPixel(getContext(), 3)*(1-x));
		}
		
		canvas.drawBitmap(bitmap, null, new Rect(iconLeft, iconTop, iconLeft + iconWidth, iconTop + iconSize),
				null);

		// Restoring here keeps the burst lines free of the icon's scale and rotation.
		canvas.restore();

		// 左斜线
		int startXLeft1 = getWidth() / 2 - lineSpacingX;
		int startYLeft1 = lineTop;
		int endXLeft1 = getWidth() / 2 - lineHalf;
		int endYLeft1 = lineTop + lineOffset;
		// 中
		int startXCenter = getWidth() / 2;
		int startYCenter =  (int) strokeWidth;
		int endXCenter = getWidth() / 2;
		int endYCenter =  (int) (lineOffset+strokeWidth);
		// 右斜线
		int startXRight = getWidth() / 2 + lineSpacingX;
		int startYRight = lineTop;
		int endXRight = getWidth() / 2 + lineHalf;
		int endYRight = lineTop + lineOffset;
		
		// Each line grows from its lower inner end toward its outer start as rate goes 0 to 1.
		// Progress 0.2 gives rate 0.5, so each line is half drawn.
		if (progress > 0.1f && progress <= 0.3f) {// 斜线展开动画

			float rate = 10 * (progress - 0.1f)/2;//斜线绘制比例
			
			canvas.drawLine(
					(int) ((startXLeft1 - endXLeft1) * rate + endXLeft1),
					(int) ((startYLeft1 - endYLeft1) * rate + endYLeft1),
					endXLeft1,
					endYLeft1, paint);
			canvas.drawLine((int) ((startXCenter - endXCenter) * rate + endXCenter),
					(int) ((startYCenter - endYCenter) * rate + endYCenter),
					endXCenter, endYCenter, paint);
			canvas.drawLine((int) ((startXRight - endXRight) * rate + endXRight),
					(int) ((startYRight - endYRight) * rate + endYRight), endXRight,
					endYRight, paint);


		}
		else if(progress > 0.3f && progress <= 0.4f){//斜线绘制完毕
			
			canvas.drawLine( startXLeft1,startYLeft1,endXLeft1,endYLeft1,paint);
			canvas.drawLine( startXCenter,startYCenter,endXCenter,endYCenter,paint);
			canvas.drawLine( startXRight,startYRight,endXRight,endYRight,paint);
			
		}
		else if(progress > 0.4f && progress <= 0.7f){//斜线收回动画

			// The lower end now slides up to the start, so the lines retract. Progress 0.55 gives
			// rate 0.5. Above 0.7 no lines are drawn.
			float rate = 10 * (progress - 0.4f)/3;
			canvas.drawLine( startXLeft1,startYLeft1, (int) (endXLeft1 - (endXLeft1 - startXLeft1) * rate),(int) (endYLeft1 - (endYLeft1 - startYLeft1) * rate),paint);
			canvas.drawLine( startXCenter,startYCenter,(int) (endXCenter - (endXCenter - startXCenter) * rate),(int) (endYCenter - (endYCenter - startYCenter) * rate),paint);
			canvas.drawLine( startXRight,startYRight,(int) (endXRight - (endXRight - startXRight) * rate),(int) (endYRight - (endYRight - startYRight) * rate),paint);
			
		}

	}

	/**
	 * Has no transform of its own. It only feeds interpolatedTime into progress and requests a
	 * redraw each frame.
	 */
	private class AgreeAnimation extends Animation{
		
		@Override
		public void initialize(int width, int height, int parentWidth, int parentHeight) {
			super.initialize(width, height, parentWidth, parentHeight);
			// Duration and listener are set in initialize, which the framework calls when the
			// animation starts on this view.
			setDuration(500);
			setAnimationListener(new AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					
					animating = true;
					
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					
					// progress stays at its last interpolated value, so the final frame remains
					// drawn.
					animating = false;
					
				}
			});
		}
		
		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {

			progress = interpolatedTime;
			invalidate();
			
		}
		
		}

}
