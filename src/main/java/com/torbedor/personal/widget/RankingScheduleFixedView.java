/*
 * Draws the fixed part of the ranking dial: a dashed outer arc and a solid inner arc over the
 * parent's full sweep, and below the centre a read-time row of label, hour digits, hour label, two
 * minute digits and minute label. bindData turns readInfo.readTime minutes into digit arrays and
 * loads scaled digit bitmaps. The parent then reads getMaxWidth and getBtnWidthWithMargin to size
 * the dial and hands back the shared ScheduleParam, and setScheduleParam fixes every coordinate
 * from it. It also sets the bounds of a state-list button drawable at the bottom centre and keeps
 * that drawable's state in sync with the view.
 */
package com.torbedor.personal.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import com.torbedor.personal.R;
import com.torbedor.personal.model.RankingInfo;
import com.torbedor.personal.widget.RankingScheduleViewGroup.ScheduleParam;
import com.torbedor.personal.util.CommonUtils;
import com.torbedor.personal.util.ShapeDrawables;

/**
*  后台年度阅读排名内部固定数据
*/
public class RankingScheduleFixedView extends View implements ScheduleBindable {

	/**
	 * Geometry shared by the parent; onDraw draws nothing until it is set.
	 */
	private ScheduleParam scheduleParam;
	/** 阅读时长标题、小时、分钟文字 */
	private String readTimeLabel, hourLabel, minuteLabel;
	/** 阅读时长文字与数字的绘制坐标 */
	private float readTimeX, readTimeY, minuteTextX, digitsY;
	/** 排名按钮，文字 */
	private String prizeLabel;
	/** 排名文字宽度 */
	private float prizeLabelWidth;
	/**
	 * Gap between adjacent items in the read-time row, 3dp.
	 */
	private float minutePadding;
	private TextPaint textPaint;
	private Paint arcPaint;
	private DashPathEffect dashEffect;
	/**
	 * Size of each drawn digit; first derived from the text height and the aspect ratio of the 0
	 * icon, then read again from the first cached bitmap.
	 */
	private int digitWidth, digitHeight;
	private float charWidth, textHeight;
	/**
	 * Unscaled size of the 0 digit icon, read without decoding its pixels.
	 */
	private float bitmapWidth, bitmapHeight;
	/**
	 * Cached result of getMaxWidth; 0 means it must be recomputed.
	 */
	private float maxWidth;
	private float buttonHeight, buttonWidth;
	private float sideMargin, verticalPadding;
	/** 按钮到文字偏移量 */
	private float textOffset;
	private int textColor, lightTextColor;
	private int trackColor;
	private float readTextSize, prizeTextSize;
	/**
	 * Line height of the prize text, descent minus ascent.
	 */
	private float fontHeight;
	
	/** 当前阅读时长对应的数字 */
	private int[] hourDigits, minuteDigits;
	/**
	 * Scaled digit bitmaps keyed by digit value; drawText reads every digit it draws from here,
	 * and updateDigits loads each of them first.
	 */
	private SparseArray<Bitmap> digitBitmaps;
	
	/**
	 * One sample character measured to give charWidth and textHeight, so every label character
	 * counts as that wide.
	 */
	private String sampleText = "\u9605";
	
	/** 奖品按钮绘制 **/
	private float buttonLeft, buttonTop, prizeX, prizeY;
	private Path rightPath, leftPath;
	private StateListDrawable buttonDrawable;
	private View.OnClickListener clickListener;
	
	public RankingScheduleFixedView(Context context) {
	    this(context, (AttributeSet)null);
    }
	
	public RankingScheduleFixedView(Context context, AttributeSet attrs) {
	    this(context, attrs, 0);
	}
	
	public RankingScheduleFixedView(Context context, AttributeSet attrs,
			                        int defStyle) {
	    super(context, attrs, defStyle);
		initViews();
		// initButton reads buttonHeight, so it must run after initViews.
		initButton();
	}
	
