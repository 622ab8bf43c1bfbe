/*
 * Builds one medal cell in code: a 90dp icon with a bold name and a small time label stacked under
 * it, all centred horizontally. The three views are chained with RelativeLayout BELOW rules, so
 * each gets its id before the next view refers to it. Callers fill the public fields directly.
 */
package com.torbedor.personal.view;

import android.content.Context;
import android.graphics.Color;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbedor.personal.R;
import com.torbedor.personal.util.PersonalUtils;

/**
 * <p>
 * 勋章元素布局
 */
public class MedalItemLayout extends RelativeLayout {

	private final int smallGap;
	private final int mediumGap;
	private final int largeGap;
	private final int iconSize;

	public MultiShapeView iconView;
	public TextView nameText, timeText;

	public MedalItemLayout(Context context) {
		super(context);

		smallGap = PersonalUtils.dipToPixel(getContext(), 4);
		mediumGap = PersonalUtils.dipToPixel(getContext(), 12);
		largeGap = PersonalUtils.dipToPixel(getContext(), 20);
		iconSize = PersonalUtils.dipToPixel(getContext(), 90);

		initViews();
	}

	private void initViews() {
		iconView = new MultiShapeView(getContext());
		iconView.setId(R.id.iv_medal);
		RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(iconSize, iconSize);
		rp.topMargin = mediumGap;
		rp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// This rule only takes effect when a sibling with the tv_medal_type_title id is in this
		// layout, which this class does not add itself; the 12dp top margin applies either way.
		rp.addRule(RelativeLayout.BELOW, R.id.tv_medal_type_title);
		addView(iconView, rp);

		nameText = new TextView(getContext());
		nameText.setId(R.id.tv_medal_name);
		nameText.setTextSize(13);
		nameText.getPaint().setFakeBoldText(true);//加粗
		nameText.setTextColor(Color.parseColor("#A6222222"));
		rp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		rp.addRule(RelativeLayout.BELOW, iconView.getId());
		// The name and the time each sit 4dp under the view above them.
		rp.topMargin = smallGap;
		addView(nameText, rp);

		timeText = new TextView(getContext());
		timeText.setId(R.id.tv_medal_time);
		timeText.setTextSize(10);
		timeText.setTextColor(Color.parseColor("#59222222"));
		rp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		rp.addRule(RelativeLayout.BELOW, nameText.getId());
		rp.topMargin = smallGap;
		addView(timeText, rp);
	}
}
