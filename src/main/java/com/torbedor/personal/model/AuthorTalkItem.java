/*
 * Parses one author-talk entry from JSON in the constructor: id, time, URL and content, plus like,
 * reply and interact sub-objects that are each read only if present. When content is non-empty and
 * CommonUtils2.isAbove730() holds, an HTML span is pre-built; that span is transient and is lost
 * on serialization. getLikeNum formats the count the same way as AuthorTalk.ContentInfo.
 */
package com.torbedor.personal.model;

import android.text.Spanned;
import android.text.TextUtils;

import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.personal.util.CommonUtils2;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

public class AuthorTalkItem implements Serializable {

    public long id;
    public String time;
    public String url;
    public boolean isLike;
    public int likeNum;
    public String likeNumText;

    public int replyNum;
    public String replyNumText;

    public int interactNum;
    public String interactNumText;
    public String[] interactList;
    public String noInteractText;

    public String content;
    public transient Spanned contentSpan;

    public boolean isLikeAnim = false; //本地数据控制是否点赞动画播放


    public AuthorTalkItem(JSONObject json) {
        parseAuthorTalkBean(json);
    }

    /**
     * Example: 10000 gives "1w+" and 123456 gives "12w+"; counts below 10000 come back as plain
     * digits.
     */
    public String getLikeNum() {
        if (likeNum < 10000) {
            return likeNum + "";
        } else {

            return (likeNum / 10000) + "w+";
        }
    }

    /**
     * json must be non-null: unlike AuthorTalk there is no null guard, so a null argument throws
     * NullPointerException on the first read.
     */
    private void parseAuthorTalkBean(JSONObject json) {
        id = json.optLong("id");
        time = json.optString("time");
        content = json.optString("content");
        // When this check fails, contentSpan stays null and only content holds the text.
        if (!TextUtils.isEmpty(content) && CommonUtils2.isAbove730()) {
            contentSpan = PluginRely.fromHtml(content, 1);
        }

        url = json.optString("url");

        JSONObject likeObj = json.optJSONObject("like");
        if (likeObj != null) {
            isLike = likeObj.optBoolean("isLike");
            likeNum = likeObj.optInt("num");
            likeNumText = likeObj.optString("numText");
        }

        JSONObject replyObj = json.optJSONObject("reply");
        if (replyObj != null) {

            replyNum = replyObj.optInt("num");
            replyNumText = replyObj.optString("numText");

        }

        JSONObject interactObj = json.optJSONObject("interact");
        if (interactObj != null) {
            interactNum = interactObj.optInt("num");
            interactNumText = interactObj.optString("numText");
            noInteractText = interactObj.optString("noInteractText");

            JSONArray imgArray = interactObj.optJSONArray("list");
            // interactList stays null when the list is missing or empty.
            if (imgArray != null && imgArray.length() > 0) {

                interactList = new String[imgArray.length()];
                for (int i = 0; i < imgArray.length(); i++) {

                    String imgUrl = imgArray.optString(i);
                    interactList[i] = imgUrl;
                }

            }
        }
    }

}
