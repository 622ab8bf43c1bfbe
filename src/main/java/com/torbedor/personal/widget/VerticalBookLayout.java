/*
 * Builds a book list item in code: a hidden heading, then a content area with the cover on the
 * left, a title row, author info, description, prices and tags, then two dividers. Every
 * constructor runs initViews, which creates the public child views that bindType, bindMineBookData
 * and getBookNameLineCount then change or read. bindType sets the cover size, the number of
 * description lines and where authorView sits for a given item type. bindMineBookData fills the
 * text and image from one book record. The inner TitleLayout measures and places the book name and
 * its tag label on one row, and every instance shares the static sizes and colors below.
 */
package com.torbedor.personal.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.personal.R;
import com.torbedor.personal.model.AllBooksBean;
import com.torbedor.personal.util.CommonUtils;
import com.torbedor.personal.util.CommonUtils2;
import com.torbedor.personal.util.DimenValues;
import com.torbedor.personal.util.ImageLoadUtils;
import com.torbedor.personal.util.PersonalUtils;
import com.torbedor.personal.util.UiDrawables;

public class VerticalBookLayout extends LinearLayout {

    /**
     * Heading above the content. It is created GONE, and neither bind method here changes its
     * visibility.
     */
    public TextView titleView;

    /**
     * Holds the cover and all text views, which position each other through RelativeLayout rules
     * that refer to child ids. bindMineBookData clears the padding that initViews gives it.
     */
    public RelativeLayout contentLayout;

    public BookView bookView;
    public PlayButton auditionButton;
    public TitleLayout titleLayout;
    public NewTextView bookNameView;
    /**
     * Small label beside the book name inside titleLayout. TitleLayout looks it up by id and
     * reserves room for it only while it is not GONE.
     */
    public SingleLineTextView tagOperationsView;
    public NewTextView bookDescView;
    public NewTextView authorInfoView;
    /**
     * bindMineBookData writes a read-count string here, and bindType replaces its layout params
     * with the ones it builds as priceParams.
     */
    public SingleLineTextView authorView;
    public SingleLineTextView priceNowView;
    public SingleLineTextView priceOriginalView;
    public SingleLineTextView categoryView;
    public SingleLineTextView ratingTagView;
    public View dividerFView;
    public View dividerView;
    /**
     * Right-aligned row that holds categoryView and ratingTagView. bindType shows it for types 1
     * and 2 and hides it for every other type.
     */
    public LinearLayout tagContainer;

