/*
 * Shows the signed-in reader's ranking card, a rounded translucent panel with avatar, nickname,
 * level badge and time-to-next-level text above a share line, built entirely in code as child
 * views. initViews creates and styles every child once, bindData fills them from a
 * RankingInfo.ReadInfo and asks for layout, and onMeasure and onLayout then size and place the
 * children by hand in pixel coordinates. Both measure and layout stay idle until bindData has
 * stored a non-null record, so bindData must be called before anything is positioned. The rank,
 * rank-change and divider children are filled but then hidden by bindData.
 */
package com.torbedor.personal.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torbedor.personal.R;
import com.torbedor.personal.model.RankingInfo;
import com.torbedor.personal.util.CommonUtils;
import com.torbedor.personal.util.ShapeDrawables;
import com.torbedor.personal.util.UiDrawables;

import java.text.DecimalFormat;
import java.util.Locale;

public class RankingSelfInfoView extends ViewGroup {

	/**
	 * Total height of the view; the translucent card takes viewHeight minus bottomTextHeight and
	 * the share strip fills the rest, so 102 dp splits into 70 dp plus 32 dp.
	 */
	private int viewHeight;
	private int avatarSize;
	private int itemSpacing;
	private int sidePadding;
	private int bottomRowHeight;
	private int bottomTextHeight;
	private int cornerRadius;
	private int dividerPadding;
	private int dividerHeight;
	private int dividerWidth;

	/**
	 * Small vertical nudges: levelTopOffset moves the nickname down from the avatar top, and
	 * titleOffset lifts the distance text off the avatar bottom.
	 */
	private int levelTopOffset;
	private int titleOffset;

	/**
	 * Null until bindData receives a non-null record; onMeasure and onLayout check it to decide
	 * whether to do any custom work.
	 */
	private RankingInfo.ReadInfo mReadInfo;
	private View backgroundView;
	public AvatartFrameView avatarFrame;
	private TextView nickText;
	public TextView distanceText;
	public RankingLevelView levelView;
	private TextView rankText;
	private TextView changeText;
	private View topDivider;
	private View verticalDivider;
	private TextView shareText;

	private Drawable background;
	public RankingSelfInfoView(Context context) {
		this(context, null);
	}

