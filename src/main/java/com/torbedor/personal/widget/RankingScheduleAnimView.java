/*
 * Draws the animated reading-completion arc and its centred label of left text, percent digits,
 * percent sign and right text. bindData turns readInfo.overStep into a progress clamped to 0..100,
 * then setScheduleParam receives the shared geometry from the parent group, fixes the text and
 * digit baselines and starts the sweep. Each animation step, or onDraw when no animation is held,
 * runs updateArc, which rebuilds the digits, label positions, gradient, arc path and end point
 * that drawArc and drawLabels paint. After one full sweep the animation is disabled, so later
 * draws show the final state at once.
 */
package com.torbedor.personal.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.SweepGradient;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.personal.R;
import com.torbedor.personal.model.RankingInfo;
import com.torbedor.personal.widget.RankingScheduleViewGroup.ScheduleParam;
import com.torbedor.personal.util.CommonUtils;

/**
*  后台年度阅读排名内部进度View
*/
public class RankingScheduleAnimView extends View implements ScheduleBindable {

	/**
	 * Geometry shared with the parent RankingScheduleViewGroup; null until setScheduleParam, and
	 * onDraw draws nothing while it is null.
	 */
	private ScheduleParam scheduleParam;
	/** 排名左右两侧文字 */
	private String prizeLeft, prizeRight;
	/** 排名左右两侧文字的x坐标，以及文字的y坐标 */
	private float leftTextX, rightTextX, textY;
	/** 每个字的宽度，用于计算位置 */
	private float charWidth;
	/**
	 * Cached label width; 0 means not yet computed, and bindData resets it so getMaxWidth
	 * recomputes for the new digits.
	 */
	private float maxWidth;
	private float padding;
	private TextPaint textPaint;
	private Paint arcPaint;
	/**
	 * ovalBitmap is centred on the arc's end point; percentBitmap is drawn after the digits, and
	 * its width is also the slot width of every digit.
	 */
	private Bitmap ovalBitmap, percentBitmap;
	/** 进度Path，用于计算进度当前位置 */
	private Path arcPath;
	/** 用来计算进度在Path上的当前坐标 */
	private PathMeasure pathMeasure;
	/** 进度的当前坐标 */
	private float[] pathPosition;
	/** 进度圆弧的渐变 */
	private SweepGradient sweepGradient;
	private int trackStartColor, trackEndColor;
	/**
	 * Rotation for the sweep gradient so that its zero angle sits 3 degrees before the arc's start
	 * angle.
	 */
	private Matrix rotateMatrix;
	private int textColor;
	private float textSize;
	/** 当前，年度用户完成率 **/
	private float overStep;
	/** 当前进度对应的数字 */
	private int[] digits;
	/**
	 * Digit bitmaps keyed by digit value, filled in updateArc and read in drawLabels.
	 */
	private SparseArray<Bitmap> digitBitmaps;
	/** 进度数字的绘制位置 */
	private float digitsX, digitsY;
	/**
	 * Angle drawn now, in degrees, derived in updateArc from the full sweep, the clamped
	 * completion rate and the animation fraction.
	 */
	private float sweepAngle;

	/**
	 * Stays -1 until bindData runs; a value of 0 suppresses both the animation and the oval
	 * marker.
	 */
	private int progress = -1;//0-100
	/**
	 * One sample character measured at the text size to give charWidth, so every label character
	 * is treated as that wide.
	 */
	private String sampleText = "\u9605";
	private SweepAnimation animation;
	/**
	 * True from the animation's start callback until its end or cancel callback; while set,
	 * startAnimation does nothing.
	 */
	private boolean animating;
	/**
	 * Cleared when a sweep ends, so the next startAnimation drops the animation instead of
	 * replaying it; setAnimEnable(true) allows another play.
	 */
	private boolean animEnabled = true;
	
	public RankingScheduleAnimView(Context context) {
		this(context, null);
    }
	
