// Stands in for the host app's player that reacts to audio-focus changes.
package com.torbedor.iReader.voice.media;

public interface IFocusPlayer {
    void start();

    void pause();

    boolean isPlaying();
}
