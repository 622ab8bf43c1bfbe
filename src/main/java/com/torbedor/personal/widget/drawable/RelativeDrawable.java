/*
 * Lays out child drawables relative to each other and to this drawable's edges, following anchor
 * ids stored in each child's RuleLayoutParams. onMeasure walks the children in list order. For
 * each child that is not GONE it resolves the vertical and then the horizontal rules into edges,
 * measures the child from those edges, and fills in any edges still missing from the measured
 * size. It then grows the wrap-content extent and applies the centering rules. An edge left at
 * Integer.MIN_VALUE is not yet fixed, and a size of -1 means this drawable has no bound on that
 * axis.
 */
package com.torbedor.personal.widget.drawable;

import android.util.SparseArray;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;

public class RelativeDrawable extends ViewGroupDrawable {
    /**
     * Applied only to the final measured width; the measured height is never clamped.
     */
    private int maxWidth = Integer.MAX_VALUE;
    private int minWidth = 0;

    public RelativeDrawable(View view) {
        super(view);
    }

    /**
     * Defines the maximum width for this view.
     * @param maxWidth The maximum width of this view
     */
    public void setMaxWidth(int maxWidth) {
        // The clamp only takes effect inside onMeasure, so the host view is asked to measure and
        // draw again.
        this.maxWidth = maxWidth;
        requestLayout();
        invalidate();
    }

