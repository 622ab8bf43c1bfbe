/*
 * A single process-wide manager that owns the one AacPlayerController and sits between callers and
 * listeners. Callers use play(), which may first ask about playback off Wi-Fi. startPlay() then
 * either re-seeks the same audio in place or restarts the controller with a new tasker. Controller
 * events arrive at internalCallback, which broadcasts a snapshot of the tasker under a fixed
 * action and fans the event out to each registered PlayStateCallback. currentTasker is the shared
 * record of what is playing. It can also be restored from a saved file or synced from outside
 * through setPlayTasker, while active tells whether this manager is the one really driving the
 * player.
 */
package com.torbedor.player;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.sign.PlayTasker;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.personal.R;
import com.torbedor.personal.broadcast.PlaySyncReceiver;
import com.torbedor.personal.util.CommonUtils;
import com.torbedor.personal.util.CommonUtils2;
import com.torbedor.personal.util.FileUtils;

import java.util.ArrayList;
import java.util.List;

public class PlayerManager<T extends PlayTasker> {
    /**
     * Built in the static initializer, so the state receiver is registered and the controller
     * created when the class is first loaded.
     */
    private static PlayerManager instance;

    static {
        instance = new PlayerManager();
    }
    /**
     * 播放器缓存
     * {@link #getPlayState()}
     */
    public T currentTasker;

    public AacPlayerController player;
    private boolean userPaused;
    private PlaySyncReceiver playerStateReceiver;
    private List<PlayStateCallback> callbacks = new ArrayList<PlayStateCallback>();
    private Intent broadcastIntent;//广播
    /**
     * Both the intent and the bundle are reused by every broadcast. Keys are overwritten but never
     * removed, so an earlier error message or buffer percent still rides in later broadcasts.
     */
    private Bundle broadcastBundle;//广播intent过来的bundle
    /**
     * Cleared once the user accepts the dialog and never set back to true here. It is also sent in
     * every state broadcast.
     */
    private boolean showNetDialog = true;
    private NetworkChangeReceiver networkReceiver;//网络变化接收器
    public static boolean mobileToastShown = false;//是否已提示切换为移动网络
    /**
     * Set by startPlay's full restart and cleared by broadCastStop. start(tasker, percent),
     * setPlayTasker and the notification filter in playerStateChanged all branch on it.
     */
    private boolean active;//是否真正地在播放

    /**
     * Private: the state receiver and the controller are created once, through the static
     * instance.
     */
    private PlayerManager() {
        registerPlayerStateChangeReceiver();
        // The controller reports only to internalCallback, which relays to outside callbacks.
        player = new AacPlayerController(internalCallback);
    }

    public boolean isReal() {
        return active;
    }

    public void denyShowNetDialog() {
        showNetDialog = false;
    }

    public static PlayerManager getInstance() {
        return instance;
    }


    /**
     * Net types -1 and 3 skip the dialog; any other type asks first unless the user already
     * agreed. Choice 11 suppresses later dialogs and plays. Any other choice stores the declined
     * tasker and cancels, so listeners can update. The network receiver is registered at once in
     * every case, even while the dialog is open.
     */
    public void play(final T tasker, final float percent) {
        int netType = PluginRely.getNetType();
        if (showNetDialog && netType != -1 && netType != 3) {   //非WIFI网络且未禁止提示
            PluginRely.showDialog(PluginRely.getAppContext().getString(R.string.play_tip), PluginRely.getAppContext().getString(R.string.no_wifi_tip),
                    new IDefaultFooterListener() {
                        @Override
                        public void onEvent(int what, Object obj) {
                            if (what == 11) {
                                denyShowNetDialog();
                                startPlay(tasker, percent);
                            } else {
                                //取消播放的时候更新UI
                                currentTasker = tasker;
                                cancelAll();
                            }
                        }
                    }, null);
        } else {
            startPlay(tasker, percent);
        }
        registerNetworkChangeReceiver();
    }

    /**
     * 开始播放
     */
    private void startPlay(T tasker, float percent) {
        // Same-audio path: an active session on the same audio that is playing (3) or paused (4)
        // keeps the loaded source and only re-seeks through start(tasker, percent).
        int playerState = player.getPlayerState();
        if (isReal() && currentTasker != null
                && isSameAudio(currentTasker.mUrl, tasker.mUrl)
                && (playerState == 3 || playerState == 4)) {
            currentTasker = tasker;
            player.start(tasker, percent);
            return;
        }
        // Full restart: active is set before the controller runs, because the state events it
        // triggers are filtered on active.
        active = true;
        // If the controller still holds a tasker for different audio than currentTasker, that
        // tasker takes currentTasker's URL and percent before the swap.
        if (player.getTasker() != null && !isSameAudio(player.getTasker().mUrl, currentTasker.mUrl)) {
            player.getTasker().mUrl = currentTasker.mUrl;
            player.getTasker().mPencent = currentTasker.mPencent;
        }
        currentTasker = tasker;
        // A null token is passed; the controller posts the stop, seek and start to the main
        // thread.
        player.play(tasker, null, percent);
    }

