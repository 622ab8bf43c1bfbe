/*
 * Builds a swipeable floating audio-player bar entirely in code: a full-width content row (cover,
 * book and chapter text, duration, previous/next buttons, seek bar, add-to-shelf button), followed
 * by a delete button that sits past the right edge until the view is scrolled. The constructor
 * runs initViews, which calls initBookInfo and then initControls, and only afterwards runs
 * initTouchConfig, because the settle threshold is derived from the delete button width. Touch
 * input flows from dispatchTouchEvent, which records the down point and toggles host gestures,
 * through onInterceptTouchEvent, which takes over horizontal drags that start on the add-to-shelf
 * area, into onTouchEvent, which scrolls the content and then opens or closes it with an
 * animation. Show and hide slide the whole view with translation animations and keep the public
 * isShown and isTranslating flags up to date.
 */
package com.torbedor.personal.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.personal.R;
import com.torbedor.personal.util.CommonUtils;
import com.torbedor.personal.widget.drawable.SeekBarLoadingThumbDrawable;

/**
 * Horizontal LinearLayout whose first child fills the width and whose second child, the delete
 * button, is revealed by scrolling this view between 0 and deleteBtnWidth.
 */
public class AuditionFloatView extends LinearLayout {

    /**
     * Child views are public so callers can fill in text, cover and progress directly.
     */
    public ImageView nextButton;
    public ImageView prevButton;
    public TextView bookChapterText;
    public TextView bookNameText;
    public TextView durationText;
    public TextView addToShelfText;
    public NoRequestLayoutSeekBar seekBar;
    public SeekBarLoadingThumbDrawable loadingThumb;
    public AdapterImageView bookCover;
    private RelativeLayout container;
    private FrameLayout addToShelfLayout;
    public FrameLayout deleteLayout;
    private RelativeLayout bookInfoLayout;
    private RelativeLayout controlLayout;
    /**
     * 10dp gap used as right padding, as extra container height and as extra slide distance in the
     * hide animations.
     */
    private int edgePadding;

    /**
     * lastX is the previous x used for incremental scrolling; downX/downY hold the gesture start
     * and may be re-anchored once by onInterceptTouchEvent.
     */
    private int lastX, lastY;
    private int downX, downY;
    /**
     * Set on up or cancel when the finger travelled at least touchSlop horizontally, and cleared
     * again when onTouchEvent finishes the gesture.
     */
    private boolean moved;
    private int touchSlop;
    /**
     * True once the down point has been re-anchored for the current intercepted drag, so the
     * anchor moves only on the first intercepted move.
     */
    private boolean hasDownPoint;
    /**
     * Scratch array reused by isPointInView so hit testing allocates nothing per event.
     */
    private float[] tempPoint;

    /**
     * Half of deleteBtnWidth; a slow release with scrollX above this opens, otherwise the row
     * closes.
     */
    private int halfScrollThreshold;
    private ValueAnimator openAnimator;
    private ValueAnimator closeAnimator;
    /**
     * Written only by the open and close animation end callbacks.
     */
    private boolean isOpened;
    /**
     * True while an open or close scroll animation runs; down events are swallowed meanwhile.
     */
    private boolean isScrollAnimating;
    private int maxFlingVelocity;
    /**
     * Pointer id captured on down and used to read the release velocity.
     */
    private int activePointerId;

    private Drawable addIcon;
    private Drawable onShelfIcon;
    private Drawable deleteIcon;
    private View divider;
    private ObjectAnimator showAnimator;
    /**
     * Shared duration in milliseconds for the show and hide translation animations.
     */
    private static int animDuration = 500;
    public BitmapDrawable defaultCover;

    private VelocityTracker velocityTracker;
    /**
     * Becomes true when the show animation ends and false when a hide animation ends.
     */
    public boolean isShown;
    /**
     * Width of the delete button and also the maximum horizontal scroll, so a full open exposes
     * exactly that button.
     */
    private int deleteBtnWidth;
    /**
     * True while a show or hide translation runs; down events are swallowed meanwhile.
     */
    public boolean isTranslating;

    public AuditionFloatView(Context context) {
        this(context, null);
    }

