package com.torbedor.personal.widget;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

/**
 * An animator driven by its host view's draws: the host calls onCallDraw(this) from onDraw, which
 * advances the progress from the elapsed time, hands it to applyProgress and asks for the next
 * frame while the animation runs. The clock starts at the first draw after start().
 */
public class BallValueAnimator {

    private long duration;
    private Interpolator interpolator;
    private int repeatMode = Animation.RESTART;
    private int repeatCount;
    private int repeated;
    private long startTime = -1;
    private boolean initialized;
    private boolean started;
    private boolean ended;
    private AnimationListener listener;

    public void initialize() {
        initialized = true;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    /**
     * Animation.REVERSE runs every other pass backwards; any other value restarts each pass.
     */
    public void setRepeatMode(int repeatMode) {
        this.repeatMode = repeatMode;
    }

    /**
     * Number of passes after the first; Animation.INFINITE (-1) repeats until cancelled.
     */
    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }

    public void setAnimationListener(AnimationListener listener) {
        this.listener = listener;
    }

    public void start() {
        if (!initialized) {
            initialize();
        }
        startTime = -1;
        repeated = 0;
        started = true;
        ended = false;
        if (listener != null) {
            listener.onAnimationStart(this);
        }
    }

    public void cancel() {
        if (started && !ended) {
            ended = true;
            if (listener != null) {
                listener.onAnimationCancel(this);
            }
        }
    }

    public void reset() {
        initialized = false;
        started = false;
        ended = false;
        startTime = -1;
        repeated = 0;
    }

    public boolean hasStarted() {
        return started;
    }

    public boolean hasEnded() {
        return ended;
    }

    public boolean isFinished() {
        return started && ended;
    }

    public void onCallDraw(View view) {
        if (!started || ended) {
            return;
        }
        long now = AnimationUtils.currentAnimationTimeMillis();
        if (startTime < 0) {
            startTime = now;
        }
        float fraction = duration > 0 ? (float) (now - startTime) / duration : 1f;
        if (fraction >= 1f) {
            if (repeatCount == Animation.INFINITE || repeated < repeatCount) {
                repeated++;
                startTime = now;
                fraction = 0f;
                if (listener != null) {
                    listener.onAnimationRepeat(this);
                }
            } else {
                fraction = 1f;
                ended = true;
            }
        }
        if (repeatMode == Animation.REVERSE && repeated % 2 == 1) {
            fraction = 1f - fraction;
        }
        applyProgress(interpolator != null ? interpolator.getInterpolation(fraction) : fraction);
        if (ended) {
            if (listener != null) {
                listener.onAnimationEnd(this);
            }
        } else {
            view.postInvalidateOnAnimation();
        }
    }

    /**
     * Per-frame hook with the interpolated progress, 0 to 1.
     */
    protected void applyProgress(float progress) {
    }

    public interface AnimationListener {
        void onAnimationStart(BallValueAnimator animator);

        void onAnimationEnd(BallValueAnimator animator);

        void onAnimationCancel(BallValueAnimator animator);

        void onAnimationRepeat(BallValueAnimator animator);
    }
}
