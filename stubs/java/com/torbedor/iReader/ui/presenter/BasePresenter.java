// Stands in for the host app's BasePresenter: the root of the MVP presenters, holding the view and life-cycle hooks.
package com.torbedor.iReader.ui.presenter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

public class BasePresenter<V> implements Handler.Callback {
    protected V mView;
    private boolean mViewGone;

    public BasePresenter(V view) {
        mView = view;
    }

    public V getView() {
        return mView;
    }

    /** False once the view is gone (view destroyed or page destroyed). */
    public boolean isViewAttached() {
        return mView != null && !mViewGone;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        mViewGone = false;
    }

    public void onResume() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroyView() {
        mViewGone = true;
    }

    public void onDestroy() {
        mViewGone = true;
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }
}
