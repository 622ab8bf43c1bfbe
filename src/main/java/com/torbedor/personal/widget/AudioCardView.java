/*
 * Builds a card row in code: a bold one-line title, an author line and a listener-count line
 * stacked down the left, and a square cover frame pinned to the right edge. Everything is created
 * in initViews, which every constructor reaches after cardType is settled. cardType decides
 * whether a circular play/pause control is laid over the cover. The public setters forward
 * listeners, progress and text to child views, and each does nothing while its target view is
 * null.
 */
package com.torbedor.personal.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torbedor.digest.ResourceIds;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.personal.R;
import com.torbedor.personal.util.CommonUtils;

public class AudioCardView extends RelativeLayout {

    public AnimImageView coverView;
    public TextView nameView;
    private TextView durationView;
    public TextView authorView;
    public TextView listenCountView;
    private MoveConflictSeekBar progressBar;
    public PlayControlView playControlView;
    private Drawable shadowDrawable;
    /**
     * Defaults to 2. The two-argument Context constructor overrides it with its argument, and the
     * attribute constructor overrides it when attrs is present; only the value 1 adds the play
     * control.
     */
    private int cardType = 2;

    /**
     * Lets the card type be chosen from code; the constructor stores it before initViews runs, so
     * the chosen type decides whether the play control is built.
     */
    public AudioCardView(Context context, int cardType) {
        super(context);
        this.cardType = cardType;
        initViews(context, cardType);
    }

