/*
 * Follows or unfollows a user through one signed network request, and opens card-detail or
 * book-list pages. doAttentionOrCancel checks the network, builds the user, action and target
 * parameters plus a signature, and sends them with no cache. The response is parsed on the
 * callback thread, and the listener is called on the main looper through mainHandler, with a
 * failure toast chosen by action. jumpToCardDetail appends the source to a URL and hands it to
 * loadUrl, which picks a native book-list page or the generic page opener.
 */
package com.torbedor.personal.helper;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.personal.model.CacheMode;
import com.torbedor.personal.util.ApiUrls;
import com.torbedor.personal.util.PersonalUtils;
import com.torbedor.personal.util.SignParamHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 关注、取消关注
 */
public class AttentionHelper {
    /**
     * Bound to the main looper, so every listener callback and failure toast coming from the HTTP
     * thread runs on the UI thread.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 关注或取消关注
     *
     * @param userName     用户名
     * @param action       关注或取消关注，add表示关注，remove表示取消关注
     * @param listener     请求结果监听
     */
    public void doAttentionOrCancel(final String userName, final String action, final OnAttentionListener listener) {
        // 判断网络
        if (PluginRely.getNetTypeImmediately() == -1) {
            // When offline, only the toast is shown and the listener is not told, unlike the HTTP
            // error path.
            showAttentionFailToast(action);
            return;
        }

        Map<String, String> params = new HashMap<>();
        // usr is the logged-in user; userName is the user being followed or unfollowed.
        params.put("usr", PluginRely.getUserName());
        params.put("action", action);
        params.put("userName", userName);

        SignParamHelper.addSignParam(params);

        PluginRely.IPluginHttpListener httpListener = new PluginRely.IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int what, Object obj, Object... objects) {
                switch (what) {
                    case -1:
                    case 0:// 请求出错
                        // With no listener the error is dropped silently, without a toast.
                        if (listener != null) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    showAttentionFailToast(action);
                                    listener.onFail(userName, action);
                                }
                            });
                        }
                        break;
                    case 5:// 收到数据
                        try {
                            JSONObject jsonObject = new JSONObject(String.valueOf(obj));
                            // optInt gives 0 when code is absent, so such a response counts as
                            // success. A parse failure is printed and reported as a failure.
                            final int code = jsonObject.optInt("code");
                            if (listener != null) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (code == 0) {
                                            listener.onSuccess(userName, action);
                                        } else {
                                            showAttentionFailToast(action);
                                            listener.onFail(userName, action);
                                        }
                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Reuses the error branch above, so a bad body shows the toast and
                            // calls onFail.
                            onHttpEvent(0, obj);
                        }
                        break;
                }
            }
        };

        // getUrledParamStr joins the map into query text with an empty prefix, and the result is
        // appended straight after followUrl.
        String url = new StringBuilder(ApiUrls.followUrl).append(PersonalUtils.getUrledParamStr(params, "")).toString();
        PluginRely.getUrlString(CacheMode.NET_ONLY.getRequstType(), PluginRely.appendURLParam(url), httpListener, null);
    }

    private void showAttentionFailToast(String action) {
        // Any action other than add or remove shows no toast.
        if ("add".equals(action)) {
            PluginRely.showToast("关注失败");
        } else if ("remove".equals(action)) {
            PluginRely.showToast("取消关注失败");
        }
    }

    /**
     * 跳转到Fragment
     *
     * @param extraData 跳转链接，数据格式：
     *                  {
     *                  'url': '链接',
     *                  'source': ''
     *                  }
     * @param fragment  来源页面
     */
    public void jumpToCardDetail(Bundle extraData, BaseFragment fragment, String create_time) {
        String url = extraData.getString("url");
        // Without a url nothing opens. A missing source is appended as the text null. A url of
        // x?ca=A with source feed becomes x?ca=A&source=feed.
        if (url == null) return;
        String source = extraData.getString("source");

        StringBuilder builder = new StringBuilder(url);
        builder.append("&")
                .append("source")
                .append("=")
                .append(source);

        String urlJoin = builder.toString();
        // Fixed request code 100001; the native book-list path in loadUrl does not use it.
        loadUrl(fragment, urlJoin, 100001, false, create_time);
    }


    public void loadUrl(BaseFragment sFragment, String url, int requestCode, boolean isFinishAnimation, String create_time) {
        if (sFragment == null || sFragment.getActivity() == null) {
            return;
        }
        // Only book-list detail URLs can take the native page. That needs isVersionAbove772 to be
        // true and Android N (API 24) or later, and it sends create_time as the bookListId.
        if(url.contains("ca=Booklist.Detail")){
            // 书单详情页
            if (PersonalUtils.isVersionAbove772()&&Build.VERSION.SDK_INT>Build.VERSION_CODES.M){
                Bundle args = new Bundle();
                args.putString("bookListId",String.valueOf(create_time));
                // This path starts from the current activity rather than the fragment's and asks
                // for no result, so requestCode and isFinishAnimation are not used.
                PluginRely.startActivityOrFragment(PluginRely.getCurrActivity(), "plugin://pluginwebdiff_bookshelf/BookListDetailFragment", args);
            } else {
                PluginRely.startActivityOrFragmentForResult(sFragment.getActivity(),PluginRely.appendURLParam(url), null, requestCode, isFinishAnimation);
            }
        }else{
            PluginRely.startActivityOrFragmentForResult(sFragment.getActivity(),PluginRely.appendURLParam(url), null, requestCode, isFinishAnimation);
        }
    }

    /**
     * Callbacks are posted to the main looper, and both carry the userName and action that were
     * passed in.
     */
    public interface OnAttentionListener {
        /**
         * 关注/取消关注失败
         *
         * @param username 关注/取消关注的用户名
         * @param action   操作，默认add为关注，remove为取消关注
         */
        void onFail(String username, String action);

        /**
         * 关注/取消关注成功
         *
         * @param username 关注/取消关注的用户名
         * @param action   操作，默认add为关注，remove为取消关注
         */
        void onSuccess(String username, String action);
    }
}
