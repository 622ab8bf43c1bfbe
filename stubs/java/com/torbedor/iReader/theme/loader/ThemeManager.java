// Stands in for the host app's ThemeManager: themed colours and drawables (the default theme: the app's own).
package com.torbedor.iReader.theme.loader;

import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.torbedor.iReader.app.APP;

public class ThemeManager {
    private static final ThemeManager INSTANCE = new ThemeManager();

    public static ThemeManager getInstance() {
        return INSTANCE;
    }

    public int getColor(int colorRes) {
        return ContextCompat.getColor(APP.getAppContext(), colorRes);
    }

    public Drawable getDrawable(int drawableRes) {
        return ContextCompat.getDrawable(APP.getAppContext(), drawableRes);
    }
}
