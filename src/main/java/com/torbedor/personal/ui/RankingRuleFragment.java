/*
 * Shows the ranking-rule screen: a title bar with a back button and an audio-play entry menu,
 * above a vertical container that is filled from rule entries held by the presenter. The presenter
 * is created in the constructor and loads the data; bindView renders a list and showNoneData
 * switches to the empty view, whose retry asks the presenter to load again. Each entry's type
 * picks one of four view shapes, and entries of any other type add nothing. The audio entry is
 * removed before its menu is built, added once the menu is on the title bar, and removed again in
 * onDestroy. When view state is restored, rule data the presenter still holds is bound again.
 */
package com.torbedor.personal.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.widget.PlayTrendsView;
import com.torbedor.iReader.ui.view.widget.titlebar.Menu;
import com.torbedor.iReader.ui.view.widget.titlebar.TitleBar;
import com.torbedor.personal.R;
import com.torbedor.personal.model.RankingRuleInfo;
import com.torbedor.personal.presenter.RankingRulePresenter;
import com.torbedor.personal.util.CommonUtils;
import com.torbedor.personal.util.UiDrawables;
import com.torbedor.personal.util.CommonUtils2;
import com.torbedor.personal.widget.EmptyViewGroup;
import com.torbedor.personal.widget.RankingLevelView;

import java.util.List;

public class RankingRuleFragment extends BaseFragment<RankingRulePresenter> {


    private View rootView;
    private TitleBar titleBar;
    private Menu<PlayTrendsView> audioMenu;
    private LinearLayout ruleContainer;
    private EmptyViewGroup errorRoot;

    public RankingRuleFragment() {
        setPresenter(new RankingRulePresenter(this));
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflating with a null parent means the root element's layout_* attributes are not turned
        // into layout params and the view is not attached here; onCreateView's caller attaches it.
        rootView = inflater.inflate(R.layout.fragment_ranking_rule, null);
        initViews();
        return rootView;
    }

    /**
     * Must run after rootView is inflated, because every lookup below searches that view.
     */
    private void initViews() {
        titleBar = (TitleBar) rootView.findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.ranking_rule_title);
        titleBar.setNavigationIcon(R.drawable.btn_back_selector);
        titleBar.setImmersive(getIsImmersive());
        titleBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Only the right padding is forced to zero, so the menu added below sits against the right
        // edge while the other three paddings stay as they were.
        titleBar.setPadding(titleBar.getPaddingLeft(), titleBar.getPaddingTop(), 0, titleBar.getPaddingBottom());
        titleBar.setColorFilter(getResources().getColor(R.color.color_common_text_primary));

        // On the first call audioMenu is still null, so this does nothing; if the view is built
        // again, it removes the entry registered for the previous menu view before a new menu
        // replaces it.
        handleAudioPlayEntry(true);
        // Builds the play-trends view lazily and caches it in mView; the same instance is returned
        // for as long as the referenced context is alive.
        audioMenu = new Menu<PlayTrendsView>() {
            @Override
            public PlayTrendsView getMenuView() {
                if (mContextRef != null) {
                    Context mContext = mContextRef.get();
                    if (mContext != null) {
                        if (mView != null) {
                            return (PlayTrendsView) mView;
                        }

                        mView = new PlayTrendsView(mContext);
                        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        ((PlayTrendsView) mView).setLayoutParams(layoutParams);
                        ((PlayTrendsView) mView).setDefaultPadding();
                        return (PlayTrendsView) mView;
                    } else {
                        // The context has been collected, so the cached view is dropped and null
                        // is returned. If mContextRef itself is null, the current mView is
                        // returned unchanged.
                        if (mView != null) {
                            mView = null;
                        }
                    }
                }
                return (PlayTrendsView) mView;
            }
        };
        titleBar.addMenu(audioMenu);
        CommonUtils2.setActionBarBackground(titleBar.getNavigationView(), getActivity());
        // Registers the view only now, after addMenu, so the view handed to the audio entry is the
        // one shown in the title bar.
        handleAudioPlayEntry(false);
        titleBar.onThemeChanged(true);


