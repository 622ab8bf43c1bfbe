/*
 * Cover image view that shows a placeholder until a bitmap arrives, then optionally fades the
 * bitmap in. The placeholder is a faint tinted rectangle plus a centred default image.
 * setImageBitmap stores the bitmap and may start a FadeInAnimation, which writes fadeProgress and
 * posts redraws. onDraw passes the view to animation.onCallDraw and cross-fades placeholder and
 * bitmap by fadeProgress. It then adds an optional voice icon, a press overlay, a radial shadow
 * and a dark overlay. Height is the content width times hwRatio. Width comes from the fixed sizes
 * when both are set.
 */
package com.torbedor.personal.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.personal.R;
import com.torbedor.personal.util.CommonUtils;
import com.torbedor.personal.util.CommonUtils2;

public class AnimImageView extends CoverView {
	private Paint pressPaint;
	private Paint bitmapPaint, voicePaint, coverPaint;
	// 渐变色
	private int gradientStartColor, gradientEndColor;
	private Bitmap bitmap, defBitmap, voiceIcon;
	private float fadeProgress;// 淡入动画当前进度
	private FadeInAnimation animation;
	/**
	 * Content height divided by content width. Setting it takes effect at the next measure, since
	 * setHWRatio does not request layout.
	 */
	private float hwRatio = 0.5f;
	private Rect viewRect, bitmapRect;
	private boolean drawCoverShadow = false;// 是否绘制封面阴影效果
	private boolean drawDarkOverlay = false;// 是否绘制暗色蒙层
	private boolean drawBgRect = true;// 是否绘制占位的制色矩形
	private boolean pressed = false;
	private boolean drawVoiceIcon = false;// 是否绘制声音图标
	private float voiceIconX, voiceIconY;
	private Paint gradientPaint;
	// 为 true 时以固定高度作为宽度
	private boolean changeHW = false;

	public void setHWRatio(float ratio) {
		this.hwRatio = ratio;
	}

	public void setIsChangeHW(boolean pIsChangeHW) {
		changeHW = pIsChangeHW;
		requestLayout();
	}

	public void setIsDrawVoiceIcon(boolean isDrawVoiceIcon) {
		drawVoiceIcon = isDrawVoiceIcon;
		if (isDrawVoiceIcon) {
			voiceIcon = VolleyLoader.getInstance().get(getContext(), R.drawable.cover_voice);
		}
	}

	/**
	 * Loads the voice icon whether or not drawVoiceIcon is set.
	 */
	public void setIsDrawCoverShadow(boolean isDrawCoverShadow) {
		drawCoverShadow = isDrawCoverShadow;
		voiceIcon = VolleyLoader.getInstance().get(getContext(), R.drawable.cover_voice);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Example: fixed sizes 300x400, changeHW false, 10px padding on every side and ratio 0.5.
		// Width is 300 and height is (300-20)*0.5+20 = 160. heightMeasureSpec is never used.
		int width = getRealWidth();
		if (width == 0) {
			width = View.MeasureSpec.getSize(widthMeasureSpec);
		}
		int height = (int) ((width - getPaddingLeft() - getPaddingRight()) * hwRatio) + getPaddingTop()
				+ getPaddingBottom();
		setMeasuredDimension(width, height);
	}

	public AnimImageView(Context context) {
		super(context);
		init();
	}

	public AnimImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public AnimImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {

		viewRect = new Rect();
		bitmapRect = new Rect();
		bitmapPaint = new Paint(Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG);
		bitmapPaint.setStyle(Paint.Style.FILL);
		voicePaint = new Paint(Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG);
		voicePaint.setStyle(Paint.Style.FILL);
		coverPaint = new Paint(Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG);
		final int alphaColor = CommonUtils.getAlphaColor(0xff222222, 0.1f);
		coverPaint.setColor(alphaColor);
		coverPaint.setStyle(Paint.Style.FILL);

		pressPaint = new Paint();
		pressPaint.setColor(0x28000000);
		defBitmap = VolleyLoader.getInstance().get(getContext(), R.drawable.digest_list_default);

		gradientPaint = new Paint();
		gradientStartColor = 0x00000000;
		gradientEndColor = 0x1e000000;
	}

