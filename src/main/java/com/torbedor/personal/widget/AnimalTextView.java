/*
 * Text view that drops to half opacity while pressed and returns to full opacity on release.
 */
package com.torbedor.personal.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AnimalTextView extends TextView {
    public AnimalTextView(Context context) {
        super(context);
    }

    public AnimalTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimalTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    
    @Override
    public void setPressed(boolean pressed) {
    	super.setPressed(pressed);
    	if (pressed) {
    		setAlpha(0.5f);
    	} else {
    		setAlpha(1.0f);
    	}
    }
}
