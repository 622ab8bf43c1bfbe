/*
 * Lets a horizontally scrolling list be pulled past either end, moving its single child by a fifth
 * of the finger travel and sliding it back on release. onLayout records where the child normally
 * sits, and dispatchTouchEvent watches each gesture: on down it stops every ancestor from
 * intercepting and notes whether the list is at an edge, on move it shifts the child when pulling
 * outward from that edge, and on up or cancel it restores the recorded position. Every event is
 * still passed to the normal HorizontalScrollView handling afterwards, so ordinary scrolling keeps
 * working.
 */
package com.torbedor.personal.widget;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;

import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.personal.util.PersonalUtils;

/**
 * 水平滚动超过边界回弹控件
 *
 */
public class ReboundScrollViewHorizontal extends HorizontalScrollView{

	/**需要进行检测的View*/
	private View contentView;

	/**用于记录正常的布局位置*/
	private Rect contentRect = new Rect();

	/** 是否在起始位置 */
	private boolean atStart = false;
	/** 是否在末尾 */
	private boolean atEnd = false;

	/** 手指按下时的X值，用于在移动时计算偏移 */
	private int downX;
	/** 用于记录上一次的点(x, y) */
	private int lastX, lastY, touchSlop;
	/** 是否因为触摸事件内容视图移动的标记 */
	private boolean contentMoved = false, isDragged;
	private Point downPoint = new Point();
	private ViewParent parentView;
	public ReboundScrollViewHorizontal(Context context) {
		this(context, null);
	}

	public ReboundScrollViewHorizontal(Context context,
			AttributeSet attrs) {
		super(context, attrs);
		// 初始化触摸滑动的最小距离
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// The first child is taken as the content once; its bounds are recorded on every layout
		// and serve as the rest position for the rebound.
		if (contentView == null && getChildCount() > 0) {
			// 获得内容视图
			contentView = getChildAt(0);
		}
		if(contentView != null){
			// 记录正常情况时的内容视图的位置
			contentRect.set(contentView.getLeft(), contentView.getTop(),
					contentView.getRight(), contentView.getBottom());
		}
	}

	@Override
	public boolean onTouchEvent(final MotionEvent ev) {
		return super.onTouchEvent(ev);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {

		if (contentView == null) {
			return super.dispatchTouchEvent(event);
		}
		
		// Set only when the current move pulls outward from an edge the list was at.
		boolean sxDis = false;	//水平滑动标志
		int offset = 0;
		int currentX = (int) event.getX();
		int currentY = (int) event.getY();
		int evX = 0;
		switch (event.getAction()) {
		// The child is laid back at its recorded bounds right away, and a 100 ms
		// TranslateAnimation is started with the child's left before the reset and the recorded
		// left as its X deltas.
		case MotionEvent.ACTION_UP:
			// 手指松开
			if (contentMoved && isDragged) {
				// 开启动画
				TranslateAnimation ta = new TranslateAnimation(contentView.getLeft(), contentRect.left, 
						0, 0);
				ta.setDuration(100);
				contentView.startAnimation(ta);
				// 设置回到正常的布局位置
				contentView.layout(contentRect.left, contentRect.top,
						contentRect.right, contentRect.bottom);
				// 将标志位设回false
				atStart = false;
				atEnd = false;
				contentMoved = false;
			}
			break;
		case MotionEvent.ACTION_DOWN:
			// 准备好开始检测滚动
			PluginRely.setEnableScrollToLeft(false);
			PluginRely.setEnableScrollToRight(false);
			
			setParentInterceptDisabled(true);
			lastX = currentX;
			downX = currentX;
			lastY = currentY;
			atStart = isAtStart();
			atEnd = isAtEnd();
			downPoint.set(currentX, currentY);
			isDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			evX = currentX - lastX;
			int evY = currentY - lastY;
			// A gesture counts as a drag once the finger has moved at least touchSlop from the
			// down point.
			if (PersonalUtils.calculateA2B(downPoint, new Point(currentX, currentY)) >= touchSlop) {
				isDragged = true;
			}
			if (isDragged) {
				// 竖直移动大于水平移动且内容未移动时, 允许父视图拦截事件
				if (Math.abs(evX) < Math.abs(evY) && !contentMoved) {
					setParentInterceptDisabled(false);
					break;
				}

				offset = currentX - downX;
				// Pulling right at the start, left at the end, or any direction when both edges
				// are true (content no wider than the view) starts the rebound.
				if ((atStart && offset > 0) || (atEnd && offset < 0) || (atEnd&&atStart)) {
					sxDis = true; ///< 生成标志
				}
					
				if ((atStart || atEnd) && sxDis) {
					if(sxDis){
						// The child moves a fifth of the finger travel: dragging 100 px right at
						// the start shifts it 20 px from its recorded left.
						offset = (int) (offset * 0.2f);
						contentView.layout(contentRect.left + offset, contentRect.top,
								contentRect.right + offset, contentRect.bottom);
						// 标记需要记录内容视图的位置
						contentMoved = true;
						
					}
				
					lastX = currentX;
					lastY = currentY;
				} else {
					// While not at a pulling edge, the reference point and edge flags follow the
					// finger, so a later rebound measures only travel made after the edge was
					// reached.
					downX = (int) event.getX();
					atStart = isAtStart();
					atEnd = isAtEnd();
				}
			} else {
				lastX = currentX;
				lastY = currentY;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture snaps the child straight back with no animation and clears all
			// flags.
			if (contentMoved) {
				contentView.layout(contentRect.left, contentRect.top,
						contentRect.right, contentRect.bottom);
			}
			isDragged = false;
			contentMoved = false;
			atStart = false;
			atEnd = false;
			break;
		}
		return super.dispatchTouchEvent(event);
	}

	/**
	 * 判断是否滚动到起始位置
	 * @return true 是 false 非
	 */
	private boolean isAtStart() {
		// True at scroll 0, or while the content is narrower than the view width plus the current
		// scroll.
		return getScrollX() == 0 || contentView.getWidth() < getWidth() + getScrollX();
	}
	
	

	/**
	 * 判断是否滚动到末尾
	 * @return true 是 false 非
	 */
	private boolean isAtEnd() {
		// True when the content's right edge is within the visible area: content 1000 px, view 400
		// px and scroll 600 px give 1000 ≤ 1000.
		return  (contentView.getWidth() <= getWidth() + getScrollX());
	}
	
	/**
	 * Walks every ancestor up to the root, so even a distant scrolling parent is told whether it
	 * may intercept.
	 */
	private void setParentInterceptDisabled(boolean disallowIntercept) {
		parentView = getParent();
		while (parentView != null) {
			parentView.requestDisallowInterceptTouchEvent(disallowIntercept);
			parentView = parentView.getParent();
		}
	}


}
