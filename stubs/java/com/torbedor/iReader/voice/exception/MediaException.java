// Stands in for the host app's playback error.
package com.torbedor.iReader.voice.exception;

import com.torbedor.aac.player.AacError;

public class MediaException extends Exception {
    public MediaException(String msg, AacError error) {
        super(msg, error);
    }
}
