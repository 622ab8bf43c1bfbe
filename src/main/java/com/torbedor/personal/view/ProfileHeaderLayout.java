/*
 * Builds, entirely in code, the top of a personal profile screen: a title bar, a large profile
 * image, a user-info row, a layer of floating category tags, and a list whose header view holds a
 * medal strip and three statistic cards. The list is padded at the top so its header starts below
 * the image, and clipping is off so the header slides over the image as it scrolls. The list's
 * overridden scroll callbacks move a tap-catching sticky panel, show or collapse a cover over the
 * cards, feed scroll progress to the tag layer and, when scrolling stops, snap the header fully
 * open or back to its start. Data arrives through setData, which parses the theme color first and
 * then binds user info, image, colors, medals and statistics in that order.
 */
package com.torbedor.personal.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbedor.iReader.compat.personal.OppoCompat;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.ui.view.widget.titlebar.TitleBar;
import com.torbedor.personal.R;
import com.torbedor.personal.adapter.MultiShapeAdapter;
import com.torbedor.personal.model.medal.Profile;
import com.torbedor.personal.util.ImageLoadUtils;
import com.torbedor.personal.util.PersonalUtils;
import com.torbedor.personal.widget.AvatartFrameView;
import com.torbedor.personal.widget.CustomScrollLayoutManager;
import com.torbedor.personal.widget.SuperRecyclerView;

/**
 * @ClassName: ProfileHeaderLayout
 * @Package: com.torbedor.personal.view
 * @Description: 个人主页Profile Header部分布局
 */

public class ProfileHeaderLayout extends RelativeLayout {
    /**
     * Pixel sizes below are converted from dp once, when the instance is created, using this
     * view's context, and stay fixed for the life of the view because the fields are final.
     */
    private final int smallMargin = PersonalUtils.dipToPixel(getContext(), 8.0F);
    private final int padding = PersonalUtils.dipToPixel(getContext(), 12);
    private final int mediumMargin = PersonalUtils.dipToPixel(getContext(), 16);
    private final int sideMargin = PersonalUtils.dipToPixel(getContext(), 20);
    private final int avatarSize = PersonalUtils.dipToPixel(getContext(), 24);
    private final int tagLeftMargin = PersonalUtils.dipToPixel(getContext(), 26);
    private final int medalSize = PersonalUtils.dipToPixel(getContext(), 40);
    private final int medalContainerHeight = PersonalUtils.dipToPixel(getContext(), 50);
    private final int shareQrSize = PersonalUtils.dipToPixel(getContext(), 60);

    /**
     * avatarBaseHeight (166dp) ends up as the profile image's width and headerBaseHeight (400dp)
     * as its height; initViews scales both by 0.8 on narrow displays.
     */
    private final int avatarBaseHeight = PersonalUtils.dipToPixel(getContext(), 166);
    private final int headerBaseHeight = PersonalUtils.dipToPixel(getContext(), 400);

    /**
     * Filled in initViews. headerHeight is the image height plus its 30dp top margin plus 50dp,
     * e.g. 400 + 30 + 50 = 480dp normally and 320 + 30 + 50 = 400dp on a narrow display.
     */
    private int titleBarHeight;
    private int avatarTopMargin;
    private int avatarViewWidth;
    private int avatarViewHeight;
    private int headerHeight;

    /**
     * Its bottom edge is the reference line used to position stickyHeader by hand on every scroll;
     * resolveLayout hides it.
     */
    private TitleBar titleBar;
    /**
     * An empty panel laid over the image area above the list content; it only catches taps that
     * return the list to its start, and its height follows the list's top padding plus 20 px.
     */
    private RelativeLayout stickyHeader;
    /**
     * Parsed from the profile's bgColor in setData and read again by bindStatics to tint the
     * share-mode QR code and texts, so it has to be set before bindStatics runs.
     */
    private int themeColor;

    /**
     * Child views are public so callers can reach them; their content comes from the bind methods
     * driven by setData.
     */
    public SuperRecyclerView recyclerView;

    public AvatartFrameView avatarFrame;
    public MultiShapeView avatarView;
    public TextView nicknameView;

    public ImageView genderIcon;
    public TextView genderTag;

    /**
     * Added as the first child in initViews, so it draws beneath everything added later; its
     * scroll progress comes from the list's onScrollChanged.
     */
    public FloatingTagView floatingTags;

    public RelativeLayout headerContainer;
    public LinearLayout staticLayout;

    public FrameLayout medalContainer;
    public LinearLayout medalLayout;

    public RelativeLayout launchLayout;
    public TextView launchTitle;
    public TextView totalLaunchCount;
    public TextView weekLaunchCount;

    public RelativeLayout readTimeLayout;
    public TextView readTimeTitle;
    public TextView totalReadTime;
    public TextView weekReadTime;

    public RelativeLayout readBookLayout;
    public TextView readBookTitle;
    public TextView totalReadBook;

    public TextView expText;

    /**
     * A transparent view stacked over staticLayout that takes taps on the cards while the header
     * is not fully in view; it is collapsed to zero size whenever isScrollToTop holds.
     */
    public View scrollCover;

    public LinearLayout medalTipContainer;
    public TextView viewDetailButton;
    public TextView medalTipText;


    public ProfileHeaderLayout(Context context) {
        this(context, null);
    }

