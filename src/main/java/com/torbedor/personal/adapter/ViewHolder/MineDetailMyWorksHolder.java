/*
 * Card for the user's own works: its root is a BookListContainer, and any non-empty item list is
 * drawn as rows through bindMyWorks.
 */
package com.torbedor.personal.adapter.ViewHolder;

import android.content.Context;

import com.torbedor.iReader.ui.presenter.BasePresenter;
import com.torbedor.personal.model.AllBooksBean;
import com.torbedor.personal.presenter.AuditionPresenter;
import com.torbedor.personal.widget.BookListContainer;

import java.util.ArrayList;

/**
 * 我的作品 卡片
 */
public class MineDetailMyWorksHolder extends MineDetailBooksHolder {
    public MineDetailMyWorksHolder(Context context, BasePresenter presenter) {
        super(context, new BookListContainer(context, 27), presenter);
        this.context = context;
        this.auditionPresenter = (AuditionPresenter) presenter;
    }

    @Override
    protected void bindWorkList(ArrayList<AllBooksBean.BookItem> mItems, String cardType, String mUrl) {
        // The base hook does nothing. The card URL becomes the "查看全部" link, so a card without a
        // URL shows no such row.
        super.bindWorkList(mItems, cardType, mUrl);
        bindMyWorks(mItems,cardType,mUrl);
    }
}
