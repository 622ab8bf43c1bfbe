package com.torbedor.personal.util.viewtarget;

import android.graphics.Bitmap;

import com.torbedor.iReader.cache.glide.request.GenericRequest;
import com.torbedor.iReader.cache.glide.request.animation.GlideAnimation;
import com.torbedor.iReader.cache.glide.request.target.ViewTarget;
import com.torbedor.personal.widget.CoverView;

/**
 * Image target that hands a loaded bitmap to a CoverView, fading it in unless it came from the
 * memory cache.
 */
public class CoverViewTarget2 extends ViewTarget<CoverView, Bitmap> {

    public CoverViewTarget2(CoverView coverView) {
        super(coverView);
    }

    @Override
    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation, GenericRequest request, boolean isFromMemCache) {
        view.setImageBitmap(resource, !isFromMemCache);
    }
}
