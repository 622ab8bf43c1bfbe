/*
 * Holds one book listed for sync, read from a JSON object when constructed, with a selection flag
 * that starts false.
 */
package com.torbedor.personal.model;

import java.io.Serializable;

import org.json.JSONObject;

public class SyncBookInfo implements Serializable {

    public String bookId;
    public String bookName;
    public String picUrl;
    public String author;
    public String time;
    public boolean isSelected = false;
    
    public SyncBookInfo(JSONObject jsonObject) {
        parseSyncBookInfo(jsonObject);
    }

    private void parseSyncBookInfo(JSONObject jsonObject) {
        // Absent keys give empty strings instead of null; jsonObject itself must not be null.
        bookId = jsonObject.optString("bookId");
        bookName = jsonObject.optString("bookName");
        picUrl = jsonObject.optString("picUrl");
        author = jsonObject.optString("author");
        time = jsonObject.optString("time");
    }
}
