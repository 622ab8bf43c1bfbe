/*
 * A fixed-height list footer that stacks several alternative state views in one FrameLayout: a
 * text line, an animated ball progress bar, a centered no-more strip, an empty-record panel and a
 * hidden-dynamics panel, plus a thin bottom divider. initViews builds every child once, all
 * invisible. setViewVisibility then picks which one shows for a numeric status and stores that
 * status as the view's tag, while setDynamicNoneType adjusts the pieces inside the hidden-dynamics
 * panel and the no-more strip. A tap on the text line goes to one of two listeners, chosen by the
 * exact text it holds at that moment; an unset listener makes the tap do nothing.
 */
package com.torbedor.personal.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbedor.personal.R;
import com.torbedor.personal.util.CommonUtils2;
import com.torbedor.personal.util.PersonalUtils;

public class LoadingLayout extends FrameLayout {
    
	/**
	 * One TextView serves both status 1 and status 5 through showStatusText, so its current text
	 * is the only thing that tells the click handler which action to run.
	 */
	public TextView failView;
	public BallProgressBar loadingBar;
	public RelativeLayout noMoreLayout;
	public LinearLayout noRecordLayout;
	public RelativeLayout hideLayout;

	public View hideDivider;
	public TextView hideTitle;
	public TextView hideDesc;
	public View leftDivider;
	public View rightDivider;
	public LinearLayout noDataLayout;

	public View bottomDivider; 
	
	/**
	 * Prepared once in initViews so that showStatusText can attach the arrow and its 8 dp gap at
	 * status 5 without reloading the resource.
	 */
	private int drawablePadding;
	private Drawable arrowDrawable;
	
	/**
	 * Called on a tap while the status 1 text is shown; when null, that tap does nothing.
	 */
	private PreLoadRecyclerView.LoadMoreListener preLoadListener;
	private RecommendMoreListener recommendMoreListener;

	public LoadingLayout(Context context) {
		this(context, null);
	}

	public LoadingLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LoadingLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

	public void setPreLoadListener(PreLoadRecyclerView.LoadMoreListener preLoadListener) {
		this.preLoadListener = preLoadListener;
	}

	public void setRecommendMoreListener(RecommendMoreListener recommendMoreListener) {
		this.recommendMoreListener = recommendMoreListener;
	}

	/**
	 * FrameLayout draws later children on top, so the hide panel and the bottom divider, added
	 * last, overlap the earlier views. Every child starts invisible, so nothing shows until
	 * setViewVisibility runs.
	 */
	private void initViews(Context context) {
		drawablePadding = CommonUtils2.dipToPixel(getContext(), 8);
		arrowDrawable = context.getResources().getDrawable(R.drawable.arrow_next);
		// Bounds must be set by hand because setCompoundDrawables, used in showStatusText, draws
		// the drawable at its own bounds instead of measuring it.
		arrowDrawable.setBounds(0, 0, arrowDrawable.getIntrinsicWidth(), arrowDrawable.getIntrinsicHeight());
		
        // A 72 dp footer height; setDynamicNoneType can later shrink the same params to 44 dp.
        ViewGroup.LayoutParams mlp = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, CommonUtils2.dipToPixel(context, 72));
		setLayoutParams(mlp);

		setBackgroundDrawable(null);

