/*
 * Pages through a fixed list of prebuilt views in a ViewPager. A page's view is added to the
 * container when the page is created and removed when it is destroyed, and the view itself serves
 * as the page object.
 */
package com.torbedor.personal.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class TabAdapter extends PagerAdapter {
    private List<View> views;

    public TabAdapter(List<View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views == null ? 0 : views.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View v = views.get(position);
        container.addView(v);
        return  v;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Holds because instantiateItem returns the view as the page key.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Skips the removal when the list is shorter than the destroyed position.
        if (position < views.size()) {
            container.removeView(views.get(position));
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Only pages 0 and 1 have titles; any other position falls through to the empty string.
        switch (position) {
            default:
                break;
            case 0:
                return "礼物";
            case 1:
                return "VIP专属礼物";
        }
        return "";
    }
}
