/*
 * Draws one line of text with an optional drawable on each of its four sides. onMeasure does all
 * the layout work. It sums the paint's per-character widths, adds the drawables and padding, then
 * applies the minimums and the optional square rule. It then derives the text baseline origin from
 * gravity and sets each drawable's bounds. onDraw only paints from those stored values, so after
 * any setter the positions are current only once the next measure pass has run.
 */
package com.torbedor.personal.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewDebug;

import com.torbedor.personal.R;
import com.torbedor.personal.util.CommonUtils;

public class SingleLineTextView extends View {

	/**
	 * When true, onMeasure enlarges the shorter side to match the longer one. Writing this field
	 * directly skips the requestLayout that setSquare makes.
	 */
	public boolean square;

	public SingleLineTextView(Context context) {
		this(context, null);
	}

	public SingleLineTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SingleLineTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}

	private int minWidth = 0;
	private int minHeight = 0;
	/**
	 * Caps only how many leading characters onMeasure adds into the text width.
	 */
	private int maxLength = Integer.MAX_VALUE;// 最大字数

	private Paint paint;
	private String text;
	/**
	 * Baseline origin of the text, computed in onMeasure and read by onDraw.
	 */
	private int textX;
	private int textY;
	private boolean includeFontPadding;

	private int gravity;

	private Drawable leftDrawable;// 文字左侧的图标
	private Drawable topDrawable;
	private Drawable rightDrawable;
	private Drawable bottomDrawable;
	private int leftPadding;
	private int rightPadding;
	private int topPadding;
	private int bottomPadding;

	/**
	 * Shared by all instances and reused on every measure, so measuring must stay on one thread. A
	 * longer text replaces it with a larger buffer.
	 */
	private static float[] textWidths = new float[500];// 自定义的方式拿文字的宽度

	/**
	 * The paint must exist before the setters below run, because they write into it.
	 * setTextSize(16) is in raw pixels, not dp.
	 */
	protected void initView(Context context) {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		gravity = Gravity.CENTER_VERTICAL;
		setTextColor(getResources().getColor(R.color.item_h1_text_color));
		setTextSize(16);
		setIncludeFontPadding(false);
	}

	public void setGravity(int gravity) {
		this.gravity = gravity;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		long startTime = System.nanoTime();

		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int drawableWidth = 0;
		int textWidth = 0;
		int width = 0;
		int height = 0;

		// With empty text the content width stays 0, so left and right drawables add nothing and
		// only padding and minWidth count. The widths are also measured for an exact width, as the
		// text and drawables are placed from them.
		if (!TextUtils.isEmpty(text)) {
			int length = Math.min(text.length(), maxLength);
			// The buffer only grows, so it never shrinks after a long text.
			if (length > textWidths.length) {
				textWidths = new float[length];
			}
			// Fills one advance width per character for the first length characters.
			paint.getTextWidths(text, 0, length, textWidths);
			for (int i = 0; i < length; ++i) {
				// The compound assignment truncates the int sum at each step. For example, three
				// widths of 7.6 give 7, 14, 21 rather than 22.
				textWidth += textWidths[i];
			}
			drawableWidth += leftDrawable != null ? leftDrawable.getIntrinsicWidth() + leftPadding : 0;
			drawableWidth += rightDrawable != null ? rightDrawable.getIntrinsicWidth() + rightPadding : 0;
			width = textWidth + drawableWidth;
		}
		if (widthMode == MeasureSpec.EXACTLY) {
			// The exact size already holds the padding that is added below.
			width = widthSize - getPaddingLeft() - getPaddingRight();
		}

		if (heightMode != MeasureSpec.EXACTLY) {
			int fontHeight = 0;
			if (!TextUtils.isEmpty(text)) {
				if (includeFontPadding) {
					// bottom minus top reserves the font's extra room. descent minus ascent is the
					// tighter glyph box.
					fontHeight = (int)(paint.getFontMetrics().bottom - paint.getFontMetrics().top);
				} else {
					fontHeight = (int)(paint.getFontMetrics().descent - paint.getFontMetrics().ascent);
				}
				height += topDrawable != null ? topDrawable.getIntrinsicHeight() + topPadding : 0;
				height += bottomDrawable != null ? bottomDrawable.getIntrinsicHeight() + bottomPadding : 0;
				height += fontHeight;
				// Left and right drawables sit beside the text, so their heights bound the content
				// height rather than adding to it.
				height = Math.max(height, leftDrawable != null ? leftDrawable.getIntrinsicHeight() : 0);
				height = Math.max(height, rightDrawable != null ? rightDrawable.getIntrinsicHeight() : 0);
			}
		} else {
			height = heightSize - getPaddingTop() - getPaddingBottom();
		}

		// Example: text 100 with 10 px side padding gives 120, and a minWidth of 150 raises it to
		// 150.
		width = Math.max(width + getPaddingLeft() + getPaddingRight(), minWidth);// 取控件本身宽高与指定宽高的最大值
		height = Math.max(height + getPaddingTop() + getPaddingBottom(), minHeight);// 取控件本身宽高与指定宽高的最大值

		// Example: 150 x 40 becomes 150 x 150.
		if (square) {
			width = Math.max(width, height);
			height = Math.max(width, height);
			setMeasuredDimension(width, height);
		} else {
			setMeasuredDimension(width, height);
		}

		// CENTER and CENTER_HORIZONTAL are computed identically. Example: measured width 200 with
		// text 100 and a left drawable of 30 including its padding gives 100 - 65 + 30 = 65.
		if (gravity == Gravity.CENTER) {
			textX = getMeasuredWidth() / 2 - (drawableWidth + textWidth) / 2
					+ (leftDrawable != null ? leftDrawable.getIntrinsicWidth() + leftPadding : 0);
			// This puts the baseline where the glyph box is centred on the whole view height,
			// ignoring padding. With height 40, top -15 and bottom 5, it gives 20 + 5 = 25.
			textY = (int)(getMeasuredHeight() / 2 - (paint.getFontMetrics().bottom + paint.getFontMetrics().top) / 2);
		} else if (gravity == Gravity.CENTER_HORIZONTAL) {
			textX = getMeasuredWidth() / 2 - (drawableWidth + textWidth) / 2
					+ (leftDrawable != null ? leftDrawable.getIntrinsicWidth() + leftPadding : 0);
			textY = (int)(getMeasuredHeight() / 2 - (paint.getFontMetrics().bottom + paint.getFontMetrics().top) / 2);
		} else if (gravity == Gravity.CENTER_VERTICAL) {
			textX = getPaddingLeft() + (leftDrawable != null ? leftDrawable.getIntrinsicWidth() + leftPadding : 0);
			textY = (int)(getMeasuredHeight() / 2 - (paint.getFontMetrics().bottom + paint.getFontMetrics().top) / 2);
		} else {
			// Other gravity values start the text at the left padding. The left drawable is still
			// placed to end leftPadding before textX.
			textX = getPaddingLeft();
			textY = (int)(getMeasuredHeight() / 2 - (paint.getFontMetrics().bottom + paint.getFontMetrics().top) / 2);
		}

		// Top and bottom drawables sit at the top and bottom padding, so the text moves down by
		// half of what the top one takes and up by half of what the bottom one takes.
		int topHeight = topDrawable != null ? topDrawable.getIntrinsicHeight() + topPadding : 0;
		int bottomHeight = bottomDrawable != null ? bottomDrawable.getIntrinsicHeight() + bottomPadding : 0;
		textY += (topHeight - bottomHeight) / 2;

		// Right edge of the text, where the right drawable's spacing begins.
		int rightX = textX + textWidth;
		if (leftDrawable != null) {
			// Left and right drawables are centred on the full measured height, independent of
			// textY.
			leftDrawable.setBounds(textX - leftPadding - leftDrawable.getIntrinsicWidth(), getMeasuredHeight() / 2 - leftDrawable.getIntrinsicHeight() / 2, textX
					- leftPadding, getMeasuredHeight() / 2 + leftDrawable.getIntrinsicHeight() / 2);
		}
		if (rightDrawable != null) {
			rightDrawable.setBounds(rightX + rightPadding, getMeasuredHeight() / 2 - rightDrawable.getIntrinsicHeight() / 2,
					rightX + rightPadding + rightDrawable.getIntrinsicWidth(), getMeasuredHeight() / 2 + rightDrawable.getIntrinsicHeight() / 2);
		}
		// Top and bottom drawables are centred horizontally on the text, not on the view.
		int centerX = textX + textWidth / 2;
		if (topDrawable != null) {
			topDrawable.setBounds(centerX - topDrawable.getIntrinsicWidth() / 2, getPaddingTop(),
					centerX + topDrawable.getIntrinsicWidth() / 2, getPaddingTop() + topDrawable.getIntrinsicHeight());
		}
		if (bottomDrawable != null) {
			bottomDrawable.setBounds(centerX - bottomDrawable.getIntrinsicWidth() / 2, getMeasuredHeight() - getPaddingBottom()
					- bottomDrawable.getIntrinsicHeight(), centerX + bottomDrawable.getIntrinsicWidth() / 2, getMeasuredHeight() - getPaddingBottom());
		}
	}

	/**
	 * Each drawable takes the paint's colour filter, so a filter set through getPaint also tints
	 * the icons. Drawing order is text, then left, right, top and bottom.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!TextUtils.isEmpty(text)) {
			canvas.drawText(text, textX, textY, paint);
		}
		if (leftDrawable != null) {
			leftDrawable.setColorFilter(paint.getColorFilter());
			leftDrawable.draw(canvas);
		}
		if (rightDrawable != null) {
			rightDrawable.setColorFilter(paint.getColorFilter());
			rightDrawable.draw(canvas);
		}
		if (topDrawable != null) {
			topDrawable.setColorFilter(paint.getColorFilter());
			topDrawable.draw(canvas);
		}
		if (bottomDrawable != null) {
			bottomDrawable.setColorFilter(paint.getColorFilter());
			bottomDrawable.draw(canvas);
		}
	}

	/**
	 * dp goes through CommonUtils.dipToPixel. Every other unit goes through
	 * TypedValue.applyDimension.
	 */
	public void setTextSize(int unit, float size) {
		setTextSize(unit == TypedValue.COMPLEX_UNIT_DIP ? CommonUtils.dipToPixel(getContext(), size)
				: TypedValue.applyDimension(unit, size, getResources().getDisplayMetrics()));
	}

	/**
	 * The size is in pixels. It changes the measured size, hence the layout request.
	 */
	public void setTextSize(float size) {
		paint.setTextSize(size);
		requestLayout();
		invalidate();
	}

	/**
	 * A colour change leaves the measured size unchanged, so a redraw suffices.
	 */
	public void setTextColor(int color) {
		paint.setColor(color);
		invalidate();
	}

	/**
	 * This returns the live paint. Changing its text size here skips requestLayout, so the
	 * measured size stays stale until another setter triggers a layout.
	 */
	public Paint getPaint() {
		return paint;
	}

	public void setText(String text) {
		this.text = text;
		requestLayout();
		invalidate();
	}

	public void setIncludeFontPadding(boolean includeFontPadding) {
		this.includeFontPadding = includeFontPadding;
		requestLayout();
	}

	/**
	 * Null clears a side. Existing drawable paddings are kept, not reset.
	 */
	public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
		leftDrawable = left;
		topDrawable = top;
		rightDrawable = right;
		bottomDrawable = bottom;
		requestLayout();
	}

	/**
	 * Only sides that currently hold a drawable take the padding, so this must follow
	 * setCompoundDrawables.
	 */
	public void setCompoundDrawablePadding(int padding) {
		if (leftDrawable != null) {
			leftPadding = padding;
		}
		if (topDrawable != null) {
			topPadding = padding;
		}
		if (rightDrawable != null) {
			rightPadding = padding;
		}
		if (bottomDrawable != null) {
			bottomPadding = padding;
		}
		requestLayout();
	}

	/**
	 * A new array each call, ordered left, top, right, bottom.
	 */
	public Drawable[] getCompoundDrawables() {
		return new Drawable[] {
				leftDrawable, topDrawable, rightDrawable, bottomDrawable
		};
	}

	public void setMinWidth(int minPixels) {
		minWidth = minPixels;
		requestLayout();
	}

	public void setMinHeight(int minPixels) {
		minHeight = minPixels;
		requestLayout();
	}

	@ViewDebug.CapturedViewProperty
	public CharSequence getText() {
		return text;
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
		requestLayout();
	}

	public void setSquare(boolean square) {
		this.square = square;
		requestLayout();
	}

}
