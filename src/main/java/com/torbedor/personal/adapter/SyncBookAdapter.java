/*
 * Lists books for sync, with one row at a time marked selected. A click copies the book's id and
 * name into the shared presenter, moves the isSelected flag from the row at selectedIndex to the
 * clicked row, and notifies both rows with a payload. The payload bind then updates only the check
 * view instead of reloading cover and text. selectedIndex starts at 0, so row 0 is treated as the
 * prior selection until the first click.
 */
package com.torbedor.personal.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torbedor.personal.R;
import com.torbedor.personal.model.SyncBookInfo;
import com.torbedor.personal.presenter.SelectSyncBookPresenter;
import com.torbedor.personal.util.ImageLoadUtils;
import com.torbedor.personal.widget.AnimImageView;
import com.torbedor.personal.widget.SyncBookCheckView;
import com.torbedor.personal.widget.SyncBookRelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class SyncBookAdapter extends RecyclerView.Adapter<SyncBookAdapter.BookViewHolder> {

    private Context context;
    private List<SyncBookInfo> books;

    private SelectSyncBookPresenter presenter;

    /**
     * Defaults to 0; only the click handler changes it.
     */
    private int selectedIndex;

    public SyncBookAdapter(Context context, SelectSyncBookPresenter presenter) {
        this.context = context;
        this.presenter = presenter;
    }

    @Override
    public BookViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new BookViewHolder();
    }


    @Override
    public void onBindViewHolder(BookViewHolder holder, int position, List<Object> payloads) {
        // A non-empty payload comes from notifyItemChanged(..., 0) in the click handler, so only
        // the check state is redrawn.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            SyncBookInfo info = books.get(position);
            holder.checkView.setSelected(info.isSelected);
        }
    }

    @Override
    public void onBindViewHolder(BookViewHolder holder, int position) {
        final SyncBookInfo info = books.get(position);
        loadCover(holder.cover, info.picUrl);
        holder.title.setText(info.bookName);
        holder.author.setText(info.author);
        holder.time.setText(info.time);
        holder.checkView.setSelected(info.isSelected);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.bookId = info.bookId;
                presenter.bookName = info.bookName;
                // The old row is cleared before the new one is set, so clicking the selected row
                // again leaves it selected. Example: selectedIndex 2, click row 5: row 2 cleared,
                // row 5 set, both notified, selectedIndex becomes 5.
                books.get(selectedIndex).isSelected = false;
                books.get(position).isSelected = true;
                notifyItemChanged(selectedIndex, 0);
                notifyItemChanged(position, 0);
                selectedIndex = position;
            }
        });
    }

    private void loadCover(AnimImageView cover, String url) {
        cover.setDefBitmap(R.drawable.cover_default);
        ImageLoadUtils.loadImageQuick(cover, url);
    }

    @Override
    public int getItemCount() {
        return books == null ? 0 : books.size();
    }


    public void setSyncBookInfos(List<SyncBookInfo> books) {
        this.books = books;
    }

    /**
     * Creates an empty list on first use, so callers never get null and get the adapter's own list
     * to modify.
     */
    public List<SyncBookInfo> getSyncBookInfos() {
        if (books == null) {
            books = new ArrayList<>();
        }
        return books;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void addSyncBookInfos(List<SyncBookInfo> datas) {
        if (books == null) {
            books = new ArrayList<>();
        }
        books.addAll(datas);
    }

    class BookViewHolder extends RecyclerView.ViewHolder {

        public AnimImageView cover;
        public TextView title;
        public TextView author;
        public TextView time;
        public SyncBookCheckView checkView;


        public BookViewHolder() {
            // Inner class so it can reach the adapter's context; the row is built in code, and
            // each field points at a child view of that layout.
            super(new SyncBookRelativeLayout(context));
            SyncBookRelativeLayout layout = (SyncBookRelativeLayout) itemView;
            cover = layout.coverImage;
            title = layout.nameText;
            author = layout.authorText;
            time = layout.timeText;
            checkView = layout.checkView;
        }
    }
}
