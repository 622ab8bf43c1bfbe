// Stands in for the host app's forked Glide view target.
package com.torbedor.iReader.cache.glide.request.target;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.torbedor.iReader.cache.glide.request.GenericRequest;
import com.torbedor.iReader.cache.glide.request.animation.GlideAnimation;

public abstract class ViewTarget<T extends View, Z> {
    /** View tag key for the request; while null the plain view tag is used (the plug-in sets it by reflection). */
    private static Integer tagId;
    protected final T view;

    public ViewTarget(T view) {
        this.view = view;
    }

    public T getView() {
        return view;
    }

    public void setRequest(GenericRequest request) {
        if (tagId == null) {
            view.setTag(request);
        } else {
            view.setTag(tagId, request);
        }
    }

    public GenericRequest getRequest() {
        Object tag = tagId == null ? view.getTag() : view.getTag(tagId);
        return tag instanceof GenericRequest ? (GenericRequest) tag : null;
    }

    public abstract void onResourceReady(Z resource, GlideAnimation<? super Z> glideAnimation, GenericRequest request, boolean isFromMemCache);

    public void onLoadFailed(Exception e, Drawable errorDrawable) {
    }
}
