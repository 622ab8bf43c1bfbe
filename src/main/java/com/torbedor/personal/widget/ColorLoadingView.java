/*
 * Draws a ring of twelve dots whose opacities form a moving wave, as a loading indicator. One
 * ValueAnimator sweeps 0 to 1 every second. Each update picks the dot under the current 30° sector
 * and starts its fade-in, which chains into a fade-out through that dot's own animators. onDraw
 * reads each dot's current alpha and paints the ring. Attach and visibility callbacks build the
 * animators lazily, guarded by the initialized and animating flags; detaching tears them down,
 * while hiding only cancels them.
 */
package com.torbedor.personal.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.torbedor.iReader.compat.personal.OppoCompat;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.personal.R;
import com.torbedor.personal.util.PersonalUtils;

import java.util.ArrayList;

public class ColorLoadingView extends View {

	private int width;
	private int height;
	private int style = 2;
	private int color;
	private int dotRadius;
	private int dotRadiusSmall;
	private int dotRadiusMedium;
	private int dotRadiusLarge;
	private int dotHalfRadius;
	private float angleStep;// 滚动时旋转一个小圆圈的角度
	private float rotationAngle;
	private float centerX;
	private float centerY;
	private Paint paint;
	private String tag;
	private ValueAnimator rotationAnimator;// 滚动一圈的动画:0.0->1.0
	private Context context;
	private ArrayList<Dot> dots;// 每个小圆圈对应的Dot类
	/**
	 * Set once the rotation and dot animators exist; init and detaching clear it so the next
	 * attach or change to VISIBLE rebuilds them.
	 */
	private boolean initialized;
	/**
	 * Set after startRotation is called from an attach or visibility callback; cleared when
	 * hidden, detached or re-initialised.
	 */
	private boolean animating;

	private boolean isOppoDevice; // 是否是oppo 设备
	/**
	 * Set in onMeasure's device-specific branch; drawDots then shifts the ring down to centre it
	 * vertically.
	 */
	private boolean measured;

	private static final String TAG = ColorLoadingView.class.getSimpleName();

	public ColorLoadingView(Context context) {
		this(context, null);
	}

