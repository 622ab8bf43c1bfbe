/*
 * Lays out the ranking dial by stacking its ScheduleBindable children at full size on one shared
 * ScheduleParam. bindData binds the reading info to each child, takes the widest child label and
 * the fixed view's button width, and from them computeSchedule derives the arc radii, the bottom
 * gap angle, the centre and the group size. The measure pass that follows hands that param to
 * every bindable child, which recomputes its coordinates, and sizes each child exactly to the
 * group. Children that are not ScheduleBindable are neither measured nor laid out.
 */
package com.torbedor.personal.widget;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.torbedor.personal.model.RankingInfo;
import com.torbedor.personal.util.CommonUtils;

/**
*  后台年度排名附属进度弧度VIEW
*/
public class RankingScheduleViewGroup extends ViewGroup {

	/** 计算受margin影响的相关位置 */
	private ScheduleParam scheduleParam;
	/** 内外两个圆弧的半径差 */
	private float itemSpacing;
	/** 起始偏移，在子控件最大宽度一半之外增加的半径 */
	private float startOffset;
	/** 文字到圆心的纵向距离 */
	private float bottomMargin;
	/** 领取奖品按钮撑开的宽度 */
	private float buttonWidth;
	/**
	 * Padding on every side of the arcs, 8dp.
	 */
	private float sidePadding;
	/** 两个子控件中最宽的那个 */
	private float maxChildWidth;
	
