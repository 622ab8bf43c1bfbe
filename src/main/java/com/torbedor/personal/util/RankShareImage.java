/*
 * Builds a weekly reading poster image and passes it to the platform share call. share formats the
 * message text, then buildShareBitmap captures three views as screenshots and has drawPosterCanvas
 * lay them out with a header, the avatar, the nick and summary lines. For every type except
 * "NO_ICON", a QR card from buildQrCodeBitmap is stacked under the poster by
 * concatBitmapsVertically. The finished bitmap is saved by saveBitmapToCache, and its path, the
 * message text and a download link go into a MessageReqImage. Every canvas here is as wide as
 * PluginRely.getDisplayWidth(), and layout offsets are dp values converted to pixels.
 */
package com.torbedor.personal.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;

import com.torbedor.iReader.Platform.Share.MessageReqImage;
import com.torbedor.iReader.Platform.Share.OnShareSuccessListener;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.personal.R;

import java.io.FileOutputStream;
import java.util.Locale;

public class RankShareImage {
    /**
     * days is printed as the number of days and hours as the number of hours. readMinutes goes
     * through formatDuration as minutes. Only type "MARKET_ICON" adds the extra phrase to the
     * message text.
     */
    public void share(Activity activity, View scheduleView, View distanceView, View levelView,
                      Bitmap avatar, String type, long readMinutes, String rankText, String nick,
                      int days, int hours) {
        // readTime stays empty for every type except "MARKET_ICON", so for other types the second
        // %s in the message adds nothing.
        String readTime = "";
        if ("MARKET_ICON".equals(type)) {
            readTime = "在掌阅";
        }
        // The first %s is the formatted reading time, for example 125 minutes gives "2小时05分钟"
        // through formatDuration.
        String text = String.format(Locale.CHINA, "本周阅读%s\n分享我%s的读书生活",
                formatDuration(readMinutes), readTime);
        Bitmap bitmap = buildShareBitmap(activity, scheduleView, distanceView, levelView, avatar, type,
                rankText, nick, days, hours);
        // saveBitmapToCache returns null if writing fails, and that null is passed on as the image
        // path of the share request.
        String imgPath = saveBitmapToCache(bitmap, "share_rank.jpeg");
        String url = "https://app.example/down/app";
        MessageReqImage share = new MessageReqImage(text, "", "", "", "", imgPath, url);
        // The same bitmap is shown in an ImageView handed to PluginRely.share, next to the saved
        // file path inside the request.
        ImageView shareImg = new ImageView(activity);
        shareImg.setImageBitmap(bitmap);
        // The success callback is empty, so nothing runs here after a share completes.
        PluginRely.share(activity, shareImg, share, new OnShareSuccessListener() {
            @Override
            public void onShareSuccesss() {
            }
        });
    }

    /**
     * Formats a minute count as two-digit minutes, with an hour count in front only from 60 on;
     * for example 5 gives "05分钟" and 125 gives 125 % 60 = 5, shown as "05", with 125 / 60 = 2
     * hours, so "2小时05分钟".
     */
    private String formatDuration(long duration) {
        String leftTime;
        int left = (int) (duration % 60);
        // Pads single-digit minutes with a leading zero so the minute part is always at least two
        // characters.
        if (left < 10) {
            leftTime = "0" + left;
        } else {
            leftTime = String.valueOf(left);
        }
        String time = leftTime + "分钟";
        // Below one hour the hour part is left out entirely, so 59 gives "59分钟" rather than
        // "0小时59分钟".
        if (duration < 60) {
            return time;
        }
        time = String.format(Locale.CHINA, "%d小时%s分钟", (int) (duration / 60), leftTime);
        return time;
    }

