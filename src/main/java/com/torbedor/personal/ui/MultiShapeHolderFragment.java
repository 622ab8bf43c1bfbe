/*
 * Serves two pages from one presenter: resetView builds either a medal list (a SuperRecyclerView
 * with a header and a LoadingLayout footer inside the refresh layout) or a full-screen
 * ProfileHeaderLayout, and showView then binds whatever BaseData the presenter delivers.
 * Pull-to-refresh, the error retry and load-more all call the presenter, which answers through
 * showView, showLoadMoreErr and notifyDataChanged. Tapping a medal group leads to addViewPager,
 * which fills the medalDialog overlay with a pager and a DotIndicator. details, hasBook and
 * isAuthor hold that open group until dismissMedalDialog clears it. resetView has to run before
 * showView, because showView calls into medalHeader or profileHeader.
 */
package com.torbedor.personal.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.widget.titlebar.Menu;
import com.torbedor.iReader.ui.view.widget.titlebar.TitleBar;
import com.torbedor.personal.R;
import com.torbedor.personal.adapter.HeaderAndFooterAdapter;
import com.torbedor.personal.adapter.MedalDetailPagerAdapter;
import com.torbedor.personal.adapter.MultiShapeAdapter;
import com.torbedor.personal.model.medal.BaseData;
import com.torbedor.personal.model.medal.MedalDetail;
import com.torbedor.personal.model.medal.MedalPage;
import com.torbedor.personal.model.medal.Profile;
import com.torbedor.personal.presenter.MultiShapePresenter;
import com.torbedor.personal.util.CommonUtils;
import com.torbedor.personal.util.EventTracker;
import com.torbedor.personal.util.ImageLoadUtils;
import com.torbedor.personal.util.PersonalUtils;
import com.torbedor.personal.view.MedalDetailLayout;
import com.torbedor.personal.view.MedalHeaderLayout;
import com.torbedor.personal.view.MultiShapeView;
import com.torbedor.personal.view.ProfileHeaderLayout;
import com.torbedor.personal.widget.EmptyViewGroup;
import com.torbedor.personal.widget.LoadingLayout;
import com.torbedor.personal.widget.PageIndicator;
import com.torbedor.personal.widget.PreLoadRecyclerView;
import com.torbedor.personal.widget.SuperRecyclerView;
import com.torbedor.personal.widget.swipeRefreshLayout.NumbSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The medal wall (pageType "medal": header, medal sections, ad, the detail pager of a tapped medal)
 * and the personal image page (pageType "image": ProfileHeaderLayout), both with their share picture.
 */
public class MultiShapeHolderFragment extends BaseFragment<MultiShapePresenter> implements PreLoadRecyclerView.LoadMoreListener {
    /**
     * The inflated root. The profile page is inserted at index 0, so it is drawn beneath the
     * children inflated from the layout.
     */
    private ViewGroup rootView;
    private TitleBar titleBar;
    private NumbSwipeRefreshLayout refreshLayout;
    private SuperRecyclerView recyclerView;
    private MultiShapeAdapter adapter;
    private LoadingLayout footer;
    private EmptyViewGroup errorView;
    private MedalHeaderLayout medalHeader;
    private ProfileHeaderLayout profileHeader;
    private TextView shareMenuView;
    private FrameLayout medalDialog;
    private MedalDetailLayout detailLayout;
    private DotIndicator indicator;
    /**
     * The MedalDetail list of the open pager, indexed by pager position. It is null whenever the
     * overlay is closed.
     */
    private List<MedalDetail> details;
    /**
     * hasBook and isAuthor come from addViewPager and feed binding and share tracking. The
     * presenter sets noMoreData before showView picks the footer state.
     */
    private boolean hasBook, isAuthor, noMoreData;

