/*
 * Fetches the reading-ranking rules and shows them in the presenter's view. One signed request is
 * sent with a network listener and a cache listener, and both parse through parseRankingRules.
 * That method returns a rule list only for a code 0 response with a non-empty rulerData array, and
 * in that case it also stores the parsed RankingRuleInfo in presenter.rulerInfo. presenter.loaded
 * is set whenever a non-empty list is bound, and the failure and empty paths show the empty state
 * only while it is still false. Each view call runs on the UI thread after a fresh isViewAttached
 * check.
 */
package com.torbedor.personal.helper;

import android.text.TextUtils;

import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.personal.model.RankingRuleInfo;
import com.torbedor.personal.presenter.RankingRulePresenter;
import com.torbedor.personal.ui.RankingRuleFragment;
import com.torbedor.personal.util.CommonUtils2;
import com.torbedor.personal.util.SignParamHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RankingRuleHelper {

    //阅读排行规则接口
    private static final String rankRulerUrl = PluginRely.URL_BASE_PHP + "/zyuc/api/homepage/rankruler?";
    /**
     * May be null; the listeners check it before each use.
     */
    private RankingRulePresenter presenter;

    public RankingRuleHelper(RankingRulePresenter presenter) {
        this.presenter = presenter;
    }

    public void getRankingRuleInfo() {
        Map<String, String> map = new HashMap<>();
        map.put("usr", PluginRely.getUserName());
        SignParamHelper.addSignParam(map);

        String url = rankRulerUrl + CommonUtils2.getUrledParamStr(map, "usr");
        url = PluginRely.appendURLParam(url);

        PluginRely.getUrlString(true, url, new PluginRely.IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int tag, Object obj, Object... objects) {
                switch (tag) {
                    case -1:
                    case 0: //请求失败
                        // loaded keeps rules that are already bound, from the cache or an earlier
                        // response, on screen when the request fails.
                        if (null != presenter && presenter.isViewAttached() && !presenter.loaded) {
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
                        if (null != presenter) {
                            final List<RankingRuleInfo.RuleInfo> rules = parseRankingRules(obj);
                            // A non-null list from parseRankingRules is not empty, because it is
                            // returned only after a non-empty rulerData array has been read in
                            // full. The size check still guards the bind.
                            if (null != rules && rules.size() != 0) {
                                // loaded is set on the callback thread before the bind is posted,
                                // so a later failure callback sees it even if the runnable has not
                                // run yet.
                                presenter.loaded = true;

                                if (presenter.isViewAttached()) {
                                    PluginRely.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (presenter.isViewAttached()) {
                                                presenter.getView().bindView(rules);
                                            }
                                        }
                                    });
                                }
                            } else {
                                if (presenter.isViewAttached()) {
                                    // A response with no usable rules replaces nothing that is
                                    // already loaded. Only a first load with nothing to show
                                    // reaches showNoneData.
                                    if (!presenter.loaded) {
                                        PluginRely.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (presenter.isViewAttached()) {
                                                    presenter.getView().showNoneData();
                                                }
                                            }
                                        });
                                    }
                                }
                            }
                        }
                        break;
                }
            }
        }, new PluginRely.IPluginHttpCacheListener() {
            @Override
            public <T> boolean isCacheAvailable(String cache, Object... objects) {

                if (null != presenter && null != cache) {
                    final List<RankingRuleInfo.RuleInfo> rules = parseRankingRules(cache);
                    // Returning true reports the cache as usable only when it produced rules, and
                    // those rules are bound the same way as a network result.
                    if (null != rules && rules.size() > 0) {
                        presenter.loaded = true;
                        
                        if (presenter.isViewAttached()) {
                            PluginRely.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (presenter.isViewAttached()) {
                                        presenter.getView().bindView(rules);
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
     * 解析排行规则
     * @param obj json数据源
     */
    private List<RankingRuleInfo.RuleInfo> parseRankingRules(Object obj) {
        // list stays null unless the whole rulerData array parses, so one malformed entry discards
        // the whole parse. In that case presenter.rulerInfo is not updated either.
        List<RankingRuleInfo.RuleInfo> list = null;
        if (null != obj && obj instanceof String) {
            String str = (String) obj;
            if (!TextUtils.isEmpty(str)) {
                RankingRuleInfo info = new RankingRuleInfo();
                try {
                    JSONObject objJson = new JSONObject(str);
                    info.code = objJson.optInt("code");
                    info.msg = objJson.optString("msg");

                    // A non-zero code ends the parse with null. A missing code reads as 0, so
                    // parsing continues.
                    if (info.code == 0) {
                        JSONObject body = objJson.optJSONObject("body");
                        JSONArray rulerData = null == body ? null : body.optJSONArray("rulerData");
                        if (null != rulerData && rulerData.length() > 0) {
                            info.rulerData = new ArrayList<>();

                            int length = rulerData.length();
                            for (int i = 0; i < length; i++) {
                                JSONObject ruleJson = rulerData.getJSONObject(i);
                                if (null != ruleJson) {
                                    RankingRuleInfo.RuleInfo rule = new RankingRuleInfo.RuleInfo();
                                    rule.type = ruleJson.optString("type");
                                    // For example, an entry
                                    // {"type":"ruler","list":[{"rank":1,"start":0,"end":30,"title":"t"}]}
                                    // becomes a RuleInfo whose list holds one RankLevel (1, 0, 30,
                                    // "t") and whose value is not set. Any other type keeps only
                                    // its value string. A ruler entry with an empty or absent list
                                    // gets no list.
                                    if ("ruler".equals(rule.type)) {
                                        JSONArray ruleItems = ruleJson.optJSONArray("list");
                                        if (null != ruleItems && ruleItems.length() > 0) {
                                            rule.list = new ArrayList<>();
                                            for (int j = 0; j < ruleItems.length(); j++) {
                                                JSONObject ruleLevel = ruleItems.getJSONObject(j);
                                                if (null != ruleLevel) {
                                                    RankingRuleInfo.RankLevel rankLevel = new RankingRuleInfo.RankLevel();
                                                    rankLevel.rank = ruleLevel.optInt("rank");
                                                    rankLevel.start = ruleLevel.optInt("start");
                                                    rankLevel.end = ruleLevel.optInt("end");
                                                    rankLevel.title = ruleLevel.optString("title");
                                                    rule.list.add(rankLevel);
                                                }
                                            }
                                        }
                                    } else {
                                        rule.value = ruleJson.optString("value");
                                    }
                                    info.rulerData.add(rule);
                                }
                            }
                            
                            // rulerInfo is written here, inside the parse, before either listener
                            // decides whether to bind. It holds the same rulerData list that is
                            // returned.
                            if (null != presenter) {
                                presenter.rulerInfo = info;
                            }
                            list = info.rulerData;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return list;
    }
}
