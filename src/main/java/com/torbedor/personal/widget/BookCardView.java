/*
 * Builds a book row entirely in code. An outer frame with a shadow background holds an inner
 * RelativeLayout, which places a cover image on the left, a shelf button pinned to the right, and
 * a vertical title and author block stretched between them. The constructors chain to the
 * three-argument one, which builds the whole view tree once, so the public child fields are filled
 * as soon as construction returns. Callers then fill the row through setBookName, setAuthor and
 * setOnShelf; the last switches the button between a faded, unclickable "already on shelf" state
 * and a clickable red state.
 */
package com.torbedor.personal.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbedor.personal.R;
import com.torbedor.personal.util.CommonUtils;

/**
 * 书籍卡片
 */
public class BookCardView extends RelativeLayout {

    public LinearLayout infoLayout;
    public AnimImageView cover;
    public TextView bookName;
    public TextView author;
    public TextView shelfButton;
    /**
     * Last value given to setOnShelf; it is only read inside that method.
     */
    private boolean onShelf;
    public RelativeLayout container;
    /**
     * Loaded in buildLayout and used as this view's own background.
     */
    private Drawable shadowDrawable;

    public BookCardView(Context context) {
        this(context, null);
    }

    public BookCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BookCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        buildLayout(context);
    }

    private void buildLayout(Context context) {
        shadowDrawable = getResources().getDrawable(R.drawable.subcribe_audio_shadow);

        this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        this.setBackgroundDrawable(shadowDrawable);
        // Equal 6 dp padding on every side insets the inner container, so the shadow background
        // stays visible as a border around it.
        this.setPadding(CommonUtils.dipToPixel(context, 6), CommonUtils.dipToPixel(context, 6), CommonUtils.dipToPixel(context, 6),
                CommonUtils.dipToPixel(context, 6));

        container = new RelativeLayout(context);
        container.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        container.setPadding(CommonUtils.dipToPixel(context, 10), CommonUtils.dipToPixel(context, 8), CommonUtils.dipToPixel(context, 16),
                CommonUtils.dipToPixel(context, 8));

        container.setBackgroundResource(R.drawable.detail_item_background_selector);

        cover = new AnimImageView(context);
        cover.setIsDrawCoverShadow(true);
        // The id has to be set before infoLayout is built, because its RIGHT_OF rule reads
        // cover.getId(); a view with no id cannot act as an anchor.
        cover.setId(R.id.id_card_book_cover);
        cover.setDefBitmap(R.drawable.cover_default);
        cover.setHWRatio(4f / 3f);
        cover.setBackgroundResource(R.drawable.subcribe_audio_shadow);
        int w = CommonUtils.dipToPixel(context, 59);
        final int h = CommonUtils.dipToPixel(context, 75);
        cover.setmWidth(w);
        cover.setmHeight(h);
        // The same 59 by 75 dp pixel values are handed to the image view through setmWidth and
        // setmHeight and used as its layout size.
        cover.setLayoutParams(new LayoutParams(w, h));
        container.addView(cover);

        //按钮
        shelfButton = new TextView(context);
        // Set before infoLayout's LEFT_OF rule reads it, for the same anchoring reason as the
        // cover id.
        shelfButton.setId(R.id.id_subscribe_detail_book_add_to_shelf);
        // Full container height, together with CENTER_VERTICAL and ALIGN_PARENT_RIGHT, keeps the
        // button flush right and vertically centred whatever height the info block has.
        shelfButton.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        shelfButton.setTextSize(13);
        ((LayoutParams) shelfButton.getLayoutParams()).addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        ((LayoutParams) shelfButton.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        container.addView(shelfButton);

        //中间信息布局
        infoLayout = new LinearLayout(context);
        // The MATCH_PARENT width is bounded by the RIGHT_OF cover and LEFT_OF button rules below.
        // The block therefore fills only the gap between them, with a 4 dp margin on each side.
        infoLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        infoLayout.setOrientation(LinearLayout.VERTICAL);
        ((LayoutParams) infoLayout.getLayoutParams()).addRule(RelativeLayout.RIGHT_OF, cover.getId());
        ((LayoutParams) infoLayout.getLayoutParams()).addRule(RelativeLayout.LEFT_OF, shelfButton.getId());
        ((LayoutParams) infoLayout.getLayoutParams()).addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        ((LayoutParams) infoLayout.getLayoutParams()).leftMargin = CommonUtils.dipToPixel(context, 4);
        ((LayoutParams) infoLayout.getLayoutParams()).rightMargin = CommonUtils.dipToPixel(context, 4);

        //书名
        bookName = new TextView(context);
        bookName.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        bookName.setTextColor(0xff222222);
        bookName.setTextSize(13);
        bookName.setTypeface(Typeface.DEFAULT_BOLD);
        // Single line with a trailing ellipsis, so a long title never wraps and pushes the author
        // line down.
        bookName.setMaxLines(1);
        bookName.setEllipsize(TextUtils.TruncateAt.END);
        ((LayoutParams) bookName.getLayoutParams()).bottomMargin = CommonUtils.dipToPixel(context, 8);
        infoLayout.addView(bookName);

        //作者
        author = new TextView(context);
        author.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        author.setTextColor(0xff222222);
        author.setTextSize(10);
        author.setMaxLines(1);
        author.setEllipsize(TextUtils.TruncateAt.END);
        infoLayout.addView(author);

        container.addView(infoLayout);
        addView(container);
    }

    /**
     * The null checks guard public fields, which outside code can reassign; the constructor itself
     * always sets them.
     */
    public void setBookName(String name) {
        if (null != bookName) {
            bookName.setText(name);
        }
    }

    public void setAuthor(String name) {
        if (null != author) {
            author.setText(name);
        }
    }

    /**
     * Stores the flag and restyles the button in one call, so its clickability, colour and label
     * always match the state.
     */
    public void setOnShelf(boolean onShelf) {
        if (null != shelfButton) {
            this.onShelf = onShelf;
            if (this.onShelf) {
                shelfButton.setClickable(false);
                // Alpha 0x59 gives a faded form of the 0x222222 colour used for the title and
                // author.
                shelfButton.setTextColor(Color.parseColor("#59222222"));
            } else {
                shelfButton.setClickable(true);
                // The same red at alpha 0x80, about half opacity, is used while pressed; full
                // alpha is used otherwise.
                int pressedColor = 0x80e8554d;
                int color = 0xffe8554d;
                int[] colors = new int[]{pressedColor, color};
                // The pressed-and-enabled set must come first. ColorStateList picks the first set
                // that matches, and the empty set at index 1 matches every state, so placing it
                // first would hide the pressed colour.
                int[][] states = new int[2][];
                states[0] = new int[]{android.R.attr.state_pressed,
                        android.R.attr.state_enabled};
                states[1] = new int[]{};
                ColorStateList colorStates = new ColorStateList(states, colors);
                shelfButton.setTextColor(colorStates);
            }
            shelfButton.setText(onShelf ? "已在书架" : "加入书架");
        }
    }

    public AnimImageView getCover() {
        return cover;
    }
}
