/*
 * Models one book's reading and note summary, filled from a JSON entry by parser and sorted newest
 * first by the comparator from getComparatorCloudNoteBookDate. The JSON_KEY constants name the
 * keys parser reads, though JSON_KEY_STATUS and JSON_KEY_RES are not read in this class. Being
 * Serializable, instances can be stored or passed whole, tied to the fixed serialVersionUID.
 */
package com.torbedor.personal.model;

import java.io.Serializable;
import java.util.Comparator;

import org.json.JSONObject;

public class NoteBook implements Serializable {

    /**
     * Changing this value makes previously serialized NoteBook data fail to load with an
     * InvalidClassException.
     */
    private static final long                                        serialVersionUID         = 8707005039306084667L;

    final public static String                                       JSON_KEY_BOOKNAME        = "name";

    final public static String                                       JSON_KEY_READPOSTION     = "readpostion";

    final public static String                                       JSON_KEY_READPERCENT     = "readpercent";

    final public static String                                       JSON_KEY_BOOKID_R        = "bookid";

    final public static String                                       JSON_KEY_LASTUPDATETIME  = "updatetime";

    final public static String                                       JSON_KEY_NOTENUM         = "notenum";

    /**
     * Unlike the other keys this one is camel case; JSON key lookup is case-sensitive, so the key
     * in the data must match exactly.
     */
    final public static String                                       JSON_KEY_NOTESCALENUM    = "noteScaleNum";

    final public static String                                       JSON_KEY_MARKNUME        = "marknum";

    public static final String                                       JSON_KEY_STATUS          = "status";

    public static final String                                       JSON_KEY_RES             = "res";

    public static final String                                       JSON_KEY_BOOK_TYPE       = "type";

    public int                                                       mBookType;

    public String                                                    mBookName;

    public String                                                    mReadpostion;

    public float                                                     mReadpercent;

    public long                                                      mLastUpdateTime;

    /**
     * Filled from the bookid key, so it holds the book id as text.
     */
    public String                                                    mUnique;

    public int                                                       mNotenums;

    public int                                                       mScaleNotenums;

    public int                                                       mTotalNoteNum;          // 总笔记数 （真实笔记数+墨迹笔记数）

    public int                                                       mMarknums;

    /**
     * Not set by parser or the comparator; it stays false unless code outside this class changes
     * it.
     */
    public boolean                                                   mEdit;

    /**
     * Fills fields from one JSON entry, using empty strings and zeros as defaults. If readpercent
     * is null or not a number, it becomes 0.0 and the other fields are still read.
     */
    public void parser(JSONObject object) {
        // The opt getters return defaults instead of throwing, so the empty catch only swallows
        // failures such as a null object, leaving fields as they were.
        try {
            mBookName = object.optString(JSON_KEY_BOOKNAME, "");
            mBookType = object.optInt(JSON_KEY_BOOK_TYPE, 0);
            mReadpostion = object.optString(JSON_KEY_READPOSTION, "");
            // Read percent accepts a number or a numeric string, so "12.5" becomes 12.5f; an absent,
            // null or non-numeric value becomes 0.0.
            mReadpercent = (float) object.optDouble(NoteBook.JSON_KEY_READPERCENT, 0.0);
            mUnique = object.optString(JSON_KEY_BOOKID_R, "");
            mLastUpdateTime = object.optLong(JSON_KEY_LASTUPDATETIME, 0);
            mNotenums = object.optInt(JSON_KEY_NOTENUM, 0);
            mScaleNotenums = object.optInt(JSON_KEY_NOTESCALENUM, 0);
            // Computed once during parsing, so later edits to either count do not update it; 3
            // notes and 2 ink notes give 5.
            mTotalNoteNum = mNotenums + mScaleNotenums;
            mMarknums = object.optInt(JSON_KEY_MARKNUME, 0);
        } catch (Exception e) {
        }

    }

    /**
     * 获取按更新时间倒序排列的Comparator
     * 
     * @return
     */
    public static Comparator<NoteBook> getComparatorCloudNoteBookDate() {
        return new Comparator<NoteBook>() {
            @Override
            public int compare(NoteBook lhs, NoteBook rhs) {
                // With lhs at 200 and rhs at 100 the difference is 100, so -1 puts lhs first and
                // the newest update leads; equal times give 0.
                long l = lhs.mLastUpdateTime - rhs.mLastUpdateTime;
                if (l == 0) {
                    return 0;
                } else {
                    if (l > 0) {
                        // 前面
                        return -1;
                    } else {
                        // 后面
                        return 1;
                    }
                }

            }
        };
    }

}