    /**
     * 注册播放状态变化接收器
     */
    public void registerPlayerStateChangeReceiver() {
        // Registered once; if registration throws, the field is reset to null so a later call
        // retries.
        if (playerStateReceiver == null) {
            playerStateReceiver = new PlaySyncReceiver();
            IntentFilter filter = new IntentFilter();
            // These actions use the subscribe prefix, while internalCallback sends
            // personal-prefixed actions.
            filter.addAction("com.torbedor.subscribe.media.error");
            filter.addAction("com.torbedor.subscribe.play.progress.changed");
            filter.addAction("com.torbedor.subscribe.player.state.changed");
            filter.addAction("com.torbedor.subscribe.player.prepared");
            filter.addAction("com.torbedor.subscribe.play.position.changed");
            filter.addAction("com.torbedor.subscribe.play.completion");
            filter.addAction("com.torbedor.subscribe.play.cancel");
            filter.addAction("com.torbedor.subscribe.seekbar.percent");
            filter.addAction("com.torbedor.subscribe.sync.state");
            try {
                PluginRely.getAppContext().registerReceiver(playerStateReceiver, filter);
            } catch (Throwable e) {
                playerStateReceiver = null;
            }
        }
    }

    public void unRegisterReceiver() {
        // Only the network receiver is unregistered; the player state receiver stays registered.
        if (hasNetworkReceiver()) {
            try {
                if (hasNetworkReceiver())
                    PluginRely.getAppContext().unregisterReceiver(networkReceiver);
            } catch (Throwable e) {
            }
            networkReceiver = null;
        }
    }

    /**
     * 注册网络变化接收器，如果从从非移动变为移动网络，需提示用户并修改标识
     */
    public void registerNetworkChangeReceiver() {
        // Registered once, with the same reset-on-failure rule as the state receiver.
        if (networkReceiver == null) {
            networkReceiver = new NetworkChangeReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            try {
                PluginRely.getAppContext().registerReceiver(networkReceiver, filter);
            } catch (Throwable throwable) {
                networkReceiver = null;
            }
        }
    }

    private boolean hasNetworkReceiver() {
        return (networkReceiver != null);
    }

    /**
     * Reads the code stored on currentTasker; 0 when nothing is loaded.
     */
    public int getPlayState() {
        if (currentTasker != null) {
            return currentTasker.mPlayerState;
        }
        return 0;
    }

    /**
     * Returns the stored state only when url is the same audio as currentTasker; any other URL is
     * reported as 0.
     */
    public int getPlayState(String url) {
        if (currentTasker != null && isSameAudio(currentTasker.mUrl, url)) {
            return currentTasker.mPlayerState;
        }
        return 0;
    }

    /**
     * An exact match wins first. Otherwise two non-null URLs are the same audio when both path and
     * query match, so URLs differing only in scheme, host or fragment still match.
     */
    public boolean isSameAudio(String url1,String url2){
        if (CommonUtils.isEquals(url1, url2)) return true;
        if (url1 != null && url2 != null) {
            Uri srcUri = Uri.parse(url1);
            Uri desUri = Uri.parse(url2);
            return CommonUtils.isEquals(srcUri.getPath(), desUri.getPath())
                    && CommonUtils.isEquals(srcUri.getQuery(), desUri.getQuery());
        }
        return false;
    }

    public boolean isPlaying(String url) {
        if (currentTasker == null) return false;
        return getPlayState(url) == 3;
    }

    public int getDataSourceType() {
        return player.getDataSourceType();
    }

    /**
     * Acts only when a state other than 0 is stored. The controller then reports 4 and may stop
     * and report 0.
     */
    public void pause() {
        userPaused = true;
        if (currentTasker != null && getPlayState() != 0) {
            player.pause();
        }
    }

    public void pause(String url) {
        userPaused = true;
        if (currentTasker != null && getPlayState(url) != 0) {
            // 流在线播放时url改变则同步所有对象url
            player.syncPlayingUrl(url);
            // After the controller call the state is forced to 4, even when the controller stopped
            // the player and reported 0.
            player.pause();
            currentTasker.mPlayerState = 4;
        }
    }

