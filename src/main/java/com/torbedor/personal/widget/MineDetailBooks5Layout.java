/*
 * A single row of five book covers with fixed-width spacer views between them, sized from the
 * screen width when the view is built. Every cover shares one id, so each is tagged with its index
 * 0 to 4 to tell them apart.
 */
package com.torbedor.personal.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.personal.R;
import com.torbedor.personal.util.DimenValues;

public class MineDetailBooks5Layout extends LinearLayout {

	private int mBookSpacing;
	private float mBookWidth;
	private float mBookHeight;

	private float mCoverRatio;
	private int mContentWidth; 

	public MineDetailBooks5Layout(Context context) {
		this(context, null);
	}

	public MineDetailBooks5Layout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MineDetailBooks5Layout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init() {
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setPadding(DimenValues.dimen12, 0, DimenValues.dimen12, DimenValues.dimen20);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		setLayoutParams(layoutParams);
		
		mBookSpacing = DimenValues.dimen18;
		mCoverRatio = 0.7516779f;
		
		mContentWidth = PluginRely.getDisplayWidth() - getPaddingLeft() - getPaddingRight();
		
		// Five covers and four gaps fill the content width: 5 * width + 4 * spacing equals the
		// content width, apart from the remainder lost to integer division.
		mBookWidth = (mContentWidth - mBookSpacing * 4) / 5;
		mBookHeight = mBookWidth / mCoverRatio;
		
		for (int i = 0; i < 5; i++) {
			AnimImageView bookCover = createBookCover(i);
			addView(bookCover);
			// A spacer follows every cover but the last, giving nine children with the covers at
			// child positions 0, 2, 4, 6 and 8.
			if (i != 4) {
				View spaceView = new View(getContext());
				spaceView.setLayoutParams(new ViewGroup.LayoutParams(mBookSpacing, LayoutParams.WRAP_CONTENT));
				addView(spaceView);
			}
		}
	}
	
	private AnimImageView createBookCover(int index) {
		AnimImageView cover = new AnimImageView(getContext());
		cover.setTag(index);
		ViewGroup.LayoutParams coverLp = new ViewGroup.LayoutParams((int) mBookWidth, (int) mBookHeight);
		cover.setLayoutParams(coverLp);
		cover.setId(R.id.id_card_book_cover);
		cover.setBackgroundDrawable(getResources().getDrawable(R.drawable.subcribe_audio_shadow));
		cover.setIsDrawCoverShadow(true);
		cover.setDefBitmap(R.drawable.cover_default);
		cover.setHWRatio(mBookHeight / mBookWidth);
		return cover;
	}
	
	public void setmBookSpacing(int mBookSpacing) {
		this.mBookSpacing = mBookSpacing;
	}

	/**
	 * These setters update the stored sizes and request a new layout, but each cover keeps the
	 * layout params it was given in createBookCover.
	 */
	public void setmBookWidth(float mBookWidth) {
		this.mBookWidth = mBookWidth;
		this.mBookHeight = mBookWidth / mCoverRatio;
		requestLayout();
		invalidate();
	}
	
	public void setmBookHeight(float mBookHeight) {
		this.mBookHeight = mBookHeight;
		this.mBookWidth = mBookHeight * mCoverRatio;
		requestLayout();
		invalidate();
	}
}
