/*
 * Draws a fixed-size author rank badge: a style string picks a background drawable, a
 * rank-numbered icon bitmap and the text colour, and a title is drawn to the right of the icon.
 * setData copies style, rank and title from an AuthorRankTag and asks for a redraw. Each onDraw
 * pass then loads resources through loadTagDrawable and loadTagIcon and hands them to
 * drawBackground, drawIcon and drawTitle in that order. One shared Rect is reused by the
 * background and the icon. Both paints are recoloured per style before anything is drawn.
 */
package com.torbedor.personal.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.personal.R;
import com.torbedor.personal.model.AuthorRankTag;
import com.torbedor.personal.util.CommonUtils2;
import com.torbedor.personal.util.DimenValues;
import com.torbedor.personal.util.ImageLoadUtils;
import com.torbedor.personal.util.StringUtil;

public class AuthorRankTagView extends View {

    private Context       context;

    /**
     * Inset in pixels from every edge of the view for the background; the icon position and the
     * title's x offset are also measured from it.
     */
    private int           padding;
    /**
     * Scratch rectangle reused on every draw, first for the background bounds and then overwritten
     * with the icon bounds, so onDraw allocates no Rect.
     */
    private Rect          bounds;

    private Paint         strokePaint;
    private Paint         fillPaint;

    /**
     * Captured once from fillPaint after its text size is set; drawTitle uses it for vertical
     * centring, so changing fillPaint's text size later would leave these metrics stale.
     */
    private Paint.FontMetrics fontMetrics;

    /**
     * Holds the last loaded background; loadTagDrawable returns it unchanged when the tag matches
     * none of its cases.
     */
    private Drawable tagDrawable;
    private String style;
    private int rank;
    private String title;
    /**
     * Per-style icon holders; each keeps the last bitmap loaded for its style, which loadTagIcon
     * returns again when the rank is outside 1 to 5.
     */
    private Bitmap hotSaleIcon;
    private Bitmap potentialIcon;//潜力作者icon
    private Bitmap recommendIcon;//推荐作者icon
    private Bitmap activeIcon;//活跃作者icon
    private Bitmap workIcon;//勤奋作者icon

    public final static int purpleColor = Color.parseColor("#FF936CE6");

    /**
     * Resolved once when the class loads, through the application context, so that context must
     * already be available before this class is first used.
     */
    public final static int textAccentColor = ContextCompat.getColor(APP.getAppContext(), R.color.personal_colorTextAccent);

    public AuthorRankTagView(Context context) {
        this(context, null);
    }

