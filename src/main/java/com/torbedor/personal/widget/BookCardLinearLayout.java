/*
 * Builds a vertical card entirely in code, choosing its content from layoutType. The card holds a
 * top divider, a hidden title, a user card, and a row with an optional rating label and bar plus a
 * three-line description. Below that comes a single book card for type 1 or a multi-book strip for
 * type 2, then a bottom divider. The public child fields let callers fill in and reveal parts
 * after construction. The type comes from the constructor argument or, when attributes are given,
 * from the BookCardView styleable.
 */
package com.torbedor.personal.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torbedor.digest.ResourceIds;
import com.torbedor.personal.R;
import com.torbedor.personal.util.CommonUtils2;

public class BookCardLinearLayout extends LinearLayout
{
    
    public View                 divider;
    public TextView             titleView;
    public ReversionUserCardView userCardView;
    public ZyEmotTextView       descView;
    public BookCardView         bookCardView;
    public RatingBar            ratingBar;
    public TextView             starTitle;
    
    public MultiBookView        multiBookView;
    
    public View                 bottomDivider;
    
    /**
     * Defaults to 1; only the attribute constructor with non-null attrs replaces it, using 2 when
     * the attribute is missing.
     */
    private int                 layoutType    = 1;
    
    private RelativeLayout      starRow;
    
    public BookCardLinearLayout(Context context, int layoutType)
    {
        super(context);
        this.layoutType = layoutType;
        // Every child view is created here, so the type cannot change after construction.
        buildLayout(context, layoutType);
    }
    
    public BookCardLinearLayout(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }
    