    /**
     * All static sizes and colors are read once, through the app context, when the class is first
     * loaded, and every instance then shares them. They are not read again for each item.
     */
    private static int shadowPaddingLeft = PluginRely.getAppContext().getResources().getDimensionPixelSize(R.dimen.item_padding_left_with_shadow);
    private static int paddingLeftRight = PluginRely.getAppContext().getResources().getDimensionPixelSize(R.dimen.item_padding_left_right);
    private static int sixteenDip = CommonUtils.dipToPixel(PluginRely.getAppContext(), 16);
    private static int shadowPaddingTop = PluginRely.getAppContext().getResources().getDimensionPixelSize(R.dimen.item_padding_top_with_shadow);
    private static int shadowPaddingBottom = PluginRely.getAppContext().getResources().getDimensionPixelSize(R.dimen.item_padding_bottom_with_shadow);
    private static int bookRightMargin = PluginRely.getAppContext().getResources().getDimensionPixelSize(R.dimen.item_book_vertical_right_margin);
    private static int bookWidth = PluginRely.getAppContext().getResources().getDimensionPixelSize(R.dimen.item_book_vertical_width);
    private static int cartoonBookWidth = PluginRely.getAppContext().getResources().getDimensionPixelSize(R.dimen.item_book_cartoon_vertical_width);
    private static int voiceBookWidth = PluginRely.getAppContext().getResources().getDimensionPixelSize(R.dimen.item_book_voice_vertical_width);
    private static int bookHeight = PluginRely.getAppContext().getResources().getDimensionPixelSize(R.dimen.item_book_vertical_height);
    private static int cartoonBookHeight = PluginRely.getAppContext().getResources().getDimensionPixelSize(R.dimen.item_book_cartoon_vertical_height);
    private static int nameTextColor = PluginRely.getAppContext().getResources().getColor(R.color.item_h1_text_color);
    private static int tagOperationColor = PluginRely.getAppContext().getResources().getColor(R.color.item_book_tv_tag_operation_color);
    private static int tagOperationColorAlt = PluginRely.getAppContext().getResources().getColor(R.color.item_book_tv_tag_operation_color);
    private static int h3TextColor = PluginRely.getAppContext().getResources().getColor(R.color.item_h3_text_color);
    private static int thirtySixDip = CommonUtils.dipToPixel(PluginRely.getAppContext(), 36);
    private static int shadowLeftRight = PluginRely.getAppContext().getResources().getDimensionPixelSize(R.dimen.item_book_shadow_lr);
    private static int threeDip = CommonUtils.dipToPixel(PluginRely.getAppContext(), 3);
    private static int h2TextColor = PluginRely.getAppContext().getResources().getColor(R.color.item_h2_text_color);
    private static int h3DescTextColor = PluginRely.getAppContext().getResources().getColor(R.color.item_h3_text_color);
    private static int internalMargin = PluginRely.getAppContext().getResources().getDimensionPixelSize(R.dimen.item_internal_margin);
    /**
     * auditionBtnWidth and auditionBtnLeftMargin are also subtracted in getBookNameLineCount when
     * it works out the width left for the name.
     */
    private static int auditionBtnWidth = PluginRely.getAppContext().getResources().getDimensionPixelSize(R.dimen.audition_btn_width);
    private static int auditionBtnHeight = PluginRely.getAppContext().getResources().getDimensionPixelSize(R.dimen.audition_btn_height);
    private static int auditionBtnLeftMargin = PluginRely.getAppContext().getResources().getDimensionPixelSize(R.dimen.audition_btn_left_margin);

    public VerticalBookLayout(Context context) {
        this(context, null);
    }

