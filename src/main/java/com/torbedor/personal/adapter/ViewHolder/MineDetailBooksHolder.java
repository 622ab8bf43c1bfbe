/*
 * Base view holder for book-list cards on a profile detail page. On each bind it fills the shared
 * title bar from the card's AllBooksBean, then hands a non-empty item list to the bindWorkList
 * hook, which subclasses override. A subclass calls one bind helper: single book, two books, five
 * covers or a list of works. Each helper acts only when contentLayout is its matching widget type,
 * so a mismatched container shows nothing. Every book tap goes through bindBookClick, which opens
 * the item's URL through the presenter's activity and records a click event.
 */
package com.torbedor.personal.adapter.ViewHolder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.ui.presenter.BasePresenter;
import com.torbedor.personal.R;
import com.torbedor.personal.model.AllBooksBean;
import com.torbedor.personal.model.DiscoverBean;
import com.torbedor.personal.model.HolderBean;
import com.torbedor.personal.presenter.AuditionPresenter;
import com.torbedor.personal.ui.MineDetailFragment;
import com.torbedor.personal.util.CommonUtils;
import com.torbedor.personal.util.DimenValues;
import com.torbedor.personal.util.EventTracker;
import com.torbedor.personal.util.ImageLoadUtils;
import com.torbedor.personal.util.PersonalUtils;
import com.torbedor.personal.util.StringUtil;
import com.torbedor.personal.widget.AnimImageView;
import com.torbedor.personal.widget.BookListContainer;
import com.torbedor.personal.widget.MineDetailBooks2Layout;
import com.torbedor.personal.widget.MineDetailBooks5Layout;
import com.torbedor.personal.widget.MineDetailBooksTitleLayout;
import com.torbedor.personal.widget.MineDetailMyWorksLayout;
import com.torbedor.personal.widget.MyWorkLayout;
import com.torbedor.personal.widget.VerticalBookLayout;

import java.util.ArrayList;

/**
 * 书单holder的基类，实现一些公用的方法。
 */
public class MineDetailBooksHolder extends BaseHolder{

    /**
     * Both views come from the BookListContainer item view in initViews; either may be null, and
     * every bind path checks before use.
     */
    protected MineDetailBooksTitleLayout titleLayout;
    protected LinearLayout contentLayout;
    protected Context context;
    /**
     * The constructor's presenter, kept with its concrete type for the attach check, the group tag
     * and navigation.
     */
    protected AuditionPresenter auditionPresenter;

    public MineDetailBooksHolder(Context context, View view, BasePresenter presenter) {
        super(view, presenter);
        this.context = context;
        // The presenter must be an AuditionPresenter, or this cast throws ClassCastException and
        // the holder is never built.
        auditionPresenter = (AuditionPresenter) presenter;
        // initViews runs inside the constructor, so an override runs before the subclass's own
        // field initializers and constructor body.
        initViews();
    }

    protected void initViews(){
        // The view passed to the constructor must be a BookListContainer, or this cast throws.
        titleLayout = ((BookListContainer) itemView).titleLayout;
        contentLayout = ((BookListContainer) itemView).contentLayout;
    }

