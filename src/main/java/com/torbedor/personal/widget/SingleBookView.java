/*
 * Draws a book card by hand on a Canvas: a nine-patch card shadow, a book shadow, the cover, and a
 * bold title with a smaller author line to its right. initResources loads bitmaps and paints once,
 * and onLayout turns the measured height into the rectangles and baselines that onDraw reads.
 * setBook updates the text and starts an asynchronous cover load. Its callback sets coverImage and
 * either jumps animProgress to 1 for a cached bitmap or fades the cover in over one second. Until
 * a cover is shown, a placeholder bitmap is centred on a faint tinted rectangle.
 */
package com.torbedor.personal.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.personal.R;
import com.torbedor.personal.util.CommonUtils;
import com.torbedor.personal.util.ImageLoadUtils;

public class SingleBookView extends View {

    /**
     * An 8 dp spacing unit: onLayout subtracts three of them from the height when centring, and
     * onDraw reserves four of them in the title width.
     */
    private int gap;
    private NinePatch bookShadowPatch;
    private NinePatch shadowPatch;
    private Bitmap shadowBitmap;
    private Bitmap bookShadowBitmap;
    private int inset;
    private Paint textPaint;
    private Paint coverPaint;
    private Paint overlayPaint;

    private Rect bounds;
    private Rect coverRect;
    private Rect bookRect;
    private Rect defaultCoverRect;

    private Bitmap defaultCover;

    private int coverTop;

    private float gradientCenterX;
    private float gradientCenterY;
    private float gradientRadius;
    private RadialGradient gradient;
    private Paint gradientPaint;
    private int gradientStartColor;
    private int gradientEndColor;

    private String title = "这个杀手不太冷";

    private String author = "吕克·贝松 | 出版社";

    private int titleBaseline;

    private int authorBaseline;

    private int textGap;

    private Paint.FontMetricsInt fontMetrics;

    private int coverLeft;
    private int coverWidth;
    private int coverHeight;

    private Bitmap coverImage;
    /**
     * URL of the latest requested cover; load callbacks compare against it to drop results of an
     * earlier request.
     */
    private String coverUrl;

    /**
     * 用于图片淡入动画的属性
     */
    private ValueAnimator fadeAnimator;
    /**
     * Fade progress from 0 to 1, written by fadeAnimator and read in onDraw; while it is 0 the
     * placeholder is drawn even if coverImage is set.
     */
    private float animProgress;

    private Rect imageSrcRect;

    public SingleBookView(Context context) {
        this(context, null);
    }

