package com.torbedor.personal.presenter;

import android.os.Bundle;
import android.view.View;

import com.torbedor.iReader.ui.presenter.FragmentPresenter;
import com.torbedor.personal.helper.PrivacyHelper;
import com.torbedor.personal.ui.PrivacySettingFragment;

public class PrivacyPresenter extends FragmentPresenter<PrivacySettingFragment> {

    private PrivacyHelper privacyHelper;

    public PrivacyPresenter(PrivacySettingFragment fragment) {
        super(fragment);
        privacyHelper = new PrivacyHelper(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The three switches are loaded once the views exist.
        privacyHelper.getPrivacyInfo();
    }

    /**
     * @param kind 1 reading record, 2 recent activity, 3 profile
     * @param status "open" or "closed"
     */
    public void setPrivacyInfo(int kind, String status) {
        privacyHelper.setPrivacyInfo(kind, status);
    }
}
