/*
 * Shows five books per row in a container built with the constant 13. The whole list and the
 * parent id go to bindBooks5 in the shared parent holder, and the parent name is not passed on.
 */
package com.torbedor.personal.adapter.ViewHolder;

import android.content.Context;

import com.torbedor.iReader.ui.presenter.BasePresenter;
import com.torbedor.personal.model.AllBooksBean;
import com.torbedor.personal.widget.BookListContainer;

import java.util.ArrayList;

/**
 * 五本一行展示
 */

public class MineDetailBooks5Holder extends MineDetailBooksHolder {

    public MineDetailBooks5Holder(Context context, BasePresenter presenter) {
        super(context, new BookListContainer(context, 13), presenter);
    }
    @Override
    protected void bindWorkList(ArrayList<AllBooksBean.BookItem> books, String parentId, String parentName) {
        bindBooks5(books, parentId);
    }
}
