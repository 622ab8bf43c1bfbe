/*
 * Builds a user header row in code, without XML: an avatar with a name-and-description column on
 * the left, and a time label and a PayAttentionView both pinned to the right. All children are
 * created and attached once in initViews, which the three-argument constructor calls after the
 * other two constructors chain into it. The children are public fields, so outside code binds data
 * and toggles visibility through them directly. The description line starts hidden, and the time
 * label and attention view are given the same right-edge, vertically centred position.
 */
package com.torbedor.personal.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbedor.personal.R;
import com.torbedor.personal.util.CommonUtils;
import com.torbedor.personal.util.CommonUtils2;

public class ReversionUserCardView extends RelativeLayout {

    /**
     * References to the children built in initViews; they are set once during construction and
     * never rebuilt.
     */
    public FrameLayout headerContainer;
    public AvatartFrameView avatarView;
    public LinearLayout nameContainer;
    public TextView nameView;
    public TextView descView;
    public PayAttentionView attentionView;
    public TextView timeView;

    public ReversionUserCardView(Context context) {
        this(context, null);
    }

    public ReversionUserCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ReversionUserCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews(context);
    }

    /**
     * 实例化用户信息栏
     */
    private void initViews(Context context) {
        int p10 = CommonUtils2.dipToPixel(context, 10);
        int p12 = CommonUtils2.dipToPixel(context, 12);
        int p32 = CommonUtils2.dipToPixel(context, 32);
        int p24 = CommonUtils2.dipToPixel(context, 24);
        int p26 = CommonUtils2.dipToPixel(context, 26);

        // 设置根布局属性
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Width fills the parent and height wraps the tallest child; padding is 10 dp on the left,
        // top and right and 12 dp at the bottom.
        this.setLayoutParams(layoutParams);
        this.setPadding(p10, p10, p10, p12);

        // 头像 + 名字容器
        this.headerContainer = new FrameLayout(context);
        this.headerContainer.setId(R.id.id_card_user_header);
        // A fixed 26 dp tall box anchored to the left edge and vertically centred; the 24 dp
        // avatar and 24 dp name column centred inside it leave about 1 dp above and below.
        this.headerContainer.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, p26));
        ((LayoutParams)this.headerContainer.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        ((LayoutParams)this.headerContainer.getLayoutParams()).addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);

        {
            // 用户头像
            this.avatarView = new AvatartFrameView(context);
            this.avatarView.setIsSupportAvatartFrame(false);
            this.avatarView.setId(R.id.id_card_user_header_cover);
            this.avatarView.setCanShowPress(true);
            this.avatarView.setLayoutParams(new FrameLayout.LayoutParams(p24, p24));
            ((FrameLayout.LayoutParams)this.avatarView.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL;

            // 昵称 + 介绍容器
            this.nameContainer = new LinearLayout(context);
            this.nameContainer.setId(R.id.id_card_name_parent);
            this.nameContainer.setGravity(Gravity.CENTER_VERTICAL);
            this.nameContainer.setOrientation(LinearLayout.VERTICAL);
            // Both children sit in the same FrameLayout, so this left margin places the text: 32
            // dp minus the 24 dp avatar width leaves an 8 dp gap between picture and name.
            this.nameContainer.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, p24));
            ((FrameLayout.LayoutParams)this.nameContainer.getLayoutParams()).leftMargin = p32;
            ((FrameLayout.LayoutParams)this.nameContainer.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL;

            {
                // 昵称栏
                this.nameView = new TextView(context);
                this.nameView.setId(R.id.id_card_user_header_name);
                // Capped at one line and cut at the end, so a long name cannot widen the column
                // beyond one row.
                this.nameView.setIncludeFontPadding(false);
                this.nameView.setMaxLines(1);
                // ARGB value whose 0xa6 high byte makes the dark grey partly transparent; the
                // description and time use the lighter 0x59 alpha.
                this.nameView.setTextColor(0xa6222222);
                this.nameView.setTextSize(13F);
                this.nameView.setEllipsize(TextUtils.TruncateAt.END);
                this.nameView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                this.nameContainer.addView(this.nameView);

                // 介绍栏
                this.descView = new TextView(context);
                this.descView.setId(R.id.id_card_user_desc);
                this.descView.setIncludeFontPadding(false);
                this.descView.setMaxLines(1);
                this.descView.setTextColor(0x59222222);
                this.descView.setTextSize(10F);
                this.descView.setEllipsize(TextUtils.TruncateAt.END);
                // The 3 dp top padding separates the description from the name once it is shown.
                this.descView.setPadding(0, CommonUtils.dipToPixel(context, 3), 0, 0);
                this.descView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                // GONE takes no space, so the column holds only the name until this view is made
                // visible.
                this.descView.setVisibility(View.GONE);
                this.descView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                this.nameContainer.addView(this.descView);
            }

            // 再拼装上对应元素
            this.headerContainer.addView(this.avatarView);
            this.headerContainer.addView(this.nameContainer);
        }

        // 发表时间
        this.timeView = new TextView(context);
        this.timeView.setMaxLines(1);
        this.timeView.setId(R.id.id_card_user_header_time);
        this.timeView.setIncludeFontPadding(false);
        // Gets the same parent-right and vertical-centre rules as the attention view below, so the
        // two occupy one spot.
        this.timeView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        this.timeView.setTextColor(0x59222222);
        this.timeView.setTextSize(10F);
        ((LayoutParams)this.timeView.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        ((LayoutParams)this.timeView.getLayoutParams()).addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);

        // 关注控件
        this.attentionView = new PayAttentionView(context, 2);
        this.attentionView.setId(R.id.id_card_user_care);
        this.attentionView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ((LayoutParams)this.attentionView.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        ((LayoutParams)this.attentionView.getLayoutParams()).addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);

        // 添加子元素
        this.addView(this.headerContainer);
        // Children are drawn in the order they are added, so the attention view, added last,
        // paints over the time label if both are visible.
        this.addView(this.timeView);
        this.addView(this.attentionView);
    }
}
