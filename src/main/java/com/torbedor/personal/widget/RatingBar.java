/*
 * Draws a row of star bitmaps, lit for the first rating stars and grey for the rest, at a fixed
 * star size with an optional gap between stars. The setters validate input and ask for layout or
 * redraw; onMeasure computes the row width from the star count, gap and padding, and onDraw places
 * each star in turn.
 */
package com.torbedor.personal.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.personal.R;
import com.torbedor.personal.util.CommonUtils2;

public class RatingBar extends View {
	private int numStars = 5;
	/**
	 * Stored as a whole number; fractions passed to setRating are dropped.
	 */
	private int rating;
	private Bitmap starOn;
	private Bitmap starOff;
	private Rect starRect;
	/**
	 * Defaults to 0, so stars touch until a positive step is set.
	 */
	private float stepSize;
	private int starSize;

	public RatingBar(Context context) {
		this(context, null);
	}

	public RatingBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RatingBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initImages(context);
	}

	private void initImages(Context context) {
		starOn = VolleyLoader.getInstance().get(context, R.drawable.mine_rating_light);
		starOff = VolleyLoader.getInstance().get(context, R.drawable.mine_rating_gray);
		starRect = new Rect();
		starSize = CommonUtils2.dipToPixel(context, 14);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Width uses starSize per star plus stepSize between stars plus horizontal padding, e.g. 5 stars of
		// 42px with step 6 and no padding gives 234. Height is fixed at 14dp whatever the spec.
		int width = (int) ((starSize * numStars) + (stepSize
				* (numStars - 1))) + getPaddingLeft() + getPaddingRight();
		int height = CommonUtils2.dipToPixel(getContext(), 14);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawStars(canvas);
	}

	public void setNumStars(int numStars) {
		if (numStars <= 0) {
			return;
		}
		this.numStars = numStars;
		requestLayout();
	}

	/**
	 * Negative values are ignored; 3.7 is cut to 3, lighting three stars.
	 */
	public void setRating(float rating) {
		if (rating < 0) {
			return;
		}
		this.rating = (int)rating;
		invalidate();
	}

	public float getRating() {
		return rating;
	}

	public void setStepSize(float stepSize) {
		// Zero and negative gaps are ignored, so the gap can never be reset to 0 through this
		// method.
		if (stepSize <= 0) {
			return;
		}
		this.stepSize = stepSize;
		requestLayout();
	}

	private void drawStars(Canvas canvas) {
		for (int i = 0; i < numStars; i++) {
			// Each star starts one starSize plus stepSize after the previous one: with 42 px stars
			// and a 6 px step, the third star starts at paddingLeft + 96.
			int x = (int) (getPaddingLeft() + (i * (starSize + stepSize)));
			int y = getPaddingTop();
			int bottom = getHeight() - getPaddingBottom();
			int right = starSize + x ;
			starRect.set(x, y, right, bottom);
			// Stars with index below rating are lit, so a rating at or above numStars lights every
			// star.
			if (i < rating) {
				canvas.drawBitmap(starOn, null, starRect, null);
			} else {
				canvas.drawBitmap(starOff, null, starRect, null);
			}
		}
	}


}
