/*
 * Binds a discovery card for a book list into a BookCardLinearLayout created in the constructor.
 * bindViews hands that layout's top divider, title, user card and bottom divider to the fields
 * inherited from BaseCardHolder. bindHolder lets the base class bind first, then fills in the
 * description, list name, book count and up to three cover URLs.
 */
package com.torbedor.personal.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.torbedor.iReader.ui.presenter.BasePresenter;
import com.torbedor.personal.adapter.ViewHolder.BaseCardHolder;
import com.torbedor.personal.model.DiscoverBean;
import com.torbedor.personal.model.HolderBean;

import java.util.List;

/**
 * 书单卡片
 */
public class BookListCardHolder extends BaseCardHolder {

    private BookCardLinearLayout cardLayout;

    public BookListCardHolder(Context context, BasePresenter presenter) {
        super(context, new BookCardLinearLayout(context, 2), presenter);
    }

    @Override
    protected void bindViews(View v) {
        super.bindViews(v);
        // itemView is taken to be the BookCardLinearLayout passed to super in the constructor,
        // which is what makes this cast hold.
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
        // A null bean passes the cast without error, so only the base class binding runs and
        // nothing below is touched.
        if (card == null) {
            return;
        }

        //简介
        boolean hasDesc = !TextUtils.isEmpty(card.desc);
        // With no description the view is GONE rather than empty, so it takes no space in the
        // card.
        cardLayout.descView.setVisibility(hasDesc ? View.VISIBLE : View.GONE);
        if (hasDesc) {
            cardLayout.descView.setText(card.desc);
        }

        String coverUrl1 = "";
        String coverUrl2 = "";
        String coverUrl3 = "";
        List<DiscoverBean.Book> beans = card.books;
        // Covers are not kept in list order: the first book fills the second URL slot and the
        // second book fills the first. For books [A, B] the call is setBooks(B.image, A.image,
        // ""). Null entries and any book after the third leave their slot as an empty string.
        for (int i = 0; i < beans.size(); i++) {
            if (beans.get(i) == null) {
                continue;
            }
            if (i == 0) {
                coverUrl2 = beans.get(i).image;
                continue;
            }
            if (i == 1) {
                coverUrl1 = beans.get(i).image;
                continue;
            }
            if (i == 2) {
                coverUrl3 = beans.get(i).image;
                continue;
            }
        }
        //设置书单名称
        cardLayout.multiBookView.setOrderName(card.name);
        //设置书籍总数
        cardLayout.multiBookView.setBookTotal("共" + card.count + "本书", card.count);
        //设置封面
        cardLayout.multiBookView.setBooks(coverUrl1, coverUrl2, coverUrl3);
    }

}
