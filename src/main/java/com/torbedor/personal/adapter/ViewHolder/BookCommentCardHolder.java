/*
 * Binds a book comment card into a BookCardLinearLayout on top of the shared card binding. It
 * takes the book name, author line and cover from the attached book when there is one and from the
 * card otherwise, then shows the comment text, rating and cover. The book's type, normal, listen
 * or album, decides the author line format, the voice icon and the cover ratio.
 */
package com.torbedor.personal.adapter.ViewHolder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.torbedor.iReader.ui.presenter.BasePresenter;
import com.torbedor.personal.listener.AudioControlListener;
import com.torbedor.personal.model.DiscoverBean;
import com.torbedor.personal.model.HolderBean;
import com.torbedor.personal.util.PersonalUtils;
import com.torbedor.personal.util.ImageLoadUtils;
import com.torbedor.personal.widget.BookCardLinearLayout;

public class BookCommentCardHolder extends BaseCardHolder {

    private BookCardLinearLayout cardLayout;

    public BookCommentCardHolder(Context context, BasePresenter mPresenter) {
        super(context, new BookCardLinearLayout(context, 1), mPresenter);
    }

    @Override
    protected void bindViews(View rootView) {
        super.bindViews(rootView);
        cardLayout = (BookCardLinearLayout) itemView;
        mTopDivider = cardLayout.divider;
        mDynamicTitle = cardLayout.titleView;
        userCardView = cardLayout.userCardView;
        dividerView = cardLayout.bottomDivider;
    }

    @Override
    public void bindHolder(HolderBean bean, int position) {
        super.bindHolder(bean, position);
        DiscoverBean.Card card = (DiscoverBean.Card) bean;
        if (card == null) return;
        String author = card.author;
        String bookName = card.name;
        String bookCover = card.pic;
        // Without an attached book the type stays normal, so the cover uses the 4/3 ratio.
        String type = "normal";
        if (card.book != null) {
            // An empty book type counts as normal.
            type = TextUtils.isEmpty(card.book.type) ? "normal" : card.book.type;
            StringBuffer strBuff = new StringBuffer("");
            // Listen example: bookAuthor A and speackerName B give A[著]  B[播]; either part is
            // dropped when empty, and the two spaces only appear when both exist.
            if ("listen".equals(type)) {
                if (!TextUtils.isEmpty(card.book.bookAuthor)) {
                    strBuff.append(card.book.bookAuthor);
                    strBuff.append("[著]");
                }
                if (!TextUtils.isEmpty(card.book.speackerName)) {
                    if (strBuff.length() > 0) strBuff.append("  ");
                    strBuff.append(card.book.speackerName);
                    strBuff.append("[播]");
                }
                cardLayout.bookCardView.cover.setIsDrawVoiceIcon(true);

            } else if ("album".equals(type)) {
                // Album shows only the author, followed by two spaces and （演播人）; the speaker name
                // is not used.
                if (!TextUtils.isEmpty(card.book.bookAuthor)) {
                    strBuff.append(card.book.bookAuthor);
                    strBuff.append("  （演播人）");
                }
                cardLayout.bookCardView.cover.setIsDrawVoiceIcon(true);
            } else {
                cardLayout.bookCardView.cover.setIsDrawVoiceIcon(false);
            }
            // With a book, its display name and picture replace the card's name and pic, and the
            // author becomes the built line, which is empty for the normal type.
            author = strBuff.toString();
            bookName = card.book.displayBookName;
            bookCover = card.book.picUrl;

            // Any card with a book hides the rating bar and star title.
            updateCoverVisibility(true);
        } else {
            cardLayout.bookCardView.cover.setIsDrawVoiceIcon(false);
            // Without a book, the rating is set up only when the presenter's fromWhere() is 1: it
            // shows for a non-empty vote that parses to nonzero. Example: vote "4.5" shows it,
            // vote "0" hides it.
            boolean isPersonalPage = mPresenter != null
                    && ((AudioControlListener) mPresenter).fromWhere() == 1;
            if (isPersonalPage) {
                boolean showBanner = !TextUtils.isEmpty(card.vote)
                        && Float.parseFloat(card.vote) != 0.0f;
                updateCoverVisibility(!showBanner);
            }
        }

        // Album covers get ratio 1 with isChangeHW on; every other type gets 4/3 with it off.
        if (type.equals("album")) {
            cardLayout.bookCardView.cover.setHWRatio(1);
            cardLayout.bookCardView.cover.setIsChangeHW(true);
        } else {
            cardLayout.bookCardView.cover.setHWRatio(4.0f / 3);
            cardLayout.bookCardView.cover.setIsChangeHW(false);
        }

        // 内容信息
        boolean hasGiveStar = !TextUtils.isEmpty(card.content);
        cardLayout.descView.setVisibility(hasGiveStar ? View.VISIBLE : View.GONE);
        if (hasGiveStar) {
            // From version code 740 up the spanned content is shown, below it the plain content.
            if (PersonalUtils.getVersionCode() >= 740) {
                cardLayout.descView.setText(card.spanContent);
            } else {
                cardLayout.descView.setText(card.content);
            }
        }
        // 评分
        cardLayout.ratingBar.setRating(!TextUtils.isEmpty(card.vote) ? Float.parseFloat(card.vote) : 0);
        // 绑定数据
        cardLayout.bookCardView.setBookName(bookName);
        cardLayout.bookCardView.setAuthor(author);
        // Cleared first so a recycled row does not show the previous cover while the new one
        // loads.
        cardLayout.bookCardView.cover.setImageBitmap(null, false);
        ImageLoadUtils.loadImageQuick(cardLayout.bookCardView.cover, bookCover);
    }

    /**
     * true hides the rating bar and star title, false shows both.
     */
    private void updateCoverVisibility(boolean hideCover) {
        cardLayout.ratingBar.setVisibility(hideCover ? View.GONE : View.VISIBLE);
        cardLayout.starTitle.setVisibility(hideCover ? View.GONE : View.VISIBLE);
    }
}
