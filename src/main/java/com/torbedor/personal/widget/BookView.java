/*
 * Draws a book cover tile as a custom view. onMeasure derives the height from the width using
 * fixed ratios. onLayout then calls layoutCover, which insets a cover rectangle from the view
 * bounds by shadow sizes and precomputes every other rectangle and the gradient geometry. onDraw
 * reads that shared layout state to paint, in order: shadows, a placeholder cover, the loaded
 * cover, a radial gradient overlay, a rank badge, a play indicator and text tag, and the edge
 * lines. The type field switches measuring, tag styling, rounded-corner drawing and the play
 * indicator. coverAlpha drives a cross-fade between the placeholder and the loaded cover through
 * two paints.
 */
package com.torbedor.personal.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.torbedor.digest.ResourceIds;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.personal.R;
import com.torbedor.personal.util.PersonalUtils;
import com.torbedor.personal.util.UiDrawables;
import com.torbedor.personal.widget.drawable.WaveDrawable;

public class BookView extends CoverView {
    private Resources resources;
    
    private Drawable baseShadowDrawable;
    private Drawable shadowLeftDrawable;
    private Drawable shadowTopDrawable;
    private Drawable shadowRightDrawable;
    private Drawable shadowBottomDrawable;
    
    private Drawable rankDrawable;
    private Drawable tagBackground;
    private WaveDrawable voiceDrawable;
    
    /**
     * Full view bounds; coverRect is inset from it, and the shadow drawables fill the strips
     * between the two.
     */
    private Rect shadowBounds;
    private Rect coverRect;
    private Rect rankRect;
    private RectF coverDrawRect;//用于绘制默认cover
    
    /**
     * These are set in layoutCover only while their matching flag is on, so they keep their last
     * values otherwise.
     */
    private RectF leftBarRect;
    private RectF rightLineRect;
    private RectF bottomBarRect;
    private RectF bottomLineRect;
    /**
     * A copy of coverRect, used as the shape for rounded (type 3) drawing of the cover and the
     * gradient.
     */
    private RectF coverShaderRect;

    private Bitmap leftBarBitmap;
    private Bitmap coverBitmap;
    private Bitmap defaultCoverBitmap;
    
    private Paint defaultCoverPaint;
    private Paint otherPaint;//绘制白色背景
    private Paint coverPaint; //绘制cover
    private Paint gradientPaint;
    private Paint rightLinePaint;
    private Paint bottomLinePaint;
    private Rect tagRect;
    private Paint tagPaint;
    private String tagText;
    
    
    /**
     * Built lazily in drawGradient with absolute coordinates; layoutCover nulls it so the next
     * draw rebuilds it for the new geometry.
     */
    private RadialGradient radialGradient;
    private BitmapShader coverShader;
    /**
     * Set on the canvas before drawing the cover so bitmap scaling is filtered and anti-aliased.
     */
    private PaintFlagsDrawFilter drawFilter;

    
    private int tagTextY;
    private int tagTextX;
    /**
     * Current tag margin and padding; bindType replaces them depending on type.
     */
    private int tagMarginCurrent;
    private int tagPaddingH;
    private int tagPaddingV;

    private int rankHeight;
    private int rankRightMargin;
    private int rankWidth;
    private int tagPriceColor;
    private int tagColor;
    private int tagContentColor;
    
    private int type = 0;//0 默认; 1、2 绘制播放按钮; 3 圆角cover

    private float coverAlpha; //cover图的透明度
    private float cornerRadius;// 圆角（仅type为3时）
    private boolean playing = false;
    
    private boolean showCover = true;//是否绘制默认cover和渐变遮罩
    private boolean showWhite = false;//所有默认白色背景
    private boolean showRightShadow = true;
    private boolean showLeftShadow = true;
    private boolean showBg = true;//是否绘制阴影
    private boolean singleBook = false;//是否当作一本书，用于控制高度
    private boolean showRightBar = false;
    private boolean showLeftBar = false; //是否绘制左侧阴影图
    private boolean showBottomBar = false;//是否显示底部线
    /**
     * When true, the wave indicator is skipped even for types 1 and 2.
     */
    private boolean voiceHidden = false;
    private boolean hasBottomBar = false;//是否有底部区域

