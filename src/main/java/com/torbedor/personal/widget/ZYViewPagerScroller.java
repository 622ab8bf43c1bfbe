/*
 * Scroller that runs every startScroll for its own duration field, 1000 ms by default, whatever
 * duration the caller asks for. setZYDuration changes that field for scrolls started afterward.
 */
package com.torbedor.personal.widget;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class ZYViewPagerScroller extends Scroller {

    private int duration = 1000;

    public ZYViewPagerScroller(Context context) {
        super(context);
    }

    public ZYViewPagerScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The caller's duration argument is ignored and the field is used instead.
        super.startScroll(startX, startY, dx, dy, this.duration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, duration);
    }

    /**
     * 设置过渡动画时间
     *
     * @param duration 动画时长（毫秒）
     */
    public void setZYDuration(int duration) {
        this.duration = duration;
    }

    public int getZYDuration() {
        return duration;
    }
}
