package com.torbedor.personal.widget.drawable;

import android.util.SparseArray;
import android.view.ViewGroup;

/**
 * Layout params that hold relative-layout style rules plus the resolved frame. ViewGroupDrawable
 * reads left/top/right/bottom to lay out and translate each child.
 */
public class RuleLayoutParams extends ViewGroup.MarginLayoutParams {

    public int left;
    public int top;
    public int right;
    public int bottom;

    private SparseArray<Integer> rules = new SparseArray<Integer>();

    private boolean rulesChanged = false;

    public boolean alignWithParent;

    public RuleLayoutParams(int width, int height) {
        super(width, height);
    }

    public RuleLayoutParams(ViewGroup.LayoutParams source) {
        super(source);
    }

    public RuleLayoutParams(ViewGroup.MarginLayoutParams source) {
        super(source);
    }

    /**
     * Adds a layout rule without an anchor; its value is stored as -1.
     */
    public void addRule(int verb) {
        // -1 marks a rule that has no anchor.
        rules.put(verb, -1);
    }

    /**
     * Adds a layout rule with the given anchor value.
     */
    public void addRule(int verb, int anchor) {
        rules.put(verb, anchor);
    }

    /**
     * Removes a layout rule.
     */
    public void removeRule(int verb) {
        rules.remove(verb);
    }

    /**
     * Returns the value stored for the given rule.
     */
    public int getRule(int verb) {
        return rules.get(verb, 0);
    }

    /**
     * Returns the live map, not a copy, so callers' changes affect these params.
     */
    public SparseArray<Integer> getRules() {
        return rules;
    }

    @Override
    public String toString() {
        return "LayoutParams{" +
                "mRules=" + rules +
                ", mLeft=" + left +
                ", mTop=" + top +
                ", mRight=" + right +
                ", mBottom=" + bottom +
                ", mRulesChanged=" + rulesChanged +
                ", alignWithParent=" + alignWithParent +
                '}';
    }
}
