// Stands in for the host app's PluginRely, the static API the host offers its plug-ins.
package com.torbedor.iReader.plugin;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.Spanned;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.collection.ArrayMap;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.torbedor.iReader.Platform.Collection.behavior.repair.EventConfig;
import com.torbedor.iReader.Platform.Share.MessageReqImage;
import com.torbedor.iReader.Platform.Share.OnShareSuccessListener;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.cache.glide.Glide;
import com.torbedor.iReader.cache.glide.ZyImageLoaderListener;
import com.torbedor.iReader.cache.glide.load.DecodeFormat;
import com.torbedor.iReader.cache.glide.request.target.ViewTarget;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.widget.PlayTrendsView;
import com.torbedor.iReader.ui.view.widget.dialog.AlertDialogController;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class PluginRely {
    private static final String TAG = "PluginRely";
    private static final String PERSONAL = "plugin://pluginwebdiff_personal/";

    /** Base of the web API (setting personal.api.url, no trailing slash). */
    public static String URL_BASE_PHP = System.getProperty("personal.api.url", "").replaceAll("/+$", "");
    /** Setting: no network; getNetType answers -1 and requests answer event -1. */
    public static volatile boolean offline;
    /** Setting: on a mobile network; getNetType answers 2 (3 is wifi). */
    public static volatile boolean mobile;
    /** What the host was asked for and cannot do here (other plug-ins, web pages, host pages). */
    public static volatile String lastUnavailableUrl;
    public static volatile String lastToast;
    public static final List<Event> events = new CopyOnWriteArrayList<>();
    public static final List<MessageReqImage> shares = new CopyOnWriteArrayList<>();
    public static final List<String> jsCommands = new CopyOnWriteArrayList<>();
    /** Last login request: the Activity or Fragment, its request code and the Runnable to run after. */
    public static volatile Object loginRequester;
    public static volatile int loginRequestCode;
    public static volatile Runnable loginRunnable;
    /** The media notification the plug-in asked for (null once cleared), and its action. */
    public static volatile Bundle notification;
    public static volatile String notificationAction;
    public static volatile boolean audioPlaying, nightMode;
    public static volatile boolean gestureEnabled = true, scrollToLeftEnabled = true, scrollToRightEnabled = true;
    /** The host reader's own reading times, in seconds. */
    public static volatile long todayReadingSeconds, localReadingSeconds;

    private static final AtomicInteger PENDING = new AtomicInteger();
    private static final Map<String, String> CACHE = new ConcurrentHashMap<>();
    private static final Map<String, Map<String, String>> SYNC = new ConcurrentHashMap<>();
    private static final List<WeakReference<PlayTrendsView>> AUDIO_ENTRIES = new CopyOnWriteArrayList<>();
    private static final Map<ImageView, String> IMAGE_URLS = new WeakHashMap<>();
    private static final ExecutorService HTTP = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "PluginRely-http");
        t.setDaemon(true);
        return t;
    });
    private static ProgressDialog progressDialog;
    private static long lastClick;

    public static class Event {
        public final String kind, data;
        public final Map<String, String> fields;
        public final EventConfig config;

        Event(String kind, Map<String, String> fields, String data, EventConfig config) {
            this.kind = kind;
            this.fields = fields == null ? null : new HashMap<>(fields);
            this.data = data != null ? data : config != null && config.paramData != null ? config.paramData.toJSONString() : null;
            this.config = config;
        }

        @Override
        public String toString() {
            return kind + " " + (fields != null ? fields : "") + (data != null ? " " + data : "");
        }
    }

    public interface IPluginHttpListener {
        <T> void onHttpEvent(int event, Object data, Object... extras);
    }

    public interface IPluginHttpCacheListener {
        <T> boolean isCacheAvailable(String cachedBody, Object... extras);
    }

    public interface IPluginOnDialogEventListener {
        void onCancel(Object o);
    }

    public interface OnChapterLoadListener {
        void onError(Exception e);

        void onFinish(int id, int state, String msg, List list);
    }

    public interface OnPlayStateChangedListener {
        void onPlayerStateChanged(Bundle b, int state);

        void onMediaParepared(Bundle b, int arg);

        void onPlayPositionChanged(Bundle b, int msec);

        void onMediaError(int bookId, int chapterId, Exception e);

        void onBufferingProgressChanged(Bundle b, int percent);

        void cancel(int bookId, int chapterId);

        void loadPlayTasker(int bookId, int chapterId);

        void loadPlayTaskerFinish(Bundle b);

        void loadFeeTasker(Bundle b);
    }

    public static class HttpChannelContainer {
        volatile boolean cancelled;
        volatile HttpURLConnection connection;

        public void cancel() {
            cancelled = true;
            HttpURLConnection c = connection;
            if (c != null) c.disconnect();
        }
    }

    // ---- HTTP ----

    /** Requests started and not yet answered (the listener has returned when one ends). */
    public static int pendingRequests() {
        return PENDING.get();
    }

    public static void clearCache() {
        CACHE.clear();
    }

    /** GET; with useCache the cache listener is first offered the body last fetched for this URL, then the network runs. */
    public static HttpChannelContainer getUrlString(boolean useCache, String url, IPluginHttpListener l, IPluginHttpCacheListener cacheL) {
        return request(url, null, l, useCache ? cacheL : null, true);
    }

    /** GET by cache mode: 1 cache (network when no usable cache), 10 network only, 11 cache then network, 13 cache else network. */
    public static HttpChannelContainer getUrlString(int cacheMode, String url, IPluginHttpListener l, IPluginHttpCacheListener cacheL) {
        boolean cache = cacheMode == 1 || cacheMode == 11 || cacheMode == 13;
        return request(url, null, l, cache ? cacheL : null, cacheMode == 11);
    }

    public static void postUrlString(boolean useCache, String url, IPluginHttpListener l, IPluginHttpCacheListener cacheL, String postBody) throws UnsupportedEncodingException {
        request(url, postBody == null ? new byte[0] : postBody.getBytes("UTF-8"), l, useCache ? cacheL : null, true);
    }

    /** Listeners are called on a worker thread: event 5 with the body on HTTP 200, 0 on failure, -1 when offline. */
    private static HttpChannelContainer request(final String url, final byte[] post, final IPluginHttpListener l, final IPluginHttpCacheListener cacheL, final boolean netAfterCache) {
        final HttpChannelContainer h = new HttpChannelContainer();
        PENDING.incrementAndGet();
        HTTP.execute(() -> {
            try {
                String cached = cacheL == null || url == null ? null : CACHE.get(url);
                boolean cacheUsed = false;
                if (cached != null && !h.cancelled) {
                    try {
                        cacheUsed = cacheL.isCacheAvailable(cached);
                    } catch (Exception e) {
                        LOG.e(e);
                    }
                }
                if (h.cancelled || cacheUsed && !netAfterCache) return;
                int event = 0;
                Object data;
                if (offline) {
                    event = -1;
                    data = "offline";
                } else {
                    try {
                        data = fetch(h, url, post);
                        event = 5;
                        if (post == null) CACHE.put(url, (String) data);
                    } catch (Exception e) {
                        data = e.toString();
                    }
                }
                LOG.I(TAG, (post == null ? "GET " : "POST ") + url + " -> " + event);
                if (!h.cancelled && l != null) {
                    try {
                        l.onHttpEvent(event, data);
                    } catch (Exception e) {
                        LOG.e(e);
                    }
                }
            } finally {
                PENDING.decrementAndGet();
            }
        });
        return h;
    }

    private static String fetch(HttpChannelContainer h, String url, byte[] post) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        h.connection = c;
        try {
            c.setConnectTimeout(10000);
            c.setReadTimeout(20000);
            c.setRequestProperty("Cookie", "usr=" + URLEncoder.encode(getUserName(), "UTF-8"));
            if (post != null) {
                c.setRequestMethod("POST");
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(post);
                }
            }
            if (c.getResponseCode() != 200) throw new java.io.IOException("HTTP " + c.getResponseCode());
            try (InputStream in = c.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            }
        } finally {
            c.disconnect();
        }
    }

    /** Appends the host's common parameter: usr, the logged-in user. */
    public static String appendURLParam(String url) {
        if (url == null) return null;
        String sep = url.indexOf('?') < 0 ? "?" : url.endsWith("?") || url.endsWith("&") ? "" : "&";
        try {
            return url + sep + "usr=" + URLEncoder.encode(getUserName(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Adds "sign": a digest of the other entries in key order. */
    public static void addSignParam(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if (!"sign".equals(e.getKey())) sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        params.put("sign", Integer.toHexString(sb.toString().hashCode()));
    }

    public static int getNetType() {
        return offline ? -1 : mobile ? 2 : 3;
    }

    public static int getNetTypeImmediately() {
        return getNetType();
    }

    // ---- account ----

    public static String getUserName() {
        return System.getProperty("personal.user", "");
    }

    public static boolean isLoginSuccess() {
        return !getUserName().isEmpty();
    }

    public static void login(Activity activity, Runnable afterLogin) {
        loginRequester = activity;
        loginRequestCode = 0;
        loginRunnable = afterLogin;
        reportUnavailable("login");
    }

    public static void login(Fragment fragment, int requestCode) {
        loginRequester = fragment;
        loginRequestCode = requestCode;
        loginRunnable = null;
        reportUnavailable("login");
    }

    public static Map<String, String> getSyncRefreshData(String key) {
        Map<String, String> m = SYNC.get(key);
        if (m == null) SYNC.put(key, m = new ConcurrentHashMap<>());
        return m;
    }

    public static void putSyncRefreshData(String key, String subKey, String value) {
        getSyncRefreshData(key).put(subKey, value);
    }

    /** The host version; the plug-in reads it by reflection. */
    public static int getAPIVersion() {
        return 7400000;
    }

    // ---- UI and navigation ----

    public static Context getAppContext() {
        return APP.getAppContext();
    }

    public static Activity getCurrActivity() {
        return ActivityBase.resumed();
    }

    public static void runOnUiThread(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static void onUi(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) r.run();
        else runOnUiThread(r);
    }

    public static void showToast(final String msg) {
        lastToast = msg;
        LOG.I(TAG, "toast: " + msg);
        onUi(() -> Toast.makeText(getAppContext(), msg, Toast.LENGTH_SHORT).show());
    }

    public static void showToast(int resId) {
        showToast(getAppContext().getString(resId));
    }

    /** Says that the host cannot open this here, and remembers it. */
    private static void reportUnavailable(String what) {
        lastUnavailableUrl = what;
        LOG.I(TAG, "not available here: " + what);
        showToast("not available here: " + what);
    }

    public static void startActivityOrFragment(Activity activity, String url, Bundle extras) {
        open(activity, url, extras, false, 0);
    }

    public static void startActivityOrFragmentForResult(Activity activity, String url, Bundle extras, int requestCode, boolean finishAnim) {
        open(activity, url, extras, true, requestCode);
    }

    private static void open(Activity activity, String url, Bundle extras, boolean forResult, int requestCode) {
        BaseFragment page = url != null && url.startsWith(PERSONAL) ? getPluginFragment(url, extras) : null;
        if (page == null) {
            reportUnavailable(url);
            return;
        }
        ActivityBase host = activity instanceof ActivityBase ? (ActivityBase) activity : ActivityBase.resumed();
        if (host == null) {
            Context c = activity != null ? activity : getAppContext();
            c.startActivity(ActivityBase.intent(c, url, extras).addFlags(activity != null ? 0 : Intent.FLAG_ACTIVITY_NEW_TASK));
            return;
        }
        host.showPage(page, forResult ? host.topPage() : null, requestCode);
    }

    /** A page of this plug-in: "plugin://pluginwebdiff_personal/Name?query", "Name" or a class name; null if there is none. */
    public static BaseFragment getPluginFragment(String className, Bundle args) {
        String name = className.startsWith(PERSONAL) ? className.substring(PERSONAL.length()) : className;
        int q = name.indexOf('?');
        name = q < 0 ? name : name.substring(0, q);
        try {
            Class<?> cls = Class.forName(name.indexOf('.') < 0 ? "com.torbedor.personal.ui." + name : name);
            if (!BaseFragment.class.isAssignableFrom(cls)) return null;
            BaseFragment f = (BaseFragment) cls.getDeclaredConstructor().newInstance();
            Bundle b = args == null ? new Bundle() : new Bundle(args);
            if (!b.containsKey("url") && className.startsWith(PERSONAL)) b.putString("url", className);
            f.setArguments(b);
            return f;
        } catch (ReflectiveOperationException e) {
            LOG.e(e);
            return null;
        }
    }

    public static void startFragmentForResult(BaseFragment from, BaseFragment target, int requestCode) {
        if (target == null) return;
        if (from.getActivity() instanceof ActivityBase) ((ActivityBase) from.getActivity()).showPage(target, from, requestCode);
        else reportUnavailable(target.getClass().getName());
    }

    public static void overridePendingTransition(int enterAnim, int exitAnim) {
        Activity a = getCurrActivity();
        if (a != null) a.overridePendingTransition(enterAnim, exitAnim);
    }

    public static void overridePendingTransition() {
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public static void showDialog(String title, String content, IDefaultFooterListener l, Object extra) {
        showDialog(title, content, 0, l, extra);
    }

    /** buttonsArrayResId: a string array [cancel, confirm]; confirm answers event 11, cancel 12. */
    public static void showDialog(final String title, final String content, final int buttonsArrayResId, final IDefaultFooterListener l, Object extra) {
        onUi(() -> {
            Activity a = getCurrActivity();
            if (a == null) return;
            AlertDialogController c = new AlertDialogController();
            c.setListenerResult(l);
            c.showDialog(a, content, title, buttonsArrayResId);
        });
    }

    public static void showProgressDialog(final String msg, final IPluginOnDialogEventListener l) {
        onUi(() -> {
            hideProgressDialog();
            Activity a = getCurrActivity();
            if (a == null) return;
            progressDialog = new ProgressDialog(a);
            progressDialog.setMessage(msg);
            progressDialog.setOnCancelListener(d -> {
                if (l != null) l.onCancel(null);
            });
            progressDialog.show();
        });
    }

    public static void hideProgressDialog() {
        onUi(() -> {
            if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
            progressDialog = null;
        });
    }

    /** True when called again within 500 ms. */
    public static synchronized boolean inQuickClick() {
        long now = System.currentTimeMillis();
        boolean quick = now - lastClick < 500;
        lastClick = now;
        return quick;
    }

    public static void enableGesture(boolean enable) {
        gestureEnabled = enable;
    }

    public static void setEnableScrollToLeft(boolean enable) {
        scrollToLeftEnabled = enable;
    }

    public static void setEnableScrollToRight(boolean enable) {
        scrollToRightEnabled = enable;
    }

    public static boolean isInMultiWindowMode() {
        Activity a = getCurrActivity();
        return a != null && a.isInMultiWindowMode();
    }

    /** The host activity does not draw under the status bar. */
    public static boolean needDrawStatusBarCover() {
        return false;
    }

    public static int getStatusBarColor() {
        Activity a = getCurrActivity();
        return a != null ? a.getWindow().getStatusBarColor() : Color.BLACK;
    }

    public static boolean getEnableNight() {
        return nightMode;
    }

    public static void setBookDetailWindowAnim(Window window) {
        if (window != null) window.setWindowAnimations(android.R.style.Animation_Dialog);
    }

    public static int getColor(int colorResId) {
        return ContextCompat.getColor(getAppContext(), colorResId);
    }

    public static int getDimen(int dimenResId) {
        return getAppContext().getResources().getDimensionPixelSize(dimenResId);
    }

    public static int getDisplayWidth() {
        return getAppContext().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getDisplayHeight() {
        return getAppContext().getResources().getDisplayMetrics().heightPixels;
    }

    public static Spanned fromHtml(String html, int flags) {
        return Html.fromHtml(html == null ? "" : html, flags);
    }

    /** A square black/white code: finder squares in three corners, the text's bytes as modules between. */
    public static Bitmap generateQRImage(String content, int width, int height) {
        if (width <= 0 || height <= 0) return null;
        // The grid follows no QR code standard (no timing, format or error-correction modules), so
        // a QR scanner will not decode it as it would a real QR code.
        int n = 25;
        byte[] bytes = (content == null ? "" : content).getBytes(StandardCharsets.UTF_8);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        float m = Math.min(width, height) / (float) (n + 2);
        for (int y = 0, bit = 0; y < n; y++) {
            for (int x = 0; x < n; x++) {
                int fx = x < 7 ? x : x >= n - 7 ? x - (n - 7) : -1, fy = y < 7 ? y : y >= n - 7 ? y - (n - 7) : -1;
                boolean dark;
                if (fx >= 0 && fy >= 0 && !(x >= n - 7 && y >= n - 7)) {
                    int r = Math.max(Math.abs(fx - 3), Math.abs(fy - 3));
                    dark = r != 2;
                } else if (x < 8 && y < 8 || x >= n - 8 && y < 8 || x < 8 && y >= n - 8) {
                    dark = false;
                } else {
                    int i = bit++;
                    dark = bytes.length > 0 && ((bytes[(i / 8) % bytes.length] >> (i % 8) & 1) ^ (x + y) % 2) != 0;
                }
                if (dark) canvas.drawRect((x + 1) * m, (y + 1) * m, (x + 2) * m, (y + 2) * m, paint);
            }
        }
        return bitmap;
    }

    public static void invokeJavascriptActionDoCommend(String jsonCommand) {
        jsCommands.add(jsonCommand);
        String action;
        try {
            action = new JSONObject(jsonCommand).optString("Action");
        } catch (Exception e) {
            action = jsonCommand;
        }
        reportUnavailable("javascript action " + action);
    }

    /** Records the share and answers success. */
    public static void share(Activity activity, ImageView preview, MessageReqImage msg, final OnShareSuccessListener l) {
        shares.add(msg);
        LOG.I(TAG, "share: " + msg);
        if (l != null) runOnUiThread(l::onShareSuccesss);
    }

    public static void jumpIdea(ArrayMap<String, String> noteBook) {
        reportUnavailable("ideas of book " + (noteBook == null ? null : noteBook.get("mBookName")));
    }

    /** The media notification: kept in notification/notificationAction. */
    public static void startService(int kind, Object target, Bundle b, String action) {
        notificationAction = action;
        notification = action != null && action.endsWith("clearnotification") ? null : b;
        LOG.I(TAG, "notification " + action + " " + b);
    }

    public static void addViewAudioPlayEntry(PlayTrendsView v) {
        if (v == null) return;
        AUDIO_ENTRIES.add(new WeakReference<>(v));
        v.setPlaying(audioPlaying);
    }

    public static void removeViewAudioPlayEntry(PlayTrendsView v) {
        for (WeakReference<PlayTrendsView> r : AUDIO_ENTRIES) {
            if (r.get() == null || r.get() == v) AUDIO_ENTRIES.remove(r);
        }
    }

    public static void updateAudioPlayEntry(final boolean isPlaying, Bundle b) {
        audioPlaying = isPlaying;
        onUi(() -> {
            for (WeakReference<PlayTrendsView> r : AUDIO_ENTRIES) {
                if (r.get() != null) r.get().setPlaying(isPlaying);
            }
        });
    }

    // ---- events ----

    public static void event(String topic, String jsonData, EventConfig cfg) {
        record(new Event("event:" + topic, null, jsonData, cfg));
    }

    public static void clickEvent(ArrayMap<String, String> fields, boolean b, EventConfig cfg) {
        record(new Event("click", fields, null, cfg));
    }

    public static void showEvent(ArrayMap<String, String> fields, boolean b, EventConfig cfg) {
        record(new Event("show", fields, null, cfg));
    }

    public static void eventUc(ArrayMap<String, String> fields) {
        record(new Event("uc", fields, null, null));
    }

    private static void record(Event e) {
        events.add(e);
        LOG.I(TAG, "event " + e);
    }

    public static long getCustomEventDelay(int scene) {
        return 0;
    }

    // ---- images ----

    public static void loadImage(final ImageView iv, final String url, int w, int h, Bitmap.Config cfg) {
        synchronized (IMAGE_URLS) {
            IMAGE_URLS.put(iv, url);
        }
        VolleyLoader.getInstance().get(url, getDownloadFullIconPathHashCode(url), new ImageListener() {
            @Override
            public void onResponse(ImageContainer response, boolean isImmediate) {
                synchronized (IMAGE_URLS) {
                    if (!url.equals(IMAGE_URLS.get(iv))) return;
                }
                if (response.mBitmap != null) iv.setImageBitmap(response.mBitmap);
            }

            @Override
            public void onErrorResponse(ErrorVolley error) {
            }
        }, w, h, cfg);
    }

    public static void loadImage(ViewTarget<?, Bitmap> target, String url, int w, int h, Bitmap.Config cfg) {
        Glide.with(getAppContext()).load(url).asBitmap().format(DecodeFormat.PREFER_ARGB_8888).into(target);
    }

    public static void loadImage(final String url, final ZyImageLoaderListener l, int w, int h, Bitmap.Config cfg) {
        VolleyLoader.getInstance().get(url, getDownloadFullIconPathHashCode(url), new ImageListener() {
            @Override
            public void onResponse(ImageContainer response, boolean isImmediate) {
                l.onResponse(response.mBitmap, url, isImmediate);
            }

            @Override
            public void onErrorResponse(ErrorVolley error) {
                l.onError(error, url, null);
            }
        }, w, h, cfg);
    }

    public static void downloadImage(String url, String cacheKey, int w, int h, Bitmap.Config cfg) {
        VolleyLoader.getInstance().get(url, cacheKey, null, w, h, cfg);
    }

    public static Bitmap volleyGet(Context c, int drawableResId) {
        return VolleyLoader.getInstance().get(c, drawableResId);
    }

    public static void volleyGetWh(ImageListener l, String url, String cacheKey, int w, int h) {
        volleyGetWh(l, url, cacheKey, w, h, Bitmap.Config.ARGB_8888);
    }

    public static void volleyGetWh(ImageListener l, String url, String cacheKey, int w, int h, Bitmap.Config cfg) {
        VolleyLoader.getInstance().get(url, cacheKey, l, w, h, cfg);
    }

    /** The cache key of an image URL, which is also its file: <cache dir>/icon/<hash>. */
    public static String getDownloadFullIconPathHashCode(String url) {
        return PATH.getCacheDir() + "icon/" + (url == null ? 0 : url.hashCode());
    }

    // ---- environment ----

    public static String getPackageName() {
        return getAppContext().getPackageName();
    }

    public static String getCacheDir() {
        return PATH.getCacheDir();
    }

    public static String getWorkDir() {
        return PATH.getWorkDir();
    }

    public static long getTodayReadingTime() {
        return todayReadingSeconds;
    }

    public static long getLocalAllReadingTime() {
        return localReadingSeconds;
    }

    // ---- the club (audiobook) player and bookshelf: ClubPlayer ----

    public static void play(int bookId, String bookNameOrUrl, int chapterId, String chapterName, int type) {
        ClubPlayer.get().play(bookId, bookNameOrUrl, chapterId, chapterName, type);
    }

    public static void play(int bookId, int chapterId, boolean autoStart, float percent) {
        ClubPlayer.get().play(bookId, chapterId, autoStart, percent);
    }

    public static void play(int bookId, int chapterId, boolean autoStart, float percent, int type, boolean b) {
        ClubPlayer.get().play(bookId, chapterId, autoStart, percent, type, b);
    }

    public static void pause() {
        ClubPlayer.get().pause();
    }

    public static void stop() {
        ClubPlayer.get().stop();
    }

    public static int playNext() {
        return ClubPlayer.get().playNext();
    }

    public static int playPre() {
        return ClubPlayer.get().playPre();
    }

    public static int getPlayState(int bookId) {
        return ClubPlayer.get().getPlayState(bookId);
    }

    public static int getPlayStateClub() {
        return ClubPlayer.get().getPlayStateClub();
    }

    public static int[] getCurrentPlayBookClub() {
        return ClubPlayer.get().getCurrentPlayBookClub();
    }

    public static Bundle getCurPlayTaskerClub() {
        return ClubPlayer.get().getCurPlayTaskerClub();
    }

    public static Bundle getLastPlayTasker(int bookId) {
        return ClubPlayer.get().getLastPlayTasker(bookId);
    }

    public static void loadChapterList(int type, int bookId, int p3, int p4, OnChapterLoadListener l, int p6) {
        ClubPlayer.get().loadChapterList(type, bookId, p3, p4, l, p6);
    }

    public static void setPlaylist(List list, String url) {
        ClubPlayer.get().setPlaylist(list, url);
    }

    public static List getPlayList() {
        return ClubPlayer.get().getPlayList();
    }

    public static void addPlayStateCallback(OnPlayStateChangedListener l) {
        ClubPlayer.get().addPlayStateCallback(l);
    }

    public static void removePlayStateCallback(OnPlayStateChangedListener l) {
        ClubPlayer.get().removePlayStateCallback(l);
    }

    public static void add2Bookshelf(Map<String, String> m) {
        ClubPlayer.get().add2Bookshelf(m);
    }

    public static boolean isExistInBookshelf(int albumType, int albumId) {
        return ClubPlayer.get().isExistInBookshelf(albumType, albumId);
    }

    public static Object queryBookID(int bookId) {
        return ClubPlayer.get().queryBookID(bookId);
    }
}
