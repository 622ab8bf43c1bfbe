/*
 * Holds a user's personal-center profile: names, avatar, level, follower and circle counts, page
 * URLs for editing, following, fans, reporting, privacy, verification, VIP and author pages, plus
 * rank and reading-time values. getUserGroup turns the group code into a display label, and the
 * read-time accessors wrap the public totalTime and todayTime fields.
 */
package com.torbedor.personal.model;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 个人中心个人信息模型类
 */

public class UserInfo implements Serializable {

    public String userName;
    public String nick;
    public String url;
    public String avatar;
    public String avatarFrame;
    public String levelUrl;
    public String level;
    public String profile;
    public String authorProfile;
    public String fansCount;
    public String editUrl;
    public String circleUrl;
    public String streamerId;
    public String followersUrl;
    /**
     * Follower and following counts are ints, while fansCount is kept as text.
     */
    public int followersCount;
    public int circleCount;
    public String followingUrl;
    public int followingCount;
    //关注-粉丝页面
    public String fansCountUrl;
    //举报
    public String reportUrl;

    public boolean isCommonUser;
    public boolean isFollow;

    //sex  m:男 f:女
    public String sex;

    //隐私设置
    public String privacyUrl;

    //设置页面--头像认证
    public String verificationUrl;

    public boolean isVerification;
    public String authorId;
    public String status;

    //设置页面--会员入口
    public String userVipStatus;
    public String vipUrl;

    public boolean isVip;

    public String roomId;//直播间id

    public String userGroup;//作者、机构标签
    //设置页面--作家入口
    public String authorDetailUrl;
    public String authorRankUrl;

    public AuthorRankTag mAuthorRankTag;

    public boolean vInfoTag;

    public String vInfoIntro;

    public String verificationIntro; //头像认证

    public long readTime;

    public long rank;
    public String rankContent;

    public long lastRank;

    public String userTagName;
    public String userTag;

    public String getUserGroup() {
        // author maps to the author label and cp to the organization label; null, empty or any
        // other code gives an empty string, never null.
        if (!TextUtils.isEmpty(userGroup)) {
            if (userGroup.equals("author")) {
                return "作者";
            } else if (userGroup.equals("cp")) {
                return "机构";
            } else {
                return "";
            }
        }
        return "";
    }

    /**
     * Public, so code can bypass the read-time setters; the getters return these fields unchanged.
     */
    public long totalTime;
    public long todayTime;

    public void setTotalReadTime(long totalReadTime) {
        this.totalTime = totalReadTime;
    }

    public long getTotalReadTime() {
        return totalTime;
    }

    public void setTodayReadTime(long todayReadTime) {
        this.todayTime = todayReadTime;
    }

    public long getTodayReadTime() {
        return todayTime;
    }
}
