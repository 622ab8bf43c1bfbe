/*
 * Parses a daily reading-time response into an activity id and jump URL plus today's and total
 * reading time in seconds.
 */
package com.torbedor.personal.model;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * 日统计数据
 */
public class ReadTimeData {
    public String mActivityId;
    public String mActivityUrl;
    public int mReadTime = 0;//阅读时间 second
    /**
     * Stays -1 when the response omits totalTime, so it differs from a real total of 0.
     */
    public int mTotalTime = -1;//总阅读时间 second

    /**
     * 解析日统计阅读时间
     *
     * @param json
     * @return
     */
    public static ReadTimeData parseReadTime(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        try {
            ReadTimeData mReadTimeData = new ReadTimeData();
            JSONObject object = new JSONObject(json);
            // getInt throws if code is absent or not numeric; the catch then returns null.
            int resultCode = object.getInt("code");
            JSONObject body = object.optJSONObject("body");
            // Data comes back only for code 0 with a body holding a non-null activityId; every
            // other case returns null, so callers must check.
            if (resultCode == 0 && body != null) {
                if (!body.isNull("activityId")) {
                    mReadTimeData.mActivityId = body.optString("activityId");
                    mReadTimeData.mActivityUrl = body.optString("jumpUrl");
                    mReadTimeData.mReadTime = body.optInt("readingTime", 0);
                    mReadTimeData.mTotalTime = body.optInt("totalTime", -1);
                } else {
                    mReadTimeData = null;
                }
            } else {
                mReadTimeData = null;
            }
            return mReadTimeData;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
