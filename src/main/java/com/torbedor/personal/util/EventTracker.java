/*
 * Turns UI actions on the personal, subscription, medal, read-rank and farm-game pages into
 * analytics payloads and hands them to PluginRely's reporting calls. Three payload shapes are
 * used. Some methods pass a flat ArrayMap straight to PluginRely.clickEvent or showEvent. Some put
 * a fastjson JSONObject into an EventConfig as param data. Others fill an EventData bean and go
 * through this class's own clickEvent and showEvent, which convert the bean with fastjson. Callers
 * pass only the values that vary; each method fills in its own constant page_type, page_name and
 * cli_res_type.
 */
package com.torbedor.personal.util;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torbedor.iReader.Platform.Collection.behavior.repair.EventConfig;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.personal.model.DiscoverBean;
import com.torbedor.personal.model.ExposeBlock;
import com.torbedor.personal.tracking.EventData;

import java.io.File;
import java.util.Map;

/**
 * 埋点事件上报
 */
public class EventTracker {
    /**
     * 关注公众号曝光
     */
    public static void eventExposeSubscription(ExposeBlock value, String page_type, String page_name, String page_key) {
        // The exposure event gets its own EventConfig: a log file under the external cache dir,
        // scene 2, data type 2, cache size 0, the host's custom delay for scene 2, and a topic
        // equal to the event name passed below.
        EventConfig config = new EventConfig.Builder()
                .setLogPath(PluginRely.getAppContext().getExternalCacheDir() + File.separator + ".mob_analysis_bookstore")
                .setScene(2)
                .setDataType(2)
                .setCacheSize(0)
                .setDelayTime(PluginRely.getCustomEventDelay(2))
                .setTopic("ireader.user.shown")
                .build();
        String data = buildDataParams(value, page_type, page_name, page_key);
        PluginRely.event("ireader.user.shown", data, config);
    }

    /**
     * Puts value as the only element of a blocks array, next to the three page fields and
     * cli_res_type "expose". fastjson serialises the ExposeBlock when toJSONString runs. Any
     * exception returns "{}", so the caller still gets JSON text.
     */
    public static String buildDataParams(ExposeBlock value, String page_type, String page_name, String page_key) {
        try {
            JSONObject page_obj = new JSONObject();
            JSONArray blocks_arr = new JSONArray();
            blocks_arr.add(value);
            page_obj.put("page_type", page_type);
            page_obj.put("page_key", page_key);
            page_obj.put("page_name", page_name);
            page_obj.put("cli_res_type", "expose");
            page_obj.put("blocks", blocks_arr);
            return page_obj.toJSONString();
        } catch (Exception e) {

        }
        return "{}";
    }

    /**
     * 关注公众号点击
     *
     * @param cli_res_type 点击元素类型
     * @param cli_res_id   点击元素ID
     * @param cli_res_name 点击元素名称
     * @param cli_res_pos  点击元素位置
     * @param block_type   区域类型
     * @param block_id     区域ID
     * @param block_name   区域名称
     * @param block_pos    区域位置
     * @param map          附加字段
     */
    public static void eventClickSubscription(String cli_res_type, String cli_res_id, String cli_res_name,
                                              String cli_res_pos, String block_type, String block_id
            , String block_name, String block_pos, ArrayMap<String, String> map) {
        // Fixed page fields go in first, then the click fields, and entries from map are copied
        // last. A key in map overrides an earlier value; for example, map {page_key=x} replaces
        // the empty page_key.
        ArrayMap<String, String> arrayMap = new ArrayMap<>();
        arrayMap.put("page_type", "subscription");
        arrayMap.put("page_name", "订阅号");
        arrayMap.put("page_key", "");
        arrayMap.put("cli_res_type", cli_res_type);
        arrayMap.put("cli_res_id", cli_res_id);
        arrayMap.put("cli_res_name", cli_res_name);
        arrayMap.put("cli_res_pos", cli_res_pos);
        arrayMap.put("block_type", block_type);
        arrayMap.put("block_id", block_id);
        arrayMap.put("block_name", block_name);
        arrayMap.put("block_pos", block_pos);
        if (map != null)
            for (Map.Entry<String, String> entry : map.entrySet()) {
                arrayMap.put(entry.getKey(), entry.getValue());
            }
        // The ArrayMap is the whole payload. The null third argument means no EventConfig is
        // passed.
        PluginRely.clickEvent(arrayMap, true, null);
    }


