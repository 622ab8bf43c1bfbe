// Stands in for the host app's TitleBar: navigation icon, title and menu views in one row.
package com.torbedor.iReader.ui.view.widget.titlebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class TitleBar extends LinearLayout {
    private static final int TITLE_COLOR = 0xFF222222;
    private final ImageView navigation;
    private final TextView title;
    private final LinearLayout menuLayout;
    private final ArrayList<View> menus = new ArrayList<>();
    private final Paint cover = new Paint();
    private boolean drawStatusCover;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setMinimumHeight(dp(48));
        cover.setColor(0x33000000);
        if (getBackground() == null) setBackgroundColor(Color.WHITE);
        navigation = new ImageView(context);
        navigation.setScaleType(ImageView.ScaleType.CENTER);
        navigation.setVisibility(GONE);
        addView(navigation, new LayoutParams(dp(48), dp(48)));
        title = new TextView(context);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        title.setTextColor(TITLE_COLOR);
        title.setSingleLine();
        title.setEllipsize(TextUtils.TruncateAt.END);
        title.setPadding(dp(8), 0, dp(8), 0);
        addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        menuLayout = new LinearLayout(context);
        menuLayout.setGravity(Gravity.CENTER_VERTICAL);
        addView(menuLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    private int dp(float v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    public void setNavigationIcon(int drawableRes) {
        navigation.setImageResource(drawableRes);
        navigation.setVisibility(VISIBLE);
    }

    public Drawable getNavigationIcon() {
        return navigation.getDrawable();
    }

    public View getNavigationView() {
        return navigation;
    }

    public void setNavigationOnClickListener(OnClickListener l) {
        navigation.setOnClickListener(l);
    }

    public void setTitle(CharSequence text) {
        title.setText(text);
    }

    public void setTitle(int stringRes) {
        title.setText(stringRes);
    }

    public TextView getTitleView() {
        return title;
    }

    public void setTitleColor(int color) {
        title.setTextColor(color);
    }

    /** Immersive: the bar lies under the status bar, so it pads its top by the status bar height. */
    public void setImmersive(boolean immersive) {
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        int top = immersive && id != 0 ? getResources().getDimensionPixelSize(id) : 0;
        setPadding(getPaddingLeft(), top, getPaddingRight(), getPaddingBottom());
    }

    /** Darkens the status-bar strip (the top padding) so light status icons stay readable. */
    public void enableDrawStatusCover(boolean enable) {
        drawStatusCover = enable;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (drawStatusCover && getPaddingTop() > 0) canvas.drawRect(0, 0, getWidth(), getPaddingTop(), cover);
    }

    /** Gives the menu the context, then adds the view it supplies. */
    public void addMenu(Menu<?> menu) {
        menu.mContextRef = new WeakReference<>(getContext());
        View v = menu.getMenuView();
        if (v == null) return;
        menus.add(v);
        menuLayout.addView(v);
    }

    public ArrayList<View> getMenu() {
        return menus;
    }

    /** Tints the icons of the bar. */
    public void setColorFilter(int color) {
        if (navigation.getDrawable() != null) navigation.getDrawable().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        for (View v : menus) {
            if (v instanceof ImageView && ((ImageView) v).getDrawable() != null) ((ImageView) v).getDrawable().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
    }

    /** Applies the theme's text colour to the title and text menus. */
    public void onThemeChanged(boolean isDayMode) {
        title.setTextColor(TITLE_COLOR);
        for (View v : menus) {
            if (v instanceof TextView) ((TextView) v).setTextColor(TITLE_COLOR);
        }
    }
}
