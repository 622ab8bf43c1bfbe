/*
 * Shows one ad banner image in a vertical LinearLayout, followed by an optional bottom spacer.
 * init builds both children in code, sizing the image from the display width at a 300:125 ratio
 * and tinting it while pressed. setData loads the ad image, sets or clears the click handler
 * depending on the ad URL, and shows or hides the spacer. A click records a tracking event and
 * then opens the URL through PluginRely.
 */
package com.torbedor.personal.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.personal.R;
import com.torbedor.personal.adapter.MultiShapeAdapter;
import com.torbedor.personal.model.medal.MedalPage;
import com.torbedor.personal.presenter.MultiShapePresenter;
import com.torbedor.personal.util.DimenValues;
import com.torbedor.personal.util.EventTracker;
import com.torbedor.personal.util.ImageLoadUtils;
import com.torbedor.personal.util.StringUtil;

public class MedalBannerLayout extends LinearLayout {
    private View bottomPadding;
    private Context context;
    private int contentWidth;
    private ImageView imageView;

    public MedalBannerLayout(Context context) {
        this(context, null);
    }

    public MedalBannerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init(Context context) {
        this.context = context;
        setOrientation(LinearLayout.VERTICAL);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setLayoutParams(layoutParams);

        imageView = new ImageView(this.context) {
            @Override
            public void setPressed(boolean pressed) {
                super.setPressed(pressed);
                if (pressed) {
                    setColorFilter(new PorterDuffColorFilter(MedalBannerLayout.this.context
                            .getResources().getColor(R.color.item_book_pressed_color), PorterDuff.Mode.SRC_ATOP));
                } else {
                    setColorFilter(null);
                }
            }
        };
        imageView.setId(R.id.iv_medal_banner);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // contentWidth is still 0 when init runs from the constructor. It becomes the display
        // width minus two dimen18 and two dimen12 margins.
        if (contentWidth == 0) {
            contentWidth = PluginRely.getDisplayWidth() - DimenValues.dimen18 * 2 - DimenValues.dimen12 * 2;
        }
        // The height is 125/300 of the width. Example: a 900 px width gives 900*125/300 = 375.
        LayoutParams params = new LayoutParams(contentWidth, contentWidth * 125 / 300);
        params.leftMargin = DimenValues.dimen12;
        params.topMargin = DimenValues.dimen14;
        params.bottomMargin = DimenValues.dimen12;
        imageView.setLayoutParams(params);
        addView(imageView);
        bottomPadding = new View(this.context);
        LayoutParams bottomPaddingLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, DimenValues.dimen12 * 2);
        bottomPadding.setLayoutParams(bottomPaddingLayoutParams);
        addView(bottomPadding);
    }

    public MedalBannerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        contentWidth = MeasureSpec.getSize(widthMeasureSpec) - DimenValues.dimen12 * 2;

    }

    /**
     * A null item or ad leaves the previous image, click handler and spacer unchanged.
     */
    public void setData(final MultiShapePresenter presenter, final MultiShapeAdapter.AdItem item) {
        if (item == null || item.ad == null) {
            return;
        }
        if (!StringUtil.isEmptyNull(item.ad.image)) {
            ImageLoadUtils.loadImageQuick(imageView, item.ad.image, null);
        } else {
            // Clearing the drawable keeps a previous ad's image from staying on screen.
            imageView.setImageDrawable(null);
        }
        if (!StringUtil.isEmptyNull(item.ad.url)) {
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleAdClick(presenter,item.ad);
                }
            });
        } else {
            // Android's setOnClickListener marks the view clickable even for a null listener.
            // Clickable is reset so the view no longer takes clicks or shows the pressed tint
            // without a URL.
            imageView.setOnClickListener(null);
            imageView.setClickable(false);
        }
        if (item.isShowBottomPadding()) {
            bottomPadding.setVisibility(VISIBLE);
        } else {
            bottomPadding.setVisibility(GONE);
        }
        requestLayout();
    }

    private void handleAdClick(MultiShapePresenter presenter, MedalPage.Body.Ad item) {
        // Checks the URL again, so a click without one records nothing and opens nothing.
        if (presenter == null || item == null || StringUtil.isEmptyNull(item.url))
            return;

        // 腰部广告位点击埋点
        EventTracker.clickAdInMedalPage(presenter.getVisitorName(), item.id, item.adpId);

        // Navigation happens only after the click has been tracked.
        PluginRely.startActivityOrFragment(PluginRely.getCurrActivity(), item.url, null);
    }
}
