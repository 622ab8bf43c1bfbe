/*
 * Shows the reading-ranking screen: a header with the user's reading schedule, self info and rank
 * line, a ranked list beneath it, and a title bar whose background fades in as the header scrolls
 * away. The presenter created in the constructor loads the data. It reports back through bindView
 * on success or showNoneData when there is nothing to show, and the empty view's refetch listener
 * asks it to load again. onCreateView must build the header before the list, because the list
 * setup adds that header view to the adapter. The scroll position is saved with the instance state
 * and replayed once data is bound again.
 */
package com.torbedor.personal.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.compat.personal.OppoCompat;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.widget.PlayTrendsView;
import com.torbedor.iReader.ui.view.widget.titlebar.Menu;
import com.torbedor.iReader.ui.view.widget.titlebar.TitleBar;
import com.torbedor.personal.R;
import com.torbedor.personal.adapter.HeaderAndFooterAdapter;
import com.torbedor.personal.adapter.RankingAdapter;
import com.torbedor.personal.model.RankingInfo;
import com.torbedor.personal.presenter.RankingPresenter;
import com.torbedor.personal.util.CommonUtils;
import com.torbedor.personal.util.RankShareImage;
import com.torbedor.personal.util.CommonUtils2;
import com.torbedor.personal.util.PersonalUtils;
import com.torbedor.personal.widget.EmptyViewGroup;
import com.torbedor.personal.widget.RankingScheduleAnimView;
import com.torbedor.personal.widget.RankingScheduleFixedView;
import com.torbedor.personal.widget.RankingScheduleViewGroup;
import com.torbedor.personal.widget.RankingSelfInfoView;
import com.torbedor.personal.widget.SuperRecyclerView;

import java.text.DecimalFormat;

/**
 * Fragment whose presenter holds the last loaded RankingInfo, so a recreated view can be rebound
 * without fetching again.
 */
public class RankingFragment extends BaseFragment<RankingPresenter> {

    /**
     * Inflated fragment layout; its background is removed two seconds after list data arrives.
     */
    private View rootView;

    /**
     * Header row added to the list adapter; its top offset drives the title bar fade.
     */
    private View headerView;
    /**
     * Part of the header whose measured height, minus the title bar height, gives the fade
     * distance.
     */
    private View headerInfoView;
    /**
     * Tag holds a Boolean telling whether the "new" badge drawable is currently shown.
     */
    private TextView ruleTextView;

    private RankingScheduleViewGroup scheduleViewGroup;
    private RankingScheduleFixedView scheduleFixedView;
    private RankingScheduleAnimView scheduleAnimView;

    private RankingSelfInfoView selfInfoView;
    private TextView rankTextView;

    private TitleBar titleBar;
    private View shadowView;

    /**
     * Title bar menu whose lazily created view is registered with, or removed from, the plugin's
     * audio play entry.
     */
    private Menu<PlayTrendsView> audioPlayMenu;

    private SuperRecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private RankingAdapter rankingAdapter;
    private HeaderAndFooterAdapter headerFooterAdapter;

    private EmptyViewGroup emptyViewGroup;

    /**
     * Cached from the title bar on first scroll or layout change; zero means not yet measured.
     */
    private float titleBarHeight;
    /**
     * Scroll distance over which the title bar goes from transparent to opaque; recomputed while
     * it is zero or negative.
     */
    private float fadeDistance;

    /**
     * The colour the title bar blends from at alpha 0.
     */
    private int startColor;
    /**
     * The colour the title bar blends to at alpha 1.
     */
    private int endColor;

    private RankShareImage shareHelper; // 首次用到分享时才创建类

    /**
     * Values copied from the read info in bindView and passed to the share helper when the share
     * button is tapped.
     */
    private String shareIconStyle;
    private long readTime;
    private String nick;
    private int totalDays;
    private int totalHours;

    /**
     * Restored list position and offset; they stay zero until a saved state supplies them, and
     * zero skips the scroll replay.
     */
    private int savedPosition;
    private int savedBottomItemTop;
    private int savedHeaderTop;

    /**
     * Footer height of 66dp in pixels; also the base that the fill-the-screen height is added to.
     */
    private int footerHeight;

