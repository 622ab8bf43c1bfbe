// Stands in for the host app's audio-focus helper: pauses the player on focus loss, resumes it when a short loss ends.
package com.torbedor.iReader.voice.media;

import android.content.Context;
import android.media.AudioManager;

import com.torbedor.iReader.plugin.PluginRely;

public class AudioFocusManager {
    private final AudioManager.OnAudioFocusChangeListener listener;
    private boolean resumeOnGain;

    public AudioFocusManager(final IFocusPlayer player) {
        listener = change -> {
            if (change == AudioManager.AUDIOFOCUS_LOSS || change == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                resumeOnGain = change == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT && player.isPlaying();
                if (player.isPlaying()) player.pause();
            } else if (change == AudioManager.AUDIOFOCUS_GAIN && resumeOnGain) {
                resumeOnGain = false;
                player.start();
            }
        };
    }

    public void requestFocus() {
        AudioManager am = (AudioManager) PluginRely.getAppContext().getSystemService(Context.AUDIO_SERVICE);
        am.requestAudioFocus(listener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }
}