        ruleContainer = (LinearLayout) rootView.findViewById(R.id.rule_info);

        errorRoot = (EmptyViewGroup) rootView.findViewById(R.id.error_root);
        errorRoot.setReFetchListener(new EmptyViewGroup.OnReFetchListener() {
            @Override
            public void reFetchData() {
                // The presenter is checked because this retry callback can fire at any later time.
                if (mPresenter != null) {
                    mPresenter.loadRankingRuleInfo();
                }
            }
        });
    }

    /**
     * Passing true removes the menu's view from the audio play entry and false adds it. Nothing
     * happens while audioMenu is null. getMenuView can create the view on demand, so an add call
     * may be the first thing that builds it.
     */
    public void handleAudioPlayEntry(boolean destroy) {
        if (audioMenu != null) {
            if (destroy) {
                PluginRely.removeViewAudioPlayEntry((PlayTrendsView) audioMenu.getMenuView());
            } else {
                PluginRely.addViewAudioPlayEntry((PlayTrendsView) audioMenu.getMenuView());
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy so the audio entry no longer keeps this fragment's view.
        handleAudioPlayEntry(true);
    }

    @Override
    public void onThemeChanged(boolean isChangeColor) {
        super.onThemeChanged(isChangeColor);
        if (titleBar != null) {
            titleBar.onThemeChanged(true);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Nothing extra is written to the bundle; restoring the rules relies on the presenter's
        // rulerInfo, not on saved state.
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // Only non-empty data is bound again; with null or empty data the views stay as inflated
        // and the presenter's load decides what is shown.
        if (mPresenter.rulerInfo != null
                && mPresenter.rulerInfo.rulerData != null
                && mPresenter.rulerInfo.rulerData.size() > 0) {
            bindView(mPresenter.rulerInfo.rulerData);
        }
    }

    /**
     * A null list returns with no change. An empty list still clears the error view and leaves a
     * visible, empty container.
     */
    public void bindView(List<RankingRuleInfo.RuleInfo> rulerInfo) {
        if (rulerInfo == null) {
            return;
        }

        errorRoot.handleEmptyView(0);
        ruleContainer.setVisibility(View.VISIBLE);
        // Clearing first makes a second bind, after a retry or a restore, replace the old rows
        // instead of adding to them.
        ruleContainer.removeAllViews();
        int size = rulerInfo.size();
        for (int i = 0; i < size; i++) {
            View child = createRuleView(rulerInfo.get(i));
            // createRuleView returns null for an unknown type or for a ruler entry with no levels,
            // and those entries are skipped.
            if (child != null) {
                ruleContainer.addView(child);
            }
        }

    }

    /**
     * Picks the view from item.type. Because the comparison is made on the literal string, a null
     * type falls through to the null return. Every view built here spans the container width and
     * wraps its content height.
     */
    private View createRuleView(RankingRuleInfo.RuleInfo item) {

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if ("title".equals(item.type)) {
            TextView titleTv = new TextView(getActivity());
            titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            titleTv.setTextColor(getResources().getColor(R.color.black));
            // Fake bold draws heavier strokes with the current typeface instead of switching to a
            // bold font file.
            titleTv.getPaint().setFakeBoldText(true);
            titleTv.setText(item.value);
            titleTv.setLayoutParams(layoutParams);
            return titleTv;

        } else if ("text".equals(item.type)) {
            TextView littleTitle = new TextView(getActivity());
            littleTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            littleTitle.setTextColor(getResources().getColor(R.color.color_222222));
            // The 1.5 multiplier spaces lines at one and a half times the font's line height; the
            // 16dp top and bottom padding separates paragraphs.
            littleTitle.setLineSpacing(0.0f, 1.5f);
            littleTitle.setText(item.value);
            littleTitle.setPadding(0, CommonUtils.dipToPixel(getActivity(), 16), 0, CommonUtils.dipToPixel(getActivity(), 16));
            littleTitle.setLayoutParams(layoutParams);
            return littleTitle;

        } else if ("redText".equals(item.type)) {
            TextView redTitle = new TextView(getActivity());
            redTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            redTitle.setTextColor(getResources().getColor(R.color.theme_red_font_color));
            redTitle.setLineSpacing(0.0f, 1.5f);
            redTitle.setText(item.value);
            redTitle.setPadding(0, CommonUtils.dipToPixel(getActivity(), 16), 0, CommonUtils.dipToPixel(getActivity(), 16));
            redTitle.setLayoutParams(layoutParams);
            return redTitle;

        } else if ("ruler".equals(item.type)) {
            // A ruler entry with a null or empty level list yields null and adds no view.
            if (item.list != null && item.list.size() > 0) {
                LinearLayout subContainer = new LinearLayout(getActivity());
                subContainer.setOrientation(LinearLayout.VERTICAL);
                subContainer.setLayoutParams(layoutParams);
                // The block is indented 26dp on the left and padded 16dp above and below, with no
                // right padding, on a tinted background.
                subContainer.setPadding(CommonUtils.dipToPixel(getActivity(), 26), CommonUtils.dipToPixel(getActivity(), 16), 0, CommonUtils.dipToPixel(getActivity(), 16));
                subContainer.setBackgroundColor(getResources().getColor(R.color.color_0d222222));
                int sizeSub = item.list.size();
                for (int j = 0; j < sizeSub; j++) {
                    RankingRuleInfo.RankLevel rankLevel = item.list.get(j);
                    LinearLayout itemContainer = new LinearLayout(getActivity());
                    itemContainer.setGravity(Gravity.CENTER_VERTICAL);
                    itemContainer.setOrientation(LinearLayout.HORIZONTAL);
                    RankingLevelView rankLevelLogo = new RankingLevelView(getActivity());
                    // The badge shows the level title with a drawable chosen from the level's
                    // rank.
                    rankLevelLogo.setLevelInfo(rankLevel.title, UiDrawables.getRankingLevel(rankLevel.rank));
                    itemContainer.addView(rankLevelLogo);


                    TextView rankNum = new TextView(getActivity());
                    rankNum.setTextColor(getResources().getColor(R.color.color_363a3d));
                    rankNum.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                    rankNum.setPadding(CommonUtils.dipToPixel(getActivity(), 10), 0, 0, 0);
                    rankNum.setLines(1);
                    rankNum.setEllipsize(TextUtils.TruncateAt.END);
                    // Builds the rank range label. For start 1 and end 10 it reads 第1-10名; for
                    // start 11 and end -1 it reads 第11+名; for start 3 and end 3, or any other end
                    // not above start, it reads 第3名.
                    StringBuffer content = new StringBuffer();
                    content.append("第").append(rankLevel.start);
                    if (rankLevel.end > rankLevel.start) {
                        content.append("-");
                        content.append(rankLevel.end);
                    } else if (rankLevel.end == -1) {
                        content.append("+");
                    }
                    content.append("名");
                    rankNum.setText(content);
                    itemContainer.addView(rankNum);
                    subContainer.addView(itemContainer);
                    // Puts a 10dp blank spacer between rows but not after the last one, so three
                    // levels give five children.
                    if(j != sizeSub -1){
                        View lineView = new View(getActivity());
                        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CommonUtils.dipToPixel(getActivity(), 10));
                        lineView.setLayoutParams(p);
                        subContainer.addView(lineView);
                    }
                }
                return subContainer;
            }
        }
        return null;

    }

    /**
     * INVISIBLE hides the rules but keeps their space in the layout, unlike GONE.
     */
    public void showNoneData() {
        errorRoot.handleEmptyView(1);
        ruleContainer.setVisibility(View.INVISIBLE);
    }

}
