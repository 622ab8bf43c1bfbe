/*
 * Draws a loading indicator of two coloured balls that swap sides while growing and shrinking. On
 * devices where OppoCompat reports an Oppo system, it falls back to the inherited ColorLoadingView
 * drawing. A BallMotion animator loops indefinitely; on each progress update it writes positions
 * and radii into the two BallState holders and schedules a redraw, and onDraw then paints them
 * with the larger ball on top. Visibility, window visibility and detach callbacks start or stop
 * the animator, and most styling setters only take effect before the animator reports it is
 * initialised.
 */
package com.torbedor.personal.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

import androidx.core.view.ViewCompat;

import com.torbedor.iReader.compat.personal.OppoCompat;
import com.torbedor.personal.util.PersonalUtils;

public class BallProgressBar extends ColorLoadingView
{
    
    private float              maxRadius        = 20f;                                                // 单个小球最大半径
    private float              minRadius        = 10f;                                                // 单个小球最小半径
    
    private float              midRadius;                                                             // 中间辅助小球半径
    
    private Paint              paint;
    private BallState          primaryBall, secondaryBall;                                            // 主要小球，次要小球
    
    private BallMotion         ballAnimation;
    private final static int   PRIMARY_COLOR    = Color.parseColor("#F4C13A");                        // 主要小球颜色
    private final static int   SECONDARY_COLOR  = Color.parseColor("#E1716A");                        // 次要小球颜色
    private float              centerX, centerY; 
    private int                distance         = 30;                                                 // 相距距离
    private long               duration         = 1000;                                               // 动画周期
    
    private boolean            isOppo;                                                                // 欧珀手机不绘制自定义小球动画
    
    public BallProgressBar(Context context)
    {
        super(context);
        init(context);
    }
    
