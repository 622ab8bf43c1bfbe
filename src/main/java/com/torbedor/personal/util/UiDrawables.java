/*
 * Shared drawing helpers: drawables and colored backgrounds resolved through the app context,
 * paints copied from one template, a number typeface loaded on first use, and a pair of ARGB color
 * strings for each ranking position.
 */
package com.torbedor.personal.util;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.personal.R;

/**
 * Drawable
 */
public class UiDrawables {

    /**
     * Loaded on the first getNumberTypeFace call and reused afterwards.
     */
    private static Typeface numberTypeface;
    /**
     * Only ever copied in getPaint and never returned, so callers cannot change it.
     */
    private static final Paint defaultPaint = new Paint();

    public static Drawable getDrawable(int id) {
        return PluginRely.getAppContext().getResources().getDrawable(id);
    }

    public static Paint getPaint() {
        return getPaint(0);
    }

    public static Paint getPaint(int flags) {
        Paint paint = new Paint(defaultPaint);
        // setFlags replaces every flag, so the result has exactly the given flags plus dithering;
        // getPaint() yields dithering only and getPaint(Paint.ANTI_ALIAS_FLAG) anti-aliasing plus
        // dithering.
        paint.setFlags(flags | Paint.DITHER_FLAG);
        return paint;
    }

    public static Drawable getItemBackground() {
        final StateListDrawable drawable = new StateListDrawable();
        // Pressed entry first, because the empty state set added next matches every state and
        // would otherwise always win.
        drawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(PluginRely.getAppContext().getResources().getColor(R.color.item_pressed_color)));
        drawable.addState(new int[]{}, new ColorDrawable(PluginRely.getAppContext().getResources().getColor(R.color.transparent)));
        return drawable;
    }


    /**
     * Colors are ARGB values and csize is one corner radius in pixels for all four corners.
     */
    public static Drawable getShapeRoundBg(int stroke, int strokeColor, float csize, int bcolor) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadius(csize);
        gradientDrawable.setColor(bcolor);
        gradientDrawable.setStroke(stroke, strokeColor);
        return gradientDrawable;
    }

    public static Typeface getNumberTypeFace() {
        if (null == numberTypeface) {
            numberTypeface = Typeface.createFromAsset(PluginRely.getAppContext().getAssets(), "fonts/mine_detail_number.ttf");
        }
        return numberTypeface;
    }

    /**
     * Returns two "#AARRGGBB" strings for ranking 0 to 13; any other value, negatives included,
     * falls to the default pair, so for example 3 uses its own case while 20 gets the default.
     */
    public static String[] getRankingLevel(int ranking) {
        String[] data = new String[2];
        switch (ranking) {
            case 0:
                data[0] = "#FFF5515F";
                data[1] = "#FF9F041B";
                break;
            case 1:
                data[0] = "#FFFF8D97";
                data[1] = "#FFEF4760";
                break;
            case 2:
                data[0] = "#FFF09C54";
                data[1] = "#FFF2314E";
                break;
            case 3:
                data[0] = "#FFFFAE36";
                data[1] = "#FFFF6711";
                break;
            case 4:
                data[0] = "#FFFFD849";
                data[1] = "#FFFF9F3D";
                break;
            case 5:
                data[0] = "#FFEFF844";
                data[1] = "#FFCED103";
                break;
            case 6:
                data[0] = "#FFC3FF58";
                data[1] = "#FF6CE33C";
                break;
            case 7:
                data[0] = "#FFA3F414";
                data[1] = "#FF48B41C";
                break;
            case 8:
                data[0] = "#FF51EC80";
                data[1] = "#FF0BA65C";
                break;
            case 9:
                data[0] = "#FF67EDEF";
                data[1] = "#FF26C0C7";
                break;
            case 10:
                data[0] = "#FF98C7FF";
                data[1] = "#FF5698FF";
                break;
            case 11:
                data[0] = "#FF53A0FD";
                data[1] = "#FF1D4BC9";
                break;
            case 12:
                data[0] = "#FFA694FF";
                data[1] = "#FF6255E2";
                break;
            case 13:
                data[0] = "#FFC86DD7";
                data[1] = "#FF3023AE";
                break;
            default:
                data[0] = "#FFCD13EC";
                data[1] = "#FF4908B9";
                break;
        }
        return data;
    }

}
