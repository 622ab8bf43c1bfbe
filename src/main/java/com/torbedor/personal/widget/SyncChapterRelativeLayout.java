/*
 * Builds a single-row list item entirely in code, with a one-line title on the left, a tag icon
 * pinned to the right and a thin divider along the bottom. Every constructor ends in initLayout,
 * so all three children exist as soon as the view is created and are exposed as public fields for
 * callers to fill in and toggle. The title is placed by referring to the icon's id, so the icon is
 * configured and added first.
 */
package com.torbedor.personal.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torbedor.iReader.compat.personal.OppoCompat;
import com.torbedor.personal.R;
import com.torbedor.personal.util.CommonUtils;
import com.torbedor.personal.util.CommonUtils2;
import com.torbedor.personal.util.DimenValues;

public class SyncChapterRelativeLayout extends RelativeLayout {
    public TextView titleText;
    public ImageView tagIcon;
    public View divider;

    public SyncChapterRelativeLayout(Context context) {
        this(context, null);
    }

    public SyncChapterRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SyncChapterRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLayout();

    }

    private void initLayout() {
        // RecyclerView.LayoutParams fit this view as a direct child of a RecyclerView, and the row
        // height comes from DimenValues.dimen05 rather than the content.
        RecyclerView.LayoutParams sycnChapterLayoutParams =
            new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DimenValues.dimen05);
        setLayoutParams(sycnChapterLayoutParams);
        setPadding(DimenValues.dimen12, 0, DimenValues.dimen12, 0);
        setBackgroundDrawable(CommonUtils2.getItemBackground());

        tagIcon = new ImageView(getContext());
        tagIcon.setId(R.id.id_sync_chapter_tag);
        tagIcon.setImageDrawable(OppoCompat.getDrawable(getContext(), R.drawable.sync_chapter_tag_icon));
        LayoutParams tagParams =
            new LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tagParams.addRule(ALIGN_PARENT_RIGHT);
        tagParams.addRule(CENTER_VERTICAL);
        // With LEFT_OF, RelativeLayout ends the title at the icon's left edge minus this margin,
        // so the margin is the gap between the two.
        tagParams.leftMargin = DimenValues.dimen18;
        tagIcon.setLayoutParams(tagParams);
        // INVISIBLE rather than GONE keeps the icon measured and laid out, so the title's right
        // edge stays put whether or not the tag is shown.
        tagIcon.setVisibility(View.INVISIBLE);
        addView(tagIcon);

        titleText = new TextView(getContext());
        titleText.setLines(1);
        titleText.setEllipsize(TextUtils.TruncateAt.END);
        titleText.setTextColor(this.getResources().getColor(R.color.color_222222));
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        LayoutParams titleLayoutParams = new LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
        titleLayoutParams.addRule(CENTER_VERTICAL);
        // The MATCH_PARENT width is cut back by this rule, so the title spans from the left
        // padding to the icon, and one line with END ellipsis truncates long titles.
        titleLayoutParams.addRule(LEFT_OF, R.id.id_sync_chapter_tag);
        titleText.setLayoutParams(titleLayoutParams);
        addView(titleText);

        divider = new View(getContext());
        divider.setBackgroundColor(this.getResources().getColor(R.color.color_26222222));
        LayoutParams labelDviderLayoutParams = new LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        CommonUtils.dipToPixel(getContext(), 0.33f)));
        // The divider's height is 0.33 dp turned into pixels by CommonUtils.dipToPixel, and
        // ALIGN_PARENT_BOTTOM keeps it on the row's lower edge whatever the row height.
        labelDviderLayoutParams.addRule(ALIGN_PARENT_BOTTOM);
        divider.setLayoutParams(labelDviderLayoutParams);
        addView(divider);
    }


}
