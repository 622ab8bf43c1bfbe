/*
 * Defines integer view types and the style names that content beans carry, and getViewType turns a
 * bean's style name into one of the item view types. Block types and item types are separate
 * integer sets whose values overlap, and a few names share a value, so a number alone does not
 * tell which name produced it. getViewType matches the style string exactly. A null, empty or
 * unlisted style yields ITEM_TYPE_DEFAULT, which is -1.
 */
package com.torbedor.personal.adapter.ViewHolder;

import android.text.TextUtils;

import com.torbedor.personal.model.HolderBean;

public class ViewType {

    // Block的类型
    public static final int BLOCK_VIEW_TYPE_DEFAULT		            = -1;
    /**
     * getViewType returns none of the BLOCK_VIEW_TYPE_ names, and their values from -1 to 14
     * overlap the item types below.
     */
    public static final int BLOCK_VIEW_TYPE_HEADER		            = 0;
    public static final int BLOCK_VIEW_TYPE_FOOTER		            = 1;
    public static final int BLOCK_VIEW_TYPE_AUTHOR		            = 2;

    public static final int BLOCK_VIEW_TYPE_TITLE           = 3;
    public static final int BLOCK_VIEW_TYPE_AUDIO           = 4;
    public static final int BLOCK_VIEW_TYPE_TEXT            = 5;
    public static final int BLOCK_VIEW_TYPE_IMAGE           = 6;
    public static final int BLOCK_VIEW_TYPE_BOOK            = 7;
    public static final int BLOCK_VIEW_TYPE_COMMENT         = 8;
    public static final int BLOCK_VIEW_TYPE_REPORT          = 9;
    public static final int BLOCK_VIEW_TYPE_AD		        = 10;
    /**
     * getViewType returns these three for books1, books2 and books5. Their values 11 to 13 fill
     * the gap between ITEM_TYPE_CIRCLE at 10 and the topic detail types, which start at 14.
     */
    public static final int ITEM_BOOK_STYLE_1               = 11;
    public static final int ITEM_BOOK_STYLE_2               = 12;
    public static final int ITEM_BOOK_STYLE_5               = 13;
    /**
     * This shares the value 13 with ITEM_BOOK_STYLE_5, so a switch on view types cannot list both
     * as case labels.
     */
    public static final int BLOCK_VIEW_TYPE_SPECIAL         = 13;
    public static final int BLOCK_VIEW_TYPE_SEND_GIFT       = 14;


    // 发现页Tab_item样式类型

    public static final int ITEM_TYPE_DEFAULT               = -1;
    /**
     * The discovery item types run from 0 to 10 without gaps, and each is reached from at least
     * one style name; ITEM_TYPE_TXT_CARD is reached from two.
     */
    public static final int ITEM_TYPE_AUDIO_CARD            = 0;
    public static final int ITEM_TYPE_TW_CARD               = 1;
    public static final int ITEM_TYPE_TXT_CARD              = 2;
    public static final int ITEM_TYPE_BOOK_LIST_CARD        = 3;
    public static final int ITEM_TYPE_BOOK_COMMENT_CARD     = 4;
    public static final int ITEM_TYPE_RECOMMEND_CARD        = 5;
    public static final int ITEM_TYPE_AD_CARD               = 6;
    public static final int ITEM_TYPE_RECOMMEND_USER_CARD   = 7;
    public static final int ITEM_TYPE_HOT_TOPIC             = 8;
    public static final int ITEM_TYPE_NOTE                  = 9;
    public static final int ITEM_TYPE_CIRCLE                = 10;

    // 话题详情item样式类型
    public static final int ITEM_TYPE_TOPIC_DETIAL_ACTIVITY = 14;
    public static final int ITEM_TYPE_TOPIC_DETAIL_BANNER = 15;
    public static final int ITEM_TYPE_TOPIC_DETAIL_VOTE_TEXT = 30;
    public static final int ITEM_TYPE_TOPIC_DETAIL_VOTE_IMAGE = 16;
    public static final int ITEM_TYPE_TOPIC_DETAIL_RECOMMEND_USERS = 31;
    public static final int ITEM_TYPE_TOPIC_DETAIL_VOTE_TW = 17;
    public static final int ITEM_TYPE_TOPIC_DETAIL_HOT_COMMENTS = 18;
    public static final int ITEM_TYPE_TOPIC_DISCUSS = 19;


    /**
     * getViewType returns this for the title_divide style.
     */
    public static final int ITEM_TYPE_DIVID_TITLE = 20;

    // 勋章
    public static final int ITEM_TYPE_RECV_TITLE = 21;
    /**
     * Medal types take 21 to 24, and getViewType returns ITEM_TYPE_AD_BANNER for the medal_banner
     * style.
     */
    public static final int ITEM_TYPE_RECV_MEDAL = 22;
    public static final int ITEM_TYPE_NOT_RECV_TITLE = 23;
    public static final int ITEM_TYPE_AD_BANNER = 24;

