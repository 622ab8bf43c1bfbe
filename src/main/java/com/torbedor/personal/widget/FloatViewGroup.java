/*
 * Pins its only child to the bottom-right corner, a fixed distance above the bottom of the
 * activity's content view, and slides it partly off the right edge while scrolling. With exactly
 * one child, layout goes through fixOffset; with any other count it falls back to normal
 * FrameLayout layout and setScrolling does nothing. setScrolling(true) animates a shared progress
 * value from its current level to 1, and setScrolling(false) schedules hideRunnable 700 ms later
 * to animate it back to 0. Both paths reuse one ValueAnimator and apply the same transform to the
 * child. setOutsideOffset supplies a value that setTranslationY subtracts, taking effect at the
 * next layout.
 */
package com.torbedor.personal.widget;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.personal.R;

/**
 * Keeps a single child anchored at the bottom right and shrinks it aside while scrolling.
 */
public class FloatViewGroup extends FrameLayout{



    private BaseFragment fragment;
    /**
     * The child's measured width, captured at layout; every translation step is a fraction of it.
     */
    private int contentWidth = 0;
    private boolean scrolling = false;
    /**
     * 0 means the child sits in place at full size and 1 means fully shrunk and shifted; both
     * animations share it, so a reversed animation starts where the other stopped.
     */
    private float progress = 0;
    private int bottomOffset ;
    private int outsideOffset = 0 ;
    /**
     * Copy of outsideOffset taken in fixOffset.
     */
    private int translationBase = 0 ;
    private ValueAnimator animator = null;
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            if(animator!=null && animator.isRunning()){
                animator.cancel();
            }
            if(animator==null){
                animator = ValueAnimator.ofFloat(1,0);
            } else {
                // Starts from the current progress and scales the duration to the distance left;
                // from progress 0.6 it runs 150 ms.
                animator.setFloatValues(progress,0);
            }
            animator.setDuration((long) (progress*250));
            animator.removeAllUpdateListeners();
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    progress = (float) valueAnimator.getAnimatedValue();
                    if(getChildCount()==1){
                        // With contentWidth 200 at progress 1: scale 0.8, translationX 100,
                        // translationY 20. With the default center pivot, the scaled 160 px child
                        // ends 80 px past this view's right edge, so half of it shows. The Y shift
                        // matches how far the bottom edge moves up from the scaling only when the
                        // child is square.
                        getChildAt(0).setTranslationX(contentWidth*progress*0.2f/2 + progress*(contentWidth*0.8f/2));
                        getChildAt(0).setScaleX(1-progress*0.2f);
                        getChildAt(0).setScaleY(1-progress*0.2f);
                        getChildAt(0).setTranslationY(contentWidth*progress*0.2f/2);
                    }
                }
            });
            animator.start();
        }
    };

    public FloatViewGroup(Context context) {
        this(context, null);
    }

    public FloatViewGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initBottomOffset();
    }

    private void initBottomOffset(){
        bottomOffset = getResources().getDimensionPixelOffset(R.dimen.dp_80);
    }

    public void setFragment(BaseFragment baseFragment) {
        this.fragment = baseFragment;
    }

    public BaseFragment getFragment() {
        return fragment;
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if(getChildCount()==1){
            fixOffset();
        } else {
            super.onLayout(changed, left, top, right, bottom);
        }
    }

    public void fixOffset(){
        if(getChildCount()!=1){
            return;
        }
        // bottomOffset is the dp_80 dimension; the added term lifts the child by however far this
        // view extends below the content view.
        int offset = bottomOffset + getOffsetByContentView();
        View view = getChildAt(0);
        contentWidth = view.getMeasuredWidth();
        // Puts the child's right edge on this view's right edge and its bottom offset pixels above
        // this view's bottom, using the size measured by the normal FrameLayout pass.
        view.layout(getWidth()-contentWidth,getHeight()-view.getMeasuredHeight() -offset, getWidth(),getHeight()-offset);
        translationBase = outsideOffset;//通过外部传入偏移量
    }

    /**
     * With translationBase 30, setTranslationY(100) applies 70, and getTranslationY then returns
     * the reduced value.
     */
    @Override
    public void setTranslationY(float translationY) {
        // 减去外部传入的偏移量
        super.setTranslationY(translationY-translationBase);
    }

    public void setScrolling(boolean scrolling) {
        if(getChildCount()!=1){
            return;
        }
        // Only changes of state act; repeated calls with the same value are ignored.
        if(!scrolling && this.scrolling){
            this.scrolling = false;
            removeCallbacks(hideRunnable);
            // Each stop reschedules the return, so it runs 700 ms after the last stop, and a new
            // start cancels it.
            postDelayed(hideRunnable,700);
        } else if(scrolling && !this.scrolling){
            this.scrolling = true;
            removeCallbacks(hideRunnable);
            if(animator!=null&& animator.isRunning()){
                animator.cancel();
            }
            if(animator==null){
                // On first use progress is still 0, since only the animators change it.
                animator = ValueAnimator.ofFloat(0,1);
            } else {
                // Already fully shifted, so there is nothing to animate.
                if(progress==1){
                    return;
                }
                animator.setFloatValues(progress,1);
            }
            // The duration shrinks with the distance left; from progress 0.2 it takes 200 ms.
            animator.setDuration((long) ((1-progress)*250));
            animator.removeAllUpdateListeners();
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    progress = (float) valueAnimator.getAnimatedValue();
                    if(getChildCount()==1){
                        getChildAt(0).setTranslationX(contentWidth*progress*0.2f/2 + progress*(contentWidth*0.8f/2));
                        getChildAt(0).setScaleX(1-progress*0.2f);
                        getChildAt(0).setScaleY(1-progress*0.2f);
                        getChildAt(0).setTranslationY(contentWidth*progress*0.2f/2);
                    }
                }
            });
            animator.start();
        }
    }


    /**
     * Same formula as the shrink duration: the milliseconds a shrink from the current progress
     * would take, which is 250 at rest.
     */
    public long getLeftTime(){
        return (long) ((1 - progress)*250);
    }

    /**
     * 计算自身底部相对 contentView 底部的偏移量，扣除当前的 translationY。
     */
    private int getOffsetByContentView(){
        // Uses the hosting Activity when the context is one, otherwise the activity PluginRely
        // reports.
        Activity activity ;
        if(getContext() instanceof Activity){
            activity = (Activity) getContext();
        }else {
            activity = PluginRely.getCurrActivity();
        }

        float offset = 0;
        if (activity != null) {
            View contentView = activity.findViewById(android.R.id.content);
            int[] location = new int[2];
            getLocationOnScreen(location);
            offset = location[1];
            if (contentView != null) {
                contentView.getLocationOnScreen(location);
                // offset becomes this view's screen bottom minus the content view's screen bottom.
                // For example, this view at y 300 with height 1000 and content at y 100 with
                // height 1100 give 1300 − 1200 = 100.
                offset += getHeight() - location[1] - contentView.getHeight();
            }
        }

        // Screen positions include translation, so subtracting it yields the untranslated
        // overhang; with translationY 40, the example above gives 60.
        offset -= getTranslationY();
        return (int) offset;
    }

    /**
     * 设置外部偏移量，在下次布局时生效
     */
    public void setOutsideOffset(int outsideOffset) {
        this.outsideOffset = outsideOffset;
    }
}
