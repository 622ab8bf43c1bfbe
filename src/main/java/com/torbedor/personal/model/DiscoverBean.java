/*
 * Holds one page of discover feed data: paging counters, a list of cards and a list of users. Each
 * card fills whichever of its many optional fields its type uses. Card implements HolderBean by
 * returning its own type string and defines equality by id, so equality-based lookups in
 * collections match cards by id. fixAudioInfo walks the cards and hands each card's url, together
 * with its first audio item's own title, author and cover, to that item's inherited update call.
 * cloneAudioInfo and cloneException build a copy of an audio item whose error is a newly created
 * exception.
 */
package com.torbedor.personal.model;

import android.accounts.NetworkErrorException;
import android.text.Spanned;
import android.text.TextUtils;

import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.personal.util.CommonUtils2;
import com.torbedor.player.SubscribePlayTasker;

import java.io.Serializable;
import java.util.List;

public class DiscoverBean implements Serializable {

    public String ts;
    public String latest;

    public PageInfo page;
    public List<Card> data;

    public List<User> userList;

    public static class PageInfo implements Serializable {
        public int currentPage;
        public int totalPage;
        public int totalRecord;

    }

    public static class Card implements HolderBean, Serializable {

        public boolean showDividerLine = true;
        public boolean showDynamicTitle = false;

        public String topicContent;
        public String pic;
        public List<Topics> topics;
        public List<Ad> adList;
        public List<Book> books;
        public String id;

        public String tag;
        public String subTitle;
        public String author;
        public String bookAuthor;

        public String name;
        public String icon;
        public String summary;
        public String desc;
        public List<String> pics;
        public String url;
        public String type; // namecard
        public String authorUserId; //作者中心的userId
        public String authorHomeUrl; //作者中心首页h5的地址
        public String homepageUrl;

        public String content;
        public transient Spanned spanContent;
        public transient Spanned contentSimpleFormat; //简单内容格式 一个换行符--
        public String bookDetail;
        public String createTime;
        public String count;

        public String likeNum;
        public String likeNumString;
        public String viewNum;
        public String viewNumString;

        public String vote;
        public int position;


        public String chapterName;

        public long bookId;
        public String bookName;
        public AudioComment book;
        public AllBooksBean allBooksBean;

        public String noteContent;

        public User user;

        //圈子
        public String circleName;
        public String circlePic;
        public int fansCount;
        public String fansCountString;//粉丝数
        public String fansReply;
        public String fansReplyString;//粉丝的回复
        public List<User> userList;

        public boolean mIsRemarkSpread = false; //是否 点评展开所有
        public boolean mIsSummarySpread = false;   //是否 摘要展开所有

        /**
         * Uses the id's hash when id is set and the identity hash otherwise, which stays
         * consistent with equals: two cards with id "42" hash alike and compare equal.
         */
        @Override
        public int hashCode() {
            return this.id != null ? this.id.hashCode() : super.hashCode();
        }

        /**
         * A non-null id alone decides the result. A card with id "42" equals any card whose id is
         * "42" and never one whose id is null. When this card's id is null, only the same instance
         * is equal.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj instanceof Card) {
                Card temp = (Card) obj;
                if (this.id != null) {
                    return this.id.equals(temp.id);
                }
            }
            return super.equals(obj);
        }

        /**
         * Builds the span once from content after CommonUtils2.filterSpecChar and caches it in a
         * transient field, so it is rebuilt after deserialization. Empty content yields null and
         * is retried on every call. Content changes after a successful build are not reflected.
         */
        public Spanned getContentSimpleFormat() {
            //处理换行符--
            if (contentSimpleFormat == null) {
                contentSimpleFormat = TextUtils.isEmpty(content) ? null : PluginRely.fromHtml(CommonUtils2.filterSpecChar(content), 1);

            }

            return contentSimpleFormat;
        }

        @Override
        public String getStyleName() {
            return type;
        }

        public List<AudioInfo> audio;

        @Override
        public String toString() {
            return "CARD [ Id =" + id + "]";
        }
    }