    /**
     * Side length in pixels of the square play indicator, 20dp until setVoiceWH changes it.
     */
    private int voiceWidth = PersonalUtils.dipToPixel(PluginRely.getAppContext(),20);
    
    /**
     * The gradient centre is an offset from the cover's top-left corner, and the radius is its
     * length; both are set in layoutCover.
     */
    float radialGradientX;
    float radialGradientY;
    float gradientRadius;
    int gradientColorStart;
    int gradientColorEnd;

    private ValueAnimator coverAnimator;
    /**
     * Static sizes are resolved once from the application context, so every instance shares the
     * same pixel values.
     */
    private static int rightShadowSize = PluginRely.getAppContext().getResources().getDimensionPixelSize(R.dimen.item_book_shadow_r);
    public static int leftShadowSize = PluginRely.getAppContext().getResources().getDimensionPixelSize(R.dimen.item_book_shadow_lr);
    
    private static int rightLineWidth = PersonalUtils.dipToPixel(PluginRely.getAppContext(), 1.3F);
    private static int bottomLineHeight = PersonalUtils.dipToPixel(PluginRely.getAppContext(),0.2F);
    
    private static int tagVerticalPadding = PersonalUtils.dipToPixel(PluginRely.getAppContext(),1);
    private static int tagHorizontalPadding = PersonalUtils.dipToPixel(PluginRely.getAppContext(),3);
    private static int tagVerticalPaddingLarge = PersonalUtils.dipToPixel(PluginRely.getAppContext(),3);
    private static int tagHorizontalPaddingLarge = PersonalUtils.dipToPixel(PluginRely.getAppContext(),6);
    private static int tagVerticalPaddingWide = PersonalUtils.dipToPixel(PluginRely.getAppContext(),2.5f);
    private static int tagHorizontalPaddingWide = PersonalUtils.dipToPixel(PluginRely.getAppContext(),5);
    private static int tagMarginSmall = PersonalUtils.dipToPixel(PluginRely.getAppContext(),4);
    private static int tagMarginWide = PersonalUtils.dipToPixel(PluginRely.getAppContext(),8);
    private static int tagMargin = PersonalUtils.dipToPixel(PluginRely.getAppContext(),6);

    
    /**
     * Only read in the type 4 branch of drawShadows.
     */
    private static int shadowOffset = PersonalUtils.dipToPixel(PluginRely.getAppContext(),3);
    private static int shadowTopSize = PluginRely.getAppContext().getResources().getDimensionPixelSize(R.dimen.item_book_shadow_top);
    public static int shadowBottomSize = PluginRely.getAppContext().getResources().getDimensionPixelSize(R.dimen.item_book_shadow_bottom);


    public BookView(Context context) {
        this(context, null);
    }

