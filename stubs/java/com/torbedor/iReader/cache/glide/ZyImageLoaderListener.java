// Stands in for the host app's image-load callback (forked Glide).
package com.torbedor.iReader.cache.glide;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public interface ZyImageLoaderListener {
    void onResponse(Bitmap response, String url, boolean isFromMemCache);

    void onError(Exception error, String url, Drawable errorDrawable);
}
