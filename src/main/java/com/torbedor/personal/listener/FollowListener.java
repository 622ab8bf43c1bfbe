package com.torbedor.personal.listener;

import android.os.Bundle;

import com.torbedor.personal.helper.AttentionHelper;

/**
 * description:关注、取关 通用接口
 */

public interface FollowListener {

    /**
     * 点击关注或者取消关注按钮来源
     */
    int fromWhere();

    /**
     * 进入用户主页
     */
    void jumpToMine(String userName);

    /**
     * 关注或取消关注
     */
    void doAttentionOrCancel(String userId, String authorId, AttentionHelper.OnAttentionListener attentionListener);

    /**
     * 跳转至播放详情页
     */
    void jumpToDetail(Bundle params, String eventName);

    /**
     * 更改关注状态
     */
    void updateFollowState(String userName, boolean isFollow);
}
