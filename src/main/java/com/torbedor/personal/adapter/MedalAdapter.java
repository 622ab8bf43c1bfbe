/*
 * Supplies medal cells to an Android list widget, reusing each MedalItemLayout across scrolls by
 * storing its holder in the view tag. getView sets the icon from the medal image URL or a
 * placeholder drawable, then the name and the received time.
 */
package com.torbedor.personal.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.torbedor.personal.R;
import com.torbedor.personal.model.medal.MedalPage;
import com.torbedor.personal.util.ImageLoadUtils;
import com.torbedor.personal.util.StringUtil;
import com.torbedor.personal.view.MedalItemLayout;

import java.util.ArrayList;
import java.util.List;

public class MedalAdapter extends BaseAdapter {
	private Context context;
	private int displayMode;
	/**
	 * May be null; getCount then reports zero.
	 */
	List<MedalPage.Body.Medal> medals;

	public MedalAdapter(Context context,List<MedalPage.Body.Medal> medals,int displayMode){
		this.context = context;
		this.medals = medals;
		this.displayMode = displayMode;
	}

	@Override
	public int getCount() {
		return medals == null ? 0 : medals.size();
	}

	@Override
	public Object getItem(int position) {
		return medals.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Only swaps the reference; the widget redraws only after notifyDataSetChanged is called.
	 */
	public void updateData(ArrayList<MedalPage.Body.Medal> data) {
		medals = data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MedalViewHolder viewHolder;

		if (convertView == null) {
			viewHolder = new MedalViewHolder();
			viewHolder.layout = new MedalItemLayout(context);
			convertView = viewHolder.layout;
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (MedalViewHolder) convertView.getTag();
		}

		// 美工图标
		if (!StringUtil.isEmptyNull(medals.get(position).image)) {
			// Clearing the background before loading drops the placeholder a recycled view may
			// still carry from an earlier medal.
			viewHolder.layout.iconView.setBackgroundResource(0);
			ImageLoadUtils.loadImageQuick(viewHolder.layout.iconView, medals.get(position).image);
		} else {
			viewHolder.layout.iconView.resetCover();
			viewHolder.layout.iconView.setBackgroundResource(R.drawable.medal_expect);
		}
		viewHolder.layout.nameText.setText(medals.get(position).name);// 显示名字
		if (medals.get(position).receivedTime != null && !medals.get(position).receivedTime.equals("")) {
			viewHolder.layout.timeText.setText(medals.get(position).receivedTime);
		} else {
			// Cleared explicitly because a recycled view may still show the time of an earlier
			// medal.
			viewHolder.layout.timeText.setText("");
		}
		return convertView;
	}

	class MedalViewHolder {
		MedalItemLayout layout;
	}
}
