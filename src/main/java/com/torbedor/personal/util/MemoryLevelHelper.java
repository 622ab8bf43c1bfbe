/*
 * Rates the app's memory level as 1, 2 or 3 from the API level, screen width, total memory and the
 * share of memory that is free. API 23 and above always gives 3. Any exception gives the middle
 * level, 2.
 */
package com.torbedor.personal.util;

import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.content.Context;
import android.util.DisplayMetrics;

import java.util.List;

public class MemoryLevelHelper {
    private static final String TAG = MemoryLevelHelper.class.getSimpleName();

    /**
     * 判断应用可能存在OOM原因的Memory级别，而不是可用内存的多少。
     * <p/>
     * return  1 = 低
     * return  2 = 中
     * return  3 = 高
     */
    public static int getAppMemoryLevel(Context context) {
        int memoryLevel = 2;
        try {
            ActivityManager activityManager = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);

            int memClass = activityManager.getMemoryClass();
            List<ActivityManager.RunningAppProcessInfo> runappolist = activityManager
                    .getRunningAppProcesses();
            MemoryInfo minfo = new MemoryInfo();
            activityManager.getMemoryInfo(minfo);
            long availMem = minfo.availMem;

            // 当前app可用Memory比
            float memoryRatio = memClass * 1024 * 1024 / (float) availMem;
            float avialMemRatio = 1.0f;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                // 系统可用资源比
                avialMemRatio = availMem / (float) minfo.totalMem;
            }

            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            boolean lowResolution = false;
            if (dm.widthPixels <= 800) {
                lowResolution = true;
            }

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                memoryLevel = 3;
            } else if (!lowResolution
                    && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP
                    && minfo.totalMem / (1024 * 1024) >= 1800
                    && avialMemRatio > 0.25f) {
                memoryLevel = 3;
            } else {
                if (minfo.lowMemory) {
                    memoryLevel = 1;
                } else if (memoryRatio > 0.3f && avialMemRatio < 0.2f) {
                    // A high class ratio together with little free memory gives 2 on API 21 and
                    // above, and 1 below it. Example: a ratio of 0.4 with 0.15 free gives 1 on API
                    // 19.
                    memoryLevel = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP ? 2 : 1;
                } else {
                    memoryLevel = 2;
                }
            }
        } catch (Exception e) {
            memoryLevel = 2;
        }
        return memoryLevel;
    }
}