		failView = new TextView(context);
		failView.setVisibility(View.INVISIBLE);
		failView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		failView.setTextColor(0xFF222222);
		failView.setIncludeFontPadding(false);
		failView.setText("\u52a0\u8f7d\u5931\u8d25\uff0c\u70b9\u51fb\u91cd\u8bd5");
		// The handler compares the current text with the same two literals that setViewVisibility
		// passes to showStatusText. Empty or any other text is ignored, so a literal changed in
		// only one place makes the tap stop working.
		failView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String failContent = failView.getText().toString();
				if (TextUtils.isEmpty(failContent)) {
					return;
				}
				if ("\u52a0\u8f7d\u5931\u8d25\uff0c\u70b9\u51fb\u91cd\u8bd5".equals(failContent)) {
					if (preLoadListener != null) {
						preLoadListener.loadMore();
					}
				} else if ("\u5173\u6ce8\u66f4\u591a\u7684\u4eba".equals(failContent)) {
					if (recommendMoreListener != null) {
						recommendMoreListener.recommendMore();
					}
				}
			}
		});

		FrameLayout.LayoutParams mFailViewParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
		addView(failView, mFailViewParams);

		loadingBar = new BallProgressBar(context);
		loadingBar.setVisibility(View.INVISIBLE);
		FrameLayout.LayoutParams mLoadingBarParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, CommonUtils2.dipToPixel(context, 15), Gravity.CENTER);
		addView(loadingBar, mLoadingBarParams);

		// Side margins scale with screen width at 15/360 of it. For example, a 1080 px wide screen
		// gives 1080 * 15 / 360 = 45 px on each side. The multiplication comes before the integer
		// division so little is lost to truncation.
		int noMoreLeftMargin = CommonUtils2.DisplayWidth(context) * 15 / 360;
		
		FrameLayout.LayoutParams noMoreParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		noMoreParams.leftMargin = noMoreLeftMargin;
		noMoreParams.rightMargin = noMoreLeftMargin;
		addView(createNoMoreView(context), noMoreParams);
		
		FrameLayout.LayoutParams noRecordParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(createNoRecordView(context), noRecordParams);

		FrameLayout.LayoutParams hideParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(createHideView(context), hideParams);

		FrameLayout.LayoutParams bottomDividerParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1, Gravity.BOTTOM);
        bottomDivider = new View(context);
        bottomDivider.setBackgroundColor(0x1A222222);
        bottomDivider.setVisibility(View.INVISIBLE);
        addView(bottomDivider, bottomDividerParams);

		// -1 means no status has been applied yet; setViewVisibility replaces it with the status
		// so callers can read the current state through getTag().
		this.setTag(-1);
	}

	/**
	 * Fills the noMoreLayout field as a side effect as well as returning it; its text comes from a
	 * string resource and is centered in the strip.
	 */
	private RelativeLayout createNoMoreView(Context context) {
		noMoreLayout = new RelativeLayout(context);
		TextView tv = new TextView(context);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,13);
		tv.setTextColor(context.getResources().getColor(R.color.color_59222222));
		tv.setText(R.string.footer_none_more_data);
		RelativeLayout.LayoutParams tvLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		tvLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		noMoreLayout.addView(tv, tvLayoutParams);
		noMoreLayout.setVisibility(View.INVISIBLE);
		return noMoreLayout;
	}

	/**
	 * The image sits above a caption, centered; the 50 dp bottom margin lifts the pair above the
	 * footer's middle.
	 */
	private LinearLayout createNoRecordView(Context context) {
		noRecordLayout = new LinearLayout(context);
		noRecordLayout.setOrientation(LinearLayout.VERTICAL);
		noRecordLayout.setGravity(Gravity.CENTER);

		ImageView worksView = new ImageView(context);
		worksView.setImageResource(R.drawable.subscribe_no_recond);
		noRecordLayout.addView(worksView);

		TextView tvNoData = new TextView(context);
		tvNoData.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		tvNoData.setTextColor(0xFF999999);
		tvNoData.setGravity(Gravity.CENTER);
		tvNoData.setText("暂无记录");
		LinearLayout.LayoutParams noDataParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		noDataParams.topMargin = CommonUtils2.dipToPixel(context, 10);
		noDataParams.bottomMargin = CommonUtils2.dipToPixel(context, 50);
		noRecordLayout.addView(tvNoData, noDataParams);
		noRecordLayout.setVisibility(View.INVISIBLE);
		
		return noRecordLayout;
	}
	
	/**
	 * hideDivider carries an id so the title can be placed below it. Its height is 0 dp, so it
	 * takes no space and serves only as the anchor for the title's 16 dp top margin.
	 */
	private RelativeLayout createHideView(Context context) {
		hideLayout = new RelativeLayout(context);
		hideDivider = new View(context);
		hideDivider.setId(R.id.id_feed_hide_footer_divider);
		RelativeLayout.LayoutParams idParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, CommonUtils2.dipToPixel(context, 0));
		idParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		hideDivider.setBackgroundColor(0xFFF5F5F5);
		hideLayout.addView(hideDivider, idParams);

		hideTitle = new TextView(context);
		hideTitle.setId(R.id.id_feed_hide_footer_title);
		hideTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
		hideTitle.setTextColor(0xFF222222);
		hideTitle.setText(R.string.dynamic_title);
		if (hideTitle.getPaint() != null) {
			hideTitle.getPaint().setFakeBoldText(true);
		}
		RelativeLayout.LayoutParams tvDynamicTitleParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tvDynamicTitleParams.addRule(RelativeLayout.BELOW, hideDivider.getId());
		tvDynamicTitleParams.topMargin = CommonUtils2.dipToPixel(context, 16);
		tvDynamicTitleParams.leftMargin = CommonUtils2.dipToPixel(context, 20);
		hideLayout.addView(hideTitle, tvDynamicTitleParams);

		hideDesc = new TextView(context);
		hideDesc.setId(R.id.feed_hide_footer_desc);
		hideDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP,13);
		hideDesc.setTextColor(0x59222222);
		hideDesc.setText(R.string.dynamic_hide_text);
		RelativeLayout.LayoutParams tvDynamicDescParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tvDynamicDescParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		hideLayout.addView(hideDesc, tvDynamicDescParams);

		// The two short rules are anchored LEFT_OF and RIGHT_OF hideDesc's id, which frames the
		// centered text. hideDesc must keep that id or both rules lose their anchor. dipToPixel
		// turns 0.67 dp into a whole pixel height.
		int hideDividerWidth = CommonUtils2.dipToPixel(context, 24);
		int hideDividerHeight = CommonUtils2.dipToPixel(context, 0.67f);
		leftDivider = new View(context);
		leftDivider.setBackgroundColor(0x1A222222);
		RelativeLayout.LayoutParams leftDividerParams = new RelativeLayout.LayoutParams(hideDividerWidth, hideDividerHeight);
		leftDividerParams.addRule(RelativeLayout.CENTER_VERTICAL);
		leftDividerParams.addRule(RelativeLayout.LEFT_OF, R.id.feed_hide_footer_desc);
		leftDividerParams.rightMargin = CommonUtils2.dipToPixel(context, 8);
		hideLayout.addView(leftDivider, leftDividerParams);
		
		rightDivider = new View(context);
		rightDivider.setBackgroundColor(0x1A222222);
		RelativeLayout.LayoutParams rightDividerParams = new RelativeLayout.LayoutParams(hideDividerWidth, hideDividerHeight);
		rightDividerParams.addRule(RelativeLayout.CENTER_VERTICAL);
		rightDividerParams.addRule(RelativeLayout.RIGHT_OF, R.id.feed_hide_footer_desc);
		rightDividerParams.leftMargin = CommonUtils2.dipToPixel(context, 8);
		hideLayout.addView(rightDivider, rightDividerParams);
		
		// noDataLayout is nested inside hideLayout rather than added to the footer itself, so it
		// can only appear while status 6 has made hideLayout visible.
		noDataLayout = new LinearLayout(context);
		noDataLayout.setOrientation(LinearLayout.VERTICAL);
		noDataLayout.setGravity(Gravity.CENTER);

		RelativeLayout.LayoutParams tvParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tvParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		ImageView noDataView = new ImageView(context);
		noDataView.setImageResource(R.drawable.subscribe_no_recond);
		noDataView.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		noDataLayout.addView(noDataView);
		TextView tvNoData = new TextView(context);
		tvNoData.setTextSize(TypedValue.COMPLEX_UNIT_SP,13);
		tvNoData.setTextColor(0x59222222);
		tvNoData.setText(R.string.dynamic_none_data);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.topMargin = CommonUtils2.dipToPixel(context, 16);
		noDataLayout.addView(tvNoData, lp);
		hideLayout.addView(noDataLayout, tvParams);
		hideLayout.setVisibility(View.INVISIBLE);
		return hideLayout;
	}

	/**
	 * Status codes: 0 loading, 1 load failed, 2 no more data, 3 nothing shown,
	 * 4 no record, 5 recommend more, 6 hidden dynamics footer.
	 */
	public void setViewVisibility(int loadStatus) {
		// If the core children are missing, the call returns without changing the tag or any
		// visibility.
		if (failView == null || loadingBar == null || noMoreLayout == null) {
			return;
		}
		// The bottom divider is cleared first for every status; only status 5, through
		// showStatusText, turns it back on.
		bottomDivider.setVisibility(View.INVISIBLE);
		// The tag is stored and the footer made visible before the branches. A status outside 0 to
		// 6, such as 7, is still recorded and shows the footer, but it leaves the children as they
		// were.
		setTag(loadStatus);
		setVisibility(View.VISIBLE);
		// Each branch sets every sibling panel explicitly, so exactly one shows whatever the
		// previous status was. The ball animation starts only here and is stopped by every other
		// status.
		if (loadStatus == 0) {
			failView.setVisibility(View.INVISIBLE);
			loadingBar.setVisibility(View.VISIBLE);
			noMoreLayout.setVisibility(View.INVISIBLE);
			loadingBar.startBallAnimation();
			noRecordLayout.setVisibility(View.INVISIBLE);
			hideLayout.setVisibility(View.INVISIBLE);
		} else if (loadStatus == 1) {
			// Status 1 and status 5 share failView. The last argument decides whether the arrow,
			// the left-leaning gravity and the bottom divider are used.
			showStatusText(11, 0xFF222222, "\u52a0\u8f7d\u5931\u8d25\uff0c\u70b9\u51fb\u91cd\u8bd5", false);
		} else if (loadStatus == 2) {
			failView.setVisibility(View.INVISIBLE);
			loadingBar.setVisibility(View.INVISIBLE);
			loadingBar.stopBallAnimation();
			noMoreLayout.setVisibility(View.VISIBLE);
			noRecordLayout.setVisibility(View.INVISIBLE);
			hideLayout.setVisibility(View.INVISIBLE);
		} else if (loadStatus == 3) {
			failView.setVisibility(View.INVISIBLE);
			loadingBar.setVisibility(View.INVISIBLE);
			loadingBar.stopBallAnimation();
			noMoreLayout.setVisibility(View.INVISIBLE);
			noRecordLayout.setVisibility(View.INVISIBLE);
			hideLayout.setVisibility(View.INVISIBLE);
		} else if (loadStatus == 4) {
			failView.setVisibility(View.INVISIBLE);
			loadingBar.setVisibility(View.INVISIBLE);
			loadingBar.stopBallAnimation();
			noMoreLayout.setVisibility(View.INVISIBLE);
			noRecordLayout.setVisibility(View.VISIBLE);
			hideLayout.setVisibility(View.INVISIBLE);
		} else if (loadStatus == 5) {
			showStatusText(13, 0xA6222222, "\u5173\u6ce8\u66f4\u591a\u7684\u4eba", true);
		} else if (loadStatus == 6) {
			failView.setVisibility(View.INVISIBLE);
			loadingBar.setVisibility(View.INVISIBLE);
			loadingBar.stopBallAnimation();
			noMoreLayout.setVisibility(View.INVISIBLE);
			noRecordLayout.setVisibility(View.INVISIBLE);
			hideLayout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Type 1 shows the hidden-dynamics hint, type 2 the no-data state.
	 */
	public void setDynamicNoneType(int type, boolean isDone) {
		// Only the children of hideLayout and noMoreLayout change here; the tag and hideLayout's
		// own visibility stay as they are. The type 1 and the non-done type 2 changes show only
		// while setViewVisibility(6) has made hideLayout visible. Types other than 1 and 2 do
		// nothing.
		if (type == 1) {
			noDataLayout.setVisibility(View.GONE);
			hideDesc.setVisibility(View.VISIBLE);
			hideTitle.setVisibility(View.VISIBLE);
			leftDivider.setVisibility(View.VISIBLE);
			rightDivider.setVisibility(View.VISIBLE);
		} else if (type == 2) {
			if (isDone) {
				// Changes the existing layout params in place, so they must already exist;
				// initViews sets them. The footer keeps 44 dp until a caller changes it again.
				getLayoutParams().height = PersonalUtils.dipToPixel(getContext(), 44);
				noDataLayout.setVisibility(View.GONE);
				noMoreLayout.setVisibility(View.VISIBLE);
				hideTitle.setVisibility(View.GONE);
			} else {
				noDataLayout.setVisibility(View.VISIBLE);
				noMoreLayout.setVisibility(View.INVISIBLE);
				hideTitle.setVisibility(View.VISIBLE);
			}
			hideDesc.setVisibility(View.GONE);
			leftDivider.setVisibility(View.GONE);
			rightDivider.setVisibility(View.GONE);
		}
	}

	/**
	 * With the arrow, the text uses CENTER_VERTICAL gravity, gets 8 dp of drawable padding and the
	 * arrow on its right, and the bottom divider shows. For example, status 5 passes true. Status
	 * 1 passes false, which centers the text, removes any arrow left by an earlier status 5 and
	 * sets the padding to 0.
	 */
	private void showStatusText(int loadingTextSize, int loadingTextColor, String loadingText, boolean hasNextArrow) {
		failView.setTextSize(TypedValue.COMPLEX_UNIT_SP,loadingTextSize);
		failView.setTextColor(loadingTextColor);
		failView.setText(loadingText);
		failView.setGravity(hasNextArrow ? Gravity.CENTER_VERTICAL : Gravity.CENTER);
		failView.setCompoundDrawablePadding(hasNextArrow ? drawablePadding : 0);
		failView.setCompoundDrawables(null, null, hasNextArrow ? arrowDrawable : null, null);
		failView.setVisibility(View.VISIBLE);
		loadingBar.setVisibility(View.INVISIBLE);
		noMoreLayout.setVisibility(View.INVISIBLE);
		loadingBar.stopBallAnimation();
		noRecordLayout.setVisibility(View.INVISIBLE);
		hideLayout.setVisibility(View.INVISIBLE);
		bottomDivider.setVisibility(hasNextArrow ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Called when failView is tapped while it shows the status 5 text.
	 */
	public interface RecommendMoreListener {
		void recommendMore();
	}
}
