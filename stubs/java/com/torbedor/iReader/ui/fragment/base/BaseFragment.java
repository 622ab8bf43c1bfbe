// Stands in for the host app's BaseFragment: a plug-in page that owns its presenter and forwards its life cycle to it.
package com.torbedor.iReader.ui.fragment.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.ui.presenter.BasePresenter;

public class BaseFragment<P extends BasePresenter> extends Fragment {
    protected P mPresenter;
    private Handler mHandler;
    private boolean mFinishing;
    private int mResultCode = Activity.RESULT_CANCELED;
    private Intent mResultData;

    public void setPresenter(P presenter) {
        mPresenter = presenter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mPresenter != null) mPresenter.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mPresenter != null) mPresenter.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mPresenter != null) mPresenter.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mPresenter != null) mPresenter.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        if (mPresenter != null) mPresenter.onDestroyView();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (mHandler != null) mHandler.removeCallbacksAndMessages(null);
        if (mPresenter != null) mPresenter.onDestroy();
        super.onDestroy();
    }

    /** A main-thread handler whose messages go to the presenter's handleMessage. */
    public Handler getHandler() {
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper(), msg -> mPresenter != null && mPresenter.handleMessage(msg));
        }
        return mHandler;
    }

    /** The host activity does not lay pages out under the status bar. */
    public boolean getIsImmersive() {
        return false;
    }

    public boolean isFinishing() {
        return mFinishing || getActivity() == null || getActivity().isFinishing();
    }

    /** Closes this page; its result (setResult) goes to the page that opened it for a result. */
    public void finish() {
        mFinishing = true;
        FragmentActivity a = getActivity();
        if (a instanceof ActivityBase) ((ActivityBase) a).finishPage(this);
        else if (isAdded()) getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }

    public void finishWithoutAnimation() {
        finish();
    }

    public void setResult(int resultCode, Intent data) {
        mResultCode = resultCode;
        mResultData = data;
    }

    public int getResultCode() {
        return mResultCode;
    }

    public Intent getResultData() {
        return mResultData;
    }

    /** Back key: true when the page handled it; otherwise the host finishes the page. */
    public boolean onBackPress() {
        return false;
    }

    public void onThemeChanged(boolean isDayMode) {
    }

    protected void onFragmentResult(int requestCode, int resultCode, Intent data) {
    }
}
