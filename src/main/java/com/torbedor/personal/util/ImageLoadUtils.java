/*
 * Loads remote images into views or hands them to a callback, picking the loader from the host
 * version checks in PersonalUtils. Newer hosts go through PluginRely.loadImage or Glide. Older
 * ones check VolleyLoader's cache and fall back to a network request. On Volley paths the view's
 * tag holds the url's hash key, and async callbacks apply a result only when its cache key still
 * equals the tag. This way a view rebound to another url is not overwritten by a late reply.
 */
package com.torbedor.personal.util;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.cache.glide.Glide;
import com.torbedor.iReader.cache.glide.ZyImageLoaderListener;
import com.torbedor.iReader.cache.glide.load.DecodeFormat;
import com.torbedor.iReader.cache.glide.request.GenericRequest;
import com.torbedor.iReader.cache.glide.request.animation.GlideAnimation;
import com.torbedor.iReader.cache.glide.request.target.ViewTarget;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.personal.R;
import com.torbedor.personal.util.viewtarget.CoverViewTarget2;
import com.torbedor.personal.widget.CoverView;

import java.lang.reflect.Field;

public class ImageLoadUtils {

    /**
     * 本地已缓存该图则显示，否则先显示默认图，再从网络加载图片显示
     */
    public static void loadImageQuick(CoverView imageView, String url) {
        // A null config picks the defaults inside: ARGB_8888 on newer loaders, RGB_565 on the
        // Volley path.
        loadImageQuick(imageView, url, null);
    }

    /**
     * 本地已缓存该图则显示，否则从网络加载图片显示，失败时显示默认图
     */
    public static void loadImageQuick(ImageView imageView, String url, final Drawable defaultImage) {
        if (imageView == null) {
            return;
        }

        if (!TextUtils.isEmpty(url)) {
        	// This branch hands the work to PluginRely.loadImage and sets neither a tag nor the
        	// default image.
        	if(PersonalUtils.isVersion790Above()){
        		PluginRely.loadImage(imageView, url, 0, 0, Config.ARGB_8888);
        	}else{
            String hashCode = PluginRely.getDownloadFullIconPathHashCode(url);
            // The tag is set before the request so both callbacks can tell whether the view still
            // wants this url.
            imageView.setTag(hashCode);
            Bitmap bmp = VolleyLoader.getInstance().getCachedBitmap(hashCode);
            if (bmp != null && !bmp.isRecycled()) {
                imageView.setImageBitmap(bmp);
            } else {
                PluginRely.volleyGetWh(new ImageListener() {
                    @Override
                    public void onResponse(ImageContainer response, boolean isImmediate) {
                        Object hashcode = imageView.getTag();
                        if (hashcode != null && hashcode instanceof String) {
                            String hash = (String) hashcode;
                            // A response whose key differs from the current tag is dropped as
                            // stale.
                            if (response.mBitmap != null && !response.mBitmap.isRecycled() && response.mCacheKey.equals(hash)) {
                                imageView.setImageBitmap(response.mBitmap);
                            }
                        }
                    }

                    @Override
                    public void onErrorResponse(ErrorVolley error) {

                        Object hashcode = imageView.getTag();
                        if (hashcode != null && hashcode instanceof String) {
                            String hash = (String) hashcode;
                            if (error != null && error.mCacheKey.equals(hash)) {
                                imageView.setImageDrawable(defaultImage);
                            }
                        }
                    }
                }, url, hashCode, 0, 0);
            }
        	}
        } else {
            // Clearing the tag makes any callback still pending for an earlier url fail the key
            // match.
            imageView.setTag("");
            imageView.setImageDrawable(defaultImage);
        }
    }
    
