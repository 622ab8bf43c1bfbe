/*
 * Fetches one page of a book's chapter list and feeds the outcome into a
 * SelectSyncChapterPresenter and its view. getChapterList checks connectivity, builds a signed
 * paged URL from the presenter's requestPage and pageSize, shows the footer spinner and sends an
 * asynchronous request. Its listener parses the reply with parseChapters, which writes page
 * counters back onto the presenter, and then posts view updates to the UI thread. The presenter's
 * chapterList decides whether a failure shows as a load-more error or as a full-page status, and
 * its page decides whether the first chapter is preselected.
 */
package com.torbedor.personal.helper;

import android.text.TextUtils;

import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.personal.model.SyncChapterInfo;
import com.torbedor.personal.presenter.SelectSyncChapterPresenter;
import com.torbedor.personal.util.CommonUtils2;
import com.torbedor.personal.util.SignParamHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncChapterLoader {

    /**
     * Ends in '?', so the first query pair is appended without a separator.
     */
    private final String chapterListUrl;

    /**
     * Supplies requestPage and pageSize, and receives the page counters and the chosen chapter;
     * the listener ignores responses when it is null.
     */
    private SelectSyncChapterPresenter presenter;

    public SyncChapterLoader(SelectSyncChapterPresenter presenter) {
        chapterListUrl = PluginRely.URL_BASE_PHP + "/zybk/api/book/chapter/list?";
        this.presenter = presenter;
    }

    public void getChapterList(String bookId) {
        //无网络
        if (PluginRely.getNetTypeImmediately() == -1) {
            if (presenter != null && presenter.isViewAttached()) {
                presenter.setLoadingMore(false);
                // With chapters already listed, the failure shows at the list's foot; otherwise it
                // shows as the network-error page. Returning here skips both the request and the
                // footer spinner.
                if (presenter.chapterList != null && presenter.chapterList.size() != 0) {
                    //展示上拉加载错误
                    presenter.getView().showLoadMoreErr();
                } else {
                    presenter.getView().showNetErrorStatus();
                }
            }
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("usr", PluginRely.getUserName());
        SignParamHelper.addSignParam(params);
        StringBuilder urlBuilder = new StringBuilder(chapterListUrl);
        // Example: bookId 42, requestPage 2 and pageSize 20 give
        // 'list?bookId=42&page=2&pageSize=20&isReverse=1&' followed by the signed user parameters.
        urlBuilder.append("bookId=").append(bookId)
                .append("&page=").append(presenter.requestPage)
                .append("&pageSize=").append(presenter.pageSize)
                .append("&isReverse=1")
                .append("&").append(CommonUtils2.getUrledParamStr(params, "usr"));
        String url = PluginRely.appendURLParam(urlBuilder.toString());
        PluginRely.IPluginHttpListener listener = new PluginRely.IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int requestCode, Object obj, Object... objArgs) {
                if (presenter == null) {
                    return;
                }
                // Only codes -1, 0 and 5 are handled; any other code leaves the view and the
                // loading-more flag as they are.
                switch (requestCode) {
                    //请求失败
                    case -1:
                    case 0:
                        if (presenter.isViewAttached()) {
                            PluginRely.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Rechecked on the UI thread because the view can detach
                                    // before the runnable runs.
                                    if (presenter != null && presenter.isViewAttached()) {
                                        presenter.setLoadingMore(false);
                                        // A failed request with no rows shows the empty-data
                                        // state; a network error (-1) the network-error state.
                                        if (presenter.chapterList != null && presenter.chapterList.size() != 0) {
                                            //展示上拉加载错误
                                            presenter.getView().showLoadMoreErr();
                                        } else if (requestCode == -1) {
                                            presenter.getView().showNetErrorStatus();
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
                        // Parsed before posting, so presenter.page already holds the server's
                        // currentPage when the runnable tests it.
                        final List<SyncChapterInfo> chapters = parseChapters(obj);
                        if (presenter.isViewAttached()) {
                            PluginRely.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (presenter != null && presenter.isViewAttached()) {
                                        presenter.setLoadingMore(false);
                                        // An empty page after earlier pages shows a load-more
                                        // error; an empty first load shows the no-data state.
                                        if (chapters != null && chapters.size() > 0) {
                                            //设置默认选中第一章
                                            if (presenter.page == 1) {
                                                // Driven by the server's currentPage, not
                                                // requestPage: a reply reporting page 1 marks its
                                                // first chapter selected and stores its id and name
                                                // as the default choice.
                                                chapters.get(0).isSelected = true;
                                                presenter.chapterId = chapters.get(0).id;
                                                presenter.chapterName = chapters.get(0).name;
                                            }
                                            presenter.getView().bindChapterList(chapters);
                                        } else if (presenter.chapterList != null && presenter.chapterList.size() != 0) {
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
        };

        if (presenter != null && presenter.isViewAttached()) {
            // Shown just before dispatch; each handled response code later calls
            // setLoadingMore(false).
            presenter.getView().showFooterLoading();
        }
        PluginRely.getUrlString(true, url, listener, null);
    }

    /**
     * 转换为加载的章节list
     */
    private List<SyncChapterInfo> parseChapters(Object obj) {
        // Stays null, never an empty list, when the reply is not a non-empty String, is invalid
        // JSON, lacks body, or has no list entries.
        List<SyncChapterInfo> chapters = null;
        if (obj != null && obj instanceof String && !TextUtils.isEmpty(obj.toString())) {
            try {
                JSONObject respJson = new JSONObject(obj.toString());
                JSONObject bodyJson = respJson.optJSONObject("body");
                if (bodyJson != null) {
                    JSONObject pageInfoJson = bodyJson.optJSONObject("pageInfo");
                    if (pageInfoJson != null) {
                        // Counters are written even when list is empty; optInt yields 0 for a
                        // missing key, so a reply without currentPage leaves page at 0 and no
                        // chapter is preselected.
                        presenter.page = pageInfoJson.optInt("currentPage");
                        presenter.maxPage = pageInfoJson.optInt("totalPage");
                        presenter.totalCount = pageInfoJson.optInt("totalRecord");
                        presenter.hasMore = presenter.page >= presenter.maxPage;
                    }
                    JSONArray chapterJson = bodyJson.optJSONArray("list");
                    if (chapterJson != null && chapterJson.length() > 0) {
                        chapters = new ArrayList<>();
                        int length = chapterJson.length();
                        for (int i = 0; i < length; i++) {
                            JSONObject jsonObject = chapterJson.optJSONObject(i);
                            chapters.add(new SyncChapterInfo(jsonObject));
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return chapters;
    }
}
