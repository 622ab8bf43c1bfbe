/*
 * Holds the medal page response: a String status code, a message, and a Body. The Body carries the
 * user header, the received and not-received medal lists, an optional pop-up and ad, share QR
 * fields, and a separate author medal section. Of the BaseData methods, only getCode() reads a
 * field; the others return fixed values.
 */
package com.torbedor.personal.model.medal;

import java.io.Serializable;
import java.util.List;

/**
 * 勋章页面数据
 */
public class MedalPage extends BaseData implements Serializable {

    /**
     * Server status, read by getCode().
     */
    public String code;
    public String msg;
    public Body   body;

    @Override
    public void addAll(int index, Object other) {

    }

    @Override
    public void addAll(Object other) {

    }

    @Override
    public int getCode() {
        // Integer.parseInt throws NumberFormatException when code is null or not a decimal
        // integer; "200" gives 200.
        return Integer.parseInt(code);
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public List getList() {
        return null;
    }

    @Override
    public String getStyleName() {
        // getStyleName comes from HolderBean and gives null here.
        return null;
    }

    @Override
    public boolean hasMore() {
        return false;
    }

    @Override
    public boolean isEmpty() {
        // Because this is always false, MultiShapePresenter.onFail shows a load-more error
        // whenever a MedalPage is already stored, rather than the empty view.
        return false;
    }

    @Override
    public boolean loadDataError() {
        return false;
    }

    /**
     * Payload of the medal page; every part may be absent from the response and then stays null,
     * or 0 for receivedMedalCount.
     */
    public static final class Body implements Serializable{

        public String pageTitle;
        public UserInfo userInfo;
        /**
         * Received and not-received medals come as two separate lists, and AuthorMedal repeats the
         * same split for author medals.
         */
        public List<Medal> hasReceivedList; // 已获得勋章
        public List<Medal> notReceiveList; // 未获得勋章
        public Pop pop;
        public Ad ad;

        public String qrText;
        public String qrImg;
        public int receivedMedalCount;  //获得的勋章数目
        public AuthorMedal authorMedal;


        /**
         * Author medals, kept apart from the user's own lists, with a tip line and a rights
         * notice.
         */
        public static final class AuthorMedal implements Serializable{
            public String medalTip;
            public List<Medal> hasReceivedList; // 已获得勋章
            public List<Medal> notReceiveList; // 未获得勋章
            public RightsExplain rightsExplain; //创作权益说明
        }


        /**
         * The rights notice shows only when isShow is true, with title as its text and url as its
         * link.
         */
        public static final class RightsExplain implements Serializable{
            public boolean isShow; //是否展示
            public String title;    //创作权益说明文案
            public String url;      //跳转链接
        }

        /**
         * Adds a numeric type and a belongsList of MedalDetail entries to every MedalDetail field,
         * so a Medal can go wherever a MedalDetail is expected.
         */
        public static final class Medal extends MedalDetail implements Serializable{
            public int type;   //勋章类型
            public List<MedalDetail> belongsList;

            public void setType(int type) {
                this.type = type;
            }
        }

        public static final class UserInfo implements Serializable{
            public String userNmae;
            public String userNick;
            public String profileImg;       //背景图地址
            public String avatar;
            public String bgColor;
            public String gender;

            /** 是否可以打开个人页面 */
            public boolean canJumpProfile;
            public String cannotJumpTip;// 提示文案
            // 访客登录信息
            public boolean isVisitor; // 是否是访客状态
            public boolean isCommonUser; // 是否是普通用户
            public boolean hasBook; // 是否有书
        }

        /**
         * Pop-up content naming one medal by id, with its title, image and name.
         */
        public static final class Pop implements Serializable{
            public String title;
            public String image;
            public String name;
            public String id; // 勋章id
        }

        /**
         * Ad slot that shows only when isShow is true; it carries both an adpId and an id next to
         * its image and link.
         */
        public static final class Ad implements Serializable{
            public boolean isShow;
            public String adpId;
            public String image;
            public String url;

            public String id;
        }

    }

}
