/*
 * Acts as a view-like node drawn as a Drawable inside a host View. It holds layout params,
 * padding, gravity, an id, a measured size and a visibility, and passes requestLayout, invalidate,
 * pressed state and animations on to the host. A parent measures it with onMeasure and then places
 * it with onLayout, which sets its bounds. Touches are tested against those bounds, shifted by the
 * parent's left and top, and fed to a GestureDetector. A confirmed single tap calls the
 * ClickListener, and press changes also refresh the background state and notify a
 * FocusChangeListener.
 */
package com.torbedor.personal.widget.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;

public class ViewDrawable extends Drawable {
    protected View view;

    private int viewId;

    protected RuleLayoutParams layoutParams;

    protected ViewGroupDrawable parent;

    protected int paddingLeft;

    protected int paddingTop;

    protected int paddingRight;

    protected int paddingBottom;

    protected int gravity;

    private Drawable background;

    private int measuredWidth;

    private int measuredHeight;

    /**
     * 0 equals View.VISIBLE, so a new drawable starts out visible.
     */
    private int visibility;

    private ClickListener clickListener;

    private GestureDetector gestureDetector;

    private Object tag;

    private FocusChangeListener focusChangeListener;

    /**
     * Holds CHECK_CHILD_FOCUS_BOUNDS, which findFocusedChild reads on ancestors.
     */
    private int flags;

    private static final int CHECK_CHILD_FOCUS_BOUNDS = 0x00000001;

    public ViewDrawable(View view) {
        this.view = view;
    }

    public void setLayoutParams(RuleLayoutParams layoutParams) {
        this.layoutParams = layoutParams;
    }

    public RuleLayoutParams getLayoutParams() {
        return this.layoutParams;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        this.paddingLeft = left;
        this.paddingTop = top;
        this.paddingRight = right;
        this.paddingBottom = bottom;
    }

    public int getPaddingBottom() {
        return paddingBottom;
    }

    public void setId(int id) {
        viewId = id;
    }

    public int getId() {
        return viewId;
    }

    public int getMeasuredWidth() {
        return measuredWidth;
    }

    public int getMeasuredHeight() {
        return measuredHeight;
    }

