package com.torbedor.personal.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.torbedor.personal.adapter.HeaderAndFooterAdapter;

/**
 * A PreLoadRecyclerView that keeps its real vertical scroll offset, can wrap its adapter in a
 * HeaderAndFooterAdapter to add a header, asks its load-more listener for more at the end of the
 * list, and reports every layout to a LocationChangeListener.
 */
public class SuperRecyclerView extends PreLoadRecyclerView {

    private int realScrollY;
    private boolean autoLoadMoreEnable = true;
    private boolean headerEnable;
    private LocationChangeListener locationChangeListener;

    public SuperRecyclerView(Context context) {
        this(context, null);
    }

    public SuperRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * RecyclerView always reports scrollY 0, so the offset is summed from the scroll deltas it
     * passes to onScrollChanged.
     */
    public int getRealScrollY() {
        return realScrollY;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        realScrollY += t - oldt;
        super.onScrollChanged(l, t, oldl, oldt);
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        if (autoLoadMoreEnable && dy > 0 && getPreLoadListener() != null && !canScrollVertically(1)) {
            getPreLoadListener().loadMore();
        }
    }

    /**
     * Adapter position of the last child laid out, or -1 when there is none.
     */
    public int getLastVisiblePosition() {
        return getChildCount() > 0 ? getChildAdapterPosition(getChildAt(getChildCount() - 1)) : -1;
    }

    public void setAutoLoadMoreEnable(boolean enable) {
        autoLoadMoreEnable = enable;
    }

    public void setHeaderEnable(boolean enable) {
        headerEnable = enable;
    }

    /**
     * Only while headers are enabled. A plain adapter is wrapped in a HeaderAndFooterAdapter first.
     */
    public void addHeaderView(View header) {
        if (!headerEnable) {
            return;
        }
        Adapter adapter = getAdapter();
        if (!(adapter instanceof HeaderAndFooterAdapter)) {
            adapter = new HeaderAndFooterAdapter(adapter);
            setAdapter(adapter);
        }
        ((HeaderAndFooterAdapter) adapter).addHeaderView(header);
    }

    public void setLocationChangeListener(LocationChangeListener listener) {
        locationChangeListener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (locationChangeListener != null) {
            locationChangeListener.onChanged(getVisibility(), getWindowVisibility());
        }
    }

    public interface LocationChangeListener {
        /**
         * @param visibility this list's visibility
         * @param layoutVisibility the visibility of the window it is laid out in
         */
        void onChanged(int visibility, int layoutVisibility);
    }
}
