/*
 * A view that leaves all drawing and play state to a PlayButtonDrawable. onMeasure sets the
 * drawable's bounds, and drawable invalidations trigger a redraw. Detaching pauses its animation;
 * attaching resumes it only while loading. setPlayState also gives each known state a content
 * description.
 */
package com.torbedor.personal.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

public class PlayButton extends View {

    private PlayButtonDrawable playButtonDrawable;

    public PlayButton(Context context) {
        this(context, null);
    }

    public PlayButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDrawable(context);
    }

    private void initDrawable(Context context) {
        playButtonDrawable = new PlayButtonDrawable(this);
        // Registering the view as callback routes the drawable's invalidations to
        // invalidateDrawable below.
        playButtonDrawable.setCallback(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Bounds come from the raw spec sizes, not from the measured width and height.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        playButtonDrawable.setBounds(0, 0, width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        playButtonDrawable.draw(canvas);
    }

    @Override
    public void invalidateDrawable(Drawable drawable) {
        super.invalidateDrawable(drawable);
        // The drawable is not the view's background, so an explicit invalidate() is issued for its
        // changes to be redrawn.
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (playButtonDrawable != null) {
            playButtonDrawable.pauseAnim();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only the loading state is resumed here; other states are left as the pause on detach
        // left them.
        if (playButtonDrawable != null && isLoading()) {
            playButtonDrawable.resumeLoading();
        }
    }

    public boolean isPlaying() {
        return playButtonDrawable.isPlaying();
    }

    public boolean isLoading() {
        return playButtonDrawable.isLoading();
    }

    public void setPlayState(int state) {
        playButtonDrawable.setPlayState(state);
        // States 0, 1, 3, 4 and 5 get descriptions. Any other value, such as 2, leaves the
        // previous description in place.
        switch (state) {
            case 0:
                setContentDescription("PlayButton/stop");
                break;
            case 1:
                setContentDescription("PlayButton/prepare");
                break;
            case 3:
                setContentDescription("PlayButton/playing");
                break;
            case 4:
                setContentDescription("PlayButton/pause");
                break;
            case 5:
                setContentDescription("PlayButton/loading");
                break;
        }
    }

    public int getPlayState() {
        return playButtonDrawable.getPlayState();
    }

    public void setProgress(float progress) {
        playButtonDrawable.setProgress(progress);
    }

}
