/*
 * Builds, entirely in code, a vertical card that is laid out from top to bottom in this order: a
 * divider, a hidden header title, a user card, a content row (title, chapter, description and
 * cover), then a source row, a spacer and a bottom divider. The constructor fixes that order by
 * calling the init steps in sequence. Subclasses can add views between the content row and the
 * source row through the empty hook. Views are exposed as public fields so callers can fill text,
 * toggle visibility and load the cover after construction.
 */
package com.torbedor.personal.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torbedor.personal.R;
import com.torbedor.personal.util.CommonUtils2;

public class TxtCardLinearLayout extends LinearLayout {

    public ReversionUserCardView userCard;
    public View topDivider;
    public TextView titleView;
    public View bottomDivider;
    public View spacerView;

    public RelativeLayout sourceRow;
    public AnimImageView coverImage;
    public TextView sourceText;
    public TextView sourceExtra;
    public TextView newBookTag;
    public TextView updateTag;

    public TextView titleText;
    public TextView descText;

    public TextView chapterText;
    protected int baseHeight;
    /**
     * Pixel sizes computed once in initDimens: baseHeight is 16dp, verticalGap 12dp,
     * horizontalMargin 20dp and tagPadding 4dp; despite its name, verticalGap is also used for
     * horizontal margins.
     */
    protected int horizontalMargin;
    protected int verticalGap;
    protected int tagPadding;

    public TxtCardLinearLayout(Context context) {
        this(context, (AttributeSet) null);
    }

