/*
 * Receives player broadcasts and mirrors them into PlayerManager. A seek broadcast moves and
 * restarts the media player directly. Every other broadcast works on one PlayTasker, which is kept
 * across calls while the audio URL stays the same and rebuilt when it changes. A state-sync
 * broadcast only copies the player state over. The rest refill the tasker from the extras, hand it
 * to PlayerManager, read back the current task and then dispatch one PlayerManager callback chosen
 * from the action.
 */
package com.torbedor.personal.broadcast;

import android.accounts.NetworkErrorException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.torbedor.iReader.sign.PlayTasker;
import com.torbedor.player.PlayerManager;

public class PlaySyncReceiver extends BroadcastReceiver {
    /**
     * Survives between broadcasts, so consecutive events for the same audio update one object. It
     * is replaced whenever isSameAudio reports a different URL.
     */
    private PlayTasker playTasker;
    /**
     * Buffer percentage from the latest full broadcast. It is passed on only for the
     * progress-changed action.
     */
    private int        bufferPercent;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || TextUtils.isEmpty(intent.getAction()))
            return;
        Bundle bundle = intent.getExtras();
        if (bundle == null)
            return;
        // The seek action returns before the tasker is looked at, so it neither creates nor
        // changes one. With no media player nothing happens at all.
        if (intent.getAction().equals("com.torbedor.subscribe.seekbar.percent")) {
            float percent = bundle.getFloat("audio_pencent");

            if (PlayerManager.getInstance().player.getMediaPlayer() != null) {
                PlayerManager.getInstance().player.getMediaPlayer().seekTo(percent);
                PlayerManager.getInstance().player.getMediaPlayer().start();
            }
            return;
        }

        String newMusicUrl = bundle.getString("audio_url");
        if (playTasker == null || !PlayerManager.getInstance().isSameAudio(playTasker.mUrl, newMusicUrl)) {
            playTasker = new PlayTasker();
        }
        // Only the state is copied here. Path, position, error and the other fields keep the
        // values from the previous broadcast for this audio.
        if (intent.getAction().equals("com.torbedor.subscribe.sync.state")) {// 状态同步
            playTasker.mPlayerState = bundle.getInt("audio_playerstate");
            PlayerManager.getInstance().syncTaskerPlayState(playTasker.mPlayerState);
            return;
        }
        playTasker.mPath = bundle.getString("audio_path");
        playTasker.mUrl = newMusicUrl;
        playTasker.mPosition = bundle.getInt("audio_position");
        playTasker.mPencent = bundle.getFloat("audio_pencent");
        playTasker.mDuration = bundle.getInt("audio_duration");
        playTasker.mPlayerState = bundle.getInt("audio_playerstate");
        bufferPercent = bundle.getInt("audio_buffer_pencent");

        // getBoolean yields false for a missing key, so a broadcast without this extra also turns
        // the network dialog off.
        if (!bundle.getBoolean("audio_show_net_dialog")) {
            PlayerManager.getInstance().denyShowNetDialog();
        }


        try {
            if (!TextUtils.isEmpty(bundle.getString("audio_classname"))) {
                // The class is only looked up, not initialised, to decide the error type. A name
                // that cannot be found throws, is printed, and leaves any earlier mError in place.
                Class<?> errorClass = Class.forName(bundle.getString("audio_classname"), false,
                        PlaySyncReceiver.class.getClassLoader());
                Exception mError;
                // NetworkErrorException and its subclasses are rebuilt as a NetworkErrorException
                // carrying only the message; every other class becomes a plain Exception.
                if (NetworkErrorException.class.isAssignableFrom(errorClass)) {
                    mError = new NetworkErrorException(bundle.getString("audio_message"));
                } else {
                    mError = new Exception(bundle.getString("audio_message"));
                }
                playTasker.mError = mError;
            }
        } catch (Exception E) {
            E.printStackTrace();
        }

        if (playTasker != null) {
            // Pause or stop is broadcast before the tasker is handed over, on every action that
            // reaches this point, not only the state-changed one.
            if (playTasker.mPlayerState == 4) {
                PlayerManager.getInstance().broadCastPause(playTasker.mUrl);
            } else if (playTasker.mPlayerState == 0) {
                PlayerManager.getInstance().broadCastStop();
            }
        }
        PlayerManager.getInstance().setPlayTasker(playTasker);
        // The dispatch below, and later broadcasts for the same audio, use the task the manager
        // reports as current.
        playTasker = PlayerManager.getInstance().getCurrentPlayTask();
        int playStep = -1;
        String action = intent.getAction();
        // Unknown actions keep playStep at -1 and fall through both switches, so only the work
        // above happens.
        switch (action) {
            case "com.torbedor.subscribe.play.progress.changed":
                playStep = 1;
                break;
            case "com.torbedor.subscribe.play.position.changed":
                playStep = 4;
                break;
            case "com.torbedor.subscribe.player.state.changed":
                playStep = 2;
                break;
            case "com.torbedor.subscribe.media.error":
                playStep = 0;
                break;
            case "com.torbedor.subscribe.player.prepared":
                playStep = 3;
                break;
            case "com.torbedor.subscribe.play.completion":
                playStep = 5;
                break;
            case "com.torbedor.subscribe.play.cancel":
                playStep = 6;
                break;
            default:
                break;
        }
        switch (playStep) {
            case 0://播放出错
                PlayerManager.getInstance().mediaError(playTasker);
                break;
            case 1://播放缓冲
                PlayerManager.getInstance().bufferProgressChanged(playTasker, bufferPercent);
                break;
            case 2://播放器状态改变
                PlayerManager.getInstance().playerStateChanged(playTasker, playTasker.mPlayerState);
                break;
            case 3://播放器准备完成
                PlayerManager.getInstance().prepared(playTasker);
                break;
            case 4://播放重新设置播放位置
                // The fraction is scaled and truncated: an mPencent of 0.456 gives 45.
                PlayerManager.getInstance().playPositionChanged(playTasker, (int) (playTasker.mPencent * 100), playTasker.mPosition, playTasker.mDuration);
                break;
            case 5://播放完成
                PlayerManager.getInstance().completion(playTasker);
                break;
            case 6://播放取消
                PlayerManager.getInstance().onCancel(playTasker);
                break;
            default:
                break;
        }
    }

}
