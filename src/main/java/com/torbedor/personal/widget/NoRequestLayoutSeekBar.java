/*
 * A SeekBar whose requestLayout override does nothing, so layout requests from this view are
 * dropped. All three constructors pass straight through to SeekBar.
 */
package com.torbedor.personal.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class NoRequestLayoutSeekBar extends SeekBar {
	
	public NoRequestLayoutSeekBar(Context context)
	{
		super(context);
	}
	
	public NoRequestLayoutSeekBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public NoRequestLayoutSeekBar(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
	@Override
	public void requestLayout()
	{
		// 有意为空：不发起重新布局
	}
	
}