	/** 设置默认图 */
	public void setDefBitmap(int digestListDefault) {
		defBitmap = VolleyLoader.getInstance().get(getContext(), digestListDefault);
	}

	/**
	 * 设置 Bitmap
	 */
	@Override
	public void setImageBitmap(Bitmap bitmap, boolean isNeedAnim) {
		this.bitmap = bitmap;
		// 重置动画
		resetAnimation();
		// 需要时启用淡入动画
		if (isNeedAnim) {
			animation = new FadeInAnimation();
			animation.setDuration(300);
			animation.setInterpolator(new AccelerateDecelerateInterpolator());
			animation.start();
		}
		invalidate();
	}

	/**
	 * Once the animation is cleared, onDraw treats the fade as finished and draws a non-recycled
	 * bitmap fully opaque.
	 */
	public void resetAnimation() {
		if (animation != null) {
			animation.cancel();
			animation = null;
		}
		fadeProgress = 0f;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (drawVoiceIcon) {
			// Places the icon 3dp inside the content rect's bottom-left corner. voiceIcon must
			// already be loaded, as setIsDrawVoiceIcon(true) does.
			voiceIconX = viewRect.left + CommonUtils2.dipToPixel(getContext(), 3);
			voiceIconY = viewRect.bottom - CommonUtils2.dipToPixel(getContext(), 3) - voiceIcon.getHeight();
		}

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		int dw = getWidth() - getPaddingLeft() - getPaddingRight();
		int dh = getHeight() - getPaddingTop() - getPaddingBottom();
		if (defBitmap != null) {
			// Centres the default image in the content area. Content 200x100 with an 80x60 image
			// gives insets of 60 and 20. An image larger than the content has its insets clamped
			// to 0 and is scaled to fill.
			int width = (dw - defBitmap.getWidth()) / 2;
			int height = (dh - defBitmap.getHeight()) / 2;
			int l = (width > 0 ? width : 0) + getPaddingLeft();
			int t = (height > 0 ? height : 0) + getPaddingTop();
			int r = (width > 0 ? width : 0) + getPaddingRight();
			int b = (height > 0 ? height : 0) + getPaddingBottom();
			bitmapRect.set(l, t, getWidth() - r, getHeight() - b);
		}

		viewRect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
		// Drops the cached shader so drawGradient rebuilds it for the new size.
		gradient = null;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (animation != null)
			animation.onCallDraw(this);
		// A valid bitmap with no running fade is shown at full strength immediately.
		if (!isBmpRecycled() && (animation == null || animation.hasEnded()))
			fadeProgress = 1f;
		int w = getWidth();
		if (fadeProgress < 1) {
			if (drawBgRect) {
				// The placeholder alpha falls from 25 (10% of 255) to 0 as the fade advances. At
				// fadeProgress 0.5 it is 12.
				coverPaint.setAlpha((int) ((1 - fadeProgress) * (255 * 0.1f)));
				canvas.drawRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight()
						- getPaddingBottom(), coverPaint);
			}
			if (defBitmap != null) {
				canvas.drawBitmap(defBitmap, null, bitmapRect, null);
			}
		}

		// The bitmap is stretched into the content rect at alpha fadeProgress*255.
		if (fadeProgress > 0 && !isBmpRecycled()) {
			bitmapPaint.setAlpha((int) (fadeProgress * 255));
			canvas.drawBitmap(bitmap, null, viewRect, bitmapPaint);
		}

		// 绘制语音icon
		if (drawVoiceIcon && voiceIcon != null) {
			canvas.drawBitmap(voiceIcon, voiceIconX, voiceIconY, voicePaint);
		}

