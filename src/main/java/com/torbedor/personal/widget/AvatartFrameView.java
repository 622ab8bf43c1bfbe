/*
 * Shows a circular avatar photo with an optional frame bitmap drawn over it. Each layout runs
 * updateFrame, which derives frameRadius from the view width and frameBorderBase and pushes it
 * into the inherited photo and border geometry, so the photo sits inset inside the frame. setFrame
 * loads the frame image first and then, on success or error, loads the photo through setPhoto.
 * onDraw paints the inherited photo and then the frame on top, and a photo result is applied only
 * if its URL is still the latest one requested.
 */
package com.torbedor.personal.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.torbedor.digest.ResourceIds;
import com.torbedor.personal.util.ImageLoadUtils;
import com.torbedor.personal.util.ImageLoadUtils.ImageLoadCallback;

public class AvatartFrameView extends CirclePhotoView
{
    private Bitmap frameBitmap;
    private Paint framePaint;
    private Rect frameRect;
    private AvatarFrameCallback callback;
    /**
     * URL from the most recent setPhoto call; results that finish for an older URL are dropped by
     * comparing against this value.
     */
    private String boundPhotoUrl;
    
    private float frameRadius;                                                      // 头像边框宽度
    /**
     * Numerator of the frame scale; updateFrame divides it by 106, and setFrameBorderBase changes
     * it.
     */
    private float frameBorderBase = 16f;
    private boolean supportsFrame = true;
    public Bitmap avatarBitmap;
    
    public AvatartFrameView(Context context)
    {
        this(context, null);
    }
    
    public AvatartFrameView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }
    
    public AvatartFrameView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        TypedArray typeArray = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.AvatartFrameView, 0, 0);
        // Reads index 1 of the styleable array, defaulting to true when the attribute is absent;
        // the array is recycled right after this single read.
        supportsFrame = typeArray.getBoolean(1, true);
        typeArray.recycle();
    }
    
    @Override
    protected void init()
    {
        super.init();
        frameRect = new Rect();
        framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }
    
    private void updateFrame()
    {
        if (supportsFrame)
        {
            // Example: width 212 and base 16 give 106 * 16 / 106 = 16 px, so the inherited border
            // gets offset 16 and width 4. When frame support is off, frameRadius keeps its last
            // value, which is 0 unless support was on before.
            frameRadius = getWidth() / 2f * (frameBorderBase / 106f);
            float radius = frameRadius;
            borderOffset = radius;
            borderWidth = radius / 4f;
            borderColor = -1;
            frameRect.set(0, 0, getWidth(), getHeight());
        }
        // Runs whether or not frames are supported, so the photo and border always follow the
        // current size.
        updatePhotoBounds();
        updateBorderBounds();
    }
    
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
        // Recomputed after every layout, so the frame geometry always tracks the view's current
        // size.
        updateFrame();
    }
    
    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // 画头像边框
        if (frameBitmap != null && supportsFrame)
        {
            // Drawn after super.onDraw so the frame sits over the photo; a null source rect scales
            // the whole bitmap into the view bounds.
            canvas.drawBitmap(frameBitmap, null, frameRect, framePaint);
        }
    }
    
    public void setFrame(final String frameUrl, final String photoUrl)
    {
        ImageLoadUtils.loadImageQuick(frameUrl, new ImageLoadCallback()
        {
            @Override
            public void onSuccess(Bitmap bitmap, boolean fromCache)
            {
                frameBitmap = bitmap;
                invalidate();
                // The photo load starts only after the frame result arrives, on both success and
                // error; frameSuccess is reported only on success.
                setPhoto(photoUrl);
                if (callback != null)
                {
                    callback.frameSuccess(bitmap);
                }
            }
            
            @Override
            public void onError()
            {
                setPhoto(photoUrl);
            }
        });
    }
    
    public void setPhoto(final String url)
    {
        // Set before loading so the callback can tell whether a newer URL replaced this one in the
        // meantime.
        boundPhotoUrl = url;
        ImageLoadUtils.loadImageQuick(url, new ImageLoadCallback()
        {
            @Override
            public void onSuccess(Bitmap bitmap, boolean fromCache)
            {
                // Null, recycled or outdated results are ignored, as are errors, leaving the
                // current image in place; the second argument is true only when the bitmap did not
                // come from the cache.
                if (bitmap != null && !bitmap.isRecycled() && TextUtils.equals(url, boundPhotoUrl))
                {
                    setImageBitmap(bitmap, !fromCache);
                    avatarBitmap = bitmap;
                    if (callback != null)
                    {
                        callback.success(bitmap);
                    }
                }
            }
            
            @Override
            public void onError()
            {
                
            }
        });
    }
    
    protected void updatePhotoBounds()
    {
        // Insets the photo by frameRadius on every side: with width 212 and frameRadius 16 the
        // rect spans 16..196, giving centre 106 and radius 90.
        photoRect.set(frameRadius, frameRadius, getWidth() - frameRadius, getHeight() - frameRadius);
        photoCenterX = frameRadius + (photoRect.width() / 2f);
        photoCenterY = frameRadius + (photoRect.height() / 2f);
        photoRadius = photoRect.width() / 2f;
    }
    
    protected void updateBorderBounds()
    {
        float pd = frameRadius;
        // Example: a 212 px view with pd 16 and borderWidth 4 gives a 196 px square, so
        // borderRadius is (196 - 4) / 2 = 96 and outerRadius is 98.
        borderRect.set(0, 0, getWidth() - pd, getHeight() - pd);
        /**
         * 如果比例不是正方形的话，我们就取宽高中较小的值作为半径
         */
        borderRadius = Math.min((borderRect.height() - borderWidth) / 2f, (borderRect.width() - borderWidth) / 2f);
        if (strokePaint != null)
        {
            strokePaint.setStrokeWidth(frameRadius);
        }
        outerRect.set(0, 0, getWidth() - pd, getHeight() - pd);
        outerRadius = Math.min(outerRect.height() / 2f, outerRect.width() / 2f);
    }
    
    public void clearFrame(boolean clearCover)
    {
        // With clearCover set, the inherited resetCover is also called; either way the next draw
        // has no frame.
        frameBitmap = null;
        if (clearCover)
        {
            resetCover();
        }
        invalidate();
    }
    
    public void setFrameBorderBase(int base)
    {
        frameBorderBase = base;
        // Before the first layout the size is 0, so the new base is instead picked up by the next
        // onLayout.
        if (getWidth() > 0 && getHeight() > 0)
        {
            updateFrame();
        }
    }
    
    public void setShouldDrawBorder(boolean should)
    {
        shouldDrawBorder = should;
        invalidate();
    }
    
    public void setIsSupportAvatartFrame(boolean isSupport)
    {
        // Only stored here; it takes effect at the next layout or draw.
        this.supportsFrame = isSupport;
    }
    
    public void setCallback(AvatarFrameCallback callback)
    {
        this.callback = callback;
    }
    
    /**
     * success fires after a current photo is applied; frameSuccess fires after the frame bitmap
     * arrives.
     */
    public interface AvatarFrameCallback
    {
        public void success(Bitmap bitmap);
        
        public void frameSuccess(Bitmap bitmap);
    }
}