    public BookView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Reads four boolean attributes by index from the BookView styleable, each defaulting to
     * false: 0 bottom line, 1 bottom area, 2 left bar, 3 right bar. init runs afterwards and does
     * not touch these flags.
     */
    public BookView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.BookView, defStyleAttr, 0);
        showLeftBar = ta.getBoolean(2, false);
        showRightBar = ta.getBoolean(3, false);
        hasBottomBar = ta.getBoolean(1, false);
        showBottomBar = ta.getBoolean(0, false);
        ta.recycle();
        init();
    }

    /**
     * Creates paints, loads drawables and allocates every rectangle once, so layout and draw
     * passes can reuse them without allocating.
     */
    private void init() {
        resources = getResources();
        coverPaint = UiDrawables.getPaint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        otherPaint = UiDrawables.getPaint(Paint.ANTI_ALIAS_FLAG);
        defaultCoverPaint = UiDrawables.getPaint(Paint.ANTI_ALIAS_FLAG);
        gradientPaint = UiDrawables.getPaint(Paint.ANTI_ALIAS_FLAG);
        rightLinePaint = UiDrawables.getPaint(Paint.ANTI_ALIAS_FLAG);
        bottomLinePaint = UiDrawables.getPaint(Paint.ANTI_ALIAS_FLAG);

        cornerRadius = PersonalUtils.dipToPixel(getContext(), 6);

        tagPaint = UiDrawables.getPaint(Paint.ANTI_ALIAS_FLAG);
        tagPaint.setTextSize(PersonalUtils.dipToPixel(getContext(),10));
        tagPaint.setColor(resources.getColor(R.color.item_book_tv_tag_operation_color));

        tagPriceColor = getResources().getColor(R.color.color_book_tag_price);
        tagColor = getResources().getColor(R.color.color_book_tag);
        tagContentColor = getResources().getColor(R.color.color_book_tag_content);
        tagBackground = UiDrawables.getShapeRoundBg(0, resources.getColor(R.color.transparent), resources.getDimensionPixelSize(R.dimen.round_corner_radius_2), tagPriceColor);

        otherPaint.setColor(getResources().getColor(R.color.color_fcfcfc));
        // The resource must be a BitmapDrawable or the cast throws; a null result leaves
        // defaultCoverBitmap null, and drawDefaultCover then draws nothing.
        BitmapDrawable orl = (BitmapDrawable) UiDrawables.getDrawable(R.drawable.cover_default);
        if (orl != null) {
            defaultCoverBitmap = orl.getBitmap();
        }
        orl = (BitmapDrawable) UiDrawables.getDrawable(R.drawable.book_left_shadow);
        if (orl != null) {
            leftBarBitmap = orl.getBitmap();
        }
        baseShadowDrawable = UiDrawables.getDrawable(R.drawable.base_shadow_bg);
        shadowLeftDrawable = UiDrawables.getDrawable(R.drawable.shadow_left);
        shadowTopDrawable = UiDrawables.getDrawable(R.drawable.shadow_top);
        shadowRightDrawable = UiDrawables.getDrawable(R.drawable.shadow_right);
        shadowBottomDrawable = UiDrawables.getDrawable(R.drawable.shadow_bottom);
        voiceDrawable = new WaveDrawable(this,1.0F);

        bottomLinePaint.setColor(resources.getColor(R.color.color_book_bottom_line));
        rightLinePaint.setColor(resources.getColor(R.color.color_book_bottom_shadow));

        shadowBounds = new Rect();
        coverRect = new Rect();
        coverDrawRect = new RectF();
        rightLineRect = new RectF();
        leftBarRect = new RectF();
        bottomBarRect = new RectF();
        bottomLineRect = new RectF();
        coverShaderRect = new RectF();
        tagRect = new Rect();
        rankRect = new Rect();

        gradientColorStart = resources.getColor(R.color.item_book_cover_gradient_start_color);
        gradientColorEnd = resources.getColor(R.color.item_book_cover_gradient_end_color);

        rankWidth = getResources().getDimensionPixelSize(R.dimen.item_book_horizontal_iv_rank_width);
        rankHeight = getResources().getDimensionPixelSize(R.dimen.item_book_horizontal_iv_rank_height);
        rankRightMargin = getResources().getDimensionPixelSize(R.dimen.item_book_horizontal_iv_rank_right_margin);
        
        // Starting tag metrics match type 0; bindType swaps them for other types.
        tagPaddingH = tagHorizontalPadding;
        tagPaddingV = tagVerticalPadding;
        tagMarginCurrent = tagMarginSmall;
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is always taken as given; only the height is derived. For example, width 230
        // with a right shadow and no bottom bar gives 230*1240/920 = 310; with a bottom bar it
        // gives 230*4/5 = 184, then 184*1240/920 = 248.
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        
        // An exact height is kept unchanged except for type 1, which always falls through to the
        // computed sizes.
        if(heightMode == MeasureSpec.EXACTLY && type !=  1){
        	
        }else if(singleBook){//当作一本书
        	heightSize = widthSize*1240/970;
        }else{	        
	        heightSize = (hasBottomBar ? widthSize * 4 / 5 *1240/(showRightShadow ? 920 : 860) : widthSize*1240/(showRightShadow ? 920 : 860));
	        // Type 1 becomes square only on this path, so with singleBook set it uses the 1240/970
	        // ratio instead.
	        if(type == 1){
	        	heightSize = widthSize;
	        }
        }
        setMeasuredDimension(widthSize, heightSize);
    }
    
    /**
     * 是否当作一本书，用于控制高度
     */
    public void setIsSingleBook(boolean isSingle){
    	singleBook = isSingle;
    	// The height ratio depends on singleBook, so a new measure pass is needed.
    	requestLayout();
    }
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom); 
    	// Layout is recomputed from the final size on every layout pass, not only when changed is
    	// true.
    	layoutCover(getWidth(),getHeight());
    }
    /**
     * 是否绘制右侧阴影
     */
    public void needRightShadow(boolean isRightShadow) {
        // This flag affects both the measured height ratio and the right inset of the cover.
        this.showRightShadow = isRightShadow;
        requestLayout();
    }
    public boolean needLeftShadow() {
		return showLeftShadow;
	}

    public void needLeftShadow(boolean isLeftShadow) {
		// Only the left inset depends on this flag.
		this.showLeftShadow = isLeftShadow;
		requestLayout();
	}


    /**
     * @param needBg 是否显示阴影 默认true
     */
    public void needBg(boolean needBg) {
        this.showBg = needBg;
        requestLayout();
    }

    /**
     * @param needWhite 是否绘制白色背景 默认false
     */
    public void needWhite(boolean needWhite) {
        this.showWhite = needWhite;
        requestLayout();
    }
    
    /**
     * 播放按钮的宽高
     */
    public void setVoiceWH(final int voiceWidth){
    	// Nothing is invalidated here, so the new size shows on the next draw.
    	this.voiceWidth = voiceWidth;
    }
    

    private void layoutCover(int width,int height) {
    	// Insets apply only while baseShadowDrawable is non-null; setting a null background makes
    	// the cover fill the whole view.
    	int offsetL = 0;
        int offsetR = 0;
        int offsetT = 0;
        int offsetB = 0;
    	shadowBounds.set(0, 0, width, height);
        if (baseShadowDrawable != null) {
            offsetL = showLeftShadow ?leftShadowSize:0;
            offsetR = showRightShadow ?rightShadowSize:0;
            offsetT = shadowTopSize;
            offsetB = shadowBottomSize;
            coverRect.set(shadowBounds.left + offsetL, shadowBounds.top + offsetT, shadowBounds.right - offsetR, shadowBounds.bottom - offsetB);
        } else {
            coverRect.set(shadowBounds);
        }
        // The right line is carved out of the cover's own right edge. The line rectangle below
        // spans the last rightLineWidth pixels of the already shrunken cover.
        if(showRightBar){
        	coverRect.right -= rightLineWidth;
        }
        if(hasBottomBar){
        	// The top is taken from the absolute bottom coordinate, not the height: a bottom of
        	// 300 gives 300*16/19 = 252.
        	bottomBarRect.set(coverRect.left, coverRect.bottom*16/19, coverRect.right, coverRect.bottom);
        }
        if(showLeftBar){
        	// The left bar covers one tenth of the cover width, for example 20px for a 200px
        	// cover.
        	leftBarRect.set(coverRect.left, coverRect.top, coverRect.left + coverRect.width() / 10, coverRect.bottom);
        }
        if(showRightBar){
        	rightLineRect.set(coverRect.right -  rightLineWidth, coverRect.top, coverRect.right, coverRect.bottom);
        }
        if(showBottomBar){
        	bottomLineRect.set(coverRect.left, coverRect.bottom -  bottomLineHeight, coverRect.right, coverRect.bottom);
        }
        // Integer arithmetic runs before the float conversion. A 230px cover gives 230*15/23 = 150
        // for the placeholder width and 200 for its 4:3 height, centred on the cover.
        float tempWidth = coverRect.width()*15/23;
        coverDrawRect.set(coverRect.centerX()-tempWidth/2, coverRect.centerY()-tempWidth*4/3/2, coverRect.centerX()+tempWidth/2, coverRect.centerY()+tempWidth*4/3/2);
        // Both offsets scale with the width. The radius is the distance from the centre to the
        // cover's bottom-right corner, so the end colour lands there. For w=200 and h=260: centre
        // (60,55), radius sqrt(140²+205²) ≈ 248.
        radialGradientX = coverRect.width() * 0.3f;
        radialGradientY = coverRect.width() * 0.275f;
        gradientRadius = (float) Math.sqrt((coverRect.width() - radialGradientX) * (coverRect.width() - radialGradientX) + (coverRect.height() - radialGradientY) * (coverRect.height() - radialGradientY));
        radialGradient = null;
        coverShaderRect.set(coverRect);
        // Scale and rotation applied to this view pivot around its centre.
        setPivotX(getMeasuredWidth()/2);
        setPivotY(getMeasuredHeight()/2);
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
    	// The order sets the stacking. The placeholder lies under the cover so the fade blends
    	// them, the gradient covers both, and the badges, tag and edge lines stay on top.
    	drawShadows(canvas);
    	drawDefaultCover(canvas);
    	drawCoverBitmap(canvas);
        drawGradient(canvas);
        drawRank(canvas);
        drawTag(canvas);
        drawEmpty(canvas);
        drawRightBar(canvas);
        drawBottomBar(canvas);
    }
    
    private void drawShadows(Canvas canvas) {
    	// The optional white fill is painted first so everything else lands over it.
    	if(showWhite){
        	canvas.drawRect(coverRect, otherPaint);
    	}
        if(showBg){
        	if(type == 4){
        		canvas.save();
        		canvas.translate(-shadowOffset, -shadowOffset);
        		canvas.save();
        		canvas.translate(-shadowOffset, -shadowOffset);
        		canvas.restore();
        		canvas.restore();
        	}else{
        		// The left and top strips run from the view edge to the cover edge. The bottom
        		// strip spans the full width, including both corners.
        		shadowLeftDrawable.setBounds(shadowBounds.left, coverRect.top, coverRect.left, coverRect.bottom);
        		shadowLeftDrawable.draw(canvas);
        		shadowTopDrawable.setBounds(shadowBounds.left, shadowBounds.top, shadowBounds.right, coverRect.top);
        		shadowTopDrawable.draw(canvas);
        	}
            shadowRightDrawable.setBounds(coverRect.right, coverRect.top, shadowBounds.right, coverRect.bottom);
            shadowRightDrawable.draw(canvas);
            shadowBottomDrawable.setBounds(shadowBounds.left, coverRect.bottom, shadowBounds.right,shadowBounds.bottom);
            shadowBottomDrawable.draw(canvas);
        }
    }
    
    @Override
	public void setBackground(Drawable background) {
		// The drawable is kept instead of being passed to the superclass; its use here is deciding
		// in layoutCover whether the cover is inset. refresh only redraws, so the inset changes on
		// the next layout.
		baseShadowDrawable = background;
		refresh();
	}

    private void drawDefaultCover(Canvas canvas) {
        // default cover
        if (coverAlpha != 1 || coverBitmap == null) {
            if (defaultCoverBitmap != null && showCover) {
                canvas.drawBitmap(defaultCoverBitmap, null, coverDrawRect, defaultCoverPaint);
            }
        }
    }

    private void drawCoverBitmap(Canvas canvas) {
        // cover bitmap
        if (coverBitmap != null) {
    		// The filter stays on the canvas for the rest of this draw pass.
    		canvas.setDrawFilter(drawFilter);
            // Type 3 paints the bitmap through a shader onto a rounded rectangle; other types
            // stretch it straight into coverRect.
            if (type == 3) {
                if (coverShader == null) {
                    coverShader = new BitmapShader(coverBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                }
                if (shaderMatrix == null) {
                    shaderMatrix = new Matrix();
                } 
                // The scaling is independent per axis: a 300x400 bitmap in a 150x180 cover scales
                // by 0.5 wide and 0.45 high, then moves to the cover's origin.
                float scaleH = (float) coverRect.height() / coverBitmap.getHeight();
                float scaleW = (float) coverRect.width() / coverBitmap.getWidth();
                shaderMatrix.setScale(scaleW, scaleH);
                shaderMatrix.postTranslate(coverShaderRect.left, coverShaderRect.top);
                coverShader.setLocalMatrix(shaderMatrix);
                coverPaint.setShader(coverShader);
                canvas.drawRoundRect(coverShaderRect, cornerRadius, cornerRadius, coverPaint);
            } else {
                canvas.drawBitmap(coverBitmap, null, coverRect, coverPaint);
            }
            // The left bar is drawn only when a cover bitmap exists, on top of it.
            drawLeftBar(canvas);
        }
    }

    private void drawGradient(Canvas canvas) {
        // gradient
        if (showCover) {
            // A zero radius, as with an empty layout, skips the overlay because RadialGradient
            // rejects a radius of zero or less.
            if (gradientRadius > 0) {
                if (radialGradient == null) {
                    radialGradient = new RadialGradient(coverRect.left + radialGradientX, coverRect.top + radialGradientY, gradientRadius, gradientColorStart, gradientColorEnd, Shader.TileMode.CLAMP);
                    gradientPaint.setShader(radialGradient);
                }
                if (type == 3) {
                    // This resets the shared rectangle before drawing the rounded overlay.
                    coverShaderRect.set(coverRect);
                    canvas.drawRoundRect(coverShaderRect, cornerRadius, cornerRadius, gradientPaint);
                } else {
                    canvas.drawRect(coverRect, gradientPaint);
                }
            }
        }
    }

    private void drawRank(Canvas canvas) {
        // rank
        if (rankDrawable != null) {
            // The badge sits against the top edge, rankRightMargin in from the cover's right edge.
            rankRect.set(coverRect.right - rankRightMargin - rankWidth, coverRect.top, coverRect.right - rankRightMargin, coverRect.top + rankHeight);
            rankDrawable.setBounds(rankRect);
            rankDrawable.draw(canvas);
        }
    }

    private void drawTag(Canvas canvas) {
        // tag
        boolean drawStateDrawable = type == 1 || type == 2;
        if (drawStateDrawable) {
        	if(!voiceHidden){
	            canvas.save();
	            // The indicator is a voiceWidth square, tagMarginSmall in from the cover's
	            // bottom-left corner.
	            voiceDrawable.setBounds(coverRect.left + tagMarginSmall, coverRect.bottom - tagMarginSmall - voiceWidth, coverRect.left + tagMarginSmall + voiceWidth, coverRect.bottom - tagMarginSmall);
	            canvas.translate(coverRect.left + tagMarginSmall, coverRect.bottom - tagMarginSmall - voiceWidth);;
	            voiceDrawable.draw(canvas);
	            // Animation start and stop follow the playing flag on every draw.
	            if(playing){
	            	voiceDrawable.startAnim();
	            }else{
	            	voiceDrawable.endAnim();
	            }
	            canvas.restore();
        	}
        }
        if(!TextUtils.isEmpty(tagText)){
    		canvas.save();
        	// Tag size is padding on both sides plus the font height and text width. With 3px
        	// padding and 40px text it is 46px wide; with a 4px margin on a cover starting at
        	// x=10, it spans 14 to 60.
        	int tagHeight =  tagPaddingV * 2 + (int) (tagPaint.getFontMetrics().descent - tagPaint.getFontMetrics().ascent);
            int tagWith =   tagPaddingH * 2 + (int) tagPaint.measureText(tagText);
            if(drawStateDrawable){
            	tagRect.set(coverRect.right - tagMarginCurrent - tagWith, coverRect.bottom - tagMarginCurrent - tagHeight,coverRect.right - tagMarginCurrent, coverRect.bottom - tagMarginCurrent);
            }else{
            	tagRect.set(coverRect.left + tagMarginCurrent, coverRect.bottom - tagMarginCurrent - tagHeight,coverRect.left + tagMarginCurrent + tagWith, coverRect.bottom - tagMarginCurrent);
            }
            // Subtracting the mean of the top and bottom metrics from the centre places the
            // baseline so the text is centred vertically.
            tagTextY = (int) (tagRect.centerY() - (tagPaint.getFontMetrics().top + tagPaint.getFontMetrics().bottom) / 2);
            tagTextX = tagRect.centerX() - (int) tagPaint.measureText(tagText) / 2;
            tagBackground.setBounds(tagRect);
            tagBackground.draw(canvas);
            canvas.drawText(tagText, tagTextX, tagTextY, tagPaint);
            canvas.restore();
        }
    }
    
    public void setShadow(boolean showLeftBar,boolean showRightBar,boolean hasBottomBar,boolean showBottomBarLine){
    	// The four-argument form always leaves the cover placeholder and gradient enabled.
    	setShadow(showLeftBar, showRightBar, hasBottomBar, showBottomBarLine, true);
    }
    
    public void setShadow(boolean showLeftBar,boolean showRightBar,boolean hasBottomBar,boolean showBottomBarLine,boolean showCover){
    	this.showLeftBar = showLeftBar;
    	this.showRightBar = showRightBar;
    	this.hasBottomBar = hasBottomBar;
    	this.showBottomBar = showBottomBarLine;
    	this.showCover = showCover ;
        // Only a redraw is requested, so the bar rectangles follow the new flags after the next
        // layout pass.
        refresh();
    }

    private void drawLeftBar(Canvas canvas) {
        // leftbarBitmap
        if (showLeftBar && leftBarBitmap != null) {
            // A null paint draws the bitmap with default settings.
            canvas.drawBitmap(leftBarBitmap, null, leftBarRect, null);
        }
    }

    private void drawRightBar(Canvas canvas) {
        // right line
        if (showRightBar) {
            canvas.drawRect(rightLineRect,rightLinePaint);
        }
    }

    private void drawBottomBar(Canvas canvas) {
        // bottom line
        if (showBottomBar) {
            canvas.drawRect(bottomLineRect,bottomLinePaint);
        }
    }

    private void drawEmpty(Canvas canvas) {
    }

    @Override
    public void setImageDefault(BitmapDrawable drawable) {
        // A null drawable clears the placeholder, and nothing is drawn beneath a missing or fading
        // cover.
        if (drawable != null) {
            defaultCoverBitmap = drawable.getBitmap();
        } else {
            defaultCoverBitmap = null;
        }
        refresh();
    }
    @Override
    public void setImageDefault(Bitmap bitmap) {
    	defaultCoverBitmap = bitmap;
        refresh();
    }
    
    @Override
    public void setImageBitmap(Bitmap bitmap) {
        setImageBitmap(bitmap, false);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap, boolean startAnim) {
        coverBitmap = bitmap;
        // The shader is rebuilt now only for type 3; for other types drawCoverBitmap creates it
        // lazily.
        if (this.type == 3) {
            coverShader = coverBitmap == null ? null : new BitmapShader(coverBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            shaderMatrix = new Matrix();
        }
        // With a null bitmap there is nothing to fade, so alpha jumps straight to 0 and the default cover shows.
        if (startAnim && coverBitmap != null) {
            // The fade always restarts from 0 and does not continue from the current alpha.
            startCoverAnimation();
        } else {
            setCoverAlpha(coverBitmap != null ? 1.0f : 0.0f);
        }
    }
    
	public void bindTag(boolean hasTag,String tag) {
		if(hasTag && !TextUtils.isEmpty(tag)){
			tagText = tag;
		}else{
			// An empty string and null both make drawTag skip the tag.
			tagText = "";
		}
		refresh();
	}

    @Override
    public void resetCover() {
        // Clears the cover, rank badge and tag, then drops alpha to 0 so the placeholder draws
        // fully opaque.
        coverBitmap = null;
        rankDrawable = null;
        tagText = null;
        resetAnimation();
    }

    private Matrix shaderMatrix;

    /**
     * The two paints get complementary alphas: 0.4 gives the cover 102 and the placeholder 153.
     */
    private void setCoverAlpha(float alpha) {
        coverAlpha = alpha;
        defaultCoverPaint.setAlpha((int) (255 * (1 - alpha)));

        coverPaint.setAlpha((int) (255 * alpha));
        refresh();
    }

	
	private void refresh(){
		// On API 16 and later the redraw is posted for the next animation frame; older versions
		// invalidate at once.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            postInvalidateOnAnimation();
        } else {
            invalidate();
        }
	}

    public void resetAnimation() {
        if (coverAnimator != null) {
            // Cancelling first stops pending animation updates from raising the alpha again after
            // it is set to 0.
            coverAnimator.cancel();
        }
        setCoverAlpha(0.0f);
    }

    public void startCoverAnimation() {
        if (coverAnimator == null) {
            // One animator is created and reused; it runs for 500ms. getAnimatedFraction returns
            // the eased value, which is used directly as the alpha.
            coverAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
            coverAnimator.setDuration(500);
            coverAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            coverAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    setCoverAlpha(animation.getAnimatedFraction());
                }
            });
        }
        coverAnimator.start();
    }
    
    public void bindType(final int type){
    	bindType(type,false);
    }
    
    public void bindType(final int type,boolean playing){
    	// Repeated calls with the same non-zero type and playing state return early; type 0 is
    	// always re-applied.
    	if(this.type == type && this.type != 0 && playing == this.playing ) return ;
    	this.type = type;
    	this.playing = playing;
    	voiceDrawable.reset();
    	// Type 3 uses the wide tag margin and padding, types 1 and 2 use the large padding, and
    	// the others use the small set. Each path rebuilds the tag background with its own colour.
    	if(type == 3){
            tagMarginCurrent = tagMarginWide;
            tagPaddingH = tagHorizontalPaddingWide;
            tagPaddingV = tagVerticalPaddingWide;
            tagBackground = UiDrawables.getShapeRoundBg(0, resources.getColor(R.color.transparent), resources.getDimensionPixelSize(R.dimen.round_corner_radius_2), Color.parseColor("#F2E8554D"));
    	}else{
    		tagMarginCurrent = tagMarginSmall;
    		if(type == 1 || type == 2){
    			tagPaddingH = tagHorizontalPaddingLarge;
                tagPaddingV = tagVerticalPaddingLarge;
    		}else{
    			 tagPaddingH = tagHorizontalPadding;
                 tagPaddingV = tagVerticalPadding;
    		}
    		tagBackground = UiDrawables.getShapeRoundBg(0, resources.getColor(R.color.transparent), resources.getDimensionPixelSize(R.dimen.round_corner_radius_2), Color.parseColor("#CCE8554D"));
    	}
    	// Layout is requested because type 1 changes the measured height.
    	requestLayout();
    }
    
    public boolean isPlaying() {
        return playing;
    }

    
    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        if (pressed) {
            // Both cover paints are tinted with the pressed colour using SRC_ATOP, so only pixels
            // already drawn take the tint. The gradient, tag and shadows are unchanged.
            coverPaint.setColorFilter(new PorterDuffColorFilter(resources.getColor(R.color.item_book_pressed_color), PorterDuff.Mode.SRC_ATOP));
            defaultCoverPaint.setColorFilter(new PorterDuffColorFilter(resources.getColor(R.color.item_book_pressed_color), PorterDuff.Mode.SRC_ATOP));
        } else {
            coverPaint.setColorFilter(null);
            defaultCoverPaint.setColorFilter(null);
        }
        refresh();
    }
    
    public Bitmap getCover(){
    	return coverBitmap;
    }
    
    /**
     * 是否不绘制播放按钮
     */
    public void setNoNeedDrawVoiceDrawable(boolean noNeed){
    	// Takes effect on the next draw, since nothing is invalidated here.
    	this.voiceHidden = noNeed;
    }
}
