/*
 * Draws tag names as text on circles around a point at half the width and 60% of the height. Each
 * tag's size, alpha, radius and base angle are chosen from its list index. setTags rebuilds the
 * TagItems and, when autoRotate is on and the view is at scale 1, runs the show sequence. That
 * sequence is a one-second spin shrinking from 1.4 to 0 while turning 45 degrees, then an
 * accelerating pop from scale 0 to 1. Once the sequence is neither started nor running, onDraw
 * starts a 60-second linear rotation from 0 to 360 degrees. Every animator moves the tags through
 * updateAngles, which invalidates, while scrollUpDown ends the sequence and scales the view
 * directly.
 */
package com.torbedor.personal.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.torbedor.personal.R;
import com.torbedor.personal.model.medal.Profile;
import com.torbedor.personal.util.PersonalUtils;

import java.util.ArrayList;

public class FloatingTagView extends View {
    private ArrayList<TagItem> tagList;
    private CompatValueAnimator rotateAnimator;
    private ValueAnimator popAnimator;
    private float centerX;
    private float centerY;
    private ValueAnimator spinAnimator;
    private AnimatorSet showAnimatorSet;
    private boolean autoRotate;
    private Paint textPaint;

    public FloatingTagView(Context context) {
        this(context, null);
    }

    public FloatingTagView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatingTagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAnimators();
    }

    /**
     * 是否中心点放大缩小滑动
     */
    public void scrollUpDown(float ratio) {
        // Ending the sequence applies its last update, scale 1, which the scroll scale below then
        // replaces.
        if (showAnimatorSet.isRunning()) {
            showAnimatorSet.end();
        }

        // A NaN ratio keeps the current scale. Example: a ratio of 0.25 gives scale 0.75.
        if (Float.isNaN(ratio)) {
            return;
        }
        float scale = 1 - ratio;
        setScaleY(scale);
        setScaleX(scale);
    }

    public void setTags(ArrayList<Profile.Body.Tag> tags) {
        setTags(tags, true);
    }

    public void setTags(ArrayList<Profile.Body.Tag> tags, boolean autoRotate) {
        // A null list keeps the current tags. An empty list clears them without touching
        // autoRotate or any animation.
        if (tags == null) return;
        if (this.tagList == null) {
            this.tagList = new ArrayList<>();
        } else {
            this.tagList.clear();
        }
        for (int i = 0; i < tags.size(); i++) {
            TagItem tagItem = new TagItem(tags.get(i).name,
                    getTextSizeByIndex(i, tags.get(i).display),
                    getTextColorByIndex(i),
                    getTextAlphaByIndex(i, tags.get(i).display),
                    getTextRadiusByIndex(i),
                    getTextAngleByIndex(i));
            // Positions start at the base angles with zero offset, so the tags can be drawn before
            // any animator runs.
            tagItem.updatePosition(0);
            tagList.add(tagItem);
        }

		if(tagList.size() > 0){
			this.autoRotate = autoRotate;
			// Runs only at scale 1, for example not after scrollUpDown with a nonzero ratio. The
			// sequence and the rotation are cancelled first, so the sequence starts from the
			// beginning and onDraw starts the rotation again afterwards.
			if (this.autoRotate && getScaleX() == 1) {
				showAnimatorSet.cancel();
				rotateAnimator.cancel();
				showAnimatorSet.start();
			}
		}
    }


    private void initAnimators() {
        rotateAnimator = CompatValueAnimator.ofFloat(0f, 360f);
        // One full turn every 60 seconds at constant speed. No repeat is set, so the rotation ends
        // after one turn and is restarted from onDraw.
        rotateAnimator.setDuration(60 * 1000);
        rotateAnimator.setInterpolator(new LinearInterpolator());

        rotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float degree = (Float) animation.getAnimatedValue();
                updateAngles(degree);
            }
        });
        rotateAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {

            }


            @Override
            public void onAnimationEnd(Animator animation) {
                // Invalidating on end makes onDraw run again, which starts the next turn when
                // autoRotate is set.
                invalidate();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        // 顺时针转
        spinAnimator = ValueAnimator.ofFloat(0, 1);
        spinAnimator.setDuration(1_000);
        spinAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animatedFraction = animation.getAnimatedFraction();
                // Example: at fraction 0.5 the scale is 1.4*0.5 = 0.7 and the tags are turned 22.5
                // degrees.
                float scale = 1.4f * (1 - animatedFraction);
                setScaleY(scale);
                setScaleX(scale);
                updateAngles(45 * animatedFraction);
            }
        });

        // 中心弹出缩放
        popAnimator = ValueAnimator.ofFloat(0, 1);
        popAnimator.setDuration(800);
        popAnimator.setInterpolator(new AccelerateInterpolator());
        popAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Resets the tags to their base angles, undoing the spin's 45-degree turn, while
                // scaling up from 0.
                updateAngles(0);
                float animatedFraction = animation.getAnimatedFraction();
                setScaleY(animatedFraction);
                setScaleX(animatedFraction);
            }
        });
        showAnimatorSet = new AnimatorSet();
        // The pop starts only after the spin has finished.
        showAnimatorSet.play(popAnimator).after(spinAnimator);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);
    }

    // 根据位置获取文字大小
    public float getTextSizeByIndex(int index, boolean display) {
        int size;
        // Only displayed tags at indexes 0–3 get the larger sizes. Any other tag below index 10
        // gets 16 dp, and the rest get 14 dp.
        if (index < 2 && display) {
            //大标签
            size = 24;
        } else if (index < 4 && display) {
            // 中等标签
            size = 21;
        } else if (index < 10) {
            // 普通标签
            size = 16;
        } else {
            // 最小标签
            size = 14;
        }
        return PersonalUtils.dipToPixel(getContext(), size);
    }

    /**
     * Angles above 360 wrap, while exactly 360 stays. Example: index 1 gives 70+270+60 = 400,
     * which wraps to 40. Index 6 would give 45*2+79 = 169 but is forced to 0.
     */
    public float getTextAngleByIndex(int index) {
        float angle;
        if (index < 2) {
            angle = 70 * index + 270 + 60;
        } else if (index < 4) {
            angle = 60 * (index - 2) + 180;
        } else if (index < 10) {
            angle = 45 * (index - 4) + 79;
        } else {
            angle = 60 * (index - 10) + 90;
        }
        if (index == 6) {
            angle = 0;
        }
        if (angle > 360) {
            angle = angle % 360;
        }
        return angle;
    }

    public float getTextAlphaByIndex(int index, boolean display) {
        float alpha;
        if (display) {
            alpha = 1f;
        } else if (index < 10) {
            alpha = 0.35f;
        } else {
            alpha = 0.65f;
        }
        return alpha;
    }

    public int getTextColorByIndex(int index) {
        // Every index gets the same color, and alpha is applied separately per tag.
        return getResources().getColor(R.color.color_fcfcfc);
    }

    /**
     * Radii are given in dp and converted to pixels.
     */
    public int getTextRadiusByIndex(int index) {
        int radius;
        if (index < 2) {
            radius = 120;
        } else if (index < 4) {
            radius = 140;
        } else if (index < 10) {
            radius = 130;
        } else {
            radius = 90;
        }
        return PersonalUtils.dipToPixel(getContext(), radius);
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The pivot matches the drawing center, so scaling shrinks and grows around the circle's
        // center rather than the view's middle.
        centerX = getMeasuredWidth() / 2;
        centerY = getMeasuredHeight() * 0.6f;
        setPivotX(centerX);
        setPivotY(centerY);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until the view has a size and tags, and the rotation cannot start
        // before then either.
        if (getWidth() == 0 || getHeight() == 0)
            return;
        if (tagList == null || tagList.size() == 0) {
            return;
        }
        // The rotation waits until the spin-then-pop sequence has fully finished.
        if (autoRotate &&
                !rotateAnimator.isRunning() &&
                !showAnimatorSet .isRunning() &&
                !showAnimatorSet .isStarted()) {
            rotateAnimator.start();
        }

        //改变canvas  0,0原点为旋转中心点
        canvas.translate(centerX, centerY);

        TagItem item;
        for (int i = 0; i < tagList.size(); i++) {
            item = tagList.get(i);
            item.draw(canvas, textPaint);
        }
    }

    /**
     * The offset in degrees is added to each tag's base angle, and a null tag list simply skips to
     * invalidate.
     */
    private void updateAngles(double rotateAngle) {
        // 更新角度
        int tagSize = tagList == null ? 0 : tagList.size();

        for (int i = 0; i < tagSize; i++) {
            TagItem tagItem = tagList.get(i);
            tagItem.updatePosition(rotateAngle);
        }
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Animations stop while the view is detached. onAttachedToWindow only invalidates, and
        // onDraw restarts the rotation if autoRotate is set.
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
        }
        if (showAnimatorSet != null) {
            showAnimatorSet.cancel();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        invalidate();
    }

    /**
     * Pauses only a running rotation and resumes only a paused one. The show sequence is not
     * affected.
     */
    public void setPauseOrResume(boolean pause) {
        if (rotateAnimator != null) {
            if (rotateAnimator.isRunning() && pause) {
                rotateAnimator.pause();
            } else if (rotateAnimator.isPaused() && !pause) {
                rotateAnimator.resume();
            }
        }
    }

    /**
     * Holds one tag's text, size, alpha-applied color and base polar position. posX and posY are
     * relative to the center that onDraw translates the canvas to.
     */
    private class TagItem {
        private String text;
        Paint paint;
        private float textSize;
        private int textColor;
        private int radius;
        private float angle;

        private float posX;
        private float posY;


        private TagItem(String tag, float textSize, int color, float alpha, int radius,
                        float angle) {
            paint = new Paint();
            text = tag;
            this.textSize = textSize;
            textColor = PersonalUtils.getAlphaColor(color, alpha);
            this.radius = radius;
            this.angle = angle;
        }

        private void updatePosition(double degree) {
            // Example: base 40 with offset 90 gives 130 degrees. At radius 120 px, x = 120*cos130°
            // ≈ -77 and y = 120*sin130° ≈ 92, which is below and to the left of center because
            // canvas y grows downward.
            double cAngle = (angle + degree) % 360;
            double radian = cAngle * Math.PI / 180;
            posX = (float) (radius * Math.cos(radian));
            posY = (float) (radius * Math.sin(radian));
        }

        private void draw(Canvas canvas, Paint paint) {
            if (TextUtils.isEmpty(text)) {
                return;
            }
            // Size and color are set on the shared paint for each tag just before drawing. posY is
            // the text baseline, and the paint centers the text horizontally on posX.
            paint.setTextSize(textSize);
            paint.setColor(textColor);
            canvas.drawText(text, posX, posY, textPaint);
        }

    }
}