    /**
     * Writes the bitmap as a JPEG and returns where it ended up; the parameter named url is only
     * used as the file name. On Android R with adaptShare enabled the work goes to
     * CommonUtils.saveBitmapByMediaStore and its result is returned as is; otherwise the file is
     * written at quality 100 under PATH.getCacheDir().
     */
    private static String saveBitmapToCache(Bitmap bitmap, String url) {
        if (PersonalUtils.isAndroidR() && PersonalUtils.adaptShare()) {
            return CommonUtils.saveBitmapByMediaStore(bitmap, url);
        } else {
            // The name is appended by plain string concatenation, so the cache directory string
            // has to end with a separator for the file to land inside it.
            String path = PATH.getCacheDir() + url;
            try {
                FileOutputStream fos = new FileOutputStream(path);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            return path;
        }
    }

    /**
     * The three views are drawn into the poster as screenshots, rankText as the centred slogan and
     * nick as the bold name.
     */
    private Bitmap buildShareBitmap(Context context, View scheduleView, View distanceView, View levelView, Bitmap avatar, String type,
                                    String rankText, String nick, int days, int hours) {
        // The type selects the wording of line1 and line4; line1 also carries days and line2
        // hours, for example days 30 with a type other than "MARKET_ICON" gives "在与您相伴的 30 天中".
        String topDynamicReason = "";
        if ("MARKET_ICON".equals(type)) {
            topDynamicReason = "掌阅";
        } else {
            topDynamicReason = "与您";
        }
        String line1 = String.format(Locale.CHINA, "在%s相伴的 %d 天中", topDynamicReason, days);
        String line2 = String.format(Locale.CHINA, "您累计阅读 %d 小时", hours);
        String line4 = "MARKET_ICON".equals(type) ? "掌阅" : "阅读";
        line4 = line4 + "陪你共同度过";
        // The three views are captured here, before drawing starts; drawPosterCanvas skips any
        // capture that comes back null or recycled.
        Bitmap scheduleShot = ScreenshotUtils.screenPicture(scheduleView);
        Bitmap distanceShot = ScreenshotUtils.screenPicture(distanceView);
        Bitmap levelShot = ScreenshotUtils.screenPicture(levelView);
        String line3 = "分分秒秒";
        Bitmap bitmap = drawPosterCanvas(context, scheduleShot, distanceShot, levelShot, avatar,
                rankText, nick, line1, line2, line3, line4);
        // Only "NO_ICON" returns the poster alone; any other value, null included, gets the QR
        // card added, and the equals calls are made on the constant so a null type does not throw.
        if ("NO_ICON".equals(type)) {
            return bitmap;
        } else {
            // 生成二维码
            String text = "https://app.example/down/app";
            String hitLabel = "MARKET_ICON".equals(type) ? "掌阅 · 引领品质阅读" : "多彩阅读时光";
            // buildQrCodeBitmap can return null, in which case concatBitmapsVertically hands back
            // the poster unchanged.
            Bitmap card = buildQrCodeBitmap(context, text, hitLabel);
            bitmap = concatBitmapsVertically(bitmap, card);
            return bitmap;
        }
    }

    /**
     * Draws the upper poster: a 330 dp square header with title, schedule capture and rank slogan,
     * a faint strip across its bottom holding avatar, nick, distance and level captures, and below
     * the header a text section with four lines and a divider. The bitmap is the display width
     * wide and 15 + 330 + 165.33 dp tall.
     */
    private Bitmap drawPosterCanvas(Context context, Bitmap scheduleShot, Bitmap distanceShot, Bitmap levelShot,
                                    Bitmap avatar, String rankText, String nick,
                                    String line1, String line2, String line3, String line4) {
        int screenWidth = PluginRely.getDisplayWidth();
        int paddingLeft = PersonalUtils.dipToPixel(context, 15);
        int leftWidth = PersonalUtils.dipToPixel(context, 17);
        int bgWidth = PersonalUtils.dipToPixel(context, 330);
        int bgHeight = PersonalUtils.dipToPixel(context, 165.33f);
        int crownTop = PersonalUtils.dipToPixel(context, 54.73f);
        int crownBottom = PersonalUtils.dipToPixel(context, 211.2f);
        int photoTop = PersonalUtils.dipToPixel(context, 23.27f);
        int photoHeight = PersonalUtils.dipToPixel(context, 72.67f);
        // chartTop is the bottom edge of the header image, which starts 15 dp down and is 330 dp
        // tall, so the header is a square as wide as it is high.
        int chartTop = paddingLeft + bgWidth;
        Bitmap conbineBitmap = Bitmap.createBitmap(screenWidth, chartTop + bgHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(conbineBitmap);
        canvas.drawColor(Color.WHITE);
        // Moving the origin to the horizontal centre lets every centred element be drawn at x =
        // -width / 2.
        canvas.translate(screenWidth / 2, 0);
        Resources res = context.getResources();
        Bitmap bgBitmap = BitmapFactory.decodeResource(res, R.drawable.ranking_header_bg);
        if (bgBitmap != null) {
            Rect rect = new Rect(0, 0, bgBitmap.getWidth(), bgBitmap.getHeight());
            // The header resource is scaled into this centred 330 dp square regardless of its own
            // size or aspect ratio.
            Rect rect1 = new Rect(-bgWidth / 2, paddingLeft, bgWidth / 2, chartTop);
            canvas.drawBitmap(bgBitmap, rect, rect1, new Paint());
        }
        String title = "本周阅读排名";
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        int titleColor = context.getResources().getColor(R.color.color_f5f5f5);
        textPaint.setColor(titleColor);
        textPaint.setTextSize(CommonUtils2.sp2px(context, 17f));
        Rect bounds = new Rect();
        textPaint.getTextBounds(title, 0, title.length(), bounds);
        // The title is centred and its top placed at 17 + 15 = 32 dp; the half width is taken in
        // integer arithmetic before the float conversion.
        float baseX = -bounds.width() / 2;
        float baseY = leftWidth + paddingLeft;
        float baseline = textBaseline(textPaint, baseY);
        canvas.drawText(title, baseX, baseline, textPaint);

        int crownSpace = PersonalUtils.dipToPixel(context, 10);
        if (scheduleShot != null && !scheduleShot.isRecycled()) {
            int crownX = -scheduleShot.getWidth() / 2;
            // The capture's bottom lands at 54.73 + 15 + 211.2 - 23.27 - 10 = 247.66 dp from the
            // top, a value close to it since each dp value is converted to pixels separately.
            float crownY = crownTop + paddingLeft + crownBottom - photoTop - scheduleShot.getHeight() - crownSpace;
            canvas.drawBitmap(scheduleShot, crownX, crownY, null);
        }
        if (rankText != null) {
            int crownSourceTop = PersonalUtils.dipToPixel(context, 231.67f);
            Paint rankTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            rankTextPaint.setColor(Color.WHITE);
            rankTextPaint.setTextSize(CommonUtils2.sp2px(context, 11f));
            Rect rect = new Rect();
            rankTextPaint.getTextBounds(rankText, 0, rankText.length(), rect);
            float sloganX = -rect.width() / 2;
            // The slogan top sits at 231.67 + 15 = 246.67 dp, just under the schedule capture's
            // bottom edge.
            float sloganY = crownSourceTop + paddingLeft;
            float sloganBase = textBaseline(rankTextPaint, sloganY);
            canvas.drawText(rankText, sloganX, sloganBase, rankTextPaint);
        }

        Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgPaint.setColor(context.getResources().getColor(R.color.color_fcfcfc));
        // An alpha of 35 out of 255 keeps the strip a faint tint over the header image.
        bgPaint.setAlpha(35);
        // The strip covers the bottom 72.67 dp of the header, across its full 330 dp width, ending
        // exactly at chartTop.
        int bgTop = chartTop - photoHeight;
        Rect bgRect = new Rect(-bgWidth / 2, bgTop, bgWidth / 2, chartTop);
        canvas.drawRect(bgRect, bgPaint);

        int offY = PersonalUtils.dipToPixel(context, 16);
        int offX = PersonalUtils.dipToPixel(context, 16.67f);
        Bitmap photo = avatar;
        if (photo == null || photo.isRecycled()) {
            // Without a usable avatar the bundled cover image stands in, and if that also fails to
            // decode the avatar step is skipped.
            photo = BitmapFactory.decodeResource(res, R.drawable.subscribe_photo_cover);
        }
        int photoWidth = PersonalUtils.dipToPixel(context, 40);
        if (photo != null && !photo.isRecycled()) {
            Rect src = new Rect(0, 0, photo.getWidth(), photo.getHeight());
            // offX is the horizontal inset (16.67 dp) and offY the vertical one (16 dp); the
            // avatar fills a 40 dp square.
            Rect dst = new Rect(bgRect.left + offX, bgRect.top + offY, bgRect.left + offX + photoWidth, bgRect.top + offY + photoWidth);
            // The circle is cut at the photo's own width, and the circular copy is then scaled
            // from the src rectangle into the 40 dp dst square.
            Bitmap photoCircle = toCircleBitmap(photo, photo.getWidth());
            canvas.drawBitmap(photoCircle, src, dst, new Paint());
        }
        int level3Left = PersonalUtils.dipToPixel(context, 64.67f);
        int level3Top = PersonalUtils.dipToPixel(context, 18.67f);
        int level3Bottom = PersonalUtils.dipToPixel(context, 42.67f);
        if (nick != null) {
            Paint nickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            nickPaint.setColor(Color.WHITE);
            nickPaint.setTextSize(CommonUtils2.sp2px(context, 15f));
            nickPaint.setTypeface(Typeface.DEFAULT_BOLD);
            Rect rect = new Rect();
            nickPaint.getTextBounds(nick, 0, nick.length(), rect);
            // The nick starts 64.67 dp into the strip with its top 18.67 dp down; the distance
            // capture below uses the same left edge and starts 42.67 dp down.
            float sloganX = bgRect.left + level3Left;
            float sloganY = bgRect.top + level3Top;
            float sloganBase = textBaseline(nickPaint, sloganY);
            canvas.drawText(nick, sloganX, sloganBase, nickPaint);
        }
        if (distanceShot != null && !distanceShot.isRecycled()) {
            canvas.drawBitmap(distanceShot, bgRect.left + level3Left, bgRect.top + level3Bottom, new Paint());
        }
        int stampLeft = PersonalUtils.dipToPixel(context, 259);
        if (levelShot != null && !levelShot.isRecycled()) {
            // The level capture sits 259 dp from the strip's left edge and reuses offX (16.67 dp)
            // as its vertical offset.
            canvas.drawBitmap(levelShot, bgRect.left + stampLeft, bgRect.top + offX, new Paint());
        }
        // After this shift y = 0 is the header's bottom, so the offsets below are measured inside
        // the remaining 165.33 dp.
        canvas.translate(0, chartTop);//最底层部分
        Rect rect = new Rect();
        Paint chartPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        chartPaint.setTextSize(CommonUtils2.sp2px(context, 14f));
        chartPaint.setColor(context.getResources().getColor(R.color.color_FF666666));
        // Tops from the header bottom are: line1 24 dp, line2 48 dp, the divider 24 + 60 = 84 dp,
        // line3 96 dp and line4 120 dp.
        int level1Y = PersonalUtils.dipToPixel(context, 24);
        int level2Y = PersonalUtils.dipToPixel(context, 48);
        int level4Y = PersonalUtils.dipToPixel(context, 96);
        int level5Y = PersonalUtils.dipToPixel(context, 120);
        int level3Y = PersonalUtils.dipToPixel(context, 60);
        if (line1 != null) {
            // The single rect is reused; each getTextBounds call overwrites it before that line's
            // centring uses it.
            chartPaint.getTextBounds(line1, 0, line1.length(), rect);
            float sloganX = -rect.width() / 2;
            float sloganY = level1Y;
            float sloganBase = textBaseline(chartPaint, sloganY);
            canvas.drawText(line1, sloganX, sloganBase, chartPaint);
        }
        if (line2 != null) {
            chartPaint.getTextBounds(line2, 0, line2.length(), rect);
            float sloganX = -rect.width() / 2;
            float sloganY = level2Y;
            float sloganBase = textBaseline(chartPaint, sloganY);
            canvas.drawText(line2, sloganX, sloganBase, chartPaint);
        }
        Bitmap dividBitmap = BitmapFactory.decodeResource(res, R.drawable.divider_share);
        if (dividBitmap != null) {
            int y = level1Y + level3Y;
            canvas.drawBitmap(dividBitmap, -dividBitmap.getWidth() / 2, y, new Paint());
        }
        if (line3 != null) {
            chartPaint.getTextBounds(line3, 0, line3.length(), rect);
            float sloganX = -rect.width() / 2;
            float sloganY = level4Y;
            float sloganBase = textBaseline(chartPaint, sloganY);
            canvas.drawText(line3, sloganX, sloganBase, chartPaint);
        }
        if (line4 != null) {
            chartPaint.getTextBounds(line4, 0, line4.length(), rect);
            float sloganX = -rect.width() / 2;
            float sloganY = level5Y;
            float sloganBase = textBaseline(chartPaint, sloganY);
            canvas.drawText(line4, sloganX, sloganBase, chartPaint);
        }
        return conbineBitmap;
    }

    /**
     * Builds a card the display width wide and 130 dp tall on white, with the QR image centred
     * 21.03 dp down, hitLabel centred with its top at 81 dp and a fainter scan prompt at 99 dp. It
     * returns null when PluginRely.generateQRImage gives null or a recycled bitmap, so the card is
     * optional for callers.
     */
    private Bitmap buildQrCodeBitmap(Context context, String url, String hitLabel) {
        int bottomHeight = PersonalUtils.dipToPixel(context, 130);
        int qrTop = PersonalUtils.dipToPixel(context, 21.03f);
        int level2Top = PersonalUtils.dipToPixel(context, 99);
        int titleTop = PersonalUtils.dipToPixel(context, 81);
        int qrWidth = PersonalUtils.dipToPixel(context, 50);
        // The QR image is requested as a 50 dp square, but centring below uses the width of the
        // bitmap actually returned.
        Bitmap qrBitmap = PluginRely.generateQRImage(url, qrWidth, qrWidth);
        if (qrBitmap != null && !qrBitmap.isRecycled()) {//绘二维码
            int qrBitmapWidth = qrBitmap.getWidth();
            Rect centerRect = new Rect();
            Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            centerPaint.setColor(context.getResources().getColor(R.color.color_ff222222));
            centerPaint.setTextSize(CommonUtils2.sp2px(context, 10f));
            centerPaint.getTextBounds(hitLabel, 0, hitLabel.length(), centerRect);

            Rect bottomRect = new Rect();
            Paint bottomPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            bottomPaint.setColor(context.getResources().getColor(R.color.color_ff222222));
            // Alpha 65 out of 255 makes the scan prompt lighter than hitLabel, which shares its
            // color.
            bottomPaint.setAlpha(65);
            bottomPaint.setTextSize(CommonUtils2.sp2px(context, 10f));
            String scan = "识别二维码开启阅读之旅";
            bottomPaint.getTextBounds(scan, 0, scan.length(), bottomRect);
            Bitmap qrCodeBitmap = Bitmap.createBitmap(PluginRely.getDisplayWidth(), bottomHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(qrCodeBitmap);
            canvas.drawColor(context.getResources().getColor(R.color.white));
            canvas.translate(PluginRely.getDisplayWidth() / 2, 0f);
            canvas.drawBitmap(qrBitmap, -qrBitmapWidth / 2, qrTop, new Paint(Paint.ANTI_ALIAS_FLAG));//绘制二维码

            float hitLabelX = -centerRect.width() / 2;
            float hitLabelY = titleTop;
            float hitLabelBaseline = textBaseline(centerPaint, hitLabelY);
            canvas.drawText(hitLabel, hitLabelX, hitLabelBaseline, centerPaint);
            float scanX = -bottomRect.width() / 2;
            float scanY = level2Top;
            float scanBaseline = textBaseline(bottomPaint, scanY);
            canvas.drawText(scan, scanX, scanBaseline, bottomPaint);//绘制底部文字
            return qrCodeBitmap;
        }
        return null;
    }

    /**
     * Turns the wanted top edge of a text line into the baseline drawText needs; ascent is
     * negative, so for example top 100 with ascent -30 gives baseline 130.
     */
    private float textBaseline(Paint paint, float top) {
        return top - paint.getFontMetrics().ascent;
    }

    /**
     * Paints an opaque circle, then draws the bitmap with SRC_IN so its pixels survive only inside
     * the circle and the corners stay transparent. The bitmap is drawn at 0, 0 without scaling, so
     * only its top-left width × width area can appear.
     */
    private Bitmap toCircleBitmap(Bitmap bitmap, int width) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Bitmap circleBitmap = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(circleBitmap);
        canvas.drawCircle(width / 2, width / 2, width / 2, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return circleBitmap;
    }

    /**
     * Stacks two bitmaps top to bottom on a display-wide canvas; if either is null the other is
     * returned, and both null gives null. For example a 900 px poster over a 390 px card yields a
     * 1290 px tall image.
     */
    private Bitmap concatBitmapsVertically(Bitmap topBitmap, Bitmap bottomBitmap) {
        if (topBitmap == null) {
            return bottomBitmap;
        }
        if (bottomBitmap == null) {
            return topBitmap;
        }
        Bitmap bitmap = Bitmap.createBitmap(PluginRely.getDisplayWidth(),
                topBitmap.getHeight() + bottomBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawBitmap(topBitmap, 0f, 0f, paint);
        canvas.drawBitmap(bottomBitmap, 0f, topBitmap.getHeight(), paint);
        return bitmap;
    }
}
