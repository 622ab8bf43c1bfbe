// Stands in for the host app's forked Glide: with(c).load(url).asBitmap().format(f).into(target) loads through VolleyLoader.
package com.torbedor.iReader.cache.glide;

import android.content.Context;
import android.graphics.Bitmap;

import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.cache.glide.load.DecodeFormat;
import com.torbedor.iReader.cache.glide.request.GenericRequest;
import com.torbedor.iReader.cache.glide.request.target.ViewTarget;

public class Glide {
    private String url;
    private Bitmap.Config config = Bitmap.Config.ARGB_8888;

    public static Glide with(Context context) {
        return new Glide();
    }

    public Glide load(String url) {
        this.url = url;
        return this;
    }

    public Glide asBitmap() {
        return this;
    }

    public Glide format(DecodeFormat format) {
        config = format.config;
        return this;
    }

    /** Delivers on the main thread, and only if the target's view still shows this request. */
    public void into(final ViewTarget<?, Bitmap> target) {
        // Glide clears the target's previous request first; this stub lets an earlier load run on
        // and only drops its answer once the view's tag holds a newer request.
        final GenericRequest request = new GenericRequest();
        target.setRequest(request);
        VolleyLoader.getInstance().get(url, url, new ImageListener() {
            @Override
            public void onResponse(ImageContainer response, boolean isImmediate) {
                if (target.getRequest() == request) {
                    target.onResourceReady(response.mBitmap, null, request, isImmediate);
                }
            }

            @Override
            public void onErrorResponse(ErrorVolley error) {
                if (target.getRequest() == request) {
                    target.onLoadFailed(error, null);
                }
            }
        }, 0, 0, config);
    }
}
