/*
 * A RecyclerView that, before each child draw, looks up a child and, if it is a LoadingLayout
 * footer sitting higher than one footer height above the list's bottom and not in mode 5, hides
 * it. For staggered grids the child index comes from the largest last-visible position across
 * spans; for other layout managers it is 0. The check requires a HeaderAndFooterAdapter and an
 * Integer tag on the LoadingLayout. The load-more listener is only stored and returned here.
 */
package com.torbedor.personal.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.torbedor.personal.adapter.HeaderAndFooterAdapter;

public class PreLoadRecyclerView extends RecyclerView {

    private LoadMoreListener preLoadListener;
    private int[] spanPositions;

    public PreLoadRecyclerView(Context context) {
        this(context, null);
    }

    public PreLoadRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PreLoadRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    public PreLoadRecyclerView.LoadMoreListener getPreLoadListener() {
        return preLoadListener;
    }

    public void setPreLoadListener(LoadMoreListener preLoadListener) {
        this.preLoadListener = preLoadListener;
    }


    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Stays 0 for LinearLayoutManager and any other layout manager.
        int lastVisibleItem = 0;

        final LayoutManager layoutManager = getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            // 结果未使用, 线性布局时取第 0 个子 view
            ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) getLayoutManager();

            // Allocated once, sized by the span count seen on the first draw, then reused on every
            // frame.
            if (spanPositions == null) {
                spanPositions = new int[staggeredGridLayoutManager.getSpanCount()];
            }
            // Takes the largest of the per-span last-visible positions.
            lastVisibleItem = findMaxPosition(staggeredGridLayoutManager.findLastVisibleItemPositions(spanPositions));
        }

        View view = layoutManager.getChildAt(lastVisibleItem);
        if (view instanceof LoadingLayout) {
            final HeaderAndFooterAdapter adapter = (HeaderAndFooterAdapter) getAdapter();
            int height = adapter.getFooter().getMeasuredHeight();
            // The tag must be an Integer; mode 5 keeps the footer visible whatever its position.
            int mode = (Integer) view.getTag();
            if (view != null && view.getVisibility() != GONE
                    && view.getBottom() < getBottom() - height
                    && mode != 5) {
                view.setVisibility(GONE);
            }
        }

        super.dispatchDraw(canvas);
    }


    private int findMaxPosition(int[] positions) {
        int length = positions == null ? 0 : positions.length;
        // A null or empty array yields Integer.MIN_VALUE. Example: [3, 7, 5] gives 7.
        int max = Integer.MIN_VALUE;
        for (int i = 0; i < length; i++) {
            max = Math.max(max, positions[i]);
        }

        return max;
    }

    public interface LoadMoreListener {
        void loadMore();
    }
}
