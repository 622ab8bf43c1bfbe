/*
 * Builds a flat RecyclerView list for a medal page out of title rows, grid rows of up to three
 * medals and an optional ad banner, then binds each row to its holder. setData stores the page
 * and, for a MedalPage, rebuilds items section by section before redrawing the list.
 * getItemViewType, onCreateViewHolder and onBindViewHolder then read that same list by position.
 * Tapping a medal that has details stores its row and column in shared fields, so later rebinds of
 * that row refresh the open detail view. Grid taps and those rebinds cast the presenter to
 * MultiShapePresenter and its view to MultiShapeHolderFragment.
 */
package com.torbedor.personal.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torbedor.iReader.ui.presenter.BasePresenter;
import com.torbedor.personal.R;
import com.torbedor.personal.adapter.ViewHolder.BaseHolder;
import com.torbedor.personal.adapter.ViewHolder.MedalBannerHolder;
import com.torbedor.personal.adapter.ViewHolder.MedalListHolder;
import com.torbedor.personal.adapter.ViewHolder.MedalTitleHolder;
import com.torbedor.personal.adapter.ViewHolder.ViewType;
import com.torbedor.personal.model.HolderBean;
import com.torbedor.personal.model.medal.BaseData;
import com.torbedor.personal.model.medal.MedalDetail;
import com.torbedor.personal.model.medal.MedalPage;
import com.torbedor.personal.model.medal.Profile;
import com.torbedor.personal.presenter.MultiShapePresenter;
import com.torbedor.personal.ui.MultiShapeHolderFragment;
import com.torbedor.personal.util.CommonUtils;
import com.torbedor.personal.util.DimenValues;
import com.torbedor.personal.util.EventTracker;
import com.torbedor.personal.view.CustomGridLayout;
import com.torbedor.personal.view.MedalBannerLayout;
import com.torbedor.personal.view.MedalItemLayout;
import com.torbedor.personal.view.MedalTitleLayout;

import java.util.ArrayList;
import java.util.List;

