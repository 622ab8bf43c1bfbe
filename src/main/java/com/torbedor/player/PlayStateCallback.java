package com.torbedor.player;

import com.torbedor.iReader.sign.PlayTasker;

public interface PlayStateCallback {
    /**
     * Media异常错误时候的回调
     * @param playTasker 播放者的属性
     */
    void onMediaError(PlayTasker playTasker);

    /**
     * 通知播放器缓存进度的回调
     */
    void onBufferingProgressChanged(PlayTasker playTasker,int progress);

    /**
     * 播放器状态回调
     * @param playTasker 播放者的属性
     * @param newState 新的状态码
     */
    void onPlayerStateChanged(PlayTasker playTasker,int newState);

    /**
     * 播放器初始化完成的回调
     * @param playTasker 播放者的属性
     */
    void onPrepared(PlayTasker playTasker);

    /**
     * 播放进度改变的回调
     *
     */
    void onPlayPositionChanged(PlayTasker playTasker,int percent, int currentPosition, int duration);

    /**
     * 播放完成的回调
     * @param playTasker 播放者的属性
     */
    void onCompletion(PlayTasker playTasker);

    /**
     * Sent when playback is declined at the mobile-network prompt, or when a cancel is relayed.
     */
    void cancel(PlayTasker playTasker);

    /**
     * True marks a notification callback. PlayerManager skips its state changes while playback is
     * not active.
     */
    boolean isNotification();
}
