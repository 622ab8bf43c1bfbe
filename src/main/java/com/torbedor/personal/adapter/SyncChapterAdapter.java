/*
 * Lists chapters for sync and reports clicks to a listener instead of changing the selection
 * itself. On a click the listener gets the previous selectedIndex and the clicked position, and
 * selectedIndex then becomes the clicked position. This adapter never sets isSelected or notifies
 * rows itself. A payload bind recolors the title and toggles the tag icon from isSelected; a full
 * bind also sets the title text.
 */
package com.torbedor.personal.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.torbedor.iReader.compat.personal.OppoCompat;
import com.torbedor.personal.R;
import com.torbedor.personal.model.SyncChapterInfo;
import com.torbedor.personal.presenter.SelectSyncChapterPresenter;
import com.torbedor.personal.widget.SyncChapterRelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class SyncChapterAdapter extends RecyclerView.Adapter<SyncChapterAdapter.ChapterViewHolder> {

    private Context context;
    private List<SyncChapterInfo> chapters;
    private SelectSyncChapterPresenter presenter;
    private int selectedIndex;

    private OnItemClickListener itemClickListener;

    public interface OnItemClickListener {
        /**
         * lastIndex is the index held before this click; clickIndex is the row just clicked.
         */
        void onItemClick(View view, int lastIndex, int clickIndex);
    }


    public SyncChapterAdapter(Context context, SelectSyncChapterPresenter presenter) {
        this.context = context;
        this.presenter = presenter;
    }

    @Override
    public ChapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ChapterViewHolder();
    }

    @Override
    public void onBindViewHolder(ChapterViewHolder holder, final int position, List<Object> payloads) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            // Selected rows use sync_chapter_selected_color and show the tag icon; others use
            // color_222222 and hide it with INVISIBLE, which keeps its space in the layout.
            holder.layout.titleText.setTextColor(OppoCompat.getColor(context,chapters.get(position).isSelected ?
                    R.color.sync_chapter_selected_color : R.color.color_222222));
            holder.layout.tagIcon.setVisibility(chapters.get(position).isSelected ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public void onBindViewHolder(ChapterViewHolder holder, final int position) {
        SyncChapterInfo info = chapters.get(position);
        holder.layout.titleText.setText(info.name);
        holder.layout.titleText.setTextColor(OppoCompat.getColor(context, info.isSelected ?
                R.color.sync_chapter_selected_color : R.color.color_222222));
        holder.layout.tagIcon.setVisibility(info.isSelected ? View.VISIBLE : View.INVISIBLE);
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener a click does nothing and selectedIndex stays put. Example:
                // selectedIndex 0, click row 3: the listener gets (view, 0, 3), then selectedIndex
                // becomes 3.
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(view, selectedIndex, position);
                    selectedIndex = position;

                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return chapters == null ? 0 : chapters.size();
    }

    public void setList(List<SyncChapterInfo> datas) {
        // Replaces the reference without notifying, and selectedIndex keeps its old value.
        chapters = datas;
    }

    public void addList(List<SyncChapterInfo> datas) {
        if (chapters == null) {
            chapters = new ArrayList<>();
        }
        chapters.addAll(datas);
    }

    public List<SyncChapterInfo> getList() {
        return chapters;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    class ChapterViewHolder extends RecyclerView.ViewHolder {
        public SyncChapterRelativeLayout layout;

        public ChapterViewHolder() {
            super(new SyncChapterRelativeLayout(context));
            layout = (SyncChapterRelativeLayout) itemView;
        }
    }
}
