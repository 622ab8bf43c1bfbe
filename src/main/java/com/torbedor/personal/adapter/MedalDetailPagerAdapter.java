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
        // Reports every page as changed, so pages are rebuilt from the current data on a data change.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page key is the view returned by instantiateItem.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        container.addView(view);
        // The view itself is used as the page key.
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
