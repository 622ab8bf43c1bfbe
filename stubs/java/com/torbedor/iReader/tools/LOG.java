// Stands in for the host app's LOG logger.
package com.torbedor.iReader.tools;

import android.util.Log;

public class LOG {
    public static void I(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void D(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void E(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(Throwable t) {
        Log.e("LOG", String.valueOf(t), t);
    }
}
