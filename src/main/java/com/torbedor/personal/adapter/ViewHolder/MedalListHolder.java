/*
 * Shows one row of medals by giving a CustomGridLayout a new MedalAdapter built from the row
 * item's medals and the span count passed at construction.
 */
package com.torbedor.personal.adapter.ViewHolder;

import android.view.View;

import com.torbedor.iReader.ui.presenter.BasePresenter;
import com.torbedor.personal.adapter.MedalAdapter;
import com.torbedor.personal.adapter.MultiShapeAdapter;
import com.torbedor.personal.model.HolderBean;
import com.torbedor.personal.view.CustomGridLayout;

/**
 * 勋章卡片
 */
public class MedalListHolder extends BaseHolder {

    private int spanCount;

    public MedalListHolder(View rootView, BasePresenter mPresenter, int spanCount) {
        super(rootView, mPresenter);
        this.spanCount = spanCount;
    }

    @Override
    public void bindHolder(HolderBean bean, int position) {
        super.bindHolder(bean, position);
        // A new adapter is built on every bind, so nothing from the previously bound row is kept.
        MedalAdapter adapter = new MedalAdapter(itemView.getContext(), ((MultiShapeAdapter.MedalRowItem)bean).medals, spanCount);
        ((CustomGridLayout)itemView).setAdapter(adapter);
    }
}
