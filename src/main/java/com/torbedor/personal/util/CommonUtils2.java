/*
 * Static helpers for converting dp and sp to pixels, checking the host API version, testing
 * strings and building URL query text, styling and hiding views, guarding against double clicks,
 * and opening image previews or URLs through PluginRely. Every isAboveNNN check goes through
 * getVersionCode, which stores its first positive answer in a static field, so later checks only
 * read that field. lastClickTime is one static value shared by every caller of inQuickClick, so
 * taps on two different buttons inside the window count as one quick click. The jumpPreview
 * overloads all end in the five-argument form, which builds the Bundle and starts the preview.
 */
package com.torbedor.personal.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.torbedor.iReader.compat.personal.OppoCompat;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.personal.R;
import com.torbedor.personal.listener.AudioUpdateListener;
import com.torbedor.player.PlayerManager;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

public class CommonUtils2 {
    /**
     * Template that getPaint copies. Nothing here changes it, so each Paint returned starts from
     * default settings and differs only in its flags.
     */
    private static final Paint sharedPaint = new Paint();
    /**
     * Stays zero until getVersionCode resolves a value. A value of zero or less makes the next
     * call try the lookup again.
     */
    private static int apiVersionCache;

    public static Paint getPaint(int flags) {
        // The copy constructor lets callers change the result without touching the shared
        // template.
        Paint paint = new Paint(sharedPaint);
        paint.setFlags(flags);
        return paint;
    }

