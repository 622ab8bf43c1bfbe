/*
 * Drives both the medal page and the personal image page in one fragment. onCreate takes the page
 * type, tag and visitor from the fragment arguments or from the url argument, then builds a
 * DataPageLoader whose results come back through WeakDataListener. onViewCreated sets the title
 * and resets the view, then either shows restored data or loads cache-then-network; refresh and
 * account changes reload from the network only. The loaded BaseData lives in the public data
 * field, which the listener writes and the instance state saves and restores, and dataLoader is
 * built in onCreate, so onCreate must run before onViewCreated. Event tracking uses the page type,
 * its display name and the visitor name.
 */
package com.torbedor.personal.presenter;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.torbedor.iReader.account.IAccountChangeCallback;
import com.torbedor.iReader.online.JavascriptAction;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;
import com.torbedor.personal.helper.DataPageLoader;
import com.torbedor.personal.listener.MedalResultListener;
import com.torbedor.personal.model.CacheMode;
import com.torbedor.personal.model.medal.BaseData;
import com.torbedor.personal.ui.MultiShapeHolderFragment;
import com.torbedor.personal.util.EventTracker;
import com.torbedor.personal.util.PersonalUtils;

import java.lang.ref.WeakReference;

/**
 * 成就首页勋章列表
 */
public class MultiShapePresenter extends FragmentPresenter<MultiShapeHolderFragment> implements IAccountChangeCallback {

    /**
     *  类型:  "image" 个人形象页  "medal" 成就勋章页
     */
    private String pageType;
    private String id; // 勋章id
    /**
     * Read from the "isShowTitleBar" argument, and true when that argument is missing.
     */
    private boolean showTitleBar     = true;
    /**
     * Empty means the viewer's own page; getVisitorName then falls back to the logged-in user
     * name.
     */
    private String  visitorName ;//访客的userName
    private MedalResultListener listener;
    private DataPageLoader      dataLoader;
    /**
     * Set from the saved state in onCreate and by WeakDataListener.onSuccess. Null means nothing
     * is loaded yet, which makes onViewCreated start a load.
     */
    public BaseData data; // 数据源
    /**
     * Taken from the "tag" query parameter of the url argument and replaceable through updateTag.
     */
    private String tag;

    /**
     * Returns the visitor name when it is non-empty, otherwise PluginRely.getUserName().
     */
    public String getVisitorName() {
        return TextUtils.isEmpty(visitorName) ? PluginRely.getUserName() : visitorName;
    }

