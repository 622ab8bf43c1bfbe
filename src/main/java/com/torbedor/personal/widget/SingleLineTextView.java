package com.torbedor.personal.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewDebug;

import com.torbedor.personal.R;
import com.torbedor.personal.util.CommonUtils;

/**
 * Draws one line of text, with optional drawables, without TextView's layout. Text is cut to
 * maxLength characters for measuring only; the full string is still drawn.
 */
public class SingleLineTextView extends View {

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
	private int maxLength = Integer.MAX_VALUE;// 最大字数

	private Paint paint;
	private String text;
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
	 * Shared by all instances and reused on every measure, so measuring must stay on one thread.
	 */
	private static float[] textWidths = new float[500];// 自定义的方式拿文字的宽度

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
		// only padding and minWidth count.
		if (widthMode != MeasureSpec.EXACTLY) {
			if (!TextUtils.isEmpty(text)) {
				int length = Math.min(text.length(), maxLength);
				// Adds per-character advances instead of measuring the whole string.
				paint.getTextWidths(text, 0, length, textWidths);
				for (int i = 0; i < length; ++i) {
					textWidth += textWidths[i];
				}
				drawableWidth += leftDrawable != null ? leftDrawable.getIntrinsicWidth() + leftPadding : 0;
				drawableWidth += rightDrawable != null ? rightDrawable.getIntrinsicWidth() + rightPadding : 0;
				width = textWidth + drawableWidth;
			}
		} else {
			width = widthSize;
		}

		// Top and bottom drawables stack with the text. Left and right drawables can only raise
		// the height to their own.
		if (heightMode != MeasureSpec.EXACTLY) {
			int fontHeight = 0;
			if (!TextUtils.isEmpty(text)) {
				if (includeFontPadding) {
					fontHeight = (int)(paint.getFontMetrics().bottom - paint.getFontMetrics().top);
				} else {
					fontHeight = (int)(paint.getFontMetrics().descent - paint.getFontMetrics().ascent);
				}
				height += topDrawable != null ? topDrawable.getIntrinsicHeight() + topPadding : 0;
				height += bottomDrawable != null ? bottomDrawable.getIntrinsicHeight() + bottomPadding : 0;
				height += fontHeight;
				height = Math.max(height, leftDrawable != null ? leftDrawable.getIntrinsicHeight() : 0);
				height = Math.max(height, rightDrawable != null ? rightDrawable.getIntrinsicHeight() : 0);
			}
		} else {
			height = heightSize;
		}

		// Padding is added before the minimum, so minWidth and minHeight are totals that include
		// padding.
		width = Math.max(width + getPaddingLeft() + getPaddingRight(), minWidth);// 取控件本身宽高与指定宽高的最大值
		height = Math.max(height + getPaddingTop() + getPaddingBottom(), minHeight);// 取控件本身宽高与指定宽高的最大值

		// Both sides take the larger value, so a 40x60 result becomes 60x60.
		if (square) {
			width = Math.max(width, height);
			height = Math.max(width, height);
			setMeasuredDimension(width, height);
		} else {
			setMeasuredDimension(width, height);
		}

		// CENTER and CENTER_HORIZONTAL place text the same way. Every branch centers the text
		// vertically.
		if (gravity == Gravity.CENTER) {
			textX = getMeasuredWidth() / 2 - (drawableWidth + textWidth) / 2 + drawableWidth;
			// Puts the baseline where the top-to-bottom box is centered. Height 100, top -40,
			// bottom 10 gives 50 - (-30)/2 = 65.
			textY = (int)(getMeasuredHeight() / 2 - (paint.getFontMetrics().bottom + paint.getFontMetrics().top) / 2);
		} else if (gravity == Gravity.CENTER_HORIZONTAL) {
			textX = getMeasuredWidth() / 2 - (drawableWidth + textWidth) / 2 + drawableWidth;
			textY = (int)(getMeasuredHeight() / 2 - (paint.getFontMetrics().bottom + paint.getFontMetrics().top) / 2);
		} else if (gravity == Gravity.CENTER_VERTICAL) {
			textX = getPaddingLeft() + (leftDrawable != null ? leftDrawable.getIntrinsicWidth() + leftPadding : 0);
			textY = (int)(getMeasuredHeight() / 2 - (paint.getFontMetrics().bottom + paint.getFontMetrics().top) / 2);
		} else {
			textX = getPaddingLeft();
			textY = (int)(getMeasuredHeight() / 2 - (paint.getFontMetrics().bottom + paint.getFontMetrics().top) / 2);
		}

		// Drawable bounds are set here rather than in onDraw, so a new drawable shows only after
		// the next layout pass.
		int rightX = textX + textWidth;
		if (leftDrawable != null) {
			leftDrawable.setBounds(textX - drawableWidth, getMeasuredHeight() / 2 - leftDrawable.getIntrinsicHeight() / 2, textX
					- leftPadding, getMeasuredHeight() / 2 + leftDrawable.getIntrinsicHeight() / 2);
		}
		if (rightDrawable != null) {
			rightDrawable.setBounds(rightX + rightPadding, getMeasuredHeight() / 2 - rightDrawable.getIntrinsicHeight() / 2,
					rightX + rightPadding + rightDrawable.getIntrinsicWidth(), getMeasuredHeight() / 2 + rightDrawable.getIntrinsicHeight() / 2);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!TextUtils.isEmpty(text)) {
			canvas.drawText(text, textX, textY, paint);
		}
		if (leftDrawable != null) {
			// Drawables take the paint's color filter on every draw, so a filter set through
			// getPaint() tints both text and icons.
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

	public void setTextSize(int unit, float size) {
		setTextSize(CommonUtils.dipToPixel(getContext(), size));
	}

	public void setTextSize(float size) {
		paint.setTextSize(size);
	}

	public void setTextColor(int color) {
		paint.setColor(color);
	}

	public Paint getPaint() {
		return paint;
	}

	public void setText(String text) {
		this.text = text;
		requestLayout();
	}

	public void setIncludeFontPadding(boolean includeFontPadding) {
		this.includeFontPadding = includeFontPadding;
		requestLayout();
	}

	public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
		leftDrawable = left;
		topDrawable = top;
		rightDrawable = right;
		bottomDrawable = bottom;
		requestLayout();
	}

	/**
	 * Only drawables already set get the padding, so call this after setCompoundDrawables.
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
