/*
 * Composes ViewDrawable children into a tree. Each child is kept both in an ordered list, which
 * sets layout, drawing and touch order, and in an id-keyed map used by findDrawableById. Layout
 * places each child at the rectangle stored in its RuleLayoutParams. Drawing shifts the canvas to
 * that rectangle's left and top before the child draws. Touches go to children from last-added to
 * first, and only then to this drawable itself.
 */
package com.torbedor.personal.widget.drawable;

import android.graphics.Canvas;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public abstract class ViewGroupDrawable extends ViewDrawable {

    protected SparseArray<ViewDrawable> childrenById = new SparseArray<>();

    /**
     * Created by the first add, so it stays null until then and every loop checks it.
     */
    protected ArrayList<ViewDrawable> children;

    public ViewGroupDrawable(View view) {
        super(view);
    }

    /**
     * 增加子视图
     */
    public void addDrawable(ViewDrawable drawable) {
        if (drawable != null) {
            addDrawable(drawable, drawable.getLayoutParams());
        }
    }

    public void addDrawable(ViewDrawable drawable, RuleLayoutParams layoutParams) {
        // A drawable is rejected if it already has a parent or if its non-zero id is already
        // registered. Id 0 skips the id check, and each id-0 child is stored under key 0 in
        // childrenById, replacing any earlier one.
        if (drawable == null || (drawable.getId() != 0 && childrenById.get(drawable.getId()) != null) || drawable.parent != null) {
            throw new IllegalArgumentException("不能重复添加drawable");
        }
        if (children == null) {
            children = new ArrayList<>();
        }
        drawable.parent = this;
        drawable.setLayoutParams(layoutParams);
        children.add(drawable);
        childrenById.put(drawable.getId(), drawable);
    }

    /**
     * 移除子视图
     */
    public void removeDrawable(ViewDrawable drawable) {
        if (drawable != null) {
            // Clearing parent lets the same drawable pass the parent check in addDrawable again
            // later.
            drawable.parent = null;
            if (children != null) {
                children.remove(drawable);
            }
            childrenById.remove(drawable.getId());
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (children != null) {
            for (int index = 0; index < children.size(); index++) {
                ViewDrawable drawable = children.get(index);
                RuleLayoutParams lp = drawable.getLayoutParams();
                if (lp != null) {
                    // Children get the bounds held in their layout params rather than bounds
                    // measured here, and a child without params is not laid out.
                    drawable.onLayout(changed, lp.left, lp.top, lp.right, lp.bottom);
                }
            }

        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (children != null) {
            for (int index = 0; index < children.size(); index++) {
                ViewDrawable drawable = children.get(index);
                if (drawable != null && drawable.getVisibility() == View.VISIBLE) {
                    canvas.save();
                    RuleLayoutParams lp = drawable.getLayoutParams();
                    if (lp != null) {
                        // Translating to the child's left and top lets the child draw in its own
                        // coordinates starting at (0,0). Save and restore undo the shift before
                        // the next child.
                        canvas.translate(lp.left, lp.top);
                    }
                    drawable.draw(canvas);
                    canvas.restore();
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean consume = false;
        if (children != null) {
            // Walking backwards gives the last-added child, which is drawn on top, the first
            // chance. The loop stops at the first visible child that consumes the event.
            for (int index = children.size() - 1; index >= 0; index--) {
                if (children.get(index).getVisibility() == View.VISIBLE) {
                    consume = children.get(index).onTouchEvent(event);
                }
                if (consume) {
                    break;
                }
            }
        }
        if (!consume) {
            consume = super.onTouchEvent(event);
        }
        return consume;
    }

    @Override
    public ViewDrawable findDrawableById(int id) {
        ViewDrawable drawable = null;
        if (childrenById != null) {
            // Only direct children are registered in this map, and an id not found here falls back
            // to the base lookup.
            drawable = childrenById.get(id);
        }
        if (drawable != null) {
            return drawable;
        }
        return super.findDrawableById(id);
    }

    @Override
    protected void dispatchFocusChange(boolean hasFocus, int x, int y, int[] insets) {
        super.dispatchFocusChange(hasFocus, x, y, insets);

        if (children != null) {
            for (int index = 0; index < children.size(); index++) {
                // Each child receives the same coordinates and insets as this drawable, without
                // any shift for the child's position.
                children.get(index).dispatchFocusChange(hasFocus, x, y, insets);
            }
        }
    }

}