    public RankingFragment() {
        super();
        // The presenter is bound to this fragment at construction, so mPresenter is set before any
        // view code runs.
        setPresenter(new RankingPresenter(this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initHeader must run first: initTitleBarAndList adds headerView to the adapter and reads
        // headerInfoView in its listeners.
        rootView = inflater.inflate(R.layout.fragment_ranking, null);
        initHeader(inflater);
        initTitleBarAndList();
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only saves when the list has rows. It stores the last visible position and the top of
        // the last laid-out child, so restore can bring that row back to the same offset.
        if (headerFooterAdapter != null && headerFooterAdapter.getInnerAdapter().getItemCount() > 0) {
            outState.putInt("mPosition", recyclerView.getLastVisiblePosition());
            View bottomItemView = recyclerView.getChildAt(recyclerView.getChildCount() - 1);
            outState.putInt("bottomItemTop", bottomItemView.getTop());
            if (headerView != null) {
                outState.putInt("headerTop", headerView.getTop());
            }
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            // Missing keys read as 0, which leaves savedPosition at 0 and skips the delayed scroll
            // below.
            savedPosition = savedInstanceState.getInt("mPosition");
            savedBottomItemTop = savedInstanceState.getInt("bottomItemTop");
            savedHeaderTop = savedInstanceState.getInt("headerTop");
        }

        // Rebinds data the presenter already holds, so a recreated view shows content without a
        // new request.
        if (mPresenter.rankingInfo != null) {
            bindView(mPresenter.rankingInfo);
        }

        if (savedPosition != 0) {
            // The 100 ms delay gives the list time to lay out the rebound rows before scrolling;
            // the data check inside skips it if nothing was bound.
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mPresenter.rankingInfo != null) {
                        layoutManager.scrollToPositionWithOffset(savedPosition, savedBottomItemTop);
                    }
                }
            }, 100);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-enables the schedule animation 300 ms after resume if it was turned off.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (scheduleAnimView != null && !scheduleAnimView.isAnimEnable()) {
                    scheduleAnimView.setAnimEnable(true);
                }
            }
        }, 300);
    }

    private void initHeader(LayoutInflater inflater) {
        headerView = inflater.inflate(R.layout.ranking_header, null);
        headerInfoView = headerView.findViewById(R.id.ranking_header_info);
        ruleTextView = (TextView) headerView.findViewById(R.id.ranking_rule);

        scheduleViewGroup = (RankingScheduleViewGroup) headerView.findViewById(R.id.ranking_schedule_view);
        scheduleFixedView = new RankingScheduleFixedView(getActivity());
        scheduleAnimView = new RankingScheduleAnimView(getActivity());
        // Clears whatever the layout put in the group, so it holds exactly the fixed view below
        // the animated view.
        scheduleViewGroup.removeAllViews();
        scheduleViewGroup.addView(scheduleFixedView);
        scheduleViewGroup.addView(scheduleAnimView);

        selfInfoView = (RankingSelfInfoView) headerView.findViewById(R.id.ranking_self_info_view);
        rankTextView = (TextView) headerView.findViewById(R.id.tv_rank);

        // The "new" badge shows until the rule link is first tapped; the preference defaults to
        // true, so a fresh install shows it.
        if (SPHelperTemp.getInstance().getBoolean("ranking_rule_tag_new", true)) {
            ruleTextView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.mine_detail_new_ranking_icon), null, null, null);
            ruleTextView.setTag(true);
        } else {
            ruleTextView.setTag(false);
        }

        // Sets the header background after the first layout pass, then unregisters itself so it
        // does not run on every later layout.
        headerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                headerInfoView.setBackgroundResource(R.drawable.ranking_header_bg);
                headerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
        ruleTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first tap removes the badge and stores false, so later launches start
                // without it; every tap opens the rule page.
                if ((Boolean) ruleTextView.getTag()) {
                    ruleTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    SPHelperTemp.getInstance().setBoolean("ranking_rule_tag_new", false);
                }
                PluginRely.startActivityOrFragment(getActivity(), "plugin://pluginwebdiff_personal/RankingRuleFragment", null);
            }
        });
    }

    private void initTitleBarAndList() {
        startColor = getResources().getColor(R.color.color_f5f5f5);
        endColor = OppoCompat.getColor(getActivity(), R.color.title_color_black);
        titleBar = (TitleBar) rootView.findViewById(R.id.title_bar);
        shadowView = rootView.findViewById(R.id.view_shadow);
        titleBar.setNavigationIcon(R.drawable.btn_back_selector);

        titleBar.setTitle(getResources().getString(R.string.hero_ranking_title));
        titleBar.setImmersive(getIsImmersive());
        titleBar.enableDrawStatusCover(true);
        titleBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Zeroes only the right padding so the menu views sit flush with the bar's right edge.
        titleBar.setPadding(titleBar.getPaddingLeft(), titleBar.getPaddingTop(), 0, titleBar.getPaddingBottom());

        handleAudioPlayEntry(true);
        audioPlayMenu = new Menu<PlayTrendsView>() {

            @Override
            public PlayTrendsView getMenuView() {
                // Builds the play view lazily while the context is alive and reuses it afterwards.
                // If the context has been collected, the cached view is dropped and null is
                // returned.
                if (mContextRef != null) {
                    Context context = mContextRef.get();
                    if (context != null) {
                        if (mView != null) {
                            return (PlayTrendsView) mView;
                        } else {
                            mView = new PlayTrendsView(context);
                            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            ((PlayTrendsView) (mView)).setLayoutParams(lp);
                            ((PlayTrendsView) mView).setDefaultPadding();
                            return (PlayTrendsView) mView;
                        }
                    } else {
                        if (mView != null) {
                            mView = null;
                        }
                    }
                }
                return (PlayTrendsView) mView;
            }
        };
        // The share button is only added when PersonalUtils.getVersionCode() returns 770 or more;
        // otherwise the bar carries just the audio menu.
        if (PersonalUtils.getVersionCode() >= 770) {

            Menu<ImageView> shareMenu = new Menu<ImageView>() {

                @Override
                public ImageView getMenuView() {
                    // Same lazy pattern as the audio menu: create once while the context lives,
                    // drop the cached view once it is gone.
                    if (mContextRef != null) {
                        Context context = mContextRef.get();
                        if (context != null) {
                            if (mView != null) {
                                return (ImageView) mView;
                            } else {
                                mView = new ImageView(context);
                                ((ImageView) mView).setImageDrawable(OppoCompat.getDrawable(RankingFragment.this.getActivity(), R.drawable.share_icon_white));
                                ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                ((ImageView) (mView)).setLayoutParams(lp);
                                ((ImageView) mView).setPadding(0, 0, PersonalUtils.dipToPixel(RankingFragment.this.getActivity(), 20), 0);
                                ((ImageView) mView).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The helper is built on the first tap; the share reads
                                        // the header views and the values that bindView last
                                        // stored.
                                        if (shareHelper == null) {
                                            shareHelper = new RankShareImage();
                                        }
                                        shareHelper.share(RankingFragment.this.getActivity(), scheduleViewGroup, selfInfoView.distanceText,
                                                selfInfoView.levelView, selfInfoView.avatarFrame.avatarBitmap,
                                                shareIconStyle, readTime, rankTextView.getText().toString(),
                                                nick, totalDays, totalHours);
                                    }
                                });
                                return (ImageView) mView;
                            }
                        } else {
                            if (mView != null) {
                                mView = null;
                            }
                        }
                    }
                    return (ImageView) mView;
                }
            };
            titleBar.addMenu(shareMenu);
        }
        titleBar.addMenu(audioPlayMenu);

        titleBar.onThemeChanged(true);
        CommonUtils2.setActionBarBackground(titleBar.getNavigationView(), getActivity());

        // Registers the audio play view now that audioPlayMenu exists and is on the title bar.
        handleAudioPlayEntry(false);
        // Starts fully transparent, since the header begins at the top of the list.
        updateTitleAlpha(0);

        recyclerView = (SuperRecyclerView) rootView.findViewById(R.id.ranking_recycler_view);
        recyclerView.setHasFixedSize(false);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        rankingAdapter = new RankingAdapter(getActivity(), mPresenter);
        headerFooterAdapter = new HeaderAndFooterAdapter(rankingAdapter);
        // The header becomes the first adapter row, so it scrolls with the list instead of staying
        // fixed.
        headerFooterAdapter.addHeaderView(headerView);

        TextView footer = new TextView(getActivity());
        footerHeight = CommonUtils.dipToPixel(getActivity(), 66);
        footer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, footerHeight));
        footer.setGravity(Gravity.CENTER);
        footer.setTextColor(getResources().getColor(R.color.color_common_text_tertiary));
        footer.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        footer.setText(getResources().getString(R.string.hero_ranking_list_footer_text));
        footer.setBackgroundColor(getResources().getColor(R.color.color_fcfcfc));

        headerFooterAdapter.addFooterView(footer);
        recyclerView.setAdapter(headerFooterAdapter);

        recyclerView.setLocationChangeListener(new SuperRecyclerView.LocationChangeListener() {
            @Override
            public void onChanged(int visibility, int layoutVisibility) {
                // Measurements are skipped while the list is hidden, for example while the empty
                // view is shown.
                if (recyclerView.getVisibility() != View.VISIBLE) return;
                if (titleBarHeight == 0) {
                    titleBarHeight = titleBar.getHeight();
                }
                if (fadeDistance <= 0) {
                    // For example, a 600px info block under a 150px title bar gives a fade
                    // distance of 450px.
                    fadeDistance = headerInfoView.getMeasuredHeight() - titleBarHeight;
                }
            }
        });

        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (titleBarHeight == 0) {
                    titleBarHeight = titleBar.getHeight();
                }
                if (fadeDistance <= 0) {
                    fadeDistance = headerInfoView.getMeasuredHeight() - titleBarHeight;
                }
                // The header's top becomes negative as it scrolls up; its absolute value is the
                // distance scrolled. Once the header is detached from the list, its full height is
                // used so the bar stays opaque.
                float top = Math.abs(headerView.getTop());
                if (headerView.getParent() == null) {
                    top = headerView.getMeasuredHeight();
                }
                updateTitleAlpha(top);
            }
        });

        emptyViewGroup = (EmptyViewGroup) rootView.findViewById(R.id.error_root);
        emptyViewGroup.setReFetchListener(new EmptyViewGroup.OnReFetchListener() {
            @Override
            public void reFetchData() {
                if (mPresenter != null) {
                    mPresenter.getRankingInfo();
                }
            }
        });
        OppoCompat.resolveShadowView(shadowView);
    }

    /**
     * Does nothing until audioPlayMenu has been created. true removes the play view from the
     * plugin's audio entry, false adds it.
     */
    public void handleAudioPlayEntry(boolean isHide) {
        if (null != audioPlayMenu) {
            if (isHide) {
                PluginRely.removeViewAudioPlayEntry(audioPlayMenu.getMenuView());
            } else {
                PluginRely.addViewAudioPlayEntry(audioPlayMenu.getMenuView());
            }
        }
    }

    @Override
    public void onThemeChanged(boolean isDayModeNew) {
        super.onThemeChanged(isDayModeNew);
        if (titleBar != null) {
            // Always passes true to the title bar, whatever the new mode is, so it keeps the same
            // look as at setup.
            titleBar.onThemeChanged(true);
        }
    }

    private void updateTitleAlpha(float top) {
        // -1 forces alpha 1, a zero fade distance gives alpha 0, and otherwise alpha is the
        // scrolled ratio capped at 1. For example, top 225 with distance 450 gives 0.5, a
        // background alpha of 127 and colours halfway between startColor and endColor.
        float alpha = top == -1 ? 1 : (fadeDistance == 0 ? 0 : Math.min(top / fadeDistance, 1));
        if (titleBar != null && titleBar.getBackground() != null) {
            titleBar.getNavigationIcon().setColorFilter(getResources().getColor(R.color.item_h1_text_color), PorterDuff.Mode.SRC_ATOP);
            titleBar.setColorFilter(CommonUtils.getColor(alpha, startColor, endColor));
            if (OppoCompat.isRunningInOppo()) {
                titleBar.setTitleColor(CommonUtils.getColor(alpha, startColor, getResources().getColor(R.color.title_color_black)));
            }
            // Background alpha runs from 0 to 255 with the same ratio used for the colour blends.
            titleBar.getBackground().setAlpha((int) (255 * alpha));
            titleBar.enableDrawStatusCover(true);
            OppoCompat.animateTitleBarDividerWithColor(titleBar, CommonUtils.getColor(alpha, startColor, Color.parseColor("#1a000000")));
        }
        if (shadowView != null) {
            shadowView.setAlpha(alpha);
        }
        // Runs even when the title bar has no background, so the divider still follows alpha.
        OppoCompat.animateTitleDivider(titleBar, alpha);
    }

    public void bindView(RankingInfo rankingInfo) {

        // Hides the empty or error view and shows the list before any data is applied.
        emptyViewGroup.handleEmptyView(0);
        recyclerView.setVisibility(View.VISIBLE);

        if (rankingInfo.mReadInfo != null) {
            // Kept in fields because the share button needs them after binding.
            shareIconStyle = rankingInfo.mReadInfo.shareIconStyle;
            nick = rankingInfo.mReadInfo.nick;
            totalDays = rankingInfo.mReadInfo.totalDays;
            totalHours = rankingInfo.mReadInfo.totalHours;
            readTime = rankingInfo.mReadInfo.readTime;

            scheduleViewGroup.bindData(rankingInfo.mReadInfo);
            selfInfoView.bindData(rankingInfo.mReadInfo);

            DecimalFormat df = new DecimalFormat("#,###");
            // Ranks of 5,000,000 or more are shown as the fixed "500W+" label; smaller ranks are
            // grouped, for example 12345 becomes "12,345".
            String rankText = getResources().getString(R.string.hero_ranking_now, rankingInfo.mReadInfo.rank >= 5000000 ? "500W+" : df.format(rankingInfo.mReadInfo.rank));
            String lastRankText;
            // A lastRank of -1 marks the first ranking, so there is no change to report.
            if (rankingInfo.mReadInfo.lastRank == -1) {
                lastRankText = getResources().getString(R.string.hero_ranking_is_first_rank);
            } else {
                // A lower number is a better rank. For example, rank 120 after lastRank 150 gives
                // -30, shown as up 30; rank 150 after 120 gives +30, shown as down 30.
                long diffRank = rankingInfo.mReadInfo.rank - rankingInfo.mReadInfo.lastRank;
                if (diffRank == 0) {
                    lastRankText = getResources().getString(R.string.hero_ranking_is_same_lastrank);
                } else if (diffRank < 0) { // 排名上升
                    lastRankText = getResources().getString(R.string.hero_ranking_up, df.format(Math.abs(diffRank))); // < 0 时取绝对值
                } else { // 排名下降
                    // Drops of 5,000,000 or more use the same capped label; rises are never
                    // capped.
                    lastRankText = getResources().getString(R.string.hero_ranking_down, diffRank >= 5000000 ? "500W+" : df.format(diffRank));
                }
            }
            rankTextView.setText(String.format("%s    %s", rankText, lastRankText));
        }

        // The list is replaced only when the new data has rows, so an empty or missing list keeps
        // the rows already shown.
        if (rankingInfo.mRankList != null && rankingInfo.mRankList.size() > 0) {
            ((RankingAdapter) headerFooterAdapter.getInnerAdapter()).setAllRanks(rankingInfo.mRankList);
            headerFooterAdapter.notifyDataSetChanged();
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (rootView != null && rootView.getBackground() != null) {
                        // Clears the root background two seconds after rows arrive, once the list
                        // covers it.
                        rootView.setBackgroundDrawable(null);
                    }
                }
            }, 2000);
        }

        // Runs after every bind, so the footer is resized even when only the header changed.
        scheduleFooterHeight();
    }

    public void showNoneData() {
        // Shows the empty view with a light background and hides the list, which also stops the
        // location listener from measuring.
        emptyViewGroup.handleEmptyView(1);
        emptyViewGroup.setBackgroundColor(getResources().getColor(R.color.color_fcfcfc));
        recyclerView.setVisibility(View.INVISIBLE);
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Passing -1 makes the title bar fully opaque after 200 ms, since there is no
                // header to scroll.
                updateTitleAlpha(-1);
            }
        }, 200);
    }

    private void scheduleFooterHeight() {
        // The 200 ms delay lets the list measure the newly bound rows before their total height is
        // read.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (recyclerView != null && headerFooterAdapter != null) {
                    // 内容不足一屏时，用footer补齐剩余高度
                    int parentHeight = recyclerView.getHeight() - recyclerView.getPaddingTop() - recyclerView.getPaddingBottom();
                    int childrenHeight = recyclerView.computeVerticalScrollRange();
                    if (parentHeight > childrenHeight) {
                        // For example, with 1800px of usable height, 1200px of content and a 198px
                        // footer, the footer becomes 798px, so the content fills the screen.
                        int height = parentHeight - childrenHeight + footerHeight;
                        headerFooterAdapter.setFooterHeight(height);
                    }
                }
            }
        }, 200);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the play view from the plugin's audio entry so it is not left registered after
        // the fragment is destroyed.
        handleAudioPlayEntry(true);
    }
}
