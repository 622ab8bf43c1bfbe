// Stands in for the host app's image target that is not a View (the host calls these hooks as a load goes).
package com.torbedor.iReader.cache.glide.request.target;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public class ZyImageTargetView {
    protected final Context mContext;

    public ZyImageTargetView(Context context) {
        mContext = context;
    }

    public void setImageBitmap(Bitmap bitmap, String id, boolean needSetDefault) {
    }

    protected void onStartLoading(Drawable placeholder) {
    }

    protected void onLoadError(Exception e, String filePath, Drawable errorDrawable) {
    }
}
