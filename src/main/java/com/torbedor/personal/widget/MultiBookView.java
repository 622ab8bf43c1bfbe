/*
 * Draws a compact card entirely in onDraw: a title line, a red "书单" tag with a total-count label,
 * and up to three overlapping book covers at the right. setBooks clears the three cover slots,
 * stores each slot's expected cache path as a view tag and starts image loads. A load that
 * finishes later than its call is kept only if the tag still matches, and then that slot's
 * ValueAnimator fades its alpha from 0 to 1. setBookTotal sets how many placeholder covers appear
 * while no bitmap is shown: 1 shows the middle, 2 adds the left, 3 adds the right. All sizes are
 * fixed in dp, so the view's width and height must leave room for them.
 */
package com.torbedor.personal.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.personal.R;
import com.torbedor.personal.util.CommonUtils2;
import com.torbedor.personal.util.ImageLoadUtils;

public class MultiBookView extends View {

    /**
     * Converted once from dp in init and reused by both draw passes: the middle cover is 47 by 63
     * dp, margin 6 dp, innerPadding 4 dp, verticalPadding 8 dp.
     */
    private int coverHeight;
    private int coverWidth;
    private int verticalPadding;
    private int innerPadding;
    private int margin;

    private Drawable shadowDrawable;
    private Bitmap bookShadow;
    private Bitmap leftBookShadow;
    private Bitmap rightBookShadow;
    private Bitmap defaultCover;

    /**
     * Loaded cover for each slot. Null means nothing is loaded, and drawCovers then paints
     * defaultCover only if bookCount calls for that slot.
     */
    private Bitmap midBitmap;
    private Bitmap leftBitmap;
    private Bitmap rightBitmap;

    private NinePatch midShadowPatch;
    private NinePatch leftShadowPatch;
    private NinePatch rightShadowPatch;

    /**
     * Shared scratch rectangles, set again for each cover right before use, so no cover depends on
     * values left over from another.
     */
    private Rect shadowRect;
    private Rect srcRect;
    private Rect coverRect;

    private Drawable redTagDrawable;

    private Paint textPaint;
    private Paint bitmapPaint;

    /**
     * Fade progress per slot in 0..1, written by the matching animator and multiplied by 255 for
     * the paint alpha. At 0, drawCovers falls back to the placeholder.
     */
    private float midAlpha;
    private float leftAlpha;
    private float rightAlpha;

    private ValueAnimator midAnimator;
    private ValueAnimator leftAnimator;
    private ValueAnimator rightAnimator;
    /**
     * bookTotalText is drawn verbatim, while bookCount only decides placeholders and shadows.
     */
    private String bookTotalText = "共0本书";
    private int bookCount;
    private String orderName = "";

    public MultiBookView(Context context) {
        this(context, null);
    }

    public MultiBookView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultiBookView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        margin = CommonUtils2.dipToPixel(context, 6);
        innerPadding = CommonUtils2.dipToPixel(context, 4);
        verticalPadding = CommonUtils2.dipToPixel(context, 8);
        coverHeight = CommonUtils2.dipToPixel(context, 63);
        coverWidth = CommonUtils2.dipToPixel(context, 47);
        defaultCover = PluginRely.volleyGet(context, R.drawable.cover_default);

        shadowDrawable = getResources().getDrawable(R.drawable.subcribe_audio_shadow);

        redTagDrawable = getResources().getDrawable(R.drawable.subscribe_book_red_tag);

        bookShadow = PluginRely.volleyGet(context, R.drawable.book_shadow);
        leftBookShadow = PluginRely.volleyGet(context, R.drawable.left_book_shadow);
        rightBookShadow = PluginRely.volleyGet(context, R.drawable.right_book_shadow);

        // Each shadow bitmap is wrapped as a nine-patch using its own chunk, so it stretches to
        // whatever shadow rectangle a cover needs at draw time.
        leftShadowPatch = new NinePatch(leftBookShadow, leftBookShadow.getNinePatchChunk(), null);
        midShadowPatch = new NinePatch(bookShadow, bookShadow.getNinePatchChunk(), null);
        rightShadowPatch = new NinePatch(rightBookShadow, rightBookShadow.getNinePatchChunk(), null);

        textPaint = new Paint();
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setAntiAlias(true);

        bitmapPaint = new Paint();
        bitmapPaint.setStyle(Paint.Style.FILL);

        coverRect = new Rect();
        srcRect = new Rect();
        shadowRect = new Rect();