	public RankingScheduleAnimView(Context context, AttributeSet attrs) {
	    this(context, attrs, 0);
	}
	
	public RankingScheduleAnimView(Context context, AttributeSet attrs,
	        int defStyle) {
        super(context, attrs, defStyle);
	    initViews();
	}
	
	private void initViews() {
        prizeLeft = getContext().getString(R.string.hero_ranking_prize_left);
        prizeRight = getContext().getString(R.string.hero_ranking_prize_right);
        
        trackStartColor = getResources().getColor(R.color.color_59ffffff);
        trackEndColor = getResources().getColor(R.color.white);
        textColor = getResources().getColor(R.color.white);
        textSize = CommonUtils.spToPixel(getContext(), 13);
        padding = CommonUtils.dipToPixel(getContext(), 3);
        
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setFakeBoldText(true);
        textPaint.setColor(textColor);
        
        arcPaint = new Paint();
        arcPaint.setAntiAlias(true);
        arcPaint.setDither(true);
        arcPaint.setColor(trackEndColor);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        float strokeWidth = CommonUtils.dipToPixel(getContext(), 3);
        arcPaint.setStrokeWidth(strokeWidth);
        arcPaint.setStyle(Paint.Style.STROKE);
        
        textPaint.setTextSize(textSize);
        // The text size must be set before this measure, because charWidth feeds every label
        // width.
        charWidth = textPaint.measureText(sampleText);
        
        percentBitmap = VolleyLoader.getInstance().get(getContext(), R.drawable.num_white_big_percent);
        ovalBitmap = VolleyLoader.getInstance().get(getContext(), R.drawable.ranking_schedule_oval);
        
	    arcPath = new Path();
	    pathMeasure = new PathMeasure();
	    pathPosition = new float[2];
	    
	}
	
	@Override
	public void bindData(RankingInfo.ReadInfo readInfo) {
	    /**年度阅读完成率**/
	    maxWidth = 0;
	    // overStep is a rate where 1 means 100%, e.g. 0.427 gives progress 42 because the cast
	    // truncates; 1 or more gives 100, and 0 or less gives 0.
	    overStep = (float) readInfo.overStep;
	    if (overStep >= 1) {
	        progress = 100;
        } else if (overStep <= 0) {
            progress = 0;
        } else {
            progress = (int)(overStep * 100);
        }
	    // Digits are built here so that getMaxWidth, which the parent calls right after bindData,
	    // can size the label.
	    buildDigits(progress);
	}
	
	@Override
	public void setScheduleParam(ScheduleParam scheduleParam) {
	    if (scheduleParam == null) {
            return;
        }
	    this.scheduleParam = scheduleParam;
	    // Recomputes the baselines and starts the sweep, so the param should be bound after
	    // bindData has set progress.
	    caculateXY();
	}
	
    /**
     * Cached until the next bindData, so bindData must have built digits before then. Each digit and the
     * percent sign take one percent-bitmap-wide slot, e.g. 100% takes 4 slots.
     */
    @Override
    public float getMaxWidth() {
        if (maxWidth == 0) {
            maxWidth = (prizeLeft.length() + prizeRight.length()) * charWidth 
                    + (digits.length + 1) * percentBitmap.getWidth() + padding * 2;
        }
        return maxWidth;
    }
	
	@Override
	public void caculateXY() {
	    sweepGradient = new SweepGradient(scheduleParam.centerX, scheduleParam.centerY,
	            new int[] {trackStartColor, trackEndColor}, null);
	    rotateMatrix = new Matrix();
	    // Sweep gradients begin at the 3 o'clock direction, so without this rotation the colour
	    // ramp would not begin near the arc start.
	    rotateMatrix.setRotate(scheduleParam.startAngle - 3, scheduleParam.centerX, scheduleParam.centerY);
	    // The baseline is raised by the descent so that the lowest point of the text stays
	    // verticalMargin above the centre.
	    textY = scheduleParam.centerY - scheduleParam.verticalMargin - Math.abs(textPaint.getFontMetrics().descent);
	    // A bitmap as tall as the percent sign ends 2dp above the line that lies verticalMargin
	    // above the centre.
	    digitsY = scheduleParam.centerY - scheduleParam.verticalMargin - percentBitmap.getHeight() 
	            - CommonUtils.dipToPixel(getContext(), 2);
	    
	    startAnimation();
	}
	