    /**
     * 个人中心曝光
     *
     * @param page_key 页面关键信息
     */
    public static void eventShowPersonal(String page_key, String usertag) {
        // Unlike the ArrayMap events, this payload travels as param data inside an EventConfig
        // with scene 4, data type 2 and the same log path as the exposure event. The map argument
        // is null.
        PluginRely.showEvent(null, true, new EventConfig.Builder()
                .setLogPath(PluginRely.getAppContext().getExternalCacheDir() + File.separator + ".mob_analysis_bookstore")
                .setScene(4)
                .setDataType(2)
                .setParamData(buildPersonalShowParams(page_key, usertag))
                .build());
    }

    /**
     * usertag is nested under an "ext" object rather than placed at the top level. An exception
     * returns an empty JSONObject instead of null.
     */
    private static JSONObject buildPersonalShowParams(String page_key, String usertag) {
        try {
            JSONObject params = new JSONObject();
            params.put("page_type", "personal");
            params.put("page_key", page_key);
            params.put("page_name", "个人中心");
            params.put("cli_res_type", "show");

            JSONObject ext = new JSONObject();
            ext.put("usertag", usertag);
            params.put("ext", ext);

            return params;
        } catch (Exception e) {

        }
        return new JSONObject();
    }

    /**
     * 个人中心点击
     *
     * @param page_key     页面关键信息
     * @param cli_res_type 具体元素
     * @param cli_res_id   点击元素ID
     * @param cli_res_name 点击元素标题
     * @param cli_res_pos  点击元素位置
     * @param block_type   区域类型
     * @param block_id     区域ID
     * @param block_name   区域名称
     * @param block_pos    区域位置
     * @param map          附加字段
     */
    public static void eventClickPersonal(String page_key, String cli_res_type, String cli_res_id, String cli_res_name,
                                          String cli_res_pos
            , String block_type, String block_id, String block_name, String block_pos,
                                          ArrayMap<String, String> map) {
        // Same layout as eventClickSubscription, except that page_key comes from the caller and
        // "type" is fixed to "subscription". Because map is copied last, it can override "type" as
        // well.
        ArrayMap<String, String> arrayMap = new ArrayMap<>();
        arrayMap.put("page_type", "personal");
        arrayMap.put("page_name", "个人中心");
        arrayMap.put("page_key", page_key);
        arrayMap.put("cli_res_type", cli_res_type);
        arrayMap.put("cli_res_id", cli_res_id);
        arrayMap.put("cli_res_name", cli_res_name);
        arrayMap.put("cli_res_pos", cli_res_pos);
        arrayMap.put("block_type", block_type);
        arrayMap.put("block_id", block_id);
        arrayMap.put("block_name", block_name);
        arrayMap.put("block_pos", block_pos);
        arrayMap.put("type", "subscription");
        if (map != null)
            for (Map.Entry<String, String> entry : map.entrySet()) {
                arrayMap.put(entry.getKey(), entry.getValue());
            }
        PluginRely.clickEvent(arrayMap, true, null);
    }


    /**
     * Turns the card's style name into a cli_res_type code. Both self-publish styles share one
     * code; for example, "circle" becomes "post" and "long_text" becomes "image". A style that is
     * empty or unknown gives "". card must be non-null.
     */
    public static String getCliResType(DiscoverBean.Card card) {
        String styleName = card.getStyleName();
        if (TextUtils.isEmpty(styleName)) return "";
        switch (styleName) {
            case "booklist":
                return "bl";
            case "note":
                return "note";
            case "self_publish":
            case "self_publish_add_chapter":
                return "self_publish";
            case "audio":
                return "audio";
            case "circle":
                return "post";
            case "topic":
                return "topic";
            case "long_text":
                return "image";
            case "comment":
                return "comment";
            case "recommend_user":
                return "recommend";
            default:
                return "";
        }
    }

    /**
     * 接口版本不低于710时才上报
     */
    public static void eventUcAudio(String file_uuid) {
        // Depends on the cached host API version from CommonUtils2. Below 710, nothing is
        // reported.
        if (CommonUtils2.isAbove710()) {
            ArrayMap<String, String> map = new ArrayMap<String, String>();
            map.put("res_type", "feed");
            // ts is the current time in epoch milliseconds, sent as a decimal string.
            map.put("ts", String.valueOf(System.currentTimeMillis()));
            map.put("plug", String.valueOf(57));
            map.put("file_uuid", file_uuid);
            PluginRely.eventUc(map);
        }
    }

