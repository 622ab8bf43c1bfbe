/*
 * Builds the medal detail page in code as a scrolling view: a progress label and a paging strip of
 * medal images at the top, with the name, time, tip, description and an action button with an
 * optional guide line stacked beneath. The constructor converts the fixed margins to pixels and
 * then creates every child once. setData later fills those public children from a MedalDetail, and
 * callers use the same public fields to fill the pager and handle clicks. The ownership flag
 * passed to setData is kept so that the one-argument overload repeats the same button decision.
 */
package com.torbedor.personal.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.ui.extension.view.ZYViewPager;
import com.torbedor.personal.R;
import com.torbedor.personal.model.medal.MedalDetail;
import com.torbedor.personal.util.DimenValues;
import com.torbedor.personal.util.PersonalUtils;
import com.torbedor.personal.util.StringUtil;

/**
 * <p>
 * 勋章详情页面布局
 */
public class MedalDetailLayout extends ScrollView {

	/**
	 * Pixel sizes fixed at construction: 16dp between text rows, 45dp side inset for the
	 * description, and 23dp above the button row.
	 */
	private final int gapMargin;
	private final int sideMargin;
	private final int buttonTopMargin;

	public TextView progressText, nameText, timeText, tipText, descText;
	public TextView achieveButton;
	public TextView guideText;
	public ZYViewPager viewPager;

	/**
	 * Last ownership flag given to the two-argument setData; it stays false until that overload
	 * has been called once.
	 */
	private boolean userOwned;

	public MedalDetailLayout(Context context) {
		super(context);

		gapMargin = PersonalUtils.dipToPixel(getContext(), 16);
		sideMargin = PersonalUtils.dipToPixel(getContext(), 45);
		buttonTopMargin = PersonalUtils.dipToPixel(getContext(), 23);

		initViews();
	}
	/**
	 * Reuses the stored ownership flag, so a first call here treats the medal as not owned by the
	 * user.
	 */
	public void setData(MedalDetail detail) {
		setData(detail, userOwned);
	}
	/**
	 * Fills every text child from detail and decides whether the action button shows;
	 * detail.button is read without a null check, so it must be present.
	 */
	public void setData(MedalDetail detail, boolean userOwned) {
		this.userOwned = userOwned;

		progressText.setText(detail.progress);
		nameText.setText(detail.name);
		// A non-empty receivedTime is shown as is; otherwise the label states whether the medal
		// was received, based on isReceived.
		if(detail.receivedTime!=null&&!detail.receivedTime.equals("")){
			timeText.setText(detail.receivedTime);
		}else{
			if(detail.isReceived){
				timeText.setText("已获得");
			}else{
				timeText.setText("未获得");
			}
		}
		tipText.setText(detail.tip);
		// An empty or null desc leaves descText showing whatever it held before.
		if(!StringUtil.isEmptyNull(detail.desc)){
			// Each '#' in the description becomes a line break, so "a#b" shows as two lines.
			if(detail.desc.contains("#")){
				String tempText = detail.desc.replace("#", "\n");// 描述中增加换行
				descText.setText(tempText);
			}else{
				descText.setText(detail.desc);
			}
		}

		// The button and guide are hidden when isShow is false. For an owned medal they show only
		// when the version check passes or the button is meant for owners only; for a medal not
		// owned they always go through bindButton.
		if (!detail.button.isShow) {
			achieveButton.setVisibility(GONE);
			guideText.setVisibility(GONE);
		} else {
			if (userOwned) {
				if (PersonalUtils.isVersion760Above()) {// 7.6.0以上显示按钮
					bindButton(detail);
				} else if (detail.button.isUserOwnedOnly()){
					bindButton(detail);
				}else{
					achieveButton.setVisibility(GONE);
					guideText.setVisibility(GONE);
				}
			} else {
				bindButton(detail);
			}
		}
	}

	/**
	 * Shows the button and styles it gray or accent by isGray; the guide line is set visible or
	 * gone on every call, so it never keeps a hint from earlier data.
	 */
	private void bindButton(MedalDetail detail) {
		achieveButton.setVisibility(VISIBLE);
		achieveButton.setText(detail.button.text);

		// 置灰样式
		if (detail.button.isGray) {
			achieveButton.setBackgroundResource(R.drawable.medal_detail_achieve_bg_gray);
			achieveButton.setTextColor(0x59222222);
		} else {
			achieveButton.setBackgroundResource(R.drawable.medal_detail_achieve_bg);
			achieveButton.setTextColor(ContextCompat.getColor(getContext(), R.color.personal_colorTextAccent));
		}

		if (!StringUtil.isEmptyNull(detail.button.guideText)) {
			guideText.setVisibility(VISIBLE);
			guideText.setText(detail.button.guideText);
		} else {
			guideText.setVisibility(GONE);
		}
	}

	/**
	 * Fades only the four detail texts together; the progress label, pager, button and guide keep
	 * their own alpha.
	 */
	public void setTextAlpha(float alpha) {
		nameText.setAlpha(alpha);
		timeText.setAlpha(alpha);
		tipText.setAlpha(alpha);
		descText.setAlpha(alpha);
	}