    /**
     * Defines the min width for this view.
     * @param minWidth The min width of this view
     */
    public void setMinWidth(int minWidth) {
        // If minWidth exceeds maxWidth, minWidth wins because the clamp applies Math.max last.
        this.minWidth = minWidth;
        requestLayout();
        invalidate();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (layoutParams == null) {
            // Without explicit params this drawable fills its parent's width and wraps its height.
            layoutParams = new RuleLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Converts the incoming specs against this drawable's own requested size with zero
        // padding; e.g. EXACTLY 300 with MATCH_PARENT stays EXACTLY 300, while WRAP_CONTENT turns
        // it into AT_MOST 300.
        widthMeasureSpec = getMeasureSpec(widthMeasureSpec, 0, layoutParams.width);
        heightMeasureSpec = getMeasureSpec(heightMeasureSpec, 0, layoutParams.height);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // -1 marks an unbounded axis: getChildMeasureSpec then measures children without a parent
        // limit, and the rule resolvers skip right and bottom parent-edge rules, which need a
        // known size.
        if (widthMode == MeasureSpec.UNSPECIFIED) {
            width = -1;
        }
        if (heightMode == MeasureSpec.UNSPECIFIED) {
            height = -1;
        }

        // Only an EXACTLY axis starts at its given size; the other axes start at 0 and grow to fit
        // the children, which the offset flags below enable.
        int myWidth = widthMode == MeasureSpec.EXACTLY ? width : 0;
        int myHeight = heightMode == MeasureSpec.EXACTLY ? height : 0;
        boolean offsetHorizontalAxis = false;
        boolean offsetVerticalAxis = false;

        if (widthMode != MeasureSpec.EXACTLY) {
            offsetHorizontalAxis = true;
        }
        if (heightMode != MeasureSpec.EXACTLY) {
            offsetVerticalAxis = true;
        }

        if (children != null) {
            int count = children.size();
            for (int i = 0; i < count; i++) {
                if (children.get(i).getVisibility() != View.GONE) {
                    // This local shadows the field, so from here on layoutParams are the child's
                    // params, not this drawable's.
                    RuleLayoutParams layoutParams = children.get(i).getLayoutParams();
                    // measure vertical
                    resolveVerticalRules(layoutParams, height);
                    // measure horizontal
                    resolveHorizontalRules(layoutParams, width);
                    // measureChild builds the child's specs from the edges just resolved, so the
                    // rules must be resolved before this call.
                    measureChild(children.get(i), layoutParams, width, height);

                    // Makes the horizontal edges agree with the measured width; when both edges
                    // were set, left wins and right moves, e.g. left 20, right 150 and width 100
                    // give right 120. With no horizontal rule the child starts at the left padding
                    // plus its left margin.
                    if (layoutParams.left != Integer.MIN_VALUE && layoutParams.right != Integer.MIN_VALUE) {
                        layoutParams.right = layoutParams.left + children.get(i).getMeasuredWidth();
                    } else if (layoutParams.left != Integer.MIN_VALUE) {
                        layoutParams.right = layoutParams.left + children.get(i).getMeasuredWidth();
                    } else if (layoutParams.right != Integer.MIN_VALUE) {
                        layoutParams.left = layoutParams.right - children.get(i).getMeasuredWidth();
                    } else {
                        layoutParams.left = 0 + paddingLeft + layoutParams.leftMargin;
                        layoutParams.right = layoutParams.left + children.get(i).getMeasuredWidth();
                    }

                    // Vertical counterpart; e.g. only bottom 200 set and measured height 50 give
                    // top 150.
                    if (layoutParams.top != Integer.MIN_VALUE && layoutParams.bottom != Integer.MIN_VALUE) {
                        layoutParams.bottom = layoutParams.top + children.get(i).getMeasuredHeight();
                    } else if (layoutParams.top != Integer.MIN_VALUE) {
                        layoutParams.bottom = layoutParams.top + children.get(i).getMeasuredHeight();
                    } else if (layoutParams.bottom != Integer.MIN_VALUE) {
                        layoutParams.top = layoutParams.bottom - children.get(i).getMeasuredHeight();
                    } else {
                        layoutParams.top = 0 + paddingTop + layoutParams.topMargin;
                        layoutParams.bottom = layoutParams.top + children.get(i).getMeasuredHeight();
                    }

                    // The wrap-content width is the farthest right edge plus that child's right
                    // margin and the right padding; e.g. right 120, rightMargin 4 and paddingRight
                    // 8 make the width at least 132.
                    if (offsetHorizontalAxis) {
                        myWidth = Math.max(myWidth, layoutParams.right + layoutParams.rightMargin + paddingRight);
                    }
                    if (offsetVerticalAxis) {
                        // Height grows only by bottom edge plus bottom margin; the bottom padding
                        // is added once after the loop.
                        myHeight = Math.max(myHeight, layoutParams.bottom + layoutParams.bottomMargin);
                    }
                    // Rule 13: CENTER_IN_PARENT, 15: CENTER_VERTICAL, 14: CENTER_HORIZONTAL
                    if (null != layoutParams.getRules().get(13)) {
                        // Centering runs after the extent update and uses the extent reached so
                        // far, so on a wrap-content axis a child is centered only within itself
                        // and the children before it.
                        RelativeDrawable.centerVertically(children.get(i), layoutParams, myHeight);
                        RelativeDrawable.centerHorizontally(children.get(i), layoutParams, myWidth);
                    } else if (null != layoutParams.getRules().get(15)) {
                        RelativeDrawable.centerVertically(children.get(i), layoutParams, myHeight);
                    } else if (null != layoutParams.getRules().get(14)) {
                        RelativeDrawable.centerHorizontally(children.get(i), layoutParams, myWidth);
                    }
                }
            }
        }

        if (offsetVerticalAxis) {
            // Added once here rather than per child, so it is counted a single time.
            myHeight += paddingBottom;
        }

        // Width is clamped to the range minWidth to maxWidth; e.g. myWidth 500, maxWidth 400 and
        // minWidth 100 give 400.
        setMeasuredDimension(Math.max(Math.min(myWidth, maxWidth), minWidth), myHeight);
    }

    /**
     * Each axis gets its own spec from the resolved edges, the declared size, the margins and this
     * drawable's padding; then the child measures itself.
     */
    private void measureChild(ViewDrawable who, RuleLayoutParams params, int myWidth, int myHeight) {
        int childWidthMeasureSpec = getChildMeasureSpec(params.left, params.right, params.width,
                params.leftMargin, params.rightMargin, paddingLeft, paddingRight, myWidth);
        int childHeightMeasureSpec = getChildMeasureSpec(params.top, params.bottom, params.height,
                params.topMargin, params.bottomMargin, paddingTop, paddingBottom, myHeight);
        who.onMeasure(childWidthMeasureSpec, childHeightMeasureSpec);
    }

    /**
     * Returns one axis's child spec. A negative mySize means unbounded, and a childStart or
     * childEnd of Integer.MIN_VALUE means that edge is free.
     */
    private int getChildMeasureSpec(int childStart, int childEnd, int childSize, int startMargin, int endMargin, int startPadding, int endPadding, int mySize) {
        // A negative size means this drawable itself is not constrained
        int childSpecMode = mySize < 0 ? MeasureSpec.UNSPECIFIED : MeasureSpec.EXACTLY;
        int childSpecSize;
        // Unbounded parent: two fixed edges give their exact span, a fixed size is used exactly,
        // and MATCH_PARENT or WRAP_CONTENT give UNSPECIFIED with size 0.
        if (childSpecMode == MeasureSpec.UNSPECIFIED) {
            if (childStart != Integer.MIN_VALUE && childEnd != Integer.MIN_VALUE) {
                childSpecSize = Math.max(0, childEnd - childStart);
                childSpecMode = MeasureSpec.EXACTLY;
            } else if (childSize >= 0) {
                childSpecSize = childSize;
                childSpecMode = MeasureSpec.EXACTLY;
            } else {
                childSpecSize = 0;
                childSpecMode = MeasureSpec.UNSPECIFIED;
            }
        } else {
            // Space runs from the set start edge (or start padding plus margin) to the set end
            // edge (or mySize minus end padding and margin); e.g. mySize 300, padding 10 and
            // margins 5 on both sides with no edges give (300-10-5)-(10+5)=270.
            int size = (childEnd != Integer.MIN_VALUE ? childEnd : mySize - endPadding - endMargin) - (childStart != Integer.MIN_VALUE ? childStart : startPadding + startMargin);

            if (childStart != Integer.MIN_VALUE && childEnd != Integer.MIN_VALUE) {
                childSpecMode = childSpecMode == MeasureSpec.EXACTLY ? MeasureSpec.EXACTLY : MeasureSpec.UNSPECIFIED;
                childSpecSize = Math.max(0, size);
            } else if (childSize >= 0) {
                if (size < 0) {
                    childSpecSize = childSize;
                } else {
                    childSpecSize = Math.min(size, childSize);
                }
                childSpecMode = MeasureSpec.EXACTLY;
            } else if (childSize == ViewGroup.LayoutParams.MATCH_PARENT) {
                childSpecMode = childSpecMode == MeasureSpec.EXACTLY ? MeasureSpec.EXACTLY : MeasureSpec.UNSPECIFIED;
                childSpecSize = Math.max(0, size);
            } else if (childSize == ViewGroup.LayoutParams.WRAP_CONTENT) {
                if (size >= 0) {
                    childSpecMode = MeasureSpec.AT_MOST;
                    childSpecSize = size;
                } else {
                    childSpecMode = childSpecSize = 0;
                }
            } else {
                // Any other negative size also ends as mode 0, which is UNSPECIFIED, with size 0.
                childSpecMode = childSpecSize = 0;
            }
        }
        return MeasureSpec.makeMeasureSpec(childSpecSize, childSpecMode);
    }

    /**
     * Each rule value is an anchor id, and a missing or 0 value turns the rule off. Rules run in a
     * fixed order and later ones overwrite earlier ones, so ALIGN_LEFT beats RIGHT_OF and the
     * parent-edge rules beat both.
     */
    private void resolveHorizontalRules(RuleLayoutParams layoutParams, int myWidth) {
        SparseArray<Integer> rules = layoutParams.getRules();
        // Resets to the unset marker so edges from an earlier pass never carry into this one.
        layoutParams.left = Integer.MIN_VALUE;
        layoutParams.right = Integer.MIN_VALUE;

        RuleLayoutParams anchorParams;

        //resolve layout left and right
        //Rule: LEFT_OF
        anchorParams = findAnchor(rules, 0);
        if (anchorParams != null) {
            // Ends this child before the anchor's left edge, leaving both margins as the gap; e.g.
            // anchor left 200, anchor leftMargin 8 and own rightMargin 4 give right 188.
            layoutParams.right = anchorParams.left - (anchorParams.leftMargin + layoutParams.rightMargin);
        } else if (layoutParams.alignWithParent && rules.get(0) != null && rules.get(0) != 0 && myWidth >= 0) {
            layoutParams.right = myWidth - paddingRight - layoutParams.rightMargin;
        }

        //Rule: RIGHT_OF
        anchorParams = findAnchor(rules, 1);
        if (anchorParams != null) {
            // e.g. anchor right 100, anchor rightMargin 6 and own leftMargin 4 give left 110.
            layoutParams.left = anchorParams.right + (anchorParams.rightMargin + layoutParams.leftMargin);
        } else if (layoutParams.alignWithParent && rules.get(1) != null && rules.get(1) != 0) {
            layoutParams.left = paddingLeft + layoutParams.leftMargin;
        }

        //Rule: ALIGN_LEFT
        anchorParams = findAnchor(rules, 5);
        if (anchorParams != null) {
            layoutParams.left = anchorParams.left + layoutParams.leftMargin;
        } else if (layoutParams.alignWithParent && rules.get(5) != null && rules.get(5) != 0) {
            layoutParams.left = paddingLeft + layoutParams.leftMargin;
        }

        //Rule:ALIGN_RIGHT
        anchorParams = findAnchor(rules, 7);
        if (anchorParams != null) {
            // Lines up with the anchor's right edge, inset by this child's own right margin.
            layoutParams.right = anchorParams.right - layoutParams.rightMargin;
        } else if (layoutParams.alignWithParent && rules.get(7) != null && rules.get(7) != 0 && myWidth >= 0) {
            layoutParams.right = myWidth - paddingRight - layoutParams.rightMargin;
        }

        //Rule:ALIGN_PARENT_LEFT
        if (rules.get(9) != null && rules.get(9) != 0) {
            layoutParams.left = paddingLeft + layoutParams.leftMargin;
        }
        //Rule: ALIGN_PARENT_RIGHT
        if (rules.get(11) != null && rules.get(11) != 0 && myWidth >= 0) {
            // On an unbounded width this rule is skipped, leaving any right edge set by an earlier
            // rule.
            layoutParams.right = myWidth - paddingRight - layoutParams.rightMargin;
        }
    }

    /**
     * Vertical counterpart of resolveHorizontalRules, with the same order and overwrite behaviour
     * on top and bottom; parent rules on the bottom side need a known height.
     */
    private void resolveVerticalRules(RuleLayoutParams layoutParams, int myHeight) {
        SparseArray<Integer> rules = layoutParams.getRules();
        layoutParams.top = Integer.MIN_VALUE;
        layoutParams.bottom = Integer.MIN_VALUE;

        RuleLayoutParams anchorParams;

        //resolve layout top and bottom
        //Rule: ABOVE
        anchorParams = findAnchor(rules, 2);
        if (anchorParams != null) {
            // e.g. anchor top 300, anchor topMargin 10 and own bottomMargin 5 give bottom 285.
            layoutParams.bottom = anchorParams.top - (anchorParams.topMargin + layoutParams.bottomMargin);
        } else if (layoutParams.alignWithParent && rules.get(2) != null && rules.get(2) != 0 && myHeight >= 0) {
            layoutParams.bottom = myHeight - paddingBottom - layoutParams.bottomMargin;
        }

        //Rule: BELOW
        anchorParams = findAnchor(rules, 3);
        if (anchorParams != null) {
            layoutParams.top = anchorParams.bottom + (anchorParams.bottomMargin + layoutParams.topMargin);
        } else if (layoutParams.alignWithParent && rules.get(3) != null && rules.get(3) != 0) {
            layoutParams.top = paddingTop + layoutParams.topMargin;
        }

        //Rule: ALIGN_TOP
        anchorParams = findAnchor(rules, 6);
        if (anchorParams != null) {
            layoutParams.top = anchorParams.top + layoutParams.topMargin;
        } else if (layoutParams.alignWithParent && rules.get(6) != null && rules.get(6) != 0) {
            layoutParams.top = paddingTop + layoutParams.topMargin;
        }

        //Rule: ALIGN_BOTTOM
        anchorParams = findAnchor(rules, 8);
        if (anchorParams != null) {
            layoutParams.bottom = anchorParams.bottom - layoutParams.bottomMargin;
        } else if (layoutParams.alignWithParent && rules.get(8) != null && rules.get(8) != 0 && myHeight >= 0) {
            layoutParams.bottom = myHeight - paddingBottom - layoutParams.bottomMargin;
        }

        //Rule:ALIGN_PARENT_TOP
        if (rules.get(10) != null && rules.get(10) != 0) {
            layoutParams.top = paddingTop + layoutParams.topMargin;
        }
        //Rule: ALIGN_PARENT_BOTTOM
        if (rules.get(12) != null && rules.get(12) != 0 && myHeight >= 0) {
            layoutParams.bottom = myHeight - paddingBottom - layoutParams.bottomMargin;
        }
    }

    /**
     * Returns the params of the child whose id is stored under the rule. It returns null when
     * rules is null, the rule is missing or 0, or childrenById has no such child. The edges
     * returned are whatever that child holds right now, which come from this pass only if it
     * precedes the current child in the list.
     */
    private RuleLayoutParams findAnchor(SparseArray<Integer> rules, int rule) {
        if (null != rules) {
            Integer value = rules.get(rule);
            int id = 0;
            if (null != value) {
                id = value.intValue();
            }
            if (id != 0) {
                if (childrenById.get(id) != null) {
                    return childrenById.get(id).getLayoutParams();
                }
            }
        }
        return null;
    }

    /**
     * Turns a parent spec and a requested dimension into a spec, subtracting the padding from the
     * available size and flooring it at 0; onMeasure calls it with padding 0.
     */
    public int getMeasureSpec(int measureSpec, int padding, int childDimension) {
        int mode = MeasureSpec.getMode(measureSpec);
        int size = Math.max(0, MeasureSpec.getSize(measureSpec) - padding);
        int resultSize = 0;
        int resultMode = 0;

        switch (mode) {
            case MeasureSpec.AT_MOST:
                if (childDimension >= 0) {
                    resultSize = childDimension;
                    resultMode = MeasureSpec.EXACTLY;
                } else if (ViewGroup.LayoutParams.MATCH_PARENT == childDimension || childDimension == ViewGroup.LayoutParams.WRAP_CONTENT) {
                    resultSize = size;
                    resultMode = MeasureSpec.AT_MOST;
                }
                break;
            case MeasureSpec.EXACTLY:
                if (childDimension >= 0) { // Child wants a specific size... so be it
                    resultSize = childDimension;
                    resultMode = MeasureSpec.EXACTLY;
                } else if (ViewGroup.LayoutParams.MATCH_PARENT == childDimension) { // Child wants to be our size
                    resultSize = size;
                    resultMode = MeasureSpec.EXACTLY;
                } else if (childDimension == ViewGroup.LayoutParams.WRAP_CONTENT) { // Child wants to determine its own size
                    resultSize = size;
                    resultMode = MeasureSpec.AT_MOST;
                }
                break;
            case MeasureSpec.UNSPECIFIED:
                // An unconstrained parent always yields a zero-sized UNSPECIFIED spec
                break;
        }

        return MeasureSpec.makeMeasureSpec(resultSize, resultMode);
    }

    /**
     * Centers across the whole extent, ignoring padding and margins; e.g. myWidth 300 with a child
     * 100 wide gives left 100 and right 200, and 301 also gives left 100 because integer division
     * truncates.
     */
    private static void centerHorizontally(ViewDrawable child, RuleLayoutParams params, int myWidth) {
        int childWidth = child.getMeasuredWidth();
        int left = (myWidth - childWidth) / 2;
        params.left = left;
        params.right = left + childWidth;
    }

    /**
     * Vertical counterpart; a child taller than myHeight gets a negative top.
     */
    private static void centerVertically(ViewDrawable child, RuleLayoutParams params, int myHeight) {
        int childHeight = child.getMeasuredHeight();
        int top = (myHeight - childHeight) / 2;
        params.top = top;
        params.bottom = top + childHeight;
    }
}