    public static int dipToPixel(Context context, int dip) {
        // Adding 0.5f before the int cast rounds positive results to the nearest pixel. For
        // example, 3dp at density 1.5 gives 4.5, then 5.0, then 5.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
                context.getResources().getDisplayMetrics()) + 0.5f);
    }

    public static int dipToPixel(Context context, float dip) {
        // Same rounding as the int overload. For example, 1.5dp at density 3 gives 4.5, which
        // becomes 5.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
                context.getResources().getDisplayMetrics()) + 0.5f);
    }

    /**
     * sp 转 px
     */
    public static int sp2px(Context context, float spValue) {
        // scaledDensity includes the user's font-size setting. For example, 14sp at scaledDensity
        // 3.3 gives 46.2 + 0.5, which truncates to 46.
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }


    /**
     * 获取当前分辨率的宽度
     */
    public static int DisplayWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static boolean isAbove710() {
        // Each threshold is compared with the clamped value from getVersionCode. A reported code
        // above 1000 becomes 730, so it passes the 710, 720 and 730 checks and fails the 740, 742
        // and 760 checks.
        return getVersionCode() >= 710;
    }

    public static boolean isAbove742() {
        return getVersionCode() >= 742;
    }

    public static boolean isAbove720() {
        return getVersionCode() >= 720;
    }

    public static boolean isAbove730() {
        return getVersionCode() >= 730;
    }

    public static boolean isAbove740() {
        return getVersionCode() >= 740;
    }

    public static boolean isAbove760() {
        return getVersionCode() >= 760;
    }

    public static int getVersionCode() {
        // A cached value of zero or less means the version is still unresolved. Once a positive
        // value is stored, this whole block is skipped.
        if (apiVersionCache <= 0) {
            // The method is looked up by reflection. If PluginRely has no getAPIVersion, getMethod
            // returns null and the package versionCode is used instead.
            final Method method = getMethod(PluginRely.class, "getAPIVersion");
            if (method != null) {
                try {
                    // The method is static, so invoke gets a null receiver. An exception or a
                    // non-Integer result falls through to the package lookup. On success the
                    // method returns here, even when the value is zero, and the over-1000 clamp
                    // below is not applied.
                    apiVersionCache = (Integer) method.invoke(null);
                    return apiVersionCache;
                } catch (Throwable e) {
                }
            }
            if (apiVersionCache <= 0) {
                Context context = PluginRely.getAppContext();
                try {
                    // Reads the host package's versionCode. On failure the cache keeps its old
                    // value, which is returned, and the next call tries again.
                    apiVersionCache = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
                } catch (Exception e) {
                }
            }

            // Only values from the package lookup reach this clamp. For example, a versionCode of
            // 80100 is stored as 730.
            if (apiVersionCache > 1000) {
                // 版本号超过1000时按730处理
                apiVersionCache = 730;
            }
        }
        return apiVersionCache;
    }

    public static boolean isEmpty(String str) {
        // Strings made only of whitespace, such as "  ", count as empty.
        return str == null || str.trim().length() == 0;
    }

    public static boolean isEmptyNull(String str) {
        boolean s = isEmpty(str);
        if (!s) {
            // Besides null and blank input, the text "null" in any letter case, such as "NULL",
            // counts as empty. The string is not trimmed for this check, so " null" is not empty.
            return str.equalsIgnoreCase("null");
        }
        return s;
    }

    /**
     * Builds key=value pairs joined by '&', in the map's iteration order. It skips null entries,
     * entries whose key or value is null or empty, and the key equal to except. Values are
     * URL-encoded with the default-charset encoder; keys are added as they are. For example, {a=1,
     * b=x y} with except "c" gives "a=1&b=x+y".
     */
    public static final String getUrledParamStr(Map<String, String> Map, String except) {
        StringBuilder sb = new StringBuilder(10);
        sb.setLength(0);
        for (Map.Entry<String, String> entry : Map.entrySet()) {
            if (entry == null) {
                continue;
            }
            String key = entry.getKey();
            String Value = entry.getValue();
            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(Value)) {
                continue;
            }
            if (key.equals(except)) {
                continue;
            }
            sb.append(entry.getKey() + "=");
            sb.append(URLEncoder.encode(entry.getValue()) + "&");
        }
        String result = sb.toString();
        if (result.length() < 1) {
            return "";
        }
        // Each pair was appended with a trailing '&', so cutting off the last character removes
        // the extra separator. An empty builder has already returned "".
        return result.substring(0, result.length() - 1);
    }


    /**
     * Wraps listener in a PauseOnScrollListener whose two flags depend on the app memory level
     * from MemoryLevelHelper: level 3 gives false/false, level 2 gives false/true, and level 1
     * gives true/true.
     */
    public static void setPauseOnScrollListener(RecyclerView view, RecyclerView.OnScrollListener listener) {
        if (view == null) {
            throw new IllegalArgumentException("view 不能为空");
        }
        PauseOnScrollListener probeListener = null;
        int level = MemoryLevelHelper.getAppMemoryLevel(PluginRely.getAppContext());
        if (level == 3) {
            probeListener = new PauseOnScrollListener(false, false, listener);
        } else if (level == 2) {
            probeListener = new PauseOnScrollListener(false, true, listener);
        } else if (level == 1) {
            probeListener = new PauseOnScrollListener(true, true, listener);
        }
        view.addOnScrollListener(probeListener);
    }

    public static Drawable getItemBackground() {
        StateListDrawable bg = new StateListDrawable();
        Drawable pressed = new ColorDrawable(PluginRely.getAppContext().getResources().getColor(R.color.item_pressed_color));
        Drawable normal = new ColorDrawable(PluginRely.getAppContext().getResources().getColor(R.color.transparent));
        // StateListDrawable uses the first state set that matches. The pressed entry must come
        // before the empty set, because the empty set matches every state.
        bg.addState(new int[]{
                android.R.attr.state_pressed
        }, pressed);
        bg.addState(new int[]{}, normal);
        return bg;
    }

    /**
     * Searches clazz and then each superclass for a declared method with this name and these exact
     * parameter types, so private and inherited methods are found. The first match is made
     * accessible and returned. Returns null if no class up to the root declares it.
     */
    public static Method getMethod(Class clazz, String methodName, Class<?>... params) {
        Method declareMethod = null;
        while (declareMethod == null && clazz != null) {
            try {
                declareMethod = clazz.getDeclaredMethod(methodName, params);
                if (declareMethod != null) {
                    declareMethod.setAccessible(true);
                }
            } catch (Exception e) {
            }
            // getDeclaredMethod throws when the method is absent. The catch swallows that, and the
            // search moves up to the superclass.
            if (declareMethod == null) {
                clazz = clazz.getSuperclass();
            }
        }
        return declareMethod;
    }

    /**
     * On Lollipop and later, sets v's background to the theme's actionBarItemBackground. The view
     * is left unchanged on older releases, when the compat check at the start is true, or when
     * there is no context or theme. Any Throwable is printed and swallowed.
     */
    public static void setActionBarBackground(View v, Context context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (OppoCompat.isRunningInOppo()) {
                    return;
                }
                TypedValue typedValue = new TypedValue();
                if (context == null) {
                    return;
                }
                Resources.Theme theme = context.getTheme();
                if (theme == null) {
                    return;
                }
                // With resolveRefs set to true, attribute references are followed, so resourceId
                // holds the final drawable id.
                theme.resolveAttribute(android.R.attr.actionBarItemBackground, typedValue, true);
                v.setBackgroundResource(typedValue.resourceId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void hideView(View v) {
        if (v == null) {
            return;
        }
        // Null-safe. GONE also removes the view from layout, unlike INVISIBLE.
        v.setVisibility(View.GONE);
    }


    public static void showViews(View v) {
        if (v == null) {
            return;
        }
        v.setVisibility(View.VISIBLE);
    }

    /**
     * 去除首尾空白以及换行、回车和制表符
     */
    public static String filterSpecChar(String str) {
        // Trims first, then removes every newline, carriage return and tab, including ones inside
        // the text. For example, " a\tb\n" becomes "ab".
        return TextUtils.isEmpty(str) ? "" : str.trim().replaceAll("\n", "").replaceAll("\r", "").replaceAll("\t", "");
    }


    /**
     * Starting at -1 makes the first call's time difference far larger than any window, so the
     * first call is never a quick click.
     */
    private static long lastClickTime = -1;

    public static boolean inQuickClick() {
        return inQuickClick(500);
    }

    public static boolean inQuickClick(long exculdeTime) {
        // True when the previous call was less than exculdeTime ms ago. For example, calls at 1000
        // ms and 1300 ms with the default of 500 make the second call return true. A difference of
        // zero or less gives false.
        boolean flag = (System.currentTimeMillis() - lastClickTime) > 0
                && (System.currentTimeMillis() - lastClickTime) < exculdeTime;
        // Each call records its time, including calls that return true. Steady taps every 300 ms
        // therefore keep returning true.
        lastClickTime = System.currentTimeMillis();
        return (flag);
    }

    /**
     * 判断文件是否存在
     */
    public static boolean isExist(String filepath) {
        // Uses StringUtil's empty check, so null, blank and "null" paths return false. A path that
        // names a directory also returns false.
        if (StringUtil.isEmptyNull(filepath)) {
            return false;
        }
        File f = new File(filepath);
        if (f.isDirectory()) {
            return false;
        }
        return f.exists();
    }

    public static AudioUpdateListener findListenerForAudio(Map<String, AudioUpdateListener> map, String key) {
        // Returns the value for the first key that PlayerManager's isSameAudio matches against
        // key, rather than using equals. When several keys match, map iteration order decides
        // which one wins. Returns null when none match.
        for (Map.Entry<String, AudioUpdateListener> entry : map.entrySet()) {
            if (PlayerManager.getInstance().isSameAudio(entry.getKey(), key)) {
                return entry.getValue();
            }
        }
        return null;
    }

    public static void jumpPreview(Activity activity, String picUrl, View view) {
        jumpPreview(activity, picUrl, view, 0);
    }

    public static void jumpPreview(Activity activity, String picUrl, View view, int type) {
        if (TextUtils.isEmpty(picUrl)) {
            return;
        }
        // A one-element list makes the preview open on picUrl at index 0.
        ArrayList<String> urls = new ArrayList<>(1);
        urls.add(picUrl);
        jumpPreview(activity, picUrl, urls, view, type);
    }

    public static void jumpPreview(Activity activity, String picUrl, ArrayList<String> urls, View view, int type) {
        if (activity == null || TextUtils.isEmpty(picUrl) || urls == null || urls.isEmpty()) {
            return;
        }
        // view must be non-null. Its visible on-screen rectangle goes into the Bundle as "rect".
        Rect point = new Rect();
        view.getGlobalVisibleRect(point);
        Bundle data = new Bundle();
        data.putStringArrayList("imageInfo", urls);
        data.putInt("mode", type);
        data.putParcelable("rect", point);
        data.putString("picUrl", picUrl);
        // indexOf gives the first position of picUrl in urls, or -1 when picUrl is not in the
        // list.
        int targetIndex = urls.indexOf(picUrl);
        data.putInt("currentPosition", targetIndex);
        String url = "plugin://pluginwebdiff_bookstore3/ImageDetailFragment?enableGesture=false";
        PluginRely.startActivityOrFragmentForResult(activity, url, data, 0, true);
        // Passing zero for both animations turns off the default transition animation for the
        // launch that was just made.
        activity.overridePendingTransition(0, 0);
    }

    public static void loadUrl(Activity mActivity, String url) {
        if (TextUtils.isEmpty(url)) return;
        if (mActivity != null) {
            // Does nothing when url is empty or mActivity is null. Otherwise the URL goes through
            // appendURLParam before the launch.
            PluginRely.startActivityOrFragment(mActivity, PluginRely.appendURLParam(url), null);
        }
    }


    public static int round(float v) {
        // Rounds half up using fixed point with 24 fractional bits: scale v by 2^24, add 2^23 (one
        // half), then an arithmetic shift floors the result. Examples: 2.5 gives 3·2^24, so 3;
        // -2.5 gives -2·2^24, so -2; -2.6 gives -2.1·2^24, which floors to -3. The long cast
        // avoids int overflow for |v| above 128.
        return (int) (((long) (v * (1 << 24)) + (1 << 23)) >> 24);
    }
}
