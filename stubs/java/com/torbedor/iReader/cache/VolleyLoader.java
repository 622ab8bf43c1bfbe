// Stands in for the host app's Volley-style bitmap loader: a memory cache over bitmaps decoded from resources, files and http(s) URLs.
package com.torbedor.iReader.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import androidx.core.content.ContextCompat;

import com.torbedor.iReader.cache.base.ErrorVolley;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VolleyLoader {
    private static final VolleyLoader INSTANCE = new VolleyLoader();
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(16 << 20) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    private final ExecutorService pool = Executors.newFixedThreadPool(3, r -> {
        Thread t = new Thread(r, "VolleyLoader");
        t.setDaemon(true);
        return t;
    });
    private final List<Runnable> held = new ArrayList<>();
    private boolean paused;

    public static VolleyLoader getInstance() {
        return INSTANCE;
    }

    /** A drawable resource as a bitmap (a nine-patch keeps its chunk); non-bitmap drawables are drawn at their own size. */
    public Bitmap get(Context context, int resId) {
        String key = "res:" + resId;
        Bitmap bitmap = cache.get(key);
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
            if (bitmap == null) {
                Drawable d = ContextCompat.getDrawable(context, resId);
                bitmap = Bitmap.createBitmap(Math.max(1, d.getIntrinsicWidth()), Math.max(1, d.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
                d.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
                d.draw(new Canvas(bitmap));
            }
            cache.put(key, bitmap);
        }
        return bitmap;
    }

    public Bitmap getCachedBitmap(String cacheKey) {
        return cacheKey == null ? null : cache.get(cacheKey);
    }

    public ImageContainer get(String url, String cacheKey, ImageListener listener) {
        return get(url, cacheKey, listener, 0, 0, Bitmap.Config.ARGB_8888);
    }

    /**
     * Loads url (http(s) URL, file:// URL or file path) on a worker thread and answers on the main thread; a cached
     * bitmap answers at once with isImmediate true. A cacheKey that is an absolute path is also the disk copy.
     */
    public ImageContainer get(final String url, String cacheKey, final ImageListener listener, final int w, final int h, final Bitmap.Config config) {
        final String key = cacheKey != null ? cacheKey : url;
        final ImageContainer container = new ImageContainer(getCachedBitmap(key), key);
        // A miss makes no call here, unlike Volley's ImageLoader, which first calls onResponse
        // with a null bitmap and isImmediate true so the caller can show a default image. Volley
        // also throws when get is not called on the main thread, which this stub does not check.
        if (container.mBitmap != null) {
            if (listener != null) listener.onResponse(container, true);
            return container;
        }
        Runnable job = () -> {
            Bitmap bitmap = null;
            Exception error = null;
            try {
                bitmap = load(url, key, w, h, config);
                cache.put(key, bitmap);
            } catch (Exception e) {
                error = e;
            }
            final Bitmap b = bitmap;
            final Exception err = error;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (listener == null) return;
                if (err != null) {
                    listener.onErrorResponse(new ErrorVolley(key, err));
                } else {
                    container.mBitmap = b;
                    listener.onResponse(container, false);
                }
            });
        };
        synchronized (held) {
            if (paused) {
                held.add(job);
                return container;
            }
        }
        // Each miss runs its own job, even for a key that is already loading, whereas Volley's
        // ImageLoader batches requests with the same cache key into one load.
        pool.execute(job);
        return container;
    }

    /** Loads asked for while paused wait until resumeLoadBitmap. */
    public void pauseLoadBitmap() {
        synchronized (held) {
            paused = true;
        }
    }

    public void resumeLoadBitmap() {
        synchronized (held) {
            paused = false;
            for (Runnable job : held) pool.execute(job);
            held.clear();
        }
    }

    private static Bitmap load(String url, String key, int w, int h, Bitmap.Config config) throws IOException {
        if (url == null || url.isEmpty()) throw new IOException("no image url");
        File disk = key.startsWith("/") ? new File(key) : null;
        byte[] data;
        if (disk != null && disk.isFile()) {
            data = read(new FileInputStream(disk));
        } else if (url.startsWith("http://") || url.startsWith("https://")) {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setConnectTimeout(10000);
            c.setReadTimeout(15000);
            try {
                if (c.getResponseCode() != 200) throw new IOException("HTTP " + c.getResponseCode() + " for " + url);
                data = read(c.getInputStream());
            } finally {
                c.disconnect();
            }
            if (disk != null && (disk.getParentFile().isDirectory() || disk.getParentFile().mkdirs())) {
                try (FileOutputStream out = new FileOutputStream(disk)) {
                    out.write(data);
                }
            }
        } else {
            data = read(new FileInputStream(url.startsWith("file://") ? url.substring(7) : url));
        }
        BitmapFactory.Options o = new BitmapFactory.Options();
        if (w > 0 && h > 0) {
            o.inJustDecodeBounds = true;
            o.inSampleSize = 1;
            BitmapFactory.decodeByteArray(data, 0, data.length, o);
            while (o.outWidth / (o.inSampleSize * 2) >= w && o.outHeight / (o.inSampleSize * 2) >= h) o.inSampleSize *= 2;
            o.inJustDecodeBounds = false;
        }
        o.inPreferredConfig = config != null ? config : Bitmap.Config.ARGB_8888;
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, o);
        if (bitmap == null) throw new IOException("not an image: " + url);
        return bitmap;
    }

    private static byte[] read(InputStream in) throws IOException {
        try (InputStream i = in) {
            return i.readAllBytes();
        }
    }
}