    /**
     * Pauses without the controller's state callbacks, sets 4, and announces it with the
     * sync-state broadcast instead.
     */
    public void broadCastPause(String url) {
        userPaused = true;
        if (currentTasker != null && getPlayState(url) != 0) {
            player.broadCastPause();
            currentTasker.mPlayerState = 4;
            sendSyncStateBroadcast();
        }
    }

    public void stop() {
        userPaused = true;
        if (currentTasker != null && getPlayState() != 0) {
            player.stop();
        }
    }

    /**
     * Stops the player silently and marks the session inactive, so the next startPlay takes the
     * full restart path.
     */
    public void broadCastStop() {
        userPaused = true;
        if (currentTasker != null) {
            player.broadCastStop();
            active = false;
        }
    }


    /**
     * Used when the user declines the dialog: it pauses anything loaded, then tells each callback
     * the stored tasker was cancelled.
     */
    private void cancelAll() {
        if (currentTasker != null) {
            pause();
        }
        for (PlayStateCallback playStateCallback : callbacks) {
            playStateCallback.cancel(currentTasker);
        }
    }

    /**
     * A callback already in the list is not added again. When CommonUtils2.isAbove720() holds, the
     * notifier's callback is added once and its receiver registered.
     */
    public void addPlayStateCallback(PlayStateCallback stateCallBack) {
        if (!callbacks.contains(stateCallBack)) {
            callbacks.add(stateCallBack);
        }
        if (CommonUtils2.isAbove720()
                && !callbacks.contains(PlayNotifier.getMediaCallback())) {
            callbacks.add(PlayNotifier.getMediaCallback());
            PlayNotifier.registerReceiver();
        }
    }

    public void removePlayStateCallback(PlayStateCallback stateCallBack) {
        callbacks.remove(stateCallBack);
    }

    /**
     * Carries only state 4, no tasker fields.
     */
    private void sendSyncStateBroadcast() {
        Intent intent = new Intent();
        intent.setAction("com.torbedor.personal.sync.state");
        Bundle bundle = new Bundle();
        bundle.putInt("audio_playerstate", 4);
        intent.putExtras(bundle);
        PluginRely.getAppContext().sendBroadcast(intent);
    }


    /**
     * Copies tasker fields into the shared bundle and sends it under the given action. A null
     * tasker sends nothing, and the error fields are written only when an error is set.
     */
    private void sendStateBroadcast(String type,PlayTasker tasker){
        if (tasker == null) return;
        if (broadcastIntent == null) {
            broadcastIntent = new Intent();
        }
        if (broadcastBundle == null) {
            broadcastBundle = new Bundle();
        }
        broadcastBundle.putString("audio_url",tasker.mUrl);
        broadcastBundle.putInt("audio_duration",tasker.mDuration);
        broadcastBundle.putString("audio_path", tasker.mPath);
        broadcastBundle.putFloat("audio_pencent", tasker.mPencent);
        broadcastBundle.putInt("audio_playerstate", tasker.mPlayerState);
        broadcastBundle.putInt("audio_position", tasker.mPosition);
        broadcastBundle.putBoolean("audio_show_net_dialog", showNetDialog);
        if (tasker.mError != null) {
            String className = tasker.mError.getClass() != null ? tasker.mError.getClass().getName() : "";
            broadcastBundle.putString("audio_message", tasker.mError.getMessage());
            broadcastBundle.putString("audio_classname", className);
        }
        broadcastIntent.setAction(type);
        broadcastIntent.putExtras(broadcastBundle);
        PluginRely.getAppContext().sendBroadcast(broadcastIntent);
    }

    /**
     * 从文件中获取当前播放任务
     */
    public PlayTasker getCurrentPlayTask(){
        // Restores the saved task from the task info file as JSON when nothing is loaded;
        // AacPlayerController.play deletes that file.
        if (currentTasker == null) {
            currentTasker = (T) JSON.parseObject(FileUtils.read(FileUtils.getTaskInfoPath()),PlayTasker.class);
        }
        return currentTasker;
    }

    /**
     * 同步外部传入的播放任务
     */
    public void setPlayTasker(PlayTasker value) {
        // While active, an outside tasker only passes on a pause (4) or stop (0) for the same
        // audio; other states and other audio are ignored. While inactive it is mirrored: other
        // audio replaces currentTasker and the controller's tasker, then every field is copied.
        if (active){
            if ((value.mPlayerState == 4 || value.mPlayerState == 0)
                    && isSameAudio(value.mUrl,currentTasker.mUrl)){
                currentTasker.mPlayerState = value.mPlayerState;
            }
        } else {
            // Same audio keeps the existing object, so holders of that reference see the copied
            // fields.
            if (currentTasker == null || !isSameAudio(value.mUrl,currentTasker.mUrl)) {
                currentTasker = (T) value;
                player.setTasker(currentTasker);
            }
            currentTasker.mUrl = value.mUrl;
            currentTasker.mPlayerState = value.mPlayerState;
            currentTasker.mDuration = value.mDuration;
            currentTasker.mPosition = value.mPosition;
            currentTasker.mPath = value.mPath;
            currentTasker.mPencent = value.mPencent;
            currentTasker.mError = value.mError;
        }
    }

