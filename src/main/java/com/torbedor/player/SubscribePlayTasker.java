/*
 * Extends PlayTasker with a detail page URL and the title, message and cover used for a
 * notification. It can be built from a plain PlayTasker by copying its playback fields.
 * getSubscribePlayTasker returns the same object when it already has this type, so updates reach
 * the shared tasker; otherwise the result is a new, separate copy.
 */
package com.torbedor.player;

import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.sign.PlayTasker;

public class SubscribePlayTasker extends PlayTasker implements java.io.Serializable {

    public String mDetailUrl; //详情页地址
    public String mNotificationTitle; //通知栏的标题
    public String mNotificationMsg; //通知栏的消息
    public String mNotificationCoverUrl; //封面地址
    /**
     * Derived from the cover URL through PluginRely each time the cover is set.
     */
    public String mNotificationCoverPath;

    public SubscribePlayTasker() {}

    public static SubscribePlayTasker getSubscribePlayTasker(PlayTasker tasker) {
        if (tasker instanceof SubscribePlayTasker) return (SubscribePlayTasker) tasker;
        return new SubscribePlayTasker(tasker);
    }

    /**
     * Copies the seven playback fields; the error is the same object reference, not a clone.
     */
    public SubscribePlayTasker(PlayTasker tasker) {
        mPlayerState = tasker.mPlayerState;
        mDuration = tasker.mDuration;
        mPosition = tasker.mPosition;
        mError = tasker.mError;
        mPath = tasker.mPath;
        mPencent = tasker.mPencent;
        mUrl = tasker.mUrl;
    }

    /**
     * Sets the detail and notification info together, recomputing the cover path from the new
     * cover URL.
     */
    public void update(String detailUrl, String notificationTitle, String notificationMegs, String notificationCoverUrl) {
        mDetailUrl = detailUrl;
        mNotificationTitle = notificationTitle;
        mNotificationMsg = notificationMegs;
        mNotificationCoverUrl = notificationCoverUrl;
        mNotificationCoverPath = PluginRely.getDownloadFullIconPathHashCode(mNotificationCoverUrl);
    }

    /**
     * Changes only the detail URL and leaves the notification fields as they are.
     */
    public void updateDetailInfo(String detailUrl) {
        mDetailUrl = detailUrl;
    }

    public void updateNotificationInfo(String notificationTitle, String notificationMegs, String notificationCoverUrl) {
        mNotificationTitle = notificationTitle;
        mNotificationMsg = notificationMegs;
        mNotificationCoverUrl = notificationCoverUrl;
        mNotificationCoverPath = PluginRely.getDownloadFullIconPathHashCode(mNotificationCoverUrl);
    }
}
