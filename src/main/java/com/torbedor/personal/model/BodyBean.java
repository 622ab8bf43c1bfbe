/*
 * Plain nested data holder for a page body. It combines recommendation, user, sharing, voting,
 * activity, editing and banner sections, each as its own static class. It has no logic, and unlike
 * most beans in this package none of its classes implements Serializable.
 */
package com.torbedor.personal.model;

import java.util.List;

public class BodyBean {

    public List<RecommendBean> recommend;
    public List<UserListBean> userList;
    public boolean isLogin;
    public ShareDataBean shareData;
    public VoteBean vote;
    public ActivityBean activity;
    public EditInfoBean editInfo;
    public BannerBean banner;

    public static class RecommendBean {

        public UserBean user;
        public int id;
        public String name;
        public String content;
        public String source;
        public String upText;
        /**
         * Count fields are typed inconsistently: upText is a String, while downText and replyText
         * are ints.
         */
        public int downText;
        public int replyText;
        public int upNum;
        public int downNum;
        public boolean downStatus;
        public String publishTime;
        public ResBean res;

        public static class UserBean {

            public String name;
            public String nick;
            public String avatar;
        }

        public static class ResBean {
            public List<BookListBean> bookList;

            public static class BookListBean {

                public String bookName;
                /**
                 * bookId is an int here, whereas HotComment.ResBean.BookListBean holds it as a
                 * String.
                 */
                public int bookId;
            }
        }
    }

    public static class UserListBean {

        public int articleId;
        public String url;
        public String avatar;
        public String image;
    }

    public static class VoteBean {

        public String title;
        public int id;
        public String type;
        public String voteUrl;
        public List<OptionsBean> options;
        public int percent;
        public boolean join;

        public static class OptionsBean {

            public String id;
            public String desc;
            /**
             * image is typed Object, so this class places no constraint on its content; totalText
             * is an int, unlike the String upText in RecommendBean.
             */
            public Object image;
            public int total;
            public int totalText;
            public String buttonText;
            public boolean join;

        }
    }

    public static class ShareDataBean {

        /**
         * Action and Data keep capitalised names, unlike every other field in this file.
         */
        public String Action;
        public DataBean Data;

        public static class DataBean {

            public String title;
            public String summary;
            public String pos;
            public String url;
            public String type;
            public String shareType;
            public String picUrl;
        }
    }

    public static class EditInfoBean {

        public String content;
        public int activityId;
        public String upImgToast;
        public boolean caUpImg;
        public String activityDesc;
    }

    public static class ActivityBean {

        public int viewText;
        public String desc;
        public String bgImage;
        public int id;
        public String name;
        public String circleId;
        public TaskIntroBean taskIntro;
        public String commentDesc;
        public String commentUrl;

        public static class TaskIntroBean {

            public String title;
            public String desc;
        }
    }

    public static class BannerBean {

        public String url;
        public String image;
    }
}
