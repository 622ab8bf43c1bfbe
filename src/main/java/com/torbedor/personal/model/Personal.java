/*
 * Gathers what one user's home page shows, from profile and game data to book cards, medals, gifts
 * and red-packet settings, and derives the page title and display name from the profile and the
 * visitor flag.
 */
package com.torbedor.personal.model;

import android.text.TextUtils;

import com.torbedor.personal.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Personal implements Serializable {
    public UserInfo mUserInfo;
    public GameProfile mGameProfile;
    public AuthorTalk mAuthorTalk;
    public boolean isShowFollowBtn;
    public boolean isShowEdit;
    public boolean isShowFeed;
    public ArrayList<String> medalImageList = new ArrayList<String>();

    public List<HolderBean> mBookCards = new ArrayList<>();

    public boolean mIsVisitor;
    public Gifts mGifts;
    public String mRedPacketUrl;
    public boolean mRedPacketIsShow;
    public String mVisitorName;//访客昵称

    /**
     * 获取此人主页的title
     */
    public int getTitle() {
        // A visitor's title follows mUserInfo.sex: m gives his, f gives her, anything else, null
        // included, gives its; the owner sees my.
        int title;
        // 自己
        title = mIsVisitor ? ("m".equals(mUserInfo.sex) ? R.string.personal_titlebar_title_his : ("f".equals(mUserInfo.sex) ? R.string.personal_titlebar_title_her : R.string.personal_titlebar_title_its)) : R.string
                .personal_titlebar_title_my;

        return title;
    }

    public String getUserName() {
        // A non-empty nick wins; otherwise visitors see mVisitorName and the owner sees the
        // account user name.
        if (!TextUtils.isEmpty(mUserInfo.nick)) {
            return mUserInfo.nick;
        } else {
            return mIsVisitor ? mVisitorName : mUserInfo.userName;
        }
    }
}