    // 礼物
    public static final int ITEM_TYPE_GIFT = 25;

    /**
     * getViewType returns this for mine_detail_talk, type 27 for mine_detail_my_works and the gift
     * type 25 for mine_detail_gift.
     */
    public static final int ITEM_TYPE_AUTHOR_TALK = 26;

    public static final int ITEM_TYPE_MY_WORKS= 27;

    /**
     * ITEM_TYPE_MY_VOICE and ITEM_TYPE_AUTHOR_RECV_TITLE both equal 28. getViewType maps
     * mine_detail_my_voice through the latter name, so that style and medal_author_recv_title
     * share one view type.
     */
    public static final int ITEM_TYPE_MY_VOICE= 28;
    public static final int ITEM_TYPE_AUTHOR_RECV_TITLE = 28;
    public static final int ITEM_TYPE_AUTHOR_NOT_RECV_TITLE = 29;
    /**
     * The string switch in getViewType compares style names case-sensitively, so "Audio" gets no
     * match.
     */
    public static final String STYLE_DIVIDE_TITLE		    = "title_divide";
    public static final String STYLE_AUDIO_CARD		        = "audio";
    public static final String STYLE_LONG_TW		        = "long_text";
    public static final String STYLE_SELF_PUBLISH           = "self_publish";
    public static final String STYLE_BOOKLIST		        = "booklist";
    public static final String STYLE_COMMENT		        = "comment";
    public static final String STYLE_RECOMMEND		        = "recommend";
    public static final String STYLE_AD		                = "ad";
    public static final String STYLE_RECOMMEND_USER		    = "recommend_user";
    public static final String STYLE_HOT_TOPIC              = "topic";
    public static final String STYLE_NOTE                   = "note";
    public static final String STYLE_CIRCLE                 = "circle";
    /**
     * This maps to the same text card type as self_publish.
     */
    public static final String STYLE_SELF_ADD              = "self_publish_add_chapter";
    /**
     * getViewType has no case for blockReadBooks, blockMyWorks or unknownType, so beans with these
     * styles get ITEM_TYPE_DEFAULT.
     */
    public static final String STYLE_BOOKS                 = "blockReadBooks";
    public static final String STYLE_WORKS                 = "blockMyWorks";
    public static final String STYLE_BOOKS_1                = "books1";
    public static final String STYLE_BOOKS_2                = "books2";
    public static final String STYLE_BOOKS_5                = "books5";
    public static final String STYLE_UNKNOWN                  = "unknownType";

    public static final String STYLE_TOPIC_DETAIL_ACTIVITY  = "activity";
    public static final String STYLE_TOPIC_DETIAL_BANNER = "banner";
    public static final String STYLE_TOPIC_DETAIL_VOTE_TEXT = "voteText";
    public static final String STYLE_TOPIC_DETAIL_VOTE_IMAGE = "voteImage";
    public static final String STYLE_TOPIC_DETAIL_RECOMMEND_USERS = "recommendUsers";
    public static final String STYLE_TOPIC_DETAIL_HOT_COMMENTS = "hotComments";
    public static final String STYLE_TOPIC_DETAL_DISCUSS = "discuss";
    public static final String STYLE_TOPIC_DETAIL_VOTE_TW = "voteTw";


    /**
     * The author and non-author medal titles are distinct styles, mapping to 28 and 29 versus 21
     * and 23.
     */
    public static final String STYLE_RECV_TITLE = "medal_recv_title";
    public static final String STYLE_NOT_RECV_TITLE = "medal_not_recv_title";
    public static final String STYLE_RECV_MEDAL = "medal_recv_item";
    public static final String STYLE_MEDAL_BANNER ="medal_banner";
    public static final String STYLE_AUTHOR_RECV_TITLE = "medal_author_recv_title";
    public static final String STYLE_AUTHOR_NOT_RECV_TITLE = "medal_author_not_recv_title";

    public static final String STYLE_MINE_DETAIL_TALK ="mine_detail_talk";
    public static final String STYLE_MINE_DETAIL_MY_WORKS ="mine_detail_my_works";
    public static final String STYLE_MINE_DETAIL_MY_VOICE ="mine_detail_my_voice";
    public static final String STYLE_MINE_DETAIL_GIFT ="mine_detail_gift";


