/*
 * TextView that, after measuring, replaces a truncated last line with the visible text plus
 * explicit dots, while keeping the full text. onMeasure builds the shortened copy and passes it to
 * setText, which skips repeat calls with unchanged text and never stores the shortened copy as
 * originalText. When orientation differs from the one recorded with that copy, onMeasure restores
 * the full text and queues another layout. Below version code 730, both methods behave as a plain
 * TextView.
 */
package com.torbedor.personal.widget;

import android.content.Context;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.widget.TextView;

import com.torbedor.iReader.ui.view.widget.editor.ZyEditorHelper;
import com.torbedor.personal.util.CommonUtils2;

public class ZyEmotTextView extends TextView {

	/**
	 * The full text last given by a caller, put back when orientation changes.
	 */
	private CharSequence originalText;
	private SpannableStringBuilder ellipsisText;
	/**
	 * One-shot flag that lets the restoring setText call pass the unchanged-text check.
	 */
	private boolean restoring;
	private boolean landscape; // orientation at the time the ellipsis text was built
	private boolean textApplied; // false until the first setText, so that call is never skipped

	public ZyEmotTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}

	public ZyEmotTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	public ZyEmotTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ZyEmotTextView(Context context) {
		super(context);
		init();
	}

	private void init() {
		ellipsisText = new SpannableStringBuilder();
		textApplied = false;
	}

	private Runnable requestLayoutTask = new Runnable() {
		@Override
		public void run() {
			requestLayout();
		}
	};

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (CommonUtils2.getVersionCode() < 730)
			return;
		int lines = this.getLineCount();
		if (lines > 0) {
			if (this.getLayout() != null) {
				Layout layout = this.getLayout();
				int ellipsisCount = layout.getEllipsisStart(lines-1);
				if (ellipsisCount > 0) {
					// Replace the truncated tail with explicit dots followed by
					// zero-width padding characters.
					int start = this.getLayout().getLineStart(lines-1) + ellipsisCount;
					ellipsisText.clear();
					ellipsisText.append(getText().subSequence(0, start));
					ellipsisText.append("...\ufeff\ufeff\ufeff\ufeff"
							+ "\ufeff\ufeff\ufeff\ufeff\ufeff\ufeff"
							+ "\ufeff\ufeff\ufeff\ufeff\ufeff");
					setText(ellipsisText);
					landscape = ZyEditorHelper.isLandscape();
				} else {
					if (ellipsisText != null 
							&& ellipsisText.length() > 0
							&& ZyEditorHelper.isLandscape() != landscape) {
						// Orientation changed: restore the full text and measure again
						ellipsisText.clear();
						restoring = true;
						setText(originalText);
						// Posted rather than called directly, so the new layout is requested after
						// this measure pass has finished.
						post(requestLayoutTask);
					}
				}
			}
		}
	}


	@Override
	public void setText(CharSequence text, TextView.BufferType type) {
		if (CommonUtils2.getVersionCode() < 730) {
			super.setText(text, type);
			return;
		}
		// Null is treated as empty text, so null and "" compare equal below.
		String textInput = text==null?"":text.toString();
		if (restoring) {
			restoring = false;
		} else {
			String textOrigin = originalText==null?"":originalText.toString();
			if (textOrigin.equals(textInput) && textApplied) {
				return;
			}
		}
		// Do not assign ellipsis text to originalText
		if (ellipsisText==null ||
				!ellipsisText.toString().equals(textInput)) {
			// ellipsisText can still be null here if TextView's own constructor calls setText
			// before init runs, hence the null check above.
			originalText = text;
		}
		super.setText(text, type);
		textApplied = true;
		// Init emoticon span callback.
		ZyEditorHelper.initEmotDrawableCallback(text, this);
	}
}