    public static class User implements Serializable {
        public String url;
        public String avatar;
        public String avatarFrame;
        public String name;
        public String nick;
        public boolean showFollow;
        public boolean follow;
        public String manifesto;
        public boolean author;
    }

    public static class Topics implements Serializable {
        public String name;
        public String id;
        public String desc;
        public String url;
        public String type;
        public String imgUrl;


    }

    public static class Book implements Serializable {
        public String name;
        public String id;
        public String image;

    }

    public static class Ad implements Serializable {
        public String id;
        public String url;
        public String imgUrl;
        public String type;

    }

    /**
     * Inherits from SubscribePlayTasker the m-prefixed fields that cloneAudioInfo copies; id and
     * position here are separate from the inherited mPosition.
     */
    public static class AudioInfo extends SubscribePlayTasker {

        public String title;
        public String author;
        public String cover;
        public String listen;
        public String url;
        public String id;
        public int position;
        public String uuid;


    }

    public static class AudioComment implements Serializable {

        public String type;
        public String picUrl;
        public String bookId;
        public String bookAuthor;
        public String displayBookName;
        public String speackerName;


    }

    /**
     * A null bean or null data list makes this a no-op, and cards with null or empty audio lists
     * are skipped. Only the first audio item of each card is updated. Its own title, author and
     * cover are passed back, so the only outside value it receives is the card's url.
     */
    public static void fixAudioInfo(DiscoverBean discoverBean) {
        if (discoverBean != null && discoverBean.data != null) {
            for (Card card : discoverBean.data) {
                if (card.audio != null && card.audio.size() > 0) {
                    AudioInfo audioInfo = card.audio.get(0);
                    audioInfo.update(card.url, audioInfo.title, audioInfo.author, audioInfo.cover);
                }
            }
        }
    }

    /**
     * fromAudio must be non-null, since its fields are read without a check. Every field except
     * mError is assigned directly, so reference-typed values are shared between original and copy.
     * mError is rebuilt by cloneException.
     */
    public static AudioInfo cloneAudioInfo(AudioInfo fromAudio) {
        AudioInfo toAudio = new AudioInfo();
        toAudio.title = fromAudio.title;
        toAudio.author = fromAudio.author;
        toAudio.cover = fromAudio.cover;
        toAudio.listen = fromAudio.listen;
        toAudio.url = fromAudio.url;
        toAudio.mUrl = fromAudio.mUrl;
        toAudio.mPath = fromAudio.mPath;
        toAudio.mPosition = fromAudio.mPosition;
        toAudio.mPencent = fromAudio.mPencent;
        toAudio.mDuration = fromAudio.mDuration;
        toAudio.mPlayerState = fromAudio.mPlayerState;
        toAudio.mError = cloneException(fromAudio.mError);
        toAudio.uuid = fromAudio.uuid;
        toAudio.id = fromAudio.id;
        toAudio.position = fromAudio.position;
        toAudio.mDetailUrl = fromAudio.mDetailUrl;

        toAudio.mNotificationTitle = fromAudio.mNotificationTitle;
        toAudio.mNotificationMsg = fromAudio.mNotificationMsg;
        toAudio.mNotificationCoverUrl = fromAudio.mNotificationCoverUrl;
        toAudio.mNotificationCoverPath = fromAudio.mNotificationCoverPath;
        return toAudio;
    }

    /**
     * Returns a new exception carrying only the original's message. The stack trace, the cause and
     * the exact subclass are dropped. A null input, an empty class name, or any exception raised
     * during the class lookup returns null.
     */
    public static Exception cloneException(Exception exception) {
        if (null == exception) return null;
        try {
            String className = exception.getClass().getName();
            String message = exception.getMessage();
            if (TextUtils.isEmpty(className)) return null;
            // The class is looked up only for the type test below; no instance of it is created.
            Class clazz = Class.forName(className);
            // Only NetworkErrorException and its subclasses keep that type; for example, an
            // original IOException becomes a plain Exception with the same message.
            if (NetworkErrorException.class.isAssignableFrom(clazz)) {
                return new NetworkErrorException(message);
            } else {
                return new Exception(message);
            }
        } catch (Exception e) {
        }
        return null;
    }
}
