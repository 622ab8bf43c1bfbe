/*
 * Serializable comment record with user, book-list and extension sub-beans, plus transient
 * formatted forms of its content. setContent is the path that keeps content and its HTML span in
 * step. fromWhere tags the source and is checked against two constants. The style name is always
 * "discuss".
 */
package com.torbedor.personal.model;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;

import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.personal.util.CommonUtils2;

import java.io.Serializable;
import java.util.List;

public class HotComment implements HolderBean, Serializable {

    public String id;// 评论内容 id
    public String name;// book name
    public String content;// 评论内容
    public String source;// res type,like chapter
    public String upText;// like number
    public String downText;// unlike number
    public String replyText;// reply number
    public int upNum;// like number
    public int downNum;// unlike number
    public UserBean user;// user information
    public boolean downStatus;// my operate like comment(true)/Unlike comment
    public boolean upStatus;// my operate like comment(true)/Unlike comment
    public String publishTime;// publish timestamp
    public ResBean res;// bookList for loop
    public ExtBean ext;

    //自行添加转化逻辑
    public transient Spanned contentFormat;
    public transient SpannableStringBuilder mSpanFormat;
    public boolean mIsExpend = false; //是否 点评展开所有

    public String fromWhere;
    public static final String FROM_HOT_COMMENT = "hot_comment";
    public static final String FROM_WARTER_FOLLOW = "water_follow";

    public String voteDesc; //投票

    /**
     * Returns false for a null or empty fromWhere; otherwise fromWhere must equal FROM_HOT_COMMENT
     * exactly, case-sensitively.
     */
    public boolean isFromHotComment() {
        return !TextUtils.isEmpty(fromWhere) && FROM_HOT_COMMENT.equals(fromWhere);
    }

    public boolean isFromWaterFollow() {
        return !TextUtils.isEmpty(fromWhere) && FROM_WARTER_FOLLOW.equals(fromWhere);
    }

    /**
     * The span is built only when CommonUtils2.getVersionCode() is at least 730 and content is
     * non-empty; otherwise any earlier contentFormat is kept. Assigning the content field directly
     * bypasses this. Deserialization also bypasses it and leaves the transient span null.
     */
    public void setContent(String content) {
        this.content = content;
        if (CommonUtils2.getVersionCode() >= 730 && !TextUtils.isEmpty(content)) {
            contentFormat = PluginRely.fromHtml(content, 1);
        }
    }

    public String getContent() {
        return content;
    }

    @Override
    public String getStyleName() {
        return "discuss";
    }

    public static class UserBean implements Serializable {
        public String name;
        public String nick;
        public String avatar;

    }

    public static class ResBean implements Serializable {
        public List<BookListBean> bookList;

        public static class BookListBean implements Serializable {
            public String bookName;
            public String bookId;
        }

    }

    public static class ExtBean implements Serializable {

        public SubscriptionBean subscription;

        /**
         * Inner non-static class, so each SubscriptionBean needs an enclosing ExtBean instance.
         */
        public class SubscriptionBean implements Serializable {

            public String shortCut;
        }
    }
}
