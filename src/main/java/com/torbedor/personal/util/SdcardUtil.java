/*
 * Reports whether external storage is mounted, caching the answer in a static field, and builds
 * the storage root path from it. hasSdcard() reads the cache, while hasSdcard(false) always asks
 * Environment and refreshes it.
 */
package com.torbedor.personal.util;

import android.os.Environment;

public class SdcardUtil {
    // SD卡装载状态
    private static int sdcardMountState = -1;

    public static boolean hasSdcard() {
        return hasSdcard(true);
    }

    public static boolean hasSdcard(boolean checkWriteable) {
        try {
            // true 时使用缓存的装载状态，false 时重新检查
            if (checkWriteable) {
                if (sdcardMountState > 0)
                    return true;
                // Once the state is 0 the cached path returns false without checking again; only
                // hasSdcard(false) can change it back to 1.
                if (sdcardMountState == -1) {
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        sdcardMountState = 1;
                        return true;
                    } else {
                        sdcardMountState = 0;
                    }
                }
                return false;
            }
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                sdcardMountState = 1;
                return true;
            }
            sdcardMountState = 0;
            return false;
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return false;
    }

    private static String getStorageRootPath() {
        String sroot = "";

        // When storage is not mounted the root stays empty, so the returned path is just "/"; if
        // the directory lookup throws, "/sdcard" is used instead.
        if (hasSdcard()) {
            try {
                sroot = Environment.getExternalStorageDirectory().toString();

            } catch (Throwable e) {
                e.printStackTrace();
                sroot = "/sdcard";
            }
        }

        sroot += "/";

        return sroot;
    }

    /**
     * 获取存储目录全路径
     */
    public static String getStorageDir() {
        return getStorageRootPath();
    }

}
