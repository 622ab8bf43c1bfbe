// Stands in for the host app's DRM/token playback error.
package com.torbedor.iReader.voice.exception;

import com.torbedor.aac.player.AacError;

public class DrmException extends MediaException {
    public DrmException(String msg, AacError error) {
        super(msg, error);
    }
}