    /**
     * 阅读排行榜曝光
     */
    public static void eventShowReadRank() {
        // The map sets no page_key, so this exposure carries only page type, page name and "show".
        ArrayMap<String, String> arrayMap = new ArrayMap<>();
        arrayMap.put("page_type", "read_rank");
        arrayMap.put("page_name", "阅读排行榜");
        arrayMap.put("cli_res_type", "show");
        PluginRely.showEvent(arrayMap, true, null);
    }

    /**
     * 个人中心点击阅读排行榜入口
     */
    public static void eventClickPersonalReadRank(String page_key) {
        // A fixed cli_res_type of "read_rank" marks the entry point. page_key comes from the
        // caller.
        ArrayMap<String, String> arrayMap = new ArrayMap<>();
        arrayMap.put("page_type", "personal");
        arrayMap.put("page_name", "个人中心");
        arrayMap.put("page_key", page_key);
        arrayMap.put("cli_res_type", "read_rank");
        PluginRely.clickEvent(arrayMap, true, null);
    }


    /**
     * 个人中心点击入口
     */
    public static void eventClickCliResType(String type) {
        // Only cli_res_type varies. No page_key or click ids are sent.
        ArrayMap<String, String> arrayMap = new ArrayMap<>();
        arrayMap.put("page_type", "personal");
        arrayMap.put("page_name", "个人中心");
        arrayMap.put("cli_res_type", type);
        PluginRely.clickEvent(arrayMap, true, null);
    }

    /**
     * 个人中心书籍区域点击
     */
    public static void eventClickBook(String bookId, String bookName, String block_type) {
        // "bk" is the fixed cli_res_type for books. bookId and bookName fill the click id and name
        // fields.
        ArrayMap<String, String> arrayMap = new ArrayMap<>();
        arrayMap.put("page_type", "personal");
        arrayMap.put("page_name", "个人中心");
        arrayMap.put("cli_res_type", "bk");
        arrayMap.put("cli_res_id", bookId);
        arrayMap.put("cli_res_name", bookName);
        arrayMap.put("block_type", block_type);
        PluginRely.clickEvent(arrayMap, true, null);
    }


    /**
     * 点击关注成功
     *
     * @param cli_res_type 点击元素类型
     * @param cli_res_id   点击元素ID
     * @param cli_res_name 点击元素名称
     * @param usertag      用户标识
     */
    public static void eventClickFollowSuccess(String cli_res_type, String cli_res_id,
                                               String cli_res_name, String usertag) {
        // Uses the same EventConfig layout as eventShowPersonal (log path, scene 4, data type 2),
        // but reports through clickEvent.
        PluginRely.clickEvent(null, true, new EventConfig.Builder()
                .setLogPath(PluginRely.getAppContext().getExternalCacheDir() + File.separator + ".mob_analysis_bookstore")
                .setScene(4)
                .setDataType(2)
                .setParamData(buildFollowSuccessJson(cli_res_type, cli_res_id, cli_res_name, usertag))
                .build());
    }

    /**
     * Nests usertag under "ext", like buildPersonalShowParams. An exception returns an empty
     * JSONObject.
     */
    public static JSONObject buildFollowSuccessJson(String cli_res_type, String cli_res_id, String cli_res_name,
                                                    String usertag) {
        try {
            JSONObject params = new JSONObject();
            params.put("page_type", "personal");
            params.put("page_name", "个人中心");
            params.put("cli_res_type", cli_res_type);
            params.put("cli_res_id", cli_res_id);
            params.put("cli_res_name", cli_res_name);

            JSONObject ext = new JSONObject();
            ext.put("usertag", usertag);
            params.put("ext", ext);

            return params;
        } catch (Exception e) {

        }
        return new JSONObject();
    }

    /**
     * 个人中心点击作者说
     *
     * @param page_key     页面关键信息
     * @param cli_res_type 点击元素类型
     * @param block_id     区域ID
     * @param block_name   区域名称
     */
    public static void eventClickAuthorTalk(String page_key, String cli_res_type,
                                            String block_id, String block_name) {
        // block_type is fixed to "say_author". The caller supplies page_key, the element type and
        // the block id and name.
        ArrayMap<String, String> arrayMap = new ArrayMap<>();
        arrayMap.put("page_type", "personal");
        arrayMap.put("page_name", "个人中心");
        arrayMap.put("page_key", page_key);
        arrayMap.put("cli_res_type", cli_res_type);
        arrayMap.put("block_type", "say_author");
        arrayMap.put("block_id", block_id);
        arrayMap.put("block_name", block_name);
        PluginRely.clickEvent(arrayMap, true, null);
    }

