/*
 * Lets a pull-to-refresh gesture be intercepted only when it is mostly vertical.
 * onInterceptTouchEvent always feeds the event to the parent first, records the first two MOVE
 * samples and computes the absolute slope between them. It intercepts only when the parent wanted
 * to and the slope exceeds slopeLimit. The sample state is reset on UP or CANCEL in both touch
 * methods, because once the gesture is intercepted, the rest of it reaches onTouchEvent instead.
 */
package com.torbedor.personal.widget.swipeRefreshLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.core.view.MotionEventCompat;

/**
 * It calculates the slope of two touch points to determine whether the movement is steep enough to let the SwipeRefreshLayout intercept the event.
 * 策略：取最先的两个移动点计算斜率，如果斜率大于预设值，则触发refreshLayout
 */
public class NumbSwipeRefreshLayout extends MultiSwipeRefreshLayout {

    private float slopeLimit = 1f;// 斜率
    private float[][] touchPoints = { { -1, -1 }, { -1, -1 } };// 两个点坐标
    /**
     * Number of MOVE events still to be recorded. 0 means the slope is fixed for the rest of the
     * gesture.
     */
    private int pointsLeft = 2;
    /**
     * -1 means no slope yet. It can never exceed slopeLimit, so nothing is intercepted before two
     * moves are seen.
     */
    private float slope = -1f;

    public NumbSwipeRefreshLayout(Context context) {
        super(context);
    }

    public NumbSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = MotionEventCompat.getActionMasked(event);
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            // 达到action_up时候，reset这些值
            slope = -1f;
            pointsLeft = 2;
        }

        return super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // 首先给 SwipeRefreshLayout一个事件，判断他能不能拦截这个事件，这样可以判断是否滑动到顶，是否正在刷新
        int action = MotionEventCompat.getActionMasked(event);

        int count = event.getHistorySize();

        // The parent is called on every event, so its own tracking of the down position and
        // refresh state stays current even when this method returns false.
        boolean b = super.onInterceptTouchEvent(event);
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                if (pointsLeft == 0)
                    break;
                pointsLeft--;
                if (pointsLeft == 1) {
                    if (count == 0) {
                        touchPoints[0][0] = event.getX();
                        touchPoints[0][1] = event.getY();
                    } else {
                        // When the first MOVE batches several samples, the oldest one is taken so
                        // the first point is as early as possible.
                        touchPoints[0][0] = event.getHistoricalX(0, 0);
                        touchPoints[0][1] = event.getHistoricalY(0, 0);
                    }
                } else if (pointsLeft == 0) {
                    touchPoints[1][0] = event.getX();
                    touchPoints[1][1] = event.getY();
                    // For points (100, 200) and (110, 230) the slope is 30 / 10 = 3, above the
                    // limit of 1, so a drag steeper than 45 degrees is intercepted. A zero x
                    // change gives infinity, and identical points give NaN, which fails the test.
                    slope = Math.abs(touchPoints[0][1] - touchPoints[1][1]) / Math.abs(touchPoints[0][0] - touchPoints[1][0]);
                }

                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                slope = -1f;
                pointsLeft = 2;
                break;
        }

        if (b) {
            return slope > slopeLimit;
        } else {
            return false;
        }

    }
}
