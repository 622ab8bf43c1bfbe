/*
 * A LinearLayoutManager whose smoothScrollToPosition uses a LinearSmoothScroller with a fixed time
 * per pixel; layout and scroll range come from the base class unchanged.
 */
package com.torbedor.personal.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class CustomScrollLayoutManager extends LinearLayoutManager{

    public CustomScrollLayoutManager(Context context) {
        super(context);
    }

    public CustomScrollLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public CustomScrollLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void smoothScrollToPosition(final RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {

            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // Speed scales with screen density: at 480 dpi each pixel takes 80 / 480 ≈ 0.167
                // ms, so a 1200 px scroll takes about 200 ms.
                return 80f / displayMetrics.densityDpi;// 返回滑动一个pixel需要花费的毫秒数
            }

        };
        scroller.setTargetPosition(position);// 设置你要展示的position;
        // The RecyclerView argument is used only for the scroller's Context.
        startSmoothScroll(scroller);
    }

    @Override
    public int computeVerticalScrollRange(RecyclerView.State state) {
        return super.computeVerticalScrollRange(state);
    }
}