public class MultiShapeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Last page passed to setData; its type decides whether view types come from items and whether
     * getItemCount reports zero, which it does for a Profile.
     */
    private BaseData data;
    /**
     * Flat list of rows in display order; it is rebuilt only for a MedalPage, so other data types
     * leave the previous rows in place.
     */
    private List<HolderBean> items;
    private Context context;
    private BasePresenter presenter;
    /**
     * Adapter position and column of the last tapped medal that has details, or -1 before any tap;
     * onBindViewHolder uses them to refresh the detail view when that row is bound again.
     */
    private int selectedRow = -1;
    private int selectedColumn = -1;


    /**
     * Leaves presenter null, yet holders receive it and grid taps and rebinds of the selected row
     * call it through casts.
     */
    public MultiShapeAdapter(Context context) {
        this.items = new ArrayList<>();
        this.context = context;
    }

    public MultiShapeAdapter(Context context, BasePresenter presenter) {
        this.items = new ArrayList<>();
        this.presenter = presenter;
        this.context = context;
    }

    /**
     * Null is ignored and the current rows stay; any other data replaces the stored page, and a
     * MedalPage also rebuilds items before the whole list is redrawn.
     */
    public void setData(BaseData data) {
        if (data == null)
            return;
        this.data = data;
        if (data instanceof MedalPage) {
            buildItems((MedalPage) data);
        }
        notifyDataSetChanged();
    }

    /**
     * Appends sections in a fixed order: author received, received, ad banner, author not
     * received, not received. Each section is a title row followed by grid rows of at most three
     * medals. A page without a body returns before clearing, so the old rows stay. userInfo is
     * read without a check, so the body must carry it whenever a section is built.
     */
    private void buildItems(MedalPage page) {
        if (page == null || page.body == null)
            return;

        items.clear();

        // Set when the author received section is shown, so the received title then omits its left
        // title; the first title of this group carries it.
        boolean hasShowAuthorMedal = false;
        // Carries the rights tag forward. It is set only when the author has no received medals
        // but rightsExplain is shown. The next title built then takes the tag and clears this
        // flag, so only one title gets it.
        boolean showRightTag = false;

        if (page.body.authorMedal != null) {
            List<MedalPage.Body.Medal> authorRecv = page.body.authorMedal.hasReceivedList;
            if (authorRecv != null && !authorRecv.isEmpty()) {
                hasShowAuthorMedal = true;
                // 添加title
                TitleItem title = new TitleItem("medal_author_recv_title", page.body.userInfo.bgColor, page.body.authorMedal.rightsExplain, page.body.authorMedal.medalTip);
                title.setShowRightTag(true);
                title.setShowReaderOwnedOnly(true);
                title.setShowLeftTitle(true);
                items.add(title);
                // 添加MedalRowItem
                int size = authorRecv.size();
                // Ceiling of size / 3; e.g. 7 medals give 7 % 3 = 1, so 7 / 3 + 1 = 3 rows holding
                // 3, 3 and 1 medals.
                int row = (size % 3) == 0 ? (size / 3) : (size / 3) + 1;
                for (int i = 0; i < row; i++) {
                    MedalRowItem item = new MedalRowItem("medal_recv_item",page.body.userInfo,page.body.qrText,page.body.qrImg);
                    for (int j = 0; j < 3; j++) {
                        int index = 3 * i + j;
                        // Ends the last row early when size isn't a multiple of three, so no row
                        // reads past the list.
                        if (index >= size)
                            break;
                        item.add(authorRecv.get(index));
                    }
                    items.add(item);
                }
            } else if (page.body.authorMedal.rightsExplain != null && page.body.authorMedal.rightsExplain.isShow) {
                showRightTag = true;
            }
        }

        List<MedalPage.Body.Medal> hasReceiveList = page.body.hasReceivedList;
        if (hasReceiveList != null && !hasReceiveList.isEmpty()) {

            TitleItem recvTitle;
            // This branch is reached only when the author section existed with no received medals,
            // so authorMedal is non-null here.
            if (showRightTag) {
                recvTitle = new TitleItem("medal_recv_title", page.body.userInfo.bgColor, page.body.authorMedal.rightsExplain, page.body.authorMedal.medalTip);
                recvTitle.setShowRightTag(true);
                showRightTag = false;
            } else {
                recvTitle = new TitleItem("medal_recv_title", page.body.userInfo.bgColor);
            }

            // 添加左边的标题
            if (!hasShowAuthorMedal) {
                recvTitle.setShowLeftTitle(true);
            }

            // Common users get the title without the reader-owned-only flag; all other users get
            // it set.
            if (page.body.userInfo.isCommonUser) {
                recvTitle.setShowReaderOwnedOnly(false);
            } else {
                recvTitle.setShowReaderOwnedOnly(true);
            }

            items.add(recvTitle);
            // 添加MedalRowItem
            int size = hasReceiveList.size();
            int row = (size % 3) == 0 ? (size / 3) : (size / 3) + 1;
            for (int i = 0; i < row; i++) {
                MedalRowItem item = new MedalRowItem("medal_recv_item",page.body.userInfo,page.body.qrText,page.body.qrImg);
                for (int j = 0; j < 3; j++) {
                    int index = 3 * i + j;
                    if (index >= size)
                        break;
                    item.add(hasReceiveList.get(index));
                }
                items.add(item);
            }
        }

        MedalPage.Body.Ad ad = page.body.ad;
        if (ad != null && ad.isShow) {
            AdItem adItem = new AdItem(ad);
            // The banner gets extra bottom padding only for visitors.
            if (page.body.userInfo.isVisitor) {
                adItem.showBottomExtraPadding();
            }
            items.add(adItem);
        }

        boolean hasShowAuthorNotRecvMedal = false;

        // 作者的未领勋章
        if (page.body.authorMedal != null) {
            List<MedalPage.Body.Medal> authorNotRecv = page.body.authorMedal.notReceiveList;
            if (authorNotRecv != null && !authorNotRecv.isEmpty()) {
                hasShowAuthorNotRecvMedal = true;
                //添加title
                TitleItem title;
                if (showRightTag) {
                    title = new TitleItem("medal_author_not_recv_title", page.body.userInfo.bgColor, page.body.authorMedal.rightsExplain, page.body.authorMedal.medalTip);
                    title.setShowRightTag(true);
                    showRightTag = false;
                } else {
                    title = new TitleItem("medal_author_not_recv_title", "");
                }

                title.setShowReaderOwnedOnly(true);
                title.setShowLeftTitle(true);

                items.add(title);

                // 添加MedalRowItem
                int size = authorNotRecv.size() + 1; // +1 为占位勋章留位
                int row = (size % 3) == 0 ? (size / 3) : (size / 3) + 1;
                for (int i = 0; i < row; i++) {
                    MedalRowItem item = new MedalRowItem("medal_recv_item",page.body.userInfo,page.body.qrText,page.body.qrImg);
                    for (int j = 0; j < 3; j++) {
                        int index = 3 * i + j;
                        if (index < size - 1) {
                            item.add(authorNotRecv.get(index));
                        } else if (index == size - 1) {
                            // 放入占位勋章
                            item.add(new MedalPage.Body.Medal());
                            // The placeholder is always the last slot, so nothing follows it in
                            // the row.
                            break;
                        }
                    }
                    items.add(item);
                }
            } else if (!page.body.userInfo.isVisitor && !page.body.userInfo.isCommonUser) {
                // TA未分发作者勋章且不是访客状态和普通用户，则填充占位勋章
                hasShowAuthorNotRecvMedal = true;
                // Here there is an author medal block but no unreceived author medals. Users who
                // are neither visitors nor common users still get this title and one row with a
                // single placeholder; size 1 gives exactly one row.
                TitleItem title;
                if (showRightTag) {
                    title = new TitleItem("medal_author_not_recv_title", page.body.userInfo.bgColor, page.body.authorMedal.rightsExplain, page.body.authorMedal.medalTip);
                    title.setShowRightTag(true);
                    showRightTag = false;
                } else {
                    title = new TitleItem("medal_author_not_recv_title", "");
                }

                title.setShowReaderOwnedOnly(true);
                title.setShowLeftTitle(true);

                items.add(title);
                // 添加MedalRowItem
                int size = 1;
                int row = (size % 3) == 0 ? (size / 3) : (size / 3) + 1;
                for (int i = 0; i < row; i++) {
                    MedalRowItem item = new MedalRowItem("medal_recv_item",page.body.userInfo,page.body.qrText,page.body.qrImg);
                    for (int j = 0; j < 3; j++) {
                        int index = 3 * i + j;
                        if (index < size) {
                            // 放入占位勋章
                            item.add(new MedalPage.Body.Medal());
                        } else {
                            break;
                        }
                    }
                    items.add(item);
                }
            }
        }

        List<MedalPage.Body.Medal> notReceiveList = page.body.notReceiveList;
        if (notReceiveList != null && !notReceiveList.isEmpty()) {

            TitleItem title;
            if (showRightTag) {
                // showRightTag is still set here only if neither the received title nor the author
                // not-received title took it; it isn't cleared because this is the last section.
                title = new TitleItem("medal_not_recv_title", page.body.userInfo.bgColor, page.body.authorMedal.rightsExplain, page.body.authorMedal.medalTip);
                title.setShowRightTag(true);
            } else {
                title = new TitleItem("medal_not_recv_title", "");
            }


            // 添加左边的标题
            if (!hasShowAuthorNotRecvMedal) {
                title.setShowLeftTitle(true);
            }


            if (page.body.userInfo.isCommonUser) {
                title.setShowReaderOwnedOnly(false);
            } else {
                title.setShowReaderOwnedOnly(true);
            }

            items.add(title);

            // 添加MedalRowItem
            int size = notReceiveList.size() + 1; // +1 为占位勋章留位
            // Same placeholder layout as the author section: real medals fill indices below size -
            // 1 and the empty Medal sits at size - 1.
            int row = (size % 3) == 0 ? (size / 3) : (size / 3) + 1;
            for (int i = 0; i < row; i++) {
                MedalRowItem item = new MedalRowItem("medal_recv_item",page.body.userInfo,page.body.qrText,page.body.qrImg);
                for (int j = 0; j < 3; j++) {
                    int index = 3 * i + j;
                    if (index < size - 1) {
                        item.add(notReceiveList.get(index));
                    } else if (index == size - 1) {
                        // 放入占位勋章
                        item.add(new MedalPage.Body.Medal());
                        break;
                    }
                }
                items.add(item);
            }
        } else if (!page.body.userInfo.isVisitor) {
            // 未领勋章 为空且不是访客状态，则填充占位勋章
            TitleItem title;
            // Reached when the page has no unreceived medals and the user is not a visitor; the
            // section still appears, with one placeholder row.
            if (showRightTag) {
                title = new TitleItem("medal_not_recv_title", page.body.userInfo.bgColor, page.body.authorMedal.rightsExplain, page.body.authorMedal.medalTip);
                title.setShowRightTag(true);
            } else {
                title = new TitleItem("medal_not_recv_title", "");
            }


            if (page.body.userInfo.isCommonUser) {
                title.setShowReaderOwnedOnly(false);
            } else {
                title.setShowReaderOwnedOnly(true);
            }

            // 添加左边的标题
            if (!hasShowAuthorNotRecvMedal) {
                title.setShowLeftTitle(true);
            }
            items.add(title);
            // 添加MedalRowItem
            int size = 1;
            int row = (size % 3) == 0 ? (size / 3) : (size / 3) + 1;
            for (int i = 0; i < row; i++) {
                MedalRowItem item = new MedalRowItem("medal_recv_item",page.body.userInfo,page.body.qrText,page.body.qrImg);
                for (int j = 0; j < 3; j++) {
                    int index = 3 * i + j;
                    if (index < size) {
                        // 放入占位勋章
                        item.add(new MedalPage.Body.Medal());
                    } else {
                        break;
                    }
                }
                items.add(item);
            }
        }

    }


    @Override
    public int getItemViewType(int position) {
        // Only for a MedalPage do view types come from each row through ViewType; any other data
        // yields 0.
        if (this.data instanceof MedalPage)
            return ViewType.getViewType(items.get(position));
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Each holder gets the presenter and the view type, and all four title types share one
        // layout class. Unknown types fall back to a bare TextView holder, which onBindViewHolder
        // only gives a background.
        switch (viewType) {
            // 标题
            case ViewType.ITEM_TYPE_RECV_TITLE:
            case ViewType.ITEM_TYPE_NOT_RECV_TITLE:
            case ViewType.ITEM_TYPE_AUTHOR_RECV_TITLE:
            case ViewType.ITEM_TYPE_AUTHOR_NOT_RECV_TITLE:
                MedalTitleLayout view = new MedalTitleLayout(context);
                view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return new MedalTitleHolder(view, presenter, viewType);
            // 勋章列表
            case ViewType.ITEM_TYPE_RECV_MEDAL:
                CustomGridLayout medalItems = new CustomGridLayout(context);
                // The grid row wraps its width, while titles and the banner fill the parent.
                medalItems.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return new MedalListHolder(medalItems, presenter, viewType);
            // 广告
            case ViewType.ITEM_TYPE_AD_BANNER:
                MedalBannerLayout banner = new MedalBannerLayout(context);
                banner.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return new MedalBannerHolder(banner, presenter, viewType);
        }
        return new BaseHolder<>(new TextView(context));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {

        // Holders are reused across positions, so the background is reset on every bind: position
        // 0 gets the top drawable and every other position plain white.
        if (i == 0) {
            viewHolder.itemView.setBackgroundResource(R.drawable.medal_list_top_bg);
        } else {
            viewHolder.itemView.setBackgroundColor(Color.WHITE);
        }

        if (viewHolder instanceof MedalTitleHolder) {
            // 设置左右区域的边距
            ((RecyclerView.LayoutParams) viewHolder.itemView.getLayoutParams()).leftMargin = DimenValues.dimen18;
            ((RecyclerView.LayoutParams) viewHolder.itemView.getLayoutParams()).rightMargin = DimenValues.dimen18;
            // Margins live on each holder's own layout params, so they are set on every bind.
            // Titles drop all padding, while grid rows also get horizontal padding.
            viewHolder.itemView.setPadding(0, 0, 0, 0);
            HolderBean item = items.get(i);
            ((MedalTitleHolder) viewHolder).bindHolder(item, i);
        } else if (viewHolder instanceof MedalListHolder) {
            ((RecyclerView.LayoutParams) viewHolder.itemView.getLayoutParams()).leftMargin = DimenValues.dimen18;
            ((RecyclerView.LayoutParams) viewHolder.itemView.getLayoutParams()).rightMargin = DimenValues.dimen18;
            viewHolder.itemView.setPadding(DimenValues.dimen18, 0, DimenValues.dimen18, 0);

            // The cast relies on ViewType mapping only MedalRowItem rows to the grid type; the
            // listener below captures this row and bind position i.
            final MedalRowItem rowItem = (MedalRowItem) items.get(i);

            ((MedalListHolder) viewHolder).bindHolder(rowItem, i);

            ((CustomGridLayout) viewHolder.itemView).setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // Rapid repeat taps are dropped before any state changes.
                    if (CommonUtils.inQuickClick()) {
                        return;
                    }

                    List<MedalDetail> belongsList = rowItem.medals.get(position).belongsList;
                    // Medals without detail entries do nothing on tap and leave the stored
                    // selection unchanged.
                    if (belongsList != null && belongsList.size() != 0) {
                        // i is the adapter position at bind time; with the column it lets a later
                        // rebind of this row refresh the detail view.
                        selectedRow = i;
                        selectedColumn = position;

                        if (rowItem.userInfo != null) {
                            // Each detail gets the owner's nick and avatar plus the page's QR text
                            // and image as share data.
                            for (int i = 0; i < belongsList.size(); i++) {

                                belongsList.get(i).setShareData(rowItem.userInfo.userNick,rowItem.userInfo.avatar,rowItem.qrText,rowItem.qrImg);

                            }
                        }

                        int[] location = new int[2];
                        // Screen coordinates of the tapped cell's icon are read from the grid's
                        // child at the tapped index and passed to addViewPager.
                        MedalItemLayout item = (MedalItemLayout) ((ViewGroup) (viewHolder.itemView)).getChildAt(position);
                        item.iconView.getLocationOnScreen(location);

                        // Derived from isCommonUser alone; the same value goes to event tracking
                        // and to the pager.
                        boolean isVisitor = !rowItem.userInfo.isCommonUser;
                        EventTracker.clickMedal(((MultiShapePresenter) presenter).getVisitorName(), rowItem.medals.get(position).id, rowItem.medals.get(position).name, isVisitor);

                        ((MultiShapeHolderFragment) presenter.getView()).dismissMedalDialog();
                        ((MultiShapeHolderFragment) presenter.getView()).addViewPager(isVisitor, rowItem.userInfo.hasBook, belongsList, location);
                    }
                }
            });

            // When the selected row is bound again, the detail view is updated from the selected
            // medal. The bounds check skips this if the row now holds fewer medals than the stored
            // column, e.g. after a reload.
            if (selectedRow == i && selectedColumn >= 0 && selectedColumn < rowItem.medals.size()) {
                List<MedalDetail> belongsList = rowItem.medals.get(selectedColumn).belongsList;
                ((MultiShapeHolderFragment) presenter.getView()).updateMedalDetailLayout(rowItem.userInfo != null && rowItem.userInfo.hasBook, belongsList);
            }
        } else if (viewHolder instanceof MedalBannerHolder) {
            ((RecyclerView.LayoutParams) viewHolder.itemView.getLayoutParams()).leftMargin = DimenValues.dimen18;
            ((RecyclerView.LayoutParams) viewHolder.itemView.getLayoutParams()).rightMargin = DimenValues.dimen18;
            HolderBean item = items.get(i);
            ((MedalBannerHolder) viewHolder).bindHolder(item, i);
        }

    }

    @Override
    public int getItemCount() {
        // A Profile shows no rows, even if items still hold rows from an earlier MedalPage.
        if (this.data instanceof Profile) {
            return 0;
        }
        return items.size();
    }

    /**
     * Title row model; buildItems applies the display flags through the setters after
     * construction, and any flag left unset stays false.
     */
    public static class TitleItem implements HolderBean {

        private String styleName;

        private String bgColor;
        private MedalPage.Body.RightsExplain rightsExplain;
        private String medalTip;

        private boolean showReaderOwnedOnly;

        private boolean showLeftTitle;
        private boolean showRightTag;

        public void setShowReaderOwnedOnly(boolean showReaderOwnedOnly) {
            this.showReaderOwnedOnly = showReaderOwnedOnly;
        }

        public boolean isShowReaderOwnedOnly() {
            return showReaderOwnedOnly;
        }

        public boolean isShowLeftTitle() {
            return showLeftTitle;
        }

        public void setShowLeftTitle(boolean showLeftTitle) {
            this.showLeftTitle = showLeftTitle;
        }

        public boolean isShowRightTag() {
            return showRightTag;
        }

        public void setShowRightTag(boolean showRightTag) {
            this.showRightTag = showRightTag;
        }

        public TitleItem(String styleName, String bgColor, MedalPage.Body.RightsExplain rightsExplain, String medalTip) {
            this.styleName = styleName;
            this.bgColor = bgColor;
            this.rightsExplain = rightsExplain;
            this.medalTip = medalTip;
        }

        /**
         * Used for titles without the rights tag: rightsExplain is null and medalTip is empty.
         */
        public TitleItem(String styleName, String bgColor) {
            this.styleName = styleName;
            this.bgColor = bgColor;
            this.rightsExplain = null;
            this.medalTip = "";
        }

        @Override
        public String getStyleName() {
            return this.styleName;
        }

        public String getBgColor() {
            return bgColor;
        }

        public MedalPage.Body.RightsExplain getRightsExplain() {
            return rightsExplain;
        }

        public String getMedalTip() {
            return medalTip;
        }
    }

    /**
     * One grid row of up to three medals, plus the owner info and QR data that the tap handler
     * copies into medal details.
     */
    public static class MedalRowItem implements HolderBean {
        private String styleName;
        public List<MedalPage.Body.Medal> medals;
        public MedalPage.Body.UserInfo userInfo;
        public String qrText;
        public String qrImg;

        public MedalRowItem(String styleName, MedalPage.Body.UserInfo userInfo, String qrText, String qrImg) {
            this.styleName = styleName;
            this.medals = new ArrayList<>();
            this.userInfo = userInfo;
            this.qrText = qrText;
            this.qrImg = qrImg;
        }

        public boolean add(MedalPage.Body.Medal medal) {
            // Null medals are skipped and reported with false.
            if (medal == null)
                return false;
            // A fourth medal throws because a row holds at most three; buildItems' loops add no
            // more than three per row.
            if (this.medals.size() > 2) {
                throw new RuntimeException("组装数据错误，一行最多添加3个数据");
            }
            this.medals.add(medal);
            return true;
        }

        @Override
        public String getStyleName() {
            return this.styleName;
        }
    }

    /**
     * Ad banner row; unlike the other rows, its style name is fixed rather than passed in.
     */
    public static class AdItem implements HolderBean {
        public MedalPage.Body.Ad ad;
        /**
         * buildItems sets this only for visitors.
         */
        public boolean bottomPadding = false;

        public AdItem(MedalPage.Body.Ad ad) {
            this.ad = ad;
        }

        public void showBottomExtraPadding() {
            this.bottomPadding = true;
        }

        public boolean isShowBottomPadding() {
            return this.bottomPadding;
        }

        @Override
        public String getStyleName() {
            return "medal_banner";
        }
    }
}
