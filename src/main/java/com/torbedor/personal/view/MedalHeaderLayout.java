/*
 * Lays out the top of the medal page: a garland image at the left holding either a bold medal
 * count with a small title or an empty-state label, and an avatar image on the right. The
 * constructor turns the fixed dp sizes into pixels and builds all children with the three garland
 * labels hidden. setData then chooses which garland labels show, writes the count and loads the
 * avatar image.
 */
package com.torbedor.personal.view;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbedor.personal.R;
import com.torbedor.personal.model.medal.MedalPage;
import com.torbedor.personal.util.ImageLoadUtils;
import com.torbedor.personal.util.PersonalUtils;

/**
 * <p>
 * 顶部布局视图
 */
public class MedalHeaderLayout extends RelativeLayout {

	/**
	 * Kept in pixels, not sp, because it is passed to AbsoluteSizeSpan, whose int constructor
	 * takes pixels.
	 */
	private final int suffixTextSize;
	private final int rightMargin;
	private final int leftMargin;
	private final int topMargin;
	private final int garlandSize;
	private final int avatarWidth;
	private final int avatarHeight;

	public RelativeLayout garlandLayout;
	public TextView medalCountText, titleText, emptyText;
	public MultiShapeView avatarView;

	public MedalHeaderLayout(Context context) {
		this(context, null);
	}

	public MedalHeaderLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MedalHeaderLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		suffixTextSize = PersonalUtils.dipToPixel(getContext(), 10);
		rightMargin = PersonalUtils.dipToPixel(getContext(), 20);
		leftMargin = PersonalUtils.dipToPixel(getContext(), 40);
		topMargin = PersonalUtils.dipToPixel(getContext(), 74);
		garlandSize = PersonalUtils.dipToPixel(getContext(), 100);
		avatarWidth = PersonalUtils.dipToPixel(getContext(), 162.67F);
		avatarHeight = PersonalUtils.dipToPixel(getContext(), 168);

		initViews();
	}

	private void initViews() {
		// The garland is a fixed 100dp square placed 40dp from the left and 74dp from the top; its
		// label column is centred inside it.
		garlandLayout = new RelativeLayout(getContext());
		garlandLayout.setBackgroundResource(R.drawable.personal_medal_garland);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(garlandSize, garlandSize);
		lp.leftMargin = leftMargin;
		lp.topMargin = topMargin;
		addView(garlandLayout, lp);

		LinearLayout garlandContentLayout = new LinearLayout(getContext());
		garlandContentLayout.setOrientation(LinearLayout.VERTICAL);
		lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		garlandLayout.addView(garlandContentLayout, lp);

		medalCountText = new TextView(getContext());
		medalCountText.setTextSize(20);
		medalCountText.getPaint().setFakeBoldText(true);//加粗
		medalCountText.setTextColor(Color.WHITE);
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp2.gravity = Gravity.CENTER_HORIZONTAL;
		// The labels start hidden so the garland shows no text before setData has run.
		medalCountText.setVisibility(GONE);
		garlandContentLayout.addView(medalCountText, lp2);

		titleText = new TextView(getContext());
		titleText.setText("我的勋章");
		titleText.setTextSize(10);
		titleText.setTextColor(Color.WHITE);
		lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp2.topMargin = PersonalUtils.dipToPixel(getContext(), 4);
		titleText.setVisibility(GONE);
		garlandContentLayout.addView(titleText, lp2);

		emptyText = new TextView(getContext());
		emptyText.setText("未获得勋章");
		emptyText.setTextSize(13);
		emptyText.setTextColor(Color.WHITE);
		lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		emptyText.setVisibility(GONE);
		garlandContentLayout.addView(emptyText, lp);

		// The avatar is pinned to the right edge with a 20dp right margin, at its fixed converted
		// width and height.
		avatarView = new MultiShapeView(getContext());
		lp = new LayoutParams(avatarWidth, avatarHeight);
		avatarView.setScaleType(1);
		lp.rightMargin = rightMargin;
		lp.topMargin = leftMargin;
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		addView(avatarView, lp);
	}

	/**
	 * Nothing changes when the body or its userInfo is missing, so the labels and avatar keep
	 * their earlier state in that case.
	 */
	public void setData(MedalPage page) {
		if (page.body == null) {
			return;
		}
		if (page.body.userInfo == null) {
			return;
		}
		// A count of zero shows only the empty label; any other count shows the count and title
		// and hides the empty label.
		if (page.body.receivedMedalCount == 0) {
			PersonalUtils.hideView(medalCountText, titleText);
			PersonalUtils.showViews(emptyText);
		} else {
			PersonalUtils.hideView(emptyText);
			PersonalUtils.showViews(medalCountText, titleText);

			// Only the trailing character after the number is drawn at the smaller suffix size:
			// for 12 the text is "12枚" and the span covers index 2 to 3.
			SpannableString ss = new SpannableString(page.body.receivedMedalCount + "枚");
			ss.setSpan(new AbsoluteSizeSpan(suffixTextSize), ss.length() - 1, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			medalCountText.setText(ss);
		}

		// A null profile image skips loading, so the avatar keeps what it showed before.
		if (page.body.userInfo.profileImg != null) {
			ImageLoadUtils.loadImageQuick(avatarView, page.body.userInfo.profileImg, null);
		}
	}
}