    public BallProgressBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }
    
    public BallProgressBar(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context);
    }
    
    private void init(Context context)
    {
        // Checked once at construction; when true, onDraw never touches the balls.
        isOppo = OppoCompat.isRunningInOppo();
        
        // These overwrite the field defaults with values given in dp and converted by
        // PersonalUtils.dipToPixel.
        maxRadius = PersonalUtils.dipToPixel(getContext(), 5);
        minRadius = PersonalUtils.dipToPixel(getContext(), 2);
        distance = PersonalUtils.dipToPixel(getContext(), 6);
        
        primaryBall = new BallState();
        secondaryBall = new BallState();
        primaryBall.setColor(PRIMARY_COLOR);
        secondaryBall.setColor(SECONDARY_COLOR);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ballAnimation = new BallMotion();
        // Mean of the two radii, e.g. 5 and 2 give 3.5; each ball starts and ends every quarter of
        // the cycle at this size or at an extreme.
        midRadius = 0.5f * (maxRadius + minRadius);
        
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        // Integer halves, so an odd width such as 101 puts the centre at 50; both balls start here
        // until the animation moves them.
        centerX = w / 2;
        centerY = h / 2;
        
        primaryBall.setCenterX(centerX);
        secondaryBall.setCenterX(centerX);
    }
    
    @Override
    public void onDraw(Canvas canvas)
    {
        if (isOppo)
        {
            super.onDraw(canvas);
        }
        else
        {
            if (ballAnimation != null)
            {
                ballAnimation.onCallDraw(this);
            }
            // 大的球绘制在小的球上面
            if (primaryBall.getRadius() > secondaryBall.getRadius())
            {
                paint.setColor(secondaryBall.getColor());
                canvas.drawCircle(secondaryBall.getCenterX(), centerY, secondaryBall.getRadius(), paint);
                paint.setColor(primaryBall.getColor());
                canvas.drawCircle(primaryBall.getCenterX(), centerY, primaryBall.getRadius(), paint);
            }
            else
            {
                // This branch is also taken when the radii are equal, so the secondary ball is
                // drawn last and covers the primary.
                paint.setColor(primaryBall.getColor());
                canvas.drawCircle(primaryBall.getCenterX(), centerY, primaryBall.getRadius(), paint);
                paint.setColor(secondaryBall.getColor());
                canvas.drawCircle(secondaryBall.getCenterX(), centerY, secondaryBall.getRadius(), paint);
            }
        }
    }
    
    @Override
    public void setVisibility(int visibility)
    {
        // Acts only on an actual change: GONE or INVISIBLE stops the animation, and anything else
        // tries to start it.
        if (getVisibility() != visibility)
        {
            super.setVisibility(visibility);
            if (visibility == View.GONE || visibility == View.INVISIBLE)
            {
                stopBallAnimation();
            }
            else
            {
                startBallAnimation();
            }
        }
    }
    
    @Override
    protected void onWindowVisibilityChanged(int visibility)
    {
        super.onWindowVisibilityChanged(visibility);
        // Hiding the window stops the balls; showing it tries to restart them, though
        // startBallAnimation still returns early if this view itself is not VISIBLE.
        if (visibility == GONE || visibility == INVISIBLE)
        {
            stopBallAnimation();
        }
        else
        {
            startBallAnimation();
        }
    }
    
    @Override
    protected void onVisibilityChanged(View changedView, int visibility)
    {
        super.onVisibilityChanged(changedView, visibility);
        // Fires for this view or an ancestor; an ancestor becoming visible restarts the animation
        // only if this view's own visibility is VISIBLE.
        if (visibility == GONE || visibility == INVISIBLE)
        {
            stopBallAnimation();
        }
        else
        {
            startBallAnimation();
        }
    }
    
    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        // Stops the endlessly repeating animator once the view leaves the window.
        stopBallAnimation();
    }
    
    public void setOneBallColor(int color)
    {
        // Styling setters are ignored while ballAnimation reports isInitialized(), the same check
        // startBallAnimation uses to skip a second start.
        if (ballAnimation != null && !ballAnimation.isInitialized())
        {
            primaryBall.setColor(color);
        }
    }
    
    public void setmTwoBallColor(int color)
    {
        if (ballAnimation != null && !ballAnimation.isInitialized())
        {
            secondaryBall.setColor(color);
        }
    }
    
    public void setMaxRadius(float radius)
    {
        if (ballAnimation != null && !ballAnimation.isInitialized())
        {
            maxRadius = radius;
        }
    }
    
    public void setMinRadius(float radius)
    {
        if (ballAnimation != null && !ballAnimation.isInitialized())
        {
            minRadius = radius;
        }
    }
    
    public void setmDistance(int distance)
    {
        if (ballAnimation != null && !ballAnimation.isInitialized())
        {
            this.distance = distance;
        }
    }
    
    public void setmDuration(long duration)
    {
        // Unlike the other setters, the duration is stored and forwarded even while the animation
        // is running.
        this.duration = duration;
        if (ballAnimation != null)
        {
            ballAnimation.setDuration(duration);
        }
    }
    
    public void startBallAnimation()
    {
        // Only this view's own visibility is checked here; the window and ancestor cases reach
        // this method through their callbacks.
        if (getVisibility() != View.VISIBLE)
        {
            return;
        }
        if (ballAnimation == null)
        {
            ballAnimation = new BallMotion();
        }
        // An animator that reports it is initialised is left alone, so repeated calls from the
        // visibility callbacks do not restart it.
        if (ballAnimation.isInitialized())
        {
            return;
        }
        // Applied before start so that a duration set earlier through setmDuration is used.
        ballAnimation.setDuration(duration);
        ballAnimation.start();
        invalidate();
    }
    
    public void stopBallAnimation()
    {
        if (ballAnimation != null)
        {
            // Cancels and then resets the animator; the balls keep their last radii and positions
            // in BallState.
            ballAnimation.cancel();
            ballAnimation.reset();
        }
    }
    
    /**
     * Mutable per-ball state that applyProgress writes and onDraw reads; both balls share the
     * vertical position centerY.
     */
    public class BallState
    {
        /**
         * Starts at 0, so nothing is visible until the animator's first progress update sets it.
         */
        private float radius;// 小球半径
        private float centerX;// 小球横向位置
        private int   color;// 小球颜色
        
        public float getRadius()
        {
            return radius;
        }
        
        public void setRadius(float radius)
        {
            this.radius = radius;
        }
        
        public float getCenterX()
        {
            return centerX;
        }
        
        public void setCenterX(float centerX)
        {
            this.centerX = centerX;
        }
        
        public int getColor()
        {
            return color;
        }
        
        public void setColor(int color)
        {
            this.color = color;
        }
        
    }
    
    /**
     * initialize():初始化基础参数
     * <p/>
     * applyProgress()方法中用一个四分之一周期的变换周期进行循环的拆分
     */
    private class BallMotion extends BallValueAnimator
    {
        
        @Override
        public void initialize()
        {
            setRepeatMode(-1);
            // The INFINITE repeat count keeps the cycle looping until stopBallAnimation cancels
            // it.
            setRepeatCount(Animation.INFINITE);
            setInterpolator(new DecelerateInterpolator());
            super.initialize();
        }
        
        @Override
        protected void applyProgress(float animatedFraction)
        {
            float percent = animatedFraction;
            /**
             * 第一个临时变量，存储小球半径 第二个临时变量，存储小球横坐标
             */
            float tempRadiusOne = 0.0f;
            // If the fraction falls outside 0..1, no quarter matches and these defaults apply:
            // zero radii, with offsets -1 and 1.
            float tempRadiusTwo = 0.0f;
            float tempLocationXOne = -1f;
            float tempLocationXTwo = 1f;
            
            // 四分之一为一组循环，因此用 (percent < x / 4.0f) 作为循环分割
            // 0 ~ 0.25f
            if (percent < 1 / 4.0f)
            {
                // [0, 1]
                float fraction = percent * 4f;
                // Quarter 1: the primary ball moves from one distance left of centre to the
                // centre, growing from mid to max, while the secondary comes in from the right,
                // shrinking to min. At percent 0.125 the local fraction is 0.5, so the offsets are
                // -0.5 and +0.5 and each radius sits halfway to its target.
                tempRadiusOne = evaluate(fraction, midRadius, maxRadius);
                tempRadiusTwo = evaluate(fraction, midRadius, minRadius);
                tempLocationXOne = evaluate(fraction, -1f, 0f);
                tempLocationXTwo = evaluate(fraction, 1f, 0f);
                
            }
            // 0.25f ~ 0.5f
            if (percent >= 1 / 4.0f && percent < 2 / 4.0f)
            {
                // [0, 1]
                float fraction = (percent - 1 / 4.0f) * 4f;
                // Quarter 2: the balls pass through the centre to opposite sides, and both return
                // to midRadius.
                tempRadiusOne = evaluate(fraction, maxRadius, midRadius);
                tempRadiusTwo = evaluate(fraction, minRadius, midRadius);
                tempLocationXOne = evaluate(fraction, 0f, 1f);
                tempLocationXTwo = evaluate(fraction, 0f, -1f);
            }
            // 0.5f ~ 0.75f
            if (percent >= 2 / 4.0f && percent < 3 / 4.0f)
            {
                // [0, 1]
                float fraction = (percent - 2 / 4.0f) * 4f;
                // Quarter 3 mirrors quarter 1: the primary shrinks to min while the secondary
                // grows to max, as both head back to the centre.
                tempRadiusOne = evaluate(fraction, midRadius, minRadius);
                tempRadiusTwo = evaluate(fraction, midRadius, maxRadius);
                tempLocationXOne = evaluate(fraction, 1f, 0f);
                tempLocationXTwo = evaluate(fraction, -1f, 0f);
            }
            // 0.75f ~ 1f
            if (percent >= 3 / 4.0f && percent <= 1f)
            {
                // [0, 1]
                float fraction = (percent - 3 / 4.0f) * 4f;
                // Quarter 4 returns each ball to its starting side at midRadius; percent 1 yields
                // the same state as percent 0, so the loop has no jump.
                tempRadiusOne = evaluate(fraction, minRadius, midRadius);
                tempRadiusTwo = evaluate(fraction, maxRadius, midRadius);
                tempLocationXOne = evaluate(fraction, 0f, -1f);
                tempLocationXTwo = evaluate(fraction, 0f, 1f);
            }
            
            // Offsets are in units of distance, e.g. an offset of -0.5 with distance 18 places the
            // ball 9 px left of centre.
            float locationOne = centerX + distance * tempLocationXOne;
            float locationTwo = centerX + distance * tempLocationXTwo;
            
            primaryBall.setCenterX(locationOne);
            primaryBall.setRadius(tempRadiusOne);
            
            secondaryBall.setCenterX(locationTwo);
            secondaryBall.setRadius(tempRadiusTwo);
            // 自动调用ondraw重绘
            ViewCompat.postInvalidateOnAnimation(BallProgressBar.this);
        }
        
    }
    
    public float evaluate(float fraction, float startValue, float endValue)
    {
        // Linear interpolation: fraction 0 yields startValue and 1 yields endValue, e.g.
        // evaluate(0.25, 8, 0) = 8 + 0.25 * -8 = 6.
        return startValue + fraction * (endValue - startValue);
    }
    
}