    /**
     * When attrs is null, cardType keeps its field default of 2, so no play control is built. When
     * attrs is given but leaves the attribute unset, index 0 falls back to 1 and the control is
     * built.
     */
    public AudioCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.AudioCardView);
            cardType = a.getInt(0, 1); // 默认 卡片
            a.recycle();
        }
        initViews(context, cardType);
    }

    public AudioCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initViews(Context context, int cardType) {
        shadowDrawable = getResources().getDrawable(R.drawable.subcribe_audio_shadow);
        // These four sizes set every gap: width 10dp, height 16dp, margin 5dp and imageWidth 80dp.
        // For example, imageWidth is reused as the right padding of each text line.
        final int width = CommonUtils.dipToPixel(context, 10);
        final int height = CommonUtils.dipToPixel(context, 16);
        final int margin = CommonUtils.dipToPixel(context, 5);
        final int imageWidth = CommonUtils.dipToPixel(context, 80);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        this.setLayoutParams(layoutParams);
        this.setBackgroundDrawable(shadowDrawable);
        // 名称
        nameView = new TextView(context);
        nameView.setId(R.id.id_card_audio_name);
        nameView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        nameView.setTextColor(0xFF222222);
        nameView.setTextSize(14);
        // Left padding is 16dp and top is 16 − 5 = 11dp. Right padding of imageWidth (80dp) keeps
        // the full-width title from running under the cover, which sits at the parent's right
        // edge.
        nameView.setPadding(height, height - margin, imageWidth, 0);
        nameView.setTypeface(Typeface.DEFAULT_BOLD);
        nameView.setText("为你读诗 赵又廷双语诗歌专辑为你读诗 赵又廷双语诗歌专辑为你读诗 赵又廷双语诗歌专辑为你读诗 赵又廷双语诗歌专辑");
        nameView.setLines(1);
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        nameView.setGravity(Gravity.LEFT);
        ((LayoutParams) nameView.getLayoutParams()).bottomMargin = margin;
        this.addView(nameView);
        // 作者
        authorView = new TextView(context);
        authorView.setId(R.id.id_card_audio_author);
        authorView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        authorView.setTextColor(0xFF222222);
        authorView.setTextSize(11);
        authorView.setPadding(height, 0, imageWidth, 0);
        authorView.setText("赵又廷");
        authorView.setLines(1);
        authorView.setEllipsize(TextUtils.TruncateAt.END);
        authorView.setGravity(Gravity.LEFT);
        ((LayoutParams) authorView.getLayoutParams()).bottomMargin = margin;
        ((LayoutParams) authorView.getLayoutParams()).addRule(BELOW, nameView.getId());
        this.addView(authorView);
        // 收听人数
        listenCountView = new TextView(context);
        listenCountView.setId(R.id.id_card_audio_listen);
        listenCountView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        listenCountView.setTextColor(0x59222222);
        listenCountView.setTextSize(11);
        listenCountView.setPadding(height, 0, imageWidth, 0);
        listenCountView.setText("1.7万人在听");
        listenCountView.setGravity(Gravity.LEFT);
        ((LayoutParams) listenCountView.getLayoutParams()).addRule(BELOW, authorView.getId());
        this.addView(listenCountView);
        // 封面
        FrameLayout coverLayout = new FrameLayout(context);
        coverLayout.setId(R.id.id_card_audio_main_cover);
        // The cover frame is an 80dp square whose 5dp padding on every side leaves 80 − 10 = 70dp
        // inside. That is exactly the size given to coverView below, with hwRatio 1.0 keeping it
        // square.
        coverLayout.setLayoutParams(new RelativeLayout.LayoutParams(imageWidth, imageWidth));
        coverLayout.setPadding(margin, margin, margin, margin);
        ((RelativeLayout.LayoutParams) coverLayout.getLayoutParams()).addRule(ALIGN_PARENT_RIGHT);
        coverView = new AnimImageView(context);
        coverView.setId(R.id.id_card_audio_cover);
        coverView.setHWRatio(1.0f);
        coverView.setLayoutParams(new FrameLayout.LayoutParams(imageWidth - width, imageWidth - width));
        coverLayout.addView(coverView);
        // 播放暂停按钮
        if (cardType == 1) { // 卡片 播放控件
            playControlView = new PlayControlView(context);
            playControlView.setId(R.id.id_card_audio_player);
            // Half of imageWidth gives a 40dp control, centred over the 70dp cover by FrameLayout
            // gravity.
            playControlView.setLayoutParams(new FrameLayout.LayoutParams(imageWidth / 2, imageWidth / 2));
            ((FrameLayout.LayoutParams) playControlView.getLayoutParams()).gravity = Gravity.CENTER;
            setPlayControlViewBg(playControlView, R.color.audio_player_press_color, R.color.audio_player_color);
            coverLayout.addView(playControlView);
        }
        this.addView(coverLayout);
    }

    /**
     * Wraps two circles, tinted with the colors resolved from pressRid and normalRid, in a
     * StateListDrawable and hands it to the control.
     */
    public void setPlayControlViewBg(PlayControlView playControlView, int pressRid, int normalRid) {
        StateListDrawable sld = new StateListDrawable();
        CircleDrawable pressedBg = new CircleDrawable(PluginRely.getColor(pressRid));
        CircleDrawable normalBg = new CircleDrawable(PluginRely.getColor(normalRid));
        sld.addState(new int[] { android.R.attr.state_pressed }, pressedBg);
        // StateListDrawable uses the first state set that matches, and an empty set matches every
        // state. The pressed entry must therefore be added first, or it would never be chosen.
        sld.addState(new int[] {}, normalBg);
        playControlView.setDrawableBg(sld);
    }

    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
        if (progressBar != null) {
            progressBar.setOnSeekBarChangeListener(listener);
        }
    }

    /**
     * isSecondary selects the buffered (secondary) track instead of the main progress. Nothing
     * happens while progressBar is null.
     */
    public void updateProgress(boolean isSecondary, int progress) {
        if (progressBar != null) {
            if (isSecondary) {
                progressBar.setSecondaryProgress(progress);
            } else {
                progressBar.setProgress(progress);
            }
        }
    }

    public void setOnStatusClickListener(OnClickListener listener) {
        if (playControlView != null) {
            playControlView.setOnClickListener(listener);
        }
    }

    /**
     * Nothing happens while durationView is null.
     */
    public void setDuration(String txt) {
        if (durationView != null) {
            durationView.setText(txt);
        }
    }
}
