/*
 * Header row for a book section: a bold title on the left, a small second line just right of it on
 * the same baseline, and a TextArrowLayout pinned to the right edge. All three are vertically
 * centered inside fixed padding. They are public so callers can fill the texts and attach click
 * handling.
 */
package com.torbedor.personal.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbedor.personal.R;
import com.torbedor.personal.util.DimenValues;

public class MineDetailBooksTitleLayout extends RelativeLayout {

	public TextView titleView;
	public TextView sumWordsView;
	public TextArrowLayout moreArrowLayout;
	
	public MineDetailBooksTitleLayout(Context context) {
		this(context, null);
	}

	public MineDetailBooksTitleLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MineDetailBooksTitleLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	private void initView() {
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		setLayoutParams(lp);
		setGravity(Gravity.CENTER_VERTICAL);
		setId(R.id.id_card_book_title_layout);
		setPadding(DimenValues.dimen12, DimenValues.dimen14, DimenValues.dimen12, DimenValues.dimen14);
		
		titleView = new TextView(getContext());
		titleView.setTextColor(getResources().getColor(R.color.color_222222));
		// A plain setTextSize takes sp, so the title scales with the user's font setting, while
		// the second line below is set in dp and does not.
		titleView.setTextSize(16);
		titleView.getPaint().setFakeBoldText(true);
		titleView.setId(R.id.id_card_book_title);
		titleView.setText(getResources().getString(R.string.card_book_title_read));
		LayoutParams leftParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		leftParams.addRule(RelativeLayout.CENTER_VERTICAL);
		titleView.setLayoutParams(leftParams);

		sumWordsView = new TextView(getContext());
		sumWordsView.setTextColor(getResources().getColor(R.color.item_h3_text_color));
		sumWordsView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
		sumWordsView.setId(R.id.id_card_book_sum_words);
		LayoutParams wordsParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The rules point at titleView's id, which is set above, and keep the 10 dp text on the
		// same baseline as the 16 sp title.
		wordsParams.addRule(RIGHT_OF, titleView.getId());
		wordsParams.addRule(ALIGN_BASELINE, titleView.getId());
		wordsParams.leftMargin = DimenValues.dimen20; 
		sumWordsView.setLayoutParams(wordsParams);
		
		moreArrowLayout = new TextArrowLayout(getContext());
		LayoutParams rightParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		rightParams.addRule(RelativeLayout.CENTER_VERTICAL);
		rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// Gives the arrow layout a fixed content description, which accessibility services read
		// and which can be used to find the view.
		moreArrowLayout.setContentDescription("moreLayout");
		moreArrowLayout.setLayoutParams(rightParams);

		addView(titleView);
		addView(sumWordsView);
		addView(moreArrowLayout);
	}
}
