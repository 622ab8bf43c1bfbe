/*
 * Generic RecyclerView holder that keeps the root view as contentView together with the presenter,
 * and calls onInitView inside its constructor, before any subclass constructor body or field
 * initializer runs. Subclasses override the empty bind and unbind hooks.
 */
package com.torbedor.personal.adapter.ViewHolder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.torbedor.iReader.ui.presenter.BasePresenter;
import com.torbedor.personal.model.HolderBean;

import java.util.List;

public class BaseHolder<T extends View, P extends BasePresenter> extends RecyclerView.ViewHolder {

    protected T contentView;
    protected P mPresenter;

    public BaseHolder(T rootView) {
        this(rootView, null);
    }

    public BaseHolder(T rootView, P mPresenter) {
        super(rootView);
        this.contentView = rootView;
        this.mPresenter = mPresenter;
        onInitView(rootView);
    }

    /**
     * 初始化view
     */
    protected void onInitView(T rootView) {
    }

    /**
     * 绑定
     */
    public void bindHolder(HolderBean bean, int position) {
    }


    /**
     * Payload variant with an empty default; it does not forward to the two-argument bindHolder.
     */
    public void bindHolder(HolderBean bean, int position,List<Object> payloads){

    }

    /**
     * 解绑
     */
    public void unBindHolder() {
    }

}