    public TxtCardLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TxtCardLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Dimensions must be computed first because every later step reads them. The remaining
        // calls append children in order, so reordering them reorders the card; a subclass
        // override of initViews or initHook runs here, before the subclass's own constructor body
        // and field initializers.
        this.initDimens(context);
        this.initViews(context);
        this.initHook(context);
        this.initSourceRow(context);
        this.addSpacer(context);
        this.addBottomDivider(context);
        this.setBackgroundDrawable(CommonUtils2.getItemBackground());
    }

    private void initDimens(Context context) {
        this.baseHeight = CommonUtils2.dipToPixel(context, 16);
        this.verticalGap = CommonUtils2.dipToPixel(context, 12);
        this.horizontalMargin = CommonUtils2.dipToPixel(context, 20);
        this.tagPadding = CommonUtils2.dipToPixel(context, 4);
    }

    /**
     * Appends a blank full-width view baseHeight (16dp) tall, leaving a gap between the source row
     * and the bottom divider.
     */
    private void addSpacer(Context context) {
        this.spacerView = new View(context);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, this.baseHeight);
        this.spacerView.setLayoutParams(lp);
        this.addView(this.spacerView);
    }

    /**
     * Builds a row inset 20dp on both sides with 12dp above it, holding a 16dp-high padded source
     * label and, to its right, a vertically centred extra label.
     */
    private void initSourceRow(Context context) {
        LayoutParams lp;
        this.sourceRow = new RelativeLayout(context);
        lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.topMargin = this.verticalGap;
        lp.rightMargin = lp.leftMargin = this.horizontalMargin;

        this.sourceText = new TextView(context);
        // The id must be set before sourceExtra adds its RIGHT_OF rule, because the rule stores
        // this id to find its anchor.
        this.sourceText.setId(R.id.id_subscribe_content_source);
        this.sourceText.setTextSize(10.0F);
        this.sourceText.setTextColor(1495409186);
        this.sourceText.setIncludeFontPadding(true);
        this.sourceText.setGravity(Gravity.CENTER);
        this.sourceText.setPadding(this.tagPadding, 0, this.tagPadding, 0);
        this.sourceText.setBackgroundResource(R.drawable.subscribe_card_source);
        this.sourceText.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, this.baseHeight));

        this.sourceExtra = new TextView(context);
        this.sourceExtra.setTextSize(10.0F);
        this.sourceExtra.setTextColor(1495409186);
        this.sourceExtra.setIncludeFontPadding(true);
        this.sourceExtra.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        ((RelativeLayout.LayoutParams) this.sourceExtra.getLayoutParams())
                .addRule(RelativeLayout.RIGHT_OF, this.sourceText.getId());
        ((RelativeLayout.LayoutParams) this.sourceExtra.getLayoutParams())
                .addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        ((RelativeLayout.LayoutParams) this.sourceExtra.getLayoutParams()).leftMargin = this.verticalGap;

        this.sourceRow.setLayoutParams(lp);
        this.sourceRow.addView(this.sourceText);
        this.sourceRow.addView(this.sourceExtra);
        this.addView(this.sourceRow);
    }


    /**
     * Adds a full-width 8dp bar at the current end of the children; initViews calls it first so it
     * sits at the top. Its colour matches the bottom divider.
     */
    protected void addTopDivider(Context context) {
        this.topDivider = new View(context);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, CommonUtils2.dipToPixel(context, 8));
        this.topDivider.setLayoutParams(lp);
        this.topDivider.setBackgroundColor(-657931);
        this.addView(this.topDivider);
    }

    /**
     * Same 8dp bar as the top divider, appended last by the constructor so it closes the card.
     */
    protected void addBottomDivider(Context context) {
        this.bottomDivider = new View(context);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, CommonUtils2.dipToPixel(context, 8));
        this.bottomDivider.setLayoutParams(lp);
        this.bottomDivider.setBackgroundColor(-657931);
        this.addView(this.bottomDivider);
    }

    /**
     * Empty by default; anything a subclass adds here lands after the content row and before the
     * source row.
     */
    protected void initHook(Context context) {
    }

    /**
     * Sets the card's own orientation, layout params and padding, then appends the top divider,
     * the hidden header title, the user card and the horizontal content row.
     */
    protected void initViews(Context context) {
        int tagRadii = CommonUtils2.dipToPixel(context, 2);
        int smallSpace = CommonUtils2.dipToPixel(context, 5);
        int recommendTitleVerticalSpace = CommonUtils2.dipToPixel(context, 6);
        int recommendTitleHorizontalSpace = CommonUtils2.dipToPixel(context, 10);
        int recommendTitlePadding = CommonUtils2.dipToPixel(context, 20);
        int recommendCoverSize = CommonUtils2.dipToPixel(context, 90);
        this.setOrientation(LinearLayout.VERTICAL);
        // RecyclerView params give the card full width and content height when it is used as a
        // list item.
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        this.setLayoutParams(params);
        // Only the top gets padding (6dp); side insets come from each child's own margins or
        // padding.
        this.setPadding(0, recommendTitleVerticalSpace, 0, 0);
        this.addTopDivider(context);

        // titleView stays GONE by default, so it takes no space until a caller shows it. Its size
        // uses setTextSize(float), which is in sp and follows the user's font scale, unlike the
        // dip-sized texts below.
        this.titleView = new TextView(context);
        this.titleView.getPaint().setFakeBoldText(true);
        this.titleView.setTextSize(16.0F);
        this.titleView.setTextColor(this.getResources().getColor(R.color.color_222222));
        this.titleView.setText(R.string.dynamic_title);
        this.titleView.setPadding(recommendTitlePadding, 0, recommendTitlePadding, 0);
        this.titleView.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        this.addView(this.titleView);
        this.titleView.setVisibility(View.GONE);

        // The user card is inset only 10dp on each side, narrower than the 20dp padding of the
        // content row below.
        this.userCard = new ReversionUserCardView(context);
        LayoutParams userCardParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        userCardParams.leftMargin = recommendTitleHorizontalSpace;
        userCardParams.rightMargin = userCardParams.leftMargin;
        this.userCard.setLayoutParams(userCardParams);
        this.addView(this.userCard);

        LinearLayout contentContainer = new LinearLayout(context);
        contentContainer.setOrientation(LinearLayout.HORIZONTAL);
        contentContainer.setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        contentContainer.setPadding(this.horizontalMargin, 0, this.horizontalMargin, 0);

        // Width 0 with weight 1 lets the text column take all width not used by the cover: 90dp
        // plus its 12dp margin when the cover is shown, or the whole row when it is GONE.
        RelativeLayout textContainer = new RelativeLayout(context);
        textContainer.setLayoutParams(new LayoutParams(
                0, LayoutParams.WRAP_CONTENT));
        ((LinearLayout.LayoutParams) textContainer.getLayoutParams()).weight = 1.0F;
        this.titleText = new TextView(context);
        this.titleText.setId(R.id.id_card_txt_title);
        this.titleText.setIncludeFontPadding(false);
        // The title has no rule tying it to the tags, so it starts at the same top-left corner as
        // them; being added after them, it is drawn on top.
        this.titleText.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
        this.titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0F);
        // Two lines at most, with trailing ellipsis, and a 12dp bottom margin before the next
        // view.
        this.titleText.setMaxLines(2);
        this.titleText.setLineSpacing(smallSpace, 1.0F);
        this.titleText.setEllipsize(TextUtils.TruncateAt.END);
        this.titleText.setTextColor(-14540254);
        this.titleText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        ((RelativeLayout.LayoutParams) this.titleText.getLayoutParams()).bottomMargin = this.verticalGap;

        // The new-book and update tags share the same position, each aligned to the parent's left
        // (-1 is RelativeLayout.TRUE) with a 2dp top margin. Both start INVISIBLE, so they still
        // occupy layout space but are not drawn until a caller shows them.
        this.newBookTag = new TextView(context);
        this.newBookTag.setIncludeFontPadding(false);
        this.newBookTag.setLayoutParams(new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        this.newBookTag.setId(R.id.id_card_txt_tag_new_book);
        this.newBookTag.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10.0F);
        this.newBookTag.setText("新书");
        this.newBookTag.setGravity(Gravity.CENTER);
        this.newBookTag.setTextColor(-197380);
        this.newBookTag.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        this.newBookTag.setPadding(this.tagPadding, tagRadii, this.tagPadding, tagRadii);
        this.newBookTag.setBackgroundResource(R.drawable.subscribe_book_green_tag);
        this.newBookTag.setVisibility(View.INVISIBLE);
        ((RelativeLayout.LayoutParams) this.newBookTag.getLayoutParams()).addRule(
                RelativeLayout.ALIGN_PARENT_LEFT, -1);
        ((RelativeLayout.LayoutParams) this.newBookTag.getLayoutParams()).topMargin = tagRadii;

        this.updateTag = new TextView(context);
        this.updateTag.setIncludeFontPadding(false);
        this.updateTag.setLayoutParams(new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        this.updateTag.setId(R.id.id_card_txt_tag_update);
        this.updateTag.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10.0F);
        this.updateTag.setText("更新");
        this.updateTag.setGravity(Gravity.CENTER);
        this.updateTag.setTextColor(-197380);
        this.updateTag.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        this.updateTag.setPadding(this.tagPadding, tagRadii, this.tagPadding, tagRadii);
        this.updateTag.setBackgroundResource(R.drawable.subscribe_book_red_tag);
        this.updateTag.setVisibility(View.INVISIBLE);
        ((RelativeLayout.LayoutParams) this.updateTag.getLayoutParams()).addRule(
                RelativeLayout.ALIGN_PARENT_LEFT, -1);
        ((RelativeLayout.LayoutParams) this.updateTag.getLayoutParams()).topMargin = tagRadii;
        textContainer.addView(this.newBookTag);
        textContainer.addView(this.updateTag);
        textContainer.addView(this.titleText);

        // The chapter line is GONE by default. Its id is needed because descText anchors BELOW it.
        this.chapterText = new TextView(context);
        this.chapterText.setId(R.id.id_card_txt_chapter);
        this.chapterText.setIncludeFontPadding(false);
        this.chapterText.setVisibility(View.GONE);
        this.chapterText.setLayoutParams(new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        this.chapterText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0F);
        this.chapterText.setTextColor(-1507712478);
        this.chapterText.setMaxLines(1);
        this.chapterText.setEllipsize(TextUtils.TruncateAt.END);
        this.chapterText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        ((RelativeLayout.LayoutParams) this.chapterText.getLayoutParams()).addRule(
                RelativeLayout.BELOW, this.titleText.getId());
        ((RelativeLayout.LayoutParams) this.chapterText.getLayoutParams()).bottomMargin = recommendTitleVerticalSpace;

        this.descText = new TextView(context);
        this.descText.setIncludeFontPadding(false);
        this.descText.setId(R.id.id_card_txt_desc);
        this.descText.setLayoutParams(new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        this.descText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0F);
        this.descText.setTextColor(-1507712478);
        this.descText.setMaxLines(2);
        this.descText.setEllipsize(TextUtils.TruncateAt.END);
        this.descText.setLineSpacing(smallSpace, 1.0F);
        ((RelativeLayout.LayoutParams) this.descText.getLayoutParams()).addRule(
                RelativeLayout.BELOW, this.chapterText.getId());

        textContainer.addView(this.chapterText);
        textContainer.addView(this.descText);
        contentContainer.addView(textContainer);

        // A 90dp square cover, ratio set to 1.0, placed after the text column with a 12dp left gap
        // and a 2dp top offset so it lines up with the tags; hidden until a caller makes it
        // visible.
        this.coverImage = new AnimImageView(context);
        this.coverImage.setHWRatio(1.0F);
        this.coverImage.setLayoutParams(new LayoutParams(recommendCoverSize, recommendCoverSize));
        ((LinearLayout.LayoutParams) this.coverImage.getLayoutParams()).leftMargin = this.verticalGap;
        ((LinearLayout.LayoutParams) this.coverImage.getLayoutParams()).topMargin = tagRadii;
        this.coverImage.setVisibility(View.GONE);
        contentContainer.addView(this.coverImage);
        this.addView(contentContainer);
    }
}