    /**
     * holderBean must be non-null, because getStyleName is called on it without a check. The
     * result starts as -1 and is replaced only by a matching case.
     */
    public static int getViewType(HolderBean holderBean) {
        int viewType = ITEM_TYPE_DEFAULT;

        String style = holderBean.getStyleName();
        // The emptiness check also keeps a null style out of the switch, since a Java switch on a
        // null String throws.
        if (!TextUtils.isEmpty(style)) {
            switch (style) {
                case STYLE_AUDIO_CARD:
                    viewType = ITEM_TYPE_AUDIO_CARD;
                    break;
                case STYLE_LONG_TW:
                    viewType = ITEM_TYPE_TW_CARD;
                    break;
                // Both publish styles fall through to the text card type, 2.
                case STYLE_SELF_PUBLISH:
                case STYLE_SELF_ADD:

                    viewType = ITEM_TYPE_TXT_CARD;
                    break;
                case STYLE_BOOKLIST:
                    viewType = ITEM_TYPE_BOOK_LIST_CARD;
                    break;
                case STYLE_COMMENT:
                    viewType = ITEM_TYPE_BOOK_COMMENT_CARD;
                    break;
                case STYLE_RECOMMEND:
                    viewType = ITEM_TYPE_RECOMMEND_CARD;
                    break;
                case STYLE_AD:
                    viewType = ITEM_TYPE_AD_CARD;
                    break;
                case STYLE_RECOMMEND_USER:
                    viewType = ITEM_TYPE_RECOMMEND_USER_CARD;
                    break;
                case STYLE_NOTE:
                    viewType = ITEM_TYPE_NOTE;
                    break;
                case STYLE_CIRCLE:
                    viewType = ITEM_TYPE_CIRCLE;
                    break;
                case STYLE_HOT_TOPIC:
                    viewType = ITEM_TYPE_HOT_TOPIC;
                    break;
                case STYLE_DIVIDE_TITLE:
                    viewType = ITEM_TYPE_DIVID_TITLE;
                    break;
                case STYLE_TOPIC_DETAIL_ACTIVITY:
                    viewType = ITEM_TYPE_TOPIC_DETIAL_ACTIVITY;
                    break;
                case STYLE_TOPIC_DETIAL_BANNER:
                    viewType = ITEM_TYPE_TOPIC_DETAIL_BANNER;
                    break;
                case STYLE_TOPIC_DETAIL_VOTE_TEXT:
                    viewType = ITEM_TYPE_TOPIC_DETAIL_VOTE_TEXT;
                    break;
                case STYLE_TOPIC_DETAIL_VOTE_IMAGE:
                    viewType = ITEM_TYPE_TOPIC_DETAIL_VOTE_IMAGE;
                    break;
                case STYLE_TOPIC_DETAIL_VOTE_TW:
                    viewType = ITEM_TYPE_TOPIC_DETAIL_VOTE_TW;
                    break;
                case STYLE_TOPIC_DETAIL_RECOMMEND_USERS:
                    viewType = ITEM_TYPE_TOPIC_DETAIL_RECOMMEND_USERS;
                    break;
                case STYLE_TOPIC_DETAIL_HOT_COMMENTS:
                    viewType = ITEM_TYPE_TOPIC_DETAIL_HOT_COMMENTS;
                    break;
                case STYLE_TOPIC_DETAL_DISCUSS:
                    viewType = ITEM_TYPE_TOPIC_DISCUSS;
                    break;
                case STYLE_BOOKS_1:
                    viewType = ITEM_BOOK_STYLE_1;
                    break;
                case STYLE_BOOKS_2:
                    viewType = ITEM_BOOK_STYLE_2;
                    break;
                case STYLE_BOOKS_5:
                    viewType = ITEM_BOOK_STYLE_5;
                    break;
                case STYLE_RECV_TITLE:
                    viewType = ITEM_TYPE_RECV_TITLE;
                    break;
                // mine_detail_my_voice falls through to the author received-title type, 28.
                case STYLE_AUTHOR_RECV_TITLE:
                case STYLE_MINE_DETAIL_MY_VOICE:
                    viewType = ITEM_TYPE_AUTHOR_RECV_TITLE;
                    break;
                case STYLE_NOT_RECV_TITLE:
                    viewType = ITEM_TYPE_NOT_RECV_TITLE;
                    break;
                case STYLE_AUTHOR_NOT_RECV_TITLE:
                    viewType = ITEM_TYPE_AUTHOR_NOT_RECV_TITLE;
                    break;
                case STYLE_RECV_MEDAL:
                    viewType = ITEM_TYPE_RECV_MEDAL;
                    break;
                // The medal banner style reuses the ad banner type, 24.
                case STYLE_MEDAL_BANNER:
                    viewType = ITEM_TYPE_AD_BANNER;
                    break;
                case STYLE_MINE_DETAIL_TALK:
                    viewType = ITEM_TYPE_AUTHOR_TALK;
                    break;
                case STYLE_MINE_DETAIL_MY_WORKS:
                    viewType = ITEM_TYPE_MY_WORKS;
                    break;
                case STYLE_MINE_DETAIL_GIFT:
                    viewType = ITEM_TYPE_GIFT;
                    break;
                // Unlisted names such as blockMyWorks end here with the same -1 the variable
                // started with.
                default:
                    viewType = ITEM_TYPE_DEFAULT;
                    break;
            }
        }

        return viewType;
    }
}
