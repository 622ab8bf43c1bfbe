/*
 * Shows a list of HolderBean items by handing data storage, view types, holder creation and
 * binding to a HolderAdapter built with the given presenter. On a full bind of a BaseCardHolder,
 * it also fills in an exposure record for that card and passes it to EventTracker. The record
 * objects are created once and refilled on each such bind, so each report overwrites the previous
 * contents.
 */
package com.torbedor.personal.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torbedor.iReader.ui.presenter.BasePresenter;
import com.torbedor.personal.adapter.ViewHolder.BaseCardHolder;
import com.torbedor.personal.adapter.ViewHolder.BaseHolder;
import com.torbedor.personal.model.BlockRes;
import com.torbedor.personal.model.DiscoverBean;
import com.torbedor.personal.model.ExposeBlock;
import com.torbedor.personal.model.HolderBean;
import com.torbedor.personal.util.EventTracker;

import java.util.ArrayList;
import java.util.List;

public class HotCareAdapter<T extends HolderBean, H extends BaseHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Holds the list and the presenter; this adapter keeps no item list of its own.
     */
    private HolderAdapter<T, H> dataManager;
    /**
     * Created on first use and reused; its res list is cleared and refilled before each report.
     */
    private ExposeBlock exposeBlock;
    /**
     * A single instance refilled on each bind, so the same object is the one entry placed in
     * exposeBlock.res.
     */
    private BlockRes blockRes;
    protected Context context;

    public HotCareAdapter(Context _context, BasePresenter _presenter) {
        context = _context;
        dataManager = new HolderAdapter<>(_context, _presenter);
    }

    public void addData(List<T> beans) {
        dataManager.addData(beans);
    }

    public BasePresenter getPresenter() {
        return dataManager.getPresenter();
    }

    public void setData(List<T> data) {
        dataManager.setData(data);
    }

    public List<T> getData() {
        return dataManager.getData();
    }

    @Override
    public int getItemViewType(int position) {
        return dataManager.getItemViewType(position);
    }

    public T getItem(int position) {
        return dataManager.getItem(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        H viewHolder = dataManager.createViewHolder(viewType);
        if (viewHolder != null) {
            return viewHolder;
        }
        // When HolderAdapter returns no holder for the type, an empty View is wrapped so that
        // RecyclerView still gets a non-null holder.
        return new BaseHolder<>(new View(context));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // Non-empty payloads mean a partial update and go to HolderAdapter's payload bind with no
        // exposure report; otherwise the full bind below runs and reports.
        if (payloads != null && !payloads.isEmpty()) {
            dataManager.bindViewHolder(holder, position, payloads);
        } else {
            onBindViewHolder(holder, position);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        dataManager.bindViewHolder(holder, position);
        // Only card holders report, and the item at this position is cast to DiscoverBean.Card, so
        // a BaseCardHolder must only be bound where a card sits.
        if (holder instanceof BaseCardHolder) {
            List<T> mDatas = getData();
            if (mDatas != null && mDatas.get(position) != null) {
                if (exposeBlock == null) {
                    exposeBlock = new ExposeBlock();
                    exposeBlock.res = new ArrayList<>();
                } else {
                    exposeBlock.res.clear();
                }
                exposeBlock.id = ((DiscoverBean.Card) mDatas.get(position)).id;
                exposeBlock.name = "订阅号卡片";
                exposeBlock.type = "card";
                // Positions are reported 1-based: adapter position 0 is sent as "1".
                exposeBlock.pos = String.valueOf(position + 1);
                if (blockRes == null) {
                    blockRes = new BlockRes();
                }
                blockRes.id = ((DiscoverBean.Card) mDatas.get(position)).id;
                // The resource type is derived by EventTracker from the card itself.
                blockRes.type = EventTracker.getCliResType(((DiscoverBean.Card) mDatas.get(position)));
                blockRes.name = ((DiscoverBean.Card) mDatas.get(position)).name;
                blockRes.pos = String.valueOf(position + 1);
                // After the clear above, res holds exactly this one entry.
                exposeBlock.res.add(blockRes);
                // Runs on every full bind, so a card that is scrolled back into view is reported
                // again.
                EventTracker.eventExposeSubscription(exposeBlock, "subscription", "订阅号", "");
            }
        }
    }

    @Override
    public int getItemCount() {
        return dataManager.getItemCount();
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        // After the base class, HolderAdapter is told the holder is being recycled.
        dataManager.unBindViewHolder(holder);
    }
}