    /**
     * 本地已缓存该图则显示，否则先显示默认图，再从网络加载图片显示
     */
    public static void loadImageQuick(CoverView coverView, String url,Config config) {
        if (coverView == null) {
            return;
        }
        // Clears the previous cover before loading, so a reused view does not show the old image
        // meanwhile.
        coverView.resetCover();//初始化imageview

        if (!TextUtils.isEmpty(url)) {
            String hashCode = PluginRely.getDownloadFullIconPathHashCode(url);
            coverView.setTag(hashCode);
            // The first branch that matches wins, so the isVersion7400000Above check is made
            // before isVersion790Above.
            if (PersonalUtils.isVersion7400000Above()) {
                ViewTarget<CoverView, Bitmap> target = new CoverViewTarget2(coverView);
                if (null==config){
                    config=Config.ARGB_8888;
                }
                PluginRely.loadImage(target,url, 0, 0, config);
            }else if (PersonalUtils.isVersion790Above()) {
                // Sets ViewTarget's tag id before the target is built, so it is in place when the
                // target is created.
                initViewTargetTagId();
                ViewTarget viewTarget = new ViewTarget<CoverView, Bitmap>(coverView) {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation, GenericRequest request, boolean isFromMemCache) {
                        // The second argument is true only when the bitmap did not come from the
                        // memory cache, matching the Volley path's true for network results and
                        // false for cached ones.
                        coverView.setImageBitmap(resource, !isFromMemCache);
                    }
                };
                Glide.with(PluginRely.getAppContext()).load(url).asBitmap().format(DecodeFormat.PREFER_ARGB_8888).into(viewTarget);
            } else {
                Bitmap bmp = VolleyLoader.getInstance().getCachedBitmap(hashCode);
                if (isRecycle(bmp)) {
                    ImageListener listener = new ImageListener() {
                        @Override
                        public void onResponse(ImageContainer response, boolean isImmediate) {
                            Object hashcode = coverView.getTag();
                            if (hashcode != null && hashcode instanceof String) {
                                String hash = (String) hashcode;
                                if ((!isRecycle(response.mBitmap)) && response.mCacheKey.equals(hash)) {
                                    coverView.setImageBitmap(response.mBitmap, true);
                                }
                            }
                        }

                        @Override
                        public void onErrorResponse(ErrorVolley error) {
                            Object hashcode = coverView.getTag();
                            if (hashcode != null && hashcode instanceof String) {
                                String hash = (String) hashcode;
                                if (error != null && error.mCacheKey.equals(hash)) {
                                    coverView.setCoverDefault();
                                }
                            }
                        }
                    };
                    // Only version codes of 660 and above use the overload with a bitmap config;
                    // older ones use the host default.
                    if (PersonalUtils.getVersionCode() >= 660) {
                        if (null==config){
                            config=Config.RGB_565;
                        }
                        PluginRely.volleyGetWh(listener, url, hashCode, 0, 0, config);
                    } else {
                        PluginRely.volleyGetWh(listener, url, hashCode, 0, 0);
                    }
                } else {
                    coverView.setImageBitmap(bmp, false);
                }
            }
        } else {
            coverView.setTag("");
            coverView.setCoverDefault();
        }
    }

    /**
     * 加载图片并回调结果
     */
    public static void loadImageQuick(String url, ImageLoadCallback callback) {
        loadImageQuick(url, 0, 0, callback);
    }

    /**
     * 加载图片并回调结果，仅在主线程执行
     */
    public static void loadImageQuick(String url, int width, int height, final ImageLoadCallback callback) {

        // Off the main thread the call returns at once, and the callback is never invoked.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            return;
        }

        if (PersonalUtils.isVersion790Above()) {
            if (!TextUtils.isEmpty(url)) {
                PluginRely.loadImage(url, new ZyImageLoaderListener() {
                    @Override
                    public void onResponse(Bitmap response, String url, boolean isFromMemCache) {
                        if (callback != null) {
                            callback.onSuccess(response, isFromMemCache);
                        }
                    }

                    @Override
                    public void onError(Exception error, String url, Drawable errorDrawable) {
                        if (callback != null) {
                            callback.onError();
                        }

                    }
                }, width, height, Config.ARGB_8888);
            } else if (callback != null) {
                callback.onError();
            }
        } else {
            String hashCode = PluginRely.getDownloadFullIconPathHashCode(url);
            Bitmap bmp = VolleyLoader.getInstance().getCachedBitmap(hashCode);
            if (isRecycle(bmp)) {
                // An empty url on this path reports onError instead of making a request.
                if (!PersonalUtils.isEmptyNull(url)) {
                    VolleyLoader.getInstance().get(url, hashCode, new ImageListener() {
                        @Override
                        public void onResponse(ImageContainer response, boolean isImmediate) {
                            if (callback != null) {
                                callback.onSuccess(response.getBitmap(), false);
                            }
                        }

                        @Override
                        public void onErrorResponse(ErrorVolley error) {
                            if (callback != null) {
                                callback.onError();
                            }
                        }
                    });
                } else if (callback != null) {
                    callback.onError();
                }
            } else if (callback != null) {
                // A live cached bitmap is delivered at once with isImmediate true.
                callback.onSuccess(bmp, true);
            }
        }
    }

    /**
     * 下载图片
     */
    public static void downloadImage(String url, final String uniqueKey) {
        // No callback; the image is only fetched and cached under uniqueKey.
        if (PersonalUtils.isVersion790Above()) {
            PluginRely.downloadImage(url, uniqueKey, 0, 0, Config.ARGB_8888);
        } else {
            VolleyLoader.getInstance().get(url, uniqueKey, null);
        }
    }

    public static interface ImageLoadCallback {
        public void onSuccess(Bitmap bitmap, boolean isImmediate);

        public void onError();
    }

    /**
     * Null counts as recycled, so one check covers both cases.
     */
    public static boolean isRecycle(Bitmap bitmap) {
        if (bitmap == null) {
            return true;
        }

        return bitmap.isRecycled();
    }

    // 通过反射为 ViewTarget 的 tagId 设置默认值
    private static void initViewTargetTagId() {
        try {
            // Reads ViewTarget's "tagId" through reflection, treated as a static field since the
            // class object is passed as the instance. It sets this id only when the field is null,
            // so an existing value is kept; any failure is just printed.
            Integer id = R.id.zy_custom_glide_view_target_tag;
            String target_path = "com.torbedor.iReader.cache.glide.request.target.ViewTarget";
            Class targetCls = Class.forName(target_path);
            Field tagIdField = targetCls.getDeclaredField("tagId");
            tagIdField.setAccessible(true);
            Integer tagId = (Integer) tagIdField.get(targetCls);
            if (null == tagId) {
                tagIdField.set(targetCls, id);
            }
            tagIdField.setAccessible(false);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
