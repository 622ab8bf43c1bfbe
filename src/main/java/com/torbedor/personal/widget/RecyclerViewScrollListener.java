/*
 * Triggers a paging callback when a RecyclerView is scrolled down near its end. It also resets
 * staggered-grid column assignments when an upward scroll comes to rest near the top. onScrolled
 * stores each non-zero vertical delta in scrollDy, which onScrollStateChanged reads later, and on
 * each downward delta checkAndLoadMore compares the last visible position against the adapter end
 * minus preloadCount. Position lookups branch on layoutType, set through setItemType, rather than
 * on the attached manager, so setItemType has to match that manager.
 */
package com.torbedor.personal.widget;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class RecyclerViewScrollListener extends RecyclerView.OnScrollListener {

    public static final int DEFAULT_PRELOAD_COUNT = 5;

    private int scrollDy;
    /**
     * Defaults to the list case, so a staggered layout needs setItemType before any lookup.
     */
    private ELayoutManagerType layoutType = ELayoutManagerType.LayoutManager_List;

    private int preloadCount = DEFAULT_PRELOAD_COUNT;
    /**
     * Per-span scratch array shared by the first- and last-visible lookups; it is sized from the
     * span count on first use and then reused.
     */
    private int[] spanPositions;

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // Zero deltas are ignored, so scrollDy keeps the direction of the last real movement.
        if (dy != 0) {
            scrollDy = dy;
            if (dy > 0) {
                checkAndLoadMore(recyclerView);
            }
        }
        super.onScrolled(recyclerView, dx, dy);
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // 瀑布流向上滚动到顶部附近时，重新分配各列
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            // Needs both an upward last movement and a first visible item below position 15; e.g.
            // an upward fling stopping at position 8 invalidates the spans, one stopping at 40
            // does not.
            if (scrollDy < 0 && getFirstVisiblePosition(recyclerView) < 15) {
                StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
                staggeredGridLayoutManager.invalidateSpanAssignments();
            }
        }
    }

    public RecyclerViewScrollListener() {
        this(DEFAULT_PRELOAD_COUNT);
    }

    public RecyclerViewScrollListener(int preloadCount) {
        this.preloadCount = preloadCount;
    }

    public enum ELayoutManagerType {
        LayoutManager_List,
        LayoutManager_Grid,
        LayoutManager_Staggered
    }

    public int getLastVisiblePosition(RecyclerView recyclerView) {
        int lastVisibleItemPositions = 0;
        if (layoutType == ELayoutManagerType.LayoutManager_List) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            lastVisibleItemPositions = layoutManager.findLastVisibleItemPosition();
        } else if (layoutType == ELayoutManagerType.LayoutManager_Grid) {
            GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
            lastVisibleItemPositions = layoutManager.findLastVisibleItemPosition();
        } else if (layoutType == ELayoutManagerType.LayoutManager_Staggered) {
            StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
            if (spanPositions == null) {
                spanPositions = new int[layoutManager.getSpanCount()];
            }
            layoutManager.findLastVisibleItemPositions(spanPositions);
            // Staggered spans end at different positions; the largest is the furthest item on
            // screen.
            lastVisibleItemPositions = findMaxPosition(spanPositions);
        } else {
            lastVisibleItemPositions = recyclerView.getLayoutManager().getItemCount() - 1;
        }
        return lastVisibleItemPositions;
    }

    private int findMinPosition(int[] positons) {
        int result = Integer.MAX_VALUE;
        int size = positons == null ? 0 : positons.length;

        for (int i = 0; i < size; i++) {
            result = Math.min(result, positons[i]);
        }

        return result;
    }

    public int getFirstVisiblePosition(RecyclerView recyclerView) {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager == null) {
            return 0;
        }
        if (layoutType == ELayoutManagerType.LayoutManager_List) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            return layoutManager.findFirstVisibleItemPosition();
        } else if (layoutType == ELayoutManagerType.LayoutManager_Grid) {
            GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
            return layoutManager.findFirstVisibleItemPosition();
        } else if (layoutType == ELayoutManagerType.LayoutManager_Staggered) {
            StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
            if (spanPositions == null) {
                spanPositions = new int[layoutManager.getSpanCount()];
            }
            layoutManager.findFirstVisibleItemPositions(spanPositions);
            return findMinPosition(spanPositions);
        }
        return 0;
    }

    public void setItemType(ELayoutManagerType type) {
        layoutType = type;
    }

    private int findMaxPosition(int[] spanPositions) {
        // Null or empty input returns Integer.MIN_VALUE, which never meets the threshold in
        // checkAndLoadMore.
        int maxPosition = Integer.MIN_VALUE;
        int spanCount = spanPositions == null ? 0 : spanPositions.length;
        for (int i = 0; i < spanCount; i++) {
            maxPosition = Math.max(maxPosition, spanPositions[i]);
        }
        return maxPosition;
    }

    private void checkAndLoadMore(RecyclerView recyclerView) {
        int lastVisibleItemPosition = getLastVisiblePosition(recyclerView);
        // Despite the name this is the last adapter index: with 20 items it is 19, and with the
        // default preload of 5 the callback fires once the last visible position reaches 14.
        int itemCount = recyclerView.getAdapter().getItemCount() - 1;
        if (lastVisibleItemPosition >= itemCount - preloadCount) {
            // The RecyclerView must be a PreLoadRecyclerView, and every qualifying downward scroll
            // event calls loadMore again, so the listener can be called several times in a row.
            PreLoadRecyclerView.LoadMoreListener loadMoreListener = ((PreLoadRecyclerView) recyclerView).getPreLoadListener();
            if (loadMoreListener != null) {
                loadMoreListener.loadMore();
            }
        }
    }
}
