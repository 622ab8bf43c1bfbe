/*
 * Loads reading-time rule data for RankingRuleFragment through RankingRuleHelper. It saves that
 * data under "mRankingRuleInfo" and reuses it after recreation, unless its list is empty.
 */
package com.torbedor.personal.presenter;

import android.os.Bundle;
import android.view.View;

import com.torbedor.iReader.ui.presenter.FragmentPresenter;
import com.torbedor.personal.helper.RankingRuleHelper;
import com.torbedor.personal.model.RankingRuleInfo;
import com.torbedor.personal.ui.RankingRuleFragment;

public class RankingRulePresenter extends FragmentPresenter<RankingRuleFragment> {

    /** 阅读时长规则数据 */
    public RankingRuleInfo rulerInfo;

    public boolean loaded = false;

    private RankingRuleHelper ruleHelper;

    public RankingRulePresenter(RankingRuleFragment fragment) {
        super(fragment);
        ruleHelper = new RankingRuleHelper(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is saved while rulerInfo is null.
        if (rulerInfo != null) {
            outState.putSerializable("mRankingRuleInfo", rulerInfo);
        }
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState != null) {
            rulerInfo = (RankingRuleInfo) savedInstanceState.getSerializable("mRankingRuleInfo");
        }
        // Reloads when nothing was restored, or when rulerData is null or empty, so a saved empty
        // list still triggers a fetch.
        if (rulerInfo == null || rulerInfo.rulerData == null || rulerInfo.rulerData.size() == 0) {
            loadRankingRuleInfo();
        }
    }

    public void loadRankingRuleInfo() {
        // The helper is rebuilt if it is null before asking for the rules.
        if (ruleHelper == null) {
            ruleHelper = new RankingRuleHelper(this);
        }
        ruleHelper.getRankingRuleInfo();
    }

}
