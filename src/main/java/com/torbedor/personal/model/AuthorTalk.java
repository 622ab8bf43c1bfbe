/*
 * Parses an author-talk JSON block into flat fields plus an optional ContentInfo, all within the
 * constructor, and reports a fixed style name through HolderBean. Missing keys fall back to the
 * org.json defaults of an empty string, 0 or false. A missing sub-object leaves its fields at Java
 * defaults, or leaves contentInfo null. isCache and mPhotoUrl are never set by the parser.
 */
package com.torbedor.personal.model;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

//作者闲聊
public class AuthorTalk implements HolderBean, Serializable {

    public boolean isCache;
    public String title;
    public int talkNum;
    public String talkNumText;
    public boolean isTalkBtnShow;
    public boolean isHasBook;

    public ContentInfo contentInfo;

    /**
     * Inner non-static class, so each instance is tied to an AuthorTalk; the parser creates one
     * only when the JSON has a contentInfo object.
     */
    public class ContentInfo implements Serializable {
        public boolean hasContent;
        public String id;
        public String content;
        public String avatar;
        public String time;
        public String url;
        public boolean isLike;
        public int interactNum;
        public String interactNumText;
        public int likeNum;
        public String likeNumText;
        public String[] interactList;
        public String noInteractText;

        /**
         * Counts below 10000 are returned as plain digits, so 9999 gives "9999". Larger counts are
         * integer-divided by 10000 with "w+" appended, so 25300 gives "2w+". likeNumText is not
         * used here.
         */
        public String getLikeNum() {
            if (likeNum < 10000) {
                return likeNum + "";
            } else {

                return (likeNum / 10000) + "w+";
            }
        }
    }

    public String mPhotoUrl;


    public AuthorTalk(JSONObject json) {

        parseAuthorTalk(json);
    }

    private void parseAuthorTalk(JSONObject json) {
        // A null json leaves every field at its default and contentInfo null.
        if (json == null) {
            return;
        }

        title = json.optString("title");
        talkNum = json.optInt("talkNum");
        talkNumText = json.optString("talkNumText");

        JSONObject talkButtonObj = json.optJSONObject("talkButton");
        if (talkButtonObj != null) {
            isTalkBtnShow = talkButtonObj.optBoolean("isShow");
            isHasBook = talkButtonObj.optBoolean("hasBook");
        }

        JSONObject contentInfoObj = json.optJSONObject("contentInfo");
        if (contentInfoObj != null) {
            contentInfo = new ContentInfo();

            contentInfo.hasContent = contentInfoObj.optBoolean("hasContent");
            contentInfo.id = contentInfoObj.optString("id");
            contentInfo.content = contentInfoObj.optString("content");
            contentInfo.avatar = contentInfoObj.optString("avatar");
            contentInfo.time = contentInfoObj.optString("time");
            contentInfo.url = contentInfoObj.optString("url");

            JSONObject likeObj = contentInfoObj.optJSONObject("like");
            if (likeObj != null) {
                contentInfo.isLike = likeObj.optBoolean("isLike");
                contentInfo.likeNum = likeObj.optInt("num");
                contentInfo.likeNumText = likeObj.optString("numText");
            }

            JSONObject interactObj = contentInfoObj.optJSONObject("interact");
            if (interactObj != null) {
                contentInfo.interactNum = interactObj.optInt("num");
                contentInfo.interactNumText = interactObj.optString("numText");
                contentInfo.noInteractText = interactObj.optString("noInteractText");

                JSONArray listArray = interactObj.optJSONArray("list");
                // interactList stays null, not empty, when the list is missing or has no entries;
                // otherwise it gets one slot per array element.
                if (listArray != null && listArray.length() > 0) {

                    contentInfo.interactList = new String[listArray.length()];
                    for (int i = 0; i < listArray.length(); i++) {

                        String imgUrl = listArray.optString(i);
                        contentInfo.interactList[i] = imgUrl;

                    }
                }
            }
        }

    }


    @Override
    public String getStyleName() {
        return "mine_detail_talk";
    }
}
