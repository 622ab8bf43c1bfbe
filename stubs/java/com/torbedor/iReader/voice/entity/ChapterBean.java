// Stands in for the host app's chapter entry of an audio album's chapter list.
package com.torbedor.iReader.voice.entity;

public class ChapterBean {
    public int mBookId;
    public String mBookName;
    public int mChapterId;
    public String mChapterName;
    public int mType;
}