	public ColorLoadingView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ColorLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
		this(context, attrs, defStyleAttr, 0);
	}

	public ColorLoadingView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context context) {
		width = 0;
		height = 0;
		style = 1;
		dotRadius = 0;
		dotHalfRadius = 0;
		angleStep = 30;
		tag = null;
		dots = new ArrayList<Dot>();
		initialized = false;
		animating = false;
		this.context = context;
		// style is still 1 here, so width and height take the 25dp size; style becomes 2 on the
		// next line, which selects the large dot radius and the Dot alpha range below.
		width = height = style == 2 ? PersonalUtils.dipToPixel(getContext(), 35) : PersonalUtils.dipToPixel(getContext(), 25);
		style = 2;
		color = context.getResources().getColor(R.color.color_ffeebb45);// 大尺寸纯色
		dotRadiusSmall = PersonalUtils.dipToPixel(getContext(), 2.67f);
		dotRadiusMedium = PersonalUtils.dipToPixel(getContext(), 2.67f);
		dotRadiusLarge = PersonalUtils.dipToPixel(getContext(), 3.33f);

		dotRadius = dotRadiusSmall;
		if (1 == style) {
			dotRadius = dotRadiusMedium;
		} else if (2 == style) {
			dotRadius = dotRadiusLarge;
		}

		// Dots are drawn with this half radius; the shift halves and floors, e.g. a radius of 9 px
		// gives 4 px.
		dotHalfRadius = dotRadius >> 1;

		for (int i = 0; i < 12; i++) {
			// Each Dot receives style (2 here) as its constructor argument, so every dot gets the
			// 0.215 to 1.0 alpha range.
			Dot dot = new Dot(style);
			dots.add(dot);
		}

		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setColor(color);
		// Cached device check that switches onMeasure into its fixed-size branch.
		isOppoDevice = OppoCompat.isRunningInOppo();
	}

	/**
	 * 取消旋转动画:在View onDetachedFromWindow时调用
	 */
	private void cancelRotation() {
		if (rotationAnimator != null) {
			rotationAnimator.cancel();
			rotationAnimator = null;
		}
	}

	/**
	 * 设置样式
	 */
	public void setStyle(int style) {
		this.style = style;
		// init rebuilds the dot list and paint and clears the initialized and animating flags, so
		// the new dots get animators only on the next attach or change to VISIBLE.
		init(getContext());
	}

	/**
	 * 创建旋转动画
	 */
	private void createAnimator() {
		rotationAnimator = ValueAnimator.ofFloat(0f, 1f);
		rotationAnimator.setDuration(1000);
		rotationAnimator.setInterpolator(new LinearInterpolator());
		rotationAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = (Float) animation.getAnimatedValue();
				rotationAngle = 360 * value;
				// Maps the angle to a sector: value 0.5 gives 180°, 180 / 30 = 6, so dot 6 starts
				// fading in; a value of exactly 1.0 gives index 12, which the check skips. Every
				// frame inside a sector calls startAnimation on the same dot again.
				int i = (int) (rotationAngle / angleStep);
				if (i < 12) {
					dots.get(i).startAnimation();
				}
				// rotationAngle is not used in drawing, so the motion on screen comes only from
				// the dots' alpha values.
				invalidate();
			}
		});
		rotationAnimator.setRepeatMode(ValueAnimator.RESTART);
		rotationAnimator.setRepeatCount(ValueAnimator.INFINITE);
		rotationAnimator.setInterpolator(new LinearInterpolator());
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		cancelRotation();
		destroyDotAnimations();
		animating = false;
		// Clearing both flags makes the next attach recreate every animator, since cancelRotation
		// nulled the rotation animator and destroyDotAnimations nulled the dot animators.
		initialized = false;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		// Animators are built lazily; the flags stop a later visibility change from building or
		// restarting them a second time.
		if (!initialized) {
			createAnimator();
			startDotAnimations();
			initialized = true;
		}
		if (!animating) {
			startRotation();
			animating = true;
		}
	}

	/**
	 * 开始并播放动画
	 */
	private void startRotation() {
		if (null == rotationAnimator) {
			return;
		}

		if (getVisibility() != View.VISIBLE) {
			return;
		}

		if (rotationAnimator.isRunning()) {
			rotationAnimator.cancel();
		}
		// Restarting from value 0 means the wave always begins at dot 0.
		rotationAngle = 0;
		rotationAnimator.start();
	}

	private void stopAnimation() {
		if (rotationAnimator != null) {
			rotationAnimator.cancel();
		}

		// Unlike detaching, hiding keeps the animator objects, so on becoming visible again only
		// startRotation runs.
		cancelDotAnimations();
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		if (visibility == View.VISIBLE) {
			if (!initialized) {
				createAnimator();
				startDotAnimations();
				initialized = true;
			}
			if (!animating) {
				startRotation();
				animating = true;
			}
		} else {
			stopAnimation();
			animating = false;
			rotationAngle = 0;
		}
	}

	private void cancelDotAnimations() {
		if (null != dots && !dots.isEmpty()) {
			for (Dot dot : dots) {
				dot.cancelAnimations();
			}
		}
	}

	private void destroyDotAnimations() {
		if (null != dots && !dots.isEmpty()) {
			for (Dot dot : dots) {
				dot.destroyAnimations();
			}
		}
	}

	private void startDotAnimations() {
		if (null != dots && !dots.isEmpty()) {
			for (Dot dot : dots) {
				dot.createAnimations();
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (isOppoDevice) {
			int heightSize = MeasureSpec.getSize(heightMeasureSpec);

			// A height spec over half the display height takes the default measure and reruns
			// init, which resets dots and flags; smaller specs get the fixed 25dp square.
			if (heightSize > PluginRely.getDisplayHeight() / 2) {
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
				init(getContext());
			} else {
				setMeasuredDimension(width, height);
			}

			centerX = getMeasuredWidth() / 2;
			// centerY uses the fixed height, not the measured one; drawDots adds the vertical
			// offset instead.
			centerY = height / 2;
			measured = true;
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		drawDots(canvas);
	}

	/**
	 * 画12个圆圈
	 */
	private void drawDots(Canvas canvas) {
		canvas.save();

		if (measured) {
			// Moves the ring down by half the spare height, e.g. measured 300 px and height 75 px
			// give 150 - 37 = 113 px.
			canvas.translate(0, getMeasuredHeight() / 2 - height / 2);
		}

		for (int i = 0; i < 12; i++) {
			// Rotations accumulate: dot i is drawn (i + 1) × 30° clockwise from the top, so the
			// twelfth rotation brings dot 11 back to the top and the ring covers one full turn.
			canvas.rotate(angleStep, centerX, centerY);
			paint.setAlpha(getDotAlpha(i));
			// Drawing at y = dotHalfRadius places each dot against the top edge of the ring box
			// before rotation.
			canvas.drawCircle(centerX, dotHalfRadius, dotHalfRadius, paint);
		}

		canvas.restore();
	}

	private int getDotAlpha(int index) {
		// Out-of-range indexes and an empty list give 0, a fully transparent dot.
		if ((index < 0 || index >= 12) || (null == dots || dots.isEmpty())) {
			return 0;
		}

		// Scales 0..1 to 0..255 and truncates, e.g. the 0.215 minimum gives 54.
		return (int) (dots.get(index).getCurrentAlpha() * 255);
	}

	public void setWH(int width, int height) {

	}

	/**
	 * Holds one dot's opacity and its fade-in and fade-out animators, which write currentAlpha on
	 * every frame for drawDots to read.
	 */
	private class Dot {
		private float currentAlpha;
		private float minAlpha, maxAlpha;
		private ValueAnimator fadeInAnimator = null;
		private ValueAnimator fadeOutAnimator = null;
		private int index;

		private Dot(int i) {
			this.index = i;
			// A constructor argument of 0 or 1 selects a dimmer 0.1 to 0.4 range; any other value
			// uses 0.215 to 1.0.
			if (1 == i || 0 == i) {
				minAlpha = 0.1f;
				maxAlpha = 0.4f;
			} else {
				minAlpha = 0.215f;
				maxAlpha = 1.0f;
			}
			resetAlpha();
		}

		private void resetAlpha() {
			currentAlpha = minAlpha;
		}

		public float getCurrentAlpha() {
			return this.currentAlpha;
		}

		private void createAnimations() {
			fadeInAnimator = ObjectAnimator.ofFloat(minAlpha, maxAlpha);
			fadeInAnimator.setDuration(100);

			fadeInAnimator.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
					// Chaining here means one startAnimation call runs a 100 ms rise then a 400 ms
					// fall, 500 ms in all, half the rotation period.
					startFadeOut();
				}
			});

			fadeInAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					currentAlpha = (Float) animation.getAnimatedValue();
				}
			});

			fadeOutAnimator = ObjectAnimator.ofFloat(maxAlpha, minAlpha);
			fadeOutAnimator.setDuration(400);
			fadeOutAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					currentAlpha = (Float) animation.getAnimatedValue();
				}
			});
		}

		public void startAnimation() {
			if (null == fadeInAnimator) {
				return;
			}

			if (getVisibility() != View.VISIBLE) {
				return;
			}

			// Above API 18 a running fade-in and the fade-out are cancelled and restarted from
			// minAlpha; on older levels a running fade-in is left to finish and the call does
			// nothing.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
				if (fadeInAnimator.isRunning()) {
					fadeInAnimator.cancel();
					if (null != fadeOutAnimator) {
						fadeOutAnimator.cancel();
					}
				}
			} else {
				if (fadeInAnimator.isRunning()) {
					return;
				}
			}

			resetAlpha();
			fadeInAnimator.start();
		}

		private void startFadeOut() {
			if (null == fadeOutAnimator) {
				return;
			}

			if (fadeOutAnimator.isRunning()) {
				fadeOutAnimator.cancel();
			}
			fadeOutAnimator.start();
		}

		public void cancelAnimations() {
			if (null != fadeInAnimator) {
				fadeInAnimator.cancel();
			}
			if (null != fadeOutAnimator) {
				fadeOutAnimator.cancel();
			}

			// Leaves the dot at its minimum alpha, so a ring shown again after hiding starts dim.
			resetAlpha();
		}

		/**
		 * Nulling the animators makes startAnimation and startFadeOut return early until
		 * createAnimations runs again.
		 */
		public void destroyAnimations() {
			if (fadeInAnimator != null) {
				fadeInAnimator.cancel();
				fadeInAnimator = null;
			}

			if (fadeOutAnimator != null) {
				fadeOutAnimator.cancel();
				fadeOutAnimator = null;
			}

			resetAlpha();
		}
	}
}
