/*
 * Draws a score as a row of star bitmaps: full, at most one half, then empty. setScore splits
 * maxScore evenly across maxStar stars and stores the full-star count and the half-star flag.
 * onDraw scales each bitmap into a starWidth square from those values. The three bitmaps are
 * fetched once during construction.
 */
package com.torbedor.personal.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.personal.R;
import com.torbedor.personal.util.PersonalUtils;

public class StarView extends View {
	
	private Paint paint;
	private Bitmap unpressedBitmap, pressedBitmap, halfBitmap;// 空星、白星、半星之星
	private Rect bitmapRect;
	
	private float maxScore = 10;// 满分10分
	private float score;
	private int maxStar;// 分成几颗星显示
	private int starWidth;// 每颗星的宽度
	private int starSpacing;// 星间隔
	private int fullStars;// 全亮星星的数量
	private boolean hasHalfStar;

	public StarView(Context context) {
		this(context, null);
	}

	public StarView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public StarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	/**
	 * 初始化画笔，获取资源
	 */
	private void initView() {
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);
		// Default star size is 20 dp. Five stars is the default count.
		this.starWidth = PersonalUtils.dipToPixel(getContext(), 20);
		this.unpressedBitmap = VolleyLoader.getInstance().get(getContext(), R.drawable.book_detail_rating_unpress);
		this.halfBitmap = VolleyLoader.getInstance().get(getContext(), R.drawable.book_detail_rating_half);
		this.pressedBitmap = VolleyLoader.getInstance().get(getContext(), R.drawable.book_detail_rating_press);
		// The empty star's size serves as the source rectangle for all three bitmaps.
		this.bitmapRect = new Rect(0, 0, unpressedBitmap.getWidth(), unpressedBitmap.getHeight());
		this.maxStar = 5;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With zero stars the spacing term would go negative, so the view collapses to nothing.
		if (maxStar == 0) {
			setMeasuredDimension(0, 0);
			return;
		}
		// 所有星星的宽度＋间距
		int width = starWidth * maxStar + starSpacing * (maxStar - 1);
		// 每颗星的高度
		int height = starWidth + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (int i = 0; i < maxStar; i++) {// 从左到右绘制星星
			// The x offset starts at 0, not at the left padding.
			int left = i * (starWidth + starSpacing);
			RectF rect = new RectF(left, getPaddingTop(), left + starWidth, getPaddingTop() + starWidth);
			if (fullStars > i) {
				canvas.drawBitmap(pressedBitmap, bitmapRect, rect, paint);
			} else {
				// Only the star right after the full ones can be half.
				canvas.drawBitmap((hasHalfStar && (fullStars == i)) ? halfBitmap : unpressedBitmap, bitmapRect, rect, paint);
			}
		}
	}

	public void setStarWidth(int starWidth) {
		this.starWidth = starWidth;
		requestLayout();
	}

	/**
	 * 设置分数，分数的最大值要和上面的MaxStar成比例
	 */
	public void setScore(float maxScore, float score) {
		// Uses the current maxStar, so call setMaxStar first. Example: maxScore 10 over 5 stars
		// gives 2 per star. A score of 7 gives 3 full stars, a remainder of 1 and a half star,
		// while 6.4 rounds its 0.4 to 0 and shows none.
		float starScore = maxScore / maxStar;
		
		this.maxScore = maxScore;
		this.score = score;
		this.fullStars = (int) (this.score / starScore);
		
		float lastScore = Math.round(score - fullStars * starScore);
		hasHalfStar = lastScore >= starScore / 2;
		
		invalidate();
	}
	
	/**
	 * There is no layout or redraw request here. The following setScore only invalidates, so the
	 * width stays stale until something else requests a layout.
	 */
	public void setMaxStar(int max){
		this.maxStar = max;
	}

}
