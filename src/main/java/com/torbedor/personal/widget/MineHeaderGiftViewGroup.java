package com.torbedor.personal.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.personal.R;
import com.torbedor.personal.model.Gifts;
import com.torbedor.personal.presenter.AuditionPresenter;
import com.torbedor.personal.util.CommonUtils;
import com.torbedor.personal.util.ImageLoadUtils;

/**
 * One row of square gift icons laid out from the left. An optional rank panel is pinned to the
 * right edge.
 */
public class MineHeaderGiftViewGroup extends ViewGroup {

    private RelativeLayout rankContainer;
    private float          availableWidth;
    private int            rankWidth;                         // 排行榜信息列表宽度
    private int            itemSize;
    private int            itemSpacing;
    private TextView       rankDescView;
    private NumView        rankNumView;
    private Gifts          gifts;

    public MineHeaderGiftViewGroup(Context context) {
        this(context, null);
    }


    public MineHeaderGiftViewGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public MineHeaderGiftViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        itemSpacing = CommonUtils.dipToPixel(getContext(), 4);
        rankWidth = CommonUtils.dipToPixel(getContext(), 85);
        // Width is the display width minus 20dp on each side. It does not depend on the parent's
        // measure spec.
        availableWidth = PluginRely.getDisplayWidth() - CommonUtils.dipToPixel(getContext(), 20 * 2);
        // Sized so that seven icons and six gaps fill the row. For example, 1000px wide with 12px
        // spacing gives (1000 - 72) / 7 = 132px.
        itemSize = (int) ((availableWidth-3*2*itemSpacing)/7);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getChildCount() > 0) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
            }
        }

        // Width and height are always fixed: the full row width and one icon's height.
        setMeasuredDimension((int) availableWidth, itemSize);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (getChildCount() > 0) {
            int overLayId = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                // Any RelativeLayout child is treated as the rank panel. It fills the full height
                // at the right edge. overLayId counts these panels so gift slots are numbered
                // without them.
                if (child instanceof RelativeLayout) {
                    overLayId++;
                    child.layout(getMeasuredWidth() - child.getMeasuredWidth(), 0, getMeasuredWidth(), getMeasuredHeight());
                } else {
                    if (overLayId >= getChildCount())
                        break;
                    // position among the gift items, skipping the rank container
                    int index = i - overLayId;
                    if (index == 0) {
                        child.layout(0,0,itemSize,itemSize);
                    }else {
                        // Slot left edge is index * (spacing + size). With 132px icons and 12px
                        // spacing, slot 2 starts at 288px.
                        child.layout(index*(itemSpacing+itemSize),0,index*(itemSpacing+itemSize)+itemSize,itemSize);
                    }
                }
            }
        }
    }

    private View createRankView() {
        rankContainer = new RelativeLayout(getContext());
        // This width must match the amount bindGiftsInfo subtracts from the space left for gifts.
        rankContainer.setLayoutParams(new LayoutParams(rankWidth, LayoutParams.MATCH_PARENT));
        rankContainer.setPadding(CommonUtils.dipToPixel(getContext(), 8), 0, 0, 0);
        int numHeight = CommonUtils.dipToPixel(getContext(), 21);
        int rightMargin = CommonUtils.dipToPixel(getContext(), 5);
        Bitmap nextBitmap = VolleyLoader.getInstance().get(getContext(), R.drawable.arrow_next);

        LinearLayout llDescContainer = new LinearLayout(getContext());
        llDescContainer.setId(R.id.id_gift_rank);
        llDescContainer.setOrientation(LinearLayout.VERTICAL);
        llDescContainer.setGravity(Gravity.CENTER);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // Leaves room for the arrow bitmap plus 5dp, so the rank text does not run under the
        // arrow.
        lp.rightMargin = rightMargin + nextBitmap.getWidth();
        llDescContainer.setLayoutParams(lp);
        rankDescView = new TextView(getContext());
        rankDescView.setTextColor(getResources().getColor(R.color.color_222222));
        rankDescView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        rankDescView.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rankDescView.setLayoutParams(lp1);

        rankNumView = new NumView(getContext());
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp2.topMargin = CommonUtils.dipToPixel(getContext(), 2);
        rankNumView.setId(R.id.id_gift_rank_num);
        rankNumView.setColorFilter(R.color.color_222222);
        rankNumView.setNumBitmapHeight(numHeight);
        rankNumView.setLayoutParams(lp2);

        llDescContainer.addView(rankDescView);
        llDescContainer.addView(rankNumView);
        View divide = new View(getContext());
        RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(CommonUtils.dipToPixel(getContext(), 0.67f), itemSize);
        lp3.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        divide.setBackgroundColor(getResources().getColor(R.color.color_26222222));
        divide.setLayoutParams(lp3);
        ImageView ivNext = new ImageView(getContext());
        ivNext.setPadding(0, 0, 0, CommonUtils.dipToPixel(getContext(), 10));
        RelativeLayout.LayoutParams lp4 = new RelativeLayout.LayoutParams(nextBitmap.getWidth(), LayoutParams.WRAP_CONTENT);
        lp4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp4.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        ivNext.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        ivNext.setImageBitmap(nextBitmap);
        ivNext.setLayoutParams(lp4);
        ivNext.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.color_222222), PorterDuff.Mode.SRC_ATOP));
        rankContainer.addView(llDescContainer);
        rankContainer.addView(ivNext);
        // Added last, so the divider draws above the other children along the panel's left edge.
        rankContainer.addView(divide);

        return rankContainer;
    }


    public void bindGiftsInfo(final AuditionPresenter presenter, final Gifts data) {
        // Without rank info nothing is rebuilt, and the views from the previous bind stay.
        if (data == null
                || data.giftInfo == null
                || data.giftInfo.rankInfo == null)
            return;
        this.gifts = data;

        // Rebuilt from scratch on every bind, so repeated calls do not pile up children.
        removeAllViews();

        float remainWidth = availableWidth;

        // A rank of -1 or isShow false hides the panel. The gifts then get the whole row.
        if (data.giftInfo.rankInfo.rank != -1
                && data.giftInfo.rankInfo.isShow) {
            //排行榜信息
            View rankView = createRankView();
            // Inserted first, but onLayout still places it at the right edge.
            addView(rankView, 0);
            if (data.giftInfo.rankInfo.rankType.equals("week")) {
                rankDescView.setText(R.string.gift_rank_desc_week);
            } else if (data.giftInfo.rankInfo.rankType.equals("total")) {
                rankDescView.setText(R.string.gift_rank_desc_total);
            } else {
                // Any rankType other than "week" or "total" uses the default text.
                rankDescView.setText(R.string.gift_rank_desc_default);
            }
            rankNumView.setNum(data.giftInfo.rankInfo.rank);
            remainWidth -= rankWidth;
            rankContainer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Does nothing once the presenter's view is detached, or when no rank URL is
                    // given.
                    if (presenter.isViewAttached()) {
                        if (!TextUtils.isEmpty(data.giftInfo.rankInfo.rankUrl)) {
                            PluginRely.startActivityOrFragment(presenter.getView().getActivity(), data.giftInfo.rankInfo.rankUrl, null);
                        }
                    }
                }
            });
        }
        //礼物列表
        if (data.giftInfo.list != null && data.giftInfo.list.size() > 0) {
            for (int i = 0; i < data.giftInfo.list.size(); i++) {
                // Each icon uses its size plus one gap. Icons are added only while a full icon
                // still fits, so at most seven fit without the rank panel. Remaining list entries
                // are skipped.
                if (remainWidth >= itemSize) {
                    AnimImageView giftView = createGiftView(presenter, data.giftInfo.giftListUrl, data.giftInfo.list.get(i).imgUrl);
                    addView(giftView);
                    remainWidth = remainWidth - itemSize - itemSpacing;
                }
            }
        }
        requestLayout();
        invalidate();
    }

    private AnimImageView createGiftView(final AuditionPresenter presenter, final String giftListUrl, final String imgUrl) {
        AnimImageView giftImg = new AnimImageView(getContext());
        // Square slot of itemSize, matching the positions used in onLayout.
        giftImg.setLayoutParams(new LayoutParams(itemSize, itemSize));
        giftImg.setIsDrawBgRect(false);
        giftImg.setIsDrawCoverShadow(false);
        giftImg.setDefBitmap(R.drawable.gift_default);
        giftImg.setHWRatio(1f);
        giftImg.setClickable(false);
        ImageLoadUtils.loadImageQuick(giftImg,imgUrl);
        return giftImg;
    }
}
