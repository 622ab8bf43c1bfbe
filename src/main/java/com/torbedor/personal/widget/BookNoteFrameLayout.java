/*
 * On every draw, decides whether the second child, the expand button, should show beside the first
 * child, a TextView. The button shows only when the text has more lines than limitCount, is
 * collapsed and has content; otherwise it is hidden. The three setters only store flags and do not
 * redraw, so their effect appears at the next dispatchDraw.
 */
package com.torbedor.personal.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 微记笔记展开(收起)全文布局的显示逻辑
 */
public class BookNoteFrameLayout extends FrameLayout {

    private boolean spread;
    private boolean contentEmpty;
    private int limitCount;

    public BookNoteFrameLayout(Context context) {
        super(context);
    }

    public BookNoteFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BookNoteFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Requires child 0 to be a TextView and child 1 to exist; otherwise the cast or the
        // listener call below fails.
        View textView = getChildAt(0);
        View lessTextView = getChildAt(1);
        // 获取行数
        int lineCount = ((TextView) textView).getLineCount();
        // 不超过限制行数，去除点击事件，防止误触
        if (lineCount <= limitCount) {
            // Short text drops both click listeners. Whatever set them must set them again if the
            // text later grows past the limit.
            lessTextView.setOnClickListener(null);
            textView.setOnClickListener(null);
        }
        // 获取View当前可见性
        int visibility = lessTextView.getVisibility();
        // 需要设置状态
        int state = computeVisibility(visibility, lineCount);
        if (state != -1) {
            // 0 and 8 are the values of VISIBLE and GONE; -1 means the current visibility is
            // already correct and is left alone.
            state = state == 0 ? VISIBLE : GONE;
            lessTextView.setVisibility(state);
        }
        super.dispatchDraw(canvas);
    }


    public void setIsSpread(boolean isSpread) {
        spread = isSpread;
    }

    public void setcontentEmpty(boolean isEmpty) {
        contentEmpty = isEmpty;
    }

    public void setLimitCount(int limitCount) {
        this.limitCount = limitCount;
    }

    /**
     * 计算展开按钮需要设置的可见性
     * 总行数大于限制行数 && 折叠状态 && 内容非空
     *
     * @param cacheState 当前可见性
     * @param count      行数
     * @return -1：不更新状态    0:设可视      8:设不可视
     */
    private int computeVisibility(int cacheState, int count) {
        int state = -1;
        // Example: with limitCount 3, 5 lines, collapsed and non-empty text, toSpread is true, and
        // a GONE (8) button gets 0. Once spread is set, toSpread is false and a visible button
        // gets 8.
        boolean toSpread = count > limitCount && !spread && !contentEmpty;
        if (toSpread) {
            if (cacheState != 0) {
                state = 0;
            }
        } else {
            if (cacheState != 8) {
                state = 8;
            }
        }
        return state;
    }
}
