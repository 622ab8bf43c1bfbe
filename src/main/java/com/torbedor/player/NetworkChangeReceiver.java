/*
 * Shows a toast when connectivity changes to a mobile network while a stream is playing. A static
 * flag on PlayerManager limits it to once until that flag is cleared.
 */
package com.torbedor.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torbedor.iReader.plugin.PluginRely;

/**
 * 监听网络改变的广播接收器
 */
public class NetworkChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // Any exception from the checks is printed and swallowed.
            if (!PlayerManager.mobileToastShown && isMobileNetwork() && isStreamPlaying()) {
                PlayerManager.mobileToastShown = true;
                PluginRely.showToast("已切换为移动网络播放");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isMobileNetwork() {
        int netType = PluginRely.getNetType();
        // Same rule as PlayerManager.play: net types -1 and 3 count as not mobile, any other as
        // mobile.
        return netType != -1 && netType != 3;
    }

    private boolean isStreamPlaying() {
        int playerState = PlayerManager.getInstance().getPlayState();
        // Data source type 1 in any state except 0 and 4 counts as streaming, so buffering (1)
        // counts too.
        return PlayerManager.getInstance().getDataSourceType() == 1
                && playerState != 0 && playerState != 4;
    }

}