	private void initViews() {
	    prizeLabel = getContext().getString(R.string.hero_ranking_prize);
	    readTimeLabel = getResources().getString(R.string.hero_ranking_read_time);
        hourLabel = getResources().getString(R.string.hero_ranking_read_hour);
        minuteLabel = getResources().getString(R.string.hero_ranking_read_min);
		
	    textColor = getResources().getColor(R.color.white);
		lightTextColor = getResources().getColor(R.color.color_fcfcfc);
		trackColor = getResources().getColor(R.color.color_33ffffff);
		readTextSize = CommonUtils.spToPixel(getContext(), 13);
		prizeTextSize = CommonUtils.spToPixel(getContext(), 10);
		minutePadding = CommonUtils.dipToPixel(getContext(), 3);
		
		textPaint = new TextPaint();
		textPaint.setAntiAlias(true);
		
		arcPaint = new Paint();
        arcPaint.setAntiAlias(true);
        arcPaint.setColor(trackColor);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        float strokeWidth = CommonUtils.dipToPixel(getContext(), 3);
        arcPaint.setStrokeWidth(strokeWidth);
        arcPaint.setStyle(Paint.Style.STROKE);
        dashEffect = new DashPathEffect(new float[] {strokeWidth / 2, 3 * strokeWidth, strokeWidth / 2, 3 * strokeWidth}, 1);
		
        // The read-time size is set first so that charWidth and textHeight match that row; the
        // paint is then left at the prize size, which later methods set again before use.
        textPaint.setTextSize(readTextSize);
        charWidth = textPaint.measureText(sampleText);
        
        Rect rect = new Rect();
        textPaint.getTextBounds(sampleText, 0, 1, rect);
        textHeight = rect.height();
        
        textPaint.setTextSize(prizeTextSize);
        prizeLabelWidth = textPaint.measureText(prizeLabel);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        fontHeight = fm.descent - fm.ascent;
        
        //奖品到达按钮绘制属性
        verticalPadding = CommonUtils.dipToPixel(getContext(), 7);
        // The button height is one line of prize text plus 7dp above and below.
        buttonHeight = fontHeight + 2 * verticalPadding;
        // Each side of the label gets half the button height plus 5dp, e.g. a 30px button with 5dp
        // at 10px gives a 25px inset on each side.
        textOffset = buttonHeight / 2 + CommonUtils.dipToPixel(getContext(), 5);
        buttonWidth = prizeLabelWidth + 2 * textOffset;
        sideMargin = CommonUtils.dipToPixel(getContext(), 5);
        
        leftPath = new Path();
        rightPath = new Path();
		
        BitmapFactory.Options options = new BitmapFactory.Options();
        //设置在程序还不能分配内存空间读取图像数据,options.inJustDecodeBounds = true  
        //这时,程序在调用decodeFile时，程序不会为图像的像素数据分配内存，  
        //但options.outWidth,和options.outHeight会被赋予图像的宽和高  
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), CommonUtils.digestDateIcons[0], options);
        bitmapHeight = options.outHeight;
        bitmapWidth = options.outWidth;
        // Digits are scaled to the glyph height and keep the icon's aspect ratio, e.g. a 40x60
        // icon and a 30px text height give 20x30 digits.
        float scale = textHeight / bitmapHeight;
        //设置为真正读取  
        options.inJustDecodeBounds = false;  
        digitHeight = (int)textHeight;
        digitWidth = (int)(bitmapWidth * scale);
	}
	
	private void initButton() {
	    buttonDrawable = ShapeDrawables.getStateListDrawable(getContext(),
	            CommonUtils.dipToPixel(getContext(), 0.67f),
                Color.WHITE,
                buttonHeight / 2, 
                R.color.color_40ffffff, 
                R.color.color_11ffffff);
        // Together with verifyDrawable, this lets the drawable invalidate this view when its state
        // changes.
        buttonDrawable.setCallback(this);
        setBackgroundDrawable(null);
    }

    @Override
    protected void drawableStateChanged() {
        // Forwards the view's drawable state so that the button drawable can switch its look.
        if (buttonDrawable != null && buttonDrawable.isStateful()) {
            buttonDrawable.setState(getDrawableState());
        }
        super.drawableStateChanged();
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return buttonDrawable == who || super.verifyDrawable(who);
    }

    @Override
	public void bindData(RankingInfo.ReadInfo readInfo) {
	    /**年度阅读时长**/
	    maxWidth = 0;
        updateDigits(readInfo.readTime);
	}
	
	@Override
	public void setScheduleParam(ScheduleParam scheduleParam) {
	    if (scheduleParam == null) {
            return;
        }
	    this.scheduleParam = scheduleParam;
	    caculateXY();
	}
	
    /**
     * Cached until the next bindData. It is the wider of the read-time row and the button, so bindData
     * must have set the hour digits first.
     */
    @Override
    public float getMaxWidth() {
        if (maxWidth == 0) {
            float readTextWidth = getReadTextWidth();
            float btnWidth = getBtnWidthWithMargin();
            maxWidth = Math.max(readTextWidth, btnWidth);
        }
        return maxWidth;
    }
    
    /** 上半部分底部文字宽度计算 */
    private float getReadTextWidth() {
        // Counts four paddings when there are hours and two without; drawText uses all but one
        // between items, which leaves exactly one padding after the read-time label.
        float width = (readTimeLabel.length() + minuteLabel.length()) * charWidth 
                + minutePadding * 2 + digitWidth * 2;
        if (hourDigits != null && hourDigits.length > 0) {
            width += (hourLabel.length() * charWidth + minutePadding * 2
            + hourDigits.length * digitWidth);
        }
        return width;
    }
    
    /** 下半按钮宽度计算 */
    public float getBtnWidthWithMargin() {
        // Button width plus 5dp on each side; the parent uses it to size the gap in the arcs.
        return buttonWidth + sideMargin * 2;
    }
	
	@Override
	public void caculateXY() {//阅读时长的坐标
	    // The button is centred horizontally and sits on the bottom edge of the view.
	    buttonLeft = scheduleParam.centerX - buttonWidth / 2; 
	    buttonTop = scheduleParam.height - buttonHeight;
	    // buttonWidth minus both insets equals prizeLabelWidth, so this centres the prize label.
	    prizeX = scheduleParam.centerX - (buttonWidth - 2 * textOffset) / 2;
	    // The ascent must be measured at the prize size before prizeY uses it.
	    textPaint.setTextSize(prizeTextSize);
	    prizeY = buttonTop + verticalPadding + Math.abs(textPaint.getFontMetrics().ascent);
	    float readTextWidth = getReadTextWidth();
	    readTimeX = scheduleParam.centerX - readTextWidth / 2;
	    
	    textPaint.setTextSize(readTextSize);
	    // The top of the row sits verticalMargin below the centre, and its baseline one ascent
	    // lower.
	    readTimeY = scheduleParam.centerY + scheduleParam.verticalMargin + Math.abs(textPaint.getFontMetrics().ascent);
	    
	    // minuteTextX anchors the row from the right; drawText places every other item leftwards
	    // from it.
	    minuteTextX = scheduleParam.centerX + readTextWidth / 2 - minuteLabel.length() * charWidth;
	    
	    // Centres the digits on the text line, moving them up by half of any excess height, plus a
	    // fixed 2px; e.g. digitHeight 30 with a font height of 36 puts the top 1px below centerY
	    // plus verticalMargin.
	    digitsY = scheduleParam.centerY + scheduleParam.verticalMargin 
	            - (digitHeight - (textPaint.getFontMetrics().descent - textPaint.getFontMetrics().ascent)) / 2 - 2;
	    buttonDrawable.setBounds((int)buttonLeft, (int)buttonTop, (int)(buttonLeft + buttonWidth), (int)(buttonTop + buttonHeight));
	    invalidate();//强制重绘
	}
	
	/**
	 * readTime is in minutes, e.g. 125 gives hours {2} and minutes {0,5}. Below 60 the hour digits
	 * are cleared.
	 */
	private void updateDigits(long readTime) {
		if (readTime >= 60) {//分钟转小时
		    // Hours are split through their decimal string, e.g. 600 minutes give "10" and the
		    // digits {1,0}.
		    String hour = String.valueOf((int) (readTime / 60));
		    hourDigits = new int[hour.length()];
		    for (int i = 0, len = hour.length(); i < len; i++) {
		        int digit = Integer.parseInt(String.valueOf(hour.charAt(i)));
		        hourDigits[i] = digit;
		        loadDigitBitmap(digit);
            }
        } else {
            // With hours null, getReadTextWidth and drawText leave out the hour group.
            hourDigits = null;
        }
		int minuteInt = (int) (readTime % 60);//不足一小时的分钟数
		// Minutes always take two digits, e.g. 5 minutes give {0,5}.
		minuteDigits = new int[2];
		minuteDigits[0] = minuteInt / 10;
		minuteDigits[1] = minuteInt % 10;
		loadDigitBitmap(minuteDigits[0]);
		loadDigitBitmap(minuteDigits[1]);
		
        // Reads the size back from the first cached bitmap, which loadDigitBitmap created at
        // digitWidth by digitHeight.
        if (digitBitmaps != null && digitBitmaps.size() > 0) {
            digitWidth = digitBitmaps.valueAt(0).getWidth();
            digitHeight = digitBitmaps.valueAt(0).getHeight();
        }
	}
	
	private void loadDigitBitmap(int digit) {
	    if (digitBitmaps == null) {
            digitBitmaps = new SparseArray<Bitmap>();
        }
	    
	    if (digitBitmaps.get(digit) == null) {
            // Each digit is decoded and scaled only on its first load in this view; later calls
            // reuse the cached bitmap.
            Bitmap digitBitmap = BitmapFactory.decodeResource(getResources(), CommonUtils.digestDateIcons[digit]);
            Bitmap digitScaleBitmap = Bitmap.createScaledBitmap(digitBitmap, digitWidth, digitHeight, true);
            digitBitmaps.append(digit, digitScaleBitmap);
        }
	}

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (scheduleParam != null) {
            setMeasuredDimension(scheduleParam.width, scheduleParam.height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (scheduleParam == null) {//等待数据初始化完毕
            return;
        }
        drawTrack(canvas);
        drawText(canvas);
    }
    
    /**-----------------------------阅读时长部分------------------------------*/
    private void drawTrack(Canvas canvas) {//阅读时长轨迹
        canvas.save();
        // The dash is half a stroke long with a gap of three strokes, so with the round caps the
        // outer arc shows as short rounded marks.
        arcPaint.setPathEffect(dashEffect);
        canvas.drawArc(scheduleParam.outerRect, 
                scheduleParam.startAngle, scheduleParam.sweepAngle, false, arcPaint);
        canvas.restore();
        
        canvas.save();
        // The effect is cleared because the same paint draws the solid inner arc.
        arcPaint.setPathEffect(null);
        canvas.drawArc(scheduleParam.innerRect, 
                scheduleParam.startAngle, scheduleParam.sweepAngle, false, arcPaint);
        canvas.restore();
    }
    
    private void drawText(Canvas canvas) {
        // Size, colour and bold are set on every draw, because the shared paint may have been left
        // at the prize size.
        textPaint.setTextSize(readTextSize);
        textPaint.setColor(textColor);
        textPaint.setFakeBoldText(true);
        canvas.drawText(readTimeLabel, readTimeX, readTimeY, textPaint);
        
        canvas.drawText(minuteLabel, minuteTextX, readTimeY, textPaint);
        //绘制分钟+分钟数字bitmap
        canvas.drawBitmap(digitBitmaps.get(minuteDigits[0]), minuteTextX - minutePadding - digitWidth * 2, digitsY, null);
        canvas.drawBitmap(digitBitmaps.get(minuteDigits[1]), minuteTextX - minutePadding - digitWidth * 1, digitsY, null);
        //绘制小时+小时数字bitmap
        if (hourDigits != null && hourDigits.length > 0) {
            // The hour label ends one padding before the minute digits, and the hour digits end
            // one padding before the hour label.
            float startHourTextX = minuteTextX - minutePadding * 2 - digitWidth * 2 - hourLabel.length() * charWidth;
            canvas.drawText(hourLabel, startHourTextX, readTimeY, textPaint);
            float startHourDigitsX = startHourTextX - minutePadding - digitWidth * hourDigits.length;
            for (int i = 0, len = hourDigits.length; i < len; ++i) {
                canvas.drawBitmap(digitBitmaps.get(hourDigits[i]), startHourDigitsX + i * digitWidth, digitsY, null);
            }
        }
    }
    
    /**-----------------------------领取奖品按钮部分------------------------------*/
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // Keeps the listener in this field without passing it to View, so View's own click
        // handling does not receive it.
        this.clickListener = l;
    }
    
    
}
