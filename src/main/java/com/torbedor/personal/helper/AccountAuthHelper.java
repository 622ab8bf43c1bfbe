/*
 * Asks the server whether the current user may use topic features, and reacts to each outcome.
 * checkAccountAuth sends a user who is not logged in to login, with a retry that re-enters
 * checkAccountAuth afterwards. With no network it fails at once; otherwise it sends the request
 * while a cancellable progress dialog is shown. The response code selects success, re-login, a
 * bind-phone prompt, a level prompt or a toast. One static httpContainer holds the request in
 * flight, so cancelling the dialog through handleCancel can stop it.
 */
package com.torbedor.personal.helper;

import android.app.Activity;

import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.ui.view.widget.dialog.AlertDialogController;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.personal.R;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountAuthHelper {

    /**
     * Base endpoint; requestAuth appends type=topic to it.
     */
    public static final String ACCOUNT_AUTH_URL = PluginRely.URL_BASE_PHP + "/zysns/app/app.php?ca=Topic.CheckUserPrivilegeClient";

    /**
     * Shared by all calls. It is set when a request starts and cleared on completion, error or
     * cancel, so a second concurrent check overwrites the first one's handle.
     */
    private static PluginRely.HttpChannelContainer httpContainer;

    /**
     * 检测帐号权限，校验失败时会弹窗提示。
     * 需要登录时，登录后会重新走该校验。
     *
     * @param activity
     * @param successRun -校验成功时会执行该 runnable
     * @param failRun    -无网络或网络错误时将执行该 runnable
     */
    public static void checkAccountAuth(final Activity activity, final Runnable successRun, final Runnable failRun) {
        boolean isLogined = PluginRely.isLoginSuccess();
        // Captures the same activity and runnables, so after login the whole check runs again,
        // including the login and network tests.
        Runnable redoRun = new Runnable() {
            // 再执行一遍本方法，重做同样的校验步骤
            @Override
            public void run() {
                checkAccountAuth(activity, successRun, failRun);
            }
        };
        if (!isLogined) {
            // 未登录，登录后再执行一遍本方法
            loginThenRetry(activity, redoRun);
            return;
        }
        // failRun runs straight away on the caller's thread here, while the HTTP error path posts
        // it to the UI thread.
        if (PluginRely.getNetType() == -1) {
            // 无网络或网络错误
            failRun.run();
            return;
        }
        // http请求校验
        requestAuth(activity, successRun, failRun, redoRun);
    }

    private static void requestAuth(final Activity activity, final Runnable successRun, final Runnable failRun,
                                    final Runnable redoRun) {
        String url = ACCOUNT_AUTH_URL + "&type=topic";
        PluginRely.IPluginHttpListener listener = new PluginRely.IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int what, Object obj, Object... objects) {
                switch (what) {
                    // The dialog is hidden and the handle cleared before parsing, so a later
                    // handleCancel does nothing. An empty body ends here with no callback at all.
                    case 5:// 加载完成
                        PluginRely.hideProgressDialog();
                        httpContainer = null;
                        if (obj == null) {
                            return;
                        }
                        try {
                            // A body that is not valid JSON throws here. The catch below swallows
                            // it, so the user gets neither a callback nor a toast.
                            JSONObject jo = new JSONObject(obj.toString());
                            // A missing code defaults to -1 and lands in the generic failure
                            // branch with a toast.
                            int code = jo.optInt("code", -1);
                            if (code == 0) {
                                if (successRun != null) {// 校验成功
                                    PluginRely.runOnUiThread(successRun);
                                }
                            } else if (code == 50000) {
                                // 未登录或登录失效
                                loginThenRetry(activity, redoRun);
                            } else if (code == 50001) {
                                // 提示绑定手机
                                showBindPhoneDialog(activity);
                            } else if (code == 50007) {
                                // 等级不足
                                showLevelDialog(activity, jo);
                            } else {// 其他校验失败
                                // The server's msg is shown when present, otherwise the
                                // account_auth_fail string.
                                PluginRely.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        PluginRely.showToast(jo.optString("msg",
                                                PluginRely.getAppContext().getString(R.string.account_auth_fail)));
                                    }
                                });
                            }
                        } catch (Exception e) {
                        }
                        break;
                    // Both error codes share one path that runs failRun on the UI thread.
                    case -1:
                    case 0:// 请求出错
                        PluginRely.hideProgressDialog();
                        httpContainer = null;
                        PluginRely.runOnUiThread(failRun);
                        break;
                }
            }
        };
        // The handle is stored before the dialog appears, so cancelling the dialog can reach the
        // request.
        httpContainer = PluginRely.getUrlString(false, PluginRely.appendURLParam(url), listener, null);

        PluginRely.showProgressDialog(PluginRely.getAppContext().getString(R.string.dealing_tip),
                new PluginRely.IPluginOnDialogEventListener() {
                    @Override
                    public void onCancel(Object o) {
                        handleCancel();
                    }
                });
    }

    /**
     * The handle is cleared after cancelling, so repeated calls, or calls after the response has
     * arrived, do nothing.
     */
    public static void handleCancel() {
        if (httpContainer != null) {
            httpContainer.cancel();
            httpContainer = null;
        }
    }

    /**
     * 弹框提示
     *
     * @param activity
     * @param title        对话框标题内容
     * @param message      对话框文本内容
     * @param buttonsResId 按钮资源
     * @param onConfirm
     */
    public static void alert(Activity activity, String title, String message, int buttonsResId,
                             final Runnable onConfirm) {
        // Only an ActivityBase can host the dialog. For any other activity, or null, nothing is
        // shown and onConfirm never runs.
        if (activity == null || !(activity instanceof ActivityBase)) {
            return;
        }
        AlertDialogController altController = new AlertDialogController();
        altController.setListenerResult(new IDefaultFooterListener() {
            @Override
            public void onEvent(int eventType, Object msg) {
                // 11 为确认按钮事件
                if (onConfirm != null && eventType == 11) {
                    onConfirm.run();
                }
            }
        });
        // The argument order puts the message before the title.
        altController.showDialog(activity, message, title, buttonsResId);
    }

    /**
     * 调登录，登录成功后去做重新调起登录前的操作
     *
     * @param activity
     * @param redoRun  重新调起账号校验的操作
     */
    private static void loginThenRetry(final Activity activity, final Runnable redoRun) {
        // Posted to the UI thread because it is also reached from the HTTP callback.
        PluginRely.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 触发登录
                PluginRely.login(activity, redoRun);
            }
        });
    }

    /**
     * 提示绑定手机
     *
     * @param activity
     */
    private static void showBindPhoneDialog(final Activity activity) {
        PluginRely.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String title = PluginRely.getAppContext().getString(R.string.ask_tital);
                String message = PluginRely.getAppContext().getString(R.string.account_bindphone);
                alert(activity, title, message, R.array.alert_btn_account_bindphone, new Runnable() {
                    @Override
                    public void run() {
                        // 去绑定手机
                        openBindPhoneAction();
                    }
                });
            }
        });
    }

    // 打开绑定手机页
    private static void openBindPhoneAction() {
        // Produces {'Action':'bindPhone','Data':{'loginFromBindPhone':true}} and passes it to the
        // JavaScript action handler. A JSONException is only printed, and whatever was built is
        // still sent.
        JSONObject action = new JSONObject();
        try {
            action.put("Action", "bindPhone");
            JSONObject data = new JSONObject();
            data.put("loginFromBindPhone", true);
            action.put("Data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PluginRely.invokeJavascriptActionDoCommend(action.toString());
    }


    /**
     * 提示等级不足
     *
     * @param json
     */
    private static void showLevelDialog(final Activity activity, final JSONObject json) {
        PluginRely.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // optString returns an empty string for a missing msg or url. The dialog can then
                // show an empty message, and confirming passes an empty URI to startPage.
                String msg = json.optString("msg");
                JSONObject data = json.optJSONObject("data");
                String url = data != null ? data.optString("url") : "";

                String title = PluginRely.getAppContext().getString(R.string.ask_tital);
                final String finalUrl = url;
                alert(activity, title, msg, R.array.alert_btn_account_level, new Runnable() {
                    @Override
                    public void run() {
                        // 跳转连接
                        startPage(activity, finalUrl);
                    }
                });
            }
        });
    }

    // 跳转链接页面
    private static void startPage(Activity activity, String uri) {
        // Opens the URI from the level response with no arguments bundle.
        PluginRely.startActivityOrFragment(activity, uri, null);
    }
}
