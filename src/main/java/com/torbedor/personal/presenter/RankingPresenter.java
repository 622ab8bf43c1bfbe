/*
 * Presents the reading ranking fragment. Creating it logs a show event. The view either restores
 * RankingInfo from the saved bundle under "mRankingInfo" or asks RankingHelper for it.
 * jumpToReadPlan opens a plan url. The helper is built in the constructor and rebuilt on demand if
 * it is ever null.
 */
package com.torbedor.personal.presenter;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;
import com.torbedor.personal.helper.RankingHelper;
import com.torbedor.personal.model.RankingInfo;
import com.torbedor.personal.ui.RankingFragment;
import com.torbedor.personal.util.EventTracker;

/**
 * 阅读排行榜
 */
public class RankingPresenter extends FragmentPresenter<RankingFragment> {
    /** 阅读榜数据 */
    public RankingInfo    rankingInfo;
    private RankingHelper rankingHelper;

    public RankingPresenter(RankingFragment f) {
        super(f);
        rankingHelper = new RankingHelper(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only non-null data is saved, so a restore without it finds null and fetches again.
        if (rankingInfo != null) {
            outState.putSerializable("mRankingInfo", rankingInfo);
        }
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        // Logged in onCreate, not onViewCreated, so rebuilding only the view does not log a second
        // show.
        EventTracker.eventShowReadRank();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState != null) {
            // A missing key gives null here, which leads to the fetch below.
            rankingInfo = (RankingInfo) savedInstanceState.getSerializable("mRankingInfo");
        }
        if (rankingInfo == null) {
            getRankingInfo();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public boolean handleMessage(Message msg) {
        return super.handleMessage(msg);
    }

    /**
     * 阅读排行榜
     */
    public void getRankingInfo() {
        // Rebuilds the helper before use if it is null.
        if (rankingHelper == null) {
            rankingHelper = new RankingHelper(this);
        }
        rankingHelper.getRankInfo();
    }

    /**
     * 阅读计划
     */
    public void getReadPlanInfo() {
        // The read plan request goes through the same lazily rebuilt helper.
        if (rankingHelper == null) {
            rankingHelper = new RankingHelper(this);
        }
        rankingHelper.getReadPlanInfo();
    }

    public void jumpToReadPlan(String url) {
        // An empty url or a detached view opens nothing.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (!isViewAttached()) {
            return;
        }
        PluginRely.startActivityOrFragment(getView().getActivity(), url, null);

    }
}
