/*
 * Binds one title row of the medal page: a label saying whether the medal was obtained, an
 * optional rights tag that opens a link, an ownership tag and, for one row type, a subtitle. The
 * view type fixed at construction picks the styling. Each bound TitleItem supplies the flags,
 * texts, link and background colour. Every bind step casts itemView to MedalTitleLayout, so the
 * row view must be one. A colour string that fails to parse falls back to a fixed grey instead of
 * stopping the bind.
 */
package com.torbedor.personal.adapter.ViewHolder;

import android.graphics.Color;
import android.view.View;

import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.ui.presenter.BasePresenter;
import com.torbedor.personal.adapter.MultiShapeAdapter;
import com.torbedor.personal.model.HolderBean;
import com.torbedor.personal.model.medal.MedalPage;
import com.torbedor.personal.presenter.MultiShapePresenter;
import com.torbedor.personal.util.EventTracker;
import com.torbedor.personal.util.StringUtil;
import com.torbedor.personal.view.MedalTitleLayout;

public class MedalTitleHolder extends BaseHolder {

    /**
     * Row type passed in by the creator of this holder. It stays fixed for the holder's life and
     * is compared against the ViewType constants on every bind.
     */
    private int viewType;
    private MultiShapePresenter multiShapePresenter;
    /**
     * The presenter must be a MultiShapePresenter or null, otherwise the cast throws
     * ClassCastException. A null presenter only skips click tracking on the rights tag.
     */
    public MedalTitleHolder(View itemView, BasePresenter presenter, int type) {
        super(itemView, presenter);
        viewType = type;
        multiShapePresenter = (MultiShapePresenter) presenter;
    }

