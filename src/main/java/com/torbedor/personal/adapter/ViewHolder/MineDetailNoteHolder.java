/*
 * Card for a reading note, rooted in a TopicReplyLinearLayout. bindViews hands that layout's parts
 * to the base card holder's fields, and bindHolder fills the note text, chapter and quoted summary
 * from a DiscoverBean.Card. When the presenter, as a FollowListener, reports fromWhere() of 1, the
 * card also hides edit, delete, share and time. It shows tappable book and author names, and fills
 * card.name from the book title when name is empty. The summary and its toggle icon share one
 * TextClickListener, which expands or collapses the summary and records the state on the card.
 */
package com.torbedor.personal.adapter.ViewHolder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.ui.presenter.BasePresenter;
import com.torbedor.personal.R;
import com.torbedor.personal.listener.FollowListener;
import com.torbedor.personal.model.DiscoverBean;
import com.torbedor.personal.model.HolderBean;
import com.torbedor.personal.util.CommonUtils;
import com.torbedor.personal.util.CommonUtils2;
import com.torbedor.personal.widget.BookNoteFrameLayout;
import com.torbedor.personal.widget.TopicReplyLinearLayout;

/**
 * 写想法卡片
 */
public class MineDetailNoteHolder extends BaseCardHolder {
    private TopicReplyLinearLayout topicReplyLayout;
    private BookNoteFrameLayout noteOriginContainer;
    private int titleMaxWidth;

    public MineDetailNoteHolder(Context context, BasePresenter presenter) {
        super(context, new TopicReplyLinearLayout(context), presenter);
    }

    @Override
    protected void bindViews(View itemView) {
        super.bindViews(itemView);
        // onInitView reads topicReplyLayout, so this method must run before onInitView.
        topicReplyLayout = (TopicReplyLinearLayout) this.itemView;
        // Points the base holder's divider, title, user card and bottom divider fields at this
        // layout's parts.
        mTopDivider = topicReplyLayout.topDivider;
        mDynamicTitle = topicReplyLayout.titleView;
        userCardView = topicReplyLayout.userCardView;
        dividerView = topicReplyLayout.bottomDivider;
    }

    @Override
    protected void onInitView(View itemView) {
        super.onInitView(itemView);
        noteOriginContainer = topicReplyLayout.findViewById(R.id.id_card_note_origin_container);
    }


    @Override
    public void bindHolder(HolderBean data, int position) {
        super.bindHolder(data, position);

        final DiscoverBean.Card card = (DiscoverBean.Card) data;
        if (card != null) {

            // mPresenter must implement FollowListener, or this cast throws.
            if (mPresenter != null && ((FollowListener) mPresenter).fromWhere() == 1) {

                applyBookTitleStyle();

                topicReplyLayout.bookNameView.setText(card.bookName);
                topicReplyLayout.authorNameView.setText(card.bookAuthor);

                topicReplyLayout.bookNameView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A tap on the book name loads card.bookDetail through
                        // CommonUtils2.loadUrl.
                        CommonUtils2.loadUrl(PluginRely.getCurrActivity(), card.bookDetail);
                    }
                });