    public MultiShapePresenter(MultiShapeHolderFragment fragment) {
        super(fragment);
        // The listener holds this presenter only weakly, so the loader's pending callbacks do not
        // keep it reachable.
        listener = new WeakDataListener(this);
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        if (getView() != null && getView().getArguments() != null) {
            // Missing arguments fall back to the defaults given here: title bar shown and page
            // type "medal".
            showTitleBar = getView().getArguments().getBoolean("isShowTitleBar", true);
            pageType = getView().getArguments().getString("pageType", "medal");
            visitorName = getView().getArguments().getString("visitorName");
            // 从url里取出页面类型、tag和visitorName
            String url = getView().getArguments().getString("url");
            // The url argument overrides pageType by substring: ".../zyuc/profile/index?tag=x"
            // gives "image" with tag "x". visitorName is taken from the url only when the argument
            // left it empty.
            if (!TextUtils.isEmpty(url)) {
                if (url.contains("/zyuc/profile/index")) { // 个人形象页
                    pageType = "image";
                } else if (url.contains("zyuc/profile/medal/index")) {
                    pageType = "medal";
                }
                Uri parse = null;
                // A parse failure is printed and leaves parse null, so tag and visitorName keep
                // their earlier values.
                try {
                    parse = Uri.parse(url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (parse != null){
                    tag = parse.getQueryParameter("tag");
                    if (TextUtils.isEmpty(visitorName)){
                        visitorName = parse.getQueryParameter("visitorName");
                    }
                }
            }


        }

        if (getView() != null) {
            // The loader exists only when the view was present here; the third constructor
            // argument is passed as null.
            dataLoader = new DataPageLoader(listener, pageType, null, visitorName);
            if (savedState != null) {
                try {
                    // A failed cast or read is printed and leaves data null, which makes
                    // onViewCreated load afresh.
                    data = (BaseData) savedState.getSerializable("data");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (data != null) {
                    // Restored data goes to the loader as well as being kept in the data field.
                    dataLoader.setData(data);
                }
            }

            // The global account callback is registered only when PersonalUtils.getVersionCode()
            // is at least 730; the same check guards its removal.
            if (PersonalUtils.getVersionCode() >= 730) {
                MineRely.addGlobalAccountChangeCallback(this);
            }
        }
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPageType() {
        return pageType;
    }

    public String getTag() {
        return this.tag;
    }
    public void updateTag(String tag){
        this.tag = tag;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onDestroyView removes the callback, so register it again when the view is recreated.
        if (PersonalUtils.getVersionCode() >= 730) {
            MineRely.removeGlobalAccountChangeCallback(this);
            MineRely.addGlobalAccountChangeCallback(this);
        }
        // Clears the no-more-data state each time the view is built.
        getView().setIsNoMoreData(false);
        eventShow();
        // "medal" gets a fixed title and "image" an empty one; any other type keeps whatever title
        // the view had.
        switch (pageType) {
            case "medal":// 成就
                getView().setTitle("我的勋章");
                break;
            case "image":// 个人形象
                getView().setTitle("");
                break;
            default:
                break;

        }
        getView().resetView(pageType);

        if (pageType.equals("medal")) {
            getView().setMedalTitlebar();
        }

        // The first load for "medal" or "image" shows cached data, then the network result; other
        // page types load nothing.
        if (data == null) {//首次进入加载数据
            if (pageType.equals("medal") || pageType.equals("image")) {
                dataLoader.loadPageData(false, CacheMode.CACHE_THEN_NET);
            }
        } else {
            if (!isViewAttached()) {
                return;
            }
            // Restored data is shown with isCache true, the same flag a cached result carries.
            getView().showView(data, true);
        }
    }

    public void refresh() {
        // NET_ONLY skips the cache; onAfterAccountChange uses this to reload for the new account.
        dataLoader.loadPageData(false, CacheMode.NET_ONLY);
    }

    public void updateParm(String parm_id) {
        dataLoader.updateExt(parm_id);
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // data may be null here; onCreate copes with a null or unreadable entry.
        outState.putSerializable("data", data);
    }

    public void loadUrl(String url) {
        // Blank urls are ignored. Spaces are stripped before appendURLParam, so "a b" becomes
        // "ab". Nothing opens without a view and activity.
        if (TextUtils.isEmpty(url)) return;
        // 删除字符串中的空格
        url = url.replace(" ", "");
        if (getView()!=null) {
            if (getView().getActivity()!=null){
                PluginRely.startActivityOrFragment(getView().getActivity(), PluginRely.appendURLParam(url), null);
            }
        }
    }

    public void jumpToCenter() {
        // Runs at once when logged in; otherwise the runnable is handed to the login flow.
        runAfterLogin(new Runnable() {
            @Override
            public void run() {
                Bundle bundle = new Bundle();
                // The user name is read inside the runnable, so after a login it is the account
                // just signed in.
                bundle.putString("userName", PluginRely.getUserName());
                PluginRely.startActivityOrFragment(mView.getActivity(),
                        "plugin://pluginwebdiff_bookdetail/PersonalFragment", bundle);
            }
        });
    }

    public void loadMore() {
        dataLoader.loadMore();
    }

    public boolean isShowTitleBar() {
        return showTitleBar;
    }

    public void cancelRequest() {
        dataLoader.cancelHttpQuest();
    }

    /**
     * Delivers loader results only while the presenter is still reachable and its view attached.
     * On success it stores and shows the data. On failure it ignores cache misses and either
     * reports a load-more error or shows the empty view.
     */
    private static class WeakDataListener implements MedalResultListener {
        private WeakReference<MultiShapePresenter> presenterRef;

        public WeakDataListener(MultiShapePresenter presenter) {
            presenterRef = new WeakReference<>(presenter);
        }

        @Override
        public void onSuccess(BaseData data, boolean isRefresh, boolean isCache) {
            // The presenter can be gone by the time a request returns, so each callback checks the
            // reference first.
            if (presenterRef != null && presenterRef.get() != null) {
                if (!presenterRef.get().isViewAttached()) {
                    return;
                }
                if (presenterRef.get().getView() == null) {
                    return;
                }
                // data is stored before showView, so a later save or failure sees the newest
                // result.
                presenterRef.get().data = data;
                presenterRef.get().getView().showView(data, isCache);
            }
        }

        @Override
        public void onFail(BaseData data, boolean isRefresh, boolean isCache) {
            if (presenterRef != null && presenterRef.get() != null) {
                if (presenterRef.get().getView() == null) {
                    return;
                }
                if (!presenterRef.get().isViewAttached()) {
                    return;
                }
                //走缓存时不做处理
                if (isCache) {
                    return;
                }
                // With content already on screen, only a load-more error is shown and the content
                // stays. With nothing, showView gets null and isCache false.
                if (presenterRef.get().data != null && !presenterRef.get().data.isEmpty()) {
                    presenterRef.get().getView().showLoadMoreErr(isRefresh);
                } else {
                    presenterRef.get().getView().showView(null, isCache);
                }
            }
        }
    }

    public void invokeJsUploadMonitorLog(String logStr) {
        // 上报js监控数据
        JavascriptAction jsa = new JavascriptAction();
        jsa.uploadMonitorLog(logStr);
    }

    public void notifyDataChanged(final boolean isChanged) {
        // A position of -1 is passed when no single item is named.
        notifyDataChanged(isChanged, -1);
    }

    public void notifyDataChanged(final boolean isChanged, int position) {
        // Checked again inside the runnable, because it runs later on the UI thread and the view
        // may have detached by then.
        if (!isViewAttached()) {
            return;
        }
        PersonalUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isViewAttached()) {
                    return;
                }
                getView().notifyDataChanged(isChanged, position);
            }
        });
    }

