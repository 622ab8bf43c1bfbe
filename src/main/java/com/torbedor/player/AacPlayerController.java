/*
 * Wraps an AacPlayer so that one PlayTasker at a time can be played, re-sought, paused and
 * stopped. It turns the player's prepared, progress, buffering, completion and error events into
 * PlayStateCallback calls. The current tasker is shared mutable state: the controller writes its
 * state, duration, position, percent and error fields, so the object passed in is also the record
 * other code reads. State changes reported to the callback go through setPlayerState, which takes
 * a Wi-Fi lock when the state becomes 3 and releases it when it becomes 0. play() does its work on
 * the main looper, while the other entry points run on the caller's thread.
 */
package com.torbedor.player;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.torbedor.aac.player.AacError;
import com.torbedor.aac.player.AacPlayer;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.sign.PlayTasker;
import com.torbedor.iReader.tools.BASE64;
import com.torbedor.iReader.voice.exception.DrmException;
import com.torbedor.iReader.voice.exception.MediaException;
import com.torbedor.iReader.voice.media.AudioFocusManager;
import com.torbedor.iReader.voice.media.IFocusPlayer;
import com.torbedor.personal.util.FileUtils;

/**
 * 封装的播放器
 * {@link PlayerManager#player}
 */
public class AacPlayerController implements IFocusPlayer {
    /**
     * The task being played. play(), start(tasker, percent) and setTasker() replace it, and every
     * player listener dereferences it, so it must be set before the player raises events.
     */
    private PlayTasker tasker;
    private PlayStateCallback callback;
    private AudioFocusManager focusManager;
    private Handler handler;
    private AacPlayer mediaPlayer;
    public AacPlayer getMediaPlayer(){
       return mediaPlayer;
    }

