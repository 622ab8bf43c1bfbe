/*
 * Fills a TxtCardLinearLayout from a DiscoverBean.Card with a chapter line, a title, a description
 * and an optional new or update tag, and hides the source row. When the icon is "new" or "update",
 * the title gains a two-character prefix whose color is made transparent. That leaves a gap at the
 * start of the title while the matching tag view is shown.
 */
package com.torbedor.personal.adapter.ViewHolder;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.RelativeLayout;

import com.torbedor.iReader.ui.presenter.BasePresenter;
import com.torbedor.personal.model.DiscoverBean;
import com.torbedor.personal.model.HolderBean;
import com.torbedor.personal.util.CommonUtils2;
import com.torbedor.personal.widget.TxtCardLinearLayout;

public class TxtCardHolder extends BaseCardHolder
{

    /**
     * These values are compared exactly against card.icon; no other icon value shows a tag or adds
     * a prefix.
     */
    public static final String BOOK_TAG_NEW = "new";
    public static final String BOOK_TAG_UPDATE = "update";

    private TxtCardLinearLayout cardLayout;

    public TxtCardHolder(Context context, BasePresenter presenter)
    {
        super(context, new TxtCardLinearLayout(context),presenter);
    }

    @Override
    protected void bindViews(View itemView) {
        super.bindViews(itemView);
        cardLayout = (TxtCardLinearLayout)super.itemView;
        mTopDivider = cardLayout.topDivider;
        mDynamicTitle = cardLayout.titleView;
        userCardView = cardLayout.userCard;
        statsView = cardLayout.sourceExtra;
        tagView = cardLayout.sourceText;

        dividerView = cardLayout.bottomDivider;
    }

    @Override
    public void bindHolder(HolderBean holderBean, int position) {
        super.bindHolder(holderBean, position);
        DiscoverBean.Card staticCard = (DiscoverBean.Card)holderBean;
        if(null == staticCard){
            return;
        }

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)cardLayout.descText.getLayoutParams();
        lp.bottomMargin = 0;
        // The chapter view is hidden for an empty or null chapter name, yet its text is still set
        // to that name.
        cardLayout.chapterText.setVisibility(CommonUtils2.isEmptyNull(staticCard.chapterName) ? View.GONE : View.VISIBLE);
        cardLayout.chapterText.setText(staticCard.chapterName);
        String title = staticCard.name;
        // Only the two known icon values change the tags and title. An empty icon hides both tags;
        // any other value leaves both as they are.
        if (!CommonUtils2.isEmptyNull(staticCard.icon))
        {
           if (BOOK_TAG_NEW.equals(staticCard.icon))
           {
               cardLayout.newBookTag.setVisibility(View.VISIBLE);
               cardLayout.updateTag.setVisibility(View.INVISIBLE);
               // The prefix is two characters long, and the transparent span below relies on that
               // by covering indices 0 to 2.
               title = "新书" + title;
           } else if (BOOK_TAG_UPDATE.equals(staticCard.icon))
           {
               cardLayout.newBookTag.setVisibility(View.INVISIBLE);
               cardLayout.updateTag.setVisibility(View.VISIBLE);
               title = "更新" + title;
           }
        } else {
            cardLayout.newBookTag.setVisibility(View.INVISIBLE);
            cardLayout.updateTag.setVisibility(View.INVISIBLE);
        }

        // An empty title clears titleText.
        if(!TextUtils.isEmpty(title)){
            SpannableStringBuilder builder = new SpannableStringBuilder(title);
            // The whole title, prefix included, first gets the color 0xff222222.
            ForegroundColorSpan titleColorSpan = new ForegroundColorSpan(0xff222222);
            builder.setSpan(titleColorSpan, 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // For icon "new" and name "Abc", the builder holds "新书Abc" and characters 0 and 1 turn
            // transparent, so only "Abc" shows, shifted right by the prefix width.
            if (BOOK_TAG_NEW.equals(staticCard.icon) || BOOK_TAG_UPDATE.equals(staticCard.icon))
            {
                // hide the tag prefix behind the tag view
                ForegroundColorSpan textColor = new ForegroundColorSpan(Color.TRANSPARENT);
                builder.setSpan(textColor, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            cardLayout.titleText.setText(builder);
        } else {
            cardLayout.titleText.setText("");
        }
        cardLayout.descText.setText(staticCard.desc);
        // The source row is hidden on every bind.
        cardLayout.sourceRow.setVisibility(View.GONE);
    }

}