    public VerticalBookLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors delegate here, so initViews builds the child tree exactly once for
     * each instance.
     */
    public VerticalBookLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(Context context) {
        // Children stack in the order they are added: titleView, contentLayout, dividerFView,
        // dividerView.
        setOrientation(VERTICAL);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setBackgroundDrawable(CommonUtils2.getItemBackground());
        titleView = new TextView(context);
        titleView.setTextColor(getResources().getColor(R.color.color_222222));
        titleView.setTextSize(16);
        titleView.getPaint().setFakeBoldText(true);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        titleView.setLayoutParams(params);
        titleView.setVisibility(GONE);
        titleView.setPadding(DimenValues.dimen12, DimenValues.dimen14, DimenValues.dimen12,
                DimenValues.dimen22);
        addView(titleView);

        Resources resources = getResources();
        contentLayout = new RelativeLayout(context);
        contentLayout.setId(R.id.rl_item);
        // With clipping off, children may draw outside their own bounds into the content padding
        // instead of being cut at its edge.
        contentLayout.setClipChildren(false);
        contentLayout.setClipToPadding(false);
        // The left and right padding come from different dimensions, so the two sides of the item
        // can differ.
        contentLayout.setPadding(shadowPaddingLeft, shadowPaddingTop, paddingLeftRight, shadowPaddingBottom);
        addView(contentLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Starting cover size only. bindType replaces these params, margin included, with new ones
        // for each type.
        RelativeLayout.LayoutParams bookLayoutParams = new RelativeLayout.LayoutParams(bookWidth, bookHeight);
        bookLayoutParams.rightMargin = bookRightMargin;
        bookView = new BookView(context);
        // The cover id has to be set before the RIGHT_OF and ALIGN_BOTTOM rules below are built,
        // because those rules copy getId() at the moment they are created.
        bookView.setId(R.id.iv_book);
        contentLayout.addView(bookView, bookLayoutParams);
        auditionButton = new PlayButton(context);
        auditionButton.setId(R.id.id_audition_btn);
        RelativeLayout.LayoutParams auditionButtonLayoutParams = new RelativeLayout.LayoutParams(auditionBtnWidth, auditionBtnHeight);
        // Pinned to the right edge and GONE until the case 1 and 2 branch of bindType may show it.
        auditionButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        auditionButtonLayoutParams.leftMargin = auditionBtnLeftMargin;
        auditionButton.setVisibility(GONE);
        contentLayout.addView(auditionButton, auditionButtonLayoutParams);

        titleLayout = new TitleLayout(context);
        titleLayout.setClipToPadding(false);
        titleLayout.setClipChildren(false);
        RelativeLayout.LayoutParams ll_layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        titleLayout.setId(R.id.ll_title);
        // These two rules keep the title row in the band between the cover and the audition
        // button.
        ll_layoutParams.addRule(RelativeLayout.RIGHT_OF, bookView.getId());
        ll_layoutParams.addRule(RelativeLayout.LEFT_OF, auditionButton.getId());

        contentLayout.addView(titleLayout, ll_layoutParams);

        bookNameView = new NewTextView(context);
        bookNameView.setId(R.id.id_tv_book_name);
        // The name is limited to one line ending in an ellipsis. TitleLayout.onMeasure narrows it
        // when the tag label needs room, so the ellipsis cuts in at that narrower width.
        bookNameView.setMaxLines(1);
        bookNameView.setEllipsize(TextUtils.TruncateAt.END);
        bookNameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        bookNameView.setTextColor(nameTextColor);
        titleLayout.addView(bookNameView, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));

        tagOperationsView = new SingleLineTextView(context);
        tagOperationsView.setId(R.id.tv_tag_operations);
        tagOperationsView.setTextColor(tagOperationColor);
        tagOperationsView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        tagOperationsView.setBackgroundDrawable(UiDrawables.getShapeRoundBg(0, Color.parseColor("#A6E8554D"), resources.getDimensionPixelSize
                        (R.dimen.round_corner_radius_2), Color
                .parseColor("#A6E8554D")));
        tagOperationsView.setPadding(CommonUtils.dipToPixel(context, 3), CommonUtils.dipToPixel
                (context, 1), CommonUtils.dipToPixel(context, 3), CommonUtils.dipToPixel(context,
                1));
        tagOperationsView.setVisibility(GONE);
        titleLayout.addView(tagOperationsView, new FrameLayout.LayoutParams(LayoutParams
                .WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // The params object that addView stored is changed in place. Its 8dp leftMargin is the gap
        // that TitleLayout keeps between the name and the tag.
        FrameLayout.LayoutParams tagParams = (FrameLayout.LayoutParams) tagOperationsView.getLayoutParams();
        tagParams.leftMargin = CommonUtils.dipToPixel(context, 8);

        authorInfoView = new NewTextView(context);
        authorInfoView.setId(R.id.tv_author_info);
        authorInfoView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        authorInfoView.setTextColor(h2TextColor);
        authorInfoView.setMaxLines(1);
        authorInfoView.setSingleLine(true);
        authorInfoView.setEllipsize(TextUtils.TruncateAt.END);
        RelativeLayout.LayoutParams authorInfoParams = new RelativeLayout.LayoutParams(LayoutParams
                .WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Author info sits below the title row, in the same horizontal band between the cover and
        // the audition button.
        authorInfoParams.addRule(RelativeLayout.BELOW, titleLayout.getId());
        authorInfoParams.addRule(RelativeLayout.RIGHT_OF, bookView.getId());
        authorInfoParams.addRule(RelativeLayout.LEFT_OF, auditionButton.getId());
        authorInfoParams.topMargin = resources.getDimensionPixelSize(R.dimen
                .item_book_vertical_tv_desc_top_margin);
        contentLayout.addView(authorInfoView, authorInfoParams);

        bookDescView = new NewTextView(context);
        bookDescView.setId(R.id.tv_book_desc);
        bookDescView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        bookDescView.setTextColor(h2TextColor);
        // Three lines is the default, and bindType resets the limit for each type, down to one
        // line for type 1.
        bookDescView.setMaxLines(3);
        bookDescView.setEllipsize(TextUtils.TruncateAt.END);
        bookDescView.setLineSpacing(CommonUtils.dipToPixel(context, 3));
        RelativeLayout.LayoutParams descParams = new RelativeLayout.LayoutParams(LayoutParams
                .WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        descParams.addRule(RelativeLayout.BELOW, authorInfoView.getId());
        descParams.addRule(RelativeLayout.RIGHT_OF, bookView.getId());
        descParams.topMargin = resources.getDimensionPixelSize(R.dimen.item_book_vertical_tv_desc_top_margin);
        contentLayout.addView(bookDescView, descParams);

        authorView = new SingleLineTextView(context);
        authorView.setId(R.id.tv_book_author);
        authorView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        authorView.setTextColor(resources.getColor(R.color.item_h3_text_color));
        authorView.setMaxLength(10);

        RelativeLayout.LayoutParams authorParams = new RelativeLayout.LayoutParams(LayoutParams
                .WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // authorView is pinned level with the cover's bottom edge and raised by
        // item_book_shadow_bottom.
        authorParams.addRule(RelativeLayout.ALIGN_BOTTOM, bookView.getId());
        authorParams.addRule(RelativeLayout.RIGHT_OF, bookView.getId());
        authorParams.bottomMargin = resources.getDimensionPixelSize(R.dimen.item_book_shadow_bottom);
        contentLayout.addView(authorView, authorParams);

        priceNowView = new SingleLineTextView(context);
        priceNowView.setId(R.id.tv_book_price_now);
        priceNowView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        priceNowView.setTextColor(resources.getColor(R.color.color_e8554d));
        RelativeLayout.LayoutParams priceNowParams = new RelativeLayout.LayoutParams(LayoutParams
                .WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // These are the same rules that authorView uses, so both views sit in the same corner
        // beside the bottom of the cover.
        priceNowParams.addRule(RelativeLayout.ALIGN_BOTTOM, bookView.getId());
        priceNowParams.addRule(RelativeLayout.RIGHT_OF, bookView.getId());
        priceNowParams.bottomMargin = resources.getDimensionPixelSize(R.dimen.item_book_shadow_bottom);
        contentLayout.addView(priceNowView, priceNowParams);

        priceOriginalView = new SingleLineTextView(context);
        priceOriginalView.setId(R.id.tv_book_price_original);
        priceOriginalView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        priceOriginalView.setTextColor(resources.getColor(R.color.color_222222));
        priceOriginalView.setAlpha(0.3F);
        // setFlags replaces every paint flag at once, so strike-through and anti-aliasing are the
        // only ones left set.
        priceOriginalView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        RelativeLayout.LayoutParams priceOriginalParams = new RelativeLayout.LayoutParams(LayoutParams
                .WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        priceOriginalParams.addRule(RelativeLayout.ALIGN_BOTTOM, bookView.getId());
        // The original price follows the current price with an 8dp gap and is drawn at 30% alpha.
        priceOriginalParams.addRule(RelativeLayout.RIGHT_OF, priceNowView.getId());
        priceOriginalParams.bottomMargin = resources.getDimensionPixelSize(R.dimen.item_book_shadow_bottom);
        priceOriginalParams.leftMargin = CommonUtils.dipToPixel(context, 8);
        contentLayout.addView(priceOriginalView, priceOriginalParams);

        LinearLayout tagLayout = new LinearLayout(context);
        tagContainer = tagLayout;
        tagLayout.setOrientation(LinearLayout.HORIZONTAL);
        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(LayoutParams
                .WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The tag row is anchored to the right edge and level with the cover's bottom.
        containerParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        containerParams.addRule(RelativeLayout.ALIGN_BOTTOM, bookView.getId());
        containerParams.bottomMargin = resources.getDimensionPixelSize(R.dimen.item_book_shadow_bottom);
        contentLayout.addView(tagLayout, containerParams);

        categoryView = new SingleLineTextView(context);
        categoryView.setId(R.id.tv_category);
        categoryView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        categoryView.setTextColor(resources.getColor(R.color.item_h3_text_color));
        // The outline is at most 1dp thick, even when the round_stroke dimension is larger.
        int strokeWidth = Math.min(resources.getDimensionPixelSize(R.dimen.round_stroke), CommonUtils.dipToPixel(getContext(), 1));
        categoryView.setBackgroundDrawable(UiDrawables.getShapeRoundBg(strokeWidth, resources.getColor(R.color.item_h3_text_color), resources.getDimensionPixelSize(R.dimen.round_corner_radius_2), resources
                .getColor(R.color.color_fcfcfc)));
        int horizontal = CommonUtils.dipToPixel(context, 4);
        int vertical = CommonUtils.dipToPixel(context, 2);
        categoryView.setPadding(horizontal, vertical, horizontal, vertical);
        LinearLayout.LayoutParams categoryParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        tagLayout.addView(categoryView, categoryParams);

        ratingTagView = new SingleLineTextView(context);
        ratingTagView.setId(R.id.tv_rating_tag);
        ratingTagView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        ratingTagView.setTextColor(resources.getColor(R.color.item_book_tv_tag_color));
        ratingTagView.setBackgroundDrawable(UiDrawables.getShapeRoundBg(strokeWidth, resources.getColor(R.color.item_book_tv_tag_color), resources.getDimensionPixelSize(R.dimen
                .round_corner_radius_2), resources.getColor(R.color.color_fcfcfc)));
        ratingTagView.setPadding(horizontal, vertical, horizontal, vertical);
        tagLayout.addView(ratingTagView, new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));
        // The margin is set after addView on the params that were stored, which spaces the rating
        // tag away from the category tag.
        LinearLayout.LayoutParams ratingParams = (LinearLayout.LayoutParams) ratingTagView.getLayoutParams();
        ratingParams.leftMargin = resources.getDimensionPixelSize(R.dimen
                .item_book_vertical_tv_tag_left_margin);

        dividerFView = new View(context);
        dividerFView.setId(R.id.view_divider_f);
        dividerFView.setBackgroundColor(resources.getColor(R.color.item_divider_f_color));
        // The height is a raw 2 pixels, not dip. The view starts GONE, and nothing shown here
        // makes it visible.
        addView(dividerFView, new LayoutParams(LayoutParams.MATCH_PARENT, 2));
        dividerFView.setVisibility(GONE);

        dividerView = new View(context);
        dividerView.setBackgroundDrawable(UiDrawables.getDrawable(R.color.item_pressed_color));
        dividerView.setId(R.id.view_divider);
        // The bottom divider is as tall as item_internal_margin and is filled with
        // item_pressed_color.
        addView(dividerView, new LayoutParams(LayoutParams.MATCH_PARENT, resources.getDimensionPixelSize
                (R.dimen.item_internal_margin)));
    }

    /**
     * Fills the item from one book record. It removes the content padding, marks the cover as a
     * single book and hides author info, the tag label and the bottom divider. It does not call
     * bindType, so the cover size and authorView position stay as they were last set.
     */
    public void bindMineBookData(AllBooksBean.BookItem bookItem) {
        contentLayout.setPadding(0, 0, 0, 0);
        bookView.setIsSingleBook(true);
        bookNameView.setText(bookItem.mName);
        bookDescView.setText(bookItem.mDesc);
        categoryView.setText(bookItem.mCategory);
        // A rating of 0 hides the tag. Any other value is shown with 分 appended, so a rating of 9
        // reads "9分".
        if (bookItem.mBookRating == 0) {
            ratingTagView.setVisibility(View.GONE);
        } else {
            ratingTagView.setVisibility(View.VISIBLE);
            ratingTagView.setText(bookItem.mBookRating + "分");
        }
        authorInfoView.setVisibility(View.GONE);
        // The read count from getUv is formatted into the book_card_read_uv string and shown in
        // authorView.
        authorView.setText(getResources().getString(R.string.book_card_read_uv, bookItem.getUv()));
        tagOperationsView.setVisibility(View.GONE);
        dividerView.setVisibility(View.GONE);
        ImageLoadUtils.loadImageQuick(bookView, bookItem.mPic);
    }

    /**
     * Sets up the item for a type code: 1 and 2 take the branch with tags and the audition button,
     * 0 and 3 the plain or cartoon-sized cover, and any other value the default. Every call builds
     * new layout params for the cover and for authorView, so rules from an earlier call never
     * carry over.
     */
    public void bindType(int itemType) {
        int maxLines = 3;
        RelativeLayout.LayoutParams layoutParams;
        RelativeLayout.LayoutParams priceParams;

        switch (itemType) {
            case 1:
            case 2:
                // 有声书
                bookDescView.setTextColor(h3DescTextColor);
                CommonUtils2.showViews(tagContainer);
                // Type 2 shows two description lines and type 1 shows one.
                bookDescView.setMaxLines(itemType == 2 ? 2 : 1);
                CommonUtils2.showViews(authorInfoView);

                // width and height are declared here, but the whole switch body is one scope, so
                // the case 0/3 branch reuses them after assigning them first.
                int width = itemType == 2 ? bookWidth : voiceBookWidth;
                int height = itemType == 2 ? bookHeight : voiceBookWidth;
                layoutParams = new RelativeLayout.LayoutParams(width, height);
                priceParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                priceParams.addRule(RelativeLayout.ALIGN_BOTTOM, bookView.getId());
                priceParams.addRule(RelativeLayout.RIGHT_OF, bookView.getId());
                priceParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.item_book_shadow_bottom);
                // The audition button is shown only when this check passes. This branch never
                // hides it.
                if (PersonalUtils.isVersionAbove710()) {
                    auditionButton.setVisibility(View.VISIBLE);
                }
                break;
            case 0:
            case 3:
                // 类型3使用漫画书封面尺寸
                boolean limitedFree = itemType == 3;
                bookDescView.setMaxLines(limitedFree ? 2 : maxLines);
                bookDescView.setTextColor(h2TextColor);
                CommonUtils2.hideView(tagContainer);
                authorInfoView.setVisibility(limitedFree ? View.VISIBLE : GONE);

                width = limitedFree ? cartoonBookWidth : bookWidth;
                height = limitedFree ? cartoonBookHeight : bookHeight;
                layoutParams = new RelativeLayout.LayoutParams(width, height);
                priceParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                priceParams.addRule(RelativeLayout.RIGHT_OF, bookView.getId());
                // For type 3, authorView follows the description with an internalMargin gap. For
                // type 0 it is pinned to the cover's bottom like the other branches.
                if (limitedFree) {
                    priceParams.topMargin = internalMargin;
                    priceParams.addRule(RelativeLayout.BELOW, bookDescView.getId());
                } else {
                    priceParams.addRule(RelativeLayout.ALIGN_BOTTOM, bookView.getId());
                    priceParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.item_book_shadow_bottom);
                }
                auditionButton.setVisibility(GONE);
                break;
            // Any other code gets the standard cover, three description lines, no tags, no author
            // info and authorView at the cover's bottom.
            default:
                bookDescView.setMaxLines(maxLines);
                bookDescView.setTextColor(h2TextColor);
                CommonUtils2.hideView(tagContainer);
                CommonUtils2.hideView(authorInfoView);
                layoutParams = new RelativeLayout.LayoutParams(bookWidth, bookHeight);
                priceParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                priceParams.addRule(RelativeLayout.ALIGN_BOTTOM, bookView.getId());
                priceParams.addRule(RelativeLayout.RIGHT_OF, bookView.getId());
                priceParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.item_book_shadow_bottom);
                auditionButton.setVisibility(GONE);
                break;
        }
        bookNameView.setLineSpacing(0, 0.3F);
        // The new params do not have the margin that initViews set, so it is applied again before
        // they replace the cover's old params.
        layoutParams.rightMargin = bookRightMargin;
        bookView.setLayoutParams(layoutParams);
        // priceParams is applied to authorView, not to priceNowView, so it moves the text that
        // bindMineBookData fills.
        authorView.setLayoutParams(priceParams);
    }

    //    根据书名的长度获取书名行数
    public int getBookNameLineCount() {
        if (bookNameView != null) {
            CharSequence text = bookNameView.getText();
            if (TextUtils.isEmpty(text)) {
                return 0;
            }
            // The paint is set to the same 16dp size as bookNameView, so line breaks are measured
            // just as the view would draw them.
            TextPaint paint = new TextPaint();
            // An empty name, a missing context or resources, or a cover without layout params each
            // return 0 before any measuring.
            if (getContext() == null || getContext().getResources() == null) {
                return 0;
            }
            paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getContext().getResources().getDisplayMetrics()));
            //    书名占的宽度
            if (bookView.getLayoutParams() == null) {
                return 0;
            }

            // The cover width comes from its current params, so the result depends on which type
            // bindType last applied.
            int bookWidth = bookView.getLayoutParams().width;
            // The audition button's width and margin are subtracted whether the button is visible
            // or not. For example, a 1080 display with margin 30, cover 180, button 150, button
            // margin 20 and paddings of 40 and 40 leaves 1080-30-180-150-20-40-40 = 620 pixels.
            int bookNameWidth = PluginRely.getDisplayWidth() - bookRightMargin - bookWidth - auditionBtnWidth - auditionBtnLeftMargin - shadowPaddingLeft - paddingLeftRight;
            // StaticLayout wraps the text at that width with a spacing multiplier of 1, no extra
            // spacing and no font padding.
            StaticLayout staticLayout = new StaticLayout(text, paint, bookNameWidth, Layout
                    .Alignment.ALIGN_NORMAL, 1.0f, 0.0F, false);
            int lineCount = staticLayout.getLineCount();
            // The count from StaticLayout is capped at the view's max line count, so a name that
            // wraps to 3 lines in a view limited to 1 returns 1.
            return lineCount > bookNameView.getMaxLines() ? bookNameView.getMaxLines() : lineCount;

        }
        return 0;
    }

    /**
     * FrameLayout that puts the book name, the tag label and any child with id tv_add_to_wishes on
     * one vertically centered row. It narrows the name so the other views fit beside it.
     */
    private class TitleLayout extends FrameLayout {

        public TitleLayout(Context context) {
            super(context);
        }

        public TitleLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public TitleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The sizes are taken from the specs whatever their mode, and the row always reports
            // the full given width.
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            int viewHeight = 0;
            // Every child is first measured with AT_MOST the row's full size, and the tallest
            // child sets the row height.
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
                viewHeight = Math.max(viewHeight, getChildAt(i).getMeasuredHeight());
            }
            NewTextView titleView = (NewTextView) findViewById(R.id.id_tv_book_name);
            View tagView = findViewById(R.id.tv_tag_operations);
            // initViews adds no view with this id, so findViewById returns null and no width is
            // reserved for it.
            View wishesView = findViewById(R.id.tv_add_to_wishes);
            int titleWidth = width;
            if (wishesView != null && wishesView.getVisibility() != View.GONE) {
                LayoutParams layoutParams = (LayoutParams) wishesView.getLayoutParams();
                int viewWidth = wishesView.getMeasuredWidth();
                titleWidth -= (viewWidth + layoutParams.leftMargin + layoutParams.rightMargin);
            }
            if (tagView != null && tagView.getVisibility() != View.GONE) {
                LayoutParams layoutParams = (LayoutParams) tagView.getLayoutParams();
                int viewWidth = tagView.getMeasuredWidth();
                titleWidth -= (viewWidth + layoutParams.leftMargin + layoutParams.rightMargin);
            }
            // For example, with a width of 600 and a visible tag 80 wide with a leftMargin of 8,
            // titleWidth is 512. A name measured at 540 is then measured again at exactly 512.
            if (titleView.getMeasuredWidth() > titleWidth) {
                titleView.setMeasureInvalid();
                titleView.measure(MeasureSpec.makeMeasureSpec(titleWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
            }
            // The height is the tallest child's and does not include this layout's padding.
            setMeasuredDimension(width, viewHeight);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            // Children are placed by hand. Only the three views looked up by id get layout()
            // calls, and each is centered vertically using integer halves of the heights.
            NewTextView titleView = (NewTextView) findViewById(R.id.id_tv_book_name);
            View tagView = findViewById(R.id.tv_tag_operations);
            View wishesView = findViewById(R.id.tv_add_to_wishes);
            int lTag;
            int rTag;
            int tTag;
            int bTag;
            int lWishes;
            int tWishes;
            int rWishes;
            int bWishes;
            if (wishesView != null && wishesView.getVisibility() != View.GONE) {
                LayoutParams layoutParams = (LayoutParams) wishesView.getLayoutParams();
                tWishes = getMeasuredHeight() / 2 - wishesView.getMeasuredHeight() / 2;
                // The wishes view is right-aligned inside the right padding and its rightMargin.
                lWishes = getMeasuredWidth() - getPaddingRight() - wishesView.getMeasuredWidth() - layoutParams.rightMargin;
                bWishes = tWishes + wishesView.getMeasuredHeight();
                rWishes = lWishes + wishesView.getMeasuredWidth();
                wishesView.layout(lWishes, tWishes, rWishes, bWishes);
            }
            if (titleView != null && titleView.getVisibility() != View.GONE) {
                LayoutParams layoutParams = (LayoutParams) titleView.getLayoutParams();
                int titleTop = getMeasuredHeight() / 2 - titleView.getMeasuredHeight() / 2;
                // The name starts at the left padding plus its own leftMargin.
                int titleLeft = getPaddingLeft() + layoutParams.leftMargin;
                int titleRight = titleLeft + titleView.getMeasuredWidth();
                titleView.layout(titleLeft, titleTop, titleRight, titleTop + titleView.getMeasuredHeight());
                // With no visible tag, positioning ends once the name is placed.
                if (tagView == null || tagView.getVisibility() == View.GONE) {
                    return;
                }
                LayoutParams tagParams = (LayoutParams) tagView.getLayoutParams();
                int tagTop = getMeasuredHeight() / 2 - tagView.getMeasuredHeight() / 2;
                int tagBottom = tagTop + tagView.getMeasuredHeight();
                // 标签放得下时紧跟书名，否则靠右对齐
                if (titleRight + tagParams.leftMargin + tagView.getMeasuredWidth() <= getMeasuredWidth()) {
                    lTag = titleRight + tagParams.leftMargin;
                    rTag = lTag + tagView.getMeasuredWidth();
                    bTag = tagBottom;
                    tTag = tagTop;
                } else {
                    // For example, with a width of 600, a title ending at 512, a margin of 24 and
                    // a tag 80 wide, 512+24+80 = 616 exceeds 600, so the tag spans 520 to 600.
                    rTag = getMeasuredWidth();
                    lTag = getMeasuredWidth() - tagView.getMeasuredWidth();
                    tTag = tagTop;
                    bTag = tagBottom;
                }
                tagView.layout(lTag, tTag, rTag, bTag);
            }
        }
    }
}
