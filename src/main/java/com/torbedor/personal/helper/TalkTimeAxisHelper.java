/*
 * Loads one page of an author's talk items and drives a TalkTimeAxisPresenter's view with the
 * outcome, while inheriting the like request from TalkLikeHelper. getTalkTimeAxisList builds a
 * signed URL from the author name and presenter.requestPage with a fixed page size of 10. Its
 * listener parses the reply with parseTalkItems, which also stores currentPage and totalPage on
 * the presenter, and then posts view updates to the UI thread. The presenter's talkItemList
 * decides whether a failure appears as a load-more error or as a full-page status.
 */
package com.torbedor.personal.helper;

import android.text.TextUtils;

import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.personal.model.AuthorTalkItem;
import com.torbedor.personal.presenter.TalkTimeAxisPresenter;
import com.torbedor.personal.util.CommonUtils2;
import com.torbedor.personal.util.SignParamHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TalkTimeAxisHelper extends TalkLikeHelper {
    private final String talkListUrl;

    /**
     * Supplies requestPage and receives paging values; each view update first checks that it is
     * non-null and its view attached.
     */
    private TalkTimeAxisPresenter presenter;

    public TalkTimeAxisHelper(TalkTimeAxisPresenter presenter) {
        super();
        talkListUrl = PluginRely.URL_BASE_PHP + "/zyuc/api/homepage/talk/list?";
        this.presenter = presenter;
    }

    /**
     * No connectivity check or footer spinner precedes the request; results arrive only through
     * the listener.
     */
    public void getTalkTimeAxisList(String authorName) {
        Map<String, String> params = new HashMap<>();
        params.put("usr", PluginRely.getUserName());
        SignParamHelper.addSignParam(params);
        StringBuilder urlBuilder = new StringBuilder(talkListUrl);
        // Example: author 'abc' with requestPage 3 gives
        // 'list?authorUserName=abc&page=3&pageSize=10&' plus the signed user parameters; the page
        // size is fixed, not taken from the presenter.
        urlBuilder.append("authorUserName=").append(authorName)
                .append("&page=").append(presenter.requestPage)
                .append("&pageSize=").append(10)
                .append("&").append(CommonUtils2.getUrledParamStr(params, "usr"));
        String url = PluginRely.appendURLParam(urlBuilder.toString());
        PluginRely.getUrlString(true, url, new PluginRely.IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int requestCode, Object obj, Object... objArgs) {
                switch (requestCode) {
                    //网络错误
                    case -1:
                        // Same split as code 0 below, except that an empty list shows the
                        // network-error state instead of no-data.
                        if (presenter != null && presenter.isViewAttached()) {
                            PluginRely.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Rechecked because the view may detach before the runnable
                                    // runs on the UI thread.
                                    if (presenter != null && presenter.isViewAttached()) {
                                        presenter.setLoadingMore(false);
                                        if (presenter.talkItemList != null && presenter.talkItemList.size() != 0) {
                                            //展示上拉加载错误
                                            presenter.getView().showLoadMoreErr();
                                        } else {
                                            presenter.getView().showNetErrorStatus();
                                        }
                                    }
                                }
                            });
                        }
                        break;
                    //请求失败
                    case 0:
                        if (presenter != null && presenter.isViewAttached()) {
                            PluginRely.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (presenter != null && presenter.isViewAttached()) {
                                        presenter.setLoadingMore(false);
                                        if (presenter.talkItemList != null && presenter.talkItemList.size() != 0) {
                                            //展示上拉加载错误
                                            presenter.getView().showLoadMoreErr();
                                        } else {
                                            presenter.getView().showNoneData();
                                        }
                                    }
                                }
                            });
                        }
                        break;
                    //返回数据
                    case 5:
                        // Parsed before posting, so currentPage and totalPage are already set when
                        // the runnable reads them.
                        final List<AuthorTalkItem> items = parseTalkItems(obj);
                        if (presenter != null && presenter.isViewAttached()) {
                            PluginRely.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (presenter != null && presenter.isViewAttached()) {
                                        presenter.setLoadingMore(false);
                                        // Example: current_page 3 with total_page 3 sets
                                        // isFirstLoad true, while page 2 of 3 sets it false;
                                        // missing keys read as 0, and 0 >= 0 gives true.
                                        presenter.isFirstLoad = presenter.currentPage >= presenter.totalPage;
                                        // An empty page after earlier items shows a load-more
                                        // error; an empty first load shows no-data.
                                        if (items != null && items.size() > 0) {
                                            presenter.getView().bindView(items);
                                        } else if (presenter.talkItemList != null && presenter.talkItemList.size() != 0) {
                                            //展示上拉加载错误
                                            presenter.getView().showLoadMoreErr();
                                        } else {
                                            presenter.getView().showNoneData();
                                        }
                                    }
                                }
                            });
                        }

                        break;
                }
            }
        }, null);
    }

    private List<AuthorTalkItem> parseTalkItems(Object obj) {
        // Stays null rather than empty when the reply is unusable or its list is absent or empty.
        List<AuthorTalkItem> items = null;
        if (obj != null && obj instanceof String && !TextUtils.isEmpty(obj.toString())) {
            try {
                JSONObject respJson = new JSONObject((String) obj);
                JSONObject bodyJson = respJson.optJSONObject("body");
                if (bodyJson != null) {
                    JSONArray itemJsonArray = bodyJson.optJSONArray("list");
                    if (itemJsonArray != null && itemJsonArray.length() > 0) {
                        items = new ArrayList<>();
                        int length = itemJsonArray.length();
                        for (int i = 0; i < length; i++) {
                            JSONObject jsonObject = itemJsonArray.optJSONObject(i);
                            items.add(new AuthorTalkItem(jsonObject));
                        }
                    }
                    // Read whether or not the list had entries; optInt turns missing or
                    // non-numeric values into 0. These keys are snake_case, unlike the camelCase
                    // pageInfo keys read by SyncChapterLoader.
                    JSONObject pageInfo = bodyJson.optJSONObject("pageInfo");
                    if (pageInfo != null) {
                        presenter.currentPage = pageInfo.optInt("current_page");
                        presenter.totalPage = pageInfo.optInt("total_page");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return items;
    }
}
