/*
 * Draws a compact rights hint: a tinted background drawable, a circled question mark at the left
 * and a text label after it, all in the single colour set by setData. Its measured width follows
 * the label while its height is fixed. The sizes come from shared static pixel values computed
 * from the application context when the class loads.
 */
package com.torbedor.personal.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.personal.R;
import com.torbedor.personal.util.DimenValues;
import com.torbedor.personal.util.PersonalUtils;
import com.torbedor.personal.util.StringUtil;

/**
 * <p>
 * 勋章规则描述视图
 */
public class MedalRightsDescriptionView extends View {

	/**
	 * Fixed pixel sizes: the width used when there is no text, the left space reserved for the
	 * circled mark before the text width is added, and the constant height.
	 */
	public static final int defaultWidth = PersonalUtils.dipToPixelRounded(PluginRely.getAppContext(), 80);
	public static final int iconOffset = PersonalUtils.dipToPixelRounded(PluginRely.getAppContext(), 33);
	public static final int defaultHeight = PersonalUtils.dipToPixelRounded(PluginRely.getAppContext(), 24);

	private RectF bounds;
	private Paint strokePaint;
	private Paint textPaint;
	private Paint.FontMetrics fontMetrics;

	private Drawable background;

	/**
	 * Background tint: the colour's RGB at alpha 153 of 255, applied with SRC_IN so the drawable
	 * keeps its own shape and only its colour changes.
	 */
	private PorterDuffColorFilter colorFilter;

	private int color;
	private String text;
	private Context context;

	public MedalRightsDescriptionView(Context context) {
		this(context, null);
	}

	public MedalRightsDescriptionView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MedalRightsDescriptionView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		initPaints(context);
	}

	private void initPaints(Context context) {
		this.context = context;

		strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(PersonalUtils.dipToPixel(context, 0.83f));
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextSize(DimenValues.dimen17);
		// Metrics are taken once at the dimen17 text size and reused for every vertical centring
		// in onDraw, including the question mark drawn at a different size.
		fontMetrics = textPaint.getFontMetrics();

		bounds = new RectF();
		background = context.getResources().getDrawable(R.drawable.bg_rights_desc);
	}

	/**
	 * Stores the colour and label and rebuilds the background tint from that colour; the new label
	 * width is picked up when the view is next measured.
	 */
	public void setData(int color, String text) {
		this.color = color;
		this.text = text;
		invalidate();
		int filterColor = Color.argb(153, Color.red(this.color), Color.green(this.color), Color.blue(this.color));
		//增加滤镜
		colorFilter = new PorterDuffColorFilter(filterColor, PorterDuff.Mode.SRC_IN);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The measure specs are not consulted: width is iconOffset plus the label width at
		// dimen17, or defaultWidth with no label, rounded up; height is always defaultHeight.
		float width = defaultWidth;
		if (!StringUtil.isEmptyNull(text)) {
			// Resets the size because onDraw switches this paint to dimen18 for the question mark.
			textPaint.setTextSize(DimenValues.dimen17);
			width = iconOffset + textPaint.measureText(text);
		}
		setMeasuredDimension((int) Math.ceil(width), defaultHeight);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		strokePaint.setColor(color);
		textPaint.setColor(color);

		bounds.set(0, 0, getWidth(), getHeight());
		background.setBounds((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom);
		// If setData has not run, the tint is built from the current colour, which stays 0 until
		// then.
		if (colorFilter == null) {
			int filterColor = Color.argb(153, Color.red(color), Color.green(color), Color.blue(color));
			colorFilter = new PorterDuffColorFilter(filterColor, PorterDuff.Mode.SRC_IN);
		}
		background.setColorFilter(colorFilter);
		background.draw(canvas);

		canvas.drawCircle(DimenValues.dimen16, DimenValues.dimen17, DimenValues.dimen22, strokePaint);

		textPaint.setTextSize(DimenValues.dimen18);
		textPaint.setTextAlign(Paint.Align.CENTER);
		// Paint.Align.CENTER centres the mark horizontally on the circle; its baseline uses the
		// same centring formula as the label, then moves up by dimen26.
		canvas.drawText("?", DimenValues.dimen16, DimenValues.dimen17 + (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom - DimenValues.dimen26, textPaint);

		textPaint.setTextSize(DimenValues.dimen17);
		textPaint.setTextAlign(Paint.Align.LEFT);

		float textX = PersonalUtils.dipToPixel(context,23);
		// Baseline that centres the label vertically on dimen17: with a font top of -20 and bottom
		// of 5, it is dimen17 + 12.5 - 5, that is dimen17 + 7.5.
		float textY = DimenValues.dimen17 + (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom;
		if (!StringUtil.isEmptyNull(text)) {
			canvas.drawText(text, textX, textY, textPaint);
		}
	}

}