    public SingleBookView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SingleBookView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initResources(context);
    }

    private void initResources(Context context) {
        gap = CommonUtils.dipToPixel(context, 8);
        shadowBitmap = PluginRely.volleyGet(context, R.drawable.mine_shadow_bg);
        shadowPatch = new NinePatch(shadowBitmap, shadowBitmap.getNinePatchChunk(), null);
        inset = CommonUtils.dipToPixel(context, 6);

        defaultCover = PluginRely.volleyGet(context, R.drawable.digest_list_default);
        bookShadowBitmap = PluginRely.volleyGet(context, R.drawable.book_shadow);
        bookShadowPatch = new NinePatch(bookShadowBitmap, bookShadowBitmap.getNinePatchChunk(), null);

        textPaint = new Paint();
        textPaint.setTextSize(CommonUtils.dipToPixel(context, 13));
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setAntiAlias(true);

        fontMetrics = textPaint.getFontMetricsInt();

        coverPaint = new Paint();
        coverPaint.setStyle(Paint.Style.FILL);

        overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        overlayPaint.setColor(CommonUtils.getAlphaColor(0xff222222, 0.1f));
        overlayPaint.setStyle(Paint.Style.FILL);

        coverRect = new Rect();
        imageSrcRect = new Rect();
        bounds = new Rect();
        bookRect = new Rect();
        defaultCoverRect = new Rect();

        fadeAnimator = ValueAnimator.ofFloat(0f, 1f);
        fadeAnimator.setInterpolator(new LinearInterpolator());
        fadeAnimator.setDuration(1000);
        // Each frame stores the animated value and requests a redraw, so the cover alpha rises
        // linearly over 1000 ms.
        fadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                animProgress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });

        textGap = CommonUtils.dipToPixel(context, 10);

        coverWidth = CommonUtils.dipToPixel(context, 59);
        coverHeight = CommonUtils.dipToPixel(context, 75);
        coverLeft = CommonUtils.dipToPixel(getContext(), 16);

        gradientPaint = new Paint();
        gradientStartColor = 0x0;
        gradientEndColor = 0x1e000000;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        final int contentHeight = CommonUtils.dipToPixel(getContext(), 63) + inset * 2;
        // Centres the 75 dp cover in the height left after three gaps, but no closer than 16 dp to
        // the top; at density 1 a 131 px view gives (131 - 24 - 75) / 2 = 16, and any shorter view
        // also gets 16.
        coverTop = Math.max((getMeasuredHeight() - gap * 3 - contentHeight) / 2, CommonUtils.dipToPixelRounded(getContext(), 16));

        int titleHeight = CommonUtils.dipToPixel(getContext(), 31);
        int defaultHeight = gap * 3;
        // Same centring for the 31 dp text block, shifted down one gap; for the 131 px example,
        // (131 - 24 - 31) / 2 + 8 = 46.
        int titleTop = (getMeasuredHeight() - defaultHeight - titleHeight) / 2 + gap;
        textPaint.setTextSize(CommonUtils.dipToPixel(getContext(), 13));
        fontMetrics = textPaint.getFontMetricsInt();
        // ascent is negative, so subtracting it moves the baseline down far enough that the glyph
        // tops sit at titleTop.
        titleBaseline = titleTop - fontMetrics.ascent;

        textPaint.setTextSize(textGap);
        fontMetrics = textPaint.getFontMetricsInt();

        int authorTop = titleTop + CommonUtils.dipToPixel(getContext(), 21);
        authorBaseline = authorTop - fontMetrics.ascent;

        final int bookRectLeft = coverLeft;
        final int bookRectRight = bookRectLeft + coverWidth;
        final int bookRectTop = coverTop;
        final int bookRectBottom = bookRectTop + coverHeight ;
        bookRect.set(bookRectLeft, bookRectTop, bookRectRight, bookRectBottom);

        final int coverRectLeft = bookRect.left + inset;
        final int coverRectRight = bookRect.right - inset;
        final int coverRectTop = bookRect.top + inset;
        final int coverRectBottom = bookRect.bottom - inset;
        // With the 59 x 75 dp book and a 6 dp inset on each side, the cover area is 47 x 63 dp.
        coverRect.set(coverRectLeft,  coverRectTop,  coverRectRight, coverRectBottom);
        gradient = null;

        final int defaultLeft = coverRect.left + (coverRect.width() - defaultCover.getWidth()) / 2;
        final int defaultTop = coverRect.top + (coverRect.height() - defaultCover.getHeight()) / 2;
        final int defaultRight = defaultLeft + defaultCover.getWidth();
        final int defaultBottom = defaultTop + defaultCover.getHeight();
        defaultCoverRect.set(defaultLeft, defaultTop, defaultRight, defaultBottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        bounds.set(0, 0, getWidth(), getHeight());
        shadowPatch.draw(canvas, bounds);
        bookShadowPatch.draw(canvas, bookRect);

        // 绘制封面
        if (coverImage != null && animProgress > 0) {
            // 设置 Alpha 渐变
            coverPaint.setAlpha((int)(255 * animProgress));
            // 绘制图片
            imageSrcRect.set(0, 0, coverImage.getWidth(), coverImage.getHeight());
            // The whole bitmap is scaled into coverRect whatever its aspect ratio; at progress 0.5
            // the paint alpha is 127.
            canvas.drawBitmap(coverImage, imageSrcRect, coverRect, coverPaint);

            drawGradientOverlay(canvas);
        } else {
            // 绘制默认背景
            coverPaint.setAlpha(255);
            canvas.drawRect(coverRect, overlayPaint);
            canvas.drawBitmap(defaultCover, null, defaultCoverRect, coverPaint);
        }

        // 绘制书名
        if (!TextUtils.isEmpty(title)) {
            // 加粗
            textPaint.setFakeBoldText(true);
            // 绘制文字
            textPaint.setTextSize(CommonUtils.dipToPixel(getContext(), 13));
            textPaint.setColor(0xff222222);

            final String bookName = title;
            if (!TextUtils.isEmpty(bookName)) {
                int maxWidth = getWidth() - gap * 4 - getPaddingLeft() - getPaddingRight();
                maxWidth = maxWidth - bookRect.right - textGap;
                // breakText counts the characters that fit. When the title does not fit, one more
                // character is dropped and "..." is appended. For example, a 7-character title
                // with 5 fitting draws the first 4 plus "...", and a count of 0 draws only "...".
                int count = textPaint.breakText(title, true, maxWidth, null);
                String toDraw = count < title.length() ? title.substring(0, Math.max(count - 1, 0)) + "..." : title;
                canvas.drawText(toDraw, bookRect.right + textGap, titleBaseline, textPaint);
            }
        }

        // 绘制作者
        if (!TextUtils.isEmpty(author)) {
            // 取消加粗
            textPaint.setFakeBoldText(false);
            // 绘制文字
            textPaint.setTextSize(textGap);
            textPaint.setColor(0x59222222);
            canvas.drawText(author, bookRect.right + textGap, authorBaseline, textPaint);
        }
    }

    private void drawGradientOverlay(Canvas canvas) {
        int width = coverRect.width();
        int height = coverRect.height();
        gradientCenterX = width * 0.3f;
        gradientCenterY = width * 0.275f;

        float rightX = width - gradientCenterX;
        float bottomY = height - gradientCenterY;
        // The radius reaches the cover's bottom-right corner. For a 47 x 63 cover the centre is
        // (14.1, 12.925) and the radius is sqrt(32.9² + 50.075²) ≈ 59.9; CLAMP keeps the end
        // colour beyond it.
        gradientRadius = (float) Math.sqrt(rightX * rightX + bottomY * bottomY);

        // RadialGradient rejects a radius of zero or less, which here happens only when the cover
        // has neither width nor height.
        if (gradientRadius > 0) {
            // Built once per layout, for the cover size of that layout.
            if (gradient == null) {
                gradient = new RadialGradient(
                        gradientCenterX, gradientCenterY, gradientRadius,
                        gradientStartColor, gradientEndColor,
                        Shader.TileMode.CLAMP
                );
                gradientPaint.setShader(gradient);
            }

            canvas.save();
            // The shader was built in cover-local coordinates, so the canvas is shifted to the
            // cover's corner and restored afterwards.
            canvas.translate(coverRect.left, coverRect.top);
            canvas.drawRect(0, 0, width, height, gradientPaint);
            canvas.restore();
        }
    }

    public void setBook(String bookName, String author, String imgUrl) {
        // Empty arguments keep the previous values; an empty URL leaves coverUrl and coverImage as
        // they were.
        if (!TextUtils.isEmpty(bookName)) {
            title = bookName;
        }
        if (!TextUtils.isEmpty(author)) {
            this.author = author;
        }
        if (!TextUtils.isEmpty(imgUrl)) {
            coverUrl = imgUrl;
            ImageLoadUtils.loadImageQuick(imgUrl, new ImageLoadUtils.ImageLoadCallback() {
                @Override
                public void onSuccess(Bitmap bitmap, boolean fromCache) {
                    // A callback for an older URL does nothing once setBook has been called with a
                    // different one.
                    if (!imgUrl.equals(coverUrl)) {
                        return;
                    }
                    if (!fromCache) {
                        coverImage = bitmap;
                        startAnimation();
                    } else {
                        coverImage = bitmap;
                        // A cached bitmap appears at once at full opacity; any running fade is
                        // cancelled so it cannot lower animProgress again.
                        fadeAnimator.cancel();
                        animProgress = 1;
                        invalidate();
                    }
                }

                @Override
                public void onError() {

                }
            });
        }

        invalidate();
    }

    private void startAnimation() {
        fadeAnimator.start();
    }
}