	public RankingScheduleViewGroup(Context context) {
		this(context, null);
	}
	public RankingScheduleViewGroup(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	public RankingScheduleViewGroup(Context context, AttributeSet attrs,
			                        int defStyle) {
	    super(context, attrs, defStyle);
		initDimens();
	}
	
	private void initDimens() {
		itemSpacing = CommonUtils.dipToPixel(getContext(), 8);
		startOffset = CommonUtils.dipToPixel(getContext(), 25);
		bottomMargin = CommonUtils.dipToPixel(getContext(), 8);
		sidePadding = CommonUtils.dipToPixel(getContext(), 8);
	}
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Until bindData has computed the geometry, default measuring applies.
        if (scheduleParam == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        
        if (getChildCount() > 0) {
            for (int i = 0, len = getChildCount(); i < len; i++) {
                View child = getChildAt(i);
                if (child instanceof ScheduleBindable) {
                    ScheduleBindable bindable = (ScheduleBindable)child;
                    // Passing the param here makes each child recompute its coordinates on every
                    // measure pass.
                    bindable.setScheduleParam(scheduleParam);
                    child.measure(MeasureSpec.makeMeasureSpec(scheduleParam.width, MeasureSpec.EXACTLY), 
                            MeasureSpec.makeMeasureSpec(scheduleParam.height, MeasureSpec.EXACTLY));
                }
            }
        }
        setMeasuredDimension(scheduleParam.width, scheduleParam.height);
    }
    @Override
    protected void onLayout(boolean changed, int l, int t, int r,
            int b) {
        if (scheduleParam == null) {
            return;
        }
        if (getChildCount() > 0) {
            for (int i = 0, len = getChildCount(); i < len; i++) {
                View child = getChildAt(i);
                if (child instanceof ScheduleBindable) {
                    // Every bindable child covers the whole group, so all of them draw around the
                    // same centre.
                    child.layout(0, 0, scheduleParam.width, scheduleParam.height);
                }
            }
        }
    }
    
	/**
	 * 通过一个孩子的最大宽度，计算出这个ViewGroup本身的width,height性质。
	 * 因为在ViewGroup里面很多view,所以把这些布局参数放到值对象（ScheduleParam）里面，方便以后维护
	 */
	private void computeSchedule() {
	    if (scheduleParam == null) {
            scheduleParam = new ScheduleParam();
        }
	    ScheduleParam sp = scheduleParam;
	    sp.verticalMargin = bottomMargin;
	    // The dashed arc clears half the widest label by startOffset, and the solid arc lies
	    // itemSpacing further out, so innerRadius is the larger radius.
	    sp.outerRadius = maxChildWidth / 2 + startOffset;
	    sp.innerRadius = sp.outerRadius + itemSpacing;
	    
	    // Half-angle of the bottom gap, from the button's half width against the dashed radius,
	    // e.g. 50 and 100 give asin(0.5) = 30 degrees; a half width above the radius makes asin
	    // return NaN.
	    double degree = Math.toDegrees(Math.asin(buttonWidth / 2 / scheduleParam.outerRadius));
        // Android angles run clockwise from 3 o'clock, so 90 points straight down; with 30 degrees
        // the arc starts at 120 and sweeps 300.
        sp.startAngle = (float) (90 + degree);
        sp.sweepAngle = (float) (360 - degree * 2);
        
        sp.width = (int) (2 * (sp.innerRadius + sidePadding));
        // The solid radius above the centre plus its vertical drop to the ends of the gap, plus
        // padding, e.g. innerRadius 108 at 30 degrees gives 108 * 1.866 + 16, about 217.
        sp.height = (int) (sp.innerRadius * (1 + Math.cos(Math.asin(buttonWidth / 2 / scheduleParam.outerRadius))) + 2 * sidePadding);
        sp.centerX = sidePadding + sp.innerRadius;
        sp.centerY = sidePadding + sp.innerRadius;//内外圆，中心点都需要确定好
        sp.outerRect = new RectF(sp.centerX - sp.outerRadius, sp.centerY - sp.outerRadius,
                sp.centerX + sp.outerRadius, sp.centerY + sp.outerRadius);
        sp.innerRect = new RectF(sp.centerX - sp.innerRadius, sp.centerY - sp.innerRadius, 
                sp.centerX + sp.innerRadius, sp.centerY + sp.innerRadius);
	}
	
	/**
	 * 数据绑定到子view上
	 */
	public void bindData(RankingInfo.ReadInfo readInfo) {
	    if (readInfo == null) {
            return;
        }
	    // Reset so that the widths come only from this binding.
	    maxChildWidth = 0;
	    if (getChildCount() > 0) {
            for (int i = 0, len = getChildCount(); i < len; i++) {
                View child = getChildAt(i);
                if (child instanceof ScheduleBindable) {
                    ScheduleBindable bindable = (ScheduleBindable)child;
                    bindable.bindData(readInfo);
                    
                    // getMaxWidth is called after bindData, so each child sizes its new digits.
                    maxChildWidth = Math.max(maxChildWidth, bindable.getMaxWidth());
                    
                    if (child instanceof RankingScheduleFixedView) {
                        buttonWidth = ((RankingScheduleFixedView)child).getBtnWidthWithMargin();
                    }
                }
            }
        }
	    // The geometry is recomputed unless no child reported a width while a button width is
	    // known.
	    if (!(maxChildWidth == 0 && buttonWidth != 0)) {
            computeSchedule();
        }
	    // Triggers the measure pass that delivers the new param to the children.
	    requestLayout();
	}
	
	@Override
	public void setOnClickListener(OnClickListener l) {
	    // Only the fixed views get the listener; the group itself keeps none.
	    if (getChildCount() > 0) {
            for (int i = 0, len = getChildCount(); i < len; i++) {
                View child = getChildAt(i);
                if (child instanceof RankingScheduleFixedView) {
                    ((RankingScheduleFixedView)child).setOnClickListener(l);
                }
            }
        }
	}
	
	/**
	 * One instance is reused across bindings and shared by reference with all children;
	 * computeSchedule overwrites its fields in place and replaces its rects.
	 */
	public class ScheduleParam {
		/** view的尺寸 */
		public int width, height;
		/** 中心点坐标(x,y) */
		public float centerX, centerY;
		/** 起始绘制角度，圆弧绘制角度 */
		public float startAngle, sweepAngle;
		/** 文字到圆心的纵向距离 */
		public float verticalMargin;
		/** 虚线圆弧半径 */
		public float outerRadius;
		/** 实线圆弧半径 */
		public float innerRadius;
		/** 虚线圆弧外切矩形 */
		public RectF outerRect;
		/** 实线圆弧外切矩形 */
		public RectF innerRect;
	}
}
