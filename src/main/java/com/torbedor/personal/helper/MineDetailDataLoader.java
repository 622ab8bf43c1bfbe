/*
 * Loads the data for a user's personal home page into an AuditionPresenter: a timestamp-paged
 * activity feed, the header profile (which can be served from cache), and a page-numbered voice
 * list. Each load builds a parameter map, adds sign parameters, appends the encoded query to a
 * base URL plus "&pluginVersion=57", and hands a listener to PluginRely.getUrlString. Listeners
 * parse the response, store shared state on the presenter (personal, discoverBean, lastTimestamp,
 * the no-more-data flag), and post view updates with PluginRely.runOnUiThread. One boolean flag
 * per request kind blocks overlapping calls; the listener clears it on event 5, 0 or -1.
 */
package com.torbedor.personal.helper;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.torbedor.iReader.compat.personal.OppoCompat;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.personal.model.AllBooksBean;
import com.torbedor.personal.model.AuthorRankTag;
import com.torbedor.personal.model.AuthorTalk;
import com.torbedor.personal.model.DiscoverBean;
import com.torbedor.personal.model.GameProfile;
import com.torbedor.personal.model.Gifts;
import com.torbedor.personal.model.HolderBean;
import com.torbedor.personal.model.Personal;
import com.torbedor.personal.model.UserInfo;
import com.torbedor.personal.model.VerticalBookBean;
import com.torbedor.personal.presenter.AuditionPresenter;
import com.torbedor.personal.util.CommonUtils2;
import com.torbedor.personal.util.SignParamHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MineDetailDataLoader extends TalkLikeHelper {
    /**
     * Base endpoints that end in "?". The caller appends the encoded parameters and then
     * "&pluginVersion=57" when the request is made.
     */
    private static String homeLineUrl = PluginRely.URL_BASE_PHP + "/zyuc/api/homepage/home/line?";
    private static String homeIndexUrl = PluginRely.URL_BASE_PHP + "/zyuc/api/homepage/home/index?";
    private static String playUrl = PluginRely.URL_BASE_PHP + "/zyuc/api/homepage/home/play?";

    /**
     * Unlike the private endpoints above, these detail URLs already carry their plugin query, so
     * callers can use them as they are.
     */
    public static final String tingDetailUrl = PluginRely.URL_BASE_PHP + "/zybc/ting/detail?plug=57";
    public static final String dakaDetailUrl = PluginRely.URL_BASE_PHP + "/zybc/daka/detail?plug=57";

    /**
     * Only the id 26 maps to the ting detail URL. Every other value, including 0 and negative ids,
     * falls through to the daka detail URL.
     */
    public static String getVoiceAlbumUrl(int albumId) {
        if (albumId == 26) {
            return tingDetailUrl;
        }
        return dakaDetailUrl;
    }

    /**
     * Each flag is set before its request is sent, and only the matching listener clears it, on
     * event 5, 0 or -1. While a flag is true, another call of the same kind returns without
     * sending anything. If none of those events ever arrives, the flag stays true.
     */
    private boolean mainLoading = false;  //判断loading是否在progress
    private boolean homeLoading = false;
    private boolean voiceLoading = false;

    /**
     * Holds the view and the shared page state that every listener writes to. Listeners check it
     * for null before touching the view.
     */
    private AuditionPresenter presenter;

    public MineDetailDataLoader(AuditionPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Loads one page of the feed. A lastTs of 0 or less requests the first page; a positive value
     * continues from that cursor. The method is synchronized on this loader, but the flag is
     * cleared later inside the listener on the network callback.
     */
    public synchronized void loadMainData(final long lastTs, String visitorName) {
        if (mainLoading) {
            return;
        }
        mainLoading = true;
        Map<String, String> params = new HashMap<>();
        params.put("usr", PluginRely.getUserName());
        SignParamHelper.addSignParam(params);
        // The page size is fixed at 10 cards per request.
        params.put("size", String.valueOf(10));
        // The cursor is only sent for continuation pages. A first-page request leaves it out
        // entirely rather than sending 0.
        if (lastTs > 0) {
            params.put("lastTs", String.valueOf(lastTs));
        }
        if (!TextUtils.isEmpty(visitorName)) {
            params.put("visitorName", visitorName);
        }
        String url = homeLineUrl + CommonUtils2.getUrledParamStr(params, "usr");

        PluginRely.IPluginHttpListener lis = new PluginRely.IPluginHttpListener() {

            @Override
            public <T> void onHttpEvent(int event, Object obj, Object... args) {
                switch (event) {
                    // Events -1 and 0 are both treated as failure. The boolean passed to
                    // showLoadMoreErr tells the view whether a continuation page failed (true) or
                    // the first page failed (false).
                    case -1:
                    case 0:  //failure
                        if (presenter != null && presenter.isViewAttached()) {
                            PluginRely.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The view can detach between posting and running, so
                                    // attachment is checked again on the UI thread. The same check
                                    // appears in every runnable in this class.
                                    if (presenter.isViewAttached()) {
                                        presenter.getView().showLoadMoreErr(lastTs > 0);
                                    }
                                }
                            });
                        }
                        mainLoading = false;
                        break;
                    case 5:  // success
                        // A non-string result, or a view that has already detached, drops the
                        // response silently. The flag is still cleared below.
                        if (obj != null && obj instanceof String) {
                            if (presenter != null && presenter.isViewAttached()) {
                                // Parsing runs on the callback thread, and parseDynamicFeed posts
                                // its own UI work. It catches every exception itself, so the flag
                                // reset that follows always runs.
                                parseDynamicFeed((String) obj, lastTs, visitorName);
                            }
                        }
                        mainLoading = false;
                        break;
                    default:
                        break;
                }
            }
        };

        // Unlike the header request, this call passes no cache listener, so feed pages come only
        // from the network response.
        PluginRely.getUrlString(false, url + "&pluginVersion=57", lis, null);
    }

    /**
     * 加载个人首页头部
     */
    public void loadHomePageData(String visitorName, final boolean isRefresh) {
        if (homeLoading) {
            return;
        }
        homeLoading = true;
        Map<String, String> params = new HashMap<>();
        params.put("usr", PluginRely.getUserName());
        SignParamHelper.addSignParam(params);
        if (!TextUtils.isEmpty(visitorName)) {
            params.put("visitorName", visitorName);
        }

        String url = homeIndexUrl + CommonUtils2.getUrledParamStr(params, "usr");

        final PluginRely.IPluginHttpListener homeLis = new PluginRely.IPluginHttpListener() {

            @Override
            public <T> void onHttpEvent(int event, Object obj, Object... args) {
                switch (event) {
                    // homeLoading is cleared before parsing starts, so a new header load can begin
                    // while this response is still being bound.
                    case 5:
                        homeLoading = false;
                        if (obj != null && obj instanceof String) {
                            if (presenter != null && presenter.isViewAttached()) {
                                // When parsePersonal returns null, presenter.personal is
                                // overwritten with null and the view is bound with null.
                                final Personal personal = parsePersonal((String) obj, isRefresh);
                                presenter.personal = personal;
                                PluginRely.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (presenter.isViewAttached()) {
                                            // The runnable reads presenter.personal when it runs,
                                            // not the local copy, so it binds whatever value was
                                            // stored last, possibly by the cache listener.
                                            presenter.getView().bindHomePageData(presenter.personal, false, isRefresh);
                                        }
                                    }
                                });
                            }
                        } else {
                            // A success event carrying no string is treated like a failure, and
                            // the view is bound with null.
                            if (presenter != null && presenter.isViewAttached()) {
                                PluginRely.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (presenter.isViewAttached()) {
                                            presenter.getView().bindHomePageData(null, false, isRefresh);
                                        }
                                    }
                                });
                            }
                        }
                        break;
                    case -1:
                    case 0:
                        homeLoading = false;
                        // This branch checks getView() for null before posting rather than
                        // isViewAttached(). The attachment check inside the runnable still decides
                        // whether binding happens.
                        if (presenter != null && presenter.getView() != null) {
                            PluginRely.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (presenter.isViewAttached()) {
                                        presenter.getView().bindHomePageData(null, false, isRefresh);
                                    }
                                }
                            });
                        }
                        break;
                    default:
                        break;
                }
            }
        };

        // Receives the cached response text. It returns true only when that text parses into a
        // non-null Personal. In that case it stores the result and binds it with the second
        // argument true, to mark cached data.
        PluginRely.IPluginHttpCacheListener cacheListener = new PluginRely.IPluginHttpCacheListener() {
            @Override
            public <T> boolean isCacheAvailable(String response, Object... args) {
                if (response != null && presenter != null) {
                    Personal personal = parsePersonal(response, isRefresh);
                    if (personal != null) {
                        presenter.personal = personal;
                        if (presenter.isViewAttached()) {
                            PluginRely.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (presenter.isViewAttached()) {
                                        presenter.getView().bindHomePageData(presenter.personal, true, isRefresh);
                                    }
                                }
                            });
                        }
                        // Note that the object is stored on the presenter even when the view is
                        // detached; only the binding is skipped.
                        return true;
                    }
                }
                return false;
            }
        };
        // This call enables caching and supplies both listeners, so both can bind data. The second
        // argument of bindHomePageData tells the view which source the data came from (true for
        // cache, false for network).
        PluginRely.getUrlString(true, url + "&pluginVersion=57", homeLis, cacheListener);
    }


    /**
     * Parses one feed page and decides among four outcomes: the end-of-list code, no newer cursor,
     * a page to merge, or a missing body. Any exception shows the footer error instead.
     */
    private void parseDynamicFeed(String response, final long lastTs, final String name) {
        try {
            final JSONObject json = new JSONObject(response);
            int errCode = json.optInt("code");
            // 53002 已经达到最后一条
            if (errCode == 53002) {
                if (presenter.isViewAttached()) {
                    PluginRely.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (presenter.isViewAttached()) {
                                presenter.setIsNoMoreData(true);
                                presenter.getView().setIsShowFeed(false);
                            }
                        }
                    });
                }
                return;
            }
            JSONObject body = json.optJSONObject("body");

            if (body != null) {
                final long bodyLastTs = body.optLong("lastTs");
                final String nick = body.optString("nick");
                final String avatar = body.optString("avatar");//作者头像
                final String avatarFrame = body.optString("avatarFrame");//作者头像框
                // A cursor of 0, or one equal to the previous page's cursor, means no newer data
                // arrived. For example, if the previous page stored lastTimestamp 1700 and this
                // response also returns 1700, the view shows "no more" and nothing is merged.
                if (bodyLastTs == 0 || presenter.lastTimestamp == bodyLastTs) {
                    if (presenter.isViewAttached()) {
                        PluginRely.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (presenter.isViewAttached()) {
                                    presenter.setIsNoMoreData(true);
                                    presenter.getView().showNoMore();

                                }
                            }
                        });
                    }
                    return;
                }
                // The cursor is updated on the callback thread before the cards are parsed. A
                // later fastjson failure therefore leaves the new cursor in place.
                presenter.setIsNoMoreData(false);
                presenter.lastTimestamp = bodyLastTs;
                // The body is serialized back to text so that fastjson can map it onto
                // DiscoverBean.
                final DiscoverBean discoverBean = JSON.parseObject(body.toString(), DiscoverBean.class);

                if (discoverBean != null && discoverBean.data != null) {
                    // Every card gets its own new User object. The object is filled from the
                    // body-level nick, avatar and frame and the name passed by the caller, so all
                    // cards on the page show the same author.
                    for (DiscoverBean.Card c : discoverBean.data) {
                        c.user = new DiscoverBean.User();
                        c.user.name = name;
                        c.user.nick = nick;
                        c.user.avatar = avatar;
                        c.user.avatarFrame = avatarFrame;
                    }
                }
                DiscoverBean.fixAudioInfo(discoverBean);
                if (presenter.isViewAttached()) {
                    PluginRely.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (presenter.isViewAttached()) {
                                // The merge runs on the UI thread. The first page, or a presenter
                                // without cards, adopts the new bean directly; later pages append
                                // their cards to the existing list.
                                if (presenter.discoverBean != null && presenter.discoverBean.data != null) {
                                    if (discoverBean.data != null) {
                                        presenter.discoverBean.data.addAll(discoverBean.data);
                                    }
                                } else {
                                    presenter.discoverBean = discoverBean;
                                }
                                // Only on a first-page load is the first card of the merged list
                                // flagged to show the section title.
                                if (lastTs <= 0 && presenter.discoverBean.data != null && presenter.discoverBean.data.size() > 0) {
                                    presenter.discoverBean.data.get(0).showDynamicTitle = true;
                                }
                                // The view receives only the new page's bean, while the presenter
                                // keeps the merged list.
                                presenter.getView().bindDynamicData(discoverBean);
                            }
                        }
                    });
                }
            } else {
                // A response without a body ends paging and binds null.
                if (presenter.isViewAttached()) {
                    PluginRely.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (presenter.isViewAttached()) {
                                presenter.setIsNoMoreData(true);
                                presenter.getView().bindDynamicData(null);
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            // Malformed JSON or a fastjson mapping error lands here. The caller still clears
            // mainLoading, because the exception does not escape this method.
            if (presenter.isViewAttached()) {
                PluginRely.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (presenter.isViewAttached()) {
                            presenter.getView().showMainFooterError();
                        }
                    }
                });
            }
        }
    }


    /**
     * Builds a Personal from the header response. It returns null when the text is not a JSON
     * object or has no body. If an exception occurs after the object is created, it is returned
     * with only the fields filled up to that point.
     */
    private Personal parsePersonal(String response, boolean isRefresh) {
        Personal personal = null;
        try {
            JSONObject json = new JSONObject(response);
            JSONObject body = json.optJSONObject("body");
            if (body != null) {
                personal = new Personal();
                JSONObject isShowFollowObj = body.optJSONObject("isShowFollow");
                if (isShowFollowObj != null) {
                    // A missing isShowFollow object leaves the follow flag at its default. When
                    // the object is present but the key is absent, the value is false.
                    personal.isShowFollowBtn = isShowFollowObj.optBoolean("isShow", false);
                }
                JSONObject isShowEdit = body.optJSONObject("isShowEdit");
                if (isShowEdit != null) {
                    personal.isShowEdit = isShowEdit.optBoolean("isShow");
                }
                // Each medal entry contributes its image string in array order. An empty array
                // gives an empty list, while a missing key leaves the list unset.
                JSONArray imageListJA = body.optJSONArray("medalInfoList");
                if (imageListJA != null) {
                    personal.medalImageList = new ArrayList<>();
                    for (int i = 0; i < imageListJA.length(); i++) {
                        JSONObject imageJO = imageListJA.optJSONObject(i);
                        personal.medalImageList.add(imageJO.optString("image"));
                    }
                }

                JSONObject redpackedtObj = body.optJSONObject("redpacket");
                if (redpackedtObj != null) {
                    personal.mRedPacketIsShow = redpackedtObj.optBoolean("isShow");
                    personal.mRedPacketUrl = redpackedtObj.optString("url");
                }
                // The visitor flag defaults to true when absent, so a response without it is
                // treated as visitor mode.
                personal.mIsVisitor = body.optBoolean("isVisitor", true); //是否访客模式
                personal.mVisitorName = body.optString("visitorName");    //被访客模式的人
                // parseUserInfo dereferences the userInfo object without a null check. If that
                // object is absent, the exception jumps to the catch below, and the game profile,
                // gifts, cards, feed flag and talk entry are all left unset.
                personal.mUserInfo = parseUserInfo(body);
                personal.mGameProfile = parseGameProfile(body);
                // Gifts takes the whole body and reads its own fields from it.
                personal.mGifts = new Gifts(body);

                // Block cards are parsed after the profile fields, so they depend on everything
                // above succeeding.
                personal.mBookCards = parseBlockList(body);

                personal.isShowFeed = body.optBoolean("isShowFeed");

                // 读者说入口
                JSONObject talkShow = body.optJSONObject("talkShow");
                // The talk entry is created only when the body has a talkShow object and the
                // compat check returns false.
                if (talkShow != null && !OppoCompat.isRunningInOppo()) {
                    personal.mAuthorTalk = new AuthorTalk(talkShow);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return personal;
    }

    /**
     * Copies the userInfo object field by field. Nested objects (vInfo, verification, vip, level,
     * followers, following, circle, readRank, authorRank, liveInfo) are optional, and their fields
     * keep their defaults when the object is absent.
     */
    private UserInfo parseUserInfo(JSONObject json) {
        JSONObject userInfo = json.optJSONObject("userInfo");
        UserInfo parsedUserInfo = new UserInfo();
        parsedUserInfo.userName = userInfo.optString("userName");
        parsedUserInfo.userTag = userInfo.optString("userTag");
        parsedUserInfo.userTagName = userInfo.optString("userTagName");
        parsedUserInfo.nick = userInfo.optString("nick");
        parsedUserInfo.avatar = userInfo.optString("avatar");
        parsedUserInfo.avatarFrame = userInfo.optString("avatarFrame");
        parsedUserInfo.sex = userInfo.optString("sex");
        parsedUserInfo.profile = userInfo.optString("profile");
        parsedUserInfo.authorProfile = userInfo.optString("authorProfile");
        parsedUserInfo.url = userInfo.optString("url");
        parsedUserInfo.userGroup = userInfo.optString("userGroup");
        parsedUserInfo.isFollow = userInfo.optBoolean("isFollow", false);
        parsedUserInfo.fansCount = userInfo.optString("fansCount");
        parsedUserInfo.fansCountUrl = userInfo.optString("fansCountUrl");
        parsedUserInfo.privacyUrl = userInfo.optString("privacyUrl");
        parsedUserInfo.reportUrl = userInfo.optString("reportUrl");
        parsedUserInfo.authorDetailUrl = userInfo.optString("authorDetailUrl");
        parsedUserInfo.editUrl = userInfo.optString("editUrl");
        parsedUserInfo.isCommonUser = userInfo.optBoolean("isCommonUser");
        parsedUserInfo.authorId = userInfo.optString("authorId");
        JSONObject userVInfo = userInfo.optJSONObject("userVInfo");
        // The VIP status string is read from userInfo itself, so it is set whether or not
        // userVInfo exists.
        parsedUserInfo.userVipStatus = userInfo.optString("userVipStatus");
        if (userVInfo != null) {
            parsedUserInfo.vInfoTag = userVInfo.optBoolean("tag");
            parsedUserInfo.vInfoIntro = userVInfo.optString("intro");
        }
        JSONObject verification = userInfo.optJSONObject("verification");
        if (verification != null) {
            parsedUserInfo.verificationIntro = verification.optString("intro");
            parsedUserInfo.verificationUrl = verification.optString("url");
            parsedUserInfo.isVerification = verification.optBoolean("isVerification");
        }

        JSONObject vip = userInfo.optJSONObject("vip");
        if (vip != null) {
            parsedUserInfo.isVip = vip.optBoolean("isVip", false);
            parsedUserInfo.vipUrl = vip.optString("url");
        }
        JSONObject levelJson = userInfo.optJSONObject("level");
        if (levelJson != null) {
            parsedUserInfo.level = levelJson.optString("level");
            parsedUserInfo.levelUrl = levelJson.optString("url");
        }
        JSONObject followers = userInfo.optJSONObject("followers");
        if (followers != null) {
            parsedUserInfo.followersCount = followers.optInt("countNum");
            parsedUserInfo.followersUrl = followers.optString("url");
        }

        JSONObject following = userInfo.optJSONObject("following");
        if (following != null) {
            parsedUserInfo.followingCount = following.optInt("countNum");
            parsedUserInfo.followingUrl = following.optString("url");
        }

        JSONObject circle = userInfo.optJSONObject("circle");
        if (circle != null) {
            parsedUserInfo.circleCount = circle.optInt("countNum");
            parsedUserInfo.circleUrl = circle.optString("url");
        }

        parsedUserInfo.readTime = userInfo.optLong("readTime");
        // Today's time is the local reading time divided by 60. The total adds the server's
        // readTime to the local all-time count and divides by 3600; for example, 5400 plus 1800
        // gives 7200, which passes 2.
        parsedUserInfo.setTodayReadTime(PluginRely.getTodayReadingTime() / 60);
        parsedUserInfo.setTotalReadTime((parsedUserInfo.readTime + PluginRely.getLocalAllReadingTime()) / 3600);

        JSONObject readRank = userInfo.optJSONObject("readRank");
        if (readRank != null) {
            parsedUserInfo.rank = readRank.optLong("rank");
            parsedUserInfo.lastRank = readRank.optLong("lastRank");
        }
        // The rank tag is parsed from userInfo, not from the body, and is null when absent.
        parsedUserInfo.mAuthorRankTag = parseAuthorRankTag(userInfo);
        JSONObject authorRank = userInfo.optJSONObject("authorRank");
        if (authorRank != null) {
            parsedUserInfo.authorRankUrl = authorRank.optString("url");
            parsedUserInfo.rankContent = authorRank.optString("desc");

        }
        JSONObject liveInfo = userInfo.optJSONObject("liveInfo");
        if (liveInfo != null) {
            parsedUserInfo.roomId = liveInfo.optString("roomId");
            parsedUserInfo.status = liveInfo.optString("status");
            parsedUserInfo.streamerId = liveInfo.optString("streamerId");
        }
        return parsedUserInfo;
    }

    /**
     * Returns null for a null argument or a missing authorRankTag object. Otherwise rank defaults
     * to 0 and the strings default to empty.
     */
    private AuthorRankTag parseAuthorRankTag(JSONObject body) {
        if (body == null) return null;
        JSONObject obj = body.optJSONObject("authorRankTag");
        if (obj == null) return null;
        AuthorRankTag tag = new AuthorRankTag();
        tag.rank = obj.optInt("rank");
        tag.title = obj.optString("title");
        tag.style = obj.optString("style");
        return tag;
    }

    /**
     * 我的游戏
     */
    private GameProfile parseGameProfile(JSONObject json) {
        // The nested object is read back as text and mapped by fastjson, so the field names of
        // GameProfile must match the JSON keys.
        return JSON.parseObject(json.optString("gameProfilePage"), GameProfile.class);
    }

    /**
     * Produces exactly one card per blockList entry, in the same order, and keeps unknown types
     * unchanged. Only blockReadBooks and blockMyWorks get an AllBooksBean and possibly a new type.
     * A missing blockList gives an empty list, never null.
     */
    private List<HolderBean> parseBlockList(JSONObject json) {
        JSONArray blockJA = json.optJSONArray("blockList");
        List<HolderBean> cards = new ArrayList<>();
        if (blockJA != null) {
            for (int i = 0; i < blockJA.length(); i++) {
                DiscoverBean.Card card = new DiscoverBean.Card();
                JSONObject cardJson = blockJA.optJSONObject(i);
                card.type = cardJson.optString("type");
                // Both book block kinds share the same info layout and book item fields; they
                // differ only in the type they are renamed to below.
                if ("blockReadBooks".equals(card.type) || "blockMyWorks".equals(card.type)) {
                    AllBooksBean bookBean = new AllBooksBean();
                    JSONObject infoJson = cardJson.optJSONObject("info");
                    if (infoJson != null) {
                        bookBean.mTitle = infoJson.optString("title");
                        bookBean.mWordCountText = infoJson.optString("wordCountText");
                        bookBean.mUrl = infoJson.optString("url");
                        bookBean.mTotalRecord = infoJson.optInt("totalRecord");
                        JSONArray bookJA = infoJson.optJSONArray("books");
                        if (bookJA != null) {
                            for (int j = 0; j < bookJA.length(); j++) {
                                AllBooksBean.BookItem bookItem = new AllBooksBean.BookItem();
                                JSONObject bjs = bookJA.optJSONObject(j);
                                bookItem.bid = bjs.optLong("bid");
                                bookItem.mPic = bjs.optString("pic");
                                bookItem.mName = bjs.optString("name");
                                bookItem.mUrl = bjs.optString("url");
                                bookItem.mUv = bjs.optInt("uv");
                                bookItem.mUvString = bjs.optString("uvString");
                                bookItem.uvText = bjs.optString("uvText");
                                bookItem.mDesc = bjs.optString("bookDescription");
                                bookItem.mKeyWord = bjs.optString("keyWord");
                                bookItem.mCategory = bjs.optString("category");
                                bookItem.mBookRating = bjs.optDouble("bookRating");
                                bookItem.mSnsUrl = bjs.optString("snsUrl");
                                bookBean.mItems.add(bookItem);
                            }
                            // The type is rewritten only when at least one book was parsed. A
                            // read-books block with 5 or more books becomes "books5" and one with
                            // 1 to 4 becomes "books2"; for example, 3 books gives "books2". A
                            // works block becomes "mine_detail_my_works". With no books, the
                            // server type stays.
                            if (bookBean.mItems != null && bookBean.mItems.size() > 0) {
                                int itemCount = bookBean.mItems.size();
                                if ("blockReadBooks".equals(card.type)) {
                                    if (itemCount >= 5) {
                                        card.type = "books5";
                                    } else {
                                        card.type = "books2";
                                    }
                                } else {
                                    card.type = "mine_detail_my_works";
                                }

                            }
                        }
                        // The bean is attached whenever info exists, even when the books array is
                        // missing and the type is left unchanged.
                        card.allBooksBean = bookBean;
                    }
                }
                cards.add(card);
            }
        }
        return cards;
    }

    /**
     * 播放页数据
     * @param authorId 作者id
     * @param page     页数
     */
    public boolean loadPlayerVoiceData(String authorId, int page) {

        if (voiceLoading) {
            return false;
        }

        voiceLoading = true;

        Map<String, String> params = new HashMap<>();
        params.put("usr", PluginRely.getUserName());
        SignParamHelper.addSignParam(params);
        params.put("pageSize", String.valueOf(10));
        if (!TextUtils.isEmpty(authorId)) {
            params.put("authorId", authorId);
        }
        params.put("page", page+"");

        String url = playUrl + CommonUtils2.getUrledParamStr(params, "usr");


        PluginRely.IPluginHttpListener voiceLis = new PluginRely.IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int event, Object obj, Object... args) {
                switch (event) {
                    case 5:
                        if (obj != null && obj instanceof String) {
                            if (presenter != null && presenter.isViewAttached()) {
                                try {
                                    JSONObject json = new JSONObject((String) obj);
                                    JSONObject body = json.optJSONObject("body");
                                    // The body is assumed present; a missing body throws here and
                                    // is reported as a load failure by the catch below.
                                    final List<VerticalBookBean> voiceList = JSON.parseArray(body.optString("booksList"), VerticalBookBean.class);
                                    final VerticalBookBean.PageInfo pageInfo = JSON.parseObject(body.optString("pageInfo"), VerticalBookBean.PageInfo.class);
                                    // Paging ends when the returned page equals totalPage; for
                                    // example, page 3 of 3. This flag is set on the callback
                                    // thread, whereas the feed path sets it inside UI runnables.
                                    if (pageInfo.page == pageInfo.totalPage) {
                                        presenter.setIsNoMoreData(true);
                                    }
                                    PluginRely.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (presenter.isViewAttached()) {
                                                presenter.getView().onLoadVoiceDataSuccess(voiceList, pageInfo);
                                            }
                                        }
                                    });
                                } catch (Exception e) {
                                    // Any parse failure, such as a null body or null pageInfo,
                                    // reports onLoadVoiceDataFail instead of success.
                                    PluginRely.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (presenter.isViewAttached()) {
                                                presenter.getView().onLoadVoiceDataFail();
                                            }
                                        }
                                    });
                                }
                            }
                        }
                        // The flag is cleared whether parsing succeeded or failed. A non-string
                        // result or a detached view clears it without notifying the view.
                        voiceLoading = false;
                        break;
                    case -1:
                    case 0:
                        if (presenter != null && presenter.isViewAttached()) {
                            PluginRely.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (presenter.isViewAttached()) {
                                        presenter.getView().onLoadVoiceDataFail();
                                    }
                                }
                            });
                        }
                        voiceLoading = false;
                        break;
                    default:
                        break;
                }
            }
        };
        PluginRely.getUrlString(false, url + "&pluginVersion=57", voiceLis, null);
        return true;
    }

}
