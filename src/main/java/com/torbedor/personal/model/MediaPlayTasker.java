/*
 * Holds one program chosen for playback, set field by field or copied from a Bundle whose keys
 * name a book and chapter for the album and program. Equality and hashing use only the album id
 * and program id, so two tasks with different position, URLs or error still match.
 */
package com.torbedor.personal.model;

import android.os.Bundle;

public class MediaPlayTasker {
    
    public String mCoverUrl;
    public String mVoiceAlbumName;
    public int mVoiceAlbumId;
    public int mProgramId;

    public String mProgramName;
    public int mType;
    public int mPosition;
    public int mDuration;
    public String mMediaUrl;

    public String mToken;
    public String mWebUrl;

    public String mFilePath; // 文件路径
    public int mBufferingProgress; // 缓冲进度

    public Exception mError; // 播放出错

    public MediaPlayTasker() {
    }

    /**
     * Absent int keys read as 0 and absent string keys as null; args itself must not be null.
     */
    public MediaPlayTasker(Bundle args) {
        mVoiceAlbumId = args.getInt("mBookId");
        mVoiceAlbumName = args.getString("mBookName");
        mCoverUrl = args.getString("mPicUrl");
        mProgramId = args.getInt("mChapterId");
        mProgramName = args.getString("mChapterName");
        mType = args.getInt("mType");

        mPosition = args.getInt("mPosition");
        mDuration = args.getInt("mDuration");
        mMediaUrl = args.getString("mMediaUrl");
        mToken = args.getString("mToken");
        mWebUrl = args.getString("mWebUrl");
        mFilePath = args.getString("mFilePath");
        mBufferingProgress = args.getInt("mBufferingProgress");
    }

    public boolean equals(MediaPlayTasker task) {
        if (task != null) {
            return task.mVoiceAlbumId == this.mVoiceAlbumId && task.mProgramId == this.mProgramId;
        }
        return false;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MediaPlayTasker && equals((MediaPlayTasker) o);
    }

    @Override
    public int hashCode() {
        // Album 2 with program 5 gives 31*2+5 = 67; equal tasks always share a hash.
        return 31 * mVoiceAlbumId + mProgramId;
    }

}
