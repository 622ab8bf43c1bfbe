/*
 * Shows one book per row in a container built with the constant 11. Only the first book of the
 * list is bound, together with the parent id. An empty list makes get(0) throw
 * IndexOutOfBoundsException.
 */
package com.torbedor.personal.adapter.ViewHolder;

import android.content.Context;

import com.torbedor.iReader.ui.presenter.BasePresenter;
import com.torbedor.personal.model.AllBooksBean;
import com.torbedor.personal.widget.BookListContainer;

import java.util.ArrayList;

/**
 * 一行一本展示，只绑定第一本书
 */

public class MineDetailBooks1Holder extends MineDetailBooksHolder {

    public MineDetailBooks1Holder(Context context, BasePresenter presenter) {
        super(context, new BookListContainer(context, 11), presenter);
    }

    @Override
    protected void bindWorkList(ArrayList<AllBooksBean.BookItem> books, String parentId, String parentName) {
        bindSingleBook(books.get(0), parentId);
    }
}