    public BookCardLinearLayout(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        if (attrs != null)
        {
            final TypedArray t = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.BookCardView);
            // The array is recycled before buildLayout runs, since only the type is read from it.
            layoutType = t.getInt(0, 2);
            t.recycle();
        }
        buildLayout(context, layoutType);
    }
    
    private void buildLayout(Context context, int layoutType)
    {
        final int bookMarginDP = CommonUtils2.dipToPixel(context, 18);
        final int starMarginDP = CommonUtils2.dipToPixel(context, 14);
        final int paddingDP = CommonUtils2.dipToPixel(context, 16);
        final int marginDP = CommonUtils2.dipToPixel(context, 10);
        final int headMarginDP = CommonUtils2.dipToPixel(context, 20);
        
        setOrientation(LinearLayout.VERTICAL);
        // Sets RecyclerView.LayoutParams on itself: full width with wrapped height.
        setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        // Top padding only; horizontal insets come from each child's own padding or margins.
        setPadding(0, paddingDP, 0, 0);
        // 顶部分割条
        addTopDivider(context);
        // 标题
        titleView = new TextView(context);
        titleView.getPaint().setFakeBoldText(true);
        titleView.setTextSize(16f);
        titleView.setTextColor(getResources().getColor(R.color.color_222222));
        titleView.setText(R.string.dynamic_title);
        titleView.setPadding(headMarginDP, 0, headMarginDP, 0);
        titleView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(titleView);
        // Added but hidden; callers must make titleView visible for it to appear.
        titleView.setVisibility(View.GONE);
        // user infomation
        userCardView = new ReversionUserCardView(context);
        LayoutParams usrLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        usrLp.leftMargin = marginDP;
        usrLp.rightMargin = usrLp.leftMargin;
        userCardView.setLayoutParams(usrLp);
        addView(userCardView);
        // rating bar and book desc
        starRow = new RelativeLayout(context);
        starRow.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        starRow.setPadding(headMarginDP, 0, headMarginDP, 0);
        // 评分标题
        starTitle = new TextView(context);
        starTitle.setVisibility(View.GONE);
        starTitle.setIncludeFontPadding(false);
        // The id anchors the rating bar's alignment rules and the description's BELOW rule, so it
        // is set even when the label stays GONE.
        starTitle.setId(R.id.id_star_title);
        starTitle.setTextSize(13f);
        starTitle.setText("评分");
        starTitle.setTextColor(0xFF222222);
        starTitle.setGravity(Gravity.CENTER);
        starTitle.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        ((RelativeLayout.LayoutParams) starTitle.getLayoutParams()).bottomMargin = starMarginDP;
        starRow.addView(starTitle);
        // Type 1 shows the rating label and adds ratingBar; for any other type, ratingBar stays
        // null.
        if (layoutType == 1)
        {
            starTitle.setVisibility(View.VISIBLE);
            // rating bar
            ratingBar = new RatingBar(context);
            ratingBar.setId(R.id.id_star_view);
            // The ALIGN_TOP and ALIGN_BOTTOM rules below match its edges to the label's, placing
            // it 4 dp to the label's right.
            ratingBar.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, starMarginDP));
            
            ratingBar.setRating(0f);
            ratingBar.setStepSize(0f);
            ((RelativeLayout.LayoutParams) ratingBar.getLayoutParams()).addRule(RelativeLayout.RIGHT_OF, starTitle.getId());
            ((RelativeLayout.LayoutParams) ratingBar.getLayoutParams()).addRule(RelativeLayout.ALIGN_BOTTOM, starTitle.getId());
            ((RelativeLayout.LayoutParams) ratingBar.getLayoutParams()).addRule(RelativeLayout.ALIGN_TOP, starTitle.getId());
            ((RelativeLayout.LayoutParams) ratingBar.getLayoutParams()).leftMargin = CommonUtils2.dipToPixel(context, 4);
            starRow.addView(ratingBar);
        }
        // book desc
        descView = new ZyEmotTextView(context);
        descView.setIncludeFontPadding(false);
        descView.setId(R.id.id_card_txt_desc);
        descView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        descView.setTextSize(14f);
        descView.setTextColor(0xFF101010);
        // Shows at most three lines with a trailing ellipsis, using 5 dp of extra line spacing.
        descView.setMaxLines(3);
        descView.setEllipsize(TextUtils.TruncateAt.END);
        descView.setLineSpacing(CommonUtils2.dipToPixel(context, 5), 1f);
        descView.setText("碧落黄泉，此去经年。那番话的长安城，清冷的天上宫阙，三生途里的长安客栈，都是他难以割舍的记忆。");
        ((RelativeLayout.LayoutParams) descView.getLayoutParams()).addRule(RelativeLayout.BELOW, starTitle.getId());
        ((RelativeLayout.LayoutParams) descView.getLayoutParams()).bottomMargin = marginDP;
        starRow.addView(descView);
        addView(starRow);
        // add book cardview
        if (layoutType == 1)
        {
            // Type 1 adds a single book card with 18 dp side margins, and multiBookView stays
            // null.
            bookCardView = new BookCardView(context);
            bookCardView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            ((LayoutParams) bookCardView.getLayoutParams()).leftMargin = bookMarginDP;
            ((LayoutParams) bookCardView.getLayoutParams()).rightMargin = bookMarginDP;
            addView(bookCardView);
        }
        // add multi book
        else if (layoutType == 2)
        {
            // Type 2 uses a strip of fixed 92 dp height, and bookCardView stays null; any other
            // type adds neither, leaving both null.
            multiBookView = new MultiBookView(context);
            multiBookView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, CommonUtils2.dipToPixel(context, 92)));
            multiBookView.setPadding(paddingDP, 0, paddingDP, 0);
            ((LayoutParams) multiBookView.getLayoutParams()).leftMargin = bookMarginDP;
            ((LayoutParams) multiBookView.getLayoutParams()).rightMargin = bookMarginDP;
            addView(multiBookView);
        }
        // Added last so it always closes the card, after whichever book view was chosen.
        addBottomDivider(context);
        setBackgroundDrawable(CommonUtils2.getItemBackground());
    }
    
    private void addBottomDivider(Context context) {
        // bottom divider
        bottomDivider = new View(context);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, CommonUtils2.dipToPixel(context, 8));
        // An 8 dp grey band with 16 dp above it, separating this card from the next.
        params.topMargin = CommonUtils2.dipToPixel(context, 16);
        bottomDivider.setLayoutParams(params);
        bottomDivider.setBackgroundColor(0xFFF5F5F5);
        addView(bottomDivider);
    }
    
    /**
     * Protected and called during construction, so an override runs before a subclass's own fields
     * are initialised.
     */
    protected void addTopDivider(Context context)
    {
        divider = new View(context);
        LayoutParams _dvlp = new LayoutParams(LayoutParams.MATCH_PARENT, CommonUtils2.dipToPixel(context, 8));
        divider.setLayoutParams(_dvlp);
        divider.setBackgroundColor(0xFFF5F5F5);
        addView(divider);
    }
}
