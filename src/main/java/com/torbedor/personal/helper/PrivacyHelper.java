/*
 * Fetches the signed-in user's three privacy visibility switches from the server and writes single
 * switch changes back, passing the results to the presenter's view. Both requests build a signed
 * query from the user name, send it through PluginRely and handle the answer in a listener. The
 * three switch strings are kept in this object, so that setPrivacyInfo can rebind all three after
 * changing one. Results reach the view only on the UI thread and only while the presenter still
 * has a view attached. Failures and unusable responses show the net_error toast.
 */
package com.torbedor.personal.helper;

import android.text.TextUtils;

import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.personal.R;
import com.torbedor.personal.presenter.PrivacyPresenter;
import com.torbedor.personal.ui.PrivacySettingFragment;
import com.torbedor.personal.util.CommonUtils2;
import com.torbedor.personal.util.SignParamHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PrivacyHelper {

    //获取隐私设置页的隐私开关状态
    private final String privacyUrl = PluginRely.URL_BASE_PHP + "/zyuc/api/homepage/home/privacy?";
    //进行隐私设置页的隐私开关设置
    private final String setPrivacyUrl = PluginRely.URL_BASE_PHP + "/zyuc/api/homepage/home/setprivacy?";
    
    /**
     * Supplies the view and its attach state, and every callback checks that state before it
     * touches the view.
     */
    private PrivacyPresenter presenter;

    /**
     * These hold the values the server last reported, or the status last set successfully. They
     * are null until getPrivacyInfo succeeds, and they are passed to the view as they are.
     */
    private String readBookPrivacy;  //阅读记录可见性
    private String feedPrivacy;      //动态可见性
    private String profilePrivacy;   //资料可见性
    
    public PrivacyHelper(PrivacyPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Sends usr along with whatever SignParamHelper adds. The parse runs in the listener, and its
     * result is captured in flg before the hop to the UI thread; the fields it filled are read
     * later inside the runnable.
     */
    public void getPrivacyInfo(){
        Map<String, String> map = new HashMap<>();
        map.put("usr", PluginRely.getUserName());
        SignParamHelper.addSignParam(map);

        String url = privacyUrl + CommonUtils2.getUrledParamStr(map, "usr");
        url = PluginRely.appendURLParam(url);
        PluginRely.getUrlString(true, url, new PluginRely.IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int tag, Object obj, Object... objects) {
                switch (tag) {
                    case -1:
                    case 0: //请求失败
                        // The attach state is checked before posting and again inside the
                        // runnable, because the view can detach between the callback and the
                        // moment the runnable runs.
                        if (presenter.isViewAttached()) {
                            PluginRely.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (presenter.isViewAttached()) {
                                        PluginRely.showToast(presenter.getView().getResources().getString(R.string.net_error));
                                    }
                                }
                            });
                        }
                        break;
                    case 5: //返回数据
                        // parsePrivacyInfo overwrites the three fields here, outside the UI
                        // runnable. A response with a body object counts as success even when keys
                        // are missing, and those fields become empty strings.
                        final boolean flg = parsePrivacyInfo(obj);
                        if (presenter.isViewAttached()) {
                            PluginRely.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (presenter.isViewAttached()) {
                                        if (flg) {
                                            presenter.getView().bindPrivacyStatus(readBookPrivacy, feedPrivacy, profilePrivacy);
                                        } else {
                                            PluginRely.showToast(presenter.getView().getResources().getString(R.string.net_error));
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

    /**
     * 设置隐私开关
     * @param kind 1 阅读记录可见性，2 动态可见性，3 资料可见性
     * @param status 开关状态
     */
    public void setPrivacyInfo(final int kind, final String status) {
        // kinds and status are put into the map after addSignParam has run, so that call sees only
        // usr and whatever it adds itself.
        Map<String, String> map = new HashMap<>();
        map.put("usr", PluginRely.getUserName());
        SignParamHelper.addSignParam(map);
        map.put("kinds", "" + kind);
        map.put("status", status);
        String url = setPrivacyUrl + CommonUtils2.getUrledParamStr(map, "usr");
        url = PluginRely.appendURLParam(url);

        PluginRely.getUrlString(true, url, new PluginRely.IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int tag, Object obj, Object... objects) {
                switch (tag) {
                    case -1:
                    case 0: //请求失败
                        if (presenter.isViewAttached()) {
                            PluginRely.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (presenter.isViewAttached()) {
                                        PluginRely.showToast(presenter.getView().getResources().getString(R.string.net_error));
                                    }
                                }
                            });
                        }
                        break;
                    case 5: //返回数据
                        // Only the response code is checked. The new status comes from the
                        // caller's arguments, not from the response.
                        final boolean flg = isSetPrivacySuccess(obj);
                        if (presenter.isViewAttached()) {
                            PluginRely.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (presenter.isViewAttached()) {
                                        if (flg) {
                                            // Only the switch named by kind is updated. For
                                            // example, kind 2 with status s sets feedPrivacy to s
                                            // and rebinds the other two unchanged, and those are
                                            // still null if no fetch has succeeded. A kind outside
                                            // 1 to 3 changes nothing but still rebinds.
                                            if (kind == 1) {
                                                readBookPrivacy = status;
                                            }
                                            if (kind == 2) {
                                                feedPrivacy = status;
                                            }
                                            if (kind == 3) {
                                                profilePrivacy = status;
                                            }
                                            presenter.getView().bindPrivacyStatus(readBookPrivacy, feedPrivacy, profilePrivacy);
                                        } else {
                                            PluginRely.showToast(presenter.getView().getResources().getString(R.string.net_error));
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
    
    /**
     * 解析隐私开关信息
     */
    private boolean parsePrivacyInfo(Object obj) {
        // Only a non-empty String is accepted. Any other object, an unparsable string or a
        // response without a body object returns false and leaves the fields as they were.
        if (null != obj && obj instanceof String) {
            String str = (String) obj;
            if (!TextUtils.isEmpty(str)) {
                try {
                    JSONObject obJson = new JSONObject(str);
                    JSONObject body = obJson.optJSONObject("body");
                    if (null != body) {
                        // optString yields an empty string for a missing key, so the three fields
                        // are not null after a successful parse.
                        feedPrivacy = body.optString("feed");
                        readBookPrivacy = body.optString("read_book");
                        profilePrivacy = body.optString("profile");
                        return true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * 解析设置隐私开关信息是否成功的结果
     */
    private boolean isSetPrivacySuccess(Object obj) {
        if (null != obj && obj instanceof String) {
            String str = (String) obj;
            if (!TextUtils.isEmpty(str)) {
                try {
                    JSONObject obJson = new JSONObject(str);
                    // Only the top-level code is checked. optInt returns 0 when code is missing or
                    // not a number, so such a response also counts as success.
                    int code = obJson.optInt("code");

                    return code == 0;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }
}
