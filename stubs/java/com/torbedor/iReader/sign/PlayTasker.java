// Stands in for the host app's audio play task (a fastjson bean shared with the plug-in's player).
package com.torbedor.iReader.sign;

import java.io.Serializable;

public class PlayTasker implements Serializable {
    public String mUrl;
    public String mPath;
    public int mDuration;
    public int mPosition;
    public float mPencent;
    /** 0 stopped, 1 buffering, 3 playing, 4 paused. */
    public int mPlayerState;
    public Exception mError;
}
