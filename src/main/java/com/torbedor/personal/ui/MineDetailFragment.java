/*
 * Shows a user's personal home page. It has a header with the profile, medals, counters and follow
 * or edit buttons, a RecyclerView of book cards, dynamics or voice works, and a floating audition
 * player for audio playback. onCreateView builds the title bar, header, list, empty view and float
 * view in that order. AuditionPresenter (mPresenter) loads the data and holds the shared model
 * (personal, discoverBean, pageIndex and the playback fields), then calls back into
 * bindHomePageData, bindDynamicData, onLoadVoiceDataSuccess and the bind* audition methods.
 * Scrolling fades the title bar in and hides or shows the float view. onSaveInstanceState stores
 * presenter and list state, and onViewStateRestored replays it through the same bind methods.
 */
package com.torbedor.personal.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.compat.personal.OppoCompat;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.widget.LivingStreamerView;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.ui.view.widget.titlebar.Menu;
import com.torbedor.iReader.ui.view.widget.titlebar.TitleBar;
import com.torbedor.iReader.voice.entity.ChapterBean;
import com.torbedor.personal.R;
import com.torbedor.personal.adapter.HeaderAndFooterAdapter;
import com.torbedor.personal.adapter.MineDetailAdapter;
import com.torbedor.personal.helper.AttentionHelper;
import com.torbedor.personal.model.DiscoverBean;
import com.torbedor.personal.model.HolderBean;
import com.torbedor.personal.model.MediaPlayTasker;
import com.torbedor.personal.model.Personal;
import com.torbedor.personal.model.VerticalBookBean;
import com.torbedor.personal.presenter.AuditionPresenter;
import com.torbedor.personal.util.CommonUtils;
import com.torbedor.personal.util.StringUtil;
import com.torbedor.personal.util.CommonUtils2;
import com.torbedor.personal.util.EventTracker;
import com.torbedor.personal.util.ImageLoadUtils;
import com.torbedor.personal.util.PersonalUtils;
import com.torbedor.personal.util.ViewStyleHelper;
import com.torbedor.personal.view.MultiShapeView;
import com.torbedor.personal.widget.AuditionFloatView;
import com.torbedor.personal.widget.AuthorRankTagView;
import com.torbedor.personal.widget.AvatartFrameView;
import com.torbedor.personal.widget.DescTextView;
import com.torbedor.personal.widget.EmptyViewGroup;
import com.torbedor.personal.widget.FloatViewGroup;
import com.torbedor.personal.widget.LoadingLayout;
import com.torbedor.personal.widget.MineDetailHeaderLayout;
import com.torbedor.personal.widget.MineDetailNumLayout;
import com.torbedor.personal.widget.PayAttentionView;
import com.torbedor.personal.widget.PreLoadRecyclerView;
import com.torbedor.personal.widget.RankingView;
import com.torbedor.personal.widget.RecyclerViewScrollListener;
import com.torbedor.personal.widget.drawable.SeekBarLoadingThumbDrawable;
import com.torbedor.personal.widget.MineDetailMoreDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MineDetailFragment extends BaseFragment<AuditionPresenter> implements View.OnClickListener,
        AvatartFrameView.AvatarFrameCallback, PreLoadRecyclerView.LoadMoreListener {

    public static String ARGUMENT_USER_NAME = "userName";
    public static String ARGUMENT_SELF_USER_NAME_BY_H5 = "usr";
    public static String ARGUMENT_SELF_VISITOR_NAME_BY_H5 = "visitorName";
    public static String ARGUMENT_OTHER_USER_NAME_BY_H5 = "un";

    private PreLoadRecyclerView recyclerView;
    /**
     * Wraps MineDetailAdapter with headerView as the only header and loadingLayout as the footer,
     * so inner item i sits at adapter position i + 1; every insert notification below adds that 1.
     */
    private HeaderAndFooterAdapter adapter;
    private TitleBar titleBar;
    private RelativeLayout titleBarLayout;
    private TextView titleBarName;
    /**
     * Follow button inside the title bar; setTitleAlpha shows and enables it only at full opacity
     * and only when the profile allows following.
     */
    private PayAttentionView payAttentionView;
    /**
     * Full-screen empty or error layer added over the list; its retry asks the presenter to reload
     * the home page.
     */
    private EmptyViewGroup emptyView;
    private ViewGroup rootView;

    // 列表头view
    private FrameLayout headerView;
    /**
     * Container whose gradient start colour is chosen per user tag in applyHeaderGradientByTag; it
     * also hosts the live-streamer view, which is found again by its tag.
     */
    private MineDetailHeaderLayout headerLayout;
    private View shadowView; // 下滑出现的阴影区
    private View userInfoView;
    /**
     * Stays null when PersonalUtils.canShowAuditionFloatView() is false, so every audition method
     * below checks it before touching the float view.
     */
    public AuditionFloatView mAuditionFloatView;

    private RelativeLayout iconLayout;
    private AvatartFrameView avatarView;
    private LinearLayout medalContainer; // 勋章容器
    private ImageView profileEntranceView; // 经营游戏入口动画
    /**
     * Null until the first run of startGameProfileAnimation; together with gameSex it decides
     * whether the slide-in animation runs again.
     */
    private ObjectAnimator gameAnimator;
    private int gameSex; // 标记经营游戏性别
    private final String manorFortuneKey = "sp_key_manor_game_has_fortune"; // 是否有签运
    private TextView userNameView;
    private View vipView;
    private TextView levelView;
    private TextView identityView;
    private View authenView; // 认证标识
    private RankingView rankingView;
    private TextView officialAuthenView; // 官方认证信息
    private DescTextView descView; // 简介
    private MineDetailNumLayout followView; // 关注
    private MineDetailNumLayout fansView; // 粉丝
    private MineDetailNumLayout circleView; // 圈子
    private Button editButton;
    private LinearLayout followButtonLayout;
    private ImageView followAddIcon;
    private TextView followButtonText;
    private TextView authorRankContent;

    private LoadingLayout loadingLayout;
    private LinearLayoutManager layoutManager;

    /**
     * Drives the float view's shelf button text; refreshed from PluginRely on float-view creation
     * and on resume, and from the presenter after a shelf click.
     */
    public boolean isAdded2Bookshelf;

    /**
     * Current title bar opacity in the range 0..1; setTitleAlpha writes it, bindHomePageData
     * re-applies it and onSaveInstanceState stores it.
     */
    private float titleBarAlpha;
    private int backgroundColor;
    private int titleTextColor;
    /**
     * Scroll geometry in screen pixels, recomputed on every onScrolled call while the header is
     * the first child.
     */
    private float titleBarBottom;
    private float iconTop;
    private float userInfoBottom;
    /**
     * 85dp added below userInfoView's top to mark where the title fade ends.
     */
    private float userInfoOffset;
    /**
     * Footer height (300dp) used when loadingLayout shows an empty state.
     */
    private int emptyHeight; // 空白点

    /**
     * Set only on non-cache binds; used for the avatar preview and as the author-talk item's
     * photo.
     */
    private String avatarUrl; // 头像地址

    private MineDetailMoreDialog menuDialog;

    /**
     * Set by showNoMore and saved across recreation so the "no more" footer comes back after
     * restore.
     */
    private boolean isNoMore = false;
    /**
     * When false, showEmptyState forces empty type 1 whatever type the caller asked for.
     */
    private boolean isShowFeed = true;
    /**
     * Either 2 or Integer.MAX_VALUE after a tap on the description; re-used whenever the text is
     * rebound and saved in the instance state.
     */
    private int descMaxLines = 2; // 简介最大显示行数

    /**
     * Title opacity read back from the saved state and applied 100ms after the restore.
     */
    private float lastTitleBarAlpha;
    /**
     * Records why login was started: 1 retries the follow toggle, 2 opens the topic editor;
     * onActivityResult resets it to 0.
     */
    public int mLoginResultType;
    /**
     * Last visible adapter position and its child's top, saved and restored so the list can scroll
     * back with scrollToPositionWithOffset.
     */
    public int mMainPosition;
    public int mMainTop;

    /**
     * Voice works gathered across all loaded pages; page 1 clears it, and it is saved only in
     * voice mode.
     */
    private VerticalBookBean.VoiceListData voiceListData;
    private VerticalBookBean.PageInfo pageInfo;

    /**
     * 80dp: in voice mode the footer grows only when the space left under the last child is below
     * this.
     */
    private int footerThreshold; // 触底的阈值
    private int touchSlop; // 滚动的最小距离
    /**
     * Delay before showing the float view on resume: 500ms the first time after creation, then 0.
     */
    private int auditionShowDelay; // 试听floatview显示延时

    /**
     * Last dynamics result passed to bindDynamicData; a visitor page with none shows the empty
     * footer.
     */
    private DiscoverBean discoverBean;

    public MineDetailFragment() {
        // Attaches the presenter at construction, before onCreateView, which hands mPresenter to
        // MineDetailAdapter and to the empty view's retry.
        setPresenter(new AuditionPresenter(this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent; rootView then serves as the container that the status cover,
        // empty view and float view are added to.
        rootView = (ViewGroup) View.inflate(getActivity(), R.layout.mine_detail_layout_new, null);
        if (rootView != null) {
            rootView.setContentDescription("plugin/pluginwebdiff_personal/57");
        }
        // The status cover goes in first; views added later are drawn above it.
        addStatusBarCover();

        // Order matters: initEmptyView hides recyclerView, so it must follow initRecyclerView, and
        // the float view is added last so it is drawn over the empty layer.
        initTitleBar();
        initHeaderView();
        initRecyclerView();
        setDebugBackground();
        initEmptyView();
        initAuditionFloatView();
        return rootView;
    }

    private void setDebugBackground() {
        RelativeLayout relativeLayout = new RelativeLayout(getActivity());
        relativeLayout.setBackgroundColor(Color.BLUE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Dismisses a "more" dialog that is still open so it does not outlive the fragment.
        dismissMoreDialog();
    }

    /**
     * 初始化空接口
     */
    private void initEmptyView() {
        // Without a root view there is nothing to attach the empty layer to, so the list keeps its
        // visibility.
        if (rootView == null) return;

        emptyView = new EmptyViewGroup(getActivity());
        emptyView.setReFetchListener(new EmptyViewGroup.OnReFetchListener() {
            @Override
            public void reFetchData() {
                // Passes true to the presenter's home-page load from the retry tap, while onResume
                // passes false.
                mPresenter.loadHomePageData(true);
            }
        }); // 设置空接口点击刷新，重新请求数据

        // The list stays hidden and the background near-white until bindHomePageData receives a
        // profile.
        recyclerView.setVisibility(View.GONE);
        rootView.setBackgroundColor(0xFFFCFCFC);
        rootView.addView(emptyView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * 初始化标题栏
     */
    private void initTitleBar() {
        // Colours kept for the title bar; the text colour goes through the compat helper.
        backgroundColor = getResources().getColor(R.color.color_f5f5f5);
        titleTextColor = OppoCompat.getColor(getActivity(), R.color.title_color_black);
        titleBarLayout = (RelativeLayout) rootView.findViewById(R.id.title_bar_layout);
        payAttentionView = (PayAttentionView) rootView.findViewById(R.id.pay_attention);
        titleBarName = (TextView) rootView.findViewById(R.id.title_bar_name);
        titleBarName.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true; // 不能再点到覆盖其下的导航区
            }
        });
        // Shifts the title name 40dp from the left through the compat helper so it clears the back
        // button.
        OppoCompat.setViewHorizontalMarginLeftForOppo(titleBarName, OppoCompat.dipToPixel(getActivity(), 40));
        payAttentionView.setOnClickListener(this);

        shadowView = rootView.findViewById(R.id.view_shadow);
        titleBar = (TitleBar) rootView.findViewById(R.id.title_bar);
        titleBar.addMenu(new Menu() {
            @Override
            public View getMenuView() {
                ImageView v = new ImageView(getActivity());
                v.setContentDescription("moreMenu");
                v.setImageResource(R.drawable.compat_titlebar_more);
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showMoreDialog();
                    }
                });
                return v;
            }
        });
        // The menu added just above is the first entry, so index 0 is the "more" button that gets
        // 20dp horizontal padding.
        View more = (View) titleBar.getMenu().get(0);
        more.setPadding(CommonUtils.dipToPixel(getActivity(), 20), 0, CommonUtils.dipToPixel(getActivity(), 20), 0);
        titleBar.setNavigationIcon(R.drawable.btn_back_selector);
        // Immersive mode and the status cover are enabled so the transparent title bar sits over
        // the header art.
        titleBar.setImmersive(getIsImmersive());
        titleBar.enableDrawStatusCover(true);
        titleBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Right padding is set to 0 so the "more" menu reaches the edge; the other sides keep
        // their padding.
        titleBar.setPadding(titleBar.getPaddingLeft(), titleBar.getPaddingTop(), 0, titleBar.getPaddingBottom());
        titleBar.onThemeChanged(true);
        CommonUtils2.setActionBarBackground(titleBar.getNavigationView(), getActivity());

        // Starts fully transparent; the scroll listener raises opacity once the header's avatar
        // passes under the bar.
        setTitleAlpha(0);

        OppoCompat.resolveShadowView(shadowView);
    }

    /**
     * 初始化列表头
     */
    private void initHeaderView() {
        headerView = (FrameLayout) View.inflate(getActivity(), R.layout.mine_detail_header_new, null);
        // Every header widget is looked up inside the inflated header, not in rootView, because
        // the header lives in the adapter.
        headerLayout = (MineDetailHeaderLayout) headerView.findViewById(R.id.header_container);
        userInfoView = headerView.findViewById(R.id.mine_detail_header_userinfo);
        rankTagView = (AuthorRankTagView) headerView.findViewById(R.id.header_rank_tag);
        userNameView = (TextView) headerView.findViewById(R.id.user_name);
        userNameView.getPaint().setFakeBoldText(true);
        vipView = headerView.findViewById(R.id.header_vip);
        levelView = (TextView) headerView.findViewById(R.id.header_level);
        // Newer host versions get an 8sp-style white badge 14dp tall with a shadow; older ones get
        // a 10dp-text badge 16dp tall on a selector background.
        if (PersonalUtils.isVersionAbove7510000()) {
            levelView.setTextColor(0xfffcfcfc);
            levelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
            LinearLayout.LayoutParams levelLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, PersonalUtils.dipToPixel(getActivity(), 14));
            levelView.setLayoutParams(levelLayoutParams);
            levelView.setBackground(getResources().getDrawable(R.drawable.shape_new_level_bg));
            levelView.setShadowLayer(9F, 0F, 3F, 0xff808add);
        } else {
            levelView.setTextColor(0xff47b3d8);
            levelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
            LinearLayout.LayoutParams levelLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, PersonalUtils.dipToPixel(getActivity(), 16));
            levelView.setLayoutParams(levelLayoutParams);
            levelView.setBackground(getResources().getDrawable(R.drawable.level_bg_selector));
        }
        identityView = (TextView) headerView.findViewById(R.id.header_identity);
        authenView = headerView.findViewById(R.id.header_authen);
        medalContainer = (LinearLayout) headerView.findViewById(R.id.ll_medal_container);
        profileEntranceView = (ImageView) headerView.findViewById(R.id.iv_profile_entrance);
        officialAuthenView = (TextView) headerView.findViewById(R.id.zy_offical_authen);
        iconLayout = (RelativeLayout) headerView.findViewById(R.id.header_icon_layout);
        avatarView = (AvatartFrameView) headerView.findViewById(R.id.header_icon);
        avatarView.setCallback(this);
        avatarView.setCanShowPress(false);
        avatarView.clearFrame(true);
        descView = (DescTextView) headerView.findViewById(R.id.desc_text_view);
        descView.setMinLines(2);
        followView = (MineDetailNumLayout) headerView.findViewById(R.id.follow_view);
        fansView = (MineDetailNumLayout) headerView.findViewById(R.id.fans_view);
        circleView = (MineDetailNumLayout) headerView.findViewById(R.id.circle_view);
        rankingView = (RankingView) headerView.findViewById(R.id.ranking_view);
        editButton = (Button) headerView.findViewById(R.id.edit_button);
        followButtonLayout = (LinearLayout) headerView.findViewById(R.id.follow_button_layout);
        followAddIcon = (ImageView) headerView.findViewById(R.id.follow_button_add_icon);
        // Tints the follow "+" icon white with SRC_ATOP so it reads on the coloured follow button.
        followAddIcon.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.white),
                PorterDuff.Mode.SRC_ATOP));
        followButtonText = (TextView) headerView.findViewById(R.id.follow_button_text);
        authorRankContent = (TextView) headerView.findViewById(R.id.tv_author_rank_content);

        // 直播入口控件
        if (PersonalUtils.isVersionAbove7320000()) {
            // Created invisible and aligned to the avatar's bottom; bindHomePageData finds it by
            // the "livingStreamerView" tag to start or stop it.
            LivingStreamerView liveView = new LivingStreamerView(getActivity());
            RelativeLayout.LayoutParams liveRLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            liveRLP.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.header_icon_layout);
            int leftMargin = getResources().getDimensionPixelSize(R.dimen.living_streamer_left_margin);
            liveRLP.leftMargin = leftMargin;
            liveView.setLayoutParams(liveRLP);
            liveView.setTag("livingStreamerView");
            liveView.setVisibility(View.INVISIBLE);
            headerLayout.addView(liveView);
        }

        // 设置点击监听
        avatarView.setOnClickListener(this);
        // Every header click lands in onClick, which dispatches on the view id.
        levelView.setOnClickListener(this);
        descView.setOnClickListener(this);
        followView.setOnClickListener(this);
        fansView.setOnClickListener(this);
        circleView.setOnClickListener(this);
        rankingView.setOnClickListener(this);
        editButton.setOnClickListener(this);
        followButtonLayout.setOnClickListener(this);
        authorRankContent.setOnClickListener(this);
    }

    /**
     * 初始化列表
     */
    private void initRecyclerView() {
        recyclerView = (PreLoadRecyclerView) rootView.findViewById(R.id.recycler_view);
        // setHasFixedSize(false) because items of different kinds and sizes are inserted and
        // removed as data arrives.
        recyclerView.setHasFixedSize(false);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        recyclerView.setPreLoadListener(this);
        // The first scroll listener only moves the audition float view; the one registered through
        // CommonUtils2 handles the title fade.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                handleAuditionOnScroll(dy);
            }
        });
        // The inner adapter is given the presenter so its items can report actions back to it.
        MineDetailAdapter innerAdapter = new MineDetailAdapter(getActivity(), mPresenter);
        adapter = new HeaderAndFooterAdapter(innerAdapter);
        adapter.addHeaderView(headerView);
        loadingLayout = new LoadingLayout(getActivity());
        // The footer also triggers loadMore, as the RecyclerView's preload does.
        loadingLayout.setPreLoadListener(this); // 加载更多底部view
        adapter.addFooterView(loadingLayout);
        recyclerView.setAdapter(adapter);
        // With no item animator, range inserts and full refreshes apply instantly without fade or
        // move animations.
        recyclerView.setItemAnimator(null);

        userInfoOffset = CommonUtils.dipToPixel(getActivity(), 85);
        emptyHeight = CommonUtils.dipToPixel(getActivity(), 300); // 空页面

        // Registered through CommonUtils2.setPauseOnScrollListener, which takes a
        // RecyclerViewScrollListener; its callbacks below run alongside it.
        CommonUtils2.setPauseOnScrollListener(recyclerView, new RecyclerViewScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // On versions above 730 the red-packet float view learns whether the list is
                // moving: scrolling on any non-idle state, not scrolling when idle.
                if (CommonUtils2.isAbove730()) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        if (floatView != null) {
                            floatView.setScrolling(false);
                        }
                    } else {
                        if (floatView != null) {
                            floatView.setScrolling(true);
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // titleBar.getBottom() is 0 before the first layout, so the fade math is skipped
                // until real positions exist.
                if (MineDetailFragment.this.recyclerView.getVisibility() == View.VISIBLE && titleBar.getBottom() != 0) {
                    // Once the header has scrolled out, the first child is a list item and the bar
                    // is forced fully opaque.
                    if (recyclerView.getChildAt(0) != headerView) {
                        setTitleAlpha(1);
                        return;
                    }

                    // iconTop and userInfoBottom add headerView.getTop() (negative once scrolled)
                    // to turn header-local positions into list positions.
                    titleBarBottom = titleBar.getBottom();
                    iconTop = iconLayout.getTop() + headerView.getTop();
                    userInfoBottom = userInfoView.getTop() + userInfoOffset + headerView.getTop();
                    float height = userInfoBottom - iconTop;

                    // The fade band runs from the avatar top to the user-info bottom. Example:
                    // titleBarBottom 200, iconTop 150, userInfoBottom 350 gives height 200 and
                    // remain 50, so alpha 0.25.
                    if (userInfoBottom <= titleBarBottom) {
                        setTitleAlpha(1);
                    } else if (iconTop >= titleBarBottom) {
                        setTitleAlpha(0);
                    } else {
                        // 剩余比
                        float remain = Math.abs(iconTop - titleBarBottom);
                        float alphaScale = remain / height;
                        setTitleAlpha(alphaScale);
                    }
                }
            }
        });
    }

    /**
     * 标题栏渐显动画
     */
    private void setTitleAlpha(float alphaScale) {
        // Background alpha is an int in 0..255, so 0.25 becomes (int)(0.25 * 255) = 63.
        if (titleBar != null && titleBar.getBackground() != null) {
            titleBar.getBackground().setAlpha((int) (alphaScale * 255));
            titleBar.enableDrawStatusCover(true);
        }
        // Stored before the rest is updated so bindHomePageData and onSaveInstanceState can read
        // the level back.
        titleBarAlpha = alphaScale;
        if (shadowView != null) {
            shadowView.setAlpha(alphaScale);
        }

        if (titleBarLayout != null) {
            // The name layout is made visible only once user info exists, then faded with the same
            // alpha.
            if (hasUserInfo()) {
                if (titleBarLayout.getVisibility() != View.VISIBLE) {
                    titleBarLayout.setVisibility(View.VISIBLE);
                }
            }
            titleBarLayout.setAlpha(alphaScale);
        }

        if (payAttentionView != null) {
            // The title bar follow button becomes visible and enabled only at full opacity; below
            // 1 it is hidden and disabled so it cannot be tapped while transparent.
            if (mPresenter != null && mPresenter.personal != null && mPresenter.personal.isShowFollowBtn) {
                if (alphaScale < 1) {
                    if (payAttentionView.getVisibility() == View.VISIBLE) {
                        payAttentionView.setVisibility(View.INVISIBLE);
                        payAttentionView.setEnabled(false);
                    }
                } else {
                    if (payAttentionView.getVisibility() != View.VISIBLE) {
                        payAttentionView.setVisibility(View.VISIBLE);
                        payAttentionView.setEnabled(true);
                    }
                }
            } else { // 没有关注按钮
                // Profiles without a follow button keep it hidden and disabled at any alpha.
                payAttentionView.setVisibility(View.INVISIBLE);
                payAttentionView.setEnabled(false);
            }
        }

        if (titleBar != null && titleBar.getTitleView() != null) {
            // The title text fades with the bar: PersonalUtils.getAlphaColor applies alphaScale to
            // the item_h1_text_color resource.
            titleBar.getTitleView().setTextColor(PersonalUtils.getAlphaColor(getResources().getColor(R.color.item_h1_text_color), alphaScale));
        }

        // Lets the compat helper adjust the bar for the same alpha after the standard updates.
        OppoCompat.animateTitleBar(titleBar, alphaScale);
    }

    private void showMoreDialog() {
        // Any open dialog is closed first, so at most one "more" dialog exists.
        dismissMoreDialog();
        if (!hasUserInfo()) return;
        if (CommonUtils.inQuickClick()) return;
        // Visitors get dialog mode 1 with the report link; the owner gets mode 2 with the privacy
        // link.
        menuDialog = new MineDetailMoreDialog(getActivity(),
                mPresenter.personal.mIsVisitor ? 1 : 2,
                mPresenter.personal.mIsVisitor ? mPresenter.personal.mUserInfo.reportUrl : mPresenter.personal.mUserInfo.privacyUrl);
        menuDialog.show();
    }

    private void dismissMoreDialog() {
        if (menuDialog != null) {
            if (menuDialog.isShowing()) {
                menuDialog.dismiss();
            }
            menuDialog = null;
        }
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        // The title text view is compared by identity because it has no id case here; owners
        // tapping it go to the edit page.
        if (v == titleBar.getTitleView()) {
            if (hasUserInfo() && !mPresenter.personal.mIsVisitor) {
                mPresenter.jumpUrl(mPresenter.personal.mUserInfo.editUrl);
            }
        } else if (v.getId() == R.id.pay_attention || v.getId() == R.id.follow_button_layout) { // pay_attention
            // Both the title bar button and the header follow button come here; nothing happens
            // without user info or on a quick repeated tap.
            if (!hasUserInfo()) return;
            if (CommonUtils.inQuickClick()) return;
            String content;
            // Non-common users (authors) get the author-specific unfollow wording in the
            // confirmation.
            if (!mPresenter.personal.mUserInfo.isCommonUser) {
                content = getActivity().getString(R.string.confirm_unfollow_author);
            } else {
                content = getActivity().getString(R.string.confirm_unfollow);
            }
            // Unfollowing needs a confirmation dialog; following happens directly once logged in.
            if (mPresenter.personal.mUserInfo.isFollow) {
                if (PersonalUtils.isVersion730Above()) {
                    PluginRely.showDialog(getActivity().getString(R.string.confirm_unfollow_title), content, R.array.alert_btn_follow, new IDefaultFooterListener() {
                        @Override
                        public void onEvent(int which, Object msg) {
                            // Only button id 11 from the dialog toggles the attention; any other
                            // choice leaves the follow state as it is.
                            boolean delete = which == 11;
                            if (delete) {
                                toggleAttention();
                            }
                        }
                    }, null);
                } else {
                    PluginRely.showDialog(getActivity().getString(R.string.confirm_unfollow_title), content, new IDefaultFooterListener() {
                        @Override
                        public void onEvent(int which, Object msg) {
                            boolean delete = which == 11;
                            if (delete) {
                                toggleAttention();
                            }
                        }
                    }, null);
                }
            } else {
                // A logged-out user is sent to login with request 28672; mLoginResultType 1 makes
                // onActivityResult retry the follow afterwards.
                if (!PluginRely.isLoginSuccess()) {
                    mLoginResultType = 1;
                    PluginRely.login(this, 28672);
                    return;
                }
                toggleAttention();
            }
        } else if (v.getId() == R.id.header_level) { // 等级
            if (hasUserInfo()) {
                if (!TextUtils.isEmpty(mPresenter.personal.mUserInfo.levelUrl)) {
                    if (!mPresenter.personal.mIsVisitor) {
                        mPresenter.jumpUrl(mPresenter.personal.mUserInfo.levelUrl);
                    }
                }
            }
        } else if (v.getId() == R.id.header_icon) { // 头像
            // A live streamer's avatar opens the live room; otherwise the avatar image is
            // previewed from avatarUrl.
            if (mPresenter.isStreamerLive()) {
                mPresenter.jumpToLiveStreamer();
            } else {
                CommonUtils2.jumpPreview(getActivity(), avatarUrl, avatarView);
            }
        } else if (v.getId() == R.id.desc_text_view) { // 简介
            // Only descriptions longer than two lines toggle between two lines and unlimited; the
            // choice is kept in descMaxLines so rebinds and restores keep it.
            if (descView.isOver2Lines()) {
                descView.setMaxLines(descView.getMaxLines() == Integer.MAX_VALUE ?
                        2 : Integer.MAX_VALUE);
                descMaxLines = descView.getMaxLines();
            }
        } else if (v.getId() == R.id.follow_view) { // 关注
            if (hasUserInfo()) {
                mPresenter.jumpUrl(mPresenter.personal.mUserInfo.followingUrl);
                EventTracker.eventClickPersonal(mPresenter.personal.mUserInfo.userName, "followed", "", "", "", "", "", "", "", null);
            }
        } else if (v.getId() == R.id.fans_view) { // 粉丝
            if (hasUserInfo()) {
                mPresenter.jumpUrl(mPresenter.personal.mUserInfo.followersUrl);
                EventTracker.eventClickPersonal(mPresenter.personal.mUserInfo.userName, "fans", "", "", "", "", "", "", "", null);
            }
        } else if (v.getId() == R.id.circle_view) { // 圈子
            if (hasUserInfo()) {
                mPresenter.jumpUrl(mPresenter.personal.mUserInfo.circleUrl);
            }
        } else if (v.getId() == R.id.ranking_view) { // 排名
            if (hasUserInfo() && !mPresenter.personal.mIsVisitor) {
                mPresenter.jumpUrl("plugin://pluginwebdiff_personal/RankingFragment");
                EventTracker.eventClickPersonalReadRank(mPresenter.personal.mUserInfo.userName);
            }
        } else if (v.getId() == R.id.edit_button) { // 点击编辑
            if (hasUserInfo() && !mPresenter.personal.mIsVisitor) {
                mPresenter.jumpUrl(mPresenter.personal.mUserInfo.editUrl);
                EventTracker.eventClickCliResType("edit");
            }
        } else if (v.getId() == R.id.title_bar_name) { // 点击编辑
            if (hasUserInfo() && !mPresenter.personal.mIsVisitor) {
                mPresenter.jumpUrl(mPresenter.personal.mUserInfo.editUrl);
            }
        } else if (v.getId() == R.id.tv_author_rank_content) { // 点击作者信息榜单信息
            // Opens the author ranking page only when a non-empty ranking URL exists, and reports
            // the click with the presenter's group tag.
            if (hasUserInfo() && mPresenter != null && mPresenter.personal != null
                    && mPresenter.personal.mUserInfo != null
                    && !StringUtil.isEmptyNull(mPresenter.personal.mUserInfo.authorRankUrl)) {
                mPresenter.jumpUrl(mPresenter.personal.mUserInfo.authorRankUrl);
                EventTracker.clickAuthorRankEvent(mPresenter.groupTag);
            }
        }

    }

    /**
     * True only when presenter, profile and its user info are all present; most handlers check
     * this before reading mUserInfo.
     */
    private boolean hasUserInfo() {
        return mPresenter != null && mPresenter.personal != null && mPresenter.personal.mUserInfo != null;
    }

    /**
     * 根据用户标签设置头部渐变色，官方和机构账号隐藏排名
     */
    private void applyHeaderGradientByTag(String userTag) {
        // Official and organization accounts also hide the ranking view; author and any other tag
        // keep it and only change the gradient colour.
        if ("official".equals(userTag)) {
            rankingView.setVisibility(View.GONE);
            headerLayout.setGradientStart(R.color.color_a6d8b2);
        } else if ("author".equals(userTag)) {
            headerLayout.setGradientStart(R.color.color_f4da9f);
        } else if ("organization".equals(userTag)) {
            rankingView.setVisibility(View.GONE);
            headerLayout.setGradientStart(R.color.color_abcef7);
        } else {
            headerLayout.setGradientStart(R.color.color_c2c9d3);
        }
    }

    /**
     * 处理空布局
     */
    public void handleEmptyView(final int state) {
        // Does nothing once the page is finishing; otherwise the state change is posted through
        // the fragment handler and applied later.
        if (isFinishing()) {
            return;
        }
        getHandler().post(new Runnable() {

            @Override
            public void run() {
                if (emptyView != null) {
                    emptyView.handleEmptyView(state);
                }
            }
        });
    }

    // 适配沉浸式状态栏
    private void addStatusBarCover() {
        // A status-bar-height strip in the host's status bar colour, added only when the host
        // reports it needs one.
        if (PluginRely.needDrawStatusBarCover()) {
            View statusView = new View(PluginRely.getAppContext());
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CommonUtils.getStatusBarHeight());
            statusView.setLayoutParams(params);
            statusView.setBackgroundColor(PluginRely.getStatusBarColor());
            rootView.addView(statusView);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-fetches the home page only when a profile is already bound, that is, when returning
        // to a page shown before.
        if (avatarView != null && mPresenter != null && mPresenter.personal != null) {
            mPresenter.loadHomePageData(false);
        }
        // Set before updateAuditionOnResume so showAuditionFloatView, which requires a resumed
        // page, can pass.
        isPageResumed = true;

        updateAuditionOnResume();
    }

    @Override
    public void frameSuccess(Bitmap bitmap) {

    }

    @Override
    public void success(Bitmap bitmap) {

    }

    @Override
    public boolean onBackPress() {
        return super.onBackPress();
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * 绑定动态信息
     */
    public void bindDynamicData(DiscoverBean discoverBean) {
        // Stored even when empty so bindHomePageData can tell a visitor page has no dynamics.
        this.discoverBean = discoverBean;
        // A null or empty result shows the "no dynamics" footer (type 2) and leaves the list as it
        // is.
        if (discoverBean == null || discoverBean.data == null || discoverBean.data.size() <= 0) {
            showEmptyState(2);
            return;
        }

        MineDetailAdapter innerAdapter = (MineDetailAdapter) adapter.getInnerAdapter();
        int curItemCount = innerAdapter.getItemCount();
        // Appends after the existing inner items, shifted by one for the header. Example: 5 items
        // plus 10 new ones gives notifyItemRangeInserted(6, 10).
        int startPos = curItemCount + 1;// headerView, 占据一个位置
        // From host version 740 each item's HTML content is parsed into spanContent before the
        // adapter sees it.
        if (CommonUtils2.getVersionCode() >= 740) {
            for (int i = 0; i < discoverBean.data.size(); i++) {
                discoverBean.data.get(i).spanContent = PluginRely.fromHtml(discoverBean.data.get(i).content, 1);
            }
        }
        innerAdapter.addData(discoverBean.data);
        adapter.notifyItemRangeInserted(startPos, discoverBean.data.size());
    }

    /**
     * 加载语音数据成功
     *
     * @param books    书籍列表
     * @param pageInfo 分页信息
     */
    public void onLoadVoiceDataSuccess(List<VerticalBookBean> books, VerticalBookBean.PageInfo pageInfo) {
        MineDetailAdapter innerAdapter;
        int startPos;
        this.pageInfo = pageInfo;
        // A null list is treated as empty, so the first-page check below covers both.
        if (books == null) books = new ArrayList<>();
        // A missing page info, or an empty first page, shows empty type 2 instead of binding
        // anything.
        if (pageInfo == null || (pageInfo.page == 1 && (books == null || books.isEmpty()))) {
            showEmptyState(2);
        } else {
            innerAdapter = (MineDetailAdapter) adapter.getInnerAdapter();
            if (innerAdapter == null) return;
            // The first work of page 1 carries the section title, and page 1 starts voiceListData
            // afresh so a reload does not duplicate works.
            if (pageInfo.page == 1) { // 首页的第一个元素携带了标题
                VerticalBookBean book = books.get(0);
                if (book != null) {
                    book.needShowPartTitle = true;
                }

                if (voiceListData != null && voiceListData.list != null) { // 重新加载时必须清空所有数据
                    voiceListData.list.clear();
                }
            }

            if (voiceListData == null) {
                voiceListData = new VerticalBookBean.VoiceListData();
            }

            // Every page is also kept in voiceListData so onSaveInstanceState can store the full
            // list.
            voiceListData.list.addAll(books);

            // Works are appended after the current inner items, with the extra 1 for the header.
            startPos = innerAdapter.getItemCount() + 1;// headerView, 占据一个位置
            innerAdapter.addData(books);
            adapter.notifyItemRangeInserted(startPos, books.size());

            // Reaching totalPage shows the "no more" footer; the page before that leaves loading
            // open for more.
            if (pageInfo.page == pageInfo.totalPage) { // 最后一页需要给个提示
                showNoMore();
            }
        }
    }

    public void onLoadVoiceDataFail() {
        // The page index rolls back so a retry (loadMoreMainData increments it first) requests
        // the page that failed again, the first page too.
        mPresenter.pageIndex--;
        loadingLayout.setViewVisibility(1);
    }

    /**
     * 绑定主页信息
     */
    public void bindHomePageData(final Personal personal, boolean isCache, boolean updateDynamic) {
        // With no new profile and none bound before, the error empty view (state 1) is shown; a
        // failed refresh of a shown page leaves it as it was.
        if (personal == null) {
            if (mPresenter.personal == null) {
                handleEmptyView(1);
                recyclerView.setVisibility(View.GONE);
                rootView.setBackgroundColor(0xFFFCFCFC);
            }
            return;
        }

        // State 0 and a transparent background undo what initEmptyView set up, then the list is
        // shown.
        handleEmptyView(0);
        rootView.setBackgroundColor(0);
        recyclerView.setVisibility(View.VISIBLE);
        isShowFeed = personal.isShowFeed;
        // A visitor page with no dynamics shows empty type 2 only when the feed is enabled.
        if (personal.mIsVisitor) {
            if (discoverBean == null || discoverBean.data == null || discoverBean.data.size() <= 0) {
                if (isShowFeed) {
                    showEmptyState(2);
                }
            }
        }
        if (personal.mUserInfo != null) {
            // Voice mode is switched on when the user tag name is the literal 主播; it decides voice
            // paging, float-view showing and footer sizing.
            mPresenter.isVoiceMode = "主播".equals(personal.mUserInfo.userTagName);

            // Fresh, non-cached data with updateDynamic set starts the main list load for this
            // author; cached or restore binds do not reload it.
            if (updateDynamic && !isCache) {
                mPresenter.setAuthorId(personal.mUserInfo.authorId);
                mPresenter.loadMainData();
            }

            // The user name becomes the group tag that tracking events report.
            mPresenter.groupTag = personal.mUserInfo.userName;
            fansView.setContent("粉丝", personal.mUserInfo.followersCount);
            followView.setContent("关注", personal.mUserInfo.followingCount);
            circleView.setContent("圈子", personal.mUserInfo.circleCount);
            userNameView.setText(personal.getUserName());
            titleBar.setTitle(personal.getUserName());
            titleBar.getTitleView().setOnClickListener(this);
            setTitleAlpha(titleBarAlpha);
            titleBar.getTitleView().setOnClickListener(this);

            // The level badge is hidden when the level text is empty.
            if (!TextUtils.isEmpty(personal.mUserInfo.level)) {
                levelView.setVisibility(View.VISIBLE);
                levelView.setText(personal.mUserInfo.level);
            } else {
                levelView.setVisibility(View.GONE);
            }
            authenView.setVisibility(personal.mUserInfo.isVerification ? View.VISIBLE : View.GONE);

            // One 23dp MultiShapeView per medal URL with a 4dp right margin; the container is
            // cleared first so rebinding does not stack medals.
            if (personal.medalImageList != null && personal.medalImageList.size() > 0) {
                medalContainer.setVisibility(View.VISIBLE);
                medalContainer.removeAllViews();
                for (int i = 0; i < personal.medalImageList.size(); i++) {
                    MultiShapeView img = new MultiShapeView(getActivity());
                    LinearLayout.LayoutParams nlp = new LinearLayout.LayoutParams(PersonalUtils.dipToPixel(getResources(),23), PersonalUtils.dipToPixel(getResources(),23));
                    nlp.rightMargin = PersonalUtils.dipToPixel(getResources(), 4);
                    ImageLoadUtils.loadImageQuick(img, personal.medalImageList.get(i));
                    medalContainer.addView(img, nlp);
                }

                // Owners with fewer than 5 medals also get a trailing add icon; visitors never do.
                if (!personal.mIsVisitor) {
                    if (personal.medalImageList.size() < 5) {
                        ImageView img = new ImageView(getActivity());
                        LinearLayout.LayoutParams nlp = new LinearLayout.LayoutParams(PersonalUtils.dipToPixel(getResources(), 23), PersonalUtils.dipToPixel(getResources(), 23));
                        nlp.rightMargin = PersonalUtils.dipToPixel(getResources(), 4);
                        img.setImageResource(R.drawable.icon_add);
                        medalContainer.addView(img, nlp);
                    }
                }

                medalContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventTracker.clickMedalInMineDetail(mPresenter.groupTag, personal.mIsVisitor);
                        Bundle bundle = new Bundle();
                        bundle.putString("pageType", "medal");
                        bundle.putString("visitorName", personal.mUserInfo.userName);
                        mPresenter.jumpUrl("plugin://pluginwebdiff_personal/MultiShapeHolderFragment", bundle);
                    }
                });
            } else {
                // With no medals the owner sees an add icon (8dp margin) and the prompt text,
                // while visitors have the container hidden.
                if (!personal.mIsVisitor) {
                    medalContainer.setVisibility(View.VISIBLE);
                    medalContainer.removeAllViews();
                    ImageView img = new ImageView(getActivity());
                    LinearLayout.LayoutParams nlp = new LinearLayout.LayoutParams(PersonalUtils.dipToPixel(getResources(),23), PersonalUtils.dipToPixel(getResources(),23));
                    nlp.rightMargin = PersonalUtils.dipToPixel(getResources(), 8);
                    img.setImageResource(R.drawable.icon_add);
                    medalContainer.addView(img, nlp);

                    TextView text = new TextView(getActivity());
                    text.setTextColor(0x59222222);
                    text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                    text.setText("点亮我的勋章");
                    LinearLayout.LayoutParams tlp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    medalContainer.addView(text, tlp);
                    medalContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            EventTracker.clickMedalInMineDetail(personal.mUserInfo.userName, personal.mIsVisitor);
                            Bundle bundle = new Bundle();
                            bundle.putString("pageType", "medal");
                            bundle.putString("visitorName", personal.mUserInfo.userName);
                            mPresenter.jumpUrl("plugin://pluginwebdiff_personal/MultiShapeHolderFragment", bundle);
                        }
                    });
                } else {
                    medalContainer.setVisibility(View.GONE);
                }
            }

            // 作者信息
            if (!StringUtil.isEmptyNull(personal.mUserInfo.rankContent)) {
                authorRankContent.setVisibility(View.VISIBLE);
                authorRankContent.setText(personal.mUserInfo.rankContent);
                // The ranking text gets a trailing arrow sized to the drawable's minimum bounds,
                // which setCompoundDrawables needs.
                Drawable rightDrawable = OppoCompat.getDrawable(getView().getContext(), R.drawable.arrow_next_2);
                rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
                authorRankContent.setCompoundDrawables(null, null, rightDrawable, null);
                // Uses positions from the last layout pass: if the medal row's right edge passes
                // the ranking text's left edge, the text is laid out to the right of the medals.
                if (medalContainer != null && medalContainer.getVisibility() == View.VISIBLE) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) authorRankContent.getLayoutParams();
                    if (medalContainer.getRight() > authorRankContent.getLeft()) {
                        layoutParams.addRule(RelativeLayout.RIGHT_OF, medalContainer.getId());
                    } else {
                        layoutParams.addRule(RelativeLayout.RIGHT_OF, -1);
                    }
                }
            } else {
                authorRankContent.setVisibility(View.GONE);
            }
            // VIP icon state comes from userVipStatus through ViewStyleHelper.
            ViewStyleHelper.setVipIcon(vipView, personal.mUserInfo.userVipStatus);

            if (personal.mUserInfo.vInfoTag && !TextUtils.isEmpty(personal.mUserInfo.vInfoIntro)) { // 官方认证
                officialAuthenView.setVisibility(View.VISIBLE);
                officialAuthenView.setText(personal.mUserInfo.vInfoIntro);
            } else {
                officialAuthenView.setVisibility(View.GONE);
            }

            // The description is hidden when there is no author profile and either no profile or
            // an official tag. Example: empty authorProfile, profile set and vInfoTag true gives
            // GONE.
            if (TextUtils.isEmpty(personal.mUserInfo.authorProfile) &&
                    (TextUtils.isEmpty(personal.mUserInfo.profile) || (personal.mUserInfo.vInfoTag))) {
                descView.setVisibility(View.GONE);
            } else {
                descView.setVisibility(View.VISIBLE);
                // Set in a post so the view is laid out first; authorProfile wins over profile,
                // and descMaxLines keeps the user's expanded or collapsed choice.
                descView.post(new Runnable() {
                    @Override
                    public void run() {
                        descView.setText(TextUtils.isEmpty(personal.mUserInfo.authorProfile)
                                ? personal.mUserInfo.profile : personal.mUserInfo.authorProfile, descMaxLines);
                    }
                });
            }

            // The avatar is bound only from non-cache data. Live streamers get frame base 10 with
            // a drawn border, others frame base 16 with their avatar frame and no border.
            if (!isCache) {
                avatarUrl = personal.mUserInfo.avatar;
                if (mPresenter.isStreamerLive()) {
                    avatarView.clearFrame(false);
                    avatarView.setFrameBorderBase(10);
                    avatarView.setPhoto(personal.mUserInfo.avatar);
                    avatarView.setShouldDrawBorder(true);
                } else {
                    avatarView.setFrameBorderBase(16);
                    avatarView.setFrame(personal.mUserInfo.avatarFrame, personal.mUserInfo.avatar);
                    avatarView.setShouldDrawBorder(false);
                }
            }
            // 根据渠道和版本决定是否展示排行榜
            boolean needReplaceRank;
            // The channel and host version decide whether the ranking view is replaced, and
            // therefore not filled here.
            if (PersonalUtils.isRunningInVivo()) {
                needReplaceRank = PersonalUtils.isVersion7210900Above();
            } else {
                needReplaceRank = PersonalUtils.isVersion7410000Above();
            }
            // Shown only for a positive rank. Example: rank 3 after lastRank 5 gives rankChange
            // true; rank 7 after 5 gives false; lastRank -1 gives true.
            if (personal.mUserInfo.rank > 0 && !needReplaceRank) {
                boolean rankChange = personal.mUserInfo.rank <= personal.mUserInfo.lastRank || personal.mUserInfo.lastRank == -1;
                rankingView.setText(personal.mUserInfo.rank, personal.mIsVisitor, rankChange);
                rankingView.setVisibility(View.VISIBLE);
            }

            // An author rank tag takes the identity slot; otherwise the identity text is shown
            // unless the tag name is empty or the string "null".
            if (personal.mUserInfo.mAuthorRankTag != null) {
                rankTagView.setVisibility(View.VISIBLE);
                identityView.setVisibility(View.GONE);
                rankTagView.setData(personal.mUserInfo.mAuthorRankTag);
            } else {
                rankTagView.setVisibility(View.GONE);

                // The 主播 tag is drawn in one colour and any other tag in another, with a 1dp
                // outline and 9dp corners of the same colour.
                if (!TextUtils.isEmpty(personal.mUserInfo.userTagName) && !personal.mUserInfo.userTagName.equals("null")) { // 对于userTagName为“null”
                    identityView.setVisibility(View.VISIBLE);
                    int color;
                    if ("主播".equals(personal.mUserInfo.userTagName)) {
                        color = 0xffef8f5b;
                    } else {
                        color = 0xffe8554d;

                    }
                    identityView.setTextColor(color);
                    identityView.setBackgroundDrawable(PersonalUtils.getShapeRoundBg(PersonalUtils.dipToPixel (getActivity(), 1),
                            color, PersonalUtils.dipToPixel (getActivity(), 9), 0));
                    identityView.setText(personal.mUserInfo.userTagName);
                } else {
                    identityView.setVisibility(View.GONE);
                }
            }

            // Follow and edit controls follow the fresh server flags only; cached binds leave them
            // as they were.
            if (!isCache) {
                payAttentionView.setVisibility(personal.isShowFollowBtn ? View.VISIBLE : View.INVISIBLE);
                payAttentionView.setClickable(true);
                editButton.setVisibility(personal.isShowEdit ? View.VISIBLE : View.INVISIBLE);
                followButtonLayout.setVisibility(personal.isShowFollowBtn ? View.VISIBLE : View.INVISIBLE);
                setFollowStatus(personal.mUserInfo.isFollow);
            }

            // The tracked tag reports unverified "user" accounts as "normal".
            String userTag = mPresenter.personal.mUserInfo.userTag;
            if (userTag.equals("user") && !personal.mUserInfo.isVerification) {
                userTag = "normal";
            }
            EventTracker.eventShowPersonal(mPresenter.personal.mUserInfo.userName, userTag);

            // Runs after the ranking block, so official and organization accounts end with the
            // ranking view hidden even when a rank was set above.
            applyHeaderGradientByTag(personal.mUserInfo.userTag);

            // 显示直播
            if (PersonalUtils.isVersionAbove7320000() && headerLayout != null && headerLayout.findViewWithTag("livingStreamerView") != null) {
                // The tagged live view plays only while the presenter reports a live stream, and
                // the avatar frame is cleared in that case.
                LivingStreamerView liveView = (LivingStreamerView) headerLayout.findViewWithTag("livingStreamerView");
                if (mPresenter.isStreamerLive()) { // 如果正在直播
                    if (avatarView != null) {
                        avatarView.clearFrame(false);
                    }
                    liveView.setVisibility(View.VISIBLE);
                    liveView.startPlay();
                } else {
                    liveView.setVisibility(View.INVISIBLE);
                    liveView.stopPlay();
                }
            }
        }

        // The red-packet float view is shown or hidden from the profile flags even when mUserInfo
        // is null.
        mPresenter.showRedPackageFloatView(personal.mRedPacketIsShow, personal.mRedPacketUrl);

        // 支持带图书封面的信息
        if (personal.mBookCards != null && !personal.mBookCards.isEmpty()) {
            // Book cards, author talk and gifts come first in the inner list and are rebuilt here;
            // the rest of the list is left in place.
            MineDetailAdapter innerAdapter = (MineDetailAdapter) adapter.getInnerAdapter();
            List<HolderBean> lists = innerAdapter.getData();
            int itemCount = innerAdapter.getItemCount();
            int itemCountIgnoreBookCard = innerAdapter.getItemCountIgnoreAllBooks();
            if (lists != null && !lists.isEmpty()) {
                // Inner items beyond getItemCountIgnoreAllBooks are the earlier card entries,
                // taken from the front. Example: 12 items with 9 non-book items means the first 3
                // are removed.
                if (itemCount != itemCountIgnoreBookCard) { // 说明数据中缓存了bookCard数据
                    // The earlier entries are copied first, then every list element equal to one
                    // of them is removed through the iterator.
                    List<HolderBean> tmpLists = new ArrayList<>();
                    for (int i = 0; i < (itemCount - itemCountIgnoreBookCard); i++) {
                        tmpLists.add(lists.get(i));
                    }
                    Iterator<HolderBean> iterator = lists.iterator();
                    while (iterator.hasNext()) {
                        HolderBean book = iterator.next();
                        if (tmpLists.contains(book)) {
                            iterator.remove();
                        }
                    }
                }
                // New order: author talk at 0, then the book cards, then gifts; index tracks the
                // next slot.
                int index = 0;
                if (personal.mAuthorTalk != null) {
                    personal.mAuthorTalk.isCache = isCache;
                    personal.mAuthorTalk.mPhotoUrl = avatarUrl;
                    lists.add(0, personal.mAuthorTalk);
                    index++;
                }
                lists.addAll(index, personal.mBookCards);
                index += personal.mBookCards.size();
                if (personal.mGifts != null) {
                    lists.add(index, personal.mGifts);
                }
                // setData replaces the inner list, so the full refresh below is needed, not a
                // range insert.
                innerAdapter.setData(lists);
            } else {
                // An empty list gets the same items appended in the same order.
                List<HolderBean> holderBeans = new ArrayList<>();
                if (personal.mAuthorTalk != null) {
                    holderBeans.add(personal.mAuthorTalk);
                }
                holderBeans.addAll(personal.mBookCards);
                if (personal.mGifts != null) {
                    holderBeans.add(personal.mGifts);
                }

                innerAdapter.addData(holderBeans);
            }
            // The adapter also receives the card group on its own through setBookCards, built in
            // the same order.
            List<HolderBean> bookCards = new ArrayList<>();
            if (personal.mAuthorTalk != null) {
                bookCards.add(personal.mAuthorTalk);
            }
            bookCards.addAll(personal.mBookCards);
            if (personal.mGifts != null) {
                bookCards.add(personal.mGifts);
            }

            innerAdapter.setBookCards(bookCards);

            // A full refresh covers the removals and inserts above.
            adapter.notifyDataSetChanged();
        } else {
            // Without book cards only the author talk and a non-empty gift list are placed in
            // front; the gift check requires giftInfo and its list to be non-null and non-empty.
            MineDetailAdapter innerAdapter = (MineDetailAdapter) adapter.getInnerAdapter();
            List<HolderBean> lists = innerAdapter.getData();
            int itemCount = innerAdapter.getItemCount();
            int itemCountIgnoreBookCard = innerAdapter.getItemCountIgnoreAllBooks();
            if (lists != null && !lists.isEmpty()) {
                if (itemCount != itemCountIgnoreBookCard) { // 说明数据中缓存了bookCard数据
                    List<HolderBean> tmpLists = new ArrayList<>();
                    for (int i = 0; i < (itemCount - itemCountIgnoreBookCard); i++) {
                        tmpLists.add(lists.get(i));
                    }
                    Iterator<HolderBean> iterator = lists.iterator();
                    while (iterator.hasNext()) {
                        HolderBean book = iterator.next();
                        if (tmpLists.contains(book)) {
                            iterator.remove();
                        }
                    }
                }
                int index = 0;
                if (personal.mAuthorTalk != null) {
                    personal.mAuthorTalk.isCache = isCache;
                    personal.mAuthorTalk.mPhotoUrl = avatarUrl;
                    lists.add(0, personal.mAuthorTalk);
                    index++;
                }
                if (personal.mGifts != null && personal.mGifts.giftInfo != null
                        && personal.mGifts.giftInfo.list != null && !(personal.mGifts.giftInfo.list.isEmpty())) {
                    lists.add(index, personal.mGifts);
                }

                innerAdapter.setData(lists);
            } else {
                // On an empty list mBookCards is still added when it is non-null, even if it holds
                // no items.
                List<HolderBean> holderBeans = new ArrayList<>();
                if (personal.mAuthorTalk != null) {
                    personal.mAuthorTalk.isCache = isCache;
                    holderBeans.add(personal.mAuthorTalk);
                }
                if (personal.mBookCards != null) {
                    holderBeans.addAll(personal.mBookCards);
                }
                if (personal.mGifts != null && personal.mGifts.giftInfo != null
                        && personal.mGifts.giftInfo.list != null && !(personal.mGifts.giftInfo.list.isEmpty())) {
                    holderBeans.add(personal.mGifts);
                }

                innerAdapter.addData(holderBeans);
            }
            List<HolderBean> bookCards = new ArrayList<>();
            if (personal.mAuthorTalk != null) {
                personal.mAuthorTalk.isCache = isCache;
                bookCards.add(personal.mAuthorTalk);
            }
            if (personal.mBookCards != null) {
                bookCards.addAll(personal.mBookCards);
            }
            if (personal.mGifts != null && personal.mGifts.giftInfo != null
                    && personal.mGifts.giftInfo.list != null && !(personal.mGifts.giftInfo.list.isEmpty())) {
                bookCards.add(personal.mGifts);
            }

            innerAdapter.setBookCards(bookCards);

            adapter.notifyDataSetChanged();
        }
        // Re-applies the feed flag so a hidden feed shows empty type 1.
        setIsShowFeed(isShowFeed);
        // The game entrance is hidden on each bind; startGameProfileAnimation is the code that
        // animates it.
        PersonalUtils.hideView(profileEntranceView); // 隐藏经营游戏入口

        // 如果是自己的个人主页，则把列表右上角的更多按钮去掉
        if (PersonalUtils.isVersionAbove7510000() && !mPresenter.personal.mIsVisitor) {
            // On newer hosts the owner's own page hides every title bar menu view, including
            // "more".
            for (View view : (ArrayList<View>) (ArrayList) titleBar.getMenu()) {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Runs only when the game profile is flagged for showing and has a non-empty image URL; a
     * repeat call with the same sex after the first run does nothing.
     */
    public void startGameProfileAnimation(final Personal personal) {

        if (personal == null || personal.mGameProfile == null || !personal.mGameProfile.isShow) {
            return;
        }

        // 图片地址不存在
        if (StringUtil.isEmptyNull(personal.mGameProfile.url)) {
            return;
        }

        if (gameAnimator == null || personal.mGameProfile.sex != gameSex) {
            EventTracker.showManorGameEvent();
            gameSex = personal.mGameProfile.sex;
            // Sex 3 selects the girl animation and any other value the boy one.
            if (personal.mGameProfile.sex == 3) {
                profileEntranceView.setImageResource(R.drawable.anim_manor_blink_girl);
            } else {
                profileEntranceView.setImageResource(R.drawable.anim_manor_blink_boy);
            }
            // The frame animation is one-shot and starts only when the slide-in ends.
            final AnimationDrawable frameAnim = (AnimationDrawable) profileEntranceView.getDrawable();
            if (frameAnim != null) {
                frameAnim.setOneShot(true);
            }
            // Starts twice its measured width to the right and slides to 0; before the first
            // measure the width is 0, so there is no slide.
            profileEntranceView.setTranslationX(profileEntranceView.getMeasuredWidth() * 2);
            gameAnimator = ObjectAnimator.ofFloat(profileEntranceView, "translationX",
                    profileEntranceView.getTranslationX(), 0);
            // Slides in over 800ms, easing in and out.
            gameAnimator.setDuration(800);
            gameAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            gameAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (frameAnim != null) {
                        frameAnim.start();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            gameAnimator.start();
        }
    }

    /**
     * State 1 on the footer is the error state that showLoadMoreErr and onLoadVoiceDataFail also
     * use.
     */
    public void showMainFooterError() {
        if (loadingLayout == null) {
            return;
        }
        loadingLayout.setViewVisibility(1);
    }

    /**
     * Called when paging ends, and by onViewStateRestored when isNoMore was saved.
     */
    public void showNoMore() {
        isNoMore = true;
        // With no non-book items the footer becomes the empty state, 2 with the feed shown and 1
        // without; the footer is resized only while the float view is visible.
        if (adapter == null || adapter.getInnerAdapter() == null || ((MineDetailAdapter) adapter.getInnerAdapter()).getItemCountIgnoreAllBooks() <= 0) {
            showEmptyState(isShowFeed ? 2 : 1);
            if (mAuditionFloatView != null && mAuditionFloatView.getVisibility() == View.VISIBLE) { // 显示浮窗，自然需要调整loading位置
                adjustLoadingHeight();
            }
        } else {
            // Otherwise the footer shows state 2 and is stretched to fill any space left on the
            // screen.
            loadingLayout.setViewVisibility(2);
            adjustLoadingHeight();
        }
    }

    public void showLoadMoreErr(boolean isPlayer) {
        loadingLayout.setViewVisibility(1);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Presenter data is stored so onViewStateRestored can rebind without a new request.
        outState.putSerializable("mDiscoverBean", mPresenter.discoverBean);
        outState.putSerializable("mPersonal", mPresenter.personal);
        outState.putLong("mLastTs", mPresenter.lastTimestamp);
        outState.putString("mVisitorName", mPresenter.getVisitorName());
        outState.putString("mAuthorId", mPresenter.getAuthorId());
        outState.putBoolean("mIsNoMore", isNoMore);
        outState.putBoolean("mIsPlayer", mPresenter.isVoiceMode);
        // Voice paging state is stored only in voice mode; restore reads it under the same check.
        if (mPresenter.isVoiceMode) {
            outState.putSerializable("mVoiceListData", voiceListData);
            outState.putSerializable("mPageInfo", pageInfo);
            outState.putInt("mPage", mPresenter.pageIndex);
        }

        // The live max-lines value is saved, so an expanded description stays expanded.
        outState.putInt("mDescMaxLines", descView.getMaxLines());
        // Scroll position and title alpha are saved only when there are non-book items in the
        // list.
        if (((MineDetailAdapter) adapter.getInnerAdapter()).getItemCountIgnoreAllBooks() > 0) {
            // Stores the last visible position and its child's top, which restore passes to
            // scrollToPositionWithOffset.
            outState.putInt("mMainPosition", layoutManager.findLastVisibleItemPosition());
            if (recyclerView != null && recyclerView.getChildCount() > 0) {
                outState.putInt("mMainTop", recyclerView.getChildAt(recyclerView.getChildCount() - 1).getTop());
            }
            outState.putFloat("mLastTitleBarAlpha", titleBarAlpha);
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            // Missing keys read as 0, so an empty saved state scrolls to position 0 with offset 0
            // and a transparent title.
            mMainPosition = savedInstanceState.getInt("mMainPosition");
            mMainTop = savedInstanceState.getInt("mMainTop");
            lastTitleBarAlpha = savedInstanceState.getFloat("mLastTitleBarAlpha");
            isNoMore = savedInstanceState.getBoolean("mIsNoMore");
            // Defaults to 2 lines when not saved.
            descMaxLines = savedInstanceState.getInt("mDescMaxLines", 2);
            mPresenter.isVoiceMode = savedInstanceState.getBoolean("mIsPlayer");
            if (mPresenter.isVoiceMode) {
                voiceListData = (VerticalBookBean.VoiceListData) savedInstanceState.getSerializable("mVoiceListData");
                pageInfo = (VerticalBookBean.PageInfo) savedInstanceState.getSerializable("mPageInfo");
                mPresenter.pageIndex = savedInstanceState.getInt("mPage", 1);
            }
        }
        // Dynamics bind first, then the profile with isCache false and updateDynamic false, so
        // card items end up in front without a reload.
        if (mPresenter.discoverBean != null) {
            bindDynamicData(mPresenter.discoverBean);
        }
        if (mPresenter.personal != null) {
            bindHomePageData(mPresenter.personal, false, false);
        }

        if (voiceListData != null && voiceListData.list != null) {
            // A copy is passed and voiceListData.list emptied, because onLoadVoiceDataSuccess adds
            // the books to voiceListData.list (clearing it only on page 1), so the restored list
            // holds each work once.
            List<VerticalBookBean> restored = new ArrayList<VerticalBookBean>(voiceListData.list);
            voiceListData.list.clear();
            onLoadVoiceDataSuccess(restored, pageInfo);
        }
        // Delayed 100ms so items are laid out before scrolling; the scroll happens only when
        // dynamics exist.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mPresenter.discoverBean != null) {
                    layoutManager.scrollToPositionWithOffset(mMainPosition, mMainTop);
                }
                setTitleAlpha(lastTitleBarAlpha);

                if (mPresenter.isVoiceMode) {
                    adjustLoadingHeight();
                }
            }
        }, 100);

        // Restores the end-of-list state in the presenter too, so loadMore stops asking for more.
        if (isNoMore) {
            mPresenter.setIsNoMoreData(true);
            showNoMore();
        }
    }

    /**
     * 处理登录返回和关注状态返回的结果
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 28672 is the login request sent from the follow button; 100001 returns a follow status
        // from another page.
        switch (requestCode) {
            case 28672:
                if (resultCode == Activity.RESULT_OK) {
                    // After a login that returns RESULT_OK, type 1 retries the follow and type 2
                    // opens the topic editor on versions above 760.
                    if (mLoginResultType == 1) {
                        toggleAttention();
                    } else if (mLoginResultType == 2) {
                        if (mPresenter != null) {
                            boolean isAbove760 = CommonUtils2.isAbove760();
                            if (isAbove760) {
                                // 弹出写话题页面
                                mPresenter.jumpSendTalkFragment();
                            }
                        }
                    }
                }
                // Cleared after every login result, OK or not, so a later login does not repeat
                // the action.
                mLoginResultType = 0;
                break;
            case 100001:
                // Takes follow_status from the returned intent, keeping the current value when the
                // extra is missing, and redraws both buttons.
                if (data != null && hasUserInfo()) {
                    mPresenter.personal.mUserInfo.isFollow = data.getBooleanExtra("follow_status", mPresenter.personal.mUserInfo.isFollow);
                    setFollowStatus(mPresenter.personal.mUserInfo.isFollow);
                }
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause() {
        super.onPause();
        isPageResumed = false;
    }

    @Override
    public void loadMore() {
        // Shows the loading footer (state 0) and asks for the next page unless the presenter
        // reports no more data.
        if (!mPresenter.isNoMoreData()) {
            loadingLayout.setViewVisibility(0);
            mPresenter.loadMoreMainData();
        }
    }

    /**
     * 关注或取消关注
     */
    private void toggleAttention() {
        if (!hasUserInfo()) return;
        // Sends "remove" for a followed user and "add" otherwise; the result arrives in the
        // listener below.
        mPresenter.doAttentionOrCancel(mPresenter.personal.mVisitorName,
                mPresenter.personal.mUserInfo.isFollow ? "remove" : "add",
                new AttentionHelper.OnAttentionListener() {
                    @Override
                    public void onSuccess(String authorId, String optionType) {
                        // The count changes before setFollowStatus updates isFollow. Example: 10
                        // followers while not followed becomes 11, then the status flips to
                        // followed.
                        if (mPresenter.personal.mUserInfo.isFollow) {
                            mPresenter.personal.mUserInfo.followersCount -= 1;
                        } else {
                            mPresenter.personal.mUserInfo.followersCount += 1;
                        }
                        // The new state comes from the option sent, "add" meaning followed.
                        setFollowStatus("add".equals(optionType));
                        Intent intent = new Intent();
                        // Reports the visitor name, or the logged-in user's own name when the
                        // visitor name is empty.
                        intent.putExtra("user_name", TextUtils.isEmpty(mPresenter.getVisitorName()) ? PluginRely.getUserName() : mPresenter.getVisitorName());
                        intent.putExtra("follow_status", mPresenter.personal.mUserInfo.isFollow);
                        // Result code 100000 with the new status is set on both the fragment and
                        // its activity so either caller can read it.
                        setResult(100000, intent);
                        getActivity().setResult(100000, intent);
                        // Saves the new status under the author id through PersonalUtils.
                        PersonalUtils.putFollowStatus(authorId, mPresenter.personal.mUserInfo.isFollow);
                        ArrayMap extra = new ArrayMap();
                        extra.put("follow_type", mPresenter.personal.mUserInfo.isFollow ? "follow" : "unfollow");
                        EventTracker.eventClickPersonal(mPresenter.personal.mUserInfo.userName, "follow", mPresenter.personal.mUserInfo.userName, mPresenter.personal.mUserInfo.nick, "", "", "", "", "", extra);

                        if (mPresenter.personal.mUserInfo.isFollow) {
                            String userTag = mPresenter.personal.mUserInfo.userTag;
                            if (userTag.equals("user") && !mPresenter.personal.mUserInfo.isVerification) {
                                userTag = "normal";
                            }
                            EventTracker.eventClickFollowSuccess("follow_success",
                                    mPresenter.personal.mUserInfo.userName, mPresenter.personal.mUserInfo.nick, userTag);
                        }
                    }

                    @Override
                    public void onFail(String bookId, String optionType) {
                    }
                });
    }

    /**
     * Single place where the follow state is written: it updates the model, both follow buttons
     * and the fan counter.
     */
    public void setFollowStatus(boolean isFollow) {
        if (!hasUserInfo()) return;
        mPresenter.personal.mUserInfo.isFollow = isFollow;
        payAttentionView.setAttentionText(isFollow);
        followButtonText.setText(isFollow ? R.string.followed_button_text : R.string.follow_button_text);
        followButtonText.setTextColor(getResources().getColor(isFollow ? R.color.color_59222222 : R.color.white));
        followAddIcon.setVisibility(isFollow ? View.GONE : View.VISIBLE);
        // Followed users get the grey unfollow background, others the follow selector from the
        // compat helper.
        followButtonLayout.setBackgroundDrawable(isFollow ? getResources().getDrawable(R.drawable.unfollow_btn_bg)
                : OppoCompat.getDrawable(getActivity(), R.drawable.selector_follow_btn_bg));
        fansView.setContent("粉丝", mPresenter.personal.mUserInfo.followersCount);
    }

    /**
     * 调整列表loading位置, 不足一满屏时需要将加载view进行显示
     */
    private void adjustLoadingHeight() {
        // Delayed 200ms so the list has laid out after the latest data change before the space is
        // measured.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (recyclerView != null && recyclerView.getChildCount() > 0) {
                    View lastChild = recyclerView.getChildAt(recyclerView.getChildCount() - 1);
                    int bottom = lastChild.getBottom();
                    // empty means the visible footer is the only thing left at the bottom; either
                    // that or a short list leads to stretching.
                    boolean empty = loadingLayout.getVisibility() == View.VISIBLE && lastChild == loadingLayout;
                    // gap is the space between the last child's bottom and the list's content
                    // bottom. Example: content bottom 1800, last bottom 1500 gives 300.
                    if (empty || bottom < recyclerView.getBottom() - recyclerView.getPaddingBottom()) {
                        int gap = recyclerView.getBottom() - recyclerView.getPaddingBottom() - bottom;
                        if (mPresenter.isVoiceMode) {
                            // In voice mode the footer grows by gap plus the touch slop, but only
                            // for a gap under footerThreshold (80dp).
                            if (gap >= 0 && gap < footerThreshold) {
                                ViewGroup.LayoutParams layoutParams = loadingLayout.getLayoutParams();
                                layoutParams.height += gap + touchSlop;
                                loadingLayout.setLayoutParams(layoutParams);
                            }
                        } else {
                            // Outside voice mode, the footer grows by the gap when it is the last
                            // child, otherwise it is set to the gap, so it fills the rest of the
                            // screen.
                            if (gap > 0) {
                                ViewGroup.LayoutParams layoutParams = loadingLayout.getLayoutParams();
                                layoutParams.height = lastChild == loadingLayout ? loadingLayout.getHeight() + gap : gap;
                                loadingLayout.setLayoutParams(layoutParams);
                            }
                        }
                    }
                }
            }
        }, 200);
    }

    /**
     * Hiding the feed switches the footer to empty type 1; showing it again changes nothing here.
     */
    public void setIsShowFeed(boolean isShowFeed) {
        this.isShowFeed = isShowFeed;
        if (!this.isShowFeed) {
            showEmptyState(1);
        }
    }

    private void showEmptyState(int type) {
        // Counts as not a visitor when no profile is loaded.
        boolean isVisitor = mPresenter != null && mPresenter.personal != null ? mPresenter.personal.mIsVisitor : false;
        ViewGroup.LayoutParams layoutParams = loadingLayout.getLayoutParams();
        // The footer is set to 300dp so the empty hint has room.
        layoutParams.height = emptyHeight;
        loadingLayout.setLayoutParams(layoutParams);
        loadingLayout.setViewVisibility(6);
        // A hidden feed overrides the requested type with 1.
        if (!isShowFeed) {
            type = 1;
        }
        loadingLayout.setDynamicNoneType(type, isVisitor);
        if (mPresenter.isVoiceMode) {
            adjustLoadingHeight();
        }
    }

    /**
     * Red-packet float view, set from outside; the list scroll callback tells it when scrolling
     * starts and stops.
     */
    public FloatViewGroup getFloatView() {
        return floatView;
    }

    public void setFloatView(FloatViewGroup floatView) {
        this.floatView = floatView;
    }

    /**
     * Skipped while RecyclerView is computing a layout, since notifying then throws
     * IllegalStateException.
     */
    public void notifyDataSetChanged() {
        if (recyclerView != null && recyclerView.getAdapter() != null) {
            if(!recyclerView.isComputingLayout()) {
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        }
    }

    /**
     * Red-packet float view; may be null, so the scroll callback checks it.
     */
    private FloatViewGroup floatView;
    public int mFloatOffset; // outside offset (px) of the red-packet float, FloatViewGroup.setOutsideOffset
    private AuthorRankTagView rankTagView;

    //region 音频相关
    /**
     * 页面是否处于resume状态
     */
    private boolean isPageResumed;

    /**
     * Thresholds are set even when no float view is created, because adjustLoadingHeight uses them
     * in voice mode.
     */
    private void initAuditionFloatView() {
        footerThreshold = PersonalUtils.dipToPixel(getActivity(), 80);
        touchSlop = ViewConfiguration.get(getActivity()).getScaledTouchSlop();
        if (mAuditionFloatView == null) {
            // Created only when the host allows the float view and both rootView and mPresenter
            // exist; otherwise mAuditionFloatView stays null.
            if (PersonalUtils.canShowAuditionFloatView() && rootView != null && mPresenter != null) {
                FragmentActivity activity = getActivity();
                mAuditionFloatView = new AuditionFloatView(activity);
                RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                // Pinned to the bottom centre with 4dp bottom margin and no side margins, full
                // width.
                rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                rlp.bottomMargin = CommonUtils.dipToPixel(activity, 4);
                rlp.leftMargin = CommonUtils.dipToPixel(activity, 0);
                rlp.rightMargin = CommonUtils.dipToPixel(activity, 0);
                mAuditionFloatView.setLayoutParams(rlp);
                rootView.addView(mAuditionFloatView);
                // 设置子控件点击回调
                mAuditionFloatView.setOnViewClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onAuditionViewClick(v);
                    }
                });
                // 设置子控件拖动回调
                mAuditionFloatView.setOnSeekBarChangeListener(seekBarListener);
                // Starts hidden; the first resume shows it after 500ms when something is playing.
                mAuditionFloatView.setVisibility(View.GONE);
                auditionShowDelay = 500;

                // The initial bind runs only for a known album (id not 0 or -1) and a play state
                // other than 0 or 1001; it fills chapter, progress and shelf state, then the
                // presenter reloads the rest.
                int playClubStates = PluginRely.getPlayStateClub();

                // 绑定view的初始数据
                if (mPresenter.voiceAlbumId != -1 && mPresenter.voiceAlbumId != 0 && playClubStates != 0 && playClubStates != 1001) {
                    // 章节名字
                    bindChapterName(mPresenter.chapterName);
                    // 播放进度
                    bindAuditionFloatPlayPosition(mPresenter.playPosition, mPresenter.duration);
                    // 记录当前是否已经在书架,true显示 \'移除书架\',false显示 \'加入书架\'
                    isAdded2Bookshelf = PluginRely.isExistInBookshelf(mPresenter.albumType, mPresenter.voiceAlbumId);
                    resetAdd2BookShelfBtn();
                    mPresenter.loadAuditionViewData(); // 重绑view数据
                }
                // 注册回调
                mPresenter.registerPlayStateCallback();
            }
        }
    }

    /**
     * Shows the float view only in voice mode, when not already shown or animating, for a known
     * chapter, a non-idle play state and a resumed page.
     */
    public void showAuditionFloatView() {
        if (mPresenter == null || !mPresenter.isVoiceMode)
            return;

        if (mAuditionFloatView != null && !mAuditionFloatView.isTranslating && !mAuditionFloatView.isShown) {
            if (mPresenter.chapterId != -1 && !isPlayStateIdle()) {
                if (!isPageResumed)
                    return;

                // 显示浮窗
                mAuditionFloatView.setVisibility(View.VISIBLE);
                mAuditionFloatView.showAnimation();
            }
        }
    }

    /**
     * States 0 and 1001 count as idle here.
     */
    private boolean isPlayStateIdle() {
        int playStateClub = PluginRely.getPlayStateClub();
        return playStateClub == 0 || playStateClub == 1001;
    }

    /**
     * Ignores clicks when the view is detached, when there is no float view, or on a quick
     * repeated tap.
     */
    private void onAuditionViewClick(View v) {
        if (mPresenter == null || !mPresenter.isViewAttached()) {
            return;
        }
        if (mAuditionFloatView == null) {
            return;
        }
        if (PersonalUtils.inQuickClick())
            return;

        // Children are matched by identity to the float view's public fields.
        if (v == mAuditionFloatView.prevButton) {
            mPresenter.playPre();
        } else if (v == mAuditionFloatView.nextButton) {
            mPresenter.playNext();
        } else if (v == mAuditionFloatView.addToShelfText) {
            // The presenter returns the new shelf state, which redraws the button.
            isAdded2Bookshelf = mPresenter.add2BookShelf();
            resetAuditionView();
            resetAdd2BookShelfBtn();
        } else if (v == mAuditionFloatView.bookCover) {
            mPresenter.gotoAlbumDetail();
        } else if (v == mAuditionFloatView.deleteLayout) {
            // The presenter handles the close first, then the view hides through its delete
            // animation.
            mPresenter.onCloseFloatView();
            hideAuditionFloatViewByDelete();
        }
    }

    /**
     * Falls back to the default cover and an empty book name.
     */
    public void getVoiceHeaderFailed() {
        if (mAuditionFloatView != null) {
            // 没获取到封面，就显示默认图
            mAuditionFloatView.bookCover.setImageDrawable(mAuditionFloatView.defaultCover);
            mAuditionFloatView.bookNameText.setText("");
        }
    }

    /**
     * Starts the hide animation only when the view is shown and not already animating.
     */
    public void hideAuditionFloatView() {
        if (mAuditionFloatView != null && !mAuditionFloatView.isTranslating && mAuditionFloatView.isShown) {
            mAuditionFloatView.hideAnimation();
        }
    }

    public void hideAuditionFloatViewByDelete() {
        if (mAuditionFloatView != null && !mAuditionFloatView.isTranslating && mAuditionFloatView.isShown) {
            mAuditionFloatView.hideAnimationByDelete();
        }
    }

    /**
     * The seek bar thumb is cast to SeekBarLoadingThumbDrawable from JELLY_BEAN on, when
     * SeekBar.getThumb became available; older builds use the loadingThumb field.
     */
    public void bindPlayStatus(MediaPlayTasker curTask, int playState) {
        if (mAuditionFloatView == null || mPresenter == null)
            return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            SeekBarLoadingThumbDrawable drawableThumb = (SeekBarLoadingThumbDrawable) mAuditionFloatView.seekBar.getThumb();
            drawableThumb.setPlayState(playState);
        } else {
            mAuditionFloatView.loadingThumb.setPlayState(playState);
        }
        // States 1 and 5 rebind the task, 3 also shows and resets the view, 4 and 1001 only reset,
        // 0 handles the stop, others change nothing.
        switch (playState) {
            case 1:
            case 5:
                bindCurPlayTask(curTask);
                break;
            case 3:
                showAuditionFloatView();
                bindCurPlayTask(curTask);
                resetAuditionView();
                break;
            case 4:
            case 1001:
                resetAuditionView();
                break;
            case 0:
                onPlayStopped();
                break;
            default:
                break;
        }
    }

    /**
     * Zeros progress and buffer, then hides the float view if the stopped chapter is the last one.
     */
    private void onPlayStopped() {
        resetAuditionView();
        bindAuditionFloatPlayPosition(0, 0); // 播放时间归零
        bindAuditionFloatBufferPosition(0);

        // 是视听播放最后一章时，播放停止就隐藏
        ChapterBean lastChapter = mPresenter.getLastChapter();
        if (lastChapter != null && lastChapter.mChapterId == mPresenter.chapterId) {
            hideAuditionFloatView();
        }
    }

    /**
     * Chapter name, progress, buffer and prev/next tint all come from the current task.
     */
    public void bindCurPlayTask(MediaPlayTasker curTask) {
        if (mAuditionFloatView == null) {
            return;
        }

        bindChapterName(curTask.mProgramName);
        bindAuditionFloatPlayPosition(curTask.mPosition, curTask.mDuration);
        bindAuditionFloatBufferPosition(curTask.mBufferingProgress);

        // 更新左右控制按钮
        bindLeftRightControlStatus(curTask.mProgramId);
    }

    /**
     * 根据当前章节是否为第一首、最后一首设置左右控制按钮颜色
     */
    public void bindLeftRightControlStatus(int currentChapterId) {
        // The prev button is tinted color_black_26 on the first chapter and color_black_4c
        // otherwise; the next button does the same for the last chapter.
        if (mAuditionFloatView == null)
            return;

        Drawable leftIcon = null;
        // 第一首
        ChapterBean firstChapter = mPresenter.getFirstChapter();
        if (firstChapter != null && currentChapterId == firstChapter.mChapterId) {
            leftIcon = new BitmapDrawable(VolleyLoader.getInstance().get(getActivity(), R.drawable.voice_player_control_left));
            leftIcon.setColorFilter(new PorterDuffColorFilter(PluginRely.getColor(R.color.color_black_26), PorterDuff.Mode.SRC_IN));
        } else {
            leftIcon = new BitmapDrawable(VolleyLoader.getInstance().get(getActivity(), R.drawable.voice_player_control_left));
            leftIcon.setColorFilter(new PorterDuffColorFilter(PluginRely.getColor(R.color.color_black_4c), PorterDuff.Mode.SRC_IN));
        }
        mAuditionFloatView.prevButton.setImageDrawable(leftIcon);

        // 最后一首
        Drawable rightIcon = null;
        ChapterBean lastChapter = mPresenter.getLastChapter();
        if (lastChapter != null && currentChapterId == lastChapter.mChapterId) {
            mAuditionFloatView.nextButton.setColorFilter(null);
            rightIcon = new BitmapDrawable(VolleyLoader.getInstance().get(getActivity(), R.drawable.voice_player_control_right));
            rightIcon.setColorFilter(new PorterDuffColorFilter(PluginRely.getColor(R.color.color_black_26), PorterDuff.Mode.SRC_IN));
        } else {
            rightIcon = new BitmapDrawable(VolleyLoader.getInstance().get(getActivity(), R.drawable.voice_player_control_right));
            rightIcon.setColorFilter(new PorterDuffColorFilter(PluginRely.getColor(R.color.color_black_4c), PorterDuff.Mode.SRC_IN));
        }
        mAuditionFloatView.nextButton.setImageDrawable(rightIcon);
    }

    /**
     * 更新seekbar的缓冲进度
     *
     * @param secondaryProgress 缓冲进度(%)
     */
    public void bindAuditionFloatBufferPosition(int secondaryProgress) {
        // Takes a percentage, the same 0..100 scale as the main progress.
        if (mAuditionFloatView != null) {
            mAuditionFloatView.seekBar.setSecondaryProgress(secondaryProgress);
        }
    }

    /**
     * Progress is a percentage and the label shows time left. Example: position 30000 of 120000
     * gives progress 25 and a remaining time of 90000.
     */
    public void bindAuditionFloatPlayPosition(int position, int duration) {
        if (mAuditionFloatView != null) {
            mPresenter.duration = duration;
            // A zero or negative duration resets progress to 0 and leaves the label unchanged,
            // which also avoids dividing by zero.
            if (duration > 0) {
                mAuditionFloatView.seekBar.setProgress((int) ((position * 1.0d / duration) * 100));
                mAuditionFloatView.durationText.setText(PersonalUtils.timeToMediaString(duration - position));
            } else {
                mAuditionFloatView.seekBar.setProgress(0);
            }

        }
    }

    /**
     * The book name is hidden when the chapter name starts with it. Example: "Album" and chapter
     * "Album 01" gives GONE.
     */
    public void bindBookInfo(String name, String cover) {
        if (mAuditionFloatView == null || mPresenter == null) return;
        // 设置书名
        mAuditionFloatView.bookNameText.setText(name);
        // 如果章节名字前缀和专辑名字一致，就不需要显示书名
        if (!StringUtil.isEmptyNull(mPresenter.chapterName) &&
                !StringUtil.isEmptyNull(name) &&
                mPresenter.chapterName.startsWith(name)) {
            mAuditionFloatView.bookNameText.setVisibility(View.GONE);
        } else {
            mAuditionFloatView.bookNameText.setVisibility(View.VISIBLE);
        }
        mAuditionFloatView.bookChapterText.setText(mPresenter.chapterName);
        // 设置封面
        mAuditionFloatView.bookCover.setImageDrawable(mAuditionFloatView.defaultCover);
        // The default cover shows first; the loaded bitmap replaces it only if the float view
        // still exists.
        if (!StringUtil.isEmptyNull(cover)) {
            ImageLoadUtils.loadImageQuick(cover, new ImageLoadUtils.ImageLoadCallback() {
                @Override
                public void onSuccess(Bitmap bitmap, boolean isThumb) {
                    if (mAuditionFloatView != null && bitmap != null) {
                        mAuditionFloatView.bookCover.setImageBitmap(bitmap, !isThumb);
                    }
                }

                @Override
                public void onError() {

                }
            });
        }
    }

    /**
     * Same hiding rule as bindBookInfo, using the presenter's album name as the prefix.
     */
    public void bindChapterName(String name) {
        if (mAuditionFloatView == null || mPresenter == null) return;
        mAuditionFloatView.bookChapterText.setText(name);
        // 如果章节名字前缀和专辑名字一致，就不需要显示书名
        if (!StringUtil.isEmptyNull(name) &&
                !StringUtil.isEmptyNull(mPresenter.albumName) &&
                name.startsWith(mPresenter.albumName)) {
            mAuditionFloatView.bookNameText.setVisibility(View.GONE);
        } else {
            mAuditionFloatView.bookNameText.setVisibility(View.VISIBLE);
        }
    }


    public void resetAdd2BookShelfBtn() {
        if (mAuditionFloatView != null) {
            mAuditionFloatView.resetAdd2BookShelfBtn(isAdded2Bookshelf);
        }
    }

    /**
     * 停止小球晃动
     */
    public void stopThumbLoading() {
        // Play state -1 is what the thumb is given to stop its loading motion.
        if (mAuditionFloatView != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                SeekBarLoadingThumbDrawable drawableThumb = (SeekBarLoadingThumbDrawable) mAuditionFloatView.seekBar.getThumb();
                drawableThumb.setPlayState(-1);
            } else {
                mAuditionFloatView.loadingThumb.setPlayState(-1);
            }
        }

    }

    // 平滑切换到播放的静止状态
    public void resetAuditionView() {
        // Moves the float view back to rest at once (duration 0).
        if (mAuditionFloatView != null) {
            mAuditionFloatView.resetPositionSmooth(0);
        }
    }

    /**
     * Eases back over 500ms, cancels a pending show, then after 800ms hides the view and marks it
     * not shown if the view still exists.
     */
    public void resetAuditionVieOnFragmentPause() {
        if (mAuditionFloatView != null) {
            mAuditionFloatView.resetPositionSmooth(500);
            mAuditionFloatView.cancelShowAnim();
            getView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getView() != null && mAuditionFloatView != null) {
                        mAuditionFloatView.setVisibility(View.GONE);
                        mAuditionFloatView.isShown = false;
                    }
                }
            }, 800);
        }
    }

    /**
     * 处理浮窗伴随列表滚动隐藏显示
     */
    private void handleAuditionOnScroll(int dy) {
        // A 10px dead band: scrolling down by more than 10 hides the view, scrolling up by more
        // than 10 shows and resets it.
        if (dy > 0 && dy > 10) {
            hideAuditionFloatView();
        } else if (dy < 0 && dy < -10) {
            showAuditionFloatView();
            resetAuditionView();
        }
    }

    /**
     * Refreshes shelf state for a known album and type, then hides the view for idle states or
     * shows it after auditionShowDelay.
     */
    private void updateAuditionOnResume() {
        if (mAuditionFloatView == null) {
            return;
        }

        if (mPresenter.voiceAlbumId != 0 && mPresenter.voiceAlbumId != -1 && mPresenter.albumType != 0) {
            // 记录当前是否已经在书架,true显示 \'移除书架\',false显示 \'加入书架\'
            isAdded2Bookshelf = PluginRely.isExistInBookshelf(mPresenter.albumType, mPresenter.voiceAlbumId);
            resetAdd2BookShelfBtn();
            if (PluginRely.getPlayStateClub() == 0 || PluginRely.getPlayStateClub() == 1001) {
                hideAuditionFloatView();
            } else {
                // 延迟显示浮窗
                getView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showAuditionFloatView();
                    }
                }, auditionShowDelay);
            }

        } else {
            hideAuditionFloatView();
        }
        // Only the first resume after creation waits 500ms; later resumes show at once.
        auditionShowDelay = 0;
    }
    //endregion

    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

        // isSeeking is true while the user drags, so the presenter can tell drags apart from
        // playback updates.
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            mPresenter.isSeeking = true;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (mAuditionFloatView == null || mPresenter == null)
                return;
            // Remaining time from the drag position. Example: progress 25 of duration 120000 gives
            // 120000 - 0.25 * 120000 = 90000.
            mAuditionFloatView.durationText.setText(PersonalUtils.timeToMediaString(
                    (long) ((double) mPresenter.duration - seekBar.getProgress() / 100.0 * mPresenter.duration)));
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

            mPresenter.isSeeking = false;

            // The percentage becomes a fraction for the presenter. Example: 25 gives 0.25.
            float progressFraction = 1.0f * seekBar.getProgress() * 0.01f;
            mPresenter.onStopTrackingTouch(progressFraction);
        }
    };

}