		// 绘制hover蒙层
		if (isClickable() && pressedState && !pressed) {
			canvas.drawRect(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), getHeight() - getPaddingBottom(),
					pressPaint);
		}
		if (drawCoverShadow)
			drawGradient(canvas);
		if (drawDarkOverlay)
			drawDarkOverlay(canvas);
	}

	public boolean isBmpRecycled() {
		return bitmap == null || bitmap.isRecycled();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only down, up and cancel change the press overlay. The parent still gets every event for
		// click handling.
		switch (event.getAction()) {
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			setIsPressed(false);
			break;
		case MotionEvent.ACTION_DOWN:
			setIsPressed(true);
			break;
		}
		return super.onTouchEvent(event);
	}

	private boolean pressedState = false;

	public void setIsPressed(boolean isPressed) {
		pressedState = isPressed;
		invalidate();
	}

	private RadialGradient gradient;
	private float gradientCenterX, gradientCenterY, gradientRadius;

	private void drawGradient(Canvas canvas) {
		final int w = getWidth();
		final int h = getHeight();
		gradientCenterX = w * 0.3f;
		// Both centre coordinates scale with width. For w 200 and h 100 the centre is (60, 55) and
		// the radius is sqrt(140² + 45²), about 147.
		gradientCenterY = w * 0.275f;
		gradientRadius = (float) Math.sqrt((w - gradientCenterX) * (w - gradientCenterX)
				+ (h - gradientCenterY) * (h - gradientCenterY));
		if (gradientRadius > 0) {
			// The shader is built once per size and cached until onSizeChanged clears it.
			if (gradient == null) {
				gradient = new RadialGradient(gradientCenterX, gradientCenterY, gradientRadius, gradientStartColor,
						gradientEndColor, Shader.TileMode.CLAMP);
				gradientPaint.setShader(gradient);
			}

			final int paddingLeft = getPaddingLeft();
			final int paddingRight = getPaddingRight();
			final int paddingTop = getPaddingTop();
			final int paddingBottom = getPaddingBottom();
			canvas.drawRect(paddingLeft, paddingTop, getWidth() - paddingRight, getHeight() - paddingBottom,
					gradientPaint);
		}
	}

	private void drawDarkOverlay(Canvas canvas) {
		final int w = getWidth();
		final int h = getHeight();
		gradientPaint.setColor(0x59222222);
		final int paddingLeft = getPaddingLeft();
		final int paddingRight = getPaddingRight();
		final int paddingTop = getPaddingTop();
		final int paddingBottom = getPaddingBottom();
		canvas.drawRect(paddingLeft, paddingTop, w - paddingRight, h - paddingBottom, gradientPaint);
	}

	/**
	 * Mirrors the animator's progress into fadeProgress and posts a redraw. postInvalidate can be
	 * called off the UI thread. Cancelling returns the view to the placeholder state.
	 */
	private class FadeInAnimation extends BallValueAnimator {

		public void initialize() {
			super.initialize();
		}

		@Override
		protected void applyProgress(float value) {
			super.applyProgress(value);
			fadeProgress = value;
			postInvalidate();
		}

		/** 取消动画时重置淡入进度 */
		@Override
		public void cancel() {
			super.cancel();
			fadeProgress = 0;
		}
	}

	public void setIsDrawBgRect(boolean pIsDrawBgRect) {
		drawBgRect = pIsDrawBgRect;
	}

	private int fixedWidth;
	private int fixedHeight;

	/**
	 * Fixed sizes are used only when both are non-zero. Otherwise getRealWidth returns 0 and the
	 * measure spec decides.
	 */
	public void setmWidth(int mWidth) {
		fixedWidth = mWidth;
	}

	public void setmHeight(int mHeight) {
		fixedHeight = mHeight;
	}

	private int getRealWidth() {
		if (fixedWidth == 0 || fixedHeight == 0) {
			return 0;
		}
		// With changeHW set, the fixed height is used as the width.
		return changeHW ? fixedHeight : fixedWidth;
	}

}