    /**
     * These fan-out methods iterate the list directly; a callback that adds or removes callbacks
     * during a call makes the ArrayList iteration throw ConcurrentModificationException.
     */
    public  void mediaError(PlayTasker tasker) {
        for (PlayStateCallback callback : callbacks) {
            callback.onMediaError(tasker);
        }
    }

    public  void bufferProgressChanged(PlayTasker tasker,int percent) {
        for (PlayStateCallback callback : callbacks) {
            callback.onBufferingProgressChanged(tasker,percent);
        }
    }

    public void playerStateChanged(PlayTasker tasker,int playerState) {
        for (PlayStateCallback callback : callbacks) {
            // Notification callbacks are skipped while inactive; all others always hear the
            // change.
            if (callback.isNotification()
                    && !active) continue;//未真正播放时不通知通知栏
            callback.onPlayerStateChanged(tasker, playerState);
        }
    }

    public  void prepared(PlayTasker tasker) {
        for (PlayStateCallback callback : callbacks) {
            callback.onPrepared(tasker);
        }
    }

    public  void completion(PlayTasker tasker) {
        for (PlayStateCallback callback : callbacks) {
            callback.onCompletion(tasker);
        }
    }

    public  void playPositionChanged(PlayTasker tasker,int pencents,int currentPosition,int position) {
        for (PlayStateCallback callback : callbacks) {
            callback.onPlayPositionChanged(tasker,pencents,currentPosition,position);
        }
    }

    public  void onCancel(PlayTasker tasker) {
        for (PlayStateCallback callback : callbacks) {
            callback.cancel(tasker);
        }
    }

    /**
     * Sets the state on currentTasker with no callback or broadcast.
     */
    public void syncTaskerPlayState(int playerState) {
        if (currentTasker != null) {
            currentTasker.mPlayerState = playerState;
        }
    }

    /**
     * Each event is first broadcast with a snapshot of the tasker, then passed to every registered
     * callback.
     */
    private PlayStateCallback internalCallback = new PlayStateCallback() {
        @Override
        public void onMediaError(PlayTasker tasker) {
            sendStateBroadcast("com.torbedor.personal.media.error",tasker);
            PlayerManager.this.mediaError(tasker);
        }

        @Override
        public void onBufferingProgressChanged(PlayTasker tasker,int percent) {
            // The buffer percent goes into the shared bundle before sendStateBroadcast adds the
            // tasker fields, so it rides in the same broadcast.
            if (broadcastBundle == null) {
                broadcastBundle = new Bundle();
            }
            broadcastBundle.putInt("audio_buffer_pencent", percent);//缓存进度百分比
            sendStateBroadcast("com.torbedor.personal.play.progress.changed",tasker);
            PlayerManager.this.bufferProgressChanged(tasker,percent);
        }

        @Override
        public void onPlayerStateChanged(PlayTasker tasker,int playerState) {
            sendStateBroadcast("com.torbedor.personal.player.state.changed",tasker);
            PlayerManager.this.playerStateChanged(tasker,playerState);
        }

        @Override
        public void onPrepared(PlayTasker tasker) {
            sendStateBroadcast("com.torbedor.personal.player.prepared",tasker);
            PlayerManager.this.prepared(tasker);
        }

        @Override
        public void onPlayPositionChanged(PlayTasker tasker,int pencents,int currentPosition,int position) {
            sendStateBroadcast("com.torbedor.personal.play.position.changed",tasker);
            PlayerManager.this.playPositionChanged(tasker,pencents,currentPosition,position);
        }

        /**
         * 音频播放完成
         */
        @Override
        public void onCompletion(PlayTasker tasker) {
            sendStateBroadcast("com.torbedor.personal.play.completion",tasker);
            PlayerManager.this.completion(tasker);
            // Follows completion with a state event for 0, because the controller's completion
            // listener sets 0 without reporting it.
            this.onPlayerStateChanged(tasker,0);
        }

        @Override
        public void cancel(PlayTasker tasker) {
            sendStateBroadcast("com.torbedor.personal.play.cancel",tasker);
            PlayerManager.this.onCancel(tasker);
        }

        @Override
        public boolean isNotification() {
            return false;
        }

    };
}
