/*
 * Static helpers for the personal-page code: unit conversion, app-version gates, drawables and
 * paints, URL and parameter strings, main-thread dispatch, file save, unzip and delete, fling
 * velocity, and time and color formatting. Most branches depend on getVersionCode, which resolves
 * the version once and caches it, so every gate reads the same value. Static state is shared by
 * all callers: the cached version, the last click time, the base paint and the fling constants.
 * The paint and the fling constants are built when the class first loads, and that reads the app
 * context from PluginRely, so the context must be available before any member here is used.
 */
package com.torbedor.personal.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewConfiguration;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.compat.personal.OppoCompat;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.personal.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class PersonalUtils {
    /**
     * Zero until getVersionCode resolves a positive value; while it stays zero or negative, each
     * call retries the lookup.
     */
    private static int cachedVersionCode;

    /**
     * Time in ms of the previous inQuickClick call; -1 makes the first call never count as a quick
     * click.
     */
    private static long lastClickTime = -1;

    /**
     * Template that getPaint copies; it is private and only copied, so each returned paint starts
     * from default settings.
     */
    private static final Paint basePaint = new Paint();

    /**
     * Adds 1 before truncating, so the result is one above the exact value when that value is
     * whole: 10 dip at density 2.0 gives 21 px, and at 1.5 gives 16.
     */
    public static final int dipToPixel(final Context context, final int dip) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics()) + 1);
    }

    public static final int dipToPixel(Context context, float dip) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics()) + 1);
    }

    public static final int dipToPixel(final Resources resources, final int dip) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, resources.getDisplayMetrics()) + 1);
    }

    /**
     * 是否为 Android 11 以上
     */
    public static final boolean isAndroidR() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R;
    }

    /**
     * 包名为 com.mci.smagazine 且版本号不低于 7370100 时适配分享
     */
    public static final boolean adaptShare() {
        // The package name is checked first, so getVersionCode runs only when the name matches.
        return "com.mci.smagazine".equals(PluginRely.getAppContext().getPackageName()) && getVersionCode() >= 7370100;
    }

    /**
     * Rounds half up instead of adding 1: 3 dip at density 1.5 is 4.5 + 0.5, giving 5. Missing
     * resources or metrics make the scale 0, so the result is 0.
     */
    public static final int dipToPixelRounded(Context context, int dipValue) {
        Resources resources = context.getResources();
        float scale = (resources != null && resources.getDisplayMetrics() != null) ? resources.getDisplayMetrics().density : 0;
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * Same rounding as dipToPixelRounded, but with scaledDensity, so the user's font-size setting
     * enters the result.
     */
    public static final int spToPixelRounded(Context context, int sp) {
        Resources resources = context.getResources();
        float scale = (resources != null && resources.getDisplayMetrics() != null) ? resources.getDisplayMetrics().scaledDensity : 0;
        return (int) (sp * scale + 0.5f);
    }

    /**
     * 版本号不低于79000
     */
    public static boolean isVersion790Above() {
        return getVersionCode() >= 79000;
    }

    /**
     * 版本号不低于7400000
     */
    public static boolean isVersion7400000Above() {
        return getVersionCode() >= 7400000;
    }

    public static boolean isVersion7410000Above() {
        return getVersionCode() >= 7410000;
    }

    /**
     * 版本号不低于7210900
     */
    public static boolean isVersion7210900Above() {
        return getVersionCode() >= 7210900;
    }

    /**
     * 版本号不低于760
     */
    public static boolean isVersion760Above() {
        return getVersionCode() >= 760;
    }


    public static boolean isVersion730Above() {
        return getVersionCode() >= 730;
    }


    /**
     * Resolves the version first by reflectively calling PluginRely.getAPIVersion, whose result is
     * cached and returned as is. Otherwise it falls back to the package manager's versionCode.
     * Only the fallback value is clamped: anything above 1000 becomes 730 (7370100 gives 730), so
     * thresholds in the millions can pass only through the getAPIVersion path. If both lookups
     * fail, the field stays 0 and later calls retry.
     */
    public static int getVersionCode() {
        if (cachedVersionCode <= 0) {
            Method methodGetAPIVersion = getMethod(PluginRely.class, "getAPIVersion");
            if (methodGetAPIVersion != null) {
                try {
                    // A null result throws while unboxing, and that throw is swallowed, so control
                    // moves to the package-manager lookup.
                    cachedVersionCode = (Integer) methodGetAPIVersion.invoke(null);
                    return cachedVersionCode;
                } catch (Throwable e) {
                }
            }
            if (cachedVersionCode <= 0) {
                Context context = PluginRely.getAppContext();
                try {
                    PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                    cachedVersionCode = packageInfo.versionCode;
                } catch (Exception e) {
                }
            }
            if (cachedVersionCode > 1000) {
                cachedVersionCode = 730;
            }
        }
        return cachedVersionCode;
    }

    /**
     * True for null, blank, or the text "null" in any case. "NULL" counts, but " null " does not,
     * because only isEmpty trims.
     */
    public static boolean isEmptyNull(String str) {
        boolean flag = PersonalUtils.isEmpty(str);
        if (!flag) {
            return str.equalsIgnoreCase("null");
        }
        return flag;
    }

    public static boolean isEmpty(String str) {
        return null == str || str.trim().length() == 0;
    }

    /**
     * Listitm点击效果
     */
    public static Drawable getItemBackground() {
        // Order matters: a StateListDrawable uses the first state that matches, so the empty state
        // set acts as the fallback and must stay after the pressed state.
        StateListDrawable bg = new StateListDrawable();
        bg.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(PluginRely.getAppContext().getResources().getColor(R.color.item_pressed_color)));
        bg.addState(new int[]{}, new ColorDrawable(PluginRely.getAppContext().getResources().getColor(R.color.transparent)));
        return bg;
    }

    /**
     * 获取方法
     *
     * @param clazz          获取方法所在的类
     * @param methodName     方法名字
     * @param parameterTypes 参数类型
     * @return 方法
     */
    public static Method getMethod(Class clazz, String methodName, Class... parameterTypes) {
        // Walks up the class chain with getDeclaredMethod, so non-public methods declared in
        // superclasses are found too. Each miss throws and is swallowed, and null comes back once
        // the chain passes Object.
        Method method = null;
        while (method == null && clazz != null) {
            try {
                method = clazz.getDeclaredMethod(methodName, parameterTypes);
                if (method != null) {
                    // Made accessible so that invoke also succeeds on private or package-private
                    // methods.
                    method.setAccessible(true);
                }
            } catch (Exception e) {
            }
            if (method == null) {
                clazz = clazz.getSuperclass();
            } else {
                return method;
            }
        }
        return method;
    }

    /**
     * 计算两点间距离
     *
     * @param a Point (x , y)
     * @param b Point (x , y)
     */
    public static int calculateA2B(Point a, Point b) {
        // Squares use int arithmetic and the root truncates toward zero: (0,0) to (3,4) gives 5,
        // and (0,0) to (1,1) gives 1.
        int ax = a.x - b.x, ay = a.y - b.y;
        return (int) Math.sqrt(ax * ax + ay * ay);
    }

    /**
     * 颜色不变，按比例调整透明度
     *
     * @param color    颜色
     * @param newAlpha 透明度比例 （0.0 ~ 1.0）
     */
    public static int getAlphaColor(int color, float newAlpha) {
        // Scales the existing alpha rather than replacing it: alpha 255 at 0.5 gives 127, and
        // alpha 128 at 0.5 gives 64.
        return Color.argb((int) (Color.alpha(color) * newAlpha), Color.red(color), Color.green(color),
                Color.blue(color));
    }

    /**
     * 设置标题栏按钮背景
     */
    public static void setActionBarBackground(View barView, Context mContext) {
        try {
            // The themed background is applied only when the version is at least 700, the SDK is
            // at least Lollipop and OppoCompat.isRunningInOppo() is false. Otherwise, or on any
            // error, the view keeps its current background.
            if (PersonalUtils.getVersionCode() >= 700 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (!OppoCompat.isRunningInOppo()) {
                    TypedValue typedValue = new TypedValue();
                    if (mContext != null) {
                        Resources.Theme theme = mContext.getTheme();

                        if (theme != null) {
                            theme.resolveAttribute(android.R.attr.actionBarItemBackground, typedValue, true);
                            barView.setBackgroundResource(typedValue.resourceId);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    public static void hideView(View... views) {
        // Null entries are skipped, but a null array itself throws.
        for (int i = 0; i < views.length; i++) {
            if (views[i] == null) {
                continue;
            }
            views[i].setVisibility(View.GONE);
        }
    }

    public static void showViews(View... views) {
        for (int i = 0; i < views.length; i++) {
            if (views[i] == null) {
                continue;
            }
            views[i].setVisibility(View.VISIBLE);
        }
    }

    public static int DisplayWidth(Context ctx) {
        DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static Drawable getShapeRoundBg(int strokeWidth, int strokeColor, float radius, int solidColor) {
        GradientDrawable gradientDrawable = new GradientDrawable();//创建drawable
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadius(radius);
        gradientDrawable.setColor(solidColor);
        gradientDrawable.setStroke(strokeWidth, strokeColor);
        return gradientDrawable;
    }

    public static Drawable getDrawable(int resId) {
        return PluginRely.getAppContext().getResources().getDrawable(resId);
    }

    public static Paint getPaint() {
        return getPaint(0);
    }

    public static Paint getPaint(int paintType) {
        // The copy's flags are replaced, not merged: getPaint(Paint.ANTI_ALIAS_FLAG) yields
        // anti-alias plus dither and no other flag.
        Paint mPaint = new Paint(basePaint);
        mPaint.setFlags(paintType | Paint.DITHER_FLAG);
        return mPaint;
    }

    public static void loadUrl(String url, BaseFragment fragment) {
        loadUrl(url, fragment, null);
    }

    public static void loadUrl(String url, BaseFragment fragment, Bundle bundle) {
        // An empty URL, or a fragment with no activity, makes this return without doing anything.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Every space is removed, not just leading and trailing ones, before the URL passes
        // through PluginRely.appendURLParam.
        url = url.replace(" ", "");
        if (fragment != null && fragment.getActivity() != null) {
            PluginRely.startActivityOrFragment(fragment.getActivity(), PluginRely.appendURLParam(url), bundle);
        }
    }

    public static boolean inQuickClick() {
        return inQuickClick(500);
    }

    /**
     * 快速点击,过滤
     */
    public static boolean inQuickClick(long time) {
        // A quick click means 0 < elapsed < time. The timestamp is updated on every call, even
        // filtered ones, so tapping steadily faster than time keeps being filtered. Two calls in
        // the same millisecond give elapsed 0 and are not filtered. All callers share this one
        // timestamp.
        boolean flag = (System.currentTimeMillis() - lastClickTime > 0 && System.currentTimeMillis()
                - lastClickTime < time);
        lastClickTime = System.currentTimeMillis();
        return flag;
    }

    /**
     * 添加签名参数，低版本通过反射调用
     */
    public static void addSignParam(Map<String, String> params) {
        // Above 720 the PluginRely method is used. Otherwise a static addSignParam(Map) on
        // AccountHandler is invoked by reflection, and any failure there is printed and otherwise
        // ignored.
        if (getVersionCode() > 720) {
            PluginRely.addSignParam(params);
        } else {
            try {
                Class<?> clazz = Class.forName("com.torbedor.iReader.account.AccountHandler");
                Method method = clazz.getDeclaredMethod("addSignParam", Map.class);
                method.invoke(null, params);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 请求参数转换成字符串
     *
     * @param params    请求参数
     * @param filterKey 需要过滤掉的参数名
     */
    public static final String getUrledParamStr(Map<String, String> params, String filterKey) {

        // Keys are appended as they are and values URL-encoded. Entries with an empty key or
        // value, and the filterKey entry, are skipped. With filterKey "sign", {a=1, b=x y, sign=z}
        // gives "a=1&b=x+y", in the map's iteration order.
        StringBuilder paramStrs = new StringBuilder(10);
        paramStrs.setLength(0);

        Set<Map.Entry<String, String>> set = params.entrySet();
        for (Map.Entry<String, String> e : set) {
            if (e == null) {
                continue;
            }

            String key = e.getKey();
            String value = e.getValue();

            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                continue;
            }

            if (key.equals(filterKey)) {
                continue;
            }
            paramStrs.append(e.getKey() + "=" + URLEncoder.encode(e.getValue()) + "&");
        }
        // Drops the trailing "&"; if no entry was kept, the result is an empty string.
        String str = paramStrs.toString();
        if (str.length() < 1) {
            return "";
        }
        return str.substring(0, str.length() - 1);
    }

    /**
     * 在主线程执行runnable
     */
    public static void runOnUiThread(Runnable r) {
        // From 650 up PluginRely does the dispatch. Below that, the runnable runs inline when
        // already on the main thread and is posted to it otherwise, so callers can't assume it
        // runs later.
        if (PersonalUtils.getVersionCode() >= 650) {
            PluginRely.runOnUiThread(r);
        } else {
            // 当前线程是主线程时直接调用run()
            if (Looper.myLooper() == Looper.getMainLooper()) {
                r.run();
            } else {
                Handler h = new Handler(Looper.getMainLooper());
                h.post(r);
            }
        }
    }

    public static boolean saveBytesToFile(byte[] b, String url, String fileName) {
        // Creates the directory if needed and replaces any existing file. The result is true only
        // when the write, the flush and both closes succeed, because a return inside finally
        // overrides the earlier true. A null array or a write error gives false.
        File phoneDir = new File(url);
        if (!phoneDir.exists()) {
            phoneDir.mkdirs();
        }
        File file = new File(phoneDir, fileName);
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        try {
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            fos = new FileOutputStream(file);
            bos = new BufferedOutputStream(fos);
            bos.write(b);
            bos.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                    return false;
                }
            }
            if (bos != null) {
                try {
                    bos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * 解压压缩包
     *
     * @param zipFilePath 压缩包路径
     * @param depressPath 解压路径
     */
    public static boolean unZipFolder(String zipFilePath, String depressPath) {
        // Returns false on any IOException, including an unreadable archive or an entry rejected
        // by the path check below. Entries already written before the failure stay on disk.
        boolean isSuccess = true;
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(zipFilePath);
            String basePath = new File(depressPath).getCanonicalPath();
            Enumeration<? extends ZipEntry> enumeration = zipFile.entries();
            while (enumeration.hasMoreElements()) {
                ZipEntry zipEntry = enumeration.nextElement();
                String fileName = zipEntry.getName();
                String depressFilePath = depressPath + "/" + fileName;
                String entryPath = new File(depressFilePath).getCanonicalPath();
                // Each entry's canonical path must equal the target directory or lie under it. A
                // name such as ../x resolves outside, and the whole extraction stops through the
                // IOException thrown below.
                if (!entryPath.equals(basePath) && !entryPath.startsWith(basePath + File.separator)) {
                    zipFile.close();
                    throw new IOException("Zip entry outside target folder: " + fileName);
                }
                if (zipEntry.isDirectory()) {
                    //创建路径
                    File mFile = new File(depressFilePath);
                    if (!mFile.exists()) {
                        mFile.mkdirs();
                    }
                } else {
                    //先创建目录，不然目录出不来
                    String mkdir = depressFilePath.substring(0, depressFilePath.lastIndexOf("/"));
                    File mFile = new File(mkdir);
                    if (!mFile.exists()) {
                        mFile.mkdirs();
                    }
                    BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(depressPath + "/" + fileName));
                    InputStream inputStream = null;
                    try {
                        inputStream = zipFile.getInputStream(zipEntry);
                        BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
                        // Copies in 1024-byte chunks until read returns -1.
                        byte[] bytes = new byte[1024];
                        int readBytes = bufferedInputStream.read(bytes);
                        while (readBytes != -1) {
                            bos.write(bytes, 0, readBytes);
                            readBytes = bufferedInputStream.read(bytes);
                        }
                    } finally {
                        // The nested finally closes the entry's input stream even if closing the
                        // output throws.
                        try {
                            bos.close();
                        } finally {
                            if (inputStream != null) {
                                inputStream.close();
                            }
                        }
                    }
                }
            }
            zipFile.close();
        } catch (IOException ioe) {
            isSuccess = false;
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                }
            }
        }
        return isSuccess;
    }


    /**
     * 删除文件夹
     */
    public static void clearFile(File file) {
        // Deletes depth first, because a directory can be removed only when empty. Delete results
        // are ignored, and a path that is neither a file nor a directory, such as a missing one,
        // is left alone.
        if (file.isFile()) {
            file.delete();
            return;
        }

        if (file.isDirectory()) {
            File[] childFiles = file.listFiles();
            if (childFiles == null || childFiles.length == 0) {
                file.delete();
                return;
            }

            for (File childFile : childFiles) {
                clearFile(childFile);
            }
            file.delete();
        }
    }

    public static String getImageSaveDir() {
        // From 750 up the work directory comes from PluginRely, below that from PATH; either way
        // the result ends with saveImage/.
        if (getVersionCode() >= 750) {
            return PluginRely.getWorkDir() + "saveImage/";
        }
        return PATH.getWorkDir() + "saveImage/";
    }

    /**
     * 获取新形象压缩包存储路径
     */
    public static String getProfileZipPath() {
        return PersonalUtils.getImageSaveDir();
    }

    /**
     * 获取解压缩路径
     */
    public static String getProfileDepressPath(String url) {
        // Appends the argument with no separator, so it depends on getImageSaveDir ending in "/".
        return PersonalUtils.getImageSaveDir() + (url);
    }

    /**
     * 根据url来获取文件的名字
     */
    public static String getProfileName(String url) {
        // The name is boy or girl, then "_" and the v query parameter. A URL containing boy with
        // ?v=3 gives boy_3, and without v it gives boy_null. Any URL not containing boy counts as
        // girl, and empty input gives error.
        if (!TextUtils.isEmpty(url)) {
            Uri imageUri = Uri.parse(url);
            String version = imageUri.getQueryParameter("v");
            if (url.contains("boy")) {
                return "boy" + "_" + version;
            }
            return "girl" + "_" + version;
        }
        return "error";
    }

    /**
     * 判断文件夹是否存在
     *
     * @param dirPath 文件夹路径
     */
    public static boolean isDirExist(String dirPath) {
        if (StringUtil.isEmptyNull(dirPath)) {
            return false;
        }
        dirPath = dirPath.endsWith("/") ? dirPath : dirPath + "/";
        File file = new File(dirPath);
        // True only for an existing directory; an existing regular file gives false.
        if (file.isDirectory() && file.exists()) {
            return true;
        }
        return false;
    }

    /**
     * These constants are computed when the class loads. flingDeceleration reads the app context's
     * density, so PluginRely.getAppContext() must work before PersonalUtils is first touched.
     */
    private static float scrollFriction = ViewConfiguration.getScrollFriction();

    private static float flingDeceleration = PluginRely.getAppContext().getResources().getDisplayMetrics().density
            * 160.0f * 386.0878f * 0.84f;

    private static float flingExponent = (float) (Math.log(0.78) / Math.log(0.9));

    /**
     * 根据滑动距离获取初始速度
     */
    public static int getVelocityByDistance(double distance) {
        // Inverts the fling model: the time from calculateFlingTime is exponentiated, then scaled
        // by friction and deceleration. Distance 0 gives log 0 = -infinity, so the result is 0. A
        // negative distance gives NaN, which the int cast turns into 0.
        final double speed = Math.abs((int) (Math.exp(calculateFlingTime(distance)) * scrollFriction * flingDeceleration / 0.35f));
        return (int) speed;
    }

    private static double calculateFlingTime(double distance) {
        return Math.log(distance / (scrollFriction * flingDeceleration)) * (flingExponent - 1.0)
                / flingExponent;
    }

    /**
     * 是否显示APP悬浮窗
     */
    public static boolean canShowAuditionFloatView() {
        // True for codes from 7110000 up to, but not including, 7570000, or exactly 79300. Codes
        // of 7570000 and above are always false.
        if (getVersionCode() >= 7570000) {
            return false;
        }
        return getVersionCode() >= 7110000 || getVersionCode() == 79300;
    }

    /**
     * Hours fold into minutes: 3,725,000 ms is 1 h 2 min 5 s and prints 62:05, while 65,000 ms
     * prints 01:05. Minute counts above 99 print with more digits.
     */
    public static String timeToMediaString(long millis) {
        int hour = (int) (millis / (1000 * 60 * 60));
        int minute = (int) ((millis - ((1000 * 60 * 60) * hour)) / (1000 * 60));
        int second = (int) ((millis - ((1000 * 60 * 60) * hour) - (minute * (1000 * 60))) / 1000);

        if (hour == 0) {
            return padTwoDigits(minute) + ":" + padTwoDigits(second);
        } else {
            return padTwoDigits((hour * 60 + minute)) + ":" + padTwoDigits(second);
        }
    }

    /**
     * Pads single digits only; larger numbers print as they are.
     */
    private static String padTwoDigits(int n) {
        if (n >= 10) {
            return "" + n;
        } else {
            return "0" + n;
        }
    }


    public static boolean isVersionAbove710() {
        return getVersionCode() >= 710;
    }

    public static boolean isVersionAbove772() {
        return getVersionCode() >= 7720000;
    }

    public static boolean isVersionAbove7140000() {
        return getVersionCode() >= 7140000;
    }

    public static boolean isVersionAbove7320000() {
        return getVersionCode() >= 7320000;
    }

    public static boolean isVersionAbove7500000() {
        return getVersionCode() >= 7500000;
    }

    public static boolean isVersionAbove7510000() {
        return getVersionCode() >= 7510000;
    }

    /**
     * Below 7160100 this returns null and putFollowStatus does nothing. From there on, both use
     * the key refreshFollowStatus, with values "1" and "0".
     */
    public static Map<String, String> getFollowStatus() {
        if (getVersionCode() >= 7160100) {
            return PluginRely.getSyncRefreshData("refreshFollowStatus");
        } else {
            return null;
        }
    }

    public static void putFollowStatus(String followedId, boolean followStatus) {
        if (getVersionCode() >= 7160100) {
            String status = followStatus ? "1" : "0";
            PluginRely.putSyncRefreshData("refreshFollowStatus", followedId, status);
        }
    }

    /**
     * 版本号不低于730且包名以 com.vellelor.iReader 开头
     */
    public static boolean isRunningInVivo() {
        // False below 730; from 730 up, the result depends only on the PluginRely package name
        // prefix.
        boolean isRunningInVivo = false;
        if (getVersionCode() < 730) {
            isRunningInVivo = false;
        } else {
            String packageName = PluginRely.getPackageName();
            isRunningInVivo = (!TextUtils.isEmpty(packageName) && packageName.startsWith("com.vellelor.iReader"));
        }
        return isRunningInVivo;
    }

    /***
     * 渐变色
     *
     * @param ratio      渐变比例
     * @param beginColor 起始颜色
     * @param endColor   结束颜色
     */
    public static int getColor(float ratio, int beginColor, int endColor) {
        // Interpolates each ARGB channel linearly and truncates: ratio 0.5 from 0xFF000000 to
        // 0xFFFFFFFF gives 0xFF7F7F7F. The ratio is expected to be in 0 to 1; channels are OR-ed
        // together without masking, so values outside that range can spill into neighbouring
        // channels.
        int a = (beginColor >> 24) & 0xff;
        int r = (beginColor >> 16) & 0xff;
        int g = (beginColor >> 8) & 0xff;
        int b = (beginColor) & 0xff;


        int ae = (endColor >> 24) & 0xff;
        int re = (endColor >> 16) & 0xff;
        int ge = (endColor >> 8) & 0xff;
        int be = (endColor) & 0xff;

        a = a + (int) ((ae - a) * ratio);
        r = r + (int) ((re - r) * ratio);
        g = g + (int) ((ge - g) * ratio);
        b = b + (int) ((be - b) * ratio);

        return (a << 24) | (r << 16) | (g << 8) | b;
    }

}
