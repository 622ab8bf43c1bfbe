/*
 * Describes one book or audio work in a vertical list and derives its display text. The private
 * type code picks the work kind in getWfType, which drives the category and author lines, while
 * wf_type maps to a resource code in getResType. isPlaying asks the player plugin which book is
 * current.
 */
package com.torbedor.personal.model;

import android.text.TextUtils;

import com.torbedor.iReader.plugin.PluginRely;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VerticalBookBean implements HolderBean, Serializable {
    public static final int TYPE_BOOK_CARTON = 2;//作品类型-卡通

    public boolean needShowPartTitle;

    public String author;
    public String bookId;
    public String bookUrl;//跳转地址
    public String player;
    public String authorIntro;
    public String listenerCount;
    public String picUrl;
    public String name;
    public String category;
    public String description;
    public String longDesc;//作品简介（长文案）
    public String bookRating;
    public String categoryAttribute;
    public String latestIssueTime;
    public String completeState;
    public String updateInfo;
    public String wf_type;

    private int type;

    public int getWfType() {
        // 27 对应 1，其余（含 26）都对应 2
        if (type == 26) {
            return TYPE_BOOK_CARTON;
        } else if (type == 27) {
            return 1;
        } else {
            return TYPE_BOOK_CARTON;
        }
    }

    public static class VoiceListData implements Serializable {
        public List<VerticalBookBean> list = new ArrayList<>();
    }

    public static class PageInfo implements Serializable {
        public int pageSize;
        public int page;
        public int totalRecord;
        public int totalPage;
    }

    public boolean isPlaying() {
        // Compares the first element of the plugin's current-play array, as text, with bookId; a
        // null bookId gives false.
        if (String.valueOf(PluginRely.getCurrentPlayBookClub()[0]).equals(bookId)) {
            return true;
        } else {
            return false;
        }
    }

    public String getCategoryInfo() {
        // Kind 1 shows the latest issue time with the update suffix; every other kind shows the
        // category.
        if (getWfType() == 1) {
            return latestIssueTime + "更新";
        } else {
            return category;
        }
    }


    public String getScore() {
        // A non-empty rating goes through the overload below; otherwise categoryAttribute is
        // returned, possibly null.
        if (!TextUtils.isEmpty(bookRating)) {
            return getScore(bookRating);
        } else {
            return categoryAttribute;
        }
    }

    private String getScore(String score) {
        if (TextUtils.isEmpty(score)) {
            return "";
        }
        try {
            // Ratings under 6.0 are hidden: "8" gives 8.0分, "5.9" gives an empty string, and text
            // that fails to parse also gives an empty string.
            float scoreFloat = Float.parseFloat(score);
            if (scoreFloat < 6.0) {
                return "";
            } else {
                return scoreFloat + "分";
            }
        } catch (Throwable e) {
            return "";
        }
    }

    public String getDesc() {
        return description;
    }

    public boolean isComplete() {
        // Only the exact text Y counts; null or lower-case y do not.
        return "Y".equals(completeState);
    }

    @Override
    public String getStyleName() {
        return "mine_detail_my_voice";
    }

    public String getAuthorInfo() {
        if (getWfType() == 1 || getWfType() == 2) {
            // An empty or null player falls back to the author.
            return TextUtils.isEmpty(player) ? author : player;
        } else {
            return author;
        }
    }

    public int getResType() {
        // daka gives 27; ting, any other value, null and empty all give 26.
        if (TextUtils.isEmpty(wf_type)) {
            return 26;
        }
        switch (wf_type) {
            case "daka":
                return 27;
            case "ting":
                return 26;
            default:
                return 26;
        }
    }
}
