/*
 * Builds a fixed row for one book entirely in code. A cover of 82 by 110 dp sits at the left, with
 * the bold single-line name beside its top and a score text of up to three lines under the name. A
 * reading-count line is aligned with the cover's bottom, and a discussion link with its icon sits
 * at the bottom right. The views are public fields for callers to fill. Each text and the icon dim
 * to half alpha while pressed, and the discussion icon and text dim together as one control.
 */
package com.torbedor.personal.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbedor.personal.R;
import com.torbedor.personal.util.DimenValues;
import com.torbedor.personal.util.PersonalUtils;

public class MyWorkLayout extends RelativeLayout {
	public BookView coverView;// 书籍封面
	public TextView nameView;// 书籍名称
	public TextView scoreView;// 书籍评分
	public TextView readingNumView; //阅读人数
	public TextView talkView;
	public ImageView talkIconView;
	
	public MyWorkLayout(Context context) {
		this(context, null);
	}

	public MyWorkLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MyWorkLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews(context);
	}

	private void initViews(Context context) {
		setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Density chooses between two top margins further down: dimen21 when density is above 1.5,
		// otherwise a different dimen value.
		float density = context.getResources().getDisplayMetrics().density;
        /**书籍封面*/
		coverView = new BookView(context);
		// The id must be set before the other children's rules read coverView.getId(), because
		// every RelativeLayout rule below refers to the cover by this id.
		coverView.setId(R.id.id_works_book_cover);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(PersonalUtils.dipToPixel(context,82), PersonalUtils.dipToPixel(context,110));
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        coverView.setLayoutParams(params);
        addView(coverView);
        
        /**书籍名称*/
        nameView = new TextView(context) {
			// Overridden so the name fades to 0.5 alpha while pressed and returns to full alpha
			// when released. The score and reading-count views repeat the same override.
			@Override
			public void setPressed(boolean pressed) {
				super.setPressed(pressed);
				if (pressed) {
					setAlpha(0.5f);
				} else {
					setAlpha(1f);
				}
				
			}
		};
		
		nameView.setId(R.id.id_works_book_name);
		nameView.setTextColor(context.getResources().getColor(R.color.color_222222));
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        nameView.setMaxLines(1);
        nameView.setTypeface(Typeface.DEFAULT_BOLD);
        params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.RIGHT_OF, coverView.getId());
        params.addRule(RelativeLayout.ALIGN_TOP, coverView.getId());
        // Equal left and right margins keep the single ellipsized line clear of both the cover and
        // the layout's right side.
        params.leftMargin = DimenValues.dimen17;
        params.rightMargin = DimenValues.dimen17;
        nameView.setLayoutParams(params);
        addView(nameView);
        
        
        /**书籍评分*/
        scoreView = new TextView(context) {
			@Override
			public void setPressed(boolean pressed) {
				super.setPressed(pressed);
				if (pressed) {
					setAlpha(0.5f);
				} else {
					setAlpha(1f);
				}
				
			}
		};
		scoreView.setId(R.id.id_works_book_star_score);
		scoreView.setTextColor(context.getResources().getColor(R.color.item_h2_text_color));
        scoreView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        scoreView.setMaxLines(3);
		scoreView.setLineSpacing(0, 1.1f);
        scoreView.setEllipsize(TextUtils.TruncateAt.END);
        params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.RIGHT_OF, coverView.getId());
        params.addRule(RelativeLayout.BELOW, nameView.getId());
        params.leftMargin = DimenValues.dimen17;
		// The gap below the name depends on density: dimen21 above 1.5, otherwise dimen23.
		params.topMargin = density > 1.5f ? DimenValues.dimen21 : DimenValues.dimen23;
        scoreView.setLayoutParams(params);
        addView(scoreView);

		readingNumView = new TextView(context) {
			@Override
			public void setPressed(boolean pressed) {
				super.setPressed(pressed);
				if (pressed) {
					setAlpha(0.5f);
				} else {
					setAlpha(1f);
				}

			}
		};
		readingNumView.setId(R.id.id_works_book_reading_num);
		readingNumView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
		readingNumView.setTextColor(context.getResources().getColor(R.color.color_59222222));
		readingNumView.setMaxLines(1);
		params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.RIGHT_OF, coverView.getId());
		// Pinned to the cover's bottom like the discussion link, and lifted by the same dimen18
		// bottom margin, so the two bottom lines stay level.
		params.addRule(RelativeLayout.ALIGN_BOTTOM, coverView.getId());
		params.leftMargin = DimenValues.dimen17;
		params.topMargin = density > 1.5f ? DimenValues.dimen21 : DimenValues.dimen25;
		params.bottomMargin = DimenValues.dimen18;
		readingNumView.setLayoutParams(params);
		addView(readingNumView);
        /**书籍讨论*/
		talkIconView = new ImageView(context) {
			@Override
			public void setPressed(boolean pressed) {
				super.setPressed(pressed);
				if (pressed) {
					setAlpha(0.5f);
					talkView.setAlpha(0.5f);
				} else {
					setAlpha(1f);
					talkView.setAlpha(1f);
				}
				invalidate();
			}
		};
		talkView = new TextView(context) {
			@Override
			public void setPressed(boolean pressed) {
				super.setPressed(pressed);
				if (pressed) {
					talkIconView.setAlpha(0.5f);
					setAlpha(0.5f);
				} else {
					setAlpha(1f);
					talkIconView.setAlpha(1f);
				}
				invalidate();
			}
		};
		talkView.setId(R.id.id_works_book_talk);
		talkView.setTextColor(0xff47b3d8);
        talkView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        talkView.setMaxLines(1);
        talkView.setText("去书圈讨论");
        params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Pinned to the right edge and to the cover's bottom, so the icon can then be placed
        // relative to it.
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.ALIGN_BOTTOM, coverView.getId());
        params.leftMargin = DimenValues.dimen21;
        params.bottomMargin = DimenValues.dimen18;
        talkView.setLayoutParams(params);
        addView(talkView);
		
		talkIconView.setId(R.id.id_works_book_talk_icon);
		talkIconView.setImageResource(R.drawable.icon_book_group);
		params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // LEFT_OF relies on talkView's id set above, so the icon sits directly left of the link
        // text.
        params.addRule(RelativeLayout.LEFT_OF, talkView.getId());
        params.addRule(RelativeLayout.ALIGN_BOTTOM, coverView.getId());
        params.leftMargin = DimenValues.dimen17;
		params.bottomMargin = DimenValues.dimen18;
		talkIconView.setLayoutParams(params);
		addView(talkIconView);
	}
	
    @Override
    public void setPressed(boolean pressed) {
    	super.setPressed(pressed);
    }
}
