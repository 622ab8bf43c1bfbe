// Stands in for the host app's FragmentPresenter: a presenter bound to a BaseFragment.
package com.torbedor.iReader.ui.presenter;

import com.torbedor.iReader.ui.fragment.base.BaseFragment;

public class FragmentPresenter<V extends BaseFragment> extends BasePresenter<V> {
    public FragmentPresenter(V view) {
        super(view);
    }
}
