/*
 * Holds the personal image page response: a String status code, a message, and a Body. The Body
 * carries the user header with a gender edit link, preferred book category tags, a strip of medal
 * images, reading statistics and share QR fields.
 */
package com.torbedor.personal.model.medal;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The BaseData overrides below return fixed values, as in MedalPage; getCode() parses the String
 * code field, and isEmpty() is never true.
 */
public class Profile extends BaseData implements Serializable {

    public String code;
    public String msg;
    /**
     * Null until filled from the response; every nested section may also be missing.
     */
    public Body   body;

    public static final class Body implements Serializable {

        public String                pageTitle;
        public UserInfo              userInfo;
        /**
         * Each Tag gives a category name, a preference rate and a display flag.
         */
        public ArrayList<Tag>        cateTags;    // 书籍分类
        public MedalInfo             medalInfo;   // 勋章
        public StaticsData           staticsData;
        public String                qrText;
        public String                qrImg;
        /**
         * Share flag for the page, next to the qrText and qrImg share fields.
         */
        public boolean               canShare;

        public static final class UserInfo implements Serializable {
            public String               userNick;
            public String               profileImg;      // 背景图地址
            public String               profileId;       // 背景图id
            public String               profileName;     // 背景图名称
            public String               avatar;
            public String               gender;
            public String               userName;
            public String               bgColor;
            public String               avatarFrame;
            /**
             * Gender edit entry: canEdit says whether editing is allowed, and url is where the
             * edit leads.
             */
            public EditGender            editGender;
            public static final class EditGender implements Serializable{
                public String url;
                public boolean canEdit; // 是否可以编辑
            }
        }

        public static final class Tag implements Serializable {

            public String name;
            /**
             * rate is a String, so the percentage is kept as sent and never parsed.
             */
            public String rate; // 偏好百分比
            public boolean display;
        }

        public static final class MedalInfo implements Serializable {

            /**
             * isShow gates the whole medal strip; defaultText stands in when no medal has been
             * received yet.
             */
            public boolean              isShow;
            public String               defaultText; // 还未获勋章时的默认文案
            /**
             * Each ImageInfo carries only an image address, so the strip has no names or ids.
             */
            public List<ImageInfo>      list;


            public static final class ImageInfo implements Serializable {

                public String image;
            }
        }

        public static final class StaticsData implements Serializable {

            public String               expText;
            /**
             * LaunchTimeInfo and ReadTimeInfo share one shape: a total and a week figure, each
             * with num, title and unit, plus a url. ReadBookInfo is a single flat figure with its
             * own url.
             */
            public LaunchTimeInfo       launchTimeInfo;
            public ReadBookInfo         readBookInfo;
            public ReadTimeInfo         readTimeInfo;


            public static final class LaunchTimeInfo implements Serializable {

                public Total                total;
                public Week                 week;
                public String               url;


                public static final class Total implements Serializable {

                    /**
                     * num is a String like every other figure here, so it is shown as received
                     * with its unit beside it.
                     */
                    public String               num;
                    public String               title;
                    public String               unit;
                }

                public static final class Week implements Serializable {

                    public String               num;
                    public String               title;
                    public String               unit;
                }
            }

            public static final class ReadBookInfo implements Serializable {

                public String               num;
                public String               title;
                public String               unit;
                public String               url;
            }

            public static final class ReadTimeInfo implements Serializable {

                public Total                total;
                public Week                 week;
                public String               url;


                public static final class Total implements Serializable {

                    public String               num;
                    public String               title;
                    public String               unit;
                }

                public static final class Week implements Serializable {

                    public String               num;
                    public String               title;
                    public String               unit;
                }
            }
        }
    }

    @Override
    public List getList() {
        return null;
    }

    @Override
    public void addAll(Object other) {

    }

    @Override
    public void addAll(int index, Object other) {

    }

    @Override
    public int getCode() {
        // Same parse as MedalPage: a null or non-numeric code throws NumberFormatException.
        return Integer.parseInt(code);
    }

    @Override
    public boolean hasMore() {
        return false;
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public boolean loadDataError() {
        return false;
    }

    @Override
    public String getStyleName() {
        // HolderBean's style name gives null here.
        return null;
    }
}
