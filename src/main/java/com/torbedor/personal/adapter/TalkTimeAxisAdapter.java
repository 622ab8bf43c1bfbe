/*
 * Shows author talk posts on a timeline list: time header, text, reply count, like state and up to
 * three avatars of interacting users. A full bind fills every field and wires three clicks. The
 * like area calls the presenter with the post id and position. The comment area and the row itself
 * open the post URL through PluginRely, with the comment area adding showBox=1. A payload bind
 * redraws only likes and interactions, so a liked row refreshes without resetting its text. Each
 * click checks the presenter for null, and the URL clicks also need a non-empty url and an
 * attached view.
 */
package com.torbedor.personal.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.personal.R;
import com.torbedor.personal.model.AuthorTalkItem;
import com.torbedor.personal.presenter.TalkTimeAxisPresenter;
import com.torbedor.personal.ui.TalkTimeAxisFragment;
import com.torbedor.personal.util.CommonUtils2;
import com.torbedor.personal.widget.AuthorTalkItemLayout;
import com.torbedor.personal.widget.AuthorTalkLayout;

import java.util.ArrayList;
import java.util.List;

public class TalkTimeAxisAdapter extends RecyclerView.Adapter<TalkTimeAxisAdapter.TalkViewHolder> {

    private Context context;
    private List<AuthorTalkItem> talks;
    private TalkTimeAxisPresenter presenter;

    public TalkTimeAxisAdapter(Context context, TalkTimeAxisPresenter presenter) {
        this.context = context;
        this.presenter = presenter;
    }

    @Override
    public TalkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TalkViewHolder();
    }

    /**
     * A non-empty payload redraws only the like count, like icon, label and avatars; the payload's
     * contents are not read.
     */
    @Override
        public void onBindViewHolder(TalkViewHolder holder, int position, List<Object> payloads) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            bindLikesAndInteractions(holder, talks.get(position));
        }
    }

    @Override
    public void onBindViewHolder(TalkViewHolder holder, final int position) {
        final AuthorTalkItem item = talks.get(position);
        // A full bind clears isLikeAnim on the stored item before drawing, so the like icon is
        // drawn without animation here; only the payload path can pass a set flag.
        talks.get(position).isLikeAnim = false;
        holder.layout.titleLayout.titleView.setText(item.time);
        // contentSpan takes priority over plain content when present.
        if (item.contentSpan != null) {
            holder.layout.contentText.setText(item.contentSpan);
        } else {
            holder.layout.contentText.setText(item.content);
        }
        // A zero reply count hides the number; otherwise the preformatted replyNumText is shown,
        // not replyNum.
        if (item.replyNum == 0) {
            holder.layout.commentNum.setVisibility(View.GONE);
        } else {
            holder.layout.commentNum.setVisibility(View.VISIBLE);
            holder.layout.commentNum.setText(item.replyNumText);
        }

        bindLikesAndInteractions(holder, item);

        holder.layout.fansLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (presenter != null) {
                    // The id becomes a string by concatenation; position is the one captured at
                    // this bind.
                    presenter.clickTalkLike(item.id + "", position);
                }
            }
        });

        holder.layout.commentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(item.url) && presenter != null && presenter.isViewAttached()) {
                    // Appends "&showBox=1" directly, so the url is expected to already carry a
                    // query string.
                    PluginRely.startActivityOrFragment(presenter.getView().getActivity(), item.url + "&showBox=1", null);
                }
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(item.url) && presenter != null && presenter.isViewAttached()) {
                    PluginRely.startActivityOrFragment(presenter.getView().getActivity(), item.url, null);
                }
            }
        });
    }

    private void bindLikesAndInteractions(final TalkViewHolder holder, final AuthorTalkItem item) {
        if (item.likeNum == 0) {
            holder.layout.fansNum.setVisibility(View.GONE);
        } else {
            holder.layout.fansNum.setVisibility(View.VISIBLE);
            holder.layout.fansNum.setText(item.getLikeNum());
        }
        holder.layout.fansIcon.updateSate(item.isLike, item.isLikeAnim);
        // A null interactList counts as zero interactions.
        int length = item.interactList == null ? 0 : item.interactList.length;
        holder.layout.hideFansViewBySize(length);
        holder.layout.fansLabel.setVisibility(View.VISIBLE);// 强制显示
        if (length > 0) {
            // With interactions, interactNumText wins when set; otherwise author_talk_fans_desc is
            // formatted with interactNum. With none, noInteractText is shown.
            holder.layout.fansLabel.setText(TextUtils.isEmpty(item.interactNumText) ?
                    context.getResources().getString(R.string.author_talk_fans_desc, "" + item.interactNum) : item.interactNumText);
        } else {
            holder.layout.fansLabel.setText(item.noInteractText);
        }
        // Only the first three entries get avatars; later indices hit default and are skipped.
        // Example: five entries fill fansHeader1 to fansHeader3 and ignore indices 3 and 4.
        for (int i = 0; i < length; i++) {
            switch (i) {
                default:
                    break;
                case 0:
                    holder.layout.fansHeader1.setPhoto(item.interactList[i]);
                    break;
                case 1:
                    holder.layout.fansHeader2.setPhoto(item.interactList[i]);
                    break;
                case 2:
                    holder.layout.fansHeader3.setPhoto(item.interactList[i]);
                    break;
            }
        }
    }

    @Override
    public int getItemCount() {
        return talks == null ? 0 : talks.size();
    }

    class TalkViewHolder extends RecyclerView.ViewHolder {

        public AuthorTalkLayout layout;

        public TalkViewHolder() {
            super(new AuthorTalkItemLayout(context));
            // Each row gets the shared item background from CommonUtils2.
            itemView.setBackgroundDrawable(CommonUtils2.getItemBackground());
            AuthorTalkItemLayout authorLayout = (AuthorTalkItemLayout) itemView;
            layout = authorLayout.talkLayout;
            // 动态列表不需要分隔线
            layout.divider.setVisibility(View.GONE);
            // 时间轴列表 文字没有最大行数限制
            layout.contentText.setMaxLines(Integer.MAX_VALUE);
            layout.contentText.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shape_talk_content_bg_1));
        }
    }

    public void setList(List<AuthorTalkItem> itemList) {
        talks = itemList;
    }

    /**
     * Creates the list lazily, then appends without notifying the RecyclerView.
     */
    public void addList(List<AuthorTalkItem> itemList) {
        if (talks == null) {
            talks = new ArrayList<>();
        }
        talks.addAll(itemList);
    }

    /**
     * Never returns null; the returned list is the adapter's own.
     */
    public List<AuthorTalkItem> getList() {
        if (talks == null) {
            talks = new ArrayList<>();
        }
        return talks;
    }
}
