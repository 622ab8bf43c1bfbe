/*
 * Shows a section title row built in code: a full-width RelativeLayout with one bold TextView,
 * filled on bind from a DivideTitle's titleName.
 */
package com.torbedor.personal.adapter.ViewHolder;

import android.content.Context;
import android.graphics.Typeface;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.torbedor.iReader.ui.presenter.BasePresenter;
import com.torbedor.personal.R;
import com.torbedor.personal.model.DivideTitle;
import com.torbedor.personal.model.HolderBean;
import com.torbedor.personal.util.PersonalUtils;

public class DivideTitleHolder extends BaseHolder<RelativeLayout, BasePresenter> {

    public DivideTitleHolder(Context context, BasePresenter mPresenter) {
        // The layout comes from a static factory because it must exist before the super
        // constructor call.
        super(createTitleLayout(context), mPresenter);
    }

    /**
     * Padding is 20dp on both sides, 18dp on top and 10dp at the bottom.
     */
    private static RelativeLayout createTitleLayout(Context context) {
        int paddingLeft = PersonalUtils.dipToPixel(context, 20);
        int paddingBottom = PersonalUtils.dipToPixel(context, 10);
        int paddingTop = PersonalUtils.dipToPixel(context, 18);

        RelativeLayout root = new RelativeLayout(context) {
            @Override
            protected void onAttachedToWindow() {
                super.onAttachedToWindow();
                // 在瀑布流列表中占满整行
                if (getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
                    ((StaggeredGridLayoutManager.LayoutParams) getLayoutParams()).setFullSpan(true);
                }
            }
        };

        root.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.setPadding(paddingLeft, paddingTop, paddingLeft, paddingBottom);

        TextView titleView = new TextView(context);
        // The id lets bindHolder find the title again on each bind.
        titleView.setId(R.id.id_divide_title);
        titleView.setTextSize(16);
        titleView.setTextColor(0xff222222);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(titleView);

        return root;
    }

    @Override
    public void bindHolder(HolderBean bean, int position) {
        super.bindHolder(bean, position);
        // The bean must be a DivideTitle, or the cast throws.
        DivideTitle data = (DivideTitle) bean;
        TextView titleView = contentView.findViewById(R.id.id_divide_title);
        // 绑定数据
        titleView.setText(data.titleName);
    }
}
