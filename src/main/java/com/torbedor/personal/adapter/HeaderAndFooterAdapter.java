/*
 * Wraps another RecyclerView adapter and adds at most one header row at position 0 and one footer
 * row at the last position. Every position-based call is translated: header and footer rows are
 * answered here, and the rest are shifted down by one when a header exists before being passed to
 * the inner adapter. The header and footer holders wrap the stored views directly and are never
 * bound. Attach, detach and recycle callbacks are forwarded to the inner adapter unchanged.
 */
package com.torbedor.personal.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class HeaderAndFooterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * onCreateViewHolder decides by type alone, so an inner item whose own view type is 1001 or
     * 1002 would get a holder wrapping the header or footer view.
     */
    public static final int VIEW_TYPE_HEADER = 1001;
    public static final int VIEW_TYPE_FOOTER = 1002;

    /**
     * May be null; the item count then covers only the header and footer.
     */
    private RecyclerView.Adapter innerAdapter;
    private View headerView;
    private View footerView;

    public HeaderAndFooterAdapter(RecyclerView.Adapter adapter) {
        innerAdapter = adapter;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_HEADER) {
            return new ViewHolder(headerView);
        } else if (viewType == VIEW_TYPE_FOOTER) {
            return new ViewHolder(footerView);
        } else {
            // All other types are built by the inner adapter; with no inner adapter the result is
            // null.
            return innerAdapter != null ? innerAdapter.onCreateViewHolder(parent, viewType) : null;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Header and footer rows are skipped; with a header, inner rows shift down by one, e.g.
        // adapter position 3 binds inner position 2.
        if (!isHeaderViewPosition(position) && !isFooterViewPosition(position) && innerAdapter != null) {
            int finalPosition = position;
            if (haveHeaderView()) {
                finalPosition -= 1;
            }
            innerAdapter.onBindViewHolder(holder, finalPosition);
        }
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // Payload variant with the same position mapping, so partial updates reach the inner
        // adapter at its own positions.
        if (!isHeaderViewPosition(position) && !isFooterViewPosition(position) && innerAdapter != null) {
            int finalPosition = position;
            if (haveHeaderView()) {
                finalPosition -= 1;
            }
            innerAdapter.onBindViewHolder(holder, finalPosition, payloads);
        }
    }

    @Override
    public int getItemCount() {
        // Inner count plus one for each present header and footer; e.g. 5 inner items with both
        // gives 7, with the footer at position 6.
        int count = innerAdapter == null ? 0 : innerAdapter.getItemCount();
        if (haveHeaderView()) {
            count++;
        }
        if (haveFooterView()) {
            count++;
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeaderViewPosition(position)) {
            return VIEW_TYPE_HEADER;
        } else if (isFooterViewPosition(position)) {
            return VIEW_TYPE_FOOTER;
        } else {
            // Maps back to the inner position the same way binding does.
            return innerAdapter.getItemViewType(position - (haveHeaderView() ? 1 : 0));
        }
    }

    /**
     * Replaces the header unconditionally, null included, and refreshes every row because the
     * count may change.
     */
    public void setViewHeader(View header) {
        headerView = header;
        notifyDataSetChanged();
    }

    /**
     * 添加头部view
     */
    public void addHeaderView(View header) {
        // Only the first header is kept; calls made while one is set do nothing.
        if (headerView == null) {
            headerView = header;
            notifyItemInserted(0);
        }
    }

    /**
     * 添加尾部view
     */
    public void addFooterView(View footer) {
        if (footerView == null) {
            footerView = footer;
            // getItemCount already includes the new footer here, so count - 1 is the footer's own
            // position; e.g. 5 inner items plus a header gives 7 - 1 = 6.
            notifyItemInserted(getItemCount() - 1);
        }
    }

    public boolean haveHeaderView() {
        return headerView != null;
    }

    public boolean haveFooterView() {
        return footerView != null;
    }

    private boolean isHeaderViewPosition(int position) {
        return haveHeaderView() && position == 0;
    }

    public boolean isFooterViewPosition(int position) {
        // The footer is always the last row, so the answer depends on the current count; with no
        // footer it is false for every position.
        return haveFooterView() && position == getItemCount() - 1;
    }

    public void setHeaderHeight(int newHeight) {
        // Skips the update when either the measured height or the requested height already equals
        // newHeight; the header must already have layout params.
        if (headerView != null && headerView.getHeight() != newHeight && headerView.getLayoutParams().height != newHeight) {
            headerView.getLayoutParams().height = newHeight;
            headerView.requestLayout();
        }
    }

    public void setFooterHeight(int newHeight) {
        if (footerView != null) {
            // No equality check here, so every call requests layout; the footer must already have
            // layout params.
            ViewGroup.LayoutParams param = footerView.getLayoutParams();
            param.height = newHeight;
            footerView.requestLayout();
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Forwarded for every holder, header and footer holders included; these callbacks expect a
     * non-null inner adapter.
     */
    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        innerAdapter.onViewDetachedFromWindow(holder);
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        innerAdapter.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        innerAdapter.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        innerAdapter.onViewRecycled(holder);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        innerAdapter.onViewAttachedToWindow(holder);
    }

    public RecyclerView.Adapter getInnerAdapter() {
        return innerAdapter;
    }

    public View getHeader() {
        return headerView;
    }

    public View getFooter() {
        return footerView;
    }
}
