/*
 * Holds global static state for audio playback shown across audition lists. setCurPlayInfo records
 * the current and previous presenter and book, and lazily registers one play-state listener with
 * PluginRely. Player callbacks for the current book refresh the matching list view on its UI
 * thread. When getVersionCode() is below 7120000, a player state of 5 that lasts 2 seconds
 * triggers a billing POST, and the response can stop playback.
 */
package com.torbedor.personal.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.torbedor.iReader.plugin.PluginManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.personal.presenter.AuditionPresenter;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONObject;

public class PlayStateTracker {

    /**
     * Runs the delayed report and the stop calls on the main looper.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * At most one report is pending. scheduleReport replaces it, and any state other than 5
     * removes it.
     */
    private static Runnable pendingRunnable;

    private static boolean playing;
    //上次点击时间
    private static long lastClickTime = 0;
    //当前书本id
    private static int curBookId;
    //计费上报地址
    private static final String billingUrl = PluginRely.URL_BASE_PHP + "/zybook3/app/app.php?ca=Yousheng_Index.BillingTemplate";
    //当前播放器播放状态
    private static int playerState;
    private static String deviceId;
    //上次播放的book id
    private static int lastBookId;
    //当前播放列表
    private static WeakReference<AuditionPresenter> currentPlayListRef;
    //上次播放列表
    private static WeakReference<AuditionPresenter> lastPlayListRef;
    //播放监听器
    private static PlayStateListener playStateListener;


    /**
     * The null check keeps repeated setCurPlayInfo calls to a single registered listener.
     */
    private static void registerPlayStateCallback() {
        if (playStateListener == null) {
            playStateListener = new PlayStateListener();
            PluginRely.addPlayStateCallback(playStateListener);
        }
    }

    public static void unregisterPlayStateCallback(AuditionPresenter presenter) {
        // Only the presenter that is currently held can unregister. Clearing the field lets the
        // next setCurPlayInfo register again.
        if (playStateListener != null && currentPlayListRef != null && presenter == currentPlayListRef.get()) {
            PluginRely.removePlayStateCallback(playStateListener);
            playStateListener = null;
        }
    }


    /**
     * 版本之上“试听”功能可用
     */
    public static boolean canShowAudition() {
        return PersonalUtils.getVersionCode() >= 710;
    }

    /**
     * Example: with book 3 current, calling it with book 7 saves the old list reference as the
     * previous list and 3 as lastBookId, then stores 7. Calling it again with book 7 and a new
     * presenter replaces only the current reference.
     */
    public static void setCurPlayInfo(AuditionPresenter presenter, int bookId, boolean isPlaying) {
        registerPlayStateCallback();
        //当前播放列表变了
        if (currentPlayListRef != null && curBookId != bookId) {
            lastPlayListRef = currentPlayListRef;
        }

        //当前播放id变了
        if (curBookId > 0 && curBookId != bookId) {
            lastBookId = curBookId;
        }

        currentPlayListRef = new WeakReference<AuditionPresenter>(presenter);
        curBookId = bookId;
        playing = isPlaying;
    }

    public static boolean isQuickClick() {
        // Every call records its own time, so each tap is compared with the tap just before it.
        // The first call compares against 0, so it is never quick.
        boolean is = System.currentTimeMillis() - lastClickTime > 0 && System.currentTimeMillis() - lastClickTime < 600;
        lastClickTime = System.currentTimeMillis();
        return is;
    }

    /**
     * 切换了播放书本时，刷新上次播放的列表
     */
    public static void cancelLastPlay() {
        // With no earlier book, lastBookId is 0. The refresh then finds no previous list and does
        // nothing.
        if (lastBookId != curBookId) {
            notifyPreviousPresenter();
        }
    }

    public static int getLastPlayBookId() {
        return lastBookId;
    }

    /**
     * 用户操作取消播放
     */
    public static void cancelPlay() {
        //先取消上一次的
        cancelLastPlay();
        // Passing curBookId means the book filter in notifyCurrentPresenter always passes for this
        // call.
        notifyCurrentPresenter(curBookId);
    }