    /**
     * 点击事件上报，传进来什么就发什么
     */
    public static void eventClickUserSystem(String page_type, String page_name, String page_key, String cli_res_type,
                                            String cli_res_id, String cli_res_name) {
        // All six arguments go into the map unchanged, nulls included, with no constants added.
        ArrayMap<String, String> arrayMap = new ArrayMap<>();
        arrayMap.put("page_type", page_type);
        arrayMap.put("page_name", page_name);
        arrayMap.put("page_key", page_key);
        arrayMap.put("cli_res_type", cli_res_type);
        arrayMap.put("cli_res_id", cli_res_id);
        arrayMap.put("cli_res_name", cli_res_name);
        PluginRely.clickEvent(arrayMap, true, null);
    }

    /**
     * 页面曝光上报
     */
    public static void eventShowUserSystem(String page_type, String page_name, String page_key) {
        // The caller names the page. Only cli_res_type is fixed, to "show".
        ArrayMap<String, String> arrayMap = new ArrayMap<>();
        arrayMap.put("page_type", page_type);
        arrayMap.put("page_name", page_name);
        arrayMap.put("page_key", page_key);
        arrayMap.put("cli_res_type", "show");
        PluginRely.showEvent(arrayMap, true, null);
    }


    /**
     * 成就勋章页面曝光
     */
    public static void showMedalPage(String page_key, boolean typeFlag, boolean isAuthor) {
        // Each field set on EventData becomes a JSON key when showEvent converts it. ext "type" is
        // "2" when typeFlag is true and "1" otherwise; usertag is "author" or "normal".
        EventData eventData = new EventData();
        eventData.page_type = "medal";
        eventData.page_name = "成就勋章页";
        eventData.page_key = page_key;
        eventData.cli_res_type = "show";
        ArrayMap<String, String> extMap = new ArrayMap<>();
        extMap.put("type", typeFlag ? "2" : "1");
        extMap.put("usertag", isAuthor ? "author" : "normal");
        eventData.ext = extMap;
        showEvent(eventData);
    }

    /**
     * 个人中心个人详情页成就勋章点击
     */
    public static void clickMedalInMineDetail(String page_key, boolean typeFlag) {
        // Uses the same "type" flag encoding as showMedalPage, but sent as a click from the
        // personal page with cli_res_type "medal".
        EventData eventData = new EventData();
        eventData.page_type = "personal";
        eventData.page_name = "个人中心";
        eventData.page_key = page_key;
        eventData.cli_res_type = "medal";
        ArrayMap<String, String> extMap = new ArrayMap<>();
        extMap.put("type", typeFlag ? "2" : "1");
        eventData.ext = extMap;
        clickEvent(eventData);
    }

    /**
     * 个人中心点击我的作品中的讨论
     */
    public static void clickTalkInMineDetail(String page_key, String id, String name) {
        // block_type "my_work" groups this click with clickAllTalkInMineDetail. id and name
        // identify the discussion clicked.
        EventData eventData = new EventData();
        eventData.page_type = "personal";
        eventData.page_name = "个人中心";
        eventData.page_key = page_key;
        eventData.cli_res_id = id;
        eventData.cli_res_name = name;
        eventData.cli_res_type = "discuss";
        eventData.block_type = "my_work";
        clickEvent(eventData);
    }

    /**
     * 个人中心点击我的作品中的全部
     */
    public static void clickAllTalkInMineDetail(String page_key) {
        // Same page and block as clickTalkInMineDetail, but with cli_res_type "all" and no element
        // id or name.
        EventData eventData = new EventData();
        eventData.page_type = "personal";
        eventData.page_name = "个人中心";
        eventData.page_key = page_key;
        eventData.cli_res_type = "all";
        eventData.block_type = "my_work";
        clickEvent(eventData);
    }


    public static void clickAdInMedalPage(String page_key, String id, String name) {
        // block_id is fixed to "ad" and the caller's name goes into block_name, while id fills
        // cli_res_id.
        EventData eventData = new EventData();
        eventData.page_type = "medal";
        eventData.page_name = "成就勋章页";
        eventData.page_key = page_key;
        eventData.cli_res_type = "ad";
        eventData.cli_res_id = id;
        eventData.block_id = "ad";
        eventData.block_name = name;
        clickEvent(eventData);
    }

    public static void clickRightsInMedalPage(String page_key) {
        // Only page_key varies. cli_res_type is fixed to "legal_right" and no ext is set.
        EventData eventData = new EventData();
        eventData.page_type = "medal";
        eventData.page_name = "成就勋章页";
        eventData.page_key = page_key;
        eventData.cli_res_type = "legal_right";
        clickEvent(eventData);
    }

