// Stands in for the native AAC player library's error (com.torbedor.aac.player).
package com.torbedor.aac.player;

public class AacError extends Exception {
    public enum ErrorType {
        NET_CONNECT_FAIL, NET_INTERRUPTION, FILE_NOT_FOUND, DATA_BAD, DRM_INVALID, PLAYER_INIT_FAIL, READ_AT_CANCEL, HTTP_CODE_ERROR
    }

    public final ErrorType mErrorType;

    public AacError(ErrorType type, String msg) {
        super(type + ": " + msg);
        mErrorType = type;
    }
}
