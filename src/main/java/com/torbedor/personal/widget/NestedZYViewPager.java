/*
 * A ViewPager that installs a custom scroller and, while intercepting, tells PluginRely whether a
 * horizontal swipe has reached the first or last page. That lets an outer container take over the
 * swipe. When canScroll is false, touch handling is off entirely; when intercept is false, the
 * plain ViewPager behaviour applies. outerPager must be true for either edge flag to be raised,
 * and every ACTION_DOWN clears both flags.
 */
package com.torbedor.personal.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.AnimationUtils;

import androidx.viewpager.widget.ViewPager;

import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.personal.R;

import java.lang.reflect.Field;

public class NestedZYViewPager extends ViewPager {

    private ZYViewPagerScroller scroller;
    private boolean intercept;
    private boolean canScroll = true;
    protected float downX;
    private boolean outerPager;

    public NestedZYViewPager(Context context) {
        super(context);
        initScroller(context);
    }

    public NestedZYViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScroller(context);
    }

    /**
     * Replaces ViewPager's private mScroller through reflection with a ZYViewPagerScroller using
     * the decelerate interpolator, and passes 400 to setZYDuration. If the field cannot be set,
     * the error is printed and the default scroller stays. intercept is turned on either way.
     */
    private void initScroller(Context context) {
        try {
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            scroller = new ZYViewPagerScroller(context, AnimationUtils.loadInterpolator(context, R.anim.interpolator_decelerate));
            field.set(this, scroller);
            scroller.setZYDuration(400);
        } catch (Exception e) {
            e.printStackTrace();
        }
        intercept = true;
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    public void setIntercept(boolean intercept) {
        this.intercept = intercept;
    }

    public void setOuterViewPager(boolean outerPager) {
        this.outerPager = outerPager;
    }

    /**
     * Returning false when canScroll is off means this pager never takes over a gesture, leaving
     * it to the children.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canScroll) {
            return false;
        }
        if (!intercept) {
            return super.onInterceptTouchEvent(ev);
        }
        float moveX = ev.getX();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                PluginRely.setEnableScrollToLeft(false);
                PluginRely.setEnableScrollToRight(false);
                downX = moveX;
                break;

            // Scroll-to-left is raised only on the last page, which cannot scroll further right,
            // while the finger moves left of downX. Scroll-to-right is raised only on the first
            // page while the finger moves right.
            case MotionEvent.ACTION_MOVE:
                PluginRely.setEnableScrollToLeft(!canScrollHorizontally(1) && moveX - downX < 0 && outerPager);
                PluginRely.setEnableScrollToRight(!canScrollHorizontally(-1) && moveX - downX > 0 && outerPager);
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Returning false when canScroll is off also refuses touches that reach this view directly, so
     * swipes do not change pages.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!canScroll) {
            return false;
        }
        if (!intercept) {
            return super.onTouchEvent(ev);
        }
        float moveX = ev.getX();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                PluginRely.setEnableScrollToLeft(false);
                PluginRely.setEnableScrollToRight(false);
                break;

            case MotionEvent.ACTION_MOVE:
                PluginRely.setEnableScrollToLeft(!canScrollHorizontally(1) && moveX - downX < 0 && outerPager);
                PluginRely.setEnableScrollToRight(!canScrollHorizontally(-1) && moveX - downX > 0 && outerPager);
                break;
            // On lift, ViewPager's private mFirstLayout flag is set to false through reflection. A
            // failure is printed and otherwise ignored.
            case MotionEvent.ACTION_UP:
                try {
                    Field field = ViewPager.class.getDeclaredField("mFirstLayout");
                    field.setAccessible(true);
                    field.set(this,false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
        // Here downX follows every event, so each ACTION_MOVE compares against the previous
        // event's x. onInterceptTouchEvent, by contrast, compares against the ACTION_DOWN
        // position.
        downX = moveX;
        return super.onTouchEvent(ev);
    }

    @Override
    public void requestLayout() {
        super.requestLayout();
    }

    public void setScrollIndex(int index) {

    }
}