    public MultiShapeHolderFragment() {
        // The presenter is created here so that onCreateView can already read isShowTitleBar and
        // hand mPresenter to the adapter.
        setPresenter(new MultiShapePresenter(this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_multi_shape, container, false);
        titleBar = rootView.findViewById(R.id.title_bar);
        titleBar.setNavigationIcon(R.drawable.btn_back_selector);
        titleBar.setImmersive(getIsImmersive());
        titleBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.setVisibility(mPresenter.isShowTitleBar() ? View.VISIBLE : View.GONE);
        errorView = rootView.findViewById(R.id.error_root);
        errorView.setReFetchListener(new EmptyViewGroup.OnReFetchListener() {
            @Override
            public void reFetchData() {
                // A retry from the error view and a pull-to-refresh both restart the load. The
                // result comes back through showView.
                mPresenter.refresh();
            }
        });
        refreshLayout = rootView.findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mPresenter.refresh();
            }
        });
        recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        adapter = new MultiShapeAdapter(getActivity(), mPresenter);
        // The header is enabled on the wrapper, so list positions are one ahead of the data
        // positions. notifyDataChanged compensates for this.
        recyclerView.setAdapter(new HeaderAndFooterAdapter(adapter));
        recyclerView.setHeaderEnable(true);
        recyclerView.setPreLoadListener(this);
        refreshLayout.setSwipeableChildren(recyclerView);
        footer = new LoadingLayout(getActivity());
        footer.setPreLoadListener(this);
        // Footer states as used in this class: 0 while a load-more runs, 1 after a failed load, 2
        // when noMoreData is set, and 3 otherwise. The footer starts at 3.
        footer.setViewVisibility(3);
        ((HeaderAndFooterAdapter) recyclerView.getAdapter()).addFooterView(footer);
        medalDialog = rootView.findViewById(R.id.medal_detail_root);
        rootView.findViewById(R.id.medal_detail_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissMedalDialog();
            }
        });
        rootView.findViewById(R.id.medal_detail_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareMedal();
            }
        });
        return rootView;
    }

    public void setIsNoMoreData(boolean noMore) {
        noMoreData = noMore;
    }

    public void setTitle(String title) {
        titleBar.setTitle(title);
    }

    /** Builds the page's content: the medal list with its header, or the profile image page. */
    public void resetView(String pageType) {
        // The image page hides the list and lays the profile header over the whole root. Its share
        // text stays hidden until a Profile with canShare arrives.
        if ("image".equals(pageType)) {
            refreshLayout.setVisibility(View.GONE);
            profileHeader = new ProfileHeaderLayout(getActivity());
            profileHeader.fitWithTitleBar(getIsImmersive());
            rootView.addView(profileHeader, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            titleBar.setBackgroundColor(Color.TRANSPARENT);
            shareMenuView = new TextView(getActivity());
            shareMenuView.setText("分享");
            shareMenuView.setGravity(Gravity.CENTER);
            shareMenuView.setPadding(PersonalUtils.dipToPixel(getActivity(), 16), 0, PersonalUtils.dipToPixel(getActivity(), 16), 0);
            shareMenuView.setVisibility(View.GONE);
            shareMenuView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareProfile();
                }
            });
            titleBar.addMenu(new Menu<TextView>() {
                @Override
                public TextView getMenuView() {
                    return shareMenuView;
                }
            });
        } else {
            // Any other pageType, null included, gets the medal list with a 220dip header as its
            // first row.
            medalHeader = new MedalHeaderLayout(getActivity());
            medalHeader.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, PersonalUtils.dipToPixel(getActivity(), 220)));
            recyclerView.addHeaderView(medalHeader);
        }
    }

    /** The medal page's title bar lies over the header in the user's colour, in white. */
    public void setMedalTitlebar() {
        titleBar.setBackgroundColor(Color.TRANSPARENT);
        titleBar.setTitleColor(Color.WHITE);
        titleBar.setColorFilter(Color.WHITE);
    }

    /** data null: the failure state with retry (nothing held); otherwise the page. */
    public void showView(BaseData data, boolean isCache) {
        // Every result stops the refresh spinner, whether it succeeded or failed.
        refreshLayout.setRefreshing(false);
        (profileHeader != null ? profileHeader : refreshLayout).setVisibility(data == null ? View.GONE : View.VISIBLE);
        if (data == null) {
            // nothing behind the bar: its title and back icon go dark
            titleBar.setTitleColor(0xFF222222);
            titleBar.setColorFilter(0xFF222222);
            // 1 puts the error view into its failure state. 0 below clears it.
            errorView.handleEmptyView(1);
            return;
        }
        errorView.handleEmptyView(0);
        if (data instanceof MedalPage) {
            MedalPage page = (MedalPage) data;
            setMedalTitlebar();
            medalHeader.setData(page);
            if (page.body != null && page.body.userInfo != null) {
                int color;
                try {
                    // A missing or malformed bgColor makes parseColor throw, and the catch falls
                    // back to gray. For example, "#3A7BD5" parses, while "abc" gives Color.GRAY.
                    color = Color.parseColor(page.body.userInfo.bgColor);
                } catch (Exception e) {
                    color = Color.GRAY;
                }
                // the page and the bar over the scrolled list in the user's colour
                rootView.setBackgroundColor(color);
                titleBar.setBackgroundColor(color);
                // Only non-cache data is tracked, so a cached page followed by the network page
                // counts as one impression.
                if (!isCache) {
                    EventTracker.showMedalPage(mPresenter.getVisitorName(), page.body.userInfo.isVisitor, !page.body.userInfo.isCommonUser);
                }
            }
            // Only a non-empty pageTitle replaces the title. Otherwise the current title stays.
            if (page.body != null && page.body.pageTitle != null && page.body.pageTitle.length() > 0) {
                setTitle(page.body.pageTitle);
            }
            // The inner adapter gets the data, but the wrapper is notified, because the recycler
            // observes the wrapper.
            adapter.setData(data);
            recyclerView.getAdapter().notifyDataSetChanged();
            // The footer follows the noMoreData flag that the presenter set before this call.
            footer.setViewVisibility(noMoreData ? 2 : 3);
        } else if (data instanceof Profile) {
            Profile profile = (Profile) data;
            profileHeader.setData(profile);
            if (profile.body != null) {
                shareMenuView.setVisibility(profile.body.canShare ? View.VISIBLE : View.GONE);
                // The QR image is fetched ahead of time for the profile's share picture.
                ImageLoadUtils.downloadImage(profile.body.qrImg, profile.body.qrImg);
            }
        }
    }

    /** A failed load with a page held: the list footer offers the retry. */
    public void showLoadMoreErr(boolean isLoadMore) {
        refreshLayout.setRefreshing(false);
        // isLoadMore is not used. The footer moves to state 1, whichever load failed.
        footer.setViewVisibility(1);
    }

    @Override
    public void loadMore() {
        BaseData data = mPresenter.data;
        // && binds tighter than ||. So this returns when there is no data, or when hasMore is
        // false and the footer's tag is not 1. A tag of 1 lets a load go ahead even without more
        // data. The equals test also handles a null tag.
        if (data == null || !data.hasMore() && !Integer.valueOf(1).equals(footer.getTag())) {
            return;
        }
        // The footer shows loading before the presenter request starts.
        footer.setViewVisibility(0);
        mPresenter.loadMore();
    }

    public void notifyDataChanged(boolean isChanged, int position) {
        if (isChanged) {
            adapter.setData(mPresenter.data);
        }
        // A negative position redraws everything. Otherwise the position is shifted past the
        // header row, so data item 2 becomes list item 3.
        if (position < 0) {
            recyclerView.getAdapter().notifyDataSetChanged();
        } else {
            recyclerView.getAdapter().notifyItemChanged(position + 1);
        }
    }

    public void scrollBy(int x, int y) {
        (profileHeader != null ? profileHeader.recyclerView : recyclerView).scrollBy(x, y);
    }

    /**
     * Hides the overlay and removes the pager and the dots, so the next addViewPager builds fresh
     * ones.
     */
    public void dismissMedalDialog() {
        medalDialog.setVisibility(View.GONE);
        if (detailLayout != null) {
            medalDialog.removeView(detailLayout);
            medalDialog.removeView(indicator);
            detailLayout = null;
        }
        details = null;
    }

    /**
     * Opens the detail pager of one medal group over the wall, growing from the tapped icon. The
     * current page is the highest level earned, else the first.
     */
    public void addViewPager(boolean isAuthor, boolean hasBook, List<MedalDetail> belongsList, int[] location) {
        this.isAuthor = isAuthor;
        this.hasBook = hasBook;
        details = belongsList;
        detailLayout = new MedalDetailLayout(getActivity());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The pager starts below the title bar height. The dots are 8dip tall and sit 16dip lower
        // than that.
        lp.topMargin = getResources().getDimensionPixelSize(R.dimen.general_titlebar_height);
        medalDialog.addView(detailLayout, lp);
        indicator = new DotIndicator(getActivity());
        lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, PersonalUtils.dipToPixel(getActivity(), 8));
        lp.topMargin = getResources().getDimensionPixelSize(R.dimen.general_titlebar_height) + PersonalUtils.dipToPixel(getActivity(), 16);
        medalDialog.addView(indicator, lp);
        detailLayout.achieveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The medal is read at click time, so the button acts on the page that is showing.
                MedalDetail d = details.get(detailLayout.viewPager.getCurrentItem());
                EventTracker.clickButtonInMedalDetail("button", d.id, d.name);
                mPresenter.loadUrl(d.button.url);
            }
        });
        int current = 0;
        List<View> pages = new ArrayList<>();
        for (int i = 0; i < belongsList.size(); i++) {
            MedalDetail d = belongsList.get(i);
            // a centred icon: the name below the pager shows through the page's free bottom
            FrameLayout page = new FrameLayout(getActivity());
            MultiShapeView image = new MultiShapeView(getActivity());
            // Medals not yet received are drawn at 40% opacity.
            image.setAlpha(d.isReceived ? 1f : 0.4f);
            ImageLoadUtils.loadImageQuick(image, d.image);
            int size = PersonalUtils.dipToPixel(getActivity(), 160);
            page.addView(image, new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
            pages.add(page);
            // current ends at the last received medal in list order. For example, received flags
            // [true, true, false] give 1. If none is received, current stays 0.
            current = d.isReceived ? i : current;
            // the share picture shows the owner and the QR code: have them at hand before a share
            ImageLoadUtils.downloadImage(d.portrait, d.portrait);
            ImageLoadUtils.downloadImage(d.qrImg, d.qrImg);
        }
        detailLayout.viewPager.setAdapter(new MedalDetailPagerAdapter(pages));
        // The listener goes on the indicator, which relays the pager's events to it.
        indicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int pixels) {
                // The text fades out halfway through a swipe and back in at the end: offset 0
                // gives alpha 1, 0.5 gives 0, and 0.9 gives 0.8.
                detailLayout.setTextAlpha(Math.abs(1 - 2 * offset));
            }

            @Override
            public void onPageSelected(int position) {
                bindDetail(position);
            }
        });
        // This registers the indicator on the pager and jumps to current without animation.
        indicator.setViewPager(detailLayout.viewPager, current);
        // bindDetail is called directly, because selecting page 0 on a fresh pager raises no
        // page-selected event.
        bindDetail(current);
        medalDialog.setVisibility(View.VISIBLE);
        int[] own = new int[2];
        medalDialog.getLocationOnScreen(own);
        // The overlay grows from 20% to full size around the tapped icon, converted into the
        // overlay's own coordinates. For example, an icon at (300, 900) on an overlay at (0, 100)
        // gives the pivot (300, 800).
        Animation grow = new ScaleAnimation(0.2f, 1f, 0.2f, 1f, Animation.ABSOLUTE, location[0] - own[0], Animation.ABSOLUTE, location[1] - own[1]);
        grow.setDuration(300);
        medalDialog.startAnimation(grow);
    }

    /** A new page of data while the pager is open: the open group's texts follow it. */
    public void updateMedalDetailLayout(boolean hasBook, List<MedalDetail> belongsList) {
        // The update is skipped when no pager is open or the group's size has changed, so the
        // current page index stays valid for the new list.
        if (detailLayout == null || belongsList == null || belongsList.size() != details.size()) {
            return;
        }
        this.hasBook = hasBook;
        details = belongsList;
        bindDetail(detailLayout.viewPager.getCurrentItem());
    }

    private void bindDetail(int position) {
        // position must be within details, which the pager guarantees because it has one page per
        // detail.
        MedalDetail d = details.get(position);
        detailLayout.setData(d, hasBook);
        detailLayout.setTextAlpha(1f);
        // The overlay's share button follows the bound medal's canShare.
        rootView.findViewById(R.id.medal_detail_share).setVisibility(d.canShare ? View.VISIBLE : View.GONE);
    }

    private void shareMedal() {
        MedalDetail d = details.get(detailLayout.viewPager.getCurrentItem());
        EventTracker.clickMedalShare(mPresenter.getVisitorName(), d.id, d.name, isAuthor);
        // The share picture is built from the current medal and the root, captured, and only then
        // shared.
        CommonUtils.captureShareMedal(CommonUtils.loadShareMedal(getActivity(), d, rootView));
        CommonUtils.shareMedal();
    }

    private void shareProfile() {
        mPresenter.eventClick("share", null, null);
        // This cast holds only for Profile data. The share menu that calls this exists only on the
        // image page.
        CommonUtils.captureShareProfile(CommonUtils.loadShareProfile(getActivity(), (Profile) mPresenter.data, rootView));
        CommonUtils.shareProfile();
    }

    @Override
    public boolean onBackPress() {
        // While the overlay is open, back closes it and consumes the press.
        if (medalDialog != null && medalDialog.getVisibility() == View.VISIBLE) {
            dismissMedalDialog();
            return true;
        }
        return super.onBackPress();
    }

    /** The detail pager's dots; it passes the pager's page changes on to the page. */
    private static class DotIndicator extends View implements PageIndicator {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private ViewPager pager;
        private ViewPager.OnPageChangeListener listener;
        private int current;

        DotIndicator(Context context) {
            super(context);
        }

        @Override
        public void setViewPager(ViewPager view) {
            setViewPager(view, view.getCurrentItem());
        }

        @Override
        public void setViewPager(ViewPager view, int initialPosition) {
            pager = view;
            // The indicator listens to the pager itself, so the highlighted dot follows swipes.
            pager.addOnPageChangeListener(this);
            setCurrentItem(initialPosition);
        }

        @Override
        public void setCurrentItem(int item) {
            // The jump is immediate, without a scroll animation.
            pager.setCurrentItem(item, false);
            current = item;
            invalidate();
        }

        @Override
        public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
            this.listener = listener;
        }

        @Override
        public void notifyDataSetChanged() {
            invalidate();
        }

        @Override
        public void onPageScrolled(int position, float offset, int pixels) {
            if (listener != null) listener.onPageScrolled(position, offset, pixels);
        }

        @Override
        public void onPageSelected(int position) {
            // current is updated and redrawn before the event is relayed.
            current = position;
            invalidate();
            if (listener != null) listener.onPageSelected(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (listener != null) listener.onPageScrollStateChanged(state);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // With no pager or no adapter, count is 0 and nothing is drawn.
            int count = pager == null || pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
            // The radius is half the view height, and dot centres are 4r apart, leaving a 2r gap.
            // The row is centred: width 1080, height 24 and 3 dots give r 12, gap 48 and centres
            // at 492, 540 and 588.
            float r = getHeight() / 2f, gap = r * 4, x = getWidth() / 2f - gap * (count - 1) / 2;
            for (int i = 0; i < count; i++) {
                // The current dot is opaque, and the others use the same colour at alpha 0x33.
                paint.setColor(i == current ? 0xFF222222 : 0x33222222);
                canvas.drawCircle(x + i * gap, r, r, paint);
            }
        }
    }
}
