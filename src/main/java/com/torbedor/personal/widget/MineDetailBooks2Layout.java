/*
 * A horizontal row of two book cards, each a cover image beside a two-line title and a second text
 * line. All sizes come from the screen width when the view is built. The cover width is worked out
 * as for five covers in a row, its height follows from a fixed width-to-height ratio, and each
 * card takes about half the content width. The second card starts invisible. The width and height
 * setters recompute the other dimension and apply both to the existing cards and their covers.
 */
package com.torbedor.personal.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.personal.R;
import com.torbedor.personal.util.CommonUtils2;
import com.torbedor.personal.util.DimenValues;

public class MineDetailBooks2Layout extends LinearLayout {
	
	public View firstBook;
	public View secondBook;

	private int mBookSpacing;
	private float mBookWidth;
	private float mBookHeight;

	private float mCoverRatio;
	private int mContentWidth; 

	public MineDetailBooks2Layout(Context context) {
		this(context, null);
	}

	public MineDetailBooks2Layout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MineDetailBooks2Layout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init() {
		setOrientation(LinearLayout.HORIZONTAL);
		// Padding must be set before mContentWidth is computed, because that computation subtracts
		// getPaddingLeft and getPaddingRight.
		setPadding(DimenValues.dimen12, 0, DimenValues.dimen12, DimenValues.dimen20);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		setLayoutParams(layoutParams);
		
		mBookSpacing = DimenValues.dimen18;
		mCoverRatio = 0.7516779f;
		
		mContentWidth = PluginRely.getDisplayWidth() - getPaddingLeft() - getPaddingRight();
		
		// The division is on ints before it becomes a float. For example, a 1000 px content width
		// with 18 px spacing gives (1000 - 72) / 5 = 185, then a height of 185 / 0.7516779 ≈
		// 246.1, which becomes 246 wherever it is cast to int.
		mBookWidth = (mContentWidth - mBookSpacing * 4) / 5;
		mBookHeight = mBookWidth / mCoverRatio;
		
		// Both fields are still null when init runs from the constructor, so the two cards are
		// created here.
		if (firstBook == null) {
			firstBook = createBookItem();
			firstBook.setBackgroundDrawable(CommonUtils2.getItemBackground());
		}
		if (secondBook == null) {
			secondBook = createBookItem();
			secondBook.setBackgroundDrawable(CommonUtils2.getItemBackground());
			((LinearLayout.LayoutParams) secondBook.getLayoutParams()).leftMargin = mBookSpacing;
		}
		secondBook.setVisibility(View.INVISIBLE);
		
		addView(firstBook);
		addView(secondBook);
	}
	
	private View createBookItem() {
		LinearLayout bookLayout = new LinearLayout(getContext());
		bookLayout.setOrientation(LinearLayout.HORIZONTAL);
		// Each card spans half the content width minus one gap, for example (1000 - 18) / 2 = 491
		// px. Its height equals the cover height, so the text column lines up with the cover.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((mContentWidth - mBookSpacing) / 2, (int) mBookHeight);
		bookLayout.setLayoutParams(lp);
		
		AnimImageView bookCover = createCover();

		LinearLayout bookLayoutRight = new LinearLayout(getContext());		
		bookLayoutRight.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams rlp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		rlp.leftMargin = DimenValues.dimen20;
		bookLayoutRight.setGravity(Gravity.CENTER);
		bookLayoutRight.setLayoutParams(rlp);
		
		// Both cards use the same child ids, so callers must look up the title, the second line
		// and the cover inside a given card view, not across the whole row.
		TextView bookName = new TextView(getContext());
		bookName.setTextColor(getResources().getColor(R.color.color_222222));
		bookName.setTextSize(13);
		bookName.setMaxLines(2);
		bookName.setId(R.id.id_card_books_2_title);
		bookName.setEllipsize(TextUtils.TruncateAt.END);
		bookName.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		TextView authorName = new TextView(getContext());
		authorName.setTextColor(getResources().getColor(R.color.color_59222222));
		authorName.setTextSize(13);
		authorName.setId(R.id.id_card_books_2_desc);
		authorName.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		bookLayoutRight.addView(bookName);
		bookLayoutRight.addView(authorName);
		
		bookLayout.addView(bookCover);
		bookLayout.addView(bookLayoutRight);
		return bookLayout;
	}

	private AnimImageView createCover() {
		AnimImageView cover = new AnimImageView(getContext());
		ViewGroup.LayoutParams coverLp = new ViewGroup.LayoutParams((int) mBookWidth, (int) mBookHeight);
		cover.setLayoutParams(coverLp);
		cover.setId(R.id.id_card_book_cover);
		cover.setBackgroundDrawable(getResources().getDrawable(R.drawable.subcribe_audio_shadow));
		cover.setIsDrawCoverShadow(true);
		cover.setDefBitmap(R.drawable.cover_default);
		cover.setHWRatio(mBookHeight / mBookWidth);
		return cover;
	}
	
	/**
	 * Only stores the value. The card widths and the second card's left margin set in init keep
	 * the spacing they were built with.
	 */
	public void setmBookSpacing(int mBookSpacing) {
		this.mBookSpacing = mBookSpacing;
	}

	/**
	 * The height follows from the ratio, for example 150 / 0.7516779 ≈ 199.6 px, and applyBookSize
	 * then resizes both cards and their covers.
	 */
	public void setmBookWidth(float mBookWidth) {
		this.mBookWidth = mBookWidth;
		this.mBookHeight = mBookWidth / mCoverRatio;
		applyBookSize();
		requestLayout();
		invalidate();
	}
	
	public void setmBookHeight(float mBookHeight) {
		this.mBookHeight = mBookHeight;
		this.mBookWidth = mBookHeight * mCoverRatio;
		applyBookSize();
		requestLayout();
		invalidate();
	}

	/**
	 * Only the card height and the cover's width and height change; each card keeps the half-row
	 * width from createBookItem. The cover is found through id_card_book_cover, so that id must
	 * stay on it.
	 */
	private void applyBookSize() {
		View[] books = {firstBook, secondBook};
		for (View book : books) {
			ViewGroup.LayoutParams lp = book.getLayoutParams();
			lp.height = (int) mBookHeight;
			book.setLayoutParams(lp);
			View cover = book.findViewById(R.id.id_card_book_cover);
			ViewGroup.LayoutParams coverLp = cover.getLayoutParams();
			coverLp.width = (int) mBookWidth;
			coverLp.height = (int) mBookHeight;
			cover.setLayoutParams(coverLp);
		}
	}
}