	private void initViews() {
		// Turning off clipping on this view, the container and the pager lets pager content draw
		// past its own bounds inside the scroll view.
		setOverScrollMode(OVER_SCROLL_NEVER);
		setVerticalScrollBarEnabled(false);
		setClipChildren(false);

		// The detail column is added first and the progress label and pager after it, so this
		// RelativeLayout draws the latter two over the column; the column's own top margin keeps
		// its text clear of them.
		RelativeLayout containerLayout = new RelativeLayout(getContext());
		addView(containerLayout, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		containerLayout.setClipChildren(false);
		containerLayout.setClipToPadding(false);

		// 详情信息布局
		LinearLayout inFlipperContentLayout = new LinearLayout(getContext());
		inFlipperContentLayout.setOrientation(LinearLayout.VERTICAL);
		containerLayout.addView(inFlipperContentLayout, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		int padding;
		// The pager's side padding is 64dp when the reported display width is at most 480,
		// otherwise 80dp; with clipToPadding off, neighbouring pages can show inside that padding.
		if (PluginRely.getDisplayWidth() <= 480) {
			padding = 64;
		} else {
			padding = 80;
		}
		progressText = new TextView(getContext());
		progressText.setId(R.id.iv_medal_progress);
		progressText.setTextColor(0xff4a4a4a);
		progressText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		rp.topMargin = PersonalUtils.dipToPixel(PluginRely.getAppContext(),38);
		progressText.setLayoutParams(rp);
		containerLayout.addView(progressText);
		viewPager = new ZYViewPager(getContext());
		viewPager.setClipChildren(false);

		viewPager.setClipToPadding(false);
		viewPager.setOverScrollMode(OVER_SCROLL_NEVER);
		// The pager is 250dp tall and placed below the progress label by id, which is why
		// progressText gets its id before this rule is added.
		rp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, PersonalUtils.dipToPixel(getContext(), 250));
		rp.topMargin = DimenValues.dimen18;
		rp.addRule(RelativeLayout.BELOW, progressText.getId());
		viewPager.setPadding(PersonalUtils.dipToPixel(PluginRely.getAppContext(), padding), PersonalUtils.dipToPixel(getContext(), 16), PersonalUtils.dipToPixel(PluginRely.getAppContext(), padding), 0);
		containerLayout.addView(viewPager, rp);

		nameText = new TextView(getContext());
		nameText.setIncludeFontPadding(false);
		nameText.setId(R.id.tv_medal_name_detail);
		nameText.getPaint().setFakeBoldText(true);//加粗
		nameText.setTextSize(24);
		nameText.setTextColor(Color.parseColor("#FF222222"));
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER_HORIZONTAL;
		// The column and the pager both start at the top of the shared RelativeLayout, so this
		// 290dp margin is what places the name under the 38dp gap, the progress label, the 18
		// spacing and the 250dp pager.
		lp.topMargin = PersonalUtils.dipToPixel(getContext(), 290);
		inFlipperContentLayout.addView(nameText, lp);

		timeText = new TextView(getContext());
		timeText.setIncludeFontPadding(false);
		timeText.setId(R.id.tv_medal_time_detail);
		timeText.setTextSize(14);
		timeText.setTextColor(Color.parseColor("#A6222222"));
		lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER_HORIZONTAL;
		lp.topMargin = gapMargin;
		inFlipperContentLayout.addView(timeText, lp);

		tipText = new TextView(getContext());
		tipText.setIncludeFontPadding(false);
		tipText.setId(R.id.tv_medal_tip_detail);
		tipText.setTextSize(16);
		tipText.setTextColor(Color.parseColor("#FF222222"));
		lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER_HORIZONTAL;
		lp.topMargin = gapMargin;
		inFlipperContentLayout.addView(tipText, lp);

		descText = new TextView(getContext());
		descText.setIncludeFontPadding(false);
		descText.setId(R.id.tv_medal_desc_detail);
		descText.setTextSize(13);
		descText.setGravity(Gravity.CENTER);
		descText.setTextColor(Color.parseColor("#A6222222"));
		// The description fills the width minus the 45dp side margins and centres its own lines,
		// so long text wraps instead of widening the column.
		lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER_HORIZONTAL;
		lp.topMargin = gapMargin;
		lp.leftMargin = lp.rightMargin = sideMargin;
		inFlipperContentLayout.addView(descText, lp);

		// 按钮容器，竖直排列按钮与其下方的提示
		LinearLayout buttonLayout = new LinearLayout(getContext());
		buttonLayout.setOrientation(LinearLayout.VERTICAL);
		buttonLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		buttonLayout.setPadding(0, 0, 0, PersonalUtils.dipToPixel(getContext(), 10));
		inFlipperContentLayout.addView(buttonLayout, lp);

		// The button container keeps this same params object from addView and no layout has run
		// yet, so setting the margin here still spaces the button row 23dp below the description.
		lp.topMargin = buttonTopMargin;
		achieveButton = new TextView(getContext());
		achieveButton.setId(R.id.tv_medal_achieve_detail);
		achieveButton.setTextSize(16);
		achieveButton.setGravity(Gravity.CENTER);
		achieveButton.setTextColor(ContextCompat.getColor(getContext(), R.color.personal_colorTextAccent));
		achieveButton.setBackgroundResource(R.drawable.medal_detail_achieve_bg);
		LinearLayout.LayoutParams buttonParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		buttonLayout.addView(achieveButton, buttonParam);
		// 按钮下方的提示
		guideText = new TextView(getContext());
		guideText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
		guideText.setGravity(Gravity.CENTER);
		guideText.setTextColor(0x59222222);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.topMargin = DimenValues.dimen17;
		guideText.setLayoutParams(layoutParams);
		buttonLayout.addView(guideText);
	}

}
