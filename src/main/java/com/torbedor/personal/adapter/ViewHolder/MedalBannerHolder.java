/*
 * Binds an ad item to a MedalBannerLayout row, passing it the presenter as a MultiShapePresenter.
 */
package com.torbedor.personal.adapter.ViewHolder;

import android.view.View;

import com.torbedor.iReader.ui.presenter.BasePresenter;
import com.torbedor.personal.adapter.MultiShapeAdapter;
import com.torbedor.personal.model.HolderBean;
import com.torbedor.personal.presenter.MultiShapePresenter;
import com.torbedor.personal.view.MedalBannerLayout;

/**
 * 勋章banner holder
 */
public class MedalBannerHolder extends BaseHolder {
    private int bannerType;
    private MultiShapePresenter bannerPresenter;

    public MedalBannerHolder(View rootView, BasePresenter mPresenter, int bannerType) {
        super(rootView, mPresenter);
        this.bannerType = bannerType;
        // The cast throws at construction if the presenter is not a MultiShapePresenter; a null
        // presenter passes.
        bannerPresenter = (MultiShapePresenter) mPresenter;
    }

    @Override
    public void bindHolder(HolderBean bean, int position) {
        super.bindHolder(bean, position);
        // The root view must be a MedalBannerLayout and the bean a MultiShapeAdapter.AdItem.
        MedalBannerLayout medalBannerLayout = (MedalBannerLayout) itemView;
        MultiShapeAdapter.AdItem item = (MultiShapeAdapter.AdItem) bean;
        medalBannerLayout.setData(bannerPresenter, item);
    }
}
