/*
 * Draws a fixed-size rank badge: a gradient-filled shape with a rounded top-left corner, a slanted
 * left edge and a small tip hanging below the right edge, with a bold light label centered on it.
 * initPaints builds the paints, the path and the label position once from dp sizes. Nothing is
 * drawn until setLevelInfo supplies the label text and two colors, which create the gradient.
 * onMeasure reports the badge size whatever the parent asks.
 */
package com.torbedor.personal.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.torbedor.personal.R;
import com.torbedor.personal.util.CommonUtils;

public class RankingLevelView extends View {

    /**
     * 画笔
     */
    private Paint fillPaint;
    private TextPaint textPaint;

    /**
     * 起始颜色、结束颜色
     */
    private int startColor;
    private int endColor;

    /**
     * 手绘标签图形
     */
    private Path badgePath;

    /**
     * 渲染渐变色
     */
    private Shader gradientShader;

    /**
     * 标签及字体相关
     */
    private String label = "芸芸众生"; // 标签
    private int labelX;  // 文字起始x坐标
    private int labelY;  // 文字起始y坐标

    /**
     * 标签宽度、高度、小尖尖背面的宽度和折弯弧度的x
     */
    private int levelWidth;
    private int levelHeight;
    private int tipOffset;
    private int arrowWidth;
    private int arrowCurveX;
    private int cornerRadius;

    public RankingLevelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    public RankingLevelView(Context context) {
        this(context, null);
    }

    public RankingLevelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 初始化相关画笔
     */
    private void initPaints() {
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setDither(true);
        fillPaint.setStyle(Paint.Style.FILL);
        // Soft shadow 3 dp blurred and offset 2 dp downward under the filled shape.
        fillPaint.setShadowLayer(CommonUtils.dipToPixel(getContext(), 3), 0, CommonUtils.dipToPixel(getContext(), 2), getResources().getColor(R.color.color_1a222222));

        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(getResources().getColor(R.color.color_fcfcfc));
        textPaint.setFakeBoldText(true);
        textPaint.setTextSize(CommonUtils.spToPixel(getContext(), 11));

        levelWidth = CommonUtils.dipToPixel(getContext(), 72);
        levelHeight = CommonUtils.dipToPixel(getContext(), 21);

        tipOffset = CommonUtils.dipToPixel(getContext(), 2);
        arrowWidth = CommonUtils.dipToPixel(getContext(), 2);
        arrowCurveX = CommonUtils.dipToPixel(getContext(), 6);
        cornerRadius = CommonUtils.dipToPixel(getContext(), 3);
        badgePath = new Path();
        badgePath.reset();
        // Traced from the top-right: down the right edge, diagonally to the tip point at the
        // bottom, back up, left along the body's bottom edge, a curve into the slanted left edge,
        // up to a rounded top-left corner, then closed back along the top. The body is
        // levelHeight−tipOffset tall and the tip fills the last tipOffset.
        badgePath.moveTo(levelWidth, 0);
        badgePath.lineTo(levelWidth, levelHeight - tipOffset);
        badgePath.lineTo(levelWidth - arrowWidth, levelHeight);
        badgePath.lineTo(levelWidth - arrowWidth, levelHeight - tipOffset);
        badgePath.lineTo(arrowCurveX + cornerRadius, levelHeight - tipOffset);
        // 中间凹进去点
        badgePath.quadTo(arrowCurveX, levelHeight - tipOffset, arrowCurveX - cornerRadius / 2, levelHeight - tipOffset - cornerRadius / 2);
        badgePath.lineTo(0, cornerRadius);
        badgePath.quadTo(0, 0, cornerRadius, 0);
        badgePath.close();

        //文字位置
        float textWidth = textPaint.measureText(label);
        // Centered for the default label; setLevelInfo recomputes it for new text.
        labelX = (int) ((levelWidth - textWidth) / 2f);
        //y方向需要减去箭头高度
        float textHeight = textPaint.getFontMetrics().descent - textPaint.getFontMetrics().ascent;
        // Centers the text box in the body height without the tip, then adds |ascent| to turn the
        // top edge into a baseline. Example: levelHeight 63, tipOffset 6, text height 40, ascent
        // −32 gives (int)(8.5+32) = 40.
        labelY = (int) ((levelHeight - textHeight - tipOffset) / 2f + Math.abs(textPaint.getFontMetrics().ascent));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size ignores the measure specs, so layout parameters cannot stretch or shrink the
        // badge.
        setMeasuredDimension(levelWidth, levelHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The shader is only set in setLevelInfo, so before that call the view draws nothing.
        if (gradientShader == null) {
            return;
        }
        canvas.drawPath(badgePath, fillPaint);
        canvas.drawText(label, labelX, labelY, textPaint);
    }

    /**
     * colors needs at least two entries that Color.parseColor accepts; labelY is kept because the
     * text paint, and so the text height, does not change.
     */
    public void setLevelInfo(String label, String[] colors) {
        this.label = label;
        labelX = (int) ((levelWidth - textPaint.measureText(label)) / 2f);
        startColor = Color.parseColor(colors[0]);
        endColor = Color.parseColor(colors[1]);
        // The gradient runs diagonally from the top-left corner to the bottom-right and clamps
        // beyond it.
        gradientShader = new LinearGradient(0, 0, levelWidth, levelHeight, new int[]{startColor, endColor}, null, Shader.TileMode.CLAMP);
        fillPaint.setShader(gradientShader);
        invalidate();
    }

    public int getmWidth() {
        return levelWidth;
    }

    public int getmHeight() {
        return levelHeight;
    }

    public int getmArrowWidth() {
        return arrowWidth;
    }
}