	/**
	 * One digit per bitmap, e.g. 42 gives {4,2} and 7 gives {7}; 100 or more gives {1,0,0}, and 0
	 * or less gives {0}.
	 */
	private void buildDigits(int progress) {
	    if (progress >= 100) {
	        digits = new int[] {1, 0, 0};
        } else if (progress <= 0) {
            digits = new int[] {0};
        } else if (progress >= 10) {
            digits = new int[] {(progress / 10), (progress % 10)};
        } else {
            digits = new int[] {progress};
        }
    }
	
	private void updateArc(float partial) {
	    // The number counts up with the sweep, e.g. progress 42 at partial 0.5 shows 21.
	    int progressAnimation = (int)(progress * partial);
	    buildDigits(progressAnimation);//重新布局进度数字
        // Same formula as getMaxWidth but with the current digit count, so the label stays centred
        // as it grows from one digit to three.
        float totalTextWidth = (prizeLeft.length() + prizeRight.length()) * charWidth 
                + (digits.length + 1) * percentBitmap.getWidth() + 2 * padding;
        leftTextX = scheduleParam.centerX - totalTextWidth / 2;
        rightTextX = scheduleParam.centerX + totalTextWidth / 2 - prizeRight.length() * charWidth;
        // The digits start one padding after the left text, and the right text ends flush with the
        // right end of the block.
        digitsX = leftTextX + padding + prizeLeft.length() * charWidth;
        
        if (digitBitmaps == null) {
            digitBitmaps = new SparseArray<Bitmap>();
        }
        for (int i = 0, len = digits.length; i < len; i++) {
            // An icon is loaded only for a digit not yet cached, indexing
            // CommonUtils.digestDateIcons by the digit value.
            if (digitBitmaps.get(digits[i]) == null) {
                digitBitmaps.append(digits[i],
                        VolleyLoader.getInstance().get(getContext(), CommonUtils.digestDateIcons[digits[i]]));
            }
        }

        // The rate is clamped to 0..1 before it scales the full sweep, e.g. a sweep of 300,
        // overStep 0.42 and partial 0.5 give 63 degrees.
        sweepAngle = scheduleParam.sweepAngle * Math.max(0f, Math.min(1f, overStep)) * partial;
        float rate = sweepAngle / 360;
        // The start colour holds up to half the drawn arc, then blends into the end colour at the
        // arc's end; e.g. 63 degrees gives rate 0.175 and a blend from 0.0875 to 0.175 of the
        // circle.
        sweepGradient = new SweepGradient(scheduleParam.centerX, scheduleParam.centerY,
                new int[] {trackStartColor, trackEndColor, trackEndColor},
                new float[] {rate / 2, rate, 1});
        // Each new gradient needs the rotation set again.
        sweepGradient.setLocalMatrix(rotateMatrix);
        arcPaint.setShader(sweepGradient);
        arcPath.reset();
        arcPath.addArc(scheduleParam.innerRect, 
                scheduleParam.startAngle, sweepAngle);
        pathMeasure.setPath(arcPath, false);
        // The position at the path's full length is the arc's end point, where drawArc centres the
        // oval marker.
        pathMeasure.getPosTan(pathMeasure.getLength(), pathPosition, null);
        
        invalidate();//强制重绘
	}

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Once the geometry is known, the view takes the exact size computed by the parent and
        // ignores the measure specs.
        if (scheduleParam != null) {
            setMeasuredDimension(scheduleParam.width, scheduleParam.height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (scheduleParam == null) {//等待数据初始化完毕
            return;
        }
        // While an animation object is held, its onCallDraw handles the frame; without one, the
        // arc is drawn complete through updateArc(1).
        if (animation != null) {
            animation.onCallDraw(this);
        } else {
            updateArc(1);
        }
        
        drawArc(canvas);
        drawLabels(canvas);
    }
    
    private void drawArc(Canvas canvas) {
        canvas.drawArc(scheduleParam.innerRect, 
                scheduleParam.startAngle, sweepAngle, false, arcPaint);
        if (progress > 0) {
            canvas.drawBitmap(ovalBitmap, pathPosition[0] - ovalBitmap.getWidth() / 2, 
                pathPosition[1] - ovalBitmap.getHeight() / 2, null);
        }
    }
    
    private void drawLabels(Canvas canvas) {
        canvas.drawText(prizeLeft, leftTextX, textY, textPaint);
        canvas.drawText(prizeRight, rightTextX, textY, textPaint);
        // The bitmaps come from the cache that updateArc filled for these same digits.
        for (int i = 0, len = digits.length; i < len; i++) {
            canvas.drawBitmap(digitBitmaps.get(digits[i]), digitsX + i * percentBitmap.getWidth(), digitsY, null);
        }
        //绘制百分号
        canvas.drawBitmap(percentBitmap, digitsX + digits.length * percentBitmap.getWidth(), digitsY, null);
    }

    /**
     * 取消进度圆弧动画
     */
    private void cancelAnimation() {
         if (animation != null) {
             if (animation.hasStarted()) {
                 animation.cancel();
             }
             // Dropping the reference makes onDraw fall back to drawing the complete arc.
             animation = null;
         }
     }
    
    /**
     * 进度圆弧动画
     */
    private void startAnimation() {
        // Nothing to sweep at 0%, and a running sweep is not restarted. Once played (disabled), the
        // animation is dropped so that onDraw draws the current data in full. A finished animation
        // is reused; any other one is cancelled and replaced.
        if (progress == 0 || animating) {
            return;
        }
        if (!animEnabled) {
            cancelAnimation();
            return;
        }
         // A finished animation is started again and keeps its duration, interpolator and
         // listener.
         if (animation != null && animation.isFinished()) {
             animation.start();
         } else {
             cancelAnimation();
             animation = new SweepAnimation();
             animation.setDuration(1000);
             animation.setInterpolator(new AccelerateDecelerateInterpolator());
             animation.setAnimationListener(new BallValueAnimator.AnimationListener() {

                @Override
                public void onAnimationStart(BallValueAnimator animator) {
                    animating = true;
                }

                @Override
                public void onAnimationEnd(BallValueAnimator animator) {
                    // Disabling here keeps later setScheduleParam calls, which each remeasure
                    // makes, from replaying the sweep.
                    animEnabled = false;
                    animating = false;
                    updateArc(1);
                    postInvalidate();
                }

                @Override
                public void onAnimationCancel(BallValueAnimator animator) {
                    // A cancel only clears the running flag; animEnabled stays set, so a later
                    // startAnimation can replay.
                    animating = false;
                }

                @Override
                public void onAnimationRepeat(BallValueAnimator animator) {
                }
             });
             animation.start();
         }
     }
    
    public boolean isAnimEnable() {
        return animEnabled;
    }
    
    /**
     * 判断是否需要重新动画
     */
    public void setAnimEnable(boolean enable) {
        animEnabled = enable;
        startAnimation();
        invalidate();
    }
    
    /**
     * Passes each progress ratio from BallValueAnimator to updateArc as the partial fraction, so
     * every step recomputes the arc and invalidates the view.
     */
    class SweepAnimation extends BallValueAnimator {

        @Override
        public void initialize() {
            super.initialize();
        }

        @Override
        protected void applyProgress(float progressRatio) {
            super.applyProgress(progressRatio);
            updateArc(progressRatio);
        }

        @Override
        public void cancel() {
            super.cancel();
        }
    }
}
