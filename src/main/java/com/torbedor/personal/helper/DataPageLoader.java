/*
 * Loads the medal wall or the profile page for a user and reports it to a MedalResultListener on
 * the main thread. loadPageData builds the URL from type, visitorName and ext, then issues one
 * request. Its cache listener and its network listener both parse the JSON into BaseData and post
 * onSuccess or onFail, with a flag telling whether the result came from cache. The last good page
 * is kept in data and handed back even on failure. For medal pages, fillMedalStatus sets the
 * owned-only flag on every medal button before the page is reported.
 */
package com.torbedor.personal.helper;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.personal.listener.MedalResultListener;
import com.torbedor.personal.model.CacheMode;
import com.torbedor.personal.model.medal.BaseData;
import com.torbedor.personal.model.medal.MedalDetail;
import com.torbedor.personal.model.medal.MedalPage;
import com.torbedor.personal.model.medal.Profile;
import com.torbedor.personal.util.ApiUrls;
import com.torbedor.personal.util.PersonalUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description 荣誉系统--拉取用户荣誉墙/形象页数据的帮助类
 */
public class DataPageLoader {
    /**
     * Handle of the latest request only. Each loadPageData overwrites it without cancelling the
     * previous one.
     */
    private PluginRely.HttpChannelContainer httpContainer;
    private MedalResultListener listener;
    /**
     * Last successful page, or one given through setData. Failures pass it back unchanged so the
     * caller can keep showing it.
     */
    private BaseData data;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private String type;//数据类型：medal 或 image
    private String ext;//扩展参数
    private String visitorName;//访问者用户名

    /**
     * Any type other than medal or image gives an empty base URL and a null parse result, so every
     * load fails. The short form uses empty ext and visitorName, which means the logged-in user
     * with no extra parameters.
     */
    public DataPageLoader(MedalResultListener listener, String type) {
        this(listener, type, "", "");
    }

    public DataPageLoader(MedalResultListener listener, String type, String ext, String visitorName) {
        this.listener = listener;
        this.type = type;
        this.ext = ext;
        this.visitorName = visitorName;
    }

    /**
     * 更新扩展参数
     *
     * @param ext 新扩展参数
     */
    public void updateExt(String ext) {
        this.ext = ext;
    }

    /**
     * 设置数据实体
     *
     * @param data 数据实体
     */
    public void setData(BaseData data) {
        this.data = data;
    }

    /**
     * 加载更多数据的快捷方法
     */
    public void loadMore() {
        // Uses the current ext unchanged; updateExt is the only way to change what the next
        // request asks for.
        loadPageData(true, CacheMode.NET_ONLY);
    }

