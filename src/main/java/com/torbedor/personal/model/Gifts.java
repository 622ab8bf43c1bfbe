/*
 * Parses the gifts block of a JSON object in the constructor into a type, a show flag and one
 * GiftInfo. The type chooses which info object is read: giftSendInfo for "send" and giftReceInfo
 * for "receive". GiftInfo gathers a title, a count, optional rank info, an optional list of gift
 * images and the list URL; the receive case also fills the send-button flag and the resource
 * fields. Any other type, or a missing info object, leaves giftInfo null.
 */
package com.torbedor.personal.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

//个人页中心 礼物模块
public class Gifts implements HolderBean, Serializable {

    public String type;
    public boolean isShow;
    public GiftInfo giftInfo;

    public Gifts(JSONObject json) {
        parseGift(json);
    }

    /**
     * Inner non-static class, so each instance needs an enclosing Gifts; the parser creates them.
     */
    public class GiftInfo implements Serializable {
        public String giftListUrl;
        public boolean isShowSendGiftButton;
        public String title;
        public int giftCount;
        public List<GiftImgInfo> list;
        public RankInfo rankInfo;
        //gift revice extra info
        public long resId;
        public String resName;
        public String resType;
        public int totalCount;
        public String resUrl;
    }

    public class RankInfo implements Serializable {
        public boolean isShow;
        public int rank;
        public String rankType;
        public String rankUrl;

    }

    public class GiftImgInfo implements Serializable {
        public int giftId;
        public String imgUrl;
    }


    /**
     * json must be non-null, since it is read without a check. A missing "gifts" object leaves
     * type null, isShow false and giftInfo null.
     */
    private void parseGift(JSONObject json) {
        JSONObject giftJobj = json.optJSONObject("gifts");
        if (giftJobj != null) {
            type = giftJobj.optString("type");
            isShow = giftJobj.optBoolean("isShow");

            JSONObject infoObj = null;
            if ("send".equals(type)) {
                infoObj = giftJobj.optJSONObject("giftSendInfo");
            }else if ("receive".equals(type)) {
                infoObj = giftJobj.optJSONObject("giftReceInfo");
            }
            if (infoObj != null) {
                giftInfo = new GiftInfo();
                giftInfo.title = infoObj.optString("title");
                giftInfo.giftCount = infoObj.optInt("giftCount");
                //1.rank
                JSONObject rankObj = infoObj.optJSONObject("rankInfo");
                if (rankObj != null) {
                    RankInfo rankInfo = new RankInfo();
                    rankInfo.isShow = rankObj.optBoolean("isShow");
                    rankInfo.rank = rankObj.optInt("rank");
                    rankInfo.rankType = rankObj.optString("rankType");
                    rankInfo.rankUrl = rankObj.optString("rankUrl");
                    giftInfo.rankInfo = rankInfo;
                }
                //2.list
                JSONArray listArray = infoObj.optJSONArray("list");
                // list stays null when the array is missing or empty. Entries that are not JSON
                // objects are skipped, so an array of three elements including one string yields a
                // two-item list.
                if (listArray != null && listArray.length() > 0) {
                    giftInfo.list = new ArrayList<>();
                    for (int i = 0; i < listArray.length(); i++) {
                        JSONObject cardJobj = listArray.optJSONObject(i);

                        if (cardJobj != null) {
                            GiftImgInfo imgInfo = new GiftImgInfo();
                            imgInfo.giftId = cardJobj.optInt("giftId");
                            imgInfo.imgUrl = cardJobj.optString("imgUrl");

                            giftInfo.list.add(imgInfo);
                        }
                    }
                }
                // Resource fields are read only for "receive". For "send" they keep 0 or null and
                // isShowSendGiftButton stays false, even if the JSON contains them.
                if ("receive".equals(type)) {
                    giftInfo.isShowSendGiftButton = infoObj.optBoolean("isShowSendGiftButton");
                    JSONObject res = infoObj.optJSONObject("resInfo");
                    if (res != null) {
                        giftInfo.resId = res.optLong("resId");
                        giftInfo.resName = res.optString("resName");
                        giftInfo.resType = res.optString("resType");
                        giftInfo.totalCount = res.optInt("totalCount");
                        giftInfo.resUrl = res.optString("resUrl");
                    }
                }
                giftInfo.giftListUrl = infoObj.optString("giftListUrl");
            }
        }
    }

    @Override
    public String getStyleName() {
        return "mine_detail_gift";
    }
}
