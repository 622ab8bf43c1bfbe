package com.torbedor.personal.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class MedalDetailPagerAdapter extends PagerAdapter {
    private List<View> views;

    public MedalDetailPagerAdapter(List<View> views) {
        this.views = views;
    }

    public void setData(List<View> _views) {
        this.views = _views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Defers to the base class, which keeps existing pages where they are on a data change.
        return super.getItemPosition(object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page key is the Integer position returned by instantiateItem, so it is parsed back
        // from its string form to find the view.
        return view == views.get(Integer.parseInt(object.toString()));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(views.get(position));
        // The position is used as the page key instead of the view itself.
        return position;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(views.get(position));
    }
}
