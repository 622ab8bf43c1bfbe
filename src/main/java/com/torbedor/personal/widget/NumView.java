/*
 * Draws a positive integer as a row of digit bitmaps taken from CommonUtils.digestDateIcons. Each
 * digit is scaled to the configured height and to a width derived from the first icon's aspect
 * ratio, then tinted through a SRC_ATOP color filter on the shared paint. setNum rebuilds the
 * bitmaps and asks for layout and a redraw. onMeasure sizes the view from fixedLength or the digit
 * count, and onDraw lays the digits out left to right.
 */
package com.torbedor.personal.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

import com.torbedor.digest.ResourceIds;
import com.torbedor.personal.R;
import com.torbedor.personal.util.CommonUtils;

/**
 * 整形数字显示tips
 */
public class NumView extends View {

    private int bitmapHeight; // 每个数字高度
    private int bitmapWidth;  // 每个数字宽度

    private int fixedLength; // 固定长度，比如固定四个位置，显示数字4时，只在第一个位置显示

    private SparseArray<Bitmap> bitmaps;
    private PorterDuffColorFilter colorFilter;
    private Paint paint;

    public NumView(Context context) {
        this(context, null);
    }

    public NumView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Attributes are read by index: 0 is the digit height, 1 the fixed length, 2 the tint
        // color, which defaults to theme_red_font_color. If reading throws, the trace is printed
        // and construction goes on with whatever fields were already set.
        TypedArray arr = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.NumView);
        try {
            bitmapHeight = arr.getDimensionPixelSize(0, 0);
            colorFilter = new PorterDuffColorFilter(arr.getColor(2, getResources().getColor(R.color.theme_red_font_color)),
                    PorterDuff.Mode.SRC_ATOP);
            fixedLength = arr.getInt(1, 0);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            arr.recycle();
        }
        initBitmapSize();
        initPaint();
    }

    private void initPaint(){
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColorFilter(colorFilter);
    }

    private void initBitmapSize(){
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), CommonUtils.digestDateIcons[0], options);
        // inJustDecodeBounds reads only the size, without decoding pixels. For example, a 30x40
        // icon with bitmapHeight 20 gives 30 * (20/40) = 15. A height of 0 gives a width of 0.
        bitmapWidth = (int) (options.outWidth * ((float)bitmapHeight/options.outHeight));
    }

    public void setNum(int num){
        // Zero and negative numbers are ignored, and the digits shown before stay on screen.
        if(num <= 0){
            return;
        }

        setNum(String.valueOf(num));
    }

    public void setNum(String num){
        if(TextUtils.isEmpty(num) || num.length() == 0){
            return;
        }

        if(bitmaps == null){
            bitmaps = new SparseArray<>();
        }

        bitmaps.clear();
        for(int i = 0; i < num.length(); i ++){
            // Each character must be a decimal digit, which then indexes the icon table. A
            // character such as '-' makes Integer.valueOf throw.
            int index = Integer.valueOf(String.valueOf(num.charAt(i)));
            Bitmap src = BitmapFactory.decodeResource(getResources(), CommonUtils.digestDateIcons[index]);
            // Keys run 0..n-1 in order, so valueAt(i) in onDraw matches the digit's position.
            bitmaps.append(i, Bitmap.createScaledBitmap(src, bitmapWidth, bitmapHeight, true));
        }

        // A new layout is needed because, without a fixed length, the width depends on the digit
        // count.
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A positive fixedLength reserves that many slots whatever the digit count. For example,
        // fixedLength 4 with 15px digits measures 60px wide even for "7", which fills only the
        // first slot. The measure specs are not consulted.
        if(fixedLength > 0){
            setMeasuredDimension(bitmapWidth * fixedLength, bitmapHeight);
        }else{
            setMeasuredDimension(bitmapWidth * (bitmaps == null ? 0 : bitmaps.size()), bitmapHeight);
        }

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if(bitmaps == null || bitmaps.size() == 0){
            return;
        }

        int size = bitmaps.size();
        for(int i = 0; i < size; i ++){
            Bitmap bitmap = bitmaps.valueAt(i);
            // Digit i is drawn at x = i * bitmapWidth, y = 0.
            canvas.drawBitmap(bitmap, i * bitmapWidth, 0, paint);
        }
    }

    public void setColorFilter(int color){
        // The argument is a color resource id, not a color value.
        colorFilter = new PorterDuffColorFilter(getResources().getColor(color), PorterDuff.Mode.SRC_ATOP);
        paint.setColorFilter(colorFilter);
        invalidate();
    }

    public void setFixedLength(int fixedLength) {
        this.fixedLength = fixedLength;

        requestLayout();
        invalidate();
    }

    public void setNumBitmapHeight(int bitmapHeight){
        // The width is recomputed, but bitmaps already built keep their old size until setNum runs
        // again.
        this.bitmapHeight = bitmapHeight;
        initBitmapSize();

        requestLayout();
        invalidate();
    }
}