    /**
     * 加载页面数据
     *
     * @param isLoadMore true：加载第N页的数据; false：初次加载的接口
     * @param cacheMode  缓存策略
     */
    public void loadPageData(final boolean isLoadMore, CacheMode cacheMode) {
        final String url = buildUrl();
        PluginRely.IPluginHttpListener httpListener = new PluginRely.IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int what, Object obj, Object... objects) {
                switch (what) {
                    case -1:
                    case 0:// 请求出错
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Errors report the previously held data, not null, with fromCache
                                // false.
                                DataPageLoader.this.listener.onFail(DataPageLoader.this.data, isLoadMore, false);
                            }
                        });
                        break;
                    case 5:// 收到数据
                        String jsonstr = String.valueOf(obj);
                        // Parsing runs on the callback thread; only the listener call is posted.
                        final BaseData data = parseData(jsonstr);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (data != null && data.getCode() == 0) {
                                    // Only a code-0 page replaces the held data, so a failed reply
                                    // leaves the previous page in place.
                                    DataPageLoader.this.data = data;
                                    DataPageLoader.this.listener.onSuccess(DataPageLoader.this.data, isLoadMore, false);
                                } else {
                                    DataPageLoader.this.listener.onFail(DataPageLoader.this.data, isLoadMore, false);
                                }
                            }
                        });
                        break;
                }
            }
        };

        PluginRely.IPluginHttpCacheListener cacheListener = new PluginRely.IPluginHttpCacheListener() {
            @Override
            public <T> boolean isCacheAvailable(String cacheJson, Object... objects) {

                // Parsed on the calling thread. The return value below reports only whether this
                // cached JSON parsed with code 0, independent of the posted callback.
                final BaseData data = parseData(cacheJson);

                if (DataPageLoader.this.listener != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // 判断缓存是否有效
                            if (data != null && data.getCode() == 0) {
                                // A cached page is stored only when nothing is held yet. Otherwise
                                // the held page is flagged isCache and reported in place of the
                                // cached one.
                                if (DataPageLoader.this.data == null) {
                                    DataPageLoader.this.data = data;
                                }
                                DataPageLoader.this.data.isCache = true;
                                DataPageLoader.this.listener.onSuccess(DataPageLoader.this.data, isLoadMore, true);
                            } else {
                                // An unusable cache still calls onFail, flagged as cache.
                                DataPageLoader.this.listener.onFail(DataPageLoader.this.data, isLoadMore, true);
                            }
                        }
                    });
                }

                // 判断缓存是否有效
                if (data != null && data.getCode() == 0) {
                    return true;
                }

                return false;
            }
        };

        httpContainer = PluginRely.getUrlString(cacheMode.getRequstType(), url, httpListener, cacheListener);
    }

    /**
     * 取消网络请求的快捷方法
     */
    public void cancelHttpQuest() {
        if (httpContainer != null) {
            httpContainer.cancel();
            httpContainer = null;
        }
    }

    /**
     * 拼装获取页面数据的接口
     *
     * @return 接口url
     */
    private String buildUrl() {
        String url = "";
        if (type.equals("medal")) {
            // 荣誉系统接口
            url = ApiUrls.medalIndexUrl;
        } else if (type.equals("image")) {
            // 个人信息页接口
            url = ApiUrls.profileIndexUrl;
        }

        Map<String, String> params = new HashMap<>();
        // An empty visitorName falls back to the logged-in user name.
        params.put("visitorName", TextUtils.isEmpty(visitorName) ? PluginRely.getUserName() : visitorName);

        PersonalUtils.addSignParam(params);

        String urledParam = PersonalUtils.getUrledParamStr(params, "");

        // An ext carrying a timestamp replaces the signed visitorName parameters entirely.
        if (!TextUtils.isEmpty(ext) && ext.contains("timestamp")) {
            urledParam = "";// 删除掉该普通参数
        }
        // The & is written back into the field, so later calls find ext already prefixed and do
        // not add another.
        if (!TextUtils.isEmpty(ext) && !ext.startsWith("&")) {
            ext = "&" + ext;
        }

        // With ext "timestamp=1&page=2" and type "medal", this gives medalIndexUrl +
        // "&pluginVersion=57&timestamp=1&page=2".
        url += urledParam + "&pluginVersion=57" + (TextUtils.isEmpty(ext) ? "" : ext);

        return url;
    }

    /**
     * 解析接口返回的json，生成模型类
     *
     * @param json
     * @return data
     */
    private BaseData parseData(String json) {
        try {
            // Unknown types skip both cases and return null, as does any parse exception; callers
            // treat null as failure.
            switch (type) {
                case "medal":
                    return fillMedalStatus(JSON.parseObject(json, MedalPage.class));
                case "image":
                    // profile
                    return JSON.parseObject(json, Profile.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LOG.I("parseData", "异常了： " + e.toString());
        }
        return null;
    }

    /**
     * 为荣誉系统补充勋章状态信息
     *
     * @param data 荣誉墙数据模型
     * @return 补充后的数据模型 data
     */
    private MedalPage fillMedalStatus(MedalPage data) {
        if (data == null || data.body == null) {
            return data;
        }
        List<MedalPage.Body.Medal> hasReceivedList = data.body.hasReceivedList;// 已获得勋章墙
        List<MedalPage.Body.Medal> notReceiveList = data.body.notReceiveList;// 未获得勋章墙
        // The personal medal lists get true and the author medal lists get false.
        setOwnedOnly(hasReceivedList, true);
        setOwnedOnly(notReceiveList, true);

        if (data.body.authorMedal != null) {// 作者勋章
            List<MedalPage.Body.Medal> hasReceivedListAuthor = data.body.authorMedal.hasReceivedList;// 已获得作者勋章墙
            List<MedalPage.Body.Medal> notReceiveListAuthor = data.body.authorMedal.notReceiveList;// 未获得作者勋章墙
            setOwnedOnly(hasReceivedListAuthor, false);
            setOwnedOnly(notReceiveListAuthor, false);
        }

        return data;
    }

    private List<MedalPage.Body.Medal> setOwnedOnly(List<MedalPage.Body.Medal> list, boolean isUserSelf) {
        // Empty lists and medals without details are skipped. The list is changed in place and
        // returned as it was passed in.
        if (list == null || list.isEmpty()) {
            return list;
        }
        for (MedalPage.Body.Medal medal : list) {
            List<MedalDetail> medalDetailList = medal.belongsList;
            if (medalDetailList == null || medalDetailList.isEmpty()) {
                continue;
            }
            for (MedalDetail medalDetail : medalDetailList) {
                medalDetail.button.setUserOwnedOnly(isUserSelf);
            }
        }
        return list;
    }
}
