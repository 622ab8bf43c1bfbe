/*
 * A vertical, full-width wrapper around one public child container, to which callers add the work
 * items.
 */
package com.torbedor.personal.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.torbedor.personal.util.DimenValues;

public class MineDetailMyWorksLayout extends LinearLayout {

	public LinearLayout worksContainer;
	
	public MineDetailMyWorksLayout(Context context) {
		this(context, null);
	}

	public MineDetailMyWorksLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MineDetailMyWorksLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		setOrientation(LinearLayout.VERTICAL);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		setLayoutParams(params);
		
		worksContainer = new LinearLayout(context);
		worksContainer.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams worksParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The cast works because worksContainer was just given LinearLayout.LayoutParams, and
		// changing the margin on that object takes effect when it is added below.
		worksContainer.setLayoutParams(worksParams);
		((LinearLayout.LayoutParams) worksContainer.getLayoutParams()).topMargin = DimenValues.dimen23;
		
		addView(worksContainer);
	}
}
