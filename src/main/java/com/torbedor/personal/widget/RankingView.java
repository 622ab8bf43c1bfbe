/*
 * Draws a single-line ranking label as a trend icon, a formatted rank string and an optional next
 * arrow, all painted directly on the canvas. setText(long) picks the up or down icon and formats
 * the number, then hands off to setText(String), which stores the text and requests a new measure
 * and draw. onMeasure derives the size and every draw coordinate from the text width, font metrics
 * and bitmap sizes, and onDraw only paints at those stored positions. The text color follows the
 * view's drawable state through a color state list.
 */
package com.torbedor.personal.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.personal.R;
import com.torbedor.personal.util.CommonUtils;

import java.text.DecimalFormat;

public class RankingView extends View {
	/** 排名文字 */
	private String text;
	/** 文字画笔 */
	private TextPaint textPaint;
	/** 趋势箭头 图标*/
	private Bitmap trendIcon;
	/** 换行箭头 图标*/
	private Bitmap arrowIcon;

	/** 文字状态色列表 */
	private ColorStateList textColors;
	/** 当前文字状态色 */
	private int textColor;
	/** 趋势箭头图标 的坐标*/
	private float iconX, iconY;
	/** 文字 的坐标 */
	private float textX, textY;
	/** 换行箭头图标 的坐标 */
	private float arrowX, arrowY;
	/** 文字 + 数字 总宽度 */
	private float textWidth;
	/** 文字展示总高度 */
	private float contentHeight;
	/** 文字高度参数 */
	private float fontAscent;
	private float fontDescent;
	/** 图标 和 文字 的间距*/
	private float iconPadding;
	/** 换行文字 距 右箭头 距离*/
	private float textPadding;
	/**
	 * Created on the first rank of 1000 or more and reused after that.
	 */
	private DecimalFormat numberFormat;
	/**
	 * Set on every setText call; when true the arrow is not drawn, though its width stays part of
	 * the measured size.
	 */
	private boolean hideArrow = false;

	public RankingView(Context context) {
		this(context, null);
	}

	public RankingView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RankingView(Context context,
			AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initPaint();
		initBackground();
	}

	private void initPaint() {
		textPaint = new TextPaint();
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(CommonUtils.dipToPixel(getContext(), 10));

		// Resolved against the drawable state in updateTextColor; textColor below is only the
		// starting color until the first state change.
		textColors = getResources().getColorStateList(R.color.color_rank_text_status);
		textColor = getResources().getColor(R.color.color_a6222222);
		textPaint.setColor(textColor);

		// The arrow bitmap is loaded once here, while the trend bitmap is replaced on every
		// setText(long) call.
		arrowIcon = VolleyLoader.getInstance().get(getContext(), R.drawable.mine_detail_rank_arrow_next);
		iconPadding = CommonUtils.dipToPixel(getContext(), 3);
		textPadding = CommonUtils.dipToPixel(getContext(), 4);

		// Ascent is negative and descent positive, so descent minus ascent is the line height used
		// for centering below.
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		fontAscent = fm.ascent;
		fontDescent = fm.descent;

	}

	private void initBackground() {
		setBackgroundDrawable(null);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		updateTextColor();
	}

	@Override
	protected boolean verifyDrawable(Drawable who) {
		return super.verifyDrawable(who);
	}

	/**
	 * 设置排名
	 * @param rank 排名
	 */
	public void setText(long rank, boolean hideArrow, boolean isTrendUp) {
		// Zero or negative ranks are ignored, keeping the previous text and icon.
		if (rank <= 0) {
			return;
		}
		// 获取趋势图标
		trendIcon = VolleyLoader.getInstance().get(getContext(), isTrendUp ? R.drawable.mine_detail_ranking_up : R.drawable.mine_detail_ranking_down);
		// Ranks under 1000 are shown as is, 5,000,000 and above as 500W+, and anything between
		// with grouping, so 12345 becomes 12,345.
		if (rank < 1000) {
			setText(String.valueOf(rank), hideArrow, isTrendUp);
		} else if (rank >= 5000000) {
			setText("500W+", hideArrow, isTrendUp);
		} else {
			if (numberFormat == null) {
				numberFormat = new DecimalFormat("#,###");
			}
			setText(numberFormat.format(rank), hideArrow, isTrendUp);
		}
	}

	/**
	 * This overload does not load a trend icon, so when it runs before any setText(long) call,
	 * measuring and drawing fall back to the empty default.
	 */
	public void setText(String rank, boolean hideArrow, boolean isTrendUp) {
		if (TextUtils.isEmpty(rank)) {
			return;
		}
		this.hideArrow = hideArrow;
		text = getResources().getString(R.string.main_detail_ranking_text, rank);
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With no text or no trend icon there is nothing to size, so the default View measurement
		// is used.
		if (TextUtils.isEmpty(text) || trendIcon == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}

		// 高度 取决于字体大小 和 图标大小，及 paddingTop 和 paddingBottom
		contentHeight = Math.max(
				Math.abs(fontDescent - fontAscent), 
				Math.max(trendIcon.getHeight(), arrowIcon.getHeight()));

		// 文本宽度
		textWidth = textPaint.measureText(text);

		// 宽度
		float width = textWidth + trendIcon.getWidth()  + arrowIcon.getWidth() + iconPadding + textPadding
				+ getPaddingLeft() + getPaddingRight();

		// 计算图标和文字 坐标
		iconX = getPaddingLeft();
		iconY = (contentHeight - trendIcon.getHeight()) / 2 + getPaddingTop();
		textX = iconX + trendIcon.getWidth() + iconPadding;
		// Puts the baseline so the text line is centered in the content height: with content 30,
		// ascent -9 and descent 3 the line is 12, giving 9 + 9 = 18 plus paddingTop.
		textY = (contentHeight - Math.abs(fontDescent - fontAscent)) / 2 + Math.abs(fontAscent) + getPaddingTop();
		// The arrow is placed at the right edge inside paddingRight, so textPadding ends up as the
		// gap between the text and the arrow.
		arrowX = width - arrowIcon.getWidth() - getPaddingRight();
		arrowY = (contentHeight - arrowIcon.getHeight()) / 2 + getPaddingTop();
		// Padding is added only after the coordinates above used the unpadded content height.
		contentHeight += getPaddingTop() + getPaddingBottom();
		setMeasuredDimension((int) width, (int)contentHeight);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (TextUtils.isEmpty(text) || trendIcon == null) {
			return;
		}

		// 趋势图标
		canvas.drawBitmap(trendIcon, iconX, iconY, null);
		// 对应排名
		canvas.drawText(text, textX, textY, textPaint);
		// 换行箭头
		if (!hideArrow) {
			canvas.drawBitmap(arrowIcon, arrowX, arrowY, null);
		}
	}

	/**
	 * 更新字体颜色
	 */
	private void updateTextColor() {
		int[] state = getDrawableState();
		// A state with no matching entry gives 0, and the view redraws only when the color
		// actually changes.
		int color = textColors.getColorForState(state, 0);
		if (color != textColor) {
			textColor = color;
			textPaint.setColor(textColor);
			invalidate();
		}

	}
}
