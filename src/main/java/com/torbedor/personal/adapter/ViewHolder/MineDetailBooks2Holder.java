/*
 * Shows two books per row in a container built with the constant 12. The whole list and the parent
 * id go to bindBooks2 in the shared parent holder, and the parent name is not passed on.
 */
package com.torbedor.personal.adapter.ViewHolder;

import android.content.Context;

import com.torbedor.iReader.ui.presenter.BasePresenter;
import com.torbedor.personal.model.AllBooksBean;
import com.torbedor.personal.widget.BookListContainer;

import java.util.ArrayList;

/**
 * 一行两本展示
 */

public class MineDetailBooks2Holder extends MineDetailBooksHolder {

    public MineDetailBooks2Holder(Context context, BasePresenter presenter) {
        super(context, new BookListContainer(context, 12), presenter);
    }

    @Override
    protected void bindWorkList(ArrayList<AllBooksBean.BookItem> books, String parentId, String parentName) {
        bindBooks2(books, parentId);
    }
}
