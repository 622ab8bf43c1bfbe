/*
 * Builds in code a vertical card for a published topic, stacking a grey separator, a hidden title,
 * a user card, up to three lines of content, a book view, a row with a time on the left and stats
 * on the right, and a closing separator. Every constructor runs initViews, and because the layout
 * is vertical the on-screen order is exactly the addView order there. All children are public
 * fields, so callers replace the initial strings and change visibility after construction. The
 * separators are made in protected methods that also assign topSeparator and bottomSeparator.
 */
package com.torbedor.personal.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbedor.personal.R;
import com.torbedor.personal.util.CommonUtils;
import com.torbedor.personal.util.CommonUtils2;

public class TopicPublishLinearLayout extends LinearLayout {
    public TextView titleView;
    public ReversionUserCardView userCardView;
    public ZyEmotTextView contentView;
    public SingleBookView bookView;
    public TextView statsView;
    public TextView timeText;
    public View topSeparator;
    public View bottomSeparator;

    public TopicPublishLinearLayout(Context context) {
        this(context, null);
    }

    public TopicPublishLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TopicPublishLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(Context context) {
        // Each dp value is converted to pixels once here and reused for padding and margins below.
        int union20 = CommonUtils.dipToPixel(context, 20);
        int union16 = CommonUtils.dipToPixel(context, 16);
        int union8 = CommonUtils.dipToPixel(context, 8);
        int union24 = CommonUtils.dipToPixel(context, 24);
        int union5 = CommonUtils.dipToPixel(context, 5);
        int union10 = CommonUtils.dipToPixel(context, 10);

        setOrientation(LinearLayout.VERTICAL);
        setLayoutParams(new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The 20 dp top padding applies to the whole card, so it falls above the top separator,
        // which is added first.
        setPadding(0, union20, 0, 0);
        setBackgroundDrawable(CommonUtils2.getItemBackground());

        addTopSeparator(context);

        titleView = new TextView(context);
        // Fake bold thickens the strokes when drawing, so the title reads as bold without a bold
        // typeface.
        titleView.getPaint().setFakeBoldText(true);
        titleView.setTextSize(16);
        titleView.setTextColor(getResources().getColor(R.color.color_222222));
        titleView.setText(R.string.dynamic_title);
        titleView.setPadding(union20, 0, union20, 0);
        titleView.setLayoutParams(new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(titleView);
        // The title is added but GONE, so it takes no space until a caller makes it visible.
        titleView.setVisibility(GONE);

        userCardView = new ReversionUserCardView(context);
        LayoutParams layoutParams = new LayoutParams(
            LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = union10;
        // The right margin copies the left one, so the user card is inset equally by 10 dp on both
        // sides.
        layoutParams.rightMargin = layoutParams.leftMargin;
        userCardView.setLayoutParams(layoutParams);
        addView(userCardView);


        contentView = new ZyEmotTextView(context);
        contentView.setLayoutParams(new LayoutParams(
            LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Content is capped at three lines, and END ellipsis marks anything cut off.
        contentView.setMaxLines(3);
        contentView.setEllipsize(TextUtils.TruncateAt.END);
        contentView.setTextColor(getResources().getColor(R.color.color_222222));
        contentView.setTextSize(13);
        contentView.setIncludeFontPadding(false);
        // setLineSpacing adds union5 pixels per line, and the 1.0 multiplier leaves the normal
        // line height unchanged.
        contentView.setLineSpacing(union5, 1.0f);
        contentView.setText("本专辑邀请旅法作曲家依据所选诗歌进行音乐创作，旅美小提琴家唐韵担任首席小提琴。音乐作品涉及钢琴、小提琴、" +
                "大提琴、单簧管、双簧管、竖琴、小提琴、大提琴、单簧管、双簧管、竖琴本专辑邀请旅法作曲家依据所选诗歌进行音乐创作，" +
                "旅美小提琴家唐韵担任首席小提琴。音乐作品涉及钢琴、小提琴、大提琴、单簧管、双簧管、竖琴、小提琴、大提琴、单簧管、" +
                "双簧管、竖琴...");
        ((LayoutParams) contentView.getLayoutParams()).leftMargin = union20;
        ((LayoutParams) contentView.getLayoutParams()).rightMargin = union20;
        ((LayoutParams) contentView.getLayoutParams()).bottomMargin = union8;
        // The margins above are set by casting the params attached just before; the casts depend
        // on their being LinearLayout.LayoutParams, so giving contentView another params type
        // would throw ClassCastException.
        addView(contentView);

        bookView = new SingleBookView(context);
        // The book view has a fixed 115 dp height, with 16 dp side margins set through the same
        // casting pattern.
        bookView.setLayoutParams(new LayoutParams(
            LayoutParams.MATCH_PARENT, CommonUtils.dipToPixel(context, 115)));
        ((LayoutParams) bookView.getLayoutParams()).leftMargin = union16;
        ((LayoutParams) bookView.getLayoutParams()).rightMargin = union16;
        addView(bookView);

        // Neither child of this RelativeLayout has a positioning rule, so both sit at its top-left
        // at full width, and only their gravity puts the time at the left and the stats at the
        // right; long texts would overlap.
        RelativeLayout statsLayout = new RelativeLayout(context);
        statsLayout.setLayoutParams(new LayoutParams(
            LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        ((LayoutParams) statsLayout.getLayoutParams()).leftMargin = union24;
        ((LayoutParams) statsLayout.getLayoutParams()).rightMargin = union24;

        timeText = new TextView(context);
        timeText.setLayoutParams(new RelativeLayout.LayoutParams(
            LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        timeText.setText("刚刚");
        timeText.setTextSize(10);
        // The same literal colour is used on statsView so both halves of the row match.
        timeText.setTextColor(0x59222222);
        timeText.setMaxLines(1);
        timeText.setIncludeFontPadding(false);
        timeText.setGravity(Gravity.LEFT);
        statsLayout.addView(timeText);

        statsView = new TextView(context);
        statsView.setLayoutParams(new LayoutParams(
            LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        statsView.setMaxLines(1);
        statsView.setGravity(Gravity.RIGHT);
        statsView.setTextColor(0x59222222);
        statsView.setTextSize(10);
        statsView.setIncludeFontPadding(false);
        statsView.setText("回复 1234     点赞 34");
        statsLayout.addView(statsView);

        addView(statsLayout);

        // Added last, the bottom separator closes the card beneath the stats row.
        addBottomSeparator(context);
    }

    /**
     * Fills the full width at 8 dp high, converted with CommonUtils2.dipToPixel, and stores the
     * view in topSeparator before adding it.
     */
    protected void addTopSeparator(Context context) {
        topSeparator = new View(context);
        LinearLayout.LayoutParams separatorParas = new LinearLayout.LayoutParams(
            LayoutParams.MATCH_PARENT, CommonUtils2.dipToPixel(context, 8));
        topSeparator.setLayoutParams(separatorParas);
        topSeparator.setBackgroundColor(0xfff5f5f5);
        addView(topSeparator);
    }

    /**
     * Mirrors addTopSeparator in size and colour, storing the view in bottomSeparator.
     */
    protected void addBottomSeparator(Context context) {
        bottomSeparator = new View(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
            LayoutParams.MATCH_PARENT, CommonUtils2.dipToPixel(context, 8));
        bottomSeparator.setLayoutParams(params);
        bottomSeparator.setBackgroundColor(0xfff5f5f5);
        addView(bottomSeparator);
    }

}
