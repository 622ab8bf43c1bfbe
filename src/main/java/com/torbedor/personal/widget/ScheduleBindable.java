package com.torbedor.personal.widget;

import com.torbedor.personal.model.RankingInfo;

/**
 * 阅读横条的填充接口
 */
public interface ScheduleBindable {

    /**
     * 计算当前View在RankingScheduleViewGroup中的坐标
     */
    public void caculateXY();

    /**
     * 当前View的宽
     */
    public float getMaxWidth();

    /**
     * 设置在RankingScheduleViewGroup中的位置参数
     */
    public void setScheduleParam(RankingScheduleViewGroup.ScheduleParam param);

    /**
     * 绑定阅读信息
     */
    public void bindData(RankingInfo.ReadInfo book);

}
