/*
 * Sends a like for a talk topic and reports the parsed result through a LikeCallback. clickForLike
 * drops calls made inside the quick-click window, then builds a signed URL carrying the topic id.
 * It sends an asynchronous request whose listener turns the reply's body into a TalkLikeInfo
 * through parseLikeInfo.
 */
package com.torbedor.personal.helper;

import android.text.TextUtils;

import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.personal.model.TalkLikeInfo;
import com.torbedor.personal.util.CommonUtils2;
import com.torbedor.personal.util.SignParamHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:点赞工具
 */
public class TalkLikeHelper extends AttentionHelper {
    /**
     * Ends in '?', so the topicId pair follows directly.
     */
    private final String likeUrl;

    public TalkLikeHelper() {
        likeUrl = PluginRely.URL_BASE_PHP + "/zyuc/api/homepage/talk/like?";
    }

    public void clickForLike(String id, final LikeCallback callback) {
        // Rapid repeated taps return without a request and without calling the callback.
        if (CommonUtils2.inQuickClick()) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("usr", PluginRely.getUserName());
        SignParamHelper.addSignParam(params);
        StringBuilder urlBuilder = new StringBuilder(likeUrl);
        urlBuilder.append("topicId=").append(id)
                .append("&").append(CommonUtils2.getUrledParamStr(params, "usr"));
        String url = PluginRely.appendURLParam(urlBuilder.toString());
        PluginRely.getUrlString(true, url, new PluginRely.IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int requestCode, Object obj, Object... objArgs) {
                // Callbacks run directly inside the HTTP listener, not posted to the UI thread;
                // codes other than -1, 0 and 5 call neither method.
                switch (requestCode) {
                    //网络错误或请求失败
                    case -1:
                    case 0:
                        if (callback != null) {
                            callback.onFail();
                        }
                        break;
                    //返回数据
                    case 5:
                        // A null, non-string or empty reply returns here without invoking either
                        // callback method.
                        if (obj == null || !(obj instanceof String) || TextUtils.isEmpty(obj.toString())) {
                            return;
                        }
                        TalkLikeInfo likeInfo = parseLikeInfo(obj);
                        if (callback != null) {
                            // A reply with invalid JSON or without a body object arrives here as
                            // null and is reported through onFail.
                            if (likeInfo != null) {
                                callback.onSuccess(likeInfo);
                            } else {
                                callback.onFail();
                            }
                        }
                        break;
                }
            }
        }, null);
    }

    /**
     * Returns null on any parse failure or missing body; otherwise builds TalkLikeInfo from the
     * body object alone.
     */
    private TalkLikeInfo parseLikeInfo(Object obj) {
        if (obj != null && obj instanceof String && !TextUtils.isEmpty(obj.toString())) {
            try {
                JSONObject respJson = new JSONObject(obj.toString());
                JSONObject bodyJson = respJson.optJSONObject("body");
                if (bodyJson != null) {
                    return new TalkLikeInfo(bodyJson);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public interface LikeCallback {
        void onSuccess(TalkLikeInfo likeInfo);

        void onFail();
    }
}
