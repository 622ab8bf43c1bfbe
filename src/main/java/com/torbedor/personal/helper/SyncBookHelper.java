/*
 * Loads the books the signed-in author can sync and shows them in the presenter's view.
 * getSyncBookList returns early with a network-error view when there is no network. Otherwise it
 * sends one signed request with a network listener and a cache listener, and both parse through
 * parseSyncBooks. A local cacheBound flag, shared by both listeners, records that cached books
 * were bound, so a later request failure does not replace them with the empty state. View calls
 * run on the UI thread after a fresh isViewAttached check.
 */
package com.torbedor.personal.helper;

import android.text.TextUtils;

import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.personal.model.SyncBookInfo;
import com.torbedor.personal.presenter.SelectSyncBookPresenter;
import com.torbedor.personal.ui.SelectSyncBookFragment;
import com.torbedor.personal.util.CommonUtils2;
import com.torbedor.personal.util.SignParamHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncBookHelper {

    //获取正版作者同步书籍列表
    private final String authorBooksUrl = PluginRely.URL_BASE_PHP + "/zyuc/api/homepage/authorbooks?";
    
    private SelectSyncBookPresenter presenter;
    
    public SyncBookHelper(SelectSyncBookPresenter presenter) {
        this.presenter = presenter;
    }
    
    public void getSyncBookList() {
        // 无网络时 给出网络错误提示
        if (PluginRely.getNetType() == -1) {
            // No request is sent and no listener runs in this case; showNetError is called
            // directly on the calling thread.
            if (null != presenter && presenter.isViewAttached()) {
                presenter.getView().showNetError();
            }
            return;
        }
        
        Map<String, String> map = new HashMap<>();
        map.put("usr", PluginRely.getUserName());
        SignParamHelper.addSignParam(map);
        // authorUserName is written into the url by hand, ahead of the signed part, so it is not
        // in the map that addSignParam sees.
        String urlPre = authorBooksUrl+"authorUserName="+PluginRely.getUserName() + "&";
        String url = urlPre + CommonUtils2.getUrledParamStr(map, "usr");
        url = PluginRely.appendURLParam(url);
        // A one-element array lets both anonymous listeners share and change the flag, because
        // captured locals must be effectively final. It is written only inside a UI runnable, and
        // each call of getSyncBookList gets a fresh one.
        final boolean[] cacheBound = {false};
        
        PluginRely.getUrlString(true, url, new PluginRely.IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int tag, Object obj, Object... objects) {
                switch (tag) {
                    case -1:
                    case 0: //请求失败
                        if (null != presenter && presenter.isViewAttached()) {
                            PluginRely.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // cacheBound is read inside the UI runnable, the same place
                                    // where the cache path writes it.
                                    if (null != presenter && presenter.isViewAttached() && !cacheBound[0]) {
                                        presenter.getView().showNoneData();
                                    }
                                }
                            });
                        }
                        break;
                    case 5: //返回数据
                        if (null != obj) {
                            final List<SyncBookInfo> books = parseSyncBooks(obj);

                            if (null != presenter && presenter.isViewAttached()) {
                                PluginRely.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (null != presenter && presenter.isViewAttached()) {
                                            // Unlike the failure path, an empty or unparsable
                                            // network response shows the empty state even when
                                            // cached books are already bound.
                                            if (null != books && books.size() > 0) {
                                                presenter.getView().bindSyncBookList(books);
                                            } else {
                                                presenter.getView().showNoneData();
                                            }
                                        }
                                    }
                                });
                            }
                        }
                        break;
                }
            }
        }, new PluginRely.IPluginHttpCacheListener() {
            @Override
            public <T> boolean isCacheAvailable(String cache, Object... objects) {

                // Returning true reports the cache as usable only when it produced at least one
                // book.
                if (!TextUtils.isEmpty(cache)) {

                    final List<SyncBookInfo> books = parseSyncBooks(cache);

                    if (null != books && books.size() > 0) {
                        if (null != presenter && presenter.isViewAttached()) {
                            PluginRely.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (presenter.isViewAttached()) {
                                        cacheBound[0] = true;
                                        presenter.getView().bindSyncBookList(books);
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

    private List<SyncBookInfo> parseSyncBooks(Object obj) {
        // books stays null for a non-string, empty or unparsable response, or for a missing or
        // empty body array. Otherwise it holds one SyncBookInfo per element, in order.
        List<SyncBookInfo> books = null;
        if (null != obj && obj instanceof String) {
            String str = (String) obj;
            if (!TextUtils.isEmpty(str)) {
                try {
                    JSONObject objJson = new JSONObject(obj.toString());
                    JSONArray body = objJson.optJSONArray("body");
                    if (null != body && body.length() > 0) {

                        books = new ArrayList<>();

                        int length = body.length();
                        for (int i=0; i<length; i++) {
                            JSONObject obj2 = body.optJSONObject(i);
                            SyncBookInfo book = new SyncBookInfo(obj2);
                            // The first book starts selected, so a non-empty list always has a
                            // default selection at index 0.
                            if (i == 0) {
                                book.isSelected = true;
                            }
                            books.add(book);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return books;
    }
}