    private static void notifyPreviousPresenter() {
        if (lastPlayListRef != null && lastPlayListRef.get() != null && lastPlayListRef.get().getView() != null
                && lastPlayListRef.get().getView().getActivity() != null) {
            lastPlayListRef.get().getView().getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The weak reference and the view are checked again because the presenter can
                    // be collected before the UI thread runs this.
                    if (lastPlayListRef != null && lastPlayListRef.get() != null && lastPlayListRef.get().getView() != null) {
                        lastPlayListRef.get().getView().notifyDataSetChanged();
                    }
                }
            });
        }
    }

    private static void notifyCurrentPresenter(final int bookId) {
        // Callbacks for any book other than the current one are ignored.
        if (curBookId != bookId) {
            return;
        }

        if (currentPlayListRef != null && currentPlayListRef.get() != null && currentPlayListRef.get().getView() != null
                && currentPlayListRef.get().getView().getActivity() != null) {
            currentPlayListRef.get().getView().getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (currentPlayListRef != null && currentPlayListRef.get() != null && currentPlayListRef.get().getView() != null) {
                        currentPlayListRef.get().getView().notifyDataSetChanged();
                    }
                }
            });
        }
    }


    private static class PlayStateListener implements PluginRely.OnPlayStateChangedListener {
        @Override
        public void onPlayerStateChanged(Bundle b, final int arg) {
            // playerState is stored before the book filter, so it reflects the latest callback
            // whatever book it was for. The later checks against 5 read this value.
            playerState = arg;
            int bookId = b.getInt("mBookId");
            if (curBookId != bookId) {// 播放某项被取消后的stop广播，过滤
                return;
            }
            cancelLastPlay();
            notifyCurrentPresenter(bookId);
            if (PersonalUtils.getVersionCode() < 7120000) {
                // State 5 restarts the 2-second report timer. Any other state cancels a pending
                // report, so a report is sent only if 5 holds for the full delay.
                if (5 == arg) {
                    int chapterId = b.getInt("mChapterId");
                    int type = b.getInt("mType");
                    scheduleReport(bookId, chapterId, type);
                } else {
                    if (pendingRunnable != null && mainHandler != null) {
                        mainHandler.removeCallbacks(pendingRunnable);
                    }
                }
            }
        }

        @Override
        public void onMediaParepared(Bundle b, int arg1) {
            notifyCurrentPresenter(b.getInt("mBookId"));
        }

        @Override
        public void onPlayPositionChanged(Bundle b, int msec) {
            // Position ticks refresh the list only while the playing flag passed to setCurPlayInfo
            // is true.
            if (playing) {
                int bookId = b.getInt("mBookId");
                notifyCurrentPresenter(bookId);
            }
        }

        @Override
        public void onMediaError(int bookId, int chapterId, Exception e) {
            notifyCurrentPresenter(bookId);
            PluginRely.showToast(e.getMessage());
        }

        @Override
        public void onBufferingProgressChanged(Bundle b, int progress) {
        }

        @Override
        public void cancel(int bookId, int chapterId) {
            notifyCurrentPresenter(bookId);
        }

        @Override
        public void loadPlayTasker(int bookId, int chapterId) {
            notifyCurrentPresenter(bookId);
        }

        @Override
        public void loadPlayTaskerFinish(Bundle b) {
            notifyCurrentPresenter(b.getInt("mBookId"));
        }

        @Override
        public void loadFeeTasker(Bundle b) {
            notifyCurrentPresenter(b.getInt("mBookId"));
        }

    }


    //播放状态持续2秒后上报
    private static void scheduleReport(final int bookId, final int chapterId, final int type) {
        // The old runnable is removed before a new one is built, so a rapid series of state-5
        // callbacks leaves only the last timer.
        if (pendingRunnable != null) {
            mainHandler.removeCallbacks(pendingRunnable);
        }
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        pendingRunnable = new Runnable() {
            @Override
            public void run() {
                // The check runs again at fire time: the same book must still be current and
                // playerState must still be 5.
                if (curBookId == bookId && playerState == 5) {
                    reportPlayAction(bookId, chapterId, type);
                }
            }
        };
        mainHandler.postDelayed(pendingRunnable, 2000);
    }

    /**
     * Builds the billing request and sends the body as a POST. reqType 27 and 26 each get their
     * own fields, and any other reqType sends an empty map.
     */
    private static void reportPlayAction(final int bookId, final int chapterId, final int reqType) {
        PluginRely.IPluginHttpListener reportListener = new PluginRely.IPluginHttpListener() {

            @Override
            public <T> void onHttpEvent(int event, Object data, Object... params) {
                // Event 0 stops playback if the same book is still at state 5. Event 5 passes the
                // response text to handleReportResponse under the same check.
                switch (event) {
                    case 0: //兼容预览禁播场景，失败阻断
                        if (curBookId == bookId && playerState == 5) {
                            stopPlayback();
                        }
                        break;
                    case 5:
                        if (curBookId != bookId || playerState != 5) {
                            return;
                        }
                        handleReportResponse((String) data, bookId);
                        break;
                }
            }
        };

        StringBuilder sb = new StringBuilder(billingUrl);
        sb.append("&reqType=").append(reqType);
        sb.append("&id=").append(bookId);
        // Example: book 12 and chapter 3 give action=12_3_play.
        sb.append("&action=").append(bookId).append("_").append(chapterId).append("_play");
        sb.append("&fromType=").append("play");
        sb.append("&plug=").append(PluginManager.getBookStoreVersion());

        Map<String, String> postParams = new ArrayMap<>();
        if (reqType == 27) {
            postParams.put("devId", getDeviceId());
            postParams.put("albumId", String.valueOf(bookId));
            postParams.put("programId", String.valueOf(chapterId));
            postParams.put("usrName", PluginRely.getUserName());
        } else if (reqType == 26) {
            postParams.put("devId", getDeviceId());
            postParams.put("bookId", String.valueOf(bookId));
            postParams.put("chapterId", String.valueOf(chapterId));
            postParams.put("usrName", PluginRely.getUserName());
            postParams.put("quality", "0");
        }

        try {
            // If the body cannot be encoded, the exception is only printed and no report is sent.
            PluginRely.postUrlString(false, sb.toString(), reportListener, null, CommonUtils2.getUrledParamStr(postParams, "usr"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Code 0 keeps playing when isPreview is "Y" and stops with a toast when status is 3. Code
     * 50000 shows msg, or a default text, and stops. Any other code or any parse failure stops.
     * Every stop first checks that the book and state 5 are still current, because the response
     * arrives later.
     */
    private static void handleReportResponse(String data, final int bookId) {
        try {
            JSONObject json = new JSONObject(data);
            int code = json.optInt("code");
            if (!isCurrentPlaying(bookId)) {
                return;
            }

            if (code == 0) {
                String body = json.optString("body");
                JSONObject bodyJson = new JSONObject(body);
                //试听可以继续播放
                if ("Y".equals(bodyJson.optString("isPreview"))) {
                    return;
                }
                int status = bodyJson.optInt("status");
                if (status == 3 && isCurrentPlaying(bookId)) {
                    PluginRely.showToast("播放已结束，请购买付费章节");
                    stopPlayback();
                }
            } else if (code == 50000) {
                String msg = json.optString("msg");
                if (!isCurrentPlaying(bookId)) {
                    return;
                }
                PluginRely.showToast(TextUtils.isEmpty(msg) ? "请登录之后收听节目" : msg);
                stopPlayback();
            } else {
                if (!isCurrentPlaying(bookId)) {
                    return;
                }
                stopPlayback();
            }

        } catch (Exception e) {
            if (!isCurrentPlaying(bookId)) {
                return;
            }
            stopPlayback();
        }
    }

    private static boolean isCurrentPlaying(int bookId) {
        return curBookId == bookId && playerState == 5;
    }

    /**
     * The result is cached in deviceId. If the first lookup is empty, the slot-1 variant is tried.
     * An empty or failed lookup leaves the cache empty, so the next call tries again.
     */
    private static String getDeviceId() {
        String imei = deviceId;
        if (TextUtils.isEmpty(imei)) {
            try {
                TelephonyManager tm = (TelephonyManager) PluginRely.getAppContext()
                        .getSystemService(Context.TELEPHONY_SERVICE);
                imei = tm.getDeviceId();
                deviceId = imei;
                try {
                    if (TextUtils.isEmpty(imei)) {
                        imei = tm.getDeviceId(1);
                        deviceId = imei;
                    }
                } catch (Throwable e2) {

                }
            } catch (Exception e) {
                e.printStackTrace();
                return imei;
            }
        }
        return imei;
    }

    /**
     * PluginRely.stop is posted to the main looper whatever thread calls this, including the HTTP
     * callback.
     */
    private static void stopPlayback() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                PluginRely.stop();
            }
        });
    }
}
