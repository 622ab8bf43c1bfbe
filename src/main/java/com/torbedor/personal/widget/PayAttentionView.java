/*
 * A follow/unfollow button built as a FrameLayout holding two overlapping TextViews that share one
 * background drawable. setAttentionText makes one visible, recolors the shared background and
 * records the followed flag. updateAttention shrinks the view horizontally. When that ends, a
 * posted task flips the state and plays an expand animation. When the expand ends, animRunning is
 * cleared and the listener is notified once with index. Style 1 or 2 picks the icon, text color,
 * fill colors and animation length.
 */
package com.torbedor.personal.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torbedor.iReader.compat.personal.OppoCompat;
import com.torbedor.personal.R;
import com.torbedor.personal.util.CommonUtils;
import com.torbedor.personal.util.CommonUtils2;

/**
 * 关注按钮的View
 */
public class PayAttentionView extends FrameLayout implements AnimationListener {
    /**
     * textBackground is one instance set on both TextViews, so recoloring either background
     * changes both. The casts in setAttentionText require it to be a GradientDrawable.
     */
    private Drawable plusIcon, textBackground;
    private TextView unfollowedText, followedText;
    private boolean followed;
    /**
     * Set in setStyle: 150 ms for style 1, 0 for any other style, so the animations finish at
     * once.
     */
    private long animDuration;
    private boolean animRunning;
    /**
     * Passed back unchanged through FollowListener.updateViewFollow.
     */
    private int index;
    private int style;
    private FollowListener followListener;

    public PayAttentionView(Context context, int style) {
        super(context);
        setStyle(style);
        initViews(context, style);
    }

    private void setStyle(int style) {
        this.style = style;
        animDuration = this.style == 1 ? 150 : 0;
    }