    public ProfileHeaderLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends here, so the whole view tree is built during construction, before any
     * measurement has happened; measured sizes read in initViews are therefore still 0.
     */
    public ProfileHeaderLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }


    /**
     * 初始化视图
     */
    private void initViews() {
        // Kept so fitWithTitleBar can later pin the bar to this height.
        titleBarHeight = getResources().getDimensionPixelSize(R.dimen.general_titlebar_height);
        avatarTopMargin = PersonalUtils.dipToPixel(getContext(), 30);

        // 屏幕宽度不超过480时，将头像以及背景部分缩小为原来的0.8倍
        avatarViewHeight = headerBaseHeight;
        avatarViewWidth = avatarBaseHeight;
        if (PluginRely.getDisplayWidth() <= 480) {
            // The casts truncate: at 2x density 800 px × 0.8 = 640 px for the height, and 332 px ×
            // 0.8 = 265.6, stored as 265 px, for the width.
            avatarViewHeight = (int) (headerBaseHeight * 0.8f);
            avatarViewWidth = (int) (avatarBaseHeight * 0.8f);
        }

        headerHeight = avatarViewHeight + avatarTopMargin + PersonalUtils.dipToPixel(getContext(), 50);

        // As the first child it is drawn behind the title bar, the content and the user-info row;
        // it is only headerHeight tall, not the whole layout.
        floatingTags = new FloatingTagView(getContext());
        LayoutParams tagViewParams = new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight);
        addView(floatingTags, tagViewParams);

        titleBar = new TitleBar(getContext());
        titleBar.setId(R.id.id_titlebar);
        addView(titleBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        OppoCompat.hideTitleDivider(titleBar);


        // layoutContent sits below the title bar and stacks the image under the list; because the
        // list is added after the image and padded at the top, the image shows through until the
        // header scrolls over it.
        RelativeLayout layoutContent = new RelativeLayout(getContext());
        LayoutParams contentParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        contentParams.addRule(RelativeLayout.BELOW, titleBar.getId());
        addView(layoutContent, contentParams);

        avatarView = new MultiShapeView(getContext());
        avatarView.setScaleType(1);
        LayoutParams avatarParams = new LayoutParams(avatarViewWidth, avatarViewHeight);
        avatarParams.topMargin = avatarTopMargin;
        avatarParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutContent.addView(avatarView, avatarParams);

        // Subclassed inline so scroll changes, scroll-state changes and flings are tied to this
        // header's layout; inside the subclass getPaddingTop() and getRealScrollY() refer to the
        // list itself.
        recyclerView = new SuperRecyclerView(getContext()) {
            @Override
            protected void onScrollChanged(int l, int t, int oldl, int oldt) {
                super.onScrollChanged(l, t, oldl, oldt);

                if (stickyHeader != null) {
                    // The sticky header is positioned by hand on every scroll so it slides up with
                    // the content. Its top is the title bar bottom minus the scroll offset. Its bottom is
                    // the title bar bottom plus its measured height, minus the same offset. The
                    // next layout pass puts it back where its layout params say.
                    stickyHeader.layout(stickyHeader.getLeft(), titleBar.getBottom() - recyclerView.getRealScrollY(), stickyHeader.getRight(), titleBar.getBottom() + stickyHeader.getMeasuredHeight() - recyclerView.getRealScrollY());
                }

                // Repeated here so the cover tracks every scroll offset, not only layout passes.
                if (ProfileHeaderLayout.this.isScrollToTop()) {
                    scrollCover.layout(0, 0, 0, 0);
                } else {
                    scrollCover.layout(staticLayout.getLeft(), staticLayout.getTop(), staticLayout.getRight(), staticLayout.getBottom());
                }

                // deltaY is the largest offset the header can scroll: top padding plus card and
                // medal-strip heights minus the list's visible height. Example: 1000 + 700 + 100 −
                // 1500 = 300.
                int deltaY = getPaddingTop() + staticLayout.getMeasuredHeight() + medalContainer.getMeasuredHeight() - recyclerView.getMeasuredHeight();

                // Scroll progress is passed as a fraction of that maximum; with deltaY 300, an
                // offset of 150 gives 0.5 and an offset of 300 gives 1.0.
                floatingTags.scrollUpDown(recyclerView.getRealScrollY() * 1.0f / deltaY);
            }

            @Override
            public void onScrollStateChanged(int state) {
                // 0: 滚动停止
                if (state == 0) {
                    // State 0 means the list has come to rest. The same maximum offset picks the
                    // end to settle at: past half of it a positive fling runs, otherwise a
                    // negative one, and the fling override turns either into an exact snap.
                    // Example: deltaY 300 and offset 160 > 150 give fling(0, 1).
                    int deltaY = recyclerView.getPaddingTop() + medalContainer.getMeasuredHeight() + staticLayout.getMeasuredHeight() - recyclerView.getMeasuredHeight();
                    fling(0, getRealScrollY() > deltaY / 2 ? 1 : -1);
                }

                if (ProfileHeaderLayout.this.isScrollToTop()) {
                    scrollCover.layout(0, 0, 0, 0);
                } else {
                    scrollCover.layout(staticLayout.getLeft(), staticLayout.getTop(), staticLayout.getRight(), staticLayout.getBottom());
                }
                super.onScrollStateChanged(state);
            }

            // When the list has children, only the sign of velocityY is used: its magnitude is
            // replaced by a speed derived from the remaining distance, so calls like fling(0, 1)
            // and fling(0, -1) snap to an end. With no children the velocity passes through
            // unchanged.
            @Override
            public boolean fling(int velocityX, int velocityY) {
                if (recyclerView.getChildCount() > 0) {

                    if (velocityY > 0) {
                        // Forward case: the distance by which the header's bottom still lies below
                        // the list's bottom edge. Example: header bottom 1900, list bottom 1600
                        // gives 300 px, which getVelocityByDistance turns into a speed.
                        int deltaY = recyclerView.getChildAt(0).getBottom() - recyclerView.getBottom();

                        deltaY = PersonalUtils.getVelocityByDistance(deltaY);
                        velocityY = deltaY;
                    } else {
                        // Backward case: the distance from the header's current top back to its
                        // resting top at the padding line, which is 0 when the list is unscrolled.
                        // Example: padding 1000, header top 820 gives 180, negated so the list
                        // scrolls back.
                        int deltaY = recyclerView.getPaddingTop() - recyclerView.getChildAt(0).getTop();

                        deltaY = PersonalUtils.getVelocityByDistance(deltaY);
                        velocityY = -deltaY;
                    }

                }
                return super.fling(velocityX, velocityY);
            }
        };
        // Over-scroll effects are off and focus is disabled, so the list neither shows edge
        // effects nor takes focus from other views.
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        recyclerView.setFocusable(false);
        recyclerView.setFocusableInTouchMode(false);
        recyclerView.setLayoutManager(new CustomScrollLayoutManager(getContext()));
        recyclerView.setAdapter(new MultiShapeAdapter(getContext()));
        recyclerView.setAutoLoadMoreEnable(false);
        // Header support is enabled before headerContainer is added as the list's header below.
        recyclerView.setHeaderEnable(true);
        LayoutParams recyclerParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutContent.addView(recyclerView, recyclerParams);

        // headerContainer is the list's header view, so the medal strip and cards inside it scroll
        // with the list.
        headerContainer = new RelativeLayout(getContext());
        // Without this, header content would be clipped at the top padding line and vanish as it
        // scrolls up, instead of sliding over the image.
        recyclerView.setClipToPadding(false);
        recyclerView.addHeaderView(headerContainer);

        staticLayout = new LinearLayout(getContext());
        staticLayout.setId(R.id.id_static_layout);
        staticLayout.setOrientation(LinearLayout.VERTICAL);
        staticLayout.setBackgroundColor(getResources().getColor(R.color.color_fcfcfc));
        LayoutParams staticParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The 38dp margin leaves room for the medal strip, which has no vertical rule and so sits
        // at the container's top; a strip taller than 38dp overlaps the card's top edge.
        // bindMedals sets this margin to 0 when it hides the strip.
        staticParams.topMargin = PersonalUtils.dipToPixel(getContext(), 38);
        headerContainer.addView(staticLayout, staticParams);

        // Clipping is off so medals placed with margins can draw past the strip's bounds; the
        // 200×33dp minimum keeps the background visible even while the strip holds no medals.
        medalContainer = new FrameLayout(getContext());
        medalContainer.setClipChildren(false);
        medalContainer.setClipToPadding(false);
        medalContainer.setId(R.id.profile_medal_container);
        medalContainer.setMinimumWidth(PersonalUtils.dipToPixel(getContext(), 200));
        medalContainer.setMinimumHeight(PersonalUtils.dipToPixel(getContext(), 33));

        LayoutParams medalContainerParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        medalContainerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        medalContainer.setBackgroundResource(R.drawable.profile_medal_container);
        // Added after staticLayout, so the strip draws over the card.
        headerContainer.addView(medalContainer, medalContainerParams);

        // Added after the card and the strip, so while it has a size it receives taps on the card
        // ahead of the card's own children.
        scrollCover = new View(getContext());
        scrollCover.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap opens the rest of the header only when the list is within 10 px of its
                // start; at larger offsets the tap is absorbed with no effect.
                if (recyclerView.getRealScrollY() <= 10) {
                    recyclerView.fling(0, 1);
                }
            }
        });
        LayoutParams scrollCoverParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        // Both rules stretch the cover over exactly the card's vertical span; the scroll callbacks
        // and onLayout later override this by calling layout directly.
        scrollCoverParams.addRule(RelativeLayout.ALIGN_TOP, staticLayout.getId());
        scrollCoverParams.addRule(RelativeLayout.ALIGN_BOTTOM, staticLayout.getId());

        headerContainer.addView(scrollCover, scrollCoverParams);

        medalTipContainer = new LinearLayout(getContext());
        medalTipContainer.setClipChildren(false);
        medalTipContainer.setClipToPadding(false);
        medalTipContainer.setOrientation(LinearLayout.HORIZONTAL);
        medalTipContainer.setId(R.id.profile_medal_tip_container);

        // The tip row is 28dp tall and sits 8dp into the medal strip; bindMedals shows it only
        // when there are no medals to display.
        FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, PersonalUtils.dipToPixel(getContext(), 28));
        containerParams.topMargin = smallMargin;

        medalTipText = new TextView(getContext());
        medalTipText.setIncludeFontPadding(false);

        LinearLayout.LayoutParams tipTextParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tipTextParams.gravity = Gravity.CENTER_VERTICAL;
        tipTextParams.leftMargin = tagLeftMargin;
        // The right margin keeps 60dp between the tip text and the view button.
        tipTextParams.rightMargin = shareQrSize;
        medalTipText.setTextColor(getResources().getColor(R.color.item_h3_text_color));
        medalTipText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);

        medalTipContainer.addView(medalTipText, tipTextParams);

        // Pressed feedback halves the alpha instead of using a state drawable; the pill background
        // is set later by applyThemeColor.
        viewDetailButton = new TextView(getContext()) {
            @Override
            public void setPressed(boolean pressed) {
                super.setPressed(pressed);
                setAlpha(pressed ? 0.5f : 1f);
            }
        };
        viewDetailButton.setIncludeFontPadding(false);
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        buttonParams.rightMargin = tagLeftMargin;
        viewDetailButton.setText("查看");
        viewDetailButton.setIncludeFontPadding(false);
        viewDetailButton.setPadding(padding, PersonalUtils.dipToPixel(getContext(), 5.6f), padding, PersonalUtils.dipToPixel(getContext(), 5.6f));
        viewDetailButton.setGravity(Gravity.CENTER);

        viewDetailButton.setTextColor(getResources().getColor(R.color.color_fcfcfc));
        viewDetailButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);

        medalTipContainer.addView(viewDetailButton, buttonParams);
        medalContainer.addView(medalTipContainer, containerParams);

        // Each of the three cards is a padded RelativeLayout with a 16dp top margin and 20dp side
        // margins, holding a bold title at top-left, a large total pinned right and, for the first
        // two, a smaller weekly line below the total.
        launchLayout = new RelativeLayout(getContext());
        LinearLayout.LayoutParams launchLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        launchLayoutParams.topMargin = mediumMargin;
        launchLayoutParams.rightMargin = launchLayoutParams.leftMargin = sideMargin;
        launchLayout.setPadding(padding, padding, padding, padding);
        staticLayout.addView(launchLayout, launchLayoutParams);

        launchTitle = new TextView(getContext());
        launchTitle.setIncludeFontPadding(false);
        LayoutParams launchTitleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        launchTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        launchTitle.getPaint().setFakeBoldText(true);
        launchTitleParams.topMargin = PersonalUtils.dipToPixel(getContext(), 4);
        launchLayout.addView(launchTitle, launchTitleParams);

        totalLaunchCount = new TextView(getContext());
        // The id is needed so the weekly line can use a BELOW rule against this view.
        totalLaunchCount.setId(R.id.id_profile_total_launch);
        totalLaunchCount.setIncludeFontPadding(false);

        LayoutParams totalLaunchParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        totalLaunchCount.getPaint().setFakeBoldText(true);
        totalLaunchCount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 32);
        totalLaunchParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        launchLayout.addView(totalLaunchCount, totalLaunchParams);

        weekLaunchCount = new TextView(getContext());
        weekLaunchCount.setIncludeFontPadding(false);
        LayoutParams weekLaunchParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        weekLaunchCount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        weekLaunchParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        weekLaunchParams.addRule(RelativeLayout.BELOW, totalLaunchCount.getId());
        weekLaunchParams.topMargin = padding;
        launchLayout.addView(weekLaunchCount, weekLaunchParams);


        readTimeLayout = new RelativeLayout(getContext());
        LinearLayout.LayoutParams readTimeLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        readTimeLayoutParams.topMargin = mediumMargin;
        readTimeLayoutParams.rightMargin = readTimeLayoutParams.leftMargin = sideMargin;
        readTimeLayout.setPadding(padding, padding, padding, padding);
        staticLayout.addView(readTimeLayout, readTimeLayoutParams);

        readTimeTitle = new TextView(getContext());
        LayoutParams readTimeTitleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        readTimeTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        readTimeTitle.getPaint().setFakeBoldText(true);
        readTimeTitleParams.topMargin = PersonalUtils.dipToPixel(getContext(), 4);
        readTimeLayout.addView(readTimeTitle, readTimeTitleParams);


        totalReadTime = new TextView(getContext());
        totalReadTime.setId(R.id.id_profile_total_read_time);
        LayoutParams totalReadTimeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        totalReadTime.getPaint().setFakeBoldText(true);
        totalReadTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 32);
        totalReadTimeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        readTimeLayout.addView(totalReadTime, totalReadTimeParams);


        weekReadTime = new TextView(getContext());
        LayoutParams weekReadTimeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        weekReadTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        weekReadTimeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        weekReadTimeParams.addRule(RelativeLayout.BELOW, totalReadTime.getId());
        weekReadTimeParams.topMargin = padding;
        readTimeLayout.addView(weekReadTime, weekReadTimeParams);


        readBookLayout = new RelativeLayout(getContext());
        // Unlike the other two cards, this one has a fixed 60dp height and no weekly line.
        LinearLayout.LayoutParams readBookLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, shareQrSize);
        readBookLayoutParams.topMargin = mediumMargin;
        readBookLayoutParams.rightMargin = readBookLayoutParams.leftMargin = sideMargin;
        readBookLayout.setPadding(padding, padding, padding, padding);
        staticLayout.addView(readBookLayout, readBookLayoutParams);

        readBookTitle = new TextView(getContext());
        LayoutParams readBookTitleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        readBookTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        readBookTitle.getPaint().setFakeBoldText(true);
        readBookTitleParams.topMargin = PersonalUtils.dipToPixel(getContext(), 4);
        readBookLayout.addView(readBookTitle, readBookTitleParams);


        totalReadBook = new TextView(getContext());
        LayoutParams totalReadBookParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        totalReadBook.getPaint().setFakeBoldText(true);
        totalReadBook.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 32);
        totalReadBookParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        readBookLayout.addView(totalReadBook, totalReadBookParams);


        // Centered text at the bottom of the card stack; bindStatics hides it in share mode and
        // appends the QR block after it.
        expText = new TextView(getContext());
        LinearLayout.LayoutParams expTextParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        expText.setGravity(Gravity.CENTER);
        expText.setPadding(0, mediumMargin, 0, mediumMargin);
        expText.setTextColor(getResources().getColor(R.color.item_h3_text_color));
        expText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        staticLayout.addView(expText, expTextParams);


        // The user-info row is added to this layout last and placed below the title bar, so it
        // draws over the image, the list and the sticky panel; its BELOW rule is added after
        // addView through the same params object.
        RelativeLayout layoutUserInfo = new RelativeLayout(getContext());
        layoutUserInfo.setId(R.id.id_layout_user_info);

        avatarFrame = new AvatartFrameView(getContext());
        avatarFrame.setId(R.id.id_iv_profile_portrait);
        LayoutParams avatarFrameParams = new LayoutParams(avatarSize, avatarSize);
        avatarFrameParams.leftMargin = sideMargin;
        layoutUserInfo.addView(avatarFrame, avatarFrameParams);

        nicknameView = new TextView(PluginRely.getAppContext());
        nicknameView.setIncludeFontPadding(false);
        nicknameView.setId(R.id.profile_nickname);
        nicknameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        nicknameView.setTextColor(getResources().getColor(R.color.color_fcfcfc));
        nicknameView.setGravity(Gravity.CENTER);
        LayoutParams nicknameParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        nicknameParams.leftMargin = PersonalUtils.dipToPixel(getContext(), 6);
        nicknameParams.topMargin = PersonalUtils.dipToPixel(getContext(), 5);
        nicknameParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        nicknameParams.addRule(RelativeLayout.RIGHT_OF, avatarFrame.getId());
        layoutUserInfo.addView(nicknameView, nicknameParams);

        genderIcon = new ImageView(PluginRely.getAppContext());
        int genderSize = PersonalUtils.dipToPixel(getContext(), 20f);
        // This local 2dp padding shadows the 12dp field for the rest of initViews; the cards and
        // tip text above already used the field.
        int padding = PersonalUtils.dipToPixel(getContext(), 2);
        genderIcon.setPadding(padding, padding, padding, padding);
        LayoutParams genderIconParams = new LayoutParams(genderSize, genderSize);
        // Icon and tag share the slot right of the nickname; bindUserInfo makes at most one of
        // them visible.
        genderIconParams.addRule(RelativeLayout.RIGHT_OF, nicknameView.getId());
        genderIconParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        genderIconParams.leftMargin = PersonalUtils.dipToPixel(PluginRely.getAppContext(), 3);
        layoutUserInfo.addView(genderIcon, genderIconParams);

        genderTag = new TextView(PluginRely.getAppContext());
        LayoutParams genderTagParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        genderTagParams.addRule(RelativeLayout.RIGHT_OF, nicknameView.getId());
        genderTagParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        genderTagParams.leftMargin = PersonalUtils.dipToPixel(PluginRely.getAppContext(), 2);
        genderTag.setTextColor(getResources().getColor(R.color.item_h3_text_color));
        genderTag.setGravity(Gravity.CENTER);
        genderTag.setPadding(PersonalUtils.dipToPixel(getContext(), 8), PersonalUtils.dipToPixel(getContext(), 1), PersonalUtils.dipToPixel(getContext(), 8), PersonalUtils.dipToPixel(getContext(), 1));
        genderTag.setBackgroundResource(R.drawable.profile_set_gender_bg);
        genderTag.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        genderTag.setText("设置性别");
        layoutUserInfo.addView(genderTag, genderTagParams);

        // Added after layoutContent, so it lies over the image and the list and takes taps there;
        // its height is set from the list padding further down.
        stickyHeader = new RelativeLayout(getContext());
        LayoutParams stickParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        stickParams.addRule(RelativeLayout.BELOW, titleBar.getId());
        addView(stickyHeader, stickParams);

        LayoutParams userInfoParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(layoutUserInfo, userInfoParams);

        ((LayoutParams) layoutUserInfo.getLayoutParams()).addRule(BELOW, titleBar.getId());

        // Tapping the panel sends a scrolled list back to its start through the backward fling
        // path; at offset 0 it does nothing.
        stickyHeader.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recyclerView.getRealScrollY() > 0) {
                    recyclerView.fling(0, -1);
                }
            }
        });


        // Deferred to the message queue so the measured sizes read here are real rather than the
        // zeros available during construction. The padding becomes the larger of the image's
        // bottom and the space left when card and strip are anchored to the bottom. Example: image
        // bottom 1000, height 1800, card 700, strip 100 give max(1000, 1000) = 1000.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                int newTop = Math.max(avatarView.getBottom(),
                        getMeasuredHeight() - staticLayout.getMeasuredHeight() - medalContainer.getMeasuredHeight());

                // Padding and panel height change only when the computed top differs, so an
                // unchanged value triggers no extra layout request.
                if (recyclerView.getPaddingTop() != newTop) {
                    recyclerView.setPadding(0, newTop, 0, 0);

                    ViewGroup.LayoutParams params = stickyHeader.getLayoutParams();
                    // The sticky panel is 20 px taller than the padding, so it reaches slightly
                    // past the header's top edge.
                    params.height = newTop + 20;

                    stickyHeader.requestLayout();
                }
            }
        });

        // 小屏时直接按缩小后的头像尺寸设置列表顶部留白
        if (PluginRely.getDisplayWidth() <= 480) {
            // This runs in the constructor, where measured heights are still 0, so the second term
            // is 0 and newTop is just the scaled image height plus its 30dp margin; the runnable
            // posted above may replace it after layout.
            int newTop = Math.max(avatarViewHeight + avatarTopMargin, getMeasuredHeight() - staticLayout.getMeasuredHeight() - medalContainer.getMeasuredHeight());
            recyclerView.setPadding(0, newTop, 0, 0);

            ViewGroup.LayoutParams params = stickyHeader.getLayoutParams();
            params.height = newTop + 20;
            stickyHeader.requestLayout();
        }

    }

    /**
     * 适配Title Bar
     *
     * @param fitsSystemWindows 是否允许沉浸
     */
    public void fitWithTitleBar(boolean fitsSystemWindows) {
        // Forwards the immersive flag, then pins the bar's height to the dimension read in
        // initViews.
        titleBar.setImmersive(fitsSystemWindows);
        titleBar.getLayoutParams().height = titleBarHeight;
    }

    /**
     * Binds in normal, non-share mode.
     */
    public void setData(Profile profile) {
        setData(profile, false);
    }

    /**
     * Does nothing when profile or its body is null.
     */
    public void setData(Profile profile, boolean isShare) {
        if (profile != null && profile.body != null) {
            try {
                // Any failure falls back to white, including an unparsable color and a null
                // userInfo, because its NullPointerException is caught by the same handler.
                themeColor = Color.parseColor(profile.body.userInfo.bgColor);
            } catch (Exception e) {
                themeColor = Color.WHITE;
            }
            // themeColor is already set at this point, and bindStatics, which reads it for
            // share-mode tints, runs last.
            bindUserInfo(profile);
            bindAvatar(profile, isShare);
            applyThemeColor(themeColor);
            bindMedals(profile, isShare);
            bindStatics(profile, isShare);
        }
    }

    /**
     * Only acts for a non-null anchor. It hides the title bar, sets top margins of 24dp on the
     * user-info row and 54dp on the image, sets the list padding from the unscaled 400dp height
     * plus 54dp, and sizes the tag layer to the anchor's measured width. The parameters are
     * changed in place and take effect when the views are next laid out.
     */
    public void resolveLayout(View anchorView) {
        if (anchorView != null) {
            PersonalUtils.hideView(titleBar);

            ((LayoutParams) findViewById(R.id.id_layout_user_info).getLayoutParams()).topMargin = PersonalUtils.dipToPixel(getContext(), 24);

            int newMargin = PersonalUtils.dipToPixel(getContext(), 54);
            ((LayoutParams) avatarView.getLayoutParams()).topMargin = newMargin;
            // Example at 3x density: 1200 + 162 = 1362 px of top padding.
            recyclerView.setPadding(0, headerBaseHeight + newMargin, 0, 0);

            floatingTags.getLayoutParams().width = anchorView.getMeasuredWidth();
            floatingTags.getLayoutParams().height = headerHeight;

        }
    }

    /**
     * Joins the number and its unit, then sizes only the unit with an absolute span of
     * mediumMargin pixels. Example: "12" + "h" gives a length-3 string with the span over index 2
     * to 3.
     */
    public SpannableString handleText(String text, String unit) {
        SpannableString tmp = new SpannableString(text + unit);
        tmp.setSpan(new AbsoluteSizeSpan(mediumMargin), tmp.length() - unit.length(), tmp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return tmp;
    }


    /**
     * 绑定用户信息相关数据
     */
    private void bindUserInfo(Profile profile) {
        // Gender "1" shows the male icon and "2" the female icon; any other value, null included,
        // hides the icon and shows the set-gender tag only when editGender.canEdit is true.
        if (profile.body.userInfo != null) {
            if ("1".equals(profile.body.userInfo.gender)) {
                genderIcon.setImageResource(R.drawable.male_icon);
                genderIcon.setVisibility(VISIBLE);
                genderTag.setVisibility(View.GONE);
            } else if ("2".equals(profile.body.userInfo.gender)) {
                genderIcon.setImageResource(R.drawable.female_icon);
                genderIcon.setVisibility(VISIBLE);
                genderTag.setVisibility(View.GONE);
            } else {
                genderTag.setVisibility(profile.body.userInfo.editGender.canEdit ? View.VISIBLE : View.GONE);
                genderIcon.setVisibility(View.GONE);
            }
            // The nickname is set whichever gender branch ran.
            nicknameView.setText(profile.body.userInfo.userNick);
        }
    }

    /**
     * 绑定图片
     */
    private void bindAvatar(Profile profile, boolean isShare) {
        if (profile.body.userInfo != null) {
            Profile.Body.UserInfo info = profile.body.userInfo;
            // The frame view receives both the frame and the avatar values; the large image is
            // requested twice, once into avatarView and once only for its callback.
            avatarFrame.setFrame(info.avatarFrame, info.avatar);
            ImageLoadUtils.loadImageQuick(avatarView, info.profileImg);

            // Tags are set only after the profile image loads successfully, with !isShare as the
            // second argument; on error no tags are set.
            ImageLoadUtils.loadImageQuick(info.profileImg, new ImageLoadUtils.ImageLoadCallback() {
                @Override
                public void onSuccess(Bitmap bitmap, boolean fromLocal) {

                    if (profile.body.cateTags != null) {
                        floatingTags.setTags(profile.body.cateTags, !isShare);
                    }
                }

                @Override
                public void onError() {

                }
            });
        }
    }

    /**
     * 按主题色设置背景、文字及各卡片颜色
     */
    private void applyThemeColor(int color) {
        // Uses the theme color as the whole layout's background, at full strength for titles and
        // totals, through the helper's 0.65 variant for weekly lines, its 0.1 variant for the
        // rounded 8dp card fills, and at full strength for the pill behind the view button.
        setBackgroundColor(color);
        launchTitle.setTextColor(color);
        totalLaunchCount.setTextColor(color);
        weekLaunchCount.setTextColor(PersonalUtils.getAlphaColor(color, 0.65f));
        readTimeTitle.setTextColor(color);
        totalReadTime.setTextColor(color);
        weekReadTime.setTextColor(PersonalUtils.getAlphaColor(color, 0.65f));

        readBookTitle.setTextColor(color);
        totalReadBook.setTextColor(color);
        int alphaColor = PersonalUtils.getAlphaColor(color, 0.1f);
        int radius = PersonalUtils.dipToPixel(getContext(), 8);
        launchLayout.setBackgroundDrawable(PersonalUtils.getShapeRoundBg(0, alphaColor, radius, alphaColor));
        readBookLayout.setBackgroundDrawable(PersonalUtils.getShapeRoundBg(0, alphaColor, radius, alphaColor));
        readTimeLayout.setBackgroundDrawable(PersonalUtils.getShapeRoundBg(0, alphaColor, radius, alphaColor));
        viewDetailButton.setBackgroundDrawable(PersonalUtils.getShapeRoundBg(0, color, PersonalUtils.dipToPixel(getContext(), 33.3f), color));
    }

    /**
     * 阅读统计数据
     */
    private void bindStatics(Profile profile, boolean isShare) {
        // A null staticsData leaves every card as it was.
        Profile.Body.StaticsData data = profile.body.staticsData;


        // Each section is bound only when present; a missing section keeps whatever text it had
        // before.
        if (data != null) {
            if (data.launchTimeInfo != null) {
                launchTitle.setText(data.launchTimeInfo.total.title);
                totalLaunchCount.setText(handleText(data.launchTimeInfo.total.num, data.launchTimeInfo.total.unit));
                // A weekly count of "0" hides the weekly line; otherwise the line is title, number
                // and unit joined, e.g. "This week " + "3" + " times".
                if ("0".equals(data.launchTimeInfo.week.num)) {
                    weekLaunchCount.setVisibility(View.GONE);
                } else {
                    weekLaunchCount.setText(String.format("%s%s%s", data.launchTimeInfo.week.title, data.launchTimeInfo.week.num, data.launchTimeInfo.week.unit));
                    weekLaunchCount.setVisibility(View.VISIBLE);
                }
            }

            if (data.readTimeInfo != null) {
                readTimeTitle.setText(data.readTimeInfo.total.title);
                totalReadTime.setText(handleText(data.readTimeInfo.total.num, data.readTimeInfo.total.unit));
                weekReadTime.setText(String.format("%s%s%s", data.readTimeInfo.week.title, data.readTimeInfo.week.num, data.readTimeInfo.week.unit));
                if ("0".equals(data.readTimeInfo.week.num)) {
                    weekReadTime.setVisibility(View.GONE);
                } else {
                    weekReadTime.setText(String.format("%s%s%s", data.readTimeInfo.week.title, data.readTimeInfo.week.num, data.readTimeInfo.week.unit));
                    weekReadTime.setVisibility(View.VISIBLE);
                }
            }

            if (data.readBookInfo != null) {
                readBookTitle.setText(data.readBookInfo.title);
                totalReadBook.setText(handleText(data.readBookInfo.num, data.readBookInfo.unit));
            }

            // The text is set in both modes, though share mode hides it on the next line.
            expText.setText(data.expText);

            expText.setVisibility(isShare ? GONE : VISIBLE);

            // Share mode appends a 60dp QR image, tinted with themeColor through a color filter,
            // followed by a title and a description in the same color, to the bottom of
            // staticLayout.
            if (isShare) {

                MultiShapeView qrImageView = new MultiShapeView(getContext());
                ImageLoadUtils.loadImageQuick(qrImageView, profile.body.qrImg);
                LinearLayout.LayoutParams qrParams = new LinearLayout.LayoutParams(shareQrSize, shareQrSize);
                qrParams.gravity = Gravity.CENTER;
                qrParams.topMargin = PersonalUtils.dipToPixel(getContext(), 48);
                staticLayout.addView(qrImageView, qrParams);
                qrImageView.setColorFilter(themeColor);

                TextView shareTitleText = new TextView(getContext());
                shareTitleText.setIncludeFontPadding(false);
                shareTitleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                shareTitleText.setText(getResources().getString(R.string.share_title));
                shareTitleText.setTextColor(themeColor);
                LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                shareTitleText.setGravity(Gravity.CENTER_HORIZONTAL);
                textParams.topMargin = smallMargin;
                staticLayout.addView(shareTitleText, textParams);

                TextView shareDescText = new TextView(getContext());
                shareDescText.setIncludeFontPadding(false);
                shareDescText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                shareDescText.setText(getResources().getString(R.string.share_desc));
                shareDescText.setTextColor(themeColor);
                LinearLayout.LayoutParams descParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                shareDescText.setGravity(Gravity.CENTER_HORIZONTAL);
                descParams.topMargin = PersonalUtils.dipToPixel(getContext(), 3);
                descParams.bottomMargin = PersonalUtils.dipToPixel(getContext(), 14);
                staticLayout.addView(shareDescText, descParams);
            }

        }
    }

    /**
     * 绑定勋章信息数据
     */
    private void bindMedals(Profile profile, boolean isShare) {
        // Either fills the medal strip or, without medals, shows the tip row or hides the strip.
        Profile.Body.MedalInfo medalInfo = profile.body.medalInfo;

        // A null medalInfo, a null list or an empty list all take the else branch.
        if (medalInfo != null && medalInfo.list != null && medalInfo.list.size() != 0) {
            PersonalUtils.hideView(medalTipContainer);
            // medalLayout is created on first use and reused afterwards, with its old medals
            // cleared first, so repeated binds do not stack rows.
            if (medalLayout == null) {
                medalLayout = new LinearLayout(getContext());
                medalLayout.setClipChildren(false);
                medalLayout.setClipToPadding(false);
                // The row is 50dp tall and centered horizontally in the strip.
                medalContainer.addView(medalLayout, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, medalContainerHeight));
                ((FrameLayout.LayoutParams) medalLayout.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;
            } else {
                medalLayout.removeAllViews();
            }

            // Each medal is a 40dp square, 4dp from the top and 24dp from its left neighbor; the
            // first medal has no left margin.
            for (int i = 0; i < medalInfo.list.size(); i++) {
                MultiShapeView imageView = new MultiShapeView(getContext());

                ImageLoadUtils.loadImageQuick(imageView, medalInfo.list.get(i).image);

                LinearLayout.LayoutParams imageViewParams = new LinearLayout.LayoutParams(medalSize, medalSize);

                if (i > 0) {
                    imageViewParams.leftMargin = PersonalUtils.dipToPixel(getContext(), 24);
                }

                imageViewParams.topMargin = PersonalUtils.dipToPixel(getContext(), 4);
                medalLayout.addView(imageView, imageViewParams);
            }

            // 奖章超过2个时，为勋章布局左右添加额外的padding
            if (medalInfo.list.size() > 2) {
                // Example: 3 medals take 3×40 + 2×24 + 2×40 = 248dp of width.
                int padding = PersonalUtils.dipToPixel(getContext(), 40);
                medalLayout.setPadding(padding, medalLayout.getPaddingTop(), padding, medalLayout.getPaddingBottom());
            }
        } else {
            // Without medals, the tip is shown only for an editable profile that is not being
            // shared. Otherwise the strip is hidden and the card moves up into its gap. When
            // userInfo is present, editGender must not be null on this path.
            if (profile.body.userInfo != null && profile.body.userInfo.editGender.canEdit && !isShare) {
                PersonalUtils.showViews(medalTipContainer);
                // The default text is set only when medalInfo exists; with a null medalInfo the
                // tip keeps its previous text.
                if (medalInfo != null)
                    medalTipText.setText(medalInfo.defaultText);
            } else {
                PersonalUtils.hideView(medalContainer);
                ((LayoutParams) staticLayout.getLayoutParams()).topMargin = 0;
            }

        }

    }

    /**
     * True when the header's bottom is within view: either the padded content fits inside this
     * layout, or the scroll offset has brought its remaining height within 10 px of this layout's
     * height. Example: height 1800, content 2100, offset 295 give 1805 ≤ 1810, so true.
     */
    public boolean isScrollToTop() {
        int contentHeight = medalContainer.getMeasuredHeight() + staticLayout.getMeasuredHeight() + recyclerView.getPaddingTop();

        return contentHeight <= getMeasuredHeight() || contentHeight - recyclerView.getRealScrollY() <= getMeasuredHeight() + 10;

    }


    /**
     * super lays out all descendants, applying the cover's alignment rules; collapsing it
     * afterwards overrides that placement whenever the header is fully in view.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        if (isScrollToTop()) {
            scrollCover.layout(0, 0, 0, 0);
        }
    }

    /**
     * 延迟500毫秒后让列表滚动1像素
     */
    public void onViewStateStore(boolean isShowLoc) {
        // A 1 px scroll 500 ms later passes through onScrollChanged, which places the sticky panel
        // and the cover again and refreshes the tag progress from the current offset.
        if (recyclerView != null) {
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    recyclerView.scrollBy(0, 1);
                }
            }, 500);
        }
    }


}