    /**
     * 页面跳转
     *
     * @param className
     * @param args
     */
    public void jumpToFragment(String className, Bundle args) {
        BaseFragment targetFragment = PluginRely.getPluginFragment(className, args);
        // Starts the plugin fragment with request code 0.
        PluginRely.startFragmentForResult(getView(), targetFragment, 0);

    }


    /*埋点相关*/
    public String getEventPageType() {
        return getPageType();
    }

    public String getEventPageName() {
        String pageType = getPageType();
        switch (pageType) {
            case "medal":
                return "成就勋章页";
            case "image":
                return "个人形象页";
        }
        // Any page type other than "medal" or "image" gives an empty page name.
        return "";
    }

    public String getEventPageKey() {
        return getVisitorName();
    }

    private void runAfterLogin(final Runnable runnable) {
        if (PluginRely.isLoginSuccess()) {
            runnable.run();
        } else {
            PluginRely.login(getView().getActivity(), runnable);
        }
    }

    @Override
    public boolean onBeforeAccountChange(String oldUserId, String newAccountId) {
        return false;
    }

    @Override
    public boolean onAfterAccountChange(String oldUserId, String newAccountId) {
        // Reloads from the network for the new account while a view exists. Both account callbacks
        // return false.
        if (getView() != null) {
            refresh();
        }
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (PersonalUtils.getVersionCode() >= 730) {
            // Unregistered with the view; onViewCreated registers it again when the view returns.
            MineRely.removeGlobalAccountChangeCallback(this);
        }
    }

    public void scrollBy(int x, int y) {
        if (getView() != null) {
            // Does nothing when there is no view.
            getView().scrollBy(x, y);
        }
    }


    public void eventClick(String modelName, String aTitle, String download) {
        // Click events carry the same page type, name and key as show events, plus the module
        // name, title and download field.
        EventTracker.eventClickUserSystem(getEventPageType(), getEventPageName(), getEventPageKey(), modelName, aTitle, download);
    }


    public void eventShow() {
        EventTracker.eventShowUserSystem(getEventPageType(), getEventPageName(), getEventPageKey());

    }
}