    @Override
    public void bindHolder(HolderBean data, int position) {
        super.bindHolder(data, position);

        // Every bind expects a DiscoverBean.Card; its type string picks the title behaviour and is
        // passed on to the click tracking.
        DiscoverBean.Card card = (DiscoverBean.Card)data;
        AllBooksBean allBooksBean = card.allBooksBean;

        if (titleLayout != null){
            titleLayout.titleView.setText(allBooksBean.mTitle);
            titleLayout.sumWordsView.setText(allBooksBean.mWordCountText);

            // 我的作品没有查看更多
            if (card.type.equals("mine_detail_my_works")) {
                titleLayout.moreArrowLayout.setVisibility(View.GONE);
            } else {
                titleLayout.moreArrowLayout.setVisibility(View.VISIBLE);
                // With mTotalRecord of 12 the label reads "全部12本".
                titleLayout.moreArrowLayout.setText("全部" + allBooksBean.mTotalRecord + "本");

                titleLayout.moreArrowLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A tap does nothing unless the presenter's view is still attached and the
                        // card has a URL; the event is recorded before navigating.
                        if (auditionPresenter.isViewAttached() && !TextUtils.isEmpty(allBooksBean.mUrl)) {
                            EventTracker.clickAllTalkInMineDetail(auditionPresenter.groupTag);
                            PluginRely.startActivityOrFragment(auditionPresenter.getView().getActivity(),allBooksBean.mUrl,null);
                        }
                    }
                });
            }

        }

        // Items are bound only when the list is non-empty, so a null or empty list leaves
        // contentLayout as an earlier bind left it.
        if (allBooksBean != null && allBooksBean.mItems != null && allBooksBean.mItems.size() > 0){
            bindWorkList(allBooksBean.mItems,card.type,allBooksBean.mUrl);
        }

    }


    /**
     * Does nothing here; subclasses override it to call the bind helper that matches their
     * container.
     */
    protected void bindWorkList(ArrayList<AllBooksBean.BookItem> mItems, String cardType, String mUrl) {}


    /**
     * 显示最近阅读书单中的单个一样
     * @param bookItem
     */
    protected void bindSingleBook(AllBooksBean.BookItem bookItem,String cardType){
        // Acts only for a VerticalBookLayout container, whose width is forced to match the parent
        // before the book is bound.
        if (contentLayout != null && (contentLayout instanceof VerticalBookLayout)){
            VerticalBookLayout singleBook = (VerticalBookLayout)contentLayout;
            singleBook.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
            singleBook.bindMineBookData(bookItem);
            bindBookClick(singleBook,bookItem,cardType);
        }
    }

    /**
     * Binds at most the first two items, and items past index 1 are ignored. get(0) runs
     * unconditionally, so the list must hold at least one item, which the guard in bindHolder
     * ensures.
     */
    protected void bindBooks2(ArrayList<AllBooksBean.BookItem> mItems, String cardType){
        if (contentLayout != null && (contentLayout instanceof MineDetailBooks2Layout)){
            MineDetailBooks2Layout books2Layout = (MineDetailBooks2Layout)contentLayout;

            bindBook2Item(books2Layout.firstBook,mItems.get(0),cardType);

            if (mItems.size() > 1){
                books2Layout.secondBook.setVisibility(View.VISIBLE);
                bindBook2Item(books2Layout.secondBook,mItems.get(1),cardType);
            } else {
                // INVISIBLE rather than GONE keeps the empty second slot's space in the layout.
                books2Layout.secondBook.setVisibility(View.INVISIBLE);
            }

        }
    }

    /**
     * Looks up the title, read-count text and cover by id inside the given slot, so each slot
     * layout must contain all three ids. The read count is the getUv value formatted into a string
     * resource.
     */
    protected void bindBook2Item(View layout, final AllBooksBean.BookItem item,String cardType){

        ((TextView)layout.findViewById(R.id.id_card_books_2_title)).setText(item.mName);
        ((TextView)layout.findViewById(R.id.id_card_books_2_desc)).setText(context.getResources().getString(R.string.book_card_read_uv,item.getUv()));
        AnimImageView coverView = (AnimImageView)layout.findViewById(R.id.id_card_book_cover);
        loadCover(coverView,item.mPic);
        bindBookClick(layout,item,cardType);

    }


    /**
     * Always walks five slots, and items past the fifth are ignored. For example, with 3 items
     * slots 0 to 2 show covers and slots 3 and 4 become invisible, so the shown covers keep their
     * positions.
     */
    protected void bindBooks5(ArrayList<AllBooksBean.BookItem> mItems, String cardType){
        if (contentLayout != null && (contentLayout instanceof MineDetailBooks5Layout)){
            MineDetailBooks5Layout books5 = (MineDetailBooks5Layout)contentLayout;

            for(int i=0;i < 5;i++) {
                // Covers are children 0, 2, 4, 6 and 8 (spacers between). Their tags 0 to 4 are
                // replaced by the image loader on the first bind, so a tag lookup misses on rebinds.
                View imageView = books5.getChildAt(i * 2);

                // A missing child or one that is not an AnimImageView is skipped and keeps
                // whatever state it had.
                if (imageView == null || !(imageView instanceof AnimImageView)) {
                    continue;
                }

                if (i < mItems.size()) {
                    imageView.setVisibility(View.VISIBLE);
                    loadCover((AnimImageView) imageView, mItems.get(i).mPic);
                    bindBookClick(imageView,mItems.get(i),cardType);
                }
                else {
                    imageView.setVisibility(View.INVISIBLE);
                }
            }


        }

    }



    /**
     * Single loading point for the two-book and five-cover covers, so a subclass can override how
     * they are loaded.
     */
    protected void loadCover(AnimImageView imageView, String coverUrl){
        ImageLoadUtils.loadImageQuick(imageView, coverUrl);
    }

    /**
     * Rebuilds the works list on every bind. removeAllViews drops the rows of earlier binds, so a
     * recycled holder does not stack duplicate rows.
     */
    protected void bindMyWorks(ArrayList<AllBooksBean.BookItem> works, String cardType,final String moreUrl){
        if (contentLayout != null && (contentLayout instanceof MineDetailMyWorksLayout)){
            MineDetailMyWorksLayout worksLayout = (MineDetailMyWorksLayout)contentLayout;
            worksLayout.worksContainer.removeAllViews();
            MyWorkLayout mWorkLayout;

            int size = works.size();
            for (int i=0;i<size;i++){
                mWorkLayout = new MyWorkLayout(context);
                // Each work row is 124dp tall and full width, less 12 on each side.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, PersonalUtils.dipToPixel(context,124));
                params.leftMargin = DimenValues.dimen12;
                params.rightMargin = DimenValues.dimen12;
                mWorkLayout.setLayoutParams(params);
                worksLayout.worksContainer.addView(mWorkLayout);
                bindMyWorkItem(works.get(i),mWorkLayout);
                bindBookClick(mWorkLayout,works.get(i),cardType);

                // The same book click is also set on the cover, name and score, so a tap on any of
                // them opens the book; the talk views get the comment-link handler below instead.
                bindBookClick(mWorkLayout.coverView,works.get(i),cardType);
                bindBookClick(mWorkLayout.nameView,works.get(i),cardType);
                bindBookClick(mWorkLayout.scoreView,works.get(i),cardType);

                bindWorkClicks(mWorkLayout,works.get(i));
            }

            // The "查看全部" row is appended after the works only when a more-URL exists; it is 48dp
            // tall with its label centered.
            if (!TextUtils.isEmpty(moreUrl)){
                FrameLayout moreWorksRow = new FrameLayout(context);
                moreWorksRow.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, PersonalUtils.dipToPixelRounded(context, 48)));
                worksLayout.worksContainer.addView(moreWorksRow);

                TextView moreWork = new TextView(context);

                moreWork.setTextColor(context.getResources().getColor(R.color.color_a6222222));
                moreWork.setTextSize(14);
                moreWork.setCompoundDrawablePadding(CommonUtils.dipToPixel(context, 6));
                Drawable drawable= context.getResources().getDrawable(R.drawable.arrow_next);
                // setCompoundDrawables draws with the drawable's own bounds, so they are set here
                // to an 8dp square before use.
                drawable.setBounds(0, 0,PersonalUtils.dipToPixel(context,8), PersonalUtils.dipToPixel(context,8));
                moreWork.setCompoundDrawables(null, null, drawable,  null);

                FrameLayout.LayoutParams moreWorkParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                moreWorkParams.gravity = Gravity.CENTER;
                moreWork.setLayoutParams(moreWorkParams);

                moreWorksRow.addView(moreWork);

                moreWork.setBackgroundColor(0xFFFCFCFC);
                moreWork.setText("查看全部");

                // The listener sits on the whole row, making the full-width strip the tap target;
                // it uses the same attach and URL check as the title arrow.
                moreWorksRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (auditionPresenter.isViewAttached() && !TextUtils.isEmpty(moreUrl)) {
                            EventTracker.clickAllTalkInMineDetail(auditionPresenter.groupTag);
                            PluginRely.startActivityOrFragment(auditionPresenter.getView().getActivity(), moreUrl, null);
                        }
                    }
                });
            }


        }
    }

    /**
     * The score line shows mDesc, and the reading count is hidden when mUv is 0.
     */
    private void bindMyWorkItem(AllBooksBean.BookItem bookItem,MyWorkLayout mWorkLayout){
        ImageLoadUtils.loadImageQuick(mWorkLayout.coverView,bookItem.mPic);
        mWorkLayout.nameView.setText(bookItem.mName);
        mWorkLayout.scoreView.setText(bookItem.mDesc);

        if (bookItem.mUv == 0){
            mWorkLayout.readingNumView.setVisibility(View.GONE);
        } else {
            mWorkLayout.readingNumView.setVisibility(View.VISIBLE);
            mWorkLayout.readingNumView.setText(bookItem.getUvPeopleReadNum());
        }


    }

    /**
     * Null input sets no listeners; the talk icon and the talk text share one handler.
     */
    private void bindWorkClicks(MyWorkLayout workLayout,final AllBooksBean.BookItem item){

        if (workLayout == null || item == null) {
            return;

        }

        workLayout.talkIconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSnsUrl(item);
            }
        });

        workLayout.talkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSnsUrl(item);
            }
        });
    }

    /**
     * Opens through the current activity rather than the presenter's view. Tracking is skipped
     * when the presenter is null but navigation still happens, and a null or empty sns URL does
     * nothing.
     */
    private void openSnsUrl(AllBooksBean.BookItem item) {
        if (item != null && !StringUtil.isEmptyNull(item.mSnsUrl)) {

            if (auditionPresenter != null) {
                EventTracker.clickTalkInMineDetail(auditionPresenter.groupTag,String.valueOf(item.bid),item.mName);
            }

            PluginRely.startActivityOrFragment(PluginRely.getCurrActivity(), item.mSnsUrl,null);
        }
    }


    /**
     * setOnClickListener replaces any listener already on the view, so rebinding a recycled view
     * points its taps at the new item.
     */
    protected void bindBookClick(View view,final AllBooksBean.BookItem bookItem,final String cardType){

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The click needs an attached view and a non-empty book URL. cardType must be
                // non-null: read books (blockReadBooks, renamed books2/books5 by the data loader)
                // are tracked as read_book and every other type as my_work.
                if (auditionPresenter != null && auditionPresenter.isViewAttached() && !TextUtils.isEmpty(bookItem.mUrl)) {
                    PluginRely.startActivityOrFragment(auditionPresenter.getView().getActivity(),bookItem.mUrl,null);
                    EventTracker.eventClickBook(bookItem.bid+"",bookItem.mName, cardType.equals(ViewType.STYLE_BOOKS_2) || cardType.equals(ViewType.STYLE_BOOKS_5) ? "read_book" : "my_work");
                }
            }
        });
    }


}