        // Each slot has its own linear 1000 ms animator, so the three covers fade in
        // independently. Every update stores the value and requests a redraw.
        midAnimator = ValueAnimator.ofFloat(0f, 1f);
        midAnimator.setInterpolator(new LinearInterpolator());
        midAnimator.setDuration(1000);
        midAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                midAlpha = (float) animation.getAnimatedValue();
                invalidate();
            }
        });

        leftAnimator = ValueAnimator.ofFloat(0f, 1f);
        leftAnimator.setInterpolator(new LinearInterpolator());
        leftAnimator.setDuration(1000);
        leftAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                leftAlpha = (float) animation.getAnimatedValue();
                invalidate();
            }
        });

        rightAnimator = ValueAnimator.ofFloat(0f, 1f);
        rightAnimator.setInterpolator(new LinearInterpolator());
        rightAnimator.setDuration(1000);
        rightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                rightAlpha = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
    }

    /**
     * A count that is not a valid integer, including null, parses to 0, which hides every
     * placeholder and shadow. For example, "2" shows middle and left placeholders.
     */
    public void setBookTotal(String bookTotal, String bookCount) {
        this.bookTotalText = bookTotal;
        try {
            this.bookCount = Integer.parseInt(bookCount);
        } catch (NumberFormatException e) {
            this.bookCount = 0;
        }
        invalidate();
    }

    public void setOrderName(String orderName) {
        this.orderName = orderName;
        invalidate();
    }

    /**
     * Slot indices are 0 for left, 1 for right and 2 for middle throughout loadBook and
     * startBookAnimation. An empty or null URL leaves that slot without a bitmap, so only
     * bookCount decides whether a placeholder is drawn there.
     */
    public void setBooks(String left, String middle, String right) {
        resetBooks();
        if (!TextUtils.isEmpty(left)) {
            loadBook(0, left);
        }
        if (!TextUtils.isEmpty(right)) {
            loadBook(1, right);
        }
        if (!TextUtils.isEmpty(middle)) {
            loadBook(2, middle);
        }
    }

    /**
     * Setting each tag to "" makes any callback still pending from an earlier setBooks fail the
     * cache-path check in loadBook and be dropped. Cancelling the animators keeps an old fade from
     * raising the new alpha.
     */
    private void resetBooks() {
        leftBitmap = null;
        midBitmap = null;
        rightBitmap = null;
        leftAnimator.cancel();
        rightAnimator.cancel();
        midAnimator.cancel();
        leftAlpha = 0f;
        rightAlpha = 0f;
        midAlpha = 0f;
        setTag(R.id.id_subscribe_left_book,"");
        setTag(R.id.id_subscribe_mid_book,"");
        setTag(R.id.id_subscribe_right_book,"");
        invalidate();
    }

    /**
     * The cache path derived from the URL is stored in the slot's tag before loading starts, so
     * the callback can tell whether this load is still the one that slot expects.
     */
    private void loadBook(final int index, String url) {
        final String cachePath = PluginRely.getDownloadFullIconPathHashCode(url);
        switch (index) {
            case 0:
                setTag(R.id.id_subscribe_left_book, cachePath);
                break;
            case 1:
                setTag(R.id.id_subscribe_right_book, cachePath);
                break;
            case 2:
                setTag(R.id.id_subscribe_mid_book, cachePath);
        }
        ImageLoadUtils.loadImageQuick(url, new ImageLoadUtils.ImageLoadCallback() {

            @Override
            public void onError() {
            }

            @Override
            public void onSuccess(Bitmap bitmap, boolean immediately) {
                // A result delivered later than the call is checked against the slot tag and then
                // fades in. A result delivered immediately is shown at full alpha with no fade,
                // and that slot's animator is cancelled so a running fade cannot pull the alpha
                // back below 1.
                if (!immediately) {
                    String expectPath = "";
                    switch (index) {
                        case 0:
                            expectPath = (String) getTag(R.id.id_subscribe_left_book);
                            break;
                        case 1:
                            expectPath = (String) getTag(R.id.id_subscribe_right_book);
                            break;
                        case 2:
                            expectPath = (String) getTag(R.id.id_subscribe_mid_book);
                    }
                    // Drops the result when the slot tag no longer matches this load's cache path
                    // or the bitmap has already been recycled.
                    if (expectPath == null || !expectPath.equals(cachePath) || ImageLoadUtils.isRecycle(bitmap)) {
                        return;
                    }
                    switch (index) {
                        case 0:
                            leftBitmap = bitmap;
                            break;
                        case 1:
                            rightBitmap = bitmap;
                            break;
                        case 2:
                            midBitmap = bitmap;
                    }
                    startBookAnimation(index);
                } else {
                    switch (index) {
                        case 0:
                            leftBitmap = bitmap;
                            leftAnimator.cancel();
                            leftAlpha = 1f;
                            break;
                        case 1:
                            rightBitmap = bitmap;
                            rightAnimator.cancel();
                            rightAlpha = 1f;
                            break;
                        case 2:
                            midBitmap = bitmap;
                            midAnimator.cancel();
                            midAlpha = 1f;
                    }
                    invalidate();
                }
            }
        });
    }

    /**
     * start() runs the animator from 0, so each late-arriving cover fades in over one second.
     */
    private void startBookAnimation(int index) {
        switch (index) {
            case 0:
                leftAnimator.start();
                break;
            case 1:
                rightAnimator.start();
                break;
            case 2:
                midAnimator.start();
        }
    }

    /**
     * Paint order matters: the background shadow first, then the header text, then the covers.
     * Inside drawCovers the middle cover is drawn last so it lies over both side covers.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawShadow(canvas);
        drawHeader(canvas);
        drawCovers(canvas);
    }

    private void drawShadow(Canvas canvas) {
        shadowDrawable.setBounds(0, 0, getWidth(), getHeight());
        shadowDrawable.draw(canvas);
    }

    /**
     * textPaint is shared by all three text runs, so bold, size and color are set again before
     * each drawText.
     */
    private void drawHeader(Canvas canvas) {
        textPaint.setFakeBoldText(true);
        textPaint.setTextSize(CommonUtils2.sp2px(getContext(), 13));
        textPaint.setColor(0xff222222);
        // The header block is centred on a fixed 31 dp height. With density 1 and a 95 px tall
        // view, startY = (95 - 12 - 31) / 2 = 26. Subtracting the negative ascent then puts the
        // top of the text at startY.
        int startY = (getHeight() - margin * 2 - CommonUtils2.dipToPixel(getContext(), 31)) / 2;
        Paint.FontMetricsInt fontMetricsInt = textPaint.getFontMetricsInt();
        int startX = getPaddingLeft() + margin;
        int baseline = startY - fontMetricsInt.ascent;
        if (!TextUtils.isEmpty(orderName)) {
            // The name may use the width left after both margins, both paddings, 100 dp reserved
            // for the covers, and innerPadding.
            int maxWidth = getWidth() - margin * 2 - getPaddingLeft() - getPaddingRight() - CommonUtils2.dipToPixel(getContext(), 100)
                    - innerPadding;
            int num = textPaint.breakText(orderName, true, maxWidth, null);
            String drawName = orderName;
            // When breakText fits fewer characters than the name has, one more is dropped to make
            // room for "...". If 10 of 15 characters fit, the first 9 are drawn plus "...". A fit
            // of 0 draws only "...".
            if (num < orderName.length()) {
                int len = Math.max(num - 1, 0);
                drawName = new StringBuilder(orderName.substring(0, len)).append("...").toString();
            }
            canvas.drawText(drawName, startX, baseline, textPaint);
        }

        // The tag row always moves down by the title line height plus 8 dp, even when the name is
        // empty, so it keeps its position.
        startY += fontMetricsInt.descent - fontMetricsInt.ascent;
        startY += CommonUtils2.dipToPixel(getContext(), 8);
        // The 24 by 14 dp tag drawable sits behind the small label. The label starts 3 dp in and 2
        // dp below the tag top, and the total text starts 32 dp from startX, just past the tag.
        redTagDrawable.setBounds(startX, startY, startX + CommonUtils2.dipToPixel(getContext(), 24),
                startY + CommonUtils2.dipToPixel(getContext(), 14));
        redTagDrawable.draw(canvas);

        textPaint.setFakeBoldText(false);
        textPaint.setTextSize(CommonUtils2.sp2px(getContext(), 9));
        textPaint.setColor(0xfffcfcfc);
        int labelBaseline = startY + CommonUtils2.dipToPixel(getContext(), 2);
        Paint.FontMetricsInt labelMetrics = textPaint.getFontMetricsInt();
        labelBaseline -= labelMetrics.ascent;
        canvas.drawText("书单", startX + CommonUtils2.dipToPixel(getContext(), 3), labelBaseline, textPaint);

        textPaint.setFakeBoldText(false);
        textPaint.setTextSize(CommonUtils2.sp2px(getContext(), 10));
        textPaint.setColor(0x59222222);
        int totalBaseline = startY + CommonUtils2.dipToPixel(getContext(), 2);
        Paint.FontMetricsInt totalMetrics = textPaint.getFontMetricsInt();
        totalBaseline -= totalMetrics.ascent;
        canvas.drawText(bookTotalText, startX + CommonUtils2.dipToPixel(getContext(), 32), totalBaseline, textPaint);
    }

    private void drawCovers(Canvas canvas) {
        // The middle cover is centred in the height left after the margins and vertical paddings.
        // With density 1 and a 95 px view, (95 - 12 - 16 - 63) / 2 + 6 + 8 = 16.
        int startY = (getHeight() - margin * 2 - verticalPadding * 2 - coverHeight) / 2 + margin + verticalPadding;
        int startX = getWidth() - margin - getPaddingRight() - CommonUtils2.dipToPixel(getContext(), 73) - innerPadding;
        int endY = startY + coverHeight;
        int endX = startX + coverWidth;
        // Side covers are 24 dp wide and 42 dp high and start 21 dp below the middle cover's top.
        // The left one spans from 24 dp left of the middle cover up to its left edge.
        int startMidY = startY + CommonUtils2.dipToPixel(getContext(), 21);
        int startMidX = startX - CommonUtils2.dipToPixel(getContext(), 24);
        int endMidX = startMidX + CommonUtils2.dipToPixel(getContext(), 24);
        int endMidY = startMidY + CommonUtils2.dipToPixel(getContext(), 42);

        int offset = innerPadding;

        // draw left cover
        shadowRect.set(startMidX - offset, startMidY - verticalPadding, endMidX + offset, endMidY + verticalPadding);
        coverRect.set(startMidX, startMidY, endMidX, endMidY);
        if (leftBitmap != null && leftAlpha > 0) {
            bitmapPaint.setAlpha((int) (255 * leftAlpha));
            // Only the left 24/31 of the bitmap is sampled, using integer division. A 310 px wide
            // bitmap gives a source 240 px wide.
            srcRect.set(0, 0, leftBitmap.getWidth() * 24 / 31, leftBitmap.getHeight());
            canvas.drawBitmap(leftBitmap, srcRect, coverRect, bitmapPaint);
        } else if (bookCount >= 2) {
            // draw default cover
            bitmapPaint.setAlpha(255);
            srcRect.set(0, 0, defaultCover.getWidth() * 24 / 31, defaultCover.getHeight());
            canvas.drawBitmap(defaultCover, srcRect, coverRect, bitmapPaint);
        }

        // The shadow appears as soon as a bitmap is set, even while its alpha is still 0, or
        // whenever bookCount alone calls for this slot.
        if (leftBitmap != null || bookCount >= 2) {
            // draw left cover shadow
            leftShadowPatch.draw(canvas, shadowRect);
        }

        // In dp terms, up to rounding, this start equals the middle cover's right edge: width - pr
        // - 6 - 4 - 26 = startX + 47 = width - pr - 36. The right cover therefore touches the
        // middle one, as the left cover does.
        startMidX = getWidth() - margin - innerPadding - getPaddingRight() - CommonUtils2.dipToPixel(getContext(), 26);
        endMidX = startMidX + CommonUtils2.dipToPixel(getContext(), 26);
        // offset is reused here as a source crop in bitmap pixels, so the right cover skips the
        // leftmost dipToPixel(5) pixels of its bitmap.
        offset = CommonUtils2.dipToPixel(getContext(), 5);

        // draw right cover
        coverRect.set(startMidX, startMidY, endMidX, endMidY);
        shadowRect.set(startMidX - innerPadding, startMidY - verticalPadding, endMidX + innerPadding, endMidY + verticalPadding);
        if (rightBitmap != null && rightAlpha > 0) {
            bitmapPaint.setAlpha((int) (255 * rightAlpha));
            srcRect.set(offset, 0, rightBitmap.getWidth(), rightBitmap.getHeight());
            canvas.drawBitmap(rightBitmap, srcRect, coverRect, bitmapPaint);
        } else if (bookCount >= 3) {
            // draw default cover
            bitmapPaint.setAlpha(255);
            srcRect.set(offset, 0, defaultCover.getWidth(), defaultCover.getHeight());
            canvas.drawBitmap(defaultCover, srcRect, coverRect, bitmapPaint);
        }

        if (rightBitmap != null || bookCount >= 3) {
            rightShadowPatch.draw(canvas, shadowRect);
        }

        // draw mid cover
        shadowRect.set(startX - innerPadding, startY - verticalPadding, endX + innerPadding, endY + verticalPadding);
        // The middle cover's whole bitmap is scaled into the 47 by 63 dp rectangle. Drawn after
        // both sides, it and its shadow overlap them.
        coverRect.set(startX, startY, endX, endY);
        if (midBitmap != null && midAlpha > 0) {
            bitmapPaint.setAlpha((int) (255 * midAlpha));
            canvas.drawBitmap(midBitmap, null, coverRect, bitmapPaint);
        } else if (bookCount >= 1) {
            // draw default cover
            bitmapPaint.setAlpha(255);
            canvas.drawBitmap(defaultCover, null, coverRect, bitmapPaint);
        }

        if (midBitmap != null || bookCount >= 1) {
            midShadowPatch.draw(canvas, shadowRect);
        }
    }
}
