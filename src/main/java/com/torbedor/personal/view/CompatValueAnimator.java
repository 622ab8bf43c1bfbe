/*
 * Extends ValueAnimator so pause and resume work on every API level. From KitKat on, pause, resume
 * and isPaused go to the platform animator. On older levels pause stores the current play time and
 * cancels. Resume then restarts the animation and seeks back to that time. The paused flag holds
 * this emulated state. The static factories mirror ValueAnimator's but return this subclass.
 */
package com.torbedor.personal.view;

import android.animation.PropertyValuesHolder;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.os.Build;

public class CompatValueAnimator extends ValueAnimator {

	// 在pause中赋值表示暂停播放，不要手动修改
	private boolean paused = false;
	
	// 在pause中赋值表示暂停播放时间点，不要手动修改
	private long pausedPlayTime = 0;
	
	private long savedTime = 0;
	
	public static CompatValueAnimator ofInt(int... values) {
        CompatValueAnimator anim = new CompatValueAnimator();
        anim.setIntValues(values);
        return anim;
    }
	
	public static CompatValueAnimator ofFloat(float... values) {
        CompatValueAnimator anim = new CompatValueAnimator();
        anim.setFloatValues(values);
        return anim;
    }
	
	public static CompatValueAnimator ofPropertyValuesHolder(PropertyValuesHolder... values) {
		CompatValueAnimator anim = new CompatValueAnimator();
        anim.setValues(values);
        return anim;
    }
	
	 public static CompatValueAnimator ofObject(TypeEvaluator evaluator, Object... values) {
		 CompatValueAnimator anim = new CompatValueAnimator();
        anim.setObjectValues(values);
        anim.setEvaluator(evaluator);
        return anim;
    }
	
	public void start() {
		super.start();
	}
	
	public void pause() {
		if(!isPaused()) {
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				super.pause();
				paused = true;
			}
			else {
				paused = true;
				// The play time must be read before cancel(), because cancelling ends the run.
				pausedPlayTime = getCurrentPlayTime();
				cancel();
			}
		}
	}
	
	public void resume() {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			super.resume();
			paused = false;
		}
		else {
			if(paused) {
				// Clearing the start delay makes the restart resume at once. Seeking after start()
				// puts the animation back at the stored time.
				setStartDelay(0);
				start();
				setCurrentPlayTime(pausedPlayTime);
			}
		}
		// Both branches end unpaused, including a resume call that had no matching pause.
		paused = false;

	}
	
	public boolean isPaused() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? super.isPaused() : paused;
	}

}