	public RankingSelfInfoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RankingSelfInfoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}


	// 初始化
	private void initViews() {
		// Every size is turned from dp into pixels once, here, so onMeasure and onLayout work only
		// in pixels.
		viewHeight = CommonUtils.dipToPixel(getContext(), 102);
		avatarSize = CommonUtils.dipToPixel(getContext(), 40);
		itemSpacing = CommonUtils.dipToPixel(getContext(), 8);
		sidePadding = CommonUtils.dipToPixel(getContext(), 16);
		bottomRowHeight = CommonUtils.dipToPixel(getContext(), 30);
		bottomTextHeight = CommonUtils.dipToPixel(getContext(), 32);

		cornerRadius = CommonUtils.dipToPixel(getContext(), 4);
		dividerPadding = CommonUtils.dipToPixel(getContext(), 5);
		dividerHeight = CommonUtils.dipToPixel(getContext(), 1);
		dividerWidth = CommonUtils.dipToPixel(getContext(), 1);

		levelTopOffset = CommonUtils.dipToPixel(getContext(), 2.67F);
		titleOffset = CommonUtils.dipToPixel(getContext(), 3);

		// 设置背景
		backgroundView = new View(getContext());
		// The radius array holds cornerRadius in its first four entries and zero in the last four;
		// the share strip below uses the reverse arrangement, so the two pieces read as one
		// rounded panel.
		background = ShapeDrawables.getShapeRoundBg(
				0,
				0,
				new float[] { cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0, 0, 0, 0 },
				getResources().getColor(R.color.color_fcfcfc));
		// Alpha is on the 0 to 255 scale, so 35 leaves the light fill mostly transparent over
		// whatever lies behind the view.
		background.setAlpha(35);
		backgroundView.setBackgroundDrawable(background);
		addView(backgroundView);

		// 头像框
		avatarFrame = new AvatartFrameView(getContext());
		avatarFrame.setIsSupportAvatartFrame(false);
		avatarFrame.clearFrame(true);
		addView(avatarFrame);

		// 昵称
		nickText = new TextView(getContext());
		nickText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		nickText.setTextColor(Color.WHITE);
		nickText.setLines(1);
		nickText.setEllipsize(TextUtils.TruncateAt.END);
		nickText.setGravity(Gravity.CENTER_VERTICAL);
		nickText.getPaint().setFakeBoldText(true);
		addView(nickText);

		// 时长
		distanceText = new TextView(getContext());
		distanceText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
		distanceText.setTextColor(Color.WHITE);
		distanceText.setLines(1);
		distanceText.setEllipsize(TextUtils.TruncateAt.END);
		distanceText.setGravity(Gravity.CENTER_VERTICAL);
		addView(distanceText);

		// 日榜等级
		levelView = new RankingLevelView(getContext());
		addView(levelView);

		// 排名
		rankText = new TextView(getContext());
		rankText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		rankText.setTextColor(Color.WHITE);
		rankText.setGravity(Gravity.CENTER);
		addView(rankText);

		// 排名变化
		changeText = new TextView(getContext());
		changeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		changeText.setTextColor(Color.WHITE);
		changeText.setGravity(Gravity.CENTER);
		addView(changeText);

		// 上面的分割线
		topDivider = new View(getContext());
		topDivider.setBackgroundColor(getResources().getColor(R.color.color_1affffff));
		addView(topDivider);

		// 下面的竖分割线
		verticalDivider = new View(getContext());
		verticalDivider.setBackgroundColor(getResources().getColor(R.color.color_27ffffff));
		addView(verticalDivider);

		// Same light fill as the card but at alpha 20, with radii only in the last four entries of
		// the array.
		shareText = new TextView(getContext());
		Drawable shapeRoundBg = ShapeDrawables.getShapeRoundBg(
				0,
				0,
				new float[] { 0, 0, 0, 0, cornerRadius, cornerRadius, cornerRadius, cornerRadius },
				getResources().getColor(R.color.color_fcfcfc));
		shapeRoundBg.setAlpha(20);
		shareText.setBackgroundDrawable(shapeRoundBg);
		shareText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		shareText.setTextColor(Color.WHITE);
		shareText.setLines(1);
		shareText.setEllipsize(TextUtils.TruncateAt.END);
		shareText.setGravity(Gravity.CENTER);
		addView(shareText);

	}

	/**
	 * 绑定数据
	 * @param bean
	 */
	public void bindData(RankingInfo.ReadInfo bean) {
		// A null record is ignored, so the view keeps showing whatever was bound before.
		if (bean == null) {
			return;
		}
		mReadInfo = bean;

		// 昵称
		nickText.setText(mReadInfo.nick);
		// 距离下一级等级的时长
		if (mReadInfo.rank <= 10) {
			distanceText.setText(getResources().getString(R.string.hero_ranking_level_top));
		} else {
			// The time is passed as its quotient and remainder by 60, so a distanceTime of 135 is
			// formatted as 2 and 15.
			String resource = getResources().getString(R.string.hero_ranking_distance, 
					mReadInfo.distanceTitle, 
					mReadInfo.distanceTime / 60,
					mReadInfo.distanceTime % 60);
			SpannableString ss = new SpannableString(resource);
			// Only the first occurrence of the title inside the formatted message is made bold.
			int index = resource.indexOf(mReadInfo.distanceTitle);
			ss.setSpan(new StyleSpan(Typeface.BOLD), index, index + mReadInfo.distanceTitle.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			distanceText.setText(ss);
		}

		// Groups digits in threes, so 1234567 is written as 1,234,567.
		DecimalFormat format = new DecimalFormat("#,###");
		// 排名
		rankText.setText(getResources().getString(R.string.hero_ranking_now, mReadInfo.rank >= 5000000 ? "500W+" : format.format(mReadInfo.rank)));
		// 较昨日排名变化 -1说明是第一次上榜
		if (mReadInfo.lastRank == -1) {
			changeText.setText(getResources().getString(R.string.hero_ranking_is_first_rank));
		} else {
			// 排名有变化
			long change = mReadInfo.rank - mReadInfo.lastRank;
			if (change == 0) {
				changeText.setText(getResources().getString(R.string.hero_ranking_is_same_lastrank));
			} else if (change < 0) { // 上升
				changeText.setText(getResources().getString(R.string.hero_ranking_up, format.format(Math.abs(change))));
			} else { // 下降
				// A drop of 5,000,000 or more is capped to 500W+, matching the rank display.
				changeText.setText(getResources().getString(R.string.hero_ranking_down, change >= 5000000 ? "500W+" : format.format(change)));
			}
		}

		// 日榜等级信息
		levelView.setLevelInfo(bean.title, UiDrawables.getRankingLevel(bean.titleRank));

		// 头像框
		avatarFrame.setFrame(null, bean.avatar);

		if (shareText != null) {
			// 陪伴天数及累计阅读时长
			String readApp = "MARKET_ICON".equals(bean.shareIconStyle) ? "书海" : "阅读"; 
			// Locale.CHINA fixes how the %d day and hour counts are formatted.
			String resource = String.format(Locale.CHINA, "在%s陪伴的 %d 天中，您一共阅读 %d 小时", readApp, bean.totalDays, bean.totalHours);
			shareText.setText(resource);
		}

		// 隐藏排名信息
		rankText.setVisibility(GONE);
		changeText.setVisibility(GONE);
		topDivider.setVisibility(GONE);
		verticalDivider.setVisibility(GONE);
		// Needed because onMeasure and onLayout do nothing until mReadInfo is set, and text
		// lengths may have changed.
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Before any data is bound, the view falls back to the default ViewGroup measuring and its
		// children are not measured.
		if (mReadInfo == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}

		// The card is inset by sidePadding on each side and stops above the share strip.
		backgroundView.measure(
				MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec) - sidePadding * 2, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(viewHeight - bottomTextHeight, MeasureSpec.EXACTLY));
		avatarFrame.measure(
				MeasureSpec.makeMeasureSpec(avatarSize, MeasureSpec.EXACTLY), 
				MeasureSpec.makeMeasureSpec(avatarSize, MeasureSpec.EXACTLY));
		levelView.measure(
				MeasureSpec.makeMeasureSpec(levelView.getmWidth(), MeasureSpec.EXACTLY), 
				MeasureSpec.makeMeasureSpec(levelView.getmHeight(), MeasureSpec.EXACTLY));
		// Nickname width is what remains after four side paddings, the level badge, the avatar and
		// one gap: a 360 px width with 16 px padding, a 60 px badge, 40 px avatar and 8 px gap
		// gives 188 px.
		float nickTextWidth = MeasureSpec.getSize(widthMeasureSpec) - sidePadding * 4 
				- levelView.getMeasuredWidth() 
				- avatarFrame.getMeasuredWidth() 
				- itemSpacing;
		nickText.measure(
				MeasureSpec.makeMeasureSpec((int)nickTextWidth, MeasureSpec.EXACTLY), 
				heightMeasureSpec);
		// The distance line sits under the nickname and gets the nickname width plus one avatar
		// width.
		distanceText.measure(
				MeasureSpec.makeMeasureSpec((int)(nickTextWidth + avatarFrame.getMeasuredWidth()), MeasureSpec.EXACTLY), 
				heightMeasureSpec);
		rankText.measure(widthMeasureSpec, heightMeasureSpec);
		changeText.measure(widthMeasureSpec, heightMeasureSpec);
		// The top divider is narrower than the card by one corner radius at each end.
		topDivider.measure(
				MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec) - sidePadding * 2 - cornerRadius * 2, MeasureSpec.EXACTLY), 
				MeasureSpec.makeMeasureSpec(dividerHeight, MeasureSpec.EXACTLY));
		// The vertical divider is the bottom row height less dividerPadding above and below.
		verticalDivider.measure(
				MeasureSpec.makeMeasureSpec(dividerWidth, MeasureSpec.EXACTLY), 
				MeasureSpec.makeMeasureSpec((bottomRowHeight - dividerPadding * 2), MeasureSpec.EXACTLY));
		shareText.measure(
				MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec) - sidePadding * 2, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(bottomTextHeight, MeasureSpec.EXACTLY));

		// Height is always viewHeight, whatever the parent asked for.
		setMeasuredDimension(
				MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.AT_MOST), 
				viewHeight);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Nothing is placed until bindData has stored a record.
		if (mReadInfo == null) {
			return;
		}

		backgroundView.layout(
				sidePadding, 
				0, 
				sidePadding + backgroundView.getMeasuredWidth(), 
				backgroundView.getMeasuredHeight());

		// 头像
		int avatarL = sidePadding * 2;
		int avatarT = sidePadding;
		avatarFrame.layout(
				avatarL, 
				avatarT, 
				avatarL + avatarFrame.getMeasuredWidth(),
				avatarT + avatarFrame.getMeasuredHeight());

		// 昵称
		int nickL = avatarL + itemSpacing + avatarFrame.getMeasuredWidth();
		int nickT = avatarT + levelTopOffset;
		nickText.layout(
				nickL, 
				nickT, 
				nickL + nickText.getMeasuredWidth(), 
				nickT + nickText.getMeasuredHeight());

		// 等级
		int levelL = getMeasuredWidth() - levelView.getMeasuredWidth() + levelView.getmArrowWidth() - sidePadding;
		// Centers the badge vertically on the nickname line by splitting the height difference
		// between the two.
		int levelT = nickT - (levelView.getMeasuredHeight() - nickText.getMeasuredHeight()) / 2;
		levelView.layout(
				levelL, 
				levelT, 
				levelL + levelView.getMeasuredWidth(), 
				levelT + levelView.getMeasuredHeight());

		// 时长
		int distanceL = nickL;
		// The distance text's bottom sits titleOffset above the avatar's bottom edge.
		int distanceT = avatarT + avatarFrame.getMeasuredHeight() - titleOffset - distanceText.getMeasuredHeight();
		distanceText.layout(
				distanceL, 
				distanceT,
				distanceL + distanceText.getMeasuredWidth(), 
				distanceT + distanceText.getMeasuredHeight());

		// 排名
		int rankL = (getMeasuredWidth() / 2 - sidePadding - rankText.getMeasuredWidth()) / 2 + sidePadding;
		int rankT = getMeasuredHeight() - (bottomRowHeight / 2) - (rankText.getMeasuredHeight() / 2);
		rankText.layout(
				rankL, 
				rankT, 
				rankL + rankText.getMeasuredWidth(), 
				rankT + rankText.getMeasuredHeight());
		// 排名变化
		int changeL = (getMeasuredWidth() / 2 - sidePadding - changeText.getMeasuredWidth()) / 2 + (getMeasuredWidth() / 2);
		changeText.layout(
				changeL, 
				rankT, 
				changeL + changeText.getMeasuredWidth(),
				rankT + changeText.getMeasuredHeight());

		// 上面的分割线
		int dividerLeft = (getMeasuredWidth() - topDivider.getMeasuredWidth()) / 2;
		int dividerTop = getMeasuredHeight() - bottomRowHeight;
		topDivider.layout(
				dividerLeft, 
				dividerTop, 
				dividerLeft + topDivider.getMeasuredWidth(), 
				dividerTop + topDivider.getMeasuredHeight());

		// 下面的分割线
		int verticalLeft = (getMeasuredWidth() - verticalDivider.getMeasuredWidth()) / 2;
		int verticalTop = dividerTop + (bottomRowHeight - verticalDivider.getMeasuredHeight()) / 2;
		verticalDivider.layout(
				verticalLeft, 
				verticalTop, 
				verticalLeft + verticalDivider.getMeasuredWidth(), 
				verticalTop + verticalDivider.getMeasuredHeight());

		// The share strip fills the last bottomTextHeight pixels, right below the card.
		shareText.layout(
				sidePadding, 
				viewHeight - shareText.getMeasuredHeight(), 
				sidePadding + shareText.getMeasuredWidth(), 
				viewHeight);
	}
}