    @Override
    public void bindHolder(HolderBean bean, int pos) {
        super.bindHolder(bean, pos);
        final MultiShapeAdapter.TitleItem titleItem = (MultiShapeAdapter.TitleItem) bean;
        boolean isShowAchieveState = titleItem.isShowLeftTitle();
        boolean isShowOwnerShipType = titleItem.isShowReaderOwnedOnly();

        // The two received titles get the lit "obtained" styling. The two author titles label the
        // ownership tag as author-only instead of reader-only.
        boolean showLight = viewType == ViewType.ITEM_TYPE_AUTHOR_RECV_TITLE || viewType == ViewType.ITEM_TYPE_RECV_TITLE;
        boolean showTip = viewType == ViewType.ITEM_TYPE_AUTHOR_RECV_TITLE || viewType == ViewType.ITEM_TYPE_AUTHOR_NOT_RECV_TITLE;
        //勋章是否达成tag
        bindObtainedState(isShowAchieveState, showLight);
        //权益
        bindRightsTag(titleItem);
        bindOwnershipTag(titleItem, isShowOwnerShipType, showTip, showLight);
        // Only the author received title can show a subtitle, and only when its tip is non-empty.
        // The other three listed types hide it. Unlisted types leave the subtitle as the reused
        // view last had it.
        switch (viewType) {
            case ViewType.ITEM_TYPE_RECV_TITLE:
            case ViewType.ITEM_TYPE_NOT_RECV_TITLE:
            case ViewType.ITEM_TYPE_AUTHOR_NOT_RECV_TITLE:
                ((MedalTitleLayout) itemView).subtitleText.setVisibility(View.GONE);
                break;
            case ViewType.ITEM_TYPE_AUTHOR_RECV_TITLE:
                String medalTip = titleItem.getMedalTip();
                if (!StringUtil.isEmptyNull(medalTip)) {
                    ((MedalTitleLayout) itemView).subtitleText.setText(medalTip);
                    ((MedalTitleLayout) itemView).subtitleText.setVisibility(View.VISIBLE);
                } else {
                    ((MedalTitleLayout) itemView).subtitleText.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * A hidden label is GONE, so it takes no space. When shown, lit rows read obtained in
     * near-opaque dark text, and other rows read not obtained in the same colour at lower alpha.
     */
    private void bindObtainedState(boolean isShowAchieveState, boolean showLight) {
        if (isShowAchieveState) {
            ((MedalTitleLayout) itemView).titleText.setVisibility(View.VISIBLE);
            ((MedalTitleLayout) itemView).titleText.setText(showLight ? "已获得" : "未获得");
            ((MedalTitleLayout) itemView).titleText.setTextColor(showLight ? 0xFF222222 : 0xA6222222);
        } else {
            ((MedalTitleLayout) itemView).titleText.setVisibility(View.GONE);
        }

    }

    private void bindRightsTag(final MultiShapeAdapter.TitleItem titleItem) {
        MedalPage.Body.RightsExplain rightsExplain = titleItem.getRightsExplain();
        // All three conditions are needed. Otherwise the tag is hidden, so a recycled row that
        // showed it for an earlier item does not keep it.
        if (rightsExplain != null && rightsExplain.isShow && titleItem.isShowRightTag()) {
            ((MedalTitleLayout) itemView).rightsView.setVisibility(View.VISIBLE);
            ((MedalTitleLayout) itemView).rightsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The explanation is read again at tap time, so the link comes from whatever
                    // the item holds then. A missing or empty url makes the tap do nothing, and
                    // tracking is skipped when there is no presenter.
                    MedalPage.Body.RightsExplain clickedRightsExplain = titleItem.getRightsExplain();
                    if (clickedRightsExplain != null && !StringUtil.isEmptyNull(clickedRightsExplain.url)) {
                        if (multiShapePresenter != null) {
                            EventTracker.clickRightsInMedalPage(multiShapePresenter.getVisitorName());
                        }
                        PluginRely.startActivityOrFragment(PluginRely.getCurrActivity(), clickedRightsExplain.url, null);
                    }
                }
            });

            // Color.parseColor throws on a missing or unparsable colour. The tag then uses the
            // fixed translucent grey with this item's title.
            String title = titleItem.getRightsExplain() == null || StringUtil.isEmptyNull(titleItem.getRightsExplain().title) ? "权益说明" : titleItem.getRightsExplain().title;
            // rightsColor is assigned on both paths, so setData always gets a colour. For example,
            // "#FF8800" tints the tag orange.
            int rightsColor;
            try {
                String bgColor = titleItem.getBgColor();
                rightsColor = Color.parseColor(bgColor);
            } catch (Exception e) {
                rightsColor = 0xA6222222;
            }
            ((MedalTitleLayout) itemView).rightsView.setData(rightsColor, title);
        } else {
            ((MedalTitleLayout) itemView).rightsView.setVisibility(View.GONE);
        }
    }

    /**
     * The tag shows only when the item asks for it, and its text depends on whether the row is an
     * author row or a reader row. Only lit rows try the item's colour, so unobtained rows are
     * always grey whatever bgColor holds.
     */
    private void bindOwnershipTag(MultiShapeAdapter.TitleItem titleItem, boolean isShowOwnerShipType, boolean showTip, boolean showLight) {
        if (isShowOwnerShipType) {
            ((MedalTitleLayout) itemView).sectionTagView.setVisibility(View.VISIBLE);
            if (showLight) {
                try {
                    String bgColor = titleItem.getBgColor();
                    ((MedalTitleLayout) itemView).sectionTagView.setData(Color.parseColor(bgColor), showTip ? "作者专属" : "读者专属");
                } catch (Exception e) {
                    ((MedalTitleLayout) itemView).sectionTagView.setData(0xA6222222, showTip ? "作者专属" : "读者专属");
                }
            } else {
                ((MedalTitleLayout) itemView).sectionTagView.setData(0xA6222222,showTip ? "作者专属" : "读者专属");
            }
        } else {
            ((MedalTitleLayout) itemView).sectionTagView.setVisibility(View.GONE);
        }
    }
}
