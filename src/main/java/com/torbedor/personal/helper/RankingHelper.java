/*
 * Loads the user's reading ranking and the read-plan link and hands them to the presenter.
 * getRankInfo sends a signed request with both a network listener and a cache listener. Both
 * listeners parse through parseRankingInfo, which also stores any code 0 result in
 * presenter.rankingInfo, so that field tells the failure path whether something has already been
 * shown. getReadPlanInfo requests the daily reading summary with the CACHE_ELSE_NET request type
 * and passes the activity url it finds to presenter.jumpToReadPlan. View updates in getRankInfo go
 * through runOnUiThread and are skipped once the view is detached.
 */
package com.torbedor.personal.helper;

import android.text.TextUtils;

import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.personal.model.CacheMode;
import com.torbedor.personal.model.RankingInfo;
import com.torbedor.personal.model.ReadTimeData;
import com.torbedor.personal.presenter.RankingPresenter;
import com.torbedor.personal.ui.RankingFragment;
import com.torbedor.personal.util.CommonUtils2;
import com.torbedor.personal.util.SignParamHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RankingHelper {
    
    //阅读排行
    private static final String rankUrl = PluginRely.URL_BASE_PHP + "/zyuc/api/homepage/readrank?";
    
    //每日阅读
    private static final String readTimeUrl = PluginRely.URL_BASE_PHP + "/zybook3/app/app.php?ca=ClientApi_Summary.ReadTime";

    /**
     * May be null, and each path in this class checks it for null before using it.
     */
    private RankingPresenter presenter;
    
    public RankingHelper(RankingPresenter presenter) {
        this.presenter = presenter;
    }
    
    public void getRankInfo() {

        Map<String, String> map = new HashMap<>();
        map.put("usr", PluginRely.getUserName());
        SignParamHelper.addSignParam(map);

        String url = rankUrl + CommonUtils2.getUrledParamStr(map, "usr");
        url = PluginRely.appendURLParam(url);
        PluginRely.getUrlString(true, url, new PluginRely.IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int tag, Object obj, Object... objects) {

                switch (tag) {
                    case -1: //请求出错
                    case 0: //请求失败
                        // The empty state is shown only when no ranking is stored yet. A result
                        // already bound from the cache or from an earlier response therefore stays
                        // on screen after a failed request.
                        if (null != presenter && presenter.isViewAttached() && null == presenter.rankingInfo) {
                            PluginRely.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (presenter.isViewAttached()) {
                                        presenter.getView().showNoneData();
                                    }
                                }
                            });
                        }
                        break;
                    case 5: //返回数据
                        // A parse that yields null, or a result whose code is not 0, is dropped
                        // without any view call. The view keeps its current content and no empty
                        // state is shown.
                        if (null != obj) {
                            final RankingInfo info = parseRankingInfo(obj);
                            // parseRankingInfo has already stored a code 0 result in
                            // presenter.rankingInfo. This assignment repeats that, and binding
                            // happens only for code 0.
                            if (null != presenter && null != info && info.code == 0) {
                                presenter.rankingInfo = info;
                                if (presenter.isViewAttached()) {
                                    PluginRely.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (presenter.isViewAttached()) {
                                                presenter.getView().bindView(info);
                                            }
                                        }
                                    });
                                }
                            }
                        }
                        break;
                }
            }
        }, new PluginRely.IPluginHttpCacheListener() {
            @Override
            public <T> boolean isCacheAvailable(String jsonStr, Object... objects) {

                // Returning true reports the cached text as usable. That happens only when it
                // parses to a code 0 ranking, which is bound the same way as a network result.
                if (null != jsonStr) {
                    final RankingInfo info = parseRankingInfo(jsonStr);
                    if (null != presenter && null != info && info.code == 0) {
                        presenter.rankingInfo = info;
                        if (presenter.isViewAttached()) {
                            PluginRely.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (presenter.isViewAttached()) {
                                        presenter.getView().bindView(info);
                                    }
                                }
                            });
                        }
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * 解析阅读排行数据
     * @param obj    数据源
     * @return 阅读排行实体
     */
    private RankingInfo parseRankingInfo(Object obj) {
        // info is created only when the response has a body object, so a response without one
        // yields null whatever its code.
        RankingInfo info = null;
        if (null != obj && obj instanceof String) {
            String str = (String) obj;
            if (!TextUtils.isEmpty(str)) {
                try {
                    JSONObject obJson = new JSONObject(str);
                    JSONObject body = obJson.optJSONObject("body");
                    if (null != body) {
                        info = new RankingInfo();

                        // code and msg come from the top level, not from body. optInt gives 0 for
                        // a missing code, and the callers treat 0 as success.
                        info.code = obJson.optInt("code");
                        info.msg = obJson.optString("msg");

                        JSONObject readInfo = body.optJSONObject("readInfo");
                        // Without a readInfo object, mReadInfo is left as RankingInfo sets it.
                        // Missing numeric keys read as 0, except overStep, which optDouble reads
                        // as NaN.
                        if (null != readInfo) {
                            info.mReadInfo = new RankingInfo.ReadInfo();

                            info.mReadInfo.rank = readInfo.optLong("rank"); //排行
                            info.mReadInfo.lastRank = readInfo.optLong("lastRank");
                            info.mReadInfo.distanceTime = readInfo.optInt("distanceTime");
                            info.mReadInfo.distanceTitle = readInfo.optString("distanceTitle");
                            info.mReadInfo.overStep = readInfo.optDouble("overStep");
                            info.mReadInfo.title = readInfo.optString("title");
                            info.mReadInfo.readTime = readInfo.optLong("readTime");  //阅读时长
                            info.mReadInfo.nick = readInfo.optString("nick");
                            info.mReadInfo.avatar = readInfo.optString("avatar");
                            info.mReadInfo.titleRank = readInfo.optInt("titleRank");
                            info.mReadInfo.totalDays = readInfo.optInt("totalDays");  //总天数
                            info.mReadInfo.totalHours = readInfo.optInt("totalHours");  //总时长
                            info.mReadInfo.shareIconStyle = readInfo.optString("shareIconStyle");
                        }

                        JSONArray rankList = body.optJSONArray("rankList");
                        if (null != rankList && rankList.length() > 0) {
                            int length = rankList.length();
                            for (int i = 0; i < length; i++) {
                                // getJSONObject throws JSONException for an element that is not an
                                // object. The catch below then ends parsing, so items before that
                                // element stay in mRankList and later ones are lost.
                                JSONObject rankJson = rankList.getJSONObject(i);
                                if (null != rankJson) {
                                    RankingInfo.Rank rank = new RankingInfo.Rank();

                                    rank.rank = rankJson.optInt("rank");
                                    rank.title = rankJson.optString("title");
                                    rank.userId = rankJson.optString("userId");
                                    rank.avatar = rankJson.optString("avatar");
                                    rank.nick = rankJson.optString("nick");
                                    rank.vip = rankJson.optBoolean("vip");
                                    rank.level = rankJson.optInt("level");
                                    rank.userVipStatus = rankJson.optString("userVipStatus");

                                    // Items are appended in array order, so mRankList keeps the
                                    // server's ordering.
                                    info.mRankList.add(rank);
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        
        // A result with code 0 is stored here, including one with a partly read rank list.
        if (null != info && info.code == 0 && null != presenter) {
            presenter.rankingInfo = info;
        }
        
        return info;
    }
    
    
    /**
     * Unlike getRankInfo, no user parameters are signed here; only appendURLParam is applied to
     * the fixed summary url.
     */
    public void getReadPlanInfo() {
        PluginRely.IPluginHttpListener iHttpListener = new PluginRely.IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int tag, Object o, Object... objects) {
                // Only tag 5 is handled, so failures produce no call to the presenter.
                // jumpToReadPlan is called straight from this listener, not through runOnUiThread,
                // and it receives null when the response yields no activity url.
                if (tag == 5) {
                    // String.valueOf turns a null response into the text "null" before it reaches
                    // parseReadTime.
                    ReadTimeData readTimeData = ReadTimeData.parseReadTime(String.valueOf(o));
                    String url = null == readTimeData ? null : readTimeData.mActivityUrl;
                    if (null != presenter) {
                        presenter.jumpToReadPlan(url);
                    }
                }
            }
        };
        PluginRely.IPluginHttpCacheListener iHttpCacheLister = new PluginRely.IPluginHttpCacheListener() {
            @Override
            public <T> boolean isCacheAvailable(String cache, Object... objects) {
                // cache may be null or empty. Whatever parseReadTime returns for it, only a
                // non-null mActivityUrl leads to a jump, so this path never passes null to
                // jumpToReadPlan.
                ReadTimeData readTimeData = ReadTimeData.parseReadTime(cache);
                String url = null == readTimeData ? null : readTimeData.mActivityUrl;
                if (null == url) {
                    return false;
                }

                if (null != presenter) {
                    presenter.jumpToReadPlan(url);
                }
                // The cache is reported as usable only when it yielded a url.
                return true;
            }
        };
        // The request type comes from CacheMode.CACHE_ELSE_NET rather than from the true flag used
        // by the other request in this class.
        PluginRely.getUrlString(CacheMode.CACHE_ELSE_NET.getRequstType(), PluginRely.appendURLParam(readTimeUrl),
                iHttpListener, iHttpCacheLister);
    }
}
