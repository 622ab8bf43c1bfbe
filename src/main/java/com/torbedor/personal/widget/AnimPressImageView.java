/*
 * Image view that gives press feedback. On press it halves its alpha and animates scale from 1 to
 * 1.1 over 80ms. On release it restores alpha and animates scale back to 1.
 */
package com.torbedor.personal.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AnimPressImageView extends ImageView {

	public AnimPressImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public AnimPressImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AnimPressImageView(Context context) {
		super(context);
	}
	
	@Override
	public void setPressed(boolean pressed) {
		super.setPressed(pressed);
		if (pressed) {
			// Resetting first means each press animates from normal size, even if a release
			// animation was still running.
			setScaleX(1);
			setScaleY(1);
			animate().scaleX(1.1f).scaleY(1.1f).setDuration(80).start();
			setAlpha(0.5f);
		} else {
			if (getAlpha() != 1) {
				setAlpha(1.0f);
			}
			if (getScaleX() != 1 || getScaleY() != 1) {
				// If the shrink is cancelled, the listener snaps scale to 1 so the view is not
				// left enlarged.
				animate().scaleX(1).scaleY(1).setDuration(80).setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationCancel(Animator animation) {
						super.onAnimationCancel(animation);
						setScaleY(1);
						setScaleX(1);
					}
				}).start();
			}
		}
	}

}
