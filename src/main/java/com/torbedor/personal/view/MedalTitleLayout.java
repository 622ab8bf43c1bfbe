/*
 * Stacks the header of a medal group vertically: a row with the bold title at the top left and the
 * rights hint at the top right, then the centred section tag, then a centred subtitle. It only
 * builds and positions the children; callers use the public fields to set text and to call setData
 * on the two custom views.
 */
package com.torbedor.personal.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbedor.personal.R;
import com.torbedor.personal.util.DimenValues;

/**
 * <p>
 * Title
 */
public class MedalTitleLayout extends LinearLayout {

	public MedalSectionTagView sectionTagView;
	public MedalRightsDescriptionView rightsView;
	public TextView titleText, subtitleText;

	public MedalTitleLayout(Context context) {
		this(context, null);
	}

	public MedalTitleLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MedalTitleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		initViews(context);
	}

	private void initViews(Context context) {
		setOrientation(LinearLayout.VERTICAL);

		// A RelativeLayout row lets the title and the rights hint sit against opposite edges while
		// both align to the top; the title is inset by dimen12 from the left and top, the hint by
		// dimen14 from the top only.
		RelativeLayout titleLayout = new RelativeLayout(context);
		titleLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(titleLayout);

		titleText = new TextView(context);
		titleText.setId(R.id.tv_medal_info);
		titleText.setTypeface(Typeface.DEFAULT_BOLD);//加粗
		titleText.setTextSize(16);
		titleText.setTextColor(0xff222222);
		RelativeLayout.LayoutParams titleRp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		titleRp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		titleRp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		titleRp.leftMargin = DimenValues.dimen12;
		titleRp.topMargin = DimenValues.dimen12;
		titleText.setLayoutParams(titleRp);
		titleLayout.addView(titleText);

		rightsView = new MedalRightsDescriptionView(context);
		rightsView.setId(R.id.tv_medal_rights);
		titleRp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		titleRp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		titleRp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		titleRp.topMargin = DimenValues.dimen14;
		rightsView.setLayoutParams(titleRp);
		titleLayout.addView(rightsView);

		// The tag's width comes from its own onMeasure, so WRAP_CONTENT with centre gravity keeps
		// it centred whatever its text.
		sectionTagView = new MedalSectionTagView(context);
		sectionTagView.setId(R.id.tv_medal_tag);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER_HORIZONTAL;
		lp.topMargin = DimenValues.dimen12;
		sectionTagView.setLayoutParams(lp);
		addView(sectionTagView);

		subtitleText = new TextView(context);
		// The subtitle gets a generated id rather than a resource id, and no rule in this layout
		// refers to it.
		subtitleText.setId(View.generateViewId());
		subtitleText.setTextSize(13);
		subtitleText.setTextColor(0xa6222222);
		lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER_HORIZONTAL;
		lp.topMargin = DimenValues.dimen17;
		lp.bottomMargin = DimenValues.dimen14;
		subtitleText.setLayoutParams(lp);
		addView(subtitleText);
	}
}
