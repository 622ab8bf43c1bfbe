/*
 * A View that, when the PersonalUtils version check passes, creates an image-loading target object
 * and hands it out through getZyTargetView. When the check fails the target stays null. Bitmaps
 * the target receives are passed on to this view's two-argument setImageBitmap.
 */
package com.torbedor.personal.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.torbedor.iReader.cache.glide.request.target.ZyImageTargetView;
import com.torbedor.personal.util.PersonalUtils;

public class CoverView extends View {

	/**
	 * Typed as Object, so callers must cast it; null when the version check fails.
	 */
	private Object target;

	public Object getZyTargetView() {
		return target;
	}

	public CoverView(Context context) {
		this(context, null);
	}

	public CoverView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CoverView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initTarget(context);
	}

	private void initTarget(Context context) {
		if (PersonalUtils.isVersion790Above()) {
			target = new ZyImageTargetView(context) {

				// Bitmaps delivered to the target reach this view with the flag inverted:
				// needSetDefault true means needDefault false.
				public void setImageBitmap(Bitmap bitmap, String Id, boolean needSetDefault) {
					CoverView.this.setImageBitmap(bitmap, !needSetDefault);
				}

				@Override
				protected void onStartLoading(Drawable placeholderDrawable) {
					super.onStartLoading(placeholderDrawable);
				}

				@Override
				protected void onLoadError(Exception e, String filePath, Drawable font) {
					super.onLoadError(e, filePath, font);
				}
			};
		}
	}

	/**
	 * Defaults needDefault to false.
	 */
	public void setImageBitmap(Bitmap bm) {
		setImageBitmap(bm, false);
	}

	public void setCoverDefault() {
	}

	public void resetCover() {
	}

	public void setImageDefault(Bitmap btim) {
	}

	public void setImageDefault(BitmapDrawable btim) {
	}

	public void setImageBitmap(Bitmap bm, boolean needDefault) {
	}
}