    public AuthorRankTagView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AuthorRankTagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(context);
    }

    /**
     * Both paints get the same text size. strokePaint is stroked and is also the paint drawIcon
     * hands to drawBitmap, while fillPaint draws the title. The colours set here are replaced in
     * onDraw for every known style.
     */
    private void initPaints(Context context) {
        this.context = context;

        strokePaint = new Paint();
        strokePaint.setTextSize(CommonUtils2.sp2px(context, 8.5F));
        strokePaint.setColor(this.context.getResources().getColor(R.color.color_fcfcfc));
        strokePaint.setAntiAlias(true);
        // setFlags replaces all flags at once, so ANTI_ALIAS_FLAG is included again here to keep
        // the effect of the call above.
        strokePaint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(CommonUtils2.dipToPixel(context, 0.85F));

        fillPaint = new Paint();
        fillPaint.setTextSize(CommonUtils2.sp2px(context, 8.5F));
        fillPaint.setAntiAlias(true);
        fillPaint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG);

        fontMetrics = fillPaint.getFontMetrics();

        bounds = new Rect();
        padding = DimenValues.dimen25;
    }

    /**
     * A null argument is ignored and the previous values stay. Otherwise the three fields are
     * replaced together and a redraw is requested; no resources are loaded until onDraw runs.
     */
    public void setData(AuthorRankTag data) {
        if (data == null) {
            return;
        }
        rank = data.rank;
        style = data.style;
        title = data.title;
        invalidate();
    }

    /**
     * Maps a style key to its background drawable and stores it in tagDrawable. An unknown key
     * leaves tagDrawable as it was, so the result is null only if no known key has been seen yet.
     * A null key would throw from the switch, which onDraw prevents by returning early on an empty
     * or null style.
     */
    private Drawable loadTagDrawable(String tag) {
        switch (tag) {
            case "author_hotsale":
                tagDrawable = context.getResources().getDrawable(R.drawable.bg_rank_tag_red);
                break;
            case "author_popular":
                tagDrawable = context.getResources().getDrawable(R.drawable.bg_rank_tag_yellow);
                break;
            case "author_welcome":
                tagDrawable = context.getResources().getDrawable(R.drawable.bg_rank_tag_green);
                break;
            case "author_active":
                tagDrawable = context.getResources().getDrawable(R.drawable.bg_rank_tag_purple);
                break;
            case "author_hardwork":
                tagDrawable = context.getResources().getDrawable(R.drawable.bg_rank_tag_blue);
                break;
        }
        return tagDrawable;
    }

    /**
     * Picks the icon for a style and a rank from 1 to 5 through VolleyLoader; for example,
     * author_popular with rank 3 loads icon_potential3. A rank outside that range returns the
     * style's previous bitmap, which is null on first use. An unknown style returns null.
     */
    private Bitmap loadTagIcon(String tag, int rank) {
        switch (tag) {
            case "author_hotsale":
                if (rank == 1){
                    hotSaleIcon = VolleyLoader.getInstance().get(context,R.drawable.icon_best_selling1);
                }else if (rank == 2){
                    hotSaleIcon = VolleyLoader.getInstance().get(context,R.drawable.icon_best_selling2);
                }else if (rank == 3){
                    hotSaleIcon = VolleyLoader.getInstance().get(context,R.drawable.icon_best_selling3);
                }else if (rank == 4){
                    hotSaleIcon = VolleyLoader.getInstance().get(context,R.drawable.icon_best_selling4);
                }else if (rank == 5){
                    hotSaleIcon = VolleyLoader.getInstance().get(context,R.drawable.icon_best_selling5);
                }
                    return hotSaleIcon;
            case "author_popular":
                if (rank == 1){
                    potentialIcon = VolleyLoader.getInstance().get(context,R.drawable.icon_potential1);
                }else if (rank == 2){
                    potentialIcon = VolleyLoader.getInstance().get(context,R.drawable.icon_potential2);
                }else if (rank == 3){
                    potentialIcon = VolleyLoader.getInstance().get(context,R.drawable.icon_potential3);
                }else if (rank == 4){
                    potentialIcon = VolleyLoader.getInstance().get(context,R.drawable.icon_potential4);
                }else if (rank == 5){
                    potentialIcon = VolleyLoader.getInstance().get(context,R.drawable.icon_potential5);
                }
                     return potentialIcon;
            case "author_welcome":
                if (rank == 1){
                    recommendIcon = VolleyLoader.getInstance().get(context,R.drawable.icon_user_recommend1);
                }else if (rank == 2){
                    recommendIcon = VolleyLoader.getInstance().get(context,R.drawable.icon_user_recommend2);
                }else if (rank == 3){
                    recommendIcon = VolleyLoader.getInstance().get(context,R.drawable.icon_user_recommend3);
                }else if (rank == 4){
                    recommendIcon = VolleyLoader.getInstance().get(context,R.drawable.icon_user_recommend4);
                }else if (rank == 5){
                    recommendIcon = VolleyLoader.getInstance().get(context,R.drawable.icon_user_recommend5);
                }
                 return recommendIcon;
            case "author_active":
                if (rank == 1){
                    activeIcon = VolleyLoader.getInstance().get(context,R.drawable.active_tag_icon_1);
                }else if (rank == 2){
                    activeIcon = VolleyLoader.getInstance().get(context,R.drawable.active_tag_icon_2);
                }else if (rank == 3){
                    activeIcon = VolleyLoader.getInstance().get(context,R.drawable.active_tag_icon_3);
                }else if (rank == 4){
                    activeIcon = VolleyLoader.getInstance().get(context,R.drawable.active_tag_icon_4);
                }else if (rank == 5){
                    activeIcon = VolleyLoader.getInstance().get(context,R.drawable.active_tag_icon_5);
                }
                  return activeIcon;
            case "author_hardwork":
                if (rank == 1){
                    workIcon =  VolleyLoader.getInstance().get(context,R.drawable.work_tag_icon_1);
                }else if (rank == 2){
                    workIcon = VolleyLoader.getInstance().get(context,R.drawable.work_tag_icon_2);
                }else if (rank == 3){
                    workIcon = VolleyLoader.getInstance().get(context,R.drawable.work_tag_icon_3);
                }else if (rank == 4){
                    workIcon = VolleyLoader.getInstance().get(context,R.drawable.work_tag_icon_4);
                }else if (rank == 5){
                    workIcon = VolleyLoader.getInstance().get(context,R.drawable.work_tag_icon_5);
                }
                return  workIcon;
        }
        return null;
    }

    /**
     * Ignores both measure specs and always reports the same fixed width and height, so
     * wrap_content or match_parent in the parent does not change the badge size.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = DimenValues.dimen04;
        int height = DimenValues.dimen13;
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (StringUtil.isEmptyNull(style))
            return;

        // Each known style sets both paints to one colour and draws its background. An unknown
        // style skips both steps, so the paints keep the previous colour, yet the icon and title
        // are still drawn.
        switch (style) {
            case "author_hotsale":
                strokePaint.setColor(-1551027);
                fillPaint.setColor(-1551027);
                drawBackground(canvas, loadTagDrawable(style));
                break;
            case "author_popular":
                strokePaint.setColor(-1131707);
                fillPaint.setColor(-1131707);
                drawBackground(canvas, loadTagDrawable(style));
                break;
            case "author_welcome":
                strokePaint.setColor(-9518462);
                fillPaint.setColor(-9518462);
                drawBackground(canvas, loadTagDrawable(style));
                break;
            case "author_active":
                strokePaint.setColor(purpleColor);
                fillPaint.setColor(purpleColor);
                drawBackground(canvas, loadTagDrawable(style));
                break;
            case "author_hardwork":
                strokePaint.setColor(textAccentColor);
                fillPaint.setColor(textAccentColor);
                drawBackground(canvas, loadTagDrawable(style));
                break;
        }

        // Drawn after the background so the icon sits on top of it; the title comes last.
        drawIcon(canvas, loadTagIcon(style,rank));
        drawTitle(canvas, title);
    }

    private void drawBackground(Canvas canvas, Drawable drawable) {
        if (drawable == null)
            return;

        // Background fills the view minus padding on every side; with padding 2 on a 60 by 20
        // view, the bounds run from 2,2 to 58,18.
        bounds.set(padding, padding, getWidth() - padding, getHeight() - padding);
        drawable.setBounds(bounds.left, bounds.top, bounds.right, bounds.bottom);
        drawable.draw(canvas);
    }

    private void drawIcon(Canvas canvas, Bitmap bitmap) {
        // Skips null or recycled bitmaps, since drawing a recycled bitmap on a Canvas throws.
        if (bitmap == null || ImageLoadUtils.isRecycle(bitmap))
            return;

        // The icon box starts dimen26 up and left of the padded corner where the background
        // begins. It is dimen17 wide and dimen16 high, each plus that same dimen26.
        final int left = padding - DimenValues.dimen26;
        final int top = padding - DimenValues.dimen26;
        final int right = left + DimenValues.dimen17 + DimenValues.dimen26;
        final int bottom = top + DimenValues.dimen16 + DimenValues.dimen26;
        bounds.set(left, top, right, bottom);
        canvas.drawBitmap(bitmap, null, bounds, strokePaint);
    }

    private void drawTitle(Canvas canvas, String title) {
        if (StringUtil.isEmptyNull(title))
            return;

        // x lies past the icon width dimen17 plus a dimen25 gap. y turns the view's vertical
        // centre into a baseline: half the text height (bottom minus top) below centre, less the
        // descent. With top -10, bottom 3 and height 40, that gives 20 + 6.5 - 3 = 23.5.
        canvas.drawText(title,
                padding + DimenValues.dimen17 + DimenValues.dimen25,
                getHeight() / 2 + (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom,
                fillPaint);
    }
}