    /**
     * All five listeners are attached before anything plays, so no early event is missed. The
     * handler is bound to the main looper, so play() runs there whatever thread calls it.
     */
    public AacPlayerController(PlayStateCallback playStateCallback) {
        callback = playStateCallback;
        mediaPlayer = new AacPlayer();
        mediaPlayer.setOnPreparedListener(preparedListener);
        mediaPlayer.setNetWorkListener(networkListener);
        mediaPlayer.setOnCompletionListener(completionListener);
        mediaPlayer.setOnProgressListener(progressListener);
        mediaPlayer.setOnErrorListener(errorListener);
        focusManager = new AudioFocusManager(this);
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * 播放
     * {@link PlayerManager#startPlay}
     */
    public void play(final PlayTasker task, final String token, final float percent) {
        // Posted rather than run inline, so the stop-and-restart sequence runs on the main thread
        // in order with other work posted to that looper.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Stopping first reports state 0 against the old tasker and releases the Wi-Fi
                // lock, all before the tasker is swapped.
                stop();
                tasker = task;
                // Percent is a fraction from 0 to 1, the same value the progress listener stores
                // as position / duration. For example, 1.0 means the end was reached, so it
                // becomes 0 and listeners are told position 0.
                float toPercent = percent;
                // 正在播放的播放完成，停止播放，重新播放自动从头播放
                if (toPercent >= 1) {
                    toPercent = 0f;
                    callback.onPlayPositionChanged(tasker, 0, 0, tasker.mDuration);
                }
                tasker.mPencent = toPercent;
                // The token is Base64 text decoded into bytes for the player together with the
                // URL; PlayerManager.startPlay passes null here.
                mediaPlayer.setDataSource(task.mUrl, BASE64.decode(token));
                // The seek is set before start(), so playback begins at the stored fraction.
                mediaPlayer.seekTo(toPercent);
                // Deletes the saved task file that PlayerManager.getCurrentPlayTask reads when it
                // holds no tasker, so a fresh play is not later restored from stale data.
                FileUtils.delTaskInfo(FileUtils.getTaskInfoPath());
                start();
            }
        });
    }

    /**
     * Re-seeks audio that is already loaded. The player is touched only while PlayerManager
     * reports active playback; otherwise the requested percent is just broadcast to receivers of
     * the seek bar percent action.
     */
    public void start(PlayTasker tasker, float percent) {
        if (PlayerManager.getInstance().isReal()){
            if (this.tasker.mUrl != null) {
                // This buffering state (1) is reported against the previous tasker, because the
                // swap happens afterwards.
                setPlayerState(1);
            }
            float toPercent = percent;
            // Same end-of-track rule as play(): 1.0 or more restarts at 0.
            if (toPercent >= 1) {
                toPercent = 0f;
                callback.onPlayPositionChanged(tasker, 0, 0, tasker.mDuration);
            }
            this.tasker = tasker;
            this.tasker.mPencent = toPercent;
            mediaPlayer.seekTo(toPercent);
            mediaPlayer.start();
            focusManager.requestFocus();
            // Unlike start(), this reports 3 at once without checking the prepare state.
            setPlayerState(3);
            return;
        }
        sendPercentBroadcast(percent);
    }

    /**
     * Sends the raw percent the caller gave, not clamped, under the "audio_pencent" extra.
     */
    private void sendPercentBroadcast(float percent) {
        Intent intent = new Intent();
        intent.setAction("com.torbedor.personal.seekbar.percent");
        Bundle bundle = new Bundle();
        bundle.putFloat("audio_pencent", percent);//进度百分比
        intent.putExtras(bundle);
        PluginRely.getAppContext().sendBroadcast(intent);
    }

    /**
     * 播放
     */
    public void start() {
        // Focus is requested on every start; the prepare state then decides between reporting 3
        // and 1.
        mediaPlayer.start();
        focusManager.requestFocus();
        int state = mediaPlayer.getPrepareSate();
        if (state == 2) {
            // 开始播放
            setPlayerState(3);
        } else {
            // 缓冲状态，缓冲完时，pLayerListener回调会改变状态
            setPlayerState(1);
        }
    }

    /**
     * 暂停
     * {@link PlayerManager#pause}
     */
    public void pause() {
        // State 4 is always reported first. If the player is then not in its own state 3, stop()
        // follows, reports 0 and releases the Wi-Fi lock, so listeners see 4 and then 0.
        mediaPlayer.pause();
        setPlayerState(4);
        int state = mediaPlayer.getPlayState();
        if (state != 3) {
            // 非播放状态下直接stop
            stop();
        }
    }

    /**
     * Keeps the tasker URL in step with a changed stream URL; a null or empty URL, or no tasker,
     * leaves everything unchanged.
     */
    public void syncPlayingUrl(String url) {
        if (!TextUtils.isEmpty(url) && tasker != null) {
            tasker.mUrl = url;
        }
    }

    /**
     * Same as pause(), but it reports no state at all. PlayerManager.broadCastPause sets the
     * tasker state itself.
     */
    public void broadCastPause() {
        mediaPlayer.pause();
        int state = mediaPlayer.getPlayState();
        if (state != 3) {
            // 非播放状态下直接stop
            broadCastStop();
        }
    }

    /**
     * Reporting 0 also releases the Wi-Fi lock through setPlayerState.
     */
    public void stop() {
        mediaPlayer.stop();
        setPlayerState(0);
    }

    public void broadCastStop() {
        // 只停止播放器，不改变播放状态
        mediaPlayer.stop();
    }

    /**
     * Reads the code stored on the tasker, not the player's own state; 0 when no tasker is set.
     */
    public int getPlayerState() {
        if (tasker != null) {
            return tasker.mPlayerState;
        }
        return 0;
    }

    public int getDataSourceType() {
        return mediaPlayer.getDataSourceType();
    }

    /**
     * Stores the code on the tasker and notifies the callback even when the tasker is null. It
     * then handles the Wi-Fi lock: 3 acquires it, 0 releases it, and other codes such as 1 and 4
     * leave it as it is.
     */
    private void setPlayerState(int state) {
        if (tasker != null) {
            tasker.mPlayerState = state;
        }
        if (callback != null) {
            callback.onPlayerStateChanged(tasker, state);
        }
        switch (state) {
            case 3:
                aquirePlayerWifiLocker(PluginRely.getAppContext());
                break;
            case 0:
                releasePlayerWakeLocker();
                break;
        }
    }

    /**
     * Records the duration once the source is ready and tells the callback, then reports 3, which
     * takes the Wi-Fi lock.
     */
    private AacPlayer.OnPreparedListener preparedListener = new AacPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(AacPlayer mp) {
            tasker.mDuration = mp.getDuration();
            callback.onPrepared(tasker);
            setPlayerState(3);
        }
    };

    private AacPlayer.OnErrorListener errorListener = new AacPlayer.OnErrorListener() {

        @Override
        public void onError(AacPlayer mp, AacError aacError) {
            // The state is cleared directly rather than through setPlayerState, so the callback
            // hears only onMediaError.
            tasker.mPlayerState = 0;
            Exception exception;
            // The exception type carries the category. The two network types become
            // NetworkErrorException without the AacError, DRM_INVALID becomes DrmException, and
            // every other type becomes MediaException with the AacError. PlayerManager broadcasts
            // the class name and message.
            switch (aacError.mErrorType) {
                case NET_CONNECT_FAIL:
                    exception = new NetworkErrorException("服务器连接失败，请稍后重试");
                    break;
                case NET_INTERRUPTION:
                    exception = new NetworkErrorException("网络不佳，请稍后重试");
                    break;
                case FILE_NOT_FOUND:
                    exception = new MediaException("服务器上没有找到此文件", aacError);
                    break;
                case DATA_BAD:
                    exception = new MediaException("音频文件已损坏", aacError);
                    break;
                case DRM_INVALID:
                    exception = new DrmException("token内容有问题", aacError);
                    break;
                case PLAYER_INIT_FAIL:
                    exception = new MediaException("初始化播放器失败", aacError);
                    break;
                case READ_AT_CANCEL:
                    exception = new MediaException("网络不佳，请稍后重试", aacError);
                    break;
                case HTTP_CODE_ERROR:
                    exception = new MediaException("服务器连接失败，请稍后重试", aacError);
                    break;
                default:
                    exception = new MediaException("未知错误", aacError);
                    break;
            }
            tasker.mError = exception;
            callback.onMediaError(tasker);
        }
    };

    private AacPlayer.OnCompletionListener completionListener = new AacPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(AacPlayer mp) {
            // Sets 0 directly without a state callback; PlayerManager's onCompletion then reports
            // state 0 itself.
            tasker.mPlayerState = 0;
            callback.onCompletion(tasker);
        }

    };

    private AacPlayer.NetworkListener networkListener = new AacPlayer.NetworkListener() {
        @Override
        public void onPlayerStartWaitDownloadData(AacPlayer pPlayer) {
            // 开始等待加载数据
        }

        @Override
        public void onPlayerStopWaitDownloadData(AacPlayer pPlayer) {
            // 结束等待加载数据
        }

        @Override
        public void onPlayerDownloadingData(AacPlayer pPlayer, int pIndex, int pTotal) {
            // Integer percentage of downloaded parts. For example, index 30 of total 120 gives
            // 3000 / 120 = 25. A non-zero total is expected.
            int percent = pIndex * 100 / pTotal;
            callback.onBufferingProgressChanged(tasker, percent);
        }

        @Override
        public void onPlayerDownloadSpeedChange(AacPlayer player, int rate) {
        }
    };

    private AacPlayer.OnProgressListener progressListener = new AacPlayer.OnProgressListener() {
        @Override
        public void onPlayPositionChange(AacPlayer mp, int positionInMiliSecond) {
            int allTime = mp.getDuration();
            // The integer percent for listeners and the float fraction on the tasker come from the
            // same ratio. For example, 45000 ms of 180000 ms gives percent 25 and mPencent 0.25. A
            // non-zero duration is assumed.
            int percent = positionInMiliSecond * 100 / allTime;
            tasker.mDuration = mp.getDuration();
            tasker.mPosition = positionInMiliSecond;
            tasker.mPencent = positionInMiliSecond * 1.0f / allTime;
            callback.onPlayPositionChanged(tasker, percent, positionInMiliSecond, allTime);
        }
    };

    /**
     * Created lazily on first acquire and set back to null after release, so an acquire after a
     * release builds a new lock.
     */
    private WifiManager.WifiLock wifiLock;

    /**
     * 获取wifi锁
     */
    public synchronized void aquirePlayerWifiLocker(Context context) {
        // Synchronized with release, so creation, the held check and acquire do not interleave
        // with a release. The lock comes from the application context's Wi-Fi service.
        if (wifiLock == null) {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(
                    Context.WIFI_SERVICE);
            wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "zyTrPlayWifiLock");
        }
        if (wifiLock != null && !wifiLock.isHeld()) {
            wifiLock.acquire();
        }
    }

    /**
     * 释放wifi锁
     */
    public synchronized void releasePlayerWakeLocker() {
        // Only a held lock is released and forgotten; a created but unheld lock stays cached.
        if (wifiLock != null && wifiLock.isHeld()) {
            wifiLock.release();
            wifiLock = null;
        }
    }

    public boolean isPlaying() {
        return getPlayerState() == 3;
    }

    /**
     * Swaps the tasker without touching the player. PlayerManager.setPlayTasker uses it so both
     * sides point at the same object.
     */
    public void setTasker(PlayTasker tasker) {
        this.tasker = tasker;
    }

    public PlayTasker getTasker() {
        return tasker;
    }

}