    public static void clickButtonInMedalDetail(String type, String id, String name) {
        // The detail page has no page_key. type, id and name from the caller fill the three
        // cli_res fields.
        EventData eventData = new EventData();
        eventData.page_type = "medaldetail";
        eventData.page_name = "成就勋章详情页";
        eventData.cli_res_type = type;
        eventData.cli_res_id = id;
        eventData.cli_res_name = name;
        clickEvent(eventData);
    }

    public static void clickMedal(String page_key, String id, String name, boolean isAuthor) {
        // Uses the usertag encoding of showMedalPage, "author" or "normal", with cli_res_type
        // "medal".
        EventData eventData = new EventData();
        eventData.page_type = "medal";
        eventData.page_name = "成就勋章页";
        eventData.page_key = page_key;
        eventData.cli_res_type = "medal";
        eventData.cli_res_id = id;
        eventData.cli_res_name = name;
        ArrayMap<String, String> extMap = new ArrayMap<>();
        extMap.put("usertag", isAuthor ? "author" : "normal");
        eventData.ext = extMap;
        clickEvent(eventData);
    }

    public static void clickMedalShare(String page_key, String id, String name, boolean isAuthor) {
        // Identical to clickMedal except that cli_res_type is "share".
        EventData eventData = new EventData();
        eventData.page_type = "medal";
        eventData.page_name = "成就勋章页";
        eventData.page_key = page_key;
        eventData.cli_res_type = "share";
        eventData.cli_res_id = id;
        eventData.cli_res_name = name;
        ArrayMap<String, String> extMap = new ArrayMap<>();
        extMap.put("usertag", isAuthor ? "author" : "normal");
        eventData.ext = extMap;
        clickEvent(eventData);
    }

    /**
     * fastjson's JSON.toJSON turns the EventData bean into a JSONObject, which goes in as param
     * data on an EventConfig with no log path, scene or data type set. A null eventData sends
     * nothing.
     */
    public static void clickEvent(EventData eventData) {
        if (eventData != null) {
            JSONObject paramData = (JSONObject) JSON.toJSON(eventData);
            PluginRely.clickEvent(null, true, new EventConfig.Builder().setParamData(paramData).build());
        }
    }

    /**
     * Mirrors clickEvent but reports an exposure through PluginRely.showEvent. A null eventData
     * sends nothing.
     */
    public static void showEvent(EventData eventData) {
        if (eventData != null) {
            JSONObject paramData = (JSONObject) JSON.toJSON(eventData);
            PluginRely.showEvent(null, true, new EventConfig.Builder().setParamData(paramData).build());
        }
    }

    /**
     * 作者榜入口点击
     */
    public static void clickAuthorRankEvent(String page_key) {
        // Every field is set explicitly, with empty strings where there is no value, and ext gets
        // an empty string here instead of a map.
        EventData eventData = new EventData();
        eventData.page_type = "personal";
        eventData.page_key = page_key;
        eventData.page_name = "个人中心";
        eventData.cli_res_type = "author_rank";
        eventData.cli_res_id = "";
        eventData.cli_res_name = "作者榜";
        eventData.cli_res_pos = "";
        eventData.block_type = "";
        eventData.block_id = "";
        eventData.block_name = "";
        eventData.block_pos = "";
        eventData.ext = "";
        clickEvent(eventData);
    }

    /**
     * 点击我的主页--点击模拟农场
     */
    public static void clickManorGameEvent() {
        // station_uid is a fixed identifier; it and cli_res_type are the only fields that differ
        // between this click and showManorGameEvent. ext page_source records the personal page as
        // the entry point.
        EventData eventData = new EventData();
        eventData.page_type = "simulgame";
        eventData.station_uid = "18-201-303-415-500-c";
        eventData.cli_res_type = "entrance";
        ArrayMap<String, String> arrayMap = new ArrayMap<>();
        arrayMap.put("page_source", "personal");
        eventData.ext = arrayMap;
        clickEvent(eventData);
    }

    /**
     * ’我的主页--模拟农场入口‘曝光
     */
    public static void showManorGameEvent() {
        // Exposure twin of clickManorGameEvent, with its own station_uid and cli_res_type
        // "expose", and the same page_source ext.
        EventData eventData = new EventData();
        eventData.station_uid = "18-201-303-415-500-e";
        eventData.page_type = "simulgame";
        eventData.cli_res_type = "expose";
        ArrayMap<String, String> arrayMap = new ArrayMap<>();
        arrayMap.put("page_source", "personal");
        eventData.ext = arrayMap;
        showEvent(eventData);
    }
}