    protected void setMeasuredDimension(int measuredWidth, int measuredHeight) {
        this.measuredWidth = measuredWidth;
        this.measuredHeight = measuredHeight;
    }

    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The base class takes each spec's size whatever its mode, so an UNSPECIFIED spec of size
        // 0 measures as 0.
        setMeasuredDimension(View.MeasureSpec.getSize(widthMeasureSpec), View.MeasureSpec.getSize(heightMeasureSpec));
    }

    public void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        if (background != null) {
            // The background always sits at the origin with the laid-out size. The drawable's own
            // bounds are in the parent's coordinates when it has a parent, and at the origin
            // otherwise.
            background.setBounds(0, 0, right - left, bottom - top);
        }
        if (parent != null) {
            setBounds(left, top, right, bottom);
        } else {
            setBounds(0, 0, right - left, bottom - top);
        }

    }

    public void setVisibility(int visibility) {
        // Only a change into or out of GONE requests layout, since RelativeDrawable skips GONE
        // children when measuring; a change between VISIBLE and INVISIBLE is only recorded.
        boolean forceLayout = visibility == View.GONE && this.visibility != View.GONE;
        forceLayout |= this.visibility == View.GONE && visibility != View.GONE;
        this.visibility = visibility;
        if (forceLayout) {
            requestLayout();
        }
    }

    public int getVisibility() {
        return visibility;
    }

    @Override
    public void draw(Canvas canvas) {
        if (background != null) {
            background.draw(canvas);
        }
    }


    public void setBackground(Drawable background) {
        this.background = background;
        invalidate();
        requestLayout();
    }

    public void setOnClicklistener(ClickListener listener) {
        clickListener = listener;
    }

    public ViewDrawable findDrawableById(int id) {
        // A plain node matches only its own id and returns null for any other.
        return id == viewId ? this : null;
    }

    /**
     * 点击事件
     */
    public boolean onTouchEvent(MotionEvent event) {
        if (gestureDetector == null) {
            // Created on the first touch. onDown returns true so the detector keeps the gesture
            // and can confirm a single tap.
            gestureDetector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    if (clickListener != null) {
                        clickListener.onClick(ViewDrawable.this);
                        return true;
                    }
                    return false;
                }

                @Override
                public boolean onDown(MotionEvent e) {
                    return true;
                }
            });
        }

        // Pressed state follows every event, including ones outside the bounds.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                updatePressedState(true, event.getX(), event.getY());
                break;
            }
            case MotionEvent.ACTION_UP: {
                updatePressedState(false, event.getX(), event.getY());
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                updatePressedState(true, event.getX(), event.getY());
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                updatePressedState(false, event.getX(), event.getY());
                break;
            }
        }

        // The bounds are copied so that offsetting the hit rectangle leaves the real bounds
        // unchanged.
        Rect viewRect = new Rect(getBounds());

        if (parent != null) {
            // This needs the parent's layout params to be set whenever there is a parent.
            viewRect.offset(parent.getLayoutParams().left, parent.getLayoutParams().top);
        }
        if (viewRect.contains((int) event.getX(), (int) event.getY())) {
            gestureDetector.onTouchEvent(event);
            // Inside the bounds the event is consumed only when a click listener is set, so
            // touches on plain drawables fall through.
            return clickListener != null;
        }

        return false;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public void requestLayout() {
        view.requestLayout();
    }

    public void invalidate() {
        view.invalidate();
    }

    private void updatePressedState(boolean isDownAction, float eventX, float eventY) {
        // The host's pressed flag is set first so that getDrawableState below already reflects it.
        view.setPressed(isDownAction);

        Rect bounds = getBounds();
        // Background state and the focus callback are refreshed for touches inside the bounds, and
        // always on release or cancel.
        if (bounds.contains((int) eventX, (int) eventY) || !isDownAction) {
            if (background != null) {
                background.setState(view.getDrawableState());
                invalidate();
            }
            dispatchFocusChange(isDownAction, (int) eventX, (int) eventY, view.getDrawableState());
        }
    }

    public void startAnimation(Animation animation) {
        view.startAnimation(animation);
    }

    public void clearAnimation() {
        view.clearAnimation();
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    @Override
    public void setAlpha(int alpha) {
        // getPaint returns null here, so a plain node only invalidates; subclasses that return a
        // Paint also get the alpha applied.
        if (getPaint() != null) {
            getPaint().setAlpha(alpha);
        }
        invalidate();
    }


    @Override
    public void setColorFilter(ColorFilter cf) {

    }

    @Override
    public int getOpacity() {
        // 0 is PixelFormat.UNKNOWN.
        return 0;
    }


    public Paint getPaint() {
        return null;
    }


    protected void dispatchFocusChange(boolean b, int x, int y, int[] drawableState) {
        if (focusChangeListener != null) {
            boolean childFocused = false;
            // On press the point is tested against the nearest ancestor with the flag set, or
            // against these bounds if there is none; on release the listener always gets false.
            if (b) {
                ViewDrawable child = findFocusedChild();
                if (child != null) {
                    childFocused = (child.getBounds().contains(x, y) && b);
                } else {
                    childFocused = (getBounds().contains(x, y) && b);
                }
            }
            focusChangeListener.onFocusChange(this, childFocused);
        }
    }

    public void setOnFocusChangeListener(FocusChangeListener listener) {
        focusChangeListener = listener;
    }

    /**
     * 是否需要子视图确定状态
     */
    public void setNeedCheckChildFoucsBounds(boolean checkChildBounds) {
        // Passing false sets the flag and passing true clears it; ancestors with the flag set are
        // the ones findFocusedChild returns.
        if (!checkChildBounds) {
            flags |= CHECK_CHILD_FOCUS_BOUNDS;
        } else {
            flags &= ~CHECK_CHILD_FOCUS_BOUNDS;
        }
    }

    private ViewDrawable findFocusedChild() {
        // The search starts at the parent, so this drawable's own flag is never checked.
        ViewDrawable v = this.parent;
        while (v != null) {
            if ((v.flags & CHECK_CHILD_FOCUS_BOUNDS) == CHECK_CHILD_FOCUS_BOUNDS) {
                return v;
            }
            v = v.parent;
        }
        return null;
    }

    public interface ClickListener {
        void onClick(ViewDrawable drawable);
    }


    public interface FocusChangeListener {
        void onFocusChange(ViewDrawable drawable, boolean b);
    }
}
