/*
 * Receives audio progress as a percentage with a purchase flag, and play-state changes from a
 * PlayTasker.
 */
package com.torbedor.personal.listener;

import com.torbedor.iReader.sign.PlayTasker;

/**
 * Description: 注册音频更新进度监听
 */
public interface AudioUpdateListener {
    void updatePercent(boolean isBuy, int percent);

    void updatePlayStatus(PlayTasker playTasker, int status);
}
