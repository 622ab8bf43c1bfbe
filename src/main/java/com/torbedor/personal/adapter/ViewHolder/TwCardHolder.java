/*
 * Fills a TwCardLinearLayout from a DiscoverBean.Card with a title, a description and zero, one or
 * several pictures. bindViews points the inherited divider, title, user-card, tag and stats fields
 * at the layout's children so the base binding fills them. bindHolder then sets the texts and
 * hides both book tags. bindPics chooses between a single cover image and a three-column picture
 * grid, loading each image through loadPic.
 */
package com.torbedor.personal.adapter.ViewHolder;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.torbedor.iReader.ui.presenter.BasePresenter;
import com.torbedor.personal.model.DiscoverBean;
import com.torbedor.personal.model.HolderBean;
import com.torbedor.personal.util.ImageLoadUtils;
import com.torbedor.personal.widget.AnimImageView;
import com.torbedor.personal.widget.HorizonPicGroupView;
import com.torbedor.personal.widget.TwCardLinearLayout;

import java.util.List;

public class TwCardHolder extends BaseCardHolder
{

    private TwCardLinearLayout cardLayout;

    public TwCardHolder(Context context, BasePresenter presenter)
    {
        super(context, new TwCardLinearLayout(context),presenter);
    }

    @Override
    protected void bindViews(View itemView) {
        super.bindViews(itemView);
        cardLayout = (TwCardLinearLayout)super.itemView;
        mTopDivider = cardLayout.topDivider;
        mDynamicTitle = cardLayout.titleView;
        userCardView = cardLayout.userCard;
        tagView = cardLayout.sourceText;
        statsView = cardLayout.sourceExtra;

        dividerView = cardLayout.bottomDivider;
    }

    @Override
    public void bindHolder(HolderBean holderBean, int position) {
        super.bindHolder(holderBean, position);

        DiscoverBean.Card staticCard = (DiscoverBean.Card)holderBean;
        if(null == staticCard){
            return;
        }

        cardLayout.titleText.setText(staticCard.name);
        cardLayout.descText.setText(staticCard.desc);
        cardLayout.newBookTag.setVisibility(View.INVISIBLE);
        cardLayout.updateTag.setVisibility(View.INVISIBLE);

        // The description's bottom margin is reset to 0 on every bind by changing its layout
        // params in place.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)cardLayout.descText.getLayoutParams();
        lp.bottomMargin = 0;
        // Null or empty pics hide both image views.
        if(null == staticCard.pics || staticCard.pics.isEmpty())
        {
            //无照片,文字两行
            cardLayout.coverImage.setVisibility(View.GONE);
            cardLayout.picGroupView.setVisibility(View.GONE);
            cardLayout.descText.setMaxLines(2);
            cardLayout.descText.setVisibility(View.VISIBLE);
        }else {
            // The three-line limit matters only when one picture shows, because several pictures
            // hide the description.
            cardLayout.descText.setMaxLines(3);
            bindPics(cardLayout.picGroupView,staticCard.pics);
        }

        cardLayout.titleText.forceLayout();
    }

    private void bindPics(HorizonPicGroupView picGroupVew,List<String> pics) {
        int size = pics.size();
        // Exactly one picture uses the cover image and keeps the description; two or more show the
        // grid and hide the description.
        if(1 == size)
        {
            cardLayout.picGroupView.setVisibility(View.GONE);
            cardLayout.coverImage.setVisibility(View.VISIBLE);
            cardLayout.descText.setVisibility(View.VISIBLE);
            loadPic(pics, 0, cardLayout.coverImage);
        }else{
            cardLayout.picGroupView.setVisibility(View.VISIBLE);
            cardLayout.coverImage.setVisibility(View.GONE);
            cardLayout.descText.setVisibility(View.GONE);
            picGroupVew.setColumnNumber(3);
            // Children past the picture count turn INVISIBLE and keep their space, so with 2
            // pictures and 3 children, children 0 and 1 load and child 2 stays blank. Pictures
            // beyond the child count are not shown.
            for(int i = 0;i < picGroupVew.getChildCount();i++){
                if(i<size){
                    picGroupVew.getChildAt(i).setVisibility(View.VISIBLE);
                    loadPic(pics, i, (AnimImageView) picGroupVew.getChildAt(i));
                }else{
                    picGroupVew.getChildAt(i).setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    private void loadPic(List<String> pics, int i, AnimImageView animImageView) {
        // Clearing the tag and bitmap first makes a reused view start blank before the new image
        // loads.
        animImageView.setTag("");
        animImageView.setImageBitmap(null, false);
        ImageLoadUtils.loadImageQuick(animImageView, pics.get(i));
    }


}
