/*
 * Holds one chapter's id and name, read from a JSON object when constructed, where absent keys
 * give empty strings, plus a selection flag starting false.
 */
package com.torbedor.personal.model;

import java.io.Serializable;

import org.json.JSONObject;

public class SyncChapterInfo implements Serializable {
    
    public boolean isSelected = false;
    
    public String id;
    public String name;

    public SyncChapterInfo(JSONObject jsonObject) {
        parseChapterInfo(jsonObject);
    }

    private void parseChapterInfo(JSONObject jsonObject) {
        id = jsonObject.optString("id");
        name = jsonObject.optString("name");
    }
}
