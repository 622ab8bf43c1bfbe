/*
 * Contract for an indicator bound to a ViewPager. It is itself a page-change listener, and it can
 * bind, jump to an item, accept another listener and refresh.
 */
package com.torbedor.personal.widget;

import androidx.viewpager.widget.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {
	
	
	public void setViewPager(ViewPager view);
	
	
	public void setViewPager(ViewPager view, int initialPosition);
	
	
	
	public void setCurrentItem(int item);
	
	
	
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
	
	
	public void notifyDataSetChanged();
	
}
