// Stands in for the host app's APP: the application context.
package com.torbedor.iReader.app;

import android.content.Context;

public class APP {
    /** The running application (asked of the framework each time, so it is always the current one). */
    public static Context getAppContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
