/*
 * Fills a TopicPublishLinearLayout, which the constructor creates and hands to BaseCardHolder as
 * the item view, from a DiscoverBean.Card. bindViews points the inherited divider, title and
 * user-card fields at the layout's children, so the base binding fills those. bindHolder then sets
 * the post text, hides the time and stats views, and shows the card's circle with its picture and
 * a fans and posts count line.
 */
package com.torbedor.personal.adapter.ViewHolder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.torbedor.iReader.ui.presenter.BasePresenter;
import com.torbedor.personal.model.DiscoverBean;
import com.torbedor.personal.model.HolderBean;
import com.torbedor.personal.util.CommonUtils2;
import com.torbedor.personal.widget.TopicPublishLinearLayout;

public class MineDetailPublishHolder extends BaseCardHolder
{
    private DiscoverBean.Card card;
    private TopicPublishLinearLayout publishLayout;

    public MineDetailPublishHolder(Context context, BasePresenter presenter)
    {
        super(context, new TopicPublishLinearLayout(context),presenter);
    }

    @Override
    protected void bindViews(View itemView)
    {
        super.bindViews(itemView);
        // The cast holds because the constructor passed a TopicPublishLinearLayout as the item
        // view.
        publishLayout = (TopicPublishLinearLayout) super.itemView;
        mTopDivider = publishLayout.topSeparator;
        mDynamicTitle = publishLayout.titleView;
        userCardView = publishLayout.userCardView;
        dividerView = publishLayout.bottomSeparator;
    }

    @Override
    public void bindHolder(HolderBean holderBean, int position)
    {
        super.bindHolder(holderBean, position);
        card = (DiscoverBean.Card) holderBean;
        // A null bean casts to null, and returning here leaves the content and circle views
        // showing whatever they held before.
        if (null == card)
        {
            return;
        }
        boolean hasContent = !TextUtils.isEmpty(card.content);
        publishLayout.contentView.setVisibility(hasContent ? View.VISIBLE : View.GONE);
        if (hasContent)
        {
            // At version code 730 or higher the text comes from getContentSimpleFormat(); below
            // that the raw content is shown.
            if(CommonUtils2.getVersionCode() >= 730){
                publishLayout.contentView.setText(card.getContentSimpleFormat());
            }else{
                publishLayout.contentView.setText(card.content);
            }

        }

        publishLayout.timeText.setVisibility(View.GONE);
        publishLayout.statsView.setVisibility(View.GONE);

        // The counts are joined as given, for example "12" fans and "3" posts give "12粉丝 | 3发言".
        String bookNum = card.fansCountString + "粉丝" + " | " +card.fansReplyString + "发言";
        // This writes circleName into the bean's own name field, so later readers of card.name see
        // it too.
        if(TextUtils.isEmpty(card.name) && !TextUtils.isEmpty(card.circleName)){
            card.name = card.circleName;
        }
        publishLayout.bookView.setBook(card.circleName, bookNum, card.circlePic);
    }

}