    public PayAttentionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The attribute-based constructors always use style 1.
     */
    public PayAttentionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setStyle(1);
        initViews(context, 1);
    }

    private void initViews(Context context, int style) {
        // A style other than 1 or 2 leaves plusIcon null, and the setBounds call below then throws
        // NullPointerException.
        if (style == 1) {
            plusIcon = getResources().getDrawable(R.drawable.subscribe_icon_plus);
            plusIcon.setColorFilter(0xFFFFFFFF, PorterDuff.Mode.SRC_IN);
        } else if (style == 2) {
            plusIcon = getResources().getDrawable(R.drawable.subscribe_icon_gray_plus);
        }
        plusIcon.setBounds(0, 0, plusIcon.getIntrinsicWidth(), plusIcon.getIntrinsicHeight());
        textBackground = OppoCompat.getDrawable(context, R.drawable.subscribe_care_bg);
        unfollowedText = new TextView(context);
        // Both children are 48x24 dp and are added with no gravity, so they sit on top of each
        // other and only visibility decides which one shows.
        unfollowedText.setLayoutParams(
                new LayoutParams(CommonUtils2.dipToPixel(context, 48), CommonUtils.dipToPixel(context, 24)));
        unfollowedText.setTextSize(10);
        unfollowedText.setGravity(Gravity.CENTER_VERTICAL);
        unfollowedText.setText("关注");
        unfollowedText.setBackgroundDrawable(textBackground);
        // Both start INVISIBLE; nothing shows until setAttentionText is called.
        unfollowedText.setVisibility(View.INVISIBLE);
        // The unfollowed label is vertically centered and starts after 9dp of left padding, the
        // plus icon and a 2dp gap. The followed label is fully centered with no icon.
        unfollowedText.setPadding(CommonUtils.dipToPixel(getContext(), 9), 0, 0, 0);
        unfollowedText.setCompoundDrawablePadding(CommonUtils.dipToPixel(getContext(), 2));
        unfollowedText.setCompoundDrawablesWithIntrinsicBounds(plusIcon, null, null, null);

        followedText = new TextView(context);
        followedText.setLayoutParams(
                new LayoutParams(CommonUtils2.dipToPixel(context, 48), CommonUtils.dipToPixel(context, 24)));
        followedText.setTextSize(10);
        followedText.setBackgroundDrawable(textBackground);
        followedText.setText("已关注");
        followedText.setGravity(Gravity.CENTER);
        followedText.setVisibility(View.INVISIBLE);

        if (style == 1) {
            unfollowedText.setTextColor(0xFFFFFFFF);
        } else if (style == 2) {
            unfollowedText.setTextColor(0xB3222222);
        }

        addView(unfollowedText);
        addView(followedText);

    }

    public void updateAttention() {
        // Scales x from 1 to 0 and keeps y at 1, about the center, so the button collapses
        // horizontally. fillAfter holds it at zero width until the expand animation replaces it.
        // The listener is this view, so the end callback below continues the sequence.
        ScaleAnimation anim = new ScaleAnimation(1f, 0f, 1f, 1f, ScaleAnimation.RELATIVE_TO_SELF, 0.50f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.50f);
        anim.setAnimationListener(this);
        anim.setFillAfter(true);
        anim.setDuration(animDuration);
        // isAnimRunning reports true from here until the expand animation's end callback.
        animRunning = true;
        startAnimation(anim);
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * 设置更新关注回调
     */
    public void setUpdateFollow(FollowListener listener) {
        this.followListener = listener;
    }

    public boolean isFollowed() {
        return followed;
    }

    public boolean isAnimRunning() {
        return animRunning;
    }

    public void setAttentionText(boolean followed) {
        int stroke = CommonUtils2.dipToPixel(getContext(), 1);
        if (!followed) {
            // Not followed: style 1 takes its fill from a color resource, style 2 uses 0. Stroke
            // and fill use the same value, so the 1dp border is the fill color.
            int fillColor = 0;
            if (style == 1) {
                fillColor = OppoCompat.getColor(getContext(),
                        R.color.pay_attention_view_not_attentioned_color);
            } else if (style == 2) {
                fillColor = 0;
            }
            ((GradientDrawable) unfollowedText.getBackground()).setStroke(stroke, fillColor);
            ((GradientDrawable) unfollowedText.getBackground()).setColor(fillColor);
            unfollowedText.setVisibility(View.VISIBLE);
            followedText.setVisibility(View.INVISIBLE);
        } else {
            int fillColor = 0;
            if (style == 1) {
                // Followed: style 1 uses a faint translucent gray, style 2 uses 0.
                fillColor = 0x0D222222;
            } else if (style == 2) {
                fillColor = 0;
            }
            ((GradientDrawable) followedText.getBackground()).setStroke(stroke, fillColor);
            ((GradientDrawable) followedText.getBackground()).setColor(fillColor);
            unfollowedText.setVisibility(View.INVISIBLE);
            followedText.setVisibility(View.VISIBLE);
        }
        // Stored after the views switch; onAnimationEnd reads it to choose the opposite state.
        this.followed = followed;
    }

    /**
     * Same switch as above, but the caller's color is used for both stroke and fill whatever the
     * style.
     */
    public void setAttentionText(boolean followed, int attentionColor) {
        int stroke = CommonUtils2.dipToPixel(getContext(), 1);
        if (!followed) {
            ((GradientDrawable) unfollowedText.getBackground()).setStroke(stroke, attentionColor);
            ((GradientDrawable) unfollowedText.getBackground()).setColor(attentionColor);
            unfollowedText.setVisibility(View.VISIBLE);
            followedText.setVisibility(View.INVISIBLE);
        } else {
            ((GradientDrawable) followedText.getBackground()).setStroke(stroke, attentionColor);
            ((GradientDrawable) followedText.getBackground()).setColor(attentionColor);
            unfollowedText.setVisibility(View.INVISIBLE);
            followedText.setVisibility(View.VISIBLE);
        }
        this.followed = followed;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The flip and the second animation run in a later message on the view's queue, not inside
        // this callback.
        post(new Runnable() {

            @Override
            public void run() {
                // Shows the opposite state. For example, followed false becomes true, so
                // followedText becomes visible.
                setAttentionText(!followed);
                // Reverse of the shrink: x grows from 0 to 1 about the center.
                ScaleAnimation anim = new ScaleAnimation(0f, 1f, 1f, 1f, ScaleAnimation.RELATIVE_TO_SELF, 0.50f,
                        ScaleAnimation.RELATIVE_TO_SELF, 0.50f);
                anim.setAnimationListener(new AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        animRunning = false;
                        // The listener fires once and is then dropped. A later toggle notifies
                        // only if setUpdateFollow is called again.
                        if (followListener != null) {
                            followListener.updateViewFollow(index);
                            followListener = null;
                        }
                    }
                });
                anim.setFillAfter(true);
                anim.setDuration(animDuration);
                startAnimation(anim);
            }

        });

    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    /**
     * Receives the value last given to setIndex after each toggle's expand animation ends.
     */
    public interface FollowListener {
        public void updateViewFollow(int index);
    }
}
