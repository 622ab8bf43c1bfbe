/*
 * Builds one vertical section for a RecyclerView: a title bar on top, a content layout picked by
 * the pageType given to the constructor, and a fixed-height divider below. init creates each child
 * once and adds them in that order. The public titleLayout and contentLayout fields let callers
 * fill them after construction.
 */
package com.torbedor.personal.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.torbedor.personal.R;
import com.torbedor.personal.util.DimenValues;

public class BookListContainer extends LinearLayout{
	public MineDetailBooksTitleLayout titleLayout;
	public LinearLayout contentLayout;
	private View divider;

	public BookListContainer(Context context,int pageType) {
		super(context);
		init(pageType);
	}

	private void init(int pageType){
		setOrientation(LinearLayout.VERTICAL);
		// RecyclerView's own params type is used so the view can sit as a RecyclerView child: full
		// width, with height wrapping the three children.
		setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		if(titleLayout == null){
			titleLayout = new MineDetailBooksTitleLayout(getContext());
			addView(titleLayout);
		}
		if(contentLayout == null){
			switch (pageType){
				case 27:
					contentLayout = new MineDetailMyWorksLayout(getContext());
					break;
				case 12:
					contentLayout = new MineDetailBooks2Layout(getContext());
					break;
				case 13:
					contentLayout = new MineDetailBooks5Layout(getContext());
					break;
				case 11:
					contentLayout = new VerticalBookLayout(getContext());
					// Only the VerticalBookLayout case gets side padding, DimenValues.dimen12 on
					// left and right; the other layouts span the full width.
					contentLayout.setPadding(DimenValues.dimen12, 0, DimenValues.dimen12, 0);
					break;
			}
			addView(contentLayout);
		}
		if(divider == null){
			addView(createDivider());
		}
	}

	private View createDivider(){
		divider = new View(getContext());
		divider.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,DimenValues.dimen20));
		divider.setBackgroundColor(getResources().getColor(R.color.item_pressed_color));
		return divider;
	}
}