                topicReplyLayout.authorNameView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The author tap requires a non-empty authorUserId but opens
                        // card.homepageUrl.
                        if (!TextUtils.isEmpty(card.authorUserId)) {
                            PluginRely.startActivityOrFragment(PluginRely.getCurrActivity(), card.homepageUrl, null);
                        }
                    }
                });

                // For bookName "《Foo》" the name becomes "Foo", since replace removes every
                // occurrence. This writes back to the card, so later binds find name already set
                // and skip this step.
                if (TextUtils.isEmpty(card.name) && !TextUtils.isEmpty(card.bookName)) {
                    String bookName = card.bookName;
                    if (bookName.contains("《")) {
                        bookName = bookName.replace("《", "");
                    }
                    card.name = bookName.contains("》") ? bookName.replace("》", "") : bookName;
                }
            }

            // CommonUtils2.getVersionCode() of 730 or more shows the simple-format content; lower
            // versions show the raw content.
            if (CommonUtils2.getVersionCode() >= 730) {
                topicReplyLayout.noteContentView.setText(card.getContentSimpleFormat());
            } else {
                topicReplyLayout.noteContentView.setText(card.content);
            }

            topicReplyLayout.chapterNameView.setText(card.chapterName);
            topicReplyLayout.noteSummaryView.setText(card.summary);

            // One listener serves both the summary text and the icon; the summary collapses back
            // to 2 lines.
            TextClickListener listener = new TextClickListener(noteOriginContainer,
                    topicReplyLayout.noteSummaryView, topicReplyLayout.originDescIcon,
                    2, card);
            topicReplyLayout.noteSummaryView.setOnClickListener(listener);
            topicReplyLayout.originDescIcon.setOnClickListener(listener);
        }
    }

    /**
     * 阅读详情来源展示
     */
    private void applyBookTitleStyle() {

        topicReplyLayout.topicDelIcon.setVisibility(View.GONE);
        topicReplyLayout.topicEditIcon.setVisibility(View.GONE);
        topicReplyLayout.topicShareIcon.setVisibility(View.GONE);
        topicReplyLayout.noteTimeView.setVisibility(View.GONE);

        topicReplyLayout.bookNameView.setVisibility(View.VISIBLE);
        topicReplyLayout.authorNameView.setVisibility(View.VISIBLE);

        // The width is the display width minus 40dp, and each of the book and author names gets
        // half. For example, 1080px with 40dp = 120px gives 960, so each name gets 480px.
        titleMaxWidth = PluginRely.getDisplayWidth() - CommonUtils.dipToPixel(context, 40);

        topicReplyLayout.noteContentView.setMaxLines(3);
        topicReplyLayout.noteContentView.setEllipsize(TextUtils.TruncateAt.END);

        topicReplyLayout.bookNameView.setMaxWidth(titleMaxWidth / 2);
        topicReplyLayout.authorNameView.setMaxWidth(titleMaxWidth / 2);
    }

    /**
     * Toggles one text block between collapsed and expanded, and writes the new state back to the
     * card.
     */
    private class TextClickListener implements View.OnClickListener {
        private BookNoteFrameLayout frameLayout;
        private TextView summaryView;
        private ImageView toggleIcon;
        private int maxLines;
        private DiscoverBean.Card card;

        public TextClickListener(BookNoteFrameLayout frameLayout,
                                 TextView summaryView, ImageView toggleIcon, int maxLines,
                                 DiscoverBean.Card card) {
            this.summaryView = summaryView;
            this.toggleIcon = toggleIcon;
            this.maxLines = maxLines;
            this.card = card;
            this.frameLayout = frameLayout;
        }

        @Override
        public void onClick(View view) {
            // A GONE icon is read as "currently expanded", so a tap collapses to maxLines and
            // shows the icon; otherwise it expands up to 99 lines and hides the icon.
            boolean isCurrentSpread = toggleIcon.getVisibility() == View.GONE;
            frameLayout.setIsSpread(!isCurrentSpread);
            summaryView.setMaxLines(isCurrentSpread ? maxLines : 99);
            toggleIcon.setVisibility(isCurrentSpread ? View.VISIBLE : View.GONE);

            // Which card flag is updated depends on the clicked view's id. Content ids set
            // mIsRemarkSpread, and summary ids set mIsSummarySpread.
            if (view.getId() == R.id.id_card_note_content || view.getId() == R.id.id_card_note_desc_iv) {
                card.mIsRemarkSpread = !isCurrentSpread;
            } else if (view.getId() == R.id.id_card_note_summary || view.getId() == R.id.id_card_note_origin_desc_iv) {
                card.mIsSummarySpread = !isCurrentSpread;
            }
        }
    }

}
