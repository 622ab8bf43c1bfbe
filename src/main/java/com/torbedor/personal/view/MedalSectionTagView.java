/*
 * Draws a centred section tag: two diamonds on each side of a label, the outer ones faded and the
 * inner ones solid, all in the colour given to setData. onMeasure sums the same widths and gaps
 * that onDraw walks through from left to right, so the two must change together. Before setData
 * the colour field is 0, so nothing visible is drawn.
 */
package com.torbedor.personal.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.torbedor.personal.util.DimenValues;
import com.torbedor.personal.util.PersonalUtils;
import com.torbedor.personal.util.StringUtil;

/**
 * <p>
 * 勋章分组tag
 */
public class MedalSectionTagView extends View {

	private Paint fillPaint;
	private Paint textPaint;
	private Paint tintPaint;
	private Paint.FontMetrics fontMetrics;

	private Path arrowPath;

	private int color;
	private String text = "";
	private Context context;

	public MedalSectionTagView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		initPaints(context);
	}

	public MedalSectionTagView(Context context) {
		this(context, null);
	}

	public MedalSectionTagView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void initPaints(Context context) {
		this.context = context;

		fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setColor(0xff5684fe);

		// The colours set in this method are overwritten on every onDraw by the colour from
		// setData, and tintPaint's alpha of 127 is replaced there by 51.
		tintPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		tintPaint.setStyle(Paint.Style.FILL);
		tintPaint.setColor(0xff5684fe);
		tintPaint.setAlpha(127);

		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(0xff5684fe);
		textPaint.setTextSize(PersonalUtils.dipToPixel(context, 16));
		fontMetrics = textPaint.getFontMetrics();

		arrowPath = new Path();
	}

	/**
	 * The width depends on text, so this requests a new layout as well as a redraw.
	 */
	public void setData(int color, String text) {
		this.color = color;
		this.text = text;

		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Matches onDraw: outer diamonds 2·dimen24 wide each, inner ones 2·dimen23, dimen22 gaps
		// between each outer and inner pair, and dimen20 on both sides of the text, plus the text
		// width; height is fixed at 20dp.
		int width = DimenValues.dimen24 * 2 + DimenValues.dimen22 * 2 + DimenValues.dimen23 * 2 + DimenValues.dimen23 * 2 + DimenValues.dimen24 * 2 + DimenValues.dimen20 * 2;
		if (!StringUtil.isEmptyNull(text)) {
			width += textPaint.measureText(text);
		}

		setMeasuredDimension(width, PersonalUtils.dipToPixel(context, 20));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		textPaint.setColor(color);
		fillPaint.setColor(color);
		tintPaint.setColor(color);
		// Alpha is set after setColor because setColor also replaces the alpha with the colour's
		// own; 51 of 255 gives the faded outer diamonds.
		tintPaint.setAlpha(51);

		int w = DimenValues.dimen24;
		// Each diamond is centred on half the height: it runs from x to x + 2w and reaches w above
		// and below that line.
		int h = getHeight() / 2;
		float x = 0, y = h + 0;

		arrowPath.reset();
		arrowPath.moveTo(x, y);
		arrowPath.lineTo(x + w, y - w);
		arrowPath.lineTo(x + w * 2, y);
		arrowPath.lineTo(x + w, y + w);
		arrowPath.lineTo(x, y);
		canvas.drawPath(arrowPath, tintPaint);

		// Moves past the first diamond, 2·dimen24 wide, and a dimen22 gap; w switches to dimen23
		// for the inner pair.
		x = w * 2 + DimenValues.dimen22;
		w = DimenValues.dimen23;
		arrowPath.reset();
		arrowPath.moveTo(x, y);
		arrowPath.lineTo(x + w, y - w);
		arrowPath.lineTo(x + w * 2, y);
		arrowPath.lineTo(x + w, y + w);
		arrowPath.lineTo(x, y);
		canvas.drawPath(arrowPath, fillPaint);

		x += w * 2 + DimenValues.dimen20;
		// Baseline that centres the label vertically on h, using the same formula as the rights
		// hint.
		float textY = h + (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom;
		if (!StringUtil.isEmptyNull(text)) {
			canvas.drawText(text, x, textY, textPaint);
			// Advances past the text so the right half mirrors the left; with no text, the inner
			// diamonds are only the two dimen20 gaps apart.
			x += textPaint.measureText(text);
		}

		x += DimenValues.dimen20;
		arrowPath.reset();
		arrowPath.moveTo(x, y);
		arrowPath.lineTo(x + w, y - w);
		arrowPath.lineTo(x + w * 2, y);
		arrowPath.lineTo(x + w, y + w);
		arrowPath.lineTo(x, y);
		canvas.drawPath(arrowPath, fillPaint);

		x += w * 2 + DimenValues.dimen22;
		w = DimenValues.dimen24;
		arrowPath.reset();
		arrowPath.moveTo(x, y);
		arrowPath.lineTo(x + w, y - w);
		arrowPath.lineTo(x + w * 2, y);
		arrowPath.lineTo(x + w, y + w);
		arrowPath.lineTo(x, y);
		canvas.drawPath(arrowPath, tintPaint);
	}
}