    public AuditionFloatView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * initViews must run before initTouchConfig: halfScrollThreshold is deleteBtnWidth / 2, and
     * with the order reversed it would be computed from 0.
     */
    public AuditionFloatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews(context);

        initTouchConfig(context);


    }

    /**
     * Adds two children to this view: the full-width container holding the player content, then
     * deleteLayout, which is laid out after it and so stays off-screen until scrolled into view.
     */
    private void initViews(Context context) {

        edgePadding = CommonUtils.dipToPixel(context, 10);

        // Both shelf icons are built once and tinted here; resetAdd2BookShelfBtn later swaps
        // between them.
        addIcon = new BitmapDrawable(VolleyLoader.getInstance().get(context, R.drawable.icon_add_to_shelf));
        addIcon.setColorFilter(new PorterDuffColorFilter(PluginRely.getColor(R.color.ff_9498AD), PorterDuff.Mode.SRC_ATOP));
        onShelfIcon = new BitmapDrawable(VolleyLoader.getInstance().get(context, R.drawable.icon_on_the_shelf));
        onShelfIcon.setColorFilter(new PorterDuffColorFilter(PluginRely.getColor(R.color.color_26222222), PorterDuff.Mode.SRC_IN));
        deleteIcon = getResources().getDrawable(R.drawable.icon_delete);
        // The cast requires the default cover resource to be a bitmap drawable, otherwise a
        // ClassCastException is thrown.
        defaultCover = (BitmapDrawable) PluginRely.getAppContext().getResources().getDrawable(R.drawable.cover_default);

        setId(R.id.id_voice_float_view);
        setOrientation(HORIZONTAL);
        setPadding(0, 0, edgePadding, 0);
        setBackgroundResource(R.drawable.bg_round_shadow_full_left);

        container = new RelativeLayout(context);

        // Clipping is disabled so the cover shadow and other children can draw beyond their
        // bounds.
        container.setClipToPadding(false);
        container.setClipChildren(false);
        container.setId(R.id.id_rl_container);
        container.setBackgroundColor(context.getResources().getColor(R.color.color_fcfcfc));
        container.setPadding(CommonUtils.dipToPixel(context, 5), 0, 0, 0);
        // Height is 63dp plus edgePadding, i.e. 73dp; the left margin leaves space for the rounded
        // shadow background.
        LayoutParams containerParams = new LayoutParams(LayoutParams.MATCH_PARENT, CommonUtils.dipToPixel(context, 63) + edgePadding);
        containerParams.leftMargin = CommonUtils.dipToPixel(context, 9);
        addView(container, containerParams);

        FrameLayout layout = new FrameLayout(context);
        // This id is the anchor for the RIGHT_OF rules of bookInfoLayout and controlLayout.
        layout.setId(R.id.id_voice_book_view);

        int coverSize = CommonUtils.dipToPixel(context, 70);

        int shadowSize = CommonUtils.dipToPixel(context, 66);
        // The cover frame is 66dp wide and 70dp tall, vertically centred in the container.
        RelativeLayout.LayoutParams auditionCoverParams = new RelativeLayout.LayoutParams(shadowSize, coverSize);
        auditionCoverParams.addRule(RelativeLayout.CENTER_VERTICAL);

        container.addView(layout, auditionCoverParams);

        View shadow = new View(context);
        shadow.setBackgroundResource(R.drawable.shadow_cover);

        int shadowChildSize = CommonUtils.dipToPixel(context, 66);
        FrameLayout.LayoutParams shadowParams = new FrameLayout.LayoutParams(shadowChildSize, shadowChildSize);
        shadowParams.topMargin = CommonUtils.dipToPixel(context, 2);
        shadow.setLayoutParams(shadowParams);

        layout.addView(shadow);

        bookCover = new AdapterImageView(context);
        // The cover starts as a 50dp square showing defaultCover; bindBookType may later change
        // its height.
        bookCover.setWH(1, 1);
        bookCover.setShape(2);
        bookCover.setImageDrawable(defaultCover);

        int coverChildSize = CommonUtils.dipToPixel(context, 50);
        FrameLayout.LayoutParams coverParams = new FrameLayout.LayoutParams(coverChildSize, coverChildSize);
        coverParams.topMargin = CommonUtils.dipToPixel(context, 8);
        coverParams.leftMargin = CommonUtils.dipToPixel(context, 8);
        bookCover.setLayoutParams(coverParams);

        layout.addView(bookCover);

        // Its id is the anchor for the LEFT_OF rules, so the info and control rows end where this
        // 60dp-wide, right-aligned button begins.
        addToShelfLayout = new FrameLayout(context);
        addToShelfLayout.setClipToPadding(false);
        addToShelfLayout.setClipChildren(false);
        addToShelfLayout.setId(R.id.id_rl_voice_float_add_bookshelf);
        addToShelfLayout.setBackgroundColor(context.getResources().getColor(R.color.C_898C90));

        RelativeLayout.LayoutParams addToShelfParams = new RelativeLayout.LayoutParams(CommonUtils.dipToPixel(context, 60), LayoutParams.MATCH_PARENT);
        addToShelfParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        addToShelfText = new TextView(context);

        FrameLayout.LayoutParams textViewParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textViewParams.gravity = Gravity.CENTER;

        // setCompoundDrawables uses the drawable's existing bounds, so they must be set first or
        // the icon would not be drawn.
        addIcon.setBounds(0, 0, CommonUtils.dipToPixel(context, 20), CommonUtils.dipToPixel(context, 20));
        addToShelfText.setCompoundDrawables(null, addIcon, null, null);
        addToShelfText.setCompoundDrawablePadding(CommonUtils.dipToPixel(context, 6));
        addToShelfText.setTextColor(context.getResources().getColor(R.color.ff_9498AD));
        addToShelfText.setTextSize(11);
        addToShelfText.setSingleLine();
        addToShelfText.setEllipsize(TextUtils.TruncateAt.END);
        addToShelfText.setText(context.getResources().getString(R.string.add_to_bookshelf));

        addToShelfLayout.addView(addToShelfText, textViewParams);

        container.addView(addToShelfLayout, addToShelfParams);

        initBookInfo(context);

        initControls(context);

        // 50dp; initTouchConfig derives the settle threshold from this value.
        deleteBtnWidth = CommonUtils.dipToPixel(context, 50);
        deleteLayout = new FrameLayout(context);

        // Thin 0.3dp by 32dp vertical line at the left of the delete area; resetAdd2BookShelfBtn
        // hides it once the book is on the shelf.
        divider = new View(context);
        divider.setBackgroundColor(context.getResources().getColor(R.color.item_h4_text_color));
        FrameLayout.LayoutParams containerChildParams = new FrameLayout.LayoutParams(CommonUtils.dipToPixel(context, 0.3f), CommonUtils.dipToPixel(context, 32));
        containerChildParams.gravity = Gravity.CENTER_VERTICAL;
        deleteLayout.addView(divider, containerChildParams);


        deleteLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shape_right_round_bg_add));

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(deleteBtnWidth, ViewGroup.LayoutParams.MATCH_PARENT);

        ImageView delete = new ImageView(context);

        FrameLayout.LayoutParams deleteLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        deleteLayoutParams.gravity = Gravity.CENTER;
        delete.setImageDrawable(deleteIcon);

        deleteLayout.addView(delete, deleteLayoutParams);

        // Added last, so it comes after the full-width container in the horizontal order.
        addView(deleteLayout, params);

    }

    /**
     * Places the info row between the cover and the add-to-shelf button: duration text on the
     * right, book name and chapter on the left.
     */
    private void initBookInfo(Context context) {

        bookInfoLayout = new RelativeLayout(context);
        bookInfoLayout.setId(R.id.id_ll_book_info);
        RelativeLayout.LayoutParams infoLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        infoLayoutParams.topMargin = CommonUtils.dipToPixel(context, 14);
        bookInfoLayout.setPadding(CommonUtils.dipToPixel(context, 7), 0, CommonUtils.dipToPixel(context, 15), 0);
        infoLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.id_voice_book_view);
        infoLayoutParams.addRule(RelativeLayout.LEFT_OF, R.id.id_rl_voice_float_add_bookshelf);

        container.addView(bookInfoLayout, infoLayoutParams);

        durationText = new TextView(context);
        durationText.setId(R.id.id_tv_duration);
        durationText.setIncludeFontPadding(true);
        durationText.setTextColor(context.getResources().getColor(R.color.color_common_text_tertiary));
        durationText.setTextSize(12);
        durationText.setText("00:00");

        // Duration is pinned to the right edge of the row; the title block reserves 45dp of right
        // margin so the two do not overlap.
        durationText.setGravity(Gravity.RIGHT);
        RelativeLayout.LayoutParams params_vp_count = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params_vp_count.addRule(RelativeLayout.CENTER_VERTICAL);
        params_vp_count.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        bookInfoLayout.addView(durationText, params_vp_count);

        LinearLayout infoTitleLayout = new LinearLayout(context);
        RelativeLayout.LayoutParams infoTitleLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        infoTitleLayout.setOrientation(LinearLayout.HORIZONTAL);
        infoTitleLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        infoTitleLayoutParams.rightMargin = CommonUtils.dipToPixel(context, 45);
        bookInfoLayout.addView(infoTitleLayout, infoTitleLayoutParams);

        bookNameText = new TextView(context);
        bookNameText.setIncludeFontPadding(false);
        bookNameText.setId(R.id.id_tv_book_name);
        bookNameText.setTextColor(context.getResources().getColor(R.color.color_common_text_primary));
        bookNameText.setTextSize(12);
        bookNameText.setSingleLine();
        bookNameText.setEllipsize(TextUtils.TruncateAt.END);
        // Capping the name at 166dp leaves room for the chapter text that follows it in the same
        // row.
        bookNameText.setMaxWidth(CommonUtils.dipToPixel(context,166));
        LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        nameParams.gravity = Gravity.CENTER_VERTICAL;
        nameParams.rightMargin = CommonUtils.dipToPixel(context, 5);

        infoTitleLayout.addView(bookNameText, nameParams);

        bookChapterText = new TextView(context);
        bookChapterText.setIncludeFontPadding(false);
        bookChapterText.setId(R.id.id_tv_book_chapter);
        bookChapterText.setTextColor(context.getResources().getColor(R.color.color_common_text_primary));
        bookChapterText.setTextSize(12);
        bookChapterText.setSingleLine();
        bookChapterText.setGravity(Gravity.CENTER_VERTICAL);
        bookChapterText.setEllipsize(TextUtils.TruncateAt.END);
        LinearLayout.LayoutParams chapterParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        chapterParams.gravity = Gravity.CENTER_VERTICAL;

        infoTitleLayout.addView(bookChapterText, chapterParams);

    }

    /**
     * Builds the control row below bookInfoLayout, so initBookInfo must already have run for
     * bookInfoLayout.getId() to be valid; previous sits on the left, next on the right, and the
     * seek bar fills the space between them.
     */
    private void initControls(Context context) {

        int controlSize = CommonUtils.dipToPixel(context, 28);
        int controlWidth = CommonUtils.dipToPixel(context, 28);

        controlLayout = new RelativeLayout(context);
        controlLayout.setClipChildren(false);
        controlLayout.setClipToPadding(false);
        RelativeLayout.LayoutParams controlLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        controlLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.id_voice_book_view);
        controlLayoutParams.addRule(RelativeLayout.LEFT_OF, R.id.id_rl_voice_float_add_bookshelf);
        controlLayoutParams.addRule(RelativeLayout.BELOW, bookInfoLayout.getId());
        controlLayout.setPadding(0, CommonUtils.dipToPixel(context, 10), CommonUtils.dipToPixel(context, 8), 0);


        container.addView(controlLayout, controlLayoutParams);

        prevButton = new ImageView(context);
        prevButton.setId(R.id.id_iv_pre);
        prevButton.setBackgroundResource(R.drawable.voice_play_control_selector);
        RelativeLayout.LayoutParams preLayoutParams = new RelativeLayout.LayoutParams(controlSize, controlWidth);
        preLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        Drawable preButtonDrawable = new BitmapDrawable(VolleyLoader.getInstance().get(context,R.drawable.voice_player_control_left));
        // Both arrow bitmaps get the same fixed colour filter in SRC_IN mode, recolouring only
        // their opaque pixels.
        preButtonDrawable.setColorFilter(new PorterDuffColorFilter(0x26000000, PorterDuff.Mode.SRC_IN));
        prevButton.setImageDrawable(preButtonDrawable);

        controlLayout.addView(prevButton, preLayoutParams);

        nextButton = new ImageView(context);
        nextButton.setId(R.id.id_iv_next);
        nextButton.setBackgroundResource(R.drawable.voice_play_control_selector);
        RelativeLayout.LayoutParams nextLayoutParams = new RelativeLayout.LayoutParams(controlSize, controlWidth);
        nextLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        nextLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        Drawable nextButtonDrawable = new BitmapDrawable(VolleyLoader.getInstance().get(context,R.drawable.voice_player_control_right));
        nextButtonDrawable.setColorFilter(new PorterDuffColorFilter(0x26000000, PorterDuff.Mode.SRC_IN));
        nextButton.setImageDrawable(nextButtonDrawable);
        controlLayout.addView(nextButton, nextLayoutParams);

        // The seek bar's RIGHT_OF and LEFT_OF rules need the ids of the two buttons, so it is
        // created after them.
        seekBar = new NoRequestLayoutSeekBar(context);
        seekBar.setId(R.id.id_voice_seekbar);
        RelativeLayout.LayoutParams seekbarLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        seekbarLayoutParams.addRule(RelativeLayout.LEFT_OF, nextButton.getId());
        seekbarLayoutParams.addRule(RelativeLayout.RIGHT_OF, prevButton.getId());
        seekbarLayoutParams.leftMargin = CommonUtils.dipToPixel(context, 3);
        seekbarLayoutParams.rightMargin = CommonUtils.dipToPixel(context, 3);
        seekbarLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        seekBar.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.voice_seek_bar_second_loading));
        seekBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.voice_play_control_seek_style));
        // The thumb is a drawable bound to this seek bar and replaces the default thumb.
        loadingThumb = new SeekBarLoadingThumbDrawable(seekBar);
        loadingThumb.setPlayState(-1);
        seekBar.setThumb(loadingThumb);
        seekBar.setThumbOffset(0);
        // 8dp of vertical padding enlarges the touch target without enlarging the track.
        seekBar.setPadding(0, CommonUtils.dipToPixel(context, 8), 0, CommonUtils.dipToPixel(context, 8));
        seekBar.setProgress(0);
        seekBar.setSecondaryProgress(0);
        // Assumes the progress drawable resource is a layer list with at least three layers; the
        // third layer is tinted with the theme colour.
        LayerDrawable layerDrawable = (LayerDrawable) seekBar.getProgressDrawable();
        layerDrawable.getDrawable(2).setColorFilter(
                new PorterDuffColorFilter(PluginRely.getColor(R.color.theme_red_font_color), PorterDuff.Mode.SRC_ATOP));

        controlLayout.addView(seekBar, seekbarLayoutParams);

    }

    /**
     * Adds nothing; measurement is left to LinearLayout.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }


    /**
     * Slop and maximum fling velocity come from the platform so thresholds scale with screen
     * density.
     */
    private void initTouchConfig(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        halfScrollThreshold = deleteBtnWidth / 2;
        maxFlingVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
    }


    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        super.setPadding(left, top, right, bottom);
    }

    /**
     * Sees every event before children do, so it records gesture state even when a child ends up
     * consuming the touch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                moved = false;
                // Down resets per-gesture state; if a scroll or translation animation is running
                // it returns true without dispatching, so neither the children nor onTouchEvent
                // see this press.
                activePointerId = ev.getPointerId(0);
                lastX = downX = (int) ev.getX();
                lastY = downY = (int) ev.getY();
                hasDownPoint = false;
                if (isScrollAnimating || isTranslating)
                    return true;
                break;
            case MotionEvent.ACTION_MOVE:
                // Host gestures are turned off while the finger moves and turned back on at up or
                // cancel, so outer swipes do not compete with this row.
                PluginRely.enableGesture(false);
                return super.dispatchTouchEvent(ev);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Example: touchSlop 16px, down at x=100, up at x=120 gives 20 >= 16, so moved is
                // set.
                if (Math.abs(ev.getX() - downX) >= touchSlop) {
                    moved = true;
                }
                PluginRely.enableGesture(true);
                break;
            default:
                break;
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Only moves are examined; gestures that start outside the add-to-shelf area stay with the
     * children and reach onTouchEvent only if no child consumes them.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            float x = ev.getX();
            float y = ev.getY();
            float diffX = Math.abs(x - downX);
            float diffY = Math.abs(y - downY);
            // The down point is shifted into container coordinates because addToShelfLayout is a
            // child of the container.
            if (isPointInView(downX - container.getLeft(), downY - container.getTop(), addToShelfLayout)) {
                // Intercepts once the drag is mostly horizontal: with slop 16, dx=30 and dy=10
                // intercept, while dx=30 and dy=40 do not.
                if (diffX > touchSlop && diffX > diffY) {
                    if (!hasDownPoint) {
                        hasDownPoint = true;
                        // Re-anchoring at the current point makes the first scrollBy in
                        // onTouchEvent start from here instead of jumping by the slop distance
                        // already travelled.
                        lastX = downX = (int) x;
                        lastY = downY = (int) y;
                    }
                    return true;
                }
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Consumes every event it receives; the velocity tracker is fed first so the up event is
     * included in the fling calculation.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        addVelocityMovement(ev);

        // Never null at this point, because addVelocityMovement has just obtained it if needed.
        final VelocityTracker velocityTrackerTemp = velocityTracker;

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                lastX = downX = (int) ev.getX();
                lastY = downY = (int) ev.getY();
                return true;
            }

            case MotionEvent.ACTION_MOVE: {

                // Returns false while the content container is missing or not visible, so no
                // scrolling happens.
                View firstChild = getChildAt(0);
                if (firstChild == null || firstChild.getVisibility() != View.VISIBLE) {
                    return false;
                }

                // Moving the finger left makes deltaX positive, which scrolls the content left and
                // exposes the delete button.
                int deltaX = (int) (lastX - ev.getX());

                scrollBy(deltaX, 0);
                LOG.I("floatView", "getScrollX()=" + getScrollX());
                // scrollX is clamped to 0..deleteBtnWidth; e.g. width 100px, scrollX 80 and a 40px
                // move left give 120, which is clamped to 100.
                if (getScrollX() < 0)
                    scrollTo(0, 0);

                if (getScrollX() > deleteBtnWidth)
                    scrollTo(deleteBtnWidth, 0);

                lastX = (int) ev.getX();
                break;
            }

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {

                // Velocity is measured in pixels per second and capped at the platform maximum;
                // only speeds above 1000 count as flings.
                velocityTrackerTemp.computeCurrentVelocity(1000, maxFlingVelocity);
                // Example: vX=-1500 opens, vX=1200 closes, vX=-600 falls through to the position
                // check.
                float vX = velocityTrackerTemp.getXVelocity(activePointerId);
                if (Math.abs(vX) > 1000) {
                    if (vX < -1000) {
                        startOpenAnimation();
                    } else {
                        // fling right, always close
                        startCloseAnimation(0);
                    }
                } else {
                    // settle
                    if (Math.abs(getScrollX()) > halfScrollThreshold) {
                        // Example with a 100px button and threshold 50: releasing at scrollX 60
                        // opens, at 40 closes.
                        startOpenAnimation();
                    } else {
                        startCloseAnimation(0);
                    }
                }

                // The tracker is recycled at the end of each gesture; the next event obtains a
                // fresh one.
                releaseVelocityTracker();
                moved = false;
                break;
            }
        }

        return true;
    }

    /**
     * Converts the point into v's local space and tests it against v's width and height, with the
     * right and bottom edges excluded; the shared temp array is overwritten on each call.
     */
    private boolean isPointInView(float x, float y, View v) {
        float[] localXY = getTempPoint();
        localXY[0] = x;
        localXY[1] = y;
        transformPointToViewLocal(localXY, v);
        return localXY[0] >= 0
                && localXY[1] >= 0
                && localXY[0] < (v.getRight() - v.getLeft())
                && localXY[1] < (v.getBottom() - v.getTop());
    }

    /**
     * Adds this view's scroll offsets and subtracts the child's position; e.g. x=300 with scrollX
     * 0 and child left 250 gives 50.
     */
    public void transformPointToViewLocal(float[] point, View child) {
        point[0] += getScrollX() - child.getLeft();
        point[1] += getScrollY() - child.getTop();
    }

    /**
     * Allocated lazily on first use and reused afterwards.
     */
    private float[] getTempPoint() {
        if (tempPoint == null) {
            tempPoint = new float[2];
        }
        return tempPoint;
    }

    /**
     * Obtains a pooled tracker on first use in a gesture; releaseVelocityTracker returns it at up
     * or cancel.
     */
    private void addVelocityMovement(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
    }

    /**
     * The field is nulled after recycle so a recycled tracker is never fed again.
     */
    private void releaseVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.clear();
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /**
     * Cancels any running scroll animation first so two animators do not fight over scrollX, then
     * scrolls back to 0 over 300ms after the given delay; at the end the row counts as closed and
     * the delete button stops taking clicks.
     */
    private void startCloseAnimation(int delay) {
        cancelRunningAnimations();
        closeAnimator = ValueAnimator.ofInt(getScrollX(), 0);
        closeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo((Integer) animation.getAnimatedValue(), 0);
            }
        });
        closeAnimator.setInterpolator(new AccelerateInterpolator());
        closeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                isScrollAnimating = false;
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                isScrollAnimating = true;
            }

            // Animator.cancel also triggers onAnimationEnd, so this runs after a cancel as well.
            @Override
            public void onAnimationEnd(Animator animation) {
                isOpened = false;
                isScrollAnimating = false;
                setRlDeleteClickable(false);
            }
        });
        closeAnimator.setDuration(300);
        closeAnimator.setStartDelay(delay);
        closeAnimator.start();
    }


    /**
     * Scrolls from the current position to deleteBtnWidth over 300ms; the overshoot interpolator
     * briefly carries scrollX past that width before settling, and only at the end does the delete
     * button become clickable.
     */
    private void startOpenAnimation() {
        cancelRunningAnimations();
        openAnimator = ValueAnimator.ofInt(getScrollX(), deleteBtnWidth);
        openAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo((Integer) animation.getAnimatedValue(), 0);
            }
        });
        openAnimator.setInterpolator(new OvershootInterpolator());
        openAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                isScrollAnimating = true;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                isScrollAnimating = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                isOpened = true;
                isScrollAnimating = false;
                setRlDeleteClickable(true);

            }
        });
        openAnimator.setDuration(300).start();
    }

    /**
     * The close animator is checked with isStarted, which also covers a close still waiting out
     * its start delay; the open animator has no delay, so isRunning is enough.
     */
    private void cancelRunningAnimations() {
        if (closeAnimator != null && closeAnimator.isStarted()) {
            closeAnimator.cancel();
        }
        if (openAnimator != null && openAnimator.isRunning()) {
            openAnimator.cancel();
        }
    }

    /**
     * Clickability tracks the open state, so a tap on the delete button counts only while it is
     * fully revealed.
     */
    private void setRlDeleteClickable(boolean isClickable) {
        if (deleteLayout != null)
            deleteLayout.setClickable(isClickable);
    }

    /**
     * Other type values leave the height as it is; with the 50dp width, type 26 yields width * 4 /
     * 3 in integer pixels, e.g. 150px wide gives 200px tall.
     */
    public void bindBookType(int type) {
        // type 26 uses a 3:4 cover, type 27 a square one
        if (type == 26)
            bookCover.getLayoutParams().height = bookCover.getLayoutParams().width * 4 / 3;
        else if (type == 27)
            bookCover.getLayoutParams().height = bookCover.getLayoutParams().width;
        // Needed because the layout params were changed in place, which does not trigger a new
        // layout by itself.
        bookCover.requestLayout();
    }


    /**
     * Slides up from 120dp below its resting place to 0 over animDuration and keeps the animator
     * so cancelShowAnim can stop it; visibility is not changed here, so a view hidden by
     * hideAnimation must be made visible by the caller first.
     */
    public void showAnimation() {
        showAnimator = ObjectAnimator.ofFloat(this, "translationY", CommonUtils.dipToPixel(this.getContext(), 120), 0);
        showAnimator.setDuration(animDuration);
        showAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        showAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                isTranslating = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                isTranslating = false;
                isShown = true;
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                isTranslating = true;
            }
        });
        showAnimator.start();
    }

    /**
     * Slides down by the current height plus edgePadding; if the view has not been laid out yet
     * the height is 0 and it moves only edgePadding.
     */
    public void hideAnimation() {
        ObjectAnimator hideAnimator = ObjectAnimator.ofFloat(this, "translationY", 0, getHeight() + edgePadding);
        hideAnimator.setDuration(animDuration);
        hideAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        hideAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                isTranslating = false;
            }

            // At the end the scroll is cleared and the view becomes GONE, so the next show starts
            // with the delete button hidden.
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                isTranslating = false;
                isShown = false;
                resetScroll();
                setVisibility(GONE);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                isTranslating = true;
            }
        });
        hideAnimator.start();
    }

    /**
     * Only the show animation can be cancelled this way; cancelling still runs its end callback,
     * which sets isShown.
     */
    public void cancelShowAnim() {
        if (showAnimator != null && showAnimator.isRunning())
            showAnimator.cancel();
    }

    /**
     * Slides left until only edgePadding of the width remains on screen; the hide animator is
     * local, so nothing else can cancel it.
     */
    public void hideAnimationByDelete() {
        ObjectAnimator hideAnimator = ObjectAnimator.ofFloat(this, "translationX", 0, -getWidth() + edgePadding);
        hideAnimator.setDuration(animDuration);
        hideAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        hideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                isTranslating = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                isTranslating = false;
                isShown = false;
                // translationX goes back to 0 once the view is GONE, so a later showAnimation,
                // which only animates translationY, starts from the normal horizontal position.
                setTranslationX(0);
                resetScroll();
                setVisibility(GONE);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                isTranslating = true;
            }
        });
        hideAnimator.start();
    }



    /**
     * Jumps back to the closed position with no animation and no flag changes.
     */
    private void resetScroll() {
        if (getScrollX() != 0) {
            scrollTo(0, 0);
        }
    }

    /**
     * Animates only when the row is scrolled, so calling it on a closed row does nothing.
     */
    public void resetPositionSmooth(int delay) {
        if (getScrollX() != 0)
            startCloseAnimation(delay);
    }

    /**
     * One listener serves every control, so the caller tells them apart by view id.
     * setOnClickListener makes deleteLayout clickable, which is why clickability is reset to false
     * afterwards, until the row is opened.
     */
    public void setOnViewClickListener(OnClickListener onClickListener) {
        bookCover.setOnClickListener(onClickListener);
        prevButton.setOnClickListener(onClickListener);
        nextButton.setOnClickListener(onClickListener);
        addToShelfText.setOnClickListener(onClickListener);
        deleteLayout.setOnClickListener(onClickListener);
        setRlDeleteClickable(false);
        seekBar.setOnClickListener(onClickListener);
    }

    /**
     * 语音播放器seekbar拖拽监听
     */
    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener l) {
        // Passes the listener straight to the seek bar, which holds only one, so each call
        // replaces the previous listener.
        seekBar.setOnSeekBarChangeListener(l);
    }

    /**
     * 加入/已加入书架状态变更
     */
    public void resetAdd2BookShelfBtn(boolean isAdded) {

        // When the book is already on the shelf, the button takes the container's background
        // colour, the on-shelf icon and muted text, so it blends into the row.
        addToShelfLayout.setBackgroundColor(getContext().getResources().getColor(isAdded ? R.color.color_fcfcfc : R.color.C_898C90));
        Drawable icon = isAdded ? onShelfIcon : addIcon;
        // Bounds are set again before setCompoundDrawables, which draws with the existing bounds.
        icon.setBounds(0, 0, CommonUtils.dipToPixel(getContext(), 20), CommonUtils.dipToPixel(getContext(), 20));
        addToShelfText.setCompoundDrawables(null, icon, null, null);

        addToShelfText.setTextColor(getContext().getResources().getColor(isAdded ? R.color.item_h4_text_color : R.color.ff_9498AD));
        addToShelfText.setText(getContext().getResources().getString(isAdded ? R.string.has_add_2_bookshelf : R.string.add_to_bookshelf));

        divider.setVisibility(isAdded ? View.GONE : View.VISIBLE);
        // Once the book is on the shelf the text stops taking clicks, so the shared click listener
        // fires only for adding.
        addToShelfText.setClickable(!isAdded);

    }

}
