/*
 * Lets pull-to-refresh start only when a registered child that is currently shown is scrolled to
 * its top. Children are registered by id or by view. canChildScrollUp, which SwipeRefreshLayout
 * consults, checks each shown child with canViewScrollUp.
 */
package com.torbedor.personal.widget.swipeRefreshLayout;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

import androidx.core.view.ViewCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@link SwipeRefreshLayout} that decides whether a child can scroll up by checking
 * a list of registered swipeable children.
 */
public class MultiSwipeRefreshLayout extends SwipeRefreshLayout {

    private List<View> swipeableChildren = new ArrayList<>();

    public MultiSwipeRefreshLayout(Context context) {
        super(context);
    }

    public MultiSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeableChildren(int... ids) {
        assert (ids != null);
        for (int i = 0; i < ids.length; ++i) {
            // findViewById may return null, and ids are not checked for duplicates here. Null
            // entries are skipped later by canChildScrollUp.
            View v = findViewById(ids[i]);
            swipeableChildren.add(v);
        }
    }

    public void setSwipeableChildren(View v) {
        if (v != null && !swipeableChildren.contains(v)) swipeableChildren.add(v);
    }

    @Override
    public boolean canChildScrollUp() {
        // 任一可见子控件不能上滑时，允许下拉刷新
        if (swipeableChildren != null && swipeableChildren.size() > 0) {
            for (View v : swipeableChildren) {
                if (v != null && v.isShown()) {
                    // Returning false tells SwipeRefreshLayout the content is at its top, so the
                    // pull gesture may start.
                    if (!canViewScrollUp(v)) return false;
                }
            }
        }
        // With no registered or no shown children this returns true, so the refresh gesture never
        // starts.
        return true;
    }

    /**
     * Determines whether the view can scroll up.
     *
     * @param v view
     * @return true means the view can scroll
     */
    private static boolean canViewScrollUp(View v) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Direction -1 asks whether the view can scroll toward its top.
            return ViewCompat.canScrollVertically(v, -1);
        } else {
            if (v instanceof AbsListView) {
                final AbsListView absListView = (AbsListView) v;
                // A list can still scroll up if its first visible item is not item 0, or if item
                // 0's top sits above the top padding, for example top -12 with padding 0.
                return absListView.getChildCount() > 0 && (absListView.getFirstVisiblePosition() > 0 || absListView.getChildAt(0).getTop() < absListView.getPaddingTop());
            } else {
                return v.getScrollY() > 0;
            }
        }
    }

}
