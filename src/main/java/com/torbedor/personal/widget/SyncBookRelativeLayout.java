/*
 * Builds a book row entirely in code and places a cover, a check mark and three single-line texts
 * with RelativeLayout rules keyed to generated view ids. initLayout creates the cover and the
 * check view before any text, because textParams reads both of their ids to fit each text between
 * them. Its public fields let a caller fill in the cover, texts and selection for each row.
 */
package com.torbedor.personal.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torbedor.personal.R;
import com.torbedor.personal.util.CommonUtils;
import com.torbedor.personal.util.CommonUtils2;

/**
 * Book row for a RecyclerView: the cover on the left, the check mark on the right, and between
 * them the name, the author below it and the time at the cover's bottom edge.
 */
public class SyncBookRelativeLayout extends RelativeLayout {
    public AnimImageView coverImage;
    public TextView nameText;
    public TextView authorText;
    public TextView timeText;
    public SyncBookCheckView checkView;

    public SyncBookRelativeLayout(Context context) {
        super(context);
        initLayout();
    }

    private void initLayout() {
        Context context = getContext();
        // The row takes full width and the height of its content, using RecyclerView's own params
        // type.
        setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        int p12 = CommonUtils.dipToPixel(context, 12);
        int p16 = CommonUtils.dipToPixel(context, 16);
        setPadding(p16, p12, p16, p12);
        setBackgroundDrawable(CommonUtils2.getItemBackground());

        // The cover is 48dp wide and 4:3 tall, the usual book shape.
        coverImage = new AnimImageView(context);
        // The rules below refer to views by id, so each anchor needs a unique one.
        coverImage.setId(View.generateViewId());
        coverImage.setHWRatio(4f / 3f);
        addView(coverImage, new LayoutParams(CommonUtils.dipToPixel(context, 48), ViewGroup.LayoutParams.WRAP_CONTENT));

        checkView = new SyncBookCheckView(context);
        checkView.setId(View.generateViewId());
        int checkSize = CommonUtils.dipToPixel(context, 20);
        LayoutParams checkParams = new LayoutParams(checkSize, checkSize);
        // The check view is pinned to the right and centred vertically, with a 12dp gap before the
        // text column.
        checkParams.addRule(ALIGN_PARENT_RIGHT);
        checkParams.addRule(CENTER_VERTICAL);
        checkParams.leftMargin = p12;
        addView(checkView, checkParams);

        nameText = newText(16, R.color.color_222222);
        nameText.setId(View.generateViewId());
        LayoutParams nameParams = textParams();
        // The name lines up with the cover's top edge.
        nameParams.addRule(ALIGN_TOP, coverImage.getId());
        addView(nameText, nameParams);

        authorText = newText(13, R.color.color_a6222222);
        LayoutParams authorParams = textParams();
        // The author sits 6dp below the name.
        authorParams.addRule(BELOW, nameText.getId());
        authorParams.topMargin = CommonUtils.dipToPixel(context, 6);
        addView(authorText, authorParams);

        timeText = newText(12, R.color.color_a6222222);
        LayoutParams timeParams = textParams();
        // The time lines up with the cover's bottom edge, so the three texts span the cover's
        // height.
        timeParams.addRule(ALIGN_BOTTOM, coverImage.getId());
        addView(timeText, timeParams);
    }

    /**
     * Each text is limited to one line and cut with an ellipsis at the end. Font padding is turned
     * off, so aligning a text to the cover's top or bottom edge lines up with the glyphs and not
     * with extra spacing. The size is given in sp.
     */
    private TextView newText(int sp, int colorId) {
        TextView text = new TextView(getContext());
        text.setLines(1);
        text.setEllipsize(TextUtils.TruncateAt.END);
        text.setIncludeFontPadding(false);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        text.setTextColor(getResources().getColor(colorId));
        return text;
    }

    private LayoutParams textParams() {
        // Full width, bounded by RIGHT_OF the cover and LEFT_OF the check view, makes each text
        // fill the gap between them and ellipsize when it is too long; the 12dp margin separates
        // it from the cover.
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RIGHT_OF, coverImage.getId());
        params.addRule(LEFT_OF, checkView.getId());
        params.leftMargin = CommonUtils.dipToPixel(getContext(), 12);
        return params;
    }
}
