package com.torbedor.personal.model;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The interaction block returned by the like request: count, count text, empty text and the
 * avatar urls of those who interacted.
 */
public class TalkLikeInfo {

    public int num;
    public String numText;
    public String noInteractText;
    // Stays null when the list is missing or empty, as in AuthorTalkItem.
    public String[] list;

    public TalkLikeInfo(JSONObject body) {
        num = body.optInt("num");
        numText = body.optString("numText");
        noInteractText = body.optString("noInteractText");
        JSONArray imgArray = body.optJSONArray("list");
        if (imgArray != null && imgArray.length() > 0) {
            list = new String[imgArray.length()];
            for (int i = 0; i < imgArray.length(); i++) {
                list[i] = imgArray.optString(i);
            }
        }
    }
}
