// Stands in for the host app's PATH: the app's directories, each ending with a separator.
package com.torbedor.iReader.app;

import java.io.File;

public class PATH {
    public static String getCacheDir() {
        return dir(APP.getAppContext().getCacheDir());
    }

    public static String getWorkDir() {
        File ext = APP.getAppContext().getExternalFilesDir(null);
        return dir(ext != null ? ext : APP.getAppContext().getFilesDir());
    }

    private static String dir(File f) {
        f.mkdirs();
        return f.getAbsolutePath() + File.separator;
    }
}
